package jp.co.velralio.advop.smartapp.ui;

import jp.co.velralio.advop.smartapp.common.GenericId;

public enum UIEventId
        implements GenericId {

    /**
     * 自動リセットによる終了通知
     *
     * <dl>
     * <dt>引数：
     * <dd>パラメータはありません。
     * </dl>
     */
    UIEVENT_CLOSE_SCREEN,

    /**
     * Fragmentのアニメーションの終了通知
     *
     * <dl>
     * <dt>引数：
     * <dd>{@link #PARAM_FRAGMENT}
     * </dl>
     */
    UIEVENT_TRANSITION_ENTER,
    /**
     * Fragmentのアニメーションの終了通知
     *
     * <dl>
     * <dt>引数：
     * <dd>{@link #PARAM_FRAGMENT}
     * </dl>
     */
    UIEVENT_TRANSITION_EXIT,
    /**
     * RESTOREの終了通知
     *
     */
    UIEVENT_RESTORE_COMPLETED,

    /**
     * 基本設定画面表示
     *
     * <dl>
     * <dt>引数：
     * <dd>パラメータはありません。
     * </dl>
     *
     */
    UIEVENT_SHOW_BASE_SETTING,

    /**
     * 基本設定画面初期化
     *
     * <dl>
     * <dt>引数：
     * <dd>パラメータはありません。
     * </dl>
     *
     */
    UIEVENT_RESET_BASE_SETTING,

    /**
     * ドロップダウンの表示
     *
     * <dl>
     * <dt>引数：
     * <dd>{@link #PARAM_FRAGMENT} {@link #PARAM_ALERT_DIALOG}
     * </dl>
     *
     */
    UIEVENT_SHOW_DROPDOWN,

    /**
     * ドロップダウンを閉じる
     *
     * <dl>
     * <dt>引数：
     * <dd>パラメータはありません。
     * </dl>
     *
     */
    UIEVENT_CLOSE_DROPDOWN,


    /**
     * MainActivityのドロップダウンの表示を閉じる
     *
     * <dl>
     * <dt>引数：
     * <dd>パラメータはありません。
     * </dl>
     */
    UIEVENT_HIDE_DROPDOWN,

    /**
     * ドロップダウンを非表示にするか確認する。
     *
     * <dl>
     * <dt>引数：
     * <dd>パラメータはありません。
     * </dl>
     */
    UIEVENT_HIDE_DROPDOWN_CONFIRM,

    /**
     * 設定情報を保存して、ドロップダウンを閉じる
     *
     * <dl>
     * <dt>引数：
     * <dd>{@link #PARAM_PROGRAM_NO}
     * </dl>
     *
     */
    UIEVENT_RESTORE_DROPDOWN,

    /**
     * ドロワーの表示
     *
     * <dl>
     * <dt>引数：
     * <dd>{@link #PARAM_FRAGMENT} {@link #PARAM_ALERT_DIALOG}
     * </dl>
     *
     */
    UIEVENT_SHOW_DRAWER,


    /**
     * ポップアップウィンドウの表示
     *
     * <dl>
     * <dt>引数：
     * <dd>{@link #PARAM_FRAGMENT} {@link #PARAM_AUTH_CHECK_ONLY}
     * {@link #PARAM_POPUPMODE} {@link #PARAM_ALERT_DIALOG}
     * {@link #PARAM_TRANSPARENT}
     * </dl>
     *
     */
    UIEVENT_SHOW_POPUPWINDOW,

    /**
     * ポップアップウィンドウの閉じる
     *
     * <dl>
     * <dt>引数：
     * <dd>{@link #PARAM_STATE} {@link #PARAM_IS_BACKGROUND_WHITE}
     * </dl>
     *
     */
    UIEVENT_CLOSE_POPUPWINDOW,

    /**
     * ポップアップ透明状態変更を変更する
     *
     * <dl>
     * <dt>引数：
     * <dd>{@link #PARAM_TRANSPARENT} {@link #PARAM_SHOW_MINI}
     * </dl>
     *
     */
    UIEVENT_CHANGE_POPUPWINDOW_TRANSPARENT,

    /**
     * ダイアログの表示
     *
     * <dl>
     * <dt>引数：
     * <dd>{@link #PARAM_DIALOG} {@link #PARAM_DIALOG_FRAGMENT}
     * {@link #PARAM_FRAGMENT_TAG} {@link #PARAM_FRAGMENT_ALLOW_STATELOSS}
     * {@link #PARAM_FRAGMENT_ANIMATION} {@link #PARAM_DIALOG_BUTTON}
     * </dl>
     *
     */
    UIEVENT_SHOW_DIALOG,

    /**
     * ダイアログの削除
     *
     * <dl>
     * <dt>引数：
     * <dd>{@link #PARAM_DIALOG_FRAGMENT}
     * </dl>
     *
     */
    UIEVENT_CLOSE_DIALOG,

    /**
     * 青ダイアログで対話中にさらにダイアログを出したい場合に使う。
     *
     * <dl>
     * <dt>引数：
     * <dd>
     * </dl>
     *
     */
    UIEVENT_SHOW_BLUEDIALOG_2ND,

    /**
     * プログレスダイアログの表示
     *
     * <dl>
     * <dt>引数：
     * <dd>{@link #PARAM_DIALOG} {@link #PARAM_DIALOG_FRAGMENT}
     * </dl>
     *
     */
    UIEVENT_SHOW_PROCESSING,


    /**
     * プログレスダイアログの閉じる
     *
     * <dl>
     * <dt>引数：
     * <dd>{@link #PARAM_DIALOG_FRAGMENT}
     * </dl>
     *
     */
    UIEVENT_CLOSE_PROCESSING,

    /**
     * 実行時停止ボタン押下
     *
     */
    UIEVENT_CLICK_STOPBUTTON,

    /**
     * SmartAppの再起動
     *
     * <dl>
     * <dt>引数：
     * <dd>
     * </dl>
     *
     */
    UIEVENT_REQUEST_RESTART,

    /**
     * プログラムのコール
     *
     * <dl>
     * <dt>引数：<dd>
     * </dl>
     *
     */
    UIEVENT_CALL_PROGRAM,

    /**
     * サービスから接続されたことを通知
     *
     * <dl>
     * <dt>引数：<dd>
     * </dl>
     *
     */
    UIEVENT_CONNECT_SERVICE,
    /**
     * アドレス帳の登録エラー
     *
     * <dl>
     * <dt>引数：<dd>
     * </dl>
     *
     */
    UIEVENT_ERROR_ADDRESSBOOK_REGIST,

    /**
     * 閉じるダイアログ完了通知
     *
     * <dl>
     * <dt>引数：
     * <dd>パラメータはありません。
     * </dl>
     */
    UIEVENT_CLOSE_DIALOG_COMPLETE,

    /**
     * 閉じるドロップダウン完了通知
     *
     * <dl>
     * <dt>引数：
     * <dd>パラメータはありません。
     * </dl>
     */
    UIEVENT_CLOSE_DROPDOWN_COMPLETE,

    /**
     * プログレスバーの表示
     *
     * <dl>
     * <dt>引数：
     * <dd>{@link #PARAM_DIALOG} {@link #PARAM_DIALOG_FRAGMENT}
     * </dl>
     *
     */
    UIEVENT_SHOW_PROGRESSBAR,

    /**
     * 完了通知送信時のプログレスバーの閉じる
     *
     * <dl>
     * <dt>引数：
     * <dd>{@link #PARAM_DIALOG_FRAGMENT}
     * </dl>
     *
     */
    UIEVENT_CLOSE_PROGRESSBAR,

    /**
     * 接続状態を変更する
     *
     * <dl>
     * <dt>引数：
     * <dd>STATE：{@link #PARAM_STATE}、IS_FORCE：{@link #PARAM_FORCE}
     * </dl>
     *
     */
    UIEVENT_CHANGE_STATE,

    /**
     * スライダー、ポップアップ表示時のドロップダウン非表示アニメーションを表示する
     * <dl>
     * <dt>引数：
     * <dd>パラメータなし
     * </dl>
     *
     */
    UIEVENT_EXIT_DROPDOWN_ANIMATION,

    /**
     * 2行化の終了通知
     *
     * <dl>
     * <dt>引数：
     * <dd>{@link #PARAM_2LINE}
     * </dl>
     */
    UIEVENT_RESTORE_TWO_LINE,

    /**
     * ボール回転ダイアログの表示
     *
     * <dl>
     * <dt>引数：
     * <dd>{@link #PARAM_DIALOG} {@link #PARAM_DIALOG_FRAGMENT}
     * </dl>
     *
     */
    UIEVENT_SHOW_DEST_PROCESSING,

    /**
     * プログレスダイアログの閉じる
     *
     * <dl>
     * <dt>引数：
     * <dd>{@link #PARAM_DIALOG_FRAGMENT}
     * </dl>
     *
     */
    UIEVENT_CLOSE_DEST_PROCESSING,

    /**
     * 「しばらくお待ちください」ダイアログの表示
     *
     * <dl>
     * <dt>引数 :
     * <dd>{@link #PARAM_DIALOG} {@link #PARAM_DIALOG_FRAGMENT} {@link #PARAM_IS_WIZARD_FRAGMENT}
     * </dl>
     *
     */
    UIEVENT_SHOW_DIALOG_PLEASE_WAIT,

    /**
     * 「しばらくお待ちください」ダイアログを閉じる
     *
     * <dl>
     * <dt>引数 :
     * <dd>{@link #PARAM_DIALOG_FRAGMENT}
     * </dl>
     *
     */
    UIEVENT_CLOSE_DIALOG_PLEASE_WAIT,

    /**
     * ダイアログのオーバーライド
     *
     * <dl>
     * <dt>引数 :
     * <dd>{@link #PARAM_DIALOG} {@link #PARAM_DIALOG_FRAGMENT} {@link #PARAM_IS_WIZARD_FRAGMENT}
     * </dl>
     *
     */
    UIEVENT_OVERRIDE_DIALOG,

    /**
     * スライダーアニメーション開始通知
     * FragmentがslideOutしたところで即時呼ばれる
     *
     * <dl>
     * <dt>引数：
     * <dd>パラメータはありません。
     * </dl>
     */
    UIEVENT_EXIT_SLIDER_ANIMATION;

    /* UIEventのパラメータタグ */
    /**
     * 設定画面のメニューの設定値を表すタグ (2行か1行)
     */
    public static final String PARAM_2LINE = "2LINE";

    /**
     * ポップアップウィンドウモード
     */
    public static final String PARAM_POPUPMODE = "POPUPMODE";

    /**
     * 開始引数
     */
    public static final String PARAM_BUNDLE = "PARAM_BUNDLE";

    /**
     * 対象のFragment
     */
    public static final String PARAM_FRAGMENT = "FRAGMENT";

    /**
     * 認証確認のみ
     */
    public static final String PARAM_AUTH_CHECK_ONLY = "AUTH_CHECK_ONLY";

    /**
     * 背景の色
     */
    public static final String PARAM_TRANSPARENT = "TRANSPARENT";

    /**
     * アラートダイアログ
     */
    public static final String PARAM_ALERT_DIALOG = "ALERT_DIALOG";

    /**
     * タイムアウトの設定有無
     */
    public static final String PARAM_SHOW_MINI = "SHOW_MINI";

    /**
     * ダイアログ
     */
    public static final String PARAM_DIALOG = "DIALOG";

    /**
     * 対象のダイアログのFragment
     */
    public static final String PARAM_DIALOG_FRAGMENT = "DIALOG_FRAGMENT";

    /**
     * FragmentTransaction名
     */
    public static final String PARAM_FRAGMENT_TAG = "FRAGMENT_TAG";

    /**
     * 即座にFragmentを消さないための設定
     */
    public static final String PARAM_FRAGMENT_ALLOW_STATELOSS = "FRAGMENT_ALLOW_STATELOSS";

    /**
     * Fragmentのアニメーション種類
     */
    public static final String PARAM_FRAGMENT_ANIMATION = "FRAGMENT_ANIMATION";

    /**
     * ボタン表示
     */
    public static final String PARAM_DIALOG_BUTTON = "DIALOG_BUTTON";

    /**
     * プログラムＮｏ
     */
    public static final String PARAM_PROGRAM_NO = "PROGRAM_NO";

    /**
     * 背景の色
     */
    public static final String PARAM_IS_BACKGROUND_WHITE = "IS_BACKGROUND_WHITE";

    /**
     * 一時登録値
     */
    public static final String PARAM_TEMP_ENTRY = "TEMP_ENTRY_MAP";

    /**
     * 抑止の有無
     */
    public static final String PARAM_FORCE = "FORCE";

    /**
     * ステータス
     */
    public static final String PARAM_STATE = "STATE";
    /**
     * ステータスを保持する理由
     */
    public static final String PARAM_STATE_REASON = "STATE_REASON";

    /**
     * 強制リセットで終了した可否
     */
    public static final String PARAM_IS_AUTO_RESET_CLOSE = "PARAM_IS_AUTO_RESET_CLOSE";

    /**
     * 強制リセットの要因
     */
    public static final String PARAM_RESET_REASON = "RESET_REASON";

    /**
     * ドロップダウンを閉じてFragmentを削除
     */
    public static final String PARAM_IS_RESTORE = "IS_RESTORE";

    /**
     * 「しばらくお待ちください」ダイアログ呼び出し用の引数
     */
    public static final String PARAM_IS_WIZARD_FRAGMENT = "IS_WIZARD_FRAGMENT";

    /**
     * サービスとの通信モード
     */
    public static final String PARAM_MODE = "MODE";

    /**
     * タイムアウトによる終了の有無
     */
    public static final String PARAM_IS_TIMEOUT = "IS_TIMEOUT";


    /**
     * ポップアップモード
     *
     */
    public enum PopupMode {
        /**
         * 自動的に画面が切り替わるポップアップに適用
         */
        AUTO_SLIDE,

        /**
         * 常時ポップアップ表示に適用
         */
        POPUP_ALWAYS,
    }

    /**
     * Fragmentのアニメーション種類
     *
     */
    public enum FragmentAnimation {
        /**
         * アニメーションなし
         */
        ANIMATION_NON,

        /**
         * 横スライドイン
         */
        ANIMATION_SLIDE_IN,

        /**
         * 横スライドアウト
         */
        ANIMATION_SLIDE_OUT,

        /**
         * ポップアップ開く
         */
        ANIMATION_POPUP_OPEN,

        /**
         * ポップアップ閉じる
         */
        ANIMATION_POPUP_CLOSE,

        /**
         * リセット
         */
        ANIMATION_RESET,
    }
}
