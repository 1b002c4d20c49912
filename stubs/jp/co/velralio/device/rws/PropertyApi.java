// Stand-in for the device's REST property service (/rws/property/...): LDAP setting and servers,
// e-mail, device info, extended security, system parameters and their start-up bundle, answered
// from DeviceProperties.
package jp.co.velralio.device.rws;

import java.util.LinkedHashMap;
import java.util.Map;

final class PropertyApi implements RwsServer.Api {

	private final DeviceProperties mProps;

	PropertyApi(DeviceProperties props) {
		mProps = props;
	}

	@Override
	public Call.Answer handle(Call c) throws ApiError {
		if (!c.startsWith("rws", "property")) {
			return null;
		}
		if (!"GET".equals(c.method)) {
			throw new ApiError(405, "error.method_not_allowed", c.method + " " + c.path);
		}
		if (c.is("rws", "property", "ldap")) {
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("ldapSearch", mProps.ldapSearch());
			return Call.Answer.ok(body);
		} else if (c.is("rws", "property", "ldap", "*")) {
			return Call.Answer.ok(ldapServer(c.segments.get(3)));
		} else if (c.is("rws", "property", "email")) {
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("administratorEmailAddress", mProps.adminEmailAddress());
			return Call.Answer.ok(body);
		} else if (c.is("rws", "property", "deviceInfo")) {
			return Call.Answer.ok(mProps.deviceInfo());
		} else if (c.is("rws", "property", "extendedSecurity")) {
			return Call.Answer.ok(mProps.extendedSecurity());
		} else if (c.is("rws", "property", "systemParameters")) {
			return Call.Answer.ok(mProps.systemParameters());
		} else if (c.is("rws", "property", "startUpInfo")) {
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("deviceRoot", mProps.deviceInfo());
			body.put("extendedSecurityRoot", mProps.extendedSecurity());
			body.put("systemParametersRoot", mProps.systemParameters());
			return Call.Answer.ok(body);
		}
		throw ApiError.notFound(c.path);
	}

	private Map<String, Object> ldapServer(String number) throws ApiError {
		int n;
		try {
			n = Integer.parseInt(number);
		} catch (NumberFormatException e) {
			throw ApiError.badRequest("error.invalid_parameter", "LDAP server number " + number);
		}
		if (n < 1 || n > 5) {
			throw ApiError.notFound("LDAP server " + n);
		}
		DeviceProperties.LdapServer s = mProps.ldapServer(n);
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("ldapInfoRegistered", s == null ? "unregistered" : "registered");
		body.put("serverDisplayName", s == null ? "" : s.displayName);
		body.put("serverName", s == null ? "" : s.serverName);
		body.put("dn", s == null ? "" : s.dn);
		body.put("userName", s == null ? "" : s.userName);
		body.put("bind", s == null ? "unset" : s.bind);
		body.put("attribute1DisplayName", s == null ? "Attribute 1" : s.attributeDisplayNames[0]);
		body.put("attribute2DisplayName", s == null ? "Attribute 2" : s.attributeDisplayNames[1]);
		body.put("attribute3DisplayName", s == null ? "Attribute 3" : s.attributeDisplayNames[2]);
		return body;
	}
}
