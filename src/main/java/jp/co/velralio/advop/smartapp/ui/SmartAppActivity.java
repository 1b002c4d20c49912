/*
 * Base activity that routes UI events to registered receivers, drives the soft keyboard through an
 * SkbManager and keeps an app-wide touch lock. sendUIEvent delivers each event to every receiver
 * whose filter matches. This activity is one of those receivers when getActions is non-null, and
 * it forwards the event to the subclass's getActionReceiver. Some screen, popup and dialog events
 * then recompute the top fragment's back-key state and send it as a command to the app service.
 * The back-key enable flag is read once from another package's preferences in onCreate, and a
 * SettingsEventReceiver listener can update it. Opening the keyboard stops the reset timer and
 * closing restarts it, while outside touches and onPause fire the editor's done action.
 */
package jp.co.velralio.advop.smartapp.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppReset;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.common.FragmentSlider;
import jp.co.velralio.advop.smartapp.ui.common.ProgramFragment;
import jp.co.velralio.advop.smartapp.ui.widget.SingleTouchFrameLayout;
import jp.co.velralio.advop.ssdk.function.common.impl.SettingsEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.SettingsEventReceiver;

/**
 * このアプリケーションで表示するすべてのActivityのベースとするクラス.<br>
 * SmartSDKより提供されるアプリを開発する際に、UIの部品を使用するためには<br>
 * このクラスを継承して実装する事.
 *
 */
public abstract class SmartAppActivity extends Activity
        implements UIManager, UIEventReceiver {
    private static final String TAG = "SS:UI:SmrtAppAct";

	/**
	 * 登録された UIEventReceiver, UIEventFilter を保持
	 */
	private Map<UIEventReceiver, UIEventFilter> mUIEventReceivers =
	                             new HashMap<UIEventReceiver, UIEventFilter>();
    private boolean mIsBackkeyEnabled;
	private SettingsEventReceiver mSettingsEvenResceiver = null;
	
	/**
	 * 画面タッチの禁止状態
	 * コントロール外でキーボードの非表示にした時、対応するタッチイベントまで待つ。
	 * last Down/Up eventを見失った場合のセーフティで、対応していたViewのDown/Upが
	 * 一定時間待っても来なければ、無効化状態を解除する。
	 */
	private boolean mIsTouchable = true;
	/**
	 * Uptime deadline after which isTouchable lifts the lock; Long.MAX_VALUE means there is no
	 * deadline and 0 means unlocked.
	 */
	private long mTouchLockTime = 0;
	 /** Timeout to reenable inside touch event after disabling it. **/
	private static long TOUCH_LOCK_TIMEOUT = 2000;
	
    // SKB
    private SkbManager mSkbManager;
    /**
     * Tags of root fragments, checked in registration order by the back-key logic; the first tag
     * with a showing child fragment decides the result.
     */
    private ArrayList<String> fragmentTag = new ArrayList<String>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This manager is separate from the one inside any SkbBlueDialog, so each tracks its own
		// keyboard state.
		mSkbManager = new SkbManager(getSystemService(Context.INPUT_METHOD_SERVICE));

		// アクションとUIEventReceiverを登録
		UIEventFilter filter = new UIEventFilter();
		// 自分が必要とするアクションを登録
		GenericId[] actions = getActions();
		// If getActions returns null, the activity is never registered, so sendUIEvent never
		// reaches its onReceiveUIEvent.
		if (actions != null) {
			for (GenericId action: actions) {
				filter.addAction(action);
			}
			registerUIEventReceiver(this, filter);
		}
		mSettingsEvenResceiver = new SettingsEventReceiver();
		mSettingsEvenResceiver.setSettingsEventListener(new SettingsEventListener() {

			@Override
			public void onBackkeyEnableChange(boolean enable) {
				
				mIsBackkeyEnabled = enable;
			}
		});
		try {
			// Reads the ENABLE flag, defaulting to false when it is missing, and also falls back
			// to false when the package cannot be found.
			mIsBackkeyEnabled = createPackageContext("jp.co.velralio.advop.settings2",
									Context.CONTEXT_RESTRICTED)
									.getSharedPreferences("world_read_shared", Context.MODE_WORLD_READABLE)
									.getBoolean("ENABLE", false);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(TAG, e.getLocalizedMessage());
			mIsBackkeyEnabled = false;
		}
	}
	
	public boolean getBackkeySetting() {
		return mIsBackkeyEnabled;
	}
	
	@Override
	protected void onDestroy() {
		// 登録したRecieverを解除
		unregisterUIEventReceiver(this);
		
		super.onDestroy();
	}

	@Override
	public void registerUIEventReceiver(UIEventReceiver receiver, UIEventFilter filter) {
		mUIEventReceivers.put(receiver, filter);
	}

	@Override
	public void unregisterUIEventReceiver(UIEventReceiver receiver) {
		// onDestroy calls this to drop the activity's own registration.
		mUIEventReceivers.remove(receiver);
	}

	@Override
	public void sendUIEvent(UIEvent event) {
		// 登録されたReceiverにイベントを送る
		UIEventReceiver[] receivers = mUIEventReceivers.keySet().toArray(
				new UIEventReceiver[mUIEventReceivers.size()]);
		for (UIEventReceiver receiver: receivers) {
			// The filter is looked up again on each pass, so a receiver removed during delivery
			// gets null and is skipped.
			UIEventFilter filter = mUIEventReceivers.get(receiver);
			// 自分が必要とするIDかどうか判定
			if (filter != null && filter.match(event)) {
				// 受け取ったIDに対応する処理を呼ぶ
				receiver.onReceiveUIEvent(event);
			}
		}
		
		//バックキー有効無効
		GenericId action = event.getAction();
		// For these five actions, once every matching receiver has run, the back-button state is
		// recomputed and sent.
		if (UIEventId.UIEVENT_SHOW_BASE_SETTING == action || UIEventId.UIEVENT_CLOSE_SCREEN == action
				|| UIEventId.UIEVENT_SHOW_POPUPWINDOW == action
				|| UIEventId.UIEVENT_CLOSE_POPUPWINDOW == action
				|| UIEventId.UIEVENT_CLOSE_DIALOG_COMPLETE == action) {
			execChangeEnableBackButtonCommand();
		}
	}
	
    /**
     * SmartAppApplicationオブジェクトを提供する.
     * @return SmartAppApplicationオブジェクト
     */
	@Override
    public SmartAppApplication getSmartAppApplication() {
		return (SmartAppApplication)getApplication();
	}
    
	/**
	 * 受信した {@link UIEvent} を処理する.<br>
	 * <p>
	 * アプリを実装する際に UIEvent を受け取る処理を実装する際に Override します。<br>
	 * この処理を実装した場合、自身の {@link GenericId}を getActions メソッドで返し、<br>
	 * HeaderButton などを実装した場合はその Action の GenericId にクリックされた時に送信する.
	 * </p>
	 * <pre class="prettyprint">
	 * // UIEventIdsを実装し、onReceiveUIEventにて処理する場合.
	 * ...
	 * &#64;Override
	 * protected UIEventReceiver getActionReceiver(GenericId id) {
	 *     if (id.equals(UIEventIds.ID_OK)) {
	 *         return mHeaderOnReceiver;
	 *     } else if (id.equals(UIEventIds.ID_CANCEL)) {
	 *         return mHeaderOnReceiver;
	 *     }
	 *     // 受信が不要な場合はnullを返す.
	 *     return null;
	 * HeaderOnReceiver mHeaderOnReceiver = new HeaderOnReceiver() {
	 *     &#64;Override
	 *     public void onReceiveUIEvent(UIEvent event) {
	 *         // 処理を実装します.
	 *     }
	 * }
	 * </pre>
	 * @param event 受信するUIEvent
	 */
    @Override
	public void onReceiveUIEvent(UIEvent event){
		// The subclass picks the handler, and a null result means the action is ignored.
		UIEventReceiver r = getActionReceiver(event.getAction());
		if(r != null){
			r.onReceiveUIEvent(event);
		}
	}

	/**
	 * アプリが使用する{@link GenericId}を返す.<br>
	 *
	 * <pre class="prettyprint">
	 * // UIEventIds内に実装した例.
	 * &#64;Override
	 * protected GenericId[] getActions() {
	 *     return new GenericId[] {
	 *                     UIEventIds.ACTION_OK,
	 *                     UIEventIds.ACTION_CANCEL
	 *         };
	 *     }
	 * </pre>
	 * @return 受信する{@link GenericId}リスト.
	 */
    protected abstract GenericId[] getActions();


	/**
	 * GenericIdに対応するUIEventReceiverを返す.<br>
	 *
	 * @param action 受信する {@link GenericId}
	 * @return 引数に対応する{@link UIEventReceiver}
	 */
	protected abstract UIEventReceiver getActionReceiver(GenericId action);
	
	/**
	 * Viewの有効化無効化を設定する.<br>
	 *
	 * @param view  有効化無効化するview
	 * @param enabled  true(有効) false(無効)
	 */
    @Override
	public void setViewEnabled(View view, boolean enabled) {
    	if (view == null) {
    		return;
    	}
    	// ボタンの場合で無効化する場合は，先に押下状態を解除
    	if (view.isPressed() && !enabled) {
    		view.setPressed(false);
    	}
    	// 有効無効
        view.setEnabled(enabled);
        // 選択中の場合は無効化してもalphaを変えない
        if (!enabled && !view.isSelected()) {
            view.setAlpha(0.3F);
        } else {
            view.setAlpha(1.0F);
        }
    }

	/**
	 * アプリ全体のタッチ状態を設定する.
	 * 
	 * @param isEnable タッチ状態
	 */
	@Override
	public void setTouchableLong(boolean isEnable) {
		Logger.d(TAG, "setTouchableLong:" + isEnable);
 		mIsTouchable = isEnable;
 		// With a Long.MAX_VALUE deadline, isTouchable never times out; only a later call with true
 		// ends the lock.
 		if (isEnable == false) {
 			// disabling, without time out(means forever)
 			mTouchLockTime = Long.MAX_VALUE;
 		} else {
 			mTouchLockTime = 0;
 		}
	}

	/**
	 * アプリ全体のタッチ状態を設定する.
	 * 
	 * @param isEnable タッチ状態
	 */
	@Override
	public void setTouchable(boolean isEnable) {
		Logger.d(TAG, "setTouchable:" + isEnable);
		
		mIsTouchable = isEnable;
		if (isEnable == false) {
			// disabling, with time out:
			// Activity will remain disabled, until setTouchable(true) is called,
			// but no more than specified limit.
			// This is a failsafe in the case if we for some reason miss last Down/Up event, and don't reenable
			// touch, this will lead to UI freeze.
			mTouchLockTime = SystemClock.uptimeMillis() + TOUCH_LOCK_TIMEOUT;
		} else {
			mTouchLockTime = 0;
		}
	}

	/**
	 * アプリ全体のタッチ状態を取得する.
	 * 
	 * @return タッチ状態
	 */
	@Override
	public boolean isTouchable() {

		if ((mIsTouchable == false)) {
			long now = SystemClock.uptimeMillis();
			// The lock is lifted lazily, only when this is queried; until then mIsTouchable stays
			// false however long ago the deadline passed.
			if (now > mTouchLockTime) {
				// Timed out! Reenabling touch
				Logger.i(TAG, "Fail safe: unlock touch");
				mIsTouchable = true;
			}
		}
		return mIsTouchable;
	}

	/**
	 * アプリ全体でのマルチタッチ状態を設定する.
	 * @param isEnable マルチタッチ状態
	 */
	@Override
	public void setMultiTouchable(boolean isEnable) {
		Logger.d(TAG, "setMultiTouchable:" + isEnable);
		
		// Delegates to a static setting on SingleTouchFrameLayout rather than to any state of this
		// activity.
		SingleTouchFrameLayout.setMultiTouchable(isEnable);
	}
	    /**
     * ソフトウェアキーボードの表示状態を返す．
     */
    @Override
    public boolean isOpenSkb() {
        return mSkbManager.isOpenSkb();
    }
    
    @Override
    public void closeSkb() {
        // The reset timer is restarted even when no keyboard was open, because askCloseSkb does
        // nothing in that case.
        mSkbManager.askCloseSkb();
        
        SmartAppService appService = getAppService();
        SmartAppReset appReset = appService.getAppReset();
        appReset.startTimer(SmartAppReset.ResetStopReason.SKB_EXEC);
    }

    /**
     * ソフトウェアキーボードを開く．
     * @param edit ソフトウェアキーボード表示対象のテキストエディットボックス
     */
    @Override
    public void openSkb(EditText edit, View targetView, Integer inputType) {
        // The reset timer is stopped even if the manager skipped the open because edit was null or
        // already open.
        mSkbManager.askOpenSkb(edit, targetView, inputType);
        
        SmartAppService appService = getAppService();
        SmartAppReset appReset = appService.getAppReset();
        appReset.stopTimer(SmartAppReset.ResetStopReason.SKB_EXEC);
    }
    /**
     * ソフトウェアキーボードを開く．
     * @param edit
     */
    @Override
    public void openSkb(EditText edit,View targetView) {
        mSkbManager.askOpenSkb(edit,targetView,null);
        
        SmartAppService appService = getAppService();
        SmartAppReset appReset = appService.getAppReset();
        appReset.stopTimer(SmartAppReset.ResetStopReason.SKB_EXEC);
    }
    @Override
    public void openSkb(EditText edit, View targetView, Integer inputType, boolean isClearInputType) {
        mSkbManager.askOpenSkb(edit, targetView, inputType,isClearInputType);

        SmartAppService appService = getAppService();
        SmartAppReset appReset = appService.getAppReset();
        appReset.stopTimer(SmartAppReset.ResetStopReason.SKB_EXEC);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        // Unlike SkbBlueDialog, this records the outside touch and fires the done action but still
        // dispatches the event normally.
        if (isOpenSkb() && !mSkbManager.isInsideTargetView(ev)) {
            mSkbManager.setTouchLocation(ev.getRawX(), ev.getRawY());
            notifyEditorActionDone();
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * 処理を行うActivityがトップに無い場合，Activity.onPause()で代替する
     */
    @Override
    protected void onPause() {
        Logger.d(TAG, "onPause");
        // Fires the done action before the activity pauses, so editing ends when the activity is
        // no longer on top.
        notifyEditorActionDone();
        super.onPause();
    }
    @Override
    public void notifyEditorActionDone() {
        mSkbManager.notifyEditorActionDone();

    }
    
    /**
     * タッチイベントの後始末を行うとは思えないので，Actionイベントだけを行い
     * そのまま上位にイベントを流す
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        
        // Only ACTION_DOWN is intercepted; the matching key-up events go straight to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
        	switch (event.getKeyCode()) {
	        	case KeyEvent.KEYCODE_MENU:
					// Buzzer 0 sounds on every menu key press. With the keyboard open, the key
					// ends editing and is consumed; otherwise it falls through to super.
					Buzzer.onBuzzer(0);
					if(isOpenSkb()) {
						this.notifyEditorActionDone();
						return true;
					}
					break;
	        	case KeyEvent.KEYCODE_DPAD_UP:
	        	case KeyEvent.KEYCODE_DPAD_DOWN:
	        		if(isOpenSkb()) {
	        			// With the keyboard open, DPAD up and down return false without calling
	        			// super, so the window's views never receive them.
	        			return false;
	        		}
	        		break;
        	}
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public void  onBackPressed() {
    	// super.onBackPressed is never called, so back never finishes the activity here. Buzzer 1
    	// sounds when back is disabled or when no registered fragment is showing.
    	if (mIsBackkeyEnabled) {
    		if (!performBackkeyClickInTopFragment()) {
    			Buzzer.onBuzzer(1);
    		} 
    	} else {
    		Buzzer.onBuzzer(1);
    	}
		
    	return;
    }
    public void setVisibleOptionMenu(boolean visible) {
		Window window = getWindow();
		if(window != null) {
			try {
				try {
					// The flag constant is looked up by reflection; if the field is absent or
					// inaccessible, the exception is swallowed and the window is left unchanged.
					int flag = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null);
					if (visible) {
						window.addFlags(flag);
					} else {
						window.clearFlags(flag);
					}
				} catch (IllegalArgumentException ex) {
				}
			} catch (IllegalAccessException e) {
			} catch (NoSuchFieldException e) {
			}
		}
	}
	@Override
	public void showToast(String text, int duration) {
		LayoutInflater inflater = getLayoutInflater();
		View toastView = inflater.inflate(R.layout.smartapp_toast, null);
		LayoutUtil.changeRtlLayout(toastView.findViewById(R.id.toast_text));
		((TextView) toastView.findViewById(R.id.toast_text)).setText(text);
		Toast toast = new Toast(SmartAppActivity.this);
		toast.setView(toastView);
		// The toast is placed at the top-start corner with zero offsets.
		toast.setGravity(Gravity.TOP | Gravity.START, 0, 0);
		toast.setDuration(duration);
		toast.show();
	}
	@Override
	public void showToast(int stringid,int duration) {
		CharSequence text = getText(stringid);
		if(text != null) {
			showToast(text.toString(), duration);
		}
	}
	protected void registBackkeyFragmentTag(String tag) {
		fragmentTag.add(tag);
	}
	
	private boolean performBackkeyClickInTopFragment() {
		boolean ret = false;
		// The loop stops at the first tag with a showing fragment and returns true, even when that
		// fragment is not a visible SmartAppFragment and no click was performed.
		for(String tag:fragmentTag) {
			Fragment showingFragtment = findShowingFlagmentByTag(tag);
			if(showingFragtment == null) continue;
			if(showingFragtment instanceof SmartAppFragment && showingFragtment.isVisible()) {
				((SmartAppFragment)showingFragtment).performResistedBackkeyClick();
			}
			ret = true;
			break;
		}
		return ret;
	}
	
	/**
	 * @return 最上位Fragmentのバックキー状態
	 */
	protected int checkBackkeyEnableInTopFragment() {
		int backkeyState = 0;
		// Unlike performBackkeyClickInTopFragment, showing fragments that are not visible
		// SmartAppFragments are skipped. The result is 0 while a ProgramFragment shows a dialog,
		// or when no fragment qualifies.
		for (String tag : fragmentTag) {
			Fragment showingFragment = findShowingFlagmentByTag(tag);
			if (showingFragment == null) {
				continue;
			}

			if ((showingFragment instanceof SmartAppFragment) && showingFragment
					.isVisible()) {
				if (showingFragment instanceof ProgramFragment) {
					ProgramFragment pf = (ProgramFragment) showingFragment;
					if (pf.isShowDialog()) {
						return backkeyState;
					}
				}
				backkeyState = ((SmartAppFragment) showingFragment)
						.checkBackkeyEnable();
				break;
			}
		}
		
		return backkeyState;
	}
	protected Fragment findShowingFlagmentByTag(String tag) {
		// The cast throws ClassCastException if the fragment under this tag is not a
		// SmartAppFragment.
		SmartAppFragment rootFragment = (SmartAppFragment)getFragmentManager().findFragmentByTag(tag);
		if(rootFragment == null) {
			return null;
		}
		FragmentSlider fragSlider = rootFragment.getFragmentSlider();
		if(fragSlider != null) {
			FragmentManager fm = fragSlider.getFragmentSliderManager();
			int count = fm.getBackStackEntryCount();
			// The top child is looked up under the tag "CHILD:" plus the back-stack count minus
			// one, shifted up by one for "BaseFragment". Example: a count of 2 gives "CHILD:1", or
			// "CHILD:2" for BaseFragment. An empty back stack returns null.
			if(count != 0) {
				if("BaseFragment".equals(tag))count++;				
				return fm.findFragmentByTag("CHILD:" + (count -1));
			}
		}
		return null;
	}

	@Override
	public float[] getTouchLocation() {
		return mSkbManager.getTouchLocation();
	}
	
	public void execChangeEnableBackButtonCommand() {
		// ダイアログ表示中は処理しない
		if(!isShowDialog()) {
			ParamSet param = new ParamSet();
			param.putInt("ENABLE_BACK_BUTTON", checkBackkeyEnableInTopFragment());
			
			SmartAppCommand cmd = new SmartAppCommand(SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON, param);
			getAppService().executeCommand(cmd);
		}
	}
}
