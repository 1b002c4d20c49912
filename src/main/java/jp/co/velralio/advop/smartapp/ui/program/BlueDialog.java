/*
 * A themed dialog showing a message, an optional program row with an icon and a name, and up to
 * three buttons placed in right, center and left slots. Callers supply texts, listeners and slot
 * order through the setters. onCreate reads those fields once, so setters called after the dialog
 * is created do not change the shown views. Each button passes its click to the stored listener
 * with the matching AlertDialog constant and never dismisses the dialog itself. A fade-in runs on
 * creation and reports to this object's animation callbacks, which subclasses can override.
 */
package jp.co.velralio.advop.smartapp.ui.program;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;

public class BlueDialog extends Dialog implements DialogInterface,
                                                  AnimationListener {

    private CharSequence mButtonPositiveText;
    private CharSequence mButtonNegativeText;
    private CharSequence mButtonNeutralText;
    private CharSequence mMessageText;
    private CharSequence mProgramIconText;

    private Drawable mProgramIconDrawable;

    private OnClickListener mButtonPositiveListener;
    private OnClickListener mButtonNegativeListener;
    private OnClickListener mButtonNeutralListener;

    /**
     * Button type for each slot, indexed right (0), center (1), left (2). The defaults are
     * BUTTON_POSITIVE (-1), BUTTON_NEUTRAL (-3) and BUTTON_NEGATIVE (-2), so positive sits right,
     * neutral center and negative left. Each instance has its own array.
     */
    private int[] mButtonPosition = {-1, -3, -2};

    /**
    * Constructor
    *
    * @param context Context object.
    */
    public BlueDialog(Context context) {
        super(context, R.style.MyTheme_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.program_dialog);

        // The fade-in runs on the whole content view, and this dialog listens to it so that
        // onAnimationEnd overrides in subclasses fire when it finishes.
        Animation animation= AnimationUtils.loadAnimation(getContext(),
                                                          R.anim.program_popup_fadein);
        if (animation != null) {
            animation.setAnimationListener(this);
        }
        findViewById(android.R.id.content).startAnimation(animation);

        setupButton();
        setupMessage();
    }

    /**
     * Shows each slot button whose assigned type has non-empty text and hides every other slot.
     */
    private void setupButton() {
        int[] buttonIds = new int[]{ R.id.program_dialog_right_button,
                                     R.id.program_dialog_center_button,
                                     R.id.program_dialog_left_button};

        int id = 0;
        int available = 0;
        int count = 0;
        // Counts the buttons that have text. available ends as the constant of the last one found,
        // which is the only one when count is 1, and stays 0 when none has text.
        if (!TextUtils.isEmpty(mButtonPositiveText)) {
            available = AlertDialog.BUTTON_POSITIVE;
            count++;
        }
        if (!TextUtils.isEmpty(mButtonNegativeText)) {
            available = AlertDialog.BUTTON_NEGATIVE;
            count++;
        }
        if (!TextUtils.isEmpty(mButtonNeutralText)) {
            available = AlertDialog.BUTTON_NEUTRAL;
            count++;
        }

        int[] buttonPosition;
        // With two or three buttons the configured order applies. With one button it is forced
        // into the right slot, and the other slots get 0, which matches no type, so they are
        // hidden. Example: only negative text set gives {-2, 0, 0}. With positive and negative set
        // under the defaults, right is positive, center (neutral, no text) is hidden and left is
        // negative.
        if (count > 1) {
            buttonPosition = mButtonPosition;

        }else{
            buttonPosition = new int[]{available, 0, 0};
        }

        for (int buttonId : buttonIds) {
            // id++ is the left operand of &&, so it runs exactly once per slot. The else-if
            // branches read buttonPosition[id - 1] to test that same slot. Moving the increment
            // would shift every later comparison by one.
            if (buttonPosition[id++] == AlertDialog.BUTTON_POSITIVE &&
                !TextUtils.isEmpty(mButtonPositiveText)) {
                Button button = (Button) findViewById(buttonId);
                button.setVisibility(View.VISIBLE);
                button.setText(mButtonPositiveText);
                // The click reaches the stored listener only when one was set; the listener must
                // dismiss the dialog itself.
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mButtonPositiveListener != null) {
                            mButtonPositiveListener.onClick(BlueDialog.this,
                                                            AlertDialog.BUTTON_POSITIVE);
                        }
                    }
                });

            }else if (buttonPosition[id -1] == AlertDialog.BUTTON_NEGATIVE &&
                      !TextUtils.isEmpty(mButtonNegativeText)) {
                Button button = (Button) findViewById(buttonId);
                button.setVisibility(View.VISIBLE);
                button.setText(mButtonNegativeText);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mButtonNegativeListener != null) {
                            mButtonNegativeListener.onClick(BlueDialog.this,
                                                            AlertDialog.BUTTON_NEGATIVE);
                        }
                    }
                });
            }else if (buttonPosition[id -1] == AlertDialog.BUTTON_NEUTRAL &&
                      !TextUtils.isEmpty(mButtonNeutralText)) {
                Button button = (Button) findViewById(buttonId);
                button.setVisibility(View.VISIBLE);
                button.setText(mButtonNeutralText);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mButtonNeutralListener != null) {
                            mButtonNeutralListener.onClick(BlueDialog.this,
                                                           AlertDialog.BUTTON_NEUTRAL);
                        }
                    }
                });
            }else{
                Button button = (Button) findViewById(buttonId);
                button.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills in the message and shows the program row when either a name or an icon was supplied.
     * The icon may be null while a name shows, and the other way round.
     */
    private void setupMessage(){
        TextView textView = (TextView) findViewById(R.id.program_dialog_guidance);
        textView.setText(mMessageText);

        View program = findViewById(R.id.program_dialog_program);
        if (TextUtils.isEmpty(mProgramIconText) && mProgramIconDrawable == null) {
            program.setVisibility(View.GONE);

        }else{
            program.setVisibility(View.VISIBLE);
            ImageView icon = (ImageView) findViewById(R.id.program_dialog_program_icon);
            NoWordWrapTextView name = (NoWordWrapTextView) findViewById(R.id.program_dialog_program_name);
            LayoutUtil.changeRtlLayout(name);

            icon.setImageDrawable(mProgramIconDrawable);
            name.setTextWithWrap(mProgramIconText);
        }
    }

    /**
     * Arguments arrive left to right but are stored reversed, because index 0 is the right slot.
     * The order matters only when at least two buttons have text, and it must be set before the
     * dialog is created.
     */
    public void setButtonPosition(int left, int center, int right) {
        mButtonPosition[0] = right;
        mButtonPosition[1] = center;
        mButtonPosition[2] = left;
    }

    public void setPositiveButton(CharSequence text, OnClickListener listener) {
        mButtonPositiveText = text;
        mButtonPositiveListener = listener;
    }

    /**
     * Resolves the resource at once, so the text is fixed when this call runs. The other int
     * overloads work the same way.
     */
    public void setPositiveButton(int textId, final OnClickListener listener) {
        setPositiveButton(getContext().getResources().getText(textId), listener);
    }

    public void setNegativeButton(CharSequence text, OnClickListener listener) {
        mButtonNegativeText = text;
        mButtonNegativeListener = listener;
    }

    public void setNegativeButton(int textId, final OnClickListener listener) {
        setNegativeButton(getContext().getResources().getText(textId), listener);
    }

    public void setNeutralButton(CharSequence text, OnClickListener listener) {
        mButtonNeutralText = text;
        mButtonNeutralListener = listener;
    }

    public void setNeutralButton(int textId, final OnClickListener listener) {
        setNeutralButton(getContext().getResources().getText(textId), listener);
    }

    public void setMessage(CharSequence message) {
        mMessageText = message;
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getResources().getText(messageId));
    }

    public void setProgramIcon(CharSequence name, Drawable icon) {
        mProgramIconText = name;
        mProgramIconDrawable = icon;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Empty here; ProgramBlueDialog overrides it to re-enable touch once the fade-in ends.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
    }

    /**
     * Overriding without calling super stops the back key from cancelling the dialog; it only
     * sounds the buzzer.
     */
    @Override
    public void onBackPressed() {
        Buzzer.onBuzzer(1);
    }
}
