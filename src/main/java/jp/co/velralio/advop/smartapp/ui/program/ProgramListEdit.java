/*
 * Shows a popup grid of numbered program slots, from 1 up to the program manager's maximum, where
 * tapping a registered slot opens the edit screen for that number. entry inflates the layout,
 * wires the close button and fills the adapter. The adapter looks up each slot's info every time a
 * row is bound, and it disables rows with no info or a failed lookup. Every accepted click clears
 * a touchable flag held by the screen manager, and the end of either popup animation sets it
 * again, so taps during a transition are ignored.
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;

public class ProgramListEdit implements Screen, Animation.AnimationListener {

    private final static String TAG = "SS:PR:PrgLstEdit";

    private ScreenManager mScreenManager;
    /**
     * Holds slot numbers rather than program data, so update only needs to notify it and getView
     * re-reads each slot's info.
     */
    private ArrayAdapter<Integer> mAdapter;

    /**
     * Flipper inside this popup's layout; it is handed to ProgramEdit as that screen's parent, so
     * the edit screen opens inside this popup.
     */
    private ViewFlipper mViewFlipper;

    private Animation mEntryAnimation;
    private Animation mExitAnimation;

    private ViewGroup mParent;
    private View mEditView;

    @Override
    public ScreenManager.ScreenId getId() {
        return ScreenManager.ScreenId.PROGRAMLIST_EDIT;
    }

    @Override
    public void entry() {

        LayoutInflater inflater = (LayoutInflater) mParent.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a root and then attached to mParent; entry builds a fresh view each
        // time, and exit removes it again.
        mEditView = inflater.inflate(R.layout.program_list, null);
        mParent.addView(mEditView);
        mEditView.startAnimation(mEntryAnimation);

        mViewFlipper = (ViewFlipper) mEditView.findViewById(R.id.program_list_flipper);

        ImageView btn_close = (ImageView) mEditView.findViewById(R.id.program_list_ok_button_base);
        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The flag is cleared before closing, so a second tap made while the popup is
                // still fading is ignored until an animation end sets it again.
                if (mScreenManager.isTouchable() == false) {
                    Log.d(TAG, "Ignore click close");
                    return;
                }

                mScreenManager.setTouchable(false);

                Buzzer.play();

                mScreenManager.closeScreen(getId());
            }
        });

        TextView title = (TextView) mEditView.findViewById(R.id.program_list_title);
        title.setText(mEditView.getResources().getString(R.string.txid_scmn_t_manage_program));

        TextView guide = (TextView) mEditView.findViewById(R.id.program_list_guidance);
        guide.setText(mEditView.getResources().getString(
                R.string.txid_scmn_t_chose_program_to_edit_or_delete));

        List<Integer> list = new ArrayList<Integer>();
        mAdapter = new ListEditAdapter(mParent.getContext(), list);
        // Slots run from 1 to max inclusive; for example, max 3 gives [1, 2, 3]. With no program
        // manager, max stays 1 and a single slot is shown, and a maximum below 1 leaves the grid
        // empty.
        int max = 1;
        ProgramManager manager = mScreenManager.getProgramManager();
        if (manager != null) {
            max = manager.getMaxCount();
        }
        for (int count = 1; count < max + 1; count++) {
            list.add(count);
        }
        GridView gridView = (GridView) mEditView.findViewById(R.id.program_list_gridview);
        gridView.setVerticalFadingEdgeEnabled(true);
        gridView.setAdapter(mAdapter);

        // fix reverting spacing in RTL display and not API21+
        if (mParent.getContext().getResources().getConfiguration().getLayoutDirection() ==
                View.LAYOUT_DIRECTION_RTL) {
            // Only a positive requested spacing is negated, so 8 becomes -8 while zero stays as it
            // is.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (gridView.getRequestedHorizontalSpacing() > 0) {
                    gridView.setHorizontalSpacing(-gridView.getRequestedHorizontalSpacing());
                }
            }
        }
    }

    @Override
    public void exit() {
        mParent.removeView(mEditView);
        mEditView.startAnimation(mExitAnimation);
    }

    @Override
    public void update(Bundle params) {
        // The params are ignored; the refresh makes every visible row run the info lookup again.
        mAdapter.notifyDataSetChanged();
    }


    public void setProgram(final int no) {
    }

    /**
     * The fragment must implement ScreenManager or the cast throws. Both animations are loaded
     * once and reused on each entry and exit, with this object as the listener, so their ends
     * restore touch.
     */
    public ProgramListEdit(Fragment fragment, ViewGroup parent) {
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
     * Runs when the entry or the exit animation ends and re-enables the taps that the click
     * handlers disabled.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (mScreenManager != null) {
            mScreenManager.setTouchable(true);
        }
    }


    private class ListEditAdapter extends ArrayAdapter<Integer> {

        public ListEditAdapter(Context context, List<Integer> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The RTL and gravity setup is done only when a row is first inflated; recycled rows
            // keep it.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) mParent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.program_list_item_slide, null);
                LayoutUtil.changeRtlLayout(convertView.findViewById(R.id.program_name));
                ((NoWordWrapTextView)convertView.findViewById(R.id.program_name))
                        .setGravity(Gravity.CENTER_VERTICAL);
            }

            // Declared final so the click listener can capture it, and each bind replaces the
            // recycled row's listener with one for the current slot.
            final int programNo = mAdapter.getItem(position);

            TextView no = (TextView) convertView.findViewById(R.id.program_no);
            ImageView icon = (ImageView) convertView.findViewById(R.id.program_icon);
            NoWordWrapTextView name = (NoWordWrapTextView) convertView.findViewById(R.id.program_name);
            ImageView base = (ImageView) convertView.findViewById(R.id.base);
            base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The slot number is captured at bind time and reported in the log before the
                    // edit screen opens for it.
                    if (!v.isEnabled()) {
                        return;
                    }

                    if (mScreenManager.isTouchable() == false) {
                        Log.d(TAG, "Ignore click program");
                        return;
                    }
                    mScreenManager.setTouchable(false);

                    Buzzer.play();

                    Log.i(TAG, "clickProgramNo:" + programNo);
                    ProgramEdit screen = new ProgramEdit((Fragment)mScreenManager, mViewFlipper);
                    screen.setProgram(programNo);
                    mScreenManager.startScreen(screen);

                }
            });

            boolean isEnabled = true;

            // No
            no.setText(String.valueOf(String.format(Locale.ENGLISH, "%03d", programNo)));

            ProgramManager.ProgramInfo info = null;

            try {
                ProgramManager manager = mScreenManager.getProgramManager();
                if (manager != null) {
                    info = manager.getProgramInfo(programNo);
                }

                // A missing manager and an unregistered slot end the same way: the row gets the
                // unregistered label and the default icon and is disabled, because there is
                // nothing to edit.
                if (info != null) {
                    name.setTextWithWrap(info.getName());
                    icon.setImageDrawable(info.getIcon());
                } else {
                    name.setText(mParent.getResources().getString(
                            R.string.txid_scmn_b_unregisted_program));
                    icon.setImageResource(mScreenManager.getDefaultIcon(programNo));
                    isEnabled = false;
                }
            } catch (ProgramInfoException e) {
                name.setText("");
                icon.setImageDrawable(null);
                isEnabled = false;
            }

            // Both the tap target and the row's key availability get the same flag, so a disabled
            // slot refuses both taps and keys.
            base.setEnabled(isEnabled);
            KeyAvailability.setKeyAvailability(convertView, isEnabled);

            return convertView;
        }
    }

}
