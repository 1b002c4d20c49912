/*
 * Gives read access to the scanner settings held in a map of parsed values, which the constructor
 * passes to Element. Text settings come back as Element's getStringValue gives them, while the
 * boolean and timer getters turn a missing key into false or 0 instead of null. The scan-size
 * getters take a slot number, append it to a key prefix and look that key up. The width and length
 * go through getDoubleValue, which accepts both numbers and numeric strings. Nothing is cached or
 * written back; every call reads the map again.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * The scanner settings made by the administrator. Each getter reads the key of its own name
 * (getHostName reads "hostName"); the registered scan sizes are read from "registerdScanSizeName1"
 * .. "registerdScanSizeName5" and the matching "registerdScanSizeX<n>" / "registerdScanSizeY<n>"
 * (millimetres).
 */
public class Configuration extends Element implements ResponseBody {
	/**
	 * Map keys, each used by exactly one getter; the last three are prefixes that need a slot
	 * number appended.
	 */
	private static final String KEY_MENU_PROTECT = "menuProtect";
	private static final String KEY_COMPRESSION_MONOCHROME = "compressionMonochrome";
	private static final String KEY_COMPRESSION_GRAYSCALE_FULLCOLOR = "compressionGrayscaleFullcolor";
	private static final String KEY_COMPRESSION_METHOD_HIGH_COMPRESSION_PDF = "compressionMethodHighCompressionPdf";
	private static final String KEY_COMPRESSION_LEVEL_HIGH_COMPRESSION_PDF = "compressionLevelHighCompressionPdf";
	private static final String KEY_BLANK_PAGE_SENSITIVITY_LEVEL = "blankPageSensitivityLevel";
	private static final String KEY_SWITCH_TITLE = "switchTitle";
	private static final String KEY_DESTINATION_LIST_DISPLAY_PRIORITY = "destinationListDisplayPriority";
	private static final String KEY_SMIME_CHECK_MODE = "smimeCheckMode";
	private static final String KEY_AUTO_MAIL_DESTINATION_SET = "autoMailDestinationSet";
	private static final String KEY_AUTO_FOLDER_DESTINATION_SET = "autoFolderDestinationSet";
	private static final String KEY_HOST_NAME = "hostName";
	private static final String KEY_MAGNIFICATION_KEY_DISPLAY = "magnificationKeyDisplay";
	private static final String KEY_NEXT_ORIGINAL_WAIT_SETTING = "nextOriginalWaitSetting";
	private static final String KEY_DOWNLOAD_FILE_DIRECTLY_FROM_URL_LINK = "downloadFileDirectlyFromUrlLink";
	private static final String KEY_FLIE_EMAILING_METHOD = "flieEmailingMethod";
	private static final String KEY_PROGRAM_SETTING_FOR_DESTINATIONS = "programSettingForDestinations";
	private static final String KEY_SCAN_AND_SEND_FOLDER_PASSWORD_INPUT = "scanAndSendFolderPasswordInput";
	private static final String KEY_SINGLE_PAGE_FILES_DIGITS = "singlePageFilesDigits";
	private static final String KEY_AUTHENTICATION_REQUIRED = "authenticationRequired";
	private static final String KEY_RESET_SECRET_JOB_SETTINGS = "resetSecretJobSettings";
	private static final String KEY_NON_DSM_DESTINATION = "nonDsmDestination";
	private static final String KEY_AUTO_RESET_TIMER = "autoResetTimer";
	private static final String KEY_MAGNIFICATION_RATIO_LIST = "magnificationRatioList";
	private static final String KEY_REGISTERD_SCAN_SIZE_NAME = "registerdScanSizeName";
	private static final String KEY_REGISTERD_SCAN_SIZE_X = "registerdScanSizeX";
	private static final String KEY_REGISTERD_SCAN_SIZE_Y = "registerdScanSizeY";

	public Configuration(Map<String, Object> values) {
		super(values);
	}

	/**
	 * The String getters do no parsing or defaulting of their own; the result is whatever
	 * getStringValue returns for the key.
	 */
	public String getMenuProtect() {
		return getStringValue(KEY_MENU_PROTECT);
	}

	public String getCompressionMonochrome() {
		return getStringValue(KEY_COMPRESSION_MONOCHROME);
	}

	public String getCompressionGrayscaleFullcolor() {
		return getStringValue(KEY_COMPRESSION_GRAYSCALE_FULLCOLOR);
	}

	public String getCompressionMethodHighCompressionPdf() {
		return getStringValue(KEY_COMPRESSION_METHOD_HIGH_COMPRESSION_PDF);
	}

	public String getCompressionLevelHighCompressionPdf() {
		return getStringValue(KEY_COMPRESSION_LEVEL_HIGH_COMPRESSION_PDF);
	}

	public String getBlankPageSensitivityLevel() {
		return getStringValue(KEY_BLANK_PAGE_SENSITIVITY_LEVEL);
	}

	public String getSwitchTitle() {
		return getStringValue(KEY_SWITCH_TITLE);
	}

	public String getDestinationListDisplayPriority() {
		return getStringValue(KEY_DESTINATION_LIST_DISPLAY_PRIORITY);
	}

	public String getSmimeCheckMode() {
		return getStringValue(KEY_SMIME_CHECK_MODE);
	}

	public String getAutoMailDestinationSet() {
		return getStringValue(KEY_AUTO_MAIL_DESTINATION_SET);
	}

	public String getAutoFolderDestinationSet() {
		return getStringValue(KEY_AUTO_FOLDER_DESTINATION_SET);
	}

	public String getHostName() {
		return getStringValue(KEY_HOST_NAME);
	}

	public String getMagnificationKeyDisplay() {
		return getStringValue(KEY_MAGNIFICATION_KEY_DISPLAY);
	}

	public String getNextOriginalWaitSetting() {
		return getStringValue(KEY_NEXT_ORIGINAL_WAIT_SETTING);
	}

	public String getDownloadFileDirectlyFromUrlLink() {
		return getStringValue(KEY_DOWNLOAD_FILE_DIRECTLY_FROM_URL_LINK);
	}

	public String getFlieEmailingMethod() {
		return getStringValue(KEY_FLIE_EMAILING_METHOD);
	}

	public String getProgramSettingForDestinations() {
		return getStringValue(KEY_PROGRAM_SETTING_FOR_DESTINATIONS);
	}

	public String getScanAndSendFolderPasswordInput() {
		return getStringValue(KEY_SCAN_AND_SEND_FOLDER_PASSWORD_INPUT);
	}

	public String getSinglePageFilesDigits() {
		return getStringValue(KEY_SINGLE_PAGE_FILES_DIGITS);
	}

	/**
	 * @return false when the key is absent
	 */
	public boolean getAuthenticationRequired() {
		// A null from getBooleanValue, as for an absent key, is checked first because unboxing
		// null would throw a NullPointerException.
		Boolean value = getBooleanValue(KEY_AUTHENTICATION_REQUIRED);
		return value != null && value;
	}

	/**
	 * @return false when the key is absent
	 */
	public boolean getResetSecretJobSettings() {
		// Same null guard before unboxing as in getAuthenticationRequired.
		Boolean value = getBooleanValue(KEY_RESET_SECRET_JOB_SETTINGS);
		return value != null && value;
	}

	/**
	 * @return false when the key is absent
	 */
	public boolean getNonDsmDestination() {
		// Null guard as above; only an explicit true gives true.
		Boolean value = getBooleanValue(KEY_NON_DSM_DESTINATION);
		return value != null && value;
	}

	/**
	 * @return the auto reset time in seconds, 0 when the key is absent
	 */
	public int getAutoResetTimer() {
		// The null test comes before unboxing; a stored 30 comes back as 30, a missing key as 0.
		Integer value = getNumberValue(KEY_AUTO_RESET_TIMER);
		return (value == null) ? 0 : value;
	}

	/**
	 * @return the magnifications offered as presets, e.g. ["50", "71", "141"]
	 */
	public List<String> getMagnificationRatioList() {
		// The list is returned as getArrayValue gives it; no default is substituted here.
		return getArrayValue(KEY_MAGNIFICATION_RATIO_LIST);
	}

	/**
	 * @param no slot number, 1 to 5
	 * @return the slot's name, or null when the slot is empty
	 */
	public String getRegisterdScanSizeName(int no) {
		// The slot number is concatenated without a separator, so no=3 reads
		// "registerdScanSizeName3"; no range check is made, so any int just forms another key.
		return getStringValue(KEY_REGISTERD_SCAN_SIZE_NAME + no);
	}

	/**
	 * @param no slot number, 1 to 5
	 * @return the slot's width in millimetres, 0 when absent
	 */
	public double getRegisterdScanSizeX(int no) {
		// For no=2 the key is "registerdScanSizeX2"; a stored 210 or " 210.5 " turns into 210.0 or
		// 210.5 through getDoubleValue.
		return getDoubleValue(KEY_REGISTERD_SCAN_SIZE_X + no);
	}

	/**
	 * @param no slot number, 1 to 5
	 * @return the slot's length in millimetres, 0 when absent
	 */
	public double getRegisterdScanSizeY(int no) {
		// Same lookup as getRegisterdScanSizeX with the Y prefix, e.g. no=1 reads
		// "registerdScanSizeY1".
		return getDoubleValue(KEY_REGISTERD_SCAN_SIZE_Y + no);
	}

	/**
	 * Converts a stored value to double. Any Number subtype goes through doubleValue, so Integer
	 * 297 gives 297.0. A String is trimmed and passed to Double.parseDouble, so " 148.5 " gives
	 * 148.5. A string that is not a number makes parseDouble throw NumberFormatException, which
	 * reaches the caller.
	 */
	private double getDoubleValue(String key) {
		Object value = values.get(key);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof String) {
			return Double.parseDouble(((String) value).trim());
		}
		// Reached when the key is missing, since null fails both instanceof tests, and for any
		// other type such as a Boolean or a List, so such slots read as 0.0.
		return 0;
	}
}
