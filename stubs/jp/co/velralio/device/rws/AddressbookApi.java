// Stand-in for the device's REST address book service (/rws/addressbook/...): capability, status
// (change counters), the entries (by login user name, by search filter and conditions, paged by
// searchOffset), one entry, and the LDAP search on the registered LDAP servers, answered from the
// Device's AddressBook and DeviceProperties.
package jp.co.velralio.device.rws;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.device.AddressBook;
import jp.co.velralio.device.Device;

final class AddressbookApi implements RwsServer.Api {

	/** Entries in one answer; the rest are read with searchOffset. */
	static final int PAGE_SIZE = 50;
	/** LDAP hits beyond which the device answers overUpperLimit and the first ones only. */
	static final int LDAP_UPPER_LIMIT = 100;

	private final Device mDevice;
	private final DeviceProperties mProps;

	AddressbookApi(Device device, DeviceProperties props) {
		mDevice = device;
		mProps = props;
	}

	@Override
	public Call.Answer handle(Call c) throws ApiError {
		if (!c.startsWith("rws", "addressbook")) {
			return null;
		}
		if (c.is("rws", "addressbook", "capability") && "GET".equals(c.method)) {
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("application", new ArrayList<String>(Arrays.asList("scanner", "fax")));
			return Call.Answer.ok(body);
		}
		if (c.is("rws", "addressbook", "status") && "GET".equals(c.method)) {
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("allChangeNum", mDevice.addressBook().allChangeNum());
			body.put("generationNum", mDevice.addressBook().generationNum());
			return Call.Answer.ok(body);
		}
		checkAccess();
		if (c.is("rws", "addressbook", "entries")) {
			if ("GET".equals(c.method)) {
				AddressBook.Filter f = new AddressBook.Filter();
				f.loginUserName = c.query.get("loginUserName");
				String tag = c.query.get("tagId");
				if (tag != null) {
					f.tagId = parseInt(tag, "tagId");
				}
				return page(c, f);
			} else if ("POST".equals(c.method)) {
				return page(c, searchFilter(c.json()));
			}
		} else if (c.is("rws", "addressbook", "entries", "*") && "GET".equals(c.method)) {
			Map<String, Object> entry = mDevice.addressBook().entry(c.segments.get(3));
			if (entry == null) {
				throw ApiError.notFound("entry " + c.segments.get(3));
			}
			return Call.Answer.ok(entry);
		} else if (c.is("rws", "addressbook", "ldap", "entries") && "POST".equals(c.method)) {
			return ldapSearch(c.json());
		}
		throw ApiError.notFound(c.method + " " + c.path);
	}

	/** With user authentication on, the address book is closed while nobody is logged in. */
	private void checkAccess() throws ApiError {
		if (mDevice.isUserAuthentication() && mDevice.loggedInUser() == null) {
			throw ApiError.forbidden("error.permission_denied", "login required");
		}
	}

	@SuppressWarnings("unchecked")
	private static AddressBook.Filter searchFilter(Map<String, Object> body) throws ApiError {
		AddressBook.Filter f = new AddressBook.Filter();
		List<Object> filter = (List<Object>) body.get("entriesFilter");
		if (filter == null) {
			filter = new ArrayList<Object>();
		}
		f.includeGroups = filter.contains("includeGroups");
		f.hasEmail = filter.contains("hasEmailAddress");
		f.hasFolder = filter.contains("hasFolder");
		f.hasFaxNumber = filter.contains("hasFaxNumber");
		f.hasIFaxNumber = filter.contains("hasIFaxNumber");
		boolean address = filter.contains("address");
		boolean sender = filter.contains("sender");
		f.addressKind = (address == sender) ? null : (address ? "address" : "sender");
		Object conditions = body.get("searchConditions");
		if (conditions != null) {
			if (!(conditions instanceof List)) {
				throw ApiError.badRequest("error.invalid_parameter", "searchConditions");
			}
			f.conditions = new ArrayList<Map<String, Object>>();
			for (Object o : (List<Object>) conditions) {
				if (!(o instanceof Map)) {
					throw ApiError.badRequest("error.invalid_parameter", "searchConditions");
				}
				f.conditions.add((Map<String, Object>) o);
			}
		}
		return f;
	}

	/**
	 * One page from searchOffset: entryNum is the number of matches from that offset on, so a
	 * reader that adds acquiredNumber up to entryNum reads to the end.
	 */
	private Call.Answer page(Call c, AddressBook.Filter f) throws ApiError {
		int offset = c.query.containsKey("searchOffset") ? parseInt(c.query.get("searchOffset"), "searchOffset") : 0;
		if (offset < 0) {
			throw ApiError.badRequest("error.invalid_parameter", "searchOffset");
		}
		List<Map<String, Object>> all = mDevice.addressBook().query(f, null);
		List<Map<String, Object>> rest = offset >= all.size() ? new ArrayList<Map<String, Object>>()
				: all.subList(offset, all.size());
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>(rest.subList(0, Math.min(PAGE_SIZE, rest.size())));
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("entryNum", rest.size());
		body.put("acquiredNumber", page.size());
		body.put("entriesData", page);
		return Call.Answer.ok(body);
	}

	@SuppressWarnings("unchecked")
	private Call.Answer ldapSearch(Map<String, Object> body) throws ApiError {
		if (!"on".equals(mProps.ldapSearch())) {
			throw ApiError.forbidden("error.permission_denied", "ldap_search_off");
		}
		if (mProps.destAddressUseLimitScan()) {
			throw ApiError.forbidden("error.permission_denied", "restrict_use_of_destinations");
		}
		Map<String, Object> info = (Map<String, Object>) body.get("ldapServerInfo");
		String serverName = info == null ? null : (String) info.get("serverName");
		DeviceProperties.LdapServer server = serverName == null ? mProps.ldapServer(1) : mProps.ldapServerByName(serverName);
		if (server == null) {
			throw new ApiError(500, "error.other_internal_error", "ldap_entries_connect_error");
		}
		if (mProps.takeLdapTimeout()) {
			throw new ApiError(500, "error.other_internal_error", "ldap_entries_timeout");
		}
		if (!"unset".equals(server.bind)) {
			String user = info == null ? null : (String) info.get("userId");
			String password = info == null ? null : (String) info.get("password");
			if (user == null || user.isEmpty()) {
				user = server.userName;
				password = server.password;
			}
			if (!server.userName.equals(user) || server.password == null || !server.password.equals(password)) {
				throw new ApiError(500, "error.other_internal_error", "ldap_entries_auth_error");
			}
		}
		List<Object> filter = (List<Object>) body.get("ldapEntriesFilter");
		List<Map<String, Object>> conditions = (List<Map<String, Object>>) body.get("ldapSearchConditions");
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : server.people()) {
			if (filter != null && filter.contains("hasEmailAddress") && isEmpty(p.get("emailAddress"))) {
				continue;
			}
			if (filter != null && filter.contains("hasFaxNumber") && isEmpty(p.get("faxNumber"))) {
				continue;
			}
			if (ldapMatches(p, conditions)) {
				hits.add(new LinkedHashMap<String, Object>(p));
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		boolean over = hits.size() > LDAP_UPPER_LIMIT;
		List<Map<String, Object>> shown = over ? hits.subList(0, LDAP_UPPER_LIMIT) : hits;
		answer.put("entryNumber", hits.size());
		answer.put("acquiredNumber", shown.size());
		answer.put("overUpperLimit", over);
		answer.put("ldapEntriesData", new ArrayList<Map<String, Object>>(shown));
		return Call.Answer.ok(answer);
	}

	private static boolean ldapMatches(Map<String, Object> person, List<Map<String, Object>> conditions) {
		if (conditions == null) {
			return true;
		}
		for (Map<String, Object> c : conditions) {
			String item = (String) c.get("searchItem");
			String method = (String) c.get("matchMethod");
			Object data = c.get("searchData");
			Object value = person.get(item);
			boolean exclude = "excludeWords".equals(method);
			boolean found = value != null && data != null
					&& AddressBook.textMatches(String.valueOf(value), String.valueOf(data), "excludeWords".equals(method) ? "includeOneWord" : method, true);
			if (exclude ? found : !found) {
				return false;
			}
		}
		return true;
	}

	private static boolean isEmpty(Object o) {
		return o == null || String.valueOf(o).isEmpty();
	}

	private static int parseInt(String s, String name) throws ApiError {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw ApiError.badRequest("error.invalid_parameter", name);
		}
	}
}
