/*
 * Hosts the scan destination screen: it places the address entry and address book child fragments,
 * and a title button that opens a popup menu for choosing a folder or mail destination. A menu
 * choice is written to the shared destination setting holder, announced with
 * UIEVENT_UPDATE_JOB_SETTING, and followed by a request to show the address book. This fragment's
 * own receiver for that event then redraws the icon and title through updateView. Opening the menu
 * selects the button and may enable the back button, and dismissing it undoes both. Reset, init,
 * progress and spread card events reach the fragment through its event map.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.widget.BackkeyPopupWindow;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanConfigurationDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;

public class AddressTopFragment extends SmartAppFragment {

    public static Fragment newInstance() {
        Fragment fragment = new AddressTopFragment();
        return fragment;
    }

    final static String TAG_FRAGMENT_KEYPAD = "FRAGMENT_KEYPAD";
    View mSelectServiceButton;
    ImageView mServiceIcon;
    TextView mTitleText;
    /**
     * Rebuilt on each onCreateView and not cleared in onDestroyView; onPause dismisses it if it is
     * showing.
     */
    BackkeyPopupWindow mPopupWindow;
    View mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Children are added only on first creation, because after a restore the child fragment
        // manager brings both fragments back under their tags and replacing them again would build
        // fresh copies.
        if (savedInstanceState == null) {
            @SuppressLint("CommitTransaction")
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            Fragment func = AddressFragment.newInstance();
            Fragment addressbookFragment = AddressBookFragment.newInstance();

            // The tag FRAGMENT_ADDRESSBOOK is the same string that showAddressBook sends as
            // FRAGMENT_TAG.
            transaction
                    .replace(R.id.smartscan_address, func, "FRAGMENT_ADDRESS")
                    .replace(R.id.smartscan_addressbook, addressbookFragment,
                            "FRAGMENT_ADDRESSBOOK")
                    .show(addressbookFragment).commit();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.smartscan_addresstop, container, false);

        // These fields must be bound before updateView runs, since it writes to mServiceIcon and
        // mTitleText.
        mSelectServiceButton = view.findViewById(R.id.select_service);
        mSelectServiceButton.setOnClickListener(new OnClickSelectService());
        mServiceIcon = (ImageView) view.findViewById(R.id.icon_service);
        mTitleText = (TextView) view.findViewById(R.id.app_title_text);
        mProgress = view.findViewById(android.R.id.progress);
        updateView();

        // The menu is inflated without a parent because its root becomes the popup's content
        // rather than part of this fragment's layout; both buttons share mOnClickListener, which
        // tells them apart by view id.
        View menu = inflater.inflate(R.layout.view_select_service, null, false);
        menu.findViewById(R.id.btn_folder).setOnClickListener(mOnClickListener);
        menu.findViewById(R.id.btn_mail).setOnClickListener(mOnClickListener);
        ((ImageView) menu.findViewById(R.id.icon_folder)).setImageDrawable(ImageResource
                .getImageDrawable(menu, getResources(), R.raw.icon_service_folder));
        ((ImageView) menu.findViewById(R.id.icon_mail)).setImageDrawable(ImageResource
                .getImageDrawable(menu, getResources(), R.raw.icon_service_mail));
        mPopupWindow = new BackkeyPopupWindow(getActivity(), menu, 426,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The dismiss listener runs however the menu closes: a menu choice, a reset, a spread card
        // close or onPause.
        mPopupWindow.setOnDismissListener(new OnDismissServiceMenu());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // From here the icon and title fields are null, which is why the job setting receiver
        // checks getView() before calling updateView.
        mSelectServiceButton.setOnClickListener(null);
        mSelectServiceButton = null;
        mServiceIcon = null;
        mTitleText = null;
    }

    class OnClickSelectService implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A second tap while the menu is open is ignored, so the selection and the back button
            // request are not sent twice.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                return;
            }

            Buzzer.play(0);
            mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, getResources().getDimensionPixelSize(
                    R.dimen.select_service_popup_x), 93);
            mSelectServiceButton.setSelected(true);

            // The back button is switched only when the activity's back key setting is on; the
            // value 1 sent here is matched by 0 in OnDismissServiceMenu.
            if (((SmartAppActivity) getUIManager()).getBackkeySetting()) {
                ParamSet bkg = new ParamSet();

                bkg.put("ENABLE_BACK_BUTTON", 1);
                getUIManager().getAppService().executeCommand(
                        new SmartAppCommand(SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON, bkg));
            }
        }
    }

    class OnDismissServiceMenu implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            mSelectServiceButton.setSelected(false);

            if (((SmartAppActivity) getUIManager()).getBackkeySetting()) {
                ParamSet bkg = new ParamSet();

                bkg.put("ENABLE_BACK_BUTTON", 0);
                getUIManager().getAppService().executeCommand(
                        new SmartAppCommand(SmartAppCmdId.REQUEST_CHANGE_ENABLE_BACK_BUTTON, bkg));
            }
        }
    }

    final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Buzzer.play(0);

            // Ids other than the two menu buttons change nothing, but the menu is still closed
            // below.
            switch (v.getId()) {
                case R.id.btn_folder:
                    setDestinationKind(AddressbookDestinationSetting.DestinationKind.FOLDER);
                    break;
                case R.id.btn_mail:
                    setDestinationKind(AddressbookDestinationSetting.DestinationKind.MAIL);
                    break;
                default:
                    break;
            }

            // Dismissing fires OnDismissServiceMenu, which clears the button's selected state and
            // sends the back button request again with 0.
            mPopupWindow.dismiss();
        }
    };

    /**
     * Any kind other than FOLDER, including MAIL, takes the mail icon and title branch.
     */
    void updateView() {
        SmartScanApplication app = (SmartScanApplication) getUIManager().getSmartAppApplication();
        ScanDestinationSettingDataHolder data = (ScanDestinationSettingDataHolder) app
                .getDestinationSettingDataHolder();

        if (data.getDestinationKind() == AddressbookDestinationSetting.DestinationKind.FOLDER) {
            mServiceIcon.setImageDrawable(ImageResource.getImageDrawable(mServiceIcon,
                    getResources(), R.raw.icon_service_folder));
            mTitleText.setText(R.string.txid_scan_t_top_dest_folder_title);
        } else {
            mServiceIcon.setImageDrawable(ImageResource.getImageDrawable(mServiceIcon,
                    getResources(), R.raw.icon_service_mail));
            mTitleText.setText(R.string.txid_scan_t_top_dest_mail_title);
        }
    }

    void setDestinationKind(AddressbookDestinationSetting.DestinationKind kind) {
        SmartScanApplication app = (SmartScanApplication) getUIManager().getSmartAppApplication();
        ScanDestinationSettingDataHolder data = (ScanDestinationSettingDataHolder) app
                .getDestinationSettingDataHolder();

        // The holder is updated before the event goes out, so this fragment's own
        // UIEVENT_UPDATE_JOB_SETTING receiver reads the new kind when it calls updateView.
        data.setDestinationKind(kind);
        getUIManager().sendUIEvent(new UIEvent(null, ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));

        showAddressBook();
    }

    void showAddressBook() {
        ParamSet param = new ParamSet();
        param.putString("FRAGMENT_TAG",
                "FRAGMENT_ADDRESSBOOK");
        param.putInt("ADDRESSBOOK_TAG", 0);

        getUIManager().sendUIEvent(
                new UIEvent(getActivity(), ScanUIEventId.UIEVENT_SHOW_ADDRESSBOOK, param));
    }

    /**
     * Receivers keyed by event id; getActions lists the same five ids, and getActionReceiver
     * returns null for any id without an entry here.
     */
    final Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(
            ScanUIEventId.class) {
        {
            put(ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // The event can arrive after onDestroyView has nulled the icon and title
                    // fields; without this check updateView would fail on them.
                    if (getView() != null) {
                        updateView();
                    }
                }
            });
            put(ScanUIEventId.UIEVENT_CLICK_RESETBUTTON, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ScanConfigurationDataHolder holder = (ScanConfigurationDataHolder) getUIManager()
                            .getSmartAppApplication().getConfigurationDataHolder();

                    // A reset returns to the configured display priority kind, which also sends
                    // the job setting update and the address book request through
                    // setDestinationKind.
                    setDestinationKind(holder.getDestinationListDisplayPriority());
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                        mSelectServiceButton.setSelected(false);
                    }
                }
            });
            put(ScanUIEventId.UIEVENT_HIDE_PROGRESS, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    mProgress.setVisibility(View.GONE);
                }
            });
            put(ScanUIEventId.UIEVENT_INIT_ADDRESS_TAG, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    ScanConfigurationDataHolder holder = (ScanConfigurationDataHolder) getUIManager()
                            .getSmartAppApplication().getConfigurationDataHolder();

                    // Same as the reset path, but an open menu is left as it is.
                    setDestinationKind(holder.getDestinationListDisplayPriority());
                }
            });
            put(ScanUIEventId.UIEVENT_CLOSE_SPREAD_CARD, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                }
            });
        }
    };

    @Override
    protected GenericId[] getActions() {
        return new GenericId[] {
                ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING,
                ScanUIEventId.UIEVENT_CLICK_RESETBUTTON,
                ScanUIEventId.UIEVENT_HIDE_PROGRESS,
                ScanUIEventId.UIEVENT_INIT_ADDRESS_TAG,
                ScanUIEventId.UIEVENT_CLOSE_SPREAD_CARD,
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId actionId) {
        UIEventReceiver action = mScanUIEventMap.get(actionId);

        return action;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the menu here lets the dismiss listener clear the selection and send the back
        // button request before the fragment leaves the screen.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
