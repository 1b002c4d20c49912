/*
 * Wraps the decoded scanner capability map and reads it through Element's typed lookups. Getters
 * come in three shapes. List getters hand back getArrayValue's result unchanged. Range getters
 * fetch a nested object and wrap it in RangeElement or MagnificationElement. Grouped getters wrap
 * a nested object in one of the static classes below, which read their own keys the same way,
 * sometimes one level deeper. Each wrapping call builds a new object and keeps nothing, so the map
 * is the only state and no call depends on another having run first.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.MagnificationElement;
import jp.co.velralio.ssdk.sample.wrapper.common.RangeElement;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * What the scanner supports. Each getter reads the key of its own name (getScanColorList reads
 * "scanColorList"): lists of the values a setting accepts, ranges {"minValue","maxValue","step"},
 * and nested objects for the grouped settings. A getter gives null when the scanner reports nothing
 * for it.
 */
public class Capability extends Element implements ResponseBody {

	/**
	 * Each getter reads exactly one of these keys. The strings must match the JSON names character
	 * for character, because a misspelt key looks up a name that is not in the map, just like a
	 * capability the scanner did not report.
	 */
	private static final String KEY_AUTO_CORRECT_JOB_SETTING_LIST = "autoCorrectJobSettingList";
	private static final String KEY_JOB_MODE_LIST = "jobModeList";
	private static final String KEY_ORIGINAL_SIZE_LIST = "originalSizeList";
	private static final String KEY_ORIGINAL_SIZE_CUSTOM_HORIZONTAL_RANGE = "originalSizeCustomHorizontalRange";
	private static final String KEY_ORIGINAL_SIZE_CUSTOM_VERTICAL_RANGE = "originalSizeCustomVerticalRange";
	private static final String KEY_ORIGINAL_SIZE_CUSTOM_HORIZONTAL_ADF_RANGE = "originalSizeCustomHorizontalAdfRange";
	private static final String KEY_ORIGINAL_SIZE_CUSTOM_VERTICAL_ADF_RANGE = "originalSizeCustomVerticalAdfRange";
	private static final String KEY_ORIGINAL_SIZE_CUSTOM_VERTICAL_AUTO_DETECT_LIST = "originalSizeCustomVerticalAutoDetectList";
	private static final String KEY_SCAN_DEVICE_LIST = "scanDeviceList";
	private static final String KEY_SCAN_METHOD_LIST = "scanMethodList";
	private static final String KEY_ORIGINAL_OUTPUT_EXIT_LIST = "originalOutputExitList";
	private static final String KEY_ORIGINAL_SIDE_LIST = "originalSideList";
	private static final String KEY_ORIGINAL_ORIENTATION_LIST = "originalOrientationList";
	private static final String KEY_ORIGINAL_REVERSE_ORIENTATION_LIST = "originalReverseOrientationList";
	private static final String KEY_ORIGINAL_PREVIEW_LIST = "originalPreviewList";
	private static final String KEY_SCAN_COLOR_LIST = "scanColorList";
	private static final String KEY_MAGNIFICATION_RANGE = "magnificationRange";
	private static final String KEY_MAGNIFICATION_SIZE = "magnificationSize";
	private static final String KEY_SCAN_RESOLUTION_LIST = "scanResolutionList";
	private static final String KEY_AUTO_DENSITY_LIST = "autoDensityList";
	private static final String KEY_MANUAL_DENSITY_RANGE = "manualDensityRange";
	private static final String KEY_FILE_SETTING_CAPABILITY = "fileSettingCapability";
	private static final String KEY_PDF_SETTING_CAPABILITY = "pdfSettingCapability";
	private static final String KEY_OCR_LIST = "ocrList";
	private static final String KEY_OCR_SETTING_CAPABILITY = "ocrSettingCapability";
	private static final String KEY_SECURED_PDF_SETTING_CAPABILITY = "securedPdfSettingCapability";
	private static final String KEY_EMAIL_SETTING_CAPABILITY = "emailSettingCapability";
	private static final String KEY_DESTINATION_SETTING_CAPABILITY = "destinationSettingCapability";
	private static final String KEY_DROPOUT_COLOR_LIST = "dropoutColorList";
	private static final String KEY_DROPOUT_COLOR_SETTING_CAPABILITY = "dropoutColorSettingCapability";
	private static final String KEY_ERASE_CENTER_LIST = "eraseCenterList";
	private static final String KEY_ERASE_CENTER_SETTING_CAPABILITY = "eraseCenterSettingCapability";
	private static final String KEY_ERASE_BORDER_LIST = "eraseBorderList";
	private static final String KEY_ERASE_BORDER_SETTING_CAPABILITY = "eraseBorderSettingCapability";
	private static final String KEY_LAST_PAGE_ONE_SIDED_LIST = "lastPageOneSidedList";
	private static final String KEY_SKIP_BACK_SIDE_LIST = "skipBackSideList";
	private static final String KEY_SCAN_STAMP_LIST = "scanStampList";
	private static final String KEY_DIVIDE_LIST = "divideList";
	private static final String KEY_DIVIDE_SETTING_CAPABILITY = "divideSettingCapability";
	private static final String KEY_MIRROR_IMAGE_LIST = "mirrorImageList";
	private static final String KEY_NEGATIVE_POSITIVE_REVERSAL_LIST = "negativePositiveReversalList";
	private static final String KEY_THIN_PAPER_LIST = "thinPaperList";

	/**
	 * Public, unlike the nested classes' constructors, so a caller can wrap any capability map it
	 * already holds; implementing ResponseBody lets it also serve directly as a response body.
	 */
	public Capability(Map<String, Object> values) {
		super(values);
	}

	/**
	 * Boolean lists hold the states a switch accepts: for example [true, false] means it can be
	 * turned on or off, and [false] means only off.
	 */
	public List<Boolean> getAutoCorrectJobSettingList() {
		return getArrayValue(KEY_AUTO_CORRECT_JOB_SETTING_LIST);
	}

	/**
	 * String lists are passed through exactly as getArrayValue returns them, with no null check
	 * here, so callers should test for null before iterating.
	 */
	public List<String> getJobModeList() {
		return getArrayValue(KEY_JOB_MODE_LIST);
	}

	public List<String> getOriginalSizeList() {
		return getArrayValue(KEY_ORIGINAL_SIZE_LIST);
	}

	/**
	 * Looks up the nested object first and wraps it only when it is found; a null map becomes a
	 * null result rather than a RangeElement over nothing.
	 */
	public RangeElement getOriginalSizeCustomHorizontalRange() {
		Map<String, Object> map = getObjectValue(KEY_ORIGINAL_SIZE_CUSTOM_HORIZONTAL_RANGE);
		return (map == null) ? null : new RangeElement(map);
	}

	public RangeElement getOriginalSizeCustomVerticalRange() {
		Map<String, Object> map = getObjectValue(KEY_ORIGINAL_SIZE_CUSTOM_VERTICAL_RANGE);
		return (map == null) ? null : new RangeElement(map);
	}

	/**
	 * The ADF ranges sit under their own keys and are null-checked on their own, so a device may
	 * report the non-ADF ranges without these, or the other way round.
	 */
	public RangeElement getOriginalSizeCustomHorizontalAdfRange() {
		Map<String, Object> map = getObjectValue(KEY_ORIGINAL_SIZE_CUSTOM_HORIZONTAL_ADF_RANGE);
		return (map == null) ? null : new RangeElement(map);
	}

	public RangeElement getOriginalSizeCustomVerticalAdfRange() {
		Map<String, Object> map = getObjectValue(KEY_ORIGINAL_SIZE_CUSTOM_VERTICAL_ADF_RANGE);
		return (map == null) ? null : new RangeElement(map);
	}

	/**
	 * A Boolean list, not a range, even though it sits among the custom size ranges, so its
	 * elements are tested as true or false.
	 */
	public List<Boolean> getOriginalSizeCustomVerticalAutoDetectList() {
		return getArrayValue(KEY_ORIGINAL_SIZE_CUSTOM_VERTICAL_AUTO_DETECT_LIST);
	}

	public List<String> getScanDeviceList() {
		return getArrayValue(KEY_SCAN_DEVICE_LIST);
	}

	public List<String> getScanMethodList() {
		return getArrayValue(KEY_SCAN_METHOD_LIST);
	}

	public List<String> getOriginalOutputExitList() {
		return getArrayValue(KEY_ORIGINAL_OUTPUT_EXIT_LIST);
	}

	public List<String> getOriginalSideList() {
		return getArrayValue(KEY_ORIGINAL_SIDE_LIST);
	}

	public List<String> getOriginalOrientationList() {
		return getArrayValue(KEY_ORIGINAL_ORIENTATION_LIST);
	}

	/**
	 * originalReverseOrientationList and originalPreviewList are Boolean lists, whereas
	 * originalOrientationList just above is a list of strings, so callers must treat their
	 * elements differently.
	 */
	public List<Boolean> getOriginalReverseOrientationList() {
		return getArrayValue(KEY_ORIGINAL_REVERSE_ORIENTATION_LIST);
	}

	public List<Boolean> getOriginalPreviewList() {
		return getArrayValue(KEY_ORIGINAL_PREVIEW_LIST);
	}

	public List<String> getScanColorList() {
		return getArrayValue(KEY_SCAN_COLOR_LIST);
	}

	/**
	 * Uses MagnificationElement rather than RangeElement, so this range is read with that class's
	 * own accessors; the null check works the same as for the other ranges.
	 */
	public MagnificationElement getMagnificationRange() {
		Map<String, Object> map = getObjectValue(KEY_MAGNIFICATION_RANGE);
		return (map == null) ? null : new MagnificationElement(map);
	}

	/**
	 * Reads one level deeper: the magnificationSize object becomes a MagnificationSizeCapability,
	 * whose own getters then wrap its size list and custom ranges.
	 */
	public MagnificationSizeCapability getMagnificationSize() {
		Map<String, Object> map = getObjectValue(KEY_MAGNIFICATION_SIZE);
		return (map == null) ? null : new MagnificationSizeCapability(map);
	}

	/**
	 * Resolutions come back as strings, not numbers, so compare them with equals rather than
	 * numerically.
	 */
	public List<String> getScanResolutionList() {
		return getArrayValue(KEY_SCAN_RESOLUTION_LIST);
	}

	public List<Boolean> getAutoDensityList() {
		return getArrayValue(KEY_AUTO_DENSITY_LIST);
	}

	/**
	 * As with the size ranges, a missing manualDensityRange gives null and a present one gives a
	 * RangeElement over its minValue, maxValue and step.
	 */
	public RangeElement getManualDensityRange() {
		Map<String, Object> map = getObjectValue(KEY_MANUAL_DENSITY_RANGE);
		return (map == null) ? null : new RangeElement(map);
	}

	/**
	 * The grouped getters from here on (file, PDF, OCR, secured PDF, e-mail, destination, dropout
	 * colour, erase centre, erase border and divide) all follow one rule: fetch the nested object,
	 * return null if it is absent, otherwise wrap it in the matching static class.
	 */
	public FileSettingCapability getFileSettingCapability() {
		Map<String, Object> map = getObjectValue(KEY_FILE_SETTING_CAPABILITY);
		return (map == null) ? null : new FileSettingCapability(map);
	}

	public PdfSettingCapability getPdfSettingCapability() {
		Map<String, Object> map = getObjectValue(KEY_PDF_SETTING_CAPABILITY);
		return (map == null) ? null : new PdfSettingCapability(map);
	}

	/**
	 * ocrList and ocrSettingCapability sit under separate keys and are read independently, so one
	 * can be present while the other is null.
	 */
	public List<Boolean> getOcrList() {
		return getArrayValue(KEY_OCR_LIST);
	}

	public OcrSettingCapability getOcrSettingCapability() {
		Map<String, Object> map = getObjectValue(KEY_OCR_SETTING_CAPABILITY);
		return (map == null) ? null : new OcrSettingCapability(map);
	}

	public SecuredPdfSettingCapability getSecuredPdfSettingCapability() {
		Map<String, Object> map = getObjectValue(KEY_SECURED_PDF_SETTING_CAPABILITY);
		return (map == null) ? null : new SecuredPdfSettingCapability(map);
	}

	public EmailSettingCapability getEmailSettingCapability() {
		Map<String, Object> map = getObjectValue(KEY_EMAIL_SETTING_CAPABILITY);
		return (map == null) ? null : new EmailSettingCapability(map);
	}

	public DestinationSettingCapability getDestinationSettingCapability() {
		Map<String, Object> map = getObjectValue(KEY_DESTINATION_SETTING_CAPABILITY);
		return (map == null) ? null : new DestinationSettingCapability(map);
	}

	/**
	 * The same independence holds for dropoutColorList and its setting object, and for the erase
	 * centre, erase border and divide pairs below; nothing here checks that both halves of a pair
	 * agree.
	 */
	public List<Boolean> getDropoutColorList() {
		return getArrayValue(KEY_DROPOUT_COLOR_LIST);
	}

	public DropoutColorSettingCapability getDropoutColorSettingCapability() {
		Map<String, Object> map = getObjectValue(KEY_DROPOUT_COLOR_SETTING_CAPABILITY);
		return (map == null) ? null : new DropoutColorSettingCapability(map);
	}

	public List<Boolean> getEraseCenterList() {
		return getArrayValue(KEY_ERASE_CENTER_LIST);
	}

	public EraseCenterSettingCapability getEraseCenterSettingCapability() {
		Map<String, Object> map = getObjectValue(KEY_ERASE_CENTER_SETTING_CAPABILITY);
		return (map == null) ? null : new EraseCenterSettingCapability(map);
	}

	public List<Boolean> getEraseBorderList() {
		return getArrayValue(KEY_ERASE_BORDER_LIST);
	}

	public EraseBorderSettingCapability getEraseBorderSettingCapability() {
		Map<String, Object> map = getObjectValue(KEY_ERASE_BORDER_SETTING_CAPABILITY);
		return (map == null) ? null : new EraseBorderSettingCapability(map);
	}

	/**
	 * The remaining switches (last page one-sided, skip back side, scan stamp, divide, mirror
	 * image, negative/positive reversal and thin paper) are Boolean lists read straight from the
	 * map.
	 */
	public List<Boolean> getLastPageOneSidedList() {
		return getArrayValue(KEY_LAST_PAGE_ONE_SIDED_LIST);
	}

	public List<Boolean> getSkipBackSideList() {
		return getArrayValue(KEY_SKIP_BACK_SIDE_LIST);
	}

	public List<Boolean> getScanStampList() {
		return getArrayValue(KEY_SCAN_STAMP_LIST);
	}

	public List<Boolean> getDivideList() {
		return getArrayValue(KEY_DIVIDE_LIST);
	}

	public DivideSettingCapability getDivideSettingCapability() {
		Map<String, Object> map = getObjectValue(KEY_DIVIDE_SETTING_CAPABILITY);
		return (map == null) ? null : new DivideSettingCapability(map);
	}

	public List<Boolean> getMirrorImageList() {
		return getArrayValue(KEY_MIRROR_IMAGE_LIST);
	}

	public List<Boolean> getNegativePositiveReversalList() {
		return getArrayValue(KEY_NEGATIVE_POSITIVE_REVERSAL_LIST);
	}

	public List<Boolean> getThinPaperList() {
		return getArrayValue(KEY_THIN_PAPER_LIST);
	}

	/**
	 * Destinations the scanner can send to.
	 */
	public static class DestinationSettingCapability extends Element {
		/**
		 * The destination object nests another: maxBroadcastNumber is itself an object, so this
		 * class wraps it once more in MaxBroadcastNumberCapability.
		 */
		private static final String KEY_DESTINATION_KIND_LIST = "destinationKindList";
		private static final String KEY_MAX_BROADCAST_NUMBER = "maxBroadcastNumber";
		private static final String KEY_FTP_CHARACTER_CODE_LIST = "ftpCharacterCodeList";

		DestinationSettingCapability(Map<String, Object> values) {
			super(values);
		}

		public List<String> getDestinationKindList() {
			return getArrayValue(KEY_DESTINATION_KIND_LIST);
		}

		/**
		 * Returns null when the destination object lacks maxBroadcastNumber; otherwise it returns
		 * a new wrapper on each call.
		 */
		public MaxBroadcastNumberCapability getMaxBroadcastNumber() {
			Map<String, Object> map = getObjectValue(KEY_MAX_BROADCAST_NUMBER);
			return (map == null) ? null : new MaxBroadcastNumberCapability(map);
		}

		/**
		 * FTP character codes come back as strings and are passed through without a null check,
		 * like the kind list above.
		 */
		public List<String> getFtpCharacterCodeList() {
			return getArrayValue(KEY_FTP_CHARACTER_CODE_LIST);
		}
	}

	/**
	 * How many destinations one job may have, by kind.
	 */
	public static class MaxBroadcastNumberCapability extends Element {
		/**
		 * Each count is read with getNumberValue under its own key; totals is a separate key of
		 * its own and is not computed here from the other four.
		 */
		private static final String KEY_MAILS = "mails";
		private static final String KEY_FOLDERS = "folders";
		private static final String KEY_MANUAL_MAILS = "manualMails";
		private static final String KEY_MANUAL_FOLDERS = "manualFolders";
		private static final String KEY_TOTALS = "totals";

		MaxBroadcastNumberCapability(Map<String, Object> values) {
			super(values);
		}

		/**
		 * Returned boxed as Integer, so unbox to int only after a null test.
		 */
		public Integer getMails() {
			return getNumberValue(KEY_MAILS);
		}

		public Integer getFolders() {
			return getNumberValue(KEY_FOLDERS);
		}

		public Integer getManualMails() {
			return getNumberValue(KEY_MANUAL_MAILS);
		}

		public Integer getManualFolders() {
			return getNumberValue(KEY_MANUAL_FOLDERS);
		}

		public Integer getTotals() {
			return getNumberValue(KEY_TOTALS);
		}
	}

	/**
	 * Divided reading of originals.
	 */
	public static class DivideSettingCapability extends Element {
		/**
		 * perSheetsRange is wrapped as a RangeElement after a null check, while divisionCheckList
		 * is a plain Boolean list.
		 */
		private static final String KEY_PER_SHEETS_RANGE = "perSheetsRange";
		private static final String KEY_DIVISION_CHECK_LIST = "divisionCheckList";

		DivideSettingCapability(Map<String, Object> values) {
			super(values);
		}

		public RangeElement getPerSheetsRange() {
			Map<String, Object> map = getObjectValue(KEY_PER_SHEETS_RANGE);
			return (map == null) ? null : new RangeElement(map);
		}

		public List<Boolean> getDivisionCheckList() {
			return getArrayValue(KEY_DIVISION_CHECK_LIST);
		}
	}

	/**
	 * Dropout colour.
	 */
	public static class DropoutColorSettingCapability extends Element {
		/**
		 * eraseColorLevel is read as a list of strings, the same as eraseColorList, so callers get
		 * every accepted level rather than a single one.
		 */
		private static final String KEY_ERASE_COLOR_LIST = "eraseColorList";
		private static final String KEY_ERASE_COLOR_LEVEL = "eraseColorLevel";

		DropoutColorSettingCapability(Map<String, Object> values) {
			super(values);
		}

		public List<String> getEraseColorList() {
			return getArrayValue(KEY_ERASE_COLOR_LIST);
		}

		public List<String> getEraseColorLevel() {
			return getArrayValue(KEY_ERASE_COLOR_LEVEL);
		}
	}

	/**
	 * E-mail settings.
	 */
	public static class EmailSettingCapability extends Element {
		/**
		 * The two length limits come back as Integers, the body text list as a BodyTextArray, the
		 * administrator-sender flag as a single Boolean, and the rest as lists.
		 */
		private static final String KEY_SUBJECT_MAX_LENGTH = "subjectMaxLength";
		private static final String KEY_BODY_MAX_LENGTH = "bodyMaxLength";
		private static final String KEY_BODY_TEXT_LIST = "bodyTextList";
		private static final String KEY_SMIME_SIGNATURE_LIST = "smimeSignatureList";
		private static final String KEY_SMIME_ENCRYPTION_LIST = "smimeEncryptionList";
		private static final String KEY_RECEPTION_NOTICE_LIST = "receptionNoticeList";
		private static final String KEY_FILE_EMAILING_METHOD_LIST = "fileEmailingMethodList";
		private static final String KEY_ADMIN_ADDRESS_AS_SENDER = "adminAddressAsSender";

		EmailSettingCapability(Map<String, Object> values) {
			super(values);
		}

		public Integer getSubjectMaxLength() {
			return getNumberValue(KEY_SUBJECT_MAX_LENGTH);
		}

		public Integer getBodyMaxLength() {
			return getNumberValue(KEY_BODY_MAX_LENGTH);
		}

		/**
		 * Wraps bodyTextList in a BodyTextArray whose createElement turns each map into a
		 * BodyText; an absent list gives null, not an empty array.
		 */
		public BodyTextArray getBodyTextList() {
			List<Map<String, Object>> list = getArrayValue(KEY_BODY_TEXT_LIST);
			return (list == null) ? null : new BodyTextArray(list);
		}

		public List<Boolean> getSmimeSignatureList() {
			return getArrayValue(KEY_SMIME_SIGNATURE_LIST);
		}

		public List<Boolean> getSmimeEncryptionList() {
			return getArrayValue(KEY_SMIME_ENCRYPTION_LIST);
		}

		public List<Boolean> getReceptionNoticeList() {
			return getArrayValue(KEY_RECEPTION_NOTICE_LIST);
		}

		public List<String> getFileEmailingMethodList() {
			return getArrayValue(KEY_FILE_EMAILING_METHOD_LIST);
		}

		/**
		 * @return true when the device sends with the administrator's address as the sender
		 */
		public Boolean getAdminAddressAsSender() {
			// Unlike the lists around it, a single Boolean: one value the device reports rather
			// than a set of choices.
			return getBooleanValue(KEY_ADMIN_ADDRESS_AS_SENDER);
		}
	}

	/**
	 * Border erase widths (millimetres).
	 */
	public static class EraseBorderSettingCapability extends Element {
		/**
		 * Four independent ranges, one for each edge, each null-checked on its own, so a caller
		 * may find only some edges reported.
		 */
		private static final String KEY_ERASE_WIDTH_LEFT_RANGE = "eraseWidthLeftRange";
		private static final String KEY_ERASE_WIDTH_RIGHT_RANGE = "eraseWidthRightRange";
		private static final String KEY_ERASE_WIDTH_TOP_RANGE = "eraseWidthTopRange";
		private static final String KEY_ERASE_WIDTH_BOTTOM_RANGE = "eraseWidthBottomRange";

		EraseBorderSettingCapability(Map<String, Object> values) {
			super(values);
		}

		public RangeElement getEraseWidthLeftRange() {
			Map<String, Object> map = getObjectValue(KEY_ERASE_WIDTH_LEFT_RANGE);
			return (map == null) ? null : new RangeElement(map);
		}

		public RangeElement getEraseWidthRightRange() {
			Map<String, Object> map = getObjectValue(KEY_ERASE_WIDTH_RIGHT_RANGE);
			return (map == null) ? null : new RangeElement(map);
		}

		public RangeElement getEraseWidthTopRange() {
			Map<String, Object> map = getObjectValue(KEY_ERASE_WIDTH_TOP_RANGE);
			return (map == null) ? null : new RangeElement(map);
		}

		public RangeElement getEraseWidthBottomRange() {
			Map<String, Object> map = getObjectValue(KEY_ERASE_WIDTH_BOTTOM_RANGE);
			return (map == null) ? null : new RangeElement(map);
		}
	}

	/**
	 * Centre erase width (millimetres).
	 */
	public static class EraseCenterSettingCapability extends Element {
		/**
		 * A single width range: the centre has one range where the border has four.
		 */
		private static final String KEY_ERASE_WIDTH_RANGE = "eraseWidthRange";

		EraseCenterSettingCapability(Map<String, Object> values) {
			super(values);
		}

		public RangeElement getEraseWidthRange() {
			Map<String, Object> map = getObjectValue(KEY_ERASE_WIDTH_RANGE);
			return (map == null) ? null : new RangeElement(map);
		}
	}

	/**
	 * File settings.
	 */
	public static class FileSettingCapability extends Element {
		private static final String KEY_FILE_FORMAT_LIST = "fileFormatList";
		private static final String KEY_MULTI_PAGE_FORMAT_LIST = "multiPageFormatList";
		private static final String KEY_FILE_NAME_MAX_LENGTH = "fileNameMaxLength";
		private static final String KEY_START_NO_RANGE = "startNoRange";

		FileSettingCapability(Map<String, Object> values) {
			super(values);
		}

		public List<String> getFileFormatList() {
			return getArrayValue(KEY_FILE_FORMAT_LIST);
		}

		public List<Boolean> getMultiPageFormatList() {
			return getArrayValue(KEY_MULTI_PAGE_FORMAT_LIST);
		}

		/**
		 * A boxed Integer, so test it for null before unboxing.
		 */
		public Integer getFileNameMaxLength() {
			return getNumberValue(KEY_FILE_NAME_MAX_LENGTH);
		}

		/**
		 * The range for the file start number, wrapped only when the nested object is present.
		 */
		public RangeElement getStartNoRange() {
			Map<String, Object> map = getObjectValue(KEY_START_NO_RANGE);
			return (map == null) ? null : new RangeElement(map);
		}
	}

	/**
	 * Magnification to a paper size (fitting).
	 */
	public static class MagnificationSizeCapability extends Element {
		/**
		 * A size list plus four custom ranges (short edge, long edge, X and Y), each under its own
		 * key and wrapped separately.
		 */
		private static final String KEY_SIZE_LIST = "sizeList";
		private static final String KEY_CUSTOM_SHORT_EDGE_RANGE = "customShortEdgeRange";
		private static final String KEY_CUSTOM_LONG_EDGE_RANGE = "customLongEdgeRange";
		private static final String KEY_CUSTOM_X_RANGE = "customXRange";
		private static final String KEY_CUSTOM_Y_RANGE = "customYRange";

		MagnificationSizeCapability(Map<String, Object> values) {
			super(values);
		}

		public List<String> getSizeList() {
			return getArrayValue(KEY_SIZE_LIST);
		}

		public RangeElement getCustomShortEdgeRange() {
			Map<String, Object> map = getObjectValue(KEY_CUSTOM_SHORT_EDGE_RANGE);
			return (map == null) ? null : new RangeElement(map);
		}

		public RangeElement getCustomLongEdgeRange() {
			Map<String, Object> map = getObjectValue(KEY_CUSTOM_LONG_EDGE_RANGE);
			return (map == null) ? null : new RangeElement(map);
		}

		/**
		 * customXRange and customYRange are read under their own keys, apart from the edge ranges,
		 * so each can be absent independently.
		 */
		public RangeElement getCustomXRange() {
			Map<String, Object> map = getObjectValue(KEY_CUSTOM_X_RANGE);
			return (map == null) ? null : new RangeElement(map);
		}

		public RangeElement getCustomYRange() {
			Map<String, Object> map = getObjectValue(KEY_CUSTOM_Y_RANGE);
			return (map == null) ? null : new RangeElement(map);
		}
	}

	/**
	 * OCR settings.
	 */
	public static class OcrSettingCapability extends Element {
		/**
		 * ocrLanguageList holds language values as strings, while the other two keys are Boolean
		 * switch lists.
		 */
		private static final String KEY_OCR_LANGUAGE_LIST = "ocrLanguageList";
		private static final String KEY_OMIT_BLANK_PAGE_LIST = "omitBlankPageList";
		private static final String KEY_AUTO_FILE_NAME_LIST = "autoFileNameList";

		OcrSettingCapability(Map<String, Object> values) {
			super(values);
		}

		public List<String> getOcrLanguageList() {
			return getArrayValue(KEY_OCR_LANGUAGE_LIST);
		}

		public List<Boolean> getOmitBlankPageList() {
			return getArrayValue(KEY_OMIT_BLANK_PAGE_LIST);
		}

		public List<Boolean> getAutoFileNameList() {
			return getArrayValue(KEY_AUTO_FILE_NAME_LIST);
		}
	}

	/**
	 * PDF settings.
	 */
	public static class PdfSettingCapability extends Element {
		private static final String KEY_PDF_TYPE_LIST = "pdfTypeList";
		private static final String KEY_HIGH_COMPRESSION_PDF_HIGHQUALITY_MODE_LIST = "highCompressionPdfHighqualityModeList";
		private static final String KEY_DIGITAL_SIGNATURE_PDF_LIST = "digitalSignaturePdfList";

		PdfSettingCapability(Map<String, Object> values) {
			super(values);
		}

		/**
		 * @return the kinds of PDF: "pdf_normal", "pdf_high_compress", "pdf_a"
		 */
		public List<String> getPdfTypeList() {
			return getArrayValue(KEY_PDF_TYPE_LIST);
		}

		/**
		 * A Boolean switch list, read independently of pdfTypeList, so it can be reported even
		 * where the type list is absent.
		 */
		public List<Boolean> getHighCompressionPdfHighqualityModeList() {
			return getArrayValue(KEY_HIGH_COMPRESSION_PDF_HIGHQUALITY_MODE_LIST);
		}

		public List<Boolean> getDigitalSignaturePdfList() {
			return getArrayValue(KEY_DIGITAL_SIGNATURE_PDF_LIST);
		}
	}

	/**
	 * Secured PDF settings.
	 */
	public static class SecuredPdfSettingCapability extends Element {
		/**
		 * Two password length limits come back as Integers, and the permission lists mix types:
		 * allowPrintList holds strings, while allowEditList and allowCopyAndExtractList hold
		 * Booleans.
		 */
		private static final String KEY_ENCRYPTION_LIST = "encryptionList";
		private static final String KEY_ENCRYPTION_PASSWORD_MAX_LENGTH = "encryptionPasswordMaxLength";
		private static final String KEY_ENCRYPTION_LEVEL_LIST = "encryptionLevelList";
		private static final String KEY_DOCUMENT_SECURITY_LIST = "documentSecurityList";
		private static final String KEY_DOCUMENT_SECURITY_PASSWORD_MAX_LENGTH = "documentSecurityPasswordMaxLength";
		private static final String KEY_ALLOW_PRINT_LIST = "allowPrintList";
		private static final String KEY_ALLOW_EDIT_LIST = "allowEditList";
		private static final String KEY_ALLOW_COPY_AND_EXTRACT_LIST = "allowCopyAndExtractList";

		SecuredPdfSettingCapability(Map<String, Object> values) {
			super(values);
		}

		public List<Boolean> getEncryptionList() {
			return getArrayValue(KEY_ENCRYPTION_LIST);
		}

		public Integer getEncryptionPasswordMaxLength() {
			return getNumberValue(KEY_ENCRYPTION_PASSWORD_MAX_LENGTH);
		}

		/**
		 * Encryption levels are strings, read apart from the Boolean encryptionList, so each can
		 * be present without the other.
		 */
		public List<String> getEncryptionLevelList() {
			return getArrayValue(KEY_ENCRYPTION_LEVEL_LIST);
		}

		public List<Boolean> getDocumentSecurityList() {
			return getArrayValue(KEY_DOCUMENT_SECURITY_LIST);
		}

		public Integer getDocumentSecurityPasswordMaxLength() {
			return getNumberValue(KEY_DOCUMENT_SECURITY_PASSWORD_MAX_LENGTH);
		}

		/**
		 * Strings, not Booleans, unlike the edit and copy lists below, so its elements are
		 * compared with equals against string values.
		 */
		public List<String> getAllowPrintList() {
			return getArrayValue(KEY_ALLOW_PRINT_LIST);
		}

		public List<Boolean> getAllowEditList() {
			return getArrayValue(KEY_ALLOW_EDIT_LIST);
		}

		/**
		 * Like every getter here, this reads the map afresh on each call and caches nothing.
		 */
		public List<Boolean> getAllowCopyAndExtractList() {
			return getArrayValue(KEY_ALLOW_COPY_AND_EXTRACT_LIST);
		}
	}
}
