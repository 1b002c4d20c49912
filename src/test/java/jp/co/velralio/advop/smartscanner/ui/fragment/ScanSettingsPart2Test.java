/*
 * Drives the scanner app's main activity under Robolectric through the scan settings screen the
 * way a user would: it taps panels, list rows and buttons, types into edit boxes and answers
 * message dialogs, then starts a job and reads the settings the simulated device received. Each
 * test first launches the activity through AppStart, optionally configuring the device beforehand,
 * and tearDown uninstalls the device after every test. Every interaction helper ends with step(),
 * which drains the app's pending work, finishes view animations and waits out the touch lock, so
 * the next lookup sees the screen the tap produced. Assertions read the application's job and
 * destination holders, the panels' visible texts and the setting map of the device's first job.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.common.BlueDialogFragment;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.ui.address.AddressBookFragment;
import jp.co.velralio.advop.smartscanner.ui.address.SenderAddressBookFragment;
import jp.co.velralio.advop.smartscanner.ui.main.MainActivity;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.smartscanner.ui.message.ScanMessageFragment;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.Divide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EraseBorder;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SkipBackSide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmimeEncryption;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmimeSignature;
import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;
import jp.co.velralio.device.rws.JobEngine;
import jp.co.velralio.device.rws.ScannerApi;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;

/**
 * Scan settings, part 2: magnification, erase, divide, file name, e-mail, security, sender and the
 * panel toggles, each from its panel on the settings screen to the next job's attributes.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanSettingsPart2Test {

    /**
     * Set by launch(); every helper reads it, so each test must call launch or
     * openSettings(Consumer) before anything else.
     */
    private MainActivity mActivity;

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so a device set up for one test cannot leak
        // into the next.
        Device.uninstall();
    }

    @Test
    public void magnificationTypedRatioAndCustomSizeStayInTheDevicesRangeAndGoIntoTheJob() {
        openSettings(null);
        click(panel(MainPanelFragment.PANEL_TYPE_MAGNIFICATION));
        View top = find(ScanSetMagnificationTopFragment.class).getView();
        click(top.findViewById(R.id.input_magnification));
        type((EditText) top.findViewById(R.id.txt_input_magnification), "450");
        // Typing 450 leaves 400 in the holder, so a typed ratio above the range is held at its
        // upper bound rather than rejected.
        assertEquals("400", job().getMagnification().getValue());

        ListView list = (ListView) top.findViewById(R.id.listview_1row);
        // Row 0 opens the standard-size grid, and picking grid cell 1 switches the magnification
        // to "fitting" with an A4 original size.
        clickRow(list, 0);
        clickRow((AbsListView) find(ScanSetMagnificationSizeFragment.class).getView().findViewById(R.id.grid_view), 1);
        assertEquals("fitting", job().getMagnification().getValue());
        assertEquals("ISO_A4", job().getMagnificationSize().getOriginalSize().getResource());

        // The adapter count includes footer views, so the last real row sits at count - 1 -
        // footers; with 5 rows and 1 footer, count is 6 and the position is 4. No header views are
        // allowed for in this index.
        clickRow(list, list.getAdapter().getCount() - 1 - list.getFooterViewsCount());
        View input = find(ScanSetMagnificationSizeInputFragment.class).getView();
        // Each edge has its own button, and it must be pressed before its edit box takes input; 20
        // and 500 are both outside the range the screen accepts.
        click(input.findViewById(R.id.btn_x));
        type((EditText) input.findViewById(R.id.txt_input_x), "20");
        click(input.findViewById(R.id.btn_y));
        type((EditText) input.findViewById(R.id.txt_input_y), "500");
        click(input.findViewById(R.id.popup_btok));
        // Leaving through the magnification screen's back button lets the main panel redraw its
        // summary before the text check below.
        click(top.findViewById(R.id.btn_back));

        // texts() brackets each visible TextView, so this match needs two adjacent text views
        // holding exactly 32.0mm and 432.0mm, the clamped forms of 20 and 500.
        assertTrue(panelTexts(MainPanelFragment.PANEL_TYPE_MAGNIFICATION).contains("[32.0mm][432.0mm]"));
        Map<String, Object> js = startJob();
        // The job keeps "fitting" even with a custom size; the custom edges travel in
        // magnificationSize. String.valueOf accepts them whether the map holds numbers or strings.
        assertEquals("fitting", js.get("magnification"));
        Map<?, ?> size = (Map<?, ?>) js.get("magnificationSize");
        assertEquals("32.0", String.valueOf(size.get("customShortEdge")));
        assertEquals("432.0", String.valueOf(size.get("customLongEdge")));
    }

    @Test
    public void eraseBorderWidthStopsAtTheDevicesMinimumAndGoesIntoTheJob() {
        openSettings(null);
        click(panel(MainPanelFragment.PANEL_TYPE_ERASE_SETTING));
        // Row 1 of the erase list selects the border option; the wizard's next button then opens
        // the width screen.
        clickRow((AbsListView) find(ScanSetEraseSelectFragment.class).getView().findViewById(R.id.listview_1row), 1);
        click(find(ScanSetEraseSelectFragment.class).getView().findViewById(R.id.wizard_next_button));
        View setting = find(ScanSetEraseSettingFragment.class).getView();
        // Ten presses of the shared-width minus button; the assertion then expects 2, so the value
        // has to stop at that floor rather than keep falling.
        for (int i = 0; i < 10; i++) {
            click(setting.findViewById(R.id.btn_same_width_minus));
        }
        // The left value shows the result of the shared-width button, so one control sets all
        // edges; the job below confirms it through eraseWidthTop.
        assertEquals("2", ((TextView) setting.findViewById(R.id.txt_left_value)).getText().toString());
        // The OK button is looked up inside the wizard header, so the header's own button is the
        // one pressed.
        click(setting.findViewById(R.id.wizard_header_base).findViewById(R.id.pop_ok_back));

        assertEquals(EraseBorder.ON, job().getSelectedEraseBorder());
        assertTrue(panelTexts(MainPanelFragment.PANEL_TYPE_ERASE_SETTING).contains(
                mActivity.getString(R.string.txid_scan_f_box_erace_center_border_set_border)));
        Map<String, Object> js = startJob();
        assertEquals(Boolean.TRUE, js.get("eraseBorder"));
        assertEquals("2", ((Map<?, ?>) js.get("eraseBorderSetting")).get("eraseWidthTop"));
        // Choosing border erase alone must leave centre erase off in the job.
        assertEquals(Boolean.FALSE, js.get("eraseCenter"));
    }

    @Test
    public void divideByPagesIsKeptInRangeAndGoesIntoTheJob() {
        openSettings(null);
        click(panel(MainPanelFragment.PANEL_TYPE_DIVIDE));
        View divide = find(ScanSetDivideFragment.class).getView();
        click(divide.findViewById(R.id.btn_per_sheets));
        // Typing 0 shows 1, so a page count below one is raised to the minimum instead of being
        // stored.
        type((EditText) divide.findViewById(R.id.edit_per_sheets), "0");
        assertEquals("1", ((TextView) divide.findViewById(R.id.text_per_sheets)).getText().toString());
        click(divide.findViewById(R.id.btn_per_sheets));
        type((EditText) divide.findViewById(R.id.edit_per_sheets), "5");
        // The division check button is a separate toggle and must be pressed before OK so that
        // divisionCheck is true in the job.
        click(divide.findViewById(R.id.btn_division_check));
        click(divide.findViewById(R.id.pop_ok_back));

        assertEquals(Divide.ON, job().getSelectedDivide());
        // Only the "[5" prefix is matched, because the panel text continues after the number
        // within the same text view.
        assertTrue(panelTexts(MainPanelFragment.PANEL_TYPE_DIVIDE).contains("[5"));
        Map<String, Object> js = startJob();
        assertEquals(Boolean.TRUE, js.get("divide"));
        Map<?, ?> setting = (Map<?, ?>) js.get("divideSetting");
        // Read through Number because the map may hold any boxed numeric type for the count.
        assertEquals(5, ((Number) setting.get("perSheets")).intValue());
        assertEquals(Boolean.TRUE, setting.get("divisionCheck"));
    }

    @Test
    public void fileNameTimeStampAndStartNumberGoIntoTheJobWithTheKeywordReplaced() {
        openSettings(null);
        click(panel(MainPanelFragment.PANEL_TYPE_FILE_TYPE));
        // The file-type panel opens a popup window rather than a fragment, so its button is
        // reached through Robolectric's latest popup window.
        click(shadowOf(mActivity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_file_spdf));
        click(panel(MainPanelFragment.PANEL_TYPE_FILE_NAME));
        AbsListView list = (AbsListView) find(ScanSetFileNameInputFragment.class).getView().findViewById(R.id.listview_1row);
        typeInRow(list, 0, "Scan_" + ScanJobSettingDataHolder.KEYWORD_HOST_NAME);
        // Row 1 is the start number: typing "0000" and then "7" must leave "0007", so the short
        // entry is stored left-padded with zeros to four digits.
        typeInRow(list, 1, "0000");
        typeInRow(list, 1, "7");
        // Row 2 is a plain toggle for the time stamp; it opens no edit box.
        clickRow(list, 2);
        click(find(ScanSetFileNameInputFragment.class).getView().findViewById(R.id.pop_ok_back));

        assertEquals("Scan_" + ScanJobSettingDataHolder.KEYWORD_HOST_NAME, job().getSelectedFileName());
        assertEquals("0007", job().getSelectedStartNo());
        assertTrue(job().getSelectedFileNameTimeStamp());
        // The holder and the panel keep the keyword as typed; only the setting sent to the device
        // has it replaced, as the next assertions show.
        assertTrue(panelTexts(MainPanelFragment.PANEL_TYPE_FILE_NAME).contains("[Scan_%HOSTNAME%]"));
        Map<?, ?> file = (Map<?, ?>) startJob().get("fileSetting");
        assertEquals("Scan_mfp-standin", file.get("fileName"));
        assertEquals(Boolean.TRUE, file.get("fileNameTimeStamp"));
        assertEquals("0007", file.get("startNo"));
    }

    @Test
    public void fileNameRulesRejectForbiddenCharactersCutLongNamesAndCheckTheReplacedLength() {
        openSettings(null);
        click(panel(MainPanelFragment.PANEL_TYPE_FILE_NAME));
        AbsListView list = (AbsListView) find(ScanSetFileNameInputFragment.class).getView().findViewById(R.id.listview_1row);
        typeInRow(list, 0, "a/b");
        // A slash in the name brings up the file-name error message, which has to be dismissed
        // before the next entry can be typed.
        answer(MessageId.MSG_SCN_FILENAME_ERROR, Dialog.BUTTON_POSITIVE);
        String name = "0123456789012345678901234567890123456789012345678901234567890123456789";
        // Seventy characters, six over the limit.
        typeInRow(list, 0, name);
        answer(MessageId.MSG_SCN_INPUT_MAX_LENGTH, Dialog.BUTTON_POSITIVE);
        click(find(ScanSetFileNameInputFragment.class).getView().findViewById(R.id.pop_ok_back));
        // After the max-length message the name is kept cut to its first 64 characters, not
        // discarded.
        assertEquals(name.substring(0, 64), job().getSelectedFileName());

        // 64 characters as typed, 66 once the keywords are replaced by the host name
        String host = ScanJobSettingDataHolder.KEYWORD_HOST_NAME;
        click(panel(MainPanelFragment.PANEL_TYPE_FILE_NAME));
        View popup = find(ScanSetFileNameInputFragment.class).getView();
        // Forty-four plain characters plus two keywords make the 64 typed characters; the length
        // check after replacement happens only at start.
        typeInRow((AbsListView) popup.findViewById(R.id.listview_1row), 0, name.substring(0, 44) + host + host);
        click(popup.findViewById(R.id.pop_ok_back));
        addFolderAndStart();
        // The negative answer cancels the start, so the device must end up with no job at all.
        answer(MessageId.MSG_SCN_EXCEEDED_FILENAME_MAX_CHAR, Dialog.BUTTON_NEGATIVE);
        assertTrue(Device.get().rws().scanner().jobs().jobs().isEmpty());
    }

    @Test
    public void emailSubjectAndBodyGoIntoTheJob() {
        openSettings(null);
        View email = panel(MainPanelFragment.PANEL_TYPE_EMAIL);
        click(email.findViewById(R.id.btn_subject));
        // The subject is edited in place on the panel and stored as soon as done is pressed, with
        // no OK step.
        type((EditText) email.findViewById(R.id.txt_edit_input_subject), "Monthly report");
        assertEquals("Monthly report", job().getSelectedEmailSubject());

        click(email.findViewById(R.id.btn_body));
        AbsListView list = (AbsListView) find(ScanSetEmailBodyFragment.class).getView().findViewById(R.id.listview_1row);
        // Row 2 is a registered body template; the panel then shows the template's text.
        clickRow(list, 2);
        click(find(ScanSetEmailBodyFragment.class).getView().findViewById(R.id.pop_ok_layout));
        assertTrue(panelTexts(MainPanelFragment.PANEL_TYPE_EMAIL).contains("Please find the scanned document attached."));

        click(panel(MainPanelFragment.PANEL_TYPE_EMAIL).findViewById(R.id.btn_body));
        list = (AbsListView) find(ScanSetEmailBodyFragment.class).getView().findViewById(R.id.listview_1row);
        // Row 1 opens the manual body entry, whose typed text replaces the template chosen
        // earlier.
        clickRow(list, 1);
        type((EditText) find(ScanSetEmailBodyFragment.class).getView().findViewById(R.id.edit_email_body), "See attached.");
        click(find(ScanSetEmailBodyFragment.class).getView().findViewById(R.id.pop_ok_layout));
        assertTrue(panelTexts(MainPanelFragment.PANEL_TYPE_EMAIL).contains("[See attached.]"));

        Map<?, ?> mail = (Map<?, ?>) startJob().get("emailSetting");
        assertEquals("Monthly report", mail.get("subject"));
        assertEquals("See attached.", mail.get("body"));
    }

    @Test
    public void aBodyTemplateIsChosenWithoutOpeningTheManualEntry() {
        openSettings(null);
        click(panel(MainPanelFragment.PANEL_TYPE_EMAIL).findViewById(R.id.btn_body));
        View popup = find(ScanSetEmailBodyFragment.class).getView();
        clickRow((AbsListView) popup.findViewById(R.id.listview_1row), 2);
        // Choosing a template must neither open the soft keyboard nor show the manual edit box.
        assertFalse(mActivity.isOpenSkb());
        assertEquals(View.GONE, popup.findViewById(R.id.edit_email_body).getVisibility());
        click(popup.findViewById(R.id.pop_ok_layout));

        assertTrue(panelTexts(MainPanelFragment.PANEL_TYPE_EMAIL).contains("Please find the scanned document attached."));
        // registrationBody identifies the chosen template; String.valueOf accepts either a number
        // or a string in the map.
        assertEquals("1", String.valueOf(((Map<?, ?>) startJob().get("emailSetting")).get("registrationBody")));
    }

    @Test
    public void fileEmailingMethodChosenByTheUserGoesIntoTheJob() {
        // The configuration is written before the activity is created, so the panel is built with
        // both values already in place.
        openSettings(device -> {
            // the device lets the user choose (URL links on, method "set by user")
            device.rws().scanner().configuration().put("downloadFileDirectlyFromUrlLink", "on");
            device.rws().scanner().configuration().put("flieEmailingMethod", "set_by_user");
        });
        click(panel(MainPanelFragment.PANEL_TYPE_FILE_EMAIL_METHOD));
        // Picking row 1 closes the method screen by itself; the null lookup below checks that no
        // OK press is needed.
        clickRow((AbsListView) find(ScanSetFileEmailMethodFragment.class).getView().findViewById(R.id.listview_1row), 1);

        assertEquals("send_url_link", job().getSelectedFileEmailingMethod().getResource());
        assertNull(find(ScanSetFileEmailMethodFragment.class));
        assertTrue(panelTexts(MainPanelFragment.PANEL_TYPE_FILE_EMAIL_METHOD).contains(
                mActivity.getString(job().getSelectedFileEmailingMethod().getFeedbackTextResId())));
        assertEquals("send_url_link", ((Map<?, ?>) startJob().get("emailSetting")).get("fileEmailingMethod"));
    }

    @Test
    public void smimeSignatureAndEncryptionAreCheckedByTheDeviceAndGoIntoTheJob() {
        // Launched without opening settings, so the entry's certificate can be set and the address
        // picked on the main screen first.
        launch(null);
        // Entry 00001 gets a valid certificate, so the encryption check passes without any
        // message.
        Device.get().rws().scanner().setCertificate("00001", ScannerApi.CERT_OK);
        pickAddress("00001");
        // The no-argument form only opens settings; calling openSettings(null) here would launch a
        // second activity.
        openSettings();
        openSecurityAndPick(true, true);

        // The request log must show the certificate validation call, so the check is made by the
        // device and not decided locally.
        assertTrue(String.valueOf(Device.get().rws().requests()).contains("POST /rws/service/scanner/validateCertification"));
        assertNull(find(ScanSetSecurityFragment.class));
        assertEquals(SmimeSignature.ON, job().getSelectedSmimeSignature());
        assertEquals(SmimeEncryption.ON, job().getSelectedSmimeEncryption());
        assertTrue(panelTexts(MainPanelFragment.PANEL_TYPE_SECURITY).contains(mActivity.getString(R.string.txid_scan_f_box_has_set)));
        Map<?, ?> mail = (Map<?, ?>) startJob().get("emailSetting");
        assertEquals(Boolean.TRUE, mail.get("smimeSignature"));
        assertEquals(Boolean.TRUE, mail.get("smimeEncryption"));
    }

    @Test
    public void certificateResultsShowTheirMessagesInTurnAndTheAnswersDecide() {
        launch(null);
        // Only the device's own signing certificate is near expiry here, and no certificate is set
        // for entry 00001 in this test.
        Device.get().rws().scanner().setDeviceCertificate(ScannerApi.CERT_NEAR_EXPIRATION);
        pickAddress("00001");
        openSettings();
        openSecurityAndPick(true, true);

        // The signature warning comes first; the destination-certificate message appears only
        // after it is answered.
        assertEquals(MessageId.MSG_SCN_SMIME_SIG_EXPIRE_SOON_SIG.toString(), lastMessage());
        answer(MessageId.MSG_SCN_SMIME_SIG_EXPIRE_SOON_SIG, Dialog.BUTTON_POSITIVE);
        assertEquals(MessageId.MSG_SCN_DEST_CERT_NOT_EXIST_CONTAIN_CANNOT_ENCRYPT.toString(), lastMessage());
        // Refusing here turns encryption off while keeping the signature that was accepted before.
        answer(MessageId.MSG_SCN_DEST_CERT_NOT_EXIST_CONTAIN_CANNOT_ENCRYPT, Dialog.BUTTON_NEGATIVE);

        assertNull(find(ScanSetSecurityFragment.class));
        assertEquals(SmimeSignature.ON, job().getSelectedSmimeSignature());
        assertEquals(SmimeEncryption.OFF, job().getSelectedSmimeEncryption());

        Device.get().rws().scanner().setDeviceCertificate(ScannerApi.CERT_OK);
        Device.get().rws().scanner().setCertificate("00001", ScannerApi.CERT_NEAR_EXPIRATION);
        // The flags only choose which buttons are clicked; the signature stays as the first round
        // left it, and only the encryption button is pressed again.
        openSecurityAndPick(false, true);
        // With the device certificate valid and the entry's near expiry, a different message
        // appears, which shows the result depends on which certificate fails.
        assertEquals(MessageId.MSG_SCN_SMIME_SIG_EXPIRE_SOON_SELECTED_NOT_PERFORMED.toString(), lastMessage());
    }

    @Test
    public void senderChosenFromTheAddressBookGoesIntoTheJob() {
        openSettings(null);
        click(panel(MainPanelFragment.PANEL_TYPE_SENDER));
        AbsListView senders = (AbsListView) find(SenderAddressBookFragment.class).getView().findViewById(android.R.id.list);
        // The sender list is searched by entry id because its row order comes from the address
        // book.
        clickRow(senders, position(senders, "00001"));
        // The sender screen shows the chosen name before OK is pressed.
        assertTrue(texts(find(ScanSetSenderFragment.class).getView()).contains("[Yamada Taro]"));
        click(find(ScanSetSenderFragment.class).getView().findViewById(R.id.pop_ok_back));

        assertEquals("00001", dest().getSenderEntry().getEntryId());
        assertTrue(panelTexts(MainPanelFragment.PANEL_TYPE_SENDER).contains("[Yamada Taro]"));
        assertEquals("00001", ((Map<?, ?>) startJob().get("emailSetting")).get("senderEntryId"));
    }

    @Test
    public void panelTogglesGoIntoTheJobAndSkipBackSideWhileItWaitsForOriginals() {
        openSettings(null);
        // Each of these panels is a one-tap toggle with no screen behind it.
        int[] toggles = { MainPanelFragment.PANEL_TYPE_RECEPTION_NOTICE, MainPanelFragment.PANEL_TYPE_SCAN_STAMP,
                MainPanelFragment.PANEL_TYPE_NEGATIVE_POSITIVE_REVERSAL, MainPanelFragment.PANEL_TYPE_MIRROR_IMAGE,
                MainPanelFragment.PANEL_TYPE_THIN_PAPER, MainPanelFragment.PANEL_TYPE_SCAN_METHOD_BATCH };
        for (int t : toggles) {
            click(panel(t));
            // isSelected is read on a fresh panel lookup after the tap.
            assertTrue("panel " + t, panel(t).isSelected());
        }
        // Before any job exists the skip-back-side panel must be disabled.
        assertFalse("skip back side only while waiting for originals", panel(MainPanelFragment.PANEL_TYPE_SKIP_BACK_SIDE).isEnabled());
        Map<String, Object> js = startJob();
        assertEquals(Boolean.TRUE, js.get("scanStamp"));
        assertEquals(Boolean.TRUE, js.get("negativePositiveReversal"));
        assertEquals(Boolean.TRUE, js.get("mirrorImage"));
        assertEquals(Boolean.TRUE, js.get("thinPaper"));
        assertEquals(Boolean.TRUE, ((Map<?, ?>) js.get("emailSetting")).get("receptionNotice"));

        JobEngine.Job device = Device.get().rws().scanner().jobs().jobs().get(0);
        // The first start leaves the device job waiting for the next original, and only this state
        // enables skip back side.
        assertEquals("[wait_for_next_original]", device.jobStatusReasons().toString());
        View skip = panel(MainPanelFragment.PANEL_TYPE_SKIP_BACK_SIDE);
        assertTrue(skip.isEnabled());
        // Skip back side is turned on between originals and takes effect when start is pressed
        // again.
        click(skip);
        assertEquals(SkipBackSide.ON, job().getSelectedSkipBackSide());
        click(mActivity.findViewById(R.id.btn_start));
        // The same job's status is read again, so the second start must update the waiting job's
        // settings rather than add a job.
        assertEquals(Boolean.TRUE, ((Map<?, ?>) device.status().get("jobSetting")).get("skipBackSide"));
    }

    // ---- what a person does ----

    /** Starts the app (with the device set up first, if given) and opens the scan settings screen. */
    private void openSettings(Consumer<Device> setUp) {
        // setUp may be null when the test needs no device configuration.
        launch(setUp);
        openSettings();
    }

    private void launch(Consumer<Device> setUp) {
        // The callback, when given, runs against the device before the activity exists; get()
        // waits for the launched activity.
        mActivity = AppStart.launch(null, setUp).get();
    }

    private void openSettings() {
        // This main-screen button opens the settings screen; the assertion fails the test early if
        // it does not.
        click(mActivity.findViewById(R.id.bt_feedback_01));
        assertNotNull(find(ScanSetTopFragment.class));
    }

    /** The clickable root of the settings screen's panel of that type. */
    private View panel(int type) {
        // Panels can sit in nested child managers, so every fragment below the settings screen is
        // walked depth first.
        for (Fragment f : fragments(find(ScanSetTopFragment.class).getChildFragmentManager(), new ArrayList<Fragment>())) {
            // The panel type comes from the fragment's arguments, and a fragment without a view is
            // skipped because it has nothing to tap.
            if (f instanceof MainPanelFragment && f.getArguments().getInt("panelType") == type && f.getView() != null) {
                return f.getView().findViewById(R.id.root_view);
            }
        }
        // Failing with the type number points at the missing panel instead of a null pointer
        // later.
        throw new AssertionError("no panel " + type);
    }

    private String panelTexts(int type) {
        return texts(panel(type));
    }

    private void click(View v) {
        // A missing view id fails here with a clear assertion instead of a null pointer.
        assertNotNull(v);
        // performClick runs the listener directly, with no touch event; step() then lets the app
        // react.
        v.performClick();
        step();
    }

    /** Taps a row of a list (one drawn for it, when the list shows it out of sight); the row. */
    private View clickRow(AbsListView list, int position) {
        // A list only has children for visible rows, so the child index is position minus the
        // first visible position; with row 3 first on screen, position 5 is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            // An off-screen row is drawn by the adapter on its own; the view is not attached to
            // the list but still reaches the item-click listener.
            row = list.getAdapter().getView(position, null, list);
        }
        // The row is returned so typeInRow can find the edit box the click opened inside it.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        step();
        return row;
    }

    /** Types into the open input box and presses the keyboard's done key. */
    private void type(EditText edit, String text) {
        // setText alone commits nothing; the editor action below fires the field's done handler as
        // the keyboard would.
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        step();
    }

    /** Taps a row of a list that opens an input box on the row, and types into it. */
    private void typeInRow(AbsListView list, int position, String text) {
        View row = clickRow(list, position);
        // The edit box is looked up inside the tapped row, so the row must have opened its input
        // before this line.
        type((EditText) row.findViewById(R.id.item_manual_edit), text);
    }

    private void openSecurityAndPick(boolean signature, boolean encryption) {
        click(panel(MainPanelFragment.PANEL_TYPE_SECURITY));
        View popup = find(ScanSetSecurityFragment.class).getView();
        if (signature) {
            // The security buttons are clicked only when asked, so a false flag leaves that option
            // as it already stands.
            click(popup.findViewById(R.id.btn_signature_check));
        }
        if (encryption) {
            click(popup.findViewById(R.id.btn_encrypt_check));
        }
        // Pressing OK starts the device's certificate checks, whose messages the tests then
        // answer.
        click(popup.findViewById(R.id.pop_ok_layout));
    }

    /** Taps the entry in the main screen's address book (a mail destination). */
    private void pickAddress(String entryId) {
        AbsListView list = (AbsListView) find(AddressBookFragment.class).getView().findViewById(android.R.id.list);
        clickRow(list, position(list, entryId));
        // The picked entry must carry a mail address; the security checks need a mail destination.
        assertTrue(dest().isIncludeMailInSelectedAddress());
    }

    private static int position(AbsListView list, String entryId) {
        // Items that are not address book entries, such as section rows, are skipped; the first
        // entry with a matching id wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Entry && entryId.equals(((Entry) item).getEntryId())) {
                return i;
            }
        }
        // Failing here names the id instead of letting a bad position reach clickRow.
        throw new AssertionError("not listed: " + entryId);
    }

    /** Leaves the settings screen, adds a folder destination and presses start. */
    private void addFolderAndStart() {
        // The settings screen is closed only when open, so this works from either screen.
        if (find(ScanSetTopFragment.class) != null) {
            click(find(ScanSetTopFragment.class).getView().findViewById(R.id.btn_back));
        }
        // A manual SMB folder destination is added straight to the holder so that the start key
        // has a destination.
        dest().addDestinationSettingItem(ScanDestinationSettingDataHolder.createSmbAddressManualDestinationSetting(
                "\\\\fileserver\\scan", "user", "pw", false));
        // The holder change bypasses the screens, so this event makes the activity recompute
        // whether start may be enabled.
        mActivity.sendUIEvent(new UIEvent(mActivity, ScanUIEventId.UIEVENT_CHECK_ENABLE_START_BUTTON, null));
        step();
        View start = mActivity.findViewById(R.id.btn_start);
        // A disabled start key fails the test here instead of the click silently doing nothing.
        assertTrue("start key enabled", start.isEnabled());
        click(start);
    }

    /** Starts the next job; the settings the device got for it. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> startJob() {
        addFolderAndStart();
        List<JobEngine.Job> jobs = Device.get().rws().scanner().jobs().jobs();
        // Exactly one job is expected; the failure text includes the messages on screen, which
        // usually say why start was refused.
        assertEquals("jobs " + messages(), 1, jobs.size());
        // The job's setting map as the device stored it; the unchecked cast assumes string keys.
        return (Map<String, Object>) jobs.get(0).status().get("jobSetting");
    }

    /** The messages shown (dialogs, then the two-line message). */
    private List<String> messages() {
        // Found by tag; the message fragment has to exist, or the next line throws.
        ScanMessageFragment f = (ScanMessageFragment) mActivity.getFragmentManager().findFragmentByTag("ScanMessageFragment");
        // Copied into a new list, so adding the two-line message does not change the fragment's
        // own list.
        List<String> shown = new ArrayList<String>(f.getDispDialogMessage());
        if (f.getDispTwoLineMessage() != null) {
            shown.add(f.getDispTwoLineMessage());
        }
        return shown;
    }

    private String lastMessage() {
        List<String> shown = messages();
        // Returns null when nothing is shown, so an assertion compares against null instead of
        // throwing.
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** Presses a button of the message dialog shown. */
    private void answer(MessageId message, int which) {
        for (Fragment f : fragments(mActivity.getFragmentManager(), new ArrayList<Fragment>())) {
            // A dialog is matched by the message key in its EVENT_PARAMS bundle; the first added
            // match gets the answer.
            if (f instanceof BlueDialogFragment && f.isAdded() && f.getArguments().getBundle("EVENT_PARAMS") != null
                    && message.toString().equals(f.getArguments().getBundle("EVENT_PARAMS").getString("CREATE_DISP_MESSAGE_KEY"))) {
                ((BlueDialogFragment) f).onClick(((BlueDialogFragment) f).getDialog(), which);
                step();
                return;
            }
        }
        // The failure text lists the messages that are shown, to tell a missing dialog from a
        // different one.
        throw new AssertionError("not shown: " + message + " " + messages());
    }

    // ---- the app's state ----

    private ScanJobSettingDataHolder job() {
        // The holder lives in the application, so it survives screen changes and reflects every
        // setting made so far.
        return (ScanJobSettingDataHolder) ((SmartScanApplication) mActivity.getApplication()).getJobSettingHolder();
    }

    private ScanDestinationSettingDataHolder dest() {
        return (ScanDestinationSettingDataHolder) ((SmartScanApplication) mActivity.getApplication())
                .getDestinationSettingDataHolder();
    }

    private <T extends Fragment> T find(Class<T> cls) {
        for (Fragment f : fragments(mActivity.getFragmentManager(), new ArrayList<Fragment>())) {
            // Only added, attached fragments count, so a closed screen yields null, which several
            // tests assert.
            if (cls.isInstance(f) && f.isAdded() && !f.isDetached()) {
                return cls.cast(f);
            }
        }
        return null;
    }

    private static List<Fragment> fragments(FragmentManager fm, List<Fragment> out) {
        // Depth-first pre-order: each fragment comes before its children, and all results collect
        // in the list passed in.
        for (Fragment f : fm.getFragments()) {
            out.add(f);
            fragments(f.getChildFragmentManager(), out);
        }
        return out;
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // Hidden text views are skipped, so only what the user would see is matched.
        if (v instanceof TextView && v.isShown()) {
            // as typed: without the no-break forms that the panels give the characters
            sb.append('[').append(((TextView) v).getText().toString().replace("\uFEFF", "").replace('\u00A0', ' ')
                    .replace('\u2011', '-').replace('\u2044', '/')).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Children are visited in order, so the brackets of adjacent views join in screen
                // order, like "[a][b]".
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Lets the app run as the panel would: its threads and short timers, the screens' view
     * animations played to their end (Robolectric draws no frames), and the app's own 2 s touch
     * lock run out where a screen flips without an animation.
     */
    private void step() {
        // The settle before and after the short main-looper idle lets work that is posted in
        // either direction finish.
        AppStart.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AppStart.settle();
        // Ending one animation can start another, such as the next screen's entry, so this repeats
        // until a pass finds none.
        while (endAnimations(mActivity.getWindow().getDecorView())) {
            AppStart.settle();
        }
        if (!mActivity.isTouchable()) {
            // The 2100 ms idle runs the 2 s lock out with 100 ms to spare.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            AppStart.settle();
        }
    }

    private static boolean endAnimations(View v) {
        boolean found = false;
        Animation a = v.getAnimation();
        // Only unfinished animations are touched; a view whose animation ended is left alone.
        if (a != null && !a.hasEnded()) {
            Transformation t = new Transformation();
            long now = AnimationUtils.currentAnimationTimeMillis();
            // The first call fixes the start time of an animation that has not begun, so the next
            // time is measured from it.
            a.getTransformation(now, t);
            // A time just past the duration hint, which counts start offset and repeats, drives
            // the animation to its end and fires its end listener.
            a.getTransformation(now + a.computeDurationHint() + 1, t);
            v.clearAnimation();
            found = true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // The |= still visits every child after a match, so all animations in the tree are
                // ended in one pass.
                found |= endAnimations(((ViewGroup) v).getChildAt(i));
            }
        }
        return found;
    }
}
