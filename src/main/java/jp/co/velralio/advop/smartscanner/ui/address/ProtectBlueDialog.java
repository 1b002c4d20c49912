/*
 * Shows a dialog that collects a secret in one of three modes set by mType: a protect code, a
 * folder password, or an LDAP search user name and password. onCreate wires the buttons and input
 * rows, then sets each mode's input type, length limit and masking. Tapping a row hides its
 * feedback text, shows its edit field and opens the soft keyboard through openSkb. Done or Enter
 * copies the text, or a mask for the password row, back into the feedback text and hides the field
 * again. The positive button reads the edit fields directly and sends the values in a ParamSet as
 * a UI event through UIManager. The negative button sends close and cancel events.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.InputFilterUtility;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SkbBlueDialog;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanBackKeyDetectableEditText;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.util.StringUtils;

public class ProtectBlueDialog extends SkbBlueDialog{

	/**
	 * Which layout child this refers to depends on mType; see onCreate.
	 */
	private ScanBackKeyDetectableEditText mInputFirstEdit;
	private ScanBackKeyDetectableEditText mInputSecondEdit;
	private Button mBtnPositive;
	private Button mBtnNegative;
	private View mInputFirstBtnLayout;
	private View mInputSecondBtnLayout;
	private TextView mFirstFeedbackText;
	private TextView mSecondFeedbackText;
	// 1: protect code, 2: folder password, 3: user name and password
	private int mType = 0;

	/**
	 * Shown in place of a non-empty password after Done or Enter on the second row; its fixed
	 * length does not reflect how many characters were typed.
	 */
	static final String PASSWORD_BLANK = "************************";
	/**
	 * Limits enforced by the text watchers in LDAP login mode, on top of each field's LengthFilter
	 * of 128.
	 */
	static final int INPUT_MAX_USER_NAME = 128;
	static final int INPUT_MAX_USER_PASSWORD = 128;

	private UIManager mUiManager;

	public ProtectBlueDialog(Activity activity ,UIManager uiManager, int type) {
		super(activity);
		mUiManager = uiManager;
		mType = type;
	}

    /**
     * The same child ids (dialog_status_feedback, dialog_status_title, dialog_popup) are looked up
     * inside two different row layouts.
     */
    @SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // Sets up the dialog content; the findViewById calls below depend on it.
	    dialogOnCreate(savedInstanceState);

		findViewById(android.R.id.content).startAnimation(
				AnimationUtils.loadAnimation(
						getContext(),
						R.anim.animation_popup_fadein));


		setupButton();

		mBtnPositive = (Button) findViewById(R.id.blue_dialog_button3);
		mBtnPositive.setOnClickListener(mOnClickListener);
		mBtnNegative = (Button) findViewById(R.id.blue_dialog_button1);
		mBtnNegative.setOnClickListener(mOnClickListener);

		mInputFirstBtnLayout = findViewById(R.id.dialog_listbtn1);
        // Only the first and third rows are used; the middle row is always hidden.
        findViewById(R.id.dialog_listbtn2).setVisibility(View.GONE);
		mInputSecondBtnLayout = findViewById(R.id.dialog_listbtn3);

		mInputFirstBtnLayout.setOnClickListener(mOnClickListener);

		mFirstFeedbackText = (TextView) mInputFirstBtnLayout.findViewById(R.id.dialog_status_feedback);
		// LDAP login uses the plain text edit child, while the other modes use the phone-password
		// variant in the same row.
		if (mType == ProtectBlueDialogFragment.ARGS_TYPE_LDAP_SEARCH_LOGIN) {
			mInputFirstEdit = (ScanBackKeyDetectableEditText) mInputFirstBtnLayout.findViewById(R.id.dialog_status_feedback_edit);
		} else {
			mInputFirstEdit = (ScanBackKeyDetectableEditText) mInputFirstBtnLayout.findViewById(R.id.dialog_status_feedback_edit_phone_password);
		}
        mInputFirstEdit.setOnClickListener(mOnClickListener);
        // The row id passed here is how the listener decides whether to mask the text it copies
        // back.
        mInputFirstEdit.setOnEditorActionListener(new OnEditorActionListener(mInputFirstEdit, mFirstFeedbackText, R.id.dialog_listbtn1));

        mInputFirstBtnLayout.findViewById(R.id.dialog_popup).setVisibility(View.VISIBLE);
        // Only LDAP login gets text watchers, the second row, and a repositioned first row.
        if (mType == ProtectBlueDialogFragment.ARGS_TYPE_LDAP_SEARCH_LOGIN) {
			LayoutUtil.changeRtlLayout(mFirstFeedbackText);
			LayoutUtil.changeRtlLayout(mInputFirstEdit);
            mInputFirstEdit.addTextChangedListener(createTextWatcher(
            		INPUT_MAX_USER_NAME, mInputFirstEdit, mFirstFeedbackText));

            mInputSecondBtnLayout.setVisibility(View.VISIBLE);
            mInputSecondBtnLayout.setOnClickListener(mOnClickListener);

            mSecondFeedbackText = (TextView) mInputSecondBtnLayout.findViewById(R.id.dialog_status_feedback);
            // Gives the password feedback text a password input type.
            mSecondFeedbackText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mInputSecondEdit = (ScanBackKeyDetectableEditText) mInputSecondBtnLayout.findViewById(R.id.dialog_status_feedback_edit);
            mInputSecondEdit.setOnClickListener(mOnClickListener);
            mInputSecondEdit.setOnEditorActionListener(new OnEditorActionListener(mInputSecondEdit, mSecondFeedbackText, R.id.dialog_listbtn3));
            mInputSecondEdit.addTextChangedListener(createTextWatcher(
            		INPUT_MAX_USER_PASSWORD, mInputSecondEdit, mSecondFeedbackText));
            mInputSecondBtnLayout.findViewById(R.id.dialog_popup).setVisibility(View.VISIBLE);

			// Replaces the first row's layout params with RelativeLayout params carrying fixed
			// start and top margins.
			RelativeLayout.LayoutParams parms =
					new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			parms.setMarginStart(113);
			parms.topMargin = 236;
			((FrameLayout) mInputFirstBtnLayout).setLayoutParams(parms);
        } else {
           // In the other modes the first feedback text gets a numeric password input type.
           mFirstFeedbackText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }

		TextView title = (TextView)findViewById(R.id.dialog_guid_text);
		TextView firstBtnTitle = (TextView) mInputFirstBtnLayout.findViewById(R.id.dialog_status_title);
 		if (mType == ProtectBlueDialogFragment.ARGS_TYPE_PROTECTION) {
 			firstBtnTitle.setText(R.string.txid_scmn_dialg_btn_protect_code);
 			title.setText(R.string.txid_scan_d_input_protect_code);
 			// Protect code is masked and limited to 8 characters, and NumberFilter is applied as
 			// well; for example, a ninth digit typed after eight is rejected by the LengthFilter.
 			mInputFirstEdit.setInputType(InputType.TYPE_CLASS_PHONE|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
 			InputFilter[] filters = new InputFilter[]{
 					new LengthFilter(8),
 					new InputFilterUtility.NumberFilter()
 				};
 			mInputFirstEdit.setFilters(filters);
 			mInputFirstEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
 		} else if(mType == ProtectBlueDialogFragment.ARGS_TYPE_FOLDER_PASSWORD) {
 			firstBtnTitle.setText(R.string.txid_scan_b_title_protect);
 			title.setText(R.string.txid_scan_d_input_folder_password);
 			// Folder password allows up to 128 characters of masked text.
 			mInputFirstEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
 			InputFilter[] filters = new InputFilter[]{
 					new LengthFilter(128)
 				};
 			mInputFirstEdit.setFilters(filters);
 			mInputFirstEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
 		} else if (mType == ProtectBlueDialogFragment.ARGS_TYPE_LDAP_SEARCH_LOGIN) {
 		    // In LDAP login the user name stays unmasked and only the second field is masked; both
 		    // are limited to 128 characters.
 		    title.setText(R.string.txid_scmn_d_enter_name_pswd);
 		    firstBtnTitle.setText(R.string.txid_scan_b_dest_manual_folder_user_name);
 			InputFilter[] firstFilters= new InputFilter[]{
 					new LengthFilter(128)
 			};
 			mInputFirstEdit.setFilters(firstFilters);

 			TextView secondTitle =
 						(TextView)mInputSecondBtnLayout.findViewById(R.id.dialog_status_title);
 			secondTitle.setText(R.string.txid_scan_b_dest_manual_folder_password);
 			InputFilter[] secondFilters = new InputFilter[] {
 					new LengthFilter(128)
 			};
 			mInputSecondEdit.setFilters(secondFilters);
 			mInputSecondEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
 		}
	}

    /**
     * Commits one row's input when editing is finished, switching the row from its edit field back
     * to its feedback text.
     */
    private class OnEditorActionListener implements TextView.OnEditorActionListener {
        private ScanBackKeyDetectableEditText mInput;
        private TextView mFeedBackText;
        private int mBtnId;

        public OnEditorActionListener(ScanBackKeyDetectableEditText input, TextView text, int id) {
            this.mInput = input;
            this.mFeedBackText = text;
            this.mBtnId = id;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // The soft keyboard's Done key arrives with a null event, while a hardware Enter
            // arrives as a key event; any other action is ignored.
            if ((event == null && actionId == EditorInfo.IME_ACTION_DONE)
            || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
            ) {
                mFeedBackText.setVisibility(View.VISIBLE);

                // Only the third row, the LDAP password, is masked; for example "abc" displays
                // PASSWORD_BLANK, while empty input displays as empty.
                if (mBtnId == R.id.dialog_listbtn3 && !mInput.getText().toString().isEmpty()) {
                    mFeedBackText.setText(PASSWORD_BLANK);
                }
                else {
                    mFeedBackText.setText(mInput.getText().toString());
                }

                mInput.setVisibility(View.GONE);
                closeSkb();
            }
            // Returning false leaves the event unconsumed, so default editor handling still runs.
            return false;
        }
     }

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			Handler handler;

			switch (v.getId()) {
			case R.id.dialog_listbtn1:
				Buzzer.play(0);

				mFirstFeedbackText.setVisibility(View.GONE);
				mInputFirstEdit.setVisibility(View.VISIBLE);

				// The keyboard input type passed to openSkb depends on the mode; the protect code
				// row opens a phone keypad.
				if(mType == ProtectBlueDialogFragment.ARGS_TYPE_PROTECTION) {
					openSkb(
							mInputFirstEdit,
							mInputFirstBtnLayout,
									Integer.valueOf(InputType.TYPE_CLASS_PHONE));
				} else if(mType == ProtectBlueDialogFragment.ARGS_TYPE_FOLDER_PASSWORD){
					openSkb(
							mInputFirstEdit,
							mInputFirstBtnLayout,
								Integer.valueOf(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD));
				} else if (mType == ProtectBlueDialogFragment.ARGS_TYPE_LDAP_SEARCH_LOGIN) {
					openSkb(
							mInputFirstEdit,
							mInputFirstBtnLayout,
	                        Integer.valueOf(InputType.TYPE_CLASS_TEXT ));
				}
				// Places the caret after any text already entered.
				CharSequence sequence = mInputFirstEdit.getText();
				if (sequence != null) {
					mInputFirstEdit.setSelection(sequence.length());
				}
				break;
			case R.id.dialog_listbtn3:
				Buzzer.play(0);
				mSecondFeedbackText.setVisibility(View.GONE);
				mInputSecondEdit.setVisibility(View.VISIBLE);

				if (mType == ProtectBlueDialogFragment.ARGS_TYPE_LDAP_SEARCH_LOGIN) {
					// The LDAP password is cleared each time its row is reopened, so it must be
					// typed again, while the user name is kept.
					mInputSecondEdit.setText("");
					openSkb(
							mInputSecondEdit,
							mInputSecondBtnLayout,
							Integer.valueOf(
							InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD));
				}
				break;
			// The negative button sends the close event and then the cancel event.
			case R.id.blue_dialog_button1:
				Buzzer.play(0);
				mUiManager.sendUIEvent(new UIEvent(null, ScanUIEventId.UIEVENT_CLOSE_PROTECT_DIALOG, null));
				mUiManager.sendUIEvent(new UIEvent(null, ScanUIEventId.UIEVENT_PROTECT_CODE_CHECK_CANCEL, null));
				break;
			case R.id.blue_dialog_button3:
			{

				// Fires the base dialog's positive listener with -1, the value of
				// DialogInterface.BUTTON_POSITIVE, then passes false to KeyAvailability for the
				// pressed button.
				ProtectBlueDialog.this.mButtonPositiveListener.onClick(ProtectBlueDialog.this, -1);
				KeyAvailability.setKeyAvailability(v, false);

				final ParamSet param = new ParamSet();

				if(mType == ProtectBlueDialogFragment.ARGS_TYPE_PROTECTION) {
					// Every type reads the typed text from the edit fields directly, whether or
					// not Done/Enter was pressed.
					param.put("PROTECT_CODE_CHECK_START_KEY", mInputFirstEdit.getText().toString());
					// The protect code check is posted on a Handler tied to the current thread's
					// looper and runs after 100 ms. Unlike the other modes, no close event is sent
					// from here.
					handler = new Handler();
					handler.postDelayed(new Runnable(){
						@Override
						public void run(){
							mUiManager.sendUIEvent(new UIEvent(null,
									ScanUIEventId.UIEVENT_PROTECT_CODE_CHECK_START, param));
						}
					},100);
				} else if(mType == ProtectBlueDialogFragment.ARGS_TYPE_FOLDER_PASSWORD){
					// Folder password sends the register event and then the close event, both
					// carrying the same ParamSet.
					param.putString("FOLDER_PASSWORD_KEY", mInputFirstEdit.getText().toString());
					mUiManager.sendUIEvent(new UIEvent(null, ScanUIEventId.UIEVENT_REGIST_SCAN_TO_FOLDER_ADDRESS, param));

					mUiManager.sendUIEvent(new UIEvent(null,
							ScanUIEventId.UIEVENT_CLOSE_PROTECT_DIALOG, param));
				} else if (mType == ProtectBlueDialogFragment.ARGS_TYPE_LDAP_SEARCH_LOGIN) {
				    // Both LDAP values go into one ParamSet, which is sent with the auth check
				    // event and then with the close event.
				    param.putString("LDAP_AUTH_USER_NAME_KEY", mInputFirstEdit.getText().toString());
				    param.putString("LDAP_AUTH_USER_PASSWORD_KEY", mInputSecondEdit.getText().toString());

				    mUiManager.sendUIEvent(new UIEvent(null, ScanUIEventId.UIEVENT_AUTH_CHECK_LDAP_SEARCH, param));

				    mUiManager.sendUIEvent(new UIEvent(null,
                            ScanUIEventId.UIEVENT_CLOSE_PROTECT_DIALOG, param));
				}
			}
				break;

			default:
				break;
			}
		}
	};

    /**
     * Builds a watcher that enforces max on one edit field and mirrors any trimmed text into its
     * feedback view.
     */
    private TextWatcher createTextWatcher(int max, EditText edit, TextView text) {
        final int max_length = max;
        final EditText current_edit = edit;
        final TextView feedbackText = text;

        TextWatcher watcher = new TextWatcher() {
            int current_start = 0;

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
                // Remembers where the edit started, so afterTextChanged can pass that position to
                // StringUtils.getFixedString.
                current_start = start;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // If the fixed string is over max, the field is replaced with the value returned
                // by changeLimitValue and the feedback text is updated to match; otherwise the
                // text is left alone.
                String fixed_str = StringUtils.getFixedString(s, current_start);
                if (StringUtils.isOverLength(fixed_str, max_length)) {
                    current_edit.setText(StringUtils.changeLimitValue(fixed_str, max_length, false));
                    feedbackText.setText(current_edit.getText());
                }
            }
        };
        return watcher;
    }
}
