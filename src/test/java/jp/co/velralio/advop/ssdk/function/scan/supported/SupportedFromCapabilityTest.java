/*
 * Decodes a fixed capability JSON into a Capability and builds the supported-attribute map from it
 * with SupportedAttributeBuilder. It then checks what was read for each attribute: scan colors,
 * the custom horizontal range, magnification size, and the file, secured PDF and destination
 * settings. The map's keys are attribute classes and its values are lists or Supported objects, so
 * each lookup is cast to the type the test expects.
 */
package jp.co.velralio.advop.ssdk.function.scan.supported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MagnificationSize;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSizeCustomHorizontal;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SecuredPdfSetting;
import jp.co.velralio.advop.ssdk.function.scan.impl.service.SupportedAttributeBuilder;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Capability;

public class SupportedFromCapabilityTest {

    /**
     * Values the library does not know, "sepia" and "xps", sit among known ones so the assertions
     * show which survive. Ranges are given as strings and lengths as numbers.
     */
    private static final String CAPABILITY = "{"
            + "\"scanColorList\":[\"grayscale\",\"auto_color\",\"sepia\"],"
            + "\"originalSizeCustomHorizontalRange\":{\"minValue\":\"128\",\"maxValue\":\"297\",\"step\":\"0.1\"},"
            + "\"magnificationSize\":{\"sizeList\":[\"iso_a4\"],\"customXRange\":{\"minValue\":\"10\",\"maxValue\":\"432\",\"step\":\"1\"}},"
            + "\"fileSettingCapability\":{\"fileFormatList\":[\"tiff_jpeg\",\"pdf\",\"xps\"],\"fileNameMaxLength\":64},"
            + "\"securedPdfSettingCapability\":{\"encryptionLevelList\":[\"aes_256bit\"],\"allowPrintList\":[\"deny\",\"allow\"],\"encryptionPasswordMaxLength\":32},"
            + "\"destinationSettingCapability\":{\"destinationKindList\":[\"mail\",\"smb\",\"ftp\"],"
            + "\"maxBroadcastNumber\":{\"mails\":500,\"folders\":50,\"totals\":550},\"ftpCharacterCodeList\":[\"ascii\",\"euc\"]}"
            + "}";

    @Test
    public void supportedValuesComeFromTheCapability() {
        Capability capability = new Capability(GenericJsonDecoder.<Object>decodeToMap(CAPABILITY));
        Map<Class<? extends ScanRequestAttribute>, Object> supported =
                SupportedAttributeBuilder.getSupportedAttribute(capability);

        // values unknown to the library are dropped, the order of the device kept
        assertEquals(Arrays.asList(ScanColor.GRAYSCALE, ScanColor.AUTO_COLOR), supported.get(ScanColor.class));
        // The range keeps its values as the strings given: maxValue "297" and step "0.1" come back
        // exactly as written.
        MaxMinSupported customX = (MaxMinSupported) supported.get(OriginalSizeCustomHorizontal.class);
        assertEquals("297", customX.getMaxValue());
        assertEquals("0.1", customX.getStep());
        // nothing reported for resolution: no entry at all
        assertFalse(supported.containsKey(
                jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanResolution.class));

        // Only iso_a4 and a custom X range are reported, so the short edge stays unset.
        MagnificationSizeSupported size = (MagnificationSizeSupported) supported.get(MagnificationSize.class);
        assertEquals(Arrays.asList("iso_a4"), size.getSupportedScanSize());
        assertEquals("432", size.getSupportedCustomX().getMaxValue());
        assertNull(size.getSupportedShortEdge()); // the app then falls back to customX

        FileSettingSupported file = (FileSettingSupported) supported.get(FileSetting.class);
        // "xps" is dropped like "sepia", leaving TIFF_JPEG and PDF in the order the device gave.
        assertEquals(Arrays.asList(FileSetting.FileFormat.TIFF_JPEG, FileSetting.FileFormat.PDF),
                file.getSupportedFileFormatList());
        assertEquals(64, file.getSupportedFileNameLength().getMaxLength());
        // The capability reports no start number range, so the getter returns null rather than a
        // default.
        assertNull(file.getSupportedStartNoRange());

        SecuredPdfSettingSupported secured = (SecuredPdfSettingSupported) supported.get(SecuredPdfSetting.class);
        assertEquals(Arrays.asList(SecuredPdfSetting.AllowPrint.DENY, SecuredPdfSetting.AllowPrint.ALLOW),
                secured.getSupportedAllowPrintList());
        // encryptionPasswordMaxLength 32 becomes the maximum length, while the document security
        // password length, absent from the JSON, is null.
        assertEquals(32, secured.getSupportedEncryptionPasswordLength().getMaxLength());
        assertNull(secured.getSupportedDocumentSecurityPasswordLength());

        DestinationSettingSupported dest = (DestinationSettingSupported) supported.get(DestinationSetting.class);
        // Destination kinds stay plain strings in the given order, unlike scan colors, which are
        // mapped to constants.
        assertEquals(Arrays.asList("mail", "smb", "ftp"), dest.getSupportedDestinationKinds());
        assertEquals(500, dest.getMaxBroadcastNumber().getSupportedMails());
        // The JSON gives mails 500, folders 50 and totals 550 but no manual mail count, which
        // reads as 0.
        assertEquals(0, dest.getMaxBroadcastNumber().getSupportedManualMails());
        // ftpCharacterCodeList ends up as the character codes of the FTP manual destination
        // setting, kept as the device's strings.
        assertEquals(Arrays.asList("ascii", "euc"),
                dest.getSupportedFtpAddressManualDestinationSetting().getSupportedCharacterCodes());
    }
}
