package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * Called on each boot shortcut broadcast, before the service start check.
 */
public interface ServiceBootListener {
    /**
     * ユーザーツール起動アドレス情報を受け取るリスナーです。
     * <p>
     * @param isBoot ユーザーツール起動アドレスを持っているかを判断するフラグです。
     */
    void onReceiveUserToolsAddress(boolean isBoot);
}
