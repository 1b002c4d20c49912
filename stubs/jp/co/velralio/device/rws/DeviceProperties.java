// Stand-in for the device's settings that its REST web services give out under /rws/property
// (LDAP search on/off and the LDAP servers 1..5 with their directory, the administrator's e-mail,
// the model and destination, extended security, system parameters), each one a knob tests may set.
package jp.co.velralio.device.rws;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DeviceProperties {

	/** An LDAP server registered on the device, and the people its directory holds. */
	public static final class LdapServer {
		public final String displayName;
		public final String serverName;
		public final String dn;
		/** "unset" for an anonymous search, else the server asks for userName / password. */
		public final String bind;
		public final String userName;
		public final String password;
		/** The display names of the entries' attributes 1..3 (an empty one: the attribute is not shown). */
		public final String[] attributeDisplayNames = {"Attribute 1", "Attribute 2", "Attribute 3"};
		final List<Map<String, Object>> directory = new ArrayList<Map<String, Object>>();

		public LdapServer(String displayName, String serverName, String dn, String bind, String userName, String password) {
			this.displayName = displayName;
			this.serverName = serverName;
			this.dn = dn;
			this.bind = bind;
			this.userName = userName;
			this.password = password;
		}

		/** Adds a person to the directory. */
		public synchronized LdapServer addPerson(String name, String emailAddress, String faxNumber, String company, String department) {
			Map<String, Object> e = new LinkedHashMap<String, Object>();
			e.put("entryId", "cn=" + name + "," + dn);
			e.put("keyDisplay", name);
			e.put("name", name);
			e.put("emailAddress", emailAddress);
			e.put("faxNumber", faxNumber);
			e.put("companyName", company);
			e.put("departmentName", department);
			e.put("attribute1", "");
			e.put("attribute2", "");
			e.put("attribute3", "");
			directory.add(e);
			return this;
		}

		/** Sets the attributes 1..3 of the person added last. */
		public synchronized LdapServer withAttributes(String attribute1, String attribute2, String attribute3) {
			Map<String, Object> e = directory.get(directory.size() - 1);
			e.put("attribute1", attribute1);
			e.put("attribute2", attribute2);
			e.put("attribute3", attribute3);
			return this;
		}

		synchronized List<Map<String, Object>> people() {
			return new ArrayList<Map<String, Object>>(directory);
		}
	}

	private String mLdapSearch = "on";
	private String mAdminEmail = "admin@example.com";
	private String mModelName = "MFP Stand-in C300";
	private String mDestination = "japan";
	private String mPaperSizeType = "japan";
	private boolean mRestrictAddingScan = false;
	private boolean mRestrictAddingFax = false;
	private boolean mDestLimitScan = false;
	private boolean mDestLimitFax = false;
	private String mDisplayLengthUnit = "mm";
	private String mFeedStartMethod = "press_start_key";
	private int mOriginalFeedDelay2 = 0;
	private int mLdapTimeouts;
	private final LdapServer[] mLdapServers = new LdapServer[5];

	DeviceProperties() {
		mLdapServers[0] = new LdapServer("Directory", "ldap.example.com", "dc=example,dc=com", "unset", "", null)
				.addPerson("Kato Jiro", "kato@example.com", "0312345678", "Example Corp.", "Sales")
				.addPerson("Ito Saburo", "ito@example.com", "0312345679", "Example Corp.", "Development")
				.addPerson("Smith John", "john.smith@example.com", null, "Example Inc.", "Support");
		mLdapServers[1] = new LdapServer("Secure Directory", "ldaps.example.com", "dc=corp,dc=example,dc=com",
				"cleartext", "ldapuser", "secret")
				.addPerson("Mori Shiro", "mori@corp.example.com", null, "Example Corp.", "Legal");
	}

	public synchronized String ldapSearch() {
		return mLdapSearch;
	}

	/** "on" or "off" (the device's LDAP search setting). */
	public synchronized void setLdapSearch(String onOff) {
		mLdapSearch = onOff;
	}

	/** The LDAP server 1..5, or null when that slot is unregistered. */
	public synchronized LdapServer ldapServer(int number) {
		return (number < 1 || number > 5) ? null : mLdapServers[number - 1];
	}

	/** Registers (or, with null, unregisters) LDAP server 1..5. */
	public synchronized void setLdapServer(int number, LdapServer server) {
		mLdapServers[number - 1] = server;
	}

	/** The LDAP server of a server name, or null. */
	public synchronized LdapServer ldapServerByName(String serverName) {
		for (LdapServer s : mLdapServers) {
			if (s != null && s.serverName.equals(serverName)) {
				return s;
			}
		}
		return null;
	}

	/** Makes the next n LDAP searches time out. */
	public synchronized void setLdapTimeouts(int n) {
		mLdapTimeouts = n;
	}

	synchronized boolean takeLdapTimeout() {
		if (mLdapTimeouts > 0) {
			mLdapTimeouts--;
			return true;
		}
		return false;
	}

	public synchronized String adminEmailAddress() {
		return mAdminEmail;
	}

	public synchronized void setAdminEmailAddress(String address) {
		mAdminEmail = address;
	}

	public synchronized void setDeviceInfo(String modelName, String destination, String paperSizeType) {
		mModelName = modelName;
		mDestination = destination;
		mPaperSizeType = paperSizeType;
	}

	public synchronized String modelName() {
		return mModelName;
	}

	/** Extended security: restrict adding user destinations, and restrict use of destinations (scan, fax). */
	public synchronized void setExtendedSecurity(boolean restrictAddingScan, boolean restrictAddingFax,
			boolean destLimitScan, boolean destLimitFax) {
		mRestrictAddingScan = restrictAddingScan;
		mRestrictAddingFax = restrictAddingFax;
		mDestLimitScan = destLimitScan;
		mDestLimitFax = destLimitFax;
	}

	/** Whether the use of destinations is restricted to the address book for the scanner. */
	public synchronized boolean destAddressUseLimitScan() {
		return mDestLimitScan;
	}

	/** System parameters: "mm" or "inch", the feed start method, original feed delay. */
	public synchronized void setSystemParameters(String displayLengthUnit, String feedStartMethod, int originalFeedDelay2) {
		mDisplayLengthUnit = displayLengthUnit;
		mFeedStartMethod = feedStartMethod;
		mOriginalFeedDelay2 = originalFeedDelay2;
	}

	synchronized Map<String, Object> deviceInfo() {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("modelName", mModelName);
		d.put("destination", mDestination);
		d.put("paperSizeType", mPaperSizeType);
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("deviceDescription", d);
		return body;
	}

	synchronized Map<String, Object> extendedSecurity() {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("restrictAddingOfUserDestinationsFax", mRestrictAddingFax);
		body.put("restrictAddingOfUserDestinationsScan", mRestrictAddingScan);
		body.put("destAddressUseLimitFax", mDestLimitFax);
		body.put("destAddressUseLimitScan", mDestLimitScan);
		return body;
	}

	synchronized Map<String, Object> systemParameters() {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("displayLengthUnit", mDisplayLengthUnit);
		body.put("feedStartMethod", mFeedStartMethod);
		body.put("originalFeedDelay2", mOriginalFeedDelay2);
		return body;
	}
}
