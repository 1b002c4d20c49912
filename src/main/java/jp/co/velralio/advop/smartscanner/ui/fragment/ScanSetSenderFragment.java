/*
 * Shows, clears and chooses the sender for a scan job inside a popup window. The sender is an
 * address-book Entry kept in the application's ScanDestinationSettingDataHolder: updateView reads
 * it into two text views, and removeSender sets it to null. On first creation a sender
 * address-book child fragment is placed into the layout, and the buttons either close the popup,
 * clear the sender and close, or open a search popup. Two scan UI events, returned by getActions
 * and resolved through getActionReceiver, both redraw the sender text while the view exists.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.ui.address.ScanSearchFragment;
import jp.co.velralio.advop.smartscanner.ui.address.SearchMenuFragment;
import jp.co.velralio.advop.smartscanner.ui.address.SenderAddressBookFragment;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.util.StringUtils;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;

/**
 * Popup content fragment; it holds no sender state of its own and always reads and writes the
 * shared destination holder.
 */
public class ScanSetSenderFragment extends SmartAppFragment {

    /**
     * Set only in onCreateView, so they stay null until the view is inflated; updateView writes to
     * both.
     */
    TextView mTxtRegistNo;
    TextView mTxtName;

    /**
     * Lookup table for getActionReceiver, with one receiver for each id that getActions returns;
     * both receivers do the same redraw.
     */
    final Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(
            ScanUIEventId.class) {
        {
            put(ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(final UIEvent event) {
                    // Events can arrive before onCreateView has run, when the text view fields are
                    // still null and updateView would throw.
                    if (ScanSetSenderFragment.this.getView() != null) {
                        // update only when the view exists
                        ScanSetSenderFragment.this.updateView();
                    }
                }
            });
            put(ScanUIEventId.UIEVENT_UPDATE_SENDER, new UIEventReceiver() {

                @Override
                public void onReceiveUIEvent(final UIEvent event) {

                    if (ScanSetSenderFragment.this.getView() != null) {
                        // update only when the view exists
                        ScanSetSenderFragment.this.updateView();
                    }
                }
            });
        }
    };

    public static Fragment newInstance() {
        ScanSetSenderFragment fragment = new ScanSetSenderFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The child is added only on first creation; on re-creation the child fragment manager
        // restores the existing "FRAGMENT_SENDER" child, and adding it again would stack a second
        // one.
        super.onCreate(savedInstanceState);

        // create child fragment
        if (savedInstanceState == null) {
            // initialize
            Fragment f = SenderAddressBookFragment.newInstance();
            // replace rather than add clears anything already in the container before the sender
            // address book is placed.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.smartfax_addressbook, f, "FRAGMENT_SENDER")
                    .show(f)
                    .commit(); // add the fragment
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scanset_sender, container, false);

        // set title text
        ((TextView) view.findViewById(R.id.pop_title))
                .setText(R.string.txid_scan_t_set_sender_title);

        // set release button text
        ((TextView) view.findViewById(R.id.pop_release))
                .setText(R.string.txid_scan_b_popup_release);

        mTxtRegistNo = (TextView) view.findViewById(R.id.txt_select_sender_regist_no);
        mTxtName = (TextView) view.findViewById(R.id.txt_select_sender_name);
        // RTL.
        LayoutUtil.changeRtlLayout(mTxtName);

        ImageView button = (ImageView) view.findViewById(R.id.pop_ok_back);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turning touch off on the first tap makes later taps skip the whole block, so one
                // press sends one refresh and one close.
                if (getUIManager() != null && getUIManager().isTouchable()) {
                    getUIManager().setTouchable(false);
                    // beep ok
                    Buzzer.play(0);

                    // refresh job settings
                    getUIManager().sendUIEvent(new UIEvent(getActivity(),
                            ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));

                    // pop window close animation
                    ParamSet param = new ParamSet();
                    // The job-setting refresh is sent before the close request, so listeners see
                    // the current sender while the popup is still shown.
                    param.put("FRAGMENT_ANIMATION",
                            UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
                    getUIManager().sendUIEvent(new UIEvent(getActivity(),
                            UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
                }
            }
        });

        button = (ImageView) view.findViewById(R.id.pop_release_back);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getUIManager() != null && getUIManager().isTouchable()) {
                    // The sender is cleared before the refresh event is sent, so every receiver of
                    // that event, this fragment included, reads the holder with no sender and
                    // shows empty text.
                    getUIManager().setTouchable(false);
                    // beep ok
                    Buzzer.play(0);

                    // remove sender
                    removeSender();

                    // refresh job settings
                    getUIManager().sendUIEvent(new UIEvent(getActivity(),
                            ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));

                    // pop window close animation
                    ParamSet param = new ParamSet();
                    param.put("FRAGMENT_ANIMATION",
                            UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
                    getUIManager().sendUIEvent(new UIEvent(getActivity(),
                            UIEventId.UIEVENT_CLOSE_POPUPWINDOW, param));
                }
            }
        });

        RelativeLayout roundbutton = (RelativeLayout) view
                .findViewById(R.id.btn_regist_sender);
        // This handler checks neither getUIManager for null nor the touchable flag before it acts.
        roundbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // beep ok
                Buzzer.play(0);

                // mark to remove sender info
                removeSender();

                // ScanSearchFragment gets this fragment's tag, the two strings "hasEmailAddress"
                // and "sender", and the string "registrationNumber", all passed exactly as
                // written.
                final ParamSet param = new ParamSet();
                param.put("FRAGMENT",
                        ScanSearchFragment
                                .newInstance(getTag(),
                                        new String[] {
                                                "hasEmailAddress",
                                                "sender"
                                        },
                                        "registrationNumber"));
                param.put("FRAGMENT_ANIMATION",
                        UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
                getUIManager().sendUIEvent(new UIEvent(getActivity(),
                        UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
            }
        });

        roundbutton = (RelativeLayout) view.findViewById(R.id.btn_search_sender);
        roundbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same single-press guard as the OK and release buttons; the search menu gets this
                // fragment's tag and the string "sender".
                if (getUIManager() != null && getUIManager().isTouchable()) {
                    getUIManager().setTouchable(false);
                    // beep ok
                    Buzzer.play(0);

                    final ParamSet param = new ParamSet();
                    param.put("FRAGMENT", SearchMenuFragment
                            .newInstance(getTag(),
                                    "sender"));
                    param.put("FRAGMENT_ANIMATION",
                            UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
                    getUIManager().sendUIEvent(new UIEvent(getActivity(),
                            UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
                }
            }
        });

        // update
        updateView();
        // updateView has already run above, so the popup opens with the current sender or with
        // blank fields.
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Only clears the shared holder and does not redraw; callers send UIEVENT_UPDATE_JOB_SETTING,
     * which this fragment listens to, or they open another popup. getUIManager must be non-null
     * here.
     */
    void removeSender() {
        final SmartScanApplication application = (SmartScanApplication) getUIManager().getSmartAppApplication();
        ((ScanDestinationSettingDataHolder)application.getDestinationSettingDataHolder())
        .setSenderEntry(null);
    }

    /**
     * Redraws from the holder each time, so it shows changes made by other fragments. A
     * registration number of 42 shows as "[00042]", and 123456 shows as "[123456]" because %05d
     * pads but never truncates. Locale.ENGLISH keeps the digits ASCII whatever the device locale
     * is.
     */
    void updateView() {
        final SmartScanApplication application = (SmartScanApplication) getUIManager().getSmartAppApplication();
        final ScanDestinationSettingDataHolder holder = (ScanDestinationSettingDataHolder) application
                .getDestinationSettingDataHolder();

        Entry entry = holder.getSenderEntry();

        if (entry != null) {

            // set sender info
            Integer registNo = entry.getRegistrationNumber();
            if (registNo != null) {
                mTxtRegistNo.setText("["
                        + String.format(Locale.ENGLISH, "%05d", registNo) + "]");
            }
            // The name is passed through StringUtils.getUnwrappedString before it is shown.
            mTxtName.setText(StringUtils.getUnwrappedString(entry.getName()));
        } else {
            // With no sender, both fields are blanked so an earlier selection doesn't stay on
            // screen.
            mTxtRegistNo.setText("");
            mTxtName.setText("");
        }
    }

    @Override
    protected GenericId[] getActions() {
        // Each id listed here has a receiver in mScanUIEventMap, so getActionReceiver returns a
        // non-null receiver for all of them.
        return new GenericId[] {
                ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                ScanUIEventId.UIEVENT_UPDATE_SENDER
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // An EnumMap lookup, which gives null for any id that has no entry in the map.
        UIEventReceiver ret = mScanUIEventMap.get(action);
        return ret;
    }
}
