package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * LDAP宛先設定クラス
 */
public final class LdapDestinationSetting implements DestinationSettingItem,
		Serializable {

	private static final long serialVersionUID = 6592477791189195757L;

	private static final String NAME_DESTINATION_TYPE = "destinationType";
	private static final String NAME_MANUAL_DESTINATION_SETTING = "manualDestinationSetting";

	private static final String NAME_DESTINATION_KIND = "destinationKind";
	private static final String NAME_MAIL_ADDRESS_INFO = "mailAddressInfo";
	private static final String NAME_MAIL_ADDRESS = "mailAddress";
	private static final String NAME_MAIL_TO_CC_BCC = "mailToCcBcc";

	private static final String DESTINATION_TYPE_MANUAL = "manual";

	private static final String DESTINATION_KIND_MAIL = "mail";

	// エントリ ID
	private String entryId = null;

	// 表示キー
	private String keyDisplay = null;

	// 名前
	private String name = null;

	// FAX番号
	private String faxNumber = null;

	// 会社名
	private String companyName = null;

	// 部署名
	private String departmentName = null;

	private String mailAddress = null;

	private AddressbookDestinationSetting.MailToCcBcc mailToCcBcc = null;

	/**
	 * エントリ ID を取得する。
	 *
	 * @return エントリ ID
	 */
	public String getEntryId() {
		return entryId;
	}

	/**
	 * エントリ ID を設定する。
	 *
	 * @param data
	 *            エントリ ID
	 */
	public void setEntryId(String data) {
		this.entryId = data;
	}

	/**
	 * 表示キー を取得する。
	 *
	 * @return 表示キー
	 */
	public String getKeyDisplay() {
		return keyDisplay;
	}

	/**
	 * 表示キー を設定する。
	 *
	 * @param data
	 *            表示キー
	 */
	public void setKeyDisplay(String data) {
		this.keyDisplay = data;
	}

	/**
	 * 名前を取得する。
	 *
	 * @return 名前
	 */
	public String getName() {
		return name;
	}

	/**
	 * 名前を設定する。
	 *
	 * @param data
	 *            名前
	 */
	public void setName(String data) {
		this.name = data;
	}

	/**
	 * FAX番号を取得する。
	 *
	 * @return FAX番号
	 */
	public String getFaxNumber() {
		return faxNumber;
	}

	/**
	 * FAX番号を設定する。
	 *
	 * @param data
	 *            FAX番号
	 */
	public void setFaxNumber(String data) {
		this.faxNumber = data;
	}

	/**
	 * 会社名を取得する。
	 *
	 * @return 会社名
	 */
	public String getCompanyName() {
		return companyName;
	}

	/**
	 * 会社名を設定する。
	 *
	 * @param data
	 *            会社名
	 */
	public void setCompanyName(String data) {
		this.companyName = data;
	}

	/**
	 * 部署名を取得する。
	 *
	 * @return 部署名
	 */
	public String getDepartmentName() {
		return departmentName;
	}

	/**
	 * 部署名設定する。
	 *
	 * @param data
	 *            部署名
	 */
	public void setDepartmentName(String data) {
		this.departmentName = data;
	}

	/**
	 * メールアドレスを取得する。
	 *
	 * @return メールアドレス
	 */
	public String getMailAddress() {
		return mailAddress;
	}

	/**
	 * メールアドレスを設定する。
	 *
	 * @param mailAddress
	 *            メールアドレス
	 */
	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}

	/**
	 * To, Cc, Bcc 情報を取得する。
	 *
	 * @return To, Cc, Bcc 情報
	 */
	public AddressbookDestinationSetting.MailToCcBcc getMailToCcBcc() {
		return mailToCcBcc;
	}

	/**
	 * To, Cc, Bcc 情報を設定する。
	 *
	 * @param mailToCcBcc
	 *            To, Cc, Bcc 情報
	 */
	public void setMailToCcBcc(AddressbookDestinationSetting.MailToCcBcc mailToCcBcc) {
		this.mailToCcBcc = mailToCcBcc;
	}

	@Override
	public Object getValue() {
		// Builds a three-level map: destinationType "manual" holding manualDestinationSetting,
		// which holds destinationKind "mail" and mailAddressInfo. Only the mail address and
		// To/Cc/Bcc fields are sent; entry ID, name, FAX number, company and department never
		// appear in the result.
		Map<String, Object> mailAddressInfo = new HashMap<String, Object>();
		{
			// Null fields are left out of the map rather than stored as null, so an instance with
			// nothing set still yields a mailAddressInfo entry, just an empty one.
			if (mailAddress != null) {
				mailAddressInfo.put(NAME_MAIL_ADDRESS, mailAddress);
			}

			if (mailToCcBcc != null) {
				mailAddressInfo.put(NAME_MAIL_TO_CC_BCC, mailToCcBcc.getValue());
			}
		}

		// The kind is always "mail" here, whatever fields are set.
		Map<String, Object> manualDestinationSetting = new HashMap<String, Object>();
		{
			manualDestinationSetting.put(NAME_DESTINATION_KIND,
					DESTINATION_KIND_MAIL);
			manualDestinationSetting.put(NAME_MAIL_ADDRESS_INFO,
					mailAddressInfo);
		}

		// A new map tree is built on every call, so callers may change the returned maps without
		// affecting this object.
		Map<String, Object> destinationSetting = new HashMap<String, Object>();
		{
			destinationSetting.put(NAME_DESTINATION_TYPE,
					DESTINATION_TYPE_MANUAL);
			destinationSetting.put(NAME_MANUAL_DESTINATION_SETTING,
					manualDestinationSetting);
		}

		return destinationSetting;
	}
}
