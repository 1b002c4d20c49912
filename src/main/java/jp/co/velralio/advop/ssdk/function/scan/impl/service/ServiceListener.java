/*
 * Callback contract for scan service events: a reset-timer value and a reset-setting value, both
 * as strings, and a changed ScanServiceAttributeSet.
 */
package jp.co.velralio.advop.ssdk.function.scan.impl.service;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttributeSet;

/**
 * イベント発火通知用リスナー.
 */
public interface ServiceListener {

  /**
   * リセットタイマ変更通知.
   * 
   * @param resetTimer
   */
  void onNotifyResetTimer(String resetTimer);

  /**
   * リセット設定変更通知.
   * 
   * @param setResetSetting
   */
  void onNotifyResetSetting(String setResetSetting);
  
  void onChangeScanServiceAttributes(ScanServiceAttributeSet attributeSet);
}
