/*
 * Describes a manually entered shared-folder (SMB) destination and builds its job setting value.
 * The path and account fields are filled through setters. getValue puts the path into a fresh
 * address map and hands the account fields to DestinationSettingItem.putAccount. It then wraps the
 * map with kind "smb" under "smbAddressInfo" through DestinationSettingItem.manual.
 */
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

    private static final String NAME_ADDRESS_INFO = "smbAddressInfo";

    private static final String DESTINATION_KIND = "smb";

    private String path = null;
    private String userName = null;
    private String password = null;
    /**
     * Boxed so that "never set" (null) stays distinct from false when passed to putAccount, even
     * though the getter and setter use primitive boolean.
     */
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
        // A flag that was never set reads as false here.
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
        // Passes the boxed flag, which stays null until setUseLoginUserAuthInfo is called.
        DestinationSettingItem.putAccount(addressInfo, useLoginUserAuthInfo, userName, password);

        return DestinationSettingItem.manual(DESTINATION_KIND, NAME_ADDRESS_INFO, addressInfo);
    }
}
