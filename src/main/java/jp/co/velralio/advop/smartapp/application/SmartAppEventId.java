package jp.co.velralio.advop.smartapp.application;

import jp.co.velralio.advop.smartapp.common.GenericId;

/**
 * applicationイベントID定義Enum
 */
public enum SmartAppEventId implements GenericId {
    /**
     * パワーモード変更イベント。 <br>(パワーON:ノーマルモード ..通常
     */
    EVENT_CHANGE_POWERMODE,

    /**
     * パワーモード変更イベント。 <br>(パワーON:オフラインモード.. 該当なし)
     */
    EVENT_CHANGE_OFFLINEMODE,

    /**
     * パネル状態変更イベント。 <br>(パワーON:エコモード:ノーマル)
     */
    EVENT_CHANGE_PANELSTATE,

    /**
     * アプリ状態変更イベント。 <br>(パワーON:エコモード:ノーマル)
     */
    EVENT_CHANGE_APPSTATE,

    /**
     * Service切断イベント。 <br>
     */
    EVENT_DISCONNECTED,

    /**
     * Service接続不可イベント。
     */
    EVENT_CONNECTION_INVALID,

    /**
     * Service リブート完了のイベント。
     */
    EVENT_REBOOT_COMPLETED,

    /**
     * アプリ情報変更イベント。
     */
    EVENT_CHANGE_APPINFO,

    /**
     * アプリ情報不正イベント。
     */
    EVENT_INVALID_APPINFO,

    /**
     * アプリ無効化イベント。
     */
    EVENT_INVALID_APPLICATION,

    /**
     * アプリのForeground化 不正イベント。
     */
    EVENT_INVALID_FOREGROUNDAPP,

    /**
     * アプリが内部のジョブを終了させた通知イベント。
     */
    EVENT_NOTIFY_RESET,

    /**
     * アプリがセッション開始をするAcivity(JOB用)を起動したイベント。
     */
    EVENT_NOTIFY_JOBSTART,

    /**
     * アプリがセッション開始をするAcivityがユーザとのID 入力中になったイベント。
       	*/
    EVENT_NOTIFY_ENTRY,

    /**
     * JobServiceがジョブを実行したイベント。
     */
    EVENT_NOTIFY_JOBRUNNING,

    /**
     * JobServiceがジョブを終了したイベント。
     * JOBIDを使い、JOBを特定する必要あり。
     */
    EVENT_NOTIFY_JOBEND,

    /**
     * JobServiceがジョブの状態を通知したイベント。
     * 本イベントはジョブが一時停止したときや、再開したときなどに呼び出され、
     * 具体的にはトナー切れによる停止/再開、紙詰まりによる停止/再開、トナーセーブモードの設定/リリースである。
     */
    EVENT_NOTIFY_JOBSTATE,

    /**
     * 複数ジョブの状態通知イベント。
     */
    EVENT_NOTIFY_JOBSSTATE,

    /**
     * ジョブ予約通知イベント。
     */
    EVENT_NOTIFY_JOBRESERVED,

    /**
     * アプリがフォアグランドになった時に、対象の自アプリ(Activity)からブロードキャストされる。
     */
    EVENT_NOTIFY_FOREGROUNDAPP,

    /**
     * トレイの状態を通したイベント。 給紙段以外がサイズ変更や紙無しになった時通知する。
     */
    EVENT_NOTIFY_TRAY_STATUS,

    /**
     * LDAPアプリケーションからの検索応答イベント。
     */
    EVENT_NOTIFY_GET_LDAP_PROPERTY_END,

    /**
     * LDAPアプリケーションからの属性取得結果応答イベント。
     */
    EVENT_NOTIFY_SEARCH_LDAP_END,

    /**
     * 課金状態の変更通知
     */
    EVENT_NOTIFY_CHANGE_CHARGE,

    /**
     * 課金の未設定通知
     */
    EVENT_NOTIFY_CHANGE_CHARGE_UNLIMITED,

    /**
     * 課金の設定済通知
     */
    EVENT_NOTIFY_CHANGE_CHARGE_NOT_UNLIMITED,

    /**
     * マシン起動設定状態変更通知
     */
    EVENT_NOTIFY_STARTUP_CHANGE,

    /**
     * 全てのジョブを停止し、スクリーンを待機画面に遷移させるイベント
     */
    EVENT_NOTIFY_ALL_JOB_STOP_SCREEN,

    /**
     * システム設定シャットダウンイベント
     */
    EVENT_NOTIFY_CONFIG_CHANGE,

    /**
     * cloud portalからのセッティングを更新する
     */
    EVENT_CHANGE_CONFIG_CHANGE_APPINFO,

    /**
     * cloudportal設定更新イベント
     */
    EVENT_CONFIG_CHANGE_SETTING_STATE_CHANGE,

    /**
     * 認証状態の変更通知
     */
    EVENT_CHANGE_AUTH_STATE,

    /**
     * アドレス帳変更イベント
     */
    EVENT_NOTIFY_CHANGE_ADDRESS,

    /**
     * Address Book Registration Error
     */
    EVENT_NOTIFY_ERROR_ADDRESS_REGIST,

    /**
     * もうすぐアドレス帳のリロードが行われる旨を通知(OEM)
     */
    EVENT_NOTIFY_ADDRESSBOOK_RELOADED,

    /**
     * アドレス帳のリロードが終了したことを通知(OEM)
     */
    EVENT_NOTIFY_ADDRESSBOOK_RELOADED_END,

    /**
     * LOCALE情報変更イベント
     */
    EVENT_NOTIFY_CHANGE_LOCALE,

    /**
     * リストアジョブ取得完了イベント
     */
    EVENT_NOTIFY_GET_RESTORE_JOB_LIST,

    /**
     * シャットダウン実行通知(OEM)
     */
    EVENT_NOTIFY_SHUTDOWN_READY,

    /**
     * 予約ダイアログ表示要求
     */
    EVENT_NOTIFY_SHOW_JOB_RESERVE,

    /**
     * 予約ダイアログクローズ要求
     */
    EVENT_NOTIFY_CLOSE_JOB_RESERVE,

    /**
     * 停止中アプリのスタートボタンの状態変更要求
     */
    EVENT_NOTIFY_CHECK_ENABLE_START_BUTTON,

    /**
     * ログイン状態情報の取得完了通知
     */
    EVENT_NOTIFY_GET_LOGIN_USER_COMPLETED,

    /**
     * アドレス登録完了通知
     */
    EVENT_NOTIFY_END_ADDRESSBOOK_REGIST,

    /**
     * HELPAPP側からコンソールアプリの情報を取得したいイベント
     */
    EVENT_NOTIFY_HELP_SERVICE_INFO_ASK,

    /**
     * 全てのダイアログ閉じる要求
     */
    EVENT_NOTIFY_CLOSE_ALL_DIALOG,

    /**
     * カスタムユーザの更新要求
     */
    EVENT_NOTIFY_CHANGE_USER_CUSTOMIZE,

    /**
     * 他アプリからカスタム情報の更新要求
     */
    EVENT_NOTIFY_UPDATE_CUSTOM_STATE,

    /**
     * 他アプリからPersonal Information Protectionに通知
     */
    EVENT_PERSONAL_INFORMATION_PROTECT;

    // Service - Application EXTRAS KEY -
    // パワー起動時のトレイ設定情報
    public static final String KEY_TRAY_STATUS = "TRAY_STATUS";

    // JOBSTROPへ渡されるstate変化理由コード.
    public static final String KEY_JOB_STATE = "JOB_STATE";

    // JOBSTROPへ渡されるjobid
    public static final String KEY_JOBID = "JOBID";

    // JOBSTROPへ渡されるエラーコード
    public static final String KEY_JOB_ERROR = "JOB_ERROR";

    // LOAD_PROGRAM_RESULT
    // Load系処理ができたことを示す整数
    public static final String KEY_LOAD_PROGRAM_RESULT = "LOAD_PROGRAM_RESULT";

    // パネルを示すKEY
    public static final String KEY_PANEL_INFO = "PANEL_INFO";

    // 汎用のStateを示すKEY
    public static final String PARAM_STATE = "STATE";

    // 汎用のPreStateを示すKEY
    public static final String PARAM_PRE_STATE = "PRE_STATE";

    // パワーモード変更理由を示すKEY
    public static final String KEY_POWER_MODE_REASON = "POWER_MODE_REASON";

    // LOAD_HISTORY_RESULT
    // LoadHistory処理ができたことを示す整数
    public static final String KEY_LOAD_HISTORY_RESULT = "LOAD_HISTORY_RESULT";

    // 入力されたシステム設定内容(アプリ側で利用する部分のみ)
    public static final String KEY_CONFIG_CHANGE_SETTING = "CONFIG_CHANGE_SETTING";

}
