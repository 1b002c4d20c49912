package jp.co.velralio.advop.ssdk.function.scan.impl.service;

import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;

/**
 * 接続監視インターフェース.
 */
public interface ConnectListener {
  /**
   * 接続状態変更通知.
   * 
   * @param connectState
   */
  void onChangeConnectState(AsyncConnectState connectState);
}
