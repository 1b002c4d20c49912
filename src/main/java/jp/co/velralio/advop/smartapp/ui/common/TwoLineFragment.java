/*
 * Shows a drop-down message panel of up to four text lines with no button, one button or two
 * buttons, all configured through an arguments Bundle that the nested Builder fills. onCreateView
 * inflates the layout and points every clickable view at onClick. setup() turns text resources
 * into the three layout variants through Setter, and an optional create event hands that Setter to
 * listeners. Button, close and mini taps become UI events sent through getUIManager(), so closing
 * and hiding are decided by the receivers of those events. An absolute deadline stored by build()
 * drives a Handler timeout, and onStart/onStop raise and reset the application status while the
 * panel is shown.
 */
package jp.co.velralio.advop.smartapp.ui.common;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.application.SmartAppApplication;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;

/**
 * 2行メッセージの共通表示処理Fragment
 *
 */
public class TwoLineFragment extends SmartAppFragment implements View.OnClickListener {

	/** 表示タイプ : 1ボタン */
	public static final int	TWO_LINE_TYPE_ONE_BUTTON = 0;

	/** 表示タイプ : 2ボタン */
	public static final int	TWO_LINE_TYPE_TWO_BUTTON = 1;

	/** フィードバック追加位置( 先頭)	*/
	public static final int	FEEDBACK_TYPE_ADD_TOP = 0;

	/** フィードバック追加位置( 末尾)	*/
	public static final int	FEEDBACK_TYPE_ADD_LAST = 1;

	/** ログタグ */
	public static final String TAG = "2LINE";

	/** Ctor : メッセージテキストリソースID */
	private static final String ARGS_TEXT_TEXTID = "MESSAGE_TEXTID";
	/** Ctor : メッセージテキストパラメータ */
	private static final String ARGS_TEXT_PARAMS = "MESSAGE_PARAMS";
	/** Ctor : ボタンテキストリソースID */
	private static final String ARGS_BUTTON_TEXTID = "BUTTON_TEXTID";
	/** Ctor : ボタン押下で送信するイベントid */
	private static final String ARGS_BUTTON_EVENTID = "BUTTON_EVENTID";
	/** Ctor : ボタン押下で2行をクローズするかのフラグ */
	private static final String ARGS_BUTTON_ISCLOSE = "BUTTON_ISCLOSE";
	/** Ctor : ボタン押下後、処理を中断するかのフラグ */
	private static final String ARGS_BUTTON_NOT_ACTION = "BUTTON_NOT_ACTION";
	/** Ctor : 2ボタン目テキストリソースID */
	private static final String ARGS_TWO_BUTTON_TEXTID = "TWO_BUTTON_TEXTID";
	/** Ctor : 2ボタン目押下で送信するイベントid */
	private static final String ARGS_TWO_BUTTON_EVENTID = "TWO_BUTTON_EVENTID";
	/** Ctor : 2ボタン目押下で2行をクローズするかのフラグ */
	private static final String ARGS_TWO_BUTTON_ISCLOSE = "TWO_BUTTON_ISCLOSE";
	/** Ctor : 2ボタン目押下後、処理を中断するかのフラグ */
	private static final String ARGS_TWO_BUTTON_NOT_ACTION = "TWO_BUTTON_NOT_ACTION";
	/** Ctor : 2ボタンModeか、1ボタンMode(Button)か、Button無いMode */
	private static final String ARGS_TWO_LINE_TYPE = "TWO_LINE_TYPE";
	/** Ctor : タッチ時に送信するイベントid */
	private static final String ARGS_TOUCH_EVENTID = "TOUCH_EVENTID";
	/** Ctor : タッチで2行をクローズするかのフラグ */
	private static final String ARGS_TOUCH_ISCLOSE = "TOUCH_ISCLOSE";
	/** BUNDLE引数名：2行の表示を復帰させるかどうかのフラグ */
	private static final String ARGS_RESTORE_DIALOG = "RESTORE";

	/** Ctor : 2行表示中のAppStatus(State) 引数名 */
	private static final String ARGS_APPSTAT_STATE = "APPSTAT_STATE";
	/** Ctor : 2行表示中のAppStatus(メッセージ) 引数名 */
	private static final String ARGS_APPSTAT_ERR_MESSAGE = "APPSTAT_ERR_MESSAGE";

	/** Ctor : ボタン押下時EventBundleの引数名 */
	private static final String ARGS_EVENT_PARAMS = "EVENT_PARAMS";
	/** Ctor : 2行表示時のEventID引数名 */
	private static final String ARGS_CREATE_2LINE_EVENTID = "CREATE_2LINE_EVENTID";
	/** 2行表示時のブザー再生の引数名 */
	private static final String ARGS_OPEN_BUZZER = "OPEN_BUZZER";
	/** ダイアログクローズ時間の引数名 */
	private static final String ARGS_CLOSE_TIME = "CLOSE_TIME";

	/** Saved Started */
	private static final String SAVED_STARTED = "mStarted";

	/** タッチ可能かどうか */
	private boolean mIsTouchable = true;
	/** タッチロックタイムアウト */
	private static long TOUCH_LOCK_TIMEOUT = 700L;
	/** タッチロック解除時刻（ミリ秒） */
	private long mTouchLockTime = 0L;

	/**
	 * タイムアウトクローズ用ハンドラ
	 */
	private Handler mHandler;

	/** start済み */
	private boolean mStarted = false;

	/**
	 * The deadline is an absolute uptimeMillis value fixed when build() ran, so a re-attached
	 * fragment keeps its original deadline. A missing key reads 0 and schedules nothing.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle bundle = getArguments();
		if (bundle != null) {
			long deadline = bundle.getLong(ARGS_CLOSE_TIME);
			// A Handler is used only when more than 1000 ms remain. For example, with deadline =
			// now+5000 the close is posted for that time, while with deadline = now+600 or a
			// deadline already past, closeSelf(true) runs at once.
			if (deadline > SystemClock.uptimeMillis() + 1000) {
				mHandler = new Handler();
				// まだ時間に余裕があるのでメッセージでタイムアウト処理を送る
				mHandler.postAtTime(mTimeout, deadline);
			} else if (deadline > 0L) {
				// 時間をすでに過ぎているのでそのまま即時タイムアウト処理
				closeSelf(true);
			}
		}

	}

	@Override
	public void onDetach() {
		// mHandler is non-null only when onAttach scheduled a timeout; removing it stops closeSelf
		// from firing after detach.
		if (mHandler != null) {
			mHandler.removeCallbacks(mTimeout);
			mHandler = null;
		}
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mStarted is restored from saved state so that a recreated instance does not replay the
		// opening buzzer in onStart.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// レイアウトファイルを元にViewオブジェクトを生成
		View v = inflater.inflate(R.layout.smartapp_2linemsg, container, false);
		// ビューイベント制御
		v.setClickable(false);

		// アクションボタン
		View v_btn = v.findViewById(R.id.msg_action_button);
		// All five clickable views share this fragment as their listener, and onClick tells them
		// apart by view id.
		v_btn.setOnClickListener(this);
		View v_btn_f = v.findViewById(R.id.msg_action_first_button);
		v_btn_f.setOnClickListener(this);

		// 2ボタン目
		View v_two_btn = v.findViewById(R.id.msg_action_two_button);
		v_two_btn.setOnClickListener(this);

		View v_close = v.findViewById(R.id.msg_close_button);
		v_close.setOnClickListener(this);

		View v_mini = v.findViewById(R.id.msg_2line_mini);
		v_mini.setOnClickListener(this);

		// Bundleがあれば表示を設定
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			// Viewのセットアップ
			Setter setter = new Setter(v);
			// setup expects the layout to contain the three root variants and the mini view;
			// findViewById results are used without null checks.
			setup(setter, bundle, v, inflater);

			// 作成イベント送信
			Enum<?> evt = (Enum<?>) bundle.getSerializable(ARGS_CREATE_2LINE_EVENTID);
			// The create event is sent only when the stored enum implements GenericId. Listeners
			// receive this fragment, the Setter (so they can change lines or start flipping later)
			// and the event-parameter bundle.
			if (evt instanceof GenericId) {
				ParamSet extras = new ParamSet();
				extras.put("FRAGMENT", this);
				extras.put("2LINE", setter);
				extras.put("PARAM_BUNDLE", bundle.getBundle(ARGS_EVENT_PARAMS));
				getUIManager().sendUIEvent(new UIEvent(getActivity(), (GenericId) evt, extras));
			}
		}
		return v;
	}


	/**
	 * 2行表示のセットアップ処理
	 * @param setter Setter I/F
	 * @param bundle 2行メッセージ用exras
	 * @param v Fragment View
	 * @param inflater Activity Inflater
	 */
	private void setup(final Setter setter, final Bundle bundle, View v, LayoutInflater inflater)
	{
		// テキストを設定
		if (bundle.containsKey(ARGS_TEXT_TEXTID))
		{
			// Each resource id becomes one line. The resolved texts are joined with "\n", and any
			// "_$_" inside a resource is then also turned into a line break. For example,
			// "Foo_$_Bar" and "Baz" become "Foo\nBar\nBaz", which is three lines.
			int[] textids = bundle.getIntArray(ARGS_TEXT_TEXTID);

			if (textids != null)
			{
				CharSequence[] array = new CharSequence[textids.length];
				for (int i = 0; i < textids.length; ++i) {
					array[i] = getResources().getText(textids[i]);
				}

				String txt = TextUtils.join("\n", array);
				if (!TextUtils.isEmpty(txt))
				{
					txt = txt.replace("_$_", "\n");
					// params
					String[] params = bundle.getStringArray(ARGS_TEXT_PARAMS);
					// Formatting runs after joining, so format specifiers across all lines use the
					// params in order. Builder stores an empty array when no params are given,
					// which skips format and leaves a literal % untouched.
					if (params != null && params.length > 0)
					{
						txt = String.format(txt, (Object[]) params);
					}
					setter.setText(txt);
				}
			}
		}
		else
		{
			// With no text key all four lines are cleared. If the key is present but the array is
			// null or the text is empty, the lines keep whatever the layout holds.
			setter.setText("");
		}

		// ボタンテキスト表示を設定
		CharSequence btntxt = "";
		// btntxt stays empty when the key is missing or the id is 0. An empty text later selects
		// the buttonless layout.
		if (bundle.containsKey(ARGS_BUTTON_TEXTID))
		{
			int btnid = bundle.getInt(ARGS_BUTTON_TEXTID);
			if (btnid != 0)
			{
				btntxt = getResources().getText(btnid);
			}
		}
		setter.setButton(btntxt);

		CharSequence twiBtn = "";
		if (bundle.containsKey(ARGS_TWO_BUTTON_TEXTID))
		{
			int btnid = bundle.getInt(ARGS_TWO_BUTTON_TEXTID);
			if (btnid != 0)
			{
				twiBtn = getResources().getText(btnid);
			}
		}
		// The first button of the two-button layout reuses the single-button text. Either button
		// whose text is empty gets hidden.
		setter.setTwoButton(btntxt, twiBtn);

		// 表示タイプに応じてビューを切り替え
		final View v_btn = v.findViewById(R.id.msg_button_view);
		final View v_buttonless = v.findViewById(R.id.msg_buttonless_view);
		final View v_two_btn = v.findViewById(R.id.msg_two_button_view);
		final View v_mini = v.findViewById(R.id.msg_mini_view);
		v_mini.setVisibility(View.GONE);
		// The two-button type wins whatever the texts are. Otherwise an empty button text gives
		// the buttonless view and any other text gives the single-button view. The type defaults
		// to one-button, and the mini view always starts hidden.
		if (bundle.getInt(ARGS_TWO_LINE_TYPE, TWO_LINE_TYPE_ONE_BUTTON) == TWO_LINE_TYPE_TWO_BUTTON) {
			v_btn.setVisibility(View.GONE);
			v_buttonless.setVisibility(View.GONE);
			v_two_btn.setVisibility(View.VISIBLE);
		} else if (TextUtils.isEmpty(btntxt)) {
			v_btn.setVisibility(View.GONE);
			v_buttonless.setVisibility(View.VISIBLE);
			v_two_btn.setVisibility(View.GONE);
		} else {
			v_btn.setVisibility(View.VISIBLE);
			v_buttonless.setVisibility(View.GONE);
			v_two_btn.setVisibility(View.GONE);
		}
	}


	@Override
	public void onStart() {
		super.onStart();

		// 表示設定
		Bundle bundle = getArguments();
		if (bundle != null){
			// 音を鳴らす
			if (!mStarted && bundle.containsKey(ARGS_OPEN_BUZZER)) {
				int buzz = bundle.getInt(ARGS_OPEN_BUZZER, 0);
				Buzzer.play(buzz);
			}
			int state = bundle.getInt(ARGS_APPSTAT_STATE, SmartAppApplication.STAT_NORMAL);
			int msg = bundle.getInt(ARGS_APPSTAT_ERR_MESSAGE, 0);
			// The status is set only when the state is non-normal and a message id is given. It is
			// keyed by the hosting activity's class name.
			if (state != SmartAppApplication.STAT_NORMAL && msg != 0) {
				getUIManager().getSmartAppApplication().setAppStat(getActivity().getComponentName().getClassName()
										, state, msg, SmartAppApplication.TYPE_JOB);
			}
		}
		mStarted = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// アプリステータスを戻す
		Bundle bundle = getArguments();
		if (bundle != null){
			// The status is reset whenever a non-normal state was configured, even when msg was 0
			// and onStart therefore never set it.
			int appstate = bundle.getInt(ARGS_APPSTAT_STATE, SmartAppApplication.STAT_NORMAL);
			if (appstate != SmartAppApplication.STAT_NORMAL) {
				getUIManager().getSmartAppApplication().setAppStat(getActivity().getComponentName().getClassName()
										, SmartAppApplication.STAT_NORMAL, SmartAppApplication.NO_RES_ID, SmartAppApplication.TYPE_NOT_JOB);
			}
		}
	}

	/**
	 *	2行メッセージのビューセッター
	 *
	 */
	public static class Setter {

		/** ルートビュー */
		private final View mView;

		/**
		 * Ctor
		 * @param v Fragment Root View
		 */
		public Setter(View v) { mView =v; }

		/** 1～4行対応 */
		public void setText(CharSequence txt)
		{
			String[] list = TextUtils.split(String.valueOf(txt), "\n");
			for( int i = 0; i < 4; ++i )
			{
				if( i < list.length ){
					setLineText( i, list[i] );
				}else{
					setLineText( i, null );
				}
			}
		}

		public void setLineText(int line, CharSequence txt)
		{
			// The same text goes into all three layout variants, so switching visibility keeps the
			// message. line is 0-based and must be 0 to 3, or indexing ids throws.
			View[] roots = {
					mView.findViewById(R.id.msg_button_view),
					mView.findViewById(R.id.msg_buttonless_view),
					mView.findViewById(R.id.msg_two_button_view)
			};
			int[] ids = {R.id.msg_line1_textview, R.id.msg_line2_textview,R.id.msg_line3_textview, R.id.msg_line4_textview};
			for (View v : roots) {
				TextView tv = (TextView) v.findViewById(ids[line]);
				tv.setText(txt);
			}
		}

		public void setButton(CharSequence txt)
		{
			Button btn = (Button) mView.findViewById(R.id.msg_action_button);
			btn.setText(txt);
		}

		/**
		 * Buttons are only ever hidden here, never made visible again, so a later call with
		 * non-empty text leaves an already hidden button gone.
		 */
		public void setTwoButton(CharSequence txt1, CharSequence txt2) {
			Button btn = (Button) mView.findViewById(R.id.msg_action_first_button);
			btn.setText(txt1);
			if (TextUtils.isEmpty(txt1)){ btn.setVisibility(View.GONE); }
			btn = (Button) mView.findViewById(R.id.msg_action_two_button);
			btn.setText(txt2);
			if (TextUtils.isEmpty(txt2)){ btn.setVisibility(View.GONE); }
		}

		public void setFlip(boolean flip1, boolean flip2)
		{
			ViewFlipper vf1 = (ViewFlipper) mView.findViewById(R.id.msg_line1_flipper);
			ViewFlipper vf2 = (ViewFlipper) mView.findViewById(R.id.msg_line2_flipper);
			if ( flip1 ) {
				vf1.setInAnimation(AnimationUtils.loadAnimation(mView.getContext(), R.anim.alpha_open_enter_250));
				vf1.setOutAnimation(AnimationUtils.loadAnimation(mView.getContext(), R.anim.alpha_close_exit_250));
				vf1.setFlipInterval( 3500 );
				vf1.startFlipping();
			} else {
				vf1.clearAnimation();
				vf1.stopFlipping();
			}

			if ( flip2 ) {
				vf2.setInAnimation(AnimationUtils.loadAnimation(mView.getContext(), R.anim.alpha_open_enter_250));
				vf2.setOutAnimation(AnimationUtils.loadAnimation(mView.getContext(), R.anim.alpha_close_exit_250));
				vf2.setFlipInterval( 3500 );
				vf2.startFlipping();
			} else {
				vf2.clearAnimation();
				vf2.stopFlipping();
			}
		}

	}

	@Override
	public void onClick(View v)
	{
		Bundle bundle = getArguments();
		// Without arguments no button settings exist, so every tap is ignored.
		if (bundle == null){
			return;
		}

		/** アクションボタン押下処理 */
		if(v.getId() == R.id.msg_action_button
				|| v.getId() == R.id.msg_action_first_button)
		{
			// The single button and the first of two buttons share the first button's event, close
			// and not-action settings.
			this.onClickButton((Enum<?>) bundle.getSerializable(ARGS_BUTTON_EVENTID),
					   bundle.getBundle(ARGS_EVENT_PARAMS),
					   bundle.getBoolean(ARGS_BUTTON_ISCLOSE, false),
					   bundle.getBoolean(ARGS_BUTTON_NOT_ACTION, false));
		}
		else if(v.getId() == R.id.msg_action_two_button)
		{
			this.onClickButton((Enum<?>) bundle.getSerializable(ARGS_TWO_BUTTON_EVENTID),
					   bundle.getBundle(ARGS_EVENT_PARAMS),
					   bundle.getBoolean(ARGS_TWO_BUTTON_ISCLOSE, false),
					   bundle.getBoolean(ARGS_TWO_BUTTON_NOT_ACTION, false));
		}
		else if(v.getId() == R.id.msg_close_button)
		{
			// The close button uses the fragment-local 700 ms touch lock to drop repeated taps and
			// also disables UI-manager touch. It then hides the panel rather than closing it.
			if (this.isTouchable() ) {
				setTouchable(false);
				getUIManager().setTouchable(false);
				Logger.d(TAG, "msg_close_btn");
				Buzzer.play();
				// 閉じるには結果と関係ない
				hideSelf();
			}
		}
		else if(v.getId() == R.id.msg_2line_mini)
		{
			// The mini view takes only the local touch lock and asks receivers to restore the
			// drop-down.
			if (this.isTouchable() ) {
				setTouchable(false);
				Buzzer.play();
				ParamSet extra = new ParamSet();
				extra.put("FRAGMENT", this);
				getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_RESTORE_DROPDOWN, extra));
			}
		}
	}

	/**
	 * OnClickイベント処理本体
	 * @param actionId 通知するアクションID
	 * @param actionArg 通知時の引数
	 * @param isAutoClose アクション実行後に自動で閉じるかどうか
	 * @param isEndAuto アクション実行後に自動的にUI処理を終了するかどうか
	 */
	private void onClickButton(Enum<?> actionId, Bundle actionArg, boolean isAutoClose, boolean isEndAuto)
	{
		// The buzzer and the action event come before the close decision, so listeners get the
		// event even when a close is then ignored. isEndAuto=true skips both closing and hiding.
		Buzzer.play();
		// 実行処理（不定ボタン通知）
		if (actionId instanceof GenericId) {
			ParamSet extra = new ParamSet();
			extra.put("FRAGMENT", this);
			extra.put("PARAM_BUNDLE", actionArg);
			getUIManager().sendUIEvent(new UIEvent(getActivity(), (GenericId) actionId, extra));
		}

		// メッセージクローズ。（Destroy)
		if( !isEndAuto )
		{
			if( isAutoClose )
			{
				// UI-manager touchability guards the close. The first tap disables it and closes,
				// and later taps while it is disabled are only logged.
				if (!getUIManager().isTouchable()) {
					Logger.d(TAG, "Ignore Click");
				} else {
					getUIManager().setTouchable(false);
					closeSelf(false);
				}
			}
			else
			{
				// 閉じるには結果と関係ない
				hideSelf();
			}
		}
	}


	/**
	 * 状態に関わらず2行だけを消す、閉じる。
	 * @param bTimeout タイムアウトによるクローズ時に true、通常は false
	 */
	private void closeSelf(boolean bTimeout) {
		// Called with true from the timeout paths, and with false from auto-close buttons and from
		// an unrestored restore-completed event.
		ParamSet extra = new ParamSet();
		extra.put("FRAGMENT", this);
		extra.putBoolean("IS_TIMEOUT", bTimeout);
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, extra));
	}

	/**
	 * 2行表示を隠す
	 */
	private void hideSelf() {
		// Unlike closeSelf, this carries no timeout flag and asks receivers to hide the panel.
		ParamSet extra = new ParamSet();
		extra.put("FRAGMENT", this);
		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_HIDE_DROPDOWN_CONFIRM, extra));
	}

	@Override
	protected GenericId[] getActions() {
		// Only the restore-completed event is subscribed to. getActionReceiver looks up its
		// handler in mUIEventMap, which returns null for any other id.
		return new GenericId[]{UIEventId.UIEVENT_RESTORE_COMPLETED};
	}

	@Override
	protected UIEventReceiver getActionReceiver(GenericId actionId) {
		return mUIEventMap.get(actionId);
	}
	/**
	 * Filled by an instance initializer of an anonymous EnumMap subclass. Once restoring finishes,
	 * the handler closes this fragment unless it was built with setRestoreDialog(true).
	 */
	private Map<UIEventId, UIEventReceiver> mUIEventMap = new EnumMap<UIEventId, UIEventReceiver>(UIEventId.class) {{
		put(UIEventId.UIEVENT_RESTORE_COMPLETED, new UIEventReceiver() {
			@Override
			public void onReceiveUIEvent(UIEvent event) {
				Bundle bundle = getArguments();
				if (bundle == null || !bundle.getBoolean(ARGS_RESTORE_DIALOG, false)) {
					// 復帰対象でない場合クローズをかける。
					closeSelf(false);
				}
			}
		});
	}};

	/**
	 * タッチロックの設定処理
	 * @param bTouchable タッチ可能にするときにtrue、ロックするときにfalse
	 */
	private void setTouchable(boolean bTouchable) {
		mIsTouchable = bTouchable;
		// Locking stores an unlock time that isTouchable checks lazily. For example, a lock at
		// uptime 10000 ignores taps through 10700 and accepts one at 10701.
		if (!bTouchable) {
			// ロック解除時刻を設定
			mTouchLockTime = SystemClock.uptimeMillis() + TOUCH_LOCK_TIMEOUT;
		} else {
			mTouchLockTime = 0L;
		}
	}
	/**
	 * タッチ可能かどうか
	 * @return true:タッチOK, false:タッチ不能
	 */
	private boolean isTouchable() {
		if (!mIsTouchable) {
			// ロック中の場合タイムアウトを調べて解除する
			long now = SystemClock.uptimeMillis();
			if (now > mTouchLockTime) {
				mIsTouchable = true;
			}
		}
		return mIsTouchable;
	}
	/**
	 * タイムアウト後呼び出されるRunnable
	 */
	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			// Posted by onAttach at the deadline; it closes with the timeout flag set.
			closeSelf(true);
		}
	};

	/**
	 * 2行表示ダイアログのビルダー
	 */
	public static class Builder {
		/** params */
		Bundle mParams = new Bundle();

		/** タイムアウトまでの時間長さ(ミリ秒) */
		long mTimeout = 0;

		/**
		 *
		 * @param isRestore　dropDown復元フラグ
		 * @return this object
		 */
		public Builder setRestoreDialog(boolean isRestore) {
			mParams.putBoolean(ARGS_RESTORE_DIALOG, isRestore);
			return this;
		}

		/**
		 * オープン時ブザー再生ID設定
		 * @param isBuzzer ID
		 * @return this object
		 */
		public Builder setOpenBuzzer(int isBuzzer) {
			// The value is passed to Buzzer.play on first start; even 0 is passed once the key is
			// present.
			mParams.putInt(ARGS_OPEN_BUZZER, isBuzzer);
			return this;
		}

		/**
		 * タイムアウトを設定
		 * @param timeout タイムアウトまでの時間長さ(ミリ秒)
		 * @return this object
		 */
		public Builder setTimeout(long timeout) {
			// Only stored here. build() turns it into an absolute deadline, so the countdown
			// starts at build() rather than at display, and 0 or a negative value means no
			// timeout.
			mTimeout = timeout;
			return this;
		}

		/**
		 * アクション実行時に引数にセットされるbundle
		 * @param params bundle
		 * @return this object
		 */
		public Builder setEventParams(Bundle params) {
			mParams.putBundle(ARGS_EVENT_PARAMS, params);
			return this;
		}

		/**
		 * 1行のみ設定
		 * @param textResId StringID
		 * @param textParams StringParamList
		 * @return this object
		 */
		public Builder setText(int textResId, String... textParams) {
			// This replaces any earlier text. Calling with no params stores an empty array, which
			// skips formatting.
			mParams.putIntArray(ARGS_TEXT_TEXTID, new int[]{textResId});
			mParams.putStringArray(ARGS_TEXT_PARAMS, textParams);
			return this;
		}

		/**
		 * 4行まで指定可能
		 * @param textResIds int[] StringID
		 * @param textParams StringParamList
		 * @return this object
		 */
		public Builder setText(int[] textResIds, String... textParams) {
			// More than four ids are accepted, but Setter shows only the first four resulting
			// lines.
			mParams.putIntArray(ARGS_TEXT_TEXTID, textResIds);
			mParams.putStringArray(ARGS_TEXT_PARAMS, textParams);
			return this;
		}

		/**
		 * ボタンをクリックされた時のイベント等設定
		 * @param btnText StringID
		 * @param eventId UI送信するイベントID
		 * @param isAutoClose 閉じるかのフラグ
		 * @return this object
		 */
		public Builder setButton(int btnText, Enum<?> eventId, boolean isAutoClose) {
			// Any earlier not-action flag is kept; if none was set, onClick reads it as false.
			mParams.putInt(ARGS_BUTTON_TEXTID, btnText);
			mParams.putSerializable(ARGS_BUTTON_EVENTID, eventId);
			mParams.putBoolean(ARGS_BUTTON_ISCLOSE, isAutoClose);
			return this;
		}

		/**
		* ボタンをクリックされた時のイベント等設定（処理を切るフラグ付き）
		* @param btnText StringID
		* @param eventId UI送信するイベントID
		* @param isAutoClose 閉じるかのフラグ
		* @param isEndAuto 処理を中断するかのフラグ
		* @return this object
		*/
		public Builder setButton(int btnText, Enum<?> eventId, boolean isAutoClose, boolean isEndAuto) {
			mParams.putInt(ARGS_BUTTON_TEXTID, btnText);
			mParams.putSerializable(ARGS_BUTTON_EVENTID, eventId);
			mParams.putBoolean(ARGS_BUTTON_ISCLOSE, isAutoClose);
			mParams.putBoolean(ARGS_BUTTON_NOT_ACTION, isEndAuto);
			return this;
		}
		/**
		 * Two Buttonをクリックされた時のイベント等設定
		 * @param btnText StringID
		 * @param eventId UI送信するイベントID
		 * @param isAutoClose 閉じるかのフラグ
		 * @return this object
		 */
		public Builder setTwoButton(int btnText, Enum<?> eventId, boolean isAutoClose) {
			// These values are shown only with setTwoLineType(TWO_LINE_TYPE_TWO_BUTTON). There is
			// no not-action variant, so that flag reads false.
			mParams.putInt(ARGS_TWO_BUTTON_TEXTID, btnText);
			mParams.putSerializable(ARGS_TWO_BUTTON_EVENTID, eventId);
			mParams.putBoolean(ARGS_TWO_BUTTON_ISCLOSE, isAutoClose);
			return this;
		}

		/**
		 * タッチ時のイベント等設定（何も設定しない）
		 * @param eventId UI送信するイベントID
		 * @param isAutoClose 閉じるかのフラグ
		 * @return this object
		 */
		public Builder setTouch( Enum<?> eventId, boolean isAutoClose) { return this;}

		/**
		 * オープン時イベントID設定
		 * @param eventId イベントID
		 * @return this object
		 */
		public Builder setCreateEvent(Enum<?> eventId){
			// Only enums implementing GenericId are actually sent when the view is created.
			mParams.putSerializable(ARGS_CREATE_2LINE_EVENTID, eventId);
			return this;
		}
		/**
		 * エラーステータス設定（2行表示中に失敗）
		 * @param errState エラーState (STAT_XXXX)
		 * @param errMsg エラーメッセージ
		 * @return this object
		 */
		public Builder setAppState(int errState, int errMsg) {
			// onStart sets the status only when errState is non-normal and errMsg is non-zero.
			mParams.putInt(ARGS_APPSTAT_STATE, errState);
			mParams.putInt(ARGS_APPSTAT_ERR_MESSAGE, errMsg);
			return this;
		}

		/**
		 * 二行表示タイプ設定
		 * @param twoLineType 表示タイプ（TWO_LINE_TYPE_XXXX)
		 * @return this object
		 */
		public Builder setTwoLineType(int twoLineType) {
			mParams.putInt(ARGS_TWO_LINE_TYPE, twoLineType);
			return this;
		}

		/**
		 * 2行表示Fragmentを作成する。
		 * @return Fragment
		 */
		public Fragment build() {
			// For example, a timeout of 3000 built at uptime 50000 stores 53000. Attaching at
			// 51000 schedules the close, and attaching at 52500 closes at once because no more
			// than 1000 ms remain.
			if (mTimeout > 0) {
				mParams.putLong(ARGS_CLOSE_TIME, SystemClock.uptimeMillis() + mTimeout);
			}
			Fragment f = new TwoLineFragment();
			f.setArguments(mParams);

			return f;
		}
	}
}
