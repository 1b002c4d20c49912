/*
 * Builds the address information for a manually entered NetWare (NCP) folder destination from
 * optional path, account and connection-type fields. getValue puts each non-null field into a
 * fresh map under its wire key. It then wraps the map with DestinationSettingItem.manual under the
 * "ncp" kind and the "ncpAddressInfo" key. Unlike the FTP setting, userName and password go into
 * the map directly rather than through putAccount, and there is no login-user flag.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * NetWare フォルダ(NCP)直接入力の宛先設定クラス.
 * <p>
 * ジョブ設定の値は {"destinationType":"manual", "manualDestinationSetting":
 * {"destinationKind":"ncp", "ncpAddressInfo":{...}}}.
 */
public final class NcpAddressManualDestinationSetting implements DestinationSettingItem, Serializable {

    private static final long serialVersionUID = 1L;

    private static final String NAME_ADDRESS_INFO = "ncpAddressInfo";

    private static final String DESTINATION_KIND = "ncp";

    /**
     * NetWare の接続方式.
     */
    public enum ConnectionType {
        /**
         * getValue sends each constant's lower-case string under "connectionType"; for example,
         * BINDERY gives "bindery".
         */
        NDS("nds"),
        BINDERY("bindery");

        private final String value;

        ConnectionType(String value) {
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
     * All fields start as null, meaning not set, and every setter accepts null to clear a field
     * again.
     */
    private String path = null;
    private String userName = null;
    private String password = null;
    private ConnectionType connectionType = null;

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

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    @Override
    public Object getValue() {
        // Null fields are left out of the address information rather than sent as null.
        Map<String, Object> addressInfo = new HashMap<String, Object>();
        if (path != null) {
            addressInfo.put("path", path);
        }
        // userName and password are checked separately, so either one can be sent without the
        // other.
        if (userName != null) {
            addressInfo.put("userName", userName);
        }
        if (password != null) {
            addressInfo.put("password", password);
        }
        if (connectionType != null) {
            addressInfo.put("connectionType", connectionType.getValue());
        }

        return DestinationSettingItem.manual(DESTINATION_KIND, NAME_ADDRESS_INFO, addressInfo);
    }
}
