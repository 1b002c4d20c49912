package jp.co.velralio.advop.ssdk.function.common.impl;

import android.os.Bundle;

/**
 * システムイベントを通知するリスナーインターフェース
 */
public interface SystemEventListener {
    /**
     * イベント
     */
    enum SystemEvent {
        // ----------------------
        // 非同期レスポンスエラーコードイベント
        // ----------------------
        /**
         * POWER_MODE_RSP パケットの error code
         * <br>
         * Extra:
         * <ul>
         *     <li>{@link #EXTRAS_REASON}</li>
         * </ul>
         *
         * @see ErrorCode
         */
        POWER_MODE_RESULT,

        /**
         * OFFLINE_REQ パケットの error code
         *
         * <br>
         * Extra:
         * <ul>
         *     <li>{@link #EXTRAS_REASON}</li>
         * </ul>
         *
         * @see ErrorCode
         */
        OFFLINE_MODE_RESULT,

        /**
         * FOREGROUND_APP_RSP パケットの error code
         * <br>
         * Extra:
         * <ul>
         * <li>{@link #EXTRAS_REASON}</li>
         * </ul>
         *
         * @see ErrorCode
         */
        NOTIFY_FOREGROUND_APP_RESULT,

        /**
         * TRAY_EVENT_REQ パケットの error code
         * <br>
         * Extra:
         * <ul>
         *     <li>{@link #EXTRAS_REASON}</li>
         *     <li>{@link #EXTRAS_TRAY_EVENT}</li>
         * </ul>
         *
         * @see ErrorCode
         */
        TRAY_EVENT,

        /**
         * CONNECT_STATE_RSP パケットの error code
         * <br>
         * Extra:
         * <ul>
         *     <li>{@link #EXTRAS_REASON}</li>
         * </ul>
         */
        CONNECT_STATE,

        /**
         * PANELSTATE_RSP パケットの error code
         * <br>
         * Extra:
         * <ul>
         *     <li>{@link #EXTRAS_REASON}</li>
         *     <li>{@link #EXTRAS_PANEL_STATE}</li>
         * </ul>
         */
        PANEL_STATE_RESULT,


        // ----------------------
        // 同期イベント
        // ----------------------
        /**
         * Configuration.MCC / MNC もしくは Configuration.LOCALE が変更
         * <br>
         */
        CONFIG_CHANGE,

        /**
         * CONNECT_STATE_MACHINE_IND パケットを受信
         * <br>
         * Extra:
         * <ul>
         *     <li>{@link #EXTRAS_APPLI_KIND}</li>
         *     <li>{@link #EXTRAS_MODE_DETAIL}</li>
         * </ul>
         */
        CONNECT_STATE_MACHINE,

        /**
         * SYS_CONFIG_INFO_CHANGE_IND パケット
         * <br>
         * Extra:
         * <ul>
         *     <li>{@link #EXTRAS_CONFIG_CHANGE_EVENT}</li>
         * </ul>
         */
        SYSCONFIG_CHANGE,

        /**
         * LOCALE / DATE /TIMEの設定情報がセットされた:
         * <br>
         */
        LOCALE_CHANGE,

        /**
         * SHUT_DOWN_READY_IND パケットを受信
         * <br>
         */
        SHUTDOWN_READY,

        /**
         *
         * HDD_AVAILABILITY_IND パケットを受信
         * <br>
         * Extra:
         * <ul>
         *     <li>{@link #EXTRAS_HDD_CONNECT}</li>
         *     <li>{@link #EXTRAS_HDD_AVAILABLE}</li>
         * </ul>
         */
        HDD_AVAILABILITY,

        /**
         * 個人情報保護イベント
         */
        PERSONAL_INFORMATION_PROTECT,

        /**
         * ネットワークの接続が行われた
         * 外部サーバの IP アドレス、ドメイン名が変更された
         * ネットワーク設定値が変更された（例として外部サーバのテスト）
         */
        NETWORK_CONNECTED
    }


    /**
     * エラーコード定数定義クラス
     */
    class ErrorCode {
        /***
         * 正常終了
         */
        public static final int SUCCESS = 0;

        /**
         * 不正な状態
         */
        public static final int INVALID = 1;

        /**
         * タイムアウト
         */
        public static final int TIMEOUT = 2;

        /**
         * Busy
         */
        public static final int BUSY = 3;
    }

    /**
     * extra SystemEvent K:{@link #EXTRAS_REASON},	 V:{@link String}
     */
    String EXTRAS_REASON = "REASON";
    /**
     * extra SystemEvent K:{@link #EXTRAS_CONFIG_CHANGE_EVENT},	 V:{@link String}
     */
    String EXTRAS_CONFIG_CHANGE_EVENT = "CONFIG_CHANGE_EVENT";
    /**
     * extra SystemEvent K:{@link #EXTRAS_POWER_MODE},	 V:{@link Integer}
     */
    String EXTRAS_POWER_MODE = "POWER_MODE";
    /**
     * extra SystemEvent K:{@link #EXTRAS_HDD_CONNECT},	 V:{@link Integer}
     */
    String EXTRAS_HDD_CONNECT = "HDD_CONNECT";
    /**
     * extra SystemEvent K:{@link #EXTRAS_HDD_AVAILABLE},	 V:{@link Boolean}
     */
    String EXTRAS_HDD_AVAILABLE = "HDD_AVAILABLE";
    /**
     * extra SystemEvent K:{@link #EXTRAS_APPLI_KIND},	 V:{@link Integer}
     */
    String EXTRAS_APPLI_KIND = "APPLI_KIND";
    /**
     * extra SystemEvent K:{@link #EXTRAS_MODE_DETAIL},	 V:{@link String}
     */
    String EXTRAS_MODE_DETAIL = "MODE_DETAIL";
    /**
     * extra SystemEvent K:{@link #EXTRAS_PANEL_STATE},	 V:{@link Integer}
     */
    String EXTRAS_PANEL_STATE = "PANEL_STATE";
    /**
     * extra SystemEvent K:{@link #EXTRAS_OFFLINE_MODE},	 V:{@link Integer}
     */
    String EXTRAS_OFFLINE_MODE = "MODE";
    /**
     * extra SystemEvent K:{@link #EXTRAS_TRAY_EVENT},	 V:{@link String}
     */
    String EXTRAS_TRAY_EVENT = "TRAY_EVENT";

    /**
     * PanelState
     */
    class PanelState {
        /**
         * パネルON
         */
        public static final int ON = 0;

        /**
         * パネルOFF
         */
        public static final int OFF = 1;

        /**
         * 節電中
         */
        public static final int SLEEP = 2;
    }

    /**
     * パワーモード
     */
    class PowerMode {
        /*** 通常状態 */
        public static final int NORMAL = 0;

        /***
         * ENGINE_OFF状態（ナビゲーション出力状態）
         * エンジンや本体外部デバイスの給電をOffする
         * コントローラは動作を停止する
         * ハイバネーション中において、本体デバイス（パネルやスキャナのオプショントレイ等）への給電を停止する
         */
        public static final int ENGINE_OFF = 4;

        /***
         * CONTROLLER_STR（サスペンド・トゥ・ラム）状態
         * ECOモードと同じように、引き込むだけでCONTROLLER電源をOnする
         * ECOモード移行ならびにFAXポーリングのパルス信号でCONTROLLER電源をOffする
         * ECOモードからの復帰とともに、エンジンと本体外部デバイスへの給電を開始する
         * ハイバネーション中において、本体デバイス（パネルやスキャナのオプショントレイ等）を給電しない
         */
        public static final int CONTROLLER_STR = 5;
    }

    /**
     * オフラインモード
     */
    class OfflineMode {
        /*** オンラインモード */
        public static final int ONLINE = 0;

        /*** オフラインモード */
        public static final int OFFLINE = 1;

        /*** 条件付きオフライン */
        public static final int OFFLINE_CONDITIONAL = 2;

        /*** オフライン再起動 */
        public static final int OFFLINE_REBOOT = 3;
    }

    /**
     *
     * 通知されたシステムイベントを処理する
     *
     * @param event
     *            イベント, not Null
     * @param extras
     *            付加情報
     */
    void onReceiveSystemEvent(SystemEvent event, Bundle extras);

}
