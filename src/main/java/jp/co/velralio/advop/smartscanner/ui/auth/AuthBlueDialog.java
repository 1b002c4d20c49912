package jp.co.velralio.advop.smartscanner.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppJob;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.InputFilterUtility;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SkbBlueDialog;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartscanner.R;

/**
 * Authentication dialog. It shows the authentication device in use (the device row opens the
 * device selection when there is more than one device) and, for the user code device, a user code
 * row. The user code taken when editing ends is stored in the AuthSettingDataHolder, where the
 * authentication check reads it. The buttons are set up by AuthBlueDialogFragment.
 */
public class AuthBlueDialog extends SkbBlueDialog {

	static final String USER_CODE_FUNC = "user_code_func";
	static final String KEY_COUNTER_FUNC = "key_counter_func";
	static final String KEY_CARD_FUNC = "key_card_func";
	static final String COIN_BOX_FUNC = "coin_box_func";

	/** The user code is up to 8 digits. */
	static final int USER_CODE_MAX = 8;
	/** Shown in place of an entered user code. */
	static final String USER_CODE_BLANK = "********";

	private final UIManager mUiManager;
	private final String[] mDevices;
	private final AuthSettingDataHolder mAuthSettingDataHolder;

	private TextView mGuidance;
	private View mDeviceBtnLayout;
	private TextView mDeviceText;
	private View mUserCodeBtnLayout;
	private TextView mUserCodeText;
	private EditText mUserCodeEdit;

	public AuthBlueDialog(Activity activity, UIManager uiManager, String[] devices) {
		super(activity);
		mUiManager = uiManager;
		// A null list becomes an empty one, so the length checks and mDevices[0] below need no
		// null check.
		mDevices = (devices != null) ? devices : new String[0];
		mAuthSettingDataHolder = uiManager.getSmartAppApplication().getAuthSettingDataHolder();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		dialogOnCreate(savedInstanceState);
		findViewById(android.R.id.content).startAnimation(
				AnimationUtils.loadAnimation(getContext(), R.anim.animation_popup_fadein));
		setupButton();

		mGuidance = (TextView) findViewById(R.id.dialog_guid_text);

		// device row: the selection opens only when there is a choice
		mDeviceBtnLayout = findViewById(R.id.dialog_listbtn1);
		((TextView) mDeviceBtnLayout.findViewById(R.id.dialog_status_title)).setText(R.string.txid_scmn_f_choose_device);
		mDeviceText = (TextView) mDeviceBtnLayout.findViewById(R.id.dialog_status_feedback);
		// With one device or none, the row has no arrow and no click listener, so it only shows
		// the device.
		boolean selectable = mDevices.length > 1;
		mDeviceBtnLayout.findViewById(R.id.dialog_slide_next).setVisibility(selectable ? View.VISIBLE : View.GONE);
		if (selectable) {
			mDeviceBtnLayout.setOnClickListener(mOnClickListener);
		}
		findViewById(R.id.dialog_listbtn2).setVisibility(View.GONE);

		// user code row
		mUserCodeBtnLayout = findViewById(R.id.dialog_listbtn3);
		((TextView) mUserCodeBtnLayout.findViewById(R.id.dialog_status_title)).setText(R.string.txid_scmn_f_user_code);
		mUserCodeText = (TextView) mUserCodeBtnLayout.findViewById(R.id.dialog_status_feedback);
		mUserCodeEdit = (EditText) mUserCodeBtnLayout.findViewById(R.id.dialog_status_feedback_edit_phone_password);
		// A phone keypad with password variation. The filters then allow at most USER_CODE_MAX (8)
		// characters and only those NumberFilter accepts.
		mUserCodeEdit.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		mUserCodeEdit.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(USER_CODE_MAX),
				new InputFilterUtility.NumberFilter() });
		mUserCodeEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		mUserCodeEdit.setOnEditorActionListener(mOnEditorActionListener);
		mUserCodeBtnLayout.setOnClickListener(mOnClickListener);

		setDeviceName();
		setNegativeButtonVisibility();
	}

	/**
	 * Shows the device in use (the one chosen in the holder, or the only one) with its guidance,
	 * and the user code row only for the user code device.
	 */
	public void setDeviceName() {
		// Before onCreate the views do not exist yet, so an earlier call does nothing.
		if (mDeviceText == null) {
			return;
		}
		String device = mAuthSettingDataHolder.getCurRestrictDevice();
		// The device chosen in the holder comes first, then the first listed device. With no
		// devices and nothing chosen, device stays null and index 4 is used.
		if (device == null && mDevices.length > 0) {
			device = mDevices[0];
		}
		// Gives DEVICES.length for a null or unknown device. That position is the extra last entry
		// in both id arrays, so they must stay one longer than DEVICES.
		int index = indexOfDevice(device);
		mDeviceText.setText(DEVICE_NAME_IDS[index]);
		mGuidance.setText(GUIDANCE_IDS[index]);
		boolean userCode = USER_CODE_FUNC.equals(device);
		mUserCodeBtnLayout.setVisibility(userCode ? View.VISIBLE : View.GONE);
		// The row is hidden while the keyboard may still be editing it, so editing is ended as
		// with Done.
		if (!userCode && isOpenSkb()) {
			notifyEditorActionDone();
		}
	}

	/**
	 * The negative button (reset of the job) is there only while the current job runs.
	 */
	public void setNegativeButtonVisibility() {
		View negative = findViewById(R.id.blue_dialog_button1);
		// Does nothing before onCreate or when no negative listener has been set.
		if (negative == null || mButtonNegativeListener == null) {
			return;
		}
		SmartAppJob job = mUiManager.getAppService().getJobs().getCurrentJob();
		// The button is hidden when there is no current job or the job is in any state other than
		// RUNNING.
		boolean running = job != null && job.getJobState() == SmartAppJob.JobState.RUNNING;
		negative.setVisibility(running ? View.VISIBLE : View.GONE);
	}

	/**
	 * Empties the user code field and its shown value; a user code already stored stays.
	 */
	public void clearInputUserCode() {
		if (mUserCodeEdit != null) {
			// Only the shown values are cleared; the user code already stored in the holder stays.
			mUserCodeEdit.setText("");
			mUserCodeText.setText("");
		}
	}

	/** Label and guidance of each device, in the order of DEVICES; the last ones are for others. */
	private static final String[] DEVICES = { USER_CODE_FUNC, KEY_COUNTER_FUNC, KEY_CARD_FUNC, COIN_BOX_FUNC };
	/**
	 * One entry more than DEVICES: the last is for a null or unknown device.
	 */
	private static final int[] DEVICE_NAME_IDS = { R.string.txid_scmn_f_user_code,
			R.string.txid_scmn_f_key_counter, R.string.txid_scmn_f_key_card, R.string.txid_scmn_f_coin_box,
			R.string.txid_scmn_f_choose_device };
	private static final int[] GUIDANCE_IDS = { R.string.txid_media_cmn_d_enter_user_code_and_exec,
			R.string.txid_media_cmn_d_use_follow_func_set_key_counter,
			R.string.txid_media_cmn_d_use_follow_func_set_key_card,
			R.string.txid_media_cmn_d_use_follow_func_set_coin_box,
			R.string.txid_media_cmn_d_press_key_and_follow_instruct };

	/**
	 * Linear search. For example "coin_box_func" gives 3, and null gives 4.
	 */
	private static int indexOfDevice(String device) {
		int i = 0;
		while (i < DEVICES.length && !DEVICES[i].equals(device)) {
			i++;
		}
		return i;
	}

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dialog_listbtn1) {
				// While the UI is not touchable the click is ignored, without the buzzer.
				if (!mUiManager.isTouchable()) {
					return;
				}
				Buzzer.play(0);
				ParamSet param = new ParamSet();
				// The selection is shown as a second blue dialog over this one, with the same
				// device list.
				param.put("FRAGMENT", DeviceSelectFragment.newInstance(mDevices));
				param.put("FRAGMENT_TAG", "MESSAGE_AUTH");
				mUiManager.sendUIEvent(new UIEvent(null, UIEventId.UIEVENT_SHOW_BLUEDIALOG_2ND, param));
			} else if (v.getId() == R.id.dialog_listbtn3) {
				Buzzer.play(0);
				// The masked text is swapped for the edit field while the code is typed.
				mUserCodeText.setVisibility(View.GONE);
				mUserCodeEdit.setVisibility(View.VISIBLE);
				openSkb(mUserCodeEdit, mUserCodeBtnLayout,
						Integer.valueOf(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_VARIATION_PASSWORD));
				// The cursor is put at the end, so typing appends to a code entered earlier.
				mUserCodeEdit.setSelection(mUserCodeEdit.getText().length());
			}
		}
	};

	private final TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Done from the soft keyboard comes without a KeyEvent, a hardware Enter with one.
			if ((event == null && actionId == EditorInfo.IME_ACTION_DONE)
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				String code = mUserCodeEdit.getText().toString();
				// An empty field stores null, meaning no user code, rather than an empty string.
				mAuthSettingDataHolder.setUserCode(code.isEmpty() ? null : code);
				// Always eight stars, so the length of the code is not shown.
				mUserCodeText.setText(code.isEmpty() ? "" : USER_CODE_BLANK);
				mUserCodeText.setVisibility(View.VISIBLE);
				mUserCodeEdit.setVisibility(View.GONE);
				closeSkb();
			}
			// False leaves the action unconsumed, so the default handling still runs.
			return false;
		}
	};
}
