// Stand-in plumbing for the device's REST web services: an error answer with the device's error
// body {"errors":[{"messageId","message"}], "restrictionPanelId":[...]}.
package jp.co.velralio.device.rws;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ApiError extends Exception {

	private static final long serialVersionUID = 1L;

	public final int status;
	public final String messageId;
	private final List<String> mRestrictionPanelIds = new ArrayList<String>();

	public ApiError(int status, String messageId, String message) {
		super(message);
		this.status = status;
		this.messageId = messageId;
	}

	public static ApiError badRequest(String messageId, String message) {
		return new ApiError(400, messageId, message);
	}

	public static ApiError notFound(String what) {
		return new ApiError(404, "error.not_found", what);
	}

	public static ApiError forbidden(String messageId, String message) {
		return new ApiError(403, messageId, message);
	}

	public ApiError withRestrictionPanels(List<String> ids) {
		mRestrictionPanelIds.addAll(ids);
		return this;
	}

	Map<String, Object> body() {
		Map<String, Object> error = new LinkedHashMap<String, Object>();
		error.put("messageId", messageId);
		error.put("message", getMessage());
		List<Object> errors = new ArrayList<Object>();
		errors.add(error);
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("errors", errors);
		if (!mRestrictionPanelIds.isEmpty()) {
			body.put("restrictionPanelId", new ArrayList<String>(mRestrictionPanelIds));
		}
		return body;
	}
}
