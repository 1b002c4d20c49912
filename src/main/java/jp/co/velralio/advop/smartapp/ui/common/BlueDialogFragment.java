/*
 * A dialog fragment whose whole setup travels in its arguments Bundle, which the nested Builder
 * fills; the lifecycle callbacks read that Bundle to start an auto-close timer, play an opening
 * buzzer, set the app state, fill the message and buttons, and enable the back key. On attach it
 * registers with the activity's UIManager for the ids from getActions and routes each event
 * through mUIEventMap; on detach it unregisters and cancels the timer. Button clicks send the
 * configured event id with the shared event params and, if flagged, close the dialog by sending
 * UIEVENT_CLOSE_DIALOG rather than dismissing it. A FragmentSlider over the dialog's ViewFlipper
 * stacks child fragments inside the dialog, and a please-wait panel can take the flipper's place.
 * mStarted survives recreation so the buzzer plays once, and mAppStatSet pairs the app state set
 * in onStart with its reset in onDestroyView.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventFilter;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventId.FragmentAnimation;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartapp.ui.widget.BlueDialog;

public class BlueDialogFragment extends DialogFragment
implements UIEventReceiver, DialogInterface.OnClickListener {

	public static final String TAG = "UI:BDlg";

	//変更を行う場合は、Builderクラスと、各画面で使用している固有の文字列との排他を確認すること。
	private static final String ARGS_RESTORE_DIALOG = "RESTORE";
	private static final String ARGS_OPEN_BUZZER = "OPEN_BUZZER";
	private static final String ARGS_CLOSE_TIME = "CLOSE_TIME";
	private static final String ARGS_GUIDANCE_TEXTID = "GUIDANCE_TEXTID";
	private static final String ARGS_GUIDANCE_PARAMS = "GUIDANCE_PARAMS";
	/**
	 * Protected so subclasses can read the Bundle that is passed on with every button and create
	 * event.
	 */
	protected static final String ARGS_EVENT_PARAMS = "EVENT_PARAMS";
	private static final String ARGS_POSITIVE_BUTTON_EVENTID = "POSITIVE_BUTTON_EVENTID";
	private static final String ARGS_NEUTRAL_BUTTON_EVENTID = "NEUTRAL_BUTTON_EVENTID";
	private static final String ARGS_NEGATIVE_BUTTON_EVENTID = "NEGATIVE_BUTTON_EVENTID";
	private static final String ARGS_POSITIVE_BUTTON_ISCLOSE = "POSITIVE_BUTTON_ISCLOSE";
	private static final String ARGS_NEUTRAL_BUTTON_ISCLOSE = "NEUTRAL_BUTTON_ISCLOSE";
	private static final String ARGS_NEGATIVE_BUTTON_ISCLOSE = "NEGATIVE_BUTTON_ISCLOSE";
	private static final String ARGS_POSITIVE_BUTTON_TEXTID = "POSITIVE_BUTTON_TEXTID";
	private static final String ARGS_NEUTRAL_BUTTON_TEXTID = "NEUTRAL_BUTTON_TEXTID";
	private static final String ARGS_NEGATIVE_BUTTON_TEXTID = "NEGATIVE_BUTTON_TEXTID";
	protected static final String ARGS_CREATE_DIALOG_EVENTID = "CREATE_DIALOG_EVENTID";
	private static final String ARGS_APPSTAT_STATE = "APPSTAT_STATE";
	private static final String ARGS_APPSTAT_ERR_MESSAGE = "APPSTAT_ERR_MESSAGE";
	private static final String ARGS_BACKKEY_ACTION = "BACKKEY_ACTION";
	public static final String ARGS_AUTO_RESET_CLOSE_DIALOG = "AUTO_RESET_CLOSE_DIALOG";
	public static final String ARGS_AUTO_RESET_TIMER_STOP = "AUTO_RESET_TIMER_STOP";
	/**
	 * Key under which mStarted is kept across recreation.
	 */
	private static final String SAVED_STARTED = "mStarted";

	private ViewFlipper mFlipper;
	private RelativeLayout mPleaseWait;

	/**
	 * Created in onCreateView; the close-screen and second-dialog handlers use it without a null
	 * check, so they rely on the view already existing.
	 */
	protected FragmentSlider mSlider;

	private UIManager mUIManager;
	/**
	 * False until the first onStart; restored in onCreate, so a recreated dialog does not replay
	 * the opening buzzer.
	 */
	private boolean mStarted = false;
	/**
	 * True only after this instance has set the app state itself, so onDestroyView resets only a
	 * state it set.
	 */
	private boolean mAppStatSet = false;

	/**
	 * Created only when the close time is far enough ahead to schedule.
	 */
	private Handler mHandler;
	/**
	 * The timeout closes through the same event as a button with its close flag set.
	 */
	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			closeSelf();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		Logger.d(TAG, "onAttach:" + getClass().getSimpleName());
		super.onAttach(activity);

		Bundle args = getArguments();
		if (args != null) {
			// The close time is an absolute uptime stamp written by Builder.build, or 0 when no
			// timeout was set. Example: built at uptime 10000 with timeout 5000 gives 15000;
			// attached at 12000, 15000 > 13000, so the close is posted; attached at 14500, 15000
			// is not above 15500 but is above 0, so the dialog is dismissed at once.
			long closeTime = args.getLong(ARGS_CLOSE_TIME);
			if (closeTime > SystemClock.uptimeMillis() + 1000) {
				mHandler = new Handler();
				mHandler.postAtTime(mTimeout, closeTime);
			} else if (closeTime > 0) {
				this.dismiss();
			}
		}

		// If the activity is not a UIManager, mUIManager stays null and nothing is registered.
		if(activity instanceof UIManager) {
			mUIManager = (UIManager)activity;
			UIEventFilter filter =  new UIEventFilter();
			GenericId[] actions = getActions();
			// A subclass can return null from getActions to skip registration entirely.
			if(actions != null) {
				for(GenericId action : actions) {
					filter.addAction(action);
				}
				mUIManager.registerUIEventReceiver(this, filter);
			}
		}
	}

	@Override
	public void onResume() {
		Logger.d(TAG, "onResume");
		Bundle args = getArguments();
		if (args != null) {
			ParamSet param = new ParamSet();

			// バックキー設定が有効で、バックキー動作が指定されている場合のみバックボタンを有効にする
			if(((SmartAppActivity)mUIManager).getBackkeySetting() && args.containsKey(ARGS_BACKKEY_ACTION)) {
				param.putInt("ENABLE_BACK_BUTTON", 1);
			} else {
				param.putInt("ENABLE_BACK_BUTTON", 0);
			}
			// The flag is sent to the app service as 1 or 0 on every resume, so coming back to the
			// dialog applies it again.
			mUIManager.getAppService()
				.executeCommand(new SmartAppCommand(SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON, param));
		}

		super.onResume();
	}

	@Override
	public void onDetach() {
		Logger.d(TAG, "onDetach:" + getClass().getSimpleName());
		super.onDetach();

		if(mUIManager != null) {
			// Undoes the registration made in onAttach.
			mUIManager.unregisterUIEventReceiver(this);
		}
		if (mHandler != null) {
			// Cancels a pending auto-close so it cannot fire after detach.
			mHandler.removeCallbacks(mTimeout);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mStarted = savedInstanceState.getBoolean(SAVED_STARTED);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(SAVED_STARTED, mStarted);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		Bundle args = getArguments();
		if (args != null) {
			// A dialog that set the app state in onStart puts the app back to normal state when
			// its view goes away, undoing that state.
			int stat = args.getInt(ARGS_APPSTAT_STATE, SmartAppApplication.STAT_NORMAL);
			// Both conditions are needed: the Bundle alone does not show whether onStart actually
			// set the state.
			if (stat != SmartAppApplication.STAT_NORMAL && mAppStatSet) {
				mAppStatSet = false;
				getUIManager().getSmartAppApplication().setAppStat(getActivity().getComponentName().getClassName(),
						SmartAppApplication.STAT_NORMAL,
						SmartAppApplication.NO_RES_ID,
						SmartAppApplication.TYPE_NOT_JOB);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (getDialog() != null) {
			// Buzzer and app state are handled only while the dialog is on screen.
			if (getDialog().isShowing()) {
				Bundle args  = getArguments();
				if (args != null) {
					// Later starts, such as after the app returns from the background, skip the
					// buzzer.
					if (!mStarted) {
						if (args.containsKey(ARGS_OPEN_BUZZER)) {
							Buzzer.play(args.getInt(ARGS_OPEN_BUZZER, 0));
						}
					}

					int stat = args.getInt(ARGS_APPSTAT_STATE, SmartAppApplication.STAT_NORMAL);
					int errMessage = args.getInt(ARGS_APPSTAT_ERR_MESSAGE, 0);
					// The app state is set only for a non-normal state with a nonzero message id,
					// and only when the application does not already report a state; otherwise
					// mAppStatSet stays false.
					if (stat != SmartAppApplication.STAT_NORMAL && errMessage != 0 && !getUIManager().getSmartAppApplication().isNotifyAppState()) {
						getUIManager().getSmartAppApplication().setAppStat(getActivity().getComponentName().getClassName(),
								stat,
								errMessage,
								SmartAppApplication.TYPE_JOB);
						mAppStatSet = true;
					}

				}
			}
		}

		// Set whether or not the dialog was showing, so the buzzer can play only on the first
		// start.
		mStarted = true;
	}

	protected UIManager getUIManager() {
		return mUIManager;
	}

	/**
	 * Subclasses that override this must also supply receivers through getActionReceiver for any
	 * new ids.
	 */
	protected GenericId[] getActions() {
		return new GenericId[] {
				UIEventId.UIEVENT_RESTORE_COMPLETED,
				UIEventId.UIEVENT_CLOSE_SCREEN,
				UIEventId.UIEVENT_SHOW_BLUEDIALOG_2ND
		};
	}

	protected UIEventReceiver getActionReceiver(GenericId action) {
		return mUIEventMap.get(action);
	}

	@Override
	public void onReceiveUIEvent(UIEvent event) {
		// Events without a receiver are ignored.
		UIEventReceiver receiver = getActionReceiver(event.getAction());
		if (receiver != null) {
			receiver.onReceiveUIEvent(event);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.smartapp_dialog_blue, container, false);
		mFlipper = (ViewFlipper)rootView.findViewById(R.id.smartapp_bluedialog_container);

		// インジケータ部
		mPleaseWait = (RelativeLayout)rootView.findViewById(R.id.dialog_please_wait);

		// Fragmentスライド用のフリッパー
		mSlider = new FragmentSlider(getUIManager(), getChildFragmentManager(), mFlipper);

		// The dialog made in onCreateDialog already exists when the view is created, so the cast
		// holds and setup can write into it.
		BlueDialog dialog = (BlueDialog)getDialog();
		Bundle args = getArguments();
		if (args != null) {
			setupMessage(dialog, args);
			setupButton(dialog, args);
			if (args.containsKey(ARGS_BACKKEY_ACTION)) {
				dialog.setBackkeyAction(args.getInt(ARGS_BACKKEY_ACTION));
			}

			// Lets another receiver fill the dialog when it is created; a missing key or an enum
			// that is not a GenericId sends nothing.
			Enum<?> eventId = (Enum<?>) args.getSerializable(ARGS_CREATE_DIALOG_EVENTID);
			if (eventId instanceof GenericId) {
				ParamSet params = new ParamSet();
				params.put("FRAGMENT", this);
				params.put("DIALOG", dialog);
				params.put("PARAM_BUNDLE", args.getBundle(ARGS_EVENT_PARAMS));
				getUIManager().sendUIEvent(new UIEvent(getActivity(), (GenericId)eventId, params));
			}
		}
		return rootView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateDialog()");
		BlueDialog dialog = new BlueDialog(getActivity());
		return dialog;
	}

	/**
	 * Joins the texts with newlines, turns each "_$_" into a newline, then formats with the string
	 * params. Example: texts "Code %1$s" and "Retry_$_later" with params {"E01"} give "Code
	 * E01\nRetry\nlater". Without params the text is not formatted, and an empty result leaves the
	 * message unset.
	 */
	protected void setupMessage(BlueDialog dialog, Bundle args) {
		if (args.containsKey(ARGS_GUIDANCE_TEXTID)) {
			int[] resIdList = args.getIntArray(ARGS_GUIDANCE_TEXTID);
			if (resIdList != null) {
				CharSequence[] list = new CharSequence[resIdList.length];
				for(int i = 0; i < resIdList.length; i++) {
					list[i] = getResources().getText(resIdList[i]);
				}
				String msg = TextUtils.join("\n", list);
				if (!TextUtils.isEmpty(msg)) {
					msg= msg.replace("_$_", "\n");
					String[] params = args.getStringArray(ARGS_GUIDANCE_PARAMS);
					if (params != null && params.length > 0) {
						msg = String.format(msg, (Object[])params);
					}
					dialog.setMessage(msg);
				}
			}
		}
	}

	/**
	 * Only buttons whose text id is present are added, each with this fragment as listener.
	 */
	protected void setupButton(BlueDialog dialog, Bundle args) {
		if (args.containsKey(ARGS_POSITIVE_BUTTON_TEXTID)) {
			dialog.setPositiveButton(args.getInt(ARGS_POSITIVE_BUTTON_TEXTID), this);
		}
		if (args.containsKey(ARGS_NEUTRAL_BUTTON_TEXTID)) {
			dialog.setNeutralButton(args.getInt(ARGS_NEUTRAL_BUTTON_TEXTID), this);
		}
		if (args.containsKey(ARGS_NEGATIVE_BUTTON_TEXTID)) {
			dialog.setNegativeButton(args.getInt(ARGS_NEGATIVE_BUTTON_TEXTID), this);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Bundle args = getArguments();
		// Clicks are ignored when there are no arguments or no UIManager.
		if (args != null && getUIManager() != null) {
			switch(which) {
			case Dialog.BUTTON_POSITIVE:
				// Each button reads its own event id and close flag; a missing close flag counts
				// as false.
				onClickButton(which, (Enum<?>)args.getSerializable(ARGS_POSITIVE_BUTTON_EVENTID),
						args.getBundle(ARGS_EVENT_PARAMS),
						args.getBoolean(ARGS_POSITIVE_BUTTON_ISCLOSE, false));
				break;

			case Dialog.BUTTON_NEUTRAL:
				onClickButton(which, (Enum<?>)args.getSerializable(ARGS_NEUTRAL_BUTTON_EVENTID),
						args.getBundle(ARGS_EVENT_PARAMS),
						args.getBoolean(ARGS_NEUTRAL_BUTTON_ISCLOSE, false));
				break;

			case Dialog.BUTTON_NEGATIVE:
				onClickButton(which, (Enum<?>)args.getSerializable(ARGS_NEGATIVE_BUTTON_EVENTID),
						args.getBundle(ARGS_EVENT_PARAMS),
						args.getBoolean(ARGS_NEGATIVE_BUTTON_ISCLOSE, false));
				break;
			}

		}
	}

	private void onClickButton(int which, Enum<?> eventId, Bundle bundle, boolean isClose) {
		// The buzzer plays on every handled click, even when no event is sent.
		Buzzer.play();

		// The event carries which button was pressed, this fragment and the event params Bundle.
		if (eventId instanceof GenericId) {
			ParamSet params = new ParamSet();
			params.putInt("DIALOG_BUTTON", which);
			params.put("FRAGMENT", this);
			params.put("PARAM_BUNDLE", bundle);
			getUIManager().sendUIEvent(new UIEvent(getActivity(), (GenericId)eventId, params));
		}

		// The close request goes out after the button's event, so receivers see the click first.
		if(isClose) {
			closeSelf();
		}
	}

	/**
	 * Asks the UIManager to close this dialog; used by the timeout, by buttons with the close flag
	 * set, and when a restore completes.
	 */
	private void closeSelf() {
		ParamSet params = new ParamSet();
		params.put("DIALOG_FRAGMENT", BlueDialogFragment.this);
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DIALOG, params));
	}

	/**
	 * Does nothing before onCreateView has found both views.
	 */
	protected void showPleaseWait() {
		if (mFlipper != null && mPleaseWait != null) {
			mFlipper.setVisibility(View.GONE);
			mPleaseWait.setVisibility(View.VISIBLE);
		}
	}

	protected void closePleaseWait() {
		if (mFlipper != null && mPleaseWait != null) {
			mFlipper.setVisibility(View.VISIBLE);
			mPleaseWait.setVisibility(View.GONE);
		}
	}

	private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
		{
			put(UIEventId.UIEVENT_RESTORE_COMPLETED, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {

					// リストア用ダイアログでなければ、リストア完了時にダイアログをクローズさせる。
					Bundle args = getArguments();
					// A dialog with no arguments or without the restore flag closes; a restore
					// dialog stays open.
					if (args == null || !args.getBoolean(ARGS_RESTORE_DIALOG, false)) {
						closeSelf();
					}

				}
			});
			put(UIEventId.UIEVENT_CLOSE_SCREEN, new UIEventReceiver () {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					Logger.d(TAG, "UIEVENT_CLOSE_SCREEN");
					if(event.getParam().get("FRAGMENT") instanceof Fragment) {
						Fragment fragment = (Fragment) event.getParam().get("FRAGMENT");
						if(fragment != null) {
							// Children inside the dialog are always removed without animation.
							mSlider.removeFragment(fragment, FragmentAnimation.ANIMATION_NON);
						}
					}
				}
			});
			put(UIEventId.UIEVENT_SHOW_BLUEDIALOG_2ND, new UIEventReceiver () {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					Logger.d(TAG, "UIEVENT_SHOW_BLUEDIALOG_2ND");

					Fragment fragment = (Fragment) event.getParam().get("FRAGMENT");
					String tag = event.getParam().getString("FRAGMENT_TAG",null);

					// Only the dialog whose tag equals the event's "FRAGMENT_TAG" takes the child,
					// so other open dialogs ignore it; a null tag matches only if this fragment's
					// tag is also null.
					if(fragment != null && TextUtils.equals(tag, getTag())) {
						mSlider.addFragment((Fragment) event.getParam().get("FRAGMENT"), FragmentAnimation.ANIMATION_NON);
					}
				}
			});
		}
	};


	/**
	 * Writes each option into a Bundle under the keys above; the timeout is kept apart and turned
	 * into an absolute close time only in build.
	 */
	public static class Builder {

		protected Bundle mParams = new Bundle();
		/**
		 * Relative timeout in milliseconds; 0 or less means no auto-close.
		 */
		long mTimeout = 0;

		public Builder() {
		}

		public Builder setRestoreDialog(boolean restore) {
			mParams.putBoolean(ARGS_RESTORE_DIALOG, restore);
			return this;
		}

		public Builder setOpenBuzzer(int play) {
			mParams.putInt(ARGS_OPEN_BUZZER, play);
			return this;
		}

		public Builder setTimeout(long timeout) {
			mTimeout = timeout;
			return this;
		}

		public Builder setEventParams(Bundle params) {
			mParams.putBundle(ARGS_EVENT_PARAMS, params);
			return this;
		}

		/**
		 * A single resource id is wrapped in a one-element array so setupMessage handles both
		 * overloads alike.
		 */
		public Builder setMessage(int resid, String... params) {
			mParams.putIntArray(ARGS_GUIDANCE_TEXTID, new int[]{resid});
			mParams.putStringArray(ARGS_GUIDANCE_PARAMS, params);
			return this;
		}
		public Builder setMessage(int[] resid, String... params) {
			mParams.putIntArray(ARGS_GUIDANCE_TEXTID, resid);
			mParams.putStringArray(ARGS_GUIDANCE_PARAMS, params);
			return this;
		}

		/**
		 * The event id is stored as Serializable and is sent on click only if it is a GenericId;
		 * isClose decides whether the dialog then closes.
		 */
		public Builder setPositiveButton(int resId, Enum<?> eventId, boolean isClose) {
			mParams.putInt(ARGS_POSITIVE_BUTTON_TEXTID, resId);
			mParams.putSerializable(ARGS_POSITIVE_BUTTON_EVENTID, eventId);
			mParams.putBoolean(ARGS_POSITIVE_BUTTON_ISCLOSE, isClose);
			return this;
		}

		public Builder setNeutralButton(int resId, Enum<?> eventId, boolean isClose) {
			mParams.putInt(ARGS_NEUTRAL_BUTTON_TEXTID, resId);
			mParams.putSerializable(ARGS_NEUTRAL_BUTTON_EVENTID, eventId);
			mParams.putBoolean(ARGS_NEUTRAL_BUTTON_ISCLOSE, isClose);
			return this;
		}

		public Builder setNegativeButton(int resId, Enum<?> eventId, boolean isClose) {
			mParams.putInt(ARGS_NEGATIVE_BUTTON_TEXTID, resId);
			mParams.putSerializable(ARGS_NEGATIVE_BUTTON_EVENTID, eventId);
			mParams.putBoolean(ARGS_NEGATIVE_BUTTON_ISCLOSE, isClose);
			return this;
		}

		public Builder setCreateEvent(Enum<?> eventId) {
			mParams.putSerializable(ARGS_CREATE_DIALOG_EVENTID, eventId);
			return this;
		}

		/**
		 * Both values must be set for onStart to change the app state: a normal state or a message
		 * id of 0 is ignored.
		 */
		public Builder setAppState(int stat, int resId) {
			mParams.putInt(ARGS_APPSTAT_STATE, stat);
			mParams.putInt(ARGS_APPSTAT_ERR_MESSAGE, resId);
			return this;
		}

		public Builder setBackkeyAction(int action) {
			mParams.putInt(ARGS_BACKKEY_ACTION, action);
			return this;
		}

		public Builder setAutoResetClose(boolean action) {
			mParams.putBoolean(BlueDialogFragment.ARGS_AUTO_RESET_CLOSE_DIALOG, action);
			return this;
		}

		public Builder setAutoResetTimerStop(boolean action) {
			mParams.putBoolean(BlueDialogFragment.ARGS_AUTO_RESET_TIMER_STOP, action);
			return this;
		}

		public DialogFragment build() {
			if (mTimeout > 0) {
				// The countdown starts here, not when shown. Example: timeout 5000 built at uptime
				// 20000 stores 25000, and onAttach measures from that stamp.
				this.mParams.putLong(ARGS_CLOSE_TIME, SystemClock.uptimeMillis() + mTimeout);
			}
			DialogFragment fragment = new BlueDialogFragment();
			fragment.setArguments(mParams);
			return fragment;
		}

	}
}
