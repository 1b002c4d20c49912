/*
 * Builds the scanner app's on-screen messages from a message id and the job status additional
 * info. Each id maps to a MessageBuilder entry in one of three static maps. The entry creates a
 * dialog or two-line builder, writes feedback values from the additional info into a Bundle, and
 * names a tag. createMessage looks the id up in DialogMap, then TwoLineMap, then ScanDialogMap. It
 * runs the entry's hooks in a fixed order, attaches the Bundle to the builder as event params and
 * returns the built fragment with its tag. setFeedback and setTwoLineFeedback later read the
 * FEEDBACK_* keys back out of that Bundle to render the values, so the key texts written by the
 * entries and read there must stay identical.
 */
package jp.co.velralio.advop.smartscanner.ui.message;

import java.util.HashMap;
import java.util.Map;
import android.os.Bundle;
import android.util.Pair;
import java.util.ArrayList;
import java.util.List;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartapp.ui.common.TwoLineFragment;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.util.DateUtil;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import java.util.Locale;
import jp.co.velralio.advop.smartapp.ui.widget.BlueDialog;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

/**
 * All members are static; the class is used only through its static methods and the maps its
 * static initializers fill when the class is first used.
 */
public class MessageCreater {

 
 /**
  * Key under which createMessage's result map holds the built Fragment. The value is null when the
  * entry's createMessage returned something other than a BlueDialogFragment.Builder or a
  * TwoLineFragment.Builder.
  */
 public static final String RET_FRAGMENT = "RET_FRAGMENT";
 /**
  * Key for the tag string from the entry's createTag. The value is null for an entry that does not
  * override createTag, because the base MessageBuilder returns null.
  */
 public static final String RET_TAG = "RET_TAG";

 
 /**
  * Public ids of values in the additional info. The entries read these same texts as string
  * literals rather than through the constants, so a renamed id must be changed in both places.
  * This one is the remaining-wait value that both countdown entries read with toString.
  */
 public static final String ID_REMAIN = "remaining_time_of_waiting_next_original";
 /**
  * Read by the three cannot-specify-number entries, which stop at the first InfoData that has a
  * value and append its toString to the message body.
  */
 public static final String ID_DEST_NUM = "dest_num";
 /**
  * Read with toString, so a number or a text both work; the first InfoData with a value supplies
  * it.
  */
 public static final String ID_CANCEL_SENT_NUM = "cancel_sent_num";
 /**
  * Unlike cancel_sent_num, this value is cast to String, so it must arrive as text.
  */
 public static final String ID_MULTI_CANCEL_SENT_NUM = "multi_cancel_sent_num";
 /**
  * Read in two ways: the remote-scan HDD entry takes the first element of the InfoData value list
  * whose id is user_name, while the certification entries call getValue with this key.
  */
 public static final String ID_USER_NAME = "user_name";
 /**
  * The two ever-wait entries parse this value as an int with Integer.valueOf of its toString and
  * pass it to the two-line builder's setTimeout.
  */
 public static final String ID_TIME_OUT = "time_out";
 /**
  * The value under this key is cast to DateUtil, not to a String. A DateUtil object is therefore
  * expected inside the additional info itself, next to the expiry time it formats.
  */
 public static final String ID_DATE_UTIL = "date_util";

 /**
  * Read with toString and copied into the bundle under this same text, outside the FEEDBACK_*
  * keys, so setFeedback does not render it.
  */
 public static final String ID_SCANNED_COUNT = "scanned_count";
 /**
  * Range values are cast to String; the size-too-small entry needs both this and the y range
  * before it writes feedback.
  */
 public static final String ID_ORIGINAL_SIZE_CUSTOM_X_RANGE = "original_size_custom_x_range";
 public static final String ID_ORIGINAL_SIZE_CUSTOM_Y_RANGE = "original_size_custom_y_range";
 /**
  * Only the presence of a value under this key matters; the entries never read the value before
  * adding the cancel-printing negative button.
  */
 public static final String ID_IS_CANCEL_PRINT_BUTTON = "is_cancel_print_button";
 /**
  * The expiry time is passed to DateUtil.getTimeFromRFC3339AddYear, and the returned pair is
  * joined into the shown text.
  */
 public static final String ID_NEAREST_EXPIRATION_TIME = "nearest_expiration_time";
 public static final String ID_NEAREST_EXPIRATION_NAME = "nearest_expiration_name";
 /**
  * Combined with the expiration name as number, three spaces, then name in the first multi-line
  * slot.
  */
 public static final String ID_NEAREST_EXPIRATION_NO = "nearest_expiration_no";
 /**
  * Fills the third multi-line slot in the group and not-performed certificate entries.
  */
 public static final String ID_EXPIRATION_ENTRYID_NUMBER = "expiration_entryid_number";
 public static final String ID_SINGLE_CANCEL_SENT_SENDER = "single_cancel_sent_sender";
 public static final String ID_SINGLE_CANCEL_SENT_FILE_NAME = "single_cancel_sent_file_name";
 /**
  * Its value is cast to List<String> and copied into a new ArrayList under
  * SENT_RESULT_CANCEL_LIST_KEY by both cancel-sending entries.
  */
 public static final String ID_SENT_CANCEL_LIST = "sent_cancel_list";

 
 /**
  * Same text as the first argument of every Logger.d call below, which pass it as a literal.
  */
 private static final String TAG = "SS:MG:MssgCrtr";

 
 /**
  * Bundle keys for the countdown entries. The entries write them as literals with the same text,
  * and setTwoLineFeedback does not read them.
  */
 public static final String ARGS_FEEDBACK_TAG = "ARGS_FEEDBACK_TAG";
 public static final String ARGS_FEEDBACK_SADF_WAIT = "ARGS_FEEDBACK_SADF_WAIT";
 /**
  * Holds the eight-slot String array written by createPeperSizeArray and read by the PAPER_LIST
  * branch of setFeedback.
  */
 private static final String ARGS_FEEDBACK_PAPER_SIZE_ARRAY = "FEEDBACK_PAPER_SIZE_ARRAY";
 private static final String ARGS_FEEDBACK_PAPER_SIZE = "FEEDBACK_PAPER_SIZE";
 /**
  * Holds the remaining-wait time as a string produced by toString.
  */
 public static final String ARGS_FEEDBACK_REMAIN = "ARGS_FEEDBACK_REMAIN";
 /**
  * The PAPER_END entries write, and setFeedback reads, the exact text TEEDBACK_TRAY, so any change
  * must be made at all three places together.
  */
 private static final String ARGS_FEEDBACK_TRAY = "TEEDBACK_TRAY";
 /**
  * FEEDBACK_TYPE selects the render branch; TITLE, TEXT and BODY carry its data. TEXT may be a
  * String, a String[] or an Integer resource id, depending on the type and the entry.
  */
 private static final String ARGS_FEEDBACK_TITLE = "FEEDBACK_TITLE";
 private static final String ARGS_FEEDBACK_TEXT = "FEEDBACK_TEXT";
 /**
  * Read only by the BODY branch of setFeedback, which resolves it as a string resource and appends
  * FEEDBACK_TEXT.
  */
 private static final String ARGS_FEEDBACK_BODY = "FEEDBACK_BODY";
 /**
  * Its int value picks a case in setFeedback or setTwoLineFeedback; a bundle without it is left
  * unrendered by both.
  */
 private static final String ARGS_FEEDBACK_TYPE = "FEEDBACK_TYPE";
 private static final String ID_PAPER_SIZE = "paper_size";
 /**
  * The first element of its value list is the count that the back-original entries show.
  */
 private static final String ID_RESET_ORIGINAL_COUNT = "reset_original_count";
 /**
  * Tray id text such as tray3, turned into a label resource by getTrayIdRes.
  */
 private static final String ID_TRAY_ID = "tray_id";
 /**
  * The first element of its value list is looked up in BUSY_APLI_MAP by the busy-machine entry.
  */
 private static final String ID_APLI_NAME = "apli_name";

 

 
 /**
  * Per-id message entries. The values are typed Object, but createMessage casts each one to
  * MessageBuilder, so only MessageBuilder instances may be stored. The map is assigned once in the
  * static block below.
  */
 private static Map<MessageId, Object> DialogMap;

 /**
  * Searched second by createMessage, after DialogMap; most of its entries create TwoLineFragment
  * builders.
  */
 private static Map<MessageId, Object> TwoLineMap;

 /**
  * Searched last. It holds both dialog and two-line builders, which createMessage tells apart by
  * instanceof and not by which map they came from.
  */
 private static Map<MessageId, Object> ScanDialogMap;

    /**
     * Maps an "apli_name" value reported for a busy machine to the string resource naming that
     * function. Both "fax_apl" and "remote_fax_apl" map to the same fax string. Names missing from
     * this map make MSG_SCN_RBUSY_O_APL keep its default message.
     * Only the reference is final; the map's entries can still be added or removed, and as a static
     * field it is shared by every user of the class.
     */
    private static final HashMap<String, Integer> BUSY_APLI_MAP = new HashMap<String, Integer>();
    static {
        // Keys are matched with equals on the exact apli_name text, so letter case must agree; for
        // example Copy_apl would not be found.
        BUSY_APLI_MAP.put("copy_apl", R.string.txid_scmn_d_app_copy);
        BUSY_APLI_MAP.put("document_box_apl", R.string.txid_scmn_d_app_dbox);
        BUSY_APLI_MAP.put("fax_apl", R.string.txid_scmn_d_app_fax);
        BUSY_APLI_MAP.put("printer_apl", R.string.txid_scmn_d_app_printer);
        BUSY_APLI_MAP.put("scanner_apl", R.string.txid_scmn_d_app_scanner);
        BUSY_APLI_MAP.put("remote_fax_apl", R.string.txid_scmn_d_app_fax);
    }

    /**
     * Maps a user_name value to the string resource for a known role. Names not listed are shown
     * as their raw text by the two certification entries.
     */
    private static final HashMap<String, Integer> RESTRICT_ROLE_NAME_MAP = new HashMap<>();
    // Assigned in the class's static initializer
    static {
        // Keyed by the exact user_name text. For example, a user_name of supervisor shows the
        // supervisor role string in place of the word itself.
        RESTRICT_ROLE_NAME_MAP.put("machine_administrator",
                R.string.txid_scmn_d_addinfo_restrict_machine_administrator);
        RESTRICT_ROLE_NAME_MAP.put("user_administrator",
                R.string.txid_scmn_d_addinfo_restrict_user_administrator);
        RESTRICT_ROLE_NAME_MAP.put("file_administrator",
                R.string.txid_scmn_d_addinfo_restrict_file_administrator);
        RESTRICT_ROLE_NAME_MAP.put("network_administrator",
                R.string.txid_scmn_d_addinfo_restrict_network_administrator);
        RESTRICT_ROLE_NAME_MAP.put("supervisor",
                R.string.txid_scmn_d_addinfo_restrict_supervisor);

    }

    /**
     * Base for every map entry, with no-op defaults. An entry overrides only the hooks it needs.
     * createMessage returns Object because entries hand back either a BlueDialogFragment.Builder
     * or a TwoLineFragment.Builder, so callers must cast to the right type.
     * The default builder returns null for everything, so an entry that does not override
     * createMessage produces no fragment.
     */
    static class MessageBuilder {

        Object createMessage() {
            return null;
        }

        /**
         * Runs right after createMessage, and builder is that call's result, so an override may
         * cast it and add buttons. Values written to the bundle become the builder's event params.
         */
        void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {

        }

        /**
         * Called only when createMessage returned a BlueDialogFragment.Builder, and after
         * createFeedback. Two-line entries never reach it.
         */
        void createAuthDialog(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final BlueDialogFragment.Builder builder) {

        }

        /**
         * Returned to callers under RET_TAG; the inherited null is what every entry without an
         * override yields.
         */
        String createTag() {
            return null;
        }
    }


    static {
        // All three maps are created and filled in this one static block, so they are complete
        // before any static method of the class can run.
        DialogMap = new HashMap<>();
        // msg_scn_secu_deli_err_g03
        DialogMap.put(MessageId.MSG_SCN_SECU_DELI_ERR_G03,
                new MessageBuilder() {
                    // No createFeedback override, so the bundle that createMessage attaches holds
                    // only the CREATE_DISP_MESSAGE_KEY id and, when saving, the stored copy.
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_smime_sig_problem_cannot_send)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    String createTag() {
                        // Returned as RET_TAG. The same MESSAGE_ERROR text is shared by most
                        // secure-delivery, certificate and send-limit dialogs in this map.
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_secu_deli_err_g04
        DialogMap.put(MessageId.MSG_SCN_SECU_DELI_ERR_G04,
                new MessageBuilder() {
                    Object createMessage() {
                        // Same shape as the G03 entry: one acknowledge button with no event id,
                        // and no feedback.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_smtp_auth_addr_and_admin_addr_mismatch)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_secu_deli_err_g01
        DialogMap.put(MessageId.MSG_SCN_SECU_DELI_ERR_G01,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_encrypted_dest_whitout_cert_or_invalid_cert)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_secu_deli_err_g02
        DialogMap.put(MessageId.MSG_SCN_SECU_DELI_ERR_G02,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_encrypted_dest_contain_usr_could_not_verified)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_secu_warning_coded_mail
        DialogMap.put(MessageId.MSG_SCN_SECU_WARNING_CODED_MAIL,
                new MessageBuilder() {
                    Object createMessage() {
                        // Two choices: the negative button sends UIEVENT_CLICK_CANCEL and the
                        // positive sends UIEVENT_CLICK_CONTINUE, unlike the send-limit dialogs
                        // below, whose positive button sends UIEVENT_CLICK_END.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_some_dest_auto_encrypted)
                                .setNegativeButton(R.string.txid_scan_d_cancel_sending, ScanUIEventId.UIEVENT_CLICK_CANCEL, true)
                                .setPositiveButton(R.string.txid_scan_d_send, ScanUIEventId.UIEVENT_CLICK_CONTINUE, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_deli_page_full_send
        DialogMap.put(MessageId.MSG_SCN_DELI_PAGE_FULL_SEND,
                new MessageBuilder() {
                    Object createMessage() {
                        // isNotifyErrJobStateMsg lists this id, so createMessage also sets the
                        // error app state on this dialog before building it.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_page_full_send)
                                .setNegativeButton(R.string.txid_scan_d_cancel_sending, ScanUIEventId.UIEVENT_CLICK_CANCEL, true)
                                .setPositiveButton(R.string.txid_scan_d_send, ScanUIEventId.UIEVENT_CLICK_END, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_back_org_sheet_num
        DialogMap.put(MessageId.MSG_SCN_BACK_ORG_SHEET_NUM,
                new MessageBuilder() {
                    Object createMessage() {
                        // The same string resource is used again as FEEDBACK_BODY. When a count is
                        // present, setFeedback replaces this message with that string followed by
                        // the count.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_back_org_sheet_num_adf_start)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    // Scans every InfoData for reset_original_count and keeps the first element of
                    // the last matching list. For example, a value list holding 3 gives count 3.
                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        String count = null;
                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            List<String> list = data.getValue();
                            // The id and the value list are checked together; a matching id with
                            // no list leaves count unchanged.
                            if("reset_original_count".equals(data.getId()) && list != null) {
                                count = list.get(0);
                            }
                        }

                        // Logs the count, including when it is still null, under the class tag.
                        Logger.d("SS:MG:MssgCrtr", "msg_scn_back_org_sheet_num count:" + count);

                        // Without a count, the bundle gets no FEEDBACK_TYPE, so setFeedback leaves
                        // the dialog's own message in place.
                        if(count != null) {
                            bundle.putInt("FEEDBACK_TYPE", BlueDialog.FEEDBACK_TYPE_BODY);
                            bundle.putInt("FEEDBACK_BODY", R.string.txid_scan_d_back_org_sheet_num_adf_start);
                            // The BODY branch of setFeedback builds the body plus this text with
                            // no separator, so a count of 3 shows as the message string with 3
                            // appended.
                            bundle.putString("FEEDBACK_TEXT", count);
                        }
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_deli_mem_full_cancel
                DialogMap.put(MessageId.MSG_SCN_DELI_MEM_FULL_CANCEL,
                new MessageBuilder() {
                    Object createMessage() {
                        // Listed in isNotifyErrJobStateMsg, so it gets the error app state even
                        // though it adds no feedback.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_mem_full_cancel)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_deli_mem_full_req_send
        DialogMap.put(MessageId.MSG_SCN_DELI_MEM_FULL_REQ_SEND,
                new MessageBuilder() {
                    Object createMessage() {
                        // Cancel and send choices: UIEVENT_CLICK_CANCEL on the negative button and
                        // UIEVENT_CLICK_END on the positive one, as in the page-full dialog above.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_mem_full_req_send)
                                .setNegativeButton(R.string.txid_scan_d_cancel_sending, ScanUIEventId.UIEVENT_CLICK_CANCEL, true)
                                .setPositiveButton(R.string.txid_scan_d_send, ScanUIEventId.UIEVENT_CLICK_END, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_deli_mail_limit_req_send_cer
        DialogMap.put(MessageId.MSG_SCN_DELI_MAIL_LIMIT_REQ_SEND_CER,
                new MessageBuilder() {
                    Object createMessage() {
                        // Also in isNotifyErrJobStateMsg, like the non-CER mail-limit dialog
                        // further down, which uses the same buttons.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_mail_limit_req_send_cer)
                                .setNegativeButton(R.string.txid_scan_d_cancel_sending, ScanUIEventId.UIEVENT_CLICK_CANCEL, true)
                                .setPositiveButton(R.string.txid_scan_d_send, ScanUIEventId.UIEVENT_CLICK_END, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_deli_file_size_full_cancel
        DialogMap.put(MessageId.MSG_SCN_DELI_FILE_SIZE_FULL_CANCEL,
                new MessageBuilder() {
                    Object createMessage() {
                        // A single acknowledge button without an event; it is listed among the
                        // notify-error ids, so it still gets the error app state.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_file_size_full_cancel_and_delete)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_deli_mail_size_over
        DialogMap.put(MessageId.MSG_SCN_DELI_MAIL_SIZE_OVER,
                new MessageBuilder() {
                    Object createMessage() {
                        // Listed in both isNotifyErrJobStateMsg and isSendJobStateErrorMsg. The
                        // first check already sets the error state, so the else-if for the second
                        // list is not reached for this id.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_mail_size_over)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_SEND_CONFIRM, true);
                    }

                    String createTag() {
                        // MESSAGE_SEND_JOB_STATE_ERROR marks the entries whose button sends
                        // UIEVENT_SEND_CONFIRM and, in most cases, whose feedback copies a job id.
                        return "MESSAGE_SEND_JOB_STATE_ERROR";
                    }

                    // Writes JOBID once per InfoData, so the value from the last InfoData is what
                    // remains. It is a plain bundle value, not a FEEDBACK_* key, so setFeedback
                    // never renders it; it travels only in the event params.
                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            bundle.putString("JOBID", (String) data.getValue("JOBID"));
                        }
                    }
                });

        // msg_scn_deli_mail_size_over_cer
        DialogMap.put(MessageId.MSG_SCN_DELI_MAIL_SIZE_OVER_CER,
                new MessageBuilder() {
                    // The certificate variant of the mail-size dialog, with the same button event,
                    // tag and job id feedback.
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_mail_size_over_cer)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_SEND_CONFIRM, true);
                    }

                    String createTag() {
                        return "MESSAGE_SEND_JOB_STATE_ERROR";
                    }

                    // Same job id copy as the non-certificate mail-size entry; the last InfoData's
                    // JOBID stays in the bundle.
                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            bundle.putString("JOBID", (String) data.getValue("JOBID"));
                        }
                    }
                });

        // msg_scn_deli_buffer_full_cancel
        DialogMap.put(MessageId.MSG_SCN_DELI_BUFFER_FULL_CANCEL,
                new MessageBuilder() {
                    Object createMessage() {
                        // Listed in isSendJobStateErrorMsg, which sets the error app state when
                        // createMessage builds it.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_buffer_full_cancel)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_SEND_CONFIRM, true);
                    }

                    String createTag() {
                        return "MESSAGE_SEND_JOB_STATE_ERROR";
                    }

                    // The job id is cast to String, so the value under JOBID must be text.
                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            bundle.putString("JOBID", (String) data.getValue("JOBID"));
                        }
                    }
                });

        // msg_scn_deli_host_error
        DialogMap.put(MessageId.MSG_SCN_DELI_HOST_ERROR,
                new MessageBuilder() {
                    Object createMessage() {
                        // The host-error dialog sends UIEVENT_SEND_CONFIRM and carries the job id,
                        // while the retry variant below does neither.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_send_err_check_send_result)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_SEND_CONFIRM, true);
                    }

                    String createTag() {
                        return "MESSAGE_SEND_JOB_STATE_ERROR";
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            bundle.putString("JOBID", (String) data.getValue("JOBID"));
                        }
                    }
                });

        // msg_scn_deli_host_error_retry
        DialogMap.put(MessageId.MSG_SCN_DELI_HOST_ERROR_RETRY,
                new MessageBuilder() {
                    Object createMessage() {
                        // Shares the send-job-state tag and the error app state, but has no job id
                        // feedback and no event on its button.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_send_err_retry_check_send_result)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    String createTag() {
                        return "MESSAGE_SEND_JOB_STATE_ERROR";
                    }
                });

        // msg_scn_deli_send_err
        DialogMap.put(MessageId.MSG_SCN_DELI_SEND_ERR,
                new MessageBuilder() {
                    Object createMessage() {
                        // Error dialog for a failed send, with the send-confirm event and a job id
                        // copy like the other send-job-state entries.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_send_err_check_dest)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_SEND_CONFIRM, true);
                    }

                    String createTag() {
                        return "MESSAGE_SEND_JOB_STATE_ERROR";
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            bundle.putString("JOBID", (String) data.getValue("JOBID"));
                        }
                    }
                });

        // msg_scn_deli_spool_file_full
        DialogMap.put(MessageId.MSG_SCN_DELI_SPOOL_FILE_FULL,
                new MessageBuilder() {
                    Object createMessage() {
                        // Spool-file-full uses MESSAGE_ERROR and carries no job id, unlike the
                        // HDD-full send error below.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_spool_file_full)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_deli_cnct_err
        DialogMap.put(MessageId.MSG_SCN_DELI_CNCT_ERR,
                new MessageBuilder() {
                    Object createMessage() {
                        // Connection-error dialog; isSendJobStateErrorMsg lists it, so it gets the
                        // error app state.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_cnct_err)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_SEND_CONFIRM, true);
                    }

                    String createTag() {
                        return "MESSAGE_SEND_JOB_STATE_ERROR";
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            bundle.putString("JOBID", (String) data.getValue("JOBID"));
                        }
                    }
                });

        // msg_scn_deli_hdd_full
        DialogMap.put(MessageId.MSG_SCN_DELI_HDD_FULL,
                new MessageBuilder() {
                    Object createMessage() {
                        // HDD-full during delivery: the send-confirm event, the job id and the
                        // error app state, as for the other send errors.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_hdd_full)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_SEND_CONFIRM, true);
                    }

                    String createTag() {
                        return "MESSAGE_SEND_JOB_STATE_ERROR";
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            bundle.putString("JOBID", (String) data.getValue("JOBID"));
                        }
                    }
                });

        // msg_scn_capture_file_max
        DialogMap.put(MessageId.MSG_SCN_CAPTURE_FILE_MAX,
                new MessageBuilder() {
                    Object createMessage() {
                        // Capture-file-max error: one acknowledge button, no feedback and no app
                        // state change.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_scn_capture_file_max)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_deli_pageno_limit_cancel
        DialogMap.put(MessageId.MSG_SCN_DELI_PAGENO_LIMIT_CANCEL,
                new MessageBuilder() {
                    Object createMessage() {
                        // Distinct from the page-number-limit send dialog below, which offers stop
                        // and send choices.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_pageno_limit_cannot_send)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_logout_org_end_copy
        DialogMap.put(MessageId.MSG_SCN_LOGOUT_ORG_END_COPY,
                new MessageBuilder() {
                    Object createMessage() {
                        // Message shown at logout; a single acknowledge button without an event.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_logout_org_end_scan)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_remote_scan_wait_org_remove
        DialogMap.put(MessageId.MSG_SCN_REMOTE_SCAN_WAIT_ORG_REMOVE,
                new MessageBuilder() {
                    Object createMessage() {
                        // Returns the MESSAGE_USER_CONFIRM tag and has an acknowledge button,
                        // unlike the init and org-remove dialogs that follow, which have no
                        // buttons.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_remote_scan_wait_org_remove)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scn_remote_scan_init_org_remove
        DialogMap.put(MessageId.MSG_SCN_REMOTE_SCAN_INIT_ORG_REMOVE,
                new MessageBuilder() {
                    Object createMessage() {
                        // Built with a message only and no buttons, as is MSG_SCN_ORG_REMOVE
                        // below; both return the MESSAGE_ORG_REMOVE tag.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_remote_scan_init_org_remove);
                    }

                    String createTag() {
                        return "MESSAGE_ORG_REMOVE";
                    }
                });

        // msg_scn_org_remove
        DialogMap.put(MessageId.MSG_SCN_ORG_REMOVE,
                new MessageBuilder() {
                    Object createMessage() {
                        // A message-only dialog; nothing in this entry sets a button, a buzzer or
                        // feedback.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_org_remove);
                    }

                    String createTag() {
                        return "MESSAGE_ORG_REMOVE";
                    }
                });

        // msg_scn_sp_exit_remove
        DialogMap.put(MessageId.MSG_SCN_SP_EXIT_REMOVE,
                new MessageBuilder() {
                    Object createMessage() {
                        // Starts without buttons. createFeedback may add the cancel-printing
                        // button, which is why createMessage must run before createFeedback.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_sp_auto_exit_remove);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            // Only presence is tested. Each matching InfoData repeats the same
                            // setNegativeButton call with the same arguments, so two matches still
                            // leave one cancel-printing button.
                            if(data.getValue("is_cancel_print_button") != null) {
                                ((BlueDialogFragment.Builder) builder).setNegativeButton(R.string.txid_scan_d_bt_cancel_printing,
                                        ScanUIEventId.UIEVENT_CANCEL_SENT_RESULT_PRINTING, true);
                            }
                        }
                    }
                });

        // msg_scn_white_paper
        DialogMap.put(MessageId.MSG_SCN_WHITE_PAPER,
                new MessageBuilder() {
                    Object createMessage() {
                        // Its MESSAGE_WHITE_PAPER tag is used by no other entry here.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_scan_white_paper)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    String createTag() {
                        return "MESSAGE_WHITE_PAPER";
                    }
                });

        // msg_scn_remote_scan_transfer_hdd_full
        DialogMap.put(MessageId.MSG_SCN_REMOTE_SCAN_TRANSFER_HDD_FULL,
                new MessageBuilder() {
                    Object createMessage() {
                        // Message-only dialog; createFeedback may turn it into body-plus-user-name
                        // text.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_remote_scan_transfer_hdd_full);
                    }

                    // Takes the first element of the user_name value list, matched by InfoData id
                    // rather than by key lookup. The last match wins; with no match, the plain
                    // message stays.
                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        String userName = null;

                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {

                            List<String> list = data.getValue();

                            if ("user_name".equals(data.getId()) && list != null) {
                                userName = list.get(0);
                            }
                        }
                        if(userName != null) {
                            // Body type, so setFeedback shows this same message string followed
                            // directly by the user name.
                            bundle.putInt("FEEDBACK_TYPE", BlueDialog.FEEDBACK_TYPE_BODY);
                            bundle.putInt("FEEDBACK_BODY", R.string.txid_scan_d_remote_scan_transfer_hdd_full);
                            bundle.putString("FEEDBACK_TEXT", userName);
                        }
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_sp_print_limit
        DialogMap.put(MessageId.MSG_SCN_SP_PRINT_LIMIT,
                new MessageBuilder() {
                    Object createMessage() {
                        // Listed in both sent-result predicates. Its button sends
                        // UIEVENT_PRINTTING_SENT_RESULT_IDLE rather than having no event.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_sp_print_limit)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_PRINTTING_SENT_RESULT_IDLE, true);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // MSG_SCN_SP_AUTO_EXIT_REMOVE
        DialogMap.put(MessageId.MSG_SCN_SP_AUTO_EXIT_REMOVE,
                new MessageBuilder() {
                    Object createMessage() {
                        // Same message and cancel-printing logic as MSG_SCN_SP_EXIT_REMOVE; both
                        // ids appear in the sent-result predicates.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_sp_auto_exit_remove);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            // Only presence of the key is checked; any InfoData holding it adds
                            // the cancel-printing button.
                            if(data.getValue("is_cancel_print_button") != null) {
                                ((BlueDialogFragment.Builder) builder).setNegativeButton(R.string.txid_scan_d_bt_cancel_printing,
                                        ScanUIEventId.UIEVENT_CANCEL_SENT_RESULT_PRINTING, true);
                            }
                        }
                    }
                });

        // msg_scn_deli_print_reset_tray_unit
        DialogMap.put(MessageId.MSG_SCN_DELI_PRINT_RESET_TRAY_UNIT,
                new MessageBuilder() {
                    Object createMessage() {
                        // Message-only, with the same text as the automatic variant below; the
                        // cancel-printing button is added by feedback when requested.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_cannot_print_not_set_tray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            // Adds UIEVENT_CANCEL_SENT_RESULT_PRINTING as the negative button when
                            // any InfoData holds is_cancel_print_button.
                            if(data.getValue("is_cancel_print_button") != null) {
                                ((BlueDialogFragment.Builder) builder).setNegativeButton(R.string.txid_scan_d_bt_cancel_printing,
                                        ScanUIEventId.UIEVENT_CANCEL_SENT_RESULT_PRINTING, true);
                            }
                        }
                    }
                });

        // msg_scn_deli_auto_print_reset_tray_unit
        DialogMap.put(MessageId.MSG_SCN_DELI_AUTO_PRINT_RESET_TRAY_UNIT,
                new MessageBuilder() {
                    Object createMessage() {
                        // Shares the tray-unit message with the manual variant; both are in
                        // isSentResultPrintErrMsg.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_cannot_print_not_set_tray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            if(data.getValue("is_cancel_print_button") != null) {
                                ((BlueDialogFragment.Builder) builder).setNegativeButton(R.string.txid_scan_d_bt_cancel_printing,
                                        ScanUIEventId.UIEVENT_CANCEL_SENT_RESULT_PRINTING, true);
                            }
                        }
                    }
                });

        // msg_scn_sp_linger_stpl_key_reset
        DialogMap.put(MessageId.MSG_SCN_SP_LINGER_STPL_KEY_RESET,
                new MessageBuilder() {
                    Object createMessage() {
                        // Its only button is placed in the negative slot, unlike the other
                        // single-button dialogs, which use the positive slot.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_sp_linger_stpl_key_reset)
                                .setNegativeButton(R.string.txid_scmn_b_007, null, true);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_pdf_signature_cert_err
        DialogMap.put(MessageId.MSG_SCN_PDF_SIGNATURE_CERT_ERR,
                new MessageBuilder() {
                    Object createMessage() {
                        // The buzzer is requested with 1, the argument every buzzer-enabled entry
                        // in this class passes. The button reports
                        // UIEVENT_NOT_SELECTED_DIGITAL_SIGNATURE.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_pdf_sig_cert_problem_cannot_set_sig)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_NOT_SELECTED_DIGITAL_SIGNATURE, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_smime_sig_outside_term_cannot_send
        DialogMap.put(MessageId.MSG_SCN_SECU_SMIME_CERT_OUTSIDE_TERM,
                new MessageBuilder() {
                    Object createMessage() {
                        // S/MIME certificate out of term: an acknowledge button only, no buzzer
                        // and no feedback.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_smime_sig_outside_term_cannot_send)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_scan_all_blank_page
        DialogMap.put(MessageId.MSG_SCN_SCAN_ALL_BLANK_PAGE,
                new MessageBuilder() {
                    Object createMessage() {
                        // Has its own MESSAGE_ALL_BLANK_PAGE tag, but isSendJobStateErrorMsg lists
                        // it, so it gets the error app state and a job id copy.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_scan_all_blank_page)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_SEND_CONFIRM, true);
                    }

                    String createTag() {
                        return "MESSAGE_ALL_BLANK_PAGE";
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            bundle.putString("JOBID", (String) data.getValue("JOBID"));
                        }
                    }
                });

        // msg_scn_secu_warning_folder
        DialogMap.put(MessageId.MSG_SCN_SECU_WARNING_FOLDER,
                new MessageBuilder() {
                    Object createMessage() {
                        // Same button events as the coded-mail warning: cancel on the negative
                        // button and continue on the positive one.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_secu_warning_folder)
                        .setNegativeButton(R.string.txid_scan_d_cancel_sending, ScanUIEventId.UIEVENT_CLICK_CANCEL, true)
                                .setPositiveButton(R.string.txid_scan_d_send, ScanUIEventId.UIEVENT_CLICK_CONTINUE, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_scan_job_stop
        DialogMap.put(MessageId.MSG_SCN_SCAN_JOB_STOP,
                new MessageBuilder() {
                    Object createMessage() {
                        // Button roles are reversed compared with the send dialogs: the negative
                        // button continues with UIEVENT_CLICK_CONTINUE and the positive button
                        // stops with UIEVENT_CLICK_CANCEL.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_scan_job_stop)
                                .setNegativeButton(R.string.txid_scan_d_continue, ScanUIEventId.UIEVENT_CLICK_CONTINUE, true)
                                .setPositiveButton(R.string.txid_scan_d_stop, ScanUIEventId.UIEVENT_CLICK_CANCEL, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_deli_mail_limit_req_send
        DialogMap.put(MessageId.MSG_SCN_DELI_MAIL_LIMIT_REQ_SEND,
                new MessageBuilder() {
                    Object createMessage() {
                        // Non-certificate mail-limit dialog; its buttons match the CER variant and
                        // it is in isNotifyErrJobStateMsg.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_mail_limit_req_send)
                                .setNegativeButton(R.string.txid_scan_d_cancel_sending, ScanUIEventId.UIEVENT_CLICK_CANCEL, true)
                                .setPositiveButton(R.string.txid_scan_d_send, ScanUIEventId.UIEVENT_CLICK_END, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_scan_hdd_error
        DialogMap.put(MessageId.MSG_SCN_SCAN_HDD_ERROR,
                new MessageBuilder() {
                    Object createMessage() {
                        // No buttons, only a message and the buzzer; its tag is
                        // MESSAGE_USER_NOT_CONFIRM.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_cannot_use_scan_not_hdd)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_deli_certifi_err
        DialogMap.put(MessageId.MSG_SCN_DELI_CERTIFI_ERR,
                new MessageBuilder() {
                    Object createMessage() {
                        // Certificate error while sending: the send-confirm event, the job id copy
                        // and the error app state.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_certifi_err)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_SEND_CONFIRM, true);
                    }

                    String createTag() {
                        return "MESSAGE_SEND_JOB_STATE_ERROR";
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            bundle.putString("JOBID", (String) data.getValue("JOBID"));
                        }
                    }
                });

        // msg_scn_deli_pageno_limit_send
        DialogMap.put(MessageId.MSG_SCN_DELI_PAGENO_LIMIT_SEND,
                new MessageBuilder() {
                    Object createMessage() {
                        // Stop and send choices; the negative button uses the stop text with
                        // UIEVENT_CLICK_CANCEL.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_pageno_limit_send)
                                .setNegativeButton(R.string.txid_scan_d_stop, ScanUIEventId.UIEVENT_CLICK_CANCEL, true)
                                .setPositiveButton(R.string.txid_scan_d_send, ScanUIEventId.UIEVENT_CLICK_END, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_deli_server_error
        DialogMap.put(MessageId.MSG_SCN_DELI_SERVER_ERROR,
                new MessageBuilder() {
                    Object createMessage() {
                        // No buttons. Its tag, MESSAGE_JOB_USER_NOT_CONFIRM, is used by no other
                        // entry.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_cannot_use_scan_contact_admin)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_JOB_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_scan_doc_div_send_storage
        DialogMap.put(MessageId.MSG_SCN_SCAN_DOC_DIV_SEND_STORAGE,
                new MessageBuilder() {
                    Object createMessage() {
                        // Same choices as the page-number-limit send dialog; listed in
                        // isNotifyErrJobStateMsg.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_divide_doc_fail_send_or_cancel)
                                .setNegativeButton(R.string.txid_scan_d_stop, ScanUIEventId.UIEVENT_CLICK_CANCEL, true)
                                .setPositiveButton(R.string.txid_scan_d_send, ScanUIEventId.UIEVENT_CLICK_END, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // MSG_SCN_SP_AUTO_PAPER_EMPTY_ROLL
        DialogMap.put(MessageId.MSG_SCN_SP_AUTO_PAPER_EMPTY_ROLL,
                new MessageBuilder() {
                    Object createMessage() {
                        // Uses the tray-paper-empty text, while the five other paper-empty entries
                        // below use the auto-paper-empty text.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_sp_tray_paper_empty);
                    }

                    // createPeperSizeArray always sets FEEDBACK_TYPE to PAPER_LIST, even when no
                    // paper_size entry exists, so setFeedback then adds a list with no sizes.
                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        createPeperSizeArray(additionalInfo, bundle);
                        for (GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            if (data.getValue("is_cancel_print_button") != null) {
                                ((BlueDialogFragment.Builder) builder).setNegativeButton(R.string.txid_scan_d_bt_cancel_printing,
                                        ScanUIEventId.UIEVENT_CANCEL_SENT_RESULT_PRINTING, true);
                            }
                        }
                    }
                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // MSG_SCN_SP_PAPER_EMPTY_ROLL
        DialogMap.put(MessageId.MSG_SCN_SP_PAPER_EMPTY_ROLL,
                new MessageBuilder() {
                    Object createMessage() {
                        // Same message, feedback and tag as the other paper-empty entries; the id
                        // differs only for the sent-result predicates.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_sp_auto_paper_empty);
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        // Paper sizes go into FEEDBACK_PAPER_SIZE_ARRAY first, then the loop may
                        // add the cancel-printing button; the two steps touch different objects,
                        // so their order does not matter.
                        createPeperSizeArray(additionalInfo, bundle);
                        for (GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            if (data.getValue("is_cancel_print_button") != null) {
                                ((BlueDialogFragment.Builder) builder).setNegativeButton(R.string.txid_scan_d_bt_cancel_printing,
                                        ScanUIEventId.UIEVENT_CANCEL_SENT_RESULT_PRINTING, true);
                            }
                        }
                    }
                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // MSG_SCN_SP_AUTO_PAPER_EMPTY
        DialogMap.put(MessageId.MSG_SCN_SP_AUTO_PAPER_EMPTY,
                new MessageBuilder() {
                    Object createMessage() {
                        // Automatic paper-empty dialog; listed in both sent-result predicates.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_sp_auto_paper_empty);
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        createPeperSizeArray(additionalInfo, bundle);
                        for (GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            if (data.getValue("is_cancel_print_button") != null) {
                                ((BlueDialogFragment.Builder) builder).setNegativeButton(R.string.txid_scan_d_bt_cancel_printing,
                                        ScanUIEventId.UIEVENT_CANCEL_SENT_RESULT_PRINTING, true);
                            }
                        }
                    }
                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // MSG_SCN_SP_AUTO_PAPER_EMPTY_MANTRAY
        DialogMap.put(MessageId.MSG_SCN_SP_AUTO_PAPER_EMPTY_MANTRAY,
                new MessageBuilder() {
                    Object createMessage() {
                        // Manual-tray variant with identical building steps.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_sp_auto_paper_empty);
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        createPeperSizeArray(additionalInfo, bundle);
                        for (GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            if (data.getValue("is_cancel_print_button") != null) {
                                ((BlueDialogFragment.Builder) builder).setNegativeButton(R.string.txid_scan_d_bt_cancel_printing,
                                        ScanUIEventId.UIEVENT_CANCEL_SENT_RESULT_PRINTING, true);
                            }
                        }
                    }
                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // MSG_SCN_SP_PAPER_EMPTY
        DialogMap.put(MessageId.MSG_SCN_SP_PAPER_EMPTY,
                new MessageBuilder() {
                    Object createMessage() {
                        // Non-automatic paper-empty dialog; its paper sizes and button come from
                        // feedback.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_sp_auto_paper_empty);
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        createPeperSizeArray(additionalInfo, bundle);
                        for (GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            if (data.getValue("is_cancel_print_button") != null) {
                                ((BlueDialogFragment.Builder) builder).setNegativeButton(R.string.txid_scan_d_bt_cancel_printing,
                                        ScanUIEventId.UIEVENT_CANCEL_SENT_RESULT_PRINTING, true);
                            }
                        }
                    }
                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // MSG_SCN_SP_PAPER_EMPTY_MANTRAY
        DialogMap.put(MessageId.MSG_SCN_SP_PAPER_EMPTY_MANTRAY,
                new MessageBuilder() {
                    Object createMessage() {
                        // Manual-tray, non-automatic variant; identical steps to the entries
                        // above.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_sp_auto_paper_empty);
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        createPeperSizeArray(additionalInfo, bundle);
                        for (GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            if (data.getValue("is_cancel_print_button") != null) {
                                ((BlueDialogFragment.Builder) builder).setNegativeButton(R.string.txid_scan_d_bt_cancel_printing,
                                        ScanUIEventId.UIEVENT_CANCEL_SENT_RESULT_PRINTING, true);
                            }
                        }
                    }
                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });
        // msg_scn_deli_set_sender
        DialogMap.put(MessageId.MSG_SCN_DELI_SET_SENDER,
                new MessageBuilder() {
                    Object createMessage() {
                        // Sender-missing error: a single acknowledge button without an event.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_set_sender)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });
        // msg_scn_pdf_signature_cert_outside_term_addr_cannot_select
        DialogMap.put(MessageId.MSG_SCN_PDF_SIGNATURE_CERT_OUTSIDE_TERM_ADDR_CANNOT_SELECT,
                new MessageBuilder() {
                    Object createMessage() {
                         // Destination cannot be selected because the signature certificate is out
                         // of term. The button reports UIEVENT_UPDATE_COMFIRM_NOT_SELECTED, and
                         // the buzzer is requested.
                         return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_pdf_sig_cert_outside_term_cannot_set_dest)
                                .setPositiveButton(R.string.txid_scmn_b_007,
                                        ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED, true)
                                .setOpenBuzzer(1);
                    }
                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });
        // msg_scn_pdf_sig_cert_expire_soon_select_dest
        DialogMap.put(MessageId.MSG_SCN_PDF_SIG_CERT_EXPIRE_SOON_SELECT_DEST,
                new MessageBuilder() {
                    Object createMessage() {
                        // Yes and no choices: yes sends UIEVENT_UPDATE_COMFIRM_SIGNATURE and no
                        // sends UIEVENT_UPDATE_COMFIRM_NOT_SELECTED. setAutoResetClose(true) is
                        // set on this two-choice dialog.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_pdf_sig_cert_expire_soon_select_dest)
                                .setPositiveButton(R.string.txid_scan_d_select_yes, ScanUIEventId.UIEVENT_UPDATE_COMFIRM_SIGNATURE, true)
                                .setNegativeButton(R.string.txid_scan_d_select_no, ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED, true)
                                .setOpenBuzzer(1)
                                .setAutoResetClose(true);
                    }
                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        String date            = null;
                        DateUtil  date_util = null;

                        // A null additional info is tolerated here; the loop is skipped and no
                        // feedback is written.
                        if(additionalInfo != null) {
                            for (GetJobStatusResponseBody.InfoData data : additionalInfo) {
                                // A value is taken from any InfoData that has it, and a later
                                // InfoData with the same key replaces it.
                                if( data.getValue("nearest_expiration_time") != null )
                                    date = (String) data.getValue("nearest_expiration_time");

                                // The DateUtil instance arrives inside the additional info itself,
                                // next to the time value it formats.
                                if( data.getValue("date_util") != null )
                                    date_util = (DateUtil) data.getValue("date_util");
                            }
                        }
                        if( (date != null) && (date_util != null) ) {
                            // The returned pair's first and second parts are joined with one
                            // space, so parts A and B are shown as A B.
                            Pair<String, String> datetime = date_util.getTimeFromRFC3339AddYear(date, 2, 2);
                            // A null pair leaves the bundle without FEEDBACK_TYPE, and the plain
                            // message is shown.
                            if(datetime != null) {
                                final String date_string = datetime.first + " " + datetime.second;
                                bundle.putInt("FEEDBACK_TYPE", BlueDialog.FEEDBACK_TYPE_BODY);
                                // Body type reuses the message resource, so setFeedback shows the
                                // message followed directly by the formatted expiry.
                                bundle.putInt("FEEDBACK_BODY", R.string.txid_scan_d_pdf_sig_cert_expire_soon_select_dest);
                                bundle.putString("FEEDBACK_TEXT", date_string);
                            }
                        }
                    }
                });

        // msg_scn_pdf_sig_cert_problem_cannot_set_dest
        DialogMap.put(MessageId.MSG_SCN_PDF_SIG_CERT_PROBLEM_CANNOT_SET_DEST,
                new MessageBuilder() {
                    Object createMessage() {
                        // Like the out-of-term destination error: the not-selected event and the
                        // buzzer.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_pdf_sig_cert_problem_cannot_set_dest)
                                .setPositiveButton(R.string.txid_scmn_b_007,
                                        ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });
        // msg_scn_pdf_signature_cert_outside_term
        DialogMap.put(MessageId.MSG_SCN_PDF_SIGNATURE_CERT_OUTSIDE_TERM,
                new MessageBuilder() {
                    Object createMessage() {
                        // Signature cannot be set because the certificate is out of term; the
                        // button reports UIEVENT_NOT_SELECTED_DIGITAL_SIGNATURE.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_pdf_sig_cert_outside_term_cannot_sig)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_NOT_SELECTED_DIGITAL_SIGNATURE, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });
        // msg_scn_pdf_signature_cert_outside_term_soon
        DialogMap.put(MessageId.MSG_SCN_PDF_SIGNATURE_CERT_OUTSIDE_TERM_SOON,
                new MessageBuilder() {
                    Object createMessage() {
                        // The no button keeps the not-selected signature event and the yes button
                        // selects the signature.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_pdf_sig_cert_expire_soon_set_sig)
                                .setNegativeButton(R.string.txid_scan_d_sig_no, ScanUIEventId.UIEVENT_NOT_SELECTED_DIGITAL_SIGNATURE, true)
                                .setPositiveButton(R.string.txid_scan_d_sig_yes, ScanUIEventId.UIEVENT_SELECTED_DIGITAL_SIGNATURE, true)
                                .setOpenBuzzer(1)
                                .setAutoResetClose(true);
                    }
                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                    // Same lookup and one-space join as the destination variant; only the body
                    // resource differs.
                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        String date            = null;
                        DateUtil  date_util = null;

                        if(additionalInfo != null) {
                            for (GetJobStatusResponseBody.InfoData data : additionalInfo) {
                                if( data.getValue("nearest_expiration_time") != null )
                                    date = (String) data.getValue("nearest_expiration_time");

                                if( data.getValue("date_util") != null )
                                    date_util = (DateUtil) data.getValue("date_util");
                            }
                        }
                        if( (date != null) && (date_util != null) ) {
                            Pair<String, String> datetime = date_util.getTimeFromRFC3339AddYear(date, 2, 2);
                            if(datetime != null) {
                                final String date_string = datetime.first + " " + datetime.second;
                                bundle.putInt("FEEDBACK_TYPE", BlueDialog.FEEDBACK_TYPE_BODY);
                                bundle.putInt("FEEDBACK_BODY", R.string.txid_scan_d_pdf_sig_cert_expire_soon_set_sig);
                                bundle.putString("FEEDBACK_TEXT", date_string);
                            }
                        }
                    }
                });

        //MSG_SCN_PDF_SIGNATURE_CERT_OUTSIDE_TERM_SEND_CANNOT_SELECT
        DialogMap.put(MessageId.MSG_SCN_PDF_SIGNATURE_CERT_OUTSIDE_TERM_SEND_CANNOT_SELECT,
                new MessageBuilder() {
                    Object createMessage() {
                        // Send refused because the signature certificate is out of term; one
                        // acknowledge button, no event.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_pdf_sig_cert_outside_term_cannot_send)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }
                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        //msg_scn_pdf_sig_cert_problem_cannot_send
        DialogMap.put(MessageId.MSG_SCN_PDF_SIGNATURE_CERT_ERR_SEND_CANNOT_SELECT,
                new MessageBuilder() {
                    Object createMessage() {
                        // Send refused because of a signature certificate problem; same shape as
                        // the out-of-term entry above.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_pdf_sig_cert_problem_cannot_send)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }
                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });
        //MSG_SCN_SECU_RCPT_CERT_OUTSIDE_TERM
        DialogMap.put(MessageId.MSG_SCN_SECU_RCPT_CERT_OUTSIDE_TERM,
                new MessageBuilder() {
                    Object createMessage() {
                        // Recipient certificate out of term; an acknowledge button only.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_dest_cert_outside_term_cannot_send)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }
                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_scan_size_too_small_use_glass
        DialogMap.put(MessageId.MSG_SCN_SCAN_SIZE_TOO_SMALL_USE_GLASS,
                new MessageBuilder() {
                    Object createMessage() {
                        // One acknowledge button plus the buzzer; feedback may add two range
                        // lines.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_scn_size_too_small_use_glass)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        String x = null;
                        String y = null;

                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            // Uses else-if, so an InfoData holding the x range is not checked for
                            // the y range; the two ranges are read from separate InfoData entries.
                            if( data.contains( "original_size_custom_x_range" ) ) {
                                x = (String) data.getValue("original_size_custom_x_range");
                            } else
                            if( data.contains( "original_size_custom_y_range" ) ) {
                                y = (String) data.getValue("original_size_custom_y_range");
                            }
                        }

                        final int[] titleArray = new int[]{R.string.txid_scan_d_original_size_x_range, R.string.txid_scan_d_original_size_y_range};
                        // Texts and titles are both ordered x-range then y-range.
                        // Index i of textArray is shown against index i of titleArray, so
                        // any reordering must keep the two arrays in step.
                        final String[] textArray = new String[]{x, y};
                        Logger.d("SS:MG:MssgCrtr", " msg_scn_scan_size_too_small_use_glass x:" + x + " y:" + y);
                        // Both ranges are needed. With either one missing, no feedback type is
                        // written and the dialog shows only its message.
                        if(x != null && y != null) {
                            // The MULTI_LINE branch of setFeedback pairs title i with text i,
                            // resolving each title id through getString.
                            bundle.putInt("FEEDBACK_TYPE", BlueDialog.FEEDBACK_TYPE_MULTI_LINE);
                            bundle.putIntArray("FEEDBACK_TITLE", titleArray);
                            bundle.putStringArray("FEEDBACK_TEXT", textArray);
                        }

                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scn_deli_res_printing
        DialogMap.put(MessageId.MSG_SCN_DELI_RES_PRINTING,
                new MessageBuilder() {
                    Object createMessage() {
                        // Message-only dialog shown while the send result prints; listed in
                        // isSentResultMsg but not in isSentResultPrintErrMsg.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_send_result_printing);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // MSG_SCN_DELI_AUTO_RES_PRINTING
        DialogMap.put(MessageId.MSG_SCN_DELI_AUTO_RES_PRINTING,
                new MessageBuilder() {
                    Object createMessage() {
                        // The automatic counterpart, likewise only in isSentResultMsg.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_auto_res_printing);
                    }
                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_back_org_sheet_num_address_select
        DialogMap.put( MessageId.MSG_SCN_BACK_ORG_SHEET_NUM_ADDRESS_SELECT,
                new MessageBuilder() {
                    Object createMessage() {
                        // Same count lookup as MSG_SCN_BACK_ORG_SHEET_NUM, but with the
                        // address-select message as both the message and the feedback body.
                        return new BlueDialogFragment.Builder()
                                .setMessage( R.string.txid_scan_d_back_org_sheet_num_address_select )
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true );
                    }

                    void createFeedback( final GetJobStatusResponseBody.AdditionalInfo addinfo,final Bundle bundle, Object builder) {
                        String count = null;
                        for(GetJobStatusResponseBody.InfoData data : addinfo) {
                            List<String> list = data.getValue();
                            // Keeps the first element of the last reset_original_count list; an id
                            // without a list is ignored.
                            if("reset_original_count".equals(data.getId()) && list != null) {
                                count = list.get(0);
                            }
                        }
                        Logger.d("SS:MG:MssgCrtr", " msg_scn_back_org_sheet_num_address_select count:" + count);
                        if( count != null ) {
                            bundle.putInt( "FEEDBACK_TYPE", BlueDialog.FEEDBACK_TYPE_BODY);
                            bundle.putInt( "FEEDBACK_BODY", R.string.txid_scan_d_back_org_sheet_num_address_select );
                            bundle.putString( "FEEDBACK_TEXT", count );
                        }
                    }
                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // MSG_SCN_SP_AUTO_PAPER_END
        DialogMap.put(MessageId.MSG_SCN_SP_AUTO_PAPER_END,
                new MessageBuilder() {
                    // Message-only; feedback can add a tray-and-paper line and the cancel-printing
                    // button.
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_sp_auto_paper_end);
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        String trayId = null;
                        String paperSize = null;
                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            List<String> list = data.getValue();
                            // tray_id and paper_size are matched by InfoData id, and the first
                            // element of each list is kept.
                            if("tray_id".equals(data.getId()) && list != null) {
                                trayId = list.get(0);
                            } else if("paper_size".equals(data.getId()) && list != null) {
                                paperSize = list.get(0);
                            } else if(data.getValue("is_cancel_print_button") != null) {
                                ((BlueDialogFragment.Builder) builder).setNegativeButton(R.string.txid_scan_d_bt_cancel_printing,
                                        ScanUIEventId.UIEVENT_CANCEL_SENT_RESULT_PRINTING, true);
                            }
                        }
                        // Both values are required. setFeedback then turns the tray text into a
                        // label with getTrayIdRes and the size into a text and icon with
                        // getPaperSizeData.
                        if (trayId != null && paperSize != null) {
                            bundle.putInt("FEEDBACK_TYPE", BlueDialog.FEEDBACK_TYPE_TRAY_PAPER);
                            // Written under TEEDBACK_TRAY, the exact key that the TRAY_PAPER
                            // branch of setFeedback reads.
                            bundle.putString("TEEDBACK_TRAY", trayId);
                            bundle.putString("FEEDBACK_PAPER_SIZE", paperSize);
                        }
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // MSG_SCN_SP_PAPER_END
        DialogMap.put(MessageId.MSG_SCN_SP_PAPER_END,
                new MessageBuilder() {
                    // Non-automatic paper-end dialog; same steps as the automatic variant.
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_sp_auto_paper_end);
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        String trayId = null;
                        String paperSize = null;
                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            List<String> list = data.getValue();
                            // Same tray and size extraction; a later matching InfoData replaces an
                            // earlier value.
                            if("tray_id".equals(data.getId()) && list != null) {
                                trayId = list.get(0);
                            } else if("paper_size".equals(data.getId()) && list != null) {
                                paperSize = list.get(0);
                            } else if(data.getValue("is_cancel_print_button") != null) {
                                ((BlueDialogFragment.Builder) builder).setNegativeButton(R.string.txid_scan_d_bt_cancel_printing,
                                        ScanUIEventId.UIEVENT_CANCEL_SENT_RESULT_PRINTING, true);
                            }
                        }
                        // With either value missing, no tray feedback is written, though the
                        // cancel button may still have been added.
                        if (trayId != null && paperSize != null) {
                            bundle.putInt("FEEDBACK_TYPE", BlueDialog.FEEDBACK_TYPE_TRAY_PAPER);
                            bundle.putString("TEEDBACK_TRAY", trayId);
                            bundle.putString("FEEDBACK_PAPER_SIZE", paperSize);
                        }
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_rbusy_o_apl
        DialogMap.put(MessageId.MSG_SCN_RBUSY_O_APL,
                new MessageBuilder() {
                    // The default text is shown unless the feedback recognises the busy function's
                    // name.
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_rbusy_o_apl_default)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }

                    // When the name is known, this replaces the dialog's message and adds a single
                    // title-and-text line.
                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        String value = null;
                        // Keeps the first list element of the last apli_name entry; an apli_name
                        // with no list leaves value unchanged.
                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            if ("apli_name".equals(data.getId())) {
                                List<String> list = data.getValue();
                                if(list != null) {
                                    value = list.get(0);
                                }
                            }
                        }
                        Logger.d("SS:MG:MssgCrtr", " msg_scn_rbusy_o_apl value:" + value);
                        // Example: apli_name scanner_apl is in BUSY_APLI_MAP, so the message
                        // switches to txid_scan_d_rbusy_o_apl and the text becomes
                        // txid_scmn_d_app_scanner. An unknown name keeps the default message and
                        // writes no feedback.
                        if(value != null && BUSY_APLI_MAP.containsKey(value)) {
                            ((BlueDialogFragment.Builder) builder).setMessage(R.string.txid_scan_d_rbusy_o_apl);
                            bundle.putInt("FEEDBACK_TYPE", BlueDialog.FEEDBACK_TYPE_SINGLE_LINE);
                            bundle.putInt("FEEDBACK_TITLE", R.string.txid_scan_d_rbusy_o_apl_title);
                            // The text is stored as an int resource id. The SINGLE_LINE branch of
                            // setFeedback checks for Integer and resolves it with getString.
                            bundle.putInt("FEEDBACK_TEXT", BUSY_APLI_MAP.get(value));
                        }
                    }
        });

        // msg_scn_smime_sig_outside_term_cannot_select
        DialogMap.put(MessageId.MSG_SCN_SMIME_SIG_OUTSIDE_TERM_CANNOT_SELECT,
                new MessageBuilder() {
                    Object createMessage() {
                        // S/MIME signature out of term during selection; the button reports the
                        // not-selected event and the buzzer is requested.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_smime_sig_outside_term_cannot_select)
                                .setPositiveButton(R.string.txid_scmn_b_007,
                                        ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_smime_sig_expire_soon_select
        DialogMap.put(MessageId.MSG_SCN_SMIME_SIG_EXPIRE_SOON_SELECT,
                new MessageBuilder() {
                    Object createMessage() {
                        // The no button is the not-selected event and the yes button the signature
                        // event; both close with setAutoResetClose(true).
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_smime_sig_expire_soon_select)
                                .setNegativeButton(R.string.txid_scan_d_select_no,
                                        ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED, true)
                                .setPositiveButton(R.string.txid_scan_d_select_yes, ScanUIEventId.UIEVENT_UPDATE_COMFIRM_SIGNATURE, true)
                                .setOpenBuzzer(1)
                                .setAutoResetClose(true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }

                    // Uses a single-line feedback with a fixed title rather than a body, so the
                    // message stays and one titled line shows the expiry.
                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        String date            = null;
                        DateUtil  date_util = null;

                        if(additionalInfo != null) {
                            for (GetJobStatusResponseBody.InfoData data : additionalInfo) {
                                if( data.getValue("nearest_expiration_time") != null )
                                    date = (String) data.getValue("nearest_expiration_time");

                                if( data.getValue("date_util") != null )
                                    date_util = (DateUtil) data.getValue("date_util");
                            }
                        }
                        if( (date != null) && (date_util != null) ) {
                            Pair<String, String> datetime = date_util.getTimeFromRFC3339AddYear(date, 2, 2);
                            if(datetime != null) {
                                // Parts joined with one space, as in the PDF signature entries.
                                final String date_string = datetime.first + " " + datetime.second;
                                final int date_title = R.string.txid_scan_d_cert_expire_soon_unit;
                                bundle.putInt("FEEDBACK_TYPE", BlueDialog.FEEDBACK_TYPE_SINGLE_LINE);
                                bundle.putInt("FEEDBACK_TITLE", date_title);
                                bundle.putString("FEEDBACK_TEXT", date_string);
                            }
                        }
                    }
                });

        // msg_scn_smime_sig_problem_cannot_select
        DialogMap.put(MessageId.MSG_SCN_SMIME_SIG_PROBLEM_CANNOT_SELECT,
                new MessageBuilder() {
                    Object createMessage() {
                        // S/MIME signature problem during selection: one acknowledge button with
                        // the not-selected event.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_smime_sig_problem_cannot_select)
                                .setPositiveButton(R.string.txid_scmn_b_007,
                                        ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_smime_sig_outside_term_cannot_sig
        DialogMap.put(MessageId.MSG_SCN_SMIME_SIG_OUTSIDE_TERM_CANNOT_SIG,
                new MessageBuilder() {
                    Object createMessage() {
                        // Reports UIEVENT_SECU_CANNOT_SIGNATURE rather than the not-selected event
                        // used by the selection variants.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_smime_sig_outside_term_cannot_sig)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_SECU_CANNOT_SIGNATURE, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_smime_sig_expire_soon_sig
        DialogMap.put(MessageId.MSG_SCN_SMIME_SIG_EXPIRE_SOON_SIG,
                new MessageBuilder() {
                    Object createMessage() {
                        // The no button reports that signing cannot go ahead; the yes button
                        // reports UIEVENT_UPDATE_SECU_SCREEN_COMFIRM_SIGNATURE.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_smime_sig_expire_soon_sig)
                                .setNegativeButton(R.string.txid_scan_d_sig_no, ScanUIEventId.UIEVENT_SECU_CANNOT_SIGNATURE, true)
                                .setPositiveButton(R.string.txid_scan_d_sig_yes, ScanUIEventId.UIEVENT_UPDATE_SECU_SCREEN_COMFIRM_SIGNATURE, true)
                                .setOpenBuzzer(1)
                                .setAutoResetClose(true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }

                    // Same time and DateUtil lookup and single-line output as the S/MIME select
                    // variant.
                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        String date            = null;
                        DateUtil  date_util = null;

                        if(additionalInfo != null) {
                            for (GetJobStatusResponseBody.InfoData data : additionalInfo) {
                                if( data.getValue("nearest_expiration_time") != null )
                                    date = (String) data.getValue("nearest_expiration_time");

                                if( data.getValue("date_util") != null )
                                    date_util = (DateUtil) data.getValue("date_util");
                            }
                        }
                        if( (date != null) && (date_util != null) ) {
                            Pair<String, String> datetime = date_util.getTimeFromRFC3339AddYear(date, 2, 2);
                            if(datetime != null) {
                                final String date_string = datetime.first + " " + datetime.second;
                                final int date_title = R.string.txid_scan_d_cert_expire_soon_unit;
                                bundle.putInt("FEEDBACK_TYPE", BlueDialog.FEEDBACK_TYPE_SINGLE_LINE);
                                bundle.putInt("FEEDBACK_TITLE", date_title);
                                bundle.putString("FEEDBACK_TEXT", date_string);
                            }
                        }
                    }
                });

        // msg_scn_smime_sig_problem_cannot_sig
        DialogMap.put(MessageId.MSG_SCN_SMIME_SIG_PROBLEM_CANNOT_SIG,
                new MessageBuilder() {
                    Object createMessage() {
                        // Same event as the out-of-term signing entry:
                        // UIEVENT_SECU_CANNOT_SIGNATURE.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_smime_sig_problem_cannot_sig)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_SECU_CANNOT_SIGNATURE, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_dest_cert_outside_term_cannot_select
        DialogMap.put(MessageId.MSG_SCN_DEST_CERT_OUTSIDE_TERM_CANNOT_SELECT,
                new MessageBuilder() {
                    Object createMessage() {
                        // Destination certificate out of term; one button with the not-selected
                        // event.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_dest_cert_outside_term_cannot_select)
                                .setPositiveButton(R.string.txid_scmn_b_007,
                                        ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_dest_cert_expire_soon_select_dest
        DialogMap.put(MessageId.MSG_SCN_DEST_CERT_EXPIRE_SOON_SELECT_DEST,
                new MessageBuilder() {
                    Object createMessage() {
                        // Yes sends UIEVENT_UPDATE_COMFIRM_CIPHER and no sends the not-selected
                        // event.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_dest_cert_expire_soon_select_dest)
                                .setNegativeButton(R.string.txid_scan_d_select_no,
                                        ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED, true)
                                .setPositiveButton(R.string.txid_scan_d_select_yes,
                                        ScanUIEventId.UIEVENT_UPDATE_COMFIRM_CIPHER, true)
                                .setOpenBuzzer(1)
                                .setAutoResetClose(true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }

                    // Builds up to two titled lines: the address with the nearest expiry, and that
                    // expiry time.
                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        String date  = null;
                        String name  = null;
                        String no    = null;
                        DateUtil  date_util = null;

                        if(additionalInfo != null) {
                            for (GetJobStatusResponseBody.InfoData data : additionalInfo) {
                                if (data.getValue("nearest_expiration_time") != null)
                                    date = (String) data.getValue("nearest_expiration_time");

                                if (data.getValue("nearest_expiration_name") != null)
                                    name = (String) data.getValue("nearest_expiration_name");

                                if (data.getValue("nearest_expiration_no") != null)
                                    no = (String) data.getValue("nearest_expiration_no");

                                if( data.getValue("date_util") != null )
                                    date_util = (DateUtil) data.getValue("date_util");
                            }
                        }

                        // Fixed at two slots: index 0 for the address and index 1 for the expiry.
                        // A slot left unfilled keeps title 0 and text null, and setFeedback leaves
                        // the title null for a 0 id.
                        final int[] titleArray = new int[2];
                        final String[] textArray = new String[2];
                        // Both the number and the name are needed for the address line.
                        if(name != null && no != null) {
                            // Example: number 0005 and name Sales give 0005   Sales, with three
                            // spaces between.
                            final String name_string  = no + "   " + name;
                            final int name_title = R.string.txid_scan_d_cert_expire_soon_unit_address;
                            titleArray[0] = name_title;
                            textArray[0] = name_string;
                        }
                        if( date != null && date_util != null ) {
                            Pair<String, String> datetime = date_util.getTimeFromRFC3339AddYear(date, 2, 2);
                            if(datetime != null) {
                                // Uses three spaces between the pair's parts here, where the
                                // single-line entries use one.
                                final String date_string = datetime.first + "   " + datetime.second;
                                final int date_title  = R.string.txid_scan_d_cert_expire_soon_unit;
                                titleArray[1] = date_title;
                                textArray[1] = date_string;
                            }
                        }

                        // Written even when nothing was found, so the dialog always gets
                        // MULTI_LINE feedback, possibly with every slot empty.
                        bundle.putInt("FEEDBACK_TYPE", BlueDialog.FEEDBACK_TYPE_MULTI_LINE);
                        bundle.putIntArray("FEEDBACK_TITLE", titleArray);
                        bundle.putStringArray("FEEDBACK_TEXT", textArray);
                    }
                });

        // msg_scn_dest_cert_not_exist_select_dest
        DialogMap.put(MessageId.MSG_SCN_DEST_CERT_NOT_EXIST_SELECT_DEST,
                new MessageBuilder() {
                    Object createMessage() {
                        // Certificate missing for the selected destination; same choices and
                        // events as the expire-soon destination dialog.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_dest_cert_not_exist_select_dest)
                                .setNegativeButton(R.string.txid_scan_d_select_no,
                                        ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED, true)
                                .setPositiveButton(R.string.txid_scan_d_select_yes,
                                        ScanUIEventId.UIEVENT_UPDATE_COMFIRM_CIPHER, true)
                                .setOpenBuzzer(1)
                                .setAutoResetClose(true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_dest_cert_outside_term_cannot_select_group
        DialogMap.put(MessageId.MSG_SCN_DEST_CERT_OUTSIDE_TERM_CANNOT_SELECT_GROUP,
                new MessageBuilder() {
                    Object createMessage() {
                        // Group variant of the out-of-term destination error.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_dest_cert_outside_term_cannot_select_group)
                                .setPositiveButton(R.string.txid_scmn_b_007,
                                        ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });


        // msg_scn_dest_cert_expire_soon_select_group
        DialogMap.put(MessageId.MSG_SCN_DEST_CERT_EXPIRE_SOON_SELECT_GROUP,
                new MessageBuilder() {
                    Object createMessage() {
                        // Group variant of the expire-soon destination dialog, with the same yes
                        // and no events.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_dest_cert_expire_soon_select_group)
                                .setNegativeButton(R.string.txid_scan_d_select_no,
                                        ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED, true)
                                .setPositiveButton(R.string.txid_scan_d_select_yes,
                                        ScanUIEventId.UIEVENT_UPDATE_COMFIRM_CIPHER, true)
                                .setOpenBuzzer(1)
                                .setAutoResetClose(true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }

                    // Like the destination variant, but with a third slot for the expiration entry
                    // id count.
                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        String date  = null;
                        String name  = null;
                        String no    = null;
                        String dest  = null;
                        DateUtil  date_util = null;

                        if(additionalInfo != null) {
                            for (GetJobStatusResponseBody.InfoData data : additionalInfo) {
                                if (data.getValue("nearest_expiration_time") != null)
                                    date = (String) data.getValue("nearest_expiration_time");

                                if (data.getValue("nearest_expiration_name") != null)
                                    name = (String) data.getValue("nearest_expiration_name");

                                if (data.getValue("nearest_expiration_no") != null)
                                    no = (String) data.getValue("nearest_expiration_no");

                                if (data.getValue("expiration_entryid_number") != null)
                                    dest = (String) data.getValue("expiration_entryid_number");

                                if( data.getValue("date_util") != null )
                                    date_util = (DateUtil) data.getValue("date_util");
                            }
                        }

                        // Three fixed slots: address, expiry, then destination count. Empty slots
                        // keep title 0 and text null.
                        final int[] titleArray = new int[3];
                        final String[] textArray = new String[3];
                        if(name != null && no != null) {
                            final String name_string  = no + "   " + name;
                            final int name_title = R.string.txid_scan_d_cert_expire_soon_unit_address;
                            titleArray[0] = name_title;
                            textArray[0] = name_string;
                        }
                        if( date != null && date_util != null ) {
                            Pair<String, String> datetime = date_util.getTimeFromRFC3339AddYear(date, 2, 2);
                            if(datetime != null) {
                                final String date_string = datetime.first + "   " + datetime.second;
                                final int date_title  = R.string.txid_scan_d_cert_expire_soon_unit;
                                titleArray[1] = date_title;
                                textArray[1] = date_string;
                            }
                        }

                        // The count line is independent of the other two; it appears even when the
                        // address or expiry is missing.
                        if(dest != null) {
                            titleArray[2] = R.string.txid_scan_certification_expiration_dest_count;
                            textArray[2] = dest;
                        }
                        bundle.putInt("FEEDBACK_TYPE", BlueDialog.FEEDBACK_TYPE_MULTI_LINE);
                        bundle.putIntArray("FEEDBACK_TITLE", titleArray);
                        bundle.putStringArray("FEEDBACK_TEXT", textArray);
                    }
                });

        // msg_scn_dest_cert_not_exist_select_group
        DialogMap.put(MessageId.MSG_SCN_DEST_CERT_NOT_EXIST_SELECT_GROUP,
                new MessageBuilder() {
                    Object createMessage() {
                        // Group variant of the certificate-missing dialog.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_dest_cert_not_exist_select_group)
                                .setNegativeButton(R.string.txid_scan_d_select_no,
                                        ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED, true)
                                .setPositiveButton(R.string.txid_scan_d_select_yes,
                                        ScanUIEventId.UIEVENT_UPDATE_COMFIRM_CIPHER, true)
                                .setOpenBuzzer(1)
                                .setAutoResetClose(true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_dest_cert_outside_term_contains_select_again
        DialogMap.put(MessageId.MSG_SCN_DEST_CERT_OUTSIDE_TERM_CONTAINS_SELECT_AGAIN,
                new MessageBuilder() {
                    Object createMessage() {
                        // Encryption choice: no sends UIEVENT_SECU_CANNOT_CIPHER and yes sends
                        // UIEVENT_UPDATE_CIPHER_ADDRESS_CLEAR.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_dest_cert_outside_term_contains_select_again)
                                .setNegativeButton(R.string.txid_scan_d_bt_encrypt_no, ScanUIEventId.UIEVENT_SECU_CANNOT_CIPHER, true)
                                .setPositiveButton(R.string.txid_scan_d_bt_encrypt_yes,
                                        ScanUIEventId.UIEVENT_UPDATE_CIPHER_ADDRESS_CLEAR, true)
                                .setOpenBuzzer(1)
                                .setAutoResetClose(true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_smime_sig_expire_soon_selected_not_performed
        DialogMap.put(MessageId.MSG_SCN_SMIME_SIG_EXPIRE_SOON_SELECTED_NOT_PERFORMED,
                new MessageBuilder() {
                    Object createMessage() {
                        // A single button sending UIEVENT_UPDATE_SECU_SCREEN_COMFIRM_CIPHER, plus
                        // the buzzer.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_smime_sig_expire_soon_selected_not_performed)
                                .setPositiveButton(R.string.txid_scmn_b_007,
                                        ScanUIEventId.UIEVENT_UPDATE_SECU_SCREEN_COMFIRM_CIPHER, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }

                    // Same three-slot build as the group expire-soon entry; the slot order must
                    // match the title order it sets.
                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        String date  = null;
                        String name  = null;
                        String no    = null;
                        String dest  = null;
                        DateUtil  date_util = null;

                        if(additionalInfo != null) {
                            for (GetJobStatusResponseBody.InfoData data : additionalInfo) {
                                if( data.getValue("nearest_expiration_time") != null )
                                    date = (String) data.getValue("nearest_expiration_time");

                                if( data.getValue("nearest_expiration_name") != null )
                                    name = (String) data.getValue("nearest_expiration_name");

                                if( data.getValue("nearest_expiration_no") != null )
                                    no = (String) data.getValue("nearest_expiration_no");

                                if( data.getValue("expiration_entryid_number") != null )
                                    dest = (String) data.getValue("expiration_entryid_number");

                                if( data.getValue("date_util") != null )
                                    date_util = (DateUtil) data.getValue("date_util");
                            }
                        }

                        final int[] titleArray = new int[3];
                        final String[] textArray = new String[3];
                        if(name != null && no != null) {
                            final String name_string  = no + "   " + name;
                            final int name_title = R.string.txid_scan_d_cert_expire_soon_unit_address;
                            titleArray[0] = name_title;
                            textArray[0] = name_string;
                        }
                        if( date != null && date_util != null ) {
                            Pair<String, String> datetime = date_util.getTimeFromRFC3339AddYear(date, 2, 2);
                            if(datetime != null) {
                                final String date_string = datetime.first + "   " + datetime.second;
                                final int date_title  = R.string.txid_scan_d_cert_expire_soon_unit;
                                titleArray[1] = date_title;
                                textArray[1] = date_string;
                            }
                        }
                        if(dest != null) {
                            titleArray[2] = R.string.txid_scan_certification_expiration_dest_count;
                            textArray[2] = dest;
                        }
                        bundle.putInt("FEEDBACK_TYPE", BlueDialog.FEEDBACK_TYPE_MULTI_LINE);
                        bundle.putIntArray("FEEDBACK_TITLE", titleArray);
                        bundle.putStringArray("FEEDBACK_TEXT", textArray);
                    }
                });
        // msg_scn_dest_cert_not_exist_contain_cannot_encrypt
        DialogMap.put(MessageId.MSG_SCN_DEST_CERT_NOT_EXIST_CONTAIN_CANNOT_ENCRYPT,
                new MessageBuilder() {
                    Object createMessage() {
                        // Same choices and events as the out-of-term encryption dialog above.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_dest_cert_not_exist_contain_cannot_encrypt)
                                .setNegativeButton(R.string.txid_scan_d_bt_encrypt_no, ScanUIEventId.UIEVENT_SECU_CANNOT_CIPHER, true)
                                .setPositiveButton(R.string.txid_scan_d_bt_encrypt_yes,
                                        ScanUIEventId.UIEVENT_UPDATE_CIPHER_ADDRESS_CLEAR, true)
                                .setOpenBuzzer(1)
                                .setAutoResetClose(true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });
        // msg_scn_adf_sensorless_org_size_set
        DialogMap.put(MessageId.MSG_SCN_ADF_SENSORLESS_ORG_SIZE_SET,
                new MessageBuilder() {
                    Object createMessage() {
                        // Two buttons: the negative opens size selection with
                        // UIEVENT_SENSORLESS_SELECT_SCAN_SIZE and the positive confirms with
                        // UIEVENT_SENSORLESS_CONFIRM.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_cannot_detect_original_size)
                                .setNegativeButton(R.string.txid_scan_b_set_original_size,
                                        ScanUIEventId.UIEVENT_SENSORLESS_SELECT_SCAN_SIZE, true)
                                .setPositiveButton(R.string.txid_scmn_b_007,
                                        ScanUIEventId.UIEVENT_SENSORLESS_CONFIRM, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            // Any value type is accepted through toString; the last InfoData with
                            // a value wins.
                            Object countObj = data.getValue("scanned_count");
                            if (countObj != null) {
                                String countStr = countObj.toString();
                                // Stored under scanned_count itself rather than a FEEDBACK_* key,
                                // so it reaches the UI event params without being rendered by
                                // setFeedback.
                                bundle.putString("scanned_count", countStr);
                            }
                        }
                    }
                });
        // msg_scn_address_tbl_updating
        DialogMap.put(MessageId.MSG_SCN_ADDRESS_TBL_UPDATING,
                new MessageBuilder() {
                    Object createMessage() {
                        // No buttons; only the message and the buzzer.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_updating_dest_please_wait)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }

                });

        // msg_scn_stored_searchable_job_full
        DialogMap.put(MessageId.MSG_SCN_STORED_SEARCHABLE_JOB_FULL,
                new MessageBuilder() {
                    Object createMessage() {
                        // Uses a media-shared string resource; one acknowledge button.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_media_scn_d_stored_searchable_job_full)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_mem_resource_used
        DialogMap.put(MessageId.MSG_SCN_MEM_RESOURCE_USED,
                new MessageBuilder() {
                    Object createMessage() {
                        // Memory-resource-in-use dialog with a media-shared string and one
                        // acknowledge button.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_media_cmn_d_mem_resource_used)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // Filled after DialogMap; an id present in both maps is served from DialogMap by
        // createMessage.
        TwoLineMap = new HashMap<>();
        // msg_scn_back_num
        TwoLineMap.put(MessageId.MSG_SCN_BACK_NUM,
                new MessageBuilder() {
                    Object createMessage() {
                        // Bare builder with no text. setTwoLineFeedback fills both lines later
                        // from FEEDBACK_TITLE and FEEDBACK_TEXT.
                        return new TwoLineFragment.Builder();
                    }

                    // Keeps the first element of the last reset_original_count list; without one,
                    // no lines are configured here.
                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        String value = null;
                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            if ("reset_original_count".equals(data.getId())) {
                                List<String> list = data.getValue();
                                if(list != null) {
                                    value = list.get(0);
                                }
                            }
                        }
                        final int[] titleArray = new int[] {R.string.txid_scan_m_original_back_num, R.string.txid_scan_m_original_num};
                        if( value != null ) {
                            bundle.putInt( "FEEDBACK_TYPE", TwoLineFragment.FEEDBACK_TYPE_ADD_LAST);
                            bundle.putIntArray("FEEDBACK_TITLE", titleArray);
                            bundle.putString( "FEEDBACK_TEXT", value );
                        }
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_scan_frame_size_over_orgback
        TwoLineMap.put(MessageId.MSG_SCN_SCAN_FRAME_SIZE_OVER_ORGBACK,
                new MessageBuilder() {
                    Object createMessage() {
                        // Bare builder; its two lines come only from the feedback below.
                        return new TwoLineFragment.Builder();
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        String value = null;
                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            if ("reset_original_count".equals(data.getId())) {
                                List<String> list = data.getValue();
                                if(list != null) {
                                    value = list.get(0);
                                }
                            }
                        }

                        // The count is appended to the second title, because ADD_LAST puts it on
                        // the last line.
                        final int[] titleArray = new int[] {R.string.txid_scan_m_scan_frame_size_over_orgback_1, R.string.txid_scan_m_scan_frame_size_over_orgback_2};
                        if( value != null ) {
                            bundle.putInt( "FEEDBACK_TYPE", TwoLineFragment.FEEDBACK_TYPE_ADD_LAST);
                            bundle.putIntArray("FEEDBACK_TITLE", titleArray);
                            bundle.putString( "FEEDBACK_TEXT", value );
                        }
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_org_remain
        TwoLineMap.put(MessageId.MSG_SCN_ORG_REMAIN,
                new MessageBuilder() {
                    Object createMessage() {
                        // One-line text; no feedback, so the text is fixed.
                        final int[] idArray = new int[] {R.string.txid_scan_m_org_remain_1};
                        return new TwoLineFragment.Builder()
                                .setText(idArray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_remote_scan_wait_org_remove
        TwoLineMap.put(MessageId.MSG_SCN_REMOTE_SCAN_WAIT_ORG_REMOVE,
                new MessageBuilder() {
                    Object createMessage() {
                        final int[] idArray = new int[] {R.string.txid_scan_m_org_remove_1, R.string.txid_scan_m_org_remove_2};
                        return new TwoLineFragment.Builder()
                                .setText(idArray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_scan_frame_size_over_restart
        TwoLineMap.put(MessageId.MSG_SCN_SCAN_FRAME_SIZE_OVER_RESTART,
                new MessageBuilder() {
                    Object createMessage() {
                        // Fixed two-line text for a frame size over the limit that needs a
                        // restart.
                        final int[] idArray = new int[] {R.string.txid_scan_m_scan_frame_size_over_restart_full_1, R.string.txid_scan_m_scan_frame_size_over_restart_full_2};
                        return new TwoLineFragment.Builder()
                                .setText(idArray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_scan_frame_size_over_rotate
        TwoLineMap.put(MessageId.MSG_SCN_SCAN_FRAME_SIZE_OVER_ROTATE,
                new MessageBuilder() {
                    Object createMessage() {
                        // Fixed two-line text asking the user to reset the original orientation.
                        final int[] idArray = new int[] {R.string.txid_scan_m_scan_frame_size_over_org_orient_reset_1,
                                R.string.txid_scan_m_scan_frame_size_over_org_orient_reset_2};
                        return new TwoLineFragment.Builder()
                                .setText(idArray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_scan_non_sadf_ctdn_wait
        TwoLineMap.put(MessageId.MSG_SCN_SCAN_NON_SADF_CTDN_WAIT,
                new MessageBuilder() {
                    Object createMessage() {
                        // No text is set here. The countdown values go into ARGS_FEEDBACK_* keys,
                        // which setTwoLineFeedback does not read, because it handles only
                        // FEEDBACK_TYPE values.
                        return new TwoLineFragment.Builder()
                                .setButton(R.string.txid_scan_m_bt_2msg_original_end, ScanUIEventId.UIEVENT_CLICK_END, true);
                    }

                    String createTag() {
                        // Both countdown entries share the MESSAGE_CONTDOWN tag, and the same text
                        // is written under ARGS_FEEDBACK_TAG.
                        return "MESSAGE_CONTDOWN";
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {

                        String remain = null;

                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            // toString accepts any value type, so an Integer 30 becomes 30; the
                            // last non-null value wins.
                            Object ro = data.getValue("remaining_time_of_waiting_next_original");
                            if(ro!=null) {
                                remain = ro.toString();
                            }
                        }

                        if(remain != null) {
                            bundle.putString("ARGS_FEEDBACK_TAG", "MESSAGE_CONTDOWN" );
                            bundle.putString("ARGS_FEEDBACK_REMAIN", remain);
                            // false marks the non-SADF countdown; the SADF entry below writes
                            // true.
                            bundle.putBoolean("ARGS_FEEDBACK_SADF_WAIT",false);
                        }
                    }
                });

        // msg_scn_scan_sadf_ctdn_wait
        TwoLineMap.put(MessageId.MSG_SCN_SCAN_SADF_CTDN_WAIT,
                new MessageBuilder() {
                    Object createMessage() {
                        // Same button and tag as the non-SADF countdown; only the SADF flag
                        // differs.
                        return new TwoLineFragment.Builder()
                                .setButton(R.string.txid_scan_m_bt_2msg_original_end, ScanUIEventId.UIEVENT_CLICK_END, true);
                    }

                    String createTag() {
                        return "MESSAGE_CONTDOWN";
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {

                        String remain = null;

                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            Object ro = data.getValue("remaining_time_of_waiting_next_original");
                            if(ro!=null) {
                                remain = ro.toString();
                            }
                        }

                        if(remain != null) {
                            bundle.putString("ARGS_FEEDBACK_TAG", "MESSAGE_CONTDOWN" );
                            bundle.putString("ARGS_FEEDBACK_REMAIN", remain);
                            // true here is the one difference from the non-SADF countdown's
                            // bundle.
                            bundle.putBoolean("ARGS_FEEDBACK_SADF_WAIT", true);
                        }
                    }
                });

        // msg_scn_scan_size_unknown
        TwoLineMap.put(MessageId.MSG_SCN_SCAN_SIZE_UNKNOWN,
                new MessageBuilder() {
                    Object createMessage() {
                        // Fixed two-line text for an unknown scan size.
                        final int[] idArray = new int[] {R.string.txid_scan_m_scan_size_unknown_1, R.string.txid_scan_m_scan_size_unknown_2};
                        return new TwoLineFragment.Builder()
                                .setText(idArray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_scan_non_sadf_ever_wait
        TwoLineMap.put(MessageId.MSG_SCN_SCAN_NON_SADF_EVER_WAIT,
                new MessageBuilder() {
                    Object createMessage() {
                        // Two fixed lines plus a button that sends UIEVENT_CLICK_END.
                        final int[] idArray = new int[] {R.string.txid_scmn_2line_set_next_org,
                                R.string.txid_scmn_2line_press_finish_scan};
                        return new TwoLineFragment.Builder()
                                .setText(idArray)
                                .setButton(R.string.txid_scan_m_bt_2msg_original_end, ScanUIEventId.UIEVENT_CLICK_END, true);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        // A null additional info leaves the builder without a timeout.
                        if(additionalInfo != null) {
                            for(GetJobStatusResponseBody.InfoData info : additionalInfo) {
                                // Example: a time_out value whose toString is 60 gives
                                // setTimeout(60). The helper createAdditionalInfo stores text
                                // values, which this parse accepts.
                                if(info.contains("time_out")) {
                                    Object res = info.getValue("time_out");
                                    if(res != null) {
                                        ((TwoLineFragment.Builder)builder).setTimeout(Integer.valueOf(res.toString()));
                                    }
                                }
                            }
                        }
                    }
                });

        // msg_scn_scan_sadf_ever_wait
        TwoLineMap.put(MessageId.MSG_SCN_SCAN_SADF_EVER_WAIT,
                new MessageBuilder() {
                    Object createMessage() {
                        // SADF variant: only the first line's string differs from the non-SADF
                        // ever-wait entry.
                        final int[] idArray = new int[] {R.string.txid_scmn_2line_set_next_org_sadf,
                                R.string.txid_scmn_2line_press_finish_scan};
                        return new TwoLineFragment.Builder()
                                .setText(idArray)
                                .setButton(R.string.txid_scan_m_bt_2msg_original_end, ScanUIEventId.UIEVENT_CLICK_END, true);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        if(additionalInfo != null) {
                            for(GetJobStatusResponseBody.InfoData info : additionalInfo) {
                                // Same timeout parsing as the non-SADF ever-wait entry.
                                if(info.contains("time_out")) {
                                    Object res = info.getValue("time_out");
                                    if(res != null) {
                                        ((TwoLineFragment.Builder)builder).setTimeout(Integer.valueOf(res.toString()));
                                    }
                                }
                            }
                        }
                    }
                });

        // msg_scn_deli_history_full
        TwoLineMap.put(MessageId.MSG_SCN_DELI_HISTORY_FULL,
                new MessageBuilder() {
                    Object createMessage() {
                        // Fixed two-line text; no feedback.
                        final int[] idArray = new int[] {R.string.txid_scan_m_deli_history_full_1, R.string.txid_scan_m_deli_history_full_2};
                        return new TwoLineFragment.Builder()
                                .setText(idArray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_deli_history_full_certify
        TwoLineMap.put(MessageId.MSG_SCN_DELI_HISTORY_FULL_CERTIFY,
                new MessageBuilder() {
                    Object createMessage() {
                        // Certificate variant of the delivery-history-full text.
                        final int[] idArray = new int[] {R.string.txid_scan_m_deli_history_full_certify_1, R.string.txid_scan_m_deli_history_full_certify_2};
                        return new TwoLineFragment.Builder()
                                .setText(idArray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_rbusy_m_apl
        TwoLineMap.put(MessageId.MSG_SCN_RBUSY_M_APL,
                new MessageBuilder() {
                    Object createMessage() {
                        // The second line uses a media-shared string resource.
                        final int[] idArray = new int[] {R.string.txid_scan_m_rbusy_m_apl_1, R.string.txid_media_scn_m_rbusy_m_apl_2};
                        return new TwoLineFragment.Builder()
                                .setText(idArray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_bw_compression_auto_select_default
        TwoLineMap.put(MessageId.MSG_SCN_BW_COMPRESSION_AUTO_SELECT_DEFAULT,
                new MessageBuilder() {
                    Object createMessage() {
                        // One line with a timeout of 5000; the ScanDialogMap notices below use
                        // 3000.
                        final int[] idArray = new int[] {R.string.txid_scan_m_bw_compression_auto_select_default_1};
                        return new TwoLineFragment.Builder()
                                .setTimeout(5000L)
                                .setText(idArray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_scan_mag_max_size_over_restart
        TwoLineMap.put(MessageId.MSG_SCN_SCAN_MAG_MAX_SIZE_OVER_RESTART,
                new MessageBuilder() {
                    Object createMessage() {
                        // Fixed two lines for a data capacity over the maximum.
                        final int[] idArray = new int[]
                                {R.string.txid_scan_m_data_capa_max_check_resolution_and_ratio_restart_1,
                                R.string.txid_scan_m_data_capa_max_check_resolution_and_ratio_restart_2};
                        return new TwoLineFragment.Builder()
                                .setText(idArray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_scan_mag_min_size_under_restart
        TwoLineMap.put(MessageId.MSG_SCN_SCAN_MAG_MIN_SIZE_UNDER_RESTART,
                new MessageBuilder() {
                    Object createMessage() {
                        // Fixed two lines for a data capacity under the minimum.
                        final int[] idArray = new int[]
                                {R.string.txid_scan_m_data_capa_min_check_resolution_and_ratio_restart_1,
                                R.string.txid_scan_m_data_capa_min_check_resolution_and_ratio_restart_2};
                        return new TwoLineFragment.Builder()
                                .setText(idArray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_scan_mag_max_size_over_back_org_and_restart
        TwoLineMap.put(MessageId.MSG_SCN_SCAN_MAG_MAX_SIZE_OVER_BACK_ORG_AND_RESTART,
                new MessageBuilder() {
                    Object createMessage() {
                        // Bare builder; both lines come from ADD_TOP feedback.
                        return new TwoLineFragment.Builder();
                    }

                    // Keeps the first element of the last reset_original_count list.
                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        String value = null;
                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            if ("reset_original_count".equals(data.getId())) {
                                List<String> list = data.getValue();
                                if(list != null) {
                                    value = list.get(0);
                                }
                            }
                        }
                        final int[] idArray = new int[]
                                {R.string.txid_scan_m_reset_original_data_capa_max_check_resolution_and_ratio_restart_1,
                                R.string.txid_scan_m_reset_original_data_capa_max_check_resolution_and_ratio_restart_2};
                        if( value != null ) {
                            bundle.putInt( "FEEDBACK_TYPE", TwoLineFragment.FEEDBACK_TYPE_ADD_TOP);
                            bundle.putIntArray("FEEDBACK_TITLE", idArray);
                            bundle.putString("FEEDBACK_TEXT", value);
                        }
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_scan_mag_min_size_under_back_org_and_restart
        TwoLineMap.put(MessageId.MSG_SCN_SCAN_MAG_MIN_SIZE_UNDER_BACK_ORG_AND_RESTART,
                new MessageBuilder() {
                    Object createMessage() {
                        // Bare builder for the under-minimum back-original notice, filled through
                        // ADD_TOP like the entry above.
                        return new TwoLineFragment.Builder();
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        String value = null;
                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            if ("reset_original_count".equals(data.getId())) {
                                List<String> list = data.getValue();
                                if(list != null) {
                                    value = list.get(0);
                                }
                            }
                        }

                        final int[] idArray = new int[]
                                {R.string.txid_scan_m_reset_original_data_too_small_check_resolution_and_ratio_restart_1,
                                R.string.txid_scan_m_reset_original_data_too_small_check_resolution_and_ratio_restart_2};
                        // No count, no feedback type, so setTwoLineFeedback leaves both lines
                        // unset.
                        if( value != null ) {
                            bundle.putInt( "FEEDBACK_TYPE", TwoLineFragment.FEEDBACK_TYPE_ADD_TOP);
                            bundle.putIntArray("FEEDBACK_TITLE", idArray);
                            bundle.putString("FEEDBACK_TEXT", value);
                        }
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_org_size_too_large
        TwoLineMap.put(MessageId.MSG_SCN_ORG_SIZE_TOO_LARGE,
                new MessageBuilder() {
                    Object createMessage() {
                        // Fixed two-line text; no feedback.
                        final int[] idArray = new int[]
                                {R.string.txid_scan_m_data_capa_max_change_scan_size_restart_1,
                                R.string.txid_scan_m_data_capa_max_change_scan_size_restart_2};
                        return new TwoLineFragment.Builder()
                                .setText(idArray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_scan_mag_reduce_and_restart
        TwoLineMap.put(MessageId.MSG_SCN_SCAN_MAG_REDUCE_AND_RESTART,
                new MessageBuilder() {
                    Object createMessage() {
                        // Fixed two-line text for a ratio too high.
                        final int[] idArray = new int[]
                                {R.string.txid_scan_m_ratio_too_high_change_ratio_restart_1,
                                R.string.txid_scan_m_ratio_too_high_change_ratio_restart_2};
                        return new TwoLineFragment.Builder()
                                .setText(idArray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_scan_mag_part_cannot_read
        TwoLineMap.put(MessageId.MSG_SCN_SCAN_MAG_PART_CANNOT_READ,
                new MessageBuilder() {
                    Object createMessage() {
                        // Fixed two-line text for a partial read.
                        final int[] idArray = new int[]
                                {R.string.txid_scan_m_not_all_scanned_check_ratio_start_again_1,
                                R.string.txid_scan_m_not_all_scanned_check_ratio_start_again_2};
                        return new TwoLineFragment.Builder()
                                .setText(idArray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_scan_book_org_df_no_sel
        TwoLineMap.put(MessageId.MSG_SCN_SCAN_BOOK_ORG_DF_NO_SEL,
                new MessageBuilder() {
                    Object createMessage() {
                        // Fixed two-line text about placing a book original on the exposure glass.
                        final int[] idArray = new int[]
                                {R.string.txid_scan_m_scan_place_original_exposure_glass_book_1,
                                R.string.txid_scan_m_scan_place_original_exposure_glass_book_2};
                        return new TwoLineFragment.Builder()
                                .setText(idArray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_ams_dirct_confm
        TwoLineMap.put(MessageId.MSG_SCN_AMS_DIRCT_CONFM,
                new MessageBuilder() {
                    Object createMessage() {
                        // One fixed line; the APS entry below uses the same string.
                        final int[] idArray = new int[]
                                {R.string.txid_scan_m_check_original_orientation_1};
                        return new TwoLineFragment.Builder()
                                .setText(idArray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_aps_dirct_confm
        TwoLineMap.put(MessageId.MSG_SCN_APS_DIRCT_CONFM,
                new MessageBuilder() {
                    Object createMessage() {
                        // Same single line as the AMS entry; only the id differs.
                        final int[] idArray = new int[]
                                {R.string.txid_scan_m_check_original_orientation_1};
                        return new TwoLineFragment.Builder()
                                .setText(idArray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_chk_dir_orgback
        TwoLineMap.put(MessageId.MSG_SCN_CHK_DIR_ORGBACK,
                new MessageBuilder() {
                    Object createMessage() {
                        // No createTag override, so this entry's RET_TAG is null.
                        return new TwoLineFragment.Builder();
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        String value = null;
                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            if ("reset_original_count".equals(data.getId())) {
                                List<String> list = data.getValue();
                                if(list != null) {
                                    value = list.get(0);
                                }
                            }
                        }

                        // ADD_LAST appends the count to the second string, the reset-original
                        // capacity line.
                        final int[] idArray = new int[]
                                {R.string.txid_scan_m_check_original_orientation_1, R.string.txid_scan_m_reset_original_data_capa_max_check_resolution_and_ratio_restart_1};
                        if( value != null ) {
                            bundle.putInt( "FEEDBACK_TYPE", TwoLineFragment.FEEDBACK_TYPE_ADD_LAST);
                            bundle.putIntArray("FEEDBACK_TITLE", idArray);
                            bundle.putString("FEEDBACK_TEXT", value);
                        }
                    }
                });

        // msg_scn_size_dpx_org_no_sel
        TwoLineMap.put(MessageId.MSG_SCN_SIZE_DPX_ORG_NO_SEL,
                new MessageBuilder() {
                    Object createMessage() {
                        // One fixed line; the string resource name has its own prefix.
                        final int[] idArray = new int[]
                                {R.string.txid_s_scan_m_size_dpx_org_no_sel};
                        return new TwoLineFragment.Builder()
                                .setText(idArray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // dialog
        ScanDialogMap = new HashMap<>();

        // msg_scn_long_side_magnification_rivision
        ScanDialogMap.put(MessageId.MSG_SCN_LONG_SIDE_MAGNIFICATION_RIVISION,
                new MessageBuilder() {
                    // Two-line builders can sit in ScanDialogMap; createMessage picks the handling
                    // by instanceof, not by map. Timeout 3000, as for the other adjustment
                    // notices.
                    Object createMessage() {
                        final int[] idArray = new int[]{R.string.txid_scan_m_long_edge_value_adjusted_1};
                        return new TwoLineFragment.Builder()
                                .setText(idArray)
                                .setTimeout(3000L);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_short_side_magnification_rivision
        ScanDialogMap.put(MessageId.MSG_SCN_SHORT_SIDE_MAGNIFICATION_RIVISION,
                new MessageBuilder() {
                    Object createMessage() {
                        // Short-side counterpart with the same timeout.
                        final int[] idArray = new int[]{R.string.txid_scan_m_short_edge_value_adjusted_1};
                        return new TwoLineFragment.Builder()
                                .setText(idArray)
                                .setTimeout(3000L);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_resolution_too_high_for_ratio_and_adjusted
        ScanDialogMap.put(MessageId.MSG_SCN_RESOLUTION_TOO_HIGH_FOR_RATIO_AND_ADJUSTED,
                new MessageBuilder() {
                    Object createMessage() {
                        // One line with no timeout, unlike the long-side and short-side notices,
                        // and returns MESSAGE_USER_CONFIRM.
                        final int[] idArray = new int[]
                                {R.string.txid_scan_m_resolution_too_high_for_ratio_and_adjusted_1};
                        return new TwoLineFragment.Builder()
                                .setText(idArray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scn_resolution_too_low_for_ratio_and_adjusted
        ScanDialogMap.put(MessageId.MSG_SCN_RESOLUTION_TOO_LOW_FOR_RATIO_AND_ADJUSTED,
                new MessageBuilder() {
                    Object createMessage() {
                        final int[] idArray = new int[]
                                {R.string.txid_scan_m_resolution_too_low_for_ratio_and_adjusted_1};
                        return new TwoLineFragment.Builder()
                                .setText(idArray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scn_limit_to_enlarge
        ScanDialogMap.put(MessageId.MSG_SCN_LIMIT_TO_ENLARGE,
                new MessageBuilder() {
                    Object createMessage() {
                        // Timed notice at 3000, like the magnification adjustments.
                        final int[] idArray = new int[]{R.string.txid_scan_m_limit_to_enlarge_1};
                        return new TwoLineFragment.Builder()
                                .setText(idArray)
                                .setTimeout(3000L);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_limit_to_reduce
        ScanDialogMap.put(MessageId.MSG_SCN_LIMIT_TO_REDUCE,
                new MessageBuilder() {
                    Object createMessage() {
                        final int[] idArray = new int[]{R.string.txid_scan_m_limit_to_reduce_1};
                        return new TwoLineFragment.Builder()
                                .setText(idArray)
                                .setTimeout(3000L);
                    }

                    String createTag() {
                        return "MESSAGE_USER_NOT_CONFIRM";
                    }
                });

        // msg_scn_pdf_pass_setting_err
        ScanDialogMap.put(MessageId.MSG_SCN_PDF_PASS_SETTING_ERR,
                new MessageBuilder() {
                    Object createMessage() {
                        // Dialog builder in ScanDialogMap: message, one acknowledge button and the
                        // buzzer.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_password_not_enter)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_deli_res_prt_start
        ScanDialogMap.put(MessageId.MSG_SCN_DELI_RES_PRT_START,
                new MessageBuilder() {
                    Object createMessage() {
                        // The negative stop button carries no event; the positive one starts
                        // printing with UIEVENT_START_SENT_RESULT.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_send_result_print_start)
                                .setNegativeButton(R.string.txid_scan_d_stop, null, true)
                                .setPositiveButton(R.string.txid_scan_b_sent_print, ScanUIEventId.UIEVENT_START_SENT_RESULT, true)
                                .setAutoResetClose(true);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // MSG_DELI_CANCEL_ERROR
        ScanDialogMap.put(MessageId.MSG_DELI_CANCEL_ERROR,
                new MessageBuilder() {
                    Object createMessage() {
                        // Cancel-error dialog; feedback may add a count line.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_cancel_error)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        Object num = null;

                        if(additionalInfo != null) {
                            for (GetJobStatusResponseBody.InfoData data : additionalInfo) {
                                // Stops at the first InfoData with a value. An InfoData without it
                                // sets num back to null, and the loop goes on to the next.
                                num = data.getValue("cancel_sent_num");
                                if (num != null) {
                                    break;
                                }
                            }
                        }

                        if(num != null) {
                            // The title is a resource id and the text the count's toString, so the
                            // SINGLE_LINE branch takes its String path.
                            bundle.putInt("FEEDBACK_TYPE", BlueDialog.FEEDBACK_TYPE_SINGLE_LINE);
                            bundle.putInt("FEEDBACK_TITLE", R.string.txid_scan_d_deli_cancel_error_num);
                            bundle.putString("FEEDBACK_TEXT", num.toString());
                        }
                    }
                });

        // msg_scn_deli_not_stop
        ScanDialogMap.put(MessageId.MSG_SCN_DELI_NOT_STOP,
                new MessageBuilder() {
                    Object createMessage() {
                        // Cannot-stop delivery notice: one button and the buzzer, no feedback.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_not_stop)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_single_deli_stop
        ScanDialogMap.put(MessageId.MSG_SCN_SINGLE_DELI_STOP,
                new MessageBuilder() {
                    Object createMessage() {
                        // Continue carries no event; cancelling sends UIEVENT_CANCEL_SENT_RESULT.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_res_list_cancel)
                                .setNegativeButton(R.string.txid_scan_d_bt_continue_sending, null, true)
                                .setPositiveButton(R.string.txid_scan_d_cancel_sending, ScanUIEventId.UIEVENT_CANCEL_SENT_RESULT, true)
                                .setOpenBuzzer(1)
                                .setAutoResetClose(true);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        String name = null;
                        String sender = null;
                        if(additionalInfo != null) {
                            for (GetJobStatusResponseBody.InfoData data : additionalInfo) {
                                if (data.getValue("single_cancel_sent_file_name") != null) {
                                    name = (String) data.getValue("single_cancel_sent_file_name");
                                }
                                if (data.getValue("single_cancel_sent_sender") != null) {
                                    sender = (String) data.getValue("single_cancel_sent_sender");
                                }
                                // The list is copied into a new ArrayList because
                                // Bundle.putStringArrayList takes an ArrayList; the last InfoData
                                // with a list wins.
                                if (data.getValue("sent_cancel_list") != null){
                                    List<String> list = (List<String>) data.getValue("sent_cancel_list");
                                    if(list != null) {
                                        bundle.putStringArrayList("SENT_RESULT_CANCEL_LIST_KEY", new ArrayList<String>(list));
                                    }
                                }
                            }
                        }

                        // Title order is destination then document name, matching the text order
                        // sender then name.
                        final int[] titleArray = new int[]{
                                R.string.txid_scan_d_deli_res_list_cancel_destination,
                                R.string.txid_scan_d_deli_res_list_cancel_docname,
                        };

                        final String[] textArray = new String[]{
                                sender,
                                name,
                        };

                        // Both sender and name are needed; the cancel list, when present, is
                        // already in the bundle either way.
                        if(name != null && sender != null) {
                            bundle.putInt("FEEDBACK_TYPE", BlueDialog.FEEDBACK_TYPE_MULTI_LINE);
                            bundle.putIntArray("FEEDBACK_TITLE", titleArray);
                            bundle.putStringArray("FEEDBACK_TEXT", textArray);
                        }
                    }
                });

        // msg_scn_multi_deli_stop
        ScanDialogMap.put(MessageId.MSG_SCN_MULTI_DELI_STOP,
                new MessageBuilder() {
                    Object createMessage() {
                        // Multi-document variant with the same buttons as the single cancel
                        // dialog.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_res_some_doc_cancel)
                                .setNegativeButton(R.string.txid_scan_d_bt_continue_sending, null, true)
                                .setPositiveButton(R.string.txid_scan_d_cancel_sending, ScanUIEventId.UIEVENT_CANCEL_SENT_RESULT, true)
                                .setOpenBuzzer(1)
                                .setAutoResetClose(true);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        String num = null;
                        if(additionalInfo != null) {
                            for (GetJobStatusResponseBody.InfoData data : additionalInfo) {
                                if (data.getValue("multi_cancel_sent_num") != null) {
                                    // Cast to String, so the value must arrive as text, unlike
                                    // cancel_sent_num, which is read with toString.
                                    num = (String) data.getValue("multi_cancel_sent_num");
                                }
                                if (data.getValue("sent_cancel_list") != null){
                                    List<String> list = (List<String>) data.getValue("sent_cancel_list");
                                    if(list != null) {
                                        bundle.putStringArrayList("SENT_RESULT_CANCEL_LIST_KEY", new ArrayList<String>(list));
                                    }
                                }
                            }
                        }

                        final int[] titleArray = new int[]{
                                R.string.txid_scan_d_deli_res_lists_cancel_fail_unit
                        };

                        final String[] textArray = new String[]{
                                num
                        };

                        // A single titled line holding the count; nothing is shown when the count
                        // is missing.
                        if(num != null) {
                            bundle.putInt("FEEDBACK_TYPE", BlueDialog.FEEDBACK_TYPE_MULTI_LINE);
                            bundle.putIntArray("FEEDBACK_TITLE", titleArray);
                            bundle.putStringArray("FEEDBACK_TEXT", textArray);
                        }
                    }
                });

        // msg_scn_filename_error
        ScanDialogMap.put(MessageId.MSG_SCN_FILENAME_ERROR,
                new MessageBuilder() {
                    Object createMessage() {
                        // Invalid-character notice: acknowledge button and buzzer.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_invalid_char_re_enter)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_not_entry_number
        ScanDialogMap.put(MessageId.MSG_SCN_NOT_ENTRY_NUMBER,
                new MessageBuilder() {
                    Object createMessage() {
                        // Missing entry number: acknowledge button and buzzer.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_not_entry_number)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_notuse_application
        ScanDialogMap.put(MessageId.MSG_SCN_NOTUSE_APPLICATION,
                new MessageBuilder() {
                    Object createMessage() {
                        // The button sends UIEVENT_CLICK_APP_FINISH, and the tag is MESSAGE_FATAL.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_connection_error)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_CLICK_APP_FINISH, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_FATAL";
                    }
                });

        // msg_scn_scan_used
        ScanDialogMap.put(MessageId.MSG_SCN_SCAN_USED,
                new MessageBuilder() {
                    Object createMessage() {
                        // The button sends UIEVENT_TRANSITION_TO_HOME; its
                        // MESSAGE_FATAL_NOT_CONFIRM tag is used only here.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_scn_scan_used)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_TRANSITION_TO_HOME, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_FATAL_NOT_CONFIRM";
                    }
                });

        // msg_scn_invalid_address
        ScanDialogMap.put(MessageId.MSG_SCN_INVALID_ADDRESS,
                new MessageBuilder() {
                    Object createMessage() {
                        // Invalid mail address: acknowledge button and buzzer, tagged
                        // MESSAGE_USER_CONFIRM.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_invalid_mail_address)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scn_invalid_path
        ScanDialogMap.put(MessageId.MSG_SCN_INVALID_PATH,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_invalid_path)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // not_input_password
        ScanDialogMap.put(MessageId.MSG_SCN_NOT_INPUT_PASSWORD,
                new MessageBuilder() {
                    Object createMessage() {
                        // The three password notices that follow share this shape and differ only
                        // in message.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_not_input_password)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // equal_input_password
        ScanDialogMap.put(MessageId.MSG_SCN_EQUAL_INPUT_PASSWORD,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_equal_password)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // not_match_password
        ScanDialogMap.put(MessageId.MSG_SCN_NOT_MATCH_PASSWORD,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_not_match_password)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scn_program_dest_will_be_cancelled
        ScanDialogMap.put(MessageId.MSG_SCN_PROGRAM_DEST_WILL_BE_CANCELLED,
                new MessageBuilder() {
                    Object createMessage() {
                        // Stop carries no event; continuing sends UIEVENT_CONTINUE_CALL_PROGRAM.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scmn_d_recall_program_the_specified_dest_will_be_cancelled)
                                .setNegativeButton(R.string.txid_scan_d_stop, null, true)
                                .setPositiveButton(R.string.txid_scmn_b_call_program_continue, ScanUIEventId.UIEVENT_CONTINUE_CALL_PROGRAM, true)
                                .setOpenBuzzer(1)
                                .setAutoResetClose(true);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scn_history_dest_will_be_cancelled
        ScanDialogMap.put(MessageId.MSG_SCN_HISTORY_DEST_WILL_BE_CANCELLED,
                new MessageBuilder() {
                    Object createMessage() {
                        // Same buttons as the program variant; only the message differs.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_recall_history_the_specified_dest_will_be_cancelled)
                                .setNegativeButton(R.string.txid_scan_d_stop, null, true)
                                .setPositiveButton(R.string.txid_scmn_b_call_program_continue, ScanUIEventId.UIEVENT_CONTINUE_CALL_PROGRAM, true)
                                .setOpenBuzzer(1)
                                .setAutoResetClose(true);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scn_managed_or_restored_pls_wait
        ScanDialogMap.put(MessageId.MSG_SCN_MANAGED_OR_RESTORED_PLS_WAIT,
                new MessageBuilder() {
                    Object createMessage() {
                        // No buttons; it sets setAutoResetTimerStop(true) instead of
                        // setAutoResetClose.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scmn_d_adressbook_central_managed_or_restored_dest_reload_pls_wait)
                                .setOpenBuzzer(1)
                                .setAutoResetTimerStop(true);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_program_addressbook_reloaded
        ScanDialogMap.put(MessageId.MSG_SCN_PROGRAM_ADDRESSBOOK_RELOADED,
                new MessageBuilder() {
                    Object createMessage() {
                        // The button sends UIEVENT_SHOW_EDIT_PROGRAM.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scmn_d_adressbook_central_managed_or_restored_dest_reloaded)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_SHOW_EDIT_PROGRAM, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scn_program_cannt_add_some_dest
        ScanDialogMap.put(MessageId.MSG_SCN_PROGRAM_CANNT_ADD_SOME_DEST,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scmn_d_call_program_cannt_add_some_dest)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                        .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_program_cannt_add_unaccessed_dest
        ScanDialogMap.put(MessageId.MSG_SCN_PROGRAM_CANNT_ADD_UNACCESSED_DEST,
                new MessageBuilder() {
                    Object createMessage() {
                        // Program-recall warnings: one button, buzzer and the MESSAGE_WARNING tag.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_call_program_cannt_add_unaccessed_dest)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_program_cannt_add_deleted_dest
        ScanDialogMap.put(MessageId.MSG_SCN_PROGRAM_CANNT_ADD_DELETE_DEST,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_call_program_cannt_add_deleted_dest)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_program_cannt_add_protected_folder
        ScanDialogMap.put(MessageId.MSG_SCN_PROGRAM_CANNT_ADD_PROTECTED_FOLDER,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_call_program_cannt_add_protected_folder)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_program_cannt_add_destinations_to
        ScanDialogMap.put(MessageId.MSG_SCN_PROGRAM_CANNT_ADD_DESTINATIONS_TO,
                new MessageBuilder() {
                    Object createMessage() {
                        // Cancel carries no event; register sends UIEVENT_SHOW_REGIST_PROGRAM.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scmn_d_cannnt_add_destinations_to_program)
                                .setNegativeButton(R.string.txid_scmn_b_cancel, null, true)
                                .setPositiveButton(R.string.txid_scmn_b_regist, ScanUIEventId.UIEVENT_SHOW_REGIST_PROGRAM, true)
                                .setOpenBuzzer(1)
                                .setAutoResetClose(true);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_program_access_denied
        ScanDialogMap.put(MessageId.MSG_SCN_PROGRAM_ACCESS_DENIED,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scmn_d_program_access_denied)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_input_max_length
        ScanDialogMap.put(MessageId.MSG_SCN_INPUT_MAX_LENGTH,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_input_max_length)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_not_address_regist
        ScanDialogMap.put(MessageId.MSG_SCN_NOT_ADDRESS_REGIST,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_not_address_regist)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_set_key_counter_func
        ScanDialogMap.put(MessageId.MSG_SET_KEY_COUNTER_FUNC,
                new MessageBuilder() {
                    Object createMessage() {
                        // Returns the same builder object that the chained setters configured.
                        final BlueDialogFragment.Builder builder = new BlueDialogFragment.Builder();
                        builder.setMessage(R.string.txid_scmn_d_set_key_counter)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_AUTH_CHECK, true);
                        return builder;
                    }

                    // Runs after createFeedback and only for dialog builders, so it can add the
                    // back button before build.
                    void createAuthDialog(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final BlueDialogFragment.Builder builder) {
                        if(additionalInfo != null) {
                            for(GetJobStatusResponseBody.InfoData info : additionalInfo) {
                                // Each InfoData is expected to hold a Boolean under IS_BACK_KEY,
                                // since the value is cast and unboxed.
                                boolean isBackKey = (Boolean) info.getValue("IS_BACK_KEY");
                                if(isBackKey) {
                                    // When any InfoData holds true, a back button sending
                                    // UIEVENT_AUTH_CLEAR is set as the negative choice.
                                    builder.setNegativeButton(R.string.txid_scmn_b_back, ScanUIEventId.UIEVENT_AUTH_CLEAR, true);
                                }
                            }
                        }
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_set_key_card_func
        ScanDialogMap.put(MessageId.MSG_SET_KEY_CARD_FUNC,
                new MessageBuilder() {
                    Object createMessage() {
                        // Key-card counterpart of the key-counter dialog, with the same auth-check
                        // event.
                        final BlueDialogFragment.Builder builder = new BlueDialogFragment.Builder();
                        builder.setMessage(R.string.txid_scmn_d_set_key_card)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_AUTH_CHECK, true);
                        return builder;
                    }

                    // Same back-key handling as the key-counter entry.
                    void createAuthDialog(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final BlueDialogFragment.Builder builder) {
                        if(additionalInfo != null) {
                            for(GetJobStatusResponseBody.InfoData info : additionalInfo) {
                                boolean isBackKey = (Boolean) info.getValue("IS_BACK_KEY");
                                if(isBackKey) {
                                    builder.setNegativeButton(R.string.txid_scmn_b_back, ScanUIEventId.UIEVENT_AUTH_CLEAR, true);
                                }
                            }
                        }
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_put_fee_coin_box_func
        ScanDialogMap.put(MessageId.MSG_PUT_FEE_COIN_BOX_FUNC,
                new MessageBuilder() {
                    Object createMessage() {
                        // Coin-box counterpart; the back button logic is identical.
                        final BlueDialogFragment.Builder builder = new BlueDialogFragment.Builder();
                        builder.setMessage(R.string.txid_scmn_d_use_coin_box)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_AUTH_CHECK, true);
                        return builder;
                    }

                    void createAuthDialog(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final BlueDialogFragment.Builder builder) {
                        if(additionalInfo != null) {
                            for(GetJobStatusResponseBody.InfoData info : additionalInfo) {
                                boolean isBackKey = (Boolean) info.getValue("IS_BACK_KEY");
                                if(isBackKey) {
                                    builder.setNegativeButton(R.string.txid_scmn_b_back, ScanUIEventId.UIEVENT_AUTH_CLEAR, true);
                                }
                            }
                        }
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_input_user_code_incorrect
        ScanDialogMap.put(MessageId.MSG_INPUT_USER_CODE_INCORRECT,
                new MessageBuilder() {
                    Object createMessage() {
                        // The button sends UIEVENT_RETRY_USER_CODE_INPUT.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scmn_d_uncorrect_user_code)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_RETRY_USER_CODE_INPUT, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_certification_warn_usercode
        ScanDialogMap.put(MessageId.MSG_CERTIFICATION_WARN_USERCODE,
                new MessageBuilder() {
                    Object createMessage() {
                        // Same retry event as the incorrect-code dialog, with the certification
                        // warning text.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scmn_d_certification_warn)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_RETRY_USER_CODE_INPUT, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_certification_warn_admin_confirm
        ScanDialogMap.put(MessageId.MSG_CERTIFICATION_WARN_ADMIN_CONFIRM,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scmn_d_certification_warn_admin_confirm)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    // Takes the user_name from any InfoData through key lookup; the last non-null
                    // value wins.
                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        String userName = null;

                        for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                            Object value = data.getValue("user_name");
                            if( value != null ) {
                                userName = (String)value;
                            }
                        }
                        if(userName != null) {
                            // A known role shows as its string resource via putInt. Any other
                            // name is shown as text via putString, as in the CANNT_USE entry
                            // below.
                            if(RESTRICT_ROLE_NAME_MAP.containsKey(userName)) {
                                bundle.putInt("FEEDBACK_TEXT", RESTRICT_ROLE_NAME_MAP.get(userName));
                            } else {
                                bundle.putString("FEEDBACK_TEXT", userName);
                            }
                            // Single-line feedback with the login title. The text is an int or a
                            // String, and setFeedback handles both.
                            bundle.putInt("FEEDBACK_TYPE", BlueDialog.FEEDBACK_TYPE_SINGLE_LINE);
                            bundle.putInt("FEEDBACK_TITLE", R.string.txid_scmn_d_dlgfeedbacktitle_login);
                        }
                    }

                    String createTag() {
                        // Its MESSAGE_AUTH tag is used only here.
                        return "MESSAGE_AUTH";
                    }
                });

        // msg_certification_warn_cannt_use
        ScanDialogMap.put(MessageId.MSG_CERTIFICATION_WARN_CANNT_USE,
                new MessageBuilder() {
                    Object createMessage() {
                        // The button sends UIEVENT_CLICK_APP_FINISH, and the tag is
                        // MESSAGE_CERTIFICATION_ERROR.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scmn_d_certification_warn)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_CLICK_APP_FINISH, true);
                    }

                    String createTag() {
                        return "MESSAGE_CERTIFICATION_ERROR";
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        // Same feedback as the admin-confirm entry, but a null additional info is
                        // skipped here.
                        if(additionalInfo != null) {
                            String userName = null;

                            for (GetJobStatusResponseBody.InfoData data : additionalInfo) {
                                Object value = data.getValue("user_name");
                                if (value != null) {
                                    userName = (String) value;
                                }
                            }
                            if(userName != null) {
                                if(RESTRICT_ROLE_NAME_MAP.containsKey(userName)  ) {
                                    bundle.putInt("FEEDBACK_TEXT", RESTRICT_ROLE_NAME_MAP.get(userName));
                                } else {
                                    bundle.putString("FEEDBACK_TEXT", userName);
                                }
                                bundle.putInt("FEEDBACK_TYPE", BlueDialog.FEEDBACK_TYPE_SINGLE_LINE);
                                bundle.putInt("FEEDBACK_TITLE", R.string.txid_scmn_d_dlgfeedbacktitle_login);
                            }
                        }
                    }
                });

        // msg_scn_history_cannot_add_some_dest
        ScanDialogMap.put(MessageId.MSG_SCN_HISTORY_CANNOT_ADD_SOME_DEST,
                new MessageBuilder() {
                    Object createMessage() {
                        // History-recall warnings: one button, buzzer and the MESSAGE_WARNING tag.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_call_history_cannt_add_some_dest)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_history_cannot_add_some_setting
        ScanDialogMap.put(MessageId.MSG_SCN_HISTORY_CANNOT_ADD_SOME_SETTING,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_call_history_cannt_add_some_settings)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_history_cannot_add_some_dest_setting
        ScanDialogMap.put(MessageId.MSG_SCN_HISTORY_CANNOT_ADD_SOME_DEST_SETTING,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_call_history_cannt_add_some_dest_settings)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_search_not_registration_number
        ScanDialogMap.put(MessageId.MSG_SCN_SEARCH_NOT_REGISTRATION_NUMBER,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_cannot_find_regist_num)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_dsm_destination_limit_err
        ScanDialogMap.put(MessageId.MSG_SCN_DSM_DESTINATION_LIMIT_ERR,
                new MessageBuilder() {
                    Object createMessage() {
                        // The button sends UIEVENT_CLICK_APP_FINISH, and the tag is MESSAGE_FATAL.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_msg_dsm_destination_limit_err)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_CLICK_APP_FINISH, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_FATAL";
                    }
                });

        // msg_scn_call_program_cannt_add_some_dest
        ScanDialogMap.put(MessageId.MSG_SCN_CALL_PROGRAM_CANNT_ADD_SOME_DEST,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scmn_d_call_program_cannt_add_some_dest)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_changeing_machine_settings_then_app_reset
        ScanDialogMap.put(MessageId.MSG_SCN_CHANGEING_MACHINE_SETTINGS_THEN_APP_RESET,
                new MessageBuilder() {
                    Object createMessage() {
                        // No buttons; only the message and the buzzer.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_feature_settings_function_cleared)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_connection_succees
        ScanDialogMap.put(MessageId.MSG_SCN_CONNECTION_SUCCEES,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_connection_succeed)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_connection_fail_check_setting
        ScanDialogMap.put(MessageId.MSG_SCN_CONNECTION_FAIL_CHECK_SETTING,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_connection_fail_check_setting)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_connecting_please_wait
        ScanDialogMap.put(MessageId.MSG_SCN_CONNECTING_PLEASE_WAIT,
                new MessageBuilder() {
                    Object createMessage() {
                        // The only button is a negative cancel that sends
                        // UIEVENT_TEST_CONNECTION_CANCEL.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_connecting_please_wait)
                                .setNegativeButton(R.string.txid_scan_d_bt_connect_cancel, ScanUIEventId.UIEVENT_TEST_CONNECTION_CANCEL, true);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_edit_dest_cancelled
        ScanDialogMap.put(MessageId.MSG_SCN_EDIT_DEST_CANCELLED,
                new MessageBuilder() {
                    Object createMessage() {
                        // Uses the txid_scmn_b_005 button text rather than txid_scmn_b_007.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_edit_dest_dest_cancelled)
                                .setPositiveButton(R.string.txid_scmn_b_005, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_edit_dest_sure_cancel_dest
        ScanDialogMap.put(MessageId.MSG_SCN_EDIT_DEST_SURE_CANCEL_DEST, new MessageBuilder() {

            Object createMessage() {
                // Negative txid_scmn_b_018 without an event; positive txid_scmn_b_017 sends
                // UIEVENT_EDIT_DEST_CANCEL.
                return new BlueDialogFragment.Builder()
                        .setMessage(R.string.txid_scan_d_edit_dest_sure_cancel_dest)
                        .setNegativeButton(R.string.txid_scmn_b_018, null, true)
                        .setPositiveButton(R.string.txid_scmn_b_017, ScanUIEventId.UIEVENT_EDIT_DEST_CANCEL, true)
                        .setOpenBuzzer(1)
                        .setAutoResetClose(true);
            }

            String createTag() {
                return "MESSAGE_WARNING";
            }
        });

        // msg_invalid_protect_code
        ScanDialogMap.put(MessageId.MSG_INVALID_PROTECT_CODE,
                new MessageBuilder() {
                    Object createMessage() {
                        // The button sends UIEVENT_PROTECT_CODE_CHECK; its MESSAGE_PROTECT tag is
                        // used only here.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_invalid_protect_code)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_PROTECT_CODE_CHECK, true)
                                .setOpenBuzzer(1)
                                .setAutoResetClose(true);
                    }

                    String createTag() {
                        return "MESSAGE_PROTECT";
                    }
                });

        // msg_specified_group_contains_dest_not_privileges
        ScanDialogMap.put(MessageId.MSG_SPECIFIED_GROUP_CONTAINS_DEST_NOT_PRIVILEGES,
                new MessageBuilder() {
                    Object createMessage() {
                        // Cancel sends the not-selected event; yes sends
                        // UIEVENT_UPDATE_GROUP_DEST_SETTING.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_specified_group_contains_dest_not_privileges)
                                .setNegativeButton(R.string.txid_scan_d_bt_select_cancel, ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED, true)
                                .setPositiveButton(R.string.txid_scan_d_select_yes, ScanUIEventId.UIEVENT_UPDATE_GROUP_DEST_SETTING, true)
                                .setOpenBuzzer(1)
                                .setAutoResetClose(true);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_invalid_dest_contain_select_only_valid_dest
        ScanDialogMap.put(MessageId.MSG_INVALID_DEST_CONTAIN_SELECT_ONLY_VALID_DEST,
                new MessageBuilder() {
                    Object createMessage() {
                        // Yes sends UIEVENT_CHECK_GROUP_DEST_SETTING, unlike the privileges dialog
                        // above.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_invalid_dest_contain_select_only_valid_dest)
                                .setNegativeButton(R.string.txid_scan_d_bt_select_cancel, ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED, true)
                                .setPositiveButton(R.string.txid_scan_d_select_yes, ScanUIEventId.UIEVENT_CHECK_GROUP_DEST_SETTING, true)
                                .setOpenBuzzer(1)
                                .setAutoResetClose(true);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_request_default_setting
        ScanDialogMap.put(MessageId.MSG_SCN_REQUEST_DEFAULT_SETTING,
                new MessageBuilder() {
                    Object createMessage() {
                        // The back key performs the negative action, set through
                        // BACKKEYACTION_PERFORM_NEGATIVE.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scmn_d_005)
                                .setNegativeButton(R.string.txid_scmn_b_016, null, true)
                                .setPositiveButton(R.string.txid_scmn_b_015, ScanUIEventId.UIEVENT_DEFAULT_SETTING, true)
                                .setBackkeyAction(BlueDialog.BACKKEYACTION_PERFORM_NEGATIVE)
                                .setAutoResetClose(true);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scn_request_default_setting_success
        ScanDialogMap.put(MessageId.MSG_SCN_REQUEST_DEFAULT_SETTING_SUCCESS,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scmn_d_006)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scn_request_factory_setting
        ScanDialogMap.put(MessageId.MSG_SCN_REQUEST_FACTORY_SETTING,
                new MessageBuilder() {
                    Object createMessage() {
                        // Factory-reset counterpart with the same back-key action.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scmn_d_007)
                                .setNegativeButton(R.string.txid_scmn_b_014, null, true)
                                .setPositiveButton(R.string.txid_scmn_b_013, ScanUIEventId.UIEVENT_FACTORY_SETTING, true)
                                .setBackkeyAction(BlueDialog.BACKKEYACTION_PERFORM_NEGATIVE)
                                .setAutoResetClose(true);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scn_request_factory_setting_success
        ScanDialogMap.put(MessageId.MSG_SCN_REQUEST_FACTORY_SETTING_SUCCESS,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scmn_d_008)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scn_other_error
        ScanDialogMap.put(MessageId.MSG_SCN_OTHER_ERROR,
                new MessageBuilder() {
                    Object createMessage() {
                        // Generic error: one button, no buzzer.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scmn_d_009)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_cannot_disp_preview
        ScanDialogMap.put(MessageId.MSG_SCN_CANNOT_DISP_PREVIEW,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_cannot_disp_preview)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_disp_exceeded_max_search_result
        ScanDialogMap.put(MessageId.MSG_SCN_DISP_EXCEEDED_MAX_SEARCH_RESULT,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_disp_exceeded_max_search_result)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_sender_not_registered_addressbook
        ScanDialogMap.put(MessageId.MSG_SCN_SENDER_NOT_REGISTERED_ADDRESSBOOK,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_deli_set_sender)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_rigist_num_search_err_permison
        ScanDialogMap.put(MessageId.MSG_SCN_RIGIST_NUM_SEARCH_ERR_PERMISSON,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_not_privileges_regist_num)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_start_reserve_dlg_message
        ScanDialogMap.put(MessageId.MSG_SCN_START_RESERVE_DLG_MESSAGE,
                new MessageBuilder() {
                    Object createMessage() {
                        // The single button is a positive cancel that sends UIEVENT_CLICK_CANCEL;
                        // its MESSAGE_JOB_RESERVE tag is used only here.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_startreservedlg_message)
                                .setPositiveButton(R.string.txid_scan_b_startreservedlg_cancel, ScanUIEventId.UIEVENT_CLICK_CANCEL, true)
                                .setOpenBuzzer(1)
                                .setAutoResetTimerStop(true);
                    }

                    String createTag() {
                        return "MESSAGE_JOB_RESERVE";
                    }
                });

        // msg_scn_authenticated_by_device
        ScanDialogMap.put(MessageId.MSG_SCN_AUTHENTICATED_BY_DEVICE,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scmn_d_authenticated_by_device)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_ldap_server_connect_failed
        ScanDialogMap.put(MessageId.MSG_SCN_LDAP_SERVER_CONNECT_FAILED,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_ldap_server_connect_failed)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_exceeded_time_limit_ldap_search
        ScanDialogMap.put(MessageId.MSG_SCN_EXCEEDED_TIME_LIMIT_LDAP_SEARCH,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_exceeded_time_limit_ldap_search)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_ldap_server_auth_failed
        ScanDialogMap.put(MessageId.MSG_SCN_LDAP_SERVER_AUTH_FAILED,
                new MessageBuilder() {
                    Object createMessage() {
                        // The button sends UIEVENT_SHOW_LDAP_AUTH_DIALOG.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_ldap_server_auth_failed)
                                .setPositiveButton(R.string.txid_scmn_b_007, ScanUIEventId.UIEVENT_SHOW_LDAP_AUTH_DIALOG, true)
                                .setOpenBuzzer(1)
                                .setAutoResetClose(true);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scn_ldap_server_permission_denied
        ScanDialogMap.put(MessageId.MSG_SCN_LDAP_SERVER_PERMISSION_DENIED,
                new MessageBuilder() {
                    Object createMessage() {
                        // Same message as the auth-failed dialog but with no event and the
                        // MESSAGE_ERROR tag.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_ldap_server_auth_failed)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_specify_dest_and_set_original
        ScanDialogMap.put(MessageId.MSG_SCN_SPECIFY_DEST_AND_SET_ORIGINAL,
                new MessageBuilder() {
                    Object createMessage() {
                        // A two-line notice stored in ScanDialogMap, with one fixed line.
                        final int[] idArray = new int[] {R.string.txid_scan_m_specify_dest_and_set_original};
                        return new TwoLineFragment.Builder()
                                .setText(idArray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scn_next_specify_dest_and_set_original
        ScanDialogMap.put(MessageId.MSG_SCN_NEXT_SPECIFY_DEST_AND_SET_ORIGINAL,
                new MessageBuilder() {
                    Object createMessage() {
                        final int[] idArray = new int[] {R.string.txid_scan_m_next_specify_dest_and_set_original};
                        return new TwoLineFragment.Builder()
                                .setText(idArray);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scan_not_set_dest
        ScanDialogMap.put(MessageId.MSG_SCAN_NOT_SET_DEST,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_not_set_dest)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scan_not_set_dest_and_sender
        ScanDialogMap.put(MessageId.MSG_SCAN_NOT_SET_DEST_AND_SENDER,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_not_set_dest_and_sender)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_cannot_specify_dest_num
        ScanDialogMap.put(MessageId.MSG_SCN_CANNOT_SPECIFY_DEST_NUM,
                new MessageBuilder() {
                    Object createMessage() {
                        // Message and feedback body share one resource, so the count is appended
                        // to that message.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_cannot_specify_dest_num)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {
                        Object value = null;
                        if (additionalInfo != null) {
                            for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                                // Stops at the first InfoData with a dest_num value; InfoData
                                // without it are passed over.
                                value = data.getValue("dest_num");
                                if (value != null) {
                                    break;
                                }
                            }
                        }
                        if (value != null) {
                            bundle.putInt("FEEDBACK_TYPE", BlueDialog.FEEDBACK_TYPE_BODY);
                            bundle.putInt("FEEDBACK_BODY", R.string.txid_scan_d_cannot_specify_dest_num);
                            // Example: a value of 50 shows as the message string with 50 appended.
                            bundle.putString("FEEDBACK_TEXT", value.toString());
                        }
                    }
                });

        // msg_scn_cannot_specify_folder_dest_num
        ScanDialogMap.put(MessageId.MSG_SCN_CANNOT_SPECIFY_FOLDER_DEST_NUM,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_cannot_specify_folder_dest_num)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }

                    // Same first-value lookup as the destination-number entry.
                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {

                        Object value = null;
                        if (additionalInfo != null) {
                            for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                                value = data.getValue("dest_num");
                                if (value != null) {
                                    break;
                                }
                            }
                        }
                        if (value != null) {
                            bundle.putInt("FEEDBACK_TYPE", BlueDialog.FEEDBACK_TYPE_BODY);
                            bundle.putInt("FEEDBACK_BODY", R.string.txid_scan_d_cannot_specify_folder_dest_num);
                            bundle.putString("FEEDBACK_TEXT", value.toString());
                        }
                    }
                });

        // msg_scn_cannot_specify_folder_dest_num
        ScanDialogMap.put(MessageId.MSG_SCN_CANNOT_SPECIFY_FOLDER_DEST_NUM,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_cannot_specify_folder_dest_num)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {

                        Object value = null;
                        if (additionalInfo != null) {
                            for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                                value = data.getValue("dest_num");
                                if (value != null) {
                                    break;
                                }
                            }
                        }
                        if (value != null) {
                            bundle.putInt("FEEDBACK_TYPE", BlueDialog.FEEDBACK_TYPE_BODY);
                            bundle.putInt("FEEDBACK_BODY", R.string.txid_scan_d_cannot_specify_folder_dest_num);
                            bundle.putString("FEEDBACK_TEXT", value.toString());
                        }
                    }
                });

        // msg_scn_cannot_specify_direct_dest_num
        ScanDialogMap.put(MessageId.MSG_SCN_CANNOT_SPECIFY_DIRECT_DEST_NUM,
                new MessageBuilder() {
                    Object createMessage() {
                        // Direct-destination variant; same lookup and body-plus-count output.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_cannot_specify_direct_dest_num)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }

                    void createFeedback(final GetJobStatusResponseBody.AdditionalInfo additionalInfo, final Bundle bundle, Object builder) {

                        Object value = null;
                        if (additionalInfo != null) {
                            for(GetJobStatusResponseBody.InfoData data : additionalInfo) {
                                value = data.getValue("dest_num");
                                if (value != null) {
                                    break;
                                }
                            }
                        }
                        if (value != null) {
                            bundle.putInt("FEEDBACK_TYPE", BlueDialog.FEEDBACK_TYPE_BODY);
                            bundle.putInt("FEEDBACK_BODY", R.string.txid_scan_d_cannot_specify_direct_dest_num);
                            bundle.putString("FEEDBACK_TEXT", value.toString());
                        }
                    }
                });

        // msg_scn_print_failed
        ScanDialogMap.put(MessageId.MSG_SCN_PRINT_FAILED,
                new MessageBuilder() {
                    Object createMessage() {
                        // Uses the media-shared print-failed string.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_media_prn_d_print_failed)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_exceeded_filename_max_char
        ScanDialogMap.put(MessageId.MSG_SCN_EXCEEDED_FILENAME_MAX_CHAR,
                new MessageBuilder() {
                    Object createMessage() {
                        // Cancel carries no event; send sends UIEVENT_CLICK_STARTBUTTON.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_exceeded_filename_max_char)
                                .setNegativeButton(R.string.txid_scan_d_cancel_sending, null, true)
                                .setPositiveButton(R.string.txid_scan_d_send, ScanUIEventId.UIEVENT_CLICK_STARTBUTTON, true)
                                .setOpenBuzzer(1)
                                .setAutoResetClose(true);
                    }

                    String createTag() {
                        return "MESSAGE_ERROR";
                    }
                });

        // msg_scn_row_substitute_of_setting_button
        ScanDialogMap.put(MessageId.MSG_SCN_ROW_SUBSTITUTE_OF_SETTING_BUTTON,
                new MessageBuilder() {
                    Object createMessage() {
                        final int[] idArray = new int[] {R.string.txid_scmn_customize_2line_edit_title_1,
                                R.string.txid_scmn_customize_2line_edit_title_2};
                        // Set as a two-button two-line notice: cancel shows the customize cancel
                        // check and OK saves with UIEVENT_CLICK_SAVE_CUSTOMIZE.
                        return new TwoLineFragment.Builder()
                                .setText(idArray)
                                .setButton(R.string.txid_scmn_customize_2line_edit_btn_cancel, ScanUIEventId.UIEVENT_SHOW_CHECK_CUSTOMIZE_CANCEL, false, true)
                                .setTwoButton(R.string.txid_scmn_customize_2line_edit_btn_ok, ScanUIEventId.UIEVENT_CLICK_SAVE_CUSTOMIZE, true)
                                .setTwoLineType(TwoLineFragment.TWO_LINE_TYPE_TWO_BUTTON);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scn_showing_default_layout
        ScanDialogMap.put(MessageId.MSG_SCN_SHOWING_DEFAULT_LAYOUT,
                new MessageBuilder() {
                    Object createMessage() {
                        final int[] idArray = new int[] {R.string.txid_scmn_customize_2line_default_title_1,
                                R.string.txid_scmn_customize_2line_default_title_2};
                        // Two-button type with only the second button set, which sends
                        // UIEVENT_CLICK_CANCEL_CUSTOMIZE.
                        return new TwoLineFragment.Builder()
                                .setText(idArray)
                                .setTwoButton(R.string.txid_scmn_customize_2line_default_btn_back, ScanUIEventId.UIEVENT_CLICK_CANCEL_CUSTOMIZE, true)
                                .setTwoLineType(TwoLineFragment.TWO_LINE_TYPE_TWO_BUTTON);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scn_check_customize_edit_mode
        ScanDialogMap.put(MessageId.MSG_SCN_CHECK_CUSTOMIZE_EDIT_MODE,
                new MessageBuilder() {
                    Object createMessage() {
                        // Negative sends UIEVENT_INIT_TOUCHABLE and positive sends
                        // UIEVENT_START_EDIT_MODE.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scmn_customize_edit_confirm_dialog_guidance)
                                .setNegativeButton(R.string.txid_scmn_b_011, ScanUIEventId.UIEVENT_INIT_TOUCHABLE, true)
                                .setPositiveButton(R.string.txid_scmn_b_005, ScanUIEventId.UIEVENT_START_EDIT_MODE, true);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scn_check_customize_cancel
        ScanDialogMap.put(MessageId.MSG_SCN_CHECK_CUSTOMIZE_CANCEL,
                new MessageBuilder() {
                    Object createMessage() {
                        // Positive confirms the cancel with UIEVENT_CLICK_CANCEL_CUSTOMIZE.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scmn_customize_edit_cancel_confirm_dialog_guidance)
                                .setNegativeButton(R.string.txid_scmn_b_011, null, true)
                                .setPositiveButton(R.string.txid_scmn_b_005, ScanUIEventId.UIEVENT_CLICK_CANCEL_CUSTOMIZE, true);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scn_init_customize_layout
        ScanDialogMap.put(MessageId.MSG_SCN_INIT_CUSTOMIZE_LAYOUT,
                new MessageBuilder() {
                    Object createMessage() {
                        // Positive confirms the reset with UIEVENT_CLICK_RESET_CUSTOMIZE.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scmn_customize_reset_confirm_dialog_guidance)
                                .setNegativeButton(R.string.txid_scmn_b_011, null, true)
                                .setPositiveButton(R.string.txid_scmn_b_005, ScanUIEventId.UIEVENT_CLICK_RESET_CUSTOMIZE, true);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scn_customize_load_hdd_error
        ScanDialogMap.put(MessageId.MSG_SCN_CUSTOMIZE_LOAD_HDD_ERROR,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scmn_customize_hdd_error_dialog)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scn_customize_save_hdd_error
        ScanDialogMap.put(MessageId.MSG_SCN_CUSTOMIZE_SAVE_HDD_ERROR,
                new MessageBuilder() {
                    Object createMessage() {
                        final int[] idArray = new int[] {R.string.txid_scmn_customize_2line_hdd_error_title};
                        // A two-line notice with a confirm button that carries no event.
                        return new TwoLineFragment.Builder()
                                .setText(idArray)
                                .setButton(R.string.txid_scmn_customize_2line_hdd_error_btn_confirm, null, true);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scn_onetouch_history_will_be_canceled
        ScanDialogMap.put(MessageId.MSG_SCN_ONETOUCH_HISTORY_WILL_BE_CANCELED,
                new MessageBuilder() {
                    Object createMessage() {
                        // Same text as the history-cancel dialog, but continuing sends
                        // UIEVENT_LOAD_JOBHISTORY_CONTINUE.
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_scan_d_recall_history_the_specified_dest_will_be_cancelled)
                                .setNegativeButton(R.string.txid_scan_d_stop, null, true)
                                .setPositiveButton(R.string.txid_scmn_b_call_program_continue, ScanUIEventId.UIEVENT_LOAD_JOBHISTORY_CONTINUE, true)
                                .setOpenBuzzer(1)
                                .setAutoResetClose(true);
                    }

                    String createTag() {
                        return "MESSAGE_USER_CONFIRM";
                    }
                });

        // msg_scn_onetouch_history_list_hdd_error
        ScanDialogMap.put(MessageId.MSG_SCN_ONETOUCH_HISTORY_LIST_HDD_ERROR,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_s_scan_d_job_history_list_hdd_error)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_onetouch_history_load_hdd_error
        ScanDialogMap.put(MessageId.MSG_SCN_ONETOUCH_HISTORY_LOAD_HDD_ERROR,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_s_scan_d_job_history_load_hdd_error)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_onetouch_history_detail_hdd_error
        ScanDialogMap.put(MessageId.MSG_SCN_ONETOUCH_HISTORY_DETAIL_HDD_ERROR,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_s_scan_d_job_history_detail_hdd_error)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_onetouch_history_favorite_hdd_error
        ScanDialogMap.put(MessageId.MSG_SCN_ONETOUCH_HISTORY_FAVORITE_HDD_ERROR,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_s_scan_d_job_history_favorite_hdd_error)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_job_history_machine_busy
        ScanDialogMap.put(MessageId.MSG_SCN_JOB_HISTORY_MACHINE_BUSY,
                new MessageBuilder() {
                    Object createMessage() {
                        return new BlueDialogFragment.Builder()
                                .setMessage(R.string.txid_s_scan_d_job_history_machine_busy)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });

        // msg_scn_not_exist_job_history_app
        ScanDialogMap.put(MessageId.MSG_SCN_NOT_EXIST_JOB_HISTORY_APP,
                new MessageBuilder() {
                    Object createMessage() {
                        final int[] idArray = new int[] {R.string.txid_scmn_t_not_exist_job_history_app_1,
                                R.string.txid_scmn_t_not_exist_job_history_app_2,
                                R.string.txid_scmn_t_not_exist_job_history_app_3};
                        // setMessage receives an array of three resource ids here rather than a
                        // single id.
                        return new BlueDialogFragment.Builder()
                                .setMessage(idArray)
                                .setPositiveButton(R.string.txid_scmn_b_007, null, true)
                                .setOpenBuzzer(1);
                    }

                    String createTag() {
                        return "MESSAGE_WARNING";
                    }
                });
    }


    /**
     * Returns null when no entry matches; otherwise a map with RET_TAG and RET_FRAGMENT.
     */
    public static Map<String, Object> createMessage(String messageId, GetJobStatusResponseBody.AdditionalInfo additionalInfo, boolean isSaveMessage){
        // The lookup tries DialogMap, then TwoLineMap, then ScanDialogMap; the first map holding
        // the id supplies the entry.
        MessageId id = MessageId.fromString(messageId);
        Map<String, Object> map = null;

        MessageBuilder builder = (MessageBuilder) DialogMap.get(id);
        if (builder == null) {
            builder = (MessageBuilder) TwoLineMap.get(id);
        }
        if (builder == null) {
            builder = (MessageBuilder) ScanDialogMap.get(id);
        }

        // With no entry in any map, the method returns null rather than an empty map, so callers
        // must check for null.
        if(builder != null){
            map = new HashMap<>();

            Bundle param = new Bundle();
            Fragment fragment = null;

            // createMessage runs first because createFeedback and createAuthDialog receive its
            // builder and may add buttons to it.
            Object chkFragment = builder.createMessage();
            // The entry writes FEEDBACK_* values into param, and the same Bundle becomes the
            // builder's event params below.
            builder.createFeedback(additionalInfo, param, chkFragment);
            String retTag = builder.createTag();
            // With isSaveMessage, it also stores the id and a Serializable ArrayList of the
            // InfoData value maps under the CREATE_MESSAGE_* keys.
            if ( isSaveMessage ) {
                param.putString("CREATE_MESSAGE_KEY", messageId);
                param.putSerializable("CREATE_MESSAGE_ADDINFO_KEY", changeAdditionalInfoToList(additionalInfo));
            }
            // Stored whether or not the message is saved.
            param.putString("CREATE_DISP_MESSAGE_KEY", messageId);

            if(chkFragment instanceof BlueDialogFragment.Builder){
                // Only dialog builders get createAuthDialog; two-line entries skip it.
                builder.createAuthDialog(additionalInfo,(BlueDialogFragment.Builder)chkFragment);

                ((BlueDialogFragment.Builder) chkFragment).setCreateEvent(ScanUIEventId.UIEVENT_CREATE_DIALOG);
                ((BlueDialogFragment.Builder) chkFragment).setEventParams(param);
                // 「機器の状態」にエラーが発生したことを設定しダイアログを表示
                if ( isNotifyErrJobStateMsg(messageId) ) {
                    ((BlueDialogFragment.Builder) chkFragment).setAppState(SmartSDKApplication.STAT_ERROR, R.string.txid_scmn_g_status_error_detail);
                } else if (isSendJobStateErrorMsg(messageId)) {
                    ((BlueDialogFragment.Builder) chkFragment).setAppState(SmartSDKApplication.STAT_ERROR, R.string.txid_scmn_g_status_error_detail);
                } else if (isSentResultPrintErrMsg(messageId)) {
                    ((BlueDialogFragment.Builder) chkFragment).setAppState(SmartSDKApplication.STAT_ERROR, R.string.txid_scmn_g_status_error_detail);
                }
                // The three app-state checks come before build; at most one of them applies,
                // because of the else-if chain.
                fragment = ((BlueDialogFragment.Builder) chkFragment).build();
            }else if(chkFragment instanceof TwoLineFragment.Builder){
                ((TwoLineFragment.Builder)chkFragment).setCreateEvent(ScanUIEventId.UIEVENT_CREATE_2LINE);
                ((TwoLineFragment.Builder)chkFragment).setEventParams(param);
                // Two-line builders get the create-2line event and the same param bundle before
                // build.
                fragment = ((TwoLineFragment.Builder)chkFragment).build();
            }
            // fragment is null when the builder was of neither type, but the tag is still
            // returned.
            map.put("RET_TAG", retTag);
            map.put("RET_FRAGMENT", fragment);
        }
        return map;
    }




    /**
     * 2ライン通知画面　表示時のフィードバック設定<br>
     * 通知2ライン画面に対して、フィードバックの設定をする
     * @param activity
     * @param param　設定情報
     * @param setter 設定先
     */
    public static void setTwoLineFeedback(Activity activity,Bundle param, TwoLineFragment.Setter setter){
        // Only the ADD_TOP and ADD_LAST types are handled; a null param, a missing type or any
        // other type changes nothing.
        if(param!= null && param.containsKey("FEEDBACK_TYPE")){
            switch (param.getInt("FEEDBACK_TYPE")){
                case TwoLineFragment.FEEDBACK_TYPE_ADD_TOP:{
                    int addTopTitle[]= param.getIntArray("FEEDBACK_TITLE");
                    String addTopFeedBack   = param.getString("FEEDBACK_TEXT");

                    // Without a title array, no line is set.
                    if(addTopTitle != null){
                        for(int i =0 ; i < addTopTitle.length ; i++){
                            if(i == 0){
                                setter.setLineText(i, activity.getString(addTopTitle[i]) + addTopFeedBack);
                            }else{
                                setter.setLineText(i, activity.getString(addTopTitle[i]));
                            }
                        }
                    }
                }
                break;
                case TwoLineFragment.FEEDBACK_TYPE_ADD_LAST:{
                    int addLastTitle[]= param.getIntArray("FEEDBACK_TITLE");
                    String addLastGeedBack  = param.getString("FEEDBACK_TEXT");

                    if(addLastTitle != null){
                        for(int i =0 ; i < addLastTitle.length ; i++){
                            if(i == addLastTitle.length -1 ){
                                setter.setLineText(i, activity.getString(addLastTitle[i]) + addLastGeedBack);
                            }else{
                                setter.setLineText(i, activity.getString(addLastTitle[i]));
                            }
                        }
                    }
                }
                break;

                default:break;
            }
        }
    }

    /**
     * 通知ダイアログ表示時のフィードバック設定<br>
     * 通知ダイアログに対して、フィードバックの設定をする
     * @param activity
     * @param param 設定情報
     * @param dialog 設定先
     */
    public static void setFeedback(Activity activity, Bundle param,BlueDialog dialog){
        // Renders the FEEDBACK_* values that an entry's createFeedback wrote; a null param or a
        // missing type leaves the dialog as built.
        if( param!= null && param.containsKey("FEEDBACK_TYPE")){
            switch (param.getInt("FEEDBACK_TYPE")){
                case BlueDialog.FEEDBACK_TYPE_SINGLE_LINE:{
                    // The default -1 marks a missing title, and then nothing is added.
                    int title       = param.getInt("FEEDBACK_TITLE",-1);
                    // Read as Object because entries store either a resource id with putInt or
                    // plain text with putString.
                    Object text = param.get("FEEDBACK_TEXT");
                    if(title != -1) {
                        // Integer text is resolved through getString; a null or other-typed text
                        // adds nothing.
                        if(text instanceof Integer) {
                            dialog.addFeedback(BlueDialog.FEEDBACK_TYPE_SINGLE_LINE,
                                    activity.getString(title),
                                    activity.getString((Integer) text));
                        }else if(text instanceof String) {
                            dialog.addFeedback(BlueDialog.FEEDBACK_TYPE_SINGLE_LINE,
                                    activity.getString(title),(String)text);
                        }
                    }
                }
                break;
                case BlueDialog.FEEDBACK_TYPE_TRAY_PAPER:{
                    // The app and holder are cast to the scanner app's types; the wide-machine
                    // flag picks the tray label set.
                    ScanJobSettingDataHolder jobSettingDataHolder = (ScanJobSettingDataHolder) (((SmartScanApplication) activity.getApplication()).getJobSettingHolder());
                    // Reads TEEDBACK_TRAY, the same text the PAPER_END entries write.
                    int trayId      = getTrayIdRes(param.getString("TEEDBACK_TRAY"),jobSettingDataHolder.isWideMachine());
                    // The default empty string keeps getPaperSizeData from receiving null when the
                    // key is missing.
                    ScanSettingData data = getPaperSizeData(activity, param.getString("FEEDBACK_PAPER_SIZE", ""));

                    // An unknown tray (-1) or an unmatched size adds no feedback.
                    if( trayId != -1 && data != null ){
                        dialog.addFeedback(BlueDialog.FEEDBACK_TYPE_TRAY_PAPER,trayId,
                                null, data.getFeedbackTextResId(),ImageResource.getImageDrawable(null,activity.getResources(),data.getFeedbackIconResId()));
                    }
                }
                break;
                case BlueDialog.FEEDBACK_TYPE_PAPER_LIST:{
                    // Eight slots, matching the eight-element array that createPeperSizeArray
                    // writes.
                    int[] resIdSizeList = new int[8];
                    Drawable[] iconList = new Drawable[8];
                    int count = 0;
                    for(String paperSize : param.getStringArray("FEEDBACK_PAPER_SIZE_ARRAY")){
                        // Stops at the first null, the first unused slot of that array.
                        if(paperSize == null){
                            break;
                        }
                        ScanSettingData dataArray = getPaperSizeData(activity, paperSize);
                        // Sizes with no match are skipped without using a slot, so found sizes are
                        // packed from index 0. For example, inputs A4, an unmatched size and A3
                        // fill slots 0 and 1.
                        if ( dataArray != null ) {
                            resIdSizeList[count] = dataArray.getFeedbackTextResId();
                            iconList[count] = ImageResource.getImageDrawable(null,activity.getResources(),dataArray.getFeedbackIconResId());
                            count++;
                        }
                    }
                    // Slots past count stay 0 and null when passed to addFeedback.
                    dialog.addFeedback(BlueDialog.FEEDBACK_TYPE_PAPER_LIST,resIdSizeList,iconList);
                }
                break;
                case BlueDialog.FEEDBACK_TYPE_BODY:{
                    // The body string and the text are joined with no separator.
                    String body = activity.getString(param.getInt("FEEDBACK_BODY"));
                    String feedBack = param.getString("FEEDBACK_TEXT");
                    dialog.setMessage(body + feedBack);
                }
                break;
                // フィードバック複数行表示
                // Feedback multiple lines display
                case BlueDialog.FEEDBACK_TYPE_MULTI_LINE:{
                    int srcTitle[]      = param.getIntArray("FEEDBACK_TITLE");
                    String multiText[]  = param.getStringArray("FEEDBACK_TEXT");
                    // A title id of 0, left by the certificate entries for unfilled slots, stays
                    // null here instead of being resolved.
                    String dstTitle[]   = new String[srcTitle.length];

                    for(int i=0; i<srcTitle.length; i++) {
                        if ( srcTitle[i] != 0 ) {
                            dstTitle[i] = activity.getString(srcTitle[i]);
                        }
                    }

                    if ( dstTitle != null && multiText != null ) {
                        dialog.addFeedback(BlueDialog.FEEDBACK_TYPE_MULTI_LINE,dstTitle,multiText);
                    }
                }
                break;
                default:break;
            }
        }
    }

    /**
     * Copies each paper_size value list into an eight-slot array from index 0. A second paper_size
     * entry writes over the first from index 0 again.
     */
    private static void createPeperSizeArray(GetJobStatusResponseBody.AdditionalInfo additionalInfo,Bundle bundle){
        String[] paperSizeArray = new String[8];
        for(GetJobStatusResponseBody.InfoData infoData : additionalInfo){
            List<String> list = infoData.getValue();

            if("paper_size".equals(infoData.getId()) && list != null){
                int count =0;
                for(String paperSize : list){
                    paperSizeArray[count] = paperSize;
                    count++;
                }
            }
        }
        // Sets PAPER_LIST even when no sizes are found; setFeedback then adds a list with no
        // entries.
        bundle.putInt("FEEDBACK_TYPE",BlueDialog.FEEDBACK_TYPE_PAPER_LIST);
        bundle.putStringArray("FEEDBACK_PAPER_SIZE_ARRAY",paperSizeArray);
    }

    /**
     * Returns a string resource id for a tray id text, or -1.
     */
    private static int getTrayIdRes(String trayId, boolean isWide){
        int rtn = -1;

        // tray1 to tray5 resolve to different labels on a wide machine; for example, tray3 gives
        // txid_scmn_d_tray_tray3 when isWide is false.
        if ( isWide ){
            // 大胴のトレイ種類と判った場合
            if("tray1".equals(trayId)){
                rtn = R.string.txid_cmn_d_tray_rool_feed1;
            }else if("tray2".equals(trayId)){
                rtn = R.string.txid_cmn_d_tray_rool_feed2;
            }else if("tray3".equals(trayId)){
                rtn = R.string.txid_cmn_d_tray_rool_feed3;
            }else if("tray4".equals(trayId)){
                rtn = R.string.txid_cmn_d_tray_rool_feed4;
            }else if("tray5".equals(trayId)){
                rtn = R.string.txid_cmn_d_tray_rool_feed5;
            }
        }
        else {
            if("tray1".equals(trayId)){
                rtn = R.string.txid_scmn_d_tray_tray1;
            }else if("tray2".equals(trayId)){
                rtn = R.string.txid_scmn_d_tray_tray2;
            }else if("tray3".equals(trayId)){
                rtn = R.string.txid_scmn_d_tray_tray3;
            }else if("tray4".equals(trayId)){
                rtn = R.string.txid_scmn_d_tray_tray4;
            }else if("tray5".equals(trayId)){
                rtn = R.string.txid_scmn_d_tray_tray5;
            }
        }

        // These ids are checked afterwards and resolve the same on both kinds of machine; none of
        // them can match tray1 to tray5.
        if("bypass".equals(trayId)){
            rtn = R.string.txid_scmn_d_tray_bypass;
        }else if("lct".equals(trayId)){
            rtn = R.string.txid_scmn_d_tray_lct;
        }else if("tray6".equals(trayId)){
            rtn = R.string.txid_scmn_d_tray_tray6;
        }else if("tray7".equals(trayId)){
            rtn = R.string.txid_scmn_d_tray_tray7;
        }else if("tray8".equals(trayId)){
            rtn = R.string.txid_scmn_d_tray_tray8;
        }else if("tray9".equals(trayId)){
            rtn = R.string.txid_scmn_d_tray_tray9;
        }else if("tray10".equals(trayId)){
            rtn = R.string.txid_scmn_d_tray_tray10;
        }else if("tray11".equals(trayId)){
            rtn = R.string.txid_scmn_d_tray_tray11;
        }

        // -1 for an unknown or null id, since equals on a literal is false for null; setFeedback
        // then skips the tray feedback.
        return rtn;
    }

    /**
     * Uses the holder from the application object, as setFeedback does.
     */
    private static ScanSettingData getPaperSizeData(Activity activity,String paperSize){
        ScanJobSettingDataHolder jobSetting = ((ScanJobSettingDataHolder)((SmartScanApplication)activity.getApplication()).getJobSettingHolder());
        // Upper-cased with Locale.ENGLISH, so a4 becomes A4 whatever the device locale. It
        // searches the paper-empty size list and may return null, which both callers check.
        return jobSetting.searchLoadData(paperSize.toUpperCase(Locale.ENGLISH),jobSetting.getAllPaperEmptySizeList(),null);
    }

    /**
     * True for the ten send-limit and size ids that createMessage marks with the error app state
     * first.
     */
    public static boolean isNotifyErrJobStateMsg(String msg){
        boolean ret = false;

        if ( msg != null ) {
            // A null msg returns false before any conversion.
            if ((MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_PAGE_FULL_SEND) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_MEM_FULL_REQ_SEND) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_MAIL_LIMIT_REQ_SEND_CER) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_MAIL_LIMIT_REQ_SEND) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SCAN_DOC_DIV_SEND_STORAGE) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_PAGENO_LIMIT_SEND) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_MEM_FULL_CANCEL) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_FILE_SIZE_FULL_CANCEL) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_MAIL_SIZE_OVER) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_MAIL_SIZE_OVER_CER)) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * True for the ten send-error ids; the two mail-size ids are also in the list above, which
     * createMessage checks first.
     */
    public static boolean isSendJobStateErrorMsg(String msg){
        boolean ret = false;

        if ( msg != null ) {
            if ((MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_SEND_ERR) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_CNCT_ERR) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_CERTIFI_ERR) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_HDD_FULL) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_BUFFER_FULL_CANCEL) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_HOST_ERROR) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_HOST_ERROR_RETRY) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_MAIL_SIZE_OVER) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_MAIL_SIZE_OVER_CER) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SCAN_ALL_BLANK_PAGE)) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * The fourteen sent-result print ids that get the error app state.
     */
    public static boolean isSentResultPrintErrMsg(String msg){
        boolean ret = false;

        if ( msg != null ) {
            if ((MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_PRINT_RESET_TRAY_UNIT) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_AUTO_PRINT_RESET_TRAY_UNIT) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_LINGER_STPL_KEY_RESET) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_AUTO_EXIT_REMOVE) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_AUTO_PAPER_END) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_AUTO_PAPER_EMPTY) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_AUTO_PAPER_EMPTY_ROLL) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_AUTO_PAPER_EMPTY_MANTRAY) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_EXIT_REMOVE) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_PAPER_END) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_PAPER_EMPTY) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_PAPER_EMPTY_ROLL) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_PAPER_EMPTY_MANTRAY) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_PRINT_LIMIT)) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * The same fourteen ids plus the two result-printing notices, MSG_SCN_DELI_RES_PRINTING and
     * MSG_SCN_DELI_AUTO_RES_PRINTING.
     */
    public static boolean isSentResultMsg(String msg){
        boolean ret = false;

        if ( msg != null ) {
            if ((MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_PRINT_RESET_TRAY_UNIT) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_AUTO_PRINT_RESET_TRAY_UNIT) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_LINGER_STPL_KEY_RESET) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_AUTO_EXIT_REMOVE) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_AUTO_PAPER_END) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_AUTO_PAPER_EMPTY) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_AUTO_PAPER_EMPTY_ROLL) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_AUTO_PAPER_EMPTY_MANTRAY) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_AUTO_RES_PRINTING) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_EXIT_REMOVE) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_PAPER_END) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_PAPER_EMPTY) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_PAPER_EMPTY_ROLL) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_PAPER_EMPTY_MANTRAY) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_DELI_RES_PRINTING) ||
                    (MessageId.fromString(msg) == MessageId.MSG_SCN_SP_PRINT_LIMIT)) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * A null addInfo gives an empty list, and null InfoData elements are skipped. ArrayList is
     * Serializable, which the putSerializable call in createMessage requires.
     */
    public static ArrayList<Map<String, Object>> changeAdditionalInfoToList(GetJobStatusResponseBody.AdditionalInfo addInfo) {
        ArrayList<Map<String, Object>> ret = new  ArrayList<Map<String, Object>>();

        if ( addInfo != null ) {
            for(GetJobStatusResponseBody.InfoData infoData : addInfo){
                if ( infoData != null ) {
                    // Each element is the map that cloneValues returns for one InfoData.
                    ret.add(infoData.cloneValues());
                }
            }
        }
        return ret;
    }

    /**
     * Example: key time_out and value 30 give a one-element list holding the pair time_out=30.
     */
    public static GetJobStatusResponseBody.AdditionalInfo createAdditionalInfo(String key, String value){
        List<Map<String,Object>> list = new ArrayList<>();
        Map<String,Object> map = new HashMap<>();
        map.put(key,value);
        list.add(map);

        GetJobStatusResponseBody.AdditionalInfo addInfo = new GetJobStatusResponseBody.AdditionalInfo(list);

        return addInfo;
    }

    /**
     * Appends one more single-pair map; info must not be null.
     */
    public static void addAdditionalInfo(GetJobStatusResponseBody.AdditionalInfo info, String key, String value){
        Map<String,Object> map = new HashMap<>();
        map.put(key,value);
        info.addAdditionalInfo(map);
    }

}
