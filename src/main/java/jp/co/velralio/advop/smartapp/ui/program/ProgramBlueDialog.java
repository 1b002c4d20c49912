/*
 * BlueDialog variant that turns touch input back on in the given ScreenManager once the fade-in
 * ends. A null manager makes that step do nothing.
 */
package jp.co.velralio.advop.smartapp.ui.program;

import android.content.Context;
import android.view.animation.Animation;

public class ProgramBlueDialog extends BlueDialog {
    // Class member variables
    private ScreenManager mScreenManager;

    // Constructor
    public ProgramBlueDialog(Context context, ScreenManager manager) {
        super(context);

        mScreenManager = manager;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (mScreenManager != null) {
            mScreenManager.setTouchable(true);
        }
    }

}
