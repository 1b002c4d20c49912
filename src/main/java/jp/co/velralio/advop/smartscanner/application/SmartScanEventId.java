package jp.co.velralio.advop.smartscanner.application;

import jp.co.velralio.advop.smartapp.common.GenericId;

/**
 * イベント通知IDクラス<br>
 */
public enum SmartScanEventId implements GenericId {
    /** ドロップダウン閉じ通知 */
    EVENT_NOTIFY_CLOSE_DROPDOWN,

    /** ダイアログ表示通知 */
    EVENT_NOTIFY_SHOW_DIALOG,

    /** ダイアログクローズ通知 */
    EVENT_NOTIFY_CLOSE_DIALOG,

    /** Print実行通知 */
    EVENT_NOTIFY_PRINTTING,

    /** 認証情報によるエラー通知 */
    EVENT_NOTIFY_ERROR_AUTH_RESTRICTION,

        /** DSM送信先制限エラー通知 */
        EVENT_NOTIFY_DSM_DESTINATION_LIMIT,
        
        /** 疎通確認結果通知 */
        EVENT_NOTIFY_TEST_CONNECTION_RESULT,

        /** Job実行時のエラーメッセージ表示通知 */
        EVENT_NOTIFY_JOB_ERROR_MESSAGE,

        /** メッセージ表示通知 */
        EVENT_NOTIFY_SHOW_MESSAGE,

    /** リカバリ通知 */
    EVENT_NOTIFY_JOB_RECOVERY,

    /** Printのジョブステータス通知 */
    EVENT_NOTIFY_CHANGE_PRINTJOB_STATE,

    /** 送信中ジョブ通知 */
    EVENT_NOTIFY_SENDING_JOB,

    /** 疎通確認通知 */
    EVENT_NOTIFY_TEST_CONNECTION,

    /** ユーザカスタマイズ状態変化通知 */
    EVENT_NOTIFY_CHANGE_USER_CUSTOMIZE,

    /** ユーザカスタマイズエラー通知 */
    EVENT_NOTIFY_ERROR_USER_CUSTOMIZE,

    /** ワンタッチ ジョブステータス通知 */
    EVENT_NOTIFY_CHANGE_ONETOUCH_JOB_STATE
    ;

	/**  キー項目：サービス状態 */
    public static final String KEY_APP_STATE        = "APP_STATE";

	/**  キー項目：ジョブ状態 */
    public static final String KEY_JOB_STATE        = "JOB_STATE";

	/**  キー項目：エラーメッセージ */
    public static final String KEY_MESSAGE          = "ERROR_MESSAGE";

	/**  キー項目：エラー情報 */
    public static final String KEY_ADD_INFO         = "ERROR_ADD_INFO";

	/**  キー項目：宛先制限パラメータ */
    public static final String KEY_IS_DSM           = "IS_DSM";

    /** キー項目：疎通確認実行結果 */
    public static final String KEY_TEST_CNT_RESULT  = "TEST_CNT_RESULT";

    /** キー項目：疎通確認エラー理由 */
    public static final String KEY_TEST_CNT_ERR_REASON  = "TEST_CNT_ERR_REASON";
}
