/*
 * Builds the JSON body of a request that carries a "command" string and an "id" list of strings. A
 * caller starts with an empty map, fills it through the setters, and then toEntityString encodes
 * the whole map as JSON under the content type from getContentType. The remove methods take a key
 * back out, so it is left out of the JSON.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.HashMap;
import java.util.List;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class CancelSentResultRequestBody extends WritableElement implements RequestBody {
    // JSON configurations
    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";
    
    private static final String KEY_COMMAND = "command";
    private static final String KEY_ID = "id";

    /**
     * Starts from an empty map, so a key shows up in the JSON only after its setter has run.
     */
    public CancelSentResultRequestBody() {
        super(new HashMap<String, Object>());
    }

    // Implementation of RequestBody
    
    @Override
    public String getContentType() {
        return CONTENT_TYPE_JSON;
    }

    @Override
    public String toEntityString() {
        String entityString;
        
        try {
            // Encodes every entry of the inherited values map, including any key set through this
            // object.
            entityString = JsonUtils.getEncoder().encode(this.values);
        } 
        catch (EncodedException e) {
            e.printStackTrace();
            // When encoding fails, the stack trace is printed and an empty JSON object is sent in
            // place of an exception.
            entityString = "{}";
        }
        
        return entityString; 
    }
    
    // Definition of properties
    
    public String getCommand() {
        return getStringValue(KEY_COMMAND);
    }
    public void setCommand(String command) {
        setStringValue(KEY_COMMAND, command);
    }
    public String removeCommand() {
        return removeStringValue(KEY_COMMAND);
    }
    
    public List<String> getId() {
        return getArrayValue(KEY_ID);
    }
    /**
     * The "id" key holds a list, so one body can name several identifiers.
     */
    public void setId(List<String> id) {
        setArrayValue(KEY_ID, id);
    }
    public List<String> removeId() {
        return removeArrayValue(KEY_ID);
    }
}
