package jp.co.velralio.advop.smartapp.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;

/**
 * Dialog with up to three buttons and an optional feedback area. All setters must be called before
 * the dialog is created, because onCreate reads the fields only once.
 */
public class BlueDialog extends Dialog implements DialogInterface {

	private static final String TAG = "SS:WG:BlDlg";
	protected OnClickListener mButtonPositiveListener;
	protected OnClickListener mButtonNegativeListener;
	protected OnClickListener mButtonNeutralListener;
	private CharSequence mButtonPositiveText;
	private CharSequence mButtonNegativeText;
	private CharSequence mButtonNeutralText;
	/**
	 * Button kinds for the view slots button3, button2, button1 in that order, which is the
	 * reverse of the left-to-right order given to setButtonPosition.
	 */
	private int[] mButtonPosition = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL,
			DialogInterface.BUTTON_NEGATIVE};
	protected CharSequence mMessageText;
	private int mFeedbackType = -1;
	private CharSequence mFeedbackMessageTitle;
	private CharSequence mFeedbackMessageText;
	private int mFeedbackTrayNum = -1;
	private Drawable mFeedbackTrayIcon;
	private int mFeedbackPaperSize = -1;
	private Drawable mFeedbackPaperIcon;
	/**
	 * The paper list has room for 8 entries, one for each row in the paper list layout.
	 */
	private int[] mFeedbackPaperSizeList = new int[8];
	private Drawable[] mFeedbackPaperIconList = new Drawable[8];
	private CharSequence[] mMultiFeedbackMessageTitle;
	private CharSequence[] mMultiFeedbackMessageText;

	// The selected button when the back key is pressed
	public static final int BACKKEYACTION_BUZZER_NACK = 0;
	public static final int BACKKEYACTION_PERFORM_NEGATIVE = 1;
	public static final int BACKKEYACTION_PERFORM_NEUTRAL = 2;
	public static final int BACKKEYACTION_PERFORM_POSIVIVE = 3;

	public static final int FEEDBACK_TYPE_SINGLE_LINE = 1;
	public static final int FEEDBACK_TYPE_TRAY_PAPER = 2;
	public static final int FEEDBACK_TYPE_PAPER_LIST = 3;
	public static final int FEEDBACK_TYPE_BODY = 4;
	public static final int FEEDBACK_TYPE_MULTI_LINE = 5;

	// Touch lock state
	private boolean mIsTouchable = true;
	// Timestamp for the fail-safe function of touch lock.
	private long mTouchLockTime = 0;
	/**
	 * Once this many milliseconds have passed since a lock, isTouchable releases it by itself.
	 */
	private static long TOUCH_LOCK_TIMEOUT = 4000; // Lock up to 4 seconds
	// Back key control
	private int mBackkeyAction = BACKKEYACTION_BUZZER_NACK; // default is “NACK”
	
	public BlueDialog(Activity activity) {
		super(activity, R.style.AppDialogTheme);
	}

	protected void dialogOnCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		dialogOnCreate(savedInstanceState);

		// Populate dialog content
		View rootDialog = getWindow().findViewById(R.id.smartapp_bluedialog_container);
		// Loads the default layout only when no content holding the dialog container is present
		// yet, so a subclass can set its own layout in dialogOnCreate.
		if (rootDialog == null) {
			setContentView(R.layout.smartapp_dialog_blue);
		}

		findViewById(android.R.id.content).startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animation_popup_fadein));
		setupButton();
		setupMessage();
	}

	protected void setupButton() {
		int[] buttonIdArray = {R.id.blue_dialog_button3, R.id.blue_dialog_button2, R.id.blue_dialog_button1};
		int[] buttonResPositionList;

		int idx = 0;
		int count = 0;
		int iddp = 0;

		// Counts the buttons that have text. When only one is set, iddp holds its kind and it goes
		// into the first slot, button3, whatever the custom order says.
		if (!TextUtils.isEmpty(mButtonPositiveText)) {
			iddp = DialogInterface.BUTTON_POSITIVE;
			count++;
		}
		if (!TextUtils.isEmpty(mButtonNegativeText)) {
			iddp = DialogInterface.BUTTON_NEGATIVE;
			count++;
		}
		if (!TextUtils.isEmpty(mButtonNeutralText)) {
			iddp = DialogInterface.BUTTON_NEUTRAL;
			count++;
		}

		// A custom order applies only when two or three buttons are shown. With zero buttons iddp
		// stays 0, so every slot is hidden.
		if (count > 1) {
			buttonResPositionList = mButtonPosition;
		} else {
			buttonResPositionList = new int[]{iddp, 0, 0};
		}

		for (int buttonResID : buttonIdArray) {
			int res = buttonResPositionList[idx];
			idx++;

			if (res == DialogInterface.BUTTON_POSITIVE && !TextUtils.isEmpty(mButtonPositiveText)) {
				Button view = (Button) findViewById(buttonResID);
				view.setVisibility(View.VISIBLE);
				view.setText(mButtonPositiveText);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The first tap locks touch until setTouchable(true) or the timeout. This
						// stops a second tap from firing the listener twice. The dialog is not
						// dismissed here; the listener has to do it.
						if (isTouchable()) {
							setTouchable(false);
							if (mButtonPositiveListener != null) {
								mButtonPositiveListener.onClick(BlueDialog.this, DialogInterface.BUTTON_POSITIVE);
							}
						}						
					}
				});
			} else if (res == DialogInterface.BUTTON_NEGATIVE && !TextUtils.isEmpty(mButtonNegativeText)) {
				Button view = (Button) findViewById(buttonResID);
				view.setVisibility(View.VISIBLE);
				view.setText(mButtonNegativeText);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isTouchable()) {
							setTouchable(false);
							if (mButtonNegativeListener != null) {
								mButtonNegativeListener.onClick(BlueDialog.this, DialogInterface.BUTTON_NEGATIVE);
							}
						}
					}
				});
			} else if (res == DialogInterface.BUTTON_NEUTRAL && !TextUtils.isEmpty(mButtonNeutralText)) {
				Button view = (Button) findViewById(buttonResID);
				view.setVisibility(View.VISIBLE);
				view.setText(mButtonNeutralText);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isTouchable()) {
							setTouchable(false);
							if (mButtonNeutralListener != null) {
								mButtonNeutralListener.onClick(BlueDialog.this, DialogInterface.BUTTON_NEUTRAL);
							}
						}
					}
				});
			} else {
				// A slot whose kind has no text is hidden, so buttons that are not used take no
				// space.
				Button view = (Button) findViewById(buttonResID);
				view.setVisibility(View.GONE);
			}
		}
	}

	protected void setupMessage() {
		if (!TextUtils.isEmpty(mMessageText)) {
			TextView guidance = (TextView) findViewById(R.id.blue_dialog_guidance30dot);
			guidance.setText(mMessageText);
			guidance.setVisibility(View.VISIBLE);

		}
		ViewGroup groupView = (ViewGroup) findViewById(R.id.blue_dialog_feedback24dot);
		groupView.setVisibility(View.VISIBLE);

		switch (mFeedbackType) {
		// Single line
		case FEEDBACK_TYPE_SINGLE_LINE:
			View singleLine = getLayoutInflater().inflate(R.layout.smartapp_dialog_bluefeedback_detail001, groupView);

			TextView titleView = (TextView) singleLine.findViewById(R.id.dialog_feedback_normal_title);
			TextView textview = (TextView) singleLine.findViewById(R.id.dialog_feedback_normal_text);

			titleView.setText(mFeedbackMessageTitle);
			textview.setText(mFeedbackMessageText);
			LayoutUtil.changeRtlLayout(textview);
			break;

		// Empty tray/paper
		case FEEDBACK_TYPE_TRAY_PAPER:
			View trayPaper = getLayoutInflater().inflate(R.layout.smartapp_dialog_bluefeedback_detail002, groupView);

			TextView trayNum = (TextView) trayPaper.findViewById(R.id.dialog_feedback_empty_tray_number);
			if (mFeedbackTrayNum != -1) {
				// The tray number is set as a string resource id, so -1 means not set.
				trayNum.setText(mFeedbackTrayNum);
			}

			ImageView trayIcon = (ImageView) trayPaper.findViewById(R.id.dialog_feedback_empty_tray_icon);
			if (mFeedbackTrayIcon != null) {
				trayIcon.setImageDrawable(mFeedbackTrayIcon);
			}

			TextView paperSize = (TextView) trayPaper.findViewById(R.id.dialog_feedback_empty_paper_size);
			if (mFeedbackPaperSize != -1) {
				paperSize.setText(mFeedbackPaperSize);
			}

			ImageView paperIcon = (ImageView) trayPaper.findViewById(R.id.dialog_feedback_empty_paper_icon);
			// Software layering is used to draw the paper icon.
			paperIcon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			if (mFeedbackPaperIcon != null) {
				paperIcon.setImageDrawable(mFeedbackPaperIcon);
			}
			break;

		// Available paper list
		case FEEDBACK_TYPE_PAPER_LIST:
			View paperList = getLayoutInflater().inflate(R.layout.smartapp_dialog_bluefeedback_detail003, groupView);

			TextView[] paperSizeList = {
					(TextView) paperList.findViewById(R.id.dialog_feedback_empty_paperlist_papersize_1stline),
					(TextView) paperList.findViewById(R.id.dialog_feedback_empty_paperlist_papersize_2ndline),
					(TextView) paperList.findViewById(R.id.dialog_feedback_empty_paperlist_papersize_3rdline),
					(TextView) paperList.findViewById(R.id.dialog_feedback_empty_paperlist_papersize_4thline),
					(TextView) paperList.findViewById(R.id.dialog_feedback_empty_paperlist_papersize_5thline),
					(TextView) paperList.findViewById(R.id.dialog_feedback_empty_paperlist_papersize_6thline),
					(TextView) paperList.findViewById(R.id.dialog_feedback_empty_paperlist_papersize_7thline),
					(TextView) paperList.findViewById(R.id.dialog_feedback_empty_paperlist_papersize_8thline)};

			ImageView[] paperIconList = {
					(ImageView) paperList.findViewById(R.id.dialog_feedback_empty_paperlist_papericon_1stline),
					(ImageView) paperList.findViewById(R.id.dialog_feedback_empty_paperlist_papericon_2ndline),
					(ImageView) paperList.findViewById(R.id.dialog_feedback_empty_paperlist_papericon_3rdline),
					(ImageView) paperList.findViewById(R.id.dialog_feedback_empty_paperlist_papericon_4thline),
					(ImageView) paperList.findViewById(R.id.dialog_feedback_empty_paperlist_papericon_5thline),
					(ImageView) paperList.findViewById(R.id.dialog_feedback_empty_paperlist_papericon_6thline),
					(ImageView) paperList.findViewById(R.id.dialog_feedback_empty_paperlist_papericon_7thline),
					(ImageView) paperList.findViewById(R.id.dialog_feedback_empty_paperlist_papericon_8thline)};

			int count = 0;
			for (int paperRes : mFeedbackPaperSizeList) {
				// Stops at the first entry that is 0 or -1; the rest of the 8 rows keep the text
				// the layout gives them.
				if (paperRes == 0) {
					// An entry of 0 ends the list
					break;
				} else if (paperRes == -1) {
					// An entry of -1 ends the list
					break;
				} else {
					paperSizeList[count].setText(paperRes);
					count++;
				}
			}

			count = 0;
			for (Drawable paperDraw : mFeedbackPaperIconList) {
				if (paperDraw == null) {
					// A null icon ends the list
					break;
				}
				paperIconList[count].setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				paperIconList[count].setImageDrawable(paperDraw);
				count++;
			}
			break;

		// Multi line
		case FEEDBACK_TYPE_MULTI_LINE:
			View multiLine = getLayoutInflater().inflate(R.layout.smartapp_dialog_bluefeedback_detail001, groupView);

			TextView[] multiTitleList = {
					(TextView) multiLine.findViewById(R.id.dialog_feedback_normal_title),
					(TextView) multiLine.findViewById(R.id.dialog_feedback_normal_title_2line),
					(TextView) multiLine.findViewById(R.id.dialog_feedback_normal_title_3line)};

			TextView[] multiTextviewList = {
					(TextView) multiLine.findViewById(R.id.dialog_feedback_normal_text),
					(TextView) multiLine.findViewById(R.id.dialog_feedback_normal_text_2line),
					(TextView) multiLine.findViewById(R.id.dialog_feedback_normal_text_3line)};

			// The arrays must not be null and may hold no more than 3 entries, or indexing the
			// views fails.
			for (int i = 0; i < mMultiFeedbackMessageTitle.length; i++) {
				multiTitleList[i].setText(mMultiFeedbackMessageTitle[i]);
			}
			for (int i = 0; i < mMultiFeedbackMessageText.length; i++) {
				multiTextviewList[i].setText(mMultiFeedbackMessageText[i]);
				LayoutUtil.changeRtlLayout(multiTextviewList[i]);
			}
			break;

		// No feedback
		default:
			groupView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Set order of dialog buttons.<br>
	 * NOTE: ButtonPosition can be used only if there are 2 or 3 buttons in dialog.
	 * @param lButton DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL or DialogInterface.BUTTON_NEGATIVE
	 * @param cBUtton DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL or DialogInterface.BUTTON_NEGATIVE
	 * @param rButton DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL or DialogInterface.BUTTON_NEGATIVE
	 */
	public void setButtonPosition(int lButton, int cBUtton, int rButton) {
		// The order is stored reversed because slot 0 is the rightmost button (button3).
		mButtonPosition[0] = rButton;
		mButtonPosition[1] = cBUtton;
		mButtonPosition[2] = lButton;
	}

	/**
	 * Set the positive button.
	 * @param text		The text to set to the positive button.
	 * @param listener	The listener to attach to the positive button.
	 */
	public void setPositiveButton(CharSequence text, final OnClickListener listener) {
		mButtonPositiveText = text;
		mButtonPositiveListener = listener;
	}

	/**
	 * Set the positive button.
	 * @param resId		The string resource to set to the positive button.
	 * @param listener	The listener to attach to the positive button.
	 */
	public void setPositiveButton(int resId, final OnClickListener listener) {
		setPositiveButton(getContext().getResources().getText(resId), listener);
	}

	/**
	 * Set the negative button.
	 * @param text		The text to set to the negative button.
	 * @param listener	The listener to attach to the negative button.
	 */
	public void setNegativeButton(CharSequence text, final OnClickListener listener) {
		mButtonNegativeText = text;
		mButtonNegativeListener = listener;
	}

	/**
	 * Set the negative button.
	 * @param resId		The string resource to set to the negative button.
	 * @param listener	The listener to attach to the negative button.
	 */
	public void setNegativeButton(int resId, final OnClickListener listener) {
		setNegativeButton(getContext().getResources().getText(resId), listener);
	}

	/**
	 * Set the neutral button.
	 * @param text		The text to set to the neutral button.
	 * @param listener	The listener to attach to the neutral button.
	 */
	public void setNeutralButton(CharSequence text, final OnClickListener listener) {
		mButtonNeutralText = text;
		mButtonNeutralListener = listener;
	}

	/**
	 * Set the neutral button.
	 * @param resId		The string resource to set to the neutral button.
	 * @param listener	The listener to attach to the neutral button.
	 */
	public void setNeutralButton(int resId, final OnClickListener listener) {
		setNeutralButton(getContext().getResources().getText(resId), listener);
	}

	/**
	 * Set guidance message.
	 * @param message	message text.
	 */
	public void setMessage(CharSequence message) {
		mMessageText = message;
	}

	/**
	 * Set guidance message.
	 * @param resId		message resource.
	 */
	public void setMessage(int resId) {
		setMessage(getContext().getResources().getText(resId));
	}

	/**
	 * Set single line feedback message.
	 * @param type		set {@link #FEEDBACK_TYPE_SINGLE_LINE}
	 * @param title		feedback title
	 * @param message	feedback message
	 */
	public void addFeedback(int type, CharSequence title, CharSequence message) {
		mFeedbackType = type;
		mFeedbackMessageTitle = title;
		mFeedbackMessageText = message;
	}

	/**
	 * Set multiple line feedback message.
	 * @param type		set {@link #FEEDBACK_TYPE_MULTI_LINE}
	 * @param titleList		list of feedback title
	 * @param messageList	list of feedback message
	 */
	public void addFeedback(int type, CharSequence[] titleList, CharSequence[] messageList) {
		mFeedbackType = type;
		mMultiFeedbackMessageTitle = titleList;
		mMultiFeedbackMessageText = messageList;
	}

	/**
	 * Does nothing.
	 */
	public void addFeedback(int resIdSize, int resIdDir, int resIdType) {
		// No process
	}

	/**
	 * Set empty tray/paper feedback message.
	 * @param type					set {@link #FEEDBACK_TYPE_TRAY_PAPER}
	 * @param trayNumber		resource id of tray number
	 * @param trayIcon			resource of tray icon
	 * @param paperSize			resource id of PageSize
	 * @param paperIcon			resource of paper icon
	 */
	public void addFeedback(int type, int trayNumber, Drawable trayIcon, int paperSize, Drawable paperIcon) {
		mFeedbackType = type;
		mFeedbackTrayNum = trayNumber;
		mFeedbackTrayIcon = trayIcon;
		mFeedbackPaperSize = paperSize;
		mFeedbackPaperIcon = paperIcon;
	}

	/**
	 * Set available paper list feedback message.
	 * @param type			set {@link #FEEDBACK_TYPE_PAPER_LIST}
	 * @param pageSizeList	resource list of page size
	 * @param iconList		list of icon
	 */
	public void addFeedback(int type, int[] pageSizeList, Drawable[] iconList) {
		mFeedbackType = type;

		int paperCnt = 0;
		// The lists must not be longer than 8, or the copy goes past the fixed arrays. Slots that
		// are not filled keep values from earlier calls, or their initial 0 and null, which end
		// the list.
		for (int paperRes : pageSizeList) {
			mFeedbackPaperSizeList[paperCnt] = paperRes;
			paperCnt++;
		}
		paperCnt = 0;
		for (Drawable paperDraw : iconList) {
			mFeedbackPaperIconList[paperCnt] = paperDraw;
			paperCnt++;
		}
	}

	@Override
	public void onBackPressed() {
		// The back key clicks a button only if the owning activity allows it. Otherwise, or when
		// the chosen button is hidden or disabled, the buzzer sounds and the dialog stays open.
		if (this.getOwnerActivity() instanceof SmartAppActivity && ((SmartAppActivity) this.getOwnerActivity()).getBackkeySetting()) {
			View actBtn = null;
			switch(mBackkeyAction){
			case BACKKEYACTION_PERFORM_NEGATIVE:
				// Negative maps to button1 and positive to button3, which is the default layout of
				// the slots. A custom setButtonPosition order can make this point at a different
				// kind of button.
				actBtn = findViewById(R.id.blue_dialog_button1);
				break;
			case BACKKEYACTION_PERFORM_NEUTRAL:
				actBtn = findViewById(R.id.blue_dialog_button2);
				break;
			case BACKKEYACTION_PERFORM_POSIVIVE:
				actBtn = findViewById(R.id.blue_dialog_button3);
				break;
			default:
				break;							
			}
	
			if(actBtn != null && actBtn.getVisibility() == View.VISIBLE && actBtn.isEnabled()){
				// performClick goes through the touch lock too, so a back press while locked does
				// nothing.
				actBtn.performClick();
			}else{
				Buzzer.onBuzzer(1);
			}
		} else {
			Buzzer.onBuzzer(1);
		}
	}
	
	/**
	 * You can set that what the button works when back button is pressed.
	 * @param target
	 */
	public void setBackkeyAction(int target){
		mBackkeyAction = target;				
	}

	/**
	 * This method judge if the screen is locked to not respond to button-touch.<br/>
	 * There is a fail-safe mechanism in case useless touch-locking is requested continuously.
	 * @return - true : the screen is NOT locked. Button-touch is available.<br/>
	 *    false: the screen is locked. Button-touch is NOT available.
	 */
	public boolean isTouchable() {

		if (mIsTouchable == false) {
			long current = SystemClock.uptimeMillis();
			// Uptime is used so that changes to the wall clock cannot affect the lock. For
			// example, a lock set at 10000 ms ends after 14000 ms.
			if (current > mTouchLockTime + TOUCH_LOCK_TIMEOUT) {
				Logger.i(TAG, "Fail safe: unlock touch");
				mIsTouchable = true;
			}
		}
		return mIsTouchable; 
	}

	/**
	 * Request to lock the screen
	 * @param isEnable 
	 * <br/>- true : Request to unlock the screen.
	 * <br/>- false: Request to lock the screen.
	 */
	public void setTouchable(boolean isEnable) {
		Logger.d(TAG, "setTouchable:" + isEnable);

		mIsTouchable = isEnable;
		if (isEnable == false) {
			mTouchLockTime = SystemClock.uptimeMillis();
		}
		else {
			// A time of 0 marks that no lock is in place.
			mTouchLockTime = 0;
		}
	}
}
