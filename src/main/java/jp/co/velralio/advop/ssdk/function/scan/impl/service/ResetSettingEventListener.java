package jp.co.velralio.advop.ssdk.function.scan.impl.service;

/**
 * Scanner リセット設定変更リスナー.
 */
public interface ResetSettingEventListener {
  /**
   * システムリセット設定変更通知.
   */
  void onChangeScanResetSetting();

}
