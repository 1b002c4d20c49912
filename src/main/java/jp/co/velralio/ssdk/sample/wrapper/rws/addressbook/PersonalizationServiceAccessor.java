/*
 * Reads address-book entries, tags and groups from a content provider and also stores, loads and
 * deletes per-user customization files through a second provider URI. Each query reads the cursor
 * column by column and converts values by column name: numbers to Integer, flags to Boolean,
 * comma-separated lists to List, and everything else to String. Entry and tag rows are regrouped
 * into nested maps before being wrapped in Entry and Tag objects. Group columns are renamed
 * through a lookup map. The current user hash is obtained separately through an ordered broadcast
 * whose result extras are read back from a receiver. The ContentResolver taken from the
 * constructor's Context is the only per-instance state, and every query and file method goes
 * through it.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver;

/**
 * All public query and file methods may throw whatever the resolver throws; the only exceptions
 * handled here are InterruptedException and null cursors.
 */
public class PersonalizationServiceAccessor{
	private static final String TAG = "SS:AD:PSA";
	public static final String ERROR_NOT_MATCHED = "error.not_matched";
	public static final String ERROR_NO_PERMISSION = "error.no_permission";
	/**
	 * Base authority for the address-book queries; getEntry, getTag, getGroup and checkProtectCode
	 * append PATH_ENTRIES, PATH_TAGS or PATH_GROUPS to it.
	 */
	public static final String CONTENT_URI = "content://jp.co.velralio.advop.personalization.addressbook";
	/**
	 * Ends with a slash so that a file name such as ONE_TOUCH_JOB_FILE_NAME or
	 * USER_CUSTOMIZE_FILE_NAME can be appended directly as the last path segment.
	 */
	public static final String CONTENT_PROVIDER = "content://jp.co.velralio.advop.personalization.provider/";
	public static final String ONE_TOUCH_JOB_FILE_NAME = "oneTouchJob";
	public static final String USER_CUSTOMIZE_FILE_NAME = "customfile";

	public static final String PATH_ENTRIES = 	"/entries";
	public static final String PATH_TAGS 	= "/tags";
	/**
	 * Unlike the two public paths, this one has a trailing slash because getGroup appends the
	 * group id straight after it.
	 */
	private static final String PATH_GROUPS = "/groups/";

	/**
	 * Set once in the constructor and shared by every query, stream and delete call below.
	 */
	private ContentResolver mResolver;

	private static final String KEY_QUERY_APPLICATION = "application";
	private static final String VALUE_QUERY_APPLICATION_SCAN = "scanner";
	private static final String KEY_USER = "user";

	private static final String KEY_ENTRY_NUM_EXPANDED_ALL	= "entryNumExpandedAll";
	private static final String KEY_ENTRY_NUM_EXPANDED		= "entryNumExpanded";
	private static final String KEY_ENTRY_LIST_EXPANDED_ALL	= "entryListExpanded";

	private static final String KEY_COLUMN_INTERNATIONAL_TX_MODE
		= "faxData_internationalTxMode";
	private static final String KEY_COLUMN_ENCRYPTION
		= "certificateData_encryption";
	private static final String KEY_COLUMN_MAIL_ADDRESS
		= "mailData_mailAddress";
	private static final String KEY_COLUMN_SEND_VIA_SMTP
		= "mailData_sendViaSmtp";
	private static final String KEY_COLUMN_USAGE
		= "mailData_usage";
	private static final String KEY_COLUMN_FAX_NUMBER
		= "faxData_faxNumber";
	private static final String KEY_COLUMN_SUB_CODE
		= "faxData_subCode";
	private static final String KEY_COLUMN_SID
		= "faxData_sid";
	private static final String KEY_COLUMN_SEP_CODE
		= "faxData_sepCode";
	private static final String KEY_COLUMN_PWD
		= "faxData_pwd";
	private static final String KEY_COLUMN_UUI
		= "faxData_uui";
	private static final String KEY_COLUMN_SUB_ADDRESS
		= "faxData_subAddress";
	private static final String KEY_COLUMN_PROTOCOL_TYPE
		= "folderData_protocolType";
	private static final String KEY_COLUMN_SERVER_NAME
		= "folderData_serverName";
	private static final String KEY_COLUMN_JAPANESE_CHAR_CODE
		= "folderData_japaneseCharCode";
	private static final String KEY_COLUMN_PORT_NUMBER
		= "folderData_portNumber";
	private static final String KEY_COLUMN_PATH
		= "folderData_path";
	private static final String KEY_COLUMN_CONNECTION_TYPE
		= "folderData_connectionType";
	private static final String KEY_COLUMN_PROTECTION_CODE
		= "protectionData_protectionCode";
	private static final String KEY_COLUMN_SENDER
		= "protectionData_protectionObjectData_sender";
	private static final String KEY_COLUMN_FOLDER_DESTINATION
		= "protectionData_protectionObjectData_folderDestination";
	private static final String KEY_COLUMN_FOLDER_LOGIN_USER_NAME
		= "folderAuthData_loginUserName";
	private static final String KEY_COLUMN_TAG_PRIORITY_1
		= "tagsEntryList_tagPriority_1";
	private static final String KEY_COLUMN_TAG_PRIORITY_2
		= "tagsEntryList_tagPriority_2";
	private static final String KEY_COLUMN_TAG_PRIORITY_3
		= "tagsEntryList_tagPriority_3";
	private static final String KEY_COLUMN_TAG_PRIORITY_4
		= "tagsEntryList_tagPriority_4";
	private static final String KEY_COLUMN_TAG_PRIORITY_5
		= "tagsEntryList_tagPriority_5";
	private static final String KEY_COLUMN_TAG_PRIORITY_6
		= "tagsEntryList_tagPriority_6";
	private static final String KEY_COLUMN_TAG_PRIORITY_7
		= "tagsEntryList_tagPriority_7";
	private static final String KEY_COLUMN_TAG_PRIORITY_8
		= "tagsEntryList_tagPriority_8";
	private static final String KEY_COLUMN_TAG_PRIORITY_9
		= "tagsEntryList_tagPriority_9";
	private static final String KEY_COLUMN_TAG_PRIORITY_10
		= "tagsEntryList_tagPriority_10";

	/**
	 * Renames group columns when execGetGroup copies them into the Group map; for example,
	 * entryNumExpanded becomes entryNumAcl, which getGroup later overwrites from an unfiltered
	 * query.
	 */
	private static final Map<String, String> CHANGE_GROUP_KEY_MAP = new HashMap<String, String>() {{
		//取得したカラム名とGroupのキーのマッピング
		put(KEY_ENTRY_NUM_EXPANDED_ALL, 
			"entryNumAll");
		put(KEY_ENTRY_NUM_EXPANDED,
			"entryNumAcl");
		put(KEY_ENTRY_LIST_EXPANDED_ALL,
			"entryList");
	}};

	//Entryの全項目のカラム名リスト
	private static final String[] ENTRY_COLUMN_NAME = new String[] {
		"entryId",
		"registrationNumber",
		"keyDisplay",
		"name",
		"selectLine",
		"entryKind",
		KEY_COLUMN_MAIL_ADDRESS,
		KEY_COLUMN_SEND_VIA_SMTP,
		KEY_COLUMN_USAGE,
		KEY_COLUMN_FAX_NUMBER,
		KEY_COLUMN_INTERNATIONAL_TX_MODE,
		KEY_COLUMN_SUB_CODE,
		KEY_COLUMN_SID,
		KEY_COLUMN_SEP_CODE,
		KEY_COLUMN_PWD,
		KEY_COLUMN_UUI,
		KEY_COLUMN_SUB_ADDRESS,
		KEY_COLUMN_PROTOCOL_TYPE,
		KEY_COLUMN_SERVER_NAME,
		KEY_COLUMN_JAPANESE_CHAR_CODE,
		KEY_COLUMN_PORT_NUMBER,
		KEY_COLUMN_PATH,
		KEY_COLUMN_CONNECTION_TYPE,
		KEY_COLUMN_PROTECTION_CODE,
		KEY_COLUMN_SENDER,
		KEY_COLUMN_FOLDER_DESTINATION,
		KEY_COLUMN_FOLDER_LOGIN_USER_NAME,
		"lockOut",
		KEY_COLUMN_ENCRYPTION};

	//Tagの全項目のカラム名リスト
	private static final String[] TAG_COLUMN_NAME = new String[] {
		"tagId",
		"keyDisplay",
		"entryNum",
		KEY_COLUMN_TAG_PRIORITY_1,
		KEY_COLUMN_TAG_PRIORITY_2,
		KEY_COLUMN_TAG_PRIORITY_3,
		KEY_COLUMN_TAG_PRIORITY_4,
		KEY_COLUMN_TAG_PRIORITY_5,
		KEY_COLUMN_TAG_PRIORITY_6,
		KEY_COLUMN_TAG_PRIORITY_7,
		KEY_COLUMN_TAG_PRIORITY_8,
		KEY_COLUMN_TAG_PRIORITY_9,
		KEY_COLUMN_TAG_PRIORITY_10,};
	
	//Groupの全項目のカラム名リスト
	private static final String[] GROUP_COLUMN_NAME = new String[] {
		"groupId",
		"entryNum",
		KEY_ENTRY_NUM_EXPANDED_ALL,
		KEY_ENTRY_NUM_EXPANDED,
		KEY_ENTRY_LIST_EXPANDED_ALL};
	
	/**
	 * Extra key under which the broadcast receiver returns the hash in its result Bundle, read in
	 * getCurrentUserHash.
	 */
	private static final String KEY_USER_HASH			= "USER_HASH";
	private static final String KEY_REQUESTING_PACKAGE	= "REQUESTING_PACKAGE";
	/**
	 * Action string of the ordered broadcast sent by getCurrentUserHash.
	 */
	private static final String ASK_CURRENT_USER_HASH
			= "jp.co.velralio.advop.personalization.ASK_CURRENT_USER_HASH";
	
	protected static HandlerThread broadcastResultReceiveThread = null;

	/**
	 * Only the resolver is kept, not the Context itself.
	 */
	public PersonalizationServiceAccessor(Context con) {

		mResolver = con.getContentResolver();
	}


	public List<Entry> getEntry(Map<String, String> query , String sortOrder) throws IllegalStateException, Exception{

		// This writes into the caller's map, so after the call that map also carries
		// application=scanner.
		query.put(
			KEY_QUERY_APPLICATION, VALUE_QUERY_APPLICATION_SCAN);
		List<Entry> entryList = new ArrayList<Entry>();

		// Every remaining key of the map becomes a query parameter; HashMap order is not fixed, so
		// parameter order in the URI can vary.
		Builder uriBuilder = Uri.parse(CONTENT_URI + PATH_ENTRIES).buildUpon();

		for (String key: query.keySet()) {
			uriBuilder.appendQueryParameter(key, query.get(key));
		}

		// Projection is ENTRY_COLUMN_NAME, whose last column is certificateData_encryption; the
		// row-building loop below depends on that column being read last.
		Cursor cursor = mResolver.query(
				uriBuilder.build(), ENTRY_COLUMN_NAME, null, null, sortOrder);
		Logger.i(TAG, "getEntry End");

		// With a null cursor the result is simply an empty list.
		if (cursor != null) {
			Logger.i(TAG, "cursor count:" + cursor.getCount());

			// Entryの全項目取得
			for (boolean isNext = cursor.moveToFirst(); isNext ; isNext = cursor.moveToNext()) {
				// Fresh maps for each row, so values from one entry never leak into the next.
				Map<String, Object> entryApiMap = new HashMap<String, Object>();
				
				Map<String, Object> mailData = new HashMap<String, Object>();
				Map<String, Object> faxData = new HashMap<String, Object>();
				Map<String, Object> folderData = new HashMap<String, Object>();
				Map<String, Object> protectionData = new HashMap<String, Object>();
				Map<String, Object> protectionObjectData = new HashMap<String, Object>();
				Map<String, Object> certificateData = new HashMap<String, Object>();
				Map<String, Object> folderAuthData = new HashMap<String, Object>();
				
				for (int index = 0; index < cursor.getColumnCount(); index ++) {
					String key = cursor.getColumnName(index);
					// getValue decides the Java type from the column name alone, so the same name
					// always yields the same type.
					Object value = getValue(cursor, key, index);

					// Prefixed columns such as mailData_usage are stripped of their prefix and
					// placed into their sub-map; for example, faxData_faxNumber becomes
					// faxData.faxNumber.
					if (KEY_COLUMN_MAIL_ADDRESS.equals(key)) {
						mailData.put("mailAddress", value);
					} else if (KEY_COLUMN_SEND_VIA_SMTP.equals(key)) {
						mailData.put("sendViaSmtp", value);
					} else if (KEY_COLUMN_USAGE.equals(key)) {
						mailData.put("usage", value);
					} 
					else if (KEY_COLUMN_FAX_NUMBER.equals(key)) {
						faxData.put("faxNumber", value);
					} else if (KEY_COLUMN_INTERNATIONAL_TX_MODE.equals(key)) {
						faxData.put("internationalTxMode", value);
					} else if (KEY_COLUMN_SUB_CODE.equals(key)) {
						faxData.put("subCode", value);
					} else if (KEY_COLUMN_SID.equals(key)) {
						faxData.put("sid", value);
					} else if (KEY_COLUMN_SEP_CODE.equals(key)) {
						faxData.put("sepCode", value);
					} else if (KEY_COLUMN_PWD.equals(key)) {
						faxData.put("pwd", value);
					} else if (KEY_COLUMN_UUI.equals(key)) {
						faxData.put("uui", value);
					} else if (KEY_COLUMN_SUB_ADDRESS.equals(key)) {
						faxData.put("subAddress", value);
					}  
					else if (KEY_COLUMN_PROTOCOL_TYPE.equals(key)) {
						folderData.put("protocolType", value);
					} else if (KEY_COLUMN_SERVER_NAME.equals(key)) {
						folderData.put("serverName", value);
					} else if (KEY_COLUMN_JAPANESE_CHAR_CODE.equals(key)) {
						folderData.put("japaneseCharCode", value);
					} else if (KEY_COLUMN_PORT_NUMBER.equals(key)) {
						folderData.put("portNumber", value);
					} else if (KEY_COLUMN_PATH.equals(key)) {
						folderData.put("path", value);
					} else if (KEY_COLUMN_CONNECTION_TYPE.equals(key)) {
						folderData.put("connectionType", value);
					}
					else if (KEY_COLUMN_PROTECTION_CODE.equals(key)) {
						protectionData.put("protectionCode", value);
					} else if (KEY_COLUMN_SENDER.equals(key)) {
						protectionObjectData.put("sender", value);
					} else if (KEY_COLUMN_FOLDER_DESTINATION.equals(key)) {
						protectionObjectData.put("folderDestination", value);
					}
					else if (KEY_COLUMN_FOLDER_LOGIN_USER_NAME.equals(key)) {
						folderAuthData.put("loginUserName", value);
					}
					else if (KEY_COLUMN_ENCRYPTION.equals(key)) {
						// The encryption column acts as the end-of-row marker: only here are the
						// sub-maps attached and the Entry created, so if this column is absent,
						// the row is never added.
						certificateData.put("encryption", value);
						
						//protectionObjsDataに最後に追加
						protectionData.put("protectionObjectData", protectionObjectData);
						//他のDataをentries配下に追加
						entryApiMap.put("mailData", mailData);
						entryApiMap.put("faxData", faxData);
						entryApiMap.put("folderData", folderData);
						entryApiMap.put("protectionData",protectionData);
						entryApiMap.put("certificateData", certificateData);
						entryApiMap.put("folderAuthData", folderAuthData);
						
						entryList.add(new Entry(entryApiMap));
						
					}
					else {
						// Unprefixed columns such as entryId, name or lockOut stay at the top
						// level of the entry map.
						entryApiMap.put(key, value);
					}

					
				}
			}

			cursor.close();
		}

		return entryList;
	}

	/**
	 * Queries the tags with no filter and returns them keyed by tagId in the order the cursor
	 * delivered them.
	 */
	public LinkedHashMap<Integer, Tag> getTag() throws IllegalStateException, Exception{

		LinkedHashMap<Integer, Tag> tagMap = new LinkedHashMap<Integer, Tag>();

		Cursor cursor;
		// Starts at -1, so the first pass, even one with zero tags, can never match it and always
		// triggers at least one retry.
		int lastSize = -1;

		// The query is repeated until the tag count reaches 26 or two passes in a row return the
		// same count; for example, counts of 20 and then 20 stop the loop on the second pass,
		// while 20 and then 24 lead to a third query.
		while(true) {
			cursor = mResolver.query(
					Uri.parse(CONTENT_URI + PATH_TAGS), TAG_COLUMN_NAME, null, null, null);

			if (cursor != null) {
				Logger.i(TAG, "cursor count:" + cursor.getCount());

				// Tagの全項目を取得
				for (boolean isNext = cursor.moveToFirst(); isNext ; isNext = cursor.moveToNext()) {
					Map<String, Object> tagApiMap = new HashMap<String, Object>();
					Map<String, Object> tagsEntryListData = new HashMap<String, Object>();
					
					for (int index = 0; index < cursor.getColumnCount(); index ++) {
						String key = cursor.getColumnName(index);
						Object value = getValue(cursor, key, index);
						
					
						if (KEY_COLUMN_TAG_PRIORITY_1.equals(key)) {
							tagsEntryListData.put("tagPriority_1", value);
						} else if (KEY_COLUMN_TAG_PRIORITY_2.equals(key)) {
							tagsEntryListData.put("tagPriority_2", value);
						} else if (KEY_COLUMN_TAG_PRIORITY_3.equals(key)) {
							tagsEntryListData.put("tagPriority_3", value);
						} else if (KEY_COLUMN_TAG_PRIORITY_4.equals(key)) {
							tagsEntryListData.put("tagPriority_4", value);
						} else if (KEY_COLUMN_TAG_PRIORITY_5.equals(key)) {
							tagsEntryListData.put("tagPriority_5", value);
						} else if (KEY_COLUMN_TAG_PRIORITY_6.equals(key)) {
							tagsEntryListData.put("tagPriority_6", value);
						} else if (KEY_COLUMN_TAG_PRIORITY_7.equals(key)) {
							tagsEntryListData.put("tagPriority_7", value);
						} else if (KEY_COLUMN_TAG_PRIORITY_8.equals(key)) {
							tagsEntryListData.put("tagPriority_8", value);
						} else if (KEY_COLUMN_TAG_PRIORITY_9.equals(key)) {
							tagsEntryListData.put("tagPriority_9", value);
						} else if (KEY_COLUMN_TAG_PRIORITY_10.equals(key)) {
							// tagPriority_10 is the last column of TAG_COLUMN_NAME and acts as the
							// end-of-row marker for building the Tag.
							tagsEntryListData.put("tagPriority_10", value);
							//他のDataをtag配下に追加
							tagApiMap.put("tagsEntryList",tagsEntryListData);
							// tagId comes first in the projection and getValue returns it as an
							// Integer, so the cast holds. A duplicate tagId replaces the earlier
							// Tag but keeps its original position in the LinkedHashMap.
							tagMap.put((Integer)tagApiMap.get("tagId"),new Tag(tagApiMap));
						} else {
						tagApiMap.put(key, value);
						}
						
					}

				}

				cursor.close();
			}

			// 全タグが取得できるまで取り直す（件数が前回と変わらなければ打ち切る）
			if (tagMap.size() == 26 || tagMap.size() == lastSize) {
				// The map returned here is the one filled on the last pass; otherwise it is
				// cleared before the next query.
				return tagMap;
			}
			lastSize = tagMap.size();
			tagMap.clear();
		}
	}

	/**
	 * The caller's query map is also modified here, and groupId is appended to the path unencoded.
	 */
	public Group getGroup(Map<String, String> query, String groupId) 
			throws IllegalStateException, Exception {
		Group rtn;

		query.put(KEY_QUERY_APPLICATION, VALUE_QUERY_APPLICATION_SCAN);

		Builder uriBuilder = Uri.parse(CONTENT_URI  + PATH_GROUPS + groupId).buildUpon();

		//クエリ条件なしで取得し、entryNumAclに使う
		Group aclGroup = execGetGroup(uriBuilder);

		// The parameters are added to the same builder only after the unfiltered query, so the
		// first call sees the bare group URI and the second call sees the filtered one.
		for (String key: query.keySet()) {
			uriBuilder.appendQueryParameter(key, query.get(key));
		}

		// The filtered result supplies every field except entryNumAcl, which is copied from the
		// unfiltered group; if either query returns null, there is no copy, and rtn may be null.
		rtn = execGetGroup(uriBuilder);

		if (rtn != null && aclGroup != null) {
			rtn.setEntryNumAcl(aclGroup.getEntryNumAcl());
		}

		return rtn;
	}

	/**
	 * Returns null when the cursor is null, has no rows, or lacks an entryList column. With
	 * several rows, the Group from the last row wins.
	 */
	private Group execGetGroup(Builder uriBuilder) {
		Group rtn = null;
		Cursor cursor = 
				mResolver.query(uriBuilder.build(), GROUP_COLUMN_NAME, null, null, null);

		if (cursor != null) {
			Logger.i(TAG, "cursor count:" + cursor.getCount());

			for (boolean isNext = cursor.moveToFirst(); isNext ; isNext = cursor.moveToNext()) {
				Map<String, Object> tagGroupApiMap = new HashMap<String, Object>();

				for (int index = 0; index < cursor.getColumnCount(); index ++) {
					String key = cursor.getColumnName(index);
					Object value = getValue(cursor, key, index);

					// The rename happens before the put, so the Group map holds entryNumAll,
					// entryNumAcl and entryList instead of the raw column names.
					if (CHANGE_GROUP_KEY_MAP.containsKey(key)) {
						key = CHANGE_GROUP_KEY_MAP.get(key);
					}

					tagGroupApiMap.put(key, value);

					// entryList is the last column of GROUP_COLUMN_NAME, so reaching it means the
					// row is complete; the break skips any columns after it.
					if ("entryList".equals(key)) {
						rtn = new Group(tagGroupApiMap);
						break;
					}
				}
			}

			cursor.close();
		}

		return rtn;
	}

	/**
	 * カラムごとの型に変換して値を取得
	 * @param cursor 取得元カーソル
	 * @param key カラム名
	 * @param index カラム位置
	 * @return Integer、Boolean、List&lt;String&gt;またはString
	 */
	private Object getValue(Cursor cursor, String key, int index) {
		// The result type depends only on the column name. Callers build Entry, Tag and Group from
		// these values and rely on that mapping.
		Object rtn;
			
		// These columns are read with getInt and boxed, so a SQL NULL would come back as 0 instead
		// of null.
		if("registrationNumber".equals(key)
				||KEY_COLUMN_PORT_NUMBER.equals(key)
				||"tagId".equals(key)
				||"entryNum".equals(key)
				||KEY_ENTRY_NUM_EXPANDED_ALL.equals(key)
				||KEY_ENTRY_NUM_EXPANDED.equals(key)
				||"entryNum".equals(key)){
			
			//数値の列
			rtn = (Integer) cursor.getInt(index);
			
		}
		else if(KEY_COLUMN_SEND_VIA_SMTP.equals(key)
				||KEY_COLUMN_INTERNATIONAL_TX_MODE.equals(key)
				||KEY_COLUMN_SENDER.equals(key)
				||KEY_COLUMN_FOLDER_DESTINATION.equals(key)
				||"lockOut".equals(key)
				){
			//bool値を含む場合型変換を行う
			rtn =(cursor.getInt(index) == 1);
		}
		else if("entryKind".equals(key)
				||KEY_COLUMN_USAGE.equals(key)
				||KEY_COLUMN_TAG_PRIORITY_1.equals(key)
				||KEY_COLUMN_TAG_PRIORITY_2.equals(key)
				||KEY_COLUMN_TAG_PRIORITY_3.equals(key)
				||KEY_COLUMN_TAG_PRIORITY_4.equals(key)
				||KEY_COLUMN_TAG_PRIORITY_5.equals(key)
				||KEY_COLUMN_TAG_PRIORITY_6.equals(key)
				||KEY_COLUMN_TAG_PRIORITY_7.equals(key)
				||KEY_COLUMN_TAG_PRIORITY_8.equals(key)
				||KEY_COLUMN_TAG_PRIORITY_9.equals(key)
				||KEY_COLUMN_TAG_PRIORITY_10.equals(key)
				||KEY_ENTRY_LIST_EXPANDED_ALL.equals(key)){
			//リストの列はカンマ区切りで分割
			String tmp = cursor.getString(index);
			
			// split with limit 0 drops trailing empty strings; for example, "a,b," becomes [a, b]
			// while "a,b,c" becomes [a, b, c].
			if (tmp != null && tmp.contains(",")) {
				String[] values = tmp.split(",", 0);
				 rtn=  Arrays.asList(values);
			}
			else {
				 // A value with no comma becomes a one-element list; for example, "a" gives [a],
				 // and a null column gives a list holding a single null.
				 rtn=  Arrays.asList(tmp);
			}
			
		}
		else{
			// Everything not named above, for example name, keyDisplay or the fax and folder
			// strings, is returned as a plain String.
			rtn = cursor.getString(index);
		}

		return rtn;
	}

	/**
	 * プロテクトコードの確認
	 *
	 * @param query クエリパラメータ
	 * @param checkEntryId エントリーID
	 * @param checkProtectCode プロテクトコード
	 * @return 成功:true、失敗:false
	 * @throws IllegalStateException Thrown when permission not granted to this application
	 * @throws Exception
	 */
	public boolean checkProtectCode(Map<String, String> query, String checkEntryId, 
			String checkProtectCode) throws IllegalStateException, Exception {
		// Returns true only when the provider reports at least one row matching both the entry id
		// and its protection code.
		boolean result = true;
		// As in getEntry, this adds application=scanner to the caller's map.
		query.put("application", "scanner");

		Builder uriBuilder = Uri.parse(CONTENT_URI + PATH_ENTRIES).buildUpon();

		for (String key: query.keySet()) {
			uriBuilder.appendQueryParameter(key, query.get(key));
		}

		Uri uri = uriBuilder.build();
		String[] projection = new String[] {
				"entryId"};
		// Both values are bound through ? placeholders, so the protection code is never
		// concatenated into the selection string.
		String selection = "entryId"
				+ " = ? AND "
				+ KEY_COLUMN_PROTECTION_CODE
				+ " = ?";
		String[] selctionArgs = new String[] {checkEntryId, checkProtectCode};
		String sortOrder = null;

		Logger.i(TAG, "checkProtectCode Start e:" + checkEntryId);
		Logger.i(TAG, "uri:" + uri);
		Logger.i(TAG, "projection:" + projection[0]);
		Logger.i(TAG, "selection:" + selection);

		Cursor cursor = mResolver.query(uri, projection, selection, selctionArgs, sortOrder);

		// A null cursor and an empty cursor both lead to false; a non-null cursor is closed on
		// either path.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
			result = false;
		}

		Logger.i(TAG, "checkProtectCode End Result:" + result);

		return result;
	}


	/**
	 * Exposes the same resolver instance that the other methods use.
	 */
	public ContentResolver getContentResolver() {
		return mResolver;
	}


	/**
	 * ブロードキャストで現在のユーザハッシュを取得
	 *
	 * @param packageName パッケージ名
	 * @return 正常：ユーザハッシュ文字列、異常：null
	 */
	public String getCurrentUserHash(String packageName){
		// Returns null if the application context is missing, the broadcast yields no extras, or
		// the receiver has no USER_HASH entry.
		String rtn = null;

		// The requesting package is sent as an extra so the responder can see who is asking.
		Intent intent = new Intent(ASK_CURRENT_USER_HASH);
		intent.putExtra(KEY_REQUESTING_PACKAGE, packageName);

		Bundle data = setReceiveOrderedBroadcast(intent);

		if(data != null){
			rtn = data.getString(KEY_USER_HASH, null);
		}

		return rtn;
	}

	/**
	 * Sends the intent as an ordered broadcast and returns whatever extras the result receiver
	 * collects, or null.
	 */
	private static Bundle setReceiveOrderedBroadcast(Intent intent) {
		Bundle data = null;

		// Nothing is sent without an application context from SmartSDKApplication; in that case
		// null is returned.
		if (intent != null && SmartSDKApplication.getContext() != null) {
			AbstractEventReceiver.SDKServiceResultReceiver receiver =
					new AbstractEventReceiver.SDKServiceResultReceiver();

			// The receiver's callbacks are delivered on the looper supplied by
			// AbstractEventReceiver rather than on the calling thread's looper.
			Handler handle = new Handler(AbstractEventReceiver.getResultReceiverLooper());
			SmartSDKApplication.getContext().
					sendOrderedBroadcast(intent, null, receiver, handle, Activity.RESULT_OK, null, null);

			try {
				// getResultExtras is declared to throw InterruptedException; if it is interrupted,
				// the stack trace is printed and null is returned.
				data = receiver.getResultExtras();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * ユーザカスタマイズ情報保存
	 * ファイル名の指定はPersonalizationServiceAccessor.で始まる定数のみ
	 * PersonalizationServiceAccessor.USER_CUSTOMIZE_FILE_NAME
	 * PersonalizationServiceAccessor.ONE_TOUCH_JOB_FILE_NAME
	 *
	 * @param info 保存するユーザカスタマイズJSON文字列
	 * @param userHash セッション名
	 * @param fileName ファイル名
	 * @throws IllegalStateException Thrown when permission not granted to this application.
	 * @throws Exception
	 */
	public void saveFile(String info, String userHash, String fileName) throws IllegalStateException, Exception{

		// The file name is appended straight to CONTENT_PROVIDER, and the user hash is passed as
		// the user query parameter, so each user gets its own copy of each file.
		Builder uriBuilder = Uri.parse(CONTENT_PROVIDER + fileName).buildUpon();
		uriBuilder.appendQueryParameter(KEY_USER, userHash);

		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {
			// getBytes uses the platform default charset, so getFile must decode with the same
			// charset for the text to round-trip.
			inputStream = new BufferedInputStream(new ByteArrayInputStream(info.getBytes()));
			outputStream = new BufferedOutputStream(mResolver.openOutputStream(uriBuilder.build()));

			byte buffer[] = new byte[1024];
			int length;
			// Copies in chunks of up to 1024 bytes until read returns -1. An empty string writes
			// nothing, but the output stream is still opened.
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}
		} finally {
			// Both streams are closed even if writing fails; closing the BufferedOutputStream also
			// flushes any bytes still buffered.
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}


	/**
	 * カスタマイズ情報取得
	 * ファイル名の指定はPersonalizationServiceAccessor.で始まる定数のみ
	 * PersonalizationServiceAccessor.USER_CUSTOMIZE_FILE_NAME
	 * PersonalizationServiceAccessor.ONE_TOUCH_JOB_FILE_NAME
	 *
	 * @param userHash セッション名
	 * @param fileName ファイル名
	 * @return ユーザカスタマイズ情報JSON文字列
	 *
	 * @throws FileNotFoundException 呼び出し元でファイルがない場合の対応を想定
	 * @throws IllegalStateException Thrown when permission not granted to this application.
	 * @throws Exception
	 */
	public String getFile(String userHash , String fileName) throws FileNotFoundException,
									IllegalStateException, Exception {
		String rtn = null;

		// Uses the same URI scheme as saveFile, so a file is found only with the same file name
		// and user hash.
		Builder uriBuilder = Uri.parse(CONTENT_PROVIDER + fileName).buildUpon();
		uriBuilder.appendQueryParameter(KEY_USER, userHash);

		InputStream input = null;
		OutputStream output = null;
		try {

		    // If the provider has no such file, openInputStream's FileNotFoundException reaches
		    // the caller, and both streams are closed or still null.
		    input = new BufferedInputStream(mResolver.openInputStream(uriBuilder.build()));
		    output = new ByteArrayOutputStream();
		    byte buffer[] = new byte[1024];
		    int length;
		    // Every byte is collected in memory before conversion, so the whole file must fit in
		    // memory.
		    while((length = input.read(buffer)) > 0){
		        output.write(buffer, 0, length);
		    }
		} finally {
		    if (input != null) {
		    	input.close();
		    }
		    if (output != null) {
		    	output.close();
		    }
		}

		if (output != null) {
			// The buffered bytes are decoded with the platform default charset, matching
			// saveFile's getBytes.
			rtn = output.toString();
		}

		return rtn;
	}
	/**
	 * カスタマイズ情報削除
	 *
	 * @param userHash セッション名
	 * @throws java.lang.IllegalStateException Thrown when permission not granted to this application.
	 * @throws Exception
	 */
	public void deleteUserCustomize(String userHash) throws IllegalStateException, Exception {

		// Only USER_CUSTOMIZE_FILE_NAME is deleted here; a file saved under
		// ONE_TOUCH_JOB_FILE_NAME for the same user is left in place.
		Builder uriBuilder = Uri.parse(CONTENT_PROVIDER + USER_CUSTOMIZE_FILE_NAME).buildUpon();
		uriBuilder.appendQueryParameter(KEY_USER, userHash);

		// The number of deleted rows returned by delete is ignored, so a missing file is not
		// reported to the caller.
		mResolver.delete(uriBuilder.build(), null, null);
	}
}
