package jp.co.velralio.advop.smartapp.ui.common;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.velralio.advop.smartapp.R;

/**
 * Class for the ProgressDialog.
 *
 */
public class ProgressFragment extends Fragment {
    private static final String ARGS_IS_NOT_BACKGROUND = "IS_NOT_BACKGROUND";

    /**
     * Creates a new instance of ProgressFragment.
     * @return The instance of ProgressFragment.
     */
    public static Fragment newInstance(boolean isNotDispBackground) {
        Fragment fragment = new ProgressFragment();
        Bundle args = new Bundle();
        // True means the progress bar is shown without its background layer.
        args.putBoolean(ARGS_IS_NOT_BACKGROUND, isNotDispBackground);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.smartapp_progressbar, container, false);

        Bundle args = getArguments();
        boolean isNotDispBackground = false;
        // Without arguments, for example when built without newInstance, the background is kept.
        if (args != null) {
            isNotDispBackground = args.getBoolean(ARGS_IS_NOT_BACKGROUND, false);
        }
        if (isNotDispBackground) {
            // Remove the background behind the progress bar.
            View layout = rootView.findViewById(R.id.layout_progressbar);
            layout.setBackground(null);
        }

        return rootView;
    }
}
