package jp.co.velralio.advop.smartscanner.ui.message;
import java.util.HashMap;
import java.util.Map;

public class MessageCreater {

 
 public static final String RET_FRAGMENT = "RET_FRAGMENT";
 public static final String RET_TAG = "RET_TAG";

 
 /**
  * Each ID_ value is the key text itself, so renaming a constant is harmless but changing its
  * string changes the key that gets stored or matched.
  */
 public static final String ID_REMAIN = "remaining_time_of_waiting_next_original";
 public static final String ID_DEST_NUM = "dest_num";
 public static final String ID_CANCEL_SENT_NUM = "cancel_sent_num";
 public static final String ID_MULTI_CANCEL_SENT_NUM = "multi_cancel_sent_num";
 public static final String ID_USER_NAME = "user_name";
 public static final String ID_TIME_OUT = "time_out";
 public static final String ID_DATE_UTIL = "date_util";

 public static final String ID_SCANNED_COUNT = "scanned_count";
 public static final String ID_ORIGINAL_SIZE_CUSTOM_X_RANGE = "original_size_custom_x_range";
 public static final String ID_ORIGINAL_SIZE_CUSTOM_Y_RANGE = "original_size_custom_y_range";
 public static final String ID_IS_CANCEL_PRINT_BUTTON = "is_cancel_print_button";
 public static final String ID_NEAREST_EXPIRATION_TIME = "nearest_expiration_time";
 public static final String ID_NEAREST_EXPIRATION_NAME = "nearest_expiration_name";
 public static final String ID_NEAREST_EXPIRATION_NO = "nearest_expiration_no";
 public static final String ID_EXPIRATION_ENTRYID_NUMBER = "expiration_entryid_number";
 public static final String ID_SINGLE_CANCEL_SENT_SENDER = "single_cancel_sent_sender";
 public static final String ID_SINGLE_CANCEL_SENT_FILE_NAME = "single_cancel_sent_file_name";
 public static final String ID_SENT_CANCEL_LIST = "sent_cancel_list";

 
 private static final String TAG = "SS:MG:MssgCrtr";

 
 /**
  * The public ARGS_ keys can be used by other classes; the private ARGS_ and ID_ keys can only be
  * used inside this class.
  */
 public static final String ARGS_FEEDBACK_TAG = "ARGS_FEEDBACK_TAG";
 public static final String ARGS_FEEDBACK_SADF_WAIT = "ARGS_FEEDBACK_SADF_WAIT";
 private static final String ARGS_FEEDBACK_PAPER_SIZE_ARRAY = "FEEDBACK_PAPER_SIZE_ARRAY";
 private static final String ARGS_FEEDBACK_PAPER_SIZE = "FEEDBACK_PAPER_SIZE";
 public static final String ARGS_FEEDBACK_REMAIN = "ARGS_FEEDBACK_REMAIN";
 private static final String ARGS_FEEDBACK_TRAY = "TEEDBACK_TRAY";
 private static final String ARGS_FEEDBACK_TITLE = "FEEDBACK_TITLE";
 private static final String ARGS_FEEDBACK_TEXT = "FEEDBACK_TEXT";
 private static final String ARGS_FEEDBACK_BODY = "FEEDBACK_BODY";
 private static final String ARGS_FEEDBACK_TYPE = "FEEDBACK_TYPE";
 private static final String ID_PAPER_SIZE = "paper_size";
 private static final String ID_RESET_ORIGINAL_COUNT = "reset_original_count";
 private static final String ID_TRAY_ID = "tray_id";
 private static final String ID_APLI_NAME = "apli_name";

 
 /**
  * Only the reference is final; the map's entries can still be added or removed, and as a static
  * field it is shared by every user of the class.
  */
 private static final HashMap<String, Integer> BUSY_APLI_MAP = new HashMap<>();
 // Assigned in the class's static initializer
 private static final HashMap<String, Integer> RESTRICT_ROLE_NAME_MAP;

 
 /**
  * These three maps are neither final nor initialised here, so each one keeps whatever value is
  * assigned to it later, and it can be replaced at any time.
  */
 private static Map<MessageId, Object> DialogMap;

 private static Map<MessageId, Object> TwoLineMap;

 private static Map<MessageId, Object> ScanDialogMap;
}
