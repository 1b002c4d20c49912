/*
 * Screen that slides one program's detail view into a ViewFlipper, showing its zero-padded number,
 * its icon and name, and a two-row list for edit and delete. entry() inflates and adds the view,
 * exit() slides back and removes it, and update() refreshes the icon and name from the
 * ProgramManager. Each click handler checks the shared ScreenManager touch flag and clears it
 * before acting. The flag is set again when a slide animation or a ProgramBlueDialog fade-in ends.
 * Edit opens a ProgramRegist screen. Delete asks for confirmation, deletes through the
 * ProgramManager and then shows a success or error dialog.
 */
package jp.co.velralio.advop.smartapp.ui.program;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Locale;

import jp.co.velralio.advop.smartapp.R;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;

public class ProgramEdit implements Screen,
                                    View.OnClickListener,
                                    Animation.AnimationListener{

    private static final String TAG = "SS:PR:PrgEdit";

    // Class member variables
    private ScreenManager mScreenManager;
    private ViewFlipper mParent;
    /**
     * Inflated detail view, null until entry(), so update() and exit() depend on entry() having
     * run first.
     */
    RelativeLayout mView;

    private int mProgNo;
    private String mProgramName;
    private Drawable mProgramIcon;

    private Animation mInFromLeftAnimation;
    private Animation mOutToRightAnimation;
    private Animation mInFromRightAnimation;
    private Animation mOutToLeftAnimation;

    private EditAdapter mAdapter;

    /**
     * Operation codes stored as the adapter's Integer items; getView picks each row's label and
     * click action from them.
     */
    public class ListItem {
        public static final int OPERATION_EDIT = 0;
        public static final int OPERATION_DELETE = 1;
        public static final int COUNT = 2;
    }

    // Constructor
    public ProgramEdit(Fragment fragment, ViewFlipper parent) {
        // The fragment must implement ScreenManager or this cast throws ClassCastException.
        // showProgramRegist later casts it back to Fragment.
        mScreenManager = (ScreenManager) fragment;
        mParent = parent;

        // Parameter
        mProgNo = 0;

        // Animation setting
        mInFromLeftAnimation = AnimationUtils.loadAnimation(
                parent.getContext(), R.anim.program_animation_in_left);

        mOutToRightAnimation = AnimationUtils.loadAnimation(
                parent.getContext(), R.anim.program_animation_out_right);

        mInFromRightAnimation = AnimationUtils.loadAnimation(
                parent.getContext(), R.anim.program_animation_in_right);

        mOutToLeftAnimation = AnimationUtils.loadAnimation(
                parent.getContext(), R.anim.program_animation_out_left);

        // This screen listens to all four slide animations so onAnimationEnd can re-enable touch
        // after each transition. A null animation is simply left unregistered.
        if(mInFromLeftAnimation != null) {
            mInFromLeftAnimation.setAnimationListener(this);
        }

        if(mOutToRightAnimation != null) {
            mOutToRightAnimation.setAnimationListener(this);
        }

        if(mInFromRightAnimation != null) {
            mInFromRightAnimation.setAnimationListener(this);
        }

        if(mOutToLeftAnimation != null) {
            mOutToLeftAnimation.setAnimationListener(this);
        }

        mView = null;
        mAdapter = null;
    }

    // Set program
    public void setProgram(int progNo) {
        // Must be called before entry(), which reads the number for the label and for the program
        // lookup.
        mProgNo = progNo;
    }

    @Override
    public ScreenManager.ScreenId getId() {
        return ScreenManager.ScreenId.PROGRAM_EDIT;
    }

    @Override
    public void entry() {
        Log.i(TAG, "entry");

        LayoutInflater inflater = (LayoutInflater)mParent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = (RelativeLayout) inflater.inflate(R.layout.program_edit, null);

        // button
        ImageView btnBack = (ImageView)mView.findViewById(R.id.program_edit_back_button_base);
        btnBack.setOnClickListener(this);

        // program No
        TextView programNo = (TextView)mView.findViewById(R.id.program_edit_program_no);
        // Pads to at least three digits, so 7 becomes "007" while 1234 stays "1234".
        // Locale.ENGLISH keeps ASCII digits whatever the device locale.
        programNo.setText(String.format(Locale.ENGLISH, "%03d", mProgNo)) ;

        // program information
        try {
            // programInfo is null when the screen manager has no ProgramManager; then the name is
            // empty and the icon is cleared.
            ProgramManager.ProgramInfo programInfo = getProgramInfo();
            if (programInfo != null) {
                mProgramName = programInfo.getName().toString();
                mProgramIcon = programInfo.getIcon();

            }else{
                mProgramName = "";
                mProgramIcon = null;
            }

            ImageView icon = (ImageView)mView.findViewById(R.id.program_edit_program_icon);
            icon.setImageDrawable(mProgramIcon);

            NoWordWrapTextView name = (NoWordWrapTextView)mView.findViewById(R.id.program_edit_program_name);
            LayoutUtil.changeRtlLayout(name);
            name.setTextWithWrap(mProgramName);
        }catch (ProgramInfoException e) {
            Log.e(TAG, "Error occurred, by get program info");
            mProgramName = "";
            mProgramIcon = null;
        }

        // Runs on both the success path and the exception path, so after a failure the row shows
        // no icon and an empty name.
        ImageView progIcon = (ImageView)mView.findViewById(R.id.program_edit_program_icon);
        progIcon.setImageDrawable(mProgramIcon);

        TextView progName = (TextView)mView.findViewById(R.id.program_edit_program_name);
        progName.setText(mProgramName);

        // list
        ListView list = (ListView)mView.findViewById(R.id.program_edit_listview);

        // Rows appear in insertion order: edit first, then delete.
        mAdapter = new EditAdapter(mParent.getContext());
        mAdapter.add(ListItem.OPERATION_EDIT);
        mAdapter.add(ListItem.OPERATION_DELETE);
        list.setAdapter(mAdapter);

        // The list itself takes no focus; each row's base view carries its own click listener, set
        // in getView.
        list.setFocusable(false);
        list.setFocusableInTouchMode(false);

        // screen transition
        mParent.addView(mView);

        // mView was just added as the last child, so showNext moves to it when the flipper was
        // showing the child before it. The end of the in-animation restores touch.
        mParent.setInAnimation(mInFromRightAnimation);
        mParent.setOutAnimation(mOutToRightAnimation);
        mParent.showNext();
    }

    @Override
    public void exit() {
        Log.i(TAG, "exit");

        // screen transition
        mParent.setInAnimation(mInFromLeftAnimation);
        mParent.setOutAnimation(mOutToLeftAnimation);
        // Switches to the previous child and then detaches mView. entry() inflates a new view each
        // time, so this one is not reused.
        mParent.showPrevious();
        mParent.removeView(mView);
    }

    @Override
    public void update(Bundle parameter) {
        // program information
        ImageView progIcon = (ImageView)mView.findViewById(R.id.program_edit_program_icon);
        NoWordWrapTextView progName = (NoWordWrapTextView)mView.findViewById(R.id.program_edit_program_name);

        try {
            ProgramManager.ProgramInfo programInfo = getProgramInfo();
            if (programInfo != null) {
                progIcon.setImageDrawable(programInfo.getIcon());
                progName.setTextWithWrap(programInfo.getName());

            }else{
                progIcon.setImageDrawable(null);
                progName.setText("");
            }
        }catch (ProgramInfoException e) {
            Log.e(TAG, "Error occurred, by get program info");
            progIcon.setImageDrawable(null);
            progName.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
        case R.id.program_edit_back_button_base:
            // Taps are ignored while touch is off. Clearing the flag before closing blocks
            // repeated taps until an animation end sets it again.
            if (!mScreenManager.isTouchable()) {
                Log.d(TAG, "Ignore click back");
            }else{
                mScreenManager.setTouchable(false);
                Log.i(TAG, "Click back");
                Buzzer.play();
                mScreenManager.closeScreen(getId());
            }
            break;
        }
    }

    // Show program setting
    private void showProgramRegist(int progNo) {
        // The new screen is hosted by the flipper's parent rather than the flipper, and it gets
        // the same program number.
        ProgramRegist registScreen = new ProgramRegist((Fragment) mScreenManager, (ViewGroup) mParent.getParent());
        registScreen.setProgram(progNo);

        mScreenManager.startScreen(registScreen);
    }

    // Delete program
    private void deleteProgram(int progNo) {
        // With no ProgramManager, nothing is deleted and no dialog appears. A ProgramInfoException
        // shows the error dialog instead of the success one.
        try {
            ProgramManager manager = mScreenManager.getProgramManager();
            if(manager != null){
                manager.deleteProgram(progNo);
                Log.i(TAG, "Deleted program:" + progNo);
                showDeleteSuccess();
            }
        }catch (ProgramInfoException e) {
            Log.e(TAG, "Error occurred, by delete program");
            showErrorMessage(e);
        }
    }

    // Show success
    private void showDeleteSuccess() {
        // A plain BlueDialog, so its fade-in does not re-enable touch, unlike the
        // ProgramBlueDialog confirmation.
        BlueDialog dialog = new BlueDialog(mParent.getContext());
        dialog.setMessage(getString(R.string.txid_scmn_d_delete_program_successed));
        dialog.setPositiveButton(getString(R.string.txid_scmn_b_007), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Buzzer.play();
                // exit() reads these fields, so once they are cleared the flipper switches back
                // with no slide animation.
                mInFromLeftAnimation = null;
                mOutToLeftAnimation = null;
                mScreenManager.closeScreen(getId());
                dialog.dismiss();
            }
        });

        // Registered under the PROGRAMLIST_EDIT id rather than getId(), unlike the other dialogs
        // on this screen.
        mScreenManager.startDialog(ScreenManager.ScreenId.PROGRAMLIST_EDIT, dialog, false);
    }

    /**
     * Shows a fixed error message with one button that only dismisses it, leaving this screen
     * open.
     */
    private void showErrorMessage(Exception e) {
        BlueDialog dialog = new BlueDialog(mParent.getContext());
        dialog.setMessage(getString(R.string.txid_scmn_d_009));
        dialog.setPositiveButton(getString(R.string.txid_scmn_b_007), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Buzzer.play();
                dialog.dismiss();
            }
        });

        mScreenManager.startDialog(getId(), dialog);
    }

    // Get program information
    private ProgramManager.ProgramInfo getProgramInfo() throws ProgramInfoException {
        ProgramManager manager = mScreenManager.getProgramManager();
        return (manager != null)? manager.getProgramInfo(mProgNo): null;
    }

    // Adapter
    public class EditAdapter extends ArrayAdapter<Integer> {
        // Constructor
        public EditAdapter(Context context) {
            // Resource id 0 is passed because getView inflates program_edit_item itself instead of
            // using ArrayAdapter's default view.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int operation = getItem(position);
            LayoutInflater inflater = (LayoutInflater)mParent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if(convertView == null){
                convertView = inflater.inflate(R.layout.program_edit_item, null);
            }

            RelativeLayout rel = (RelativeLayout)convertView.findViewById(R.id.rel);
            TextView text = (TextView)rel.findViewById(R.id.text);
            if(operation == ListItem.OPERATION_EDIT){
                text.setText(getString(R.string.txid_scmn_b_edit_program));

                View base = rel.findViewById(R.id.base);
                base.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!mScreenManager.isTouchable()) {
                            Log.d(TAG, "Ignore click edit");
                        }else{
                            mScreenManager.setTouchable(false);
                            Log.i(TAG, "Click edit");
                            Buzzer.play();
                            showProgramRegist(mProgNo);
                        }
                    }
                });

            }else if(operation == ListItem.OPERATION_DELETE){
                text.setText(getString(R.string.txid_scmn_b_delete_the_chosen_program));

                View base = rel.findViewById(R.id.base);
                base.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!mScreenManager.isTouchable()) {
                            Log.d(TAG, "Ignore click delete");
                        }else{
                            mScreenManager.setTouchable(false);
                            Log.i(TAG, "Click delete");
                            Buzzer.play();
                            onDeleteButton();
                        }
                    }
                });
            }else{
                Log.e(TAG, "Invalid position");
                return null;
            }
            return convertView;
        }

        // Delete
        public void onDeleteButton() {
            // Set data
            BlueDialog dialog = new ProgramBlueDialog(mParent.getContext(), mScreenManager);
            // ProgramBlueDialog turns touch back on once its fade-in ends, since the delete tap
            // cleared it. The row shows the name and icon cached by entry().
            dialog.setMessage(getString(R.string.txid_scmn_d_delet_the_chosen_program_from_program_list));
            dialog.setProgramIcon(mProgramName, mProgramIcon);
            dialog.setPositiveButton(getString(R.string.txid_scmn_b_delete_the_chosen_program),
                                     new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    Log.i(TAG, "Delete program");
                    Buzzer.play();

                    // The confirmation is dismissed before deleting, so the success or error
                    // dialog from deleteProgram appears alone.
                    dialogInterface.dismiss();

                    deleteProgram(mProgNo);
                }
            });
            dialog.setNegativeButton(getString(R.string.txid_scmn_b_not_delete_the_chosen_program),
                                     new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    Log.i(TAG, "Not delete program");
                    Buzzer.play();
                    dialogInterface.dismiss();
                }
            });

            mScreenManager.startDialog(getId(), dialog);
        }
    }
    // Wrapper method of getString
    private String getString(int id) {
        // Returns null when the flipper has no resources; callers pass the result straight to
        // dialog and view setters.
        Resources res = mParent.getResources();
        return (res != null)? res.getString(id): null;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Fires for each slide animation of this screen and turns touch back on, ending the lock
        // set by the click handlers.
        if (mScreenManager != null) {
            mScreenManager.setTouchable(true);
        }
    }
}
