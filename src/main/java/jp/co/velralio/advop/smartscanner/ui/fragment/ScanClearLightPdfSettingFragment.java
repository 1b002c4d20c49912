/*
 * Popup that lists PDF high-compression quality modes. It binds a
 * PdfMenuHighCompressionHighqualityModeList's adapter and click listener to a ListView. The title
 * depends on whether the job setting holder has multi-page format selected. Choosing a mode
 * reaches onItemClicked through the list's callback, and the back area also checks the touch gate;
 * both call closeSelf, which posts a close-screen event after a short delay.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.resources.common.PdfMenuHighCompressionHighqualityModeList;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;

public class ScanClearLightPdfSettingFragment extends SmartAppFragment
	implements PdfMenuHighCompressionHighqualityModeList.OnItemClickCallback{

	/**
	 * Delay in milliseconds before closeSelf posts the close-screen event.
	 */
	private static final int TRANSITION_WAITING_TIME = 10;
	ListView mListView;

	private PdfMenuHighCompressionHighqualityModeList mHighCompHighqualityModeList;

	private Handler mHandler;

	public static Fragment newInstance() {
		Fragment fragment = new ScanClearLightPdfSettingFragment();
		Bundle args = new Bundle();
		// Marks the fragment to be shown as a popup in every case.
		args.putSerializable("POPUPMODE",
				UIEventId.PopupMode.POPUP_ALWAYS);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The handler is created on the thread running onCreateView and used by closeSelf, so
		// closeSelf must not run before the view is created.
		mHandler = new Handler();

		View rootView = inflater.inflate(R.layout.smartscan_clearlightpdfsetting,
				container, false);

		// モード、ダイアルアダプタを作成
		mHighCompHighqualityModeList = new PdfMenuHighCompressionHighqualityModeList(getActivity(),getUIManager());
		// The adapter must exist before getHighqualityModeAdapter is read below.
		mHighCompHighqualityModeList.createHighQualityModeAdapter();

		ScanJobSettingDataHolder holder= ((ScanJobSettingDataHolder)getUIManager().getSmartAppApplication().getJobSettingHolder());

		TextView title = (TextView) rootView.findViewById(R.id.txt_title);
		// True selects the multi-page PDF title, false the single-page one.
		if( holder.getSelectedMultiPageFormat() ){
			title.setText( R.string.txid_scan_t_set_pdf_setting_multi_pdf_title );
		}else{
			title.setText( R.string.txid_scan_t_set_pdf_setting_single_pdf_title );
		}

		mListView = (ListView) rootView.findViewById(R.id.popup_listview);

		// Routes a list selection back to onItemClicked, which closes the popup.
		mHighCompHighqualityModeList.setOnItemClickCallback(this);

		// アダプタを設定する
		mListView
				.setAdapter(mHighCompHighqualityModeList.getHighqualityModeAdapter());

		// クリックのリスナを設定
		mListView.setOnItemClickListener(mHighCompHighqualityModeList
				.getHighqualityModeListOnClickListener());

		// Refreshes the rows once after the adapter is bound.
		updateView();

		// 戻るボタン
		RelativeLayout backArea = (RelativeLayout) rootView
				.findViewById(R.id.btn_back);

		backArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only while the UI manager is touchable, then turns touch off so repeated
				// taps cannot queue more closes.
				if( getUIManager() != null && getUIManager().isTouchable() == true ){
					getUIManager().setTouchable(false);
				Buzzer.play(0);
				closeSelf();
				}
			}
		});

		// Handed to the list's touch listener; it redraws the rows by notifying the adapter.
		Runnable r = new Runnable() {

			@Override
			public void run() {
				((BaseAdapter) mHighCompHighqualityModeList.getHighqualityModeAdapter())
						.notifyDataSetChanged();

			}
		};

		ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();
		mListViewOntouchListener.setRunnable(r);
		mListView.setOnTouchListener(mListViewOntouchListener);



		registBackkey(backArea);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Detaches the click listener and drops the ListView reference once the view hierarchy is
		// gone.
		mListView.setOnItemClickListener(null);
		mListView = null;
	}

	@Override
	protected GenericId[] getActions() {
		GenericId[] actions = {
			ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
		};
		return actions;
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		return null;
	}

	@Override
	public void onItemClicked() {
		// Called by the mode list after an item is chosen.
		closeSelf();
	}

	/**
	 * dialView updater
	 */
	void updateView() {
		((BaseAdapter) mHighCompHighqualityModeList.getHighqualityModeAdapter())
				.notifyDataSetChanged();
	}

	@SuppressWarnings("unused")
	protected void onClickConfirm(View view) {
		getUIManager().setTouchable(false);
		Buzzer.play(0);
		closeSelf();
	}

	void closeSelf() {
		// Posts after TRANSITION_WAITING_TIME ms; the event carries this fragment and a slide-out
		// animation so the UI manager knows which screen to close.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ParamSet param = new ParamSet();
				param.put("FRAGMENT",
						ScanClearLightPdfSettingFragment.this);
				param.put("FRAGMENT_ANIMATION",
						UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);

				getUIManager().sendUIEvent(
						new UIEvent(getActivity(),
								UIEventId.UIEVENT_CLOSE_SCREEN, param));
			}
		}, TRANSITION_WAITING_TIME);
	}
}
