/*
 * Applies saved programs and job history to the app's job and destination settings when app
 * commands and engine events arrive, and keeps a per-program cache in step with the program store.
 * executeCommand and onReceiveEvent pass the ids in USING_COMMAND and USING_EVENT to procEvent,
 * which runs each one through three separate state machines (ProgramState, DefaultState,
 * HistoryState) and stores the state each returns. A load requested before the app is in Connect
 * state saves the program number or job data, and a later app-state change event applies it.
 * ProgramInfoListener callbacks drop cached entries when programs change, and a stored
 * all-registration count is compared with the program store; when the two differ, a flag is
 * returned instead of a loaded program. Subclasses supply loadHistory and may override the
 * history-registration hooks.
 */
package jp.co.velralio.advop.smartapp.application;

import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.velralio.advop.smartapp.application.SmartApp.AppInfoState;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand.CommandControlException;
import jp.co.velralio.advop.smartapp.application.SmartAppStartup.StartupState;
import jp.co.velralio.advop.smartapp.application.SmartAppState.StateUtils;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.common.impl.HistoryInfoException;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoListener;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

/**
 * プログラム管理機能を利用するアプリケーションでSmartAppFunctionPartsとして実装するスーパクラス.<br>
 */
public abstract class SmartAppModeSave implements SmartAppFunction, ProgramInfoListener {

	/**プログラム呼び出し時に取得, 登録されたプログラムをロード した結果を引数で返す際のキー*/
	public static final String KEY_RESULT_CODE = "RESULT_CODE";
	/**プログラム呼び出し時に取得, 呼び出したプログラムのプログラム番号を引数で返す際のキー*/
	public static final String KEY_PROGRAM_NO = "PROGRAM_NO";
	/**プログラム呼び出し時に取得, プログラム名称を引数で返す際のキー*/
	public static final String KEY_PROGRAM_NAME = "PROGRAM_NAME";

	/**ロード したプログラム情報を適用した結果 - 正常*/
	public static final int RESULT_SUCCESS = 0;
	/**ロード したプログラム情報を適用した結果 - 異常*/
	public static final int RESULT_FAILURE = -1;
	/**ロード したプログラム情報を適用した結果 - 一部の設定を適用できなかった*/
	public static final int RESULT_CANT_CALL_SOME_SETTING = 1;
	/**ロード したプログラム情報を適用した結果 - 一部の宛先を適用できなかった*/
	public static final int RESULT_CANT_CALL_SOME_ADDRESS = 2;
	/**ロード したプログラム情報を適用した結果 - 一部の設定、宛先を適用できなかった*/
	public static final int RESULT_CANT_CALL_SOME_SETTING_AND_ADDRESS= 3;

	/**起動パラメータでロードするプログラム番号を受け取る際のキー*/
	public static final String PARAM_PROGRAM_NO = "PROGRAM_NO";
	/**起動パラメータでロードする履歴のジョブデータを受け取る際のキー*/
	public static final String PARAM_INFO_JOB_DATA = "INFO_JOB_DATA";
	/**タグ*/
	private static final String TAG = "SS:AP:AppMdSv";

	/** Android側で受け取るコマンド */
	private static Set<GenericId> USING_COMMAND = new HashSet<GenericId>() {{
		// Only these three command ids reach the state machines; REQUEST_CHECK_ALL_CHANGENUM is
		// handled inline in executeCommand and any other command id is ignored.
		add(SmartAppCmdId.REQUEST_APPSTART);
		add(SmartAppCmdId.REQUEST_DEFAULT_SET);
		add(SmartAppCmdId.REQUEST_DEFAULT_RESET);
	}};

	/** エンジン側で通知されるイベント */
	private static Set<GenericId> USING_EVENT = new HashSet<GenericId>() {{
		// Only these events reach procEvent; EVENT_NOTIFY_ADDRESSBOOK_RELOADED is handled inline
		// in onReceiveEvent and any other event is ignored.
		add(SmartAppEventId.EVENT_CHANGE_APPSTATE);
		add(SmartAppEventId.EVENT_CHANGE_OFFLINEMODE);
		add(SmartAppEventId.EVENT_NOTIFY_JOBSTART);
		add(SmartAppEventId.EVENT_NOTIFY_JOBEND);
		add(SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO);
		add(SmartAppEventId.EVENT_CHANGE_AUTH_STATE);
	}};

	/** 呼び出すプログラム番号. 非起動中やフェーズ-3時に呼び出した場合 */
	private int mCallProgramNo = 0;
	/** フェーズ-3時に呼び出された際に第二呼び出し情報として登録される履歴番号情報 */
	private String mCallHistoryData = null;
	/** プログラムの世代番号. 未取得の場合はnull */
	private String mGenerationNum = null;
	/** プログラムの全登録数 */
	private String mAllChangeNum = null;
	/** プログラム呼び出し処理状態 */
	private AtomicReference<ProgramState> mProgramState
			= new AtomicReference<ProgramState>(ProgramState.IDLE);
	/** 待受画面設定デフォルトボタン処理状態 */
	private AtomicReference<DefaultState> mDefaultState
			= new AtomicReference<DefaultState>(DefaultState.IDLE);
	/** 履歴データ反映処理状態 */
	private AtomicReference<HistoryState> mHistoryState
			= new AtomicReference<HistoryState>(HistoryState.IDLE);

	/** サービス */
	private final SmartAppService mService;
	/** ジョブ設定ホルダ */
	private final JobSettingDataHolder mJobSetting;
	/** 宛先設定ホルダ */
	private final DestinationSettingDataHolder mDestSetting;
	/** プログラムキャッシュホルダ */
	private final ProgramCacheHolder mProgramCache;
	/** プログラムアクセス管理 */
	private final ProgramInfoManager mProgramInfoManager;
	/** 履歴アクセス管理 */
	private final HistoryInfoManager mHistoryInfoManager;

	/**
	 * コンストラクタ.
	 * @param service サービス
	 */
	public SmartAppModeSave(SmartAppService service) {
		mService = service;
		// The cast requires the service's Application to be a SmartAppApplication, otherwise
		// construction fails with ClassCastException; all holders and managers below come from it.
		SmartAppApplication app = (SmartAppApplication)service.getApplication();
		mJobSetting = app.getJobSettingHolder();
		mDestSetting = app.getDestinationSettingDataHolder();
		mProgramCache = app.getProgramCacheHolder();

		mProgramInfoManager = app.getProgramInfoManager();
		mHistoryInfoManager = app.getHistoryInfoManager();
		// Registering as listener is what routes onRegist, onUpdate and onDelete here so cached
		// programs get dropped; with a null manager no registration happens.
		if(mProgramInfoManager!=null){
			mProgramInfoManager.addEventListener(this);
		}
	}

	/**
	 * プログラム呼び出し処理状態の取得.<br>
	 * @return アプリケーション起動中のプログラムロード状態
	 */
	public ProgramState getProgramlState() {
		return mProgramState.get();
	}

	/**
	 * 待受画面設定デフォルトボタン処理状態の取得.<br>
	 * @return 待受画面設定デフォルトボタン処理状態
	 */
	public DefaultState getDefaultState() {
		return mDefaultState.get();
	}

	/**
	 * 履歴データ反映処理状態の取得.<br>
	 * @return アプリケーション起動中の履歴反映状態
	 */
	public HistoryState getHistoryState() {
		return mHistoryState.get();
	}

	/**
	 * プログラムの全登録数の設定.<br>
	 * @param num 全登録数
	 */
	public void setAllChangeNum(String num){
		mAllChangeNum = num;
	}


	/**
	 * プログラムの世代番号の設定.<br>
	 * @param num プログラムの世代番号. 未取得の場合はnull
	 */
	public void setGenerationNum(String num) {
		mGenerationNum = num;
	}
	/**
	 * プログラム操作処理.
	 * @param action 操作処理
	 * @throws ProgramInfoException プログラム情報の操作に失敗した場合に発生する
	 */
	public void runProgramInfoAccess(Runnable action) throws ProgramInfoException {
		// Access is refused unless the program state machine is IDLE, for example while it is
		// RUNNING with a deferred load waiting for Connect, or still INITIALIZE; the refusal
		// carries code -99.
		if (mProgramState.get() != ProgramState.IDLE) {
			Logger.d(TAG, "Can't program info access now:" + mProgramState.get());
			throw new ProgramInfoException(
					-99, "Can't program info access now");
		}
		// The action is not run here; it is handed to the service's runOnCommandThread.
		mService.runOnCommandThread(action);
	}
	/**
	 * プログラムキャッシュのロード処理.<br>
	 * @param prgNo プログラム番号
	 * @return ロード結果
	 */
	public ParamSet loadProgramCache(int prgNo) {
		Logger.d(TAG, "Load program cache:" + prgNo);

		// Cache entries are the maps built in loadProgram: INFO_NAME, INFO_DATA as a decoded map,
		// and INFO_DEST_DATA plus INFO_GENERATION_NUM only when destinations were decoded.
		Map<String, Object> d = mProgramCache.get(prgNo);
		ParamSet result = null;
		if (d == null) {
			Logger.d(TAG, "No cache");
			// A missing entry yields RESULT_FAILURE with an empty name and leaves the settings
			// untouched.
			result = createProgramResult(prgNo, "", RESULT_FAILURE);
		} else {
			boolean isSetSuccess = false;
			// ジョブ設定を反映する。
			@SuppressWarnings("unchecked")
			Map<String, Object> jobData
					= (Map<String, Object>)d.get("INFO_DATA");
			// Without INFO_DATA isSetSuccess stays false, so the result reports that settings
			// could not be applied.
			if (jobData != null) {
				Logger.d(TAG, "update job data");
				isSetSuccess = mJobSetting.updateSettingData(jobData);
			}

			boolean isAddrSuccess = false;
			// With no destination holder the address part counts as success, so only the
			// job-setting outcome decides the code.
			if (mDestSetting != null) {
				// 宛先設定を反映する。
				@SuppressWarnings("unchecked")
				Map<String, Object> destData
						= (Map<String, Object>)d.get("INFO_DEST_DATA");
				// An entry without INFO_DEST_DATA leaves isAddrSuccess false; for example job data
				// applied and no destinations gives RESULT_CANT_CALL_SOME_ADDRESS (2).
				if (destData != null) {
					Logger.d(TAG, "update address data");
					isAddrSuccess = mDestSetting.updateSettingData(destData, mService);
				}

			} else {
				isAddrSuccess = true;
			}
			String pgmName = (String)d.get("INFO_NAME");
			int resultCode = getResultCode(isSetSuccess, isAddrSuccess);
			result = createProgramResult(prgNo, pgmName, resultCode);

			Logger.d(TAG, "Load program for cache:" + resultCode);
		}
		return result;
	}

	/**
	 * プログラムの世代番号一致チェック.<br>
	 */
	private void addressStatusChk(){
		// プログラムの世代番号と異なる場合、キャッシュ削除
		if(mGenerationNum!=null){
			// Slots 1 to getSaveMaxNum inclusive are checked, and only while a generation number
			// is known; an entry is deleted when its stored generation differs or is absent, so
			// with generation "5" entries holding "4" or no destination data are removed.
			for (int prgNo = 1; prgNo < mProgramInfoManager.getSaveMaxNum() + 1; prgNo++) {
				Map<String, Object>	cache = mProgramCache.get(prgNo);
				if(cache!=null){
					String generationNum = (String) cache.get("INFO_GENERATION_NUM");
					if(mGenerationNum.equals(generationNum)==false){
						mProgramCache.delete(prgNo);
					}
				}
			}
		}
	}

	/**
	 * アプリケーション初回起動済み判定.<br>
	 * @return 初回起動済みの場合にtrue、それ以外にfalse
	 */
	private boolean isLoaded() {
		boolean hasInit = false;
		// A null app counts as not loaded.
		SmartApp app = mService.getApp();
		if (app != null
				&& app.getAppInfoState() == AppInfoState.LOADED) {
			hasInit = true;
		}
		return hasInit;
	}
	/**
	 * アプリケーション再起動判定.<br>
	 * @return 再起動の場合にtrue、それ以外にfalse
	 */
	private boolean isRestart() {
		boolean hasInit = false;
		// True only when a startup object exists and reports RESTART.
		SmartAppStartup startup = mService.getStartup();
		if (startup != null
				&& startup.getStartupState() == StartupState.RESTART) {
			hasInit = true;
		}
		return hasInit;
	}

	/**
	 * Connect接続状態判定.<br>
	 * @return 接続状態の場合にtrue、それ以外にfalse
	 */
	private boolean isConnectState() {
		boolean isConnect = false;

		SmartApp app = mService.getApp();
		isConnect = app.isConnectState();

		return isConnect;
	}
	/**
	 * プログラムをロードする.<br>
	 * @param progNo プログラム番号
	 * @return ロード結果
	 */
	private ParamSet loadProgram(int progNo) {
		Logger.i(TAG, "loadProgram:" + progNo);

		ParamSet result = null;
		// A failure to open is only printed; loading continues regardless.
		try {
			mProgramInfoManager.open();
		} catch (ProgramInfoException e1) {
			e1.printStackTrace();
		}

		// When the stored all-registration count no longer matches the store, no program is read;
		// the result then holds only PROGRAM_ALL_CHANGENUM_RESULT=true and no result code, number
		// or name, so callers must check for it.
		if(checkAllChangenum()==true){
			result = new ParamSet();
			result.putBoolean("PROGRAM_ALL_CHANGENUM_RESULT", true);
		}else {

			Bundle param = null;
			try {
				param = mProgramInfoManager.getParams(progNo);
			} catch (ProgramInfoException e) {
				e.printStackTrace();
			} finally {
				// close runs in finally so the open above is paired even when getParams throws.
				mProgramInfoManager.close();
			}
			// A slot without INFO_NAME is treated as empty and reported as RESULT_FAILURE.
			if (param == null || param.getString("INFO_NAME") == null) {
				Logger.e(TAG, "Can't get program info");
				result = createProgramResult(progNo, "",
						RESULT_FAILURE);
			} else {
				boolean isSetSuccess = false;
				Map<String, Object> jobData = null;
				String infoData = param.getString("INFO_DATA");
				if (infoData != null) {
					// ジョブ設定を反映する。
					Logger.d(TAG, "update job data");
					// INFO_DATA arrives as a JSON string and is decoded to a map before it is
					// applied and cached.
					jobData = GenericJsonDecoder.decodeToMap(infoData);
					isSetSuccess = mJobSetting.updateSettingData(jobData);
				}

				boolean isAddrSuccess = false;
				Map<String, Object> destData = null;
				if (mDestSetting != null) {
					// 宛先設定を反映する。
					String infoDest = param.getString("INFO_ADDRESS");
					if (infoDest != null) {
						Logger.d(TAG, "update address data");
						destData = GenericJsonDecoder.decodeToMap(infoDest);
						isAddrSuccess = mDestSetting.updateSettingData(destData, mService);
					}
				} else {
					isAddrSuccess = true;
				}

				String pgmName = param.getString("INFO_NAME");
				// The decoded maps are cached so loadProgramCache can reapply them without going
				// back to the store; INFO_DATA is stored even when null.
				Map<String, Object> cacheData
						= new HashMap<String, Object>();
				cacheData.put("INFO_NAME", pgmName);
				cacheData.put("INFO_DATA", jobData);
				// The generation number is stored only together with destination data, which is
				// why addressStatusChk removes cached entries that lack destinations whenever a
				// generation number is known.
				if (destData != null) {
					cacheData.put("INFO_DEST_DATA", destData);
					cacheData.put("INFO_GENERATION_NUM", mGenerationNum);
				}
				// The cache entry for this number is replaced even when applying it partly failed.
				mProgramCache.set(progNo, cacheData);

				int resultCode = getResultCode(
						isSetSuccess, isAddrSuccess);
				Logger.d(TAG, "Load program result code:" + resultCode);
				result = createProgramResult(progNo, pgmName, resultCode);
			}
		}
		return result;
	}

	/**
	 * 履歴データ反映処理.<br>
	 */
	private void registHistory() {
		// Any HistoryInfoException is logged and swallowed, so job start and job end handling
		// carries on.
		try {
			mHistoryInfoManager.open();
			mHistoryInfoManager.save();
			mHistoryInfoManager.close();
		} catch (HistoryInfoException e) {
			Logger.i(TAG, "Cannot save History");
			e.printStackTrace();
		}
	}

	/**
	 * ジョブ開始時の履歴への登録可否を返す.<br>
	 * <code>{@link HistoryInfoManager#save()}</code>にて登録する場合はtrue、それ以外にfalseを返す.<br>
	 * @return デフォルトはtrue
	 */
	protected boolean isRegistHistoryJobStart(){
		// By default every job start is recorded in history; subclasses override to opt out.
		return true;
	}

	/**
	 * ジョブ終了時の履歴への登録可否を返す.
	 * <p>
	 * <code>{@link HistoryInfoManager#save()}</code>にて登録する場合はtrue、それ以外にfalseを返す.<br>
	 * @param parameter ジョブ完了情報(スプーラ上のジョブ情報)
	 * @return デフォルトはfalse
	 */
	protected boolean isRegistHistoryJobEnd(ParamSet parameter){
		// By default job end is never recorded; subclasses may decide from the spooler job
		// information.
		return false;
	}

	/**
	 * プログラム呼び出しアプリ画面表示要求へロードしたプログラム情報を応答する.<br>
	 * @param progNo プログラム番号
	 * @param programName プログラム名称
	 * @param resultCode ロードしたプログラム情報適用結果
	 * @return アプリ画面表示要求応答(呼び出したプログラム番号、プログラム名称、ロードした結果)
	 */
	private ParamSet createProgramResult(int progNo, String programName,
			int resultCode) {
		// All three keys are always set; programName may be empty but the code and number are
		// always present.
		ParamSet result = new ParamSet();
		result.put(KEY_RESULT_CODE, resultCode);
		result.put(KEY_PROGRAM_NO, progNo);
		result.put(KEY_PROGRAM_NAME, programName);
		return result;
	}

	/**
	 * 結果コード取得.<br>
	 * @param jobResult ジョブ結果(ジョブ設定が成功した場合にtrue、それ以外にfalse)
	 * @param addrResult 宛先結果(宛先設定に成功した場合にtrue、それ以外にfalse)
	 * @return 結果コード
	 */
	private int getResultCode(boolean jobResult, boolean addrResult) {
		// Mapping: both true gives 0, only address failed gives 2, only settings failed gives 1,
		// both failed gives 3; RESULT_FAILURE is never produced here.
		int resultCode = RESULT_SUCCESS;
		if (jobResult) {
			if (!addrResult) {
				resultCode = RESULT_CANT_CALL_SOME_ADDRESS;
			}
		} else {
			if (addrResult) {
				resultCode = RESULT_CANT_CALL_SOME_SETTING;
			} else {
				resultCode = RESULT_CANT_CALL_SOME_SETTING_AND_ADDRESS;
			}
		}
		return resultCode;
	}

	/**
	 * Mapデータをエンコードする.
	 * @param data Mapデータ
	 * @return エンコードしたデータ(エンコードに失敗した場合には空のJsonを返す)
	 */
	private String encJsonData(Object data) {
		// "{}" is returned when encoding throws, so callers always get a JSON object string.
		String encData = "{}";
		try {
			encData = JsonUtils.getEncoder().encode(data);
		} catch (EncodedException e) {
			Logger.e(TAG, "Json encode error");
		}
		return encData;
	}

	/**
	 * コマンド処理.
	 *
	 * @param command 実行するコマンド
	 * @throws CommandControlException 実行中のコマンドでエラーが発生した際に通知される例外.
	 */
	@Override
	public void executeCommand(SmartAppCommand command)
			throws CommandControlException {
		// Only USING_COMMAND ids are routed to the state machines.
		if (USING_COMMAND.contains(command.getCommand())) {
			procEvent(command.getCommand(), command);
		}else if(SmartAppCmdId.REQUEST_CHECK_ALL_CHANGENUM == command.getCommand()){
			// The all-registration check needs the manager opened; close runs in finally, and the
			// result flag is added only when the count changed, never set to false.
			try{
				mProgramInfoManager.open();
				if(checkAllChangenum()==true) {
					command.getResults().putBoolean("PROGRAM_ALL_CHANGENUM_RESULT", true);
				}
			} catch (ProgramInfoException e) {
				e.printStackTrace();
			}finally{
				mProgramInfoManager.close();
			}
			return;
		}
	}

	/**
	 * イベント処理.
	 *
	 * @param event 呼び出すイベント
	 * @param param イベント実行結果の応答用パラメータ. 応答が必要な場合は
	 *        呼び出し側で用意したものを使用する.
	 */
	@Override
	public void onReceiveEvent(GenericId event, ParamSet param) {
		if (USING_EVENT.contains(event)) {
			// Exceptions from the state machines are logged and not rethrown to the event sender.
			try {
				procEvent(event, param);
			} catch (CommandControlException e) {
				Logger.e(TAG, "onReceiveEvent()");
			}
		}else if(SmartAppEventId.EVENT_NOTIFY_ADDRESSBOOK_RELOADED == event){
			// An address-book reload clears every program's destinations and updates the stored
			// count, with the manager opened around it.
			try {
				mProgramInfoManager.open();
				clearAllInfoAddress(mAllChangeNum);
			} catch (ProgramInfoException e) {
				e.printStackTrace();
			}finally{
				mProgramInfoManager.close();
			}
			return;
		}
	}

	/**
	 * イベント処理.
	 *
	 * @param event 呼び出すイベント
	 * @param param イベント実行結果の応答用パラメータ. 応答が必要な場合は
	 *        呼び出し側で用意したものを使用する.
	 * @throws CommandControlException 実行中のコマンドでエラーが発生した際に通知される例外.
	 */
	private void procEvent(GenericId event, Object param)
			throws CommandControlException {
		// Every routed event goes through all three machines in this order, each computing its own
		// next state from the same param; REQUEST_APPSTART can therefore trigger both a program
		// load and a history load writing into the same command results.
		mProgramState.set((ProgramState)
				StateUtils.procStateEvent(this, mProgramState.get(), event, param));
		mDefaultState.set((DefaultState)
				StateUtils.procStateEvent(this, mDefaultState.get(), event, param));
		mHistoryState.set((HistoryState)
				StateUtils.procStateEvent(this, mHistoryState.get(), event, param));
	}

	/**
	 * プログラム登録時のコールバック関数.
	 * <p><code>{@link ProgramInfoManager#regist()}</code>による
	 * 操作で実行された場合に呼び出される。
	 * @param progNo プログラム番号
	 * @param params 保存データ
	 */
	@Override
	public void onRegist(int progNo, Bundle params) {
		Logger.d(TAG, "onRegist:" + progNo);
		// Dropping the entry makes the next loadProgramCache miss instead of returning stale
		// settings.
		mProgramCache.delete(progNo);
		// When a count is tracked and the scan finds fewer than two named programs, the current
		// count is registered.
		if(mAllChangeNum != null){
			if(checkRegistProgramCnt(true)==false){
				try {
					mProgramInfoManager.registAllChangenum(mAllChangeNum);
				} catch (ProgramInfoException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	/**
	 * プログラム更新時のコールバック関数.
	 * <p><code>{@link ProgramInfoManager#update()}</code>による
	 * 操作で実行された場合に呼び出される。
	 * @param progNo プログラム番号
	 * @param params 保存データ
	 */
	@Override
	public void onUpdate(int progNo, Bundle params) {
		Logger.d(TAG, "onUpdate:" + progNo);
		// An update only invalidates the cached copy; the stored count is left as is.
		mProgramCache.delete(progNo);
	}
	/**
	 * プログラム削除時のコールバック関数.
	 * <p><code>{@link ProgramInfoManager#delete()}</code>による
	 * 操作で実行された場合に呼び出される。
	 * @param progNo プログラム番号
	 */
	@Override
	public void onDelete(int progNo) {
		Logger.d(TAG, "onDelete:" + progNo);
		// After dropping the cache entry, a tracked count is deleted from the store when the scan
		// finds no named program left.
		mProgramCache.delete(progNo);
		if(mAllChangeNum != null){
			if(checkRegistProgramCnt(false)==false){
				try {
					mProgramInfoManager.deleteAllChangenum();
				} catch (ProgramInfoException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * プログラム数チェック.
	 * <p>プログラム一覧情報を取得し、
	 * 登録されているプログラム数が規定数以上かチェックする.
	 * @param isRegist 登録の場合は true(2件以上), 削除の場合は false(1件以上)
	 * @return 規定数以上登録されている場合にtrue
	 */
	private boolean checkRegistProgramCnt(boolean isRegist) {

		int cnt = 0;
		boolean rtn = false;
		int maxCount = mProgramInfoManager.getSaveMaxNum();

		// Batches are sampled starting at 1 and stepping by maxCount/5; with maxCount 100 the
		// starts are 1, 21, 41, 61 and 81, and named bundles are counted across batches.
		for (int prgNo = 1; prgNo < maxCount; prgNo+=(maxCount/5)) {
			Bundle[] params = null;
			try {
				params = mProgramInfoManager.getParamsArray(prgNo,0);
			} catch (ProgramInfoException e) {
				e.printStackTrace();
				// A batch that fails to load is skipped and counting continues with the next
				// start.
				continue;
			}

			for(Bundle b : params){
				if(b.getString("INFO_NAME")!=null){
					cnt++;
				}
			}

			// Registration needs at least two named programs and deletion at least one; the loop
			// stops as soon as the threshold is reached.
			if(isRegist==true){
				if(2<=cnt){
					rtn = true;
					break;
				}
			}else{
				if(1<=cnt){
					rtn = true;
					break;
				}
			}
		}

		return rtn;
	}

	/**
	 * 全プログラムの宛先クリア処理.
	 * @param allChangenum 全登録数
	 */
	private void clearAllInfoAddress(String allChangenum) {
		// The whole cache is cleared first, since every cached destination is about to be emptied.
		mProgramCache.clear();

		try {
			// The stored count is refreshed before the slots are rewritten; a failure is only
			// printed.
			mProgramInfoManager.updateAllChangenum(allChangenum);
		} catch (ProgramInfoException e) {
			e.printStackTrace();
		}

		// Slots 1 to getSaveMaxNum inclusive are visited; a slot that fails to load is skipped.
		for (int prgNo = 1; prgNo < mProgramInfoManager.getSaveMaxNum() + 1; prgNo++) {
			Bundle oldParam = null;
			try {
				oldParam = mProgramInfoManager.getParams(prgNo);
			} catch (ProgramInfoException e) {
				e.printStackTrace();
				continue;
			}
			if (oldParam == null) {
				// プログラムなし
			} else if (oldParam.getString("INFO_NAME") == null) {
				// プログラムなし
			} else {
				// 宛先を空にして更新
				Bundle newParam = new Bundle();
				// The update bundle carries only INFO_ADDRESS, set to an empty string.
				newParam.putString("INFO_ADDRESS", "");
				try {
					mProgramInfoManager.update(prgNo, newParam);
				} catch (ProgramInfoException e) {
					e.printStackTrace();
				}
			}
		}
		// The end event is sent after every slot has been processed, even if some updates failed.
		mService.notifyEvent(SmartAppEventId.EVENT_NOTIFY_ADDRESSBOOK_RELOADED_END, null);
	}

	/**
	 * 全登録数チェック処理.
	 * Systemより取得した全登録数が変化したかチェックする.
	 */
	private boolean checkAllChangenum(){
		boolean retParam = false;
		// Expects the manager already opened by the caller; with no tracked count it returns false
		// without touching the store.
		if(null != mAllChangeNum){
			Bundle checkAll = null;

			try {
				checkAll = mProgramInfoManager.getAllChangenum();
				if(null != checkAll){
					String checkAllChangenum = (String) checkAll.get("ALL_CHANGENUM");
					// Any difference, including a stored value of null, reports a change.
					if(!(mAllChangeNum.equals(checkAllChangenum))){
						retParam = true;
					}
				}else{
					// When nothing is stored yet but at least one program exists, the current
					// count is registered and false is returned.
					if(checkRegistProgramCnt(false)==true){
						mProgramInfoManager.registAllChangenum(mAllChangeNum);
					}
				}
			} catch (ProgramInfoException e) {
				e.printStackTrace();
			}
		}
		return retParam;
	}

	/**
	 * 履歴をロードする.
	 * <p>ジョブ履歴を反映する際、履歴情報をアプリケーションに反映するように実装する
	 * @param jobData ジョブデータ
	 * @return ロード結果. 正常時は0
	 */
	protected abstract int loadHistory(String jobData);

	/**
	 * プログラム呼び出し処理状態一覧.<br>
	 */
	public static enum ProgramState implements SmartAppState {
		/** 初期化状態*/
		INITIALIZE {
			// Only REQUEST_APPSTART leaves INITIALIZE, moving to IDLE; other events take the
			// shared default, which returns null.
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
					throws CommandControlException {
				SmartAppState nextState = null;
				if (event == SmartAppCmdId.REQUEST_APPSTART) {
					// 正常に起動したので遷移する。
					nextState = ProgramState.IDLE;
				} else {
					nextState = super.getNextState(func, event, param);
				}
				return nextState;
			}
		},
		/** アイドリング状態*/
		IDLE {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
					throws CommandControlException {
				SmartAppModeSave self = (SmartAppModeSave)func;
				SmartAppState nextState = null;
				// Offline changes, app start and config changes are handled here; an auth change
				// clears the whole cache before taking the shared default.
				if (event == SmartAppEventId.EVENT_CHANGE_OFFLINEMODE) {
					nextState = onChangeOfflineMode(self, (ParamSet)param);
				} else if (event == SmartAppCmdId.REQUEST_APPSTART) {
					nextState = onRequestAppStart(self, (SmartAppCommand)param);
				} else if(event == SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO){
					// A config change prunes cache entries from another generation and keeps the
					// state.
					self.addressStatusChk();
					nextState = this;
				} else if(event == SmartAppEventId.EVENT_CHANGE_AUTH_STATE){
					self.mProgramCache.clear();
					nextState = super.getNextState(func, event, param);
				}else {
					nextState = super.getNextState(func, event, param);
				}
				return nextState;
			}

			private SmartAppState onChangeOfflineMode(
					SmartAppModeSave self, ParamSet params) {
				SmartAppState nextState = null;
				// Only a switch back online prunes the cache and returns IDLE; otherwise null is
				// returned.
				if (SmartAppSystem.isChangeOnline(params)) {
					self.addressStatusChk();
					nextState = ProgramState.IDLE;
				}
				return nextState;
			}

			private SmartAppState onRequestAppStart(
					SmartAppModeSave self, SmartAppCommand command) {
				SmartAppState nextState = null;

				// 起動時、前回終了時点の保持プログラム番号を読み出す.
				ParamSet params = command.getParams();
				// Without a boot bundle or a PROGRAM_NO key the method returns null and nothing is
				// loaded.
				Bundle info = params.getBundle(SmartAppCmdId.KEY_BOOT_PARAMS);
				if (info != null) {
					if (info.containsKey(PARAM_PROGRAM_NO)) {
						// プログラムをロード しに行く
						if (!self.isLoaded()) {
							nextState = ProgramState.IDLE;
						} else if(self.isConnectState()){
							// A missing number reads as 0.
							int progNo = info.getInt(PARAM_PROGRAM_NO, 0);
							Logger.i(TAG, "Load program no:" + progNo);

							ParamSet result = self.loadProgram(progNo);

							ParamSet returnParams= command.getResults();
							// The load result is nested in the command results under
							// KEY_LOAD_PROGRAM_RESULT.
							returnParams.put(SmartAppCmdId.KEY_LOAD_PROGRAM_RESULT, result);

							Logger.i(TAG, "Load program result:" + result);
							nextState = ProgramState.IDLE;
						} else {
							// フェーズ-3 or 再起動時の呼び出しの場合は、Connect後に読み出すので呼び出し情報をメモる.
							self.mCallProgramNo = info.getInt(PARAM_PROGRAM_NO, 0);
							// The program number saved in mCallProgramNo is loaded by RUNNING once
							// an app-state change finds a Connect state.
							nextState = ProgramState.RUNNING;
						}
					}
				}
				return nextState;
			}
		},
		/*** ロード処理実行中の状態 */
		RUNNING {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
					throws CommandControlException {
				SmartAppModeSave self = (SmartAppModeSave)func;
				SmartAppState nextState = null;
				// In RUNNING, app-state changes attempt the deferred load; offline, config and
				// auth events mirror IDLE's handling.
				if (event == SmartAppEventId.EVENT_CHANGE_APPSTATE) {
					nextState = onChangeAppState(self, (ParamSet)param);
				} else if (event == SmartAppEventId.EVENT_CHANGE_OFFLINEMODE) {
					nextState = onChangeOfflineMode(self, (ParamSet)param);
				} else if(event == SmartAppEventId.EVENT_CHANGE_CONFIG_CHANGE_APPINFO){
					self.addressStatusChk();
					nextState = this;
				} else if(event == SmartAppEventId.EVENT_CHANGE_AUTH_STATE){
					self.mProgramCache.clear();
					nextState = super.getNextState(func, event, param);
				} else {
					nextState = super.getNextState(func, event, param);
				}
				return nextState;
			}

			private SmartAppState onChangeAppState(
					SmartAppModeSave self, ParamSet params) {
				SmartAppState nextState = null;
				// While not connected null is returned and the number stays saved; once connected
				// the load runs and the machine returns to IDLE.
				if(self.isConnectState()){
					ParamSet result = self.loadProgram(self.mCallProgramNo);
					// The result goes into the event's param under LOAD_PROGRAM_RESULT, not into a
					// command result.
					params.put("LOAD_PROGRAM_RESULT", result);
					Logger.i(TAG, "Load program result in fast:" + result);
					nextState = ProgramState.IDLE;
				}
				return nextState;
			}

			private SmartAppState onChangeOfflineMode(
					SmartAppModeSave self, ParamSet params) {
				SmartAppState nextState = null;
				if (SmartAppSystem.isChangeOnline(params)) {
					self.addressStatusChk();
					// Going online prunes the cache but keeps the load pending in RUNNING.
					nextState = ProgramState.RUNNING;
				}
				return nextState;
			}
		};

		/**
		 * Shared fallback for every constant: null, whose meaning is left to
		 * StateUtils.procStateEvent.
		 */
		@Override
		public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
				throws CommandControlException {
			// 何もしない.
			return null;
		}

		@Override
		public void entry(SmartAppFunction func, Object param) {
			// 何もしない.
		}

		@Override
		public void exit(SmartAppFunction func, Object param) {
			// 何もしない.
		}
	}

	/**
	 * 待受画面設定デフォルトボタン処理状態一覧.
	 */
	public static enum DefaultState implements SmartAppState {
		/** アイドリング状態*/
		IDLE {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
					throws CommandControlException {
				SmartAppModeSave self = (SmartAppModeSave)func;

				// Every event reaching this machine returns IDLE; set and reset act only when
				// connected and the app is loaded.
				if (self.isConnectState()) {	// 接続チェック.
					if (!self.isLoaded()) {
						// アプリ状態チェック.
						// 未初期化の場合は起動直後のため、待受画面の設定状態は取得できないため除外する.
					} else {
						if (event == SmartAppCmdId.REQUEST_DEFAULT_SET) {
							// デフォルトセットを入力応答に反映
							boolean isSetSuccess = self.mJobSetting.setInitSettingByCurrent();
							SmartAppCommand command = (SmartAppCommand)param;
							ParamSet returnParams = command.getResults();
							returnParams.put("RESULT", isSetSuccess);
						} else if (event == SmartAppCmdId.REQUEST_DEFAULT_RESET) {
							// デフォルトリセットを入力応答に反映
							boolean isSetSuccess = self.mJobSetting.setInitSettingByFactory();
							SmartAppCommand command = (SmartAppCommand)param;
							ParamSet returnParams = command.getResults();
							returnParams.put("RESULT", isSetSuccess);
						}
					}
				}
				return IDLE;
			}
		};

		@Override
		public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
				throws CommandControlException {
			// 何もしない.
			return null;
		}

		@Override
		public void entry(SmartAppFunction func, Object param) {
			// 何もしない.
		}

		@Override
		public void exit(SmartAppFunction func, Object param) {
			// 何もしない.
		}
	}

	/**
	 * 履歴データ反映処理状態一覧.
	 */
	public static enum HistoryState implements SmartAppState {
		/** アイドリング状態*/
		IDLE {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
					throws CommandControlException {
				SmartAppModeSave self = (SmartAppModeSave)func;
				SmartAppState nextState = null;

				// On app start, a boot bundle carrying PARAM_INFO_JOB_DATA triggers a history
				// load; without it the shared default applies.
				if (event == SmartAppCmdId.REQUEST_APPSTART) {
					// 起動時の履歴
					SmartAppCommand command = (SmartAppCommand) param;
					Bundle info = command
							.getParams()
							.getBundle(SmartAppCmdId.KEY_BOOT_PARAMS);
					if (info == null) {
						nextState = super.getNextState(func, event, param);
					} else {
						String jobData = info
								.getString(PARAM_INFO_JOB_DATA);
						if (jobData == null) {
							// 履歴以外の場合は終了.
							nextState = super.getNextState(func, event, param);
						} else if (!self.isLoaded()) {
							// アプリ状態チェック.
							// 未初期化の場合は起動直後のため、履歴をロードしない.
							nextState = HistoryState.IDLE;
						} else {
							if (self.isConnectState()) {
								// When connected the history is applied immediately and its code
								// written under KEY_LOAD_HISTORY_RESULT.
								int result = self.loadHistory(jobData);

								ParamSet returnParams= command.getResults();
								returnParams.putInt(SmartAppCmdId.KEY_LOAD_HISTORY_RESULT,result);

								nextState = HistoryState.IDLE;
							} else {
								// Otherwise the job data is saved for RUNNING to apply after
								// Connect.
								self.mCallHistoryData = jobData;
								nextState = HistoryState.RUNNING;
							}
						}
					}
				} else if (event == SmartAppEventId.EVENT_NOTIFY_JOBSTART) {
					// Job start and job end record history only when the subclass hooks allow it;
					// both keep the state IDLE.
					if(self.isRegistHistoryJobStart()) {
						// 履歴反映
						self.registHistory();
					}
					nextState = HistoryState.IDLE;
				} else if (event == SmartAppEventId.EVENT_NOTIFY_JOBEND) {
					// For job end the param must be a ParamSet holding the spooler job information
					// passed to the hook.
					if(self.isRegistHistoryJobEnd((ParamSet)param)){
						// 履歴反映
						self.registHistory();
					}
					nextState = HistoryState.IDLE;
				} else {
					nextState = super.getNextState(func, event, param);
				}
				return nextState;
			}
		},
		/** 履歴データ取得処理実行中の状態 */
		RUNNING {
			@Override
			public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
					throws CommandControlException {
				SmartAppModeSave self = (SmartAppModeSave)func;

				SmartAppState nextState = null;
				// The saved job data is applied on an app-state change only when connected; other
				// cases take the shared default.
				if (event == SmartAppEventId.EVENT_CHANGE_APPSTATE
						&& self.isConnectState()) {
					// 履歴を挿入する。
					int result = self.loadHistory(self.mCallHistoryData);

					ParamSet params = (ParamSet)param;
					// The code goes into the event's param under LOAD_HISTORY_RESULT before
					// returning to IDLE.
					params.putInt("LOAD_HISTORY_RESULT", result);

					nextState = IDLE;
				} else {
					nextState = super.getNextState(func, event, param);
				}
				return nextState;
			}
		};

		@Override
		public SmartAppState getNextState(SmartAppFunction func, GenericId event, Object param)
				throws CommandControlException {
			// 何もしない.
			return null;
		}

		@Override
		public void entry(SmartAppFunction func, Object param) {
			// 何もしない.
		}

		@Override
		public void exit(SmartAppFunction func, Object param) {
			// 何もしない.
		}
	}
}
