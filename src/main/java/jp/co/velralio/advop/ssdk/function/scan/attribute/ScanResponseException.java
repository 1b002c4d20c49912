/*
 * Wraps an InvalidResponseException as a ScanException, always copying its message and status
 * code. When the response carried a body, it also flattens the body's error list into a map from
 * message ID to message and keeps the body's restriction panel IDs and message details. Callers
 * should check hasErrors before using the body-derived getters, which return null when there was
 * no body.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;

public class ScanResponseException extends ScanException {
    /**
     * Null when the response had no body; a body with an empty error list still gives an empty,
     * non-null map.
     */
    private Map<String, String> mErrors;
    private int status;
    private List<String> mRestrictionPanelId;
    private ErrorResponseBody.MessageDetailsArray mErrorDetails = null;

    public ScanResponseException(InvalidResponseException ex) {
        super(ex.getMessage());

        if (ex.hasBody()) {
            mErrors = new HashMap<>();
            for (ErrorResponseBody.Errors errors : ex.getBody().getErrors()) {
                // A repeated message ID overwrites the earlier entry, so the last message for that
                // ID wins.
                mErrors.put(errors.getMessageId(), errors.getMessage());
            }
            mRestrictionPanelId = ex.getBody().getRestrictionPanelId();
            mErrorDetails = ex.getBody().getMessageDetails();
        }
        status = ex.getStatusCode();
    }

    public boolean hasErrors() {
        return mErrors != null;
    }

    public Map<String, String> getErrors() {
        return mErrors;
    }

    public int getStatusCode() {
        return status;
    }

    public List<String> getRestrictionPanelId() {
        return mRestrictionPanelId;
    }

    public ErrorResponseBody.MessageDetailsArray getMessageDetailsArray() {
        return mErrorDetails;
    }
}
