/*
 * Gathers string constants as public static final fields, with no methods and no state: a small
 * set of snake-case key names, a long run of message identifiers under the PRM_MESSAGE_ID_ prefix,
 * and five scan size names. Every field is a static final String set from a literal, so each is a
 * compile-time constant that Java copies into any class that reads it. Changing a value therefore
 * reaches other classes only once they are recompiled. No two constants in the class share a
 * value, so a string read back matches at most one constant.
 */
package jp.co.velralio.advop.smartscanner.application.resources.common;

/**
 * The class declares only fields, so an instance carries nothing and the constants are reached
 * through the class name. Because they are compile-time constants, they can also serve as case
 * labels in a switch on a String.
 */
public class ResourcePrm {
    /**
     * Key names. Each value is the lower-case snake-case form of its constant's name, for example
     * APLI_NAME to "apli_name", with the single exception of ADDITIONAL_INFO.
     */
    public static final String APLI_NAME = "apli_name";
    public static final String MESSAGE_ID = "message_id";
    public static final String KEY = "key";
    /**
     * This value is camel case, "additionalInfo", unlike its neighbours, and String comparison is
     * case-sensitive, so only that exact spelling matches it.
     */
    public static final String ADDITIONAL_INFO = "additionalInfo";
    public static final String PAPER_SIZE = "paper_size";
    public static final String TRAY_ID = "tray_id";
    /**
     * The X and Y range keys differ only in their axis letter, so each axis has its own key.
     */
    public static final String ORIGINAL_SIZE_CUSTOM_X_RANGE = "original_size_custom_x_range";
    public static final String ORIGINAL_SIZE_CUSTOM_Y_RANGE = "original_size_custom_y_range";
    /**
     * Stopped, aborted and the state key further down are three separate strings, so none of them
     * matches another in an equals test.
     */
    public static final String SCAN_JOB_STOPPED = "scan_job_stopped";
    public static final String SCAN_JOB_ABORTED = "scan_job_aborted";
    public static final String RESET_ORIGINAL_COUNT = "reset_original_count";
    public static final String REMAINING_TIME_OF_WAITING_NEXT_ORIGINAL = "remaining_time_of_waiting_next_original";
    public static final String SCAN_JOB_STATE = "scan_job_state";

    /**
     * Message identifiers start here. Each value is "msg_scn_" or "msg_" followed by the
     * lower-cased rest of the constant name, so PRM_MESSAGE_ID_WHITE_PAPER gives
     * "msg_scn_white_paper".
     */
    public static final String PRM_MESSAGE_ID_WHITE_PAPER = "msg_scn_white_paper";
    public static final String PRM_MESSAGE_ID_ORG_REMAIN = "msg_scn_org_remain";
    public static final String PRM_MESSAGE_ID_BACK_NUM = "msg_scn_back_num";
    /**
     * DELI_ identifiers share the msg_scn_deli_ prefix. Several come in a plain form and a _CER or
     * _CERTIFY form, for example MAIL_SIZE_OVER and MAIL_SIZE_OVER_CER, and each form is its own
     * string.
     */
    public static final String PRM_MESSAGE_ID_DELI_SEND_ERR = "msg_scn_deli_send_err";
    public static final String PRM_MESSAGE_ID_DELI_SPOOL_FILE_FULL = "msg_scn_deli_spool_file_full";
    public static final String PRM_MESSAGE_ID_DELI_CERTIFI_ERR = "msg_scn_deli_certifi_err";
    public static final String PRM_MESSAGE_ID_DELI_FILE_SIZE_FULL_CANCEL = "msg_scn_deli_file_size_full_cancel";
    public static final String PRM_MESSAGE_ID_DELI_BUFFER_FULL_CANCEL = "msg_scn_deli_buffer_full_cancel";
    public static final String PRM_MESSAGE_ID_DELI_MEM_FULL_CANCEL = "msg_scn_deli_mem_full_cancel";
    public static final String PRM_MESSAGE_ID_DELI_MEM_FULL_REQ_SEND = "msg_scn_deli_mem_full_req_send";
    public static final String PRM_MESSAGE_ID_DELI_HDD_FULL = "msg_scn_deli_hdd_full";
    public static final String PRM_MESSAGE_ID_DELI_CNCT_ERR = "msg_scn_deli_cnct_err";
    public static final String PRM_MESSAGE_ID_DELI_AUTO_RES_PRINTING = "msg_scn_deli_auto_res_printing";
    public static final String PRM_MESSAGE_ID_DELI_PAGENO_LIMIT_SEND = "msg_scn_deli_pageno_limit_send";
    public static final String PRM_MESSAGE_ID_DELI_PAGE_FULL_SEND = "msg_scn_deli_page_full_send";
    public static final String PRM_MESSAGE_ID_DELI_HISTORY_FULL = "msg_scn_deli_history_full";
    public static final String PRM_MESSAGE_ID_DELI_HISTORY_FULL_CERTIFY = "msg_scn_deli_history_full_certify";
    public static final String PRM_MESSAGE_ID_DELI_MAIL_ERROR = "msg_scn_deli_mail_error";
    public static final String PRM_MESSAGE_ID_DELI_MAIL_SIZE_OVER = "msg_scn_deli_mail_size_over";
    public static final String PRM_MESSAGE_ID_DELI_MAIL_SIZE_OVER_CER = "msg_scn_deli_mail_size_over_cer";
    public static final String PRM_MESSAGE_ID_DELI_MAIL_LIMIT_REQ_SEND = "msg_scn_deli_mail_limit_req_send";
    public static final String PRM_MESSAGE_ID_DELI_MAIL_LIMIT_REQ_SEND_CER = "msg_scn_deli_mail_limit_req_send_cer";
    public static final String PRM_MESSAGE_ID_DELI_HOST_ERROR = "msg_scn_deli_host_error";
    public static final String PRM_MESSAGE_ID_LOGOUT_ORG_END_COPY = "msg_scn_logout_org_end_copy";
    /**
     * STOP and STOPKEY differ only by the key suffix. SCAN_ALL_OWN_JOB_STOP_SCAN_DELETE extends
     * SCAN_ALL_OWN_JOB_STOP, so the shorter value is a prefix of the longer one.
     */
    public static final String PRM_MESSAGE_ID_SCAN_JOB_STOP = "msg_scn_scan_job_stop";
    public static final String PRM_MESSAGE_ID_SCAN_JOB_STOPKEY = "msg_scn_scan_job_stopkey";
    public static final String PRM_MESSAGE_ID_SCAN_ALL_OWN_JOB_STOP =
            "msg_scn_scan_all_own_job_stop";
    public static final String PRM_MESSAGE_ID_SCAN_ALL_OWN_JOB_STOP_SCAN_DELETE =
            "msg_scn_scan_all_own_job_stop_scan_delete";
    public static final String PRM_MESSAGE_ID_SCAN_ALL_JOB_STOP =
            "msg_scn_scan_all_job_stop";
    /**
     * SP_ identifiers use msg_scn_sp_. The AUTO_ forms, and the _ROLL and _MANTRAY forms further
     * down, are separate values rather than variants built from one string.
     */
    public static final String PRM_MESSAGE_ID_SP_PAPER_EMPTY =
            "msg_scn_sp_paper_empty";
    public static final String PRM_MESSAGE_ID_SP_PAPER_END =
            "msg_scn_sp_paper_end";
    public static final String PRM_MESSAGE_ID_SP_AUTO_PAPER_EMPTY =
            "msg_scn_sp_auto_paper_empty";
    public static final String PRM_MESSAGE_ID_SP_AUTO_PAPER_END =
            "msg_scn_sp_auto_paper_end";
    public static final String PRM_MESSAGE_ID_SP_AUTO_EXIT_REMOVE =
            "msg_scn_sp_auto_exit_remove";
    public static final String PRM_MESSAGE_ID_SP_LINGER_STPL_KEY_RESET =
            "msg_scn_sp_linger_stpl_key_reset";
    public static final String PRM_MESSAGE_ID_SCAN_USED = "msg_scn_scan_used";
    public static final String PRM_MESSAGE_ID_SCAN_USED_WAIT = "msg_scn_scan_used_wait";
    public static final String PRM_MESSAGE_ID_SCAN_FRAME_SIZE_OVER_RESTART =
            "msg_scn_scan_frame_size_over_restart";
    public static final String PRM_MESSAGE_ID_SCAN_FRAME_SIZE_OVER_ORGBACK =
            "msg_scn_scan_frame_size_over_orgback";
    /**
     * HDD_ERROR and HDD_MLB_ERROR differ only by the mlb segment, which is kept as written.
     */
    public static final String PRM_MESSAGE_ID_SCAN_HDD_ERROR = "msg_scn_scan_hdd_error";
    public static final String PRM_MESSAGE_ID_SCAN_HDD_MLB_ERROR = "msg_scn_scan_hdd_mlb_error";
    /**
     * The two NON_SADF waits differ only in the ever and ctdn segments, both kept as written.
     */
    public static final String PRM_MESSAGE_ID_SCAN_NON_SADF_EVER_WAIT =
            "msg_scn_scan_non_sadf_ever_wait";
    public static final String PRM_MESSAGE_ID_SCAN_NON_SADF_CTDN_WAIT =
            "msg_scn_scan_non_sadf_ctdn_wait";
    public static final String PRM_MESSAGE_ID_SCAN_SIZE_TOO_SMALL_USE_GLASS =
            "msg_scn_scan_size_too_small_use_glass";
    public static final String PRM_MESSAGE_ID_SCAN_SIZE_UNKNOWN =
            "msg_scn_scan_size_unknown";

    /**
     * From here several identifiers come as a plain form and a _FUNC form, for example
     * SET_KEY_CARD and SET_KEY_CARD_FUNC. Each form is a separate string.
     */
    public static final String PRM_MESSAGE_ID_RBUSY_M_APL =
            "msg_scn_rbusy_m_apl";
    public static final String PRM_MESSAGE_ID_RBUSY_O_APL =
            "msg_scn_rbusy_o_apl";
    public static final String PRM_MESSAGE_ID_PUT_FEE_COIN_BOX =
            "msg_scn_put_fee_coin_box";
    public static final String PRM_MESSAGE_ID_PUT_FEE_COIN_BOX_FUNC =
            "msg_scn_put_fee_coin_box_func";
    public static final String PRM_MESSAGE_ID_SP_PAPER_EMPTY_ROLL =
            "msg_scn_sp_paper_empty_roll";
    public static final String PRM_MESSAGE_ID_SP_PAPER_EMPTY_MANTRAY =
            "msg_scn_sp_paper_empty_mantray";
    public static final String PRM_MESSAGE_ID_SP_AUTO_PAPER_EMPTY_ROLL =
            "msg_scn_sp_auto_paper_empty_roll";
    public static final String PRM_MESSAGE_ID_SP_AUTO_PAPER_EMPTY_MANTRAY =
            "msg_scn_sp_auto_paper_empty_mantray";
    public static final String PRM_MESSAGE_ID_SET_KEY_COUNTER =
            "msg_scn_set_key_counter";
    public static final String PRM_MESSAGE_ID_SET_KEY_COUNTER_FUNC =
            "msg_scn_set_key_counter_func";
    public static final String PRM_MESSAGE_ID_SET_KEY_CARD =
            "msg_scn_set_key_card";
    public static final String PRM_MESSAGE_ID_SET_KEY_CARD_FUNC =
            "msg_scn_set_key_card_func";
    public static final String PRM_MESSAGE_ID_INPUT_USER_CODE =
            "msg_scn_input_user_code";
    public static final String PRM_MESSAGE_ID_INPUT_USER_CODE_FUNC =
            "msg_scn_input_user_code_func";
    public static final String PRM_MESSAGE_ID_INPUT_USER_CODE_INCORRECT =
            "msg_scn_input_user_code_incorrect";

    /**
     * The base certification warning value is a prefix of each of the four longer variants, so a
     * startsWith test on it would match all five.
     */
    public static final String PRM_MESSAGE_ID_CERTIFICATION_WARN =
            "msg_scn_certification_warn";
    public static final String PRM_MESSAGE_ID_CERTIFICATION_WARN_USERCODE =
            "msg_scn_certification_warn_usercode";
    public static final String PRM_MESSAGE_ID_CERTIFICATION_WARN_ADMIN_CONFIRM =
            "msg_scn_certification_warn_admin_confirm";
    public static final String PRM_MESSAGE_ID_CERTIFICATION_WARN_CONFIRM =
            "msg_scn_certification_warn_confirm";
    public static final String PRM_MESSAGE_ID_CERTIFICATION_WARN_ONESHOT_CONFIRM =
            "msg_scn_certification_warn_oneshot_confirm";
    /**
     * From PROGRAM_ACCESS_DENIED through REGIST_FACTORY_VALUE, the values use msg_ without scn_.
     * The exceptions are RESTRICT_DEVICE_SELECT and SET_ANY_RESTRICT_DEVICE, which keep msg_scn_.
     */
    public static final String PRM_MESSAGE_ID_PROGRAM_ACCESS_DENIED =
            "msg_program_access_denied";
    public static final String PRM_MESSAGE_ID_SOME_INVALID_DESTINATION =
            "msg_some_invalid_destination";
    public static final String PRM_MESSAGE_ID_PROGRAM_NO_ACCESS_AUTH_EDIT_OR_REGIST =
            "msg_program_no_access_auth_edit_or_regist";
    public static final String PRM_MESSAGE_ID_PROGRAM_NO_ACCESS_AUTH_CALL =
            "msg_program_no_access_auth_call";
    public static final String PRM_MESSAGE_ID_MANAGED_OR_RESTORED =
            "msg_managed_or_restored";
    public static final String PRM_MESSAGE_ID_MANAGED_OR_RESTORED_PLS_WAIT =
            "msg_managed_or_restored_pls_wait";
    public static final String PRM_MESSAGE_ID_PROGRAM_ADDRESSBOOK_RELOADED =
            "msg_program_addressbook_reloaded";
    public static final String PRM_MESSAGE_ID_RESTRICT_DEVICE_SELECT =
            "msg_scn_restrict_device_select";
    public static final String PRM_MESSAGE_ID_SET_ANY_RESTRICT_DEVICE =
            "msg_scn_set_any_restrict_device";
    public static final String PRM_MESSAGE_ID_REGIST_INIT_VALUE =
            "msg_regist_init_value";
    public static final String PRM_MESSAGE_ID_REGIST_FACTORY_VALUE =
            "msg_regist_factory_value";
    /**
     * G03 and G04 differ only in their final code, which is used as written.
     */
    public static final String PRM_MESSAGE_ID_SECU_DELI_ERR_G03 = "msg_scn_secu_deli_err_g03";
    public static final String PRM_MESSAGE_ID_SECU_DELI_ERR_G04 = "msg_scn_secu_deli_err_g04";
    public static final String PRM_MESSAGE_ID_SECU_RCPT_CERT_OUTSIDE_TERM = "msg_scn_secu_rcpt_cert_outside_term";
    public static final String PRM_MESSAGE_ID_SECU_SMIME_CERT_OUTSIDE_TERM = "msg_scn_secu_smime_cert_outside_term";

    public static final String PRM_MESSAGE_ID_BACK_ORG_SHEET_NUM = "msg_scn_back_org_sheet_num";
    public static final String PRM_MESSAGE_ID_BACK_ORG_SHEET_NUM_ADDRESS_SELECT = "msg_scn_back_org_sheet_num_address_select";
    /**
     * BAD_REQUEST and OTHER_ERROR use the shorter msg_ prefix, while their neighbours use
     * msg_scn_.
     */
    public static final String PRM_MESSAGE_ID_NOTIFY_FOREGROUND_APP_ERROR = "msg_scn_notify_foreground_app_error";
    public static final String PRM_MESSAGE_ID_NOT_USE_APPLICATION = "msg_scn_not_use_application";
    public static final String PRM_MESSAGE_ID_BAD_REQUEST = "msg_bad_request";
    public static final String PRM_MESSAGE_ID_CAPTURE_FILE_MAX = "msg_scn_capture_file_max";
    public static final String PRM_MESSAGE_ID_OTHER_ERROR = "msg_other_error";

    public static final String PRM_MESSAGE_ID_DO_NOT_HAVE_ACCESS_PRIVILEGES = "msg_do_not_have_access_privileges";

    /**
     * The value keeps the changeing spelling of the name, so a lookup must use exactly that
     * spelling.
     */
    public static final String PRM_MESSAGE_ID_CHANGEING_MACHINE_SETTINGS_THEN_APP_RESET =
            "msg_changeing_machine_settings_then_app_reset";

    public static final String PRM_MESSAGE_ID_CLOSE_DIALOG =
            "msg_close_dialog";

    /**
     * The current and factory default identifiers differ only in their middle word.
     */
    public static final String PRM_MESSAGE_ID_DEFAULT_SET_CURRENT_SETTING =
            "msg_default_set_current_setting";
    public static final String PRM_MESSAGE_ID_DEFAULT_SET_FACTORY_SETTING =
            "msg_default_set_factory_setting";

    public static final String PRM_MESSAGE_ID_BW_COMPRESSION_AUTO_SELECT_DEFAULT =
            "msg_scn_bw_compression_auto_select_default";

    /**
     * The scan size names user1 to user5 carry no msg_ prefix, so none of them can equal a message
     * identifier.
     */
    public static final String PRM_SCANSIZE_USER1 = "user1";
    public static final String PRM_SCANSIZE_USER2 = "user2";
    public static final String PRM_SCANSIZE_USER3 = "user3";
    public static final String PRM_SCANSIZE_USER4 = "user4";
    public static final String PRM_SCANSIZE_USER5 = "user5";

    /**
     * These cancellation and start-reserve identifiers all use msg_ without scn_.
     */
    public static final String PRM_MESSAGE_ID_HISTORY_DEST_WILL_BE_CANCELLED = "msg_history_dest_will_be_cancelled";
    public static final String PRM_MESSAGE_ID_PROGRAM_DEST_WILL_BE_CANCELLED = "msg_program_dest_will_be_cancelled";
    public static final String PRM_MESSAGE_ID_PROGRAM_CANNT_ADD_UNACCESSED_DEST = "msg_program_cannt_add_unaccessed_dest";
    public static final String PRM_MESSAGE_ID_START_RESERVE_DLG = "msg_start_reserve_dlg";

    /**
     * Destinations, settings, and both together give three separate HISTORY_CANNT_ADD strings. The
     * PROGRAM_CANNT_ADD values that follow keep the cannt spelling of their names, as
     * UNACCESSED_DEST does.
     */
    public static final String PRM_MESSAGE_ID_HISTORY_CANNT_ADD_SOME_DEST = "msg_history_cannt_add_some_dest";
    public static final String PRM_MESSAGE_ID_HISTORY_CANNT_ADD_SOME_SETTINGS = "msg_history_cannt_add_some_settings";
    public static final String PRM_MESSAGE_ID_HISTORY_CANNT_ADD_SOME_DEST_SETTINGS = "msg_history_cannt_add_some_dest_settings";
    public static final String PRM_MESSAGE_ID_PROGRAM_CANNT_ADD_PROTECTED_FOLDER = "msg_program_cannt_add_protected_folder";
    public static final String PRM_MESSAGE_ID_PROGRAM_CANNT_ADD_DESTINATIONS_TO = "msg_program_cannt_add_destinations_to";
    public static final String PRM_MESSAGE_ID_PROGRAM_CANNT_ADD_DELETED_DEST = "msg_program_cannt_add_deleted_dest";
}
