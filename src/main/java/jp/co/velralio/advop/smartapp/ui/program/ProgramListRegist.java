/*
 * Shows a popup grid of numbered program slots for choosing where to register a program, using the
 * same layout, touch gate and animations as the edit list. Each bind looks up the slot's info and
 * attaches a listener that depends on the result. A registered slot asks for confirmation before
 * overwriting, and an empty slot goes straight to the registration screen; both paths start a
 * ProgramRegist screen for that number. A failed lookup blanks and disables the row. Every
 * accepted click clears the screen manager's touchable flag, and the end of the entry or exit
 * animation sets it again.
 */
package jp.co.velralio.advop.smartapp.ui.program;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;

public class ProgramListRegist implements Screen, Animation.AnimationListener {

    private final static String TAG = "SS:PR:PrgLstReg";

    private ScreenManager mScreenManager;
    /**
     * Created empty and filled through add, so it owns its own list of slot numbers from 1 to the
     * maximum.
     */
    private ArrayAdapter<Integer> mAdapter;

    private Animation mEntryAnimation;
    private Animation mExitAnimation;

    private ViewGroup mParent;
    private View mRegistView;

    @Override
    public ScreenManager.ScreenId getId() {
        return ScreenManager.ScreenId.PROGRAMLIST_REGIST;
    }

    @Override
    public void entry() {

        LayoutInflater inflater = (LayoutInflater) mParent.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Uses the same list layout as the edit screen; only the title and guidance text differ.
        mRegistView = inflater.inflate(R.layout.program_list, null);
        mParent.addView(mRegistView);
        mRegistView.startAnimation(mEntryAnimation);

        ImageView btn_close = (ImageView) mRegistView.findViewById(R.id.program_list_ok_button_base);
        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mScreenManager.isTouchable() == false) {
                    Log.d(TAG, "Ignore click close");
                    return;
                }
                // Cleared before closing, so repeated taps during the fade-out are ignored until
                // an animation end restores the flag.
                mScreenManager.setTouchable(false);

                Buzzer.play();

                mScreenManager.closeScreen(getId());
            }
        });

        TextView title = (TextView) mRegistView.findViewById(R.id.program_list_title);
        title.setText(mRegistView.getResources().getString(R.string.txid_scmn_t_regist_program));

        TextView guide = (TextView) mRegistView.findViewById(R.id.program_list_guidance);
        guide.setText(mRegistView.getResources().getString(R.string.txid_scmn_t_chose_program_to_regist));

        mAdapter = new ListRegistAdapter(mParent.getContext());
        // With no program manager there is one slot; for example, a maximum of 5 adds 1 through 5
        // in order, and add also notifies the adapter.
        int max = 1;
        ProgramManager manager = mScreenManager.getProgramManager();
        if (manager != null) {
            max = manager.getMaxCount();
        }
        for (int count = 1; count < max + 1; count++) {
            mAdapter.add(count);
        }
        GridView gridView = (GridView) mRegistView.findViewById(R.id.program_list_gridview);
        gridView.setVerticalFadingEdgeEnabled(true);
        gridView.setAdapter(mAdapter);

        // fix reverting spacing in RTL display and not API21+
        if (mParent.getContext().getResources().getConfiguration().getLayoutDirection() ==
                View.LAYOUT_DIRECTION_RTL) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // A positive requested spacing is flipped, so 8 becomes -8; zero or negative
                // spacing is left unchanged.
                if (gridView.getRequestedHorizontalSpacing() > 0) {
                    gridView.setHorizontalSpacing(-gridView.getRequestedHorizontalSpacing());
                }
            }
        }
    }

    @Override
    public void exit() {
        mParent.removeView(mRegistView);
        mRegistView.startAnimation(mExitAnimation);
    }

    @Override
    public void update(Bundle params) {
        // The params are ignored; notifying the adapter rebinds the visible rows, so newly
        // registered or overwritten slots show their current name and icon.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The fragment must implement ScreenManager or the cast throws; both animations call back here
     * so their ends restore touch.
     */
    public ProgramListRegist(Fragment fragment, ViewGroup parent) {
        mScreenManager = (ScreenManager)fragment;
        mParent = parent;

        mEntryAnimation = AnimationUtils.loadAnimation(mParent.getContext(),
                R.anim.program_popup_fadein);
        mExitAnimation = AnimationUtils.loadAnimation(mParent.getContext(),
                R.anim.program_popup_fadeout);
        if (mEntryAnimation != null) {
            mEntryAnimation.setAnimationListener(this);
        }
        if (mExitAnimation != null) {
            mExitAnimation.setAnimationListener(this);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Do nothing
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Do nothing
    }

    /**
     * Restores the touch that the close button and the slot listeners cleared.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (mScreenManager != null) {
            mScreenManager.setTouchable(true);
        }
    }


    private class ListRegistAdapter extends ArrayAdapter<Integer> {

        public ListRegistAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // RTL and gravity setup runs only for newly inflated rows; recycled ones already have
            // it.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) mParent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.program_list_item_popup, null);
                LayoutUtil.changeRtlLayout(convertView.findViewById(R.id.program_name));
                ((NoWordWrapTextView)convertView.findViewById(R.id.program_name))
                        .setGravity(Gravity.CENTER_VERTICAL);
            }

            // Not final; the listeners get the number through their constructors instead of
            // capturing this local.
            int programNo = mAdapter.getItem(position);

            TextView no = (TextView) convertView.findViewById(R.id.program_no);
            ImageView icon = (ImageView) convertView.findViewById(R.id.program_icon);
            NoWordWrapTextView name = (NoWordWrapTextView) convertView.findViewById(R.id.program_name);
            ImageView base = (ImageView) convertView.findViewById(R.id.base);

            boolean isEnabled = true;

            no.setText(String.valueOf(String.format(Locale.ENGLISH, "%03d", programNo)));
            ProgramManager.ProgramInfo info = null;

            try {
                ProgramManager manager = mScreenManager.getProgramManager();
                if (manager != null) {
                    info = manager.getProgramInfo(programNo);
                }

                // Marks the row available before branching, because unlike the edit list an
                // unregistered slot is a valid target here and stays enabled.
                KeyAvailability.setKeyAvailability(convertView, true);

                if (info != null) {
                    name.setTextWithWrap(info.getName());
                    icon.setImageDrawable(info.getIcon());
                    // A new listener is set on every bind, so a recycled row never keeps the
                    // action of the slot it showed before.
                    base.setOnClickListener(new OnClickExistingItem(programNo));

                } else {
                    name.setText(mParent.getResources().getString(
                            R.string.txid_scmn_b_unregisted_program));
                    icon.setImageResource(mScreenManager.getDefaultIcon(programNo));
                    // An empty slot needs no confirmation, so its listener opens the registration
                    // screen directly.
                    base.setOnClickListener(new OnClickEmptyItem(programNo));
                }
            } catch (ProgramInfoException e) {
                name.setText("");
                icon.setImageDrawable(null);
                isEnabled = false;
            }

            base.setEnabled(isEnabled);
            KeyAvailability.setKeyAvailability(convertView, isEnabled);

            return convertView;
        }
    }

    /**
     * Process when an item displaying the existing Program is clicked.
     */
    private class OnClickExistingItem implements View.OnClickListener {

        /**
         * Slot number fixed when the row is bound, and used for the registration screen once the
         * overwrite is confirmed.
         */
        int programNo;

        public OnClickExistingItem(int programNo) {

            this.programNo = programNo;
        }

        @Override
        public void onClick(View v) {

            // Stops a listener left over from an earlier bind from acting on a row that a failed
            // lookup disabled.
            if (!v.isEnabled()) {
                return;
            }

            if (mScreenManager.isTouchable() == false) {
                Log.d(TAG, "Ignore click program");
                return;
            }

            // Touch is disabled before the dialog opens, so further taps on the grid are ignored
            // while the question is shown.
            mScreenManager.setTouchable(false);

            Buzzer.play();

            // The check guards the Fragment casts; otherwise the click only plays the buzzer.
            if (mScreenManager instanceof Fragment) {
                // Create dialog.
                BlueDialog dialog = new BlueDialog(mParent.getContext());

                // Set explanation message of the dialog.
                dialog.setMessage(mParent.getResources().getString(R.string.txid_scmn_d_overwrite_the_existing_program));

                // Set positive button of the dialog.
                dialog.setPositiveButton(mParent.getResources().getString(R.string.txid_scmn_b_015), new DialogInterface.OnClickListener() {

                    // Confirming opens the registration screen for the same slot, and the new
                    // program replaces the existing one.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Buzzer.play();

                        // Show the program regist screen, after overwrite is accepted.
                        ProgramRegist screen = new ProgramRegist((Fragment)mScreenManager, mParent);
                        screen.setProgram(programNo);    // Set existing program number.
                        mScreenManager.startScreen(screen);
                    }
                });

                // Set negative button of the dialog (cancel overwrite).
                dialog.setNegativeButton(mParent.getResources().getString(R.string.txid_scmn_b_016), new DialogInterface.OnClickListener() {

                    // Cancelling only closes the dialog and starts no screen.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Buzzer.play();

                        // Close overwrite dialog.
                        dialog.dismiss();
                    }
                });

                // Show overwrite dialog.
                mScreenManager.startDialog(getId(), dialog);
            }
        }
    }

    /**
     * Process when an item displaying unregistered Program is clicked.
     */
    private class OnClickEmptyItem implements View.OnClickListener {

        /**
         * Slot number fixed when the row is bound to an empty slot.
         */
        int programNo;

        public OnClickEmptyItem(int programNo) {

            this.programNo = programNo;
        }

        @Override
        public void onClick(View v) {

            if (!v.isEnabled()) {
                return;
            }

            if (mScreenManager.isTouchable() == false) {
                Log.d(TAG, "Ignore click program");
                return;
            }

            mScreenManager.setTouchable(false);

            Buzzer.play();

            // The check guards the Fragment cast that ProgramRegist's constructor needs; the new
            // screen shares this popup's parent.
            if (mScreenManager instanceof Fragment) {
                ProgramRegist screen = new ProgramRegist((Fragment)mScreenManager, mParent);
                screen.setProgram(programNo);
                mScreenManager.startScreen(screen);
            }
        }
    }
}
