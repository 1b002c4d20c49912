/*
 * Shows the scan settings top screen as a column of per-setting panel fragments. The panels come
 * from the job setting holder's factory list or its user-customize list, depending on the current
 * custom state. Main panels are child fragments tagged by panel id and kept in mFragmentMap so
 * that later events can remove or rebuild them, and job-error panels are kept in their own list.
 * UI events arrive through getActions and getActionReceiver and are handled by the receivers in
 * mScanUIEventMap, which add, remove or rebuild panels, run the save, cancel and start-customize
 * commands, and switch the back key on or off. The panel listener copies a dragged panel's new
 * position into the user-customize list, and top and bottom drag strips scroll the view while a
 * drag is held over them.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.velralio.advop.smartapp.application.AccessRoles;
import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.ConfigurationDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs;
import jp.co.velralio.advop.smartapp.application.SmartAppOwner;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.IconLayoutInfo;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.widget.PanelIconLayout;
import jp.co.velralio.advop.smartapp.ui.widget.PanelLayout;
import jp.co.velralio.advop.smartapp.ui.widget.PanelListener;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.SmartScanJobs;
import jp.co.velralio.advop.smartscanner.application.SmartScanPersonalize;
import jp.co.velralio.advop.smartscanner.application.SmartScanService;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartscanner.application.resources.common.SpreadCard;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;

/**
 * Manages the MainPanelFragments of the scan settings top screen.
 *
 */
public class ScanSetTopFragment extends SmartAppFragment {

	/** ログ出力用タグ. */
	private static final String TAG = "SS:FG:SSTp";

	/**
	 * Maps each panel id to the main-panel child fragment now in main_panel_container.
	 * addMainPanel, addReDisplayPanel, a drag-drop add and a restore fill it, a drag-drop delete
	 * and the not-visible branch of UIEVENT_CHANGE_NEXT_WAIT_FOR_ORIGINAL take entries out, and
	 * resetCustomizeLayout empties it.
	 */
	private Map<Integer, Fragment> mFragmentMap = new HashMap<Integer, Fragment>();
	/**
	 * Error-panel fragments added by showJobErrorLayout. They are added without a tag, so this
	 * list is the only way closeJobErrorLayout can find them to remove them.
	 */
	private List<Fragment> mErrorFragmentList = new ArrayList<Fragment>();
	private View mRootView;
	private ImageView mBackImg;
	private RelativeLayout mBackArea;
	private ScrollView mScrollView;
	private PanelLayout mPanel;
	private PanelLayout mErrorPanel;
	/**
	 * Repeating auto-scroll timer for panel drags. Both drag-strip listeners write this one field,
	 * and a drag exit or drag end cancels it.
	 */
	private Timer mTimer;
	/**
	 * Spread-card area. A UIEVENT_SPREAD_CARD_SLIDE that is not a bottom slide makes it visible,
	 * and UIEVENT_UPDATE_JOB_SETTING hides it.
	 */
	private View mSpreadCardView;

	/** 引数キー：パネルの設定. */
	public static final String ARGS_PARAM_SET = "PARAMSET";

	/** 引数のパネルの設定. */
	public static final int ARGS_SCANSETTING_PANEL = 1;

	/** Panel action type: add. */
	public static final int ACTION_TYPE_ADD = 1;

	/** Panel action type: delete. */
	public static final int ACTION_TYPE_DELETE = 2;

	/**
	 * Source of every layout list used here. The user-customize list is changed in place by drag
	 * reordering and by drag-drop add and delete, so later rebuilds see those changes.
	 */
	private ScanJobSettingDataHolder mScanJobSettingDataHolder;


	/**
     * フラグメント生成のメソッド.
     *
     * @param bundle
     *            このフラグメントに渡す設定
     * @return フラグメント
     */
	public static Fragment newInstance(Bundle bundle) {
		// The caller's bundle is nested under ARGS_PARAM_SET and is not used as the arguments
		// themselves, so the arguments bundle always exists. A null bundle leaves the key absent,
		// and the later lookups of that key then pass null args to the panels.
		Fragment fragment = new ScanSetTopFragment();
		Bundle args = new Bundle();

		if (null != bundle) {
			args.putBundle(ARGS_PARAM_SET, bundle);
		}

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set here, before onCreateView runs, because the restore path in onCreateView reads both
		// layout lists from this holder.
		SmartScanApplication application = (SmartScanApplication)getActivity().getApplication();
		mScanJobSettingDataHolder = (ScanJobSettingDataHolder) application.getJobSettingHolder();

		// Panels are only built on a fresh create. After a restore, the child fragment manager
		// brings back the earlier fragments, and onCreateView puts them back into mFragmentMap.
		if (null == savedInstanceState) {
			Bundle args = null;
			if (getArguments() != null && getArguments().containsKey(ARGS_PARAM_SET)) {
				args = getArguments().getBundle(ARGS_PARAM_SET);
			}
			// The same bundle is forwarded to every MainPanelFragment, so all panels get the same
			// settings from the caller.
			addMainPanel(args);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_jobsetting_top, container, false);

		// After a restore, the panels brought back by the child fragment manager are put back into
		// mFragmentMap by their tags.
		if (null != savedInstanceState) {
			// Both lists are searched because the restored fragments may have been built from
			// either list, depending on the custom state at the time. If an id appears in both
			// lists, put overwrites it with the same fragment, so each id maps to one fragment.
			List<IconLayoutInfo> restoreList = new ArrayList<IconLayoutInfo>(mScanJobSettingDataHolder.getUserCustomize());
			restoreList.addAll(mScanJobSettingDataHolder.getFactorySetting());
			for (IconLayoutInfo info : restoreList) {
				Fragment fragment = getChildFragmentManager().findFragmentByTag(panelTag(info.getPanelId()));
				if (null != fragment) {
					mFragmentMap.put(info.getPanelId(), fragment);
				}
			}
		}

		// 「送信設定」を表示する。
		((TextView) mRootView.findViewById(R.id.txt_title)).setText(R.string.txid_scan_t_top_sendsetting);

		// backボタンの処理
		mBackImg = (ImageView) mRootView.findViewById(R.id.img_back);
		mBackArea = (RelativeLayout) mRootView.findViewById(R.id.btn_back);
		mBackArea.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The touchable flag blocks double taps. It is cleared before the events are sent,
				// so further touches are ignored until the UI manager turns it back on.
				if (getUIManager() != null && getUIManager().isTouchable()) {
					getUIManager().setTouchable(false);
					Buzzer.play(0);

					// 送信設定ボタンをアクティブにする。
					getUIManager().sendUIEvent(new UIEvent(getActivity(),
							ScanUIEventId.UIEVENT_UPDATE_SENDSETTING_BUTTON, null));

					// この画面を終了する。
					ParamSet param = new ParamSet();
					param.put("FRAGMENT", ScanSetTopFragment.this);
					param.put("FRAGMENT_ANIMATION",
							UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
	                getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
				}
			}});

		// The back key is disabled while jobs are RUNNING and enabled in every other job state.
		SmartAppJobs.JobsState state = getUIManager().getAppService().getJobs().getJobsState();
		if(SmartAppJobs.JobsState.RUNNING == state) {
			setDispWaitForOriginalSetting(false);
		} else {
			setDispWaitForOriginalSetting(true);
		}
		mScrollView = (ScrollView) mRootView.findViewById(R.id.scroll_view);
		mPanel = (PanelLayout) mRootView.findViewById(R.id.main_panel_container);
		// Routes drag callbacks from the panel container to mPanelListener. onDestroy unregisters
		// it.
		mPanel.registerListener(mPanelListener);
		mErrorPanel = (PanelLayout) mRootView.findViewById(R.id.job_error_panel_container);

		// Panel dragging
		View topScroller = mRootView.findViewById(R.id.top_scroller);
		topScroller.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View arg0, DragEvent event) {
				switch(event.getAction()) {
				case DragEvent.ACTION_DRAG_ENTERED:
					// On entering the top strip, the view scrolls up 15 px every 50 ms, starting
					// at once. For example, holding a drag there for one second gives 20 ticks ×
					// 15 = 300 px. TimerTask runs on the timer's own thread, so the scroll is
					// posted to the view to run on the UI thread.
					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							mRootView.post(new Runnable() {
								@Override
								public void run() {
									((ScrollView) mRootView.findViewById(R.id.scroll_view)).scrollBy(0, -15);
								}
							});
						}
					};

					// Each entry creates a new Timer. Passing false makes its thread a non-daemon
					// thread, and it stays alive until cancel is called.
					mTimer = new Timer(false);
					mTimer.schedule(timerTask, 0, 50);

					break;

				case DragEvent.ACTION_DRAG_ENDED:
				case DragEvent.ACTION_DRAG_EXITED:
					// Cancelling stops the scrolling and ends the timer thread.
					if (mTimer != null) mTimer.cancel();
					break;
				}

				// Returning true for every action, ACTION_DRAG_STARTED included, keeps this strip
				// receiving the enter, exit and end events for the rest of the drag.
				return true;
			}
		});
		View bottomScroller = mRootView.findViewById(R.id.bottom_scroller);
		bottomScroller.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View arg0, DragEvent event) {
				switch(event.getAction()) {
				case DragEvent.ACTION_DRAG_ENTERED:
					// Mirror of the top strip: it scrolls down 15 px every 50 ms while a drag
					// stays inside the bottom strip.
					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							mRootView.post(new Runnable() {
								@Override
								public void run() {
									((ScrollView) mRootView.findViewById(R.id.scroll_view)).scrollBy(0, 15);
								}
							});
						}
					};

					mTimer = new Timer(false);
					mTimer.schedule(timerTask, 0, 50);

					break;

				case DragEvent.ACTION_DRAG_ENDED:
				case DragEvent.ACTION_DRAG_EXITED:
					if (mTimer != null) mTimer.cancel();
					break;
				}

				return true;
			}
		});


		mSpreadCardView = mRootView.findViewById(R.id.spread_card_view);

		registBackkey(mBackArea);

		return mRootView;
	}

	@Override
    public boolean performResistedBackkeyClick() {
		boolean rtn = false;
		
		SmartScanService smartScanService = (SmartScanService) getUIManager().getAppService();
        SmartScanPersonalize smartScanPersonalize = smartScanService.getSmartScanPersonalize(); 
        
        switch (smartScanPersonalize.getCustomState()) {
            case DEFAULT: {
                Buzzer.play(0);
                getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_CLICK_CANCEL_CUSTOMIZE, new ParamSet()));
                rtn = true;
                break;
            }
            case EDIT: {
                Buzzer.play(0);

                // 編集のキャンセルを通知する
                getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_SHOW_CHECK_CUSTOMIZE_CANCEL, new ParamSet()));
                
                rtn = true;
                break;
            }
            default: {
            	rtn = super.performResistedBackkeyClick();
            }
        }

        return rtn;
    }

	/**
	 * Enables or disables the back area and its image together. The back area's earlier enabled
	 * state is compared with the new one, so the activity is told only on a real change. For
	 * example, if it is already enabled and isVisible is true, no command is run.
	 */
	private void setDispWaitForOriginalSetting(boolean isVisible) {
		// Must be read before setKeyAvailability changes the state, or the comparison below would
		// always see the new value.
		boolean enable = mBackArea.isEnabled();
		KeyAvailability.setKeyAvailability(mBackArea, isVisible);
        KeyAvailability.setKeyAvailability(mBackImg, isVisible);

		// 強制的にUIManagerに通知する。
		if (enable != isVisible) {
			((SmartAppActivity)getUIManager()).execChangeEnableBackButtonCommand();
		}
	}

	/**
	 * For example, panel id 7 gives the tag "MAIN_PANEL_7". Adding panels and the restore lookup
	 * in onCreateView both use this, so tags made for one are found by the other.
	 */
	private static String panelTag(int panelId) {
		return "MAIN_PANEL_" + panelId;
	}

	/**
	 * Any custom state other than DEFAULT uses the user-customize list, and DEFAULT uses the
	 * factory list. Only entries that are supported and not dusted become panels, in list order.
	 * Every add goes into one transaction that is committed at the end.
	 */
	private void addMainPanel(Bundle args) {
		List<IconLayoutInfo> targetList;
		SmartScanService smartScanService = (SmartScanService) getUIManager().getAppService();
		SmartScanPersonalize smartScanPersonalize = smartScanService.getSmartScanPersonalize();

		if(smartScanPersonalize.getCustomState() != SmartScanPersonalize.CustomState.DEFAULT) {
			targetList = mScanJobSettingDataHolder.getUserCustomize();
		}
		else {
			targetList = mScanJobSettingDataHolder.getFactorySetting();
		}
		// スキャン設定のパネルを追加する。
		FragmentTransaction trans = getChildFragmentManager().beginTransaction();

		for (IconLayoutInfo info : targetList) {
			if (info.isSupported() && !info.isDusted()) {
				// Every fragment added here is also recorded in mFragmentMap by panel id, so
				// resetCustomizeLayout and drag-drop deletes can remove it later.
				Fragment fragment = MainPanelFragment.newInstance(info.getPanelId(), args);

				mFragmentMap.put(info.getPanelId(), fragment);
				trans.add(R.id.main_panel_container, fragment, panelTag(info.getPanelId()));
			}
		}

		SmartScanJobs jobs = (SmartScanJobs) getUIManager().getAppService().getJobs();
		// Redisplay panels are added only when the custom state is IDLE and jobs are IDLING. They
		// go into the same transaction after the regular panels.
		if((smartScanPersonalize.getCustomState() == SmartScanPersonalize.CustomState.IDLE) &&
				(jobs.getJobsState() == SmartAppJobs.JobsState.IDLING)) {
			addReDisplayPanel(args, trans);
		}

		trans.commit();
	}

	/**
	 * Adds a panel for each user-customize entry that is both dusted and marked for redisplay. Ids
	 * already in mFragmentMap are skipped, so an id never gets a second fragment. The method does
	 * not commit: the caller owns the transaction and must commit it.
	 */
	private void addReDisplayPanel(Bundle args, FragmentTransaction trans) {
		for (IconLayoutInfo info : mScanJobSettingDataHolder.getUserCustomize()) {
			if (info.isDusted() && info.isReDisplay() && !mFragmentMap.containsKey(info.getPanelId())) {
				Fragment fragment = MainPanelFragment.newInstance(info.getPanelId(), args);

				mFragmentMap.put(info.getPanelId(), fragment);
				trans.add(R.id.main_panel_container, fragment, panelTag(info.getPanelId()));
			}
		}
	}

	/**
	 * Works only while the error panel is not visible, so a second show event while it is open
	 * adds nothing. The param must hold ICON_LAYOUT_INFO_LIST. Its entries are added untagged,
	 * with null args, and without the supported or dusted checks used for main panels.
	 */
	private void showJobErrorLayout(ParamSet param) {
		if(mErrorPanel.getVisibility() != View.VISIBLE) {
			mErrorPanel.setVisibility(View.VISIBLE);

			@SuppressWarnings("unchecked")
			List<IconLayoutInfo> jobErrorList = (List<IconLayoutInfo>) param.get("ICON_LAYOUT_INFO_LIST");

			FragmentTransaction trans = getChildFragmentManager().beginTransaction();
			for (IconLayoutInfo info : jobErrorList) {
				Fragment fragment = MainPanelFragment.newInstance(info.getPanelId(), null);
				mErrorFragmentList.add(fragment);
				trans.add(R.id.job_error_panel_container, fragment);
			}
			trans.commit();
		}
	}

	private void closeJobErrorLayout() {
		// The visibility check makes repeated close events do nothing, and the four click events
		// below can all reach this method.
		if(mErrorPanel.getVisibility() != View.GONE) {
			FragmentTransaction trans = getChildFragmentManager().beginTransaction();
			// Removes every error fragment and clears the list, so the next show starts empty.
			for (Fragment fragment : mErrorFragmentList) {
				trans.remove(fragment);
			}
			trans.commit();
			mErrorFragmentList.clear();
			mErrorPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * パネル操作のリスナー.
	 */
	private PanelListener mPanelListener = new PanelListener() {
        @Override
        public void onPanelItemDragStarted(View view) {
                ParamSet param = new ParamSet();
        		param.putInt("ACTION", 1);
                getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_CHANGE_EDIT_MODE, param));
         }

        @Override
         public void onPanelItemDragEnded(View view) {
        	ParamSet param = new ParamSet();
    		param.putInt("ACTION", 4);
            getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_CHANGE_EDIT_MODE, param));

            int childIndex = mPanel.indexOfChild(view);

            // A view that is no longer a child of mPanel leaves the list unchanged.
            if (childIndex < 0) {
            	return;
            }

            PanelIconLayout layout = (PanelIconLayout) mPanel.getChildAt(childIndex);
            IconLayoutInfo info;

            List<IconLayoutInfo> infoList = mScanJobSettingDataHolder.getUserCustomize();

            // If no entry matches the layout's panel id, the loop leaves this at 0, so the first
            // entry is the one removed and reinserted.
            int deleteLocation = 0;
            for (int i = 0; i < infoList.size(); i++) {
            	info = infoList.get(i);
            	if(layout.getPanelId() == info.getPanelId()) {
            		deleteLocation = i;
            		break;
            	}
            }

            IconLayoutInfo target = infoList.remove(deleteLocation);

            // If the previous view's id is not found in the list, childIndex keeps its view index
            // as the insert position.
            if(childIndex > 0) {
            	layout = (PanelIconLayout) mPanel.getChildAt(childIndex - 1);
            	for (int i = 0; i < infoList.size(); i++) {
                	info = infoList.get(i);
                	if(layout.getPanelId() == info.getPanelId()) {
                		childIndex = i + 1;
                		break;
                	}
                }
            }

            infoList.add(childIndex, target);
        }

        @Override
        public void onPanelItemDownEnded() {
        }

        @Override
        public boolean isPanelDragStarted(View view) {
        	boolean rtn = false;

        	AuthSettingDataHolder authSetting = getUIManager().getSmartAppApplication().getAuthSettingDataHolder();
        	ConfigurationDataHolder configurationDataHolder = getUIManager().getSmartAppApplication().getConfigurationDataHolder();
        	SmartAppJobs jobs = getUIManager().getAppService().getJobs();
        	SmartAppOwner owner = getUIManager().getAppService().getAppOwner();
        	SmartScanService smartScanService = (SmartScanService) getUIManager().getAppService();
        	SmartScanPersonalize smartScanPersonalize = smartScanService.getSmartScanPersonalize();

        	if(!AccessRoles.isUserCustomize(authSetting, configurationDataHolder) ||
        			jobs.getJobsState() != SmartAppJobs.JobsState.IDLING ||
        			owner.getOwnerState() != SmartAppOwner.OwnerState.FOREGROUND ||
        			smartScanPersonalize.getCustomState() == SmartScanPersonalize.CustomState.DEFAULT) {
        		// 編集を許可しない
        		Logger.i(TAG, "Not Edit!");
        	} else if(SmartScanPersonalize.CustomState.EDIT == smartScanPersonalize.getCustomState()) {
        		// 編集モードに入っているので編集を許可する
        		rtn = true;
    		} else {
    			// 編集モードに入っていないので編集を許可しない
    			getUIManager().setTouchable(false);
    			ParamSet param = new ParamSet();
    			param.put("ORIGINAL_MSG",MessageId.MSG_SCN_CHECK_CUSTOMIZE_EDIT_MODE.toString());
				getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
        	}

        	return rtn;
        }

        @Override
        public void onPanelItemUpdate() {
        	// This fragment registers UIEVENT_UPDATE_JOB_SETTING, and its own receiver for that
        	// event hides the spread-card view.
        	getUIManager().sendUIEvent(new UIEvent(getActivity(),
				ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, new ParamSet()));
        }
     };

     /**
      * Built in the instance initializer of an anonymous EnumMap subclass. getActionReceiver
      * returns null for any id not put here, so each id listed in getActions needs an entry.
      */
     private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(ScanUIEventId.class) {
		{
			put(ScanUIEventId.UIEVENT_CHANGE_NEXT_WAIT_FOR_ORIGINAL, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet param = event.getParam();
					if (null != param) {
						Object object = param.get("CHANGE_NEXT_WAIT_FOR_ORIGINAL");
						if (object != null) {
							// The stored value must be a Boolean, or this cast throws
							// ClassCastException.
							boolean isVisible = (Boolean) object;
							// The transaction is always committed, even when nothing was added or
							// removed.
							FragmentTransaction trans = getChildFragmentManager().beginTransaction();

							setDispWaitForOriginalSetting(isVisible);
							// When the back key becomes available, the error panels close and the
							// redisplay panels are added back. When it becomes unavailable, the
							// redisplay panels that are showing are removed and dropped from
							// mFragmentMap.
							if(isVisible) {
								closeJobErrorLayout();
								addReDisplayPanel(null, trans);
							}
							else {
								for (IconLayoutInfo info : mScanJobSettingDataHolder.getUserCustomize()) {
									if(info.isDusted() && info.isReDisplay() && mFragmentMap.containsKey(info.getPanelId())) {
										Fragment fragment = mFragmentMap.remove(info.getPanelId());
										trans.remove(fragment);
									}
								}
							}
							trans.commit();
						}
					}
				}
			});

			put(ScanUIEventId.UIEVENT_SPREAD_CARD_SLIDE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet param = event.getParam();
					// If the type is missing, the event counts as a bottom slide. If the distance
					// is missing, it is 0 and the view does not move.
					int scrollType = param.getInt("SPREAD_CARD_SLIDE_TYPE", SpreadCard.SPREAD_SLIDE_BOTTOM);
					final int scrollY = param.getInt("SPREAD_CARD_SLIDE", 0);

					if(scrollType == SpreadCard.SPREAD_SLIDE_BOTTOM) {
						// A bottom slide scrolls up by the distance: at scrollY 400 with a
						// distance of 150, the target is 250. Other slide types first show the
						// spread card, then scroll down by the distance in a Runnable posted to
						// the calling thread's looper, so the scroll runs after this handler
						// returns.
						mScrollView.smoothScrollTo(0, mScrollView.getScrollY() - scrollY);
					}
					else {
						mSpreadCardView.setVisibility(View.VISIBLE);
						Handler handler = new Handler();
						handler.post(new Runnable() {
							@Override
							public void run() {
								mScrollView.smoothScrollTo(0, mScrollView.getScrollY() + scrollY);
							}
						});

					}
				}
			});

			put(ScanUIEventId.UIEVENT_CLICK_SAVE_CUSTOMIZE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// カスタマイズ設定の保存を通知する
					getUIManager().getAppService().executeCommand(new SaveCustomCommand());
				}
			});

			put(ScanUIEventId.UIEVENT_CLICK_CANCEL_CUSTOMIZE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// カスタマイズ設定の変更をキャンセルし、UIのレイアウトも復元する
					getUIManager().getAppService().executeCommand(new CancelCustomCommand());

					// 確認メッセージを閉じる
					ParamSet param = new ParamSet();
					param.put("FRAGMENT_TAG", "MESSAGE_USER_CONFIRM");
					getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_DROPDOWN, param));
				}
			});

			put(ScanUIEventId.UIEVENT_ACTION_DRAG_DROP, new UIEventReceiver() {
				@SuppressWarnings("null")
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// TARGET_VIEW must be a PanelIconLayout. A missing ACTION is treated as
					// ACTION_TYPE_ADD.
					PanelIconLayout target = (PanelIconLayout) event.getParam().get("TARGET_VIEW");
					FragmentTransaction trans = getChildFragmentManager().beginTransaction();

					switch (event.getParam().getInt("ACTION", ACTION_TYPE_ADD)) {
					case ACTION_TYPE_ADD:
						// スキャン設定のパネル(PanelIconLayoutの中身)を追加する
						final Bundle args;

						// Same lookup as in onCreate, so a re-added panel gets the same settings
						// bundle as the panels built at creation.
						if (getArguments() != null && getArguments().containsKey(ARGS_PARAM_SET)) {
							args = getArguments().getBundle(ARGS_PARAM_SET);
						}
						else {
							args = null;
						}

						IconLayoutInfo info = null;
						// Clears the matching entry's trash and redisplay flags before its
						// fragment is created.
						for (IconLayoutInfo info2 : mScanJobSettingDataHolder.getUserCustomize()) {
							if(info2.getPanelId() == target.getPanelId()) {
								info2.setIsTrush(false);
								info2.setIsReDisplay(false);
								info = info2;
								break;
							}
						}

						Fragment fragment = MainPanelFragment.newInstance(info.getPanelId(), args);

						mFragmentMap.put(info.getPanelId(), fragment);
						trans.add(R.id.main_panel_container, fragment, panelTag(info.getPanelId()));

						trans.commit();

						// コミットが終わるまで待つ
						getFragmentManager().executePendingTransactions();

						// When the new panel's view is added to mPanel, the listener removes
						// itself and starts a system drag on that view, with the view as its local
						// state, so the re-added panel carries on as a drag. Posting delays
						// startDrag until the add has returned, and removing the listener means
						// only the first added child is dragged.
						mPanel.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
							@Override
							public void onChildViewRemoved(View parent, View child) {}
							@Override
							public void onChildViewAdded(View parent, final View child) {
								Handler handler = new Handler();
								handler.post(new Runnable() {
									@Override
									public void run() {
										mPanel.setOnHierarchyChangeListener(null);
										child.startDrag(null, new View.DragShadowBuilder(child), child, 0);
									}
								});
							}
						});
						break;

					case ACTION_TYPE_DELETE:
						// パネルを廃棄する
						for (IconLayoutInfo info3 : mScanJobSettingDataHolder.getUserCustomize()) {
							if(target.getPanelId() == info3.getPanelId()) {
								info3.setIsTrush(true);
								break;
							}
						}
						mPanel.trash(target);

						// If the panel id is not in mFragmentMap, null is passed to remove.
						fragment = mFragmentMap.remove(target.getPanelId());
						trans.remove(fragment);

						trans.commit();

						break;
					}
				}
			});

			put(ScanUIEventId.UIEVENT_START_EDIT_MODE, new UIEventReceiver() {
	            @Override
	            public void onReceiveUIEvent(UIEvent event) {
	            	// CustomStartCommand shows the edit-mode message after execution only if the
	            	// state has become EDIT.
	            	getUIManager().getAppService().executeCommand(new CustomStartCommand());
	            }
	        });

			put(ScanUIEventId.UIEVENT_SHOW_CHECK_CUSTOMIZE_CANCEL, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
				    ParamSet param = new ParamSet();
				    param.put("ORIGINAL_MSG",MessageId.MSG_SCN_CHECK_CUSTOMIZE_CANCEL.toString());
					getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
				}
			});

			put(ScanUIEventId.UIEVENT_REFRESH_LAYOUT, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					resetCustomizeLayout();
				}
			});

			put(ScanUIEventId.UIEVENT_UPDATE_CUSTOM_STATE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// The panels are rebuilt first so that they match the new state. Then the back
					// key and background are set: DEFAULT and EDIT disable the back key, IDLE
					// enables it, and DEFAULT leaves the background as it is.
					resetCustomizeLayout();

					SmartScanService service = (SmartScanService) getUIManager().getAppService();
					SmartScanPersonalize personalize = service.getSmartScanPersonalize();
					switch (personalize.getCustomState()) {
					case DEFAULT:
						setDispWaitForOriginalSetting(false);
						break;

					case EDIT:
						setDispWaitForOriginalSetting(false);
						mRootView.setBackgroundColor(Color.parseColor("#777777"));
						break;

					case IDLE:
						setDispWaitForOriginalSetting(true);
						mRootView.setBackgroundColor(Color.parseColor("#cccccc"));
						break;
					}
				}
			});

			put(ScanUIEventId.UIEVENT_SHOW_JOB_ERROR_LAYOUT, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					showJobErrorLayout(event.getParam());
				}
			});

			put(ScanUIEventId.UIEVENT_CLICK_STARTBUTTON, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// The start, continue, cancel and end clicks all close the error panels and do
					// nothing else here.
					closeJobErrorLayout();
				}
			});

			put(ScanUIEventId.UIEVENT_CLICK_CONTINUE, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					closeJobErrorLayout();
				}
			});

			put(ScanUIEventId.UIEVENT_CLICK_CANCEL, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					closeJobErrorLayout();
				}
			});

			put(ScanUIEventId.UIEVENT_CLICK_END, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					closeJobErrorLayout();
				}
			});

			put(ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					mSpreadCardView.setVisibility(View.GONE);
				}
			});

			put(ScanUIEventId.UIEVENT_CHECK_ENABLE_START_BUTTON, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					resetCustomizeLayout();
				}
			});
		}
	};

	/**
	 * Removes every main panel fragment, clears the map, then rebuilds the panels from the layout
	 * list chosen for the current custom state. The two transactions are committed one after the
	 * other.
	 */
	private void resetCustomizeLayout() {
		// The fragments to remove come from mFragmentMap, so the map is cleared only after the
		// loop. It must be cleared before addMainPanel, or addReDisplayPanel's containsKey check
		// would skip the ids just removed.
		FragmentTransaction trans = getChildFragmentManager().beginTransaction();

		for (Integer key : mFragmentMap.keySet()) {
			Fragment fragment = mFragmentMap.get(key);
			trans.remove(fragment);
		}

		trans.commit();
		mFragmentMap.clear();

		addMainPanel(null);
	}


    @Override protected GenericId[] getActions() {
        // Ids this fragment receives. Each must have a receiver in mScanUIEventMap.
        return new GenericId[] {
        		ScanUIEventId.UIEVENT_CHANGE_NEXT_WAIT_FOR_ORIGINAL,
        		ScanUIEventId.UIEVENT_SPREAD_CARD_SLIDE,
        		ScanUIEventId.UIEVENT_CLICK_SAVE_CUSTOMIZE,
        		ScanUIEventId.UIEVENT_CLICK_CANCEL_CUSTOMIZE,
        		ScanUIEventId.UIEVENT_ACTION_DRAG_DROP,
        		ScanUIEventId.UIEVENT_START_EDIT_MODE,
        		ScanUIEventId.UIEVENT_SHOW_CHECK_CUSTOMIZE_CANCEL,
        		ScanUIEventId.UIEVENT_REFRESH_LAYOUT,
        		ScanUIEventId.UIEVENT_UPDATE_CUSTOM_STATE,
        		ScanUIEventId.UIEVENT_SHOW_JOB_ERROR_LAYOUT,
        		ScanUIEventId.UIEVENT_CLICK_STARTBUTTON,
        		ScanUIEventId.UIEVENT_CLICK_CONTINUE,
        		ScanUIEventId.UIEVENT_CLICK_CANCEL,
        		ScanUIEventId.UIEVENT_CLICK_END,
        		ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
        		ScanUIEventId.UIEVENT_CHECK_ENABLE_START_BUTTON,
        };
    }

    @Override protected UIEventReceiver getActionReceiver(GenericId action) {
        return mScanUIEventMap.get(action);
    }

	@Override public void onDestroy() {
		super.onDestroy();

		// Hide software keyboard
		getUIManager().closeSkb();
		// Unregistering stops mPanel from calling back into this fragment after it is destroyed.
		mPanel.unregisterListener(mPanelListener);
	}


	/**
	 * Sends REQUEST_SAVE_CUSTOM. The progress bar opens when the command is constructed and closes
	 * in onExecuted.
	 */
	private class SaveCustomCommand extends SmartAppCommand {

        public SaveCustomCommand() {
            super(SmartAppCmdId.REQUEST_SAVE_CUSTOM);

            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_PROGRESSBAR, new ParamSet()));
        }

        @Override
        protected void onExecuted() {

            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_PROGRESSBAR, new ParamSet()));
        }
    }

	/**
	 * Sends REQUEST_CANCEL_CUSTOM with the same progress-bar pattern. onExecuted rebuilds the
	 * panels before closing the bar, so they show the restored layout.
	 */
	private class CancelCustomCommand extends SmartAppCommand {

        public CancelCustomCommand() {
            super(SmartAppCmdId.REQUEST_CANCEL_CUSTOM);

            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_PROGRESSBAR, new ParamSet()));
        }

        @Override
        protected void onExecuted() {
            resetCustomizeLayout();

            getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_PROGRESSBAR, new ParamSet()));
        }
    }

	/**
	 * Sends REQUEST_START_CUSTOM with no progress bar. After execution it checks the custom state
	 * and shows a message only in EDIT.
	 */
	private class CustomStartCommand extends SmartAppCommand {

        public CustomStartCommand() {
            super(SmartAppCmdId.REQUEST_START_CUSTOM);
        }

        @Override
        protected void onExecuted() {

        	SmartScanService service = (SmartScanService) getUIManager().getAppService();
        	SmartScanPersonalize personalize = service.getSmartScanPersonalize();
        	ParamSet param = new ParamSet();

        	if(SmartScanPersonalize.CustomState.EDIT == personalize.getCustomState()) {
        		// 編集モードに入っているのでメッセージを表示する
        		param.put("ORIGINAL_MSG",MessageId.MSG_SCN_ROW_SUBSTITUTE_OF_SETTING_BUTTON.toString());
        		getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
        	}
        }
    }
}
