package jp.co.velralio.advop.onetouchjob;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

 /**
  * Databases for Controlling job History Information
  */
public class JobHistoryInfoDatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "JobHIDHlp";

	/**
	 * constructor
	 *
     * @param context
	 */
	public JobHistoryInfoDatabaseHelper(Context context) {
		// Passing a full path as the name makes the database open at that location instead of the
		// app's default database folder.
		super(context, JobHistoryInfoDatabaseConst.DB_NAME, null,
				JobHistoryInfoDatabaseConst.DB_VERSION);
	}

	/**
	 * Creates the job history tables
	 *	@param db Database
	 *
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		//Create Job History Table
		db.execSQL(JobHistoryInfoDatabaseConst.JOBHISTORY_TABLE_CREATE);

		//Create One Touch Copy Job History Table
		db.execSQL(JobHistoryInfoDatabaseConst.ONETOUCHJOBHISTORY_COPY_TABLE_CREATE);

		//Create One Touch Scanner Job History Table
		db.execSQL(JobHistoryInfoDatabaseConst.ONETOUCHJOBHISTORY_SCANNER_TABLE_CREATE);

		//Create One Touch Fax Job History Table
		db.execSQL(JobHistoryInfoDatabaseConst.ONETOUCHJOBHISTORY_FAX_TABLE_CREATE);
	}

	/**
	 * Called on database upgrade; only logs
	 *	@param db Database
	 *
	 * @param oldVersion old Version
	 * @param newVersion new Version
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration is done, so a DB_VERSION increase keeps the old tables unchanged.
		JLog.i(TAG,"onUpgrade");
	}
}
