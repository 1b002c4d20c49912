/*
 * Gives the app a blocking client for program records kept by a separate program-info service
 * package, reached only through broadcasts guarded by a permission. open() counts its callers; the
 * first one starts a handler thread, registers mReceiver on it, sends the setup request and binds
 * the service, and the last close() undoes this and counts down every pending latch. Each request
 * method registers one latch per expected reply action in mRequest, sends an ordered broadcast
 * whose final result also reaches mReceiver, and blocks in waitForResult until the receiver has
 * put the reply Bundle into mResponse and counted down. Program contents travel as a text body
 * headed by create and update time lines, and icons travel as Base64 strings. InfoService uses the
 * same manager to answer launcher shortcut queries.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;

/**
 *
 * <p>プログラム情報を管理するクラスです。
 * <p>{@link SmartSDKApplication#getProgramInfoManager()} で取得することができます。
 * @see SmartSDKApplication#getProgramInfoManager() */
public abstract class ProgramInfoManager {
	private static final String TAG = "SS:IM:PgInfMngr";
	/**
	 * Keys used both as intent extras to the service and as entries in the Bundles that callers
	 * pass in and get back.
	 */
	public static final String KEY_INFO_ID = "INFO_ID";
	public static final String KEY_INFO_ICON = "INFO_ICON";
	public static final String KEY_INFO_NAME = "INFO_NAME";
	public static final String KEY_INFO_DATA = "INFO_DATA";
	public static final String KEY_CREATE_TIME = "INFO_CREATE_TIME";
	public static final String KEY_UPDATE_TIME = "INFO_UPDATE_TIME";
	public static final String KEY_INFO_ADDRESS = "INFO_ADDRESS";
	public static final String KEY_INFO_KIND = "INFO_KIND";
	public static final String KEY_ALL_CHANGENUM = "ALL_CHANGENUM";
	public static final String KEY_IS_FOLDER_PROTECTION = "IS_FOLDER_PROTECTION";
	public static final int IS_FOLDER_PROTECTION = 1;
	/**
	 * Private extras: INFO_CONDITION 0 goes with a single INFO_ID, and 1 goes with the
	 * INFO_STARTID and INFO_ENDID range.
	 */
	private static final String KEY_INFO_CONDITION = "INFO_CONDITION";
	private static final String KEY_REQUESTING_PACKAGE = "REQUESTING_PACKAGE";
	private static final String KEY_INFO_ENDID = "INFO_ENDID";
	private static final String KEY_INFO_STARTID = "INFO_STARTID";
	private static final String PACKAGE_PROGRAMINFOSERVICE = "jp.co.velralio.advop.programinfoservice";
	/**
	 * Each request action has a RES_ partner, and the manager waits for both: the request action
	 * through the ordered broadcast's final result, and the RES_ action as a separate reply
	 * carrying the data.
	 */
	private static final String ACTION_LOAD_PROGRAM_INFO = PACKAGE_PROGRAMINFOSERVICE + ".LOAD_PROGRAM_INFO";
	private static final String ACTION_RES_LOAD_PROGRAM_INFO = PACKAGE_PROGRAMINFOSERVICE + ".RES_LOAD_PROGRAM_INFO";
	private static final String ACTION_SAVE_PROGRAM_INFO = PACKAGE_PROGRAMINFOSERVICE + ".SAVE_PROGRAM_INFO";
	private static final String ACTION_RES_SAVE_PROGRAM_INFO = PACKAGE_PROGRAMINFOSERVICE + ".RES_SAVE_PROGRAM_INFO";
	private static final String ACTION_UPDATE_PROGRAM_INFO = PACKAGE_PROGRAMINFOSERVICE + ".UPDATE_PROGRAM_INFO";
	private static final String ACTION_RES_UPDATE_PROGRAM_INFO = PACKAGE_PROGRAMINFOSERVICE + ".RES_UPDATE_PROGRAM_INFO";
	private static final String ACTION_DELETE_PROGRAM_INFO = PACKAGE_PROGRAMINFOSERVICE + ".DELETE_PROGRAM_INFO";
	private static final String ACTION_RES_DELETE_PROGRAM_INFO = PACKAGE_PROGRAMINFOSERVICE + ".RES_DELETE_PROGRAM_INFO";
	private static final String ACTION_RES_START_SETTING = PACKAGE_PROGRAMINFOSERVICE + ".RES_START_SETTING";
	private static final String ACTION_PRESETICON_LIST_GET = PACKAGE_PROGRAMINFOSERVICE + ".PRESETICON_LIST_GET";
	private static final String ACTION_RES_PRESETICON_LIST_GET = PACKAGE_PROGRAMINFOSERVICE + ".RES_PRESETICON_LIST_GET";
	/**
	 * Preset icon names from the service are appended to this content URI in getPreseticonList.
	 */
	private static final String URI_PRESETICON_GET = "content://" + PACKAGE_PROGRAMINFOSERVICE + ".assetprovider/";
	/**
	 * Both the registered receiver and every outgoing ordered broadcast use this permission, so
	 * replies are accepted only from holders of it and requests are delivered only to holders of
	 * it.
	 */
	private static final String RECEIVER_PERMISSION = PACKAGE_PROGRAMINFOSERVICE + ".SERVICE";
	/**
	 * Sent in place of an absent or zero-length icon, and taken back in responses as meaning that
	 * there is no icon.
	 */
	private static final String EMPTYICON_BASE64 = "AA==";
	private final Application mApplication;
	/**
	 * Sent to the service at setup, and used by InfoService to reject program numbers outside
	 * 1..mSaveMaxNum.
	 */
	private final int mSaveMaxNum;
	/**
	 * Put into shortcut intents both as an extra and as the first field of their data URI.
	 */
	private final int mIconCode;
	/**
	 * Pending replies keyed by action name; each entry lasts from getWaitObject until the
	 * receiver, a timeout, an interrupt or close removes it.
	 */
	private Map<String, CountDownLatch> mRequest;
	/**
	 * Reply Bundles under the same keys; the receiver fills them before counting down, and
	 * waitForResult removes them.
	 */
	private Map<String, Bundle> mResponse;
	/**
	 * Looper thread that runs mReceiver and gets ordered-broadcast results, so replies are handled
	 * while the requesting thread is blocked on a latch.
	 */
	private HandlerThread mHandlerThread;
	/**
	 * Holds the bound service's binder between connect and disconnect.
	 */
	private IBinder mBinder;
	private ProgramInfoListener mEventListner;
	/**
	 * Number of open() calls not yet matched by close(); guarded by mUseCountLock.
	 */
	private Integer mUseCount = 0;
	private final Object mUseCountLock = new Object();

	/** デフォルトアイコン配列のリソースID取得 */
	public abstract int getDefaultIconsId();
	
	/** ProgramInfoListenerの設定 */
	public void addEventListener(ProgramInfoListener eventListner) {
		// Only one listener is kept; a later call replaces the earlier one, and null turns
		// notifications off.
		mEventListner = eventListner;
		return;
	}

	/** プログラムの最大登録数を取得します。
	 * @return プログラムの最大登録数 */
	public int getSaveMaxNum() {
		return mSaveMaxNum;
	}

	/** アイコンコードを返します。
	 * @return アイコンコード */
	public int getIconCode() {
		return mIconCode;
	}

	/**
	 * Nothing is registered or started here, so open() must run before any request method, because
	 * those use mRequest and mHandlerThread.
	 */
	public ProgramInfoManager(Application app, int saveMaxNum, int iconCode) {
		mApplication = app;
		mSaveMaxNum = saveMaxNum;
		mIconCode = iconCode;
		mEventListner = null;
	}

	/** プログラムの取扱を開始します。 */
	public void open() throws ProgramInfoException {
		// Only the caller that takes the count from 0 to 1 does the setup below; the count rises
		// before any step that can throw, so a failed open still needs its close.
		boolean firstOpen = false;
		synchronized (mUseCountLock) {
			if (mUseCount == 0) {
				firstOpen = true;
			}
			mUseCount++;
		}
		if (firstOpen) {
			// New maps on each first open; the last close clears the old ones.
			mRequest = Collections.synchronizedMap(new HashMap<String, CountDownLatch>());
			mResponse = Collections.synchronizedMap(new HashMap<String, Bundle>());
			mHandlerThread = new HandlerThread("ProgramInfoManagerThread");
			mHandlerThread.start();
			{
				IntentFilter filter = new IntentFilter();
				filter.addAction(ACTION_RES_START_SETTING);
				filter.addAction(ACTION_SAVE_PROGRAM_INFO);
				filter.addAction(ACTION_RES_SAVE_PROGRAM_INFO);
				filter.addAction(ACTION_UPDATE_PROGRAM_INFO);
				filter.addAction(ACTION_RES_UPDATE_PROGRAM_INFO);
				filter.addAction(ACTION_LOAD_PROGRAM_INFO);
				filter.addAction(ACTION_RES_LOAD_PROGRAM_INFO);
				filter.addAction(ACTION_DELETE_PROGRAM_INFO);
				filter.addAction(ACTION_RES_DELETE_PROGRAM_INFO);
				filter.addAction(ACTION_PRESETICON_LIST_GET);
				filter.addAction(ACTION_RES_PRESETICON_LIST_GET);
				// Registered for both request and RES_ actions and run on the handler thread's
				// looper, so replies are handled while the opening or requesting thread waits.
				mApplication.registerReceiver(mReceiver, filter, RECEIVER_PERMISSION, new Handler(mHandlerThread.getLooper()));
			}
			{
				// The latch is registered before startService so a fast RES_START_SETTING reply is
				// still caught; if waitForResult throws on a timeout or a negative RESULT,
				// bindService is never reached.
				Intent intent = new Intent("jp.co.velralio.advop.programinfoservice.START_SETTING");
				intent.setPackage(PACKAGE_PROGRAMINFOSERVICE);
				intent.putExtra(KEY_REQUESTING_PACKAGE, mApplication.getPackageName());
				intent.putExtra("SAVE_MAX_NUM", mSaveMaxNum);
				String key = getWaitObject(ACTION_RES_START_SETTING);
				mApplication.startService(intent);
				waitForResult(key);
				mApplication.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/** プログラムの取扱を終了します。 */
	public void close() {
		// Only the call that brings the count back to 0 tears everything down.
		boolean lastClose = false;
		synchronized (mUseCountLock) {
			mUseCount--;
			if (mUseCount == 0) {
				lastClose = true;
			}
		}
		if (lastClose) {
			try {
				mApplication.unbindService(mServiceConnection);
			} catch (IllegalArgumentException e) {
				// Not bound when open() stopped before bindService.
				e.printStackTrace();
			}
			mApplication.unregisterReceiver(mReceiver);
			mHandlerThread.quit();
			// Counting down each remaining latch releases threads blocked in waitForResult; no
			// reply was stored for these latches, so those threads fail with -99.
			Iterator<String> it = mRequest.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				CountDownLatch countDown = mRequest.get(key);
				countDown.countDown();
			}
			mRequest.clear();
			mResponse.clear();
		}
	}

	/** プログラムを登録します。<br>
	 * 登録済みの場合は上書きを行います。
	 * @param progNo プログラム番号
	 * @param b プログラム情報<br>
	 * ・{@link #KEY_INFO_NAME} : プログラム名ステータス<br>
	 * ・{@link #KEY_INFO_ICON} : アイコン画像<br>
	 * ・{@link #KEY_INFO_DATA} : プログラム内容<br>
	 * ・{@link #KEY_INFO_ADDRESS} : 送信先データ<br>
	 * ・{@link #KEY_CREATE_TIME} : 作成日時<br>
	 * ・{@link #KEY_UPDATE_TIME} : 更新日時
	 * @throws ProgramInfoException */
	public synchronized void regist(int progNo, Bundle b) throws ProgramInfoException {
		// putParams throws -99 before any latch is set when b lacks INFO_DATA, INFO_CREATE_TIME or
		// INFO_UPDATE_TIME. After sending, the ordered result is checked first and then the
		// RES_SAVE reply, and the listener is told only if neither wait threw.
		Intent intent = new Intent(ACTION_SAVE_PROGRAM_INFO);
		putParams(intent, progNo, b);
		String key = getWaitObject(ACTION_SAVE_PROGRAM_INFO);
		String key2 = getWaitObject(ACTION_RES_SAVE_PROGRAM_INFO);
		// The initial result code -99 comes back unchanged if no receiver in the chain sets one,
		// and waitForResult then fails with -99.
		mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, mReceiver, new Handler(mHandlerThread.getLooper()), -99, null, null);
		waitForResult(key);
		waitForResult(key2);
		if (mEventListner != null) {
			mEventListner.onRegist(progNo, b);
		}
	}

	/** 全プログラムの更新日時を登録します。
	 * @param changeNum 全プログラムの更新日時
	 * @throws ProgramInfoException */
	public synchronized void registAllChangenum(String changeNum) throws ProgramInfoException {
		// Same two-step wait as regist, but the intent carries INFO_KIND 1 and ALL_CHANGENUM
		// instead of a program's fields, and no listener is told.
		Intent intent = new Intent(ACTION_SAVE_PROGRAM_INFO);
		putAllChangeParams(intent, changeNum);
		String key = getWaitObject(ACTION_SAVE_PROGRAM_INFO);
		String key2 = getWaitObject(ACTION_RES_SAVE_PROGRAM_INFO);
		mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, mReceiver, new Handler(mHandlerThread.getLooper()), -99, null, null);
		waitForResult(key);
		waitForResult(key2);
	}

	/** 登録済みのプログラムを更新します。
	 * @param progNo プログラム番号
	 * @param b プログラム情報<br>
	 * ・{@link #KEY_INFO_NAME} : プログラム名ステータス<br>
	 * ・{@link #KEY_INFO_ICON} : アイコン画像<br>
	 * ・{@link #KEY_INFO_DATA} : プログラム内容<br>
	 * ・{@link #KEY_INFO_ADDRESS} : 送信先データ<br>
	 * @throws ProgramInfoException */
	public synchronized void update(int progNo, Bundle b) throws ProgramInfoException {
		// Reads the stored record first; getParams re-enters this monitor. A null result means the
		// service answered not found, and becomes -2 here.
		Bundle before = getParams(progNo);
		if (before == null) {
			throw new ProgramInfoException(-2, "program not found.");
		}
		// The stored create time, update time and body form the base, and any key in b overrides
		// them, so a caller that changes only the name keeps the rest. For example, a stored
		// update time of 200 and b with KEY_UPDATE_TIME 300 sends 300. Name, icon and address are
		// not copied from the stored record, so they are sent only when b has them.
		Bundle saveParam = new Bundle();
		saveParam.putLong(KEY_CREATE_TIME, before.getLong(KEY_CREATE_TIME));
		saveParam.putLong(KEY_UPDATE_TIME, before.getLong(KEY_UPDATE_TIME));
		saveParam.putString(KEY_INFO_DATA, before.getString(KEY_INFO_DATA));
		saveParam.putInt(KEY_INFO_KIND, 0);
		saveParam.putAll(b);
		Intent intent = new Intent(ACTION_UPDATE_PROGRAM_INFO);
		putParams(intent, progNo, saveParam);
		String key = getWaitObject(ACTION_UPDATE_PROGRAM_INFO);
		String key2 = getWaitObject(ACTION_RES_UPDATE_PROGRAM_INFO);
		mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, mReceiver, new Handler(mHandlerThread.getLooper()), -99, null, null);
		waitForResult(key);
		waitForResult(key2);
		if (mEventListner != null) {
			// The listener receives b as passed, not the merged Bundle.
			mEventListner.onUpdate(progNo, b);
		}
	}

	/** 全プログラムの更新日時を更新します。
	 * @param changeNum 全プログラムの更新日時
	 * @throws ProgramInfoException */
	public synchronized void updateAllChangenum(String changeNum) throws ProgramInfoException {
		// Unlike update, no existing value is read first.
		Intent intent = new Intent(ACTION_UPDATE_PROGRAM_INFO);
		putAllChangeParams(intent, changeNum);
		String key = getWaitObject(ACTION_UPDATE_PROGRAM_INFO);
		String key2 = getWaitObject(ACTION_RES_UPDATE_PROGRAM_INFO);
		mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, mReceiver, new Handler(mHandlerThread.getLooper()), -99, null, null);
		waitForResult(key);
		waitForResult(key2);
	}

	/** プログラムを削除します。
	 * @param progNo プログラム番号
	 * @throws ProgramInfoException */
	public synchronized void delete(int progNo) throws ProgramInfoException {
		Intent intent = new Intent(ACTION_DELETE_PROGRAM_INFO);
		// With a null b, putParams sends only the target package, the requester, INFO_ID and
		// INFO_KIND 0.
		putParams(intent, progNo, null);
		intent.putExtra(KEY_INFO_CONDITION, 0);
		String key = getWaitObject(ACTION_DELETE_PROGRAM_INFO);
		String key2 = getWaitObject(ACTION_RES_DELETE_PROGRAM_INFO);
		mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, mReceiver, new Handler(mHandlerThread.getLooper()), -99, null, null);
		waitForResult(key);
		waitForResult(key2);
		if (mEventListner != null) {
			mEventListner.onDelete(progNo);
		}
	}

	/**
	 * 全プログラムの更新日時を削除します。
	 *
	 * @throws ProgramInfoException
	 */
	public synchronized void deleteAllChangenum() throws ProgramInfoException {
		Intent intent = new Intent(ACTION_DELETE_PROGRAM_INFO);
		// No ALL_CHANGENUM extra is sent; INFO_KIND 1 alone selects the value.
		putAllChangeParams(intent, null);
		String key = getWaitObject(ACTION_DELETE_PROGRAM_INFO);
		String key2 = getWaitObject(ACTION_RES_DELETE_PROGRAM_INFO);
		mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, mReceiver, new Handler(mHandlerThread.getLooper()), -99, null, null);
		waitForResult(key);
		waitForResult(key2);
	}

	/**
	 * プログラムを取得します。
	 *
	 * @param progNo
	 *            プログラム番号
	 * @return プログラム情報<br>
	 *         ・{@link #KEY_INFO_NAME} : プログラム名ステータス<br>
	 *         ・{@link #KEY_INFO_ICON} : アイコン画像<br>
	 *         ・{@link #KEY_INFO_DATA} : プログラム内容<br>
	 *         ・{@link #KEY_INFO_ADDRESS} : 宛先<br>
	 *         ・{@link #KEY_CREATE_TIME} : 作成日時<br>
	 *         ・{@link #KEY_UPDATE_TIME} : 更新日時<br>
	 *
	 * @throws ProgramInfoException
	 */
	public synchronized Bundle getParams(int progNo) throws ProgramInfoException {
		Intent intent = new Intent(ACTION_LOAD_PROGRAM_INFO);
		putParams(intent, progNo, null);
		intent.putExtra(KEY_INFO_CONDITION, 0);
		String key = getWaitObject(ACTION_LOAD_PROGRAM_INFO);
		String key2 = getWaitObject(ACTION_RES_LOAD_PROGRAM_INFO);
		mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, mReceiver, new Handler(mHandlerThread.getLooper()), -99, null, null);
		// A failure of the ordered result propagates even when the record is not found; only a -2
		// in the RES_LOAD reply is turned into null below.
		waitForResult(key);
		Bundle result = null;
		try {
			Bundle res = waitForResult(key2);
			result = new Bundle();
			result.putInt(KEY_INFO_ID, res.getInt(KEY_INFO_ID));
			result.putString(KEY_INFO_NAME, res.getString(KEY_INFO_NAME));
			// The empty-icon marker leaves out the icon key entirely; any other string is decoded,
			// and one that cannot be decoded gives an empty array.
			if (!EMPTYICON_BASE64.equals(res.getString(KEY_INFO_ICON))) {
				result.putByteArray(KEY_INFO_ICON, decodeBase64(res.getString(KEY_INFO_ICON)));
			}
			result.putString(KEY_INFO_ADDRESS, res.getString(KEY_INFO_ADDRESS));
			// Splits the body back into create time, update time and data, in the layout written
			// by putParams.
			putDataParms(result, res.getString(KEY_INFO_DATA));
		} catch (ProgramInfoException e) {
			if (e.getCode() != -2) {
				throw e; // not found (-2) is ignored.
			}
			result = null;
		}
		return result;
	}

	/**
	 * プログラム範囲指定で取得します。
	 *
	 * @param startNo
	 *            プログラム番号(開始)
	 * @param endNo
	 *            プログラム番号(終了)<br>
	 *            0以下の場合は終了番号を指定しません。<br>
	 *            例) 1～16を取得する場合<br>
	 *            ・startNo = 1、endNo = 16
	 * @return プログラム情報(プログラム名,アイコン画像のみ)<br>
	 *         ・{@link #KEY_INFO_ID} : プログラム番号<br>
	 *         ・{@link #KEY_INFO_NAME} : プログラム名ステータス<br>
	 *         ・{@link #KEY_INFO_ICON} : アイコン画像<br>
	 * @throws ProgramInfoException
	 */
	public synchronized Bundle[] getParamsArray(int startNo, int endNo) throws ProgramInfoException {
		// isAlive is false once close has quit the thread, so the request fails at once with code
		// 1 instead of waiting.
		if (!mHandlerThread.isAlive()) {
			// close済みの場合はエラー
			throw new ProgramInfoException(1, "");
		}
		Intent intent = new Intent(ACTION_LOAD_PROGRAM_INFO);
		intent.setPackage("jp.co.velralio.advop.programinfoservice");
		intent.putExtra(KEY_REQUESTING_PACKAGE, mApplication.getPackageName());
		// Range query: INFO_CONDITION 1 with a start id. The end id is sent only when endNo > 0,
		// so endNo 0 leaves the range open at the end.
		intent.putExtra(KEY_INFO_CONDITION, 1);
		intent.putExtra(KEY_INFO_STARTID, startNo);
		intent.putExtra(KEY_INFO_KIND, 0);
		if (endNo > 0) {
			intent.putExtra(KEY_INFO_ENDID, endNo);
		}
		String key = getWaitObject(ACTION_LOAD_PROGRAM_INFO);
		String key2 = getWaitObject(ACTION_RES_LOAD_PROGRAM_INFO);
		mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, mReceiver, new Handler(mHandlerThread.getLooper()), -99, null, null);
		waitForResult(key);
		List<Bundle> result = new ArrayList<Bundle>();
		try {
			Bundle res = waitForResult(key2);
			// Expects JSON under INFO_DISP with an item array of objects whose id, name and icon
			// are strings; items that are null or whose id is not all digits are skipped.
			Map<String, Object> map = GenericJsonDecoder.decodeToMap(res.getString("INFO_DISP"));
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> items = (List<Map<String, Object>>) map.get("item");
			if (items != null) {
				for (Map<String, Object> item : items) {
					if (item != null) {
						String id = (String) item.get("id");
						String name = (String) item.get("name");
						String icon = (String) item.get("icon");
						if (TextUtils.isDigitsOnly(id)) {
							Bundle b = new Bundle();
							b.putInt(KEY_INFO_ID, Integer.valueOf(id));
							// An icon is attached only to entries that have a name, so an unnamed
							// entry comes back with just INFO_ID.
							if (!TextUtils.isEmpty(name)) {
								b.putString(KEY_INFO_NAME, name);
								if (!EMPTYICON_BASE64.equals(icon)) {
									b.putByteArray(KEY_INFO_ICON, decodeBase64(icon));
								}
							}
							result.add(b);
						}
					}
				}
			}
		} catch (ProgramInfoException e) {
			// Not found gives an empty array rather than null; other errors propagate.
			if (e.getCode() != -2) {
				throw e; // not found (-2) is ignored.
			}
		}
		return result.toArray(new Bundle[result.size()]);
	}

	/**
	 * 全プログラムの更新日時を取得します。
	 *
	 * @return {@link #KEY_ALL_CHANGENUM}<br>
	 * @throws ProgramInfoException
	 */
	public synchronized Bundle getAllChangenum() throws ProgramInfoException {
		Intent intent = new Intent(ACTION_LOAD_PROGRAM_INFO);
		putAllChangeParams(intent, null);
		String key = getWaitObject(ACTION_LOAD_PROGRAM_INFO);
		String key2 = getWaitObject(ACTION_RES_LOAD_PROGRAM_INFO);
		mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, mReceiver, new Handler(mHandlerThread.getLooper()), -99, null, null);
		waitForResult(key);
		Bundle result = null;
		try {
			Bundle res = waitForResult(key2);
			result = new Bundle();
			result.putString(KEY_ALL_CHANGENUM, res.getString(KEY_ALL_CHANGENUM));
		} catch (ProgramInfoException e) {
			if (e.getCode() != -2) {
				throw e; // not found (-2) is ignored.
			}
			result = null;
		}
		return result;
	}

	/**
	 * プリセットアイコン一覧を取得します。
	 *
	 * @return プリセットアイコンのURI一覧
	 * @throws ProgramInfoException
	 */
	public synchronized Uri[] getPreseticonList() throws ProgramInfoException {
		if (!mHandlerThread.isAlive()) {
			// close済みの場合はエラー
			throw new ProgramInfoException(1, "");
		}
		Intent intent = new Intent(ACTION_PRESETICON_LIST_GET);
		intent.setPackage("jp.co.velralio.advop.programinfoservice");
		intent.putExtra(KEY_REQUESTING_PACKAGE, mApplication.getPackageName());
		String key = getWaitObject(ACTION_PRESETICON_LIST_GET);
		String key2 = getWaitObject(ACTION_RES_PRESETICON_LIST_GET);
		mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, mReceiver, new Handler(mHandlerThread.getLooper()), -99, null, null);
		waitForResult(key);
		// Unlike the other reads, a -2 reply is not caught here and reaches the caller.
		Bundle res = waitForResult(key2);
		List<Uri> result = new ArrayList<Uri>();
		Map<String, Object> map = GenericJsonDecoder.decodeToMap(res.getString("ICON_LIST"));
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> items = (List<Map<String, Object>>) map.get("item");
		if (items != null) {
			for (Map<String, Object> item : items) {
				if (item != null) {
					String id = (String) item.get("id");
					String icon = (String) item.get("icon");
					if (TextUtils.isDigitsOnly(id) && !TextUtils.isEmpty(icon)) {
						// Each URI goes to list position id - 1, so ids 1, 2, 3 arriving in that
						// order fill positions 0, 1, 2. List.add(index, ...) needs id - 1 to be no
						// larger than the current size.
						result.add(Integer.valueOf(id) - 1, Uri.parse(URI_PRESETICON_GET + icon));
					}
				}
			}
		}
		return result.toArray(new Uri[result.size()]);
	}

	/**
	 * ショートカットから渡されたintentの場合、プログラム情報の通知サービスを開始します。<br>
	 * （ショートカットの内容は {@link #getShortcutIntent(int)} を参照）
	 *
	 * @param intent
	 *            Activityに渡されたintent
	 * @return 本アプリのショートカットの場合はパッケージ名、それ以外は null
	 */
	public String askProgramInfo(Intent intent) {
		String result = null;
		String packageName = mApplication.getPackageName();
		// Only shortcuts whose component belongs to this package are handled. A shortcut without a
		// component (another app's link, for one) is not this package's.
		Intent shortcutIntent = (Intent) intent.getParcelableExtra("android.intent.extra.shortcut.INTENT");
		if (shortcutIntent != null && shortcutIntent.getComponent() != null
				&& packageName.equals(shortcutIntent.getComponent()
						.getPackageName())) {
			result = mApplication.getPackageName();
			// The service gets the outer intent's ID string and the program number from the
			// shortcut's info_0 extra, which getShortcutIntent sets; a missing number reads as 0,
			// which InfoService rejects.
			Intent serviceIntent = new Intent(mApplication, InfoService.class);
			serviceIntent.putExtra("ID", intent.getStringExtra("ID"));
			serviceIntent.putExtra("PROGRAM_NO",
					shortcutIntent.getIntExtra("info_0", 0));
			mApplication.startService(serviceIntent);
		}
		return result;
	}

	/**
	 * The key is the action name alone, so only one request per action can be outstanding; the
	 * request methods are synchronized so that a second caller waits for the first.
	 */
	private String getWaitObject(String action) {
		String key = action;
		CountDownLatch countDown = new CountDownLatch(1);
		mRequest.put(key, countDown);
		return key;
	}

	/**
	 * Both latches of a request are registered before the broadcast is sent, so a response that
	 * arrives before this call is still recorded: the receiver stores the Bundle and counts down,
	 * and await returns at once. If no latch is present (already consumed, or never registered),
	 * the method goes straight to the response map and fails with -99 when nothing is there. A
	 * response that has not come within 60 seconds is given up: its latch is removed and the call
	 * fails with -99.
	 */
	private Bundle waitForResult(String key) throws ProgramInfoException {
		CountDownLatch countDown = mRequest.get(key);
		if (countDown != null) {
			try {
				if (!countDown.await(60000L, TimeUnit.MILLISECONDS)) {
					mRequest.remove(key);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				mRequest.remove(key);
				throw new ProgramInfoException(-99, e.getMessage());
			}
		}
		Bundle result = mResponse.remove(key);
		if (result == null) {
			throw new ProgramInfoException(-99, "internal error.");
		} else {
			// RESULT holds either the ordered broadcast's result code or the service's own code
			// from a RES_ reply; 0 and above succeed. For example, -2 becomes a
			// ProgramInfoException with code -2, which the read methods treat as not found.
			int code = result.getInt("RESULT", -99);
			if (0 <= code) {
				return result;
			}
			throw new ProgramInfoException(code, "programinfoservice returned an error.");
		}
	}

	private void putParams(Intent intent, int progNo, Bundle b) throws ProgramInfoException {
		// Common extras for single-program requests: target package, requesting package, INFO_ID
		// and INFO_KIND 0.
		intent.setPackage("jp.co.velralio.advop.programinfoservice");
		intent.putExtra(KEY_REQUESTING_PACKAGE, mApplication.getPackageName());
		intent.putExtra(KEY_INFO_ID, progNo);
		intent.putExtra(KEY_INFO_KIND, 0);
		if (b != null) {
			if (b.containsKey(KEY_INFO_NAME)) {
				intent.putExtra(KEY_INFO_NAME, b.getString(KEY_INFO_NAME));
			}
			// An icon key with null or empty bytes is sent as the empty-icon marker, while an
			// absent key sends no icon extra.
			if (b.containsKey(KEY_INFO_ICON)) {
				byte[] iconData = b.getByteArray(KEY_INFO_ICON);
				if (iconData != null && 0 < iconData.length) {
					intent.putExtra(KEY_INFO_ICON, encodeBase64(iconData));
				} else {
					intent.putExtra(KEY_INFO_ICON, EMPTYICON_BASE64);
				}
			}
			if (b.containsKey(KEY_INFO_ADDRESS)) {
				intent.putExtra(KEY_INFO_ADDRESS, b.getString(KEY_INFO_ADDRESS));
			}
			// Checked after name, icon and address are already on the intent, but the exception
			// stops the request before anything is sent.
			if (!b.containsKey(KEY_INFO_DATA)
					|| !b.containsKey(KEY_CREATE_TIME)
					|| !b.containsKey(KEY_UPDATE_TIME)) {
				throw new ProgramInfoException(-99, "parameter error!!");
			}
			// Body layout is two header lines followed by the data; for example create 100, update
			// 200 and data abc give the line "// create:100", then "// update:200", then abc.
			StringBuffer data = new StringBuffer();
			data.append(String.format(Locale.ENGLISH, "// create:%d\n", b.getLong(KEY_CREATE_TIME)));
			data.append(String.format(Locale.ENGLISH, "// update:%d\n", b.getLong(KEY_UPDATE_TIME)));
			data.append(b.getString(KEY_INFO_DATA));
			intent.putExtra(KEY_INFO_DATA, data.toString());
		}
	}

	/**
	 * INFO_KIND 1 selects the single whole-set change value; a null changeNum, as in load and
	 * delete, leaves out the extra.
	 */
	private void putAllChangeParams(Intent intent, String changeNum) {
		intent.setPackage("jp.co.velralio.advop.programinfoservice");
		intent.putExtra(KEY_REQUESTING_PACKAGE, mApplication.getPackageName());
		intent.putExtra(KEY_INFO_KIND, 1);
		if (changeNum != null) {
			intent.putExtra(KEY_ALL_CHANGENUM, changeNum);
		}
	}

	/**
	 * Reverses the putParams layout: the prefix is removed from each of the first two lines and
	 * the rest is parsed as a long, so "// create:100" gives 100. Everything after the second
	 * line, including its line breaks, becomes INFO_DATA. Null or empty info leaves the Bundle
	 * without times or data, and later getLong calls then read 0.
	 */
	private void putDataParms(Bundle result, String info) throws ProgramInfoException {
		if (!TextUtils.isEmpty(info)) {
			BufferedReader reader = new BufferedReader(new StringReader(info));
			try {
				String tmp = reader.readLine();
				if (tmp == null) {
					throw new ProgramInfoException(-99, "Can not read create time.");
				}
				// A header line whose remainder is not a number throws NumberFormatException,
				// which is turned into -99 below.
				result.putLong(KEY_CREATE_TIME, Long.valueOf(tmp.replace("// create:", "")));

				tmp = reader.readLine();
				if (tmp == null) {
					throw new ProgramInfoException(-99, "Can not read update time.");
				}
				result.putLong(KEY_UPDATE_TIME, Long.valueOf(tmp.replace("// update:", "")));

				StringWriter temp = new StringWriter();
				int read = 0;
				while ((read = reader.read()) != -1) {
					temp.write(read);
				}
				temp.flush();
				result.putString(KEY_INFO_DATA, temp.toString());

				reader.close();
				temp.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw new ProgramInfoException(-99, e.getMessage());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				throw new ProgramInfoException(-99, e.getMessage());
			}
		}
	}

	/**
	 * ショートカットのインテント取得
	 *
	 * @param number
	 *            プログラム番号
	 * @return ProgramInfoManagerが使用するショートカットのインテント
	 */
	public Intent getShortcutIntent(int number) {
		// The data URI is "iconCode,number,1", so icon code 7 and program 3 give "7,3,1"; info_0
		// holds the number that askProgramInfo reads back.
		Intent intent = mApplication.getPackageManager().getLaunchIntentForPackage(mApplication.getPackageName());
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("PROGRAM_NO", number);
		intent.putExtra("type", 3);
		intent.putExtra("icon_code", mIconCode);
		intent.putExtra("info_0", number);
		intent.setData(Uri.parse(String.format(Locale.ENGLISH, "%d,%d,1", mIconCode, number)));
		return intent;
	}

	/**
	 * Request actions: the receiver records the ordered broadcast's final result code as RESULT.
	 */
	private final Set<String> RESULT_ACTION = new HashSet<String>(5) {
		{
			add(ACTION_SAVE_PROGRAM_INFO);
			add(ACTION_UPDATE_PROGRAM_INFO);
			add(ACTION_LOAD_PROGRAM_INFO);
			add(ACTION_DELETE_PROGRAM_INFO);
			add(ACTION_PRESETICON_LIST_GET);
		}
	};
	/**
	 * Reply actions: the receiver records the whole extras Bundle, so the service's RESULT and
	 * data pass through unchanged.
	 */
	private final Set<String> NOTIFY_ACTION = new HashSet<String>(6) {
		{
			add(ACTION_RES_START_SETTING);
			add(ACTION_RES_SAVE_PROGRAM_INFO);
			add(ACTION_RES_UPDATE_PROGRAM_INFO);
			add(ACTION_RES_LOAD_PROGRAM_INFO);
			add(ACTION_RES_DELETE_PROGRAM_INFO);
			add(ACTION_RES_PRESETICON_LIST_GET);
		}
	};
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBinder = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mBinder = binder;
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String key = null;
			Bundle result = null;
			if (NOTIFY_ACTION.contains(action)) {
				key = action;
				result = intent.getExtras();
			} else if (RESULT_ACTION.contains(action)) {
				key = action;
				result = new Bundle();
				result.putInt("RESULT", getResultCode());
			}
			if (key != null) {
				// Removing the latch before storing means each reply counts only once; a reply
				// with no latch, because it was not requested, timed out or was already taken, is
				// dropped. The Bundle is stored before countDown so the woken waiter finds it.
				CountDownLatch countDown = mRequest.remove(key);
				if (countDown != null) {
					mResponse.put(key, result);
					countDown.countDown();
				}
			}
		}
	};

	/**
	 * ショートカットのプログラム情報をランチャーへ通知するサービス<br>
	 * 通知するショートカットのインテントには作成日時・更新日時を付加します。
	 */
	public static final class InfoService extends IntentService {
		/**
		 * Default icon resource ids, loaded on first use from the subclass's typed array.
		 */
		private int[] mDefaultIcons = null;
		public InfoService() {
			super("ProgramInfoManager#InfoService");
		}

		@Override
		protected void onHandleIntent(Intent intent) {
			Log.i(TAG, "onHandleIntent()");
			// 0 when the extra is missing, which the range check below rejects.
			int programNo = intent.getIntExtra("PROGRAM_NO", 0);

			SmartSDKApplication application = (SmartSDKApplication) getApplication();
			ProgramInfoManager manager = application.getProgramInfoManager();
			// The reply broadcast is sent in every case with the request's ID; program fields are
			// added only when the number is in range and a record exists.
			Intent broadcast = new Intent("com.android.launcher.action.PROGRAM_INFO");
			broadcast.putExtra("ID", intent.getStringExtra("ID"));
			if (manager != null && 0 < programNo && programNo <= manager.getSaveMaxNum()) {
				try {
					// open() is paired with the close() below, which also runs after a caught
					// exception; open raises the count before anything in it can throw.
					manager.open();
					Bundle info = manager.getParams(programNo);
					if (info != null) {
						Intent shortcutIntent = manager.getShortcutIntent(programNo);
						shortcutIntent.putExtra("create_time", info.getLong(KEY_CREATE_TIME));
						shortcutIntent.putExtra("update_time", info.getLong(KEY_UPDATE_TIME));
						broadcast.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
						broadcast.putExtra("android.intent.extra.shortcut.NAME", info.getString(KEY_INFO_NAME));
						byte[] imageData = info.getByteArray(KEY_INFO_ICON);
						// ICON is added only for non-empty icon bytes, while ICON_RESOURCE is
						// always added, with 0 when no default icon exists for the number.
						if (imageData != null && 0 < imageData.length) {
							broadcast.putExtra("android.intent.extra.shortcut.ICON", getBitmapFromByteArray(info.getByteArray(KEY_INFO_ICON)));
						}
						broadcast.putExtra(
								"android.intent.extra.shortcut.ICON_RESOURCE",
								Intent.ShortcutIconResource.fromContext(getApplicationContext(), getDefaultIcon(programNo)));
					}
				} catch (ProgramInfoException e) {
					e.printStackTrace();
				}
				manager.close();
			}
			sendBroadcast(broadcast);
		}

		private int getDefaultIcon(int programNo) {
			// Built once per service instance; returns 0 without caching when the application has
			// no manager.
			if (mDefaultIcons == null) {
				SmartSDKApplication application = (SmartSDKApplication) getApplication();
				ProgramInfoManager programInfoManager = application.getProgramInfoManager();
				if (programInfoManager == null) {
					return 0;
				}
				int defaultIconsId = programInfoManager.getDefaultIconsId();
				TypedArray ta = getResources().obtainTypedArray(defaultIconsId);
				mDefaultIcons = new int[ta.length()];
				for (int i = 0; i < mDefaultIcons.length; i++) {
					mDefaultIcons[i] = ta.getResourceId(i, 0);
				}
				ta.recycle();
			}
			// Program 1 maps to entry 0; numbers past the end of the array give 0.
			int index = programNo - 1;
			if (index < 0 || mDefaultIcons.length <= index) {
				return 0;
			} else {
				return mDefaultIcons[index];
			}
		}

	}

	private static Bitmap getBitmapFromByteArray(byte[] iconData) {
		// Returns null for null input; decodeByteArray also returns null for bytes it cannot
		// decode.
		return (iconData != null) ? BitmapFactory.decodeByteArray(iconData, 0, iconData.length) : null;
	}

	private static String encodeBase64(byte[] binaryData) {
		// NO_WRAP keeps the Base64 text on one line with no line breaks.
		return Base64.encodeToString(binaryData, Base64.NO_WRAP);
	}

	private static byte[] decodeBase64(String base64Data) {
		// Any decoding failure gives an empty array instead of an exception.
		byte[] binaryData;
		try {
			binaryData = Base64.decode(base64Data, Base64.DEFAULT);
		} catch (Exception e) {
			binaryData = new byte[0];
		}
		return binaryData;
	}
}
