/*
 * Wraps one address book entry map: scalar getters read keys straight from it, and each
 * nested-data getter builds a new read-only view over the sub-map, so repeated calls give distinct
 * objects over the same data. The setters and setValue write into that same map, which the app can
 * then read back or encode.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

/**
 * One address book entry. The nested data getters return null when the entry has no such object.
 */
public class Entry extends WritableElement {

	private static final String KEY_ENTRY_ID = "entryId";
	private static final String KEY_REGISTRATION_NUMBER = "registrationNumber";
	private static final String KEY_KEY_DISPLAY = "keyDisplay";
	private static final String KEY_NAME = "name";
	private static final String KEY_ENTRY_KIND = "entryKind";
	private static final String KEY_ENTRY_NUM = "entryNum";
	private static final String KEY_ENTRY_NUM_ACL = "entryNumAcl";
	private static final String KEY_ENTRY_NUM_ALL = "entryNumAll";
	private static final String KEY_MAIL_DATA = "mailData";
	private static final String KEY_FAX_DATA = "faxData";
	private static final String KEY_FOLDER_DATA = "folderData";
	private static final String KEY_PROTECTION_DATA = "protectionData";
	private static final String KEY_CERTIFICATE_DATA = "certificateData";
	private static final String KEY_FOLDER_AUTH_DATA = "folderAuthData";
	private static final String KEY_USER_CODE_DATA = "userCodeData";
	private static final String KEY_LDAP_AUTH_DATA = "ldapAuthData";

	/**
	 * Values of the entryKind list.
	 */
	public enum EntryKind {
		ADDRESS("address"),
		GROUP("group");

		private final String value;

		EntryKind(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/**
		 * toString returns the wire value, so JsonEncoder writes GROUP as "group"; name() and
		 * valueOf still use the constant names, so valueOf("group") throws
		 * IllegalArgumentException.
		 */
		@Override
		public String toString() {
			return value;
		}
	}

	public static class MailData extends Element {
		/**
		 * Package-private like the other nested views, so only Entry's getters make them.
		 */
		MailData(Map<String, Object> values) {
			super(values);
		}

		public String getMailAddress() {
			return getStringValue("mailAddress");
		}
	}

	public static class FaxData extends Element {
		FaxData(Map<String, Object> values) {
			super(values);
		}

		public String getFaxNumber() {
			return getStringValue("faxNumber");
		}
	}

	public static class FolderData extends Element {
		FolderData(Map<String, Object> values) {
			super(values);
		}

		public String getProtocolType() {
			return getStringValue("protocolType");
		}

		public String getServerName() {
			return getStringValue("serverName");
		}

		public String getJapaneseCharCode() {
			return getStringValue("japaneseCharCode");
		}

		/**
		 * getNumberValue returns an Integer as it is, trims and parses text such as " 21 " to 21,
		 * and narrows other numbers with intValue; text that is not a number throws
		 * NumberFormatException.
		 */
		public Integer getPortNumber() {
			return getNumberValue("portNumber");
		}

		public String getPath() {
			return getStringValue("path");
		}

		public String getConnectionType() {
			return getStringValue("connectionType");
		}
	}

	public static class ProtectionData extends Element {
		ProtectionData(Map<String, Object> values) {
			super(values);
		}

		public String getProtectionCode() {
			return getStringValue("protectionCode");
		}

		/**
		 * Never null: an absent object reads as an empty one.
		 */
		public ProtectionObjectData getProtectionObjectData() {
			// getObjectValue gives null when the key is absent, and Element then wraps a new empty
			// map that is never put back, so the entry stays unchanged and both getters read null.
			return new ProtectionObjectData(getObjectValue("protectionObjectData"));
		}
	}

	public static class ProtectionObjectData extends Element {
		ProtectionObjectData(Map<String, Object> values) {
			super(values);
		}

		/**
		 * Text values are parsed: "TRUE" in any case gives true, any other text false; an absent
		 * key gives null.
		 */
		public Boolean getSender() {
			return getBooleanValue("sender");
		}

		public Boolean getFolderDestination() {
			return getBooleanValue("folderDestination");
		}
	}

	public static class CertificateData extends Element {
		CertificateData(Map<String, Object> values) {
			super(values);
		}

		public String getEncryption() {
			return getStringValue("encryption");
		}
	}

	public static class FolderAuthData extends Element {
		FolderAuthData(Map<String, Object> values) {
			super(values);
		}

		/**
		 * false when absent.
		 */
		public boolean getFolderSelect() {
			// Read through getBooleanValue, so the text "true" also counts, while null and any
			// other text give false.
			return Boolean.TRUE.equals(getBooleanValue("folderSelect"));
		}

		public String getLoginUserName() {
			return getStringValue("loginUserName");
		}
	}

	public static class UserCodeData extends Element {
		UserCodeData(Map<String, Object> values) {
			super(values);
		}

		public String getLoginUserName() {
			return getStringValue("loginUserName");
		}
	}

	public static class LdapAuthData extends Element {
		LdapAuthData(Map<String, Object> values) {
			super(values);
		}

		/**
		 * Unlike getFolderSelect this keeps null, so callers must tell an absent value apart from
		 * false.
		 */
		public Boolean getLdapSelect() {
			return getBooleanValue("ldapSelect");
		}

		public String getLoginUserName() {
			return getStringValue("loginUserName");
		}
	}

	public Entry(Map<String, Object> values) {
		super(values);
	}

	public String getEntryId() {
		return getStringValue(KEY_ENTRY_ID);
	}

	/**
	 * Goes through getNumberValue, so a Double such as 3.7 reads as 3.
	 */
	public Integer getRegistrationNumber() {
		return getNumberValue(KEY_REGISTRATION_NUMBER);
	}

	public String getKeyDisplay() {
		return getStringValue(KEY_KEY_DISPLAY);
	}

	public String getName() {
		return getStringValue(KEY_NAME);
	}

	/**
	 * The stored list itself is returned, its element type unchecked; EntryKind.getValue gives the
	 * texts "address" and "group".
	 */
	public List<String> getEntryKind() {
		return getArrayValue(KEY_ENTRY_KIND);
	}

	/**
	 * Group counts: members, members the user may use, all members (as the device or
	 * PersonalizationServiceAccessor sets them).
	 */
	public Integer getEntryNum() {
		return getNumberValue(KEY_ENTRY_NUM);
	}

	public Integer getEntryNumAcl() {
		return getNumberValue(KEY_ENTRY_NUM_ACL);
	}

	public Integer getEntryNumAll() {
		return getNumberValue(KEY_ENTRY_NUM_ALL);
	}

	public MailData getMailData() {
		// An absent object gives null; a present one is wrapped, not copied, so the view tracks
		// later changes to the entry's map.
		Map<String, Object> data = getObjectValue(KEY_MAIL_DATA);
		return (data == null) ? null : new MailData(data);
	}

	public FaxData getFaxData() {
		Map<String, Object> data = getObjectValue(KEY_FAX_DATA);
		return (data == null) ? null : new FaxData(data);
	}

	public FolderData getFolderData() {
		Map<String, Object> data = getObjectValue(KEY_FOLDER_DATA);
		return (data == null) ? null : new FolderData(data);
	}

	public ProtectionData getProtectionData() {
		Map<String, Object> data = getObjectValue(KEY_PROTECTION_DATA);
		return (data == null) ? null : new ProtectionData(data);
	}

	public CertificateData getCertificateData() {
		Map<String, Object> data = getObjectValue(KEY_CERTIFICATE_DATA);
		return (data == null) ? null : new CertificateData(data);
	}

	public FolderAuthData getFolderAuthData() {
		Map<String, Object> data = getObjectValue(KEY_FOLDER_AUTH_DATA);
		return (data == null) ? null : new FolderAuthData(data);
	}

	public void setFolderAuthData(Map<String, Object> value) {
		// Stores the caller's map itself, so later edits to it show in the entry; null stores a
		// null value, and getFolderAuthData then returns null.
		setObjectValue(KEY_FOLDER_AUTH_DATA, value);
	}

	public UserCodeData getUserCodeData() {
		Map<String, Object> data = getObjectValue(KEY_USER_CODE_DATA);
		return (data == null) ? null : new UserCodeData(data);
	}

	public void setUserCodeData(Map<String, Object> value) {
		setObjectValue(KEY_USER_CODE_DATA, value);
	}

	public LdapAuthData getLdapAuthData() {
		Map<String, Object> data = getObjectValue(KEY_LDAP_AUTH_DATA);
		return (data == null) ? null : new LdapAuthData(data);
	}

	/**
	 * Any value by key, including ones the app adds with setValue.
	 */
	public Object getValue(String key) {
		// Returns the raw stored value with no conversion, unlike the typed getters.
		return values.get(key);
	}

	public void setValue(String key, Object value) {
		// Any object is accepted, but JsonEncoder writes only the types it lists, so encoding this
		// entry later with, say, a Date value fails with EncodedException.
		values.put(key, value);
	}
}
