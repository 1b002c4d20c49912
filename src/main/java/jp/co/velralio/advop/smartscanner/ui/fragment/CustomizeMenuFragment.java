/*
 * A popup menu for customizing the scan screen layout, with close, function sort, layout reset and
 * check default buttons. Sort and reset are enabled only when AccessRoles.isUserCustomize approves
 * the current auth and configuration holders. Sort runs the REQUEST_START_CUSTOM command and then
 * sends a message event, reset only sends a message event, and check default sends a message event
 * and then runs REQUEST_DEFAULT_CUSTOM. Every button ends by asking the UI manager to close this
 * popup. The option menu is hidden when the view is built and refreshed in onDetach.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.velralio.advop.smartapp.application.AccessRoles;
import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.ConfigurationDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;

public class CustomizeMenuFragment extends SmartAppFragment implements View.OnClickListener {

    /**
     * Creates the popup with an empty arguments bundle, since it takes no parameters.
     */
    public static Fragment newInstance() {
        Fragment fragment = new CustomizeMenuFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.d_com11_customize_menu, container, false);

        AuthSettingDataHolder authSetting = getUIManager().getSmartAppApplication().getAuthSettingDataHolder();
        ConfigurationDataHolder configData = getUIManager().getSmartAppApplication().getConfigurationDataHolder();
        // Decides only whether the sort and layout-reset buttons are usable; close and check
        // default are not tied to it.
        boolean scmnUserCustomize = AccessRoles.isUserCustomize(authSetting, configData);

        // Set dialog title
        TextView winTitle = (TextView) v.findViewById(R.id.txt_window_title);
        winTitle.setText(R.string.txid_scmn_customize_menu_dialog_title);

        // Set button(Close)
        View btnClose = v.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);

        // Set button(Function sort)
        View btnSort = v.findViewById(R.id.btn_function_sort);
        btnSort.setOnClickListener(this);
        // The sort button's availability follows the customize role computed above, and its click
        // listener is attached either way.
        KeyAvailability.setKeyAvailability(btnSort, scmnUserCustomize);

        // Set button(Layout reset)
        View btnLayout = v.findViewById(R.id.btn_layout_reset);
        btnLayout.setOnClickListener(this);
        KeyAvailability.setKeyAvailability(btnLayout, scmnUserCustomize);

        // Set button(Check default)
        View btnDefault = v.findViewById(R.id.btn_check_default);
        btnDefault.setOnClickListener(this);

        registBackkey(btnClose);

        if (getUIManager() != null) {
            // The option menu stays hidden while this popup is up; onDetach calls upDateOptionMenu
            // to bring it back.
            getUIManager().hideOptionMenu();
        }

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (getUIManager() != null) {
            // Pairs with hideOptionMenu in onCreateView, so the menu is refreshed once the popup
            // leaves the activity.
            getUIManager().upDateOptionMenu();
        }
    }


    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The buzzer sounds for every click, including close and unknown ids.
        Buzzer.play(0);
        // A fresh ParamSet per click; its one entry, "ORIGINAL_MSG", holds the chosen MessageId in
        // string form.
        ParamSet param = new ParamSet();
        String msg = null;

        switch (v.getId()) {
        // Function Sort
        case R.id.btn_function_sort:
            // Custom mode is started through the app service before the message event goes out and
            // the popup closes.
            getUIManager().getAppService().executeCommand(new SmartAppCommand(
                    SmartAppCmdId.REQUEST_START_CUSTOM));
            msg = MessageId.MSG_SCN_ROW_SUBSTITUTE_OF_SETTING_BUTTON.toString();
            param.put("ORIGINAL_MSG", msg);
            getUIManager().sendUIEvent(new UIEvent(getActivity(),
                    ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
            closeSelf();
            break;

        // Layout Reset
        case R.id.btn_layout_reset:
            // Layout reset only sends the message event here; it runs no command.
            msg = MessageId.MSG_SCN_INIT_CUSTOMIZE_LAYOUT.toString();
            param.put("ORIGINAL_MSG", msg);
            getUIManager().sendUIEvent(new UIEvent(getActivity(),
                    ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
            closeSelf();
            break;

        // Check Default
        case R.id.btn_check_default:
            msg = MessageId.MSG_SCN_SHOWING_DEFAULT_LAYOUT.toString();
            param.put("ORIGINAL_MSG", msg);
            getUIManager().sendUIEvent(new UIEvent(getActivity(),
                    ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
            // For check default, the message event is sent first, then the REQUEST_DEFAULT_CUSTOM
            // command.
            getUIManager().getAppService().executeCommand(
                    new SmartAppCommand(SmartAppCmdId.REQUEST_DEFAULT_CUSTOM));
            closeSelf();
            break;
        // Close sends no message and runs no command.
        case R.id.btn_close:
            closeSelf();
            break;

        default:
            break;
        }
    }

    /**
     * Closes this fragment instance by sending a UIEVENT_CLOSE_SCREEN event to the UI manager with
     * the popup-close animation, rather than removing the fragment directly.
     */
    private void closeSelf() {
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", this);
        param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
    }

    /**
     * Returns null: this popup declares no action ids, and getActionReceiver returns null for any
     * id.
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
