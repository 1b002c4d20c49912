/*
 * Carries a message text and job-status additional info, both null until set, through plain
 * getters and setters.
 */
package jp.co.velralio.advop.smartscanner.ui.message;

import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;

public class Message {
	String mMessage = null;

	GetJobStatusResponseBody.AdditionalInfo mAddInfo = null;

	public String getMessage() {
		return mMessage;
	}

	public GetJobStatusResponseBody.AdditionalInfo getAdditionalInfo() {
		return mAddInfo;
	}

	public void setMessage(String text) {
		mMessage = text;
	}

	public void setAdditionalInfo(GetJobStatusResponseBody.AdditionalInfo addInfo) {
		mAddInfo = addInfo;
	}
}
