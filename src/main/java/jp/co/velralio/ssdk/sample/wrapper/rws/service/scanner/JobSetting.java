package jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.WritableElement;

/**
 * The settings of a scan job, {name: value, ...}: what a job creation or a continue sends, and what
 * the job status reports back. The names are those of the scan request attributes (scanColor,
 * originalSide, destinationSetting ...).
 */
public class JobSetting extends WritableElement {

	private static final String KEY_SKIP_BACK_SIDE = "skipBackSide";

	/**
	 * Package-private; the map given is the one read and written by every method here.
	 */
	JobSetting(Map<String, Object> values) {
		super(values);
	}

	/**
	 * Sets one setting; the value is a String, Boolean, Number, List or Map as JSON takes it.
	 */
	public void setValue(String name, Object value) {
		// Writes straight into the backing map, so the new value is sent the next time the
		// settings are encoded.
		values.put(name, value);
	}

	/**
	 * Returns the stored object itself; changing a List or Map in place changes the setting.
	 */
	public Object getValue(String name) {
		return values.get(name);
	}

	/**
	 * Returns the value that was stored, or null when the name had none.
	 */
	public Object removeValue(String name) {
		return values.remove(name);
	}

	/**
	 * @return whether the back side of the originals is left unscanned; null when the job has no
	 *         such setting (a scanner without duplex)
	 */
	public Boolean getSkipBackSide() {
		// Read as a Boolean, so absence (null) and false stay distinct.
		return getBooleanValue(KEY_SKIP_BACK_SIDE);
	}

	/**
	 * Address of a shared (SMB) folder.
	 */
	public static class SmbAddressInfo extends WritableElement {
		private static final String KEY_PATH = "path";
		private static final String KEY_USER_NAME = "userName";
		private static final String KEY_PASSWORD = "password";

		/**
		 * Package-private; each address class reads and writes the given map, with its own key
		 * constants.
		 */
		SmbAddressInfo(Map<String, Object> values) {
			super(values);
		}

		public String getPath() {
			return getStringValue(KEY_PATH);
		}

		public void setPath(String path) {
			setStringValue(KEY_PATH, path);
		}

		public String getUserName() {
			return getStringValue(KEY_USER_NAME);
		}

		public void setUserName(String userName) {
			setStringValue(KEY_USER_NAME, userName);
		}

		public String getPassword() {
			return getStringValue(KEY_PASSWORD);
		}

		public void setPassword(String password) {
			setStringValue(KEY_PASSWORD, password);
		}
	}

	/**
	 * Address of an FTP folder.
	 */
	public static class FtpAddressInfo extends WritableElement {
		private static final String KEY_SERVER_NAME = "serverName";
		private static final String KEY_PATH = "path";
		private static final String KEY_USER_NAME = "userName";
		private static final String KEY_PASSWORD = "password";
		private static final String KEY_CHARACTER_CODE = "characterCode";
		private static final String KEY_PORT = "port";

		/**
		 * Package-private; the keys here are separate from those of the other address classes.
		 */
		FtpAddressInfo(Map<String, Object> values) {
			super(values);
		}

		public String getServerName() {
			return getStringValue(KEY_SERVER_NAME);
		}

		public void setServerName(String serverName) {
			setStringValue(KEY_SERVER_NAME, serverName);
		}

		public String getPath() {
			return getStringValue(KEY_PATH);
		}

		public void setPath(String path) {
			setStringValue(KEY_PATH, path);
		}

		public String getUserName() {
			return getStringValue(KEY_USER_NAME);
		}

		public void setUserName(String userName) {
			setStringValue(KEY_USER_NAME, userName);
		}

		public String getPassword() {
			return getStringValue(KEY_PASSWORD);
		}

		public void setPassword(String password) {
			setStringValue(KEY_PASSWORD, password);
		}

		public String getCharacterCode() {
			return getStringValue(KEY_CHARACTER_CODE);
		}

		public void setCharacterCode(String characterCode) {
			setStringValue(KEY_CHARACTER_CODE, characterCode);
		}

		public Integer getPort() {
			return getNumberValue(KEY_PORT);
		}

		/**
		 * Stored as a JSON number under "port".
		 */
		public void setPort(Integer port) {
			setNumberValue(KEY_PORT, port);
		}
	}

	/**
	 * Address of a NetWare (NCP) folder.
	 */
	public static class NcpAddressInfo extends WritableElement {
		private static final String KEY_PATH = "path";
		private static final String KEY_USER_NAME = "userName";
		private static final String KEY_PASSWORD = "password";
		private static final String KEY_CONNECTION_TYPE = "connectionType";

		/**
		 * Package-private; the keys here are separate from those of the other address classes.
		 */
		NcpAddressInfo(Map<String, Object> values) {
			super(values);
		}

		public String getPath() {
			return getStringValue(KEY_PATH);
		}

		public void setPath(String path) {
			setStringValue(KEY_PATH, path);
		}

		public String getUserName() {
			return getStringValue(KEY_USER_NAME);
		}

		public void setUserName(String userName) {
			setStringValue(KEY_USER_NAME, userName);
		}

		public String getPassword() {
			return getStringValue(KEY_PASSWORD);
		}

		public void setPassword(String password) {
			setStringValue(KEY_PASSWORD, password);
		}

		public String getConnectionType() {
			return getStringValue(KEY_CONNECTION_TYPE);
		}

		public void setConnectionType(String connectionType) {
			setStringValue(KEY_CONNECTION_TYPE, connectionType);
		}
	}
}
