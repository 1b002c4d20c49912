/*
 * Callback for the settings screen's back-key enabled state, passed as a boolean.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

public interface SettingsEventListener {
    /**
     * 設定画面のバックキー有効/無効を変更に対応するリスナーです。
     * @param enable バックキー有効無効のbooleanを受け取ります。
     */
    void onBackkeyEnableChange(boolean enable);
}
