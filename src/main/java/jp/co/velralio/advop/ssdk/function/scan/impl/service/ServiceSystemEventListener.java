package jp.co.velralio.advop.ssdk.function.scan.impl.service;

/**
 * システム関連イベント監視IF.
 */
public interface ServiceSystemEventListener {

  /**
   * HDD状態通知.
   * 
   * @param status
   */
  void onSystemHddAvailabilityEvent(boolean status);

  /**
   * ジョブ実行中アプリクラス通知.
   * 
   * @param appResult
   */
  void onNotifyForegroundAppResultEvent(int appResult);

  /**
   * 省電力モード通知.
   * 
   * @param result
   */
  void onSystemPowerModeResultChange(int result);

  /**
   * オフライン状態変化通知.
   * 
   * @param result
   */
  void onSystemOffLineModeResultChange(int result);

  /**
   * パネル状態通知.
   * 
   * @param state
   */
  void onPanelStateResultEvent(int state);
  
  /**
   * スキャン接続状態通知.
   * @param isOnline
   */
  void onReceiveScanAsyncConnectionConnectState(boolean isOnline);

}
