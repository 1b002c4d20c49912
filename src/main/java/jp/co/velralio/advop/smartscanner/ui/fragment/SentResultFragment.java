/*
 * Shows the scanner's sent results (send jobs) as a list, lets the user pick jobs that are still
 * waiting to send, and passes those picks on for cancellation. onCreateView builds the list, the
 * status label maps and the button handlers, then runs SmartGetSentResultCommand. That command's
 * onExecuted rebuilds the adapter with waiting jobs on top, each group sorted newest first, and
 * then broadcasts whether any rows exist. Row clicks toggle entries in two lists that must stay in
 * step, mSelectDataList (rows) and mWaitList (their ids), and each toggle is broadcast. A cancel
 * event carries the job ids to SmartCancelSentResultCommand, which marks the rows canceled on
 * success or shows an error and fetches again on failure; both paths then clear the selection.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIManager;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.advop.smartscanner.ui.util.StringUtils;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetSentResultsResponseBody;

public class SentResultFragment extends SmartAppFragment {

	/** Log tag. */
	private static final String TAG = "SS:FG:SntRslt";

	/**
	 * Values compared with SentResults.getResult(). The three waiting values (waiting,
	 * waiting_send_error, waiting_connect_error) mark jobs that are kept on top and may be
	 * selected; all other values are listed below them.
	 */
	private static final String WAITING = "waiting";
	private static final String TRANSMITTING = "transmitting";
	private static final String COMPLETED = "completed";
	private static final String ERROR = "error";
	private static final String CANCELED = "canceled";
	private static final String WAITING_SEND_ERROR = "waiting_send_error";
	private static final String WAITING_CONNECT_ERROR = "waiting_connect_error";
	private static final String SEND_ERROR = "send_error";
	private static final String CONNECT_ERROR = "connect_error";
	private static final String AUTHORIZATION_ERROR = "authorization_error";
	private static final String PERMISSION_ERROR = "permission_error";

	/**
	 * Backed by a list created in onCreateView; every fetch clears it and fills it again.
	 */
	private TotalAddListAdapter mAdapter; // リストview用アダプター
	/**
	 * Rows the user has picked for cancellation. Membership is tested by object identity, because
	 * UiData does not override equals, so the selection is cleared whenever the rows are rebuilt.
	 */
	private List<UiData> mSelectDataList = new ArrayList<>();
	/**
	 * Ids of the rows in mSelectDataList, in click order; sent as UPDATE_SENT_RESULT_LIST_KEY so
	 * listeners can see what is selected.
	 */
	private List<String> mWaitList = new ArrayList<>();
	/**
	 * Maps a result string to its status label resource; built in onCreateView before the first
	 * fetch so getView can look labels up.
	 */
	private Map<String, Integer> mResultType;
	/**
	 * Maps a result string to an extra reason label, or to -1 when the row shows no reason line.
	 */
	private Map<String, Integer> mResultTypeDetail;
	/**
	 * Assigned in onCreateView; shown or hidden by the UIEVENT_NOTIFY_GET_SENT_RESULT receiver
	 * depending on whether the last fetch produced rows.
	 */
	private TextView mEmptyText = null;

	/**
	 * Parses only up to the seconds, in the default time zone; DateFormat.parse(String) stops
	 * there and ignores any trailing fraction or offset. Shared by every comparison made while
	 * sorting.
	 */
	private static final SimpleDateFormat RFC_FORMAT =
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	private static final int TITLE_RES_ID = R.string.txid_scan_t_sent_result_title;

	/**
	 * One receiver per event id; getActions lists the same three ids and getActionReceiver looks
	 * them up here.
	 */
	private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap =
			new EnumMap<ScanUIEventId, UIEventReceiver>(ScanUIEventId.class) {
		{
			// 送信結果の印刷を開始した場合
			put(ScanUIEventId.UIEVENT_START_SENT_RESULT, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ScanUIManager manager = (ScanUIManager) getUIManager();
					ParamSet param = new ParamSet();
					param.put("SHOW_MINI", 0);
					// Shows the print-processing screen before the print command is queued.
					getUIManager().sendUIEvent(new UIEvent(
							getActivity(), ScanUIEventId.UIEVENT_SHOW_PRINT_PROCESSING, param));
					// SmartPrintSentResultCommand does not override onExecuted, so this fragment
					// does not handle its result.
					manager.getScanService().executeCommand(new SmartPrintSentResultCommand());
				}
			});
			// SentResultをキャンセルした場合
			put(ScanUIEventId.UIEVENT_CANCEL_SENT_RESULT, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					// The ids to cancel arrive nested under PARAM_BUNDLE; if the param, the bundle
					// or the list is null, the event does nothing.
					ParamSet param = event.getParam();
					if (param != null) {
						Bundle eventParam = param.getBundle("PARAM_BUNDLE");
						if (eventParam != null) {
							Logger.d(TAG, "UIEVENT_CANCEL_SENT_RESULT");
							List<String> list = eventParam
									.getStringArrayList("SENT_RESULT_CANCEL_LIST_KEY");
							if (list != null) {
								ParamSet prm = new ParamSet();
								// The id list is handed to the cancel command under jobIdList. Its
								// onExecuted then updates the rows still held in mSelectDataList.
								prm.put("jobIdList",list);
								ScanUIManager manager = (ScanUIManager) getUIManager();
								manager.getScanService().executeCommand(new SmartCancelSentResultCommand(prm));
							}
						}
					}
				}
			});
			// get status
			put(ScanUIEventId.UIEVENT_NOTIFY_GET_SENT_RESULT, new UIEventReceiver() {
				@Override
				public void onReceiveUIEvent(UIEvent event) {
					ParamSet param = event.getParam();
					if (null != param) {
						// true means the last fetch produced rows, so the empty text is hidden;
						// false or a missing key shows it. A null param leaves it unchanged.
						if (param.getBoolean("NOTIFY_GET_SENT_RESULT_KEY", false)) {
							mEmptyText.setVisibility(View.GONE);
						} else {
							mEmptyText.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}
	};

	public static Fragment newInstance() {
		// Arguments are an empty bundle; the fragment reads nothing from them.
		Fragment fragment = new SentResultFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_sentresult, container, false);
		final ListView listView = (ListView) rootView.findViewById(android.R.id.list);
		final View footer = LayoutInflater.from(getActivity().getApplicationContext())
				.inflate(R.layout.listview_footer_32, null, false);
		// Added before setAdapter, which older platform versions require. The footer takes the
		// position just after the last row, so onItemClick must ignore it.
		listView.addFooterView(footer);
		listView.setVerticalFadingEdgeEnabled(true);
		// The selection highlight in rows comes from mSelectDataList in getView, not from the
		// ListView's own checked state.
		listView.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE );

		List<UiData> dataList = new ArrayList<>();

		// タッチリスナー初期化
		final ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();
		// The adapter owns dataList from here on and is cleared and refilled on each fetch.
		mAdapter = new TotalAddListAdapter(getActivity(), dataList);
		listView.setAdapter(mAdapter);

		final TextView titleView = (TextView) rootView.findViewById(R.id.txt_title);
		titleView.setText(TITLE_RES_ID);

		mEmptyText = (TextView) rootView.findViewById(R.id.txt_empty);

		// 戻るボタンの設定
		final RelativeLayout backArea = (RelativeLayout) rootView.findViewById(R.id.btn_back);
		backArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Touch is turned off on the first tap, so a second tap before the screen closes
				// passes this check and does nothing.
				if (getUIManager() != null && getUIManager().isTouchable()) {
					getUIManager().setTouchable(false);
					Buzzer.play(0);
					ParamSet param = new ParamSet();
					// The sent-result close event goes out first, then the screen close request
					// with this fragment and a slide-out animation.
					getUIManager().sendUIEvent(new UIEvent(
							getActivity(), ScanUIEventId.UIEVENT_CLOSE_SENT_RESULT, null));
					param.put("FRAGMENT", SentResultFragment.this);
					param.put("FRAGMENT_ANIMATION",
                            UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
					getUIManager().sendUIEvent(
							new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
				}
			}
		});

		// 更新ボタンの設定
		final FrameLayout refresh  = (FrameLayout) rootView.findViewById(R.id.btn_refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ブザー音を鳴らす
				Buzzer.play(0);

				// Fetches again. onExecuted rebuilds every row and drops the current selection.
				SmartGetSentResultCommand command = new SmartGetSentResultCommand();
				ScanUIManager manager = (ScanUIManager) getUIManager();
				manager.getScanService().executeCommand(command);
			}
		});

		// 処理状態のテキスト
		mResultType = new HashMap<String, Integer>() {
			{
				put(WAITING, R.string.txid_scan_t_sent_result_state_waiting);
				put(TRANSMITTING, R.string.txid_scan_t_sent_result_state_transmitting);
				put(COMPLETED, R.string.txid_scan_t_sent_result_state_completed);
				put(ERROR, R.string.txid_scan_t_sent_result_state_error);
				put(CANCELED, R.string.txid_scan_t_sent_result_state_canceled);
				// The waiting variants share the waiting label, and the error variants share the
				// error label; mResultTypeDetail supplies the specific reason for each.
				put(WAITING_SEND_ERROR, R.string.txid_scan_t_sent_result_state_waiting);
				put(WAITING_CONNECT_ERROR, R.string.txid_scan_t_sent_result_state_waiting);
				put(SEND_ERROR, R.string.txid_scan_t_sent_result_state_error);
				put(CONNECT_ERROR, R.string.txid_scan_t_sent_result_state_error);
				put(AUTHORIZATION_ERROR, R.string.txid_scan_t_sent_result_state_error);
				put(PERMISSION_ERROR, R.string.txid_scan_t_sent_result_state_error);
			}
		};

		mResultTypeDetail = new HashMap<String, Integer>() {
			{
				// For example, "send_error" shows the error label plus the send-error reason,
				// while "completed" maps to -1 and shows no reason line.
				put(WAITING, -1);
				put(TRANSMITTING, -1);
				put(COMPLETED, -1);
				put(ERROR, -1);
				put(CANCELED, -1);
				put(WAITING_SEND_ERROR, R.string.txid_scan_t_sent_result_state_send_error);
				put(WAITING_CONNECT_ERROR, R.string.txid_scan_t_sent_result_state_connect_error);
				put(SEND_ERROR, R.string.txid_scan_t_sent_result_state_send_error);
				put(CONNECT_ERROR, R.string.txid_scan_t_sent_result_state_connect_error);
				put(AUTHORIZATION_ERROR, R.string.txid_scan_t_sent_result_state_authorization_error);
				put(PERMISSION_ERROR, R.string.txid_scan_t_sent_result_state_permission_error);
			}
		};

		// First fetch. It runs after both maps exist, because the rows built from its result read
		// them in getView.
		SmartGetSentResultCommand command = new SmartGetSentResultCommand();
		ScanUIManager manager = (ScanUIManager) getUIManager();
		manager.getScanService().executeCommand(command);

		// Redraws the rows; handed to the touch listener, which decides when to run it.
		Runnable notifyRunnable = new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		};

		if (mListViewOntouchListener != null) {
			mListViewOntouchListener.setRunnable(notifyRunnable);
			listView.setOnTouchListener(mListViewOntouchListener);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With the footer at position getCount(), this check keeps footer clicks away from
				// getItem.
				if (mAdapter.getCount() > position) {
					UiData data = (UiData) mAdapter.getItem(position);
					// Only rows that are waiting and that the user may operate on are enabled, so
					// other clicks are ignored.
					if (data.isEnable) {
						Buzzer.play(0);

						// キャンセル実行対象のアイテムを設定
						if (mSelectDataList.contains(data)) {
							mSelectDataList.remove(data);
							mWaitList.remove(data.sentResults.getId());
						} else {
							mSelectDataList.add(data);
							mWaitList.add(data.sentResults.getId());
						}
						ParamSet param = new ParamSet();
						param.put("UPDATE_SENT_RESULT_LIST_KEY", mWaitList);
						// With exactly one job selected, its file name and destination are added,
						// found by matching its id; with none or several jobs, only the id list is
						// sent.
						if (mWaitList.size() == 1) {
							for (UiData uiData : mSelectDataList) {
								String sentResultId = uiData.sentResults.getId();
								if (sentResultId != null && sentResultId.equals(mWaitList.get(0))) {
									param.put("SENT_RESULT_FILENAME_KEY", uiData.sentResults.getFileName());
									param.put("SENT_RESULT_DEST_KEY", uiData.sentResults.getDestination());
								}
							}
						}
						getUIManager().sendUIEvent(new UIEvent(
								getActivity(), ScanUIEventId.UIEVENT_UPDATE_SENT_RESULT_LIST, param));
						// Redraws so the selected background follows the new selection.
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		if (getUIManager() != null) {
			// Hidden while this screen is shown and restored by upDateOptionMenu in onDestroyView.
			getUIManager().hideOptionMenu();
		}

		registBackkey(backArea);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (getUIManager() != null) {
			// Restores the option menu that onCreateView hid.
			getUIManager().upDateOptionMenu();
		}
	}

	/**
	 *  送信取り消し内容の詳細を表示するための情報を取得
	 *
	 * @return additionalInfo 表示する情報
	 */
	private GetJobStatusResponseBody.AdditionalInfo createCancelSentAddInfo(int num) {
		// Builds a one-entry list that holds the failed count under cancel_sent_num, wrapped as
		// AdditionalInfo for the error message.
		List<Map<String, Object>> list = new ArrayList<>();
		Map<String, Object> map = new HashMap<>();
		map.put("cancel_sent_num", num);
		list.add(map);
		GetJobStatusResponseBody.AdditionalInfo info =
			new GetJobStatusResponseBody.AdditionalInfo(list);
		return info;
	}

	/*****************************************************************************
	 * 送信結果の取得をリクエストするコマンド
	 *****************************************************************************/
	private class SmartGetSentResultCommand extends SmartAppCommand {
		public SmartGetSentResultCommand() {
			super(SmartAppCmdId.REQUEST_GET_SENT_RESULT);
		}

		@Override
		protected void onExecuted() {
			// The list is cleared first, so a null response body leaves it empty and the empty
			// text is then shown.
			mAdapter.clear();
			ParamSet results = getResults();
			GetSentResultsResponseBody responseBody =
					(GetSentResultsResponseBody) results.get("sentResults");
			if (null != responseBody) {
				// Jobs are split by result so that waiting ones can be placed above the rest.
				List<GetSentResultsResponseBody.SentResults> waitList = new ArrayList<>();
				List<GetSentResultsResponseBody.SentResults> otherList = new ArrayList<>();
				GetSentResultsResponseBody.SentResultsReasonsArray response = responseBody.getSentResults();
				GetSentResultsResponseBody.SentResults sentResults;
				if (null != response) {
					Iterator<GetSentResultsResponseBody.SentResults> iterator = response.iterator();
					while (iterator.hasNext()) {
						sentResults = iterator.next();
						// Null entries in the response are skipped.
						if (null != sentResults) {
							String result = sentResults.getResult();
							if (WAITING.equals(result) || WAITING_SEND_ERROR.equals(result)
									|| WAITING_CONNECT_ERROR.equals(result)) {
								waitList.add(sentResults);
							} else {
								otherList.add(sentResults);
							}
						}
					}
				}
				// to keep send-waiting list on top
				insertUiData(waitList);
				// Each group is sorted on its own, newest first, so a waiting job is still placed
				// above a completed job that is newer.
				insertUiData(otherList);
			}
			// The rows are new objects, so the old selection could never match them again; both
			// lists are cleared together.
			mSelectDataList.clear();
			mWaitList.clear();
			mAdapter.notifyDataSetChanged();

			ParamSet param = new ParamSet();

			if (!mAdapter.isEmpty()) {
				param.putBoolean("NOTIFY_GET_SENT_RESULT_KEY", true);
			} else {
				param.putBoolean("NOTIFY_GET_SENT_RESULT_KEY", false);
			}

			UIManager manager = getUIManager();
			if (manager != null) {
				manager.sendUIEvent(new UIEvent(
						getActivity(), ScanUIEventId.UIEVENT_NOTIFY_GET_SENT_RESULT, param));
			}

			// The same param now also carries the id list, which is empty after the clear above,
			// telling listeners that nothing is selected.
			param.put("UPDATE_SENT_RESULT_LIST_KEY", mWaitList);
			if (manager != null) {
				manager.sendUIEvent(new UIEvent(
						getActivity(), ScanUIEventId.UIEVENT_UPDATE_SENT_RESULT_LIST, param));
			}
		}
	}

	/**
	 * 送信結果の印刷をリクエストするコマンド
	 *
	 */
	private class SmartPrintSentResultCommand extends SmartAppCommand {
		public SmartPrintSentResultCommand() {
			// Only queues the print request; it has no result handling.
			super(SmartAppCmdId.REQUEST_PRINT_SENT_RESULT);
		}
	}

	/**
	 * 送信結果の取り消しをリクエストするコマンド
	 *
	 */
	private class SmartCancelSentResultCommand extends SmartAppCommand {
		public SmartCancelSentResultCommand(ParamSet prm) {
			// prm carries jobIdList, the ids taken from the cancel event.
			super(SmartAppCmdId.REQUEST_SENT_CANCEL, prm);
		}
		@Override
		protected void onExecuted() {
			ParamSet commandResult = getResults();

			// A missing RESULT counts as failure.
			boolean isCanceled =  commandResult.getBoolean("RESULT", false);
			Logger.i(TAG, " SmartCancelSentResultCommand Executed:"+ String.valueOf(isCanceled));
			if (isCanceled) {
				// Adapterを更新
				for (UiData data: mSelectDataList) {
					data.cancelFlag = true;
					data.isEnable = false;
				}
				List<UiData> waitList = new ArrayList<>(); // to keep send-waiting list on top
				List<UiData> otherList = new ArrayList<>();
				// Canceled rows move to the lower group even when their result is still waiting,
				// and the current order is kept within each group. For example, [W1, W2, C3] with
				// W1 canceled becomes [W2, W1, C3].
				for(int i = 0; i < mAdapter.getCount(); i++) {
					UiData data = (UiData) mAdapter.getItem(i);
					if(!data.cancelFlag) {
						String result = data.sentResults.getResult();
						if(WAITING.equals(result) || WAITING_SEND_ERROR.equals(result)
								|| WAITING_CONNECT_ERROR.equals(result)) {
							waitList.add(data);
						} else {
							otherList.add(data);
						}
					} else {
						otherList.add(data);
					}
				}
				mAdapter.clear();
				mAdapter.addAll(waitList);
				mAdapter.addAll(otherList);
				mAdapter.notifyDataSetChanged();
			} else {
				// 「送信取り消しに失敗しました」メッセージを表示する
				ParamSet msgParam = new ParamSet();
				// The failure message is shown, and the count of failed cancels is attached only
				// when it is positive.
				msgParam.put("ORIGINAL_MSG",
						MessageId.MSG_DELI_CANCEL_ERROR.toString());
				int cancelNum = commandResult.getInt("SENT_CANCEL_NG_NUM", 0);
				if(0 < cancelNum) {
					msgParam.put("ORIGINAL_ADDINFO_KEY", createCancelSentAddInfo(cancelNum));
				}
				getUIManager().sendUIEvent(new UIEvent(
						getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, msgParam));

				// 送信取り消し失敗したときは、再度、送信待ちリストを再取得する。
				SmartGetSentResultCommand command = new SmartGetSentResultCommand();
				ScanUIManager manager = (ScanUIManager) getUIManager();
				// The new fetch's onExecuted clears the selection again when it finishes.
				manager.getScanService().executeCommand(command);
			}
			// In both paths, the selection is dropped and an empty id list is broadcast.
			mSelectDataList.clear();
			mWaitList.clear();
			ParamSet param = new ParamSet();
			param.put("UPDATE_SENT_RESULT_LIST_KEY", mWaitList);
			getUIManager().sendUIEvent(new UIEvent(
						getActivity(), ScanUIEventId.UIEVENT_UPDATE_SENT_RESULT_LIST, param));
		}
	}

	private class TotalAddListAdapter extends ArrayAdapter<UiData> {
		private LayoutInflater inflater;

		public TotalAddListAdapter(Context context, List<UiData> objects) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// While the fragment is being removed, the row is not bound. The recycled view is
			// returned as it is, or an empty view when there is none.
			if (isRemoving()) {
				if (convertView == null) {
					convertView = new View(parent.getContext());
				}
				return convertView;
			}
			ViewHolder holder;
			// A holder is built once for each newly inflated row and kept in its tag; recycled
			// rows reuse it without repeating findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.listview_row_sent_result,
						parent, false);

				holder.enable_layout = (RelativeLayout)convertView.findViewById(R.id.enable_layout);
				holder.enable_img_back = (ImageView) convertView.findViewById(R.id.enable_img_back);
				holder.enable_txt_date = (TextView) convertView.findViewById(R.id.enable_txt_date);
				holder.enable_txt_time = (TextView) convertView.findViewById(R.id.enable_txt_time);
				holder.enable_txt_dest = (TextView) convertView.findViewById(R.id.enable_txt_dest);
				holder.enable_txt_user = (TextView) convertView.findViewById(R.id.enable_txt_user);
				holder.enable_txt_result =
						(TextView) convertView.findViewById(R.id.enable_txt_result);
				holder.enable_txt_result_detail =
						(TextView) convertView.findViewById(R.id.enable_txt_error_detail);
				holder.enable_icon_service =
						(ImageView) convertView.findViewById(R.id.enable_icon_service);
				holder.enable_txt_file_name =
						(TextView) convertView.findViewById(R.id.enable_txt_file_name);
				holder.enable_counts =
						(TextView) convertView.findViewById(R.id.enable_txt_counts);

				holder.unenable_layout = (RelativeLayout)convertView.findViewById(R.id.unenable_layout);
				holder.unenable_txt_date = (TextView) convertView.findViewById(R.id.unenable_txt_date);
				holder.unenable_txt_time = (TextView) convertView.findViewById(R.id.unenable_txt_time);
				holder.unenable_txt_dest = (TextView) convertView.findViewById(R.id.unenable_txt_dest);
				holder.unenable_txt_user = (TextView) convertView.findViewById(R.id.unenable_txt_user);
				holder.unenable_txt_result =
						(TextView) convertView.findViewById(R.id.unenable_txt_result);
				holder.unenable_txt_result_detail =
						(TextView) convertView.findViewById(R.id.unenable_txt_error_detail);
				holder.unenable_icon_service =
						(ImageView) convertView.findViewById(R.id.unenable_icon_service);
				holder.unenable_txt_file_name =
						(TextView) convertView.findViewById(R.id.unenable_txt_file_name);
				holder.unenable_counts =
						(TextView) convertView.findViewById(R.id.unenable_txt_counts);
				// レイアウトのRTL化
				LayoutUtil.changeRtlLayout(holder.enable_txt_dest);
				LayoutUtil.changeRtlLayout(holder.enable_txt_user);
				LayoutUtil.changeRtlLayout(holder.unenable_txt_dest);
				LayoutUtil.changeRtlLayout(holder.unenable_txt_user);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UiData data = mAdapter.getItem(position);

			// set time
			String time = data.sentResults.getTime();
			if (null != time) {
				// first is shown as the date and second as the time. When the time is null, these
				// views keep whatever text the recycled row held.
				Pair<String, String> datetime = ((ScanUIManager) getUIManager())
						.getDateUtil().getTimeFromRFC3339(time, 1, 1);
				holder.enable_txt_time.setText(datetime.second);
				holder.enable_txt_date.setText(datetime.first);

				holder.unenable_txt_time.setText(datetime.second);
				holder.unenable_txt_date.setText(datetime.first);
			}

			// set destination
			holder.enable_txt_dest.setText(
					StringUtils.getUnwrappedString(data.sentResults.getDestination()));
			// set display user name
			holder.enable_txt_user.setText(
					StringUtils.getUnwrappedString(data.sentResults.getUserName()));
			// set original name
			holder.enable_txt_file_name.setText(
					StringUtils.getUnwrappedString(data.sentResults.getFileName()));

			// Shows how many destinations there are beyond the first. For example, "3" shows the
			// label followed by 2, while "1" or null leaves it blank. getString needs an attached
			// activity, hence the activity check.
			String count = data.sentResults.getDestinationCount();
			if (null != count && !count.equals("1") && getActivity() != null) {
				holder.enable_counts.setText( getString(R.string.txid_scan_sent_result_dest_count)
						+ String.valueOf(Integer.valueOf(count).intValue()-1));
				holder.unenable_counts.setText( getString(R.string.txid_scan_sent_result_dest_count)
						+ String.valueOf(Integer.valueOf(count).intValue()-1));
			} else {
				holder.enable_counts.setText("");
				holder.unenable_counts.setText("");
			}

			holder.unenable_txt_dest.setText(
					StringUtils.getUnwrappedString(data.sentResults.getDestination()));

			holder.unenable_txt_user.setText(
					StringUtils.getUnwrappedString(data.sentResults.getUserName()));

			holder.unenable_txt_file_name.setText(
					StringUtils.getUnwrappedString(data.sentResults.getFileName()));

			// set service icon
			String mode = data.sentResults.getMode();
			Boolean enc = data.sentResults.getMailEncrypt();
			if (null != mode) {
				if (mode.equals("folder")) {
					holder.enable_icon_service.setImageDrawable(ImageResource.getImageDrawable(
							holder.enable_icon_service, getResources(), R.raw.icon_service_folder ));

					holder.unenable_icon_service.setImageDrawable(ImageResource.getImageDrawable(
							holder.unenable_icon_service, getResources(), R.raw.icon_service_folder ));
				} else if (mode.equals("mail")) {
					if(null != enc && enc) {
						holder.enable_icon_service.setImageDrawable( ImageResource.getImageDrawable(
								holder.enable_icon_service, getResources(), R.raw.icon_service_mailsecure ));

						holder.unenable_icon_service.setImageDrawable( ImageResource.getImageDrawable(
								holder.unenable_icon_service, getResources(), R.raw.icon_service_mailsecure ));
					} else {
						holder.enable_icon_service.setImageDrawable( ImageResource.getImageDrawable(
								holder.enable_icon_service, getResources(), R.raw.icon_service_mail ));

						holder.unenable_icon_service.setImageDrawable( ImageResource.getImageDrawable(
								holder.unenable_icon_service, getResources(), R.raw.icon_service_mail ));
					}
				} else {
					holder.enable_icon_service.setImageDrawable(ImageResource.getImageDrawable(
							holder.enable_icon_service, getResources(), R.raw.icon_service_folder ));

					holder.unenable_icon_service.setImageDrawable(ImageResource.getImageDrawable(
							holder.unenable_icon_service, getResources(), R.raw.icon_service_folder ));
				}
			}

			// 初期化
			holder.enable_txt_result_detail.setText("");
			holder.unenable_txt_result_detail.setText("");

			// 状態詳細の表示指定
			if(data.cancelFlag) {
				// A locally canceled row shows the canceled label and no reason, whatever the
				// server result says.
				Integer result = mResultType.get(CANCELED);
				if(result != null) {
					holder.enable_txt_result.setText(result.intValue());
					holder.unenable_txt_result.setText(result.intValue());
				}
			} else {
				// A result string with no mapping leaves the label as it was.
				Integer result = mResultType.get(data.sentResults.getResult());
				if(result != null) {
					holder.enable_txt_result.setText(result.intValue());
					holder.unenable_txt_result.setText(result.intValue());
				}
				Integer detail = mResultTypeDetail.get(data.sentResults.getResult());
				if(detail != null && detail.intValue() != -1) {
					holder.enable_txt_result_detail.setText(detail.intValue());
					holder.unenable_txt_result_detail.setText(detail.intValue());
				}
			}

			// The selection is shown through the selected state of the background image in the
			// enabled layout only.
			if(mSelectDataList.contains(data)) {
				holder.enable_img_back.setSelected(true);
			} else {
				holder.enable_img_back.setSelected(false);
			}

			// Both layouts are filled above, and isEnable decides which one is visible.
			if(data.isEnable) {
				holder.enable_layout.setVisibility(View.VISIBLE);
				holder.unenable_layout.setVisibility(View.GONE);
			} else {
				holder.enable_layout.setVisibility(View.GONE);
				holder.unenable_layout.setVisibility(View.VISIBLE);
			}

			// Also enables or disables the row view itself to match the row.
			setSentResultKeyAvailability(convertView, data.isEnable);
			return convertView;
		}
	}

	private void setSentResultKeyAvailability(View v, boolean isAvailable) {
		// Views that are not visible are left untouched.
		if (v == null || v.getVisibility() == View.INVISIBLE
			|| v.getVisibility() == View.GONE
		) {
			return;
		}
		// Pressed state is cleared before disabling, so a row that is being disabled is not left
		// drawn as pressed.
		if(v.isPressed() && !isAvailable) {
			v.setPressed(false);
		}
		v.setEnabled(isAvailable);
	}

	private class ViewHolder {
		/**
		 * Views of the layout shown when the row can be selected.
		 */
		RelativeLayout enable_layout;
		ImageView enable_img_back;
		TextView enable_txt_date;
		TextView enable_txt_time;
		TextView enable_txt_dest;
		TextView enable_txt_user;
		TextView enable_txt_result;
		TextView enable_txt_result_detail;
		ImageView enable_icon_service;
		TextView	enable_txt_file_name;
		TextView	enable_counts;

		/**
		 * The same views in the layout shown when the row cannot be selected.
		 */
		RelativeLayout unenable_layout;
		TextView unenable_txt_date;
		TextView unenable_txt_time;
		TextView unenable_txt_dest;
		TextView unenable_txt_user;
		TextView unenable_txt_result;
		TextView unenable_txt_result_detail;
		ImageView unenable_icon_service;
		TextView unenable_txt_file_name;
		TextView unenable_counts;
	}

	private void insertUiData(List<GetSentResultsResponseBody.SentResults> sentResultsList) {
		// Sorts the caller's list in place and appends rows; it never clears the adapter, so the
		// caller does that first.
		Collections.sort(sentResultsList, new SentResultsComparator());

		for (GetSentResultsResponseBody.SentResults sentResults: sentResultsList) {
			UiData data = new UiData(sentResults);

			String result = sentResults.getResult();

			// 送信待の場合のみ選択できる
			if(WAITING.equals(result) || WAITING_SEND_ERROR.equals(result)
					|| WAITING_CONNECT_ERROR.equals(result)) {
				data.isEnable = true;
			}

			// 送信キャンセルの操作権が無い場合は選択できない
			if(data.isEnable) {
				// Authority false disables the row; null leaves it enabled.
				Boolean opeAuth = sentResults.getOperationAuthority();
				if (opeAuth != null && !opeAuth) {
					data.isEnable = opeAuth;
				}
			}

			mAdapter.add(data);
		}
	}

	/**
	 * Orders newest first: a later time compares as -1, so it sorts ahead. Entries whose time is
	 * missing or fails to parse sort after the rest.
	 */
	private class SentResultsComparator implements Comparator<GetSentResultsResponseBody.SentResults> {
		@Override
		public int compare(GetSentResultsResponseBody.SentResults lhs, GetSentResultsResponseBody.SentResults rhs) {
			// The default of 1 covers lhs being earlier, which places lhs after rhs.
			int order = 1;
			Calendar calendar1 = Calendar.getInstance();
			Calendar calendar2 = Calendar.getInstance();
			Date date1 = parseTime(lhs.getTime());
			Date date2 = parseTime(rhs.getTime());
			if (date1 == null || date2 == null) {
				// For example, lhs missing and rhs valid gives 1 - 0 = 1, so lhs goes after; when
				// both are missing the result is 0.
				return (date1 == null ? 1 : 0) - (date2 == null ? 1 : 0);
			}
			calendar1.setTime(date1);
			calendar2.setTime(date2);
			// Compares the two instants in milliseconds. lhs at 10:05 and rhs at 09:00 gives check
			// > 0, so order is -1 and lhs sorts first.
			int check = calendar1.compareTo(calendar2);
			if (check > 0) {
				order = -1;
			} else if (check == 0) {
				order = 0;
			}
			return order;
		}

		private Date parseTime(String time) {
			if (time == null) {
				return null;
			}
			try {
				// ParseException is caught and returned as null, so bad times sort as missing.
				return RFC_FORMAT.parse(time);
			} catch (ParseException e) {
				return null;
			}
		}
	}

	private class UiData {
		/**
		 * Set only after a successful cancel; getView then shows the canceled label.
		 */
		private boolean cancelFlag = false;
		/**
		 * true only for waiting results where operation authority is not false; decides whether
		 * clicks toggle the row and which layout shows.
		 */
		private boolean isEnable = false;
		private GetSentResultsResponseBody.SentResults  sentResults;

		public UiData(GetSentResultsResponseBody.SentResults results) {
			sentResults = results;
		}
	}

	@Override
	protected GenericId[] getActions() {
		// The event ids this fragment receives; each has a receiver in mScanUIEventMap.
		return new GenericId[]{
				ScanUIEventId.UIEVENT_START_SENT_RESULT,
				ScanUIEventId.UIEVENT_CANCEL_SENT_RESULT,
				ScanUIEventId.UIEVENT_NOTIFY_GET_SENT_RESULT};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId action) {
		// Returns null for any id that has no entry in the map.
		return mScanUIEventMap.get(action);
	}
}
