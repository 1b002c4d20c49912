/*
 * Builds the address information for a manually entered FTP folder destination from optional
 * fields filled in through the setters. getValue puts each non-null field into a fresh map under
 * its wire key. It hands the account fields and the login-auth flag to
 * DestinationSettingItem.putAccount. It then wraps the map with DestinationSettingItem.manual
 * under the "ftp" kind and the "ftpAddressInfo" key. No field is checked here, so any combination
 * of fields, including none at all, still gives a value.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * FTP フォルダ直接入力の宛先設定クラス.
 * <p>
 * ジョブ設定の値は {"destinationType":"manual", "manualDestinationSetting":
 * {"destinationKind":"ftp", "ftpAddressInfo":{...}}}.
 */
public final class FtpAddressManualDestinationSetting implements DestinationSettingItem, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Key that manual uses to nest the address map inside the manual destination value.
     */
    private static final String NAME_ADDRESS_INFO = "ftpAddressInfo";

    /**
     * Kind string that manual receives alongside NAME_ADDRESS_INFO.
     */
    private static final String DESTINATION_KIND = "ftp";

    /**
     * FTP サーバーの文字コード.
     */
    public enum CharacterCode {
        /**
         * getValue sends each constant's lower-case string under "characterCode", not its Java
         * name; for example, SJIS gives "sjis".
         */
        ASCII("ascii"),
        SJIS("sjis"),
        EUC("euc");

        private final String value;

        CharacterCode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Every field starts as null, meaning not set, and getValue leaves null fields out of the map.
     */
    private String serverName = null;
    private String path = null;
    private String userName = null;
    private String password = null;
    private CharacterCode characterCode = null;
    /**
     * Boxed so that null can mean no port was given; in that case getValue sends no "port" key.
     */
    private Integer port = null;
    /**
     * Boxed so that null marks a flag that was never set. The setter takes a primitive, so once
     * the flag is set it cannot go back to null.
     */
    private Boolean useLoginUserAuthInfo = null;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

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

    public CharacterCode getCharacterCode() {
        return characterCode;
    }

    public void setCharacterCode(CharacterCode characterCode) {
        this.characterCode = characterCode;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    /**
     * Reads an unset flag as false, so callers cannot tell unset from false through this getter.
     */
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
        if (serverName != null) {
            addressInfo.put("serverName", serverName);
        }
        if (path != null) {
            addressInfo.put("path", path);
        }
        // Passes the raw field, which is null until the setter is called, rather than the getter's
        // false-for-null result.
        DestinationSettingItem.putAccount(addressInfo, useLoginUserAuthInfo, userName, password);
        if (characterCode != null) {
            addressInfo.put("characterCode", characterCode.getValue());
        }
        if (port != null) {
            addressInfo.put("port", port);
        }

        return DestinationSettingItem.manual(DESTINATION_KIND, NAME_ADDRESS_INFO, addressInfo);
    }
}
