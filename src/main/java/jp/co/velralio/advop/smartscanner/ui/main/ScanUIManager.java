/*
 * Declares the contract the scan UI exposes on top of UIManager. It supplies string tags that name
 * fragments and message dialogs, plus accessors for the scan service, its attribute set, a
 * DateUtil and whether shortcut mode is on. Implementations supply the accessors. Other scan UI
 * code can use the shared tags to find or identify a fragment or message by name rather than
 * repeating literals.
 */
package jp.co.velralio.advop.smartscanner.ui.main;

import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartscanner.application.SmartScanService;
import jp.co.velralio.advop.smartscanner.ui.util.DateUtil;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;

public interface ScanUIManager extends UIManager {

	/**
	 * Each tag's value is its constant name without the TAG_ prefix, so tags stay unique across
	 * this interface.
	 */
	public static final String TAG_FRAGMENT_ADDRESSBOOK = "FRAGMENT_ADDRESSBOOK";
	public static final String TAG_FRAGMENT_ADDRESS = "FRAGMENT_ADDRESS";
	public static final String TAG_FRAGMENT_SENDER = "FRAGMENT_SENDER";
	public static final String TAG_FRAGMENT_ADDRESSINPUT = "FRAGMENT_ADDRESSINPUT";
	public static final String TAG_FRAGMENT_PROCESSING = "FRAGMENT_PROCESSING";
	public static final String TAG_FRAGMENT_ADDRESSBOOK_CAPTION = "FRAGMENT_ADDRESSBOOK_CAPTION";

	/**
	 * Message tags, one per kind of message dialog; like the fragment tags, each value is its
	 * constant name minus TAG_.
	 */
	public static final String TAG_MESSAGE_FATAL = "MESSAGE_FATAL";
	public static final String TAG_MESSAGE_FATAL_NOT_CONFIRM = "MESSAGE_FATAL_NOT_CONFIRM";
	public static final String TAG_MESSAGE_CERTIFICATION_ERROR = "MESSAGE_CERTIFICATION_ERROR";
	public static final String TAG_MESSAGE_ERROR = "MESSAGE_ERROR";
	public static final String TAG_MESSAGE_WARNING = "MESSAGE_WARNING";
	public static final String TAG_MESSAGE_WHITE_PAPER = "MESSAGE_WHITE_PAPER";
	public static final String TAG_MESSAGE_ALL_BLANK_PAGE = "MESSAGE_ALL_BLANK_PAGE";
	public static final String TAG_MESSAGE_PROTECT = "MESSAGE_PROTECT";
	public static final String TAG_MESSAGE_USER_CONFIRM = "MESSAGE_USER_CONFIRM";
	public static final String TAG_MESSAGE_SEND_JOB_STATE_ERROR = "MESSAGE_SEND_JOB_STATE_ERROR";
	public static final String TAG_MESSAGE_JOB_USER_NOT_CONFIRM = "MESSAGE_JOB_USER_NOT_CONFIRM";
	public static final String TAG_MESSAGE_USER_NOT_CONFIRM = "MESSAGE_USER_NOT_CONFIRM";
	public static final String TAG_MESSAGE_CONTDOWN = "MESSAGE_CONTDOWN";
	public static final String TAG_MESSAGE_JOB_RESERVE = "MESSAGE_JOB_RESERVE";
	public static final String TAG_MESSAGE_AUTH = "MESSAGE_AUTH";
	public static final String TAG_MESSAGE_ORG_REMOVE = "MESSAGE_ORG_REMOVE";
	public static final String TAG_MESSAGE_INPUT_ERROR = "MESSAGE_INPUT_ERROR";

	/**
	 * Lists sixteen of the seventeen message tags above, in declaration order;
	 * TAG_MESSAGE_INPUT_ERROR is not included, so code that walks this array will not see it.
	 */
	public static final String[] MESSAGE_TAGS = new String[] {
			TAG_MESSAGE_FATAL,
			TAG_MESSAGE_FATAL_NOT_CONFIRM,
			TAG_MESSAGE_CERTIFICATION_ERROR,
			TAG_MESSAGE_ERROR,
			TAG_MESSAGE_WARNING,
			TAG_MESSAGE_WHITE_PAPER,
			TAG_MESSAGE_ALL_BLANK_PAGE,
			TAG_MESSAGE_PROTECT,
			TAG_MESSAGE_USER_CONFIRM,
			TAG_MESSAGE_SEND_JOB_STATE_ERROR,
			TAG_MESSAGE_JOB_USER_NOT_CONFIRM,
			TAG_MESSAGE_USER_NOT_CONFIRM,
			TAG_MESSAGE_CONTDOWN,
			TAG_MESSAGE_JOB_RESERVE,
			TAG_MESSAGE_AUTH,
			TAG_MESSAGE_ORG_REMOVE
		};

	/**
	 * Tags for the scan and print processing fragments; unlike the fragment tags above, their
	 * values carry no FRAGMENT_ prefix.
	 */
	public static final String TAG_SCAN_PROCESSING_FRAGMENT = "SCAN_PROCESSING_FRAGMENT";
	public static final String TAG_PRINT_PROCESSING_FRAGMENT = "PRINT_PROCESSING_FRAGMENT";

    SmartScanService getScanService();

    /**
     * Gives the scan attribute set, typed by the ssdk scan attribute API, alongside the service
     * from getScanService.
     */
    ScanServiceAttributeSet getScanServiceAttributes();

    DateUtil getDateUtil();

    boolean isShortcutMode();

}
