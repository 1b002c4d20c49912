/*
 * Turns a scanner Capability into a map from each scan request attribute class to that attribute's
 * supported-value object. The single static entry point reads the Capability getters one by one. A
 * getter that returns null leaves its attribute out of the map, while any non-null result, even an
 * empty list, adds an entry. Plain lists and ranges go through the attribute class's own static
 * getSupportedValue, and nested capability objects are wrapped in the matching Supported class. No
 * state is kept between calls, and a null Capability yields null instead of a map.
 */
package jp.co.velralio.advop.ssdk.function.scan.impl.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AutoCorrectJobSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AutoDensity;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.Divide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DivideSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DropoutColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DropoutColorSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EmailSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EraseBorder;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EraseBorderSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EraseCenter;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EraseCenterSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.LastPageOneSided;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.Magnification;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MagnificationSize;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ManualDensity;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MirrorImage;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.NegativePositiveReversal;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.Ocr;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OcrSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalOrientation;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalOutputExit;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalPreview;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalReverseOrientation;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSizeCustomHorizontal;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSizeCustomHorizontalAdfRange;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSizeCustomVertical;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSizeCustomVerticalAdfRange;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSizeCustomVerticalAutoDetect;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.PdfSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanDevice;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanMethod;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanResolution;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanStamp;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SecuredPdfSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SkipBackSide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ThinPaper;
import jp.co.velralio.advop.ssdk.function.scan.supported.DestinationSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.DivideSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.DropoutColorSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.EmailSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.EraseBorderSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.EraseCenterSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.FileSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.MagnificationSizeSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.MagnificationSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.OcrSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.PdfSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.SecuredPdfSettingSupported;
import jp.co.velralio.ssdk.sample.wrapper.common.MagnificationElement;
import jp.co.velralio.ssdk.sample.wrapper.common.RangeElement;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Capability;

/**
 * SupportedAttributeBuilder.
 */
public class SupportedAttributeBuilder {

  /**
   * The private constructor means the class is never instantiated; only the static method is used.
   */
  private SupportedAttributeBuilder() {

  }

  /**
   * SupportedAttribute取得処理.
   * 
   * @param cap Capability
   * @return Map<Class<? extends ScanRequestAttribute>, Object>.
   */
  public static Map<Class<? extends ScanRequestAttribute>, Object> getSupportedAttribute(
      Capability cap) {

    // Each key is a distinct attribute class put at most once, so the map holds between 0 and 42
    // entries. Because it is a HashMap, iteration order does not follow the order of the puts
    // below.
    Map<Class<? extends ScanRequestAttribute>, Object> retList = new HashMap<>();


    // A null Capability returns null rather than an empty map, so callers must tell no capability
    // (null) apart from a capability that reports nothing (empty map). The map allocated above is
    // discarded in this case.
    if (cap == null) {
      retList = null;
    } else {
      // Every block below follows the same rule: only a null getter result skips the attribute.
      // For example, if getAutoCorrectJobSettingList returns an empty list and every other getter
      // returns null, the result has exactly one entry, AutoCorrectJobSetting.class, mapped to
      // AutoCorrectJobSetting.getSupportedValue of that empty list.
      List<Boolean> autoCorrectJobSettingList = cap.getAutoCorrectJobSettingList();
      if (autoCorrectJobSettingList != null) {
        retList.put(AutoCorrectJobSetting.class,
            AutoCorrectJobSetting.getSupportedValue(autoCorrectJobSettingList));
      }

      // Job modes arrive as strings, and converting them to the supported-value form is left
      // entirely to JobMode.getSupportedValue; no value filtering happens in this class.
      List<String> jobModeList = cap.getJobModeList();
      if (jobModeList != null) {
        retList.put(JobMode.class, JobMode.getSupportedValue(jobModeList));
      }

      // Standard original sizes are a string list, separate from the custom size ranges read next,
      // and either kind can be present without the other.
      List<String> originalSizeList = cap.getOriginalSizeList();
      if (originalSizeList != null) {
        retList.put(OriginalSize.class, OriginalSize.getSupportedValue(originalSizeList));
      }

      // Custom sizes are RangeElement bounds rather than lists, and each axis gets its own key, so
      // a capability may report one axis without the other.
      RangeElement originalSizeCustomHorizontalRange =
          cap.getOriginalSizeCustomHorizontalRange();
      if (originalSizeCustomHorizontalRange != null) {
        retList.put(OriginalSizeCustomHorizontal.class,
            OriginalSizeCustomHorizontal.getSupportedValue(originalSizeCustomHorizontalRange));
      }

      // This is the vertical counterpart of the range above; its Adf-specific range is a different
      // key, filled near the end.
      RangeElement originalSizeCustomVerticalRange = cap.getOriginalSizeCustomVerticalRange();
      if (originalSizeCustomVerticalRange != null) {
        retList.put(OriginalSizeCustomVertical.class,
            OriginalSizeCustomVertical.getSupportedValue(originalSizeCustomVerticalRange));
      }

      // Scan device and scan method are separate string lists with separate keys, and nothing here
      // checks that their values fit together.
      List<String> scanDeviceList = cap.getScanDeviceList();
      if (scanDeviceList != null) {
        retList.put(ScanDevice.class, ScanDevice.getSupportedValue(scanDeviceList));
      }

      List<String> scanMethodList = cap.getScanMethodList();
      if (scanMethodList != null) {
        retList.put(ScanMethod.class, ScanMethod.getSupportedValue(scanMethodList));
      }

      List<String> originalOutputExitList = cap.getOriginalOutputExitList();
      if (originalOutputExitList != null) {
        retList.put(OriginalOutputExit.class,
            OriginalOutputExit.getSupportedValue(originalOutputExitList));
      }

      // Original side and orientation are independent keys, and a device may report either one
      // alone.
      List<String> originalSideList = cap.getOriginalSideList();
      if (originalSideList != null) {
        retList.put(OriginalSide.class, OriginalSide.getSupportedValue(originalSideList));
      }

      List<String> originalOrientationList = cap.getOriginalOrientationList();
      if (originalOrientationList != null) {
        retList.put(OriginalOrientation.class,
            OriginalOrientation.getSupportedValue(originalOrientationList));
      }

      // Boolean lists such as this one pass the same null-only check as the string lists; the
      // Boolean values themselves are not inspected here.
      List<Boolean> originalPreviewList = cap.getOriginalPreviewList();
      if (originalPreviewList != null) {
        retList.put(OriginalPreview.class, OriginalPreview.getSupportedValue(originalPreviewList));
      }

      List<String> scanColorList = cap.getScanColorList();
      if (scanColorList != null) {
        retList.put(ScanColor.class, ScanColor.getSupportedValue(scanColorList));
      }

      // Magnification is the first case that bypasses getSupportedValue: the MagnificationElement
      // is wrapped in a new MagnificationSupported, so the value stored under Magnification.class
      // has that type and callers must cast to it.
      MagnificationElement magnificationRange = cap.getMagnificationRange();
      if (magnificationRange != null) {
        MagnificationSupported supported = new MagnificationSupported(magnificationRange);
        retList.put(Magnification.class, supported);
      }

      // MagnificationSize uses a nested Capability type and its own wrapper. It is looked up
      // independently, so Magnification and MagnificationSize can each appear alone.
      Capability.MagnificationSizeCapability magnificationSize = cap.getMagnificationSize();
      if (magnificationSize != null) {
        MagnificationSizeSupported supported = new MagnificationSizeSupported(magnificationSize);
        retList.put(MagnificationSize.class, supported);
      }

      // Resolutions come as strings and are converted by ScanResolution, not parsed as numbers in
      // this class.
      List<String> scanResolutionList = cap.getScanResolutionList();
      if (scanResolutionList != null) {
        retList.put(ScanResolution.class, ScanResolution.getSupportedValue(scanResolutionList));
      }

      // Automatic density is a Boolean list, while manual density below is a range. The two keys
      // are filled separately, so a device may report one, both or neither.
      List<Boolean> autoDensityList = cap.getAutoDensityList();
      if (autoDensityList != null) {
        retList.put(AutoDensity.class, AutoDensity.getSupportedValue(autoDensityList));
      }

      RangeElement manualDensityRange = cap.getManualDensityRange();
      if (manualDensityRange != null) {
        retList.put(ManualDensity.class, ManualDensity.getSupportedValue(manualDensityRange));
      }

      // Settings that come as nested Capability objects, such as this one, are wrapped in the
      // matching Supported class instead of being converted, so the map value is the wrapper
      // itself.
      Capability.FileSettingCapability fileSettingCapability = cap.getFileSettingCapability();
      if (fileSettingCapability != null) {
        FileSettingSupported supported = new FileSettingSupported(fileSettingCapability);
        retList.put(FileSetting.class, supported);
      }

      Capability.PdfSettingCapability pdfSettingCapability = cap.getPdfSettingCapability();
      if (pdfSettingCapability != null) {
        PdfSettingSupported supported = new PdfSettingSupported(pdfSettingCapability);
        retList.put(PdfSetting.class, supported);
      }

      // The Ocr list and the OcrSetting capability are separate keys: an entry for Ocr.class does
      // not imply one for OcrSetting.class, and the reverse holds too.
      List<Boolean> ocrList = cap.getOcrList();
      if (ocrList != null) {
        retList.put(Ocr.class, Ocr.getSupportedValue(ocrList));
      }

      Capability.OcrSettingCapability ocrSettingCapability = cap.getOcrSettingCapability();
      if (ocrSettingCapability != null) {
        OcrSettingSupported supported = new OcrSettingSupported(ocrSettingCapability);
        retList.put(OcrSetting.class, supported);
      }

      // Secured PDF settings get their own key, distinct from PdfSetting.class, and both may
      // appear together.
      Capability.SecuredPdfSettingCapability securedPdfSettingCapability =
          cap.getSecuredPdfSettingCapability();
      if (securedPdfSettingCapability != null) {
        SecuredPdfSettingSupported supported =
            new SecuredPdfSettingSupported(securedPdfSettingCapability);
        retList.put(SecuredPdfSetting.class, supported);
      }

      // Email and destination capabilities are each wrapped one-to-one, with no cross-check
      // between them here.
      Capability.EmailSettingCapability emailSettingCapability = cap.getEmailSettingCapability();
      if (emailSettingCapability != null) {
        EmailSettingSupported supported = new EmailSettingSupported(emailSettingCapability);
        retList.put(EmailSetting.class, supported);
      }

      Capability.DestinationSettingCapability destinationSettingCapability =
          cap.getDestinationSettingCapability();
      if (destinationSettingCapability != null) {
        DestinationSettingSupported supported =
            new DestinationSettingSupported(destinationSettingCapability);
        retList.put(DestinationSetting.class, supported);
      }

      // Dropout color, center erase, border erase and divide each follow a pair pattern. A Boolean
      // list fills the feature key and, independently, a wrapped capability fills its Setting key.
      List<Boolean> dropoutColorList = cap.getDropoutColorList();
      if (dropoutColorList != null) {
        retList.put(DropoutColor.class, DropoutColor.getSupportedValue(dropoutColorList));
      }

      // Only the presence of the nested capability is tested here, not whether the DropoutColor
      // list above allowed the feature.
      Capability.DropoutColorSettingCapability dropoutColorSettingCapability =
          cap.getDropoutColorSettingCapability();
      if (dropoutColorSettingCapability != null) {
        DropoutColorSettingSupported supported =
            new DropoutColorSettingSupported(dropoutColorSettingCapability);
        retList.put(DropoutColorSetting.class, supported);
      }

      List<Boolean> eraseCenterList = cap.getEraseCenterList();
      if (eraseCenterList != null) {
        retList.put(EraseCenter.class, EraseCenter.getSupportedValue(eraseCenterList));
      }

      // This is the same pair shape as dropout color: EraseCenter.class comes from the list and
      // EraseCenterSetting.class from the wrapped capability.
      Capability.EraseCenterSettingCapability eraseCenterSettingCapability =
          cap.getEraseCenterSettingCapability();
      if (eraseCenterSettingCapability != null) {
        EraseCenterSettingSupported supported =
            new EraseCenterSettingSupported(eraseCenterSettingCapability);
        retList.put(EraseCenterSetting.class, supported);
      }

      List<Boolean> eraseBorderList = cap.getEraseBorderList();
      if (eraseBorderList != null) {
        retList.put(EraseBorder.class, EraseBorder.getSupportedValue(eraseBorderList));
      }

      // Border erase settings are wrapped the same way, and both erase features may be present at
      // once under distinct keys.
      Capability.EraseBorderSettingCapability eraseBorderSettingCapability =
          cap.getEraseBorderSettingCapability();
      if (eraseBorderSettingCapability != null) {
        EraseBorderSettingSupported supported =
            new EraseBorderSettingSupported(eraseBorderSettingCapability);
        retList.put(EraseBorderSetting.class, supported);
      }

      // These three Boolean lists each map to a single key, with no Setting entry paired with them
      // in this method.
      List<Boolean> lastPageOneSidedList = cap.getLastPageOneSidedList();
      if (lastPageOneSidedList != null) {
        retList.put(LastPageOneSided.class, LastPageOneSided.getSupportedValue(lastPageOneSidedList));
      }

      List<Boolean> skipBackSideList = cap.getSkipBackSideList();
      if (skipBackSideList != null) {
        retList.put(SkipBackSide.class, SkipBackSide.getSupportedValue(skipBackSideList));
      }

      List<Boolean> scanStampList = cap.getScanStampList();
      if (scanStampList != null) {
        retList.put(ScanStamp.class, ScanStamp.getSupportedValue(scanStampList));
      }

      // Divide is the last feature-and-setting pair, and its setting wrapper is added even when
      // getDivideList returned null.
      List<Boolean> divideList = cap.getDivideList();
      if (divideList != null) {
        retList.put(Divide.class, Divide.getSupportedValue(divideList));
      }

      Capability.DivideSettingCapability divideSettingCapability = cap.getDivideSettingCapability();
      if (divideSettingCapability != null) {
        DivideSettingSupported supported = new DivideSettingSupported(divideSettingCapability);
        retList.put(DivideSetting.class, supported);
      }

      // Adf ranges are kept apart from the general custom size ranges read earlier, so a consumer
      // can see both sets of bounds under different keys.
      RangeElement horizontalAdfRange = cap.getOriginalSizeCustomHorizontalAdfRange();
      if (horizontalAdfRange != null) {
        retList.put(OriginalSizeCustomHorizontalAdfRange.class,
            OriginalSizeCustomHorizontalAdfRange.getSupportedValue(horizontalAdfRange));
      }

      // Vertical Adf bounds are paired with the horizontal ones above but checked separately.
      RangeElement verticalAdfRange = cap.getOriginalSizeCustomVerticalAdfRange();
      if (verticalAdfRange != null) {
        retList.put(OriginalSizeCustomVerticalAdfRange.class,
            OriginalSizeCustomVerticalAdfRange.getSupportedValue(verticalAdfRange));
      }

      // The remaining Boolean lists, from reverse orientation through thin paper, all use the
      // null-only check and getSupportedValue.
      List<Boolean> originalReverseOrientationList = cap.getOriginalReverseOrientationList();
      if (originalReverseOrientationList != null) {
        retList.put(OriginalReverseOrientation.class,
            OriginalReverseOrientation.getSupportedValue(originalReverseOrientationList));
      }

      List<Boolean> mirrorImageList = cap.getMirrorImageList();
      if (mirrorImageList != null) {
        retList.put(MirrorImage.class, MirrorImage.getSupportedValue(mirrorImageList));
      }

      List<Boolean> negativePositiveReversalList = cap.getNegativePositiveReversalList();
      if (negativePositiveReversalList != null) {
        retList.put(NegativePositiveReversal.class,
            NegativePositiveReversal.getSupportedValue(negativePositiveReversalList));
      }

      // This key is separate from OriginalSizeCustomVertical.class, which holds the vertical range
      // rather than this Boolean list.
      List<Boolean> originalSizeCustomVerticalAutoDetectList =
          cap.getOriginalSizeCustomVerticalAutoDetectList();
      if (originalSizeCustomVerticalAutoDetectList != null) {
        retList
            .put(OriginalSizeCustomVerticalAutoDetect.class,
                OriginalSizeCustomVerticalAutoDetect
                    .getSupportedValue(originalSizeCustomVerticalAutoDetectList));
      }

      // This is the last optional attribute. Supporting another one means adding another getter
      // check here, since the Capability is read field by field rather than iterated.
      List<Boolean> thinPaperList = cap.getThinPaperList();
      if (thinPaperList != null) {
        retList.put(ThinPaper.class, ThinPaper.getSupportedValue(thinPaperList));
      }
    }

    // The result is null for a null Capability and otherwise a map that may be empty. A new
    // HashMap is built on each call, so changing it does not affect later calls.
    return retList;

  }
}
