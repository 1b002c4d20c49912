/*
 * Wraps a map of values read elsewhere and exposes it read-only: the "id" and "name" entries as
 * strings and the "text" entry as a list of strings, through the inherited WritableElement
 * getters.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

public class BodyText extends WritableElement {
    // Definition of property keys
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_TEXT = "text";
    
    public BodyText(Map<String, Object> values) {
        super(values);
    }
    
    public String getId() {
        return getStringValue(KEY_ID);
    }
    public String getName() {
    	return getStringValue(KEY_NAME);
    }
    /**
     * Reads the "text" key, so the returned list is that entry of the map.
     */
    public List<String> getTextObject() {
    	return getArrayValue(KEY_TEXT);
    }
}
