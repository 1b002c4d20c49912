/*
 * Enumerates the reasons a server connection test can fail and converts between each constant and
 * its lowercase string form. A static map filled once at class load backs fromString, and toString
 * returns the constructor string, so both directions agree for each of the seven constants listed.
 * getCategory and getName describe the enum as a whole rather than the single constant.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanServiceAttribute;

public enum TestConnectionErrorReason implements ScanServiceAttribute {

    SERVER_ERROR_CONNECTION_FAIL("server_error_connection_fail"),
	SERVER_ERROR_TIME_OUT("server_error_time_out"),
	SERVER_ERROR_INVALID_PATH_NAME("server_error_invalid_path_name"),
	SERVER_ERROR_INVALID_FOLDER_NAME("server_error_invalid_folder_name"),
	SERVER_ERROR_HDD_FULL("server_error_hdd_full"),
	SERVER_ERROR_AUTHENTICATION_FAIL("server_error_authentication_fail"),
	SERVER_ERROR_SET_NEW_LOGIN_PASSWORD("server_error_set_new_login_password");

    /**
     * Each key must equal the matching constructor string exactly; a constant added without an
     * entry here would print through toString but never be returned by fromString.
     */
    private static volatile Map<String, TestConnectionErrorReason> reasons = null;
    static {
    	reasons = new HashMap<>();
    	reasons.put("server_error_connection_fail", SERVER_ERROR_CONNECTION_FAIL);
    	reasons.put("server_error_time_out", SERVER_ERROR_TIME_OUT);
    	reasons.put("server_error_invalid_path_name", SERVER_ERROR_INVALID_PATH_NAME);
    	reasons.put("server_error_invalid_folder_name", SERVER_ERROR_INVALID_FOLDER_NAME);
    	reasons.put("server_error_hdd_full", SERVER_ERROR_HDD_FULL);
    	reasons.put("server_error_authentication_fail", SERVER_ERROR_AUTHENTICATION_FAIL);
    	reasons.put("server_error_set_new_login_password", SERVER_ERROR_SET_NEW_LOGIN_PASSWORD);
    }
    
    private String errorReason;

	private TestConnectionErrorReason(String reason) {
		this.errorReason = reason;
    }
    
    @Override
    public String toString() {
        return errorReason;
    }

    @Override
    public Class<?> getCategory() {
        return this.getClass();
    }

    /**
     * Returns TestConnectionErrorReason for every constant, since it is the simple name of the
     * enum class.
     */
    @Override
    public String getName() {
        return this.getClass().getSimpleName();
    }
    
    /**
     * Lookup is exact and case sensitive: "server_error_hdd_full" gives SERVER_ERROR_HDD_FULL,
     * while an uppercase name, an unknown string or null gives null.
     */
    public static TestConnectionErrorReason fromString(String value) {
    	TestConnectionErrorReason errorReason =  null;
    	if (value != null) {
    		errorReason = reasons.get(value);
    	}
    	return errorReason;
    }
}
