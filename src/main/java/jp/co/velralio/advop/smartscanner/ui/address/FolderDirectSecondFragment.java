/*
 * Popup screen for entering a manual SMB, FTP or NCP folder destination for a scan job, with one
 * list row per field from the TYPE_* tables, and saves the result into the shared destination
 * setting holder. setAdapterData fills UiData rows from an existing destination item or from
 * defaults. Tapping a row either opens a ScanSelectDetailFragment list (character code, connection
 * type) or lays an EditText over the row; its TextWatcher and OnEditorActionListener check the
 * input and write it back into the row's UiData. The OK button runs the path check and a
 * certification step, then createDestinationSettingItem reads the rows back by position and either
 * adds a new item or updates the existing one. mSelectValue and mUseLoginUserAuthInfo are shared
 * by all of these paths, and a test-connection command sends the current row values to the
 * service, with the result arriving as a UI event.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.AsciiInputFilter;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.InputFilterUtility;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.SmartScanService;
import jp.co.velralio.advop.smartscanner.application.SmartScanTestConnection;
import jp.co.velralio.advop.smartscanner.application.resources.common.CertificationManager;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanBackKeyDetectableEditText;
import jp.co.velralio.advop.smartscanner.ui.fragment.ScanSelectDetailFragment;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.advop.smartscanner.ui.util.StringUtils;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FtpAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FtpAddressManualDestinationSetting.CharacterCode;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.NcpAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.NcpAddressManualDestinationSetting.ConnectionType;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmbAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.supported.FtpAddressManualDestinationSettingSupported;

/**
 * Fragment for entering a folder destination directly.
 *
 */
public class FolderDirectSecondFragment extends SmartAppFragment {

	/** The Constant ARGS_FOLDERTYPE. */
	static final String ARGS_FOLDERTYPE = "FOLDERTYPE";

	/** The Constant ARGS_DESTINDEX. */
	static final String ARGS_DESTINDEX = "DESTINDEX";

	/**
	 * Bundle key for the screen that opened this popup; updateDestSettingItem compares the stored
	 * value with CALLER_ADDRESS_LIST to choose how the popup closes.
	 */
	static final String ARGS_CALLER = "CALLER";

	/** The Constant CALLER_ADDRESS_LIST. */
	static final int CALLER_ADDRESS_LIST = 1;

	/** The Constant PASSWORD_BLANK. */
	static final String PASSWORD_BLANK = "**********************";

	/** The Constant TYPE_SMB. */
	private static final int TYPE_SMB[][] = {
			{ R.string.txid_scan_b_dest_manual_folder_path_name, 256 },
			{ R.string.txid_scan_b_dest_manual_folder_user_name, 128 },
			{ R.string.txid_scan_b_dest_manual_folder_password, 64 } };

	/**
	 * Row keys parallel to TYPE_SMB, index for index; TestConnectionCommand uses them as map keys,
	 * so their order and count must match the table. Each TYPE_* row pairs a label string id with
	 * a byte limit, which is 0 for rows chosen from a list or limited by other filters.
	 */
	private static final String TYPE_SMB_NAME[] = { "path", "userName", "password" };

	/** The Constant TYPE_FTP. */
	private static final int TYPE_FTP[][] = {
			{ R.string.txid_scan_b_dest_manual_folder_server_name, 64 },
			{ R.string.txid_scan_b_dest_manual_folder_path_name, 256 },
			{ R.string.txid_scan_b_dest_manual_folder_user_name, 128 },
			{ R.string.txid_scan_b_dest_manual_folder_password, 64 },
			{ R.string.txid_scan_b_dest_manual_folder_japanese_char_code, 0 },
			{ R.string.txid_scan_b_dest_manual_folder_port_num, 0 } };

	/**
	 * Keys for the six FTP rows; "characterCode" and "port" get special handling when the
	 * test-connection map is built.
	 */
	private static final String TYPE_FTP_NAME[] = { "serverName", "path", "userName", "password", "characterCode", "port" };

	/** The Constant TYPE_NCP. */
	private static final int TYPE_NCP[][] = {
			{ R.string.txid_scan_b_dest_manual_folder_path_name, 256 },
			{ R.string.txid_scan_b_dest_manual_folder_user_name, 128 },
			{ R.string.txid_scan_b_dest_manual_folder_password, 64 },
			{ R.string.txid_scan_b_dest_manual_folder_connection_type, 0 } };

	/**
	 * Keys for the four NCP rows, in TYPE_NCP order.
	 */
	private static final String TYPE_NCP_NAME[] = { "path", "userName", "password", "connectionType" };

	/** The Constant JAPANESE_CODE_ARRAY. */
	private static final Integer JAPANESE_CODE_ARRAY[][] = {
			{ R.string.txid_scan_b_txid_scan_t_dest_manual_folder_apanese_char_code_us_ascii, 1 },
			{ R.string.txid_scan_b_txid_scan_t_dest_manual_folder_apanese_char_code_shift_jis, 1 },
			{ R.string.txid_scan_b_txid_scan_t_dest_manual_folder_apanese_char_code_euc_jp, 1 } };

	/** The Constant CONNECTION_TYPE_ARRAY. */
	private static final Integer CONNECTION_TYPE_ARRAY[][] = {
			{ R.string.txid_scan_b_dest_manual_folder_connection_type_nds, 1 },
			{ R.string.txid_scan_b_dest_manual_folder_connection_type_bindery, 1 } };

	/** The m list view. */
	private ListView mListView;

	/** The m ui data list. */
	private final List<UiData> mUiDataList = new ArrayList<UiData>();

	/** The m adapter. */
	private FolderDirectAdapter mAdapter;

	/** The m destintion setting data holder. */
	private ScanDestinationSettingDataHolder mDestintionSettingDataHolder;

	/** The m scan job setting data holder. */
	private ScanJobSettingDataHolder mScanJobSettingDataHolder;

	/** The m dest item. */
	private DestinationSettingItem mDestItem;

	/** The m type. */
	private int mType;

	/**
	 * Caller code read from ARGS_CALLER; it stays -1 when none was passed, and saving then closes
	 * the popup window rather than the whole screen.
	 */
	private int mCaller = -1;

	/** The m select value. */
	private Object mSelectValue;

	/** The m folder auth data. */
	private jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.FolderAuthData mFolderAuthData;

	/** The m user code data. */
	private jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.UserCodeData mUserCodeData;

	/**
	 * Last test-connection command sent from this screen, kept so the cancel event and
	 * onDestroyView can cancel it.
	 */
	private SmartAppCommand mCommand;

	/** The m useLoginUserAuthInfo. */
	private boolean mUseLoginUserAuthInfo = false;

	/**
	 * OK button; enabled or disabled as the SMB path or FTP server name becomes empty or not.
	 */
	private ImageView mBtnOk;
	/**
	 * Cancel button; OnEditorActionListener also compares the last touch position with its bounds.
	 */
	private ImageView mBtnCancel;
	/**
	 * Test-connection button, disabled while a test runs and enabled again by the result event.
	 */
	private ImageView mBtnConnection;

	/**
	 * Shared handler for OK, cancel and test connection. It acts only when the UI manager accepts
	 * touches and then sets it untouchable, so a second quick tap is ignored.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (getUIManager() != null && getUIManager().isTouchable()) {
				getUIManager().setTouchable(false);
				Buzzer.play(0);
				ParamSet param = new ParamSet();
				switch (v.getId()) {
				case R.id.pop_ok_back:
					FolderComfirmManager mManager = createComfirmManager();
					// Certification runs only when the path passes isPathFormat, which shows its
					// own message on failure. When comfirmCertification returns true nothing is
					// saved here; the UIEVENT_UPDATE_COMFIRM_SIGNATURE receiver and
					// FolderComfirmManager.upDate both call updateDestSettingItem.
					if (isPathFormat()) {
						if (!mManager.comfirmCertification()) {
							updateDestSettingItem();
						}
					}
					break;
				// Cancel returns to the address confirmation popup and closes this screen without
				// saving anything.
				case R.id.pop_release_back:
					getUIManager().sendUIEvent(
							new UIEvent(null, ScanUIEventId.UIEVENT_BACK_ADDRESS_CONFIRMATION_POPUP, null));
					param.put("FRAGMENT", FolderDirectSecondFragment.this);
					param.put("FRAGMENT_ANIMATION",
							UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
					getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
					break;
				case R.id.img_connection_test:
					// The button stays disabled until UIEVENT_TEST_CONNECTION_RESULT arrives.
					KeyAvailability.setKeyAvailability(mBtnConnection, false);
					mCommand = new TestConnectionCommand();
					getUIManager().getAppService().executeCommandSearch(mCommand);
					// After 300 ms a please-wait message is shown only if the service still
					// reports the test as running, so a quick test finishes without it.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							SmartScanService service = (SmartScanService) getUIManager().getAppService();
							SmartScanTestConnection.TestConnectionState state = service.getTestConnection().getTestConnectionState();
							if (state == SmartScanTestConnection.TestConnectionState.TEST_CONNECTIONG) {
								ParamSet param = new ParamSet();
								param.put("ORIGINAL_MSG", MessageId.MSG_SCN_CONNECTING_PLEASE_WAIT.toString());
								getUIManager().sendUIEvent(
										new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
							}
						}
					}, 300);
					break;
				}
			}
		}
	};

	/**
	 * Created by createComfirmManager on the first OK tap and reused for later taps.
	 */
	FolderComfirmManager mComfirmManager = null;

	/**
	 * Creates the UI event map.
	 *
	 * @return the map
	 */
	private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(
			ScanUIEventId.class) {
		{
			// Result of the selection list opened by an item click. The chosen string id is mapped
			// to a CharacterCode or ConnectionType in mSelectValue, and the adapter refresh
			// redraws the row from it; an unknown id leaves mSelectValue unchanged.
			put(ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent uiEvent) {
					// The selection screen returns the string id of the chosen item; map it to the setting value.
					final ParamSet param = uiEvent.getParam();
					// A null param, as sent by updateDestSettingItem, is skipped here.
					if (param != null && getActivity() != null) {
						if (param.containsKey(getResources().getString(R.string.txid_scan_b_dest_manual_folder_japanese_char_code))) {
							switch (param.getInt(getResources().getString(R.string.txid_scan_b_dest_manual_folder_japanese_char_code), 0)) {
							case R.string.txid_scan_b_txid_scan_t_dest_manual_folder_apanese_char_code_us_ascii:
								mSelectValue = CharacterCode.ASCII;
								break;
							case R.string.txid_scan_b_txid_scan_t_dest_manual_folder_apanese_char_code_shift_jis:
								mSelectValue = CharacterCode.SJIS;
								break;
							case R.string.txid_scan_b_txid_scan_t_dest_manual_folder_apanese_char_code_euc_jp:
								mSelectValue = CharacterCode.EUC;
								break;
							default:
								break;
							}
						} else if (param.containsKey(getResources().getString(R.string.txid_scan_b_dest_manual_folder_connection_type))) {
							switch (param.getInt(getResources().getString(R.string.txid_scan_b_dest_manual_folder_connection_type), 0)) {
							case R.string.txid_scan_b_dest_manual_folder_connection_type_nds:
								mSelectValue = NcpAddressManualDestinationSetting.ConnectionType.NDS;
								break;
							case R.string.txid_scan_b_dest_manual_folder_connection_type_bindery:
								mSelectValue = NcpAddressManualDestinationSetting.ConnectionType.BINDERY;
								break;
							default:
								break;
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			});

			// Re-enables the test button and reports success or failure as a message; an event
			// without the TEST_CONNECTION_RESULT key only re-enables the button.
			put(ScanUIEventId.UIEVENT_TEST_CONNECTION_RESULT, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent uiEvent) {

					KeyAvailability.setKeyAvailability(mBtnConnection, true);

					if (uiEvent.getParam().containsKey("TEST_CONNECTION_RESULT")) {
						boolean isResult = uiEvent.getParam().getBoolean("TEST_CONNECTION_RESULT", false);
						ParamSet param = new ParamSet();
						if (isResult) {
							param.put("ORIGINAL_MSG", MessageId.MSG_SCN_CONNECTION_SUCCEES.toString());
						} else {
							param.put("ORIGINAL_MSG", MessageId.MSG_SCN_CONNECTION_FAIL_CHECK_SETTING.toString());
						}
						getUIManager().sendUIEvent(
								new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
					}
				}
			});

			// Cancel from the connecting message; does nothing when no test was started from this
			// screen.
			put(ScanUIEventId.UIEVENT_TEST_CONNECTION_CANCEL, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent uiEvent) {
					if (mCommand != null) {
						mCommand.cancel();
					}

				}
			});
			// Raised after certification; saves the entry and closes the same way as an OK tap
			// that needs no certification.
			put(ScanUIEventId.UIEVENT_UPDATE_COMFIRM_SIGNATURE, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent uiEvent) {
					updateDestSettingItem();

				}
			});

			// Closes the popup window without saving.
			put(ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED, new UIEventReceiver() {

				@Override
				public void onReceiveUIEvent(UIEvent uiEvent) {
					ParamSet param = new ParamSet();
					param.put("FRAGMENT", FolderDirectSecondFragment.this);
					param.put("FRAGMENT_ANIMATION",
							UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
					getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));

				}
			});
		}
	};

	/**
	 * New instance.
	 *
	 * @param type
	 *            the type
	 * @return the fragment
	 */
	public static Fragment newInstance(int type, int destIndex) {
		// Stores type and index as arguments for onCreateView; the caller key is absent, so it
		// reads back as -1.
		Fragment fragment = new FolderDirectSecondFragment();
		Bundle args = new Bundle();
		args.putInt(ARGS_FOLDERTYPE, type);
		args.putInt(ARGS_DESTINDEX, destIndex);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Variant that also records the caller, such as CALLER_ADDRESS_LIST, so that saving closes the
	 * whole screen and returns to the address confirmation popup.
	 */
	public static Fragment newInstance(int type, int destIndex, int caller) {
		Fragment fragment = new FolderDirectSecondFragment();
		Bundle args = new Bundle();
		args.putInt(ARGS_FOLDERTYPE, type);
		args.putInt(ARGS_DESTINDEX, destIndex);
		args.putInt(ARGS_CALLER, caller);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Order matters here: the holders, mBtnOk and mAdapter must exist before setAdapterData runs,
	 * because it clears the adapter and toggles the OK button.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// create view from layout
		View rootView = inflater.inflate(R.layout.c_popup03_1pain_option1, container, false);
		// Listener for Drag gesture
		ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();

		mDestintionSettingDataHolder = (ScanDestinationSettingDataHolder) ((SmartScanApplication) getActivity().getApplication())
				.getDestinationSettingDataHolder();
		mScanJobSettingDataHolder = (ScanJobSettingDataHolder) ((SmartScanApplication) getActivity().getApplication()).getJobSettingHolder();
		AuthSettingDataHolder authSettingData = ((SmartScanApplication) getActivity().getApplication())
				.getAuthSettingDataHolder();
		jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry = authSettingData.getLoginUserEntry();
		// The logged-in user's folder credentials are loaded only for a logged-in,
		// non-administrator user with scanner authentication and a known entry; otherwise
		// mFolderAuthData stays null and setAdapterData leaves the user name empty.
		if (authSettingData.isLoginState()
				&& !authSettingData.isMachineAdministrator()
				&& authSettingData.getScannerAuth() && entry != null) {
			mFolderAuthData = entry.getFolderAuthData();
			mUserCodeData = entry.getUserCodeData();
		}

		mListView = (ListView) rootView.findViewById(R.id.listview_1row);
		TextView title = (TextView) rootView.findViewById(R.id.pop_title);
		title.setText(R.string.txid_scan_t_dest_manual_folder_title);

		mBtnOk = (ImageView) rootView.findViewById(R.id.pop_ok_back);
		mBtnOk.setOnClickListener(mOnClickListener);
		mBtnCancel = (ImageView) rootView.findViewById(R.id.pop_release_back);
		mBtnCancel.setOnClickListener(mOnClickListener);
		mBtnConnection = (ImageView) rootView.findViewById(R.id.img_connection_test);
		mBtnConnection.setOnClickListener(mOnClickListener);
		SmartScanService service = ((SmartScanService) getUIManager().getAppService());
		SmartScanTestConnection.TestConnectionState state = service.getTestConnection().getTestConnectionState();
		// A test may still be running in the service, so the button starts disabled unless the
		// state is IDLE.
		if (state != SmartScanTestConnection.TestConnectionState.IDLE) {
			KeyAvailability.setKeyAvailability(mBtnConnection, false);
		} else {
			KeyAvailability.setKeyAvailability(mBtnConnection, true);
		}

		mAdapter = new FolderDirectAdapter(getActivity().getApplicationContext(), mUiDataList);
		mListView.setAdapter(mAdapter);
		// get arguments
		Bundle args = getArguments();
		if (args != null) {
			mType = args.getInt(ARGS_FOLDERTYPE);
			// A missing index defaults to -1; when get throws IndexOutOfBoundsException or a cast
			// fails, mDestItem stays null and the screen treats the input as a new entry.
			int index = args.getInt(ARGS_DESTINDEX, -1);
			mCaller = args.getInt(ARGS_CALLER, -1);
			try {
				mDestItem = mDestintionSettingDataHolder.getDestinationSetting().get(index);
			} catch (IndexOutOfBoundsException e) {

			} catch (ClassCastException e) {

			}
			setAdapterData();
		}

		// create runnable for Drag gesture
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Refreshes the rows after a drag gesture, but not while the soft keyboard is
				// open.
				if (!getUIManager().isOpenSkb()) {
					mAdapter.notifyDataSetChanged();
				}
			}
		};

		if (mListViewOntouchListener != null) {
			mListViewOntouchListener.setRunnable(r);
			mListView.setOnTouchListener(mListViewOntouchListener);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				// Rows with slide set open a selection list; other rows open an inline editor laid
				// over the row.
				UiData data = (UiData) mAdapter.getItem(position);
				final ViewHolder holder = (ViewHolder) v.getTag();
				if (data.slide) {
					if (getUIManager() != null && getUIManager().isTouchable()) {
						if (getActivity() == null) {
							return;
						}
						getUIManager().setTouchable(false);
						Buzzer.play(0);
						ParamSet param = new ParamSet();
						ArrayList<Integer> list = new ArrayList<Integer>();
						ArrayList<Boolean> boollist = new ArrayList<Boolean>();
						int selectIndex = 0;

						// create detail list
						Integer array[][] = null;
						// Picks the option table: the character-code table, trimmed to the codes
						// the device reports, or the connection-type table. Any other slide row
						// does nothing.
						if (data.item == R.string.txid_scan_b_dest_manual_folder_japanese_char_code) {
							array = JAPANESE_CODE_ARRAY;
							if (isSupportedCharacterCodes()) {
								List<String> selectValue = mScanJobSettingDataHolder.getSupportedFtpSetting()
										.getSupportedCharacterCodes();
								// A code missing from the device's supported list gets flag 0 in
								// the table, which keeps it out of the list built below.
								for (int loop = 0; loop < array.length; loop++) {
									int characterCode = array[loop][0];
									switch (characterCode) {
									case R.string.txid_scan_b_txid_scan_t_dest_manual_folder_apanese_char_code_us_ascii:
										if (!selectValue.contains(CharacterCode.ASCII.getValue())) {
											array[loop][1] = 0;
										}
										break;
									case R.string.txid_scan_b_txid_scan_t_dest_manual_folder_apanese_char_code_shift_jis:
										if (!selectValue.contains(CharacterCode.SJIS.getValue())) {
											array[loop][1] = 0;
										}
										break;
									case R.string.txid_scan_b_txid_scan_t_dest_manual_folder_apanese_char_code_euc_jp:
										if (!selectValue.contains(CharacterCode.EUC.getValue())) {
											array[loop][1] = 0;
										}
										break;
									default:
										break;
									}
								}
							}
						} else if (data.item == R.string.txid_scan_b_dest_manual_folder_connection_type) {
							array = CONNECTION_TYPE_ARRAY;
						} else {
							return;
						}

						// Only options with a non-zero flag go into the list. selectIndex is the
						// position, within that filtered list, of the option whose label matches
						// the row's current value; with ASCII hidden and the row showing the EUC
						// label, the list holds the Shift_JIS and EUC ids and selectIndex is 1.
						for (int loop = 0; loop < array.length; loop++) {
							int characterCode = array[loop][0];
							if (0 != array[loop][1]) {
								list.add(characterCode);
								boollist.add(true);
								String selectValue;

								// The tag, when set, holds the full value, while the text may be a
								// shortened display form.
								if (holder.text_value.getTag() == null) {
									selectValue = holder.text_value.getText().toString();
								} else {
									selectValue = (String) holder.text_value.getTag();
								}

								if (getResources().getString(characterCode).equals(selectValue)) {
									selectIndex = list.size() - 1;
								}
							}
						}
						Fragment fragment = ScanSelectDetailFragment.newInstance(ScanSelectDetailFragment.TYPE_LISTVIEW,
								getResources().getString(data.item), data.item, list, boollist, selectIndex);
						param.put("FRAGMENT", fragment);
						param.put("FRAGMENT_ANIMATION",
								UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
						getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
					}
				} else {
					// Inline editing starts only when no soft keyboard is open, so only one row is
					// edited at a time.
					if (getUIManager() != null && !getUIManager().isOpenSkb()) {
						Buzzer.play(0);
						// A new editor is inflated on each tap and added to the tapped row layout
						// further down.
						View editTextView = getActivity().getLayoutInflater().inflate(R.layout.manual_input, null);

						holder.text_input_value = (ScanBackKeyDetectableEditText) editTextView.findViewById(R.id.item_manual_edit);
						holder.text_input_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24);
						holder.text_input_value.setOnEditorActionListener(new OnEditorActionListener(data, holder, v));

						holder.text_input_value.setVisibility(View.VISIBLE);

						String viewValue = "";
						if (holder.text_value.getTag() == null) {
							viewValue = holder.text_value.getText().toString();
						} else {
							viewValue = (String) holder.text_value.getTag();
						}
						// The password editor starts empty instead of showing the stored value.
						if (data.item != R.string.txid_scan_b_dest_manual_folder_password) {
							holder.text_input_value.setText(viewValue);
						} else {
							holder.text_input_value.setText("");
							holder.text_input_value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
						holder.text_value.setVisibility(View.GONE);

						// The port row gets no TextWatcher; its input filters and the
						// editor-action listener limit it instead.
						if (data.item != R.string.txid_scan_b_dest_manual_folder_port_num) {
							TextWatcher textWatcher = createTextWatcher(data, data.inputByte,
									holder.text_input_value, holder.text_value);
							holder.text_input_value.addTextChangedListener(textWatcher);
						}

						if (mType == FolderDirectTopFragment.DIRECT_TYPE_FTP && (data.item == R.string.txid_scan_b_dest_manual_folder_server_name
								|| data.item == R.string.txid_scan_b_dest_manual_folder_user_name
								|| data.item == R.string.txid_scan_b_dest_manual_folder_password)) {
							InputFilter[] filter = new InputFilter[] { new AsciiInputFilter() };
							holder.text_input_value.setFilters(filter);
						}

						// Port filters: at most five characters, no leading 0 in an empty field,
						// digits only; values above 65535 are clamped when editing ends.
						if (mType == FolderDirectTopFragment.DIRECT_TYPE_FTP && data.item == R.string.txid_scan_b_dest_manual_folder_port_num) {
							InputFilter[] filter = new InputFilter[] {
									new InputFilter.LengthFilter(5),
									new PortNumInputFilter(),
									new InputFilterUtility.NumberFilter() };
							holder.text_input_value.setFilters(filter);
						}

						// Places the editor 353 px from the start edge with a width of 305 px,
						// with the margins swapped for right-to-left layouts.
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								305,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						lp.setMargins(353, 24, 0, 0);
						int layout = SmartAppApplication.getContext().getResources().getConfiguration().getLayoutDirection();
						if (View.LAYOUT_DIRECTION_RTL == layout) {
							lp.setMarginStart(0);
							lp.setMarginEnd(353);
						} else {
							lp.setMarginStart(353);
							lp.setMarginEnd(0);
						}
						LayoutUtil.changeRtlLayout(holder.text_input_value);
						((RelativeLayout) v).addView(holder.text_input_value, lp);

						// Keyboard type per row: SMB passwords use the web-password variation,
						// other passwords the plain password variation, and the port a phone
						// keypad with the current digits selected so that typing replaces them.
						switch (data.item) {
						case R.string.txid_scan_b_dest_manual_folder_password:
							if (mType == FolderDirectTopFragment.DIRECT_TYPE_SMB) {
								int inputType;
								inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
								getUIManager().openSkb(holder.text_input_value, v, inputType);
							} else {
								getUIManager().openSkb(holder.text_input_value, v,
										InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							}
							break;
						case R.string.txid_scan_b_dest_manual_folder_port_num:
							getUIManager().openSkb(holder.text_input_value, v, InputType.TYPE_CLASS_PHONE);
							holder.text_input_value.selectAll();
							break;
						default:
							getUIManager().openSkb(holder.text_input_value, v, InputType.TYPE_CLASS_TEXT);
							break;
						}
					}
				}
			}
		});

		return rootView;
	}

	/**
	 * Closes any open keyboard and cancels a test command started from this screen.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getUIManager().closeSkb();

		if (mCommand != null) {
			mCommand.cancel();
		}
	}

	/** Create text watcher. */
	private TextWatcher createTextWatcher(final UiData uiData, final int max, final EditText edit, final TextView text) {
		// The returned watcher enforces the byte limit while typing. When the text goes over max,
		// it shows a message, truncates the text and ends the edit by hiding the editor and
		// closing the keyboard.
		return new TextWatcher() {

			int currentStart = 0;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Remembers where the change starts; afterTextChanged passes it to
				// StringUtils.getFixedString.
				currentStart = start;
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				String tmpString = StringUtils.getFixedString(s, currentStart);
				boolean isLenOK = false;
				boolean isLenSmbPass = true;

				// SMB passwords use checkInputByte with length mode, which returns true when the
				// text fits; every other row uses isOverLength, which returns true when the text
				// is too long.
				if (mType == FolderDirectTopFragment.DIRECT_TYPE_SMB && uiData.item == R.string.txid_scan_b_dest_manual_folder_password) {
					isLenSmbPass = ScanBackKeyDetectableEditText.checkInputByte(tmpString, max, true);
				} else {
					isLenOK = StringUtils.isOverLength(tmpString, max);
				}

				if (isLenOK || !isLenSmbPass) {
					ParamSet param = new ParamSet();
					param.put("ORIGINAL_MSG", MessageId.MSG_SCN_INPUT_MAX_LENGTH.toString());
					getUIManager().sendUIEvent(
							new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));

					if (!isLenSmbPass) {
						uiData.value = StringUtils.changeLimitValue(tmpString, max, true);
					} else {
						uiData.value = StringUtils.changeLimitValue(tmpString, max, false);
					}

					edit.setText(uiData.value);

					// After truncation, the SMB path is normalized, and the OK button follows
					// whether the path or the FTP server name is now empty.
					if (uiData.item == R.string.txid_scan_b_dest_manual_folder_path_name) {
						if (mType == FolderDirectTopFragment.DIRECT_TYPE_SMB) {
							uiData.value = convertSmbPath(uiData.value);

							if (uiData.value.length() == 0) {
								KeyAvailability.setKeyAvailability(mBtnOk, false);
							} else {
								KeyAvailability.setKeyAvailability(mBtnOk, true);
							}
						}
					} else if (uiData.item == R.string.txid_scan_b_dest_manual_folder_server_name) {
						if (mType == FolderDirectTopFragment.DIRECT_TYPE_FTP) {
							if (uiData.value.length() == 0) {
								KeyAvailability.setKeyAvailability(mBtnOk, false);
							} else {
								KeyAvailability.setKeyAvailability(mBtnOk, true);
							}
						}
					}

					edit.setVisibility(View.GONE);
					text.setVisibility(View.VISIBLE);
					// Non-password rows keep the full value in the tag and show the unwrapped
					// form, as getView's default branch does.
					if (uiData.item == R.string.txid_scan_b_dest_manual_folder_password) {
						text.setText(uiData.value);
					} else {
						text.setTag(uiData.value);
						text.setText(StringUtils.getUnwrappedString(uiData.value));
					}

					getUIManager().closeSkb();
				}
			}
		};
	}

	/**
	 * Sets the adapter data.
	 */
	private void setAdapterData() {
		// Rebuilds all rows from the type table. For an existing destination, list receives its
		// values in row order; for a new one, list stays empty and the rows start blank.
		int[][] type = null;
		String[] typeName = null;
		List<String> list = new ArrayList<String>();

		switch (mType) {
		case FolderDirectTopFragment.DIRECT_TYPE_SMB:
			type = TYPE_SMB;
			typeName = TYPE_SMB_NAME;
			SmbAddressManualDestinationSetting smb = (SmbAddressManualDestinationSetting) mDestItem;

			if (smb != null) {
				list.add(smb.getPath());
				list.add(smb.getUserName());
				list.add(smb.getPassword());
				mUseLoginUserAuthInfo = smb.getUseLoginUserAuthInfo();
			}
			break;
		case FolderDirectTopFragment.DIRECT_TYPE_FTP:
			type = TYPE_FTP;
			typeName = TYPE_FTP_NAME;
			FtpAddressManualDestinationSetting ftp = (FtpAddressManualDestinationSetting) mDestItem;

			if (ftp != null) {
				list.add(ftp.getServerName());
				list.add(ftp.getPath());
				list.add(ftp.getUserName());
				list.add(ftp.getPassword());
				// The FTP character code is added only when the item has one; when it is null,
				// list has five entries and the port sits at index 4.
				mSelectValue = ftp.getCharacterCode();

				if (mSelectValue != null) {
					list.add(mSelectValue.toString());
				}
				list.add(String.valueOf(ftp.getPort()));
				mUseLoginUserAuthInfo = ftp.getUseLoginUserAuthInfo();
			}
			break;
		case FolderDirectTopFragment.DIRECT_TYPE_NCP:
			type = TYPE_NCP;
			typeName = TYPE_NCP_NAME;
			NcpAddressManualDestinationSetting ncp = (NcpAddressManualDestinationSetting) mDestItem;

			if (ncp != null) {
				list.add(ncp.getPath());
				list.add(ncp.getUserName());
				list.add(ncp.getPassword());
				mSelectValue = ncp.getConnectionType();
				list.add(mSelectValue.toString());
			}
			break;
		}

		mAdapter.clear();
		if (type != null && typeName != null) {
			for (int loop = 0; loop < type.length; loop++) {
				int intItem = type[loop][0];
				int inputByte = type[loop][1];
				String item = typeName[loop];
				UiData uiData;

				if (0 == list.size()) {
					// new entry
					uiData = new UiData(intItem, item, inputByte);
				} else if (!isSupportedCharacterCodes()) {
					// character codes not supported: the list has no character code entry
					if (intItem == R.string.txid_scan_b_dest_manual_folder_japanese_char_code) {
						// The port is row 5 of TYPE_FTP; reading index 4 matches a list built
						// without a character code entry.
						continue;
					} else if (intItem == R.string.txid_scan_b_dest_manual_folder_port_num) {
						uiData = new UiData(intItem, item, list.get(loop - 1), inputByte);
					} else {
						uiData = new UiData(intItem, item, list.get(loop), inputByte);
					}
				} else {
					uiData = new UiData(intItem, item, list.get(loop), inputByte);
				}

				// When codes are unsupported, the character code row is skipped and never added
				// to the adapter. An unset selection defaults to
				// ASCII for FTP and NDS otherwise.
				if (intItem == R.string.txid_scan_b_dest_manual_folder_japanese_char_code
						|| intItem == R.string.txid_scan_b_dest_manual_folder_connection_type) {
					// Reached only for a new entry, whose row came from the first branch; with
					// unsupported character codes that row is skipped here as well.
					if (intItem == R.string.txid_scan_b_dest_manual_folder_japanese_char_code
							&& !isSupportedCharacterCodes()) {
						continue;
					}

					// When nothing is stored, the selection defaults to ASCII for FTP and to NDS
					// otherwise. slide marks the row as a list selection for getView and the item
					// click.
					if (mSelectValue == null) {
						if (mType == FolderDirectTopFragment.DIRECT_TYPE_FTP) {
							mSelectValue = CharacterCode.ASCII;
						} else {
							mSelectValue = NcpAddressManualDestinationSetting.ConnectionType.NDS;
						}
					}
					uiData.slide = true;
				} else if (intItem == R.string.txid_scan_b_dest_manual_folder_port_num) {
					// default port when none is set
					if (uiData.value == null || uiData.value.length() == 0) {
						uiData.value = "21";
					}
				} else if (intItem == R.string.txid_scan_b_dest_manual_folder_path_name) {
					// The OK button starts enabled only when the path row has text.
					if (uiData.value != null && uiData.value.length() != 0) {
						KeyAvailability.setKeyAvailability(mBtnOk, true);
					} else {
						KeyAvailability.setKeyAvailability(mBtnOk, false);
					}
				}

				// For a new entry with stored folder credentials, login-user auth is switched on
				// and the user name row is filled from the folder data or the user-code data,
				// chosen by getFolderSelect.
				if (mFolderAuthData != null && mFolderAuthData.getValues().size() != 0 && list.size() == 0
						&& intItem == R.string.txid_scan_b_dest_manual_folder_user_name) {// Only for Folder Direct Input
					mUseLoginUserAuthInfo = true;
					if (mFolderAuthData.getFolderSelect()) {
						uiData.value = mFolderAuthData.getLoginUserName();
					} else {
						uiData.value = mUserCodeData.getLoginUserName();
					}
				}
				mAdapter.add(uiData);
			}
			// Sizes the list at 92 px per row: six FTP rows give 552 px, and five rows, without
			// the character code, give 460 px.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					mAdapter.getCount() * 92);
			mListView.setLayoutParams(param);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Creates the destination setting item.
	 */
	private void createDestinationSettingItem() {
		// Reads values back from the list's child views in order, so list indexes follow row
		// positions, including any skipped row. The tag is preferred over the display text because
		// the text may be a password mask or a shortened value.
		if (getActivity() != null) {
			DestinationSettingItem item = null;
			List<String> list = new ArrayList<String>();

			for (int loop = 0; loop < mListView.getChildCount(); loop++) {
				RelativeLayout relativeLayout = (RelativeLayout) mListView.getChildAt(loop);
				ViewHolder holder = (ViewHolder) relativeLayout.getTag();
				String value;
				if (holder.text_value.getTag() == null) {
					value = holder.text_value.getText().toString();
				} else {
					value = (String) holder.text_value.getTag();
				}

				if (value == null) {
					return;
				}

				// With login-user auth, the password row is saved as empty; the row is found by
				// comparing its title with the password label.
				if (mUseLoginUserAuthInfo
						&& getResources().getString(R.string.txid_scan_b_dest_manual_folder_password).equals(
								holder.text_item.getText().toString())) {
					value = "";
				}
				list.add(value);
			}

			// A new entry is built by the factory for its type and added to the holder; an
			// existing entry is updated in place through its setters.
			if (mDestItem == null) {
				switch (mType) {
				case FolderDirectTopFragment.DIRECT_TYPE_SMB:
					item = ScanDestinationSettingDataHolder.createSmbAddressManualDestinationSetting(
							list.get(0), list.get(1), list.get(2), mUseLoginUserAuthInfo);
					break;
				case FolderDirectTopFragment.DIRECT_TYPE_FTP:
					// With supported character codes the FTP list has six values and the port is
					// at index 5; without them there is no character code row, so the port is at
					// index 4 and null is passed as the code.
					if (isSupportedCharacterCodes()) {
						item = ScanDestinationSettingDataHolder.createFtpAddressManualDestinationSetting(
								list.get(0),
								list.get(1),
								list.get(2),
								list.get(3),
								(CharacterCode) mSelectValue,
								Integer.valueOf(list.get(5)),
								mUseLoginUserAuthInfo);
					} else {
						item = ScanDestinationSettingDataHolder.createFtpAddressManualDestinationSetting(
								list.get(0),
								list.get(1),
								list.get(2),
								list.get(3),
								null,
								Integer.valueOf(list.get(4)),
								mUseLoginUserAuthInfo);

					}
					break;
				case FolderDirectTopFragment.DIRECT_TYPE_NCP:
					item = ScanDestinationSettingDataHolder.createNcpAddressManualDestinationSetting(
							list.get(0),
							list.get(1),
							list.get(2),
							(NcpAddressManualDestinationSetting.ConnectionType) mSelectValue);
					break;
				}

				mDestintionSettingDataHolder.addDestinationSettingItem(item);
				return;
			} else {
				if (mDestItem instanceof SmbAddressManualDestinationSetting) {
					SmbAddressManualDestinationSetting smb = (SmbAddressManualDestinationSetting) mDestItem;
					smb.setPath(list.get(0));
					smb.setUserName(list.get(1));
					smb.setPassword(list.get(2));
					smb.setUseLoginUserAuthInfo(mUseLoginUserAuthInfo);
				} else if (mDestItem instanceof FtpAddressManualDestinationSetting) {
					FtpAddressManualDestinationSetting ftp = (FtpAddressManualDestinationSetting) mDestItem;
					ftp.setServerName(list.get(0));
					ftp.setPath(list.get(1));
					ftp.setUserName(list.get(2));
					ftp.setPassword(list.get(3));
					// Character code and port follow the same index rule as for a new FTP item.
					ftp.setCharacterCode((CharacterCode) mSelectValue);
					if (isSupportedCharacterCodes()) {
						ftp.setPort(Integer.valueOf(list.get(5)));
					} else {
						ftp.setPort(Integer.valueOf(list.get(4)));
					}
					ftp.setUseLoginUserAuthInfo(mUseLoginUserAuthInfo);
				} else if (mDestItem instanceof NcpAddressManualDestinationSetting) {
					NcpAddressManualDestinationSetting ncp = (NcpAddressManualDestinationSetting) mDestItem;
					ncp.setPath(list.get(0));
					ncp.setUserName(list.get(1));
					ncp.setPassword(list.get(2));
					ncp.setConnectionType((ConnectionType) mSelectValue);
				}
			}
		}
	}

	/**
	 * check path format
	 * */
	private boolean isPathFormat() {
		// Checks the path row before saving and shows MSG_SCN_INVALID_PATH on failure. SMB and NCP
		// paths must contain a host and a name; FTP paths pass unless they must be ASCII and are
		// not.
		boolean result = false;
		if (mType != FolderDirectTopFragment.DIRECT_TYPE_FTP) {
			for (int index = 0; index < mAdapter.getCount(); index++) {
				UiData uiData = mAdapter.getItem(index);
				if (R.string.txid_scan_b_dest_manual_folder_path_name == uiData.item) {
					String path = uiData.value;
					String hostName = null;
					String fileName = null;
					boolean isFindSeparator = false;
					// Index 2 skips the leading double backslash added by convertSmbPath. For
					// \\host\share, hostName is "host", startIndex moves past the next backslash,
					// and fileName becomes "share" from the tail; both are checked against 128
					// bytes. A path with no backslash after index 2 fails.
					int startIndex = 2;
					for (int i = startIndex; i < path.length(); i++) {
						if (path.charAt(i) == "\\".charAt(0)) {
							if (hostName == null) {
								hostName = path.substring(startIndex, i);
								startIndex = i + 1;
							} else {
								fileName = path.substring(startIndex, i);
								break;
							}
							isFindSeparator = true;
						}
					}
					if (isFindSeparator) {
						result = true;
						if (fileName == null) {
							fileName = path.substring(startIndex,
									path.length());
						}
						if (ScanBackKeyDetectableEditText.checkInputByte(
								hostName, 128, false) == false
								|| ScanBackKeyDetectableEditText.checkInputByte(
										fileName, 128, false) == false) {
							result = false;
						}
					}
					break;
				}
			}
			if (result == false) {
				ParamSet param = new ParamSet();
				param.put("ORIGINAL_MSG", MessageId.MSG_SCN_INVALID_PATH.toString());
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));

			}
		} else {
			// FTP: a non-empty path must be ASCII when the device lists no character codes or
			// ASCII is selected; an empty path passes.
			result = true;
			String check = null;
			for (int index = 0; index < mAdapter.getCount(); index++) {
				UiData uiData = mAdapter.getItem(index);
				if (R.string.txid_scan_b_dest_manual_folder_path_name == uiData.item) {
					check = uiData.value;
				}
			}

			if (check != null && !check.isEmpty()) {
				if (!isSupportedCharacterCodes() // character codes not supported
						|| (mSelectValue != null && (CharacterCode) mSelectValue == CharacterCode.ASCII)) {
					if (!StringUtils.isAsciiStrings(check)) {
						ParamSet param = new ParamSet();
						param.put("ORIGINAL_MSG", MessageId.MSG_SCN_INVALID_PATH.toString());
						getUIManager().sendUIEvent(
								new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
						result = false;

					}
				}
			}

		}

		return result;
	}

	/**
	 * create folder destination setting confirm manager
	 * */
	private FolderComfirmManager createComfirmManager() {
		// Built once and kept in mComfirmManager, so later OK taps reuse the same manager.
		if (mComfirmManager == null) {
			mComfirmManager = new FolderComfirmManager(getActivity(), getUIManager());
		}

		return mComfirmManager;
	}

	/**
	 * get folder destination setting confirm manager
	 * */
	private FolderComfirmManager getComfirmManager() {
		return mComfirmManager;
	}

	/**
	 * update destination setting item
	 * */
	private void updateDestSettingItem() {
		// Saves the rows, tells other screens the job settings changed, then closes. From the
		// address list, it returns to the address confirmation popup and closes the whole screen;
		// otherwise it closes the popup window, passing this fragment only when editing an
		// existing item.
		ParamSet param = new ParamSet();
		createDestinationSettingItem();
		getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
		if (mCaller == CALLER_ADDRESS_LIST) {
			getUIManager().sendUIEvent(
					new UIEvent(null, ScanUIEventId.UIEVENT_BACK_ADDRESS_CONFIRMATION_POPUP, null));
			param.put("FRAGMENT", this);
			param.put("FRAGMENT_ANIMATION",
					UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
			getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
		} else {
			if (mDestItem != null) {
				param.put("FRAGMENT", this);
			}
			param.put("FRAGMENT_ANIMATION",
					UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
			getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
		}
	}

	/**
	 * True only when the device's FTP settings exist and list at least one character code. This
	 * decides whether the character code row exists, and with it the list index of the port.
	 */
	private boolean isSupportedCharacterCodes() {
		FtpAddressManualDestinationSettingSupported obj = mScanJobSettingDataHolder.getSupportedFtpSetting();
		return obj != null && obj.getSupportedCharacterCodes() != null
				&& obj.getSupportedCharacterCodes().size() != 0;
	}

	/**
	 * The Class FolderComfirmManager.
	 */
	private class FolderComfirmManager extends CertificationManager {

		/**
		 * Constructor
		 *
		 * @param act
		 */
		public FolderComfirmManager(Activity act, UIManager manager) {
			super(act, manager, 2);
		}

		/**
		 * Updates the destination setting item
		 */
		@Override
		protected void upDate() {
			// Saves and closes through the same path as an OK tap that needs no certification.
			updateDestSettingItem();
		}
	}

	/**
	 * Event ids this fragment receives; each has a receiver in mScanUIEventMap, which
	 * getActionReceiver looks up.
	 */
	@Override
	protected GenericId[] getActions() {
		return new GenericId[] {
				ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
				ScanUIEventId.UIEVENT_TEST_CONNECTION_RESULT,
				ScanUIEventId.UIEVENT_TEST_CONNECTION_CANCEL,
				ScanUIEventId.UIEVENT_UPDATE_COMFIRM_SIGNATURE,
				ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED };
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId actionId) {
		// Returns null for an id not in the map.
		return mScanUIEventMap.get(actionId);
	}

	/**
	 * The Class FolderDirectAdapter.
	 */
	public class FolderDirectAdapter extends ArrayAdapter<UiData> {

		/** The inflater. */
		private LayoutInflater inflater;

		/**
		 * Instantiates a new folder direct input adapter.
		 *
		 * @param context
		 *            the context
		 * @param objects
		 *            the objects
		 */
		public FolderDirectAdapter(Context context, List<UiData> objects) {
			// Layout id 0 is passed because getView inflates its own row layouts.
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Rows are not bound while the fragment is being removed, unless there is no recycled
			// row to return.
			if (!isRemoving() || null == convertView) {
				final UiData uiData = (UiData) mAdapter.getItem(position);
				ViewHolder holder;

				// New rows use the selection layout for slide rows and the value layout for the
				// others.
				if (null == convertView) {
					holder = new ViewHolder();

					if (uiData.slide) {
						v = inflater.inflate(R.layout.a_list01_detail_01, parent, false);
					} else {
						v = inflater.inflate(R.layout.a_list01_detail_02, parent, false);
					}

					holder.text_item = (TextView) v.findViewById(R.id.list01_title);
					holder.text_value = (TextView) v.findViewById(R.id.list01_feedback);
					LayoutUtil.changeRtlLayout(holder.text_value);
					v.setTag(holder);
				} else {
					v = convertView;
					holder = (ViewHolder) v.getTag();
				}

				holder.text_item.setText(uiData.item);

				switch (uiData.item) {
				// The real password is kept in the tag, and the text shows the PASSWORD_BLANK
				// mask. An empty password still shows the mask when login-user auth is on, and
				// blank text otherwise.
				case R.string.txid_scan_b_dest_manual_folder_password:
					holder.text_value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					if (uiData.value == null || uiData.value.isEmpty()) {
						if (!mUseLoginUserAuthInfo) {
							holder.text_value.setTag("");
							holder.text_value.setText("");
						} else {
							holder.text_value.setTag(uiData.value);
							holder.text_value.setText(FolderDirectSecondFragment.PASSWORD_BLANK);
						}
					} else {
						holder.text_value.setTag(uiData.value);
						holder.text_value.setText(FolderDirectSecondFragment.PASSWORD_BLANK);
					}
					break;
				case R.string.txid_scan_b_dest_manual_folder_japanese_char_code:
					// mSelectValue is read as this row's enum; setAdapterData gives it a default
					// when nothing is stored.
					switch ((CharacterCode) mSelectValue) {
					case ASCII:
						holder.text_value.setText(JAPANESE_CODE_ARRAY[0][0]);
						break;
					case SJIS:
						holder.text_value.setText(JAPANESE_CODE_ARRAY[1][0]);
						break;
					case EUC:
						holder.text_value.setText(JAPANESE_CODE_ARRAY[2][0]);
						break;
					default:
						break;
					}
					break;
				case R.string.txid_scan_b_dest_manual_folder_connection_type:
					switch ((ConnectionType) mSelectValue) {
					case NDS:
						holder.text_value.setText(CONNECTION_TYPE_ARRAY[0][0]);
						break;
					case BINDERY:
						holder.text_value.setText(CONNECTION_TYPE_ARRAY[1][0]);
						break;
					default:
						break;
					}
					break;
				default:
					holder.text_value.setTag(uiData.value);
					holder.text_value.setText(StringUtils.getUnwrappedString(uiData.value));
					break;
				}

				// While the keyboard is open, a rebind gives focus back to the inline editor.
				if (getUIManager().isOpenSkb()) {
					if (holder.text_input_value != null) {
						holder.text_input_value.requestFocus();
					}
				}
			}
			return v;
		}
	}

	/**
	 * The Class ViewHolder.
	 */
	private class ViewHolder {
		/**
		 * Row title label.
		 */
		TextView text_item;
		/**
		 * Value label; its tag holds the full value and its text the display form.
		 */
		TextView text_value;
		/**
		 * Inline editor, set when the row is tapped for editing and removed from the row by
		 * OnEditorActionListener.
		 */
		ScanBackKeyDetectableEditText text_input_value;
	}

	/**
	 * The Class UiData.
	 */
	private class UiData {

		/** The slide. */
		boolean slide;

		/** The item. */
		int item;

		/** The name. */
		String name;

		/** The value. */
		String value;

		/** The input_byte. */
		int inputByte;

		/**
		 * Instantiates a new ui data.
		 *
		 * @param item
		 *            the item
		 */
		public UiData(int item, String name, int inputByte) {
			// Row for a new entry; value stays null until the user edits it or setAdapterData sets
			// a default.
			slide = false;
			this.item = item;
			this.name = name;
			this.inputByte = inputByte;
		}

		/**
		 * Instantiates a new ui data.
		 *
		 * @param item
		 *            the item
		 * @param value
		 *            the value
		 */
		public UiData(int item, String name, String value, int inputByte) {
			// Row that starts with a value from the stored destination item.
			slide = false;
			this.item = item;
			this.name = name;
			this.value = value;
			this.inputByte = inputByte;
		}
	}

	/**
	 * on editor action listener
	 * */
	private class OnEditorActionListener implements TextView.OnEditorActionListener {

		/** The m ui data. */
		private UiData mUiData;

		/** The m holder. */
		private ViewHolder mHolder;

		/** The m layout. */
		private RelativeLayout mLayout;

		/**
		 * Instantiates a new on editor action listener.
		 *
		 * @param data
		 *            the data
		 * @param holder
		 *            the holder
		 * @param layout
		 *            the layout
		 */
		public OnEditorActionListener(UiData data, ViewHolder holder, View layout) {
			// Keeps the row data, its view holder and the row layout the editor was added to, so
			// the editor can be removed from it afterwards.
			mUiData = data;
			mHolder = holder;
			mLayout = (RelativeLayout) layout;
		}

		/**
		 * Commits on the Done action without a key event, or on Enter. If the last touch lies
		 * inside the cancel button, the keyboard is closed and cancel is clicked instead of
		 * saving.
		 */
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if ((event == null && actionId == EditorInfo.IME_ACTION_DONE)
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				float[] touch = getUIManager().getTouchLocation();
				int[] cancelLocation = new int[2];
				mBtnCancel.getLocationOnScreen(cancelLocation);
				int btnHeightPx = mBtnCancel.getHeight();
				int btnWidthPx = mBtnCancel.getWidth();
				getUIManager().closeSkb();
				if (touch[0] > cancelLocation[0] && touch[0] < cancelLocation[0] + btnWidthPx && touch[1] > cancelLocation[1] && touch[1] < cancelLocation[1] + btnHeightPx) {
					mBtnCancel.performClick();
				} else {
					String value = v.getText().toString();

					if (mUiData.item == R.string.txid_scan_b_dest_manual_folder_path_name) {
						if (mType == FolderDirectTopFragment.DIRECT_TYPE_SMB) {
							value = convertSmbPath(value);

							if (value.length() == 0) {
								KeyAvailability.setKeyAvailability(mBtnOk, false);
							} else {
								KeyAvailability.setKeyAvailability(mBtnOk, true);
							}
						} else if (mType == FolderDirectTopFragment.DIRECT_TYPE_NCP) {
							// The NCP path byte limit is 32 with NDS selected and 47 otherwise. On
							// overflow, the row shows its previous value and the method returns
							// early, so the editor removal and adapter refresh at the end do not
							// run.
							int number;

							if (mSelectValue == NcpAddressManualDestinationSetting.ConnectionType.NDS) {
								number = 32;
							} else {
								number = 47;
							}

							if (!ScanBackKeyDetectableEditText.checkInputByte(value, number, false)) {
								ParamSet param = new ParamSet();
								param.put("ORIGINAL_MSG", MessageId.MSG_SCN_INPUT_MAX_LENGTH.toString());
								getUIManager().sendUIEvent(
										new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));

								mHolder.text_input_value.setVisibility(View.GONE);
								mHolder.text_value.setVisibility(View.VISIBLE);
								mHolder.text_value.setTag(mUiData.value);
								mHolder.text_value.setText(StringUtils.getUnwrappedString(mUiData.value));

								getUIManager().closeSkb();
								return false;
							}
						}
					} else if (mUiData.item == R.string.txid_scan_b_dest_manual_folder_port_num) {
						// empty input falls back to the default port
						if (value.length() == 0) {
							value = "21";
						} else {
							// Values above 65535 are clamped; for example, 70000 becomes 65535.
							// The five-character length filter keeps Integer.valueOf within int
							// range.
							if (65535 < Integer.valueOf(value)) {
								value = "65535";
							}
						}
					} else if (mUiData.item == R.string.txid_scan_b_dest_manual_folder_server_name) {
						if (mType == FolderDirectTopFragment.DIRECT_TYPE_FTP) {
							if (value.length() == 0) {
								KeyAvailability.setKeyAvailability(mBtnOk, false);
							} else {
								KeyAvailability.setKeyAvailability(mBtnOk, true);
							}
						}
					} else if (mUiData.item == R.string.txid_scan_b_dest_manual_folder_user_name) {
						// Changing the user name turns off login-user auth and clears the stored
						// password.
						if (!value.equals(mUiData.value)) {// when value
															// changed
							mUseLoginUserAuthInfo = false;
							for (int i = 0; i < mAdapter.getCount(); i++) {
								UiData uiData = (UiData) mAdapter.getItem(i);
								if (uiData.item == R.string.txid_scan_b_dest_manual_folder_password) {
									uiData.value = "";
									break;
								}
							}
						}
					} else if (mUiData.item == R.string.txid_scan_b_dest_manual_folder_password) {
						// Typing a password also turns off login-user auth.
						mUseLoginUserAuthInfo = false;
					}

					// The byte check uses length mode only for SMB passwords, as the TextWatcher
					// does; an over-long value is cut with changeLimitValue and a message is
					// shown.
					boolean isLength = false;
					if (mType == FolderDirectTopFragment.DIRECT_TYPE_SMB && mUiData.item == R.string.txid_scan_b_dest_manual_folder_password) {
						isLength = true;
					}

					if (ScanBackKeyDetectableEditText.checkInputByte(value, mUiData.inputByte, isLength)) {
						mUiData.value = value;
					} else {
						mUiData.value = StringUtils.changeLimitValue(value, mUiData.inputByte, isLength);
						ParamSet param = new ParamSet();
						param.put("ORIGINAL_MSG", MessageId.MSG_SCN_INPUT_MAX_LENGTH.toString());
						getUIManager().sendUIEvent(
								new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
					}
				}

				mHolder.text_input_value.setVisibility(View.GONE);
				mHolder.text_value.setVisibility(View.VISIBLE);
				// The password text is left as it is; the adapter refresh below masks it from the
				// tag.
				if (mUiData.item != R.string.txid_scan_b_dest_manual_folder_password) {
					mHolder.text_value.setText(StringUtils.getUnwrappedString(mUiData.value));
				}
				mHolder.text_value.setTag(mUiData.value);
			}

			// Runs for every editor action, not only Done or Enter.
			mLayout.removeView(mHolder.text_input_value);
			mAdapter.notifyDataSetChanged();
			return false;
		}
	}

	/**
	 * directory path conversion for windows
	 * */
	private String convertSmbPath(String value) {
		// Normalizes a typed SMB path to backslash form. Every yen sign (U+00A5) becomes a
		// backslash, leading backslashes are stripped, and the path is split on backslashes. Empty
		// and "." segments are dropped, and each ".." removes the closest earlier kept segment;
		// the rest is joined behind a double backslash, with trailing backslashes removed.
		String result = "";

		for (int i = 0; i < value.length(); i++) {
			if (value.charAt(i) == '\u00a5') {
				value = value.replace(value.charAt(i), '\\');
				break;
			}
		}

		while (value.startsWith("\\")) {
			if (value.length() == 1) {
				value = "";
			} else {
				value = value.substring(1, value.length());
			}
		}

		String convertValue = "";
		String[] values = value.split("\\\\");
		// Keys are segment positions, so a ".." can find the nearest earlier kept segment, and
		// LinkedHashMap keeps the order for joining. A ".." with nothing kept before it is simply
		// dropped.
		Map<Integer, String> map = new LinkedHashMap<Integer, String>();
		for (int i = 0; i < values.length; i++) {
			String str = values[i];
			if ("..".equals(str)) {
				for (int j = i - 1; j >= 0; j--) {
					if (map.get(j) != null) {
						map.remove(j);
						break;
					}
				}
			} else if (".".equals(str) || str.isEmpty()) {

			} else {
				map.put(i, str);
			}
		}

		Iterator<Integer> it = map.keySet().iterator();
		while (it.hasNext()) {
			Integer key = it.next();
			convertValue += map.get(key) + "\\";
		}

		// Example: srv\a\..\b\ keeps segments srv and b and returns \\srv\b. Empty or
		// all-backslash input ends as \\, then loses both backslashes and returns an empty string,
		// which disables OK.
		result = "\\" + "\\" + convertValue;
		while (result.endsWith("\\")) {
			result = result.substring(0, result.length() - 1);
		}

		return result;
	}

	/**
	 * The Class PortNumInputFilter
	 */
	private class PortNumInputFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
				int dstart, int dend) {

			// When the inserted text equals "0" and the field is empty, it is dropped, so the port
			// cannot start with zero; other input passes unchanged.
			if (source != null && source.equals("0")) {
				if (dest == null || dest.length() == 0) {
					return "";
				}
			}

			return source;
		}
	}

	/**
	 * The Class TestConnectionCommand.
	 */
	private class TestConnectionCommand extends SmartAppCommand {

		/**
		 * Copies the rows at the moment of the tap: each row's name becomes a key in valueMap, the
		 * port as an Integer, and the character code as lowercase enum text using Locale.ENGLISH
		 * so the device locale cannot change the letters. With login-user auth on, user name and
		 * password are sent empty.
		 */
		public TestConnectionCommand() {
			super(SmartAppCmdId.REQUEST_TEST_CONNECTION_START);

			Map<String, Object> params = new HashMap<>();
			Map<String, Object> valueMap = new HashMap<>();

			for (int i = 0; i < mAdapter.getCount(); i++) {
				UiData data = mAdapter.getItem(i);
				if ("port".equals(data.name)) {
					valueMap.put(data.name, Integer.valueOf(data.value));
				} else if ("characterCode".equals(data.name)) {
					valueMap.put(data.name, mSelectValue.toString().toLowerCase(Locale.ENGLISH));
				} else {
					if (mUseLoginUserAuthInfo
							&& (data.item == R.string.txid_scan_b_dest_manual_folder_user_name
									|| data.item == R.string.txid_scan_b_dest_manual_folder_password)) {
						valueMap.put(data.name, "");
					} else {
						valueMap.put(data.name, data.value);
					}
				}
			}

			// The value map goes under an address-info key for the type, together with a
			// destinationKind string, and the result goes into the command params under
			// TEST_CONNECTION_INFO.
			switch (mType) {
			case FolderDirectTopFragment.DIRECT_TYPE_SMB:
				params.put("smbAddressInfo", valueMap);
				params.put("destinationKind", "smb");
				break;
			case FolderDirectTopFragment.DIRECT_TYPE_FTP:
				params.put("ftpAddressInfo", valueMap);
				params.put("destinationKind", "ftp");
				break;
			case FolderDirectTopFragment.DIRECT_TYPE_NCP:
				params.put("ncpAddressInfo", valueMap);
				params.put("destinationKind", "ncp");
				break;
			default:
				break;
			}

			getParams().put("TEST_CONNECTION_INFO", params);
		}
	}
}
