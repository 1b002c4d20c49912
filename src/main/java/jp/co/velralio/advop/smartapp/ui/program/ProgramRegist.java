/*
 * Runs the screen for registering a new program or editing an existing one, identified by mProgNo.
 * entry() inflates the layout, fills in the number, name and icon, hides the parent's current top
 * child and plays the entry animation; exit() undoes each of these steps. The name and icon come
 * first from values the user set here or that arrive through update(), then from the stored
 * ProgramInfo, and for the icon finally from a default. OK runs registProgram, which registers
 * when getProgramParams() is non-null and updates otherwise; the result comes back later through
 * the "registResult" or "updateResult" keys of update(). While the soft keyboard is open,
 * mIsSkbShowing blocks every click, and each accepted tap clears ScreenManager's touchable flag
 * until an animation ends or the keyboard closes.
 */
package jp.co.velralio.advop.smartapp.ui.program;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ViewFlipper;

import java.util.Locale;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.application.SmartAppReset.ResetStopReason;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.ui.program.ProgramManager.ProgramInfo;
import jp.co.velralio.advop.smartapp.ui.program.ScreenManager.ScreenId;
import jp.co.velralio.advop.smartapp.ui.widget.BackKeyDetectableEditText;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;

public class ProgramRegist implements Screen, View.OnClickListener, Animation.AnimationListener {
	private static final String TAG = "SS:PR:PrgReg";

	/**
	 * The fragment given to the constructor, cast; it must implement ScreenManager or the cast
	 * throws ClassCastException.
	 */
	private ScreenManager mScreenManager;
	private ViewGroup mParent;
	private InputMethodManager mInputMethodManager;
	/**
	 * Shown as three digits and used as the key for every ProgramManager and default-icon lookup;
	 * setProgram must set it before entry().
	 */
	private int mProgNo;
	/**
	 * Name typed by the user; null or empty means getProgramName falls back to the stored name.
	 */
	private String mProgramName;
	/**
	 * Bitmap chosen through update(); it is used only while mProgramIconResId is 0.
	 */
	private Bitmap mProgramIcon;
	RelativeLayout mView;
	/**
	 * Icon resource id chosen through update(); a non-zero value takes priority over mProgramIcon
	 * and the stored icon.
	 */
	private int mProgramIconResId;
	private Animation mEntryAnimation;
	private Animation mExitAnimation;
	private boolean mIsSkbShowing;

	/**
	 * One-shot flag: when set, the next onTextChanged is ignored and afterTextChanged restores
	 * mBeforeText.
	 */
	private boolean mSkipOnTextChangedTrig;
	/**
	 * Text captured in beforeTextChanged, used to roll back an edit that goes over the length
	 * limit.
	 */
	private String mBeforeText;

	private ViewFlipper mViewFlipper;

	/**
	 * Counted in Unicode code points by isLimitOver, not in chars.
	 */
	private static final int LIMIT_NAME_LENGTH = 40;
	/**
	 * Y positions of the program panel: PROGRAM_Y_ORG while the keyboard is closed, PROGRAM_Y_SKB
	 * while it is open.
	 */
	private static final float PROGRAM_Y_ORG = 66;
	private static final float PROGRAM_Y_SKB = 5;

	public ProgramRegist(Fragment fragment, ViewGroup parent) {
		mScreenManager = (ScreenManager) fragment;
		mParent = parent;
		mProgNo = 0;
		// Uses getActivity(), so the fragment must already be attached when this object is built.
		mInputMethodManager = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		mEntryAnimation = AnimationUtils.loadAnimation(parent.getContext(), R.anim.program_popup_fadein);
		mExitAnimation = AnimationUtils.loadAnimation(parent.getContext(), R.anim.program_popup_fadeout);
		// Both animations report to this object; onAnimationStart and onAnimationEnd tell them
		// apart by identity.
		if (mEntryAnimation != null) {
			mEntryAnimation.setAnimationListener(this);
		}
		if (mExitAnimation != null) {
			mExitAnimation.setAnimationListener(this);
		}

		mProgramName = null;
		mProgramIcon = null;
		mView = null;
		mIsSkbShowing = false;

		mSkipOnTextChangedTrig = false;
		mBeforeText = null;
		mViewFlipper = null;
	}

	public void setProgram(int progNo) {
		mProgNo = progNo;
	}

	/**
	 * 画面ＩＤを返します。
	 *
	 * @return 画面ＩＤ
	 */
	@Override
	public ScreenId getId() {
		return ScreenId.PROGRAM_REGIST;
	}

	/**
	 * 画面を開くときに呼び出されます。
	 */
	@Override
	public void entry() {
		mIsSkbShowing = false;
		LayoutInflater layoutInflater = (LayoutInflater) mParent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh view tree is inflated on each entry, so the listeners and field contents below
		// are set up again every time the screen opens.
		mView = (RelativeLayout) layoutInflater.inflate(R.layout.program_regist, null);

		mViewFlipper = (ViewFlipper) mView.findViewById(R.id.program_regist_flipper);

		TextView title = (TextView) mView.findViewById(R.id.program_regist_title);
		// Same test as registProgram: program params present means a new registration, absent
		// means an edit of the existing slot.
		if (mScreenManager.getProgramParams() != null) {
			title.setText(R.string.txid_scmn_t_regist_program);
		} else {
			title.setText(R.string.txid_scmn_t_edit_program);
		}

		ImageView btnOk = (ImageView) mView.findViewById(R.id.program_regist_ok_button_base);
		ImageView btnCancel = (ImageView) mView.findViewById(R.id.program_regist_cancel_button_base);
		ImageView btnSelectIcon = (ImageView) mView.findViewById(R.id.program_regist_select_icon_button_base);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnSelectIcon.setOnClickListener(this);

		TextView programNo = (TextView) mView.findViewById(R.id.program_regist_program_no);
		// Zero-padded to three digits, e.g. 7 becomes "007"; Locale.ENGLISH keeps the digits
		// ASCII.
		programNo.setText(String.format(Locale.ENGLISH, "%03d", mProgNo));

		{
			RelativeLayout programName = (RelativeLayout) mView.findViewById(R.id.program_regist_program_name);
			setupProgramName(programName);
		}
		
		{
			RelativeLayout programIcon = (RelativeLayout) mView.findViewById(R.id.program_regist_program_icon);
			setupProgramIcon(programIcon);
		}

		// Must run after the name field is set up, because it reads the resolved name to enable or
		// disable OK.
		updateButton();

		// Hides the screen currently on top so that only this one shows; exit() makes the new top
		// child visible again.
		int count = mParent.getChildCount();
		if (count > 0) {
			mParent.getChildAt(count - 1).setVisibility(View.INVISIBLE);
		}

		mParent.addView(mView);
		// Starting this animation triggers onAnimationStart, which ends the PROGRAMLIST_REGIST
		// dialog; its end restores touchable.
		mView.startAnimation(mEntryAnimation);
	}

	/**
	 * 画面を閉じるときに呼び出されます。
	 */
	@Override
	public void exit() {
		// Closes the keyboard first so that actCloseSkb restarts the timer and moves the panel
		// back before the view is removed.
		if (mIsSkbShowing) {
			RelativeLayout programName = (RelativeLayout) mView.findViewById(R.id.program_regist_program_name);
			BackKeyDetectableEditText edit = (BackKeyDetectableEditText) programName.findViewById(R.id.text);
			this.actCloseSkb(edit);
		}

		setProgress(false);

		// The exit animation starts and the view is removed right away; onAnimationEnd still
		// restores touchable.
		mView.startAnimation(mExitAnimation);
		mParent.removeView(mView);
		mViewFlipper.removeAllViews();

		// After the removal, the top child is the one hidden in entry(), so it is shown again.
		int count = mParent.getChildCount();
		if (count > 0) {
			View child = mParent.getChildAt(count - 1);
			child.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 画面を更新する時に呼び出されます。
	 *
	 * @param params
	 *            画面更新パラメータ
	 *
	 */
	@Override
	public void update(Bundle params) {
		// A non-zero "selectedIconId" wins and clears the bitmap; with id 0 or missing, the
		// "selectedIcon" bitmap is used instead.
		if (params.containsKey("selectedIconId") || params.containsKey("selectedIcon")) {
			mProgramIconResId = params.getInt("selectedIconId", 0);
			mProgramIcon = (mProgramIconResId != 0) ? null : (Bitmap) params.getParcelable("selectedIcon");
			RelativeLayout layout = (RelativeLayout) mView.findViewById(R.id.program_regist_program_icon);
			ImageView icon = (ImageView) layout.findViewById(R.id.icon);
			setProgramIcon(icon);
		}

		if (params.containsKey("registResult")) {
			// -99 is the fallback if the value is missing; 0 shows the success dialog, 1 shows the
			// folder-protection dialog, and every other value shows the error dialog.
			int result = params.getInt("registResult", -99);
			if (result == 0) {
				showRegistSuccess();

			} else if (result == 1) {
				showRegistSuccessIsFolderProtection();

			} else {
				showErrorMessage();
			}
		}

		if (params.containsKey("updateResult")) {
			int result = params.getInt("updateResult", -99);
			if (result == 0) {
				// A successful update closes only this screen, while the register dialogs close
				// all screens.
				mScreenManager.closeScreen(getId());
				
			} else {
				showErrorMessage();
			}
		}

		// On pause, an open keyboard is closed so that the timer and the panel position are
		// restored.
		if (params.containsKey("onPause")) {
			if (mIsSkbShowing) {
				RelativeLayout programName = (RelativeLayout) mView.findViewById(R.id.program_regist_program_name);
				EditText edit = (EditText) programName.findViewById(R.id.text);
				actCloseSkb(edit);
			}
		}
	}

	/**
	 * ボタン押下時に呼び出されます。
	 */
	@Override
	public void onClick(View v) {
		// Taps on OK, Cancel and Select icon are ignored while the keyboard is open.
		if (mIsSkbShowing) {
			return;
		}

		if (!mScreenManager.isTouchable()) {
			Log.d(TAG, "Ignore click button");
			return;
		}
		// Cleared before dispatch so that a second tap cannot start the same action twice; an
		// animation end or a keyboard close sets it back.
		mScreenManager.setTouchable(false);

		switch (v.getId()) {
			case R.id.program_regist_ok_button_base:
				Log.i(TAG, "Click ok");
				Buzzer.play();
				onOkButton();
				break;
			case R.id.program_regist_cancel_button_base:
				Log.i(TAG, "Click cancel");
				Buzzer.play();
				mScreenManager.closeScreen(getId());
				break;
			case R.id.program_regist_select_icon_button_base:
				Log.i(TAG, "Click select icon");
				Buzzer.play();
				mScreenManager.startGallery();
				break;
		}
	}

	private void onOkButton() {
		String name = getProgramName();
		// updateButton normally disables OK in this case; the check guards a direct call.
		if (name == null || name.isEmpty()) {
			Log.e(TAG, "Can't regist program, name is empty" + name);

		} else {
			Drawable icon = getProgramIconDrawable();
			if (icon == null) {
				Log.e(TAG, "Can't regist program, icon is null");

			} else if (mScreenManager.isRegistHomeIcon()) {

				BlueDialog dialog = new ProgramBlueDialog(mParent.getContext(), mScreenManager);
				dialog.setMessage(getString(R.string.txid_scmn_d_regist_program_confirm));

				dialog.setPositiveButton(getString(R.string.txid_scmn_b_regist_new_program),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.i(TAG, "Regist to home");
								Buzzer.play();
								dialog.dismiss();
								registProgram(true);
							}
						});
				dialog.setNegativeButton(getString(R.string.txid_scmn_b_unregist_new_program),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.i(TAG, "Not regist to home");
								Buzzer.play();
								dialog.dismiss();
								registProgram(false);
							}
						});
				// The dialog previews the resolved name and icon that registProgram will use.
				dialog.setProgramIcon(name, icon);
				mScreenManager.startDialog(getId(), dialog);

			} else {
				Log.i(TAG, "Not regist to home, because no authority");
				registProgram(false);
			}
		}
	}

	/*
	 * プログラム名にEditTextとTextViewを作成
	 */	
	private void setupProgramName(RelativeLayout layout) {
		TextView title = (TextView) layout.findViewById(R.id.title);
		title.setText(mParent.getResources().getString(R.string.txid_scmn_f_programe_name));

		final EditText edit = (EditText) layout.findViewById(R.id.text);
		final NoWordWrapTextView text = (NoWordWrapTextView) layout.findViewById(R.id.program_name);
		LayoutUtil.changeRtlLayout(edit);
		edit.setGravity(Gravity.CENTER_VERTICAL);
		LayoutUtil.changeRtlLayout(text);
		text.setGravity(Gravity.CENTER_VERTICAL);

		final ImageView base = (ImageView) layout.findViewById(R.id.base);

		// Plain single-line text input; the name limit is enforced by the TextWatcher below.
		edit.setInputType(InputType.TYPE_CLASS_TEXT);
		// Fills both views from the resolved name, or shows the gray guide text when there is
		// none.
		setProgramName(edit, text);
		edit.setEnabled(true);

		// The static text is shown until a tap; OpenSkbOnTouchListener on both the edit and its
		// base swaps in the EditText and opens the keyboard.
		edit.setVisibility(View.INVISIBLE);
		text.setVisibility(View.VISIBLE);
		edit.setOnTouchListener(new OpenSkbOnTouchListener(edit, base, text));
		base.setOnTouchListener(new OpenSkbOnTouchListener(edit, base, text));

		// 長押しを無効化
		edit.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so no selection or paste menu appears.
				return true;
			}
		});

		/*
		 * ソフトキーボードの完了/ENTERで入力を確定する
		 */
		edit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.i("onEditorAction", "actionId = " + actionId + " event = " + (event == null ? "null" : event));
				boolean ret = false;
				// Accepts the IME Done action, which arrives without a key event, or a hardware or
				// soft ENTER key event; any other action falls through unhandled.
				if ((event == null && actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// set program name
					mProgramName = v.getText().toString();
					// The name is stored before closing, because actCloseSkb copies only the edit
					// text to the display and does not update mProgramName.
					actCloseSkb(edit);

					// refresh display
					setProgramName(edit, text);

					updateButton();
					ret = true;
				}
				return ret;
			}
		});

		/*
		 * EditTextの入力チェック
		 */
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Snapshot of the text before every change, kept for a possible rollback.
				mBeforeText = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Consumes the one callback raised by the rollback or by a programmatic text
				// change and clears the flag.
				if (mSkipOnTextChangedTrig == true) {
					mSkipOnTextChangedTrig = false;
					return;
				}
				if (s.equals("")) { // 削除
					mProgramName = "";
					updateButton();
				} else {
					// For example, text at 40 code points plus one more typed character gives 41,
					// which is over 40, so the flag is set and the name goes back to the
					// 40-character text.
					if (isLimitOver(s.toString(), LIMIT_NAME_LENGTH)) {
						mSkipOnTextChangedTrig = true;
						mProgramName = mBeforeText;
						updateButton();
						return;
					}
					// The over-limit text is never stored. The replace in afterTextChanged
					// triggers onTextChanged again, which the set flag skips, so mProgramName
					// keeps the text from before the rejected edit.
					mProgramName = edit.getText().toString();
					updateButton();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mSkipOnTextChangedTrig == true) {
					// Runs only for a rejected edit; it puts the snapshot back into the field.
					s.replace(0, s.length(), mBeforeText, 0, mBeforeText.length());
				}
			}

		});

		setEditTextNoEditMenu(edit);

		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus with no resolved name, the gray guide text is cleared so the user
				// starts from an empty black field.
				if (hasFocus) {
					String name = getProgramName();
					if (name == null || name.isEmpty()) {
						edit.setText("");
						text.setText("");
						text.setTextColor(mParent.getResources().getColor(android.R.color.black));
					}

				} else {
					// On losing focus with no name, the guide text comes back in gray and the skip
					// flag is set; the keyboard is closed in either case.
					String name = getProgramName();
					if (name == null || name.isEmpty()) {
						mSkipOnTextChangedTrig = true;
						String msg = ProgramRegist.this.getString(R.string.txid_scmn_f_programe_name_input_guide);
						text.setText(msg);
						text.setTextColor(mParent.getResources().getColor(android.R.color.darker_gray));
					}
					askCloseSkb(edit);
				}
			}
		});
	}
	
	/**
	 * 選択してコピーさせない
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setEditTextNoEditMenu(EditText editText) {
		// Callbackの設定はAndroid 3系以上の場合のみ実行する。
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			// Returning false from onCreateActionMode stops the selection action mode from
			// starting, so no cut, copy or paste bar appears; this is set only on API 11 and
			// higher.
			editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					return false;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}
			});
		}
	}

	private void setProgramName(EditText edit, NoWordWrapTextView textview) {
		String name = getProgramName();
		// With no name only the display view changes: it gets the gray guide text. The EditText is
		// left as is, and the skip flag is set for the next text callback.
		if (name == null || name.isEmpty()) {
			mSkipOnTextChangedTrig = true;
			String msg = getString(R.string.txid_scmn_f_programe_name_input_guide);
			textview.setText(msg);
			textview.setTextColor(mParent.getResources().getColor(android.R.color.darker_gray));
		} else {
			// With a name, both the EditText and the wrapping display get it in black.
			edit.setText(name);
			textview.setTextWithWrap(name);
			edit.setTextColor(mParent.getResources().getColor(android.R.color.black));
			textview.setTextColor(mParent.getResources().getColor(android.R.color.black));
		}
	}

	void setupProgramIcon(RelativeLayout layout) {
		TextView title = (TextView) layout.findViewById(R.id.title);
		title.setText(getString(R.string.txid_scmn_f_icon));

		ImageView icon = (ImageView) layout.findViewById(R.id.icon);
		setProgramIcon(icon);

		// Opens ProgramIconSelect on the shared flipper, preselecting the current icon's bitmap
		// when one resolves; it is blocked by the keyboard and touchable checks in the same way as
		// onClick.
		layout.findViewById(R.id.base).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsSkbShowing) {
					return;
				}
				if (!mScreenManager.isTouchable()) {
					Log.d(TAG, "Ignore click icon select");
					return;
				}
				mScreenManager.setTouchable(false);
				Buzzer.play();

				ProgramIconSelect iconSelect = new ProgramIconSelect((Fragment) mScreenManager, mViewFlipper);
				iconSelect.setProgram(mProgNo);
				BitmapDrawable bitmap = (BitmapDrawable) getProgramIconDrawable();
				if (bitmap != null) {
					iconSelect.setSelectIcon(bitmap.getBitmap());
				}
				mScreenManager.startScreen(iconSelect);
			}
		});
	}

	private void setProgramIcon(ImageView imageView) {
		Drawable icon = getProgramIconDrawable();
		// Keeps whatever image the view already holds when no icon can be resolved.
		if (icon == null) {
			Log.e(TAG, "Can't get program icon");
			return;
		}
		imageView.setImageDrawable(icon);
	}

	private void registProgram(boolean isRegistHome) {
		ProgramManager programManager = mScreenManager.getProgramManager();
		Object icon = getProgramIcon();
		if (icon == null) {
			Log.e(TAG, "Can't get program icon");
			return;
		}

		ProgramInfo info;
		// getProgramIcon returns either an Integer resource id or a Bitmap, and each kind uses its
		// own ProgramInfo constructor.
		if (icon instanceof Integer) {
			info = new ProgramInfo(getProgramName(), mParent.getResources(), (Integer) icon);
		} else {
			Drawable drawable = new BitmapDrawable(mParent.getResources(), (Bitmap) icon);
			info = new ProgramInfo(getProgramName(), drawable);
		}

		try {
			// The progress overlay is shown before the call; the result dialogs' buttons or exit()
			// hide it again.
			setProgress(true);
			Object params = mScreenManager.getProgramParams();
			// Non-null params means a new registration with the home flag; null means the existing
			// program at mProgNo is updated.
			if (params != null) {
				if (programManager != null && info != null) {
					programManager.registProgram(mProgNo, info, params, isRegistHome);
				}

			} else {
				if (programManager != null && info != null) {
					programManager.updateProgram(mProgNo, info);
				}
			}

		} catch (ProgramInfoException e) {
			Log.e(TAG, "Error occurred, by delete program");
			showErrorMessage();
		}
	}

	private void showRegistSuccess() {
		// Shown for registResult 0; its OK hides progress and closes every screen.
		final BlueDialog dialog = new BlueDialog(mParent.getContext());
		dialog.setMessage(getString(R.string.txid_scmn_d_regist_program_successed));
		dialog.setProgramIcon(getProgramName(), getProgramIconDrawable());
		dialog.setPositiveButton(getString(R.string.txid_scmn_b_007), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				Buzzer.play();
				setProgress(false);
				dialog.dismiss();
				mScreenManager.closeScreen(ScreenId.ALL);
			}
		});
		mScreenManager.startDialog(getId(), dialog);
	}

	private void showRegistSuccessIsFolderProtection() {
		// Shown for registResult 1 with its own message; its OK also closes every screen.
		final BlueDialog dialog = new BlueDialog(mParent.getContext());
		dialog.setMessage(getString(R.string.txid_scan_d_regist_program_cannt_add_protected_folder));
		dialog.setProgramIcon(getProgramName(), getProgramIconDrawable());
		dialog.setPositiveButton(getString(R.string.txid_scmn_b_007), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				Buzzer.play();
				dialog.dismiss();
				mScreenManager.closeScreen(ScreenId.ALL);
	}

		});
		mScreenManager.startDialog(getId(), dialog);
	}

	private void showUpdateSuccess() {
		// Confirms an edit; its OK closes only this screen.
		final BlueDialog dialog = new BlueDialog(mParent.getContext());
		dialog.setMessage(getString(R.string.txid_scmn_d_edit_program_successed));
		dialog.setProgramIcon(getProgramName(), getProgramIconDrawable());
		dialog.setPositiveButton(getString(R.string.txid_scmn_b_007), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				Buzzer.play();
				setProgress(false);
				dialog.dismiss();
				mScreenManager.closeScreen(getId());
			}
		});
		mScreenManager.startDialog(getId(), dialog);
	}

	private void showErrorMessage() {
		// Shared failure dialog for register, update and thrown errors; its OK closes every
		// screen.
		final BlueDialog dialog = new BlueDialog(mParent.getContext());
		dialog.setMessage(getString(R.string.txid_scmn_d_009));
		dialog.setPositiveButton(getString(R.string.txid_scmn_b_007), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Buzzer.play();
				setProgress(false);
				dialog.dismiss();
				mScreenManager.closeScreen(ScreenId.ALL);
			}
		});
		mScreenManager.startDialog(getId(), dialog);
	}

	// /////////////////////////////////////////////////////////////////////////////
	// Button status updater
	// /////////////////////////////////////////////////////////////////////////////

	private void updateButton() {
		// Uses the resolved name, so when an existing program's field is cleared the stored name
		// still keeps OK enabled.
		String name = getProgramName();
		if (name == null || name.isEmpty()) {
			setEnabledOk(false);
		} else {
			setEnabledOk(true);
		}
	}

	private void setEnabledOk(boolean enabled) {
		Log.i(TAG, "set enable ok button " + enabled);
		{
			// Both the button base and its label are switched so that they look the same.
			ImageView btn = (ImageView) mView.findViewById(R.id.program_regist_ok_button_base);
			KeyAvailability.setKeyAvailability(btn, enabled);

			TextView text = (TextView) mView.findViewById(R.id.program_regist_ok_button_text);
			KeyAvailability.setKeyAvailability(text, enabled);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////
	// etc.
	// /////////////////////////////////////////////////////////////////////////////

	private ProgramManager.ProgramInfo getProgramInfo() throws ProgramInfoException {
		ProgramManager programManager = mScreenManager.getProgramManager();
		ProgramManager.ProgramInfo info = null;
		// Returns null when there is no ProgramManager; lookup errors are passed on to the caller.
		if (programManager != null) {
			info = programManager.getProgramInfo(mProgNo);
		}

		return info;
	}

	private String getProgramName() {
		String name = null;
		// Priority: a non-empty typed name, then the stored program's name, else null. For
		// example, after the field is cleared mProgramName is "" and the stored name is returned.
		if (mProgramName != null && !mProgramName.isEmpty()) {
			name = mProgramName;

		} else {
			try {
				ProgramManager.ProgramInfo info = getProgramInfo();
				if (info != null) {
					return info.getName().toString();
				}

			} catch (ProgramInfoException e) {
				Log.e(TAG, "Error occurred by get program info");
			}
		}
		return name;
	}

	private Drawable getProgramIconDrawable() {
		Object icon = getProgramIcon();

		Drawable drawable = null;
		if (icon == null) {
			Log.e(TAG, "Can't get program icon");

		} else if (icon instanceof Integer) {
			drawable = mParent.getResources().getDrawable((Integer) icon);

		} else {
			drawable = new BitmapDrawable(mParent.getResources(), (Bitmap) icon);
		}
		return drawable;
	}

	private Object getProgramIcon() {
		Object icon = null;
		// Priority: the chosen resource id, the chosen bitmap, the stored icon's bitmap, then the
		// program's default icon.
		if (mProgramIconResId != 0) {
			icon = mProgramIconResId;

		} else if (mProgramIcon != null) {
			icon = mProgramIcon;

		} else {
			try {
				ProgramManager.ProgramInfo info = getProgramInfo();
				if (info != null) {
					Drawable drawable = info.getIcon();
					if (drawable != null) {
						// Assumes the stored icon is a BitmapDrawable.
						return ((BitmapDrawable) drawable).getBitmap();

					} else {
						Log.e(TAG, "Can't get registed program icon");
					}
				}

			} catch (ProgramInfoException e) {
				Log.e(TAG, "Error occurred by get program info");
			}

			// Reached when there is no stored info, when the stored icon is null, or when the
			// lookup throws.
			icon = mScreenManager.getDefaultIcon(mProgNo);
		}
		return icon;
	}

	private String getString(int id) {
		String ret = null;
		Resources resources = mParent.getResources();
		// Returns null when the parent has no Resources.
		if (resources != null) {
			ret = resources.getString(id);
		}
		return ret;
	}

	/**
	 * Passes each touch to a gesture detector that opens the keyboard on a single tap, collapses
	 * any text selection, and forwards the event to the base view's own touch handling.
	 */
	public class OpenSkbOnTouchListener implements OnTouchListener {
		private final View mBase;
		private final EditText mEdit;
		private final TextView mText;

		public OpenSkbOnTouchListener(final EditText edit, final View base, final TextView text) {
			mEdit = edit;
			mBase = base;
			mText = text;
		}

		/*
		 * (非 Javadoc)
		 * 
		 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
		 * android.view.MotionEvent)
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean gesRet = detector.onTouchEvent(event);
			// Collapses a selection range to its start so that no text stays selected.
			if (mEdit.hasSelection()){
				mEdit.setSelection(mEdit.getSelectionStart(), mEdit.getSelectionStart());
			}
			mBase.onTouchEvent(event);
			return gesRet;
		}

		/**
		 * This field initializer runs before the constructor body, which is possible because it
		 * needs only the outer instance.
		 */
		final GestureDetector detector = new GestureDetector(mParent.getContext(), 
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent event) {
						// A single tap is ignored while the keyboard is open or the screen is not
						// touchable; otherwise the EditText replaces the static text and the
						// keyboard opens.
						if (mIsSkbShowing) {
							return false;
						}
						if (!mScreenManager.isTouchable()) {
							Log.d(TAG, "Ignore click skb");
							return false;
						}
						mScreenManager.setTouchable(false);
						Buzzer.play();
						
						mEdit.setVisibility(View.VISIBLE);
						mText.setVisibility(View.INVISIBLE);
						RelativeLayout programName = (RelativeLayout) mView.findViewById(R.id.program_regist_program_name);
						actOpenSkb(mEdit, programName);
						return false;
					}
				});
	}

	/**
	 * (非 Javadoc)
	 *
	 * @see android.view.animation.Animation.AnimationListener#onAnimationStart(
	 *      android.view.animation.Animation)
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		// Only the entry animation ends the PROGRAMLIST_REGIST dialog that led to this screen.
		if (animation == mEntryAnimation) {
			mScreenManager.endDialog(ScreenManager.ScreenId.PROGRAMLIST_REGIST);
		}
	}

	/**
	 * (非 Javadoc)
	 *
	 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(
	 *      android.view.animation.Animation)
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		// Runs for both the entry and the exit animation, so either one re-enables touch.
		if (mScreenManager != null) {
			mScreenManager.setTouchable(true);
		}
	}

	/**
	 * (非 Javadoc)
	 *
	 * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(
	 *      android.view.animation.Animation)
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {
		// not use
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public synchronized void actOpenSkb(EditText v, View targetView) {
		if (v != null) {
			if (!mIsSkbShowing) {
				Log.i(TAG, "actOpenSkb");
			}
			
			// Stops the timer for SKB_EXEC; actCloseSkb starts it again with the same reason, so
			// the two calls come in pairs.
			mScreenManager.stopTimer(ResetStopReason.SKB_EXEC);
				
			String name = getProgramName();
			// Loads the resolved name, so that when editing the field starts with the stored name.
			v.setText(name != null ? name : "");
			v.setTextColor(mParent.getResources().getColor(android.R.color.black));

			mIsSkbShowing = true;
			askOpenSkb(v, targetView, InputType.TYPE_CLASS_TEXT);
			
			// setY exists only from API 11; the panel sits at PROGRAM_Y_SKB while typing and
			// actCloseSkb returns it to PROGRAM_Y_ORG.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				((RelativeLayout)this.mView.findViewById(R.id.program_regist_program)).setY(PROGRAM_Y_SKB);
			}
		}
	}

	// SKB用
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private synchronized void actCloseSkb(EditText v) {
		if (v != null) {
			if (mIsSkbShowing) {
				Log.i(TAG, "actCloseSkb");
			}
			mIsSkbShowing = false;
			// Closing the keyboard restores touch, which onSingleTapUp cleared when it opened the
			// keyboard.
			mScreenManager.setTouchable(true);
			EditText edit = (EditText) mView.findViewById(R.id.text);
			NoWordWrapTextView text = (NoWordWrapTextView) mView.findViewById(R.id.program_name);
			// Copies the current edit text into the wrapping display before the two views swap
			// visibility back.
			text.setTextWithWrap(edit.getText());
			edit.setVisibility(View.INVISIBLE);
			text.setVisibility(View.VISIBLE);
			askCloseSkb(v);
			
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				((RelativeLayout)this.mView.findViewById(R.id.program_regist_program)).setY(PROGRAM_Y_ORG);
			}

			mScreenManager.startTimer(ResetStopReason.SKB_EXEC);
		}
	}

	private synchronized void askOpenSkb(EditText v, View targetView, int inputType) {
		if (v != null) {
			// Hands the field, the view to keep visible and the input type to ScreenManager, which
			// shows the keyboard.
			mScreenManager.openSkb(v, targetView, Integer.valueOf(inputType));
			this.mIsSkbShowing = true;
		}
	}

	private synchronized void askCloseSkb(EditText v) {
		if (v != null) {
			// Asks ScreenManager to hide the keyboard, then clears the flag so clicks are accepted
			// again.
			mScreenManager.closeSkb();
			this.mIsSkbShowing = false;
		}
	}

	public static boolean isLimitOver(String mStr, int limit) {
		@SuppressWarnings("deprecation")
		int strLen = mStr.codePointCount(0, mStr.length());
		if (strLen > limit) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 処理中を表示します。
	 *
	 * @param isProgress
	 *            処理中を表す場合は<code>true</code>
	 */
	private void setProgress(boolean isProgress) {
		View v = mView.findViewById(R.id.progress);
		// GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
		v.setVisibility(isProgress ? View.VISIBLE : View.GONE);
	}
}
