/*
 * A popup that lists the panels marked both supported and dusted in the scan job settings' user
 * customize list, each hosted as a MainPanelFragment child inside a PanelLayout. onCreate looks up
 * the ScanJobSettingDataHolder and, on first creation only, adds all matching child panels in one
 * transaction. onCreateView sets the title, guidance text and close button, and registers the
 * panel listener, which onDestroy unregisters. When a panel reports a drag start, the popup asks
 * to be closed, the panel view is taken out of the layout, and a drag-and-drop event carrying the
 * add action and the view is sent. onPanelItemDownEnded shows a long-tap hint toast instead.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.IconLayoutInfo;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.widget.PanelLayout;
import jp.co.velralio.advop.smartapp.ui.widget.PanelListener;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;

/**
 * Popup listing supported panels marked as dusted; a long press closes the popup and drags
 * one out.
 */
public class DustBoxFragment extends SmartAppFragment implements View.OnClickListener {

    /**
     * Set in onCreate and read again in onCreateView, which relies on the framework calling
     * onCreate first.
     */
    private ScanJobSettingDataHolder mScanJobSettingDataHolder;
    /**
     * Assigned in onCreateView; onDestroy unregisters the listener through it.
     */
    private PanelLayout mPanel;

    /**
     * Only the drag-start check and onPanelItemDownEnded act; the drag start, drag end and update
     * callbacks are empty.
     */
    private PanelListener mPanelListener = new PanelListener() {

        @Override
        public void onPanelItemDragStarted(View v) {
        }

        @Override
        public void onPanelItemDragEnded(View v) {
        }

        // The popup closes first, while every panel view is still in its fragment's container
        // (the fragment manager moves the views of its fragments on the close), then the view goes
        // to the drag handler; returning false leaves the drag to that handler.
        @Override
        public boolean isPanelDragStarted(View v) {
            closeSelf();
            actionDragStart(v);
            return false;
        }

        @Override
        public void onPanelItemUpdate() {
        }

        @Override
        public void onPanelItemDownEnded() {
            // Shows the long-tap hint with a duration of 1000, in whatever unit showToast uses.
            getUIManager().showToast(R.string.txid_s_scan_t_add_scan_setting_long_tap, 1000);
        }
    };

    public static Fragment newInstance() {
        Fragment fragment = new DustBoxFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScanJobSettingDataHolder = (ScanJobSettingDataHolder)
                ((SmartScanApplication) getActivity().getApplication()).getJobSettingHolder();

        // Children are added only on first creation, because on recreation the child fragment
        // manager restores them itself; adding them again would duplicate the panels.
        if (savedInstanceState == null) {
            addDustPanel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.d_com12_customize_hiddenlist, container, false);

        // Set dialog title
        TextView winTitle = (TextView) v.findViewById(R.id.txt_window_title);
        winTitle.setText(R.string.txid_scmn_customize_hiddenlist_dialog_title);

        // Set guidance
        for (IconLayoutInfo panelInfo : mScanJobSettingDataHolder.getUserCustomize()) {
            if (panelInfo.isSupported() && panelInfo.isDusted()) {
                TextView guidance = (TextView) v.findViewById(R.id.txt_hiddenlist_guidance1);
                guidance.setText(R.string.txid_scmn_customize_hiddenlist_dialog_guidance_1);
                break;
            }
        }

        // Set button(Close)
        View btnClose = v.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);

        // Same container id that addDustPanel's transaction targets; commit runs asynchronously,
        // so the children attach into this view after it exists.
        mPanel = (PanelLayout) v.findViewById(R.id.dust_box_panel_container);
        mPanel.registerListener(mPanelListener);
        registBackkey(btnClose);

        return v;
    }

    @Override
    public void onDestroy() {
        mPanel.unregisterListener(mPanelListener);
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The buzzer sounds for any click, even ids other than close.
        Buzzer.play(0);

        switch (v.getId()) {
        // Close
        case R.id.btn_close:
            closeSelf();
            break;
        default:
            break;
        }
    }

    /**
     * All matching panels go into one transaction in getUserCustomize order; if none match, an
     * empty transaction is committed.
     */
    private void addDustPanel() {
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        for (IconLayoutInfo panelInfo : mScanJobSettingDataHolder.getUserCustomize()) {
            if (panelInfo.isSupported() && panelInfo.isDusted()) {
                Fragment panel = MainPanelFragment.newInstance(panelInfo.getPanelId(), null);
                trans.add(R.id.dust_box_panel_container, panel);
            }
        }
        trans.commit();
    }

    private void actionDragStart(View target) {
        // A View can have only one parent, so it is detached from the PanelLayout before being
        // handed to the drag-and-drop event.
        mPanel.removeView(target);
        ParamSet param = new ParamSet();
        // Tells the receiver of the event to treat the dropped view as an addition, using
        // ScanSetTopFragment's action constant.
        param.put("ACTION", ScanSetTopFragment.ACTION_TYPE_ADD);
        param.put("TARGET_VIEW", target);
        getUIManager().sendUIEvent(new UIEvent(getActivity(),
                ScanUIEventId.UIEVENT_ACTION_DRAG_DROP, param));
    }

    /**
     * Closes this instance via a UIEVENT_CLOSE_SCREEN event with the popup-close animation, just
     * as the customize menu does.
     */
    private void closeSelf() {
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", this);
        param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
        getUIManager().sendUIEvent(
                new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
    }

    /**
     * Returns null: no action ids are declared, and getActionReceiver returns null for any id.
     */
    @Override
    protected GenericId[] getActions() {
        return null;
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId actionId) {
        return null;
    }

}
