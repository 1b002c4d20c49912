package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.HashMap;
import java.util.Map;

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

    /**
     * A manual destination's value: {"destinationType":"manual", "manualDestinationSetting":
     * {"destinationKind": kind, infoName: addressInfo}}.
     */
    static Map<String, Object> manual(String kind, String infoName, Map<String, Object> addressInfo) {
        Map<String, Object> manualDestinationSetting = new HashMap<String, Object>();
        manualDestinationSetting.put("destinationKind", kind);
        // Put after the kind, so an infoName of "destinationKind" would overwrite the kind.
        manualDestinationSetting.put(infoName, addressInfo);

        Map<String, Object> destinationSetting = new HashMap<String, Object>();
        destinationSetting.put("destinationType", "manual");
        destinationSetting.put("manualDestinationSetting", manualDestinationSetting);
        return destinationSetting;
    }

    /**
     * Puts a folder's account into its address information, leaving out null fields; with the
     * logged-in user's account the device needs none, so only that flag is sent.
     */
    static void putAccount(Map<String, Object> addressInfo, Boolean useLoginUserAuthInfo, String userName,
            String password) {
        // A null flag counts as false. When the flag is true, userName and password are not put
        // even if given.
        if (useLoginUserAuthInfo != null && useLoginUserAuthInfo) {
            addressInfo.put("useLoginUserAuthInfo", true);
        } else {
            // Each credential is put only when non-null: (info, null, "u", null) puts only
            // "userName".
            if (userName != null) {
                addressInfo.put("userName", userName);
            }
            if (password != null) {
                addressInfo.put("password", password);
            }
        }
    }
}
