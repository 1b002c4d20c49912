package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 共有フォルダ(SMB)直接入力の宛先設定クラス.
 * <p>
 * ジョブ設定の値は {"destinationType":"manual", "manualDestinationSetting":
 * {"destinationKind":"smb", "smbAddressInfo":{...}}}.
 */
public final class SmbAddressManualDestinationSetting implements DestinationSettingItem, Serializable {

    private static final long serialVersionUID = 1L;

    private static final String NAME_DESTINATION_TYPE = "destinationType";
    private static final String NAME_MANUAL_DESTINATION_SETTING = "manualDestinationSetting";
    private static final String NAME_DESTINATION_KIND = "destinationKind";
    private static final String NAME_ADDRESS_INFO = "smbAddressInfo";

    private static final String DESTINATION_TYPE_MANUAL = "manual";
    private static final String DESTINATION_KIND = "smb";

    private String path = null;
    private String userName = null;
    private String password = null;
    private Boolean useLoginUserAuthInfo = null;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getUseLoginUserAuthInfo() {
        return useLoginUserAuthInfo != null && useLoginUserAuthInfo;
    }

    public void setUseLoginUserAuthInfo(boolean useLoginUserAuthInfo) {
        this.useLoginUserAuthInfo = useLoginUserAuthInfo;
    }

    @Override
    public Object getValue() {
        // Null fields are left out of the address information rather than sent as null.
        Map<String, Object> addressInfo = new HashMap<String, Object>();
        if (path != null) {
            addressInfo.put("path", path);
        }
        if (useLoginUserAuthInfo != null && useLoginUserAuthInfo) {
            // The device uses the logged-in user's account, so no account is sent.
            addressInfo.put("useLoginUserAuthInfo", true);
        } else {
            if (userName != null) {
                addressInfo.put("userName", userName);
            }
            if (password != null) {
                addressInfo.put("password", password);
            }
        }

        Map<String, Object> manualDestinationSetting = new HashMap<String, Object>();
        manualDestinationSetting.put(NAME_DESTINATION_KIND, DESTINATION_KIND);
        manualDestinationSetting.put(NAME_ADDRESS_INFO, addressInfo);

        Map<String, Object> destinationSetting = new HashMap<String, Object>();
        destinationSetting.put(NAME_DESTINATION_TYPE, DESTINATION_TYPE_MANUAL);
        destinationSetting.put(NAME_MANUAL_DESTINATION_SETTING, manualDestinationSetting);
        return destinationSetting;
    }
}
