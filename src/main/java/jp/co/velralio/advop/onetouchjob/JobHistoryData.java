package jp.co.velralio.advop.onetouchjob;

/**
 * DTO of Job History information.
 *
 */

public class JobHistoryData {

	/** The login name */
	private String mUserID;

	/** The start time */
	private long mStartTime;

	/** The job type */
	private String mJobType;

	/** The list display data */
	private String mListDsp;

	/** The history IDs */
	private int[] mArrayHistoryID;

	/** The history ID as a string */
	private String  mStrHistoryID;

	/** The history IDs as strings */
	private String [] mStrArrayHistoryID;

	/** The privacy flag */
	private boolean mOwn;

	/** The job data */
	private String mJobData;

	/** The history ID */
	private int mHistoryID;

	/** The hash code ID */
	private int mHashCode;

	/** The package Name */
	private String mPackagename;

	/** The Activity Name */
	private String mActivityName;

	/** The job result */
	private int mResult;

	/** The Favorite Info */
	private boolean mFavoriteInfo;

	/** The One Touch List display */
	private String mOnetouchJobListDsp;

	/** The One Touch job Data */
	private String mOnetouchJobData;

	/**
	 * Favorite time is stored with the favorite flag in the one-touch tables' FAVORITETIME column.
	 */
	private long mFavoriteTime;

	public long getFavoriteTime() {
		return mFavoriteTime;
	}
	public void setFavoriteTime(long mFavoriteTime) {
		this.mFavoriteTime = mFavoriteTime;
	}

	/**
	 * Getter of the Favorite Info
	 * @return favorite info
	 */
	public boolean getFavoriteInfo() {
		return mFavoriteInfo;
	}

	/**
	 * Setter of the Favorite Info
	 * @param favoriteInfo
	 */
	public void setFavoriteInfo(boolean favoriteInfo) {
		mFavoriteInfo = favoriteInfo;
	}

	/**
	 * Getter of the job result
	 *
	 * @return job result
	 */
	public int getResult() {
		return mResult;
	}

	/**
	 * Setter of thejob result
	 * @param result Job result
	 */
	public void setResult(int result) {
		mResult = result;
	}

	/**
	 * Getter of the package name
	 *
	 * @return package name
	 */
	public String getPackagename() {
		return mPackagename;
	}

	/**
	 * Setter of the packagename
	 *
	 * @param packagename
	 */
	public void setPackagename(String packagename) {
		this.mPackagename = packagename;
	}

	/**
	 * Getter of the Activity name
	 *
	 * @return activity
	 */
	public String getActivityName() {
		return mActivityName;
	}

	/**
	 * Setter of the Activity name
	 *
	 * @param actname
	 */
	public void setActivityName(String actname) {
		this.mActivityName = actname;
	}

	/**
	 * Getter of the login name
	 */
	public String getUserID() {
		return mUserID;
	}

	/**
	 * Setter of the login name
	 *
	 * @param userID
	 */
	public void setUserID(String userID) {
		this.mUserID = userID;
	}

	/**
	 * Getter of the job hisotry start time
	 */
	public long getStartTime() {
		return mStartTime;
	}

	/**
	 * Setter of the job history start time
	 *
	 * @param startTime
	 */
	public void setStartTime(long startTime) {
		this.mStartTime = startTime;
	}

	/**
	 * Getter of Job Type
	 *
	 * @return job type
	 */
	public String getJobType() {
		return mJobType;
	}

	/**
	 * Setter of Job Type
	 * @param jobType
	 */
	public void setJobType(String jobType) {
		mJobType = jobType;
	}

	/**
	 * Getter of the list display
	 *
	 * @return list display data
	 */
	public String getListDsp() {
		return mListDsp;
	}

	/**
	 * Setter of the list display data
	 * @param listDsp
	 */
	public void setListDsp(String listDsp) {
		mListDsp = listDsp;
	}

	/**
	 * Getter of the job data
	 *
	 * @return the job data
	 */
	public String getJobData() {
		return mJobData;
	}

	/**
	 * Setter of the job data
	 *
	 * @param jobData
	 */
	public void setJobData(String jobData) {

		this.mJobData = jobData;
	}

	/**
	 * Getter of the  job history ID
	 *
	 * @return job history ID
	 */
	public int getHistoryID() {
		return mHistoryID;
	}

	/**
	 * Setter of the job history ID
	 */
	public void setHistoryID(int historyID) {
		mHistoryID = historyID;
	}

	/**
	 * Getter of the hash code ID
	 *
	 * @return hash ID
	 */
	public int getHashCode() {
		return mHashCode;
	}

	/**
	 * Setter of the hash code ID
	 */
	public void setHashCode(int hashCode) {
		mHashCode = hashCode;
	}

	/**
	 * Getter of the job history ID(array)
	 */
	public int[] getArrayHistoryID() {
		// Never returns null: an unset array comes back as an empty array, and otherwise a clone,
		// so callers cannot alter the stored IDs.
		return null == mArrayHistoryID ? new int[0] : mArrayHistoryID.clone();
	}

	/**
	 * Setter of the job history ID(array)
	 */
	public void setArrayHistoryID(int[] arrayID) {
		// Null is kept as null, so the getter will then return an empty array rather than null.
		if (null == arrayID) {
			mArrayHistoryID = null;
		} else {
			// Stored as a clone so later changes to the caller's array do not reach this object.
			mArrayHistoryID = arrayID.clone();
		}
	}

	/**
	 * Getter of the job history ID(String)
	 */
	public String getStrHistoryID() {
		return mStrHistoryID;
	}

	/**
	 * Setter of the job history ID(String)
	 */
	public void setStrHistoryID(String mStrHistoryID) {
		this.mStrHistoryID = mStrHistoryID;
	}

	/**
	 * Getter of the job history ID(String Array)
	 */
	public String[] getStrArrayHistoryID() {
		// Same as the int array getter: empty array when unset, otherwise a clone.
		return null == mStrArrayHistoryID ? new String[0] : mStrArrayHistoryID.clone();
	}

	/**
	 * Setter of the job history ID(String array)
	 */
	public void setStrArrayHistoryID(String[] arrayID) {
		// Null clears the field; the getter then returns an empty array.
		if (null == arrayID) {
			mStrArrayHistoryID = null;
		} else {
			mStrArrayHistoryID = arrayID.clone();
		}
	}

	/**
	 * Getter of the privacy flag
	 *
	 * @return the privacy flag
	 */
	public boolean getOwn() {
		return mOwn;
	}

	/**
	 * Setter of the privacy flag
	 *
	 * @param own
	 */
	public void setOwn(boolean own) {
		mOwn = own;
	}

	/**
	 * Setter of the One Touch List display
	 *
	 * @param onetouchJobListDsp One Touch List display
	 */
	public void setOnetouchJobListDsp(String onetouchJobListDsp) {
		mOnetouchJobListDsp = onetouchJobListDsp;
	}

	/**
	 * Setter of the job data for One Touch
	 *
	 * @param onetouchJobData job history data for One Touch
	 */
	public void setOnetouchJobData(String onetouchJobData) {
		mOnetouchJobData = onetouchJobData;
	}

	/**
	 * Getter of the One Touch List display
	 *
	 * @return One Touch List display data
	 */
	public String getOnetouchJobListDsp() {
		return mOnetouchJobListDsp;
	}

	/**
	 * Getter of the job data for One Touch
	 *
	 * @return job data for One Touch
	 */
	public String getOnetouchJobData() {
		return mOnetouchJobData;
	}

}
