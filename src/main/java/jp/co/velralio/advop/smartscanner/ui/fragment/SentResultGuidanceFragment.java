/*
 * Shows a guidance popup after sending, with the sent-result title and only an OK button. Tapping
 * OK locks touch, plays the click sound and asks the UI manager to close the popup with the
 * popup-close animation.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.R;

public class SentResultGuidanceFragment extends SmartAppFragment {

    /**
     * Arguments are empty; the fragment needs no input.
     */
    public static Fragment newInstance() {
        Fragment fragment = new SentResultGuidanceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_sent_result_guidance, container, false);

        TextView title = (TextView)rootView.findViewById(R.id.pop_title);
        title.setText(R.string.txid_scan_d_sent_result_guidance_title);

        RelativeLayout btnOk = (RelativeLayout)rootView.findViewById(R.id.pop_ok_layout);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only when attached and touchable, and locks touch right away so a second
                // tap cannot close the popup twice.
                if (getUIManager() != null && getUIManager().isTouchable()) {
                    getUIManager().setTouchable(false);

                    // play click sound
                    Buzzer.play(0);

                    ParamSet param = new ParamSet();
                    // アニメーション設定
                    param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
                    // ポップアップ終了処理
                    getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
                }
            }
        });

        //Present OK button only
        RelativeLayout btnCancel = (RelativeLayout)rootView.findViewById(R.id.pop_release_layout);
        // The cancel half of the button bar is hidden, leaving OK as the only way out.
        btnCancel.setVisibility(View.GONE);

        return rootView;
    }


    /**
     * Registers no action receivers, and getActions below lists none.
     */
    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return null;
    }


    @Override
    protected GenericId[] getActions() {
        return null;
    }
}
