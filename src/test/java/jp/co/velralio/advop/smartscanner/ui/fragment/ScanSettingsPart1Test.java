package jp.co.velralio.advop.smartscanner.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.address.AddressBookFragment;
import jp.co.velralio.advop.smartscanner.ui.main.MainActivity;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DropoutColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DropoutColorSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OcrSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanColor;
import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;
import jp.co.velralio.device.rws.JobEngine;

/** Scan settings, part 1: from the settings button's panels to the next job's attributes. */
@RunWith(RobolectricTestRunner.class)
public class ScanSettingsPart1Test {

    private MainActivity mActivity;
    private ScanJobSettingDataHolder mHolder;

    @Before
    public void setUp() {
        long t = System.currentTimeMillis();
        mActivity = AppStart.launch(null).get();
        System.out.println("LAUNCH " + (System.currentTimeMillis() - t));
        mHolder = (ScanJobSettingDataHolder) ((SmartScanApplication) mActivity.getApplication()).getJobSettingHolder();
    }

    @After
    public void tearDown() {
        long t = System.currentTimeMillis();
        Device.uninstall();
        System.out.println("UNINSTALL " + (System.currentTimeMillis() - t));
    }

    /** Colour, file type, resolution and sides: each panel's spread card buttons. */
    @Test
    public void spreadCardQuickPicksReachThePanelsTheFloatBarAndTheJob() {
        openPanel(MainPanelFragment.PANEL_TYPE_COLOR);
        click(spreadCard().findViewById(R.id.btn_grayscale));
        openPanel(MainPanelFragment.PANEL_TYPE_FILE_TYPE);
        click(spreadCard().findViewById(R.id.btn_file_mpdf));
        openPanel(MainPanelFragment.PANEL_TYPE_RESOLUTION);
        click(spreadCard().findViewById(R.id.btn_resolution_400));
        openPanel(MainPanelFragment.PANEL_TYPE_SIDE);
        click(spreadCard().findViewById(R.id.btn_top_to_top));

        assertShows(panel(MainPanelFragment.PANEL_TYPE_COLOR).getView(), R.string.txid_scan_f_box_originalkind_grayscale);
        assertShows(panel(MainPanelFragment.PANEL_TYPE_FILE_TYPE).getView(), R.string.txid_scan_f_box_file_format_pdf_multi);
        assertShows(panel(MainPanelFragment.PANEL_TYPE_RESOLUTION).getView(), R.string.txid_scan_f_box_resolution_dpi_400);
        // back on the main screen, the float bar sums the settings up
        click(find(ScanSetTopFragment.class).getView().findViewById(R.id.btn_back));
        View floatBar = find(FloatFragment.class).getView();
        assertShows(floatBar, R.string.txid_scan_f_float_grayscale);
        assertShows(floatBar, R.string.txid_scan_f_float_pdf);
        assertShows(floatBar, R.string.txid_scan_f_float_dpi_400);
        assertShows(floatBar, R.string.txid_scan_f_float_top_to_top);

        Map<String, Object> job = startJob();
        assertEquals("grayscale", job.get("scanColor"));
        assertEquals("dpi_400", job.get("scanResolution"));
        assertEquals("top_to_top", job.get("originalSide"));
        assertEquals("pdf", ((Map<?, ?>) job.get("fileSetting")).get("fileFormat"));
        assertEquals(true, ((Map<?, ?>) job.get("fileSetting")).get("multiPageFormat"));
    }

    /** Colour's Other opens the colour screen; monochrome text there offers the dropout colour. */
    @Test
    public void colourScreenAndDropoutColour() {
        openPanel(MainPanelFragment.PANEL_TYPE_COLOR);
        click(spreadCard().findViewById(R.id.btn_other));
        ScanSetColorFragment colour = find(ScanSetColorFragment.class);
        clickRow(list(colour, R.id.listview_1row), item -> "monochrome_text".equals(((ScanSettingData) item).getResource()));
        // the screen stays open and shows the dropout colour row under the chosen colour
        click(colour.getView().findViewById(R.id.second_container));
        ScanSetDropoutColorFragment dropout = find(ScanSetDropoutColorFragment.class);
        clickRow(list(dropout, R.id.grid_view), item -> item == DropoutColorSetting.EraseColor.RED);
        click(dropout.getView().findViewById(R.id.btn_large));
        click(dropout.getView().findViewById(R.id.pop_ok_back));
        assertShows(colour.getView(), R.string.txid_scan_b_set_originalkind_dropout_color_red);
        click(colour.getView().findViewById(R.id.btn_back));

        assertEquals(ScanColor.MONOCHROME_TEXT, mHolder.getSelectedColorValue());
        assertEquals(DropoutColor.ON, mHolder.getSelectedDropoutColor());
        assertShows(panel(MainPanelFragment.PANEL_TYPE_COLOR).getView(), R.string.txid_scan_f_box_originalkind_text_dropout_color);
        Map<String, Object> job = startJob();
        assertEquals("monochrome_text", job.get("scanColor"));
        assertEquals(true, job.get("dropoutColor"));
        Map<?, ?> dropoutSetting = (Map<?, ?>) job.get("dropoutColorSetting");
        assertEquals("red", dropoutSetting.get("eraseColor"));
        assertEquals("level4", dropoutSetting.get("eraseColorLevel"));
    }

    /**
     * File type screen: single PDF opens the PDF settings: high compression (its quality mode
     * screen), OCR with its language, omit blank pages, file name from OCR, digital signature.
     */
    @Test
    public void fileTypeAndPdfOptions() {
        openPanel(MainPanelFragment.PANEL_TYPE_FILE_TYPE);
        click(spreadCard().findViewById(R.id.btn_other));
        clickRow(list(find(ScanSetFileTypeTopFragment.class), R.id.listview_1row), R.string.txid_scan_b_set_file_format_single_pdf);
        ScanSetPdfSettingFragment pdf = find(ScanSetPdfSettingFragment.class);
        clickRow(list(pdf, R.id.listview_1row_01), R.string.txid_scan_f_set_file_format_list_fb_pdf_high_compress);
        clickRow(list(find(ScanClearLightPdfSettingFragment.class), R.id.popup_listview), R.string.txid_scan_f_pdf_highcomp_highquality);
        assertEquals(null, find(ScanClearLightPdfSettingFragment.class));
        AbsListView options = list(pdf, R.id.listview_1row_02);
        clickRow(options, R.string.txid_scan_b_set_file_format_ocr_setting);
        clickRow(options, R.string.txid_scan_b_set_file_format_omit_blank_page);
        clickRow(options, R.string.txid_scan_b_set_file_format_auto_file_name);
        clickRow(options, R.string.txid_scan_b_set_file_format_digital_signature_pdf);
        OcrSetting.OcrLanguage other = mHolder.getSelectedOcrLanguage() == OcrSetting.OcrLanguage.ENGLISH
                ? OcrSetting.OcrLanguage.JAPANESE : OcrSetting.OcrLanguage.ENGLISH;
        clickRow(options, R.string.txid_scan_b_set_file_format_ocr_language);
        clickRow(list(find(ScanSelectDetailFragment.class), R.id.grid_view), mHolder.searchScanSettingData(
                mHolder.getAllOcrLangList(), other.toString()).getFeedbackTextResId());
        click(pdf.getView().findViewById(R.id.btn_back));
        click(find(ScanSetFileTypeTopFragment.class).getView().findViewById(R.id.btn_back));

        assertShows(panel(MainPanelFragment.PANEL_TYPE_FILE_TYPE).getView(), R.string.txid_scan_f_box_file_format_pdf_high_compress_single);
        Map<String, Object> job = startJob();
        Map<?, ?> file = (Map<?, ?>) job.get("fileSetting");
        assertEquals("pdf", file.get("fileFormat"));
        assertEquals(false, file.get("multiPageFormat"));
        Map<?, ?> pdfSetting = (Map<?, ?>) job.get("pdfSetting");
        assertEquals(true, pdfSetting.get("highCompressionPdf"));
        assertEquals(true, pdfSetting.get("highCompressionPdfHighqualityMode"));
        assertEquals(true, pdfSetting.get("digitalSignaturePdf"));
        assertEquals(true, job.get("ocr"));
        Map<?, ?> ocr = (Map<?, ?>) job.get("ocrSetting");
        assertEquals(other.getValue(), ocr.get("ocrLanguage"));
        assertEquals(true, ocr.get("omitBlankPage"));
        assertEquals(true, ocr.get("autoFileName"));
    }

    /** PDF settings' secured PDF: both passwords (typed twice), level and permissions. */
    @Test
    public void securedPdf() {
        ScanSetSecuredPdfFragment secured = openSecuredPdf();
        AbsListView rows = list(secured, R.id.listview_1row);
        typePassword(rows, R.string.txid_media_scn_t_pdf_secured_enc_password, "open1", "open1");
        choose(rows, R.string.txid_scan_b_set_secured_pdf_setting_encrypt_level,
                R.string.txid_scan_f_set_secured_pdf_setting_encrypt_list_fb_aes_256bit);
        typePassword(rows, R.string.txid_scan_b_set_secured_pdf_setting_permissions_password, "perm1", "perm1");
        choose(rows, R.string.txid_scan_b_set_secured_pdf_setting_permissions_printing,
                R.string.txid_scan_f_set_secured_pdf_setting_encrypt_list_fb_low_reso_only);
        choose(rows, R.string.txid_scan_b_set_secured_pdf_setting_permissions_changes,
                R.string.txid_scan_f_set_secured_pdf_setting_encrypt_list_fb_allow);
        choose(rows, R.string.txid_scan_b_set_secured_pdf_setting_permissions_copy_and_extract,
                R.string.txid_scan_f_set_secured_pdf_setting_encrypt_list_fb_allow);
        click(secured.getView().findViewById(R.id.pop_ok_back));
        closePdfSettings();

        Map<?, ?> setting = (Map<?, ?>) startJob().get("securedPdfSetting");
        assertEquals(true, setting.get("encryption"));
        assertEquals("open1", setting.get("encryptionPassword"));
        assertEquals("aes_256bit", setting.get("encryptionLevel"));
        assertEquals(true, setting.get("documentSecurity"));
        assertEquals("perm1", setting.get("documentSecurityPassword"));
        assertEquals("low_resolution", setting.get("allowPrint"));
        assertEquals(true, setting.get("allowEdit"));
        assertEquals(true, setting.get("allowCopyAndExtract"));
    }

    /**
     * A password is kept only when its confirmation matches, and the permissions password may
     * not be the encryption password.
     */
    @Test
    public void securedPdfPasswordRules() {
        ScanSetSecuredPdfFragment secured = openSecuredPdf();
        AbsListView rows = list(secured, R.id.listview_1row);
        typePassword(rows, R.string.txid_media_scn_t_pdf_secured_enc_password, "open1", "open2");
        assertShows(message(), R.string.txid_scan_d_not_match_password);
        closeMessage();
        typePassword(rows, R.string.txid_media_scn_t_pdf_secured_enc_password, "open1", "open1");
        typePassword(rows, R.string.txid_scan_b_set_secured_pdf_setting_permissions_password, "open1", "open1");
        assertShows(message(), R.string.txid_scan_d_equal_password);
        closeMessage();
        click(secured.getView().findViewById(R.id.pop_ok_back));

        assertEquals("open1", mHolder.getEncryptionPassword());
        assertEquals(false, mHolder.getSelectedDocumentSecurity());
        assertEquals(null, mHolder.getDocumentSecurityPassword());
    }

    private ScanSetSecuredPdfFragment openSecuredPdf() {
        openPanel(MainPanelFragment.PANEL_TYPE_FILE_TYPE);
        click(spreadCard().findViewById(R.id.btn_other));
        clickRow(list(find(ScanSetFileTypeTopFragment.class), R.id.listview_1row), R.string.txid_scan_b_set_file_format_single_pdf);
        clickRow(list(find(ScanSetPdfSettingFragment.class), R.id.listview_1row_02), R.string.txid_scan_b_set_file_format_secured_pdf_setting);
        return find(ScanSetSecuredPdfFragment.class);
    }

    private void closePdfSettings() {
        click(find(ScanSetPdfSettingFragment.class).getView().findViewById(R.id.btn_back));
        click(find(ScanSetFileTypeTopFragment.class).getView().findViewById(R.id.btn_back));
    }

    /** Taps a password row, types the password, Done, types it again, Done. */
    private void typePassword(AbsListView rows, int rowText, String first, String again) {
        EditText edit = (EditText) clickRow(rows, rowText).findViewById(R.id.txt_pwd);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.setText(first);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        step(new HashMap<ViewFlipper, String>());
        edit.setText(again);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        step(new HashMap<ViewFlipper, String>());
    }

    /** Taps a row that opens a list of values and picks one. */
    private void choose(AbsListView rows, int rowText, int valueText) {
        clickRow(rows, rowText);
        ScanSelectDetailFragment values = find(ScanSelectDetailFragment.class);
        clickRow(list(values, values.getView().findViewById(R.id.grid_view) != null ? R.id.grid_view : R.id.listview_1row), valueText);
        assertEquals(null, find(ScanSelectDetailFragment.class));
    }

    /** The window of the message shown (a blue dialog); fails when none is shown. */
    private View message() {
        for (Fragment f : fragments(mActivity.getFragmentManager(), new ArrayList<Fragment>())) {
            if (f instanceof DialogFragment && f.isAdded() && f.getTag() != null && f.getTag().startsWith("MESSAGE_")
                    && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError("no message shown");
    }

    /** Taps the message's button. */
    private void closeMessage() {
        click(message().findViewById(jp.co.velralio.advop.smartapp.R.id.blue_dialog_button3));
    }

    // ---- helpers: what a person does ----

    private void openSettings() {
        click(mActivity.findViewById(R.id.bt_feedback_01));
    }

    /** Opens the settings screen and taps the panel of the type. */
    private void openPanel(int type) {
        if (find(ScanSetTopFragment.class) == null) {
            openSettings();
        }
        click(panel(type).getView().findViewById(R.id.root_view));
    }

    private MainPanelFragment panel(int type) {
        for (Fragment f : fragments(mActivity.getFragmentManager(), new ArrayList<Fragment>())) {
            if (f instanceof MainPanelFragment && f.isAdded() && f.getArguments().getInt("panelType") == type) {
                return (MainPanelFragment) f;
            }
        }
        throw new AssertionError("no panel " + type);
    }

    private String panelTexts(int type) {
        return texts(panel(type).getView());
    }

    private View spreadCard() {
        PopupWindow card = shadowOf(mActivity.getApplication()).getLatestPopupWindow();
        assertTrue(card != null && card.isShowing());
        return card.getContentView();
    }

    /** Picks the first address book entry as destination, taps Start; returns the job's settings. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> startJob() {
        AbsListView list = (AbsListView) find(AddressBookFragment.class).getView().findViewById(android.R.id.list);
        list.performItemClick(null, 0, 0);
        AppStart.settle(3000);
        click(mActivity.findViewById(R.id.btn_start));
        AppStart.settle(3000);
        List<JobEngine.Job> jobs = Device.get().rws().scanner().jobs().jobs();
        assertTrue("no job", !jobs.isEmpty());
        return (Map<String, Object>) jobs.get(jobs.size() - 1).status().get("jobSetting");
    }

    private void assertShows(View root, int stringId) {
        String texts = texts(root);
        assertTrue(texts, texts.contains("[" + mActivity.getString(stringId) + "]"));
    }

    private static AbsListView list(Fragment f, int id) {
        return (AbsListView) f.getView().findViewById(id);
    }

    /** Taps the first row whose item matches, as a finger on that row would. */
    private void clickRow(AbsListView list, Predicate<Object> which) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (which.test(list.getAdapter().getItem(i))) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    /** Taps the row that shows the text. */
    private View clickRow(AbsListView list, int stringId) {
        String text = "[" + mActivity.getString(stringId) + "]";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(row(list, i)).contains(text)) {
                return tapRow(list, i);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(i).append(':').append(texts(row(list, i))).append(' ');
        }
        throw new AssertionError("no row " + text + " in " + sb);
    }

    private static View row(AbsListView list, int i) {
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(i, null, list);
    }

    private View tapRow(AbsListView list, int i) {
        View row = row(list, i);
        assertTrue("row " + i + " not enabled", list.getAdapter().isEnabled(i) && row.isEnabled());
        Map<ViewFlipper, String> before = flippers(mActivity.getWindow().getDecorView(), new HashMap<ViewFlipper, String>());
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            list.performItemClick(row, i, list.getAdapter().getItemId(i));
        }
        step(before);
        return row;
    }

    private <T extends Fragment> T find(Class<T> cls) {
        for (Fragment f : fragments(mActivity.getFragmentManager(), new ArrayList<Fragment>())) {
            if (cls.isInstance(f) && f.isAdded()) {
                return cls.cast(f);
            }
        }
        return null;
    }

    private static List<Fragment> fragments(FragmentManager fm, List<Fragment> out) {
        for (Fragment f : fm.getFragments()) {
            out.add(f);
            fragments(f.getChildFragmentManager(), out);
        }
        return out;
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            sb.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Lets the app run after a tap. Robolectric draws no frames and its ViewFlipper changes
     * screens without their animations, so the slide/popup animation of each screen change is
     * played here to its end, as the panel's drawing would (its listener unlocks touch); the
     * clock then moves on so the other view animations (the card's slide) run.
     */
    private void step(Map<ViewFlipper, String> before) {
        long t0 = System.currentTimeMillis();
        AppStart.settle(3000);
        long t1 = System.currentTimeMillis();
        for (Map.Entry<ViewFlipper, String> e : flippers(mActivity.getWindow().getDecorView(), before).entrySet()) {
            if (!state(e.getKey()).equals(e.getValue())) {
                play(e.getKey().getInAnimation());
                play(e.getKey().getOutAnimation());
            }
        }
        long t2 = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        long t3 = System.currentTimeMillis();
        AppStart.settle(3000);
        if (false) System.out.println("STEP " + (t1 - t0) + " " + (t2 - t1) + " " + (t3 - t2) + " " + (System.currentTimeMillis() - t3) + " " + new Throwable().getStackTrace()[2]);
    }

    private static void play(Animation a) {
        if (a != null) {
            long now = AnimationUtils.currentAnimationTimeMillis();
            a.reset();
            a.setStartTime(now);
            a.getTransformation(now, new Transformation());
            a.getTransformation(now + a.getStartOffset() + a.getDuration() + 1, new Transformation());
        }
    }

    private Map<ViewFlipper, String> flippers(View v, Map<ViewFlipper, String> out) {
        if (v instanceof ViewFlipper && !out.containsKey(v)) {
            out.put((ViewFlipper) v, state((ViewFlipper) v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                flippers(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private static String state(ViewFlipper f) {
        return f.getChildCount() + "/" + f.getDisplayedChild() + "/" + f.getCurrentView();
    }

    private void click(View v) {
        assertNotNull(v);
        assertTrue("not enabled: " + v, v.isEnabled());
        Map<ViewFlipper, String> before = flippers(mActivity.getWindow().getDecorView(), new HashMap<ViewFlipper, String>());
        v.performClick();
        step(before);
    }
}
