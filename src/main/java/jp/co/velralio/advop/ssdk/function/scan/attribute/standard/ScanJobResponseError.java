/*
 * Holds one scan job error as a plain value: the constructor stores a message identifier and the
 * additional info taken from a job status response body, and the two getters return them as
 * stored.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;

public final class ScanJobResponseError implements ScanJobAttribute {

    /**
     * Returned by getMessage exactly as passed to the constructor, null included.
     */
    String messageId;

    GetJobStatusResponseBody.AdditionalInfo addInfo;

    public ScanJobResponseError(String messageId, GetJobStatusResponseBody.AdditionalInfo addInfo){
        this.messageId = messageId;
        this.addInfo = addInfo;
    }

    public String getMessage() {
        return messageId;
    }

    public GetJobStatusResponseBody.AdditionalInfo getAdditionalInfo() {
        return addInfo;
    }

    @Override
    public Class<?> getCategory() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }
}
