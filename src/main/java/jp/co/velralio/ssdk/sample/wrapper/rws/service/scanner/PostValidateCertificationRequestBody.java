package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.Utils;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

/**
 * Body of a certificate validation: {"certificationKind": "smime" | "digital_signature_pdf" |
 * "digital_signature_pdfa", "cipher", "signature", "addressbookDestinationSetting":[{"destinationKind",
 * "entryId"}]}. The destinations are those whose encryption certificates are to be checked.
 */
public class PostValidateCertificationRequestBody extends WritableElement implements RequestBody {

	private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

	private static final String KEY_CERTIFICATION_KIND = "certificationKind";
	private static final String KEY_CIPHER = "cipher";
	private static final String KEY_SIGNATURE = "signature";
	private static final String KEY_ADDRESSBOOK_DESTINATION_SETTING = "addressbookDestinationSetting";

	/**
	 * Starts empty; keys appear only once a setter or getAddressbookDestinationSettingArray writes
	 * them.
	 */
	public PostValidateCertificationRequestBody() {
		super(new HashMap<String, Object>());
	}

	@Override
	public String getContentType() {
		return CONTENT_TYPE_JSON;
	}

	@Override
	public String toEntityString() {
		try {
			return JsonUtils.getEncoder().encode(this.values);
		} catch (EncodedException e) {
			e.printStackTrace();
			return "{}";
		}
	}

	public String getCertificationKind() {
		return getStringValue(KEY_CERTIFICATION_KIND);
	}

	public void setCertificationKind(String certificationKind) {
		setStringValue(KEY_CERTIFICATION_KIND, certificationKind);
	}

	/**
	 * @return whether the encryption certificates are checked; false when not set
	 */
	public boolean getCipher() {
		// An absent key and false both read as false here, yet setCipher(false) still writes
		// "cipher":false into the body.
		Boolean value = getBooleanValue(KEY_CIPHER);
		return value != null && value;
	}

	public void setCipher(boolean cipher) {
		setBooleanValue(KEY_CIPHER, cipher);
	}

	/**
	 * @return whether the signature certificate is checked; false when not set
	 */
	public boolean getSignature() {
		// An absent key and false both read as false here, yet setSignature(false) still writes
		// "signature":false into the body.
		Boolean value = getBooleanValue(KEY_SIGNATURE);
		return value != null && value;
	}

	public void setSignature(boolean signature) {
		setBooleanValue(KEY_SIGNATURE, signature);
	}

	/**
	 * The destinations to check; the list is created empty and stored on first use, so adding to
	 * the returned array adds to this body.
	 */
	public AddressbookDestinationSettingArray getAddressbookDestinationSettingArray() {
		// Calling this on a body with no destinations still stores an empty array, so the sent
		// body then has "addressbookDestinationSetting":[].
		List<Map<String, Object>> list = getArrayValue(KEY_ADDRESSBOOK_DESTINATION_SETTING);
		if (list == null) {
			list = Utils.createElementList();
			setArrayValue(KEY_ADDRESSBOOK_DESTINATION_SETTING, list);
		}
		// Each call gives a new wrapper over the same stored list, so additions through any
		// wrapper land in this body.
		return new AddressbookDestinationSettingArray(list);
	}

	public static class AddressbookDestinationSettingArray extends ArrayElement<CertAddressbookDestinationSetting> {

		AddressbookDestinationSettingArray(List<Map<String, Object>> list) {
			super(list);
		}

		/**
		 * Adds a copy of the destination's values, so later changes to the destination do not
		 * reach the request.
		 */
		public boolean add(CertAddressbookDestinationSetting value) {
			// Null is refused before the list is touched, so the list never holds a null entry.
			if (value == null) throw new NullPointerException("value must not be null.");
			return this.list.add(value.cloneValues());
		}

		@Override
		protected CertAddressbookDestinationSetting createElement(Map<String, Object> values) {
			// Wraps each map of the list as a CertAddressbookDestinationSetting when read.
			return new CertAddressbookDestinationSetting(values);
		}
	}
}
