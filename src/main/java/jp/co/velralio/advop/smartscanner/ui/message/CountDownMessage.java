package jp.co.velralio.advop.smartscanner.ui.message;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;

import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartapp.ui.common.TwoLineFragment;
import jp.co.velralio.advop.smartscanner.R;

public class CountDownMessage {

	final Activity mActivity;
	String mTag;
	/**
	 * Seconds the running timer was started with, or -1 when none runs; guards restarts.
	 */
	long mInitRemain;
	long mRemain;
	CountDownTimer mTimer;
	TwoLineFragment.Setter mSetter;
	final UIManager mUiManager;


	CountDownMessage(UIManager uim, Activity a) {
		mUiManager = uim;
		mActivity = a;
	}

	/**
	 * データ処理。
	 */
	public void create(Bundle data) {
		// Resetting both means any positive value starts a fresh timer, even one equal to an
		// earlier run.
		mRemain = -1;
		mInitRemain = -1;
		mTag = data.getString("ARGS_FEEDBACK_TAG", "");
		long remain = getRemaininTime(data);
		startCountDown(remain);
	}

	/**
	 * データ処理。
	 */
	public void update(Object data) {
		long remain = getRemaininTime(data);
		// A value of 0 or a negative other than -1 reaches startCountDown, which ignores it, so a
		// running timer keeps going.
		if (remain == -1) {
			stopCountDown();
		}
		else {
			startCountDown(remain);
		}
	}
	/**
	 * Only a Bundle string parses: "30" gives 30; null, non-Bundle, missing or non-numeric input
	 * gives -1.
	 */
	private long getRemaininTime(Object data) {
		long remain = -1;
		String rr = null;
		if (data != null) {
			if (data instanceof Bundle) {
				rr = ((Bundle) data).getString("ARGS_FEEDBACK_REMAIN");
			}
		}
		if (rr != null) {
			try {
				remain = Integer.parseInt(rr);
			}
			catch (NumberFormatException e) {
				remain = -1;
			}
		}
		return remain;
	}


	/**
	 * 表示設定
	 */
	public void setup(TwoLineFragment.Setter ts, boolean isSadf) {
		if (isSadf) {
			ts.setLineText(0, mActivity.getString(R.string.txid_scmn_2line_set_next_org_within_limit_sadf));
		} else {
			ts.setLineText(0, mActivity.getString(R.string.txid_scmn_2line_set_next_org_within_limit));
		}
		ts.setLineText(1, mActivity.getString(R.string.txid_scan_m_scan_sadf_ctdn_wait_unit));
		ts.setLineText(2, mActivity.getString(R.string.txid_scmn_2line_press_finish_scan));
		ts.setFlip(true, false);
		// Kept for onTick; ticks before setup skip the text and leave mRemain unchanged, so the
		// next tick after setup repaints.
		mSetter = ts;
	}

	/**
	 * 終了処理
	 */
	public void destroy() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mSetter = null;
	}

	/**
	 * カウントダウンスタートメイン
	 * @param remain
	 */
	private void startCountDown(long remain) {
		// The same value as the running timer is ignored, so repeated updates do not restart it.
		if ((remain > 0) && (remain != mInitRemain)) {
			stopCountDown();

			mInitRemain = remain;
			// Runs remain seconds, ticking every 200 ms so the shown second changes promptly.
			mTimer = new CountDownTimer((remain * 1000), 200) {
				@Override
				public void onFinish() {
					// Cleared so a later update with the same value can start again.
					mInitRemain = -1;
					ParamSet data = new ParamSet();
					data.put("FRAGMENT_TAG", mTag);
					mUiManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_CLOSE_DROPDOWN, data));
				}

				@Override
				public void onTick(long millisUntilFinished) {
					// Rounds up: 4001 ms left shows 5, exactly 4000 shows 4.
					long sec = (millisUntilFinished + 999) / 1000;
					if ((mRemain != sec) && (mSetter != null)) {
						String caption = mActivity.getResources().getString(R.string.txid_scan_m_scan_sadf_ctdn_wait_unit);
						mSetter.setLineText(1, caption + sec);
						mRemain = sec;
					}
				}
			};
			mTimer.start();
		}
	}


	/**
	 * カウントダウンストップ
	 */
	private void stopCountDown() {
		mInitRemain = -1;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

}
