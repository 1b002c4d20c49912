/*
 * Stores job history in an SQLite database on Android. It keeps one "jobhistory" table for
 * ordinary jobs and three one-touch tables, one each for the copy, scanner and FAX package names.
 * Each public API call opens the database through openDatabase, runs protected helpers against the
 * shared mSql handle, closes it again, and returns a status code: 0 on success, -1 when the static
 * availability flag is false, -2 on an SQL error or null cursor, -3 when no rows match, and -4
 * while JobHistoryInfoService.isAdrRetry() is true. Saving matches existing rows by the hash of
 * the job data string plus the package name. A match only refreshes the row's start time;
 * otherwise the code inserts a row or overwrites the oldest one once a per-user or table-wide
 * limit is reached. List results are serialized to JSON strings with JSONIC.
 */
package jp.co.velralio.advop.onetouchjob;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;

import net.arnx.jsonic.JSON;

/**
 * The Class JobHistoryInfoDatabase.
 */
public class JobHistoryInfoDatabase {
	
	/** The Constant TAG. */
	private static final String TAG = "JobHIDb";

	/** The Constant FAVORITE_TRUE. */
	private static final int FAVORITE_TRUE = 1;
	
	/** The m context. */
	private Context mContext = null;
	
	/** The m sql. */
	protected SQLiteDatabase mSql = null;

	/** The m helper. */
	JobHistoryInfoDatabaseHelper mHelper = null;
	
	/** The is available. */
	private static boolean isAvailable = false;

    /**
     * Instantiates a new job history info database.
     *
     * @param context the context
     */
    public JobHistoryInfoDatabase(Context context) {
		// Only keeps the context; the database is not touched until an API method calls
		// openDatabase.
		mContext = context;
	}

	/**
	 * Checks if is available.
	 *
	 * @return true, if is available
	 */
	public static boolean isAvailable() {
		return isAvailable;
    }
	
    /**
     * Sets the available.
     *
     * @param hddmount the new available
     */
    public static void setAvailable(boolean hddmount) {
		// Takes effect at once for all instances, because openDatabase and every helper read the
		// flag on each call rather than caching it.
		isAvailable = hddmount;
    }

	/**
	 * Open database.
	 *
	 * @return the int
	 */
	protected int openDatabase() {
		// Returns 0 when a writable handle was obtained, -1 when the availability flag is false
		// (no helper is created), and -2 when getWritableDatabase throws SQLException. Callers
		// treat any nonzero value as failure and still call closeDatabase.
		int result = 0;

		if (isAvailable()) {
			try {
				mHelper = new JobHistoryInfoDatabaseHelper(mContext);
				mSql = mHelper.getWritableDatabase();
			} catch (SQLException e) {
				JLog.e(TAG, "createDatabase error : " + e);
				result = -2;
			}
		} else {
			JLog.e(TAG, "createDatabase - No!HDD");
			result = -1;
		}
		return result;
	}

	/**
	 * Close database.
	 */
	protected void closeDatabase() {
		// Works after a failed open as well, because a null mSql skips the close and only the
		// helper reference is cleared.
		boolean isDatabaseOpen = isOpenDatabase();
		
		if (mSql != null && isDatabaseOpen == true) {
			mSql.close();
			mSql = null;
		}
		if (mHelper != null) {
			mHelper = null;
		}
	}
	
	/**
	 * Checks if is open database.
	 *
	 * @return true, if is open database
	 */
	protected boolean isOpenDatabase() {
		// Reports false both before the first open and after closeDatabase has nulled mSql.
		boolean isOpenDatabase = false;
		
		if (mSql != null){
			isOpenDatabase = mSql.isOpen();
		}
		
		return isOpenDatabase;
	}

	/**
	 * APIs
	 */
	/**
	 * Job database create.
	 *
	 * @return the int
	 */
	public int jobDatabaseCreate() {
		// Opens and closes straight away, so the only effect the caller sees is the openDatabase
		// status code: 0, -1 or -2.
		int result = openDatabase();
		closeDatabase();
		return result;
	}

	/**
	 * JobHistory Save.
	 *
	 * @param historyData the history data
	 * @return the job history res data
	 */
	public JobHistoryResData jobHistorySave(JobHistoryData historyData) {
		int onetouchJobResult = 0;
		JobHistoryDBData jobDBData;
		JobHistoryResData resData = new JobHistoryResData();
		int result;
		long historyNum;
		
		// The kind, package name and user ID are copied into the response before opening, so even
		// a failed open returns them together with the error code.
		resData.setKind(Const.KIND_SAVE_HISTORY_INFO);
		resData.setPackageName(historyData.getPackagename());
		resData.setUserID(historyData.getUserID());

		result = openDatabase();
		// A failed open returns the openDatabase code directly; neither the plain nor the
		// one-touch save is attempted.
		if (0 != result) {
			closeDatabase();
			resData.setResult(result);
			return resData;
		}
		
		String userID = historyData.getUserID();

		//jobHistory Save start
		jobDBData = userCountData(userID, historyData.getJobData().hashCode(), historyData.getPackagename(), false);

		// userCountData scans this user's jobhistory rows oldest first. A nonzero hash code ID
		// means a row with the same job-data hash and package already exists, and only its
		// JOBSTARTTIME is refreshed (isType false), which moves it to the newest end of the time
		// order.
		if (Const.RESULT_OK == jobDBData.getResult()) {
			//hash value hit
			if (jobDBData.getHashCodeID() != 0) {
				//  hash hit
				result = jobHistoryUpdateDatabase(historyData, jobDBData.getHistoryId(), false);
			} else {
				// hash nohit
				//　user job count overflow 
				if (jobDBData.getNum() >= Const.NEWESTNUM) {
					
					// The user already has NEWESTNUM or more rows and none matched, so the scan
					// never changed historyId from the first row, which is the user's oldest. That
					// row is overwritten in full with the new job.
					result = jobHistoryUpdateDatabase(historyData, jobDBData.getHistoryId(), true);
				    
				} else {
					//Number of jobhistory table bars
					historyNum = jobHistoryCountData(historyData.getPackagename(), false);
					
					// A negative count is an error code from jobHistoryCountData (-1 or -2) and is
					// passed on unchanged as the save result.
					if (historyNum <= -1) {
						
						result = (int)historyNum;
						
					} else if (historyNum >= Const.HISTORYNUM) {
						//system job count overflow
						//Get the ID for updating
						long historyID = frequencyOfUseIDGet(historyData.getPackagename(), false);
						
						// frequencyOfUseIDGet returns the oldest row of the whole table regardless
						// of user, or -1, -2 or -3 (empty table) on failure.
						if (historyID <= -1) {
							
							result = (int)historyID;
						// Update jobhistory table
						} else {

						    // The whole table is at HISTORYNUM, so the oldest row of any user is
						    // replaced rather than growing the table.
						    result = jobHistoryUpdateDatabase(historyData, historyID, true) ; 
						}
					} else {
						//Insert into jobhistory table
						result = jobHistoryInsertDatabase(historyData, false) ;  
					}
				}
			}

			//OneTouchJob jobHistory Save start
			if (historyData.getOnetouchJobListDsp() != null) {
				// One-touch history is saved only when one-touch list display data is present. It
				// is hashed on the one-touch job data, and it runs even if the plain save above
				// produced an error code.
				jobDBData = userCountData(userID, historyData.getOnetouchJobData().hashCode(), historyData.getPackagename(), true);

				// Same hash-and-package match as above, but in the package's one-touch table. A
				// hit refreshes only the start time (isType false).
				if (jobDBData.getHashCodeID() != 0) {
					//  hash hit
					onetouchJobResult = onetouchJobHistoryUpdateDatabase(historyData, jobDBData.getHistoryId(), false, false);
				} else {
					
				    // hash nohit
					// user job count overflow 
					if (jobDBData.getNum() >= Const.NEWESTNUM) {
						
						// In the one-touch tables, userCountData orders by FAVORITEINFO ASC first,
						// so the user's non-favorite rows come before favorites. The row
						// overwritten here is the oldest non-favorite, or the oldest favorite only
						// when every row of the user is a favorite.
						onetouchJobResult = onetouchJobHistoryUpdateDatabase(historyData, jobDBData.getHistoryId(), true, false) ;
					    
					} else {
						//Number of jobhistory table bars
						historyNum = jobHistoryCountData(historyData.getPackagename(), true);
						
						// The count error code becomes the one-touch result; the log line is the
						// only trace, because result may still be non-negative.
						if (historyNum <= -1) {
							
							JLog.e(TAG, "onetouchJobSaveStart_ACCESS_ERR");
							
							onetouchJobResult = (int)historyNum;
							
						} else if (historyNum >= Const.HISTORYNUM) {
							//system job count overflow
							JLog.i(TAG, "overMaxCountJobHistory");
							
							// The replacement candidate is the table-wide row with the lowest
							// FAVORITEINFO, and within that the earliest JOBSTARTTIME.
							long historyID = frequencyOfUseIDGet(historyData.getPackagename(), true);
							
							if (historyID <= -1) {
								
								onetouchJobResult = (int)historyID;
							
							// Update jobhistory table
							} else {
								// isType true with isFavoriteInfo false rewrites every column,
								// including the favorite columns taken from historyData.
								onetouchJobResult = onetouchJobHistoryUpdateDatabase(historyData, historyID, true, false) ;
							}
						} else {
							//Insert into onetouch job history table
							
							onetouchJobResult = jobHistoryInsertDatabase(historyData, true);
							
						}
					}
				}
			}
		} else {
			// The user scan failed, so its code (-1 or -2) is reported and the one-touch branch is
			// skipped entirely.
			result = jobDBData.getResult();
		}
		//jobHistory Save end
		closeDatabase();
		// Update helpers return affected-row counts, so any pair of non-negative codes is reported
		// as 0. When either code is negative, the plain-history value already in result is
		// reported as it stands.
		if (result >= 0 && onetouchJobResult >= 0) {
			result = 0;
		}
		resData.setResult(result);
		return resData;
	}

	/**
	 * Job History Load.
	 *
	 * @param historyID the history id
	 * @param userID the user id
	 * @param packageName the package name
	 * @return the job history res data
	 */
	public JobHistoryResData jobHistoryLoad(int historyID, String userID, String packageName) {
		int result;
		JobHistoryResData getdata;
		JobHistoryResData resData = new JobHistoryResData();
		
		resData.setKind(Const.KIND_LOAD_HISTORY_INFO);
		resData.setPackageName(packageName);
		resData.setUserID(userID);

		// While a retry is pending, -4 is returned without opening the database.
		if (JobHistoryInfoService.isAdrRetry()) {
			resData.setResult(-4);
		} else {
			result = openDatabase();
			if (0 != result) {
				closeDatabase();
				resData.setResult(result);
			} else {
				// The row is looked up by _id alone. For plain history, packageName and userID are
				// not used in the query and are only echoed back.
				getdata = jobHistoryLoadDatabase(historyID, packageName, false);
				// When no row matched (-3) or an error occurred, the job data copied here is
				// whatever an empty JobHistoryResData holds.
				resData.setJobData(getdata.getJobData());
				resData.setResult(getdata.getResult());
				closeDatabase();
			}
		}
		return resData;
	}
	
	/**
	 * OneTouchJob History Load.
	 *
	 * @param historyID the history id
	 * @param userID the user id
	 * @param packageName the package name
	 * @return the job history res data
	 */
	public JobHistoryResData onetouchJobHistoryLoad(int historyID, String userID, String packageName) {
		int result;
		JobHistoryResData getdata;
		JobHistoryResData resData = new JobHistoryResData();
		
		resData.setKind(Const.KIND_LOAD_HISTORY_ONETOUCH_JOB_INFO);
		resData.setPackageName(packageName);
		resData.setUserID(userID);

		// Same -4 short-circuit as jobHistoryLoad.
		if (JobHistoryInfoService.isAdrRetry()) {
			resData.setResult(-4);
		} else {
			result = openDatabase();
			if (0 != result) {
				closeDatabase();
				resData.setResult(result);
			} else {
				// For one-touch loads, packageName picks which of the three one-touch tables is
				// read.
				getdata = jobHistoryLoadDatabase(historyID, packageName, true);
				resData.setHistoryID(historyID);
				resData.setOnetouchJobData(getdata.getOnetouchJobData());
				resData.setResult(getdata.getResult());
				closeDatabase();
			}
		}
		return resData;
	}

	/**
	 * JobHistory ListLoad.
	 *
	 * @param userID the user id
	 * @param packageName the package name
	 * @return the job history res data
	 */
	public JobHistoryResData jobHistoryListLoad(String userID, String packageName) {
		int result;
		ArrayList<JobHistoryData> list;
		JobHistoryResData resData = new JobHistoryResData();
		String listData;
		resData.setKind(Const.KIND_LOAD_HISTORY_LIST_INFO);
		resData.setPackageName(packageName);
		resData.setUserID(userID);

		result = openDatabase();
		if (0 != result) {
			closeDatabase();
			resData.setResult(result);
		} else {

			// The helper always returns at least one element, and element 0's result carries the
			// status. Element 0 is a bare marker object when the list is empty or the query
			// failed.
			list = jobHistoryListLoadDatabase(userID, packageName, false);
			// Closed before building JSON, because every row has already been copied into the
			// list.
			closeDatabase();
			result = list.get(0).getResult();
			// -3 (no rows) still counts as success. historyListDataMake skips its loop for a
			// nonzero result, so the caller gets an encoded empty list and result 0.
			if (result == 0 || result == -3) {
				listData = historyListDataMake(list, result);
				resData.setJobListData(listData);
				resData.setResult(0);
			} else {
				resData.setResult(result);
			}
		}

		return resData;
	}

	/**
	 * OneTouchJob History ListLoad.
	 *
	 * @param userID the user id
	 * @param packageName the package name
	 * @return the job history res data
	 */
	public JobHistoryResData onetouchJobHistoryListLoad(String userID, String packageName) {
		int result;
		ArrayList<JobHistoryData> list;
		JobHistoryResData resData = new JobHistoryResData();
		String listData;
		resData.setKind(Const.KIND_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO);
		resData.setPackageName(packageName);
		resData.setUserID(userID);

		result = openDatabase();
		if (0 != result) {
			closeDatabase();
			resData.setResult(result);
		} else {

			list = jobHistoryListLoadDatabase(userID, packageName, true);
			closeDatabase();
			result = list.get(0).getResult();
			// Same -3-as-empty-list rule as the plain list load.
			if (result == 0 || result == -3) {
				listData = historyOnetouchJobListDataMake(list, result);
				resData.setOnetouchJobListData(listData);
				resData.setResult(0);
			} else {
				resData.setResult(result);
			}
		}

		return resData;
	}

	/**
	 * History list data make.
	 *
	 * @param jobHistoryData the job history data
	 * @param result the result
	 * @return the string
	 */
	private String historyListDataMake(ArrayList<JobHistoryData> jobHistoryData, int result) {
		// Maps each row to a JobHistoryList. history_info_id carries the stored hash, No carries
		// the row _id, and date carries the start time as a decimal string.
		LoadHistoryList loadhistorylist = new LoadHistoryList();
		ArrayList<JobHistoryList> list = new ArrayList<JobHistoryList>();

		// For -3 the single element is only a marker with no row data, so the loop is skipped and
		// an empty list is encoded.
		if (result == 0) {
			JobHistoryData data;

			for (int i = 0; i < jobHistoryData.size(); i++) {
				data = jobHistoryData.get(i);
				JobHistoryList jobhistorylist = new JobHistoryList();
				jobhistorylist.setHistory_info_id(String.valueOf(data.getHashCode()));
				jobhistorylist.setAppname(data.getPackagename());
				jobhistorylist.setActivityname(data.getActivityName());
				jobhistorylist.setDate(String.valueOf(data.getStartTime()));
				jobhistorylist.setDisp_data(data.getListDsp());
				jobhistorylist.setNo(String.valueOf(data.getHistoryID()));
				jobhistorylist.setJob_type(data.getJobType());
				jobhistorylist.setOwn(data.getOwn());
				list.add(jobhistorylist);
			}

		}
		// The wrapper is encoded even when the list is empty, so the returned string is always a
		// JSON document.
		loadhistorylist.setJobhistorylist(list);
		return JSON.encode(loadhistorylist);
	}

	/**
	 * OneTouchJob History list data make.
	 *
	 * @param jobHistoryData the job history data
	 * @param result the result
	 * @return the string
	 */
	private String historyOnetouchJobListDataMake(ArrayList<JobHistoryData> jobHistoryData, int result) {
		// Like historyListDataMake, but the encoded object is the map from
		// getOnetouchJobHistoryMap, and each entry also carries favorite_info.
		LoadOnetouchJobHistoryList loadonetouchjobhistorylist = new LoadOnetouchJobHistoryList();
		ArrayList<OnetouchJobHistoryList> list = new ArrayList<OnetouchJobHistoryList>();

		if (result == 0) {
			JobHistoryData data;

			for (int i = 0; i < jobHistoryData.size(); i++) {
				data = jobHistoryData.get(i);
				OnetouchJobHistoryList jobhistorylist = new OnetouchJobHistoryList();
				jobhistorylist.setHistory_info_id(String.valueOf(data.getHashCode()));
				jobhistorylist.setAppname(data.getPackagename());
				jobhistorylist.setActivityname(data.getActivityName());
				jobhistorylist.setDate(String.valueOf(data.getStartTime()));
				// The stored display text is decoded back into an object before encoding, so it
				// appears in the output as nested JSON rather than as a quoted string.
				jobhistorylist.setDisp_data(JSON.decode(data.getOnetouchJobListDsp(), Object.class));
				jobhistorylist.setNo(String.valueOf(data.getHistoryID()));
				jobhistorylist.setJob_type(data.getJobType());
				jobhistorylist.setOwn(data.getOwn());
				jobhistorylist.setFavorite_info(data.getFavoriteInfo());
				list.add(jobhistorylist);
			}

		}
		loadonetouchjobhistorylist.setOnetouchJobhistorylist(list);
		return JSON.encode(loadonetouchjobhistorylist.getOnetouchJobHistoryMap());
	}
	/**
	 * JobHistory Delete.
	 *
	 * @param arrayHistoryID the array history id
	 * @param userID the user id
	 * @param packageName the package name
	 * @return the job history res data
	 */
	public JobHistoryResData jobHistoryDelete(int[] arrayHistoryID, String userID, String packageName) {
		int result;
		ArrayList<JobHistoryData> list = null;
		JobHistoryResData resData = new JobHistoryResData();
		String listData;
		resData.setKind(Const.KIND_DELETE_HISTORY_INFO);
		resData.setPackageName(packageName);
		resData.setUserID(userID);

		result = openDatabase();
		if (0 != result) {
			closeDatabase();
			resData.setResult(result);
		} else {
			// Deletes only from the plain jobhistory table; one-touch rows with the same ids are
			// left alone.
			result = jobHistoryDeleteDatabase(arrayHistoryID);

			// After a successful delete, the user's list is reloaded, so the response carries the
			// remaining history in the same form as jobHistoryListLoad.
			if (result == 0) {
				list = jobHistoryListLoadDatabase(userID, packageName, false);
			}
			closeDatabase();
			// list stays null when the delete failed, and then the delete code (-1 or -2) is
			// reported instead.
			if (list != null) {
				result = list.get(0).getResult();
				if (result == 0 || result == -3) {
					listData = historyListDataMake(list, result);
					resData.setJobListData(listData);
					resData.setResult(0);
				} else {
					resData.setResult(result);
				}
			} else {
				resData.setResult(result);
			}
		}
		return resData;
	}
	
	/**
	 * JobHistory Delete invalid sendto address information.
	 *
	 * @return the int
	 */
	public int jobHistoryAddressInfoChange() {
		int result;

		result = openDatabase();
		if (0 != result) {
			closeDatabase();
		} else {
			// The deletion helper's code is returned as is; a failed open returns the openDatabase
			// code.
			result = jobHistoryAddressInfoChangeDatabase();
			closeDatabase();
		}

		return result;
	}

	/**
	 * JobHistoryInsertDatabase.
	 *
	 * @param historyData the history data
	 * @param isOnetouchJob the is onetouch job
	 * @return the int
	 */
	protected int jobHistoryInsertDatabase(JobHistoryData historyData, boolean isOnetouchJob) {

		int result = 0;

		if (isAvailable()) {
			try {
				ContentValues cv = new ContentValues();
				// Column values come straight from historyData; JOBSTARTTIME is later used for the
				// oldest-first ordering and for picking rows to overwrite.
				cv.put("JOBSTARTTIME", historyData.getStartTime());
				// Rows are matched by the hash of the job data. For one-touch rows this stores
				// the one-touch-data hash, the same as the update path.
				cv.put("HASHCODE", isOnetouchJob ? historyData.getOnetouchJobData().hashCode() : historyData.getJobData().hashCode());
				cv.put("PACKAGENAME", historyData.getPackagename());
				cv.put("ACTIVITYNAME", historyData.getActivityName());
				cv.put("USERID", historyData.getUserID());
				cv.put("JOBTYPE", historyData.getJobType());

				// Plain rows get the JOBLISTDSP and JOBDATA columns; one-touch rows get their own
				// display and data columns plus the favorite columns.
				if (!isOnetouchJob) {
					cv.put("JOBLISTDSP", historyData.getListDsp());
					cv.put("JOBDATA", historyData.getJobData());
					mSql.insert("jobhistory", null, cv);
				} else {
					cv.put("ONETOUCHJOBLISTDSP", historyData.getOnetouchJobListDsp());
					cv.put("ONETOUCHJOBDATA",historyData.getOnetouchJobData());
					// New one-touch rows start as non-favorites with FAVORITETIME 0, so
					// FAVORITEINFO ASC ordering places them among the first candidates for
					// overwriting.
					cv.put("FAVORITEINFO", 0);
					cv.put("FAVORITETIME", 0);
					// The package name picks the one-touch table. This same three-way mapping is
					// repeated in every one-touch helper below.
					if ("jp.co.velralio.advop.smartcopy".equals(historyData.getPackagename())) {
						mSql.insert("onetouchjob_copy_history", null, cv);
					} else if ("jp.co.velralio.advop.smartscanner".equals(historyData.getPackagename())) {
						mSql.insert("onetouchjob_scanner_history", null, cv);
					} else if ("jp.co.velralio.advop.smartfax".equals(historyData.getPackagename())) {
						mSql.insert("onetouchjob_FAX_history", null, cv);
					} else {
						JLog.e(TAG, "packageName is not for onetouchJob");
					}
				}

			} catch (SQLException e) {
				JLog.e(TAG, "jobHistoryInsertDatabase - " + e);
				result = -2;
			}
		} else {
			JLog.e(TAG, "jobHistoryInsertDatabase - No!HDD");
			result = -1;
		}
		return result;
	}

	/**
	 * /Update JobHistoryDatabase.
	 *
	 * @param historyData the history data
	 * @param id the id
	 * @param isType the is type
	 * @return the int
	 */
	protected int jobHistoryUpdateDatabase(JobHistoryData historyData, long id, boolean isType) {
		// isType true rewrites every column of row id, replacing its job; false writes only
		// JOBSTARTTIME, marking an existing match as newest. Returns update's affected-row count,
		// which is 0 when no row has that id, or -1 or -2 on failure.
		int result;

		if (isAvailable()) {
			try {
				ContentValues cv = new ContentValues();
				if (isType) {
					cv.put("JOBSTARTTIME", historyData.getStartTime());
					cv.put("HASHCODE", historyData.getJobData().hashCode());
					cv.put("PACKAGENAME", historyData.getPackagename());
					cv.put("ACTIVITYNAME", historyData.getActivityName());
					cv.put("USERID", historyData.getUserID());
					cv.put("JOBTYPE", historyData.getJobType());
					cv.put("JOBLISTDSP", historyData.getListDsp());
					cv.put("JOBDATA", historyData.getJobData());
				} else {
					cv.put("JOBSTARTTIME", historyData.getStartTime());
				}
				result = mSql.update("jobhistory", cv, "_id = " + id, null);

			} catch (SQLException e) {
				JLog.e(TAG, "jobHistoryUpdateDatabase - " + e);
				result = -2;
			}
		} else {
			JLog.e(TAG, "jobHistoryUpdateDatabase - No!HDD");
			result = -1;
		}
		return result;
	}

	/**
	 * OneTouch job favoriteInfo Update JobHistoryDatabase.
	 *
	 * @param historyData the history data
	 * @param historyID the history id
	 * @param userID the user id
	 * @param packageName the package name
	 * @param favorite_info the favorite_info
	 * @return the job history res data
	 */
	public JobHistoryResData onetouchJobFavoriteInfoUpdate(JobHistoryData historyData, int historyID, String userID, String packageName, boolean favorite_info){
		int result;
		ArrayList<JobHistoryData> list;
		
		JobHistoryResData resData = new JobHistoryResData();
		String listData;
		resData.setKind(Const.KIND_UPDATE_FAVORITE_INFO);
		resData.setPackageName(packageName);
		resData.setUserID(userID);

		result = openDatabase();
		if (0 != result) {
			closeDatabase();
			resData.setResult(result);
		} else {
			//update database
			onetouchJobHistoryUpdateDatabase(historyData, historyID, true, true);
			
			// data sort
			list = jobHistoryListLoadDatabase(userID, packageName, true);
			
			// Same -3-as-empty-list rule as the other list loads, but here the database stays open
			// until the JSON has been built.
			result = list.get(0).getResult();
			if (result == 0 || result == -3) {
				listData = historyOnetouchJobListDataMake(list, result);
				resData.setOnetouchJobListData(listData);
				resData.setResult(0);
			} else {
				resData.setResult(result);
			}
			closeDatabase();
		}
		
		return resData;

	}
	
	/**
	 * /Update JobHistoryDatabase.
	 *
	 * @param historyData the history data
	 * @param id the id
	 * @param isType the is type
	 * @param isFavoriteInfo the is favorite info
	 * @return the int
	 */
	protected int onetouchJobHistoryUpdateDatabase(JobHistoryData historyData, long id, boolean isType, boolean isFavoriteInfo) {
		// isType false writes only JOBSTARTTIME. isType true always writes the two favorite
		// columns, and also rewrites the job columns unless isFavoriteInfo is true.
		int result = 0;

		if (isAvailable()) {
			try {
				ContentValues cv = new ContentValues();
				if (isType) {
					cv.put("FAVORITEINFO", historyData.getFavoriteInfo());
					cv.put("FAVORITETIME", historyData.getFavoriteTime());
					
					// a favorite info update changes only the favorite columns
					if (!isFavoriteInfo) {
						cv.put("JOBSTARTTIME", historyData.getStartTime());
						cv.put("HASHCODE", historyData.getOnetouchJobData().hashCode());
						cv.put("PACKAGENAME", historyData.getPackagename());
						cv.put("ACTIVITYNAME", historyData.getActivityName());
						cv.put("USERID", historyData.getUserID());
						cv.put("JOBTYPE", historyData.getJobType());
						cv.put("ONETOUCHJOBLISTDSP", historyData.getOnetouchJobListDsp());
						cv.put("ONETOUCHJOBDATA",historyData.getOnetouchJobData());
					}
				} else {
					cv.put("JOBSTARTTIME", historyData.getStartTime());
				}
				String jobHistoryTable;
				if ("jp.co.velralio.advop.smartcopy".equals(historyData.getPackagename())){
					jobHistoryTable = "onetouchjob_copy_history";
				} else if ("jp.co.velralio.advop.smartscanner".equals(historyData.getPackagename())){
					jobHistoryTable = "onetouchjob_scanner_history";
				} else if ("jp.co.velralio.advop.smartfax".equals(historyData.getPackagename())){
					jobHistoryTable = "onetouchjob_FAX_history";
				} else {
					return result;
				}
				// Returns the affected-row count from update. A favorite toggle on a missing id
				// therefore yields 0.
				result = mSql.update(jobHistoryTable, cv, "_id = " + id, null);
			} catch (SQLException e) {
				JLog.e(TAG, "jobHistoryUpdateDatabase - " + e);
				result = -2;
			}
		} else {
			JLog.e(TAG, "jobHistoryUpdateDatabase - No!HDD");
			result = -1;
		}
		return result;
	}

	/**
	 * JobHistory LoadDatabase.
	 *get job history data
	 * @param id the id
	 * @param packageName the package name
	 * @param isOnetouchJob the is onetouch job
	 * @return the job history res data
	 */
	protected JobHistoryResData jobHistoryLoadDatabase(int id, String packageName, boolean isOnetouchJob) {
		// Reads one row by _id and copies only JOBDATA or ONETOUCHJOBDATA into the result. Returns
		// 0 when the row was found, -3 when it was not, -2 on a null cursor or SQLException, and
		// -1 when unavailable.
		int result;
		Cursor cursor;
		JobHistoryResData resData = new JobHistoryResData(); 
		if (isAvailable()) {
			try {

				if (!isOnetouchJob) {
					cursor = mSql.query("jobhistory", JobHistoryInfoDatabaseConst.SQL_JOBHISTORY_CULUMN, "_id = " + id,
							null, null, null, null);
				} else {
					String jobHistoryTable = null;
					if ("jp.co.velralio.advop.smartcopy".equals(packageName)){
						jobHistoryTable = "onetouchjob_copy_history";
					} else if ("jp.co.velralio.advop.smartscanner".equals(packageName)){
						jobHistoryTable = "onetouchjob_scanner_history";
					} else if ("jp.co.velralio.advop.smartfax".equals(packageName)){
						jobHistoryTable = "onetouchjob_FAX_history";
					}
					cursor = mSql.query(jobHistoryTable, JobHistoryInfoDatabaseConst.SQL_ONETOUCH_JOBHISTORY_CULUMN, "_id = " + id,
							null, null, null, null);
				}
				if (cursor == null) {
					JLog.e(TAG, "jobHistoryLoadDatabase - cursor == null");
					result = -2;
				} else if (cursor.getCount() == 0) {
					JLog.e(TAG, "jobHistoryLoadDatabase - cursor.getCount() == 0");
					result = -3;
				} else {
					// _id selects at most one row, so reading only the first position is enough.
					cursor.moveToFirst();
					
					if (!isOnetouchJob) {
						
						resData.setJobData(cursor.getString(cursor.getColumnIndex("JOBDATA")));
					} else {
						
						resData.setOnetouchJobData(cursor.getString(cursor.getColumnIndex("ONETOUCHJOBDATA")));
					}
					result = 0;
					
					cursor.close();
				}
			} catch (SQLException e) {
				JLog.e(TAG, "jobHistoryLoadDatabase - " + e);
				result = -2;
			}
		} else {
			JLog.e(TAG, "jobHistoryLoadDatabase - No!HDD");
			result = -1;
		}
		resData.setResult(result);
		return resData;
	}

	/**
	 * JobHistory ListLoadDatabase.
	 *get the job history view order
	 * @param userID the user id
	 * @param packageName the package name
	 * @param isOnetouchJob the is onetouch job
	 * @return the array list
	 */
	protected ArrayList<JobHistoryData> jobHistoryListLoadDatabase(String userID, String packageName, boolean isOnetouchJob) {
		// Returns the user's own rows marked own=true, then, for plain history, other users'
		// newest rows marked own=false. Error and empty states are carried as single marker
		// elements whose result is set.
		Cursor cursor;
		ArrayList<JobHistoryData> list = new ArrayList<JobHistoryData>();
		JobHistoryData historyData;

		if (isAvailable()) {
			try {
				String[] selectionArgs = { userID }; // USERID
				String jobHistoryTable = null;

				if (!isOnetouchJob) {
					jobHistoryTable = "jobhistory";
					// Plain history has no order clause here, so own rows come in whatever order
					// SQLite returns them.
					cursor = mSql.query(jobHistoryTable, JobHistoryInfoDatabaseConst.SQL_HISTORYLIST_CULUMN, "USERID = ?", selectionArgs,
							null, null, null);
				} else {
					if ("jp.co.velralio.advop.smartcopy".equals(packageName)){
						jobHistoryTable = "onetouchjob_copy_history";
					} else if ("jp.co.velralio.advop.smartscanner".equals(packageName)){
						jobHistoryTable = "onetouchjob_scanner_history";
					} else if ("jp.co.velralio.advop.smartfax".equals(packageName)){
						jobHistoryTable = "onetouchjob_FAX_history";
					} else {
						JLog.e(TAG, "packageName is not for onetouchJob");
					}
					// Non-favorites (0) sort before favorites (1); favorites are ordered by most
					// recent FAVORITETIME, and ties by oldest start. Example: A(fav 0, start 10),
					// B(fav 1, favtime 50), C(fav 0, start 5) gives C, A, B.
					String sortTimeAndFav = "FAVORITEINFO ASC,FAVORITETIME DESC,JOBSTARTTIME ASC";
					cursor = mSql.query(jobHistoryTable, JobHistoryInfoDatabaseConst.SQL_ONETOUCHJOB_HISTORYLIST_CULUMN, "USERID = ?", selectionArgs,
							null, null, sortTimeAndFav);
				}
				// A null cursor adds a -2 marker but does not stop the other-users query below, so
				// element 0 still carries the error for callers.
				if (cursor == null) {
					JLog.e(TAG, "cursor == null");
					historyData = new JobHistoryData();
					historyData.setResult(-2);
					list.add(historyData);
				} else if (cursor.getCount() == 0) {
					JLog.e(TAG, "cursor == 0");
				} else {
					cursor.moveToFirst();
					do {
						if (!isOnetouchJob) {
							historyData = makeJobHistoryDataByCoursor(cursor, false);
						} else {
							historyData = makeJobHistoryDataByCoursor(cursor, true);
						}

						historyData.setOwn(true);
						list.add(historyData);
					} while (cursor.moveToNext());
					cursor.close();
				}

				// add the latest jobs of other users
				if (!isOnetouchJob && !":GUEST:".equals(userID)){
					// Newest first, capped at NEWESTNUM rows by the limit argument.
					cursor = mSql.query("jobhistory", JobHistoryInfoDatabaseConst.SQL_HISTORYLIST_CULUMN, "USERID != ?", selectionArgs,
							null, null, "JOBSTARTTIME DESC", String.valueOf(Const.NEWESTNUM));
					if (cursor != null && cursor.getCount() != 0) {
						cursor.moveToFirst();
						do {
							historyData = makeJobHistoryDataByCoursor(cursor, false);
							historyData.setOwn(false);
							list.add(historyData);
						} while (cursor.moveToNext());
						cursor.close();
					}
				}
				
				// Guarantees a non-empty list, so callers can always read element 0; -3 marks "no
				// rows at all".
				if (list.size() == 0) {
					historyData = new JobHistoryData();
					historyData.setResult(-3);
					list.add(historyData);
				} 
			} catch (SQLException e) {
				JLog.e(TAG, "jobHistoryListLoadDatabase - " + e);
				historyData = new JobHistoryData();
				historyData.setResult(-2);
				list.add(historyData);
			}
		} else {
			JLog.e(TAG, "jobHistoryListLoadDatabase - No!HDD");
			historyData = new JobHistoryData();
			historyData.setResult(-1);
			list.add(historyData);
		}
		return list;

	}

	/**
	 * Make jobhistorydata from cursor
	 * 
	 * @param cursor
	 * @param isOnetouchJob
	 * @return
	 */
	private JobHistoryData makeJobHistoryDataByCoursor(Cursor cursor, boolean isOnetouchJob) {
		// Columns are looked up by name, so the cursor's projection must include _id, HASHCODE,
		// PACKAGENAME, ACTIVITYNAME, JOBTYPE, JOBSTARTTIME and the display and favorite columns
		// for its table.
		JobHistoryData ret = new JobHistoryData();
		ret.setHistoryID(cursor.getInt(cursor.getColumnIndex("_id")));
		ret.setHashCode(cursor.getInt(cursor.getColumnIndex("HASHCODE")));
		ret.setPackagename(cursor.getString(cursor.getColumnIndex("PACKAGENAME")));
		ret.setActivityName(cursor.getString(cursor.getColumnIndex("ACTIVITYNAME")));
		ret.setJobType(cursor.getString(cursor.getColumnIndex("JOBTYPE")));
		ret.setStartTime(cursor.getLong(cursor.getColumnIndex("JOBSTARTTIME")));

		
		if (!isOnetouchJob) {
			ret.setListDsp(cursor.getString(cursor.getColumnIndex("JOBLISTDSP")));
		} else {
			ret.setOnetouchJobListDsp(cursor.getString(cursor.getColumnIndex("ONETOUCHJOBLISTDSP")));
			// Any FAVORITEINFO value other than FAVORITE_TRUE becomes false.
			boolean favoriteInfo = (cursor.getInt(cursor.getColumnIndex("FAVORITEINFO")) == FAVORITE_TRUE) ? true : false;
			ret.setFavoriteInfo(favoriteInfo);
			int favoriteTime = cursor.getInt(cursor.getColumnIndex("FAVORITETIME"));
			ret.setFavoriteTime(favoriteTime);
		}
		// Each row read here is marked 0, so for a successful load element 0 reports success.
		ret.setResult(0);
		
		return ret;
	}

	/**
	 * JobHistory DeleteDatabase.
	 *
	 * @param arrayHistoryID the array history id
	 * @return the int
	 */
	protected int jobHistoryDeleteDatabase(int[] arrayHistoryID) {
		// arrayHistoryID must be non-null. The ids are bound as arguments. Example: {4, 9} builds
		// "_id=? OR _id=?" with arguments "4" and "9"; duplicate ids only repeat a condition.
		int result;

		String[] whereArgs = new String[arrayHistoryID.length];
		StringBuilder whereClause = new StringBuilder();

		for (int i = 0; i < arrayHistoryID.length; i++) {
			whereArgs[i] = String.valueOf(arrayHistoryID[i]);
			whereClause.append("_id=?");
			if ((arrayHistoryID.length - 1) > i) {
				whereClause.append(" OR ");
			}
		}

		if (isAvailable()) {
			try {
				// an empty where clause would delete every row
				if (arrayHistoryID.length > 0) {
					mSql.delete("jobhistory", whereClause.toString(), whereArgs);
				}

				// Succeeds with 0 whether or not any id existed, and also for an empty array.
				result = 0;
			} catch (SQLException e) {
				JLog.e(TAG, "jobHistoryDeleteDatabase - " + e);
				result = -2;
			}
		} else {
			JLog.e(TAG, "jobHistoryDeleteDatabase - No!HDD");
			result = -1;
		}
		return result;
	}

	/**
	 * JobHistory Delete invalid sendto address information DatabaseAddressInfoChange.
	 *
	 * @return the int
	 */
	protected int jobHistoryAddressInfoChangeDatabase() {
		int result = 0;

		if (isAvailable()) {
			try {
				// Every row whose JOBTYPE is "send_job" is removed from the plain table and the
				// scanner and FAX one-touch tables; the copy table is not touched.
				String[] selectionArgs = { "send_job" }; // JOBTYPE
				
				mSql.delete("jobhistory", "JOBTYPE = ?", selectionArgs);
				mSql.delete("onetouchjob_scanner_history", "JOBTYPE = ?", selectionArgs);
				mSql.delete("onetouchjob_FAX_history", "JOBTYPE = ?", selectionArgs);
				
			} catch (SQLException e) {
				JLog.e(TAG, "jobHistoryAddressInfoChangeDatabase - " + e);
				result = -2;
			}
		} else {
			JLog.e(TAG, "jobHistoryAddressInfoChangeDatabase - No!HDD");
			result = -1;
		}

		return result;

	}

	/**
	 * JobHistory Delete AllDatabase.
	 *
	 * @return the int
	 */
	protected int jobHistoryDeleteAllDatabase() {
		// Removes the whole database file at a fixed path with SQLiteDatabase.deleteDatabase,
		// which also removes its companion journal files. Its boolean return is not read, so a
		// missing file still yields 0.
		int result = 0;
		if (isAvailable()) {
			try {
				File file = new File("/mnt/hdd/jp.co.velralio.advop.onetouchjob/jobhistory.db");
				SQLiteDatabase.deleteDatabase(file);
			} catch (SQLException e) {
				JLog.e(TAG, "jobHistoryDeleteAllDatabase - " + e);
				result = -2;
			} catch (IllegalArgumentException e) {
				JLog.e(TAG, "jobHistoryDeleteAllDatabase - " + e);
				result = -2;
			}
	    } else {
			JLog.e(TAG, "jobHistoryAddressInfoChangeDatabase - No!HDD");
			result = -1;
		}
		return result;
	}

	/**
	 * Get user job count.
	 *
	 * @param saveUserID the save user id
	 * @param hashCode the hash code
	 * @param packageName the package name
	 * @param isOnetouchJob the is onetouch job
	 * @return the job history db data
	 */
	protected JobHistoryDBData userCountData(String saveUserID, int hashCode, String packageName, boolean isOnetouchJob) {

		// Scans the user's rows in eviction order: oldest first for plain history, and
		// non-favorites then oldest first for one-touch. It stops at the first row with the same
		// hash and package. Example: rows id7 t1, id3 t4, id9 t8 with a match on id3 give hash ID
		// set, historyId 3, num 2; with no match they give hash ID 0, historyId 7, num 3.
		JobHistoryDBData jobDBData = new JobHistoryDBData();
		Cursor cursor = null;
		long cnt = 0;
		long hashid = 0;

		//keep overflow count& hash value
		jobDBData.setHashCodeID(0);

		if (isAvailable()) {
			try {
				String[] selectionArgs = { saveUserID };
				
				if (!isOnetouchJob) {
					cursor = mSql.query("jobhistory", JobHistoryInfoDatabaseConst.SQL_USER_CULUMN, "USERID = ?", selectionArgs, null, null,
							"JOBSTARTTIME ASC");
				} else {
					String sortTimeAndFav = "FAVORITEINFO ASC,JOBSTARTTIME ASC";
					
					if ("jp.co.velralio.advop.smartcopy".equals(packageName)){
						cursor = mSql.query("onetouchjob_copy_history", JobHistoryInfoDatabaseConst.SQL_USER_CULUMN, "USERID = ?", selectionArgs, null, null, sortTimeAndFav);
					} else if ("jp.co.velralio.advop.smartscanner".equals(packageName)){
						cursor = mSql.query("onetouchjob_scanner_history", JobHistoryInfoDatabaseConst.SQL_USER_CULUMN, "USERID = ?", selectionArgs, null, null, sortTimeAndFav);
					} else if ("jp.co.velralio.advop.smartfax".equals(packageName)){
						cursor = mSql.query("onetouchjob_FAX_history", JobHistoryInfoDatabaseConst.SQL_USER_CULUMN, "USERID = ?", selectionArgs, null, null, sortTimeAndFav);
					} else {
						JLog.e(TAG, "packageName is not for onetouchJob");
					}
				}

				// For one-touch history an unrecognized package leaves the cursor null, so that
				// case also reports -2.
				if (cursor == null) {
					JLog.e(TAG, "userCountData - cursor = null");
					jobDBData.setResult(-2);
				} else if (cursor.getCount() == 0) {
					
					// No rows for this user: num 0 and hash ID 0 send jobHistorySave toward the
					// table-wide count check. historyId is left unset.
					jobDBData.setResult(0);
					jobDBData.setNum(cnt);
					return jobDBData;
				} else {
					
					cursor.moveToFirst();
					// Defaults to the first row, which is the eviction candidate whenever no match
					// is found.
					jobDBData.setHistoryId(cursor.getLong(cursor.getColumnIndex("_id")));
					//hash data get
					do {
						// Counted before the match test, so on a match num counts rows up to and
						// including the match, not the user's total.
						cnt++;
						int gethashcode = cursor.getInt(cursor.getColumnIndex("HASHCODE"));
						String getPackageName=cursor.getString(cursor.getColumnIndex("PACKAGENAME"));
						// The package must match too, because the plain table holds rows from
						// several packages with possibly equal hashes.
						if (gethashcode == hashCode && packageName.equals(getPackageName)) {
							hashid = gethashcode;
							// The matched hash is stored as the flag; jobHistorySave treats any
							// nonzero value as a hit.
							jobDBData.setHashCodeID((int) hashid);
							jobDBData.setHistoryId(cursor.getLong(cursor.getColumnIndex("_id")));
							break;
						}
					} while (cursor.moveToNext());
					cursor.close();
					jobDBData.setNum(cnt);
					jobDBData.setResult(0);
					return jobDBData;
				}

			} catch (SQLException e) {

				JLog.e(TAG, "userCountData - " + e);
				jobDBData.setResult(-2);
			}

		} else {
			JLog.e(TAG, "userCountData - No!HDD");
			jobDBData.setResult(-1);
		}
		return jobDBData;

	}

	/**
	 * Get all job count.
	 *
	 * @param packageName the package name
	 * @param isOnetouchJob the is onetouch job
	 * @return the long
	 */
	protected long jobHistoryCountData(String packageName, boolean isOnetouchJob) {
		// Counts every row of the chosen table across all users. Returns -2 on a null cursor
		// (including an unrecognized one-touch package) or SQLException, and -1 when unavailable.
		long count;
		Cursor cursor = null;

		if (isAvailable()) {
			try {
				if (!isOnetouchJob) {
					cursor = mSql.rawQuery("select count(*) from jobhistory", null);
				} else {
					if ("jp.co.velralio.advop.smartcopy".equals(packageName)){
						cursor = mSql.rawQuery("select count(*) from onetouchjob_copy_history", null);
					} else if ("jp.co.velralio.advop.smartscanner".equals(packageName)){
						cursor = mSql.rawQuery("select count(*) from onetouchjob_scanner_history", null);
					} else if ("jp.co.velralio.advop.smartfax".equals(packageName)){
						cursor = mSql.rawQuery("select count(*) from onetouchjob_FAX_history", null);
					} else {
						JLog.e(TAG, "packageName is not for onetouchJob");
					}
				}
				if (cursor == null) {
					JLog.e(TAG, "jobHistoryCountData - cursor = null");
					count = -2;
				} else {
					cursor.moveToFirst();
					// count(*) always produces exactly one row, so the first column of the first
					// row is the total.
					count = cursor.getInt(0);

					cursor.close();
				}
			} catch (SQLException e) {
				JLog.e(TAG, "jobHistoryCountData - " + e);
				count = -2;
			}
		} else {
			JLog.e(TAG, "jobHistoryCountData - No!HDD");
			count = -1;
		}
		return count;
	}

	/**
	 * OverMaxCount with delete part JobHistory and update new data
	 * Get jobhistory ID 1 friquency of use.
	 *
	 * @param packageName the package name
	 * @param isOnetouchJob the is onetouch job
	 * @return the long
	 */
	protected long frequencyOfUseIDGet(String packageName, boolean isOnetouchJob) {
		// The text after the sort columns ends up in SQLite's ORDER BY clause, so "limit 1" trims
		// the result to the single row ranked first. Returns that row's _id, -3 for an empty
		// table, -2 on error and -1 when unavailable.
		Cursor cursor = null;
		long historyID;

		if (isAvailable()) {
			try {
				if (!isOnetouchJob) {
					cursor = mSql.query("jobhistory", JobHistoryInfoDatabaseConst.SQL_FREQUENCY_HISTORY_CULUMN, null, null, null, null,
						"JOBSTARTTIME ASC limit 1");
				} else {
					// Non-favorites are considered before favorites; a favorite is chosen only
					// when every row in the table is a favorite.
					String sortTimeAndFav = "FAVORITEINFO ASC,JOBSTARTTIME ASC limit 1";
					if ("jp.co.velralio.advop.smartcopy".equals(packageName)) {
						cursor = mSql.query("onetouchjob_copy_history", JobHistoryInfoDatabaseConst.SQL_USER_CULUMN, null, null, null, null,
								sortTimeAndFav);
					} else if ("jp.co.velralio.advop.smartscanner".equals(packageName)) {
						cursor = mSql.query("onetouchjob_scanner_history", JobHistoryInfoDatabaseConst.SQL_USER_CULUMN, null, null, null, null,
								sortTimeAndFav);
					} else if ("jp.co.velralio.advop.smartfax".equals(packageName)) {
						cursor = mSql.query("onetouchjob_FAX_history", JobHistoryInfoDatabaseConst.SQL_USER_CULUMN, null, null, null, null,
								sortTimeAndFav);
					} else {
						JLog.e(TAG, "packageName is not for onetouchJob");
					}
				}
				if (cursor == null) {
					JLog.e(TAG, "frequencyOfUseIDGet - cursor = null");
					historyID = -2;
				} else if (cursor.getCount() == 0) {
					JLog.e(TAG, "frequencyOfUseIDGet - cursor.getCount() = 0");
					// An empty table cannot supply a row to overwrite. jobHistorySave passes this
					// -3 on as its result.
					historyID = -3;
				} else {
					cursor.moveToFirst();
					historyID = cursor.getLong(cursor.getColumnIndex("_id"));

					cursor.close();
				}
			} catch (SQLException e) {
				JLog.e(TAG, "frequencyOfUseIDGet - " + e);
				historyID = -2;
			}
		} else {
			JLog.e(TAG, "frequencyOfUseIDGet - No!HDD");
			historyID = -1;
		}

		return historyID;
	}

}
