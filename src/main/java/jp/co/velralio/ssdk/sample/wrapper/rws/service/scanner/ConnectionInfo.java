package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

/**
 * Wraps the connectionInfo map of a request; the destination type is exposed only for reading and
 * removal, with no setter.
 */
public class ConnectionInfo extends WritableElement {
    /** JSON key names */
    public static final String KEY_DESTINATION_KIND = "destinationKind";
    public static final String KEY_SMB_ADDRESS_INFO = "smbAddressInfo";
    public static final String KEY_FTP_ADDRESS_INFO = "ftpAddressInfo";
    public static final String KEY_NCP_ADDRESS_INFO = "ncpAddressInfo";

    /**
     * Constructor
     * 
     * @param values
     *            As a map of values
     */
    ConnectionInfo(Map<String, Object> values) {
        super(values);
    }

    /**
     * Gets destination type.
     * 
     * @return destination type.
     */
    public String getDestinationKind() {
        return getStringValue(KEY_DESTINATION_KIND);
    }

    /**
     * Removes destination type.
     * 
     * @return removed destination type.
     */
    public String removeDestinationKind() {
        return removeStringValue(KEY_DESTINATION_KIND);
    }

    /**
     * Gets SMB address information.
     * 
     * @return SMB address information.
     */
    public JobSetting.SmbAddressInfo getSmbAddressInfo() {
        // The address-info getters create an empty map and store it under the key when it is
        // absent, so a getter call adds the key to the output even if nothing is then set.
        Map<String, Object> data = getObjectValue(KEY_SMB_ADDRESS_INFO);
        if (data == null) {
            data = Utils.createElementMap();
            setObjectValue(KEY_SMB_ADDRESS_INFO, data);
        }
        // The returned wrapper shares the stored map, so writes through it change this object.
        return new JobSetting.SmbAddressInfo(data);
    }

    /**
     * Removes SMB address information.
     * 
     * @return removed SMB address information.
     */
    public JobSetting.SmbAddressInfo removeSmbAddressInfo() {
        // Remove methods return null when the key was absent and never create an empty entry.
        Map<String, Object> data = removeObjectValue(KEY_SMB_ADDRESS_INFO);
        return (data == null) ? null : new JobSetting.SmbAddressInfo(data);
    }

    /**
     * Gets FTP address information.
     * 
     * @return FTP address information.
     */
    public JobSetting.FtpAddressInfo getFtpAddressInfo() {
        Map<String, Object> data = getObjectValue(KEY_FTP_ADDRESS_INFO);
        if (data == null) {
            data = Utils.createElementMap();
            setObjectValue(KEY_FTP_ADDRESS_INFO, data);
        }
        return new JobSetting.FtpAddressInfo(data);
    }

    /**
     * Removes FTP address information.
     * 
     * @return removed FTP address information.
     */
    public JobSetting.FtpAddressInfo removeFtpAddressInfo() {
        Map<String, Object> data = removeObjectValue(KEY_FTP_ADDRESS_INFO);
        return (data == null) ? null : new JobSetting.FtpAddressInfo(data);
    }

    /**
     * Gets NCP address information.
     * 
     * @return NCP address information.
     */
    public JobSetting.NcpAddressInfo getNcpAddressInfo() {
        // Same lazy creation as the SMB and FTP getters; a getter that only reads still leaves an
        // empty ncpAddressInfo object behind.
        Map<String, Object> data = getObjectValue(KEY_NCP_ADDRESS_INFO);
        if (data == null) {
            data = Utils.createElementMap();
            setObjectValue(KEY_NCP_ADDRESS_INFO, data);
        }
        return new JobSetting.NcpAddressInfo(data);
    }

    /**
     * Removes NCP address information.
     * 
     * @return removed NCP address information.
     */
    public JobSetting.NcpAddressInfo removeNcpAddressInfo() {
        Map<String, Object> data = removeObjectValue(KEY_NCP_ADDRESS_INFO);
        return (data == null) ? null : new JobSetting.NcpAddressInfo(data);
    }
}
