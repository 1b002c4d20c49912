/*
 * Result carrier that the history database calls fill and JobHistoryThread.requestResponse reads:
 * the kind picks the broadcast action, the result code and package name address the reply, and the
 * other fields fill that kind's extras. Fields are package-private, so code in the same package
 * can also set them directly.
 */
package jp.co.velralio.advop.onetouchjob;

public class JobHistoryResData {
	int mKind;
	int mResult;
	String mPackageName;
	String mHistoryID;
	String mJobData;
	String mUserID;
	String mJobListData;
	String mOnetouchJobHistoryID;
	String mOnetouchJobData;
	String mOnetouchJobListData;
	String mOnetouchJobListDsp;
	boolean mFavoriteInfo;

	/**
	 * Unless this value matches one of requestResponse's kind cases, that method sends no
	 * broadcast.
	 */
	public int getKind() {
		return mKind;
	}
	public void setKind(int Kind) {
		this.mKind = Kind;
	}

	public int getResult() {
		return mResult;
	}
	public void setResult(int Result) {
		this.mResult = Result;
	}

	public String getPackageName() {
		return mPackageName;
	}
	public void setPackageName(String PackageName) {
		this.mPackageName = PackageName;
	}
	public String getHistoryID() {
		return mHistoryID;
	}
	/**
	 * Stores the number as its decimal text, e.g. 42 becomes "42", so getHistoryID returns a
	 * String whichever overload set it.
	 */
	public void setHistoryID(int HistoryID) {
		this.mHistoryID = Integer.toString(HistoryID);
	}
	public void setHistoryID(String HistoryID) {
		this.mHistoryID = HistoryID;
	}
	public String getJobData() {
		return mJobData;
	}
	public void setJobData(String JobData) {
		this.mJobData = JobData;
	}
	public String getUserID() {
		return mUserID;
	}
	public void setUserID(String UserID) {
		this.mUserID = UserID;
	}
	public String getJobListData() {
		return mJobListData;
	}
	public void setJobListData(String JobListData) {
		this.mJobListData = JobListData;
	}
	
	public String getOnetouchJobHistoryID() {
		return mOnetouchJobHistoryID;
	}
	/**
	 * Same int-to-text conversion as setHistoryID(int); both overloads write the one String field.
	 */
	public void setOnetouchJobHistoryID(int OnetouchJobHistoryID) {
		this.mOnetouchJobHistoryID = Integer.toString(OnetouchJobHistoryID);
	}
	public void setOnetouchJobHistoryID(String OnetouchJobHistoryID) {
		this.mOnetouchJobHistoryID = OnetouchJobHistoryID;
	}
	public String getOnetouchJobData() {
		return mOnetouchJobData;
	}
	public void setOnetouchJobData(String OnetouchJobData) {
		this.mOnetouchJobData = OnetouchJobData;
	}
	public String getOnetouchJobListData() {
		return mOnetouchJobListData;
	}
	public void setOnetouchJobListData(String OnetouchJobListData) {
		this.mOnetouchJobListData = OnetouchJobListData;
	}
	/**
	 * Pairs with the field mOnetouchJobListDsp, and its setter writes that field too.
	 */
	public String getOnetouchJobListDspData() {
		return mOnetouchJobListDsp;
	}
	public void setOnetouchJobListDspData(String OnetouchJobListDsp) {
		this.mOnetouchJobListDsp = OnetouchJobListDsp;
	}
	public boolean getFavoriteInfo() {
		return mFavoriteInfo;
	}
	public void setFavoriteInfo(boolean Favorite) {
		this.mFavoriteInfo = Favorite;
	}
}
