package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

/**
 * Wrapper class of Object for which body of connection test request is described
 */
public class CreateTestConnectionRequestBody extends WritableElement implements RequestBody {
    /** JSON format of content-type */
    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    /** Key of connection information */
    public static final String KEY_CONNECTION_INFO = "connectionInfo";

    /**
     * Takes the caller's map as the backing store, so entries already in it are sent along with
     * the connection information.
     */
    public CreateTestConnectionRequestBody(HashMap<String, Object> values) {
        super(values);
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE_JSON;
    }

    @Override
    public String toEntityString() {
        String responseBody;

        try {
            responseBody = JsonUtils.getEncoder().encode(this.values);
        } catch (EncodedException e) {
            e.printStackTrace();
            // On an encoding failure the body becomes "{}" and the exception is only printed.
            responseBody = "{}";
        }

        return responseBody;
    }

    /**
     * Get connection information [connectionInfo] of request body
     * 
     * @return Connection information of request body
     */
    public ConnectionInfo getConnectionInfo() {
        // Creates and stores an empty connectionInfo map when absent, so the returned object
        // always writes into this body.
        Map<String, Object> values = getObjectValue(KEY_CONNECTION_INFO);
        if(values == null) {
            values = Utils.createElementMap();
            setObjectValue(KEY_CONNECTION_INFO, values);
        }
        
        return new ConnectionInfo(values);
    }

    /**
     * Delete connection information [connectionInfo] of request body
     * 
     * @return Connection information of request body
     */
    public ConnectionInfo removeConnectionInfo() {
        // Returns null when no connection information was present; no empty map is created.
        Map<String, Object> data = removeObjectValue(KEY_CONNECTION_INFO);
        return (data == null) ? null : new ConnectionInfo(data);

    }
}
