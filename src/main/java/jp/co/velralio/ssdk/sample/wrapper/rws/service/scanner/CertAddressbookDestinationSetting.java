package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

/**
 * Object class which express that destination setting object of addressbook
 */
public class CertAddressbookDestinationSetting extends WritableElement {

    /** Key to specify the property of destination type **/
    private static final String KEY_DESTINATION_KIND = "destinationKind";
    /** Key to specify the property of entry ID **/
    private static final String KEY_ENTRY_ID = "entryId";
    /** Identification code of the destination type of destinationKind "mail" **/
    public static final String VALUE_DESTINATION_KIND_MAIL = "mail";

    /**
     * Constructor
     * 
     * @param values Map object of parameter
     */
    CertAddressbookDestinationSetting(Map<String, Object> values) {
        // Package-private so that only code in this package wraps an existing map; the map is used
        // as passed, so changes show up in it.
        super(values);
    }

    /**
     * Starts with an empty map, so nothing is written until a setter is called.
     */
    public CertAddressbookDestinationSetting() {
        super(new HashMap<String, Object>());
    }


    /**
     * Get the destinationKind element destination type
     * 
     * @return Destination type "mail" : Mail address
     */
    public String getDestinationKind() {
        return getStringValue(KEY_DESTINATION_KIND);
    }

    /**
     * Set the destinationKind element destination type
     * 
     * @param destinationKind
     *            Set value Destination type "mail" : Mail address
     */
    public void setDestinationKind(String destinationKind) {
        // The value is stored as given; only "mail" is defined as a constant here.
        setStringValue(KEY_DESTINATION_KIND, destinationKind);
    }


    /**
     * Remove the destinationKind element destination type
     * 
     * @return Destination type
     */
    public String removeDestinationKind() {
        // Returns the removed destination type so the caller can tell what was set before.
        return removeStringValue(KEY_DESTINATION_KIND);
    }

    /**
     * Get the entryId element entry ID
     * 
     * @return Entry ID
     */
    public String getEntryId() {
        return getStringValue(KEY_ENTRY_ID);
    }

    /**
     * Set the entryId element entry ID
     * 
     * @param entryId
     *            Set value Entry ID
     */
    public void setEntryId(String entryId) {
        setStringValue(KEY_ENTRY_ID, entryId);
    }


    /**
     * Remove the entryId element entry ID
     * 
     * @return Entry ID
     */
    public String removeEntryId() {
        // Removes the key from the map, so the entry ID is left out of the encoded JSON entirely.
        return removeStringValue(KEY_ENTRY_ID);
    }
}
