package jp.co.velralio.advop.smartapp.application;

import jp.co.velralio.advop.smartapp.common.GenericId;

/**
 * Application Command ID Define Enum.
 */
public enum SmartAppCmdId implements GenericId {

    /**
     * アプリ起動リクエスト要求（汎用アプリエントリーポイントにより発行）
     * <ul>
     * <li>パラメータ{@link JobFeature}に、保留ID(WAITING_JOB_ID)が指定されている場合は、
     * 該当する保留操作を実行。
     * <li>保留IDなしの場合は、ブートパラメータ(KEY_BOOT_PARAMS)の内容に従い、
     * 通常処理中(ログインモード or 待機モード)かショートカット処理かを判断し、
     * 現在の状態に応じて、処理を振り分ける。
     * 
     */
    REQUEST_APPSTART,

    /**
     * アプリ中断リクエスト要求（汎用アプリエントリーポイントにより発行）
     * <ul>
     * <li>アプリ動作中の場合、動作を中断。内部で保留Jobがあれば実施を保留。
     * 
     */
    REQUEST_APPSTOP,

    /**
     * アプリ終了リクエスト要求（汎用アプリエントリーポイントにより発行）
     * <ul>
     * <li>アプリ動作中の場合、動作を終了。内部で保留Jobがあれば破棄、メモリ開放。
     * 
     */
    REQUEST_APPEXIT,

    /**
     * JOB実行リクエスト要求（各ジョブControllerからの発行）
     * <ul>
     * <li>リクエスト受付処理の実行
     * 
     */
    REQUEST_JOB_START,

    /**
     * JOB中断リクエスト要求（各ジョブController、GUIからの発行）
     * <ul>
     * <li>リクエスト受付処理の実行
     * 
     */
    REQUEST_JOB_CANCEL,

    /**
     * JOB再開リクエスト要求（ジョブ管理からの発行）
     * 
     */
    REQUEST_JOB_CONTINUE,

    /**
     * JOB終了リクエスト要求（各ジョブController、GUIからの発行）
     * <ul>
     * <li>リクエスト受付処理の実行
     * 
     */
    REQUEST_JOB_END,

    /**
     * Preview終了リクエスト
     * <ul>
     * <li>Preview処理完了
     * 
     */
    REQUEST_PREVIEW_END,

    /**
     * 認証状況変更リクエスト要求（各ジョブ実行中のGUIからの発行）
     * <ul>
     * <li>認証状況変更処理の実行
     * 
     */
    REQUEST_CHANGE_AUTHENTICATION,

    /**
     * Job受付状態/転送ステータス取得
     * <ul>
     * <li>JobManager.setJobOperationInhibitを呼び出して良い状態かを確認する
     */
    REQUEST_JOB_OPERATION,

    /**
     * JOB終了確認
     * <ul>
     * <li>JobManager.isZeroJobCounts、ジョブステータスチェック
     * 
     */
    CONFIRM_JOB_END,

    /**
     * アドレス検索実行リクエスト要求
     * <ul>
     * <li>アドレス登録実行処理の実行
     * 
     */
    REQUEST_GET_ADDRESS,

    /**
     * アドレス選択リクエスト要求
     * <ul>
     * <li>アドレス選択
     * 
     */
    REQUEST_GET_ADDRESS_ENTRYID,

    /**
     * 検索用アドレス検索実行リクエスト要求
     * <ul>
     * <li>検索用アドレス検索実行処理の実行
     * 
     */
    REQUEST_SEARCH_ADDRESS,

    /**
     * LDAP検索実行リクエスト要求
     * <ul>
     * <li>LDAP登録実行処理の実行
     * 
     */
    REQUEST_GET_LDAP,

    /**
     * 検索用LDAP検索実行リクエスト要求
     * <ul>
     * <li>検索用LDAP検索実行処理の実行
     * 
     */
    REQUEST_SEARCH_LDAP,

    /**
     * 送信結果取得リクエスト要求
     * <ul>
     * <li>送信結果取得実行処理の実行
     * 
     */
    REQUEST_GET_SENT_RESULT,

    /**
     * 送信キャンセルリクエスト要求（ジョブリストからのアクション）
     * <ul>
     * <li>リクエスト受付処理の実行
     * 
     */
    REQUEST_SENT_CANCEL,

    /**
     * 送信アクション要求（一覧印刷ボタンアクション）
     * <ul>
     * <li>リクエスト受付処理の実行
     * 
     */
    REQUEST_PRINT_SENT_RESULT,

    /**
     * 送信アクション要求（一覧印刷ボタンアクション)
     * <ul>
     * <li>リクエスト受付処理の実行
     * 
     */
    REQUEST_PRINT_SENT_RESULT_IDLE,

    /**
     * 送信一覧印刷キャンセル
     * <ul>
     * <li>リクエスト受付処理の実行
     * 
     */
    REQUEST_CANCEL_SENT_RESULT_PRINTTING,

    /**
     * デフォルト設定ボタンアクション
     * <ul>
     * <li>フォームテンプレートのデフォルト値設定・画面遷移・テンプレートアップデートを行う
     * 
     */
    REQUEST_DEFAULT_SET,

    /**
     * デフォルトリセットボタンアクション
     * <ul>
     * <li>フォームテンプレートのデフォルト値へのリセット・画面遷移・テンプレートアップデートを行う
     * 
     */
    REQUEST_DEFAULT_RESET,

    /**
     * JOB停止完了リクエスト要求（各ジョブController)
     * <ul>
     * <li>Activity終了中のJOBを停止させる
     * 
     */
    REQUEST_JOB_STOPED_WAIT,

    /**
     * アドレス登録リクエスト要求
     * <ul>
     * <li>リクエスト受付処理の実行
     */
    REQUEST_ADDRESSBOOK_REGIST,
    /**
     * 接続テスト開始リクエスト要求
     * <ul>
     * <li>リクエスト受付処理の実行
     */
    REQUEST_TEST_CONNECTION_START,

    /**
     * 接続テスト終了リクエスト要求
     * <ul>
     * <li>リクエスト受付処理の実行
     */
    REQUEST_TEST_CONNECTION_CANCEL,

    /**
     * プロテクトコードチェック リクエスト要求
     */
    REQUEST_CHECK_PROTECT_CODE,

    /**
     * ユーザプログラムのすべてのchangenum取得 リクエスト要求
     */
    REQUEST_CHECK_ALL_CHANGENUM,

    /**
     * ジョブ動作状態チェック リクエスト要求
     * <ul>
     * <li>各ジョブのジョブ動作状態から
     * <li>ログインモードのホーム復帰を判断。
     */
    REQUEST_JOB_CHECK,

    /**
     * 証明書使用許可状態取得リクエスト要求
     */
    REQUEST_COMFIRM_CERTIFICATE,

    /**
     * グループアドレス取得リクエスト要求
     */
    REQUEST_GET_GROUP_ADDRESS,

    /**
     * 登録済み名前取得リクエスト要求
     */
    REQUEST_GET_SENDER_REGISTERED_NUM,

    /**
     * フォロー送信実施可否問い合わせリクエスト要求
     * <ul>
     * <li>onBtnSendコマンドでリクエストを受け付け、
     * <li>ログインユーザーのフォロー送信実施可否を問い合わせる.
     */
    REQUEST_SEND_CONFIRM,

    /**
     * フォロー印刷　プリンタリクエスト要求
     * <ul>
     * <li>onBtnSendコマンドでリクエストを受け付け、
     * <li>ログインユーザーセンターサービスへの印刷依頼を開始する.
     */
    REQUEST_CONTINUE_PRINT,

    /**
     * フォロー印刷　再印刷要求
     * <ul>
     * <li>onBtnSendコマンドでリクエストを受け付け、
     * <li>ログインユーザーのセンターへの再印刷依頼を行う.
     */
    REQUEST_RETRY_PRINT,

    /**
     * ユーザーコード送信リクエスト
     * <ul>
     * <li>ユーザーコード認証でOKだった場合は、
     * ジョブの機能にあったフィルター処理を実行する.
     */
    REQUEST_JOB_SEND_USER_CODE,

    /**
     * サービス開始リクエスト
     * <ul>
     * <li>外部からのサービス開始を行う
     * <li>サービスからの送信リクエスト
     * <li> 画面の復帰
     * <li>アプリのバックグラウンド化
     * <li> バックグラウンド化したアプリの復帰
     */
    REQUEST_SERVICE_BOOT,

    /**
     * メールアドレス情報取得
     * <ul>
     * <li>現在設定されているお気に入り情報を返す
     */
    REQUEST_GET_SELECT_ADDRESS,

    /**
     * HELPサービス情報返却
     * <ul>
     * <li>HELPサービスとの接続完了をサービスへ通知
     */
    REQUEST_HELP_SERVICE_INFO_RES,

    /**
     * リロードイベントの受付とソフトスイッチリソースの取得
     */
    REQUEST_RELOAD,

    /**
     * menu screeneのPush ManualからのCloud Portal起動要求
     * 注:本アプリからCloud Portalを起動する。これはPush ManualからDeviceCustomWebAppへ指示通知後に合う。
     */
    REQUEST_START_CUSTOM,

    /**
     * Cloud Portalでの保存
     */
    REQUEST_SAVE_CUSTOM,

    /**
     * Cloud Portalでのキャンセル処理
     */
    REQUEST_CANCEL_CUSTOM,

    /**
     * Cloud Portalでのリセット処理
     */
    REQUEST_RESET_CUSTOM,

    /**
     * Cloud Portalでのデフォルト戻し処理
     */
    REQUEST_DEFAULT_CUSTOM,

    /**
     * 他アプリからワンタッチスキャン設定更新
     */
    REQUEST_UPDATE_ONETOUCH_SETTING,

    /**
     * 履歴情報読み込みリクエスト
     * 
     * <ul>
     * <li>保存されている送信履歴情報を読み出し、内部保持する。
     */
    REQUEST_LOAD_JOBHISTORY,

    /**
     * 履歴情報取得リクエスト
     * 
     * <ul>
     * <li>読み込み済みの履歴情報をUIに返す
     * <li>件数が多い場合、パラメータで指定された取得範囲分のデータを返す
     * <li>名前でソートを行う
     */
    REQUEST_GET_JOBHISTORY_LIST,

    /**
     * 履歴情報詳細取得リクエスト
     * 
     * <ul>
     * <li>読み込み済みの履歴情報の詳細情報をUIに返す
     * <li>詳細情報はオペレーション3で変更可能な複合メニューのボタン種別と文字列を返す
     */
    REQUEST_GET_JOBHISTORY_DETAILE,

    /**
     * お気に入り欄のお気に入り登録・解除更新リクエスト
     * 
     * <ul>
     * <li>セッション中の履歴情報一覧のお気に入り情報を更新する
     */
    REQUEST_UPDATE_JOBHISTORY_FAVORITE,

    /**
     * 戻るボタンの状態変更リクエスト
     * 
     * <ul>
     * <li>使用中アプリの戻るボタンの有効/無効状態を変更するリクエスト。
     */
    REQUEST_CHANGE_ENABLE_BACK_BUTTON;

    /**
     * Keys in this block name entries in a command's ParamSet, either as request parameters or as
     * results. Sender and handler must use the same string.
     */
    public static final String KEY_AUTHENTICATION_DEVICE = "AUTHENTICATION_DEVICE";

    public static final String KEY_SENT_CANCEL_NG_NUM = "SENT_CANCEL_NG_NUM";

    public static final String KEY_CHECK_PROTECT_CODE = "CHECK_PROTECT_CODE";
    public static final String KEY_IS_SHORTCUT_MODE = "IS_SHORTCUT_MODE";

    public static final String KEY_CHECK_ENTRY_ID = "CHECK_ENTRY_ID";

    public static final String KEY_IS_GET_AUTH_STATE = "IS_GET_AUTH_STATE";

    public static final String KEY_PROGRAM_ALL_CHANGENUM_RESULT = "PROGRAM_ALL_CHANGENUM_RESULT";

    /**
     * Unlike most keys here, this one and several below are not final.
     */
    public static String KEY_BOOT_PARAMS = "BOOT_PARAMS";
    public static String KEY_SAVED_INSTANCE_STATE = "SAVED_INSTANCE_STATE";

    public static String KEY_AUTH_RESULT = "AUTH_RESULT";

    public static String KEY_APPSTATE_RESULT = "APPSTATE_RESULT";

    public static String KEY_APPINFO_RESULT = "APPINFO_RESULT";

    public static String KEY_APPAUTH_RESULT = "APPAUTH_RESULT";

    /**
     * Read by SmartAppDispInfo from the command results with a default of -1, so a missing entry
     * counts as failure. Only the value 0 moves the display state to FOREGROUND on
     * REQUEST_APPSTART.
     */
    public static final String KEY_OWNER_RESULT = "OWNER_RESULT";

    /**
     * Same string as SmartAppEventId.KEY_PANEL_INFO.
     */
    public static String KEY_PANEL_INFO = "PANEL_INFO";

    public static String KEY_SELECTED_PANEL_INFO = "SELECTED_PANEL_INFO";

    public static String KEY_RESTART_JOB_RESULT = "RESTART_JOB_RESULT";

    public static String KEY_USER_CODE = "USER_CODE";

    public static String KEY_ENTRYID_LIST = "ENTRYID_LIST";
    public static String KEY_ENTRY_LIST = "ENTRY_LIST";

    /**
     * Same string as SmartAppEventId.KEY_LOAD_PROGRAM_RESULT. The two are interchangeable when
     * read from one ParamSet.
     */
    public static String KEY_LOAD_PROGRAM_RESULT = "LOAD_PROGRAM_RESULT";

    public static String KEY_IS_CLEAR_PANEL_INFO = "IS_CLEAR_PANEL_INFO";

    public static final String KEY_RESULT = "RESULT";

    /**
     * Request keys for certificate use. Their results come back under the matching *_RESPONSE keys
     * below.
     */
    public static final String KEY_CERTIFICATE_DIGITAL = "CERTIFICATE_DIGITAL";
    public static final String KEY_CERTIFICATE_SIGNATURE = "CERTIFICATE_SIGNATURE";
    public static final String KEY_CERTIFICATE_CIPHER = "CERTIFICATE_CIPHER";
    public static final String KEY_CERTIFICATE_DEST_SETTING = "CERTIFICATE_DEST_SETTING";
    public static final String KEY_CERTIFICATE_DIGITAL_PDF_TYPE = "CERTIFICATE_DIGITAL_PDF_TYPE";

    public static final String KEY_CERTIFICATE_DIGITAL_RESPONSE = "CERTIFICATE_DIGITAL_RESPONSE";
    public static final String KEY_CERTIFICATE_SIGNATURE_RESPONSE = "CERTIFICATE_SIGNATURE_RESPONSE";
    public static final String KEY_CERTIFICATE_DEST_SETTING_RESPONSE = "CERTIFICATE_DEST_SETTING_RESPONSE";

    public static final String KEY_TEST_CONNECTION_INFO = "TEST_CONNECTION_INFO";

    public static final String KEY_SENDER_REGISTERED_NUM = "SENDER_REGISTERED_NUM";

    /**
     * Same string as SmartAppEventId.KEY_LOAD_HISTORY_RESULT.
     */
    public static String KEY_LOAD_HISTORY_RESULT = "LOAD_HISTORY_RESULT";

    /**
     * Same string as SmartAppEventId.KEY_CONFIG_CHANGE_SETTING.
     */
    public static final String KEY_CONFIG_CHANGE_SETTING = "CONFIG_CHANGE_SETTING";

    /**
     * Parameter of REQUEST_CHANGE_ENABLE_BACK_BUTTON and REQUEST_APPSTART, holding
     * SmartAppDispInfo.VALUE_DISABLE (0) or VALUE_ENABLE (1). A missing entry reads as 0 and
     * disables the back button. Any other value leaves the back-button state unchanged.
     */
    public static final String KEY_ENABLE_BACK_BUTTON = "ENABLE_BACK_BUTTON";

}
