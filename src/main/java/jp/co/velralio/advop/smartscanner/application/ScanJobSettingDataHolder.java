/*
 * Keeps every setting of the next scan job and turns it into display lists, job attributes and a
 * flat string map. The constructor fills the lists of every value the app knows and points each
 * selection at a first entry. init hands the device's supported map to setSupportedAttributes,
 * which narrows those lists and rebuilds the factory panel layout and factory default;
 * setDefSetting then applies the stored or factory default through reset and updateSettingData.
 * createSettingData and updateSettingData convert to and from the map form that programs, job
 * history, restore and saved defaults share. While a job's attribute set is kept, some setters
 * also queue their attribute in a condition set for the continue request.
 */
package jp.co.velralio.advop.smartscanner.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.arnx.jsonic.JSON;

import jp.co.velralio.advop.smartapp.application.JobSettingDataHolder;
import jp.co.velralio.advop.smartapp.common.IconLayoutInfo;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.scan.ScanService;
import jp.co.velralio.advop.ssdk.function.scan.attribute.HashScanRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AutoDensity;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.Divide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DivideSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DropoutColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DropoutColorSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DropoutColorSetting.EraseColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DropoutColorSetting.EraseColorLevel;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EmailSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EraseBorder;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EraseBorderSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EraseCenter;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EraseCenterSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileEmailingMethod;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.LastPageOneSided;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.Magnification;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MagnificationSize;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ManualDensity;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MirrorImage;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.NegativePositiveReversal;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.Ocr;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OcrSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalOrientation;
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
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ReceptionNotice;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanDevice;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanMethod;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanResolution;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanStamp;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SecuredPdfSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SingleSideDualSideMix;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SkipBackSide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmimeEncryption;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmimeSignature;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ThinPaper;
import jp.co.velralio.advop.ssdk.function.scan.supported.DestinationSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.DivideSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.DropoutColorSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.EmailSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.EraseBorderSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.EraseCenterSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.FileSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.FtpAddressManualDestinationSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.MagnificationSizeSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.MagnificationSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxBroadcastNumberSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxLengthSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxMinSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.OcrSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.PdfSettingSupported;
import jp.co.velralio.advop.ssdk.function.scan.supported.SecuredPdfSettingSupported;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.BodyTextArray;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody.AdditionalInfo;

/**
 * Holds every scan setting of the next job: the value chosen for each setting, the values the
 * device supports (read from its capability in init), the factory default and the current default
 * (kept in the app's preferences), the map form used by programs, job history and restore, and
 * the attribute set of the running job. Values in the map form are strings, or JSON text for the
 * settings that have parts (divide, dropout colour, erase widths, magnification size).
 */
public class ScanJobSettingDataHolder extends JobSettingDataHolder {
	/** ログ出力用タグ */
	private static final String TAG = "SS:AP:JobDtHldr";

	/**
	 * One preferences file holds two entries: the user's current default as JSON of the map form,
	 * and the panel layout shared by all users as a JSON list.
	 */
	private static final String PREF_NAME = "scan_job_setting";
	private static final String PREF_CURRENT_DEFAULT = "CURRENT_DEFAULT";
	private static final String PREF_COMMON_SETTING = "COMMON_SETTING";

	// Keys of the map form. Most are the attribute's own name, so a job history row reads like
	// the job it came from.
	public static final String KEY_SCAN_COLOR = "scanColor";
	/**
	 * The dropout colour on/off value; its parts go under the next key as a JSON object with
	 * eraseColor and eraseColorLevel, read back that way in updateSettingData.
	 */
	public static final String KEY_DROPOUT_COLOR = "dropoutColor";
	public static final String KEY_DROPOUT_COLOR_SETTING = "dropoutColorSetting";
	public static final String KEY_FILE_FORMAT = "fileFormat";
	public static final String KEY_MULTI_PAGE_FORMAT = "multiPageFormat";
	public static final String KEY_PDF_TYPE = "pdfType";
	public static final String KEY_HIGH_QUALITY_MODE = "highCompressionPdfHighqualityMode";
	public static final String KEY_DIGITAL_SIGNATURE_PDF = "digitalSignaturePdf";
	public static final String KEY_OCR = "ocr";
	public static final String KEY_OCR_LANGUAGE = "ocrLanguage";
	public static final String KEY_OMIT_BLANK_PAGE = "omitBlankPage";
	public static final String KEY_AUTO_FILE_NAME = "autoFileName";
	public static final String KEY_SCAN_RESOLUTION = "scanResolution";
	public static final String KEY_ORIGINAL_SIDE = "originalSide";
	public static final String KEY_LAST_PAGE_ONE_SIDED = "lastPageOneSided";
	public static final String KEY_SCAN_METHOD = "scanMethod";
	public static final String KEY_SINGLE_SIDE_DUAL_SIDE_MIX = "singleSideDualSideMix";
	public static final String KEY_ORIGINAL_SIZE = "originalSize";
	/**
	 * Written only when a custom size name is set; updateSettingData reads it, and the two custom
	 * lengths below, only when the same map also carries an original size.
	 */
	public static final String KEY_CUSTOM_SIZE_NAME = "custom_size_name";
	public static final String KEY_CUSTOM_X = "originalSizeCustomX";
	public static final String KEY_CUSTOM_Y = "originalSizeCustomY";
	public static final String KEY_VERTICAL_AUTO_DETECT = "originalSizeCustomVerticalAutoDetect";
	public static final String KEY_ORIGINAL_ORIENTATION = "originalOrientation";
	public static final String KEY_REVERSE_ORIENTATION = "originalReverseOrientation";
	public static final String KEY_MANUAL_DENSITY = "manualDensity";
	public static final String KEY_AUTO_DENSITY = "autoDensity";
	public static final String KEY_MAGNIFICATION = "magnification";
	/**
	 * The value is JSON of the magnification size; updateSettingData reads its size,
	 * customShortEdge and customLongEdge members and rebuilds it through loadMagnificationSize.
	 */
	public static final String KEY_MAGNIFICATION_SIZE = "size";
	public static final String KEY_ERASE_BORDER = "eraseBorder";
	/**
	 * JSON object with eraseWidthLeft, eraseWidthRight, eraseWidthTop and eraseWidthBottom, each
	 * read back as text.
	 */
	public static final String KEY_ERASE_BORDER_SETTING = "eraseBorderSetting";
	public static final String KEY_ERASE_BORDER_INPUT_SAME = "eraseBorderInputSame";
	public static final String KEY_ERASE_CENTER = "eraseCenter";
	public static final String KEY_ERASE_CENTER_SETTING = "eraseCenterSetting";
	public static final String KEY_DIVIDE = "divide";
	/**
	 * JSON object with perSheets and divisionCheck; without perSheets the stored setting is not
	 * rebuilt.
	 */
	public static final String KEY_DIVIDE_SETTING = "divideSetting";
	public static final String KEY_FILE_NAME = "fileName";
	public static final String KEY_FILE_NAME_TIME_STAMP = "fileNameTimeStamp";
	public static final String KEY_START_NO = "startNo";
	public static final String KEY_SUBJECT = "subject";
	public static final String KEY_BODY_TYPE = "bodyType";
	public static final String KEY_BODY = "body";
	public static final String KEY_FILE_EMAILING_METHOD = "fileEmailingMethod";
	public static final String KEY_SMIME_SIGNATURE = "smimeSignature";
	public static final String KEY_SMIME_ENCRYPTION = "smimeEncryption";
	public static final String KEY_RECEPTION_NOTICE = "receptionNotice";
	public static final String KEY_SCAN_STAMP = "scanStamp";
	public static final String KEY_NEGATIVE_POSITIVE_REVERSAL = "negativePositiveReversal";
	public static final String KEY_MIRROR_IMAGE = "mirrorImage";
	public static final String KEY_THIN_PAPER = "thinPaper";
	public static final String KEY_ORIGINAL_PREVIEW = "originalPreview";
	public static final String KEY_WAIT_FOR_NEXT_ORIGINAL = "waitForNextOriginal";
	// secured PDF: only in the restore map (addPdfSecuritySetting), never in programs or history
	public static final String KEY_ENCRYPTION = "encryption";
	/**
	 * Present only when a password is set; putIfNotNull leaves the key out otherwise, and
	 * updateSettingData then sets the password back to null.
	 */
	public static final String KEY_ENCRYPTION_PASSWORD = "encryptionPassword";
	public static final String KEY_ENCRYPTION_LEVEL = "encryptionLevel";
	public static final String KEY_DOCUMENT_SECURITY = "documentSecurity";
	public static final String KEY_DOCUMENT_SECURITY_PASSWORD = "documentSecurityPassword";
	public static final String KEY_ALLOW_PRINT = "allowPrint";
	public static final String KEY_ALLOW_EDIT = "allowEdit";
	public static final String KEY_ALLOW_COPY_AND_EXTRACT = "allowCopyAndExtract";

	/** resource of the scan method entry that is neither batch nor SADF (sent as no attribute) */
	public static final String SCAN_METHOD_NORMAL = "normal";
	/**
	 * These three are the app's own resources, not attribute values; setSupportedAttributes keeps
	 * each one whose text the device lists, ignoring case, and getPdfSetting turns the chosen one
	 * into the PDF/A and high-compression flags.
	 */
	public static final String PDF_TYPE_NORMAL = "pdf_normal";
	public static final String PDF_TYPE_HIGH_COMPRESS = "pdf_high_compress";
	public static final String PDF_TYPE_A = "pdf_a";
	public static final String MAGNIFICATION_FITTING = "fitting";
	/**
	 * A percent: setMagnification divides it by 100, so this factory value gives a ratio of 1.0
	 * and never moves the resolution.
	 */
	private static final String FCT_MAGNIFICATION = "100";

	/** keywords that changeKeyword replaces in a file name */
	public static final String KEYWORD_MODEL_NAME = "%MODELNAME%";
	/**
	 * changeKeyword replaces every occurrence of each, model name first, then host, then user.
	 */
	public static final String KEYWORD_HOST_NAME = "%HOSTNAME%";
	public static final String KEYWORD_USER_NAME = "%USERNAME%";

	/** setMagnification results: resolution unchanged, raised, lowered */
	public static final int MAGNIFICATION_RESO_OK = 0;
	/**
	 * Returned by setMagnification so the caller can tell the user which way the resolution was
	 * moved.
	 */
	public static final int MAGNIFICATION_RESO_RAISED = 1;
	public static final int MAGNIFICATION_RESO_LOWERED = 2;

	/**
	 * When the device configuration's next-original wait setting equals this, the factory default
	 * turns wait for next original on.
	 */
	private static final String WAIT_SETTING_CONTINUOUS = "continuous_wait";

	// Panel ids of the settings screen: the values of MainPanelFragment's PANEL_TYPE_* constants.
	private static final int PANEL_COLOR = 1;
	private static final int PANEL_FILE_TYPE = 2;
	private static final int PANEL_RESOLUTION = 3;
	private static final int PANEL_SIDE = 4;
	private static final int PANEL_ORIGINAL_SIZE = 5;
	private static final int PANEL_FILE_NAME = 6;
	private static final int PANEL_DENSITY = 7;
	private static final int PANEL_ORIENTATION = 8;
	/**
	 * Ids without a case in isPanelSupported, such as colour, file type, resolution and this one,
	 * are always marked supported in the factory layout.
	 */
	private static final int PANEL_SENDER = 9;
	private static final int PANEL_EMAIL = 10;
	private static final int PANEL_MAGNIFICATION = 12;
	private static final int PANEL_ERASE_SETTING = 13;
	private static final int PANEL_SCAN_STAMP = 14;
	private static final int PANEL_SCAN_METHOD_BATCH = 15;
	private static final int PANEL_SCAN_METHOD_SADF = 16;
	private static final int PANEL_DIVIDE = 17;
	private static final int PANEL_SKIP_BACK_SIDE = 19;
	private static final int PANEL_RECEPTION_NOTICE = 20;
	private static final int PANEL_SECURITY = 21;
	private static final int PANEL_FILE_EMAIL_METHOD = 22;
	private static final int PANEL_NEGATIVE_POSITIVE_REVERSAL = 23;
	private static final int PANEL_MIRROR_IMAGE = 24;
	private static final int PANEL_THIN_PAPER = 25;

	/** panels of the settings screen, in the order of the factory layout */
	private static final int[] PANEL_ORDER = {
		PANEL_COLOR,
		PANEL_FILE_TYPE,
		PANEL_RESOLUTION,
		PANEL_SIDE,
		PANEL_ORIGINAL_SIZE,
		PANEL_FILE_NAME,
		PANEL_DENSITY,
		PANEL_ORIENTATION,
		PANEL_SENDER,
		PANEL_EMAIL,
		PANEL_MAGNIFICATION,
		PANEL_ERASE_SETTING,
		PANEL_SCAN_STAMP,
		PANEL_SCAN_METHOD_BATCH,
		PANEL_SCAN_METHOD_SADF,
		PANEL_DIVIDE,
		PANEL_SKIP_BACK_SIDE,
		PANEL_RECEPTION_NOTICE,
		PANEL_SECURITY,
		PANEL_FILE_EMAIL_METHOD,
		PANEL_NEGATIVE_POSITIVE_REVERSAL,
		PANEL_MIRROR_IMAGE,
		PANEL_THIN_PAPER,
	};

	private final SmartScanApplication mApplication;
	/**
	 * Null until init; every reader here (getCompressionMonochrome, createFactoryDefault,
	 * setDefJobEnd) checks for null first.
	 */
	private ScanConfigurationDataHolder mConfig;
	/**
	 * Chooses the OCR language of the factory default and whether the first custom size offered is
	 * Letter or A4.
	 */
	private String mPaperSizeType;
	private String mModelName;

	/** what the device supports, by attribute class; empty until init */
	private Map<Class<? extends ScanRequestAttribute>, Object> mSupported =
			new HashMap<Class<? extends ScanRequestAttribute>, Object>();

	// ---- every value the app knows, as display data ----
	private final List<ScanSettingData> mAllColorList = new ArrayList<ScanSettingData>();
	private final List<ScanSettingData> mAllFileSettingList = new ArrayList<ScanSettingData>();
	private final List<ScanSettingData> mAllResolutionList = new ArrayList<ScanSettingData>();
	private final List<ScanSettingData> mAllSideList = new ArrayList<ScanSettingData>();
	private final List<ScanSettingData> mAllScanMethodList = new ArrayList<ScanSettingData>();
	private final List<ScanSettingData> mAllOrientationList = new ArrayList<ScanSettingData>();
	private final List<ScanSettingData> mAllPdfTypeList = new ArrayList<ScanSettingData>();
	private final List<ScanSettingData> mAllOcrLangList = new ArrayList<ScanSettingData>();
	private final List<ScanSettingData> mAllEncryptionLevelList = new ArrayList<ScanSettingData>();
	private final List<ScanSettingData> mAllAllowPrintList = new ArrayList<ScanSettingData>();
	private final List<ScanSettingData> mAllAllowEditList = new ArrayList<ScanSettingData>();
	private final List<ScanSettingData> mAllAllowCopyAndExtractList = new ArrayList<ScanSettingData>();
	private final List<ScanSettingData> mAllFileEmailingMethodList = new ArrayList<ScanSettingData>();
	/**
	 * Auto and mixed first, then every other paper size with its scan-size text; the supported
	 * size list is filtered from it in this order.
	 */
	private final List<ScanSettingData> mAllOriginalSizeList = new ArrayList<ScanSettingData>();
	/**
	 * The same paper sizes without auto and mixed, with the magnification text where one exists;
	 * loadMagnificationSize looks sizes up here.
	 */
	private final List<ScanSettingData> mAllSizeList = new ArrayList<ScanSettingData>();
	/** paper sizes by their resource */
	private final Map<String, MediaSizeName> mSizeNames = new HashMap<String, MediaSizeName>();

	// ---- what the device supports, as display data ----
	private final List<ScanSettingData> mColorLabelList = new ArrayList<ScanSettingData>();
	private final List<ScanSettingData> mFileSettingLabelList = new ArrayList<ScanSettingData>();
	private final List<ScanSettingData> mResolutionLabelList = new ArrayList<ScanSettingData>();
	private final List<ScanSettingData> mSideLabelList = new ArrayList<ScanSettingData>();
	/**
	 * Always starts with the entry that is neither batch nor SADF, so it is never empty and its
	 * first entry needs no device support.
	 */
	private final List<ScanSettingData> mScanMethodList = new ArrayList<ScanSettingData>();
	private final List<ScanSettingData> mOriginalOrientationLabelList = new ArrayList<ScanSettingData>();
	private final List<ScanSettingData> mPdfTypeLabelList = new ArrayList<ScanSettingData>();
	private final List<ScanSettingData> mOriginalSizeLabelList = new ArrayList<ScanSettingData>();
	private final List<ScanSettingData> mFileEmailingMethodList = new ArrayList<ScanSettingData>();

	// ---- current values ----
	private ScanSettingData mSelectedColor;
	private DropoutColor mSelectedDropoutColor = DropoutColor.OFF;
	/**
	 * Reset to null whenever a dropout colour is applied from a map, so a stale setting does not
	 * ride along with a new on/off value.
	 */
	private DropoutColorSetting mSelectedDropoutColorSetting;
	private ScanSettingData mSelectedFileSetting;
	private boolean mSelectedMultiPageFormat;
	private ScanSettingData mSelectedPdfType;
	private boolean mSelectedHighCompressionHighqualityMode;
	private boolean mIsDigitalSignaturePdf;
	private Ocr mSelectedOcr = Ocr.OFF;
	private OcrSetting.OcrLanguage mSelectedOcrLanguage;
	private boolean mSelectedOmitBlankPage;
	private boolean mSelectedAutoFileName;
	private ScanSettingData mSelectedResolution;
	private ScanSettingData mSelectedSide;
	private LastPageOneSided mSelectedLastPageOneSided = LastPageOneSided.OFF;
	private ScanSettingData mSelectedScanMethod;
	private SingleSideDualSideMix mSelectedSingleSideDualSideMix = SingleSideDualSideMix.OFF;
	private ScanSettingData mSelectedOriginalSize;
	/**
	 * The custom size name and lengths are kept as text and wrapped into attributes only by
	 * getCustomXValue and getCustomYValue; null means no value.
	 */
	private String mCustomSizeName;
	private String mCustomSizeXRange;
	private String mCustomSizeYRange;
	private OriginalSizeCustomVerticalAutoDetect mSelectedVerticalAutoDetect =
			OriginalSizeCustomVerticalAutoDetect.OFF;
	private ScanSettingData mSelectedOriginalOrientation;
	private OriginalReverseOrientation mSelectedReverseOrientation = OriginalReverseOrientation.OFF;
	/**
	 * Density 0 matches the factory default's manual density of "0".
	 */
	private ManualDensity mSelectedManualDensity = new ManualDensity(0);
	private AutoDensity mSelectedAutoDensity = AutoDensity.OFF;
	private Magnification mMagnification = new Magnification(FCT_MAGNIFICATION);
	private MagnificationSize mMagnificationSize;
	private EraseBorder mSelectedEraseBorder = EraseBorder.OFF;
	private EraseBorderSetting mEraseBorderSetting;
	/**
	 * True matches the factory default; updateSettingData sets it from the map like a plain flag.
	 */
	private boolean mSelectedEraseBorderInputSame = true;
	private EraseCenter mSelectedEraseCenter = EraseCenter.OFF;
	private EraseCenterSetting mEraseCenterSetting;
	private Divide mSelectedDivide = Divide.OFF;
	private DivideSetting mDivideSetting;
	private String mSelectedFileName = "";
	private boolean mSelectedFileNameTimeStamp;
	/**
	 * Kept as text; getSelectedFileSettingValue passes it on only for single-page files and only
	 * when the device reports a start number range.
	 */
	private String mSelectedStartNo = "1";
	private String mSelectedEmailSubject = "";
	private String mSelectedEmailBodyType = EmailSetting.Body.NONE.getValue();
	private String mSelectedEmailBody = "";
	private ScanSettingData mSelectedFileEmailingMethod;
	private SmimeSignature mSelectedSmimeSignature = SmimeSignature.OFF;
	private SmimeEncryption mSelectedSmimeEncryption = SmimeEncryption.OFF;
	private ReceptionNotice mSelectedReceptionNotice = ReceptionNotice.OFF;
	private ScanStamp mSelectedScanStamp = ScanStamp.OFF;
	private NegativePositiveReversal mSelectedNegativePositiveReversal = NegativePositiveReversal.OFF;
	private MirrorImage mSelectedMirrorImage = MirrorImage.OFF;
	private ThinPaper mSelectedThinPaper = ThinPaper.OFF;
	private SkipBackSide mSelectedSkipBackSide = SkipBackSide.OFF;
	/**
	 * Cleared together with skip back side by reset and setDefJobEnd; it is never part of the map
	 * form.
	 */
	private boolean mIsSkipBackSideEnable;
	private OriginalPreview mSelectedPreview = OriginalPreview.OFF;
	private boolean mWaitForNextOriginal;
	// secured PDF
	private boolean mSelectedEncryption;
	private String mEncryptionPassword;
	private SecuredPdfSetting.EncryptionLevel mSelectedEncryptionLevel;
	private boolean mSelectedDocumentSecurity;
	private String mDocumentSecurityPassword;
	private SecuredPdfSetting.AllowPrint mSelectedAllowPrint;
	/**
	 * Boolean objects rather than primitives; updateSettingData fills them with Boolean.valueOf,
	 * which gives FALSE for a missing key.
	 */
	private Boolean mSelectedAllowEdit = Boolean.FALSE;
	private Boolean mSelectedAllowCopyAndExtract = Boolean.FALSE;

	/** file setting of the job being started; changeKeyword results are written into it */
	private FileSetting mJobFileSetting;

	// ---- defaults ----
	private Map<String, Object> mFactoryDefault = new HashMap<String, Object>();
	/**
	 * Set only by checkChangeDefault and cleared by reset; isChangeDefault reports it without
	 * comparing again.
	 */
	private boolean mIsChangeDefault;

	// ---- the running job ----
	private ScanRequestAttributeSet mScanRequestAttributeSet;
	/**
	 * Replaced with a new set rather than emptied, by reset, clearScanConditionAttributeSet and
	 * setScanRequestAttributeSet(null), so a set handed out earlier keeps its content.
	 */
	private HashScanRequestAttributeSet mScanConditionAttributeSet = new HashScanRequestAttributeSet();

	// ---- panel layout ----
	private List<IconLayoutInfo> mFactorySetting = new ArrayList<IconLayoutInfo>();
	/**
	 * The layout on screen; getUserCustomize returns this list itself, so callers edit it in
	 * place.
	 */
	private List<IconLayoutInfo> mUserCustomize = new ArrayList<IconLayoutInfo>();

	public ScanJobSettingDataHolder(SmartScanApplication application) {
		mApplication = application;
		// Must run before the selections below, which read entries of the lists it fills; each
		// list has at least one entry, so the get(0) calls cannot fail.
		createAllLists();
		// Until init has read the device, the selections point at the first known entries so
		// that the getters never return null.
		mSelectedColor = mAllColorList.get(0);
		mSelectedFileSetting = mAllFileSettingList.get(0);
		mSelectedPdfType = mAllPdfTypeList.get(0);
		// Chosen by resource rather than position, so the starting resolution is 200 dpi although
		// the list begins at 100.
		mSelectedResolution = searchScanSettingData(mAllResolutionList, ScanResolution.DPI_200.toString());
		mSelectedSide = mAllSideList.get(0);
		mSelectedScanMethod = mAllScanMethodList.get(0);
		mSelectedOriginalSize = mAllOriginalSizeList.get(0);
		mSelectedOriginalOrientation = mAllOrientationList.get(0);
		mSelectedFileEmailingMethod = mAllFileEmailingMethodList.get(0);
		// mSupported is still empty here, so every panel with a support check in isPanelSupported
		// is marked unsupported until init rebuilds the layout.
		mFactorySetting = createFactoryIconLayout();
	}

	// =================================================================================
	// display data
	// =================================================================================

	/**
	 * Looks up a string id of this app by its name; NO_RES_ID when there is none.
	 */
	private static int stringId(String name) {
		// Looks the name up as a public static field of the generated R.string class; getInt(null)
		// reads a static field, so no instance is needed. A name with no such field gives
		// NO_RES_ID, which callers then replace with a fallback text.
		try {
			Field field = R.string.class.getField(name);
			return field.getInt(null);
		} catch (NoSuchFieldException e) {
			return ScanSettingData.NO_RES_ID;
		} catch (IllegalAccessException e) {
			return ScanSettingData.NO_RES_ID;
		}
	}

	/**
	 * The order of each list matters: the supported lists keep it because fillSupported walks
	 * these lists, and setMagnification takes the first and last supported resolution as the
	 * lowest and highest, so resolutions must stay in ascending order.
	 */
	private void createAllLists() {
		// colour: text and icon by colour group
		mAllColorList.add(new ScanSettingData(ScanColor.MONOCHROME_TEXT.toString(),
				R.string.txid_scan_b_set_originalkind_black_and_white_text, R.raw.icon_value_color_01, ScanColor.MONOCHROME_TEXT));
		// Every monochrome entry has a resource starting with "monochrome" and shares one icon;
		// isMonochrome and setupEnableWaitForOriginal rely on that prefix.
		mAllColorList.add(new ScanSettingData(ScanColor.MONOCHROME_TEXT_PHOTO.toString(),
				R.string.txid_scan_b_set_originalkind_black_and_white_text_photo, R.raw.icon_value_color_01, ScanColor.MONOCHROME_TEXT_PHOTO));
		mAllColorList.add(new ScanSettingData(ScanColor.MONOCHROME_TEXT_LINEART.toString(),
				R.string.txid_scan_b_set_originalkind_black_and_white_text_line_art, R.raw.icon_value_color_01, ScanColor.MONOCHROME_TEXT_LINEART));
		mAllColorList.add(new ScanSettingData(ScanColor.MONOCHROME_PHOTO.toString(),
				R.string.txid_scan_b_set_originalkind_black_and_white_photo, R.raw.icon_value_color_01, ScanColor.MONOCHROME_PHOTO));
		mAllColorList.add(new ScanSettingData(ScanColor.MONOCHROME_DRAWING.toString(),
				R.string.txid_scan_b_set_originalkind_black_and_white_drawing, R.raw.icon_value_color_01, ScanColor.MONOCHROME_DRAWING));
		mAllColorList.add(new ScanSettingData(ScanColor.GRAYSCALE.toString(),
				R.string.txid_scan_b_set_originalkind_grayscale, R.raw.icon_value_color_02, ScanColor.GRAYSCALE));
		mAllColorList.add(new ScanSettingData(ScanColor.COLOR_TEXT_PHOTO.toString(),
				R.string.txid_scan_b_set_originalkind_fullcolor_text_photo, R.raw.icon_value_color_03, ScanColor.COLOR_TEXT_PHOTO));
		mAllColorList.add(new ScanSettingData(ScanColor.COLOR_GLOSSY_PHOTO.toString(),
				R.string.txid_scan_b_set_originalkind_fullcolor_glossy_photo, R.raw.icon_value_color_03, ScanColor.COLOR_GLOSSY_PHOTO));
		mAllColorList.add(new ScanSettingData(ScanColor.AUTO_COLOR.toString(),
				R.string.txid_scan_b_set_originalkind_auto_color_select, R.raw.icon_value_color_05, ScanColor.AUTO_COLOR));

		// file type: the resource is the file format, the text tells single from multi page
		String tiff = FileSetting.FileFormat.TIFF_JPEG.toString();
		String pdf = FileSetting.FileFormat.PDF.toString();
		mAllFileSettingList.add(new ScanSettingData(tiff,
				R.string.txid_scan_b_set_file_format_single_tiff_jpeg, R.raw.icon_value_filetype_01));
		mAllFileSettingList.add(new ScanSettingData(tiff,
				R.string.txid_scan_b_set_file_format_multi_tiff, R.raw.icon_value_filetype_04));
		mAllFileSettingList.add(new ScanSettingData(pdf,
				R.string.txid_scan_b_set_file_format_single_pdf, R.raw.icon_value_filetype_03));
		mAllFileSettingList.add(new ScanSettingData(pdf,
				R.string.txid_scan_b_set_file_format_multi_pdf, R.raw.icon_value_filetype_03));

		// Ascending order, which setMagnification depends on; the resources must also parse in
		// dpiOf.
		mAllResolutionList.add(new ScanSettingData(ScanResolution.DPI_100.toString(),
				R.string.txid_scan_b_set_resolution_100, R.raw.sim_icon_filemenu_resolution, ScanResolution.DPI_100));
		mAllResolutionList.add(new ScanSettingData(ScanResolution.DPI_150.toString(),
				R.string.txid_scan_b_set_resolution_150, R.raw.sim_icon_filemenu_resolution, ScanResolution.DPI_150));
		mAllResolutionList.add(new ScanSettingData(ScanResolution.DPI_200.toString(),
				R.string.txid_scan_b_set_resolution_200, R.raw.sim_icon_filemenu_resolution, ScanResolution.DPI_200));
		mAllResolutionList.add(new ScanSettingData(ScanResolution.DPI_300.toString(),
				R.string.txid_scan_b_set_resolution_300, R.raw.sim_icon_filemenu_resolution, ScanResolution.DPI_300));
		mAllResolutionList.add(new ScanSettingData(ScanResolution.DPI_400.toString(),
				R.string.txid_scan_b_set_resolution_400, R.raw.sim_icon_filemenu_resolution, ScanResolution.DPI_400));
		mAllResolutionList.add(new ScanSettingData(ScanResolution.DPI_600.toString(),
				R.string.txid_scan_b_set_resolution_600, R.raw.sim_icon_filemenu_resolution, ScanResolution.DPI_600));

		mAllSideList.add(new ScanSettingData(OriginalSide.ONE_SIDE.toString(),
				R.string.txid_scan_b_set_original_side_1sided, R.raw.icon_value_paper_duplex01, OriginalSide.ONE_SIDE));
		mAllSideList.add(new ScanSettingData(OriginalSide.TOP_TO_TOP.toString(),
				R.string.txid_scan_b_set_original_side_top_to_top, R.raw.icon_value_paper_duplex02, OriginalSide.TOP_TO_TOP));
		mAllSideList.add(new ScanSettingData(OriginalSide.TOP_TO_BOTTOM.toString(),
				R.string.txid_scan_b_set_original_side_top_to_bottom, R.raw.icon_value_paper_duplex03, OriginalSide.TOP_TO_BOTTOM));
		mAllSideList.add(new ScanSettingData(OriginalSide.SPREAD.toString(),
				R.string.txid_scan_b_set_original_side_book_type, R.raw.icon_value_paper_duplex01, OriginalSide.SPREAD));

		// scan method: index 0 is neither batch nor SADF, 1 batch, 2 SADF (MainPanelFragment
		// picks the first two by position)
		mAllScanMethodList.add(new ScanSettingData(SCAN_METHOD_NORMAL,
				ScanSettingData.NO_RES_ID, ScanSettingData.NO_RES_ID));
		mAllScanMethodList.add(new ScanSettingData(ScanMethod.BATCH.toString(),
				R.string.txid_scan_b_box_batch, ScanMethod.BATCH));
		mAllScanMethodList.add(new ScanSettingData(ScanMethod.SADF.toString(),
				R.string.txid_scan_b_box_sadf, ScanMethod.SADF));

		mAllOrientationList.add(new ScanSettingData(OriginalOrientation.READABLE.toString(),
				R.string.txid_scmn_boxbtn_feed_readable, R.raw.icon_value_readable_01, OriginalOrientation.READABLE));
		mAllOrientationList.add(new ScanSettingData(OriginalOrientation.UNREADABLE.toString(),
				R.string.txid_scmn_boxbtn_feed_unreadable, R.raw.icon_value_readable_02, OriginalOrientation.UNREADABLE));

		// No icon: these entries are shown only as text.
		mAllPdfTypeList.add(new ScanSettingData(PDF_TYPE_NORMAL,
				R.string.txid_scan_f_set_file_format_list_fb_pdf, ScanSettingData.NO_RES_ID));
		mAllPdfTypeList.add(new ScanSettingData(PDF_TYPE_HIGH_COMPRESS,
				R.string.txid_scan_f_set_file_format_list_fb_pdf_high_compress, ScanSettingData.NO_RES_ID));
		mAllPdfTypeList.add(new ScanSettingData(PDF_TYPE_A,
				R.string.txid_scan_f_set_file_format_list_fb_pdf_a, ScanSettingData.NO_RES_ID));

		// One entry per language the SDK defines; the text id is found by the language's
		// lower-case name, so a language without a matching string gets NO_RES_ID.
		for (OcrSetting.OcrLanguage lang : OcrSetting.OcrLanguage.values()) {
			mAllOcrLangList.add(new ScanSettingData(lang.toString(),
					stringId("txid_scan_f_set_file_format_list_fb_" + lang.name().toLowerCase(Locale.ENGLISH)),
					ScanSettingData.NO_RES_ID));
		}
		// Same lookup by lower-case name as the OCR languages.
		for (SecuredPdfSetting.EncryptionLevel level : SecuredPdfSetting.EncryptionLevel.values()) {
			mAllEncryptionLevelList.add(new ScanSettingData(level.toString(),
					stringId("txid_scan_f_set_secured_pdf_setting_encrypt_list_fb_" + level.name().toLowerCase(Locale.ENGLISH)),
					ScanSettingData.NO_RES_ID));
		}
		mAllAllowPrintList.add(new ScanSettingData(SecuredPdfSetting.AllowPrint.ALLOW.toString(),
				R.string.txid_scan_f_set_secured_pdf_setting_encrypt_list_fb_allow, ScanSettingData.NO_RES_ID));
		mAllAllowPrintList.add(new ScanSettingData(SecuredPdfSetting.AllowPrint.LOW_RESOLUTION.toString(),
				R.string.txid_scan_f_set_secured_pdf_setting_encrypt_list_fb_low_reso_only, ScanSettingData.NO_RES_ID));
		mAllAllowPrintList.add(new ScanSettingData(SecuredPdfSetting.AllowPrint.DENY.toString(),
				R.string.txid_scan_f_set_secured_pdf_setting_encrypt_list_fb_prohibit, ScanSettingData.NO_RES_ID));
		// Edit and copy-and-extract share the same two entries, with the resources "true" and
		// "false", matching what addPdfSecuritySetting writes.
		for (List<ScanSettingData> list : new List[] {mAllAllowEditList, mAllAllowCopyAndExtractList}) {
			list.add(new ScanSettingData(Boolean.TRUE.toString(),
					R.string.txid_scan_f_set_secured_pdf_setting_encrypt_list_fb_allow, ScanSettingData.NO_RES_ID));
			list.add(new ScanSettingData(Boolean.FALSE.toString(),
					R.string.txid_scan_f_set_secured_pdf_setting_encrypt_list_fb_prohibit, ScanSettingData.NO_RES_ID));
		}

		// The resource is the method's value as text; updateSettingData looks it up in this full
		// list, not in the supported one.
		mAllFileEmailingMethodList.add(new ScanSettingData(FileEmailingMethod.ATTACH_TO_EMAIL.getValue().toString(),
				R.string.txid_s_scan_job_history_detail_file_emailing_method_attach_to_email,
				ScanSettingData.NO_RES_ID, FileEmailingMethod.ATTACH_TO_EMAIL));
		mAllFileEmailingMethodList.add(new ScanSettingData(FileEmailingMethod.SEND_URL_LINK.getValue().toString(),
				R.string.txid_s_scan_job_history_detail_file_emailing_method_send_url_link,
				ScanSettingData.NO_RES_ID, FileEmailingMethod.SEND_URL_LINK));
		mAllFileEmailingMethodList.add(new ScanSettingData(FileEmailingMethod.AUTO_DETECT.getValue().toString(),
				R.string.txid_s_scan_job_history_detail_file_emailing_method_auto_detect,
				ScanSettingData.NO_RES_ID, FileEmailingMethod.AUTO_DETECT));

		// sizes: auto, mixed and the two custom entries first, then every paper size
		mAllOriginalSizeList.add(new ScanSettingData(MediaSizeName.AUTO.toString(),
				R.string.txid_scan_b_set_scan_size_menu_auto_detect_same, ScanSettingData.NO_RES_ID));
		mAllOriginalSizeList.add(new ScanSettingData(MediaSizeName.MIXED.toString(),
				R.string.txid_scan_b_set_scan_size_menu_auto_detect_mixed, ScanSettingData.NO_RES_ID));
		// Every size goes into mSizeNames before the skip, so auto and mixed, added above with
		// their own texts, still resolve to attributes.
		for (MediaSizeName size : MediaSizeName.values()) {
			mSizeNames.put(size.toString(), size);
			if (size == MediaSizeName.AUTO || size == MediaSizeName.MIXED) {
				continue;
			}
			String name = size.toString();
			String lower = name.toLowerCase(Locale.ENGLISH);
			// The icon depends only on a "_landscape" suffix in the lower-case name.
			int icon = lower.endsWith("_landscape")
					? R.raw.icon_paperorient_oriinalland : R.raw.icon_paperorient_orijinalport;
			// Three text ids per size, each falling back: the magnification text to the scan text,
			// and the short panel text to the scan text, so a size missing a string still shows
			// something.
			int scanText = stringId("txid_scan_f_scansize_list_" + lower);
			int magText = stringId("txid_scan_f_mag_list_" + lower);
			if (magText == ScanSettingData.NO_RES_ID) {
				magText = scanText;
			}
			int box = boxTextId(lower);
			if (box == ScanSettingData.NO_RES_ID) {
				box = scanText;
			}
			mAllOriginalSizeList.add(new ScanSettingData(name, scanText, icon, box));
			mAllSizeList.add(new ScanSettingData(name, magText, icon, box));
		}
	}

	/**
	 * The short name shown on the size panel, for the sizes that have one (e.g. A4 for A4 and A4
	 * landscape).
	 */
	private static int boxTextId(String lowerSizeName) {
		// Strips a "_landscape" suffix and builds the short-name string id. For iso_a4_landscape,
		// base is iso_a4, the four-character prefix is dropped to give a4, and the id of
		// txid_scan_b_set_scan_size_regular_a4 is looked up. The few sizes named below use fixed
		// short names; any other size returns NO_RES_ID.
		String base = lowerSizeName.endsWith("_landscape")
				? lowerSizeName.substring(0, lowerSizeName.length() - "_landscape".length()) : lowerSizeName;
		String shortName;
		if (base.startsWith("iso_") || base.startsWith("jis_")) {
			shortName = base.substring(4);
		} else if ("na_letter".equals(base)) {
			shortName = "8d5x11";
		} else if ("na_legal".equals(base)) {
			shortName = "8d5x14";
		} else if ("size_8hx13".equals(base)) {
			shortName = "8d5x13";
		} else if ("size_11x17".equals(base) || "ledger".equals(base)) {
			shortName = "11x17";
		} else if ("invoice".equals(base)) {
			shortName = "5d5x8d5";
		} else {
			return ScanSettingData.NO_RES_ID;
		}
		// A short name with no matching string also gives NO_RES_ID here, through stringId.
		return stringId("txid_scan_b_set_scan_size_regular_" + shortName);
	}

	// =================================================================================
	// device support
	// =================================================================================

	/**
	 * Reads what the device supports (the capability and configuration that SmartScan loads) and
	 * builds the lists of supported values. The selections are set afterwards by setDefSetting.
	 */
	public void init(ScanService scanService, String paperSizeType, ScanConfigurationDataHolder config) {
		// A null scan service leaves every supported list empty; applyData then accepts any known
		// value, and the factory default falls back to its preferred values.
		Logger.i(TAG, "init");
		mPaperSizeType = paperSizeType;
		mConfig = config;
		Map<Class<? extends ScanRequestAttribute>, Object> supported = null;
		if (scanService != null) {
			supported = scanService.getSupportedAttributes();
		}
		setSupportedAttributes(supported);
	}

	/**
	 * Takes the device's supported values, keyed by attribute class as SupportedAttributeBuilder
	 * makes them, and rebuilds the supported lists from them.
	 */
	void setSupportedAttributes(Map<Class<? extends ScanRequestAttribute>, Object> supported) {
		// A null map becomes an empty one, so every later lookup can call get without a null
		// check.
		mSupported = (supported == null)
				? new HashMap<Class<? extends ScanRequestAttribute>, Object>() : supported;

		// fillSupported compares attribute objects by equals, so these four lists hold only
		// entries whose attribute the device lists, in the app's own order.
		fillSupported(mColorLabelList, mAllColorList, list(ScanColor.class));
		fillSupported(mResolutionLabelList, mAllResolutionList, list(ScanResolution.class));
		fillSupported(mSideLabelList, mAllSideList, list(OriginalSide.class));
		fillSupported(mOriginalOrientationLabelList, mAllOrientationList, list(OriginalOrientation.class));

		// The normal entry goes in first without any check; the loop then adds batch and SADF when
		// the device lists them.
		mScanMethodList.clear();
		mScanMethodList.add(mAllScanMethodList.get(0));
		for (ScanSettingData data : mAllScanMethodList) {
			if (list(ScanMethod.class).contains(data.getScanRequestAttribute())) {
				mScanMethodList.add(data);
			}
		}

		// An entry is kept when its format text is listed, ignoring case, and the device's
		// multi-page list holds its single or multi flag; an empty multi-page list keeps only
		// single-page entries. For formats [PDF] and multi [true], only the multi-page PDF entry
		// stays.
		mFileSettingLabelList.clear();
		FileSettingSupported file = (FileSettingSupported) mSupported.get(FileSetting.class);
		if (file != null) {
			List<?> formats = safe(file.getSupportedFileFormatList());
			List<?> multi = safe(file.getSupportedMultiPageFormatList());
			for (ScanSettingData data : mAllFileSettingList) {
				boolean isMulti = isMultiPageData(data);
				if (containsString(formats, data.getResource())
						&& (multi.contains(Boolean.valueOf(isMulti)) || (!isMulti && multi.isEmpty()))) {
					mFileSettingLabelList.add(data);
				}
			}
		}

		// Without a PDF setting from the device this list stays empty, and applyData then accepts
		// any of the three PDF types.
		mPdfTypeLabelList.clear();
		PdfSettingSupported pdf = (PdfSettingSupported) mSupported.get(PdfSetting.class);
		if (pdf != null) {
			for (ScanSettingData data : mAllPdfTypeList) {
				if (containsString(safe(pdf.getSupportedPdfTypeList()), data.getResource())) {
					mPdfTypeLabelList.add(data);
				}
			}
		}

		// Matched by text, ignoring case, so auto and mixed stay when the device lists them under
		// those names.
		mOriginalSizeLabelList.clear();
		List<?> sizes = list(OriginalSize.class);
		for (ScanSettingData data : mAllOriginalSizeList) {
			if (containsString(sizes, data.getResource())) {
				mOriginalSizeLabelList.add(data);
			}
		}

		// Compared by attribute equals against the device's list; without e-mail support the list
		// stays empty and PANEL_FILE_EMAIL_METHOD is reported unsupported.
		mFileEmailingMethodList.clear();
		EmailSettingSupported email = getEmailSupported();
		if (email != null) {
			for (ScanSettingData data : mAllFileEmailingMethodList) {
				if (safe(email.getSupportedFileEmailingMethodList()).contains(data.getScanRequestAttribute())) {
					mFileEmailingMethodList.add(data);
				}
			}
		}

		// Both must run last: the layout and the factory default read the supported lists rebuilt
		// above.
		mFactorySetting = createFactoryIconLayout();
		mFactoryDefault = createFactoryDefault();
	}

	/**
	 * Turns a missing device list into an empty one so contains and loops need no null check.
	 */
	private static List<?> safe(List<?> list) {
		return (list == null) ? Collections.emptyList() : list;
	}

	/** the supported values of an attribute that the device gives as a list; empty if none */
	private List<?> list(Class<? extends ScanRequestAttribute> category) {
		// A value that is not a List, such as a Supported object stored for other attributes, also
		// gives an empty list.
		Object value = mSupported.get(category);
		if (value instanceof List) {
			return (List<?>) value;
		}
		return Collections.emptyList();
	}

	/**
	 * Compares by toString, ignoring case, and skips null entries; used where device values and
	 * app resources may differ only in case.
	 */
	private static boolean containsString(List<?> list, String value) {
		for (Object o : list) {
			if (o != null && o.toString().equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}

	private static void fillSupported(List<ScanSettingData> target, List<ScanSettingData> all, List<?> supported) {
		target.clear();
		for (ScanSettingData data : all) {
			if (supported.contains(data.getScanRequestAttribute())) {
				target.add(data);
			}
		}
	}

	/**
	 * The text id is the only thing that marks a file type entry as multi page.
	 */
	private static boolean isMultiPageData(ScanSettingData data) {
		int text = data.getFeedbackTextResId();
		return text == R.string.txid_scan_b_set_file_format_multi_tiff
				|| text == R.string.txid_scan_b_set_file_format_multi_pdf;
	}

	private EmailSettingSupported getEmailSupported() {
		return (EmailSettingSupported) mSupported.get(EmailSetting.class);
	}

	private SecuredPdfSettingSupported getSecuredPdfSupported() {
		return (SecuredPdfSettingSupported) mSupported.get(SecuredPdfSetting.class);
	}

	private PdfSettingSupported getPdfSupported() {
		return (PdfSettingSupported) mSupported.get(PdfSetting.class);
	}

	private FileSettingSupported getFileSupported() {
		return (FileSettingSupported) mSupported.get(FileSetting.class);
	}

	private DestinationSettingSupported getDestinationSupported() {
		return (DestinationSettingSupported) mSupported.get(DestinationSetting.class);
	}

	/**
	 * These return the held lists themselves; setSupportedAttributes clears and refills the
	 * supported ones in place, so a list taken before init shows the device's values afterwards.
	 */
	public List<ScanSettingData> getAllColorList() { return mAllColorList; }
	public List<ScanSettingData> getColorLabelList() { return mColorLabelList; }
	public List<ScanSettingData> getAllFileSettingList() { return mAllFileSettingList; }
	public List<ScanSettingData> getFileSettingLabelList() { return mFileSettingLabelList; }
	public List<ScanSettingData> getAllResolutionList() { return mAllResolutionList; }
	public List<ScanSettingData> getResolutionLabelList() { return mResolutionLabelList; }
	public List<ScanSettingData> getAllSideList() { return mAllSideList; }
	public List<ScanSettingData> getSideLabelList() { return mSideLabelList; }
	public List<ScanSettingData> getAllScanMethodList() { return mAllScanMethodList; }
	public List<ScanSettingData> getScanMethodList() { return mScanMethodList; }
	public List<ScanSettingData> getOriginalOrientationLabelList() { return mOriginalOrientationLabelList; }
	public List<ScanSettingData> getPdyTypeLabelList() { return mPdfTypeLabelList; }
	public List<ScanSettingData> getAllOcrLangList() { return mAllOcrLangList; }
	public List<ScanSettingData> getAllEncryptionLevelList() { return mAllEncryptionLevelList; }
	public List<ScanSettingData> getAllAllowPrintList() { return mAllAllowPrintList; }
	public List<ScanSettingData> getAllAllowEditList() { return mAllAllowEditList; }
	public List<ScanSettingData> getAllAllowCopyAndExtractList() { return mAllAllowCopyAndExtractList; }
	public List<ScanSettingData> getOriginalSizeLabelList() { return mOriginalSizeLabelList; }
	public List<ScanSettingData> getAllSizeList() { return mAllSizeList; }
	/**
	 * Returns every known original size, auto and mixed included, not only the supported ones.
	 */
	public List<ScanSettingData> getAllPaperEmptySizeList() { return mAllOriginalSizeList; }
	public List<ScanSettingData> getSupportedFileEmailingMethodList() { return mFileEmailingMethodList; }

	/**
	 * The casts are unchecked: list() hands back whatever list the device map holds under that
	 * class, and an absent entry gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	public List<DropoutColor> getDropoutColorLabelList() { return (List<DropoutColor>) list(DropoutColor.class); }
	@SuppressWarnings("unchecked")
	public List<EraseBorder> getEraseBorderLabelList() { return (List<EraseBorder>) list(EraseBorder.class); }
	@SuppressWarnings("unchecked")
	public List<EraseCenter> getEraseCenterLabelList() { return (List<EraseCenter>) list(EraseCenter.class); }
	@SuppressWarnings("unchecked")
	public List<Divide> getDivideList() { return (List<Divide>) list(Divide.class); }
	@SuppressWarnings("unchecked")
	public List<AutoDensity> getAutoDensityLabelList() { return (List<AutoDensity>) list(AutoDensity.class); }
	@SuppressWarnings("unchecked")
	public List<LastPageOneSided> getLastPageOneSidedLabelList() { return (List<LastPageOneSided>) list(LastPageOneSided.class); }
	@SuppressWarnings("unchecked")
	public List<ScanStamp> getScanStampList() { return (List<ScanStamp>) list(ScanStamp.class); }
	@SuppressWarnings("unchecked")
	public List<OriginalPreview> getPreviewLabelList() { return (List<OriginalPreview>) list(OriginalPreview.class); }
	@SuppressWarnings("unchecked")
	public List<MirrorImage> getSupportedMirrorImageList() { return (List<MirrorImage>) list(MirrorImage.class); }
	@SuppressWarnings("unchecked")
	public List<NegativePositiveReversal> getSupportedNegativePositiveReversalList() {
		return (List<NegativePositiveReversal>) list(NegativePositiveReversal.class);
	}
	@SuppressWarnings("unchecked")
	public List<ThinPaper> getSupportedThinPaperList() { return (List<ThinPaper>) list(ThinPaper.class); }
	@SuppressWarnings("unchecked")
	public List<OriginalSizeCustomVerticalAutoDetect> getSupportedOriginalSizeCustomVerticalAutoDetectList() {
		return (List<OriginalSizeCustomVerticalAutoDetect>) list(OriginalSizeCustomVerticalAutoDetect.class);
	}
	@SuppressWarnings("unchecked")
	public List<OriginalReverseOrientation> getOriginalReverseOrientationLabelList() {
		return (List<OriginalReverseOrientation>) list(OriginalReverseOrientation.class);
	}
	@SuppressWarnings("unchecked")
	public List<Ocr> getOcrList() { return (List<Ocr>) list(Ocr.class); }

	public List<OcrSetting.OcrLanguage> getOcrLangList() {
		OcrSettingSupported ocr = (OcrSettingSupported) mSupported.get(OcrSetting.class);
		if (ocr == null) {
			return Collections.emptyList();
		}
		return ocr.getSupportedOcrLanguageList();
	}

	/**
	 * Without a dropout colour setting from the device the list is empty; otherwise EraseColor
	 * converts the device's list.
	 */
	public List<EraseColor> getEraseColorLabelList() {
		DropoutColorSettingSupported dropout = (DropoutColorSettingSupported) mSupported.get(DropoutColorSetting.class);
		if (dropout == null) {
			return Collections.emptyList();
		}
		return EraseColor.getSupportedValue(dropout.getSupportedEraseColorList());
	}

	public List<Boolean> getDigitalSignaturePdfList() {
		PdfSettingSupported pdf = getPdfSupported();
		return (pdf == null) ? Collections.<Boolean>emptyList() : pdf.getSupportedDigitalSignatureList();
	}

	public List<Boolean> getsupportedHighCompressionHighqualityMode() {
		PdfSettingSupported pdf = getPdfSupported();
		return (pdf == null) ? Collections.<Boolean>emptyList() : pdf.getSupportedHighCompressionPdfHighqualityModeList();
	}

	public List<Boolean> getEncryptionList() {
		SecuredPdfSettingSupported s = getSecuredPdfSupported();
		return (s == null) ? Collections.<Boolean>emptyList() : s.getSupportedEncryptionList();
	}

	public List<Boolean> getDocumentSecurityList() {
		SecuredPdfSettingSupported s = getSecuredPdfSupported();
		return (s == null) ? Collections.<Boolean>emptyList() : s.getSupportedDocumentSecurityList();
	}

	public List<SecuredPdfSetting.EncryptionLevel> getEncryptionLevelList() {
		SecuredPdfSettingSupported s = getSecuredPdfSupported();
		return (s == null) ? Collections.<SecuredPdfSetting.EncryptionLevel>emptyList() : s.getSupportedEncryptionLevelList();
	}

	public List<SecuredPdfSetting.AllowPrint> getAllowPrintList() {
		SecuredPdfSettingSupported s = getSecuredPdfSupported();
		return (s == null) ? Collections.<SecuredPdfSetting.AllowPrint>emptyList() : s.getSupportedAllowPrintList();
	}

	public List<Boolean> getAllowEditList() {
		SecuredPdfSettingSupported s = getSecuredPdfSupported();
		return (s == null) ? Collections.<Boolean>emptyList() : s.getSupportedAllowEditList();
	}

	public List<Boolean> getAllowCopyAndExtractList() {
		SecuredPdfSettingSupported s = getSecuredPdfSupported();
		return (s == null) ? Collections.<Boolean>emptyList() : s.getSupportedAllowCopyAndExtractList();
	}

	public MaxLengthSupported getEncPasswordLen() {
		SecuredPdfSettingSupported s = getSecuredPdfSupported();
		return (s == null) ? null : s.getSupportedEncryptionPasswordLength();
	}

	public MaxLengthSupported getDocSecPasswordLen() {
		SecuredPdfSettingSupported s = getSecuredPdfSupported();
		return (s == null) ? null : s.getSupportedDocumentSecurityPasswordLength();
	}

	public List<ReceptionNotice> getReceptionNoticeList() {
		EmailSettingSupported email = getEmailSupported();
		return (email == null) ? Collections.<ReceptionNotice>emptyList() : email.getSupportedReceptionNoticeList();
	}

	public List<SmimeSignature> getSmimeSignatureList() {
		EmailSettingSupported email = getEmailSupported();
		return (email == null) ? Collections.<SmimeSignature>emptyList() : email.getSupportedSmimeSignatureList();
	}

	public List<SmimeEncryption> getSmimeEncryptionList() {
		EmailSettingSupported email = getEmailSupported();
		return (email == null) ? Collections.<SmimeEncryption>emptyList() : email.getSupportedSmimeEncryptionList();
	}

	public MaxLengthSupported getSupportedEmailSubjectLength() {
		EmailSettingSupported email = getEmailSupported();
		return (email == null) ? null : email.getSupportedSubjectLength();
	}

	public MaxLengthSupported getSupportedEmailBodyLength() {
		EmailSettingSupported email = getEmailSupported();
		return (email == null) ? null : email.getSupportedBodyLength();
	}

	public BodyTextArray getSupportedEmailBodyTextList() {
		EmailSettingSupported email = getEmailSupported();
		return (email == null) ? null : email.getSupportedBodyTextList();
	}

	/**
	 * True when the device sends scans with the administrator's address as sender, so no sender
	 * has to be chosen.
	 */
	public boolean getAdminAddressAsSender() {
		// False when the device gives no e-mail support at all.
		EmailSettingSupported email = getEmailSupported();
		return (email != null) && email.getAdminAddressAsSender();
	}

	public MaxLengthSupported getSupportedFileNameRange() {
		FileSettingSupported file = getFileSupported();
		return (file == null) ? null : file.getSupportedFileNameLength();
	}

	public MaxMinSupported getSupportedStartNoRange() {
		FileSettingSupported file = getFileSupported();
		return (file == null) ? null : file.getSupportedStartNoRange();
	}

	public MagnificationSupported getSupportedMagnification() {
		return (MagnificationSupported) mSupported.get(Magnification.class);
	}

	public MagnificationSizeSupported getSupportedMagnificationSize() {
		return (MagnificationSizeSupported) mSupported.get(MagnificationSize.class);
	}

	public MaxMinSupported getSupportedCustomXRange() {
		return (MaxMinSupported) mSupported.get(OriginalSizeCustomHorizontal.class);
	}

	public MaxMinSupported getSupportedCustomYRange() {
		return (MaxMinSupported) mSupported.get(OriginalSizeCustomVertical.class);
	}

	public DivideSettingSupported getSupportedDivideSetting() {
		return (DivideSettingSupported) mSupported.get(DivideSetting.class);
	}

	public EraseBorderSettingSupported getSupportedEraseBorderSetting() {
		return (EraseBorderSettingSupported) mSupported.get(EraseBorderSetting.class);
	}

	public EraseCenterSettingSupported getSupportedEraseCenterSetting() {
		return (EraseCenterSettingSupported) mSupported.get(EraseCenterSetting.class);
	}

	public MaxBroadcastNumberSupported getMaxBroadcastNumber() {
		DestinationSettingSupported dest = getDestinationSupported();
		return (dest == null) ? null : dest.getMaxBroadcastNumber();
	}

	public List<String> getSupportedDestinationKinds() {
		DestinationSettingSupported dest = getDestinationSupported();
		return (dest == null) ? Collections.<String>emptyList() : dest.getSupportedDestinationKinds();
	}

	public FtpAddressManualDestinationSettingSupported getSupportedFtpSetting() {
		DestinationSettingSupported dest = getDestinationSupported();
		return (dest == null) ? null : dest.getSupportedFtpAddressManualDestinationSetting();
	}

	/**
	 * Null until init has set the configuration.
	 */
	public String getCompressionMonochrome() {
		return (mConfig == null) ? null : mConfig.getCompressionMonochrome();
	}

	/**
	 * These size checks read the device's raw list, so they work before the display lists are
	 * built and ignore case.
	 */
	public boolean getIsSupportSizeAuto() {
		return containsString(list(OriginalSize.class), MediaSizeName.AUTO.toString());
	}

	public boolean getIsSupportSizeMixed() {
		return containsString(list(OriginalSize.class), MediaSizeName.MIXED.toString());
	}

	public boolean getIsSupportSizeA3() {
		return containsString(list(OriginalSize.class), MediaSizeName.ISO_A3.toString());
	}

	public boolean getIsSupportSizeA2() {
		return containsString(list(OriginalSize.class), MediaSizeName.ISO_A2.toString());
	}

	/**
	 * A wide-format scanner: one that takes A1 or A0 originals.
	 */
	public boolean isWideMachine() {
		List<?> sizes = list(OriginalSize.class);
		return containsString(sizes, MediaSizeName.ISO_A0.toString())
				|| containsString(sizes, MediaSizeName.ISO_A1.toString());
	}

	/**
	 * True when the size can only be detected: the device offers auto or mixed detection and no
	 * size that can be chosen.
	 */
	public boolean isAutoDetectOnly() {
		// Walks the supported size entries: auto or mixed set detect, any other size sets choose.
		// For [auto, mixed] the answer is true, for [auto, A4] false, and for an empty list false.
		boolean detect = false;
		boolean choose = false;
		for (ScanSettingData data : mOriginalSizeLabelList) {
			String res = data.getResource();
			if (MediaSizeName.AUTO.toString().equals(res) || MediaSizeName.MIXED.toString().equals(res)) {
				detect = true;
			} else {
				choose = true;
			}
		}
		return detect && !choose;
	}

	/**
	 * A flatbed that also has a document feeder.
	 */
	public boolean isFlatbedDf() {
		// Both feeders must be listed; a device with only one of them gives false.
		List<?> devices = list(ScanDevice.class);
		return devices.contains(ScanDevice.FLATBED) && devices.contains(ScanDevice.ADF);
	}

	public boolean isSupportedShortLongEdge() {
		// Both edge ranges must be reported; the size support alone is not enough.
		MagnificationSizeSupported size = getSupportedMagnificationSize();
		return (size != null) && (size.getSupportedShortEdge() != null) && (size.getSupportedLongEdge() != null);
	}

	// =================================================================================
	// current values
	// =================================================================================

	/**
	 * While a job runs (its attribute set is kept), a setting changed on the panel goes into the
	 * condition set that SmartScanJob sends when the job continues.
	 */
	private void addCondition(ScanRequestAttribute attribute) {
		// Only while a job's attribute set is kept; null attributes are skipped. Only some setters
		// call this (colour, dropout, resolution, side, last page, mix, skip back side, size,
		// density, erase, stamp, reversal, mirror, thin paper); the others change the holder only.
		if (mScanRequestAttributeSet != null && attribute != null) {
			mScanConditionAttributeSet.add(attribute);
		}
	}

	public ScanSettingData getSelectedColor() { return mSelectedColor; }
	/**
	 * The cast holds because every colour entry is built with its ScanColor attribute.
	 */
	public ScanColor getSelectedColorValue() { return (ScanColor) mSelectedColor.getScanRequestAttribute(); }
	public void setSelectedColor(ScanSettingData data) {
		// A null entry leaves the selection unchanged, so the getters never see null from this
		// path.
		if (data != null) {
			mSelectedColor = data;
			addCondition(data.getScanRequestAttribute());
		}
	}

	public boolean isMonochrome() {
		// Depends on the resource prefix set in createAllLists, not on the attribute.
		return mSelectedColor.getResource().startsWith("monochrome");
	}

	public DropoutColor getSelectedDropoutColor() { return mSelectedDropoutColor; }
	public void setSelectedDropoutColor(DropoutColor dropoutColor) {
		mSelectedDropoutColor = dropoutColor;
		// A null value is stored but not queued, because addCondition skips null.
		addCondition(dropoutColor);
	}
	public DropoutColorSetting getSelectedDropoutColorSetting() { return mSelectedDropoutColorSetting; }
	public void setSelectedDropoutColorSetting(DropoutColorSetting setting) {
		mSelectedDropoutColorSetting = setting;
		addCondition(setting);
	}

	public ScanSettingData getSelectedFileSetting() { return mSelectedFileSetting; }
	/**
	 * Changes the type only; the multi-page flag is set on its own, unlike updateSettingData,
	 * which sets both from one map.
	 */
	public void setSelectedFileSetting(ScanSettingData data) {
		if (data != null) {
			mSelectedFileSetting = data;
		}
	}
	public boolean getSelectedMultiPageFormat() { return mSelectedMultiPageFormat; }
	public void setSelectedMultiPageFormat(boolean multi) { mSelectedMultiPageFormat = multi; }

	/**
	 * The file setting of the next job, built from the file type, the multi-page flag and the file
	 * name settings.
	 */
	public FileSetting getSelectedFileSettingValue() {
		// Builds a new FileSetting on every call: the format comes from the selected entry's
		// resource, the name and time stamp only when a name is set, and the start number only for
		// single-page files on a device that reports a start number range. The result is also kept
		// as mJobFileSetting for the keyword variant.
		FileSetting file = new FileSetting();
		file.setFileFormat(FileSetting.FileFormat.fromString(mSelectedFileSetting.getResource()));
		file.setMultiPageFormat(mSelectedMultiPageFormat);
		if (!mSelectedFileName.isEmpty()) {
			file.setFileName(mSelectedFileName);
			file.setFileNameTimeStamp(mSelectedFileNameTimeStamp);
		}
		if (!mSelectedMultiPageFormat && getSupportedStartNoRange() != null) {
			file.setStartNo(mSelectedStartNo);
		}
		mJobFileSetting = file;
		return file;
	}

	/**
	 * The file setting of the job being started, with the keywords of its file name replaced by
	 * the model, host and user name. It is the object that getSelectedFileSettingValue() gave last,
	 * so the job's attribute set carries the replaced name; the name kept in the holder keeps its
	 * keywords.
	 */
	public FileSetting getSelectedFileSettingValue(String modelName, String hostName, String userName) {
		// Reuses the last built object so the replaced name lands in the FileSetting that the
		// job's attribute set already holds; without a host name the name keeps its keywords.
		FileSetting file = (mJobFileSetting != null) ? mJobFileSetting : getSelectedFileSettingValue();
		if (!mSelectedFileName.isEmpty() && hostName != null) {
			file.setFileName(changeKeyword(mSelectedFileName, modelName, hostName, userName).second);
		}
		return file;
	}

	/**
	 * Replaces the keywords of a file name. first is true when the result is longer than the
	 * device's file name limit; second is the replaced name.
	 */
	public Pair<Boolean, String> changeKeyword(String fileName, String modelName, String hostName, String userName) {
		// Null inputs become empty text, so a missing name removes its keyword. For
		// "%MODELNAME%_scan" with model "ABC", the result is "ABC_scan"; with a device limit of 6
		// characters, first is true because the length is 8.
		String name = (fileName == null) ? "" : fileName;
		name = name.replace(KEYWORD_MODEL_NAME, (modelName == null) ? "" : modelName);
		name = name.replace(KEYWORD_HOST_NAME, (hostName == null) ? "" : hostName);
		name = name.replace(KEYWORD_USER_NAME, (userName == null) ? "" : userName);
		MaxLengthSupported max = getSupportedFileNameRange();
		// Without a reported name length the result is never marked over.
		boolean over = (max != null) && (name.length() > max.getMaxLength());
		return new Pair<Boolean, String>(over, name);
	}

	public ScanSettingData getSelectedPdfType() { return mSelectedPdfType; }
	public void setSelectedPdfType(ScanSettingData data) {
		if (data != null) {
			mSelectedPdfType = data;
		}
	}
	public void setSelectedHighCompressionHighqualityMode(boolean mode) { mSelectedHighCompressionHighqualityMode = mode; }
	public boolean getIsDigitalSignaturePdf() { return mIsDigitalSignaturePdf; }
	public void setIsDigitalSignaturePdf(boolean digitalSignature) { mIsDigitalSignaturePdf = digitalSignature; }

	/** PDF with high compression chosen */
	public boolean isPdfHighCompSetting() {
		// Both conditions are needed, since the PDF type stays selected while another file format
		// is chosen.
		return FileSetting.FileFormat.PDF.toString().equals(mSelectedFileSetting.getResource())
				&& PDF_TYPE_HIGH_COMPRESS.equals(mSelectedPdfType.getResource());
	}

	public PdfSetting getPdfSetting() {
		// PDF/A and high compression come from one type, so at most one is set; the high-quality
		// mode is passed only with high compression, while the digital signature flag is always
		// passed.
		String type = mSelectedPdfType.getResource();
		PdfSetting pdf = new PdfSetting();
		pdf.setPdfA(PDF_TYPE_A.equals(type));
		pdf.setHighCompressionPdf(PDF_TYPE_HIGH_COMPRESS.equals(type));
		if (PDF_TYPE_HIGH_COMPRESS.equals(type)) {
			pdf.setHighCompressionPdfHighqualityMode(mSelectedHighCompressionHighqualityMode);
		}
		pdf.setDigitalSignaturePdf(mIsDigitalSignaturePdf);
		return pdf;
	}

	public Ocr getSelectedOcr() { return mSelectedOcr; }
	public void setSelectedOcr(Ocr ocr) { mSelectedOcr = ocr; }
	public OcrSetting.OcrLanguage getSelectedOcrLanguage() { return mSelectedOcrLanguage; }
	public void setSelectedOcrLanguage(OcrSetting.OcrLanguage lang) { mSelectedOcrLanguage = lang; }
	public boolean getSelectedOmitBlankPage() { return mSelectedOmitBlankPage; }
	public void setSelectedOmitBlankPage(boolean omit) { mSelectedOmitBlankPage = omit; }
	public boolean getSelectedAutoFileName() { return mSelectedAutoFileName; }
	public void setSelectedAutoFileName(boolean auto) { mSelectedAutoFileName = auto; }

	/**
	 * Built from three separate fields each call; the OCR on/off value is not part of it.
	 */
	public OcrSetting getOcrSetting() {
		OcrSetting ocr = new OcrSetting();
		ocr.setOcrLanguage(mSelectedOcrLanguage);
		ocr.setOmitBlankPage(mSelectedOmitBlankPage);
		ocr.setAutoFileName(mSelectedAutoFileName);
		return ocr;
	}

	public ScanSettingData getSelectedResolution() { return mSelectedResolution; }
	public ScanResolution getSelectedResolutionValue() { return (ScanResolution) mSelectedResolution.getScanRequestAttribute(); }
	public void setSelectedResolution(ScanSettingData data) {
		if (data != null) {
			mSelectedResolution = data;
			addCondition(data.getScanRequestAttribute());
		}
	}

	public ScanSettingData getSelectedSide() { return mSelectedSide; }
	public OriginalSide getSelectedSideValue() { return (OriginalSide) mSelectedSide.getScanRequestAttribute(); }
	public void setSelectedSide(ScanSettingData data) {
		if (data != null) {
			mSelectedSide = data;
			addCondition(data.getScanRequestAttribute());
		}
	}
	public LastPageOneSided getSelectedLastPageOneSided() { return mSelectedLastPageOneSided; }
	public void setSelectedLastPageOneSided(LastPageOneSided last) {
		mSelectedLastPageOneSided = last;
		addCondition(last);
	}

	public ScanSettingData getSelectedScanMethod() { return mSelectedScanMethod; }
	/** null when neither batch nor SADF is chosen; the job then carries no scan method */
	public ScanMethod getSelectedScanMethodValue() { return (ScanMethod) mSelectedScanMethod.getScanRequestAttribute(); }
	public void setSelectedScanMethod(ScanSettingData data) {
		if (data != null) {
			mSelectedScanMethod = data;
		}
	}
	public SingleSideDualSideMix getSelectedSingleSideDualSideMix() { return mSelectedSingleSideDualSideMix; }
	public void setSelectedSingleSideDualSideMix(SingleSideDualSideMix mix) {
		mSelectedSingleSideDualSideMix = mix;
		addCondition(mix);
	}
	public SkipBackSide getSelectedSkipBackSide() { return mSelectedSkipBackSide; }
	public void setSelectedSkipBackSide(SkipBackSide skip) {
		mSelectedSkipBackSide = skip;
		addCondition(skip);
	}
	public boolean getIsSkipBackSideEnable() { return mIsSkipBackSideEnable; }
	public void setIsSkipBackSideEnable(boolean enable) { mIsSkipBackSideEnable = enable; }

	public ScanSettingData getSelectedOriginalSize() { return mSelectedOriginalSize; }
	public void setSelectedOriginalSize(ScanSettingData data) {
		if (data != null) {
			mSelectedOriginalSize = data;
			addCondition(getSelectedOriginalSizeValue());
		}
	}
	public OriginalSize getSelectedOriginalSizeValue() {
		// A resource missing from mSizeNames gives null, which setSelectedOriginalSize then does
		// not queue.
		MediaSizeName size = mSizeNames.get(mSelectedOriginalSize.getResource());
		return (size == null) ? null : new OriginalSize(size);
	}
	public String getCustomSizeName() { return mCustomSizeName; }
	public void setCustomSizeName(String name) { mCustomSizeName = name; }
	public String getCustomSizeXRange() { return mCustomSizeXRange; }
	public void setCustomSizeXRange(String x) { mCustomSizeXRange = x; }
	public String getCustomSizeYRange() { return mCustomSizeYRange; }
	public void setCustomSizeYRange(String y) { mCustomSizeYRange = y; }
	/**
	 * The text is wrapped as given; no range check is made here.
	 */
	public OriginalSizeCustomHorizontal getCustomXValue() {
		return (mCustomSizeXRange == null) ? null : new OriginalSizeCustomHorizontal(mCustomSizeXRange);
	}
	public OriginalSizeCustomVertical getCustomYValue() {
		return (mCustomSizeYRange == null) ? null : new OriginalSizeCustomVertical(mCustomSizeYRange);
	}
	public OriginalSizeCustomVerticalAutoDetect getSelectedOriginalSizeCustomVerticalAutoDetect() {
		return mSelectedVerticalAutoDetect;
	}
	public void setSelectedOriginalSizeCustomVerticalAutoDetect(OriginalSizeCustomVerticalAutoDetect detect) {
		mSelectedVerticalAutoDetect = detect;
	}

	/**
	 * Both the portrait and the landscape custom entries count.
	 */
	private boolean isCustomSizeSelected() {
		String res = mSelectedOriginalSize.getResource();
		return MediaSizeName.CUSTOM_SIZE.toString().equals(res) || MediaSizeName.CUSTOM_LANDSCAPE.toString().equals(res);
	}

	/** a custom size whose length is detected by the scanner */
	public boolean isSelectAutoDetect() {
		return isCustomSizeSelected() && mSelectedVerticalAutoDetect == OriginalSizeCustomVerticalAutoDetect.ON;
	}

	/** the width first offered when a custom size is entered: A4 or Letter, within the device's range */
	public String getDefSizeInputXRange() {
		// For a range of 148 to 432, the American default 215.9 passes through and gives "215.9";
		// the A4 width 210.0 gives "210" because stripTrailingZeros and toPlainString drop the
		// decimal part.
		double x = MachineStatus.PAPER_SIZE_TYPE_AMERICA.equals(mPaperSizeType) ? 215.9 : 210.0;
		return clampToRange(x, getSupportedCustomXRange());
	}

	/** the length first offered when a custom size is entered: A4 or Letter, within the device's range */
	public String getDefSizeInputYRange() {
		double y = MachineStatus.PAPER_SIZE_TYPE_AMERICA.equals(mPaperSizeType) ? 279.4 : 297.0;
		return clampToRange(y, getSupportedCustomYRange());
	}

	/**
	 * Without a range the value is formatted unclamped. With a range of 100 to 250, 297 gives
	 * "250". The bounds must be decimal text, as Double.parseDouble reads them.
	 */
	private static String clampToRange(double value, MaxMinSupported range) {
		double v = value;
		if (range != null) {
			double min = Double.parseDouble(range.getMinValue());
			double max = Double.parseDouble(range.getMaxValue());
			v = Math.min(Math.max(v, min), max);
		}
		return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
	}

	public ScanSettingData getSelectedOriginalOrientation() { return mSelectedOriginalOrientation; }
	public OriginalOrientation getSelectedOriginalOrientationValue() {
		return (OriginalOrientation) mSelectedOriginalOrientation.getScanRequestAttribute();
	}
	public void setSelectedOriginalOrientation(ScanSettingData data) {
		if (data != null) {
			mSelectedOriginalOrientation = data;
		}
	}
	public OriginalReverseOrientation getSelectedOriginalReverseOrientation() { return mSelectedReverseOrientation; }
	public void setSelectedOriginalReverseOrientation(OriginalReverseOrientation reverse) {
		mSelectedReverseOrientation = reverse;
	}

	public ManualDensity getSelectedManualDensity() { return mSelectedManualDensity; }
	public void setSelectedManualDensity(ManualDensity density) {
		mSelectedManualDensity = density;
		addCondition(density);
	}
	public AutoDensity getSelectedAutoDensity() { return mSelectedAutoDensity; }
	public void setSelectedAutoDensity(AutoDensity auto) {
		mSelectedAutoDensity = auto;
		addCondition(auto);
	}

	public Magnification getMagnification() { return mMagnification; }
	public String getFctMagnificationValue() { return FCT_MAGNIFICATION; }
	public MagnificationSize getMagnificationSize() { return mMagnificationSize; }
	public void setMagnificationSize(MagnificationSize size) { mMagnificationSize = size; }

	/**
	 * Sets the magnification and keeps the scanned resolution times the ratio within the
	 * resolutions the device offers: MAGNIFICATION_RESO_RAISED when the resolution had to be
	 * raised, MAGNIFICATION_RESO_LOWERED when lowered, MAGNIFICATION_RESO_OK otherwise ("fitting"
	 * has no ratio and never changes it).
	 */
	public int setMagnification(Magnification magnification) {
		// The magnification is stored before any check, so even "fitting", which does not parse
		// and returns OK, is kept. With supported resolutions 100 to 600 and 400 selected, "200"
		// gives 800 above 600, and the loop settles on 300 (300×2=600): LOWERED. With "25" and 200
		// selected, 50 is below 100, and the downward loop ends on 400 (400×0.25=100): RAISED.
		mMagnification = magnification;
		int ret = MAGNIFICATION_RESO_OK;
		double ratio;
		try {
			ratio = Double.parseDouble(String.valueOf(magnification.getValue())) / 100.0;
		} catch (NumberFormatException e) {
			return ret;
		}
		if (mResolutionLabelList.isEmpty() || ratio <= 0) {
			return ret;
		}
		int minDpi = dpiOf(mResolutionLabelList.get(0));
		int maxDpi = dpiOf(mResolutionLabelList.get(mResolutionLabelList.size() - 1));
		// The first and last supported entries are the lowest and highest only because the lists
		// keep ascending order from createAllLists.
		double effective = dpiOf(mSelectedResolution) * ratio;
		if (effective > maxDpi) {
			// highest resolution whose output stays within the maximum
			ScanSettingData found = mResolutionLabelList.get(0);
			for (ScanSettingData data : mResolutionLabelList) {
				if (dpiOf(data) * ratio <= maxDpi) {
					found = data;
				}
			}
			if (found != mSelectedResolution) {
				// Goes through the setter so a running job also gets the new resolution as a
				// condition.
				setSelectedResolution(found);
				ret = MAGNIFICATION_RESO_LOWERED;
			}
		} else if (effective < minDpi) {
			// lowest resolution whose output reaches the minimum
			ScanSettingData found = mResolutionLabelList.get(mResolutionLabelList.size() - 1);
			for (int i = mResolutionLabelList.size() - 1; i >= 0; i--) {
				if (dpiOf(mResolutionLabelList.get(i)) * ratio >= minDpi) {
					found = mResolutionLabelList.get(i);
				}
			}
			if (found != mSelectedResolution) {
				setSelectedResolution(found);
				ret = MAGNIFICATION_RESO_RAISED;
			}
		}
		return ret;
	}

	private static int dpiOf(ScanSettingData data) {
		// Takes the number after the four-character prefix, so a resource of the form dpi_300
		// gives 300; any other form throws NumberFormatException.
		return Integer.parseInt(data.getResource().substring("dpi_".length()));
	}

	/**
	 * Builds a magnification size from a job history row: the size by name (any case) and, when
	 * both are given, the short and long edges.
	 */
	public MagnificationSize loadMagnificationSize(String size, String shortEdge, String longEdge) {
		// The size name is matched ignoring case against the magnification sizes. With both edges,
		// a custom-edge size is built even when the name matched nothing (data stays null); edges
		// that are not numbers throw NumberFormatException. Without edges and without a match the
		// result is null.
		ScanSettingData data = null;
		if (size != null) {
			for (ScanSettingData d : mAllSizeList) {
				if (d.getResource().equalsIgnoreCase(size)) {
					data = d;
					break;
				}
			}
		}
		if (shortEdge != null && longEdge != null) {
			return new MagnificationSize(Double.parseDouble(shortEdge), Double.parseDouble(longEdge), data);
		}
		return (data == null) ? null : new MagnificationSize(data);
	}

	public EraseBorder getSelectedEraseBorder() { return mSelectedEraseBorder; }
	public void setSelectedEraseBorder(EraseBorder border) {
		mSelectedEraseBorder = border;
		addCondition(border);
	}
	public EraseBorderSetting getEraseBorderSetting() { return mEraseBorderSetting; }
	public void setEraseBorderSetting(EraseBorderSetting setting) {
		mEraseBorderSetting = setting;
		addCondition(setting);
	}
	public boolean getSelectedEraseBorderInputSame() { return mSelectedEraseBorderInputSame; }
	public void setSelectedEraseBorderInputSame(boolean same) { mSelectedEraseBorderInputSame = same; }
	public EraseCenter getSelectedEraseCenter() { return mSelectedEraseCenter; }
	public void setSelectedEraseCenter(EraseCenter center) {
		mSelectedEraseCenter = center;
		addCondition(center);
	}
	public EraseCenterSetting getEraseCenterSetting() { return mEraseCenterSetting; }
	public void setEraseCenterSetting(EraseCenterSetting setting) {
		mEraseCenterSetting = setting;
		addCondition(setting);
	}

	public Divide getSelectedDivide() { return mSelectedDivide; }
	/**
	 * Unlike most option setters, divide is not queued as a condition.
	 */
	public void setSelectedDivide(Divide divide) { mSelectedDivide = divide; }
	public DivideSetting getDivideSetting() { return mDivideSetting; }
	public void setDivideSetting(DivideSetting setting) { mDivideSetting = setting; }

	public String getSelectedFileName() { return mSelectedFileName; }
	/**
	 * Null becomes empty text, which getSelectedFileSettingValue treats as no file name.
	 */
	public void setSelectedFileName(String name) { mSelectedFileName = (name == null) ? "" : name; }
	public boolean getSelectedFileNameTimeStamp() { return mSelectedFileNameTimeStamp; }
	public void setSelectedFileNameTimeStamp(boolean stamp) { mSelectedFileNameTimeStamp = stamp; }
	public String getSelectedStartNo() { return mSelectedStartNo; }
	/**
	 * A null number keeps the previous one.
	 */
	public void setSelectedStartNo(String no) {
		if (no != null) {
			mSelectedStartNo = no;
		}
	}

	public String getSelectedEmailSubject() { return mSelectedEmailSubject; }
	public void setSelectedEmailSubject(String subject) { mSelectedEmailSubject = (subject == null) ? "" : subject; }
	public String getSelectedEmailBodyType() { return mSelectedEmailBodyType; }
	public void setSelectedEmailBodyType(String type) {
		if (type != null) {
			mSelectedEmailBodyType = type;
		}
	}
	public String getSelectedEmailBody() { return mSelectedEmailBody; }
	public void setSelectedEmailBody(String body) { mSelectedEmailBody = (body == null) ? "" : body; }
	public ScanSettingData getSelectedFileEmailingMethod() { return mSelectedFileEmailingMethod; }
	public void setSelectedFileEmailingMethod(ScanSettingData data) {
		if (data != null) {
			mSelectedFileEmailingMethod = data;
		}
	}
	public SmimeSignature getSelectedSmimeSignature() { return mSelectedSmimeSignature; }
	public void setSelectedSmimeSignature(SmimeSignature signature) {
		if (signature != null) {
			mSelectedSmimeSignature = signature;
		}
	}
	public SmimeEncryption getSelectedSmimeEncryption() { return mSelectedSmimeEncryption; }
	public void setSelectedSmimeEncryption(SmimeEncryption encryption) {
		if (encryption != null) {
			mSelectedSmimeEncryption = encryption;
		}
	}
	public ReceptionNotice getSelectedReceptionNotice() { return mSelectedReceptionNotice; }
	public void setSelectedReceptionNotice(ReceptionNotice notice) { mSelectedReceptionNotice = notice; }

	public ScanStamp getSelectedScanStamp() { return mSelectedScanStamp; }
	public void setSelectedScanStamp(ScanStamp stamp) {
		mSelectedScanStamp = stamp;
		addCondition(stamp);
	}
	public NegativePositiveReversal getSelectedNegativePositiveReversal() { return mSelectedNegativePositiveReversal; }
	public void setSelectedNegativePositiveReversal(NegativePositiveReversal reversal) {
		mSelectedNegativePositiveReversal = reversal;
		addCondition(reversal);
	}
	public MirrorImage getSelectedMirrorImage() { return mSelectedMirrorImage; }
	public void setSelectedMirrorImage(MirrorImage mirror) {
		mSelectedMirrorImage = mirror;
		addCondition(mirror);
	}
	public ThinPaper getSelectedThinPaper() { return mSelectedThinPaper; }
	public void setSelectedThinPaper(ThinPaper thin) {
		mSelectedThinPaper = thin;
		addCondition(thin);
	}
	public OriginalPreview getSelectedPreview() { return mSelectedPreview; }
	public void setSelectedPreview(OriginalPreview preview) { mSelectedPreview = preview; }
	public boolean getWaitForNextOriginal() { return mWaitForNextOriginal; }
	public void setWaitForNextOriginal(boolean wait) { mWaitForNextOriginal = wait; }

	public String getModelName() { return mModelName; }
	public void setModelName(String modelName) { mModelName = modelName; }

	// ---- secured PDF ----
	public boolean getSelectedEncryption() { return mSelectedEncryption; }
	public void setSelectedEncryption(boolean encryption) { mSelectedEncryption = encryption; }
	public String getEncryptionPassword() { return mEncryptionPassword; }
	public void setEncryptionPassword(String password) { mEncryptionPassword = password; }
	public SecuredPdfSetting.EncryptionLevel getSelectedEncryptionLevel() { return mSelectedEncryptionLevel; }
	public void setSelectedEncryptionLevel(SecuredPdfSetting.EncryptionLevel level) { mSelectedEncryptionLevel = level; }
	public boolean getSelectedDocumentSecurity() { return mSelectedDocumentSecurity; }
	public void setSelectedDocumentSecurity(boolean security) { mSelectedDocumentSecurity = security; }
	public String getDocumentSecurityPassword() { return mDocumentSecurityPassword; }
	public void setDocumentSecurityPassword(String password) { mDocumentSecurityPassword = password; }
	public SecuredPdfSetting.AllowPrint getSelectedAllowPrint() { return mSelectedAllowPrint; }
	public void setSelectedAllowPrint(SecuredPdfSetting.AllowPrint print) { mSelectedAllowPrint = print; }
	public Boolean getSelectedAllowEdit() { return mSelectedAllowEdit; }
	public void setSelectedAllowEdit(Boolean allow) { mSelectedAllowEdit = allow; }
	public Boolean getSelectedAllowCopyAndExtract() { return mSelectedAllowCopyAndExtract; }
	public void setSelectedAllowCopyAndExtract(Boolean allow) { mSelectedAllowCopyAndExtract = allow; }

	/**
	 * Turns the secured PDF off: no passwords, and the first permission and level the device
	 * offers.
	 */
	public void initSecuredPdfSetting() {
		// Passwords go to null, and level and print permission take the device's first offer, or
		// null when the device offers none or has no secured PDF support.
		mSelectedEncryption = false;
		mEncryptionPassword = null;
		mSelectedDocumentSecurity = false;
		mDocumentSecurityPassword = null;
		List<SecuredPdfSetting.EncryptionLevel> levels = getEncryptionLevelList();
		mSelectedEncryptionLevel = levels.isEmpty() ? null : levels.get(0);
		List<SecuredPdfSetting.AllowPrint> prints = getAllowPrintList();
		mSelectedAllowPrint = prints.isEmpty() ? null : prints.get(0);
		mSelectedAllowEdit = Boolean.FALSE;
		mSelectedAllowCopyAndExtract = Boolean.FALSE;
	}

	public SecuredPdfSetting getSecuredPdfSetting() {
		// The password and level are passed only with encryption on, and the permissions only with
		// document security on; otherwise the setting carries just the off flags.
		SecuredPdfSetting secured = new SecuredPdfSetting();
		secured.setEncryption(mSelectedEncryption);
		if (mSelectedEncryption) {
			secured.setEncryptionPassword(mEncryptionPassword);
			secured.setEncryptionLevel(mSelectedEncryptionLevel);
		}
		secured.setDocumentSecurity(mSelectedDocumentSecurity);
		if (mSelectedDocumentSecurity) {
			secured.setDocumentSecurityPassword(mDocumentSecurityPassword);
			secured.setAllowPrint(mSelectedAllowPrint);
			secured.setAllowEdit(mSelectedAllowEdit);
			secured.setAllowCopyAndExtract(mSelectedAllowCopyAndExtract);
		}
		return secured;
	}

	/** the secured PDF setting for a file that cannot be secured (PDF/A): both protections off */
	public SecuredPdfSetting getSecuredPdfInvalidSetting() {
		SecuredPdfSetting secured = new SecuredPdfSetting();
		secured.setEncryption(false);
		secured.setDocumentSecurity(false);
		return secured;
	}

	/**
	 * Enables or disables a colour entry: no monochrome colour with high-compression PDF, and no
	 * switch to auto colour while the job waits for the next original.
	 */
	public static void setupEnableWaitForOriginal(ScanSettingData data, boolean isPdfHighComp, boolean isVisible) {
		// For a monochrome entry with high-compression PDF, or the auto colour entry when
		// isVisible is false, the entry is disabled; any other entry is enabled again, so a call
		// always sets the flag one way or the other.
		boolean enable = true;
		if (isPdfHighComp && data.getResource().startsWith("monochrome")) {
			enable = false;
		}
		if (!isVisible && ScanColor.AUTO_COLOR.toString().equals(data.getResource())) {
			enable = false;
		}
		data.setIsEnable(enable);
	}

	// =================================================================================
	// map form: programs, job history, restore, defaults
	// =================================================================================

	private static String str(ScanRequestAttribute attribute) {
		// A null attribute gives null; createSettingData then stores the key with a null value,
		// which updateSettingData treats like a missing key.
		return (attribute == null) ? null : String.valueOf(attribute.getValue());
	}

	private static void putIfNotNull(Map<String, Object> map, String key, Object value) {
		if (value != null) {
			map.put(key, value);
		}
	}

	/**
	 * Every scan setting as a string (or JSON text for settings with parts), keyed as the job
	 * history screens read it. The secured PDF settings are left out (see addPdfSecuritySetting).
	 * The map is the same whatever the flag says: the job settings have nothing to expand.
	 */
	@Override
	public Map<String, Object> createSettingData(boolean useUniqueData) {
		// Selections from the display lists are stored by resource, attributes by their value
		// text, flags as "true" or "false", and settings with parts as JSON only when set. The
		// file format resource does not tell single from multi page, so the multi-page flag is
		// stored under its own key.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(KEY_SCAN_COLOR, mSelectedColor.getResource());
		map.put(KEY_DROPOUT_COLOR, str(mSelectedDropoutColor));
		if (mSelectedDropoutColorSetting != null) {
			map.put(KEY_DROPOUT_COLOR_SETTING, JSON.encode(mSelectedDropoutColorSetting.getValue()));
		}
		map.put(KEY_FILE_FORMAT, mSelectedFileSetting.getResource());
		map.put(KEY_MULTI_PAGE_FORMAT, String.valueOf(mSelectedMultiPageFormat));
		map.put(KEY_PDF_TYPE, mSelectedPdfType.getResource());
		map.put(KEY_HIGH_QUALITY_MODE, String.valueOf(mSelectedHighCompressionHighqualityMode));
		map.put(KEY_DIGITAL_SIGNATURE_PDF, String.valueOf(mIsDigitalSignaturePdf));
		map.put(KEY_OCR, str(mSelectedOcr));
		putIfNotNull(map, KEY_OCR_LANGUAGE, (mSelectedOcrLanguage == null) ? null : mSelectedOcrLanguage.toString());
		map.put(KEY_OMIT_BLANK_PAGE, String.valueOf(mSelectedOmitBlankPage));
		map.put(KEY_AUTO_FILE_NAME, String.valueOf(mSelectedAutoFileName));
		map.put(KEY_SCAN_RESOLUTION, mSelectedResolution.getResource());
		map.put(KEY_ORIGINAL_SIDE, mSelectedSide.getResource());
		map.put(KEY_LAST_PAGE_ONE_SIDED, str(mSelectedLastPageOneSided));
		map.put(KEY_SCAN_METHOD, mSelectedScanMethod.getResource());
		map.put(KEY_SINGLE_SIDE_DUAL_SIDE_MIX, str(mSelectedSingleSideDualSideMix));
		map.put(KEY_ORIGINAL_SIZE, mSelectedOriginalSize.getResource());
		putIfNotNull(map, KEY_CUSTOM_SIZE_NAME, mCustomSizeName);
		putIfNotNull(map, KEY_CUSTOM_X, mCustomSizeXRange);
		putIfNotNull(map, KEY_CUSTOM_Y, mCustomSizeYRange);
		map.put(KEY_VERTICAL_AUTO_DETECT, str(mSelectedVerticalAutoDetect));
		map.put(KEY_ORIGINAL_ORIENTATION, mSelectedOriginalOrientation.getResource());
		map.put(KEY_REVERSE_ORIENTATION, str(mSelectedReverseOrientation));
		map.put(KEY_MANUAL_DENSITY, str(mSelectedManualDensity));
		map.put(KEY_AUTO_DENSITY, str(mSelectedAutoDensity));
		map.put(KEY_MAGNIFICATION, str(mMagnification));
		if (mMagnificationSize != null) {
			map.put(KEY_MAGNIFICATION_SIZE, JSON.encode(mMagnificationSize.getValue()));
		}
		map.put(KEY_ERASE_BORDER, str(mSelectedEraseBorder));
		if (mEraseBorderSetting != null) {
			map.put(KEY_ERASE_BORDER_SETTING, JSON.encode(mEraseBorderSetting.getValue()));
		}
		map.put(KEY_ERASE_BORDER_INPUT_SAME, String.valueOf(mSelectedEraseBorderInputSame));
		map.put(KEY_ERASE_CENTER, str(mSelectedEraseCenter));
		if (mEraseCenterSetting != null) {
			map.put(KEY_ERASE_CENTER_SETTING, JSON.encode(mEraseCenterSetting.getValue()));
		}
		map.put(KEY_DIVIDE, str(mSelectedDivide));
		if (mDivideSetting != null) {
			map.put(KEY_DIVIDE_SETTING, JSON.encode(mDivideSetting.getValue()));
		}
		// The name is stored with its keywords; they are replaced only when a job starts.
		map.put(KEY_FILE_NAME, mSelectedFileName);
		map.put(KEY_FILE_NAME_TIME_STAMP, String.valueOf(mSelectedFileNameTimeStamp));
		map.put(KEY_START_NO, mSelectedStartNo);
		map.put(KEY_SUBJECT, mSelectedEmailSubject);
		map.put(KEY_BODY_TYPE, mSelectedEmailBodyType);
		map.put(KEY_BODY, mSelectedEmailBody);
		map.put(KEY_FILE_EMAILING_METHOD, mSelectedFileEmailingMethod.getResource());
		map.put(KEY_SMIME_SIGNATURE, str(mSelectedSmimeSignature));
		map.put(KEY_SMIME_ENCRYPTION, str(mSelectedSmimeEncryption));
		map.put(KEY_RECEPTION_NOTICE, str(mSelectedReceptionNotice));
		map.put(KEY_SCAN_STAMP, str(mSelectedScanStamp));
		map.put(KEY_NEGATIVE_POSITIVE_REVERSAL, str(mSelectedNegativePositiveReversal));
		map.put(KEY_MIRROR_IMAGE, str(mSelectedMirrorImage));
		map.put(KEY_THIN_PAPER, str(mSelectedThinPaper));
		map.put(KEY_ORIGINAL_PREVIEW, str(mSelectedPreview));
		map.put(KEY_WAIT_FOR_NEXT_ORIGINAL, String.valueOf(mWaitForNextOriginal));
		return map;
	}

	/**
	 * Adds the secured PDF settings, passwords included, to a map from createSettingData. Only the
	 * restore after a restart carries them.
	 */
	public void addPdfSecuritySetting(Map<String, Object> map) {
		// The edit and copy flags are always written, since String.valueOf never returns null; the
		// passwords, level and print permission only when set.
		map.put(KEY_ENCRYPTION, String.valueOf(mSelectedEncryption));
		putIfNotNull(map, KEY_ENCRYPTION_PASSWORD, mEncryptionPassword);
		putIfNotNull(map, KEY_ENCRYPTION_LEVEL, (mSelectedEncryptionLevel == null) ? null : mSelectedEncryptionLevel.toString());
		map.put(KEY_DOCUMENT_SECURITY, String.valueOf(mSelectedDocumentSecurity));
		putIfNotNull(map, KEY_DOCUMENT_SECURITY_PASSWORD, mDocumentSecurityPassword);
		putIfNotNull(map, KEY_ALLOW_PRINT, (mSelectedAllowPrint == null) ? null : mSelectedAllowPrint.toString());
		putIfNotNull(map, KEY_ALLOW_EDIT, String.valueOf(mSelectedAllowEdit));
		putIfNotNull(map, KEY_ALLOW_COPY_AND_EXTRACT, String.valueOf(mSelectedAllowCopyAndExtract));
	}

	/** reads the value of one key as a string, whatever type the JSON decoder gave it */
	private static String get(Map<String, Object> map, String key) {
		// Values decoded from JSON may be numbers or booleans; toString makes every one comparable
		// as text.
		Object value = map.get(key);
		return (value == null) ? null : value.toString();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> decodeMap(String json) {
		// Any JSON that is not an object, such as a list or a plain value, gives an empty map.
		Object o = JSON.decode(json);
		return (o instanceof Map) ? (Map<String, Object>) o : new HashMap<String, Object>();
	}

	/** the entry of a list whose attribute value (as text) is the given one; null if none */
	private static <T extends ScanRequestAttribute> T byValue(T[] values, String text) {
		// Compares the value text exactly, case included, which matches what str writes.
		for (T v : values) {
			if (String.valueOf(v.getValue()).equals(text)) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Sets the scan settings from a map made by createSettingData (a program, a job history row,
	 * a restore or a default). Keys that are missing leave their setting as it is. A value that
	 * the device does not offer is not taken, and makes the result false; every other value is
	 * still applied.
	 */
	@Override
	public boolean updateSettingData(Map<String, Object> map) {
		// Part settings come after their on/off key on purpose: applying dropout colour, erase
		// border, erase centre, divide or magnification clears the part, and the part key read
		// next refills it. Only colour, dropout colour, file format, PDF type, OCR, resolution,
		// side, scan method, size, orientation and manual density can turn the result false; other
		// unknown values are skipped quietly. Fields are written directly, so nothing is queued as
		// a condition.
		if (map == null) {
			return false;
		}
		boolean ok = true;
		String v;

		if ((v = get(map, KEY_SCAN_COLOR)) != null) {
			ok &= applyData(v, mColorLabelList, mAllColorList, KEY_SCAN_COLOR);
		}
		if ((v = get(map, KEY_DROPOUT_COLOR)) != null) {
			DropoutColor dropout = byValue(DropoutColor.values(), v);
			// The old dropout setting is dropped with any accepted value; an unknown value leaves
			// both untouched.
			ok &= (dropout != null);
			if (dropout != null) {
				mSelectedDropoutColor = dropout;
				mSelectedDropoutColorSetting = null;
			}
		}
		if ((v = get(map, KEY_DROPOUT_COLOR_SETTING)) != null) {
			Map<String, Object> m = decodeMap(v);
			mSelectedDropoutColorSetting = new DropoutColorSetting(EraseColor.fromString(get(m, "eraseColor")),
					EraseColorLevel.fromString(get(m, "eraseColorLevel")));
		}
		if ((v = get(map, KEY_FILE_FORMAT)) != null) {
			// The multi-page flag comes from the same map; a missing flag parses as false and
			// selects the single-page entry. The search uses the supported list, or every entry
			// when the device reported none.
			boolean multi = Boolean.parseBoolean(get(map, KEY_MULTI_PAGE_FORMAT));
			ScanSettingData file = searchLoadDataFile(v, multi,
					mFileSettingLabelList.isEmpty() ? mAllFileSettingList : mFileSettingLabelList);
			ok &= (file != null);
			if (file != null) {
				mSelectedFileSetting = file;
				mSelectedMultiPageFormat = multi;
			}
		}
		if ((v = get(map, KEY_PDF_TYPE)) != null) {
			ok &= applyData(v, mPdfTypeLabelList, mAllPdfTypeList, KEY_PDF_TYPE);
		}
		if ((v = get(map, KEY_HIGH_QUALITY_MODE)) != null) {
			mSelectedHighCompressionHighqualityMode = Boolean.parseBoolean(v);
		}
		if ((v = get(map, KEY_DIGITAL_SIGNATURE_PDF)) != null) {
			mIsDigitalSignaturePdf = Boolean.parseBoolean(v);
		}
		if ((v = get(map, KEY_OCR)) != null) {
			Ocr ocr = byValue(Ocr.values(), v);
			ok &= (ocr != null);
			if (ocr != null) {
				mSelectedOcr = ocr;
			}
		}
		// An unknown language leaves the current one and does not make the result false.
		if ((v = get(map, KEY_OCR_LANGUAGE)) != null) {
			for (OcrSetting.OcrLanguage lang : OcrSetting.OcrLanguage.values()) {
				if (lang.toString().equals(v)) {
					mSelectedOcrLanguage = lang;
				}
			}
		}
		if ((v = get(map, KEY_OMIT_BLANK_PAGE)) != null) {
			mSelectedOmitBlankPage = Boolean.parseBoolean(v);
		}
		if ((v = get(map, KEY_AUTO_FILE_NAME)) != null) {
			mSelectedAutoFileName = Boolean.parseBoolean(v);
		}
		if ((v = get(map, KEY_SCAN_RESOLUTION)) != null) {
			ok &= applyData(v, mResolutionLabelList, mAllResolutionList, KEY_SCAN_RESOLUTION);
		}
		if ((v = get(map, KEY_ORIGINAL_SIDE)) != null) {
			ok &= applyData(v, mSideLabelList, mAllSideList, KEY_ORIGINAL_SIDE);
		}
		// An unknown value is skipped without making the result false.
		if ((v = get(map, KEY_LAST_PAGE_ONE_SIDED)) != null) {
			LastPageOneSided last = byValue(LastPageOneSided.values(), v);
			if (last != null) {
				mSelectedLastPageOneSided = last;
			}
		}
		if ((v = get(map, KEY_SCAN_METHOD)) != null) {
			ok &= applyData(v, mScanMethodList, mAllScanMethodList, KEY_SCAN_METHOD);
		}
		if ((v = get(map, KEY_SINGLE_SIDE_DUAL_SIDE_MIX)) != null) {
			SingleSideDualSideMix mix = byValue(SingleSideDualSideMix.values(), v);
			if (mix != null) {
				mSelectedSingleSideDualSideMix = mix;
			}
		}
		if ((v = get(map, KEY_ORIGINAL_SIZE)) != null) {
			ok &= applyData(v, mOriginalSizeLabelList, mAllOriginalSizeList, KEY_ORIGINAL_SIZE);
			// These three are overwritten even when the size was not accepted, and become null
			// when the map lacks them.
			mCustomSizeName = get(map, KEY_CUSTOM_SIZE_NAME);
			mCustomSizeXRange = get(map, KEY_CUSTOM_X);
			mCustomSizeYRange = get(map, KEY_CUSTOM_Y);
		}
		if ((v = get(map, KEY_VERTICAL_AUTO_DETECT)) != null) {
			OriginalSizeCustomVerticalAutoDetect detect = byValue(OriginalSizeCustomVerticalAutoDetect.values(), v);
			if (detect != null) {
				mSelectedVerticalAutoDetect = detect;
			}
		}
		if ((v = get(map, KEY_ORIGINAL_ORIENTATION)) != null) {
			ok &= applyData(v, mOriginalOrientationLabelList, mAllOrientationList, KEY_ORIGINAL_ORIENTATION);
		}
		if ((v = get(map, KEY_REVERSE_ORIENTATION)) != null) {
			OriginalReverseOrientation reverse = byValue(OriginalReverseOrientation.values(), v);
			if (reverse != null) {
				mSelectedReverseOrientation = reverse;
			}
		}
		if ((v = get(map, KEY_MANUAL_DENSITY)) != null) {
			try {
				// Text that is not an integer leaves the density as it was and makes the result
				// false.
				mSelectedManualDensity = new ManualDensity(Integer.parseInt(v));
			} catch (NumberFormatException e) {
				ok = false;
			}
		}
		if ((v = get(map, KEY_AUTO_DENSITY)) != null) {
			AutoDensity auto = byValue(AutoDensity.values(), v);
			if (auto != null) {
				mSelectedAutoDensity = auto;
			}
		}
		if ((v = get(map, KEY_MAGNIFICATION)) != null) {
			// Any text is taken as the magnification, "fitting" included, without the resolution
			// check setMagnification makes; the size is rebuilt only from a non-empty JSON object.
			mMagnification = new Magnification(v);
			mMagnificationSize = null;
			String size = get(map, KEY_MAGNIFICATION_SIZE);
			if (size != null) {
				Map<String, Object> m = decodeMap(size);
				if (!m.isEmpty()) {
					mMagnificationSize = loadMagnificationSize(get(m, "size"), get(m, "customShortEdge"),
							get(m, "customLongEdge"));
				}
			}
		}
		if ((v = get(map, KEY_ERASE_BORDER)) != null) {
			EraseBorder border = byValue(EraseBorder.values(), v);
			if (border != null) {
				mSelectedEraseBorder = border;
				mEraseBorderSetting = null;
			}
		}
		// The widths are passed as the text the JSON gave, without a range check.
		if ((v = get(map, KEY_ERASE_BORDER_SETTING)) != null) {
			Map<String, Object> m = decodeMap(v);
			mEraseBorderSetting = new EraseBorderSetting(get(m, "eraseWidthLeft"), get(m, "eraseWidthRight"),
					get(m, "eraseWidthTop"), get(m, "eraseWidthBottom"));
		}
		if ((v = get(map, KEY_ERASE_BORDER_INPUT_SAME)) != null) {
			mSelectedEraseBorderInputSame = Boolean.parseBoolean(v);
		}
		if ((v = get(map, KEY_ERASE_CENTER)) != null) {
			EraseCenter center = byValue(EraseCenter.values(), v);
			if (center != null) {
				mSelectedEraseCenter = center;
				mEraseCenterSetting = null;
			}
		}
		if ((v = get(map, KEY_ERASE_CENTER_SETTING)) != null) {
			mEraseCenterSetting = new EraseCenterSetting(get(decodeMap(v), "eraseWidth"));
		}
		if ((v = get(map, KEY_DIVIDE)) != null) {
			Divide divide = byValue(Divide.values(), v);
			if (divide != null) {
				mSelectedDivide = divide;
				mDivideSetting = null;
			}
		}
		if ((v = get(map, KEY_DIVIDE_SETTING)) != null) {
			Map<String, Object> m = decodeMap(v);
			// Without perSheets the setting stays as the divide key left it; a non-integer
			// perSheets throws NumberFormatException. A missing divisionCheck reads as false.
			String perSheets = get(m, "perSheets");
			if (perSheets != null) {
				mDivideSetting = new DivideSetting(Integer.parseInt(perSheets),
						DivideSetting.DivisionCheck.fromBoolean(Boolean.valueOf(get(m, "divisionCheck"))));
			}
		}
		if ((v = get(map, KEY_FILE_NAME)) != null) {
			mSelectedFileName = v;
		}
		if ((v = get(map, KEY_FILE_NAME_TIME_STAMP)) != null) {
			mSelectedFileNameTimeStamp = Boolean.parseBoolean(v);
		}
		if ((v = get(map, KEY_START_NO)) != null) {
			mSelectedStartNo = v;
		}
		if ((v = get(map, KEY_SUBJECT)) != null) {
			mSelectedEmailSubject = v;
		}
		if ((v = get(map, KEY_BODY_TYPE)) != null) {
			mSelectedEmailBodyType = v;
		}
		if ((v = get(map, KEY_BODY)) != null) {
			mSelectedEmailBody = v;
		}
		if ((v = get(map, KEY_FILE_EMAILING_METHOD)) != null) {
			// Looked up in the full list, so a method the device does not offer is still taken.
			ScanSettingData method = searchScanSettingData(mAllFileEmailingMethodList, v);
			if (method != null) {
				mSelectedFileEmailingMethod = method;
			}
		}
		if ((v = get(map, KEY_SMIME_SIGNATURE)) != null) {
			SmimeSignature signature = byValue(SmimeSignature.values(), v);
			if (signature != null) {
				mSelectedSmimeSignature = signature;
			}
		}
		if ((v = get(map, KEY_SMIME_ENCRYPTION)) != null) {
			SmimeEncryption encryption = byValue(SmimeEncryption.values(), v);
			if (encryption != null) {
				mSelectedSmimeEncryption = encryption;
			}
		}
		if ((v = get(map, KEY_RECEPTION_NOTICE)) != null) {
			ReceptionNotice notice = byValue(ReceptionNotice.values(), v);
			if (notice != null) {
				mSelectedReceptionNotice = notice;
			}
		}
		if ((v = get(map, KEY_SCAN_STAMP)) != null) {
			ScanStamp stamp = byValue(ScanStamp.values(), v);
			if (stamp != null) {
				mSelectedScanStamp = stamp;
			}
		}
		if ((v = get(map, KEY_NEGATIVE_POSITIVE_REVERSAL)) != null) {
			NegativePositiveReversal reversal = byValue(NegativePositiveReversal.values(), v);
			if (reversal != null) {
				mSelectedNegativePositiveReversal = reversal;
			}
		}
		if ((v = get(map, KEY_MIRROR_IMAGE)) != null) {
			MirrorImage mirror = byValue(MirrorImage.values(), v);
			if (mirror != null) {
				mSelectedMirrorImage = mirror;
			}
		}
		if ((v = get(map, KEY_THIN_PAPER)) != null) {
			ThinPaper thin = byValue(ThinPaper.values(), v);
			if (thin != null) {
				mSelectedThinPaper = thin;
			}
		}
		if ((v = get(map, KEY_ORIGINAL_PREVIEW)) != null) {
			OriginalPreview preview = byValue(OriginalPreview.values(), v);
			if (preview != null) {
				mSelectedPreview = preview;
			}
		}
		if ((v = get(map, KEY_WAIT_FOR_NEXT_ORIGINAL)) != null) {
			mWaitForNextOriginal = Boolean.parseBoolean(v);
		}

		// secured PDF, present only in a restore map
		if ((v = get(map, KEY_ENCRYPTION)) != null) {
			mSelectedEncryption = Boolean.parseBoolean(v);
			// The password is replaced even when the map lacks it; the level changes only when its
			// text matches one of the SDK's levels.
			mEncryptionPassword = get(map, KEY_ENCRYPTION_PASSWORD);
			String level = get(map, KEY_ENCRYPTION_LEVEL);
			for (SecuredPdfSetting.EncryptionLevel l : SecuredPdfSetting.EncryptionLevel.values()) {
				if (l.toString().equals(level)) {
					mSelectedEncryptionLevel = l;
				}
			}
		}
		if ((v = get(map, KEY_DOCUMENT_SECURITY)) != null) {
			mSelectedDocumentSecurity = Boolean.parseBoolean(v);
			mDocumentSecurityPassword = get(map, KEY_DOCUMENT_SECURITY_PASSWORD);
			String print = get(map, KEY_ALLOW_PRINT);
			for (SecuredPdfSetting.AllowPrint p : SecuredPdfSetting.AllowPrint.values()) {
				if (p.toString().equals(print)) {
					mSelectedAllowPrint = p;
				}
			}
			// Boolean.valueOf gives FALSE for a missing or non-"true" value.
			mSelectedAllowEdit = Boolean.valueOf(get(map, KEY_ALLOW_EDIT));
			mSelectedAllowCopyAndExtract = Boolean.valueOf(get(map, KEY_ALLOW_COPY_AND_EXTRACT));
		}
		if (!ok) {
			Logger.d(TAG, "updateSettingData: some values are not supported");
		}
		return ok;
	}

	/**
	 * Selects the entry with the given resource among the supported ones; false when the device
	 * does not offer it. When the device reports nothing for the setting, any known value is taken.
	 */
	private boolean applyData(String resource, List<ScanSettingData> supported, List<ScanSettingData> all, String key) {
		// When the device reported nothing for the setting, every known entry is accepted. The key
		// only selects which field receives the entry; a key without a branch finds the entry but
		// changes nothing, yet returns true.
		ScanSettingData data = searchScanSettingData(supported.isEmpty() ? all : supported, resource);
		if (data == null) {
			return false;
		}
		if (KEY_SCAN_COLOR.equals(key)) {
			mSelectedColor = data;
		} else if (KEY_PDF_TYPE.equals(key)) {
			mSelectedPdfType = data;
		} else if (KEY_SCAN_RESOLUTION.equals(key)) {
			mSelectedResolution = data;
		} else if (KEY_ORIGINAL_SIDE.equals(key)) {
			mSelectedSide = data;
		} else if (KEY_SCAN_METHOD.equals(key)) {
			mSelectedScanMethod = data;
		} else if (KEY_ORIGINAL_SIZE.equals(key)) {
			mSelectedOriginalSize = data;
		} else if (KEY_ORIGINAL_ORIENTATION.equals(key)) {
			mSelectedOriginalOrientation = data;
		}
		return true;
	}

	/** the preferred resource when the list has it, else the list's first; null for an empty list */
	private static String pick(List<ScanSettingData> list, String preferred) {
		// Exact resource match first; with an empty list the key is left out of the factory
		// default by putIfNotNull.
		if (searchData(list, preferred) != null) {
			return preferred;
		}
		return list.isEmpty() ? null : list.get(0).getResource();
	}

	private static <T> T pickValue(List<T> supported, T preferred) {
		// An empty supported list keeps the preferred value, so the factory default never holds
		// null here.
		if (supported.isEmpty() || supported.contains(preferred)) {
			return preferred;
		}
		return supported.get(0);
	}

	/**
	 * The factory default: the device's first offer where the app has no preference, otherwise
	 * monochrome text, multi-page PDF, 200 dpi, one-sided, auto size, readable, 100 %, and every
	 * option off.
	 */
	private Map<String, Object> createFactoryDefault() {
		// Reads the supported lists, so it must run after setSupportedAttributes fills them. Keys
		// with nothing supported are left out, and reset then keeps the current selection for
		// them.
		Map<String, Object> map = new HashMap<String, Object>();
		putIfNotNull(map, KEY_SCAN_COLOR, pick(mColorLabelList, ScanColor.MONOCHROME_TEXT.toString()));
		map.put(KEY_DROPOUT_COLOR, str(DropoutColor.OFF));
		// Multi-page PDF is found by its text id because its resource alone is shared with
		// single-page PDF; when it is not supported, the first supported file type is used.
		ScanSettingData file = searchScanSettingData(mFileSettingLabelList, R.string.txid_scan_b_set_file_format_multi_pdf);
		if (file == null && !mFileSettingLabelList.isEmpty()) {
			file = mFileSettingLabelList.get(0);
		}
		if (file != null) {
			map.put(KEY_FILE_FORMAT, file.getResource());
			map.put(KEY_MULTI_PAGE_FORMAT, String.valueOf(isMultiPageData(file)));
		}
		putIfNotNull(map, KEY_PDF_TYPE, pick(mPdfTypeLabelList, PDF_TYPE_NORMAL));
		map.put(KEY_HIGH_QUALITY_MODE, String.valueOf(false));
		map.put(KEY_DIGITAL_SIGNATURE_PDF, String.valueOf(false));
		map.put(KEY_OCR, str(Ocr.OFF));
		// Japanese for the Japanese paper size type, English otherwise, then replaced by the
		// device's first language when it lists others only.
		OcrSetting.OcrLanguage lang = MachineStatus.PAPER_SIZE_TYPE_JAPAN.equals(mPaperSizeType)
				? OcrSetting.OcrLanguage.JAPANESE : OcrSetting.OcrLanguage.ENGLISH;
		map.put(KEY_OCR_LANGUAGE, pickValue(getOcrLangList(), lang).toString());
		map.put(KEY_OMIT_BLANK_PAGE, String.valueOf(false));
		map.put(KEY_AUTO_FILE_NAME, String.valueOf(false));
		putIfNotNull(map, KEY_SCAN_RESOLUTION, pick(mResolutionLabelList, ScanResolution.DPI_200.toString()));
		putIfNotNull(map, KEY_ORIGINAL_SIDE, pick(mSideLabelList, OriginalSide.ONE_SIDE.toString()));
		map.put(KEY_LAST_PAGE_ONE_SIDED, str(LastPageOneSided.OFF));
		map.put(KEY_SCAN_METHOD, SCAN_METHOD_NORMAL);
		map.put(KEY_SINGLE_SIDE_DUAL_SIDE_MIX, str(SingleSideDualSideMix.OFF));
		putIfNotNull(map, KEY_ORIGINAL_SIZE, pick(mOriginalSizeLabelList, MediaSizeName.AUTO.toString()));
		map.put(KEY_VERTICAL_AUTO_DETECT, str(OriginalSizeCustomVerticalAutoDetect.OFF));
		putIfNotNull(map, KEY_ORIGINAL_ORIENTATION, pick(mOriginalOrientationLabelList, OriginalOrientation.READABLE.toString()));
		map.put(KEY_REVERSE_ORIENTATION, str(OriginalReverseOrientation.OFF));
		map.put(KEY_MANUAL_DENSITY, "0");
		map.put(KEY_AUTO_DENSITY, str(AutoDensity.OFF));
		map.put(KEY_MAGNIFICATION, FCT_MAGNIFICATION);
		map.put(KEY_ERASE_BORDER, str(EraseBorder.OFF));
		map.put(KEY_ERASE_BORDER_INPUT_SAME, String.valueOf(true));
		map.put(KEY_ERASE_CENTER, str(EraseCenter.OFF));
		map.put(KEY_DIVIDE, str(Divide.OFF));
		map.put(KEY_FILE_NAME, "");
		map.put(KEY_FILE_NAME_TIME_STAMP, String.valueOf(false));
		MaxMinSupported startNo = getSupportedStartNoRange();
		// The lowest start number the device accepts, or "1" without a range.
		map.put(KEY_START_NO, (startNo == null) ? "1" : startNo.getMinValue());
		map.put(KEY_SUBJECT, "");
		map.put(KEY_BODY_TYPE, EmailSetting.Body.NONE.getValue());
		map.put(KEY_BODY, "");
		String attach = FileEmailingMethod.ATTACH_TO_EMAIL.getValue().toString();
		String method = pick(mFileEmailingMethodList, attach);
		// Falls back to attach even when the device offers no emailing method, so the key is
		// always present.
		map.put(KEY_FILE_EMAILING_METHOD, (method == null) ? attach : method);
		map.put(KEY_SMIME_SIGNATURE, str(SmimeSignature.OFF));
		map.put(KEY_SMIME_ENCRYPTION, str(SmimeEncryption.OFF));
		map.put(KEY_RECEPTION_NOTICE, str(ReceptionNotice.OFF));
		map.put(KEY_SCAN_STAMP, str(ScanStamp.OFF));
		map.put(KEY_NEGATIVE_POSITIVE_REVERSAL, str(NegativePositiveReversal.OFF));
		map.put(KEY_MIRROR_IMAGE, str(MirrorImage.OFF));
		map.put(KEY_THIN_PAPER, str(ThinPaper.OFF));
		map.put(KEY_ORIGINAL_PREVIEW, str(OriginalPreview.OFF));
		// Without a configuration the default is off.
		boolean continuous = (mConfig != null) && WAIT_SETTING_CONTINUOUS.equals(mConfig.getNextOriginalWaitSetting());
		map.put(KEY_WAIT_FOR_NEXT_ORIGINAL, String.valueOf(continuous));
		return map;
	}

	private SharedPreferences getPreferences() {
		return mApplication.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** the current default: the one set by the user, or else the factory default */
	private Map<String, Object> getDefaultData() {
		// A missing entry, or JSON that decodes to no object or an empty one, falls back to a copy
		// of the factory default.
		String json = getPreferences().getString(PREF_CURRENT_DEFAULT, null);
		if (json != null) {
			Map<String, Object> map = decodeMap(json);
			if (!map.isEmpty()) {
				return map;
			}
		}
		return new HashMap<String, Object>(mFactoryDefault);
	}

	/**
	 * Sets every setting to its default after SmartScan has read the device (init).
	 */
	public void setDefSetting() {
		// Rebuilt here because the paper size type and configuration may have changed since
		// setSupportedAttributes built it.
		mFactoryDefault = createFactoryDefault();
		reset();
	}

	/**
	 * Returns every setting to the current default, and clears what belongs to one job only
	 * (secured PDF passwords, skip back side, pending conditions).
	 */
	@Override
	public void reset() {
		// The default map never holds the secured PDF keys, so they are reset separately after it
		// is applied. A new condition set is made and the change flag cleared, since the default
		// is now applied.
		Logger.d(TAG, "reset");
		updateSettingData(getDefaultData());
		initSecuredPdfSetting();
		mSelectedSkipBackSide = SkipBackSide.OFF;
		mIsSkipBackSideEnable = false;
		mJobFileSetting = null;
		mScanConditionAttributeSet = new HashScanRequestAttributeSet();
		mIsChangeDefault = false;
	}

	/**
	 * Makes the current settings the default that reset returns to.
	 */
	@Override
	public boolean setInitSettingByCurrent() {
		// Secured PDF settings are not in this map, so they are never saved as a default. The
		// result is the commit result of the preferences write.
		Map<String, Object> map = createSettingData(true);
		return getPreferences().edit().putString(PREF_CURRENT_DEFAULT, JSON.encode(map)).commit();
	}

	/**
	 * Makes the factory default the default again, and sets every setting to it.
	 */
	@Override
	public boolean setInitSettingByFactory() {
		// The preferences entry is removed before reset, so reset applies the factory default
		// through getDefaultData.
		boolean ret = getPreferences().edit().remove(PREF_CURRENT_DEFAULT).commit();
		reset();
		return ret;
	}

	/**
	 * After a job has ended: when the device asks to clear confidential settings each time, the
	 * file name, the e-mail subject and body and the secured PDF settings go back to their
	 * defaults. Skip back side belongs to one job and is always cleared.
	 */
	public void setDefJobEnd() {
		// A partial map passed to updateSettingData changes only the keys it holds, so only the
		// name, time stamp, subject and body type and body go back; putIfNotNull skips any the
		// default lacks.
		mSelectedSkipBackSide = SkipBackSide.OFF;
		mIsSkipBackSideEnable = false;
		mJobFileSetting = null;
		if (mConfig != null && mConfig.getResetSecretJobSettings()) {
			Map<String, Object> def = getDefaultData();
			Map<String, Object> secret = new HashMap<String, Object>();
			for (String key : new String[] {KEY_FILE_NAME, KEY_FILE_NAME_TIME_STAMP, KEY_SUBJECT, KEY_BODY_TYPE, KEY_BODY}) {
				putIfNotNull(secret, key, def.get(key));
			}
			updateSettingData(secret);
			initSecuredPdfSetting();
		}
	}

	/**
	 * Tells whether the settings now differ from the current default (after a program or a job
	 * history row has been loaded); the answer is kept for isChangeDefault.
	 */
	public boolean checkChangeDefault() {
		// Compares each current key with the default by text; a key missing from the default reads
		// "null" and differs unless the current value is also null. Keys present only in the
		// default are not checked. For magnification "100" in both maps the key counts as
		// unchanged.
		Map<String, Object> def = getDefaultData();
		Map<String, Object> now = createSettingData(true);
		boolean changed = false;
		for (Map.Entry<String, Object> e : now.entrySet()) {
			Object d = def.get(e.getKey());
			String dv = (d == null) ? null : d.toString();
			if (!String.valueOf(e.getValue()).equals(String.valueOf(dv))) {
				changed = true;
				break;
			}
		}
		mIsChangeDefault = changed;
		return changed;
	}

	public boolean isChangeDefault() {
		return mIsChangeDefault;
	}

	/** the current default, for export */
	public Map<String, Object> createExportDefaultData() {
		// Returns a fresh map from the preferences, or a copy of the factory default.
		return getDefaultData();
	}

	/** takes an imported default as the current default */
	public void setExportDefaultData(Map<String, Object> data) {
		// An empty or null import leaves the stored default as it is.
		if (data != null && !data.isEmpty()) {
			getPreferences().edit().putString(PREF_CURRENT_DEFAULT, JSON.encode(data)).commit();
		}
	}

	// =================================================================================
	// the running job
	// =================================================================================

	/** the attribute set of the job that was started; null when no job runs */
	public ScanRequestAttributeSet getScanRequestAttributeSet() {
		return mScanRequestAttributeSet;
	}

	public void setScanRequestAttributeSet(ScanRequestAttributeSet attributes) {
		// Setting null ends the job; queued conditions belong to it and are dropped with it.
		mScanRequestAttributeSet = attributes;
		if (attributes == null) {
			mScanConditionAttributeSet = new HashScanRequestAttributeSet();
		}
	}

	/** the settings changed while the job waited, to be sent when it continues */
	public HashScanRequestAttributeSet getScanConditionAttributeSet() {
		return mScanConditionAttributeSet;
	}

	public void clearScanConditionAttributeSet() {
		mScanConditionAttributeSet = new HashScanRequestAttributeSet();
	}

	/** after a continue has been accepted, the job's attribute set takes the sent conditions */
	public void setUpdateScanRequestAttributeSet(HashScanRequestAttributeSet conditions) {
		// Adds every sent condition to the job's set; the condition set itself is left as it is,
		// to be cleared by clearScanConditionAttributeSet.
		if (mScanRequestAttributeSet != null && conditions != null) {
			for (ScanRequestAttribute attribute : conditions.getList()) {
				mScanRequestAttributeSet.add(attribute);
			}
		}
	}

	// =================================================================================
	// rules
	// =================================================================================

	/**
	 * Checks a custom size (mm) against what the document feeder can take. When the size is below
	 * the feeder's minimum width or length, the result carries the message that asks for the
	 * exposure glass, with the feeder's ranges in the display unit; otherwise it is null.
	 */
	public ParamSet checkAdfRange(double xRange, double yRange, String unit) {
		// Returns null when the device reports no feeder range for either length, or when both
		// lengths reach their minimum; the maximum is not checked. With minimums of 148 and 105, a
		// 100 × 200 size gives the message, because 100 is below 148.
		MaxMinSupported adfX = (MaxMinSupported) mSupported.get(OriginalSizeCustomHorizontalAdfRange.class);
		MaxMinSupported adfY = (MaxMinSupported) mSupported.get(OriginalSizeCustomVerticalAdfRange.class);
		if (adfX == null || adfY == null) {
			return null;
		}
		if (xRange >= Double.parseDouble(adfX.getMinValue()) && yRange >= Double.parseDouble(adfY.getMinValue())) {
			return null;
		}
		List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
		Map<String, Object> x = new HashMap<String, Object>();
		x.put("original_size_custom_x_range", formatRange(adfX, unit));
		info.add(x);
		Map<String, Object> y = new HashMap<String, Object>();
		y.put("original_size_custom_y_range", formatRange(adfY, unit));
		info.add(y);
		ParamSet param = new ParamSet();
		// The message id and the two ranges go into the parameter set under fixed keys for the
		// message screen.
		param.put("ORIGINAL_MSG", MessageId.MSG_SCN_SCAN_SIZE_TOO_SMALL_USE_GLASS.toString());
		param.put("ORIGINAL_ADDINFO_KEY", new AdditionalInfo(info));
		return param;
	}

	private static String formatRange(MaxMinSupported range, String unit) {
		// The range ends are converted by NumberEditor only when the unit is inch, then joined as
		// min and max each followed by the unit; a null unit adds no suffix. With unit "mm" and a
		// range of 148 to 297 the text is "148mm - 297mm".
		String min = range.getMinValue();
		String max = range.getMaxValue();
		if ("inch".equals(unit)) {
			min = jp.co.velralio.advop.smartscanner.application.resources.common.NumberEditor.convertMM2INCH(min, 1);
			max = jp.co.velralio.advop.smartscanner.application.resources.common.NumberEditor.convertMM2INCH(max, 1);
		}
		String u = (unit == null) ? "" : unit;
		return min + u + " - " + max + u;
	}

	// =================================================================================
	// search
	// =================================================================================

	private static ScanSettingData searchData(List<ScanSettingData> list, String resource) {
		// Exact, case-sensitive match returning the first hit, unlike containsString; a null list
		// or resource gives null.
		if (list != null && resource != null) {
			for (ScanSettingData data : list) {
				if (resource.equals(data.getResource())) {
					return data;
				}
			}
		}
		return null;
	}

	/** the entry with the given resource; null if the list has none */
	public ScanSettingData searchScanSettingData(List<ScanSettingData> list, String resource) {
		return searchData(list, resource);
	}

	/** the entry with the given text id; null if the list has none */
	public ScanSettingData searchScanSettingData(List<ScanSettingData> list, int textResId) {
		// Matches the text id, which is how single and multi page file entries are told apart.
		if (list != null) {
			for (ScanSettingData data : list) {
				if (data.getFeedbackTextResId() == textResId) {
					return data;
				}
			}
		}
		return null;
	}

	/** the file type entry for a file format and single or multi page; null if the list has none */
	public ScanSettingData searchLoadDataFile(String fileFormat, boolean multiPage, List<ScanSettingData> list) {
		// Both the resource and the single or multi flag must match, as the two file type entries
		// share one resource.
		if (list != null && fileFormat != null) {
			for (ScanSettingData data : list) {
				if (fileFormat.equals(data.getResource()) && isMultiPageData(data) == multiPage) {
					return data;
				}
			}
		}
		return null;
	}

	/** the entry with the given resource, or the given fallback */
	public ScanSettingData searchLoadData(String resource, List<ScanSettingData> list, ScanSettingData fallback) {
		ScanSettingData data = searchData(list, resource);
		return (data == null) ? fallback : data;
	}

	// =================================================================================
	// panel layout
	// =================================================================================

	private boolean isPanelSupported(int panelId) {
		// Panels without a case are always supported. Before init every list here is empty, so
		// each case returns false.
		switch (panelId) {
		case PANEL_FILE_NAME:
			return getSupportedFileNameRange() != null;
		case PANEL_MAGNIFICATION:
			return getSupportedMagnification() != null;
		case PANEL_ERASE_SETTING:
			return getEraseBorderLabelList().contains(EraseBorder.ON) || getEraseCenterLabelList().contains(EraseCenter.ON);
		case PANEL_SCAN_STAMP:
			return getScanStampList().contains(ScanStamp.ON);
		case PANEL_SCAN_METHOD_BATCH:
			return searchData(mScanMethodList, ScanMethod.BATCH.toString()) != null;
		case PANEL_SCAN_METHOD_SADF:
			return searchData(mScanMethodList, ScanMethod.SADF.toString()) != null;
		case PANEL_DIVIDE:
			return getDivideList().contains(Divide.ON);
		case PANEL_SKIP_BACK_SIDE:
			return list(SkipBackSide.class).contains(SkipBackSide.ON);
		case PANEL_RECEPTION_NOTICE:
			return getReceptionNoticeList().contains(ReceptionNotice.ON);
		case PANEL_SECURITY:
			return getSmimeSignatureList().contains(SmimeSignature.ON) || getSmimeEncryptionList().contains(SmimeEncryption.ON);
		case PANEL_FILE_EMAIL_METHOD:
			return !mFileEmailingMethodList.isEmpty();
		case PANEL_NEGATIVE_POSITIVE_REVERSAL:
			return getSupportedNegativePositiveReversalList().contains(NegativePositiveReversal.ON);
		case PANEL_MIRROR_IMAGE:
			return getSupportedMirrorImageList().contains(MirrorImage.ON);
		case PANEL_THIN_PAPER:
			return getSupportedThinPaperList().contains(ThinPaper.ON);
		default:
			return true;
		}
	}

	private List<IconLayoutInfo> createFactoryIconLayout() {
		// One entry per id in PANEL_ORDER, in that order, with the two later flags false; those
		// are the dusted and redisplay flags, in the order copy passes them.
		List<IconLayoutInfo> list = new ArrayList<IconLayoutInfo>();
		for (int panelId : PANEL_ORDER) {
			list.add(new IconLayoutInfo(panelId, isPanelSupported(panelId), false, false));
		}
		return list;
	}

	private static List<IconLayoutInfo> copy(List<IconLayoutInfo> list) {
		// New objects, so edits to the shown layout do not change the factory layout.
		List<IconLayoutInfo> ret = new ArrayList<IconLayoutInfo>();
		for (IconLayoutInfo info : list) {
			ret.add(new IconLayoutInfo(info.getPanelId(), info.isSupported(), info.isDusted(), info.isReDisplay()));
		}
		return ret;
	}

	/** the factory layout of the panels for this device */
	public List<IconLayoutInfo> getFactorySetting() {
		return mFactorySetting;
	}

	public void setFctIconLayoutInfoList() {
		mFactorySetting = createFactoryIconLayout();
	}

	/**
	 * The layout shared by all users, as saved; a copy of the factory layout when none was saved
	 * (a layout reset shows it as it is). Whether a panel is supported follows this device, and
	 * panels the saved layout lacks are added as in the factory layout.
	 */
	@SuppressWarnings("unchecked")
	public List<IconLayoutInfo> getCommonSetting() {
		// Each decoded element must be a JSON object; supported is refreshed from the factory
		// layout for every matching id, duplicates included. Panels missing from the saved layout
		// are appended in factory order, so JSON that is not a list gives the factory panels.
		List<IconLayoutInfo> list = new ArrayList<IconLayoutInfo>();
		String json = getPreferences().getString(PREF_COMMON_SETTING, null);
		if (json == null) {
			return copy(mFactorySetting);
		}
		Object decoded = JSON.decode(json);
		if (decoded instanceof List) {
			for (Object o : (List<Object>) decoded) {
				list.add(new IconLayoutInfo((Map<String, Object>) o));
			}
		}
		for (IconLayoutInfo fct : mFactorySetting) {
			boolean found = false;
			for (IconLayoutInfo info : list) {
				if (info.getPanelId() == fct.getPanelId()) {
					info.setIsSupported(fct.isSupported());
					found = true;
				}
			}
			if (!found) {
				list.add(new IconLayoutInfo(fct.getPanelId(), fct.isSupported(), fct.isDusted(), false));
			}
		}
		return list;
	}

	public void saveCommonSetting(List<IconLayoutInfo> list) {
		// The redisplay flag is not saved, as encJsonData writes only three fields per panel.
		getPreferences().edit().putString(PREF_COMMON_SETTING, encJsonData(list)).commit();
	}

	/** shows the common layout, or the factory one when none was saved */
	public void setCommonSetting() {
		List<IconLayoutInfo> common = getCommonSetting();
		// The common layout is empty only when the factory layout is empty too, since
		// getCommonSetting appends every factory panel.
		setUserCustomize(common.isEmpty() ? copy(mFactorySetting) : common);
	}

	/** the layout shown now; callers change it in place */
	public List<IconLayoutInfo> getUserCustomize() {
		return mUserCustomize;
	}

	public void setUserCustomize(List<IconLayoutInfo> list) {
		// Null becomes an empty list, so getUserCustomize never returns null.
		mUserCustomize = (list == null) ? new ArrayList<IconLayoutInfo>() : list;
	}

	/** a layout as JSON: a list of {panelId, supported, dusted} */
	public static String encJsonData(List<IconLayoutInfo> list) {
		// LinkedHashMap keeps each panel's keys in the order panelId, supported, dusted; a null
		// list encodes as an empty JSON list.
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		if (list != null) {
			for (IconLayoutInfo info : list) {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				map.put("panelId", info.getPanelId());
				map.put("supported", info.isSupported());
				map.put("dusted", info.isDusted());
				out.add(map);
			}
		}
		return JSON.encode(out);
	}
}
