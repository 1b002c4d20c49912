/*
 * Shows a grid of program icons inside a ViewFlipper: slot 0 is the program's default icon and
 * slots 1 to N are preset icons from the ProgramManager. Before entry, the caller sets the program
 * number and the currently chosen bitmap. entry inflates the grid, highlights the slot whose
 * bitmap matches, and slides the view in with showNext; exit slides back with showPrevious and
 * drops the view. A tap records the slot and reports either a bitmap or the default icon id to the
 * ScreenManager, and the end of each slide animation turns touch back on.
 */
package jp.co.velralio.advop.smartapp.ui.program;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.Buzzer;

public class ProgramIconSelect implements Screen, Animation.AnimationListener {
	private static final String TAG = "SS:PR:PrgIconSel";
	private final Activity mActivity;
	private final ViewFlipper mParent;
	private final ScreenManager mScreenManager;
	private View mView;

	private final Animation mInFromLeftAnimation;
	private final Animation mOutToRightAnimation;
	private final Animation mInFromRightAnimation;
	private final Animation mOutToLeftAnimation;

	/**
	 * Program number used to pick the default icon for slot 0; set through setProgram before
	 * entry.
	 */
	private int mProgNo;
	/**
	 * Adapter value of the highlighted slot, compared in getView with equals; while null, no cell
	 * is highlighted.
	 */
	private Integer mSelectIcon;
	/**
	 * Must be set through setSelectIcon before entry, because entry calls sameAs on it for every
	 * slot.
	 */
	private Bitmap mSelectedBitmap;

	/**
	 * プログラムの番号を設定します。
	 * 
	 * @param progNo プログラム番号
	 */
	public void setProgram(int progNo) {
		mProgNo = progNo;
	}

	/**
	 * 選択されているアイコンのビットマップを設定します。
	 * 
	 * @param bitmap アイコンのビットマップ
	 */
	public void setSelectIcon(Bitmap bitmap) {
		mSelectedBitmap = bitmap;
	}

	@Override
	public ScreenManager.ScreenId getId() {
		return ScreenManager.ScreenId.PROGRAM_ICONSELECT;
	}

	/**
	 * コンストラクタ.
	 */
	public ProgramIconSelect(Fragment fragment, ViewFlipper parent) {
		// The fragment must implement ScreenManager, otherwise this cast throws
		// ClassCastException.
		mScreenManager = (ScreenManager) fragment;
		mActivity = fragment.getActivity();
		mParent = parent;

		mInFromLeftAnimation = AnimationUtils.loadAnimation(parent.getContext(),
		        R.anim.program_animation_in_left);
		mOutToRightAnimation = AnimationUtils.loadAnimation(parent.getContext(),
		        R.anim.program_animation_out_right);
		mInFromRightAnimation = AnimationUtils.loadAnimation(parent.getContext(),
		        R.anim.program_animation_in_right);
		mOutToLeftAnimation = AnimationUtils.loadAnimation(parent.getContext(),
		        R.anim.program_animation_out_left);

		// With this object as listener, onAnimationEnd turns touch back on after each slide that
		// entry or exit starts.
		if (mInFromLeftAnimation != null) {
			mInFromLeftAnimation.setAnimationListener(this);
		}
		if (mOutToRightAnimation != null) {
			mOutToRightAnimation.setAnimationListener(this);
		}
		if (mInFromRightAnimation != null) {
			mInFromRightAnimation.setAnimationListener(this);
		}
		if (mOutToLeftAnimation != null) {
			mOutToLeftAnimation.setAnimationListener(this);
		}
	}

	/**
	 * 「戻る」ボタン押下のリスナ
	 */
	private OnClickListener mOnClickBackButton = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// mView is null after exit, so taps that arrive later are ignored.
			if (mView != null) {
				if (!mScreenManager.isTouchable()) {
					Log.d(TAG, "Ignore click back");
					return;
				}
				Buzzer.play();
				mScreenManager.closeScreen(getId());
			}
		}
	};

	/**
	 * アイコンクリックリスナ
	 */
	private OnItemClickListener mOnClickListItem =
	        new OnItemClickListener() {

		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			        Log.i(TAG, "onItemClick: " + position);
			        if (mView != null) {
				        if (!mScreenManager.isTouchable()) {
					        Log.d(TAG, "Ignore click icon");
					        return;
				        }
				        Buzzer.play();

				        @SuppressWarnings("unchecked")
				        ArrayAdapter<Integer> adapter = (ArrayAdapter<Integer>) parent.getAdapter();
				        Integer item = adapter.getItem(position);

				        // The list holds 0 to N in order, so the item equals its position and
				        // becomes the highlighted slot.
				        mSelectIcon = item;

				        // For slot 0, the bitmap comes from the image shown in the tapped cell,
				        // but the ScreenManager receives the default icon id instead of the
				        // bitmap.
				        if (item == 0) {
					        // ユーザーイメージを選択した場合
					        ImageView icon = (ImageView) view.findViewById(R.id.icon);
					        mSelectedBitmap = ((BitmapDrawable) ((BitmapDrawable) icon
					                .getDrawable())).getBitmap();

					        // 選択アイコンをデフォルトアイコンに設定
					        mScreenManager.setSelectedIconId(mScreenManager
					                .getDefaultIcon(mProgNo));

				        } else {
					        // プリセットアイコンを選択した場合
					        ProgramManager manager = mScreenManager.getProgramManager();

					        if (manager != null) {
						        // The preset drawable is cast to BitmapDrawable, so a preset of
						        // another Drawable type would throw ClassCastException here.
						        Drawable drawble = manager.getPresetIcon((Integer) (item));
						        mSelectedBitmap = ((BitmapDrawable) (drawble)).getBitmap();

						        mScreenManager.setSelectedIcon(mSelectedBitmap);

					        } else {
						        mScreenManager
						                .setSelectedIconId(mScreenManager.getDefaultIcon(mProgNo));
					        }
				        }
			        }
		        }
	        };

	/**
	 * プログラムアイコン選択画面表示時の処理
	 */
	public void entry() {
		Log.i(TAG, "entry()");
		// The layout is inflated fresh on each entry and removed again by exit.
		mView = mActivity.getLayoutInflater().inflate(R.layout.program_icon_list, null);

		View okButton = mView.findViewById(R.id.program_icon_list_back_button_base);
		okButton.setOnClickListener(mOnClickBackButton);

		ProgramManager manager = mScreenManager.getProgramManager();
		// With no manager, only slot 0 is listed; for example, 3 presets give the list [0, 1, 2,
		// 3].
		int presetCount = (manager != null) ? manager.getPresetIconCount() : 0;
		final List<Integer> list = new ArrayList<Integer>(presetCount + 1);
		for (int i = 0; i < presetCount + 1; i++) {
			list.add(i, i);

			Bitmap b = null;
			// Slot 0 is decoded from the default icon resource, so sameAs compares its pixels with
			// the bitmap that was passed in.
			if (i == 0) {
				// ユーザーイメージを取得
				b = BitmapFactory.decodeResource(mActivity.getResources(),
				        mScreenManager.getDefaultIcon(mProgNo));
			} else {
				// プリセットアイコンを取得
				b = ((BitmapDrawable) (mScreenManager.getProgramManager()
				        .getPresetIcon(i))).getBitmap();
			}
			// 選択されているアイコンを判定
			if (mSelectedBitmap.sameAs(b)) {
				// If several slots match, the last one wins; if none matches, mSelectIcon keeps
				// its earlier value.
				mSelectIcon = i;
			}
		}

		// リストを準備
		GridView lv = (GridView) mView.findViewById(R.id.program_icon_list_gridview);
		final ListAdapter adapter = new ListAdapter(mActivity, list);

		// ボタンクリック時には常に画面更新
		final Handler handler = new Handler(Looper.getMainLooper());
		// Posted on every touch-up so the grid redraws the highlight after a tap changes
		// mSelectIcon.
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		};

		lv.setVerticalFadingEdgeEnabled(true);
		lv.setAdapter(adapter);
		// Only for RTL layouts on SDK versions below Lollipop with a positive spacing: a requested
		// spacing of 8 becomes -8.
		if (mParent.getContext().getResources().getConfiguration().getLayoutDirection() == android.util.LayoutDirection.RTL) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
			        && lv.getRequestedHorizontalSpacing() > 0) {
				lv.setHorizontalSpacing(-lv.getRequestedHorizontalSpacing());
			}
		}
		lv.setOnItemClickListener(mOnClickListItem);
		lv.setOnTouchListener(new OnTouchListener() {
			// Returning false leaves the event to the grid, so item clicks still fire.
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
					// ボタンクリック時に再描画
					handler.post(r);
				}

				// ボタンのクリックは加えて再描画も行う
				return false;
			}
		});

		mParent.addView(mView);
		// entry pairs in-from-right with out-to-right; exit uses the two left-hand animations.
		mParent.setInAnimation(mInFromRightAnimation);
		mParent.setOutAnimation(mOutToRightAnimation);
		// The new view is appended last, and showNext moves to the child after the current one.
		mParent.showNext();
	}

	/**
	 * プログラムアイコン選択画面終了時の処理
	 */
	public void exit() {
		Log.i(TAG, "exit()");
		mParent.setInAnimation(mInFromLeftAnimation);
		mParent.setOutAnimation(mOutToLeftAnimation);
		// showPrevious runs before removeView so the earlier child is displayed when this view is
		// removed.
		mParent.showPrevious();
		mParent.removeView(mView);
		// After this, update must not be called until the next entry, because update dereferences
		// mView.
		mView = null;
	}

	/**
	 * パラメータ更新時処理
	 */
	@Override
	public void update(Bundle params) {
		// Appends a value for each preset added since entry: with 2 entries and 4 presets it adds
		// 2, 3 and 4. Entries are never removed.
		GridView lv = (GridView) mView.findViewById(R.id.program_icon_list_gridview);
		ListAdapter adapter = (ListAdapter) lv.getAdapter();
		ProgramManager manager = mScreenManager.getProgramManager();
		int presetCount = (manager != null) ? manager.getPresetIconCount() : 0;
		int count = adapter.getCount();
		while (count < (presetCount + 1)) {
			adapter.add(count);
			count++;
		}
		adapter.notifyDataSetChanged();

	}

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
	 * プログラムアイコン選択画面に表示するリストのアダプタです。
	 *
	 */
	private class ListAdapter extends ArrayAdapter<Integer> {
		private final LayoutInflater inflater;

		/**
		 * コンストラクタ.
		 * 
		 * @param context Context
		 * @param objects 番号リスト
		 */
		public ListAdapter(Context context, List<Integer> objects) {
			// Resource id 0, because getView inflates its own cell layout.
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				// Recycled cells keep their old image and selection, so both are set again on
				// every call.
				convertView = this.inflater.inflate(R.layout.program_icon_list_item_, null);
			}

			Integer item = getItem(position);

			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			if (item == 0) {
				// ユーザーイメージのリソースを設定
				icon.setImageResource(mScreenManager.getDefaultIcon(mProgNo));

			} else {
				// プリセットアイコンのリソースを設定
				ProgramManager manager = mScreenManager.getProgramManager();
				if (manager != null) {
					icon.setImageDrawable(manager.getPresetIcon(item));
				} else {
					// With no manager, preset slots show the default icon as well.
					icon.setImageResource(mScreenManager.getDefaultIcon(mProgNo));
				}
			}

			// 選択の判定
			ImageView base = (ImageView) convertView.findViewById(R.id.base);
			if (item.equals(mSelectIcon)) {
				base.setSelected(true);
			} else {
				base.setSelected(false);
			}

			return convertView;
		}
	}
}
