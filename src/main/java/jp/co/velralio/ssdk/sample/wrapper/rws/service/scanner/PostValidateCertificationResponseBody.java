/*
 * Wraps the PostValidateCertification response map. It exposes the certificate check result and
 * reason, the entry nearest to expiry and its time, and a count of expiration entries. The
 * constructor passes the map to Element. Each getter reads one fixed key through Element's string
 * or number lookup, so the class keeps no state of its own. Callers can compare the returned
 * strings with the public value constants.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.ResponseBody;

/**
 * PostValidateCertification API の Response Body を表現する JavaBean
 */
public class PostValidateCertificationResponseBody extends Element implements ResponseBody {

	////////////////////////////////////////////////////////////////////////////////////////////////
	// 有効期限に関する値
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static final String VALUE_EXPIRATION =
			"expiration";
	/**
	 * Expiry-related strings that callers can compare against values returned by this response.
	 */
	public static final String VALUE_NEAR_EXPIRATION =
			"near_expiration";

	////////////////////////////////////////////////////////////////////////////////////////////////
	// 有効期限以外の証明書検証に関する値
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static final String VALUE_CERTIFICATE_OK =
			"certificate_ok";
	/**
	 * Strings for verification outcomes other than expiry, from a passing check to specific error
	 * kinds.
	 */
	public static final String VALUE_NO_CERTIFICATE =
			"no_certificate";
	public static final String VALUE_INVALID_CERTIFICATE =
			"invalid_certificate";
	public static final String VALUE_CERTIFICATE_ERROR_ADDRESS =
			"certificate_error_address";
	public static final String VALUE_CERTIFICATE_ERROR_MACHINE =
			"certificate_error_machine";

	////////////////////////////////////////////////////////////////////////////////////////////////
	// パラメータのキー定数
	////////////////////////////////////////////////////////////////////////////////////////////////
	private static final String KEY_CERTIFICATE_VALIDATE_RESULT = "certificateValidateResult";
	/**
	 * Map keys read by the getters below, one key per getter.
	 */
	private static final String KEY_CERTIFICATE_VALIDATE_REASON = "certificateValidateReason";
	private static final String KEY_NEAREST_EXPIRATION_ENTRY_ID = "nearestExpirationEntryId";
	private static final String KEY_NEAREST_EXPIRATION_TIME = "nearestExpirationTime";
	private static final String KEY_EXPIRATION_ENTRY_NUMBER = "expirationEntryIdNumber";

	public PostValidateCertificationResponseBody(Map<String, Object> map) {
		super(map);
    }
	public String getCertificateValidateResult() {
        return getStringValue(KEY_CERTIFICATE_VALIDATE_RESULT);
    }
	public String getCertificateValidateReason() {
        return getStringValue(KEY_CERTIFICATE_VALIDATE_REASON);
    }

	public String getNearestExpirationEntryId() {
        return getStringValue(KEY_NEAREST_EXPIRATION_ENTRY_ID);
    }
	public String getNearestExpirationTime() {
        return getStringValue(KEY_NEAREST_EXPIRATION_TIME);
    }
	/**
	 * Unlike the other getters, this one uses the number lookup and returns an Integer. Its map
	 * key is "expirationEntryIdNumber", which does not match the constant's name.
	 */
	public Integer getExpirationEntryIdNumber() {
        return getNumberValue(KEY_EXPIRATION_ENTRY_NUMBER);
    }
}
