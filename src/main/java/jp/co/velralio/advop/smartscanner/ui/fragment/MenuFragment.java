/*
 * Builds and drives the scanner app's options menu. onPrepareOptionsMenu shows or hides items from
 * the jobs state, the hard-disk connection, role checks and open popups, and onOptionsItemSelected
 * sends each chosen item to a popup, a confirmation message or a command. The program items
 * (register, call, manage) first run CheckAllChangenumCommand, whose onExecuted passes the stored
 * item id to callProgramFunction to open a ProgramFragment. The default and factory menu items
 * only post a confirmation message; the reset commands run when UIEVENT_DEFAULT_SETTING or
 * UIEVENT_FACTORY_SETTING arrives through getActions and getActionReceiver. The three data holders
 * are fetched once in onCreate and read by the menu checks and the command callbacks.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AccessRoles;
import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.common.BaseFragment;
import jp.co.velralio.advop.smartapp.ui.common.PopupFragment;
import jp.co.velralio.advop.smartapp.ui.common.ProgramFragment;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanConfigurationDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.SmartScanPersonalize;
import jp.co.velralio.advop.smartscanner.application.SmartScanService;
import jp.co.velralio.advop.smartscanner.ui.address.AddressBookSortFragment;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIManager;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

public class MenuFragment extends SmartAppFragment {

	private final static String TAG = "SF:UI:MI:MenuFrg";

	/**
	 * Set in onCreate and null before it, so the menu callbacks and commands rely on onCreate
	 * having run first.
	 */
	private AuthSettingDataHolder mAuthSettingDataHolder;

	private ScanConfigurationDataHolder mConfigurationDataHolder;

	private ScanDestinationSettingDataHolder mScanDestinationSettingDataHolder;

	/**
	 * Built in the instance initializer of an anonymous EnumMap subclass. getActionReceiver looks
	 * events up here, so every id returned by getActions needs an entry or the lookup yields null.
	 */
	private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(
			ScanUIEventId.class) {
		{
			// Casts the UI manager to ScanUIManager to reach the scan service; the command's
			// onExecuted reports the outcome.
			put(ScanUIEventId.UIEVENT_DEFAULT_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ScanUIManager uiManager = (ScanUIManager) getUIManager();
					SmartScanService ssapp = uiManager.getScanService();
					ssapp.executeCommand(new SetDefaultSettingCommand());
				}
			});
			put(ScanUIEventId.UIEVENT_FACTORY_SETTING,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							ScanUIManager uiManager = (ScanUIManager) getUIManager();
							SmartScanService ssapp = uiManager.getScanService();
							ssapp.executeCommand(new SetFactorySettingCommand());
						}
					});
			// Opens the edit dialog directly, without the change-number check that the menu's
			// manage item runs first.
			put(ScanUIEventId.UIEVENT_SHOW_EDIT_PROGRAM, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					showProgramDialog("edit", "program");
				}
			});
			// Passes R.id.menu_regist so that, once the check finishes, callProgramFunction opens
			// registration; this path skips the exclude_destinations check made in
			// onOptionsItemSelected.
			put(ScanUIEventId.UIEVENT_SHOW_REGIST_PROGRAM,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							getUIManager().getAppService().executeCommand(
									new CheckAllChangenumCommand(
											R.id.menu_regist));
						}
					});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag the framework would not call this fragment's options-menu callbacks.
		setHasOptionsMenu(true);
		// Each holder comes from the application cast to SmartScanApplication; the two later casts
		// narrow the returned holders to their scanner subtypes.
		mAuthSettingDataHolder = ((SmartScanApplication) getActivity()
				.getApplication()).getAuthSettingDataHolder();
		mConfigurationDataHolder = ((ScanConfigurationDataHolder) ((SmartScanApplication) getActivity()
				.getApplication()).getConfigurationDataHolder());
		mScanDestinationSettingDataHolder = ((ScanDestinationSettingDataHolder) ((SmartScanApplication) getActivity()
				.getApplication()).getDestinationSettingDataHolder());
	}

	@Override
	protected GenericId[] getActions() {
		// Every id listed here has a receiver in mScanUIEventMap.
		return new GenericId[] { ScanUIEventId.UIEVENT_DEFAULT_SETTING,
				ScanUIEventId.UIEVENT_FACTORY_SETTING,
				ScanUIEventId.UIEVENT_SHOW_EDIT_PROGRAM,
				ScanUIEventId.UIEVENT_SHOW_REGIST_PROGRAM };
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		return mScanUIEventMap.get(action);
	}

	public static Fragment newInstance() {
		MenuFragment fragment = new MenuFragment();
		return fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (isShowMessage()) {
		}
		// Inflates the whole menu with all items; visibility is decided afterwards in
		// onPrepareOptionsMenu.
		getActivity().getMenuInflater().inflate(R.menu.main, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Before the app service exists, or with no menu, the items keep their inflated
		// visibility.
		if (getUIManager().getAppService() == null || menu == null)
			return;
		SmartAppJobs.JobsState jobsState = getUIManager().getAppService()
				.getJobs().getJobsState();
		// This branch must come first: isShowMessage is true for every state except IDLING, so
		// INITIALIZING would otherwise fall into the hiding branch. With INITIALIZING the menu
		// stays exactly as inflated.
		if (SmartAppJobs.JobsState.INITIALIZING.equals(jobsState)) {
			Logger.d(TAG, "Menu ready");
		} else if (isShowMessage()) {
			Logger.d(TAG, "Invalid menu, in show message");
			// While jobs are busy, six items are hidden; function sort and history keep their
			// inflated visibility.
			menu.findItem(R.id.menu_regist).setVisible(false);
			menu.findItem(R.id.menu_call).setVisible(false);
			menu.findItem(R.id.menu_manage).setVisible(false);
			menu.findItem(R.id.menu_default).setVisible(false);
			menu.findItem(R.id.menu_factory).setVisible(false);
			menu.findItem(R.id.menu_address).setVisible(false);
		} else if (SmartAppSystem.HddState.CONNECT != getUIManager()
				.getAppService().getSystem().getHddState()) {
			// Without the HDD connected, the program items, function sort and history are hidden;
			// address, default and factory keep their inflated visibility.
			menu.findItem(R.id.menu_regist).setVisible(false);
			menu.findItem(R.id.menu_call).setVisible(false);
			menu.findItem(R.id.menu_manage).setVisible(false);
			menu.findItem(R.id.menu_function_sort).setVisible(false);
			menu.findItem(R.id.menu_history).setVisible(false);
		} else {
			// Only when jobs are idle and the HDD is connected are the role checks applied, and
			// each item's visibility is then set both ways.
			boolean canAddressSort = AccessRoles.canAddressSort(
					mAuthSettingDataHolder, mConfigurationDataHolder);
			if (!canAddressSort) {
				Logger.i(TAG, "Disable menu address sort");
			}
			menu.findItem(R.id.menu_address).setVisible(canAddressSort);

			boolean canRegist = AccessRoles.canProgramEdit(
					mAuthSettingDataHolder, mConfigurationDataHolder);
			if (!canRegist) {
				Logger.i(TAG, "Disable menu program edit");
			}
			menu.findItem(R.id.menu_regist).setVisible(canRegist);

			boolean canCall = AccessRoles.canProgramCall(
					mAuthSettingDataHolder, mConfigurationDataHolder);
			if (!canCall) {
				Logger.i(TAG, "Disable menu program call");
			}
			menu.findItem(R.id.menu_call).setVisible(canCall);

			// The manage item follows the program-edit permission, so it always shows or hides
			// together with the register item.
			boolean canManage = canRegist;
			if (!canManage) {
				Logger.i(TAG, "Disable menu program edit");
			}
			menu.findItem(R.id.menu_manage).setVisible(canManage);

			boolean canDefault = AccessRoles.canSetDefault(
					mAuthSettingDataHolder, mConfigurationDataHolder);
			if (!canDefault) {
				Logger.i(TAG, "Disable menu default");
			}
			menu.findItem(R.id.menu_default).setVisible(canDefault);

			boolean canFactory = AccessRoles.canSetFactory(
					mAuthSettingDataHolder, mConfigurationDataHolder);
			if (!canFactory) {
				Logger.i(TAG, "Disable menu factory");
			}
			menu.findItem(R.id.menu_factory).setVisible(canFactory);

			BaseFragment baseFragment = (BaseFragment) getFragmentManager()
					.findFragmentById(R.id.smartapp_main_setting);
			PopupFragment popupWindowFragment = (PopupFragment) getFragmentManager()
					.findFragmentById(R.id.smartapp_main_popupwindow);
			// Function sort stays visible only if the setting slider holds exactly two entries and
			// the popup slider is empty. For example, counts 2 and 0 keep it true, while 3 and 0,
			// or 2 and 1, hide it. If either fragment is missing, the slider test is skipped.
			boolean canFunc = true;
			if (baseFragment != null && popupWindowFragment != null) {
				if (2 != baseFragment.getFragmentSlider().getSliderCount()
						|| popupWindowFragment.getFragmentSlider()
								.getSliderCount() > 0) {
					canFunc = false;
				}
			}
			SmartScanPersonalize personalize = ((SmartScanService) getUIManager()
					.getAppService()).getSmartScanPersonalize();
			// Any personalize state other than IDLE also hides function sort, whatever the sliders
			// show.
			if (personalize.getCustomState() != SmartScanPersonalize.CustomState.IDLE) {
				canFunc = false;
			}

			menu.findItem(R.id.menu_function_sort).setVisible(canFunc);

			// History is hidden only when personal-information protection is ON and the user is
			// either logged out or logged in as neither machine administrator nor a user with
			// scanner authority. showOneTouchJobHistoryList applies the same rule before it opens
			// the list.
			boolean canHistory = true;
			if (getUIManager().getAppService().getSystem()
					.getPersonalInformationProtectState() == SmartAppSystem.PersonalInformationProtectState.ON) {
				AuthSettingDataHolder authSettingDataHolder = getUIManager()
						.getSmartAppApplication().getAuthSettingDataHolder();
				if (!authSettingDataHolder.isLoginState()) {
					canHistory = false;
				} else {
					if (!authSettingDataHolder.isMachineAdministrator()
							&& !authSettingDataHolder.getScannerAuth()) {
						canHistory = false;
					}
				}
			}
			menu.findItem(R.id.menu_history).setVisible(canHistory);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean resultFlag = false;
		// closeSettingWindowByOkay returns true, so every selection reaches the switch.
		if (closeSettingWindowByOkay()) {
			int itemId = item.getItemId();
			// Ids not listed leave resultFlag false, which tells the framework this fragment did
			// not consume the selection.
			switch (itemId) {
			// The message path applies only with a destination count above zero. For example,
			// "exclude_destinations" with a count of 0 still proceeds to the change-number check.
			case R.id.menu_regist:
				// Destinations cannot be added to a program when they are excluded
				if ("exclude_destinations".equals(mConfigurationDataHolder
						.getScanConfig().getProgramSettingForDestinations())
						&& mScanDestinationSettingDataHolder
								.getDestRegistCount("all") > 0) {
					ParamSet params = new ParamSet();
					params.put("ORIGINAL_MSG",
							MessageId.MSG_SCN_PROGRAM_CANNT_ADD_DESTINATIONS_TO
									.toString());
					((ScanUIManager) getUIManager()).sendUIEvent(
							new UIEvent(getActivity(),
									ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE,
									params));
					resultFlag = true;
					// Stopping here means no CheckAllChangenumCommand is issued, so no program
					// dialog opens.
					break;
				}
				// The command's callback later calls callProgramFunction with this same id.
				getUIManager().getAppService().executeCommand(
						new CheckAllChangenumCommand(itemId));
				resultFlag = true;
				break;
			case R.id.menu_call:
			case R.id.menu_manage:
				getUIManager().getAppService().executeCommand(
						new CheckAllChangenumCommand(itemId));
				resultFlag = true;
				break;
			case R.id.menu_address:
				onDisplayAddressBookSetting();
				resultFlag = true;
				break;
			case R.id.menu_default:
				onSetDefault();
				resultFlag = true;
				break;
			case R.id.menu_factory:
				onSetFactory();
				resultFlag = true;
				break;
			case R.id.menu_function_sort:
				showCustomizeMenuDialog();
				resultFlag = true;
				break;
			case R.id.menu_history:
				showOneTouchJobHistoryList();
				resultFlag = true;
				break;
			}
		}
		return resultFlag;
	}
	
	/**
	 * Turns the item id carried by CheckAllChangenumCommand back into the matching program dialog;
	 * other ids do nothing.
	 */
	private void callProgramFunction(int checkValue){
		switch (checkValue) {
		case R.id.menu_regist:
			onProgramRegist();
			break;
		case R.id.menu_call:
			onProgramCall();
			break;
		case R.id.menu_manage:
			onProgramEdit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		// Calls the buzzer with argument 0 each time the options menu closes.
		Buzzer.onBuzzer(0);
	}

	/**
	 * Returns true for any jobs state other than IDLING, and false when the scan service is not
	 * yet available.
	 */
	private boolean isShowMessage() {
		ScanUIManager mUIManager = ((ScanUIManager) getUIManager());
		if (mUIManager.getScanService() != null) {
			SmartAppJobs.JobsState jobsState = mUIManager.getScanService()
					.getJobs().getJobsState();
			if (!SmartAppJobs.JobsState.IDLING.equals(jobsState)) {
				Logger.i(TAG, "Status not idle" + jobsState);
				return true;
			}
		}
		return false;
	}

	private void onDisplayAddressBookSetting() {
		Logger.i(TAG, "Menu click display address book setting");
		// The popup openers set the UI untouchable before posting, so a repeated click while a
		// popup is opening is dropped here.
		if (!getUIManager().isTouchable()) {
			Logger.d(TAG, "Ignore click");
			return;
		}
		showDisplayAddressBookSettingDialog();
	}

	private void onProgramRegist() {
		Logger.i(TAG, "Menu click program regist");
		//get checking parameter
		String programSettingForDestinations = mScanDestinationSettingDataHolder
				.getProgramSettingForDestinations();

		// A null setting counts as not excluded and opens the plain "regist" dialog. This reads
		// the destination holder's setting, while the menu_regist check reads the scan
		// configuration's.
		if (programSettingForDestinations != null
				&& programSettingForDestinations
						.equals("exclude_destinations")) {
			//If not allowExamineDest
			showProgramDialog("regist_not_dest", "program");
		} else {
			showProgramDialog("regist", "program");
		}
	}

	private void onProgramCall() {
		Logger.i(TAG, "Menu click program call");
		showProgramDialog("call", "program");
	}

	private void onProgramEdit() {
		Logger.i(TAG, "Menu click program edit");
		showProgramDialog("edit", "program");
	}

	private boolean closeSettingWindowByOkay() {
		return true;
	}

	private void onSetDefault() {
		Logger.i(TAG, "Menu click set default");
		// Only asks for confirmation; the reset itself runs in the UIEVENT_DEFAULT_SETTING
		// receiver.
		ParamSet params = new ParamSet();
		params.put("ORIGINAL_MSG",
				MessageId.MSG_SCN_REQUEST_DEFAULT_SETTING.toString());
		getUIManager().sendUIEvent(
				new UIEvent(getActivity(),
						ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, params));
	}

	private void onSetFactory() {
		Logger.i(TAG, "Menu click set factory");
		// Only asks for confirmation; the reset runs in the UIEVENT_FACTORY_SETTING receiver.
		ParamSet params = new ParamSet();
		params.put("ORIGINAL_MSG",
				MessageId.MSG_SCN_REQUEST_FACTORY_SETTING.toString());
		getUIManager().sendUIEvent(
				new UIEvent(getActivity(),
						ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, params));
	}

	/**
	 * On EncodedException it logs and returns "{}", so callers always get a JSON object string
	 * instead of an exception.
	 */
	String getJsonData(Object jsonObject) {
		String jsonData;
		try {
			jsonData = JsonUtils.getEncoder().encode(jsonObject);
		} catch (EncodedException e) {
			Logger.e(TAG, "Json encode error");
			jsonData = "{}";
		}
		return jsonData;
	}

	private void showDisplayAddressBookSettingDialog() {
		// Blocks touch before the popup request so that onDisplayAddressBookSetting ignores
		// further clicks.
		getUIManager().setTouchable(false);
		Fragment fragment = AddressBookSortFragment.newInstance();

		ParamSet params = new ParamSet();
		params.put("FRAGMENT", fragment);
		// The address-book, customize and history popups are opaque, while program dialogs use a
		// transparent popup.
		params.put("TRANSPARENT", false);
		params.put("FRAGMENT_ANIMATION",
				UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
		getUIManager().sendUIEvent(
				new UIEvent(getActivity(),
						UIEventId.UIEVENT_SHOW_POPUPWINDOW, params));
	}

	private void showCustomizeMenuDialog() {
		getUIManager().setTouchable(false);
		ParamSet params = new ParamSet();
		Fragment customizeFragment = CustomizeMenuFragment
				.newInstance();
		params.put("FRAGMENT", customizeFragment);
		params.put("TRANSPARENT", false);
		params.put("FRAGMENT_ANIMATION",
				UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
		getUIManager().sendUIEvent(
				new UIEvent(getActivity(),
						UIEventId.UIEVENT_SHOW_POPUPWINDOW, params));
	}

	private void showOneTouchJobHistoryList() {
		// When access is denied, the buzzer is called with 1, no popup opens and touchability is
		// left unchanged.
		boolean pip = true;
		if (getUIManager().getAppService().getSystem()
				.getPersonalInformationProtectState() == SmartAppSystem.PersonalInformationProtectState.ON) {
			AuthSettingDataHolder authSettingDataHolder = getUIManager()
					.getSmartAppApplication().getAuthSettingDataHolder();
			if (!authSettingDataHolder.isLoginState()) {
				Buzzer.onBuzzer(1);
				pip = false;
			} else {
				if (!authSettingDataHolder.isMachineAdministrator()
						&& !authSettingDataHolder.getScannerAuth()) {

					Buzzer.onBuzzer(1);
					pip = false;
				}
			}
		}
		if (pip) {
			getUIManager().setTouchable(false);
			ParamSet params = new ParamSet();
			Fragment historyList = OneTouchJobHistoryListFragment
					.newInstance();
			params.put("FRAGMENT", historyList);
			params.put("TRANSPARENT", false);
			params.put("FRAGMENT_ANIMATION",
					UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
			getUIManager().sendUIEvent(
					new UIEvent(getActivity(),
							UIEventId.UIEVENT_SHOW_POPUPWINDOW, params));
		}
	}

	/**
	 * Issued as REQUEST_DEFAULT_RESET; onExecuted runs with the command's results and reports
	 * success or failure through UI events.
	 */
	private class SetFactorySettingCommand extends SmartAppCommand {

		public SetFactorySettingCommand() {
			super(SmartAppCmdId.REQUEST_DEFAULT_RESET);
		}

		@Override
		protected void onExecuted() {
			ParamSet result = getResults();
			// A result without a RESULT key defaults to true and is treated as success.
			boolean resultFlag = result.getBoolean("RESULT", true);
			if (!resultFlag) {
				ParamSet params = new ParamSet();
				params.put("ORIGINAL_MSG",
						MessageId.MSG_SCN_OTHER_ERROR.toString());
				getUIManager()
						.sendUIEvent(
								new UIEvent(
										getActivity(),
										ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE,
										params));
			} else {
				// An empty ParamSet asks the UI to refresh the job settings after the reset.
				ParamSet updateSetting = new ParamSet();
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(),
								ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
								updateSetting));
				ParamSet params = new ParamSet();
				params.put(
						"ORIGINAL_MSG",
						MessageId.MSG_SCN_REQUEST_FACTORY_SETTING_SUCCESS
								.toString());
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(),
								ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, params));
				// Only the factory reset clears the manual destination history; the
				// default-setting command leaves it alone.
				mScanDestinationSettingDataHolder
						.getManualDestinationHistoryDataManager()
						.clearAllData();
				BaseFragment baseFragment = ((BaseFragment) getFragmentManager()
						.findFragmentById(R.id.smartapp_main_setting));
				// The popup is closed and the base setting reset when the setting fragment is
				// missing or its slider holds more than one entry. For example, a count of 1
				// leaves the screen as it is.
				if (baseFragment == null
						|| baseFragment.getFragmentSlider().getSliderCount() > 1) {
					getUIManager().sendUIEvent(
							new UIEvent(getActivity(),
									UIEventId.UIEVENT_CLOSE_POPUPWINDOW,
									new ParamSet()));
					getUIManager().sendUIEvent(
							new UIEvent(getActivity(),
									UIEventId.UIEVENT_RESET_BASE_SETTING,
									new ParamSet()));
				}
			}
		}
	}

	/**
	 * Handles results like SetFactorySettingCommand, but only refreshes job settings and shows a
	 * message, with no history clearing or popup reset.
	 */
	private class SetDefaultSettingCommand extends SmartAppCommand {

		public SetDefaultSettingCommand() {
			super(SmartAppCmdId.REQUEST_DEFAULT_SET);
		}

		@Override
		protected void onExecuted() {
			ParamSet result = getResults();
			boolean resultFlag = result.getBoolean("RESULT", true);
			if (!resultFlag) {
				ParamSet params = new ParamSet();
				params.put("ORIGINAL_MSG",
						MessageId.MSG_SCN_OTHER_ERROR.toString());
				getUIManager()
						.sendUIEvent(
								new UIEvent(
										getActivity(),
										ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE,
										params));
			} else {
				ParamSet fieldValue = new ParamSet();
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(),
								ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
								fieldValue));
				ParamSet params = new ParamSet();
				params.put(
						"ORIGINAL_MSG",
						MessageId.MSG_SCN_REQUEST_DEFAULT_SETTING_SUCCESS
								.toString());
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(),
								ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, params));
			}
		}
	}

	/**
	 * fragmentType chooses the dialog variant, such as "regist", "regist_not_dest", "call" or
	 * "edit", and every caller passes "program" as executeType.
	 */
	private void showProgramDialog(String fragmentType, String executeType) {
		ParamSet runTimeParams = new ParamSet();
		Fragment fragment = ProgramFragment.newInstance(fragmentType,
				executeType);
		runTimeParams.put("FRAGMENT", fragment);
		runTimeParams.put("TRANSPARENT", true);
		runTimeParams
				.put("FRAGMENT_ANIMATION",
						UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
		getUIManager().sendUIEvent(
				new UIEvent(getActivity(),
						UIEventId.UIEVENT_SHOW_POPUPWINDOW, runTimeParams));
	}

	/**
	 * Checks the change number of all programs. If programs were managed or
	 * restored, shows a wait message and notifies an address book reload;
	 * then opens the requested program function.
	 */
	private class CheckAllChangenumCommand extends SmartAppCommand {

		private int mItemId;

		/**
		 * The item id is kept so that the menu choice survives until the asynchronous result
		 * arrives in onExecuted.
		 */
		public CheckAllChangenumCommand(int itemId) {
			super(SmartAppCmdId.REQUEST_CHECK_ALL_CHANGENUM);
			mItemId = itemId;
		}

		@Override
		protected void onExecuted() {
			ParamSet result = getResults();
			// Only the presence of the key is tested, never its value. In that case the wait
			// message and the address-book reload notice go out before the dialog opens.
			if (result
					.containsKey("PROGRAM_ALL_CHANGENUM_RESULT")) {
				ParamSet params = new ParamSet();
				params.put("ORIGINAL_MSG",
						MessageId.MSG_SCN_MANAGED_OR_RESTORED_PLS_WAIT
								.toString());
				getUIManager()
						.sendUIEvent(
								new UIEvent(
										getActivity(),
										ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE,
										params));
				getUIManager().getAppService().notifyEvent(
						SmartAppEventId.EVENT_NOTIFY_ADDRESSBOOK_RELOADED,
						new ParamSet());
			}
			// Runs whether or not the key was present, so the requested dialog always opens once
			// the check completes.
			callProgramFunction(mItemId);
		}
	}

}
