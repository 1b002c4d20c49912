package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

/**
 * 宛先設定({@link DestinationSetting})に含める1件の宛先.
 */
public interface DestinationSettingItem {

    /**
     * ジョブ設定に送る宛先の値を返す。
     * {"destinationType": "addressbook" | "manual", ...} の形のマップ。送らない宛先は null.
     *
     * @return 宛先の値
     */
    Object getValue();
}
