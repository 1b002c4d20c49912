/*
 * Shows the manual destination history for the current destination kind in a popup list. The user
 * can toggle entries into the live destination setting, or register one in the address book.
 * onCreate loads the history into HistoryAdapter and copies the destination items already set, so
 * removals never touch items that were present when the popup opened. A selection first passes a
 * destination count check. It may then wait for a folder password dialog or a certificate
 * confirmation, parked in mTmpSelectData until an event in mScanUIEventMap completes or drops it.
 * OK broadcasts a job-setting update, Cancel removes entries added here, and both close the popup.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppStartup;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanConfigurationDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.CertificationManager;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartscanner.application.resources.common.ManualDestinationHistoryData;
import jp.co.velralio.advop.smartscanner.application.resources.common.ManualDestinationHistoryDataManager;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIManager;
import jp.co.velralio.advop.smartscanner.ui.message.Message;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FtpAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.LdapDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MailAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.NcpAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmbAddressManualDestinationSetting;

public class AddressHistoryFragment extends SmartAppFragment {

	private static final String TAG = "SS:AD:AH";

	ManualDestinationHistoryDataManager mHistoryDataManager;
	AddressbookDestinationSetting.DestinationKind mDestinationKind;
	String mDestination;
	HistoryAdapter mAdapter;
	View mOkButton;
	View mCancelButton;
	ListView mList;
	/**
	 * Both flags are read once in onCreate and only decide, per row in getView, whether the
	 * register button is shown.
	 */
	boolean mIsRestrict;
	boolean mUserToolsAddress;

	public static Fragment newInstance() {
		return new AddressHistoryFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The casts assume the application is a SmartScanApplication and its destination holder a
		// ScanDestinationSettingDataHolder; anything else throws ClassCastException here.
		SmartScanApplication app = (SmartScanApplication) getUIManager().getSmartAppApplication();
		mDestination = app.getMachineStatus().getDestination();
		mDestinationKind = ((ScanDestinationSettingDataHolder) app.getDestinationSettingDataHolder()).getDestinationKind();
		mHistoryDataManager = ((ScanDestinationSettingDataHolder) app.getDestinationSettingDataHolder()).getManualDestinationHistoryDataManager();
		mAdapter = new HistoryAdapter();
		// The adapter hears history creation and deletion from here until onDestroyView removes
		// it, so a history change rebuilds or empties the list.
		mHistoryDataManager.setHistoryStateListener(mAdapter);
		// Loading now, before any view exists, lets onCreateView choose between the empty-history
		// text and the guidance text.
		mAdapter.requestGetHistory();

		mIsRestrict = app.getMachineStatus().getRestrictAddingOfUserDestinations();
		mUserToolsAddress = app.getMachineStatus().getUserToolsAddress();

		// Items present before the popup opened; Cancel and deselection consult this list so they
		// only delete destinations added from history.
		mCreateViewDestSetting = new ArrayList<DestinationSettingItem>();
		// copy current address list
		ScanDestinationSettingDataHolder dataHolder = ((ScanDestinationSettingDataHolder) app.getDestinationSettingDataHolder());
		// The copy is taken under the holder's destination lock so the item list is not changed
		// mid-iteration; the copied references are the ones later compared with contains().
		synchronized (dataHolder.getDestinationLock()) {
			DestinationSetting setting = ((ScanDestinationSettingDataHolder) app.getDestinationSettingDataHolder()).getDestinationSetting();
			for (DestinationSettingItem item : setting.getItems()) {
				mCreateViewDestSetting.add(item);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.smartscan_addresshistory, container, false);

		ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();

		TextView title = (TextView) rootView.findViewById(R.id.pop_title);
		title.setText(R.string.txid_scan_t_dest_history_title);

		TextView guidance = (TextView) rootView.findViewById(R.id.txt_guidance);
		TextView notHistory = (TextView) rootView.findViewById(R.id.txt_not_history);
		// Visibility is decided from the list loaded in onCreate at the time the view is built.
		if (mAdapter.mHistoryDataList.size() == 0) {
			notHistory.setVisibility(View.VISIBLE);
			guidance.setVisibility(View.GONE);
		} else {
			notHistory.setVisibility(View.GONE);
			guidance.setVisibility(View.VISIBLE);
		}

		mOkButton = rootView.findViewById(R.id.pop_ok_back);
		mOkButton.setOnClickListener(mOnClick);
		mCancelButton = rootView.findViewById(R.id.pop_release_back);
		mCancelButton.setOnClickListener(mOnClick);

		// The text view inside the pop_release_back button gets the cancel label.
		TextView textview_ok = (TextView) rootView.findViewById(R.id.pop_release);
		textview_ok.setText(R.string.txid_scmn_b_cancel);

		mList = (ListView) rootView.findViewById(R.id.listview_1row);

		LayoutInflater li = LayoutInflater.from(getActivity().getApplicationContext());
		View vi = li.inflate(R.layout.listview_footer_28, null, false);
		// The footer is added before setAdapter, which older ListView versions require; it adds
		// one row past getCount, which the item click listener ignores.
		mList.addFooterView(vi);

		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mOnItemClick);

		/* ListView scroll onTouch ListViewOntouchListener */
		Runnable refresh = new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		};
		if (mListViewOntouchListener != null) {

			// The touch listener is handed a runnable that redraws every row through
			// notifyDataSetChanged; when it runs is decided inside ListViewOntouchListener.
			mListViewOntouchListener.setRunnable(refresh);
			mList.setOnTouchListener(mListViewOntouchListener);
		}

		updateView();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops history notifications reaching the adapter once its list view is gone.
		mHistoryDataManager.removeHistoryStateListener(mAdapter);
		mOkButton.setOnClickListener(null);
		mOkButton = null;
		// Detaching the adapter and item listener drops the list's references to this fragment's
		// objects.
		mList.setAdapter(null);
		mList.setOnItemClickListener(null);
		mList = null;
	}

	void updateView() {
	}

	/**
	 * Selected entries were already added to the destination setting when toggled, so confirming
	 * only broadcasts the job-setting update.
	 */
	void saveHistoryAddress() {
		getUIManager().sendUIEvent(new UIEvent(null, ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
	}

	/**
	 * Builds the address book parameters from the item and runs the command through the app
	 * service; constructing the command already locks touch and shows a progress bar.
	 */
	void registAddressBook(DestinationSettingItem item) {
		Logger.d(TAG, "registAddressBook:" + item);
		ParamSet param = ScanDestinationSettingDataHolder.createAddressbookRegistParam(item, null);
		AddressbookRegistCommand registCommand = new AddressbookRegistCommand(param);
		getUIManager().getAppService().executeCommand(registCommand);
	}

	/**
	 * Asks the UI manager to close this fragment with the popup-close animation.
	 */
	void closeSelf() {
		ParamSet param = new ParamSet();
		param.put("FRAGMENT", this);
		param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
	}

	final View.OnClickListener mOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks on disabled or hidden buttons are dropped before any state changes.
			if (!v.isEnabled() || v.getVisibility() != View.VISIBLE) {
				return;
			}
			// The touchable flag guards against handling a second tap; it is switched off here and
			// this handler never turns it back on before closing.
			if (getUIManager() == null || !getUIManager().isTouchable()) {
				return;
			}
			getUIManager().setTouchable(false);
			SmartScanApplication app;
			ScanDestinationSettingDataHolder destinationSetting;

			// Play a buzzer
			Buzzer.play(0);

			switch (v.getId()) {
			case R.id.pop_release_back:
				// Cancel undoes this popup's additions: each selected entry is deleted from the
				// destination setting unless its item was in the snapshot. Example: if the user
				// selected history entries B and C and neither was set at open, both are deleted.
				for (ManualDestinationHistoryData setting : mAdapter.getSelectedItems()) {
					// delete setting item
					if (setting != null) {
						app = (SmartScanApplication) getUIManager().getSmartAppApplication();
						destinationSetting = (ScanDestinationSettingDataHolder) app.getDestinationSettingDataHolder();
						if (!mCreateViewDestSetting.contains(setting.getDestItem())) {
							destinationSetting.deleteDestinationSettingItem(setting.getDestItem());
						}
					}
				}
				// Other screens are told to refresh after the deletions so they see the restored
				// setting.
				getUIManager().sendUIEvent(new UIEvent(null, ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
				break;

			case R.id.pop_ok_back:
				saveHistoryAddress();
				break;

			default:
				// Do none
				break;
			}
			// Either button, and any other id, ends by closing the popup.
			closeSelf();
		}
	};

	final AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions at or past getCount belong to the footer and do nothing.
			if (mAdapter.getCount() > position) {
				Buzzer.play(0);
				mAdapter.toggleSelectedItem(position);
			}
		}
	};

	private List<DestinationSettingItem> mCreateViewDestSetting;
	/**
	 * Entry waiting for a password dialog or certificate confirmation; getView draws it checked
	 * although it is not yet in mSelected, and cancel events reset it to null.
	 */
	private ManualDestinationHistoryData mTmpSelectData = null;

	/**
	 * Created lazily on first need and kept, so later confirmation events reach the same instance;
	 * the get methods return null until then.
	 */
	MailHistoryComfirmManager mMailComfirmManager = null;
	FolderHistoryComfirmManager mFolderComfirmManager = null;

	// true when the selection waits for the folder password dialog or a certificate confirmation
	private boolean checkSelectDestItem() {
		// Folder Destination and  "Display when the destination folder is set" are set
		boolean rtnflg = true;
		// For FOLDER with per-send password input, the dialog is requested and true returned at
		// once. The certificate check then runs in the UIEVENT_REGIST_SCAN_TO_FOLDER_ADDRESS
		// handler after the password arrives.
		if(AddressbookDestinationSetting.DestinationKind.FOLDER == this.mDestinationKind){
			if(isScanToFolderPassword()){
				ParamSet eventSetting = new ParamSet();
				eventSetting.putBoolean("FOLDER_PASSWORD_KEY", true);
				getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_SHOW_SCAN_TO_FOLDER_DIALOG, eventSetting));
				return rtnflg;
			}else{
				// Otherwise the result is the manager's comfirmCertification(); true makes the
				// caller park the entry, false makes it add the entry immediately.
				FolderHistoryComfirmManager comfirmManager = this.createFolderHistoryComfirmManager();
				if(comfirmManager.comfirmCertification()){
					return rtnflg;
				}
			}
		}else{
			// Any kind other than FOLDER goes through the mail confirmation manager.
			MailHistoryComfirmManager comfirmManager = this.createMailHistoryComfirmManager();
			if (comfirmManager.comfirmCertification()) {
				return rtnflg;
			}
		}
        return false;
    }

	private boolean isScanToFolderPassword() {
		boolean rtnbln = false;
		SmartScanApplication  application = (SmartScanApplication) getUIManager().getSmartAppApplication();
		ScanConfigurationDataHolder  cgfData = (ScanConfigurationDataHolder) application.getConfigurationDataHolder();
		String pwdInputSetting = cgfData.getScanConfig().getScanAndSendFolderPasswordInput();
		// Comparing on the literal means a null configuration value yields false.
		if("each_time".equals(pwdInputSetting)){
			rtnbln = true;
		}
        return rtnbln;
    }

	/**
	 * Reuses one instance so the signature and cipher events act on the confirmation that this
	 * selection started.
	 */
	private MailHistoryComfirmManager createMailHistoryComfirmManager(){
		if(mMailComfirmManager==null){
			mMailComfirmManager = new MailHistoryComfirmManager(getActivity(), getUIManager());
		}
		return mMailComfirmManager;
	}

	private MailHistoryComfirmManager getMailHistoryComfirmManager(){
		return mMailComfirmManager;
	}

	/**
	 * Same lazy single instance as the mail manager, shared by selection and the folder password
	 * handler.
	 */
	private FolderHistoryComfirmManager createFolderHistoryComfirmManager(){
		if(mFolderComfirmManager==null){
			mFolderComfirmManager = new FolderHistoryComfirmManager(getActivity(), getUIManager());
		}
		return mFolderComfirmManager;
	}

	private FolderHistoryComfirmManager getFolderHistoryComfirmManager(){
		return mFolderComfirmManager;
	}

	/**
	 * When its upDate runs, the pending entry is moved into the selection and the destination
	 * setting, completing a deferred mail selection.
	 */
	private class MailHistoryComfirmManager extends CertificationManager {
        public MailHistoryComfirmManager(Activity activity, UIManager uiManager) {
			super(activity, uiManager, 1);
		}

        @Override
		protected void upDate() {
			if(mTmpSelectData != null){
				mAdapter.mSelected.add(mTmpSelectData);
				ScanDestinationSettingDataHolder destinationSetting;
				// add setting item
				destinationSetting = (ScanDestinationSettingDataHolder) getUIManager().getSmartAppApplication().getDestinationSettingDataHolder();
				destinationSetting.addDestinationSettingItem(mTmpSelectData.getDestItem());
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Completes a deferred folder selection through upDate in the same way as the mail manager.
	 */
	private class FolderHistoryComfirmManager extends CertificationManager {
        public FolderHistoryComfirmManager(Activity activity, UIManager uiManager) {
			super(activity, uiManager, 2);
		}

        @Override
		protected void upDate() {
			if(mTmpSelectData != null){
				mAdapter.mSelected.add(mTmpSelectData);
				ScanDestinationSettingDataHolder destinationSetting;
				// add setting item
				destinationSetting = (ScanDestinationSettingDataHolder) getUIManager().getSmartAppApplication().getDestinationSettingDataHolder();
				destinationSetting.addDestinationSettingItem(mTmpSelectData.getDestItem());
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Construction itself disables touch and shows a white-background progress bar, so building
	 * the command has UI effects before it executes; abort reports the failure as
	 * EVENT_NOTIFY_ERROR_ADDRESS_REGIST.
	 */
	class AddressbookRegistCommand extends SmartAppCommand {

		/** Constructor */
		public AddressbookRegistCommand(ParamSet params) {
			super(SmartAppCmdId.REQUEST_ADDRESSBOOK_REGIST, params);

			getUIManager().setTouchable(false);

			ParamSet param = new ParamSet();
			param.put("IS_BACKGROUND_WHITE", true);
			getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_PROGRESSBAR, param));
		}

		/** Abort */
		@Override
		public void abort(Exception e) {
			Logger.i("RegistCommand", e.getMessage());
			getUIManager().getAppService().notifyEvent(SmartAppEventId.EVENT_NOTIFY_ERROR_ADDRESS_REGIST, null);
		}
	}

	/**
	 * Adapter, register-button click listener and history listener in one; mSelected holds the
	 * entries added to the destination setting through this popup.
	 */
	class HistoryAdapter extends BaseAdapter implements View.OnClickListener, ManualDestinationHistoryDataManager.HistoryStateListener {

		List<ManualDestinationHistoryData> mHistoryDataList = null;
		Set<ManualDestinationHistoryData> mSelected;

		HistoryAdapter() {
			mSelected = new HashSet<ManualDestinationHistoryData>();
		}

		/**
		 * Loads only while the list is null, copying the manager's list in reverse. Example: [h1,
		 * h2, h3] is shown as h3, h2, h1. onHistoryCreated nulls the list to force a reload.
		 */
		public void requestGetHistory() {
			if (mHistoryDataList == null) {
				mHistoryDataList = new ArrayList<ManualDestinationHistoryData>();
				List<ManualDestinationHistoryData> tmp = mHistoryDataManager.getManualDestinationHistoryDataList(mDestinationKind);
				for (int i = tmp.size() - 1; i >= 0; i--) {
					mHistoryDataList.add(tmp.get(i));
				}
			}
		}

		@Override
		public void onHistoryCreated() {
			Logger.d("AddressHistoryFragment", "onHistoryCreated()");
			mHistoryDataList = null;
			requestGetHistory();
			// Clearing mSelected does not remove items already added to the destination setting;
			// only the checkmarks are reset.
			mSelected.clear();
			notifyDataSetChanged();
		}

		@Override
		public void onHistoryDeleted() {
			Logger.d("AddressHistoryFragment", "onHistoryDeleted()");
			// The list object is kept and emptied, so getCount returns 0 rather than taking the
			// null path.
			if (mHistoryDataList != null) {
				mHistoryDataList.clear();
			}
			mSelected.clear();
			notifyDataSetChanged();
		}

		/**
		 * Returns true only when the entry is added right away. Deselecting, a rejected count
		 * check, and a deferred confirmation all return false.
		 */
		public boolean toggleSelectedItem(int index) {
			boolean retflg = false;
			ManualDestinationHistoryData setting = getItem(index);
			if (setting != null) {
				SmartScanApplication app;
				int rst;
				ScanDestinationSettingDataHolder destinationSetting;
				Message msg;
				app = (SmartScanApplication) getUIManager().getSmartAppApplication();
				destinationSetting = (ScanDestinationSettingDataHolder) app.getDestinationSettingDataHolder();

				// Deselecting deletes the destination only when it was not in the snapshot, so an
				// item set before the popup opened stays set.
				if (mSelected.contains(setting)) {
					mTmpSelectData = null;
					mSelected.remove(setting);
					// delete setting item
					if (!mCreateViewDestSetting.contains(setting.getDestItem())) {
						destinationSetting.deleteDestinationSettingItem(setting.getDestItem());
					}
					notifyDataSetChanged();
				}
				else {
					// Results 0 and 1 both allow the add; any other result is a rejection whose
					// message, if dispCheckDestNumResult gives one, is shown through
					// UIEVENT_ORIGINAL_MESSAGE.
					rst = destinationSetting.checkAddDestSettingItem(setting.getDestItem());
					if (1 != rst && rst != 0) {
						msg = destinationSetting.dispCheckDestNumResult(rst);
						if (msg != null) {
							ParamSet dispMsgSetting = new ParamSet();
							dispMsgSetting.put("ORIGINAL_MSG", msg.getMessage());
							dispMsgSetting.put("ORIGINAL_ADDINFO_KEY", msg.getAdditionalInfo());
							getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, dispMsgSetting));
						}
						mTmpSelectData = null;
					} else {
						// When confirmation is pending, the entry is only parked and redrawn as
						// checked; the destination is added later by a confirmation path.
						if(checkSelectDestItem()){
							mTmpSelectData = setting;
							notifyDataSetChanged();
						}else{
							// add setting item
							mSelected.add(setting);
							destinationSetting.addDestinationSettingItem(setting.getDestItem());
							notifyDataSetChanged();
							retflg = true;
						}
					}
				}
			}
			return retflg;
		}

		/**
		 * Builds the result by walking the history list, so entries come out in display order and
		 * only entries still in the list are returned.
		 */
		public List<ManualDestinationHistoryData> getSelectedItems() {
			List<ManualDestinationHistoryData> selectedList = new ArrayList<ManualDestinationHistoryData>();
			if (mHistoryDataList != null) {
				for (ManualDestinationHistoryData data : mHistoryDataList) {
					if (mSelected.contains(data)) {
						selectedList.add(data);
					}
				}
			}
			return selectedList;
		}

		@Override
		public int getCount() {
			// Null-safe so the adapter reports no rows before a list exists.
			return mHistoryDataList != null ? mHistoryDataList.size() : 0;
		}

		@Override
		public ManualDestinationHistoryData getItem(int position) {
			return mHistoryDataList != null ? mHistoryDataList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; rows have no stable key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// While the fragment is being removed, recycled rows are returned as they are instead
			// of being rebound.
			if (isRemoving() && convertView != null) {
				return convertView;
			}
			View view = convertView;
			if (view == null) {
				LayoutInflater li = getActivity().getLayoutInflater();
				view = li.inflate(R.layout.d_list03_detail_history, null);
			}

			View back = view.findViewById(R.id.img_back);
			ImageView check = (ImageView) view.findViewById(R.id.img_icon_check);
			TextView date = (TextView) view.findViewById(R.id.txt_date);
			TextView time = (TextView) view.findViewById(R.id.txt_time);
			NoWordWrapTextView value = (NoWordWrapTextView) view.findViewById(R.id.txt_value);
			View regist = view.findViewById(R.id.img_btn_regist);

			ManualDestinationHistoryData setting = getItem(position);
			// The pending entry is matched by reference, so it looks selected while its
			// confirmation is in progress.
			if(mSelected.contains(setting) ||  mTmpSelectData == setting ){
				back.setSelected(true);
				check.setImageResource(R.drawable.icon_title_check02_w);
			}
			else {
				back.setSelected(false);
				check.setImageResource(R.drawable.icon_title_check02_n);
			}

			if (setting != null) {
			      // The send date is first formatted as an ISO-style local timestamp in the
			      // English locale, then split by getTimeFromRFC3339 into the date and time
			      // strings shown in the two text views.
			      String sendDt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(setting.getSendDate());
				  ScanUIManager appUiManager = (ScanUIManager)getUIManager();
			      Pair<String, String> splitDatetime = appUiManager.getDateUtil().getTimeFromRFC3339(sendDt,1,1);
			      date.setText(splitDatetime.first);
			      time.setText(splitDatetime.second);

			}

			else {
				date.setText("");
				time.setText("");
			}
			// Mail rows show the address of a manual or LDAP item; other kinds show the SMB or NCP
			// path, or the FTP server and path.
			if (mDestinationKind == AddressbookDestinationSetting.DestinationKind.MAIL) {
				if (setting != null) {
					if (setting.getDestItem() instanceof MailAddressManualDestinationSetting) {
						MailAddressManualDestinationSetting item = (MailAddressManualDestinationSetting) setting.getDestItem();
						value.setTextWithWrap(item.getMailAddress());
					} else if (setting.getDestItem() instanceof LdapDestinationSetting) {
						LdapDestinationSetting item = (LdapDestinationSetting) setting.getDestItem();
						value.setTextWithWrap(item.getMailAddress());
					}
				}
			} else {

				if (setting != null) {
					if (setting.getDestItem() instanceof SmbAddressManualDestinationSetting) {
						SmbAddressManualDestinationSetting item = (SmbAddressManualDestinationSetting) setting.getDestItem();
						value.setTextWithWrap(item.getPath());
					} else if (setting.getDestItem() instanceof FtpAddressManualDestinationSetting) {
						FtpAddressManualDestinationSetting item = (FtpAddressManualDestinationSetting) setting.getDestItem();
						String serverName = item.getServerName();
						String path = item.getPath();
						String serverPath = "";
						// Example: server "srv" with path "/scan" shows "srv:/scan"; server "srv"
						// with an empty path shows "srv"; an empty server shows "" whatever the
						// path.
						if(serverName != null && !serverName.isEmpty()){
							if(path != null && !path.isEmpty()) {
								serverPath = serverName + ":" + path;
							} else {
								serverPath = serverName;
							}
						}
						value.setTextWithWrap(serverPath);
					} else if (setting.getDestItem() instanceof NcpAddressManualDestinationSetting) {
						NcpAddressManualDestinationSetting item = (NcpAddressManualDestinationSetting) setting.getDestItem();
						value.setTextWithWrap(item.getPath());
					}
				}
			}

			AuthSettingDataHolder authHolder = getUIManager().getSmartAppApplication().getAuthSettingDataHolder();
			// The register button and its label are hidden when adding user destinations is
			// restricted, when the logged-in user is the machine administrator, or when the user
			// tools address setting is off.
			if(mIsRestrict || authHolder.isMachineAdministrator() || !mUserToolsAddress){
				regist.setVisibility(View.GONE);
				view.findViewById(R.id.txt_regist).setVisibility(View.GONE);
			}
			else{
				regist.setOnClickListener(this);
				// The row position is stored in the tag so onClick can find the entry to register.
				regist.setTag(Integer.valueOf(position));
				final SmartAppStartup.StartupState startupState = getUIManager().getAppService().getStartup().getStartupState();
				final SmartAppSystem.HddAvailableState hddAvailableState = getUIManager().getAppService().getSystem().getHddAvailableState();
				// The button stays visible but is disabled unless startup is in RUN and the HDD
				// state is not NOT_AVAILABLE.
				if (startupState != SmartAppStartup.StartupState.RUN || hddAvailableState == SmartAppSystem.HddAvailableState.NOT_AVAILABLE) {
					KeyAvailability.setKeyAvailability(regist, false);
				} else {
					KeyAvailability.setKeyAvailability(regist, true);
				}
			}
			return view;
		}

		@Override
		public void onClick(View v) {

			// Play a buzzer
			Buzzer.play(0);

			// The tag holds the position set in getView; that entry's destination item is sent for
			// address book registration.
			Integer index = (Integer) v.getTag();
			AddressHistoryFragment.this.registAddressBook(mHistoryDataList.get(index).getDestItem());
		}
	}
	/**
	 * Handlers for the UI events this fragment listens to, looked up by getActionReceiver; the ids
	 * listed in getActions are the keys.
	 */
	final Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(ScanUIEventId.class) {
		{
			put(ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {
					updateView();
				}
			});
			put(ScanUIEventId.UIEVENT_REGIST_SCAN_TO_FOLDER_ADDRESS, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {
					if(mTmpSelectData != null){
						// FTP/SMB folder password
						DestinationSettingItem item = mTmpSelectData.getDestItem();
						// An absent password defaults to an empty string. Only SMB and FTP items
						// take it; any other item is passed on unchanged.
						String password = event.getParam().getString("FOLDER_PASSWORD_KEY","");
						if(password != null){
							if(item instanceof SmbAddressManualDestinationSetting){
								((SmbAddressManualDestinationSetting) item).setPassword(password);
							}else if(item instanceof FtpAddressManualDestinationSetting){
								((FtpAddressManualDestinationSetting) item).setPassword(password);
							}
						}
						FolderHistoryComfirmManager comfirmManager = createFolderHistoryComfirmManager();
						// Only when no further confirmation is needed is the entry added and the
						// pending slot cleared; otherwise the folder manager continues the flow.
						if(!comfirmManager.comfirmCertification()){
							mAdapter.mSelected.add(mTmpSelectData);
							ScanDestinationSettingDataHolder destinationSetting;
							// add setting item
							destinationSetting = (ScanDestinationSettingDataHolder) getUIManager().getSmartAppApplication().getDestinationSettingDataHolder();
							destinationSetting.addDestinationSettingItem(mTmpSelectData.getDestItem());
							mTmpSelectData = null;
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			});
			put(ScanUIEventId.UIEVENT_UPDATE_COMFIRM_SIGNATURE, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// The signature confirmation step goes to the mail manager for MAIL and the
					// folder manager otherwise; nothing happens if that manager has not been
					// created.
					CertificationManager Comfirmmt;
					if(mDestinationKind == AddressbookDestinationSetting.DestinationKind.MAIL){
						Comfirmmt = getMailHistoryComfirmManager();
					}else{
						Comfirmmt = getFolderHistoryComfirmManager();
					}
					if(Comfirmmt!=null){
						Comfirmmt.comfirmCertNextMessage();
					}
				}
			});
			put(ScanUIEventId.UIEVENT_UPDATE_COMFIRM_CIPHER, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// The cipher confirmation step applies only to the mail manager.
					MailHistoryComfirmManager ComfirmManager = getMailHistoryComfirmManager();
					if(ComfirmManager!=null){
						ComfirmManager.comfirmCertNextMessage();
					}
				}
			});
			put(ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// Dropping the pending entry needs only a redraw, since it was never put in
					// mSelected or the destination setting.
					mTmpSelectData = null;
					mAdapter.notifyDataSetChanged();
				}
			});

			put(ScanUIEventId.UIEVENT_PROTECT_CODE_CHECK_CANCEL, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// A cancelled protect-code check abandons the pending entry the same way.
					mTmpSelectData = null;
					mAdapter.notifyDataSetChanged();
				}
			});
			put(ScanUIEventId.UIEVENT_PERSONAL_INFORMATION_PROTECT, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// Closes the popup directly, without the Cancel path's removal of added
					// destinations.
					closeSelf();
				}
			});
		}
	};

	@Override
	protected GenericId[] getActions() {
		// Each id listed here is registered with the UI framework; an id without a map entry would
		// get a null receiver.
		return new GenericId[]{
				ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
				ScanUIEventId.UIEVENT_REGIST_SCAN_TO_FOLDER_ADDRESS,
				ScanUIEventId.UIEVENT_UPDATE_COMFIRM_SIGNATURE,
				ScanUIEventId.UIEVENT_UPDATE_COMFIRM_CIPHER,
				ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED,
				ScanUIEventId.UIEVENT_PROTECT_CODE_CHECK_CANCEL,
				ScanUIEventId.UIEVENT_PERSONAL_INFORMATION_PROTECT
		};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId generic) {
		// EnumMap lookup by id; any id not in the map returns null.
		final UIEventReceiver ouReceiver = mScanUIEventMap.get(generic);
		return ouReceiver;
	}

}
