package jp.co.velralio.advop.onetouchjob;

/**
 * Where the job history is kept and what is needed to reach it: destination 0 is the local
 * database, 1 is the device at the IP address, reached with the user name and password. The all
 * change info is the address book change key the history was written against.
 */
public class JobHistoryLocationData {
	/**
	 * Defaults are 0 (the local database) and empty strings, so a fresh object reads as local
	 * history with no address and no change key. The setters store whatever they get, null
	 * included.
	 */
	private int mDestination = 0;
	private String mIpAddress = "";
	private String mUserName = "";
	private String mPassword = "";
	private String mAllChangeInfo = "";

	public int getDestination() {
		return mDestination;
	}
	public void setDestination(int destination) {
		mDestination = destination;
	}
	public String getIpAddress() {
		return mIpAddress;
	}
	public void setIpAddress(String ipAddress) {
		mIpAddress = ipAddress;
	}
	public void setUserName(String userName) {
		mUserName = userName;
	}
	public void setPassword(String password) {
		mPassword = password;
	}
	public String getAllChangeInfo() {
		return mAllChangeInfo;
	}
	public void setAllChangeInfo(String allChangeInfo) {
		mAllChangeInfo = allChangeInfo;
	}
}
