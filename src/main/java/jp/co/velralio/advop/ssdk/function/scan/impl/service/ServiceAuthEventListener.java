package jp.co.velralio.advop.ssdk.function.scan.impl.service;

import java.util.LinkedHashMap;

/**
 * 認証結果インターフェース.
 */
public interface ServiceAuthEventListener {
  /**
   * 認証結果取得.
   * 
   * @param authResult
   */
  void onAuthStateResultChange(LinkedHashMap<String, String> authResult);
  /**
   * 機能制限設定.
   * 
   * @param settingResult
   */
  void onAuthSettingResultChange(LinkedHashMap<String, Boolean> settingResult);
}
