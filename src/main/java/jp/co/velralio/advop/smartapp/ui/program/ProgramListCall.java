/*
 * Shows a popup grid of program slots from 1 to the manager's maximum, where a tap either calls
 * the program or registers it as a home icon, depending on the call mode. entry inflates the list
 * and fades the parent in; exit removes the list and fades the parent out, and the end of either
 * animation turns touch back on. Each cell shows the program number, name and icon, and only cells
 * for existing programs accept taps. update redraws the grid and closes all screens once the
 * params carry "registHomeIcon".
 */
package jp.co.velralio.advop.smartapp.ui.program;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;

public class ProgramListCall implements Screen, Animation.AnimationListener {

	private static final String TAG = "SS:PR:PrgLstCall";
	private ArrayAdapter<Integer> mAdapter;
	private ScreenManager mScreenManager;
	/**
	 * Set through setCallMode before the user taps; the cell click handler branches on it.
	 */
	private ScreenManager.CallMode mCallMode;
	private ViewGroup mParent;
	private View mCallView;
	private Animation mEntryAnimation;
	private Animation mExitAnimation;

	@Override
	public ScreenManager.ScreenId getId() {
		return ScreenManager.ScreenId.PROGRAMLIST_CALL;
	}

	/** 画面表示時の処理 */
	@Override
	public void entry() {
		LayoutInflater inflater =
		        (LayoutInflater) mParent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 画面を表示
		mCallView = inflater.inflate(R.layout.program_list, null);

		// The animation runs on the parent, and its end turns touch back on, which the close
		// button relies on.
		mParent.startAnimation(mEntryAnimation);
		mParent.addView(mCallView);

		// 閉じるボタン
		ImageView btn_close = (ImageView) mCallView.findViewById(R.id.program_list_ok_button_base);
		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mScreenManager.isTouchable()) {
					Log.d(TAG, "Ignore click close");
					return;
				}
				// Touch stays off until the exit fade-out ends, so repeated taps cannot close the
				// popup twice.
				mScreenManager.setTouchable(false);
				Buzzer.play();
				mScreenManager.closeScreen(getId());
			}
		});

		// タイトル
		TextView title = (TextView) mCallView.findViewById(R.id.program_list_title);
		title.setText(mCallView.getResources().getString(R.string.txid_scmn_t_call_program));

		// ガイダンス
		TextView guide = (TextView) mCallView.findViewById(R.id.program_list_guidance);
		guide.setText(mCallView.getResources().getString(
		        R.string.txid_scmn_t_chose_program_to_call));

		// プログラム一覧
		ProgramManager manager = mScreenManager.getProgramManager();
		// With no manager, one slot is listed; a maximum of 3 gives [1, 2, 3].
		int max = (manager != null) ? manager.getMaxCount() : 1;

		Integer[] list = new Integer[max];
		for (int i = 0; i < list.length; i++) {
			list[i] = i + 1;
		}

		// Arrays.asList gives a fixed-size list, so this adapter supports no add or remove.
		mAdapter = new ListCallAdapter(mParent.getContext(), Arrays.asList(list));
		GridView gridView = (GridView) mCallView.findViewById(R.id.program_list_gridview);
		gridView.setVerticalFadingEdgeEnabled(true);
		gridView.setAdapter(mAdapter);
		if (mParent.getContext().getResources().getConfiguration().getLayoutDirection() == android.util.LayoutDirection.RTL) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
			        && gridView.getRequestedHorizontalSpacing() > 0) {
				gridView.setHorizontalSpacing(-gridView.getRequestedHorizontalSpacing());
			}
		}
	}

	/** 画面終了時の処理 */
	@Override
	public void exit() {
		// The list view is removed first, then the parent fades out, and touch comes back on when
		// the fade ends.
		mParent.removeView(mCallView);
		mParent.startAnimation(mExitAnimation);
	}

	/** パラメータ更新時の処理 */
	@Override
	public void update(Bundle params) {
		// グリッドの再描画
		mAdapter.notifyDataSetChanged();

		// ホームアイコンの登録が完了している場合、すべての画面を閉じる
		if (params.containsKey("registHomeIcon")) {
			mScreenManager.closeScreen(ScreenManager.ScreenId.ALL);
		}
	}

	/** プログラムの呼び出しかホームアイコンの登録かのモード */
	public void setCallMode(ScreenManager.CallMode callMode) {
		mCallMode = callMode;
	}

	/**
	 * コンストラクタ
	 */
	public ProgramListCall(Fragment fragment, ViewGroup parent) {
		mScreenManager = (ScreenManager) fragment;
		mParent = parent;
		mEntryAnimation =
		        AnimationUtils.loadAnimation(mParent.getContext(), R.anim.program_popup_fadein);
		mExitAnimation =
		        AnimationUtils.loadAnimation(mParent.getContext(), R.anim.program_popup_fadeout);
		// The listener is only attached when loading returned an animation; without one, touch is
		// not re-enabled here.
		if (mEntryAnimation != null)
			mEntryAnimation.setAnimationListener(this);
		if (mExitAnimation != null)
			mExitAnimation.setAnimationListener(this);
	}

	// ===== Animation.AnimationListener methods =============================
	@Override
	public void onAnimationStart(Animation animation) {
		// Nothing to do.
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// Nothing to do.
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (mScreenManager != null) {
			mScreenManager.setTouchable(true);
		}
	}

	/**
	 * プログラムリストを表示するアダプタです。
	 *
	 */
	private class ListCallAdapter extends ArrayAdapter<Integer> {

		/**
		 * コンストラクタ
		 * 
		 * @param context Context
		 * @param objects 番号リスト
		 */
		public ListCallAdapter(Context context, List<Integer> objects) {
			super(context, 0, objects);
		}

		/** リストに表示するViewを生成します。 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				// Inflation and the RTL conversion happen only for new rows; recycled rows already
				// carry them.
				LayoutInflater inflater = (LayoutInflater) mParent.getContext().getSystemService(
				        Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.program_list_item, null);

				// 行レイアウトの変換
				LayoutUtil.changeRtlLayout(convertView.findViewById(R.id.program_name));
				((NoWordWrapTextView) convertView.findViewById(R.id.program_name))
				        .setGravity(Gravity.CENTER_VERTICAL);
			}

			// Captured as final for the listener; each bind replaces the row's listener with one
			// for the current number.
			final int programNo = mAdapter.getItem(position);
			TextView no = (TextView) convertView.findViewById(R.id.program_no);
			ImageView icon = (ImageView) convertView.findViewById(R.id.program_icon);
			NoWordWrapTextView name = (NoWordWrapTextView) convertView.findViewById(R.id.program_name);
			//Key base
			ImageView base = (ImageView) convertView.findViewById(R.id.base);
			base.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disabled rows, which have no existing program, ignore taps.
					if (v.isEnabled()) {
						if (!mScreenManager.isTouchable()) {
							Log.d(TAG, "Ignore click program");
							return;
						}
						// Touch is disabled before acting. In HOME_ICON mode it is re-enabled by a
						// later animation end, for example when update closes all screens, or at
						// once when registration fails.
						mScreenManager.setTouchable(false);
						Log.i(TAG, "clickProgramNo:" + programNo);
						Buzzer.play();

						ProgramManager manager = mScreenManager.getProgramManager();
						if (mCallMode == ScreenManager.CallMode.PROGRAM) {
							// プログラムを呼び出す
							if (manager != null) {
								// In PROGRAM mode the program is called and every screen is
								// closed.
								manager.callProgram(programNo);
							}
							mScreenManager.closeScreen(ScreenManager.ScreenId.ALL);
						} else if (mCallMode == ScreenManager.CallMode.HOME_ICON) {
							// ホームアイコンへ登録
							if (manager != null) {
								try {
									manager.registHomeIcon(programNo);
								} catch (ProgramInfoException e) {
									e.printStackTrace();
									mScreenManager.setTouchable(true);
								}
							}
						}
					}
				}
			});

			// Zero-pads to three digits, so 7 becomes "007"; Locale.ENGLISH keeps the digits in
			// ASCII.
			no.setText(String.valueOf(String.format(Locale.ENGLISH, "%03d", (programNo))));

			ProgramManager.ProgramInfo info = null;
			boolean isProgramExists = false;
			try {
				ProgramManager manager = mScreenManager.getProgramManager();
				if (manager != null) {
					info = manager.getProgramInfo(programNo);
				}
				// No info means an unregistered slot: it shows the unregistered label and its
				// default icon, and stays disabled.
				if (info == null) {
					name.setText(mParent.getResources().getString(
					        R.string.txid_scmn_b_unregisted_program));
					icon.setImageResource(mScreenManager.getDefaultIcon(programNo));
				} else {
					name.setTextWithWrap(info.getName());
					icon.setImageDrawable(info.getIcon());
					isProgramExists = true;
				}
			} catch (ProgramInfoException e) {
				// If the lookup fails, the row is blanked and stays disabled.
				name.setText("");
				icon.setImageDrawable(null);
			}

			// Both the tap target and the key styling follow whether the program exists.
			base.setEnabled(isProgramExists);
			KeyAvailability.setKeyAvailability(convertView, isProgramExists);

			return convertView;
		}

	}
}
