/*
 * Abstract holder for destination settings, which subclasses reset, update from a parameter map
 * with a service, and export as a map.
 */
package jp.co.velralio.advop.smartapp.application;

import java.util.Map;

/**
 * フォルダ宛先設定情報を保持するクラスです.
 */
public abstract class DestinationSettingDataHolder {

    public abstract void reset();

    public abstract boolean updateSettingData(Map<String, Object> param, SmartAppService service);

    public abstract Map<String, Object> createSettingData(boolean isSource);
}
