package jp.co.velralio.advop.smartapp.ui;

import android.view.View;
import android.widget.EditText;

import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppService;

/**
 * Host-side contract implemented by the activity; fragments use it to register for, send and
 * receive events and to reach shared UI services. The FRAGMENT_ strings are fragment tags for the
 * progress and waiting dialogs, so each must stay unique among tags used in the same fragment
 * manager. Calls such as setTouchable and setMultiTouchable are ordered: multi-touch only takes
 * effect once touch is enabled.
 */
public interface UIManager {
	static final String FRAGMENT_PROGRESS = "smartapp.progress";

	// 宛先処理中ダイアログ
	public static final String FRAGMENT_DEST_PROCESSING = "smartapp.destProcessing";

	// しばらくお待ちくださいダイアログ
	public static final String FRAGMENT_PLEASEWAIT = "smartapp.pleasewait";

	// アドレス帳クリア待ちダイアログ
	public static final String FRAGMENT_WAIT_CLEAR_ADDRESS = "smartapp.waitClearAddress";

	/**
	 * A receiver gets only events whose action its filter matches; SmartAppFragment registers once
	 * in onAttach.
	 */
	void registerUIEventReceiver(UIEventReceiver receiver,
			UIEventFilter filter);

	/**
	 * Must be called before the receiver goes away, as SmartAppFragment does in onDetach, so no
	 * events reach a detached fragment.
	 */
	void unregisterUIEventReceiver(UIEventReceiver receiver);

	void sendUIEvent(UIEvent event);

	void setViewEnabled(View view, boolean enable);

	/**
	 * Returns the last touch coordinates as a float array; the element layout is defined by the
	 * implementation.
	 */
	float[] getTouchLocation();

	/**
	 * タッチ可能/不可を設定する。連続するタッチを防ぐために使ってもいい。
	 * 
	 * @param enableFlag
	 *            false:不可、true:可
	 */
	void setTouchable(boolean enableFlag);

	/**
	 * 長押しした時点でも動かすためにタッチ可能/不可を設定する。
	 * 
	 * @param enableFlag
	 *            false:不可、true:可
	 */
	void setTouchableLong(boolean enableFlag);

	/**
	 * マルチタッチ可能/不可を設定する。マルチタッチを可能にしたい場合に使う。
	 * タッチ禁止の場合は関係なくなるので、setTouchable()で有効にしてから本メソッドで設定する。
	 * 
	 * @param enableFlag
	 *            false:不可、true:可
	 */
	void setMultiTouchable(boolean enableFlag);

	/**
	 * タッチ許可／不許可を取得する
	 * 
	 * @return タッチ許可／不許可
	 */
	boolean isTouchable();

	/*
	 * Toastを表示
	 * 
	 * @param text
	 *            表示したい文字列
	 * 
	 * @param duration
	 *            表示時間
	 */
	void showToast(String text, int duration);

	/*
	 * Toastを表示
	 * 
	 * @param textId テキストid
	 * 
	 * @param duration 表示時間
	 */
	void showToast(int textId, int duration);

	/**
	 * ソフトウェアキーボードを表示する
	 *
	 * @param view
	 *            SKB対象となるEditText
	 * @param aboveView
	 *            SKB対象TextViewが開示されているFragmentのRootView
	 */
	void openSkb(EditText view, View aboveView);

	/**
	 * ソフトウェアキーボードを表示する
	 *
	 * @param view
	 *            SKB対象となるEditText
	 * @param aboveView
	 *            SKB対象TextViewが開示されているFragmentのRootView
	 * @param extraDyOffset
	 *            EditTextがキーボードに隠れて見えない時に調整する値<br>
	 *            ex)見えない分だけ上にズラしたい時は負の値を指定する
	 */
	void openSkb(EditText view, View aboveView, Integer extraDyOffset);

	/**
	 * ソフトウェアキーボードを表示する
	 *
	 * @param view
	 *            SKB対象となるEditText
	 * @param aboveView
	 *            SKB対象TextViewが開示されているFragmentのRootView
	 * @param extraDyOffset
	 *            EditTextがキーボードに隠れて見えない時に調整する値<br>
	 *            ex)見えない分だけ上にズラしたい時は負の値を指定する
	 * @param isExternalKeyboard
	 *            外部キーボードで入力する場合、入力欄の一部にカーソルを表示させないようにするか<br>
	 *            true,外部キーボードを利用する <br>
	 *            false,SKBを移動しない
	 */
	void openSkb(EditText view, View aboveView, Integer extraDyOffset,
			boolean isExternalKeyboard);

	/**
	 * ソフトウェアキーボードを非表示にする
	 */
	void closeSkb();

	/**
	 * ソフトウェアキーボードの表示状態を取得する
	 *
	 * @return 表示状態
	 */
	boolean isOpenSkb();

	/** ダイアログを出しているかどうか */
	boolean isShowDialog();

	/**
	 * SmartAppApplicationインスタンスを取得する。
	 * 
	 * @return SmartAppApplicationインスタンス
	 */
	SmartAppApplication getSmartAppApplication();

	/**
	 * オプションメニューを表示する(画面左下のボタンが見える状態にする)
	 */
	void showOptionMenu();

	/**
	 * オプションメニューを非表示にする
	 */
	void hideOptionMenu();

	/**
	 * オプションメニューの表示を更新する
	 */
	void upDateOptionMenu();

	/**
	 * SmartAppServiceインスタンスを取得する。
	 *
	 * @return SmartAppServiceインスタンス
	 */
	SmartAppService getAppService();

	/**
	 * エディットテキストに対するDoneボタン押下通知
	 */
	void notifyEditorActionDone();

}
