/*
 * Drives the legacy alert dialog for one app type through a small state machine held in
 * mLegacyState. Lifecycle callbacks and the two UI events registered through getActions and
 * mUIEventMap all go into procEvent, which asks the current LegacyState constant for the next
 * state. Those constants call the private helpers that read the ALERT_DIALOG param set, keep its
 * STATE and STATE_REASON in mState and mStateReason, and ask the application to show, update or
 * hide a dialog. onCreate must run before any event, because it sets mApplication and the CREATE
 * start state.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppOwner;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.NoException;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.common.StateBase;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;

// Tracks the legacy app alert state and shows, updates or hides its dialog.
public class LegacyFragment extends SmartAppFragment {

	public static final String APP_TYPE_COPIEER = "COPIER";
	public static final String APP_TYPE_SCANNER = "SCANNER";
	public static final String APP_TYPE_PRINTER = "PRINTER";
	public static final String APP_TYPE_FAX = "FAX";

	private static final String TAG = "SS:CMN:LEGA";
	private static final String PARAM_APP_TYPE = "APP_TYPE";

	private LegacyState mLegacyState;
	private SmartAppApplication mApplication;

	private String mState;
	private String mStateReason;

	/**
	 * getActions lists the same two ids, and getActionReceiver looks them up here, so any other id
	 * gets null.
	 */
	private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {
		{
			put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					Logger.d(TAG, "UIEVENT_CHANGE_STATE:" + event.getParam());
					procEvent(LocalEventId.ON_CHANGE_STATE, event.getParam());
				}
			});
			put(UIEventId.UIEVENT_ERROR_ADDRESSBOOK_REGIST, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					Logger.d(TAG, "UIEVENT_ERROR_ADDRESSBOOK_REGIST");
					procEvent(LocalEventId.ON_ERROR_ADDRESSBOOK_REGIST, null);
				}
			});
		}
	};

	/**
	 * Every display, update and hide call reads the app type back from these arguments, so the
	 * fragment has to be built here or given PARAM_APP_TYPE some other way.
	 */
	public static android.app.Fragment newInstance(final String appType) {
		android.app.Fragment fragment = new LegacyFragment();
		Bundle args = new Bundle();
		args.putString(PARAM_APP_TYPE, appType);
		fragment.setArguments(args);
		return fragment;
	}

	/*
	 *	この画面がLegacy画面を表示している状態か否かを確認する。
	 */
	public boolean isLegacyDispState(){
		// PENDING counts as displaying even though its dialog is not shown yet; CREATE, RESUME and
		// PAUSE give false.
		boolean ret = false;
		if( mLegacyState == LegacyState.PENDING ||
			mLegacyState == LegacyState.LEGACY ||
			mLegacyState == LegacyState.ADDRESSBOOK_REGIST ){
			ret = true;
		}
		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = getUIManager().getSmartAppApplication();

		// CREATE reacts only to ON_RESUME, so UI events that arrive before the first resume cause
		// no transition.
		mLegacyState = LegacyState.CREATE;
		mState = null;
		mStateReason = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		procEvent(LocalEventId.ON_RESUME, null);
	}

	@Override
	public void onPause() {
		super.onPause();
		procEvent(LocalEventId.ON_PAUSE, null);
	}

	@Override
	protected GenericId[] getActions() {
		return new GenericId[] {
				UIEventId.UIEVENT_CHANGE_STATE,
				UIEventId.UIEVENT_ERROR_ADDRESSBOOK_REGIST
		};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		return mUIEventMap.get(action);
	}

	/**
	 * If the event carries no ALERT_DIALOG set, nothing is stored and no dialog is shown.
	 */
	private void displayAlertDialog(final ParamSet param) {
		ParamSet alert = param.getParamSet("ALERT_DIALOG");
		if (alert != null) {
			mState = alert.getString("STATE", null);
			mStateReason = alert.getString("STATE_REASON", null);
			mApplication.displayAlertDialog(getArguments().getString(PARAM_APP_TYPE), mState, mStateReason);
		}
	}

	private void displayAddressbookRegist(final ParamSet param) {
		ParamSet alert = param.getParamSet("ALERT_DIALOG");
		if (alert != null) {
			mState = alert.getString("STATE", null);
			mStateReason = alert.getString("STATE_REASON", null);
			mApplication.displayAddressbookRegist();
		}
	}

	private void updateAlertDialog(final ParamSet param) {
		ParamSet alert = param.getParamSet("ALERT_DIALOG");
		if (alert != null) {
			mState = alert.getString("STATE", null);
			mStateReason = alert.getString("STATE_REASON", null);
			mApplication.updateAlertDialog(getArguments().getString(PARAM_APP_TYPE), mState, mStateReason);
		}
	}

	/**
	 * Needs an attached activity, because its class name is passed along with the app type.
	 */
	private void hideAlertDialog() {
		mState = null;
		mStateReason = null;
		mApplication.hideAlertDialog(getArguments().getString(PARAM_APP_TYPE),this.getActivity().getComponentName().getClassName());
	}

	private void hideAddressbookRegist() {
		mState = null;
		mStateReason = null;
		mApplication.hideAddressbookRegist(this.getActivity().getComponentName().getClassName());
	}

	/**
	 * Only stores the values; commitAlertDialog shows them later, once the app is in the
	 * foreground.
	 */
	private void pendingAlertDialog(final ParamSet param) {
		ParamSet alert = param.getParamSet("ALERT_DIALOG");
		if (alert != null) {
			mState = alert.getString("STATE", null);
			mStateReason = alert.getString("STATE_REASON", null);
		}
	}

	/**
	 * Uses the stored values, so it shows whatever the last pendingAlertDialog kept.
	 */
	private void commitAlertDialog() {
		if("addressbook_registration_screen".equals(mStateReason)){
			mApplication.displayAddressbookRegist();
		}else{
			mApplication.displayAlertDialog(getArguments().getString(PARAM_APP_TYPE), mState, mStateReason);
		}
	}

	/**
	 * Forgets the stored values without telling the application, so any dialog already shown stays
	 * as it is.
	 */
	private void cancelAlertDialog() {
		mState = null;
		mStateReason = null;
	}

	/**
	 * True when either field is non-empty; for example, STATE "" with STATE_REASON "x" gives true.
	 * A missing ALERT_DIALOG set gives false here and in isClear.
	 */
	private boolean isError(final ParamSet param) {
		ParamSet alert = param.getParamSet("ALERT_DIALOG");
		if (alert != null) {
			String state = alert.getString("STATE", null);
			String reason = alert.getString("STATE_REASON", null);
			if (!TextUtils.isEmpty(state) || !TextUtils.isEmpty(reason)) {
				return true;
			}
		}
		return false;
	}
	private boolean isAddressbookRegist(final ParamSet param) {
		ParamSet alert = param.getParamSet("ALERT_DIALOG");
		if (alert != null) {
			String reason = alert.getString("STATE_REASON", null);
			if( reason != null ){
				if( "addressbook_registration_screen".equals(reason) ){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True only when both fields are missing or empty, so it is the opposite of isError whenever
	 * ALERT_DIALOG is present.
	 */
	private boolean isClear(final ParamSet param) {
		ParamSet alert = param.getParamSet("ALERT_DIALOG");
		if (alert != null) {
			String state = alert.getString("STATE", null);
			String reason = alert.getString("STATE_REASON", null);
			if (TextUtils.isEmpty(state) && TextUtils.isEmpty(reason)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the payload matches the stored values; TextUtils.equals treats two nulls as equal,
	 * so null/null against an empty store also matches.
	 */
	private boolean isUpdate(final ParamSet param) {
		ParamSet alert = param.getParamSet("ALERT_DIALOG");
		if (alert != null) {
			String state = alert.getString("STATE", null);
			String reason = alert.getString("STATE_REASON", null);
			// Compares against the last stored state; LEGACY also refreshes the dialog for a
			// different non-empty state.
			if (TextUtils.equals(state, mState) && TextUtils.equals(reason, mStateReason)) {
				return true;
			}
		}
		return false;
	}

	private boolean isChangeForegroundApp(final ParamSet param) {
		// A missing key gives -9999, so only an explicit 0 counts.
		int owner = param.getInt("OWNER_RESULT", -9999);
		return owner == 0;
	}

	private boolean isForegroundApp() {
		// With no service the app is treated as background, which sends an error to PENDING
		// instead of LEGACY.
		SmartAppService service = getUIManager().getAppService();
		if (service != null) {
			SmartAppOwner owner = service.getAppOwner();
			return (owner.getOwnerState() == SmartAppOwner.OwnerState.FOREGROUND);
		}
		return false;
	}

	private void procEvent(GenericId event, Object param) {
		try {
			// The returned state replaces the current one; a NoException from the transition is
			// swallowed and the state is left as it was.
			mLegacyState = (LegacyState) StateBase.StateUtils.procStateEvent(this, mLegacyState, event, param);
		} catch (NoException e) {
		}
	}

	private static enum LocalEventId implements GenericId {
		ON_RESUME,
		ON_PAUSE,
		ON_CHANGE_STATE,
		ON_ERROR_ADDRESSBOOK_REGIST // Error for address book registration
	}

	// [START]States definition...
	private static enum LegacyState implements StateBase<LegacyFragment, NoException> {
		CREATE {
			@Override
			public StateBase<LegacyFragment, NoException> getNextState(LegacyFragment module, GenericId event, Object param)
					throws NoException {
				if (event == LocalEventId.ON_RESUME) {
					return RESUME;
				}
				return null;
			}
		},
		/**
		 * The address book check must come first, because its non-empty reason would also make
		 * isError true and open the plain alert instead.
		 */
		RESUME {
			@Override
			public StateBase<LegacyFragment, NoException> getNextState(LegacyFragment module, GenericId event, Object param)
					throws NoException {
				if (event == LocalEventId.ON_PAUSE) {
					return PAUSE;
				} else if (event == LocalEventId.ON_CHANGE_STATE) {
					if( module.isAddressbookRegist((ParamSet) param) ) {
						module.displayAddressbookRegist((ParamSet) param);
						return ADDRESSBOOK_REGIST;
					}
					// A clear payload while in RESUME causes no transition.
					if (module.isError((ParamSet) param)) {
						if (module.isForegroundApp()) {
							module.displayAlertDialog((ParamSet) param);
							return LEGACY;
						} else {
							module.pendingAlertDialog((ParamSet) param);
							return PENDING;
						}
					}
				}
				return null;
			}
		},
		/**
		 * While paused, only an address book request is acted on; other alerts wait until the next
		 * resume.
		 */
		PAUSE {
			@Override
			public StateBase<LegacyFragment, NoException> getNextState(LegacyFragment module, GenericId event, Object param)
					throws NoException {
				if (event == LocalEventId.ON_RESUME) {
					return RESUME;
				}
				else if (event == LocalEventId.ON_CHANGE_STATE) {
					if( module.isAddressbookRegist((ParamSet) param) ) {
						module.displayAddressbookRegist((ParamSet) param);
						return ADDRESSBOOK_REGIST;
					}
				}
				return null;
			}
		},
		LEGACY {
			@Override
			public StateBase<LegacyFragment, NoException> getNextState(LegacyFragment module, GenericId event, Object param)
					throws NoException {
				// ON_PAUSE is not handled here, so the state stays LEGACY across a pause; a resume
				// forgets the stored values without hiding the dialog.
				if (event == LocalEventId.ON_RESUME) {
					module.cancelAlertDialog();
					return RESUME;
				} else if (event == LocalEventId.ON_CHANGE_STATE) {
					// A repeated payload or any non-empty one refreshes the dialog; only an
					// all-empty payload that differs from the stored one reaches the hide branch.
					if (module.isUpdate((ParamSet) param) || module.isError((ParamSet) param)) {
						module.updateAlertDialog((ParamSet) param);
						return LEGACY;
					} else if (module.isClear((ParamSet) param)) {
						module.hideAlertDialog();
						return PAUSE;
					}
				}
				return null;
			}
		},
		ADDRESSBOOK_REGIST { // Error handling for Address book
			@Override
			public StateBase<LegacyFragment, NoException> getNextState(LegacyFragment module, GenericId event, Object param)
					throws NoException {
				if (event == LocalEventId.ON_RESUME) {
					module.cancelAlertDialog();
					return RESUME;
				}else if(event == LocalEventId.ON_ERROR_ADDRESSBOOK_REGIST){
					module.cancelAlertDialog();
					return RESUME;
				}else if (event == LocalEventId.ON_CHANGE_STATE) {
					if( module.isAddressbookRegist((ParamSet) param) ) { // Addressbook
						// A repeated address book request keeps the state and does not show the
						// screen again.
						return ADDRESSBOOK_REGIST; // NOP
					}else if( module.isError((ParamSet) param) ){
						module.displayAlertDialog((ParamSet) param);
						SmartAppService service = module.getUIManager().getAppService();
						// Reports result 0 to the address book handler before switching to the
						// plain alert.
						service.getAddressbookRegist().onReturnFromLegacyResult(0);
						return LEGACY;
					}else if (module.isClear((ParamSet) param)) {
						module.hideAddressbookRegist();
						return PAUSE;
					}
				}
				return null;
			}

			@Override
			public void entry(LegacyFragment module, Object param) throws NoException {
				// Runs on every entry into this state and closes the progress bar.
				module.getUIManager().sendUIEvent(new UIEvent(module.getActivity(), UIEventId.UIEVENT_CLOSE_PROGRESSBAR, null));
			}
		},
		PENDING {
			@Override
			public StateBase<LegacyFragment, NoException> getNextState(LegacyFragment module, GenericId event, Object param)
					throws NoException {
				// Nothing was shown yet, so forgetting the values is enough and nothing is hidden.
				if (event == LocalEventId.ON_PAUSE) {
					module.cancelAlertDialog();// Clear Flag
					return PAUSE;
				} else if (event == LocalEventId.ON_CHANGE_STATE) {
					// The same payload is stored again and shown once the app is in the
					// foreground; otherwise it keeps waiting.
					if (module.isUpdate((ParamSet) param)) {
						module.pendingAlertDialog((ParamSet) param);
						if (module.isForegroundApp()) {	// 0 -> 1 (get foreground)
							module.commitAlertDialog();
							return LEGACY;
						} else {	// 1 -> 1
							return PENDING;
						}
					} else if (module.isClear((ParamSet) param)) {
						module.cancelAlertDialog();
						return PAUSE;
					} else {
						// A different non-empty payload is not stored, so this commit shows the
						// values stored earlier.
						if (module.isForegroundApp()) {	// 0 -> 1 (get foreground)
							module.commitAlertDialog();
							return LEGACY;
						}
					}
				}
				return null;
			}
		};

		/**
		 * Only ADDRESSBOOK_REGIST overrides entry; every constant overrides getNextState.
		 */
		@Override
		public void entry(LegacyFragment module, Object param) throws NoException {
		}

		@Override
		public StateBase<LegacyFragment, NoException> getNextState(LegacyFragment module, GenericId event, Object param)
				throws NoException {
			return null;
		}

		@Override
		public void exit(LegacyFragment module, Object param) throws NoException {
		}
	}
}
