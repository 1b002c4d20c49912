/*
 * Shows the scan job's destinations in a popup list, newest first, and lets the user select rows
 * to register in the address book, change or remove them, expand address book groups into their
 * members, or edit a manual mail address inline. The inner adapter reads the shared destination
 * data holder directly and reverses positions, and its data set observer switches between the
 * progress view and the list while expansion commands are pending. Expansion queues one command
 * per group; each completion stores the group's entries in mGroupMap and starts the next, and the
 * last step adds the members to the holder. Button state is recomputed from the list's checked
 * positions after each item click and after job-setting update events. UI events are answered
 * through two enum maps that getActionReceiver consults in turn.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.app.Fragment;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppEventId;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.application.SmartAppStartup;
import jp.co.velralio.advop.smartapp.application.SmartAppSystem;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.MachineStatus;
import jp.co.velralio.advop.smartscanner.application.ScanConfigurationDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanBackKeyDetectableEditText;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.advop.smartscanner.ui.util.StringUtils;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FtpAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.LdapDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MailAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.NcpAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmbAddressManualDestinationSetting;

/**
 * This screen case 1) displays address list, 2) accept address manual input
 */
public class AddressListFragment extends SmartAppFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
	/** Caller ID */
	public static final String ARGS_CALLER = "CALLER";
	/**
	 * Values carried under ARGS_CALLER by newInstance(int) and read into mCaller in onCreate.
	 */
	public static final int CALLER_ADDRESS_TOP = 0;
	public static final int CALLER_SEND_SETTING = 1;

	/**
	 * Offset handed to smoothScrollToPositionFromTop so the edited row ends at the top, because
	 * openSoftKeyboard takes child 0 of the list as that row.
	 */
	private static final int OFFSET_FOR_FIT_TOP = -2;
	/**
	 * Used when the edited row is already the first visible one, so the keyboard opens on the next
	 * message.
	 */
	private static final long NO_DELAY = 0;
	/**
	 * Used after a scroll settles, so the keyboard runnable runs a little after the idle callback
	 * rather than inside it.
	 */
	private static final long DELAY_MSEC_FOR_SCROLL = 10;

	View mOKButton;
	TextView mTotalCount;
	View mExpandGroupButton;
	ListView mList;
	View mProgress;
	private Fragment mChildFragment;
	View mRegistAddrButton;
	View mChangeDestButton;
	View mCancelDestButton;
	/**
	 * List position, not data index, of the first checked row, set in onItemClick and used as the
	 * scroll target when editing inline.
	 */
	private int mEdittingItemPosition;

	/**
	 * Created in onCreate and cleared in onDestroy, so it outlives the views made in onCreateView.
	 */
	DestinationSettingAdapter mAdapter = null;
	/**
	 * False while an expansion command is pending; updateView then shows the progress view and
	 * hides the list.
	 */
	boolean mListShown = false;
	/**
	 * Stays 0, equal to CALLER_ADDRESS_TOP, when the fragment is built without arguments.
	 */
	int mCaller = 0;

	/**
	 * Create New Instance
	 *
	 * @param caller
	 *            caller id
	 */
	public static Fragment newInstance(int caller) {
		// The caller id travels in the arguments bundle so it survives the fragment being
		// recreated.
		Bundle args = new Bundle();
		args.putInt(ARGS_CALLER, caller);
		Fragment fragment = new AddressListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Create New Instance
	 */
	public static Fragment newInstance() {
		// No arguments are set, so onCreate leaves mCaller at its default.
		return new AddressListFragment();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			mCaller = args.getInt(ARGS_CALLER);
		}

		// The adapter holds the holder itself, not a copy, so rows track every change made to the
		// holder.
		mAdapter = new DestinationSettingAdapter((ScanDestinationSettingDataHolder) getUIManager()
				.getSmartAppApplication().getDestinationSettingDataHolder());
		mAdapter.registerDataSetObserver(mDataSetObserver);
		// Fires the observer at once, which sets mListShown to true because no command is running
		// yet; setListShown skips updateView here since there is no view.
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The observer is removed before destroy so the adapter no longer drives this fragment's
		// view state; destroy cancels the running expansion command and clears the queue.
		mAdapter.unregisterDataSetObserver(mDataSetObserver);
		mAdapter.destroy();
		mAdapter = null;
	}

	/**
	 * The flag is stored even without a view, so the updateView call in onCreateView picks up the
	 * latest value.
	 */
	void setListShown(boolean shown) {
		mListShown = shown;
		if (getView() != null) {
			updateView();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.smartscan_addresslist, container, false);
		ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();

		mOKButton = rootView.findViewById(R.id.addresslist_ok);
		mOKButton.setOnClickListener(this);

		mTotalCount = (TextView) rootView.findViewById(R.id.addresslist_totalcount);
		// Right-to-left layouts align the total count to the view start.
		if (View.LAYOUT_DIRECTION_RTL == getResources().getConfiguration().getLayoutDirection()) {
			mTotalCount.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
		}

		mExpandGroupButton = rootView.findViewById(R.id.addresslist_expandgroup);
		mExpandGroupButton.setOnClickListener(this);

		mList = (ListView)rootView.findViewById(R.id.addresslist_list);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
		// The list takes no focus, so key focus stays with the inline editor and buttons.
		mList.setFocusable(false);
		mList.setFocusableInTouchMode(false);

		mProgress = rootView.findViewById(android.R.id.progress);

		mRegistAddrButton = rootView.findViewById(R.id.addresslist_regist_addr_book);

		MachineStatus status= (MachineStatus)((SmartScanApplication)getUIManager().getSmartAppApplication()).getMachineStatus();
		AuthSettingDataHolder auth = (AuthSettingDataHolder)getUIManager().getSmartAppApplication().getAuthSettingDataHolder();

		// The register button is hidden when adding user destinations is restricted, the user is a
		// machine administrator, or getUserToolsAddress is false.
		if ( status.getRestrictAddingOfUserDestinations() || auth.isMachineAdministrator() || !status.getUserToolsAddress() ){
			mRegistAddrButton.setVisibility(View.GONE);
		}
		mChangeDestButton = rootView.findViewById(R.id.addresslist_change_dest);
		mCancelDestButton = rootView.findViewById(R.id.addresslist_cancel_dest);

		// Disable ALL button
		disableAllButton();

		// Nothing is selected yet, so only the register button may be enabled, and only when
		// isRegistAddress allows it.
		if( isRegistAddress()){
			getUIManager().setViewEnabled(mRegistAddrButton, true);
		}

		mRegistAddrButton.setOnClickListener(this);
		mChangeDestButton.setOnClickListener(this);
		mCancelDestButton.setOnClickListener(this);

		updateView();

		// Handed to the touch listener, which decides when to run it; running it rebinds every
		// visible row.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		};

		if(null != mListViewOntouchListener) {
			mListViewOntouchListener.setRunnable(runnable);
			mList.setOnTouchListener(mListViewOntouchListener);
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The adapter lives on until onDestroy, so it is only detached from the list here, not
		// destroyed.
		mOKButton.setOnClickListener(null);
		mOKButton = null;
		mTotalCount = null;

		mExpandGroupButton.setOnClickListener(null);
		mExpandGroupButton = null;

		mList.setAdapter(null);
		mList.setOnItemClickListener(null);
		mList = null;

		mProgress = null;

		mRegistAddrButton.setOnClickListener(null);
		mRegistAddrButton=null;

		mChangeDestButton.setOnClickListener(null);
		mChangeDestButton=null;

		mCancelDestButton.setOnClickListener(null);
		mCancelDestButton=null;
	}

	/**
	 * The count shown comes from getDestRegistCount("all"), not getCount, so placeholder rows
	 * added for inline editing never raise it.
	 */
	void updateView() {
		mTotalCount.setText(String.valueOf(mAdapter.getDestinationNum()));
		if (mAdapter.isProcessing()) {
			// Expansion cannot be started again while a command is running.
			KeyAvailability.setKeyAvailability(mExpandGroupButton, false);

		} else {
			// Enabled only if some address book item still has an entry list, meaning an
			// unexpanded group.
			KeyAvailability.setKeyAvailability(mExpandGroupButton, mAdapter.hasGroup());
		}
		// mListShown goes false when an expansion starts, so the list is hidden and the progress
		// view shown until the last command finishes.
		if (mListShown) {
			mProgress.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
		} else {
			mProgress.setVisibility(View.VISIBLE);
			mList.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Edits the checked mail address inside its own row. The item is captured first, then four
	 * blank items are inserted at data index 0. Reversed, these become the last four rows, which
	 * gives the list room to scroll the edited row to the top. Positions of the real rows do not
	 * shift: with 3 items, data index 1 is row 1; after the insert, count is 7, the item sits at
	 * index 5, and 7 - 5 - 1 is still 1. So mEdittingItemPosition stays valid.
	 */
	void showAddressInput() {
		// keep current edit item
		mEdittingDestItem = (MailAddressManualDestinationSetting) getCurrentDestItem();

		mAdapter.addEmptyDestinationSettingItem();
		mAdapter.notifyDataSetChanged();

		// The row is already at the top, so there is nothing to scroll and the keyboard opens at
		// once.
		if (mList.getFirstVisiblePosition() == mEdittingItemPosition){
			openSoftKeyboard(NO_DELAY);
		} else {
			// Scrolling may stop short of the target, so each idle state scrolls again until the
			// row is first. A touch scroll by the user abandons the edit and removes the four
			// blank items.
			mList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE) {
				        if (mList.getFirstVisiblePosition() != mEdittingItemPosition) {
							mList.smoothScrollToPositionFromTop(mEdittingItemPosition, OFFSET_FOR_FIT_TOP, SCROLL_DURATION_IN_MSEC);
						} else {
							mList.setOnScrollListener(null);
				        	openSoftKeyboard(DELAY_MSEC_FOR_SCROLL);
						}
					} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
						mAdapter.delEmptyDestinationSettingItem();
						mAdapter.notifyDataSetChanged();

				        mList.setOnScrollListener(null);
					}
				}
				@Override
				public void onScroll(
						AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// No Action
				}
			});

			// Starts the first scroll; the listener above takes over from here.
			mList.smoothScrollToPositionFromTop(mEdittingItemPosition, OFFSET_FOR_FIT_TOP, SCROLL_DURATION_IN_MSEC);
		}
	}

	/**
	 * Posted on a Handler of the calling thread. The runnable assumes child 0 is the edited row:
	 * it redraws the row, gets the editor from AddressItemView, and disables the list so taps
	 * cannot change the selection while editing. It then attaches the editor-action listener and a
	 * 128-character watcher, adds the editor to the row, and asks the UI manager to open the
	 * keyboard.
	 */
	void openSoftKeyboard(long delayMillis) {
		Runnable delayOpenSkb = new Runnable() {
			@Override
			public void run() {
				RelativeLayout view = (RelativeLayout) mList.getChildAt(0);
				AddressItemView.updateView(getActivity(), view, mEdittingDestItem);

				mAddressInputEdit = AddressItemView
						.openSoftKeyboardPreparation(view, mEdittingDestItem, getActivity());
				mList.setEnabled(false);
				mAddressInputEdit.setOnEditorActionListener(AddressListFragment.this);
				mAddressInputEdit.addTextChangedListener(
						createTextWatcher(128, mAddressInputEdit));

				// Fixed editor size and margins; the horizontal margin is moved to the start or
				// end side below to follow the layout direction.
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(358,
						33);
				param.setMargins(82, 24, 0, 0);
				int layoutDirection = SmartAppApplication.getContext().getResources().getConfiguration().getLayoutDirection();
				if (View.LAYOUT_DIRECTION_RTL == layoutDirection) {
					param.setMarginStart(0);
					param.setMarginEnd(82);
				} else {
					param.setMarginStart(82);
					param.setMarginEnd(0);
				}
				LayoutUtil.changeRtlLayout(mAddressInputEdit);

				// The editor becomes the row's last child; closeSoftKeyboard relies on this to
				// find the row again.
				view.addView(mAddressInputEdit, param);
				getUIManager().openSkb(mAddressInputEdit, (View) mAddressInputEdit.getParent(),
						Integer.valueOf(mAddressInputEdit.getInputType()));
			}
		};
		(new Handler()).postDelayed(delayOpenSkb, delayMillis);
	}

	/**
	 * Opens a folder destination editor popup for the selected item's data index. The child is
	 * kept in mChildFragment so that a close event for that child does not close this screen. The
	 * transparency change is undone when UIEVENT_BACK_ADDRESS_CONFIRMATION_POPUP arrives.
	 */
	void showFolderInput(int type) {

		// Popup window temporarily invisible on screen
		ParamSet param1 = new ParamSet();
		param1.put("TRANSPARENT", false);
		getUIManager().sendUIEvent(
				new UIEvent(getActivity(), UIEventId.UIEVENT_CHANGE_POPUPWINDOW_TRANSPARENT, param1));

		ParamSet param2 = new ParamSet();
		mChildFragment = FolderDirectSecondFragment.newInstance(type,
				getCurrentDestIndex(), FolderDirectSecondFragment.CALLER_ADDRESS_LIST);
		param2.put("FRAGMENT", mChildFragment);
		param2.put("FRAGMENT_ANIMATION",
				UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param2));
	}

	private void removeAddress() {

		// Items are collected before any delete, because each delete shrinks the holder and would
		// shift the reversed positions of the remaining checked rows.
		List<DestinationSettingItem> destItems = createSelectedItemList();
		for (DestinationSettingItem destItem : destItems) {
			mAdapter.removeDestinationSettingItem(destItem);
		}

		cleanListView();

		// This fragment also receives the update; it closes itself if no destinations remain, and
		// otherwise refreshes rows and buttons.
		getUIManager().sendUIEvent(
				new UIEvent(null, ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));

	}

	/**
	 * Handlers for scan-specific events, keyed by ScanUIEventId; getActionReceiver looks here
	 * first.
	 */
	final Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(
			ScanUIEventId.class) {
		{
			// With zero destinations the popup closes. Otherwise rows are rebound, the selection
			// is cleared and the buttons are reset to their no-selection state.
			put(ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					if (mAdapter.getDestinationNum() == 0){
						closeSelf();
					} else {
						mAdapter.notifyDataSetChanged();

						cleanListView();

						updateView();

						// Disable ALL button
						disableAllButton();

						if( isRegistAddress() ){
							getUIManager().setViewEnabled(mRegistAddrButton, true);
						}
					}
				}
			});

			// Returns from the confirmation popup: makes this popup visible again and resets the
			// list and buttons as for a job-setting update.
			put(ScanUIEventId.UIEVENT_BACK_ADDRESS_CONFIRMATION_POPUP, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// Popup window temporarily visible on screen
					ParamSet param = new ParamSet();
					param.put("TRANSPARENT", true);
					getUIManager().sendUIEvent(
							new UIEvent(getActivity(), UIEventId.UIEVENT_CHANGE_POPUPWINDOW_TRANSPARENT, param));

					mAdapter.notifyDataSetChanged();

					cleanListView();

					updateView();

					// Disable ALL button
					disableAllButton();

					if( isRegistAddress() ){
						getUIManager().setViewEnabled(mRegistAddrButton, true);
					}
				}
			});

			// Leaving for the wait-for-original state closes this popup.
			put(ScanUIEventId.UIEVENT_CHANGE_NEXT_WAIT_FOR_ORIGINAL, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				closeSelf();
			}
		});

			// Refreshes only the count, the expand button and the list or progress visibility.
			put(ScanUIEventId.UIEVENT_UPDATE_DEST_NUM, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					updateView();
				}
			});
		}
	};

		/**
		* Receiver of UI event
		*/
	private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(
			UIEventId.class) {
		{
			// When the event names the open child popup, only the child reference is dropped and
			// this screen stays. With no fragment named, or no child open, this screen closes. If
			// a child is open and a different fragment is named, nothing happens.
			put(UIEventId.UIEVENT_CLOSE_SCREEN, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {

					Fragment fragment = null;
					if(event!=null) {
						fragment = (Fragment) event.getParam().get("FRAGMENT");
					}

					if (fragment == null) {
						closeSelf();
					} else if (mChildFragment != null) {
						if (fragment.equals(mChildFragment)) {
							mChildFragment = null;
						}
					} else {
						closeSelf();
					}
				}
			});
			// Same rule as the close-screen handler.
			put(UIEventId.UIEVENT_SHOW_BASE_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {

					Fragment fragment = null;
					if(event!=null) {
						fragment = (Fragment) event.getParam().get("FRAGMENT");
					}

					if (fragment == null) {
						closeSelf();
					} else if (mChildFragment != null) {
						if (fragment.equals(mChildFragment)) {
							mChildFragment = null;
						}
					} else {
						closeSelf();
					}
				}
			});
		}
	};


	@Override
	protected GenericId[] getActions() {
		// UIEVENT_NOTIFY_SHOW_FRAGMENT has no entry in either map, so getActionReceiver returns
		// null for it.
		return new GenericId[]{
				ScanUIEventId.UIEVENT_NOTIFY_SHOW_FRAGMENT,
				ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
				ScanUIEventId.UIEVENT_BACK_ADDRESS_CONFIRMATION_POPUP,
				ScanUIEventId.UIEVENT_CHANGE_NEXT_WAIT_FOR_ORIGINAL,
				ScanUIEventId.UIEVENT_UPDATE_DEST_NUM,
				UIEventId.UIEVENT_CLOSE_SCREEN,
				UIEventId.UIEVENT_SHOW_BASE_SETTING,
		};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// The two maps are keyed by different enum types, so a key can be found in at most one of
		// them.
		UIEventReceiver receiver = mScanUIEventMap.get(action);
		if (receiver == null) {
			receiver = mUIEventMap.get(action);
			return (receiver == null) ? null : receiver;
		}
		return receiver;
	}

	/**
	 * onClick Event
	 *
	 * @param v
	 *            View
	 */
	void onClickPrev(View v) {
		// Also requires the UI manager to be touchable, then turns touch off so a second tap
		// cannot run this again during the close.
		if (v.isEnabled() && v.getVisibility() == View.VISIBLE &&
				(getUIManager()!=null) && (getUIManager().isTouchable() == true )) {
			getUIManager().setTouchable(false);
			Buzzer.play(0);

			// The update is broadcast before the close request, so the job-setting handler runs
			// against the still-open screen.
			getUIManager().sendUIEvent(
					new UIEvent(null, ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));

			closeSelf();
		}
	}

	/**
	 * Asks the host to close the popup that holds this fragment; any child reference is dropped
	 * first.
	 */
	void closeSelf() {
		mChildFragment = null;

		ParamSet param = new ParamSet();
		param.put("FRAGMENT", this);
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));

	}
	/**
	 * Starts expansion; the broadcast update then rebinds the list, and the observer hides it
	 * behind the progress view while commands are queued.
	 */
	void onClickExpandGroup(View v) {
		if (v.isEnabled() && v.getVisibility() == View.VISIBLE) {
			Buzzer.play(0);
			mAdapter.requestExpandGroup();

			getUIManager().sendUIEvent(
					new UIEvent(null, ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
		}
	}

	/**
	 * Builds the registration request from the selected item and the holder's destination kind;
	 * building the command blocks touches and shows the progress bar.
	 */
	private void onClickRegistAddr(View v) {

		if (v.isEnabled() && v.getVisibility() == View.VISIBLE) {
			Buzzer.play(0);

			ScanDestinationSettingDataHolder destDataHolder = (ScanDestinationSettingDataHolder)((SmartScanApplication)getUIManager().getSmartAppApplication()).getDestinationSettingDataHolder();

			AddressRegistCommand command = new AddressRegistCommand(ScanDestinationSettingDataHolder
					.createAddressbookRegistParam(getCurrentDestItem(), destDataHolder.getDestinationKind()));
			getUIManager().getAppService().executeCommand(command);
		}
	}

	/**
	 * Mail items are edited inline and folder items in a popup; other types do nothing. Both paths
	 * read the selection before cleanListView clears it, so that call must stay last.
	 */
	private void onClickChangeDest(View v) {
		if (v.isEnabled() && v.getVisibility() == View.VISIBLE) {
			Buzzer.play(0);
			DestinationSettingItem item = getCurrentDestItem();

			if (item instanceof MailAddressManualDestinationSetting ) {

				// go to manual input screen
				showAddressInput();

			} else if (item instanceof SmbAddressManualDestinationSetting) {
				showFolderInput(FolderDirectTopFragment.DIRECT_TYPE_SMB);

			} else if (item instanceof FtpAddressManualDestinationSetting) {
				showFolderInput(FolderDirectTopFragment.DIRECT_TYPE_FTP);

			} else if (item instanceof NcpAddressManualDestinationSetting) {
				showFolderInput(FolderDirectTopFragment.DIRECT_TYPE_NCP);

			}

			cleanListView();
		}
	}

	private void onClickCancelDest(View v) {
		if (v.isEnabled() && v.getVisibility() == View.VISIBLE) {
			Buzzer.play(0);
			removeAddress();
		}
	}

	/**
	 * Each handler checks enabled and visible again, so it is also correct when called directly.
	 */
	@Override
	public void onClick(View v) {
		if (v.isEnabled() && v.getVisibility() == View.VISIBLE) {
			if (v == mOKButton) {
				onClickPrev(v);
			} else if (v == mExpandGroupButton) {
				onClickExpandGroup(v);
			} else if (v == mRegistAddrButton) {
				onClickRegistAddr(v);
			} else if (v == mChangeDestButton) {
				onClickChangeDest(v);
			} else if (v == mCancelDestButton) {
				onClickCancelDest(v);
			}
		}
	}

	/**
	 * Records the lowest checked row as the edit position; with several rows checked, the others
	 * are ignored for editing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view.isEnabled()) {
			Buzzer.play(0);

			// get current edit destination position
			for (int index = 0; index < mList.getCount(); index++) {
				if (mList.getCheckedItemPositions().get(index)) {
					mEdittingItemPosition = index;
					break;
				}
			}
			UpdateButton();
		}
	}

	private void disableAllButton() {
		getUIManager().setViewEnabled(mRegistAddrButton, false);
		getUIManager().setViewEnabled(mChangeDestButton, false);
		getUIManager().setViewEnabled(mCancelDestButton, false);
	}

	/**
	 * Unchecks every row but leaves mEdittingItemPosition as it was.
	 */
	private void cleanListView() {
		for (int i = 0; i < mList.getCount(); i++) {
			mList.setItemChecked(i, false);
		}
	}

	/**
	 * Recomputes the buttons from the checked rows. With one row checked, manual mail, SMB, FTP or
	 * NCP items enable Change, and with LDAP items only Register is possible; Register also
	 * requires no restriction and isRegistAddress. Any selection enables Cancel when
	 * isCancelDestButton allows it. With no selection, only Register may be enabled.
	 */
	private void UpdateButton() {
		// Disable ALL button
		disableAllButton();

		int count = mList.getCheckedItemCount();

		if ( count > 0 ) {
			if (count == 1 ) {
			    MachineStatus status = (MachineStatus)((SmartScanApplication) getUIManager().getSmartAppApplication()).getMachineStatus();
			    boolean isRestrict = status.getRestrictAddingOfUserDestinations();

				DestinationSettingItem item = getCurrentDestItem();

				if (item instanceof MailAddressManualDestinationSetting
						|| item instanceof SmbAddressManualDestinationSetting
						|| item instanceof FtpAddressManualDestinationSetting
						|| item instanceof NcpAddressManualDestinationSetting) {

					if( !isRestrict && isRegistAddress() ) {
						getUIManager().setViewEnabled(mRegistAddrButton, true);
					}
					getUIManager().setViewEnabled(mChangeDestButton, true);
				} else if (item instanceof LdapDestinationSetting) {

					if( !isRestrict && isRegistAddress() ) {
						getUIManager().setViewEnabled(mRegistAddrButton, true);
					}
				}

			}
			if (isCancelDestButton()) {
				getUIManager().setViewEnabled(mCancelDestButton, true);
			}
		} else {
			if ( isRegistAddress() ) {
				getUIManager().setViewEnabled(mRegistAddrButton, true);
			}
		}
	}
	/**
	 * Must follow openSoftKeyboard, because delEmptyDestinationSettingItem removes four items from
	 * data index 0 without checking them. The method closes the keyboard, finds the row whose last
	 * child is the editor, restores that row and removes the editor. It then re-enables the list,
	 * drops the blank items and broadcasts an update that rebinds rows and buttons.
	 */
	void closeSoftKeyboard() {
		getUIManager().closeSkb();

		cleanListView();

		RelativeLayout view = null;
		for (int index = 0; index < mList.getChildCount() - 1; index++) {
			view = (RelativeLayout) mList.getChildAt(index);
			if (mAddressInputEdit == view.getChildAt(view.getChildCount() - 1)) {
				break;
			}
		}

		AddressItemView.closeSoftKeyboardPreparation(view, mEdittingDestItem, mAddressInputEdit);
		view.removeView(mAddressInputEdit);

		mEdittingDestItem = null;

		mList.setEnabled(true);

		mAdapter.delEmptyDestinationSettingItem();

		getUIManager().sendUIEvent(
				new UIEvent(null, ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
	}
	/**
	 * Non-null only from the keyboard runnable until onEditorAction finishes.
	 */
	private ScanBackKeyDetectableEditText mAddressInputEdit = null;
	/**
	 * The mail item being edited inline, captured in showAddressInput before the blank items are
	 * inserted.
	 */
	MailAddressManualDestinationSetting mEdittingDestItem;
	/**
	 * Acts only on the inline editor, and only for Done with no key event or for an Enter key
	 * event. Returns false after handling and true for any other action.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean consumed = false;
		if (v.getId() == mAddressInputEdit.getId()
				&& (((event == null) && (actionId == EditorInfo.IME_ACTION_DONE)) ||
				((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))) {
			// The text is checked and truncated first; the keyboard and inline editor are torn
			// down afterwards, which keeps the text only if it is in mail format.

			String tmpString = mAddressInputEdit.getText().toString();
			if (!mAddressInputEdit.isMailFormat()) {
				// show invalid mail address error
				ParamSet param = new ParamSet();
				param.put("ORIGINAL_MSG",
						MessageId.MSG_SCN_INVALID_ADDRESS.toString());
				getUIManager().sendUIEvent(
						new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
			} else {
				// For example, a valid 130-character address shows the max-length message and is
				// replaced by changeLimitValue(text, 128, false) before the editor closes.
				if (StringUtils.isOverLength(tmpString, 128)) {
					ParamSet param = new ParamSet();
					param.put("ORIGINAL_MSG",
							MessageId.MSG_SCN_INPUT_MAX_LENGTH.toString());
					getUIManager().sendUIEvent(
							new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));

					mAddressInputEdit.setText(StringUtils.changeLimitValue(tmpString,
							128, false));
				}
			}
			closeSoftKeyboard();
			mAddressInputEdit = null;
		} else {
			consumed = true;
		}
		return consumed;
	}

	/**
	 * Reads the holder directly and returns null when no row is checked.
	 */
	private DestinationSettingItem getCurrentDestItem() {
		ScanDestinationSettingDataHolder holder = (ScanDestinationSettingDataHolder)
				getUIManager().getSmartAppApplication().getDestinationSettingDataHolder();
		DestinationSetting destSetting = holder.getDestinationSetting();
		int index = getCurrentDestIndex();
		return (index >= 0) ? destSetting.get(index) : null;
	}

	/**
	 * Returns a data index, not a list position. With 5 items, checking row 0 gives index 4, the
	 * item added last. Returns -1 when nothing is checked.
	 */
	private int getCurrentDestIndex() {
		for (int index = 0; index < mList.getCount(); index++) {
			if (mList.getCheckedItemPositions().get(index)) {
				return mAdapter.getReversePosition(index);
			}
		}

		return -1;
	}

	/**
	 * Blank placeholder with a null value, used only to pad the list while a row is edited inline.
	 */
	private class EmptyDestinationSetting implements DestinationSettingItem {
		@Override
		public Object getValue() { return null; }
	}

	/**
	 * beforeTextChanged records where the edit starts so afterTextChanged can pass it to
	 * getFixedString. Over the limit, text not in mail format only gets the invalid-address
	 * message. Text in mail format is reset to the limited value, which runs this watcher again on
	 * the new text, and then gets the max-length message.
	 */
	private TextWatcher createTextWatcher(final int max, final EditText edit) {
		TextWatcher watcher = new TextWatcher() {
			int currentStart = 0;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				currentStart = start;
			}
			@Override
			public void afterTextChanged(Editable s) {

				String tmpString = StringUtils.getFixedString(s, currentStart);
				if (StringUtils.isOverLength(tmpString, max)) {
					if (mAddressInputEdit != null) {
						if (!mAddressInputEdit.isMailFormat()) {
							ParamSet param = new ParamSet();
							param.put("ORIGINAL_MSG",
									MessageId.MSG_SCN_INVALID_ADDRESS.toString());
							getUIManager().sendUIEvent(
									new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
						} else {
							edit.setText(StringUtils.changeLimitValue(tmpString, max, false));

							ParamSet param = new ParamSet();
							param.put("ORIGINAL_MSG",
									MessageId.MSG_SCN_INPUT_MAX_LENGTH.toString());
							getUIManager().sendUIEvent(
									new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
						}
					}
				}
			}
		};

		return watcher;
	}

	/**
	 * HDD states other than NOT_AVAILABLE count as usable; startup must be fully at RUN.
	 */
	private boolean isRegistAddress(){
		SmartAppStartup.StartupState startupState = ((SmartAppStartup) getUIManager().getAppService().getStartup()).getStartupState();
		SmartAppSystem.HddAvailableState hddState = ((SmartAppSystem)getUIManager().getAppService().getSystem()).getHddAvailableState();

		return ((startupState == SmartAppStartup.StartupState.RUN) &&
				(hddState != SmartAppSystem.HddAvailableState.NOT_AVAILABLE ));
	}

	/**
	 * Building the command already blocks touches and shows a white-background progress bar. abort
	 * logs the exception message and raises the registration error event.
	 */
	class AddressRegistCommand extends SmartAppCommand {

		public AddressRegistCommand(ParamSet params) {
			super(SmartAppCmdId.REQUEST_ADDRESSBOOK_REGIST, params);
			getUIManager().setTouchable(false);

			ParamSet param = new ParamSet();
			param.put("IS_BACKGROUND_WHITE", true);
			getUIManager().sendUIEvent(
					new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_PROGRESSBAR, param));
		}

		@Override
		public void abort(Exception e) {
			Logger.i("RegistCommand", e.getMessage());
			getUIManager().getAppService().notifyEvent(
					SmartAppEventId.EVENT_NOTIFY_ERROR_ADDRESS_REGIST, null);
		}
	}

	/**
	 * One per group being expanded. Its parameters carry the group's entry IDs; its result list is
	 * stored in mGroupMap through replace. The group is then removed from the holder and the next
	 * queued command is started. A null result leaves the group's map value null, so the group
	 * adds no members.
	 */
	static class CommandExpandGroup extends SmartAppCommand {
		final DestinationSettingAdapter mAdapter;
		final AddressbookDestinationSetting mGroup;

		public CommandExpandGroup(DestinationSettingAdapter adapter,
				AddressbookDestinationSetting group) {
			super(SmartAppCmdId.REQUEST_GET_ADDRESS_ENTRYID, new ParamSet());
			mAdapter = adapter;
			mGroup = group;
			ParamSet params = getParams();
			params.put(SmartAppCmdId.KEY_ENTRYID_LIST, getExpandEntryIds());
		}

		@Override
		protected void onExecuted() {
			ParamSet results = getResults();
			@SuppressWarnings("unchecked")
			List<jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry> entries =
					(List<jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry>) results.get(
							SmartAppCmdId.KEY_ENTRY_LIST);
			if (entries != null) {
				mAdapter.replace(mGroup, entries);
			}
			mAdapter.removeDestinationSettingItem(mGroup);
			mAdapter.nextExpandGroup();
		}

		String[] getExpandEntryIds() {
			List<String> entries = mGroup.getEntryList();
			// A group without an entry list asks for an empty array.
			return (entries != null) ? entries.toArray(new String[entries.size()]) : new String[0];
		}
	}

	/**
	 * Any adapter change toggles list visibility: hidden while a command is running, shown
	 * otherwise.
	 */
	DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			setListShown(!mAdapter.isProcessing());
		}
	};

	/**
	 * Rows are the holder's items in reverse order, so row 0 is the last item added. The adapter
	 * also runs the queue of group-expansion commands and rebuilds the holder when the queue
	 * empties.
	 */
	class DestinationSettingAdapter extends BaseAdapter {
		/**
		 * addEmptyDestinationSettingItem and delEmptyDestinationSettingItem both use this count,
		 * so every insert is matched by an equal removal.
		 */
		public static final int EMPTY_ITEM_COUNT = 4;
		final ScanDestinationSettingDataHolder mDestinationSetting;
		/**
		 * Snapshot of the holder's items taken when expansion starts; non-null only until the
		 * final step, and replace ignores results while it is null.
		 */
		DestinationSetting mExpandDestinationSetting = null;
		/**
		 * The running command; isProcessing is true exactly while it is set.
		 */
		SmartAppCommand mCommand = null;
		/**
		 * Commands still waiting to run, taken from the front one at a time by nextExpandGroup.
		 */
		Deque<SmartAppCommand> mCommandQueue = new ArrayDeque<SmartAppCommand>();

		public DestinationSettingAdapter(ScanDestinationSettingDataHolder destinationSetting) {
			mDestinationSetting = destinationSetting;
		}

		public void destroy() {
			if (mCommand != null) {
				mCommand.cancel();
				mCommand = null;
			}
			mCommandQueue.clear();
		}

		/**
		 * Under the holder's lock, copies every item in order into the snapshot. Each group with
		 * an entry list gets a null map value and a queued command. The first command starts after
		 * the lock is released.
		 */
		public void requestExpandGroup() {
			mCommandQueue.clear();
			mExpandDestinationSetting = new DestinationSetting();
			synchronized (mDestinationSetting.getDestinationLock()) { // for synchronized mDestinationSetting
				DestinationSetting destSetting = mDestinationSetting.getDestinationSetting();
				for (DestinationSettingItem item : destSetting.getItems()) {
					if (item instanceof AddressbookDestinationSetting) {
						AddressbookDestinationSetting aitem = (AddressbookDestinationSetting) item;
						if (aitem.getEntryList() != null) {
							mGroupMap.put(aitem, null);
							mCommandQueue.addLast(new CommandExpandGroup(DestinationSettingAdapter.this, aitem));
						}
					}
					mExpandDestinationSetting.add(item);
				}
			}
			nextExpandGroup();
		}

		/**
		 * With commands left, the next one runs. When the queue is empty, the snapshot is walked
		 * in its original order: non-group items are added back to the holder, and each group is
		 * replaced by those members that isNewItem accepts. For example, with snapshot [A, G{X,
		 * Y}, B] and X already in the holder, only Y is added for G. Without a service, the
		 * expansion is abandoned and all pending state cleared.
		 */
		public void nextExpandGroup() {
			SmartAppService service = getUIManager().getAppService();
			if (service != null) {
				if (mCommandQueue.size() > 0) {
					mCommand = mCommandQueue.removeFirst();
					service.executeCommand(mCommand);
				} else {
					mCommand = null;
					for (DestinationSettingItem item : mExpandDestinationSetting.getItems()) {
						if (mGroupMap.containsKey(item)) {
							AddressbookDestinationSetting group = (AddressbookDestinationSetting) item;
							// If a lookup returns no list, the value stays null and the group
							// adds no members.
							if (mGroupMap.get(item) == null) {
								continue;
							}
							for (jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry : mGroupMap.get(item)) {
								AddressbookDestinationSetting groupItem = (AddressbookDestinationSetting)
										ScanDestinationSettingDataHolder.createAddressbookDestinationSetting(
												group.getDestinationKind(),
										group.getMailToCcBcc(),entry);
								if (isNewItem(mExpandDestinationSetting, groupItem)) {
									mDestinationSetting.addDestinationSettingItem(groupItem);
								}
							}
						} else {
							mDestinationSetting.addDestinationSettingItem(item);
						}
					}
					mExpandDestinationSetting = null;
					mGroupMap.clear();
					notifyDataSetChanged();
				}
			} else {
				mExpandDestinationSetting = null;
				mGroupMap.clear();

				if (mCommand != null ){
					mCommand.cancel();
					mCommand = null;
				}
				mCommandQueue.clear();

				notifyDataSetChanged();

			}
		}

		/**
		 * Results are stored only while an expansion snapshot exists.
		 */
		public void replace(
				AddressbookDestinationSetting group,
				List<jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry> entries) {
			DestinationSetting destSetting = mExpandDestinationSetting;
			if (destSetting != null) {
				mGroupMap.put(group, entries);
			}
		}

		/**
		 * Reports whether the entry's kind list contains "group".
		 */
		boolean isGroup(jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry entry) {
			boolean isGroup = false;
			List<String> kindList = entry.getEntryKind();
			if (kindList != null) {
				if (kindList.contains("group")) {
					isGroup = true;
				}
			}
			return isGroup;
		}

		/**
		 * A member is new only if no address book item in the snapshot or in the holder matches
		 * it; both lists are read under the holder's lock.
		 */
		boolean isNewItem(DestinationSetting destSetting, AddressbookDestinationSetting newItem) {
			synchronized (mDestinationSetting.getDestinationLock()) { // for synchronized destSetting
				for (DestinationSettingItem item : destSetting.getItems()) {
					if (item instanceof AddressbookDestinationSetting &&
					isEquasItem((AddressbookDestinationSetting) item, newItem)) {
						return false;
					}
				}
				for (DestinationSettingItem item : mDestinationSetting.getDestinationSetting().getItems()) {
					if (item instanceof AddressbookDestinationSetting &&
					isEquasItem((AddressbookDestinationSetting)item, newItem)) {
						return false;
					}
				}
				return true;
			}
		}

		/**
		 * Items match when destination kind values and entry IDs are equal and their entry kinds
		 * are equal or either one is null. For example, two items with the same ID, one with a
		 * null entry kind, match.
		 */
		boolean isEquasItem(AddressbookDestinationSetting item1, AddressbookDestinationSetting item2) {
			if (TextUtils.equals(
					item1.getDestinationKind().getValue(),
					item2.getDestinationKind().getValue())) {
				jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.EntryKind item1EntryKind = item1.getEntryKind();
				jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.EntryKind item2EntryKind = item2.getEntryKind();
				if ((item1EntryKind == null) || (item2EntryKind == null) ||
						TextUtils.equals(
								item1EntryKind.getValue(),
								item2EntryKind.getValue())) {
					if (TextUtils.equals(item1.getEntryId(), item2.getEntryId())) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * The expand button counts as useful while any address book item still carries an entry
		 * list.
		 */
		public boolean hasGroup() {
			synchronized (mDestinationSetting.getDestinationLock()) { // for synchronized destSetting
				// for update Expand button UI
				DestinationSetting destSetting = mDestinationSetting.getDestinationSetting();
				for (DestinationSettingItem item : destSetting.getItems()) {
					if (item instanceof AddressbookDestinationSetting) {
						AddressbookDestinationSetting aItem = (AddressbookDestinationSetting) item;
						if (aItem.getEntryList() != null) {
							return true;
						}
					}
				}
				return false;
			}
		}

		public boolean isProcessing() {
			return mCommand != null;
		}

		/**
		 * Counts registered destinations through the holder, separately from getCount, which also
		 * counts blank rows.
		 */
		public int getDestinationNum() {
			return mDestinationSetting.getDestRegistCount("all");
		}

		@Override
		public int getCount() {
			// Includes any blank placeholder rows.
			return mDestinationSetting.getDestinationSetting().size();
		}
		void removeDestinationSettingItem(DestinationSettingItem item){
			mDestinationSetting.deleteDestinationSettingItem(item);
		}

		@Override
		public Object getItem(int position) {
			DestinationSetting destSetting = mDestinationSetting.getDestinationSetting();
			// Row position is mapped to a data index before lookup.
			return destSetting.get(getReversePosition(position));
		}

		@Override
		public long getItemId(int position) {
			return getReversePosition(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// While the fragment is being removed, a recycled convertView is returned as given;
			// without one, a row is still inflated and bound.
			if (!isRemoving() || convertView == null) {
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.smartscan_addresslist_item, null);

					// RTL adjustment is applied once when a row is inflated; recycled rows keep
					// it.
					LayoutUtil.changeRtlLayout(convertView.findViewById(R.id.item_address_entry));
					LayoutUtil.changeRtlLayout(convertView.findViewById(R.id.item_address_path));
					LayoutUtil.changeRtlLayout(convertView.findViewById(R.id.item_address_direct));
				}
				DestinationSettingItem destItem = (DestinationSettingItem) getItem(position);

				AddressItemView.updateView(getActivity(), convertView, destItem);
			}

			return convertView;
		}

		/**
		 * Maps in both directions: with count 5, position 0 gives 4 and 4 gives 0.
		 */
		public int getReversePosition(int position) {
			return getCount() - position - 1;
		}

		/**
		 * Each insert goes to data index 0, so the four blanks end up as the last four rows, below
		 * every real row.
		 */
		void addEmptyDestinationSettingItem() {
			DestinationSetting destSetting = mDestinationSetting.getDestinationSetting();
			for (int i = 0; i < EMPTY_ITEM_COUNT; i++) {
				EmptyDestinationSetting item = new EmptyDestinationSetting();
				destSetting.insert(0, item);
			}
		}

		/**
		 * Removes whatever occupies data indexes 0 to 3, which holds the blanks only right after
		 * addEmptyDestinationSettingItem.
		 */
		void delEmptyDestinationSettingItem() {
			DestinationSetting destSetting = mDestinationSetting.getDestinationSetting();
			for (int i = 0; i < EMPTY_ITEM_COUNT; i++) {
				destSetting.remove(0);
			}
		}

	}

	/**
	 * Shared by the adapter and the expansion commands. A key marks a group being expanded, and
	 * its value stays null until its command returns entries; it is cleared when expansion ends or
	 * is abandoned.
	 */
	Map<AddressbookDestinationSetting, List<jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry> > mGroupMap =
			new HashMap<AddressbookDestinationSetting, List<jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry> >();



	/**
	 * True unless some selected address book item fails isEditAddress for its destination kind;
	 * manual items are not checked, and an empty selection gives true.
	 */
	private boolean isCancelDestButton(){
		ScanConfigurationDataHolder config = (ScanConfigurationDataHolder)getUIManager().getSmartAppApplication().getConfigurationDataHolder();
		AuthSettingDataHolder auth = (AuthSettingDataHolder)getUIManager().getSmartAppApplication().getAuthSettingDataHolder();

		List<DestinationSettingItem> list = createSelectedItemList();
		for ( DestinationSettingItem item : list) {
			if ( item instanceof AddressbookDestinationSetting ) {
				AddressbookDestinationSetting addressDest = (AddressbookDestinationSetting)item;

				if (  ScanDestinationSettingDataHolder.isEditAddress(addressDest.getDestinationKind(), config, auth, getUIManager().getAppService())  == false ){
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Items come back in list order, newest first, each looked up by reversing its checked
	 * position.
	 */
	private List<DestinationSettingItem> createSelectedItemList()	{
		ScanDestinationSettingDataHolder holder = (ScanDestinationSettingDataHolder)
				getUIManager().getSmartAppApplication().getDestinationSettingDataHolder();
		DestinationSetting destSetting = holder.getDestinationSetting();

		List<DestinationSettingItem> destItems =  new ArrayList<DestinationSettingItem>();

		for (int i = 0; i < mList.getCount(); i++) {
			if (mList.getCheckedItemPositions().get(i)) {
				int position = mAdapter.getReversePosition(i);
				destItems.add( (DestinationSettingItem)destSetting.get( position ));
			}
		}
		return destItems;
	}


	/**
	 * constant : scroll duration in milliseconds.
	 */
	private static final int SCROLL_DURATION_IN_MSEC = 0;
}
