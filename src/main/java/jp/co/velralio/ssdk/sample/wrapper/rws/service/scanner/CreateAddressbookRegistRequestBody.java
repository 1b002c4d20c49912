/*
 * Builds the JSON body for registering an address book entry. It holds a "kind" string, an
 * "ldapName" string, and nested objects for mail, SMB, FTP and NCP address information. The class
 * has only setters, so a caller fills the map step by step and then calls toEntityString, which
 * encodes all of it as JSON under the content type from getContentType. Each nested object is
 * passed in as a raw map, so its keys are whatever the caller puts in.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class CreateAddressbookRegistRequestBody extends WritableElement implements RequestBody {
    // JSON configurations
    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";
    
    private static final String KEY_KIND = "kind";
    private static final String KEY_LDAP_NAME = "ldapName";
    private static final String KEY_MAIL_ADDRESS_INFO = "mailAddressInfo";
    private static final String KEY_SMB_ADDRESS_INFO = "smbAddressInfo";
    private static final String KEY_FTP_ADDRESS_INFO = "ftpAddressInfo";
    private static final String KEY_NCP_ADDRESS_INFO = "ncpAddressInfo";
    
    /**
     * Starts empty, so only the keys whose setters have been called reach the JSON.
     */
    public CreateAddressbookRegistRequestBody() {
        super(new HashMap<String, Object>());
    }

    // RequestBody
    
    @Override
    public String getContentType() {
        return CONTENT_TYPE_JSON;
    }

    @Override
    public String toEntityString() {
        String entityString;
        
        try {
            // Encodes the whole inherited values map, nested maps included.
            entityString = JsonUtils.getEncoder().encode(this.values);
        } 
        catch (EncodedException e) {
            e.printStackTrace();
            // When encoding fails, the stack trace is printed and the text "{}" is returned in
            // place of an exception, so the request still has a body but it is empty.
            entityString = "{}";
        }
        
        return entityString;
    }
    
    // Methods
    
    /**
     * Sets destination type
     * @param value
     */
    public void setKind(String value) {
        setStringValue(KEY_KIND, value);
    }
    
    /**
     * Sets LDAP server name
     * @param value
     */
    public void setLdapName(String value) {
        setStringValue(KEY_LDAP_NAME, value);
    }
    
    /**
     * Sets mail address information
     * @param value
     */
    public void setMailAddressInfo(Map<String, Object> value) {
        // The given map becomes the nested "mailAddressInfo" object, and its keys are not checked
        // here.
        setObjectValue(KEY_MAIL_ADDRESS_INFO, value);
    }
    
    /**
     * Sets SMB address information
     * @param value
     */
    public void setSmbAddressInfo(Map<String, Object> value) {
        // Writes to the "smbAddressInfo" key, the same key name ConnectionInfo uses for its SMB
        // object.
        setObjectValue(KEY_SMB_ADDRESS_INFO, value);
    }
    
    /**
     * Sets FTP address information
     * @param value
     */
    public void setFtpAddressInfo(Map<String, Object> value) {
        setObjectValue(KEY_FTP_ADDRESS_INFO, value);
    }
    
    /**
     * Sets NCP address information
     * @param value
     */
    public void setNcpAddressInfo(Map<String, Object> value) {
        // Like the other address setters, this method writes one key, and setting it again
        // replaces the earlier value for that key.
        setObjectValue(KEY_NCP_ADDRESS_INFO, value);
    }
}
