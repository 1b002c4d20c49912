/*
 * Shows the scan job's destination list and lets the user add, remove, re-type and register
 * destinations. A LocalState machine, driven through procEvent with LocalEvent values, switches
 * between the mail list, the folder list and a mail manual-entry layout; each state's updateView
 * sets which views are shown, and its onClickAdd and onClickTotalCount handle the two main
 * buttons. The items live in the app's ScanDestinationSettingDataHolder, read through
 * DestinationSettingAdapter and shown newest-first by ReverseAdapter. Each change is posted out as
 * UIEVENT_UPDATE_JOB_SETTING, and that event comes back through mScanUIEventMap to refresh the
 * state and the list. onCreate must run before onCreateView, because the adapter and history
 * manager it builds are used there.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.application.SmartAppStartup;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.NoException;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.common.StateBase;
import jp.co.velralio.advop.smartapp.common.StateBase.StateUtils;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartapp.ui.widget.BackkeyPopupWindow;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.MachineStatus;
import jp.co.velralio.advop.smartscanner.application.ScanConfigurationDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.CertificationManager;
import jp.co.velralio.advop.smartscanner.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartscanner.application.resources.common.ManualDestinationHistoryDataManager;
import jp.co.velralio.advop.smartscanner.application.resources.common.ManualDestinationHistoryDataManager.HistoryStateListener;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanBackKeyDetectableEditText;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId.KeypadAction;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.smartscanner.ui.util.StringUtils;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting.DestinationKind;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting.MailToCcBcc;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FtpAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.LdapDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MailAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.NcpAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmbAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmimeEncryption;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.EntryKind;

/**
 * 宛先画面、Fragment。
 *
 */

public class AddressFragment extends SmartAppFragment implements OnItemClickListener {

	private final String TAG = "UI:AD:AD";

	/**
	 * 宛先一覧リスト。
	 */
	ListView mList;
	/**
	 * 宛先一覧が空の時に表示されるビュー。
	 */
	View mEmpty;
	/**
	 * 宛先追加ボタン。タッチすると宛先追加メニューを開く。
	 */
	View mAdd;
	/**
	 * 宛先履歴および宛先選択メニュー表示用画面。
	 */
	View mPopupView;
	/**
	 * 宛先履歴および宛先選択メニュー表示用ウィンドウ。
	 */
	BackkeyPopupWindow mPopupWindow;

	/**
	 * Job setting holder assigned in onCreate; getScanTypeIcon reads its S/MIME encryption choice
	 * to decide whether an "individually" encrypted mail row gets the secure icon.
	 */
	ScanJobSettingDataHolder mScanSettingHolder;

	/**
	 * 宛先一覧を逆順に表示するアダプタ。
	 */
	ReverseAdapter mReverse;
	/**
	 * 宛先入力画面。
	 */
	View mInputLayout;
	/**
	 * メール送信/フォルダ送信アイコン
	 */
	ImageView mServiceType;
	/**
	 * 宛先入力用テキスト入力ボックス。
	 */
	ScanBackKeyDetectableEditText mInput;
	/**
	 * 宛先件数。1件以上の場合のみ表示される。タッチすると宛先一覧を表示する。
	 */
	TextView mTotalCount;
	/**
	 * 宛先件数のボタンレイアウト。
	 */
	RelativeLayout mTotalButton;

	/**
	 * The five rows of the add-destination popup. checkDestAddressUserLimit reassigns their labels
	 * and icons, and mOnClickListener dispatches on the label text rather than on which row was
	 * tapped, so a row's action is whatever its last relabeling made it.
	 */
	View mBtnFirst;
	View mBtnSecond;
	View mBtnThird;
	View mBtnFourth;
	View mBtnFifth;

	/**
	 * Action bar shown under a selected row that cannot be registered; its only button is cancel,
	 * which removes the selected destination.
	 */
	LinearLayout mButtonGroup1;
	/**
	 * Action bar shown under a selected manual entry that may be saved to the address book; it
	 * holds cancel and register.
	 */
	LinearLayout mButtonGroup2;
	/**
	 * Row view currently highlighted. Tapping the same view again deselects it, and
	 * invisibleButtonGroup clears it together with mDestItem.
	 */
	private View mCurrentItemView;
	/**
	 * 宛先件数が変化したときのアニメーション。
	 */
	Animator mChangeAnim;

	/**
	 * True while a typed address waits for certificate confirmation. AddressComfirmManager.upDate
	 * adds the address only while this is set, and UIEVENT_UPDATE_COMFIRM_NOT_SELECTED clears it,
	 * so the pending address is dropped.
	 */
	boolean mUpdateInput = false;

	/**
	 * 証明書確認マネージャ。
	 */
	AddressComfirmManager mComfirmManager = null;

	/**
	 * Manual-destination history manager taken from the destination holder in onCreate; its
	 * listener is attached there and detached in onDestroyView.
	 */
	ManualDestinationHistoryDataManager mHistoryDataManager;
	/**
	 * Either history change only re-evaluates whether the history row of the popup may be shown.
	 */
	HistoryStateListener mHistoryStateListener = new HistoryStateListener() {
		@Override
		public void onHistoryDeleted() {
			updateHistoryButtonVisibility();
		}

		@Override
		public void onHistoryCreated() {
			updateHistoryButtonVisibility();
		}
	};

	/**
	 * コンストラクタ。
	 */
	public AddressFragment() {
	}

	/**
	 * インスタンス取得。
	 * @return このクラスのインスタンス
	 */
	public static Fragment newInstance() {
		return new AddressFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter wraps the application-wide destination holder, so the list shows the same
		// data other screens edit; the observer registered here is removed again in onDestroy.
		mAdapter = new DestinationSettingAdapter(
				((ScanDestinationSettingDataHolder) getUIManager().getSmartAppApplication()
						.getDestinationSettingDataHolder()));
		mAdapter.registerDataSetObserver(mDataSetObserver);

		SmartScanApplication app
			= (SmartScanApplication)(getUIManager().getSmartAppApplication());
		// The history manager is reached through the same destination holder that backs the
		// adapter.
		mHistoryDataManager = ((ScanDestinationSettingDataHolder) app.getDestinationSettingDataHolder())
				.getManualDestinationHistoryDataManager();
		mHistoryDataManager.setHistoryStateListener(mHistoryStateListener);

		// Cast to the scan-specific holder so getScanTypeIcon can ask for the selected S/MIME
		// encryption.
		mScanSettingHolder = (ScanJobSettingDataHolder) app.getJobSettingHolder();
	}

	@Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering before dropping the reference stops the shared holder's adapter from
        // calling back into this destroyed fragment.
        mAdapter.unregisterDataSetObserver(mDataSetObserver);
        mAdapter = null;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.smartscan_address, container, false);

		// Taps anywhere on the base layout go to OnClickEmpty, which acts only while the empty
		// placeholder is visible.
		rootView.findViewById(R.id.address_base).setOnClickListener(
				new OnClickEmpty());
		mEmpty = rootView.findViewById(R.id.address_empty);
		mList = (ListView) rootView.findViewById(R.id.address_listview);
		// The scroll listener hides the item action bars when the user drags the list with a row
		// selected.
		mList.setOnScrollListener(mOnScrollListener);

		// The header and footer spacers are added before setAdapter, and the header shifts every
		// list position by one, which onItemClick subtracts again.
		setupList(mList);

		mInputLayout = rootView.findViewById(R.id.address_input_layout);
		mServiceType = (ImageView) rootView.findViewById(R.id.service_type);
		mInput = (ScanBackKeyDetectableEditText) rootView.findViewById(R.id.address_input);
		mInput.setOnEditorActionListener(new OnEditorActionInput());
		// Input is plain text with the email-address variation, matching the mail-only manual
		// entry state.
		mInput.setInputType(EditorInfo.TYPE_CLASS_TEXT
				| EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// The watcher caps the text at 128; MAIL_MANUAL.onEditorAction checks the same 128 against
		// the byte length.
		mInput.addTextChangedListener(createTextWatcher(
				128, mInput));
		LayoutUtil.changeRtlLayout(mInput);
		
		mInput.setGravity(Gravity.CENTER_VERTICAL);

		mTotalCount = (TextView) rootView.findViewById(R.id.address_totalcount);
		mTotalButton = (RelativeLayout) rootView.findViewById(R.id.layout_totalcount);
		mTotalButton.setOnClickListener(mOnClickTotalCount);

		// Loaded once and reused by every updateTotalCount call; onDestroyView drops it.
		mChangeAnim = AnimatorInflater.loadAnimator(getActivity(), R.animator.change_setting);

		mAdd = rootView.findViewById(R.id.address_add);
		mAdd.setOnClickListener(new OnClickAdd());

		// The reversing adapter wraps mAdapter, so the last-added destination appears first.
		mReverse = new ReverseAdapter(mAdapter);
		mList.setAdapter(mReverse);
		mList.setOnItemClickListener(this);
		mList.setFocusable(false);
		mList.setFocusableInTouchMode(false);

		// Moves the state from UNKNOWN to MAIL_NORMAL or FOLDER_NORMAL. LocalState.entry calls
		// updateView, which reads mList, mEmpty, mInputLayout, mTotalCount, mAdd and mChangeAnim,
		// so this call must stay after they are assigned; the button groups are still null here,
		// which invisibleButtonGroup tolerates.
		procEvent(LocalEvent.ON_CREATE_VIEW, null);

		// The popup content is inflated once without a parent and reused by every
		// BackkeyPopupWindow that onClickAdd creates.
		mPopupView = inflater.inflate(R.layout.view_select_inputtype, null, false);
		mBtnFirst = mPopupView.findViewById(R.id.btn_first);
		mBtnFirst.setOnClickListener(mOnClickListener);
		mBtnSecond = mPopupView.findViewById(R.id.btn_second);
		mBtnSecond.setOnClickListener(mOnClickListener);
		// Called as soon as mBtnSecond exists, because updateHistoryButtonVisibility does nothing
		// while that field is null.
		updateHistoryButtonVisibility();
		mBtnThird = mPopupView.findViewById(R.id.btn_third);
		mBtnThird.setOnClickListener(mOnClickListener);
		mBtnFourth = mPopupView.findViewById(R.id.btn_fourth);
		mBtnFourth.setOnClickListener(mOnClickListener);
		mBtnFifth = mPopupView.findViewById(R.id.btn_fifth);
		mBtnFifth.setOnClickListener(mOnClickListener);

		mButtonGroup1 = (LinearLayout) rootView.findViewById(R.id.address_btn_group1);
		mButtonGroup1.findViewById(R.id.btn_destaddr_cancel).setOnClickListener(mOnClickCancel);
		// Both action bars start hidden; onItemClick shows at most one of them.
		mButtonGroup1.setVisibility(View.INVISIBLE);

		mButtonGroup2 = (LinearLayout) rootView.findViewById(R.id.address_btn_group2);
		mButtonGroup2.findViewById(R.id.btn_destaddr_cancel).setOnClickListener(mOnClickCancel);
		mButtonGroup2.findViewById(R.id.btn_destaddr_register).setOnClickListener(mOnClickRegister);
		mButtonGroup2.setVisibility(View.INVISIBLE);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The history listener updates mBtnSecond, a view of this layout, so it is detached
		// together with the view.
		mHistoryDataManager.removeHistoryStateListener(mHistoryStateListener);
		closeSoftKeyboard();

		// 以下、破棄用コード。
		((ListView) getView().findViewById(R.id.address_listview)).setAdapter(null);
		mInput.setOnFocusChangeListener(null);
		mInput.setOnEditorActionListener(null);
		mChangeAnim = null;
		mAdd.setOnClickListener(null);
		mAdd = null;
		mEmpty = null;
		mList = null;
		mReverse = null;
		mInput = null;
		mTotalCount = null;
		mTotalButton.setOnClickListener(null);
		mTotalButton = null;
		mButtonGroup1.findViewById(R.id.btn_destaddr_cancel).setOnClickListener(null);
		mButtonGroup1 = null;
		mButtonGroup2.findViewById(R.id.btn_destaddr_cancel).setOnClickListener(null);
		mButtonGroup2.findViewById(R.id.btn_destaddr_register).setOnClickListener(null);
		mButtonGroup2 = null;
	}

	@Override
	protected GenericId[] getActions() {
		// Events this fragment subscribes to; getActionReceiver resolves each one to a receiver in
		// mUIEventMap or mScanUIEventMap.
		GenericId[] result = new GenericId[] {
				UIEventId.UIEVENT_CHANGE_STATE,
				UIEventId.UIEVENT_SHOW_BASE_SETTING,
				UIEventId.UIEVENT_CLOSE_SCREEN,
				ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
				ScanUIEventId.UIEVENT_ADD_ADDRESS_FROM_ADDRESSBOOK,
				ScanUIEventId.UIEVENT_UPDATE_COMFIRM_SIGNATURE,
				ScanUIEventId.UIEVENT_UPDATE_COMFIRM_CIPHER,
				ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED,
				ScanUIEventId.UIEVENT_CLICK_RESETBUTTON,
				ScanUIEventId.UIEVENT_UPDATE_PREVIEW_SETTING,
				ScanUIEventId.UIEVENT_CLOSE_SPREAD_CARD,
				ScanUIEventId.UIEVENT_UPDATE_DEST_NUM,
				ScanUIEventId.UIEVENT_CHECK_ENABLE_START_BUTTON
		};
		return result;
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// The common map is tried first, then the scan map. EnumMap.get returns null for a key of
		// another enum type instead of throwing, so each id simply misses in the map it does not
		// belong to.
		UIEventReceiver result = mUIEventMap.get(action);
		if (result == null) {
			result = mScanUIEventMap.get(action);
		}
		return result;
	}


	/**
	 * 共通UIイベントの受信処理。
	 */
	final Map<UIEventId,UIEventReceiver> mUIEventMap
		= new EnumMap<UIEventId,UIEventReceiver>(UIEventId.class) {
		{
			put(UIEventId.UIEVENT_CHANGE_STATE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// The popup labels are rebuilt only for state changes that carry no "JOBID"
					// parameter, including events with no parameters at all.
					if ((event.getParam() == null) || (!event.getParam().containsKey("JOBID"))) {
						checkDestAddressUserLimit();
					}
				}
			});
			put(UIEventId.UIEVENT_SHOW_BASE_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// Hides both action bars and clears the row selection when the base setting
					// screen opens.
					invisibleButtonGroup();	//  mButtonGroup1, mButtonGroup2を非表示にする
				}
			});
            put(UIEventId.UIEVENT_CLOSE_SCREEN, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    invisibleButtonGroup();	//  mButtonGroup1, mButtonGroup2を非表示にする
                }
            });
		}
	};

	/**
	 * スキャンアプリ独自UIイベントの受信処理。
	 */
	final Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap
		= new EnumMap<ScanUIEventId, UIEventReceiver>(ScanUIEventId.class) {
		{
			put(ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							// CHANGE_DESTINATION_KIND lets the state switch between mail and
							// folder first; then the new state redraws and the adapter is told to
							// rebind rows so icons and captions follow the change.
							procEvent(LocalEvent.CHANGE_DESTINATION_KIND, null);
							mState.updateView(AddressFragment.this);
							mAdapter.notifyDataSetChanged();
						}
					});
			put(ScanUIEventId.UIEVENT_ADD_ADDRESS_FROM_ADDRESSBOOK,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							ParamSet params = event.getParam();
							String tag
								= params.getString("FRAGMENT_TAG", null);
							// Entries are taken only when the event names this fragment's tag and
							// is not a dry run; "ADDRESSBOOK_ENTRIES" must hold an Entry array.
							if ((getTag().equals(tag))
									&& (!params.getBoolean("DRY_RUN", false))) {
								jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry[] entry = (jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry []) params.get("ADDRESSBOOK_ENTRIES");
								if (entry != null) {
									addAddressBookEntries(entry);
								}
							}
						}
					});
			put(ScanUIEventId.UIEVENT_UPDATE_COMFIRM_SIGNATURE,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							// A signature confirmation advances the manager to its next message;
							// the manager is null until an address has been typed and submitted.
							AddressComfirmManager manager = getComfirmManager();
							if (manager != null) {
								manager.comfirmCertNextMessage();
							}
						}
					});
			put(ScanUIEventId.UIEVENT_UPDATE_COMFIRM_CIPHER,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							// A cipher confirmation takes the same path as a signature
							// confirmation.
							AddressComfirmManager manager = getComfirmManager();
							if (manager != null) {
								manager.comfirmCertNextMessage();
							}
						}
					});
			put(ScanUIEventId.UIEVENT_UPDATE_COMFIRM_NOT_SELECTED,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							// Declining the certificate confirmation clears the pending flag, so
							// upDate will not add the typed address.
							mUpdateInput = false;
						}
					});
			put(ScanUIEventId.UIEVENT_CLICK_RESETBUTTON,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							// If the add menu is open it is dismissed, and OnDismissInputMenu then
							// clears the add button's selection. Only MAIL_MANUAL handles
							// END_MANUAL_INPUT in its getNextState.
							if (mPopupWindow != null && mPopupWindow.isShowing()) {
								mAdd.setSelected(true);
								mPopupWindow.dismiss();
							}
							procEvent(LocalEvent.END_MANUAL_INPUT, null);
						}
					});
			put(ScanUIEventId.UIEVENT_UPDATE_PREVIEW_SETTING,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							// Redraws the current state and rebinds rows, since getScanTypeIcon
							// reads settings that may have changed.
							mState.updateView(AddressFragment.this);
							mAdapter.notifyDataSetChanged();
						}
					});
			put(ScanUIEventId.UIEVENT_CLOSE_SPREAD_CARD,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							if (mPopupWindow != null && mPopupWindow.isShowing()) {
								mPopupWindow.dismiss();
							}
						}
					});
			put(ScanUIEventId.UIEVENT_UPDATE_DEST_NUM,
					new UIEventReceiver() {
						@Override
						public void onReceiveUIEvent(UIEvent event) {
							// Refreshes the count badge after a row's To/Cc/Bcc type changes.
							updateTotalCount();
						}
					});
			put(ScanUIEventId.UIEVENT_CHECK_ENABLE_START_BUTTON,
                    new UIEventReceiver() {
                        @Override
                        public void onReceiveUIEvent(UIEvent event) {
                            ScanConfigurationDataHolder scanConfigurationDataHolder = (ScanConfigurationDataHolder) getUIManager().getSmartAppApplication()
                                    .getConfigurationDataHolder();
                            AuthSettingDataHolder authSettingDataHolder = getUIManager().getSmartAppApplication().getAuthSettingDataHolder();

                            // Enables the add button only if the holder allows editing addresses
                            // of the current destination kind.
                            KeyAvailability.setKeyAvailability(mAdd,
                                    ScanDestinationSettingDataHolder.isEditAddress(getSelectedDestinationKind(), scanConfigurationDataHolder, authSettingDataHolder,
                                            getUIManager().getAppService()));
                        }
                    });
		}
	};



	/**
	 * イベント処理メソッド。{@link #mState}は更新される。
	 *
	 * @param event イベント
	 * @param param パラメータ
	 */
	void procEvent(GenericId event, Object param) {
		// The state returned by StateUtils becomes the current state; NoException is the state
		// type's exception parameter and is ignored.
		try {
			mState = (LocalState) StateUtils.procStateEvent(
					this, mState, event, param);
		} catch (NoException e) {
		}
	}

	String getDestination() {
		SmartScanApplication app
			= (SmartScanApplication) getUIManager().getSmartAppApplication();
		return app.getMachineStatus().getDestination();
	}

	/**
	 * 現在選択している送信サービス対象。
	 * @return 送信サービス種別
	 */
	DestinationKind getSelectedDestinationKind() {
		// Reads the destination kind from the shared holder on every call, so the answer follows
		// changes made by other screens.
		ScanDestinationSettingDataHolder destinationSetting
			= (ScanDestinationSettingDataHolder) getUIManager().getSmartAppApplication().getDestinationSettingDataHolder();
		// 宛先画面で選択したものを取得
		return destinationSetting.getDestinationKind();
	}

	/**
	 * メール送信かどうか。
	 * @return 送信対象がメールの場合true。それ以外の場合、false
	 */
	boolean isMailMode() {
		return getSelectedDestinationKind() == DestinationKind.MAIL;
	}

	/**
	 * 宛先件数の変化を反映させる。
	 */
	void updateTotalCount() {
		// A count of 0 clears the text and hides the badge. Otherwise a running animation is
		// cancelled, and a new one starts only when the displayed text differs; the text itself is
		// replaced in onAnimationEnd. For example, with "3" shown and a count of 4, the badge
		// animates and then shows "4"; with "4" already shown, nothing restarts.
		final int count = getDestRegistCount();

		if (count == 0) {
			mTotalCount.setText(null);
			mTotalButton.setVisibility(View.GONE);
		} else {
			mTotalButton.setVisibility(View.VISIBLE);
			if (mChangeAnim.isStarted()) {
				mChangeAnim.cancel();
			}
			if (TextUtils.equals(String.valueOf(count), mTotalCount.getText()) == false) {

                mChangeAnim.setTarget(mTotalButton);
                mChangeAnim.addListener(new AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The count captured when this listener was created is applied once the
                        // animation ends.
                        updateTotalCountView(count);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                mChangeAnim.start();
            }
		}
	}

    /**
     * Picks the badge geometry by number of digits, all in pixels. For example, 7 gives a 57×62
     * box at start margin 23, top 5 with 52 px text; 42 gives 67×60 at 18, 7 with 48 px text; and
     * 150 or more gives 67×43 at 18, 19 with 36 px text.
     */
    private void updateTotalCountView(int count) {
        int size = 0;
        RelativeLayout.LayoutParams params = null;
        if (count < 10) {
            params = new RelativeLayout.LayoutParams(57, 62);
            params.setMargins(23, 5, 0, 0);
            params.setMarginStart(23);
            params.setMarginEnd(0);
            size = 52;
        } else if (count < 100) {
            params = new RelativeLayout.LayoutParams(67, 60);
            params.setMargins(18, 7, 0, 0);
            params.setMarginStart(18);
            params.setMarginEnd(0);
            size = 48;
        } else {
            params = new RelativeLayout.LayoutParams(67, 43);
            params.setMargins(18, 19, 0, 0);
            params.setMarginStart(18);
            params.setMarginEnd(0);
            size = 36;
        }
        mTotalCount.setLayoutParams(params);
        // Text size is set in raw pixels, so it matches the pixel-sized layout params above.
        mTotalCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mTotalCount.setText(String.valueOf(count));
    }

	/**
	 * 一覧表示メニューを表示する。
	 */
	void showAddressList() {
		// Opens the destination list as a transparent popup, then reuses the same ParamSet for the
		// notify event, so that event also carries FRAGMENT and TRANSPARENT next to
		// TOP_FRAGMENT_TAG.
		ParamSet param = new ParamSet();
		Fragment next = AddressListFragment.newInstance(0);
		param.put("FRAGMENT", next);
		param.put("TRANSPARENT", true);
		getUIManager().sendUIEvent(new UIEvent(getActivity(),
				UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
		param.putString("TOP_FRAGMENT_TAG", next.getTag());
		getUIManager().sendUIEvent(new UIEvent(getActivity(),
				ScanUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT, param));
	}

	/**
	 * 履歴選択時に呼ばれる。
	 */
	void showAddressHistory() {
		// While personal information protection is ON, history is refused. Touch is re-enabled
		// here because mOnClickListener disabled it before calling this method.
		if (getUIManager().getAppService().getSystem()
				.getPersonalInformationProtectState() == SmartAppSystem.PersonalInformationProtectState.ON) {
			Buzzer.play(1);
			getUIManager().setTouchable(true);
		} else {
			ParamSet param = new ParamSet();
			param.put("FRAGMENT", AddressHistoryFragment.newInstance());
			getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
		}
	}

	/**
	 * Returns the address-book filter key for the search: "hasFolder" for FOLDER and
	 * "hasEmailAddress" for any other kind.
	 */
	String getMailMode() {
		ScanDestinationSettingDataHolder destinationSetting
			= (ScanDestinationSettingDataHolder) getUIManager().getSmartAppApplication().getDestinationSettingDataHolder();
		// 宛先画面で選択したものを取得
		return (destinationSetting.getDestinationKind()
				== DestinationKind.FOLDER) ? "hasFolder"
				: "hasEmailAddress";
	}

	/**
	 * The search gets getTag(), the value the UIEVENT_ADD_ADDRESS_FROM_ADDRESSBOOK receiver
	 * compares with "FRAGMENT_TAG", and is filtered by the mail-mode key plus "address" and
	 * "includeGroups".
	 */
	void showScanAddressSearch() {
		ParamSet param = new ParamSet();
		Fragment next
			= ScanSearchFragment.newInstance(getTag(), new String[] {
						getMailMode(), "address",
						"includeGroups" },
			"registrationNumber");
		param.put("FRAGMENT", next);
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
	}

	void showSearchAddressBook() {
		ParamSet param = new ParamSet();
		Fragment next = null;
		SmartScanApplication scanApp = (SmartScanApplication) (getActivity().getApplication());
		boolean ldapSearch = false;

		String ldapSearchSetting = scanApp.getMachineStatus().getLdapSearch();

        // LDAP search counts as enabled for any non-null setting other than "off"; a null setting
        // means the plain search menu.
        if (ldapSearchSetting != null && !ldapSearchSetting.equals("off")) {
            ldapSearch = true;
        }

		if (ldapSearch) {
			next = SearchTargetFragment.newInstance(getTag());
		} else {
			next = SearchMenuFragment.newInstance(getTag(), "address");
		}
		param.put("FRAGMENT", next);
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
	}

	void showFolderInput() {
		ParamSet paramSet = new ParamSet();
		paramSet.put("FRAGMENT", FolderDirectTopFragment.newInstance());
		// The folder input popup is requested without an activity.
		getUIManager().sendUIEvent(new UIEvent(null, UIEventId.UIEVENT_SHOW_POPUPWINDOW, paramSet));
	}

	void openSoftKeyboard() {
		// The count badge is hidden while typing. The field takes focus first, and the keyboard is
		// opened 50 ms later through the handler.
		mTotalButton.setVisibility(View.GONE);
		mInput.requestFocus();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getUIManager().openSkb(
						mInput, mInput, mInput.getInputType());
			}
		}, 50);

	}

	void closeSoftKeyboard() {
		getUIManager().closeSkb();
	}

	/**
	 * Created on first use and reused afterwards, so comfirmCertNextMessage always reaches the
	 * instance that began the check.
	 */
	private AddressComfirmManager createComfirmManager() {
		if (mComfirmManager == null) {
			mComfirmManager = new AddressComfirmManager(getActivity(), getUIManager());
		}

		return mComfirmManager;
	}

	private AddressComfirmManager getComfirmManager() {
		return mComfirmManager;
	}


	/**
	 * 宛先を1件追加する。
	 *
	 * @param destination 追加する宛先(e-mailアドレス)
	 */
	void addInputDestination(String destination) {
		// Typed addresses are always added as mail To entries; the job-setting update is posted
		// through the handler.
		mAdapter.addItem(ScanDestinationSettingDataHolder.createMailAddressManualDestinationSetting(destination, MailToCcBcc.TO));
		sendUIEvent(ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null);
	}

	/**
	 * Only announces the current destinations as a job-setting update, and is called when manual
	 * input ends.
	 */
	void confirmScanAddress() {
		sendUIEvent(ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null);
	}

	/**
	 * アドレス帳の項目を追加する。
	 *
	 * @param entries 追加するアドレス帳の項目配列
	 */
	void addAddressBookEntries(Entry[] entries) {
		// Each entry is converted with the current destination kind as a To entry, and a single
		// update is posted after all of them are added.
		for(Entry entry : entries) {
			mAdapter.addItem(createDestinationSetting(entry));
		}
		sendUIEvent(ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null);
	}

	DestinationSettingItem createDestinationSetting(Entry entry) {
		return ScanDestinationSettingDataHolder.createAddressbookDestinationSetting(getSelectedDestinationKind(), MailToCcBcc.TO, entry);
	}

	int getDestRegistCount() {
		ScanDestinationSettingDataHolder destinationSetting
			= (ScanDestinationSettingDataHolder) (((SmartScanApplication) getActivity().getApplication()))
					.getDestinationSettingDataHolder();
		// Asks the holder for the "all" destination count used by the badge.
		return destinationSetting.getDestRegistCount("all");
	}

	void showErrorDialog() {
	}

	/**
	 * Posts to the handler and checks getUIManager when the runnable runs, so a call made while
	 * the fragment is detached is dropped instead of sent.
	 */
	void sendUIEvent(final GenericId event, final ParamSet param) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getUIManager() != null) {
					getUIManager().sendUIEvent(new UIEvent(null, event, param));
				}
			}
		});
	}

	/**
	 * 宛先一覧および宛先履歴で表示するアイコンを取得する。
	 *
	 * @param view アイコン表示先ビュー
	 * @param destKindValue 送信サービス種別の文字列
	 * @param entryKind エントリ種別
	 * @param encryption 暗号化設定
	 * @return 対応するアイコン
	 */
	Drawable getScanTypeIcon(View view, String destKindValue, EntryKind entryKind, String encryption) {
		// Group entries get the folder-group or mail-group icon. Single entries get the folder
		// icon, or a mail icon that is the secure one when encryption is "all", or "individually"
		// with S/MIME ON. For example, "individually" with S/MIME OFF gives the plain mail icon.
		// Kinds other than FOLDER and MAIL give null.
		Drawable drawable = null;

		if ((entryKind != null) && (entryKind == EntryKind.GROUP)) {
			if (DestinationKind.FOLDER.getValue().equals(destKindValue)) {
				drawable = ImageResource.getImageDrawable(view, getResources(), R.raw.icon_service_foldergroup);
			} else if (DestinationKind.MAIL.getValue().equals(destKindValue)) {
				drawable = ImageResource.getImageDrawable(view, getResources(), R.raw.icon_service_mailgroup);
			}
		} else {
			if (DestinationKind.FOLDER.getValue().equals(destKindValue)) {
				drawable = ImageResource.getImageDrawable(view, getResources(), R.raw.icon_service_folder);
			} else if (DestinationKind.MAIL.getValue().equals(destKindValue)) {
				if (("all".equals(encryption)) || (("individually".equals(encryption))
					&& ((mScanSettingHolder.getSelectedSmimeEncryption() == SmimeEncryption.ON)))) {
					drawable = ImageResource.getImageDrawable(view, getResources(), R.raw.icon_service_mailsecure);
				} else {
					drawable = ImageResource.getImageDrawable(view, getResources(), R.raw.icon_service_mail);
				}
			}
		}
		return drawable;
	}

	/**
	 * {@link MailToCcBcc}から、その文字列を取得する。
	 * @param mailToCcBcc {@link MailToCcBcc}
	 * @return 文字列リソースID
	 */
	int getMailTypeText(MailToCcBcc mailToCcBcc) {
		// Returns -1 for values other than TO, CC and BCC.
		int result = -1;
		switch (mailToCcBcc) {
		case TO:
			result = R.string.txid_scan_f_total_to;
			break;
		case CC:
			result = R.string.txid_scan_f_total_cc;
			break;
		case BCC:
			result = R.string.txid_scan_f_total_bcc;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * 宛先アイテムがタッチされたときに呼び出される。
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long arg3) {
		// Positions include the one header from setupList. For example, position 1 gives index 0,
		// which ReverseAdapter maps to the newest item; taps on the header or footer fall outside
		// the range and are ignored.
		int index = position - mList.getHeaderViewsCount();
		if ((index < 0) || (index >= mReverse.getCount())) {
			return;
		}
		DestinationSettingItem item = (DestinationSettingItem) mReverse.getItem(index);

		ScanConfigurationDataHolder scanConfigurationDataHolder = (ScanConfigurationDataHolder) getUIManager().getSmartAppApplication()
				.getConfigurationDataHolder();
		AuthSettingDataHolder authSettingDataHolder = getUIManager().getSmartAppApplication().getAuthSettingDataHolder();

		// Defaults to editable, so items of other types, LDAP entries for example, skip the
		// permission check.
		boolean isEditAddress = true;
		if (item instanceof AddressbookDestinationSetting) {
			AddressbookDestinationSetting setting = (AddressbookDestinationSetting) item;
			isEditAddress = ScanDestinationSettingDataHolder.isEditAddress(setting.getDestinationKind(),
					scanConfigurationDataHolder, authSettingDataHolder, getUIManager().getAppService());
		} else {
			if (item instanceof MailAddressManualDestinationSetting) {
				isEditAddress = ScanDestinationSettingDataHolder.isEditAddress(DestinationKind.MAIL,
						scanConfigurationDataHolder, authSettingDataHolder, getUIManager().getAppService());
			} else if ((item instanceof SmbAddressManualDestinationSetting)
					|| (item instanceof FtpAddressManualDestinationSetting)
					|| (item instanceof NcpAddressManualDestinationSetting)) {
				isEditAddress = ScanDestinationSettingDataHolder.isEditAddress(DestinationKind.FOLDER,
						scanConfigurationDataHolder, authSettingDataHolder, getUIManager().getAppService());
			}
		}
		if (!isEditAddress) {
			return;
		}

		Buzzer.play(0);

		// Only manual entries can be offered for address-book registration.
		boolean newAddr = false;
		if ((item instanceof MailAddressManualDestinationSetting)
				|| (item instanceof SmbAddressManualDestinationSetting)
				|| (item instanceof FtpAddressManualDestinationSetting)
				|| (item instanceof NcpAddressManualDestinationSetting)) {
			newAddr = true;
		}

		MachineStatus machineStat
			= ((SmartScanApplication) getActivity().getApplication()).getMachineStatus();

		// Tapping the highlighted row again hides both bars. A manual entry gets the register bar
		// when adding user destinations is not restricted, the user is not the machine
		// administrator, and user tools address is on; register is enabled only when startup is
		// RUN and the HDD is not NOT_AVAILABLE. Every other row gets the cancel-only bar.
		if (mCurrentItemView == view) {
			mButtonGroup1.setVisibility(View.INVISIBLE);
			mButtonGroup2.setVisibility(View.INVISIBLE);
		} else if (newAddr && !machineStat.getRestrictAddingOfUserDestinations()
				&& !authSettingDataHolder.isMachineAdministrator()
				&& machineStat.getUserToolsAddress()) {
			mButtonGroup1.setVisibility(View.INVISIBLE);
			mButtonGroup2.setVisibility(View.VISIBLE);
			// ボタン制御 START
			SmartAppStartup.StartupState startup = getUIManager().getAppService().getStartup().getStartupState();
			SmartAppSystem.HddAvailableState available = getUIManager().getAppService().getSystem().getHddAvailableState();
			View view1 = mButtonGroup2.findViewById(R.id.btn_destaddr_register);

			if ((startup == SmartAppStartup.StartupState.RUN)
					&& (available != SmartAppSystem.HddAvailableState.NOT_AVAILABLE)) {
			    getUIManager().setViewEnabled(view1, true);
			} else {
			    getUIManager().setViewEnabled(view1, false);
			}
			// ボタン制御 END

		} else {
			mButtonGroup1.setVisibility(View.VISIBLE);
			mButtonGroup2.setVisibility(View.INVISIBLE);
		}
		// The old highlight is always cleared; then a different row becomes the selection, or the
		// same row ends up with no selection.
		if (mCurrentItemView != null) {
			mCurrentItemView.setSelected(false);
		}
		if (mCurrentItemView != view) {
			mDestItem = item;
			mCurrentItemView = view;
			view.setSelected(true);
			mList.smoothScrollToPosition(position);
		} else {
			mDestItem = null;
			mCurrentItemView = null;
		}
		// Centering is posted so it runs after this click has been processed, using row heights
		// from the list's current layout.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				centerListItem(position, 0);
			}
		});
	}

	/**
	 * 指定の位置にあるリストの「座標」(つまり中ではなくTopの位置)が、ListViewの中央になるようにセットする。
	 * @param position 対象となるリストアイテム位置
	 * @param scrollDuration スクロール時間
	 */
    private void centerListItem(int position, int scrollDuration) {
        // Uses the first child's height as the row height. For example, a 400 px list with 80 px
        // rows gives an offset of 160, so the row's top is placed 160 px below the list's top.
        int offset = mList.getHeight() / 2 - mList.getChildAt(0).getHeight() / 2;
        mList.smoothScrollToPositionFromTop(position, offset, scrollDuration);
    }

	/**
	 * 宛先追加メニューが閉じられたときの処理。
	 */
	class OnDismissInputMenu implements OnDismissListener {

		@Override
		public void onDismiss() {
			// Clears the add button highlight and, when the back-key setting is on, sends 0 to
			// undo the 1 sent when the menu opened.
			mAdd.setSelected(false);

			if (((SmartAppActivity) getUIManager()).getBackkeySetting()) {
				ParamSet param = new ParamSet();
				param.put("ENABLE_BACK_BUTTON", 0);
				AddressFragment.this.getUIManager().getAppService().executeCommand(new SmartAppCommand(
						SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON, param));
			}
		}

	}

	/**
	 * 宛先一覧を逆順で表示するためのアダプタ。
	 */
	class ReverseAdapter extends BaseAdapter {

		/**
		 * The wrapped adapter; this field shadows the fragment's own mAdapter inside the class.
		 */
		final DestinationSettingAdapter mAdapter;

		/**
		 * コンストラクタ。
		 * @param adapter {@link DestinationSettingAdapter}
		 */
		public ReverseAdapter(DestinationSettingAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public int getCount() {
			// Same count as the wrapped adapter; only the order is reversed.
			return mAdapter.getCount();
		}

		/**
		 * 指定位置のアイテム情報を取得する。
		 */
		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(getReversePosition(position));
		}

		/**
		 * 指定位置の項目IDを取得する。
		 */
		@Override
		public long getItemId(int position) {
			// Returns the wrapped adapter's id for the mirrored position, which is that position
			// itself.
			return mAdapter.getItemId(getReversePosition(position));
		}

		/**
		 * 指定位置の項目ビュー取得。
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The wrapped row's root must be a RelativeLayout, or this cast fails.
			RelativeLayout rootView = (RelativeLayout) mAdapter.getView(getReversePosition(position),
					convertView, parent);

			return rootView;
		}

		int getReversePosition(int position) {
			// Mirrors the position: with 5 items, position 0 maps to 4 and position 4 maps to 0.
			return getCount() - position - 1;
		}

	}

	/**
	 * 宛先リスト表示モード。
	 */
	AddressFragment.LocalState mState = LocalState.UNKNOWN;

	private final AbsListView.OnScrollListener mOnScrollListener
		= new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only a finger drag with a selected item hides the bars; the smooth scrolls started
			// in code do not report TOUCH_SCROLL.
			if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
					&& (mDestItem != null)) {
				invisibleButtonGroup();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Created in onCreate and set to null in onDestroy; the UI event receivers and the click
	 * listeners use it in between.
	 */
	DestinationSettingAdapter mAdapter = null;
	/**
	 * 選択された宛先。これがnullの場合は何も選択されていない。
	 */
	DestinationSettingItem mDestItem = null;

	/**
	 * Created with the fragment, so it posts to the looper of the thread that constructs the
	 * fragment.
	 */
	Handler mHandler = new Handler();

	// 宛先画面の状態変更。
	enum LocalState implements StateBase<AddressFragment, NoException> {
		/**
		 * 不明な状態。
		 */
		UNKNOWN {
			@Override
			public StateBase<AddressFragment, NoException> getNextState(AddressFragment module, GenericId event,
					Object param) throws NoException {
				// UNKNOWN leaves only on ON_CREATE_VIEW, choosing the mail or folder list from the
				// current destination kind.
				return (event == LocalEvent.ON_CREATE_VIEW)
					? (module.isMailMode() ? MAIL_NORMAL : FOLDER_NORMAL)
					: super.getNextState(module, event, param);
			}

			@Override
			public void updateView(AddressFragment module) {
			}

			@Override
			public void onClickAdd(AddressFragment module, View view) {
			}

			@Override
			public void onClickTotalCount(AddressFragment module, View view) {
			}
		},
		/**
		 * メール宛先の一覧表示状態。
		 */
		MAIL_NORMAL {
			@Override
			public StateBase<AddressFragment, NoException> getNextState(AddressFragment module, GenericId event,
					Object param) throws NoException {
				// The mail list moves to the folder list when the kind stops being MAIL, and to
				// manual input on START_MANUAL_INPUT.
				StateBase<AddressFragment, NoException> result = null;

				if (event == LocalEvent.CHANGE_DESTINATION_KIND) {
					if (!module.isMailMode()) {
						result = FOLDER_NORMAL;
					}
				} else if (event == LocalEvent.START_MANUAL_INPUT) {
					result = MAIL_MANUAL;
				}
				return (result == null) ? super.getNextState(module, event, param) : result;
			}

			@Override
			public void updateView(AddressFragment module) {
				// The add button follows the edit permission for the current kind, and the list or
				// the empty placeholder is shown depending on the item count. The input layout is
				// hidden, and the badge and selection are reset.
				ScanConfigurationDataHolder scanConfigurationDataHolder = (ScanConfigurationDataHolder) module.getUIManager().getSmartAppApplication()
                        .getConfigurationDataHolder();
                AuthSettingDataHolder authSettingDataHolder = module.getUIManager().getSmartAppApplication().getAuthSettingDataHolder();
				KeyAvailability.setKeyAvailability(module.mAdd,
						ScanDestinationSettingDataHolder.isEditAddress(module.getSelectedDestinationKind(), scanConfigurationDataHolder, authSettingDataHolder,
								module.getUIManager().getAppService()));

				if (module.mAdapter.getCount() <= 0) {
					module.mEmpty.setVisibility(View.VISIBLE);
					module.mList.setVisibility(View.GONE);
				} else {
					module.mEmpty.setVisibility(View.GONE);
					module.mList.setVisibility(View.VISIBLE);
				}
				module.mInputLayout.setVisibility(View.GONE);
				module.updateTotalCount();
				module.invisibleButtonGroup();
			}

			@Override
			public void onClickAdd(AddressFragment module, View view) {
				// A new window is built only when none is showing, and the menu is relabeled for
				// the current limits before it opens. It is 336 px wide, shown at y 210 with x
				// taken from a dimension resource, and, when the back-key setting is on, back
				// button enabling is requested with 1.
				if (module.mPopupWindow == null || !module.mPopupWindow.isShowing()) {
					Buzzer.play(0);
					module.mAdd.setSelected(true);
					module.checkDestAddressUserLimit();
					module.mPopupWindow = new BackkeyPopupWindow(
							module.getActivity(), module.mPopupView,
							336,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							true);
					module.mPopupWindow.setOnDismissListener(module.new OnDismissInputMenu());
					module.mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, module.getResources().getDimensionPixelSize(R.dimen.input_type_x), 210);

					if (((SmartAppActivity) module.getUIManager()).getBackkeySetting()) {
						ParamSet param = new ParamSet();
						param.put("ENABLE_BACK_BUTTON", 1);
						module.getUIManager().getAppService().executeCommand(new SmartAppCommand(
								SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON, param));
					}
				}
			}
			@Override
			public void onClickTotalCount(AddressFragment module, View view) {
				// The badge opens the full destination list popup.
				Buzzer.play(0);
				module.showAddressList();
			}

		},
		FOLDER_NORMAL {
			@Override
			public StateBase<AddressFragment, NoException> getNextState(AddressFragment module, GenericId event,
					Object param) throws NoException {
				// START_MANUAL_INPUT does not change the folder state; it only opens the folder
				// input popup.
				StateBase<AddressFragment, NoException> result = null;

				if (event == LocalEvent.CHANGE_DESTINATION_KIND) {
					if (module.isMailMode()) {
						result = MAIL_NORMAL;
					}
				} else if (event == LocalEvent.START_MANUAL_INPUT) {
					module.showFolderInput();
				}
				return (result == null) ? super.getNextState(module, event, param) : result;
			}

			@Override
			public void updateView(AddressFragment module) {
				// The folder list uses exactly the mail list layout rules.
				MAIL_NORMAL.updateView(module);
			}

			@Override
			public void onClickAdd(AddressFragment module, View view) {
				// Same popup handling as in MAIL_NORMAL; checkDestAddressUserLimit gives the first
				// row its folder label.
				if (module.mPopupWindow == null || !module.mPopupWindow.isShowing()) {
					Buzzer.play(0);
					module.mAdd.setSelected(true);
					module.checkDestAddressUserLimit();
					module.mPopupWindow = new BackkeyPopupWindow(
							module.getActivity(), module.mPopupView,
							336,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							true);
					module.mPopupWindow.setOnDismissListener(module.new OnDismissInputMenu());
					module.mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, module.getResources().getDimensionPixelSize(R.dimen.input_type_x), 210);

					if (((SmartAppActivity) module.getUIManager()).getBackkeySetting()) {
						ParamSet param = new ParamSet();
						param.put("ENABLE_BACK_BUTTON", 1);
						module.getUIManager().getAppService().executeCommand(new SmartAppCommand(
								SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON, param));
					}

				}
			}

			@Override
			public void onClickTotalCount(AddressFragment module, View view) {
				MAIL_NORMAL.onClickTotalCount(module, view);
			}
		},
		MAIL_MANUAL {
			@Override
			public StateBase<AddressFragment, NoException> getNextState(AddressFragment module, GenericId event,
					Object param) throws NoException {
				// Manual input returns to the mail list on END_MANUAL_INPUT, and goes to the
				// folder list if the kind changes away from MAIL.
				StateBase<AddressFragment, NoException> result = null;

				if (event == LocalEvent.CHANGE_DESTINATION_KIND) {
					if (!module.isMailMode()) {
						result = FOLDER_NORMAL;
					}
				} else if (event == LocalEvent.END_MANUAL_INPUT) {
					result = MAIL_NORMAL;
				}
				return (result == null) ? super.getNextState(module, event, param) : result;
			}

			@Override
			public void entry(AddressFragment module, Object param) throws NoException {
				// The base entry redraws the input layout before the keyboard is opened.
				super.entry(module, param);
				module.openSoftKeyboard();
			}

			@Override
			public void exit(AddressFragment module, Object param) throws NoException {
				// Leaving manual input always posts a job-setting update.
				super.exit(module, param);
				module.confirmScanAddress();
			}

			@Override
			public void updateView(AddressFragment module) {
				// The add button is disabled while typing, the list is replaced by the input
				// layout with a mail icon, and the text is cleared.
				module.mAdd.setEnabled(false);
				module.mEmpty.setVisibility(View.GONE);
				module.mList.setVisibility(View.GONE);
				module.mInputLayout.setVisibility(View.VISIBLE);
				module.mServiceType.setImageDrawable(
						ImageResource.getImageDrawable(module.mServiceType,
								module.getResources(), R.raw.icon_service_mail));
				module.mInput.setText(null);
				module.updateTotalCount();
				module.invisibleButtonGroup();
			}

			@Override
			public void onClickAdd(AddressFragment module, View view) {
				// Tapping add during input cancels it without adding anything.
				Buzzer.play(0);
				module.procEvent(LocalEvent.END_MANUAL_INPUT, null);
			}

			@Override
			public void onClickTotalCount(AddressFragment module, View view) {
				// The list popup opens first, then input ends, which posts the job update through
				// exit.
				Buzzer.play(0);
				module.showAddressList();
				module.procEvent(LocalEvent.END_MANUAL_INPUT, null);
			}

			@Override
			public void onEditorAction(AddressFragment module, int actionId, KeyEvent event) {
                // Accepts IME Done without a key event, which is also what the text watcher sends,
                // or an Enter key event.
                if ((event == null && (actionId == EditorInfo.IME_ACTION_DONE))
                        || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					module.closeSoftKeyboard();
					// For a valid mail address, text longer than 128 bytes in the platform's
					// default charset is reported and cut down. If comfirmCertification returns
					// true, adding waits on mUpdateInput until upDate; otherwise it happens now.
					// An invalid address only shows a message, and input ends in both cases.
					if (module.mInput.isMailFormat()) {

						String maxValue = module.mInput.getText().toString();
						if (128
								< maxValue.getBytes().length) {
							ParamSet param = new ParamSet();
							param.put("ORIGINAL_MSG",
									MessageId.MSG_SCN_INPUT_MAX_LENGTH.toString());
							module.getUIManager().sendUIEvent(new UIEvent(
									module.getActivity(),
									ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));

							maxValue = StringUtils.changeLimitValue(
									maxValue,
									128,
									false);
							module.mInput.setText(maxValue);
						}

						AddressComfirmManager comfirmManager =
								module.createComfirmManager();
						if (comfirmManager.comfirmCertification()) {
							module.mUpdateInput = true;
						} else {
							module.addInputDestination(module.mInput.getText().toString());
						}
					} else {
						ParamSet param = new ParamSet();
						param.put("ORIGINAL_MSG",
								MessageId.MSG_SCN_INVALID_ADDRESS.toString());
						module.getUIManager().sendUIEvent(new UIEvent(
								module.getActivity(),
								ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
					}
					module.procEvent(LocalEvent.END_MANUAL_INPUT, null);
				}
			}
		};

		@Override
		public StateBase<AddressFragment, NoException> getNextState(AddressFragment module,
				GenericId event, Object param)
				throws NoException {
			// States return null for events they do not handle.
			return null;
		}

		@Override
		public void entry(AddressFragment module, Object param) throws NoException {
			// Every state redraws on entry; MAIL_MANUAL adds opening the keyboard.
			updateView(module);
		}

		@Override
		public void exit(AddressFragment module, Object param) throws NoException {
		}

		public void onKeypadAction(AddressFragment module, KeypadAction action) {
		}

		public void onEditorAction(AddressFragment module, int actionId, KeyEvent event) {
		}

		/**
		 * Every state constant must implement these three handlers.
		 */
		public abstract void onClickAdd(AddressFragment module, View view);
		public abstract void onClickTotalCount(AddressFragment module, View view);
		public abstract void updateView(AddressFragment module);
	}

	// 宛先画面で発生するイベント。
	enum LocalEvent implements GenericId {
		/**
		 * Fragmentの生成。
		 */
		ON_CREATE_VIEW,
		/**
		 * 送信サービス種別の変更。
		 */
		CHANGE_DESTINATION_KIND,
		/**
		 * Sent by the popup's manual or keyboard row; END_MANUAL_INPUT comes from add, the badge,
		 * Enter and the reset button.
		 */
		START_MANUAL_INPUT,
		END_MANUAL_INPUT
	}

	/**
	 * Count and items are fetched from the holder's DestinationSetting on each call; addItem and
	 * removeItem notify, which reaches mDataSetObserver.
	 */
	class DestinationSettingAdapter extends BaseAdapter {
		final ScanDestinationSettingDataHolder mDestinationSetting;

		public DestinationSettingAdapter(ScanDestinationSettingDataHolder destinationSetting) {
			mDestinationSetting = destinationSetting;
		}

		public void addItem(DestinationSettingItem item) {
			// The notification makes mDataSetObserver refresh the reversed list and scroll to the
			// top, where the new item is shown.
			mDestinationSetting.addDestinationSettingItem(item);
			notifyDataSetChanged();
		}

		public void removeItem(DestinationSettingItem item) {
			mDestinationSetting.deleteDestinationSettingItem(item);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			DestinationSetting destSetting = mDestinationSetting.getDestinationSetting();
			return destSetting.size();
		}

		@Override
		public Object getItem(int position) {
			DestinationSetting destSetting =
					mDestinationSetting.getDestinationSetting();
			return destSetting.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// While the fragment is being removed, a recycled row is returned unbound.
			if(isRemoving() && (convertView != null)){
				return convertView;
			}

			// A new row is inflated only when no recycled view is given, and its caption gets RTL
			// handling once at that time.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater()
						.inflate(R.layout.main_checkedlistview_item, null);
				LayoutUtil.changeRtlLayout(
						convertView.findViewById(R.id.address_item_caption));
			}

			ImageView icon = (ImageView)convertView.findViewById(R.id.icon_service);
			TextView caption = (TextView)convertView.findViewById(R.id.address_item_caption);
			final TextView mailType = (TextView)convertView.findViewById(R.id.address_change_mail_type);
			final DestinationSettingItem destItem = (DestinationSettingItem) getItem(position);
			// A fresh listener is bound on every getView so it captures this row's item. Each tap
			// cycles TO to CC, CC to BCC and BCC to TO. Address-book items change through
			// isChangeMailToCcBcc, and a false result leaves the row unchanged; manual and LDAP
			// items are set directly, after which the label updates and the count refresh event is
			// sent.
			mailType.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AddressbookDestinationSetting addressbookDestinationSetting = null;
					MailAddressManualDestinationSetting mailAddressManualDestinationSetting = null;
					LdapDestinationSetting ldapDestinationSetting = null;
					MailToCcBcc set = null;
					if (destItem instanceof AddressbookDestinationSetting) {
						addressbookDestinationSetting = (AddressbookDestinationSetting) destItem;
						set = addressbookDestinationSetting.getMailToCcBcc();
					} else if (destItem instanceof MailAddressManualDestinationSetting) {
						mailAddressManualDestinationSetting = (MailAddressManualDestinationSetting) destItem;
						set = mailAddressManualDestinationSetting.getMailToCcBcc();
					} else if (destItem instanceof LdapDestinationSetting) {
						ldapDestinationSetting = (LdapDestinationSetting) destItem;
						set = ldapDestinationSetting.getMailToCcBcc();
					}

					if (set != null) {
						switch (set) {
						case TO:
							set = MailToCcBcc.CC;
							break;
						case CC:
							set = MailToCcBcc.BCC;
							break;
						case BCC:
							set = MailToCcBcc.TO;
							break;
						default:
							break;
						}
					}

					if (addressbookDestinationSetting != null) {
						if (mDestinationSetting.isChangeMailToCcBcc((SmartAppActivity)getActivity(), addressbookDestinationSetting, set) == false) {
							return;
						}
					} else if (mailAddressManualDestinationSetting != null) {
						mailAddressManualDestinationSetting.setMailToCcBcc(set);
					} else if (ldapDestinationSetting != null) {
						ldapDestinationSetting.setMailToCcBcc(set);
					}
					Buzzer.play(0);
					TextView type = (TextView) v;
					type.setText(getMailTypeText(set));
					getUIManager().sendUIEvent(
							new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_DEST_NUM, new ParamSet()));
				}
			});

			// Hidden first because a recycled row may still show a label from a mail item.
			mailType.setVisibility(View.GONE);

			// Address-book items take kind, group flag and encryption from the entry; manual and
			// LDAP items pass no entry kind or encryption, so they never get group or secure
			// icons.
			if (destItem instanceof AddressbookDestinationSetting) {
				AddressbookDestinationSetting item = (AddressbookDestinationSetting) destItem;
				icon.setImageDrawable(
						getScanTypeIcon(icon, item.getDestinationKind().getValue(),
								item.getEntryKind(), item.getEncryption()));
				caption.setText(StringUtils.getUnwrappedString(item.getName()));
				if (item.getDestinationKind() == DestinationKind.MAIL) {
					mailType.setVisibility(View.VISIBLE);
					mailType.setText(getMailTypeText(item.getMailToCcBcc()));
				}
			} else if (destItem instanceof MailAddressManualDestinationSetting) {
				MailAddressManualDestinationSetting item =
						(MailAddressManualDestinationSetting) destItem;
				icon.setImageDrawable(
						getScanTypeIcon(icon, DestinationKind.MAIL.getValue(), null, null));
				caption.setText(StringUtils.getUnwrappedString(item.getMailAddress()));
				mailType.setVisibility(View.VISIBLE);
				mailType.setText(getMailTypeText(item.getMailToCcBcc()));
			} else if (destItem instanceof SmbAddressManualDestinationSetting) {
				SmbAddressManualDestinationSetting item =
						(SmbAddressManualDestinationSetting) destItem;
				icon.setImageDrawable(
						getScanTypeIcon(icon, DestinationKind.FOLDER.getValue(), null, null));
				caption.setText(StringUtils.getUnwrappedString(item.getPath()));
			} else if (destItem instanceof FtpAddressManualDestinationSetting) {
				FtpAddressManualDestinationSetting item =
						(FtpAddressManualDestinationSetting) destItem;
				icon.setImageDrawable(
						getScanTypeIcon(icon, DestinationKind.FOLDER.getValue(), null, null));
				// The caption is "server:path" when both are set, the server alone when the path
				// is empty, and empty without a server; for example "srv" and "/scan" give
				// "srv:/scan".
				String server = item.getServerName();
				String path = item.getPath();
				String value = "";
				if ((server != null) && (!server.isEmpty())) {
					if ((path != null) && (!path.isEmpty())) {
						value = (server + ":" + path);
					} else {
						value = server;
					}
				}
				caption.setText(StringUtils.getUnwrappedString(value));
			} else if (destItem instanceof NcpAddressManualDestinationSetting) {
				NcpAddressManualDestinationSetting item =
						(NcpAddressManualDestinationSetting) destItem;
				icon.setImageDrawable(
						getScanTypeIcon(icon, DestinationKind.FOLDER.getValue(), null, null));
				caption.setText(StringUtils.getUnwrappedString(item.getPath()));
			} else if (destItem instanceof LdapDestinationSetting) {
				LdapDestinationSetting item =
						(LdapDestinationSetting) destItem;
				icon.setImageDrawable(
						getScanTypeIcon(icon, DestinationKind.MAIL.getValue(), null, null));
				caption.setText(StringUtils.getUnwrappedString(item.getMailAddress()));
				mailType.setVisibility(View.VISIBLE);
				mailType.setText(getMailTypeText(item.getMailToCcBcc()));
			}
			return convertView;
		}
	}

	class OnEditorActionInput implements OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returns false, so the editor's own handling of the action still runs after the state
			// has reacted.
			mState.onEditorAction(AddressFragment.this, actionId, event);
			return false;
		}

	}

	class OnClickAdd implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mState.onClickAdd(AddressFragment.this, v);
		}
	}

	final OnClickListener mOnClickTotalCount = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Touch is disabled before dispatching so repeated taps are ignored while the list
			// popup opens.
			if((null != getUIManager() && getUIManager().isTouchable())) {
				getUIManager().setTouchable(false);
				mState.onClickTotalCount(AddressFragment.this, v);
			}

		}
	};

    final OnClickListener mOnClickDelete = new OnClickListener() {
        @Override
        public void onClick(View v) {

            Buzzer.play(0);
            if (mInput.hasFocus()) {
                mInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        }
    };

    class OnClickEmpty implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Acts only while the empty placeholder is showing and editing the current kind is
            // allowed, then behaves like the add button.
            if (mEmpty.getVisibility() == View.VISIBLE) {
                ScanConfigurationDataHolder scanConfigurationDataHolder = (ScanConfigurationDataHolder) getUIManager().getSmartAppApplication()
                        .getConfigurationDataHolder();
                AuthSettingDataHolder authSettingDataHolder = getUIManager().getSmartAppApplication().getAuthSettingDataHolder();
                if (ScanDestinationSettingDataHolder.isEditAddress(getSelectedDestinationKind(), scanConfigurationDataHolder, authSettingDataHolder,
                        getUIManager().getAppService())) {
                    mState.onClickAdd(AddressFragment.this, v);
                }
            }

        }
    }

	final OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Touch is disabled first. The tapped row's title text selects the action: both manual
			// labels send START_MANUAL_INPUT, and the others open history, registration-number
			// search, address-book search, or registration of a new entry of the current kind. The
			// popup is dismissed even when no title matches.
			if((null != getUIManager() && getUIManager().isTouchable())
					&& (null != getActivity()))
			{
				getUIManager().setTouchable(false);
				Buzzer.play(0);
				String title
					= ((TextView)view.findViewById(R.id.txt_title)).getText().toString();

				if (getResources().getString(R.string.txid_scan_b_dest_menu_manual_entry).equals(title)
						|| getResources().getString(R.string.txid_scan_b_dest_menu_enter_keyboard).equals(title)) {
					procEvent(LocalEvent.START_MANUAL_INPUT, null);
				} else if (getResources().getString(R.string.txid_scan_b_dest_menu_select_history).equals(title)) {
					showAddressHistory();
				} else if (getResources().getString(R.string.txid_scan_b_dest_menu_specify_regist_num).equals(title)) {
					showScanAddressSearch();
				} else if (getResources().getString(R.string.txid_scan_b_dest_menu_search_addr_book).equals(title)) {
					showSearchAddressBook();
				}  else if (getResources().getString(R.string.txid_fax_dest_btn_regist_address).equals(title)) {
					AddressbookRegistCommand command = new AddressbookRegistCommand(
							ScanDestinationSettingDataHolder.createAddressbookRegistParam(null,
							getSelectedDestinationKind()));
					getUIManager().getAppService().executeCommand(command);
				}

				mPopupWindow.dismiss();
			}
		}
	};

    class AddressbookRegistCommand extends SmartAppCommand {

        /**
         * コンストラクタ
         *
         * @param param パラメータ
         */
        public AddressbookRegistCommand(ParamSet param) {
            // Constructing the command already disables touch and shows a white progress bar, so
            // it should be created only right before executeCommand.
            super(SmartAppCmdId.REQUEST_ADDRESSBOOK_REGIST, param);
            getUIManager().setTouchable(false);
            ParamSet param1 = new ParamSet();
            param1.put("IS_BACKGROUND_WHITE", true);
            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_PROGRESSBAR, param1));
        }

        @Override
        public void abort(Exception e) {
            // A failed registration is logged and reported to the app service as an
            // address-registration error.
            Logger.i("RegistCommand", e.getMessage());
            getUIManager().getAppService().notifyEvent(SmartAppEventId.EVENT_NOTIFY_ERROR_ADDRESS_REGIST, null);
        }
    }

    final OnClickListener mOnClickCancel = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Buzzer.play(0);
            // Removes the selected item, which onItemClick stored in mDestItem; the posted job
            // update comes back as a redraw that hides the bars.
            mAdapter.removeItem(mDestItem);
            sendUIEvent(ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null);
        }
    };

    final OnClickListener mOnClickRegister = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Buzzer.play(0);
            // Registers the selected manual entry with no explicit kind, then hides the bars and
            // clears the selection.
            AddressbookRegistCommand command = new AddressbookRegistCommand(
                    ScanDestinationSettingDataHolder.createAddressbookRegistParam(mDestItem, null));
            getUIManager().getAppService().executeCommand(command);
            invisibleButtonGroup();
        }
    };

    /**
     * 宛先選択時にユーザー数制限をチェックし、宛先選択時のUIを表示する
     */
    void checkDestAddressUserLimit() {
        // Under extended security with USER_ADMIN_AUTH, the first row becomes registration-number
        // search and the second and third rows are hidden. Otherwise the first row is keyboard
        // entry for MAIL or manual entry for folders, the second is history subject to its own
        // visibility rules, and the third is registration-number search.
        MachineStatus machineStatus = ((SmartScanApplication) getUIManager().getSmartAppApplication()).getMachineStatus();
        AuthSettingDataHolder authSettingDataHolder = getUIManager().getSmartAppApplication().getAuthSettingDataHolder();
        if (machineStatus.getExtendedSecurity()
                && authSettingDataHolder.getDataAuthSettingDetail("USER_ADMIN_AUTH")) {
            ((TextView) mBtnFirst.findViewById(R.id.txt_title)).setText(R.string.txid_scan_b_dest_menu_specify_regist_num);
            ((ImageView) mBtnFirst.findViewById(R.id.img_icon)).setBackgroundResource(R.drawable.icon_pict_number);
            mBtnSecond.setVisibility(View.GONE);
            mBtnThird.setVisibility(View.GONE);
        } else {
            if (getSelectedDestinationKind() == DestinationKind.MAIL) {
                ((TextView) mBtnFirst.findViewById(R.id.txt_title)).setText(R.string.txid_scan_b_dest_menu_enter_keyboard);
            } else {
                ((TextView) mBtnFirst.findViewById(R.id.txt_title)).setText(R.string.txid_scan_b_dest_menu_manual_entry);
            }
            ((ImageView) mBtnFirst.findViewById(R.id.img_icon)).setBackgroundResource(R.drawable.icon_pict_skb);
            ((TextView) mBtnSecond.findViewById(R.id.txt_title)).setText(R.string.txid_scan_b_dest_menu_select_history);
            ((ImageView) mBtnSecond.findViewById(R.id.img_icon)).setBackgroundResource(R.drawable.icon_pict_history);
            mBtnThird.setVisibility(View.VISIBLE);
            ((TextView) mBtnThird.findViewById(R.id.txt_title)).setText(R.string.txid_scan_b_dest_menu_specify_regist_num);
            ((ImageView) mBtnThird.findViewById(R.id.img_icon)).setBackgroundResource(R.drawable.icon_pict_number);
            updateHistoryButtonVisibility();
        }

        // When user destinations cannot be added, the fourth row is hidden and the fifth becomes
        // an always-enabled address-book search. Otherwise the fourth row is the search and the
        // fifth is registration, enabled only when startup is RUN and the HDD is AVAILABLE.
        if (machineStatus.getRestrictAddingOfUserDestinations()
                || authSettingDataHolder.isMachineAdministrator()
                || !machineStatus.getUserToolsAddress()) {
            mBtnFourth.setVisibility(View.GONE);
            ((TextView) mBtnFifth.findViewById(R.id.txt_title)).setText(R.string.txid_scan_b_dest_menu_search_addr_book);
            ((ImageView) mBtnFifth.findViewById(R.id.img_icon)).setBackgroundResource(R.drawable.icon_pict_search);
            KeyAvailability.setKeyAvailability(mBtnFifth, true);
        } else {
            mBtnFourth.setVisibility(View.VISIBLE);
            ((TextView) mBtnFourth.findViewById(R.id.txt_title)).setText(R.string.txid_scan_b_dest_menu_search_addr_book);
            ((ImageView) mBtnFourth.findViewById(R.id.img_icon)).setBackgroundResource(R.drawable.icon_pict_search);
            ((TextView) mBtnFifth.findViewById(R.id.txt_title)).setText(R.string.txid_fax_dest_btn_regist_address);
            ((ImageView) mBtnFifth.findViewById(R.id.img_icon)).setBackgroundResource(R.drawable.icon_pict_save);
            SmartAppStartup.StartupState startup = getUIManager().getAppService().getStartup().getStartupState();
            SmartAppSystem.HddAvailableState available = getUIManager().getAppService().getSystem().getHddAvailableState();
            if ((startup == SmartAppStartup.StartupState.RUN) && (available == SmartAppSystem.HddAvailableState.AVAILABLE)) {
                KeyAvailability.setKeyAvailability(mBtnFifth, true);
            } else {
                KeyAvailability.setKeyAvailability(mBtnFifth, false);
            }
        }

        SmartScanApplication app = (SmartScanApplication) (getUIManager().getSmartAppApplication());
        ScanDestinationSettingDataHolder destinationSetting = (ScanDestinationSettingDataHolder) app.getDestinationSettingDataHolder();

        // 宛先登録件数が上限に達しているかどうかをチェック
        KeyAvailability.setKeyAvailability(mBtnFirst, destinationSetting.checkDestinationLimitCurrent());
    }

    /**
     * Does nothing until the popup rows exist. History is hidden for a logged-in administrator or
     * a logged-in user with scanner authentication, and whenever no history exists. Otherwise it
     * is hidden while personal information protection is ON, and shown when the app service is
     * null.
     */
    private void updateHistoryButtonVisibility() {
        if (mBtnSecond != null) {

            AuthSettingDataHolder authData = getUIManager().getSmartAppApplication().getAuthSettingDataHolder();
            if (((authData.isLoginState()
                    && (authData.isMachineAdministrator()
                            || (!authData.isMachineAdministrator() && authData.getScannerAuth())))
                    || (!mHistoryDataManager.isHistoryCreated()))) {
                mBtnSecond.setVisibility(View.GONE);
            } else {
                SmartAppService appService = getUIManager().getAppService();
                if ((appService != null)
                        && (appService.getSystem().getPersonalInformationProtectState()
                        == SmartAppSystem.PersonalInformationProtectState.ON)) {
                    mBtnSecond.setVisibility(View.GONE);
                } else {
                    mBtnSecond.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void setupList(ListView list) {
        // Adds 20 px spacers above and below the rows; they count as list positions, which is why
        // onItemClick subtracts the header count.
        LayoutParams param = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 20);
        View header = new View(getActivity());
        View footer = new View(getActivity());

        header.setOnClickListener(null);
        footer.setOnClickListener(null);

        header.setLayoutParams(param);
        footer.setLayoutParams(param);
        list.addHeaderView(header, null, true);
        list.addFooterView(footer, null, true);

    }

    /**
     * The null checks let this run from updateView before onCreateView has created the bars. Every
     * visible row loses its highlight, and the selection fields are cleared.
     */
    private void invisibleButtonGroup() {
        if (mButtonGroup1 != null) {
            if (mButtonGroup1.getVisibility() == View.VISIBLE) {
                mButtonGroup1.setVisibility(View.INVISIBLE);
            }
        }
        if (mButtonGroup2 != null) {
            if (mButtonGroup2.getVisibility() == View.VISIBLE) {
                mButtonGroup2.setVisibility(View.INVISIBLE);
            }
        }

        View v = null;
        for (int i = 0; i < mList.getChildCount(); i++) {
            v = mList.getChildAt(i);
            if (v != null) {
                v.setSelected(false);
            }
        }
        mDestItem = null;
        mCurrentItemView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing fires OnDismissInputMenu, which resets the add button and the back-button
        // request.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    final DataSetObserver mDataSetObserver = new DataSetObserver(){

        @Override
        public void onChanged() {
            // mList is null once the view is destroyed; otherwise the reversed list is refreshed
            // and scrolled to position 0, where the newest item is shown.
            if (mList != null) {
                mReverse.notifyDataSetChanged();
                mList.smoothScrollToPosition(0);
            }
        }
    };

    private TextWatcher createTextWatcher(final int max,
            final EditText edit) {
        TextWatcher patcher = new TextWatcher() {
            // Start offset of the latest edit, recorded before the change and used to build the
            // fixed string afterwards.
            int currentStart = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
                currentStart = start;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that goes over max is truncated with a message only in mail format. In
                // either case Done is then sent to the current state, which in MAIL_MANUAL submits
                // the text.
                String tmpString = StringUtils.getFixedString(s, currentStart);
                if (StringUtils.isOverLength(tmpString, max)) {
                    if (((ScanBackKeyDetectableEditText) edit).isMailFormat()) {
                        ParamSet param = new ParamSet();
                        param.put("ORIGINAL_MSG",
                                MessageId.MSG_SCN_INPUT_MAX_LENGTH.toString());
                        getUIManager().sendUIEvent(new UIEvent(
                                getActivity(),
                                ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
                        String target = StringUtils.changeLimitValue(tmpString, max, false);
                        edit.setText(target);
                    }
                    mState.onEditorAction(
                            AddressFragment.this, EditorInfo.IME_ACTION_DONE, null);
                }
            }
        };
        return patcher;
    }

    private class AddressComfirmManager extends CertificationManager {
        public AddressComfirmManager(Activity activity, UIManager manager) {
            // Hands the activity and UI manager to CertificationManager.
            super(activity, manager, 1);
        }

        @Override
        protected void upDate() {
            // Adds the pending typed address at most once: the flag is cleared before adding, and
            // an empty field adds nothing. Then a job-setting update is posted.
            if (mInput != null) {
                if (!mInput.getText().toString().isEmpty()
                        && mUpdateInput) {
                    mUpdateInput = false;
                    addInputDestination(mInput.getText().toString());
                    confirmScanAddress();
                }
            }
        }
    }



}
