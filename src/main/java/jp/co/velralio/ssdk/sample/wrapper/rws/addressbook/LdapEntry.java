/*
 * Read-only view of one LDAP search hit in which each getter looks up one string under its own
 * key. The public constructor lets LdapEntryArray, or any caller holding a decoded map, wrap it.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * One entry found by an LDAP search.
 */
public class LdapEntry extends Element {

	public LdapEntry(Map<String, Object> values) {
		super(values);
	}

	/**
	 * The keys here are inline literals rather than constants, so renaming a field means editing
	 * the string inside its getter.
	 */
	public String getEntryId() {
		return getStringValue("entryId");
	}

	public String getKeyDisplay() {
		return getStringValue("keyDisplay");
	}

	public String getName() {
		return getStringValue("name");
	}

	public String getEmailAddress() {
		return getStringValue("emailAddress");
	}

	public String getFaxNumber() {
		return getStringValue("faxNumber");
	}

	public String getCompanyName() {
		return getStringValue("companyName");
	}

	public String getDepartmentName() {
		return getStringValue("departmentName");
	}

	public String getAttribute1() {
		return getStringValue("attribute1");
	}

	public String getAttribute2() {
		return getStringValue("attribute2");
	}

	public String getAttribute3() {
		return getStringValue("attribute3");
	}
}
