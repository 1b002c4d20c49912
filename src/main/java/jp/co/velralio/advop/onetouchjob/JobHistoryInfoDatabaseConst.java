/*
 * Defines the SQLite schema and query pieces for the job-history database: file location and
 * version, table and column names, the CREATE TABLE statements built from them, count queries and
 * column projections. The jobhistory table stores JOBLISTDSP and JOBDATA. The copy, scanner and
 * fax one-touch tables share one column layout that uses ONETOUCHJOBLISTDSP and ONETOUCHJOBDATA
 * instead and adds FAVORITEINFO and FAVORITETIME. Every statement and projection is assembled from
 * the column constants, so renaming a column constant changes the schema and each projection that
 * uses it together.
 */
package jp.co.velralio.advop.onetouchjob;

import android.provider.BaseColumns;

public class JobHistoryInfoDatabaseConst {
	/**
	 * Given as an absolute path rather than a bare name, so SQLiteOpenHelper opens the file at
	 * that location instead of in the app's private database folder.
	 */
	protected static final String DB_NAME = "/mnt/hdd/jp.co.velralio.advop.onetouchjob/jobhistory.db";
	/**
	 * SQLiteOpenHelper calls onCreate only for a file with no stored version, and calls onUpgrade
	 * when this number rises above the stored one. Edits to the CREATE strings below therefore
	 * reach existing files only through the upgrade path.
	 */
	protected static final int DB_VERSION = 1;
	protected static final String JOBHISTORY_TABLE = "jobhistory";
	protected static final String ONETOUCHJOBHISTORY_COPY_TABLE = "onetouchjob_copy_history";
	protected static final String ONETOUCHJOBHISTORY_SCANNER_TABLE = "onetouchjob_scanner_history";
	/**
	 * SQLite matches table names case-insensitively, so this mixed-case name is the same table as
	 * an all-lower-case spelling.
	 */
	protected static final String ONETOUCHJOBHISTORY_FAX_TABLE = "onetouchjob_FAX_history";
	//SEND_JOB table name
	protected static final String SEND_JOB = "send_job";

	// Row ID
	protected static final String COLUMN_ID = BaseColumns._ID;
	// start time
	protected static final String COLUMN_STARTTIME = "JOBSTARTTIME";
	// HashCode
	protected static final String COLUMN_HASHCODE = "HASHCODE";
	// UserID
	protected static final String COLUMN_USERID = "USERID";
	// Activity Name
	protected static final String COUUMN_ACTIVITYNAME = "ACTIVITYNAME";
	// Package Name
	protected static final String COLUMN_PACKAGENAME = "PACKAGENAME";
	// Job Data
	protected static final String COLUMN_JOBDATA = "JOBDATA";
	// Job Type
	protected static final String COLUNM_JOBTYPE = "JOBTYPE";
	// Job List Display
	protected static final String COLUMN_JOBLISTDSP = "JOBLISTDSP";
	// Job Data for One Touch
	protected static final String COLUMN_ONETOUCHJOBDATA = "ONETOUCHJOBDATA";
	// Job List Display for One Touch
	protected static final String COLUMN_ONETOUCHJOBLISTDSP = "ONETOUCHJOBLISTDSP";
	// Favorite Info
	protected static final String COLUMN_FAVORITEINFO = "FAVORITEINFO";

	/**
	 * Stored as INTEGER in the three one-touch tables only; the jobhistory table has neither
	 * favorite column.
	 */
	protected static final String COLUMN_FAVORITETIME = "FAVORITETIME";

	/**
	 * The ID column is declared INTEGER PRIMARY KEY, which makes it an alias of SQLite's rowid. An
	 * insert that leaves the ID out gets one assigned.
	 */
	protected static final String JOBHISTORY_TABLE_CREATE =
	"CREATE TABLE " + JOBHISTORY_TABLE 		  +
	"("
			+ COLUMN_ID 			+ " INTEGER PRIMARY KEY, "
			+ COLUMN_STARTTIME	+ " INTEGER,"
			+ COLUMN_HASHCODE		+ " INTEGER,"
			+ COLUMN_PACKAGENAME	+ " TEXT,"
			+ COLUMN_USERID    	+ " TEXT,"
			+ COUUMN_ACTIVITYNAME + " TEXT,"
			+ COLUNM_JOBTYPE	+ " TEXT,"
			+ COLUMN_JOBLISTDSP	+ " TEXT,"
			+ COLUMN_JOBDATA     +" TEXT"
			+ ")";

	/**
	 * The copy, scanner and fax CREATE strings differ only in table name. A column change has to
	 * be made in all three for SQL_ONETOUCHJOB_HISTORYLIST_CULUMN to stay valid on each table.
	 */
	protected static final String ONETOUCHJOBHISTORY_COPY_TABLE_CREATE =
	"CREATE TABLE " + ONETOUCHJOBHISTORY_COPY_TABLE      +
	"("
		+ COLUMN_ID                   + " INTEGER PRIMARY KEY, "
		+ COLUMN_STARTTIME            + " INTEGER,"
		+ COLUMN_HASHCODE             + " INTEGER,"
		+ COLUMN_PACKAGENAME          + " TEXT,"
		+ COLUMN_USERID               + " TEXT,"
		+ COUUMN_ACTIVITYNAME         + " TEXT,"
		+ COLUNM_JOBTYPE              + " TEXT,"
		+ COLUMN_ONETOUCHJOBLISTDSP   + " TEXT,"
		+ COLUMN_ONETOUCHJOBDATA      + " TEXT,"
		+ COLUMN_FAVORITEINFO		  + " INTEGER,"
		+ COLUMN_FAVORITETIME		  + " INTEGER"
		+ ")";

	protected static final String ONETOUCHJOBHISTORY_SCANNER_TABLE_CREATE =
	"CREATE TABLE " + ONETOUCHJOBHISTORY_SCANNER_TABLE      +
	"("
		+ COLUMN_ID                   + " INTEGER PRIMARY KEY, "
		+ COLUMN_STARTTIME            + " INTEGER,"
		+ COLUMN_HASHCODE             + " INTEGER,"
		+ COLUMN_PACKAGENAME          + " TEXT,"
		+ COLUMN_USERID               + " TEXT,"
		+ COUUMN_ACTIVITYNAME         + " TEXT,"
		+ COLUNM_JOBTYPE              + " TEXT,"
		+ COLUMN_ONETOUCHJOBLISTDSP   + " TEXT,"
		+ COLUMN_ONETOUCHJOBDATA      + " TEXT,"
		+ COLUMN_FAVORITEINFO		  + " INTEGER,"
		+ COLUMN_FAVORITETIME		  + " INTEGER"
		+ ")";

	protected static final String ONETOUCHJOBHISTORY_FAX_TABLE_CREATE =
	"CREATE TABLE " + ONETOUCHJOBHISTORY_FAX_TABLE      +
	"("
		+ COLUMN_ID                   + " INTEGER PRIMARY KEY, "
		+ COLUMN_STARTTIME            + " INTEGER,"
		+ COLUMN_HASHCODE             + " INTEGER,"
		+ COLUMN_PACKAGENAME          + " TEXT,"
		+ COLUMN_USERID               + " TEXT,"
		+ COUUMN_ACTIVITYNAME         + " TEXT,"
		+ COLUNM_JOBTYPE              + " TEXT,"
		+ COLUMN_ONETOUCHJOBLISTDSP   + " TEXT,"
		+ COLUMN_ONETOUCHJOBDATA      + " TEXT,"
		+ COLUMN_FAVORITEINFO		  + " INTEGER,"
		+ COLUMN_FAVORITETIME		  + " INTEGER"
		+ ")";

	/**
	 * Each count query returns one row with one column holding its table's row count, which is 0
	 * for an empty table.
	 */
	protected static final String JOBHISTORY_TABLE_COUNT =
			"select count(*) from " + JOBHISTORY_TABLE;

	protected static final String ONETOUCH_COPY_JOBHISTORY_TABLE_COUNT =
			"select count(*) from " + ONETOUCHJOBHISTORY_COPY_TABLE;

	protected static final String ONETOUCH_SCANNER_JOBHISTORY_TABLE_COUNT =
			"select count(*) from " + ONETOUCHJOBHISTORY_SCANNER_TABLE;

	protected static final String ONETOUCH_FAX_JOBHISTORY_TABLE_COUNT =
			"select count(*) from " + ONETOUCHJOBHISTORY_FAX_TABLE;



	// for SQLite Database
	static String[] SQL_JOBHISTORY_CULUMN = {
		COLUMN_JOBDATA,
	};

	/**
	 * Single-column projection: a cursor from it carries only ONETOUCHJOBDATA, so no other column
	 * can be read from it.
	 */
	static String[] SQL_ONETOUCH_JOBHISTORY_CULUMN = {
		COLUMN_ONETOUCHJOBDATA,

	};

	/**
	 * Projection of ID, start time, hash code and package name; it contains no USERID column.
	 */
	static String[] SQL_USER_CULUMN = {
		COLUMN_ID,
		COLUMN_STARTTIME,
		COLUMN_HASHCODE,
		COLUMN_PACKAGENAME,
	};

	/**
	 * Covers the jobhistory columns except USERID and JOBDATA. Fetching the full data takes a
	 * separate query with SQL_JOBHISTORY_CULUMN.
	 */
	static String[] SQL_HISTORYLIST_CULUMN = {
		COLUMN_ID,
		COLUMN_STARTTIME,
		COLUMN_HASHCODE,
		COLUMN_PACKAGENAME,
		COUUMN_ACTIVITYNAME,
		COLUNM_JOBTYPE,
		COLUMN_JOBLISTDSP,
	};

	/**
	 * One-touch counterpart of the list projection: it adds FAVORITEINFO and FAVORITETIME and
	 * leaves out USERID and ONETOUCHJOBDATA.
	 */
	static String[] SQL_ONETOUCHJOB_HISTORYLIST_CULUMN = {
		COLUMN_ID,
		COLUMN_STARTTIME,
		COLUMN_HASHCODE,
		COLUMN_PACKAGENAME,
		COUUMN_ACTIVITYNAME,
		COLUNM_JOBTYPE,
		COLUMN_ONETOUCHJOBLISTDSP,
		COLUMN_FAVORITEINFO,
		COLUMN_FAVORITETIME
	};

	/**
	 * Only ID and start time, so a query using it can order or count entries by time without
	 * loading their data.
	 */
	static String[] SQL_FREQUENCY_HISTORY_CULUMN = {
		COLUMN_ID,
		COLUMN_STARTTIME,
	};
}
