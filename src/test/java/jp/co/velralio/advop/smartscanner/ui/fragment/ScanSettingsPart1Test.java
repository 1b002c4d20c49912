/*
 * Drives the scanning app end to end under Robolectric. Each test starts the app on a simulated
 * device, sometimes editing the device's scanner capability map first. It then taps through the
 * settings panels, spread cards and detail screens as a user would, and checks the texts shown,
 * the job-setting holder and the job-setting map the device receives on Start. Every tap goes
 * through click or tapRow: each snapshots every ViewFlipper, performs the tap, then calls step,
 * which settles the app, plays the changed flippers' screen animations to their end and advances
 * the main looper. launch sets mActivity and mHolder, so each test calls it first, and tearDown
 * uninstalls the device after every test.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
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
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.address.AddressBookFragment;
import jp.co.velralio.advop.smartscanner.ui.main.MainActivity;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DropoutColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DropoutColorSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OcrSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanMethod;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SkipBackSide;
import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;
import jp.co.velralio.device.rws.JobEngine;

/** Scan settings, part 1: from the settings button's panels to the next job's attributes. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ScanSettingsPart1Test {

    /**
     * Activity returned by launch; every finder below searches its fragment manager or its
     * window's decor view.
     */
    private MainActivity mActivity;
    /**
     * Job-setting holder of the launched application, read by assertions on selected enum values
     * without starting a job.
     */
    private ScanJobSettingDataHolder mHolder;

    /** Starts the app on the device, set up first (as its administrator would) when setUp is given. */
    private void launch(Consumer<Device> setUp) {
        // The setUp consumer gets the Device before the app starts, so the lambdas in the tests
        // can shrink the capability maps the app will read.
        mActivity = AppStart.launch(null, setUp).get();
        // Fetched only after launch, because the holder belongs to the application instance just
        // started.
        mHolder = (ScanJobSettingDataHolder) ((SmartScanApplication) mActivity.getApplication()).getJobSettingHolder();
    }

    @After
    public void tearDown() {
        Device.uninstall();
    }

    /** Colour, file type, resolution and sides: each panel's spread card buttons. */
    @Test
    public void spreadCardQuickPicksReachThePanelsTheFloatBarAndTheJob() {
        // openPanel reopens the settings screen only when it is gone, so all four quick picks are
        // made on one settings screen, each from the card that its panel tap shows.
        launch(null);
        openPanel(MainPanelFragment.PANEL_TYPE_COLOR);
        click(spreadCard().findViewById(R.id.btn_grayscale));
        openPanel(MainPanelFragment.PANEL_TYPE_FILE_TYPE);
        click(spreadCard().findViewById(R.id.btn_file_mpdf));
        openPanel(MainPanelFragment.PANEL_TYPE_RESOLUTION);
        click(spreadCard().findViewById(R.id.btn_resolution_400));
        openPanel(MainPanelFragment.PANEL_TYPE_SIDE);
        click(spreadCard().findViewById(R.id.btn_top_to_top));

        // assertShows needs the whole text of one visible TextView, so each panel must show
        // exactly the box string for the picked value.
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

        // startJob returns the settings map the device received, which uses lower-case device
        // names: the grayscale button becomes "grayscale", and the multi-page PDF button becomes
        // fileFormat "pdf" with multiPageFormat true.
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
        launch(null);
        openPanel(MainPanelFragment.PANEL_TYPE_COLOR);
        click(spreadCard().findViewById(R.id.btn_other));
        ScanSetColorFragment colour = find(ScanSetColorFragment.class);
        // This row is matched by its adapter item, a ScanSettingData whose resource is
        // "monochrome_text", rather than by its displayed text.
        clickRow(list(colour, R.id.listview_1row), item -> "monochrome_text".equals(((ScanSettingData) item).getResource()));
        // the screen stays open and shows the dropout colour row under the chosen colour
        click(colour.getView().findViewById(R.id.second_container));
        // The dropout colour screen is opened by the second_container tap just above; find returns
        // null if it did not open, and the next line would then throw.
        ScanSetDropoutColorFragment dropout = find(ScanSetDropoutColorFragment.class);
        // Grid items are compared by identity with the enum constant RED, so the adapter must hold
        // the constants themselves.
        clickRow(list(dropout, R.id.grid_view), item -> item == DropoutColorSetting.EraseColor.RED);
        // This button is the only level change in the test; after it, the job below reports
        // eraseColorLevel "level4".
        click(dropout.getView().findViewById(R.id.btn_large));
        // Confirms the dropout choice, which returns to the colour screen; the red text is then
        // checked there.
        click(dropout.getView().findViewById(R.id.pop_ok_back));
        assertShows(colour.getView(), R.string.txid_scan_b_set_originalkind_dropout_color_red);
        click(colour.getView().findViewById(R.id.btn_back));

        // The holder keeps enum values, while the job map keeps strings and booleans, so both
        // sides are checked: DropoutColor.ON here, and dropoutColor true in the job.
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
        launch(null);
        openPanel(MainPanelFragment.PANEL_TYPE_FILE_TYPE);
        click(spreadCard().findViewById(R.id.btn_other));
        // The single PDF row opens the PDF settings screen, which find returns next.
        clickRow(list(find(ScanSetFileTypeTopFragment.class), R.id.listview_1row), R.string.txid_scan_b_set_file_format_single_pdf);
        ScanSetPdfSettingFragment pdf = find(ScanSetPdfSettingFragment.class);
        clickRow(list(pdf, R.id.listview_1row_01), R.string.txid_scan_f_set_file_format_list_fb_pdf_high_compress);
        // Picking high quality in this popup must close it, and the next assertion checks that
        // through find returning null.
        clickRow(list(find(ScanClearLightPdfSettingFragment.class), R.id.popup_listview), R.string.txid_scan_f_pdf_highcomp_highquality);
        assertEquals(null, find(ScanClearLightPdfSettingFragment.class));
        // The option list is looked up once and reused: each option row is tapped in place and the
        // screen stays open.
        AbsListView options = list(pdf, R.id.listview_1row_02);
        clickRow(options, R.string.txid_scan_b_set_file_format_ocr_setting);
        clickRow(options, R.string.txid_scan_b_set_file_format_omit_blank_page);
        clickRow(options, R.string.txid_scan_b_set_file_format_auto_file_name);
        clickRow(options, R.string.txid_scan_b_set_file_format_digital_signature_pdf);
        // Picks the language that differs from the current one so the choice really changes: a
        // current ENGLISH gives JAPANESE, and anything else gives ENGLISH.
        OcrSetting.OcrLanguage other = mHolder.getSelectedOcrLanguage() == OcrSetting.OcrLanguage.ENGLISH
                ? OcrSetting.OcrLanguage.JAPANESE : OcrSetting.OcrLanguage.ENGLISH;
        clickRow(options, R.string.txid_scan_b_set_file_format_ocr_language);
        // The grid row is found by the feedback text of the holder's ScanSettingData whose key is
        // the chosen language's toString.
        clickRow(list(find(ScanSelectDetailFragment.class), R.id.grid_view), mHolder.searchScanSettingData(
                mHolder.getAllOcrLangList(), other.toString()).getFeedbackTextResId());
        // Backs out of the PDF settings screen and then out of the file type screen, innermost
        // first, to reach the panels.
        click(pdf.getView().findViewById(R.id.btn_back));
        click(find(ScanSetFileTypeTopFragment.class).getView().findViewById(R.id.btn_back));

        assertShows(panel(MainPanelFragment.PANEL_TYPE_FILE_TYPE).getView(), R.string.txid_scan_f_box_file_format_pdf_high_compress_single);
        // a high-compression PDF takes no monochrome: the colour card greys those out
        openPanel(MainPanelFragment.PANEL_TYPE_COLOR);
        assertFalse(spreadCard().findViewById(R.id.btn_monochro_text_photo).isEnabled());
        // The full-colour pick leaves a colour setting that high compression accepts before Start.
        click(spreadCard().findViewById(R.id.btn_color_text_photo));
        Map<String, Object> job = startJob();
        Map<?, ?> file = (Map<?, ?>) job.get("fileSetting");
        assertEquals("pdf", file.get("fileFormat"));
        // Single PDF gives multiPageFormat false, the opposite of the multi-page quick pick in the
        // first test.
        assertEquals(false, file.get("multiPageFormat"));
        Map<?, ?> pdfSetting = (Map<?, ?>) job.get("pdfSetting");
        assertEquals(true, pdfSetting.get("highCompressionPdf"));
        assertEquals(true, pdfSetting.get("highCompressionPdfHighqualityMode"));
        assertEquals(true, pdfSetting.get("digitalSignaturePdf"));
        assertEquals(true, job.get("ocr"));
        Map<?, ?> ocr = (Map<?, ?>) job.get("ocrSetting");
        // The job carries the enum's getValue, while the row was found through its toString.
        assertEquals(other.getValue(), ocr.get("ocrLanguage"));
        // omitBlankPage and autoFileName sit under ocrSetting in the job, not under pdfSetting.
        assertEquals(true, ocr.get("omitBlankPage"));
        assertEquals(true, ocr.get("autoFileName"));
    }

    /** PDF settings' secured PDF: both passwords (typed twice), level and permissions. */
    @Test
    public void securedPdf() {
        launch(null);
        // openSecuredPdf leaves the PDF settings and file type screens open underneath;
        // closePdfSettings later backs out of both.
        ScanSetSecuredPdfFragment secured = openSecuredPdf();
        AbsListView rows = list(secured, R.id.listview_1row);
        // Each password goes in twice, and the second entry is the confirmation the app compares
        // against.
        typePassword(rows, R.string.txid_media_scn_t_pdf_secured_enc_password, "open1", "open1");
        // choose opens the value list for the row and asserts that the list closes by itself after
        // the pick.
        choose(rows, R.string.txid_scan_b_set_secured_pdf_setting_encrypt_level,
                R.string.txid_scan_f_set_secured_pdf_setting_encrypt_list_fb_aes_256bit);
        typePassword(rows, R.string.txid_scan_b_set_secured_pdf_setting_permissions_password, "perm1", "perm1");
        choose(rows, R.string.txid_scan_b_set_secured_pdf_setting_permissions_printing,
                R.string.txid_scan_f_set_secured_pdf_setting_encrypt_list_fb_low_reso_only);
        choose(rows, R.string.txid_scan_b_set_secured_pdf_setting_permissions_changes,
                R.string.txid_scan_f_set_secured_pdf_setting_encrypt_list_fb_allow);
        choose(rows, R.string.txid_scan_b_set_secured_pdf_setting_permissions_copy_and_extract,
                R.string.txid_scan_f_set_secured_pdf_setting_encrypt_list_fb_allow);
        // Confirms and closes the secured screen, which returns to the PDF settings screen.
        click(secured.getView().findViewById(R.id.pop_ok_back));
        closePdfSettings();

        // The opening password arrives as encryptionPassword and the permissions password as
        // documentSecurityPassword; the "low resolution only" printing choice arrives as
        // "low_resolution".
        Map<?, ?> setting = (Map<?, ?>) startJob().get("securedPdfSetting");
        assertEquals(true, setting.get("encryption"));
        assertEquals("open1", setting.get("encryptionPassword"));
        assertEquals("aes_256bit", setting.get("encryptionLevel"));
        // No switch was tapped: documentSecurity is true here after the permissions password was
        // typed.
        assertEquals(true, setting.get("documentSecurity"));
        assertEquals("perm1", setting.get("documentSecurityPassword"));
        assertEquals("low_resolution", setting.get("allowPrint"));
        assertEquals(true, setting.get("allowEdit"));
        assertEquals(true, setting.get("allowCopyAndExtract"));
    }

    /**
     * On a device that offers no permissions password, its row still opens for typing and the
     * encryption password goes into the job alone.
     */
    @Test
    public void securedPdfWithoutThePermissionsPassword() {
        // Removes Boolean.TRUE from documentSecurityList before start, so true is no longer among
        // the device's offered values.
        launch(device -> ((List<Object>) ((Map<String, Object>) device.rws().scanner().capability()
                .get("securedPdfSettingCapability")).get("documentSecurityList")).remove(Boolean.TRUE));
        ScanSetSecuredPdfFragment secured = openSecuredPdf();
        AbsListView rows = list(secured, R.id.listview_1row);
        // The permissions password is typed first; typePassword asserts that the row's field is
        // visible, so the row must still accept input.
        typePassword(rows, R.string.txid_scan_b_set_secured_pdf_setting_permissions_password, "perm1", "perm1");
        typePassword(rows, R.string.txid_media_scn_t_pdf_secured_enc_password, "open1", "open1");
        click(secured.getView().findViewById(R.id.pop_ok_back));
        closePdfSettings();

        Map<?, ?> setting = (Map<?, ?>) startJob().get("securedPdfSetting");
        assertEquals(true, setting.get("encryption"));
        assertEquals("open1", setting.get("encryptionPassword"));
        // A missing key and a null value both read as null here.
        assertEquals(null, setting.get("documentSecurityPassword"));
    }

    /**
     * A password is kept only when its confirmation matches, and the permissions password may
     * not be the encryption password.
     */
    @Test
    public void securedPdfPasswordRules() {
        launch(null);
        ScanSetSecuredPdfFragment secured = openSecuredPdf();
        AbsListView rows = list(secured, R.id.listview_1row);
        // The confirmation "open2" differs from "open1", so the not-match message must appear and
        // must be closed before the next tap.
        typePassword(rows, R.string.txid_media_scn_t_pdf_secured_enc_password, "open1", "open2");
        assertShows(message(), R.string.txid_scan_d_not_match_password);
        closeMessage();
        typePassword(rows, R.string.txid_media_scn_t_pdf_secured_enc_password, "open1", "open1");
        // The same text as the encryption password must be refused with the equal-password
        // message.
        typePassword(rows, R.string.txid_scan_b_set_secured_pdf_setting_permissions_password, "open1", "open1");
        assertShows(message(), R.string.txid_scan_d_equal_password);
        closeMessage();
        // Closes the secured screen and checks the holder directly instead of starting a job.
        click(secured.getView().findViewById(R.id.pop_ok_back));

        // Only the matching encryption password is kept; the refused permissions password leaves
        // document security off and its password null.
        assertEquals("open1", mHolder.getEncryptionPassword());
        assertEquals(false, mHolder.getSelectedDocumentSecurity());
        assertEquals(null, mHolder.getDocumentSecurityPassword());
    }

    /**
     * Resolution and sides screens (Other on their cards), the batch and SADF panels; while the
     * batch job waits for the next original, the skip-back-side panel goes into the continued job.
     */
    @Test
    public void resolutionSidesAndScanMethods() {
        launch(null);
        openPanel(MainPanelFragment.PANEL_TYPE_RESOLUTION);
        click(spreadCard().findViewById(R.id.btn_other));
        // Other on the resolution card opens the full list, where 600 dpi is picked by its row
        // text.
        clickRow(list(find(ScanSetResolutionFragment.class), R.id.listview_1row), R.string.txid_scan_b_set_resolution_600);
        openPanel(MainPanelFragment.PANEL_TYPE_SIDE);
        click(spreadCard().findViewById(R.id.btn_other));
        ScanSetOriginalSideTopFragment sides = find(ScanSetOriginalSideTopFragment.class);
        // two-sided choices keep the screen open for "last page one-sided"
        View row = clickRow(list(sides, R.id.listview_1row), R.string.txid_scan_b_set_original_side_top_to_bottom);
        // second_container is inside the tapped row itself, which clickRow returns; this tap gives
        // lastPageOneSided true in the job.
        click(row.findViewById(R.id.second_container));
        click(sides.getView().findViewById(R.id.btn_back));
        // Tapping the SADF panel alone sets the scan method, and no card pick is needed.
        openPanel(MainPanelFragment.PANEL_TYPE_SCAN_METHOD_SADF);
        assertEquals(ScanMethod.SADF, mHolder.getSelectedScanMethodValue());
        // Opening the batch panel afterwards replaces SADF, and its root view's selected state
        // reflects the choice.
        openPanel(MainPanelFragment.PANEL_TYPE_SCAN_METHOD_BATCH);
        assertEquals(ScanMethod.BATCH, mHolder.getSelectedScanMethodValue());
        assertTrue(panel(MainPanelFragment.PANEL_TYPE_SCAN_METHOD_BATCH).getView().findViewById(R.id.root_view).isSelected());
        assertShows(panel(MainPanelFragment.PANEL_TYPE_RESOLUTION).getView(), R.string.txid_scan_f_box_resolution_dpi_600);

        Map<String, Object> job = startJob();
        assertEquals("dpi_600", job.get("scanResolution"));
        assertEquals("top_to_bottom", job.get("originalSide"));
        assertEquals(true, job.get("lastPageOneSided"));
        assertEquals("batch", job.get("scanMethod"));

        // the job waits for the next original: skip the back sides of the next ones, and go on
        openPanel(MainPanelFragment.PANEL_TYPE_SKIP_BACK_SIDE);
        assertEquals(SkipBackSide.ON, mHolder.getSelectedSkipBackSide());
        // startJob is not used here: it requires the last job to be completed, canceled or aborted
        // and exactly one new job to appear. After this tap, lastJobSetting reads the newest job's
        // settings, whatever the count.
        click(mActivity.findViewById(R.id.btn_start));
        assertEquals(true, lastJobSetting().get("skipBackSide"));
    }

    /** A device that offers SADF but not batch: its SADF panel is there and puts SADF into the job. */
    @Test
    public void sadfWithoutBatch() {
        // Removes "batch" from the offered scan methods before start.
        launch(device -> ((List<Object>) device.rws().scanner().capability().get("scanMethodList")).remove("batch"));
        openPanel(MainPanelFragment.PANEL_TYPE_SCAN_METHOD_SADF);
        assertEquals(ScanMethod.SADF, mHolder.getSelectedScanMethodValue());
        assertEquals("sadf", startJob().get("scanMethod"));
    }

    /** Scan size menu: a standard size, then (next job) a size registered on the device. */
    @Test
    public void standardAndRegisteredSizes() {
        launch(null);
        openPanel(MainPanelFragment.PANEL_TYPE_ORIGINAL_SIZE);
        ScanSetMenuScanSizeFragment menu = find(ScanSetMenuScanSizeFragment.class);
        clickRow(list(menu, R.id.listview_1row), R.string.txid_scan_b_set_scan_size_menu_regular);
        // A5 is matched by its resource string, MediaSizeName.ISO_A5.toString(), and the job then
        // reports "iso_a5".
        clickRow(list(find(ScanSetOriginalSizeFragment.class), R.id.grid_view),
                item -> MediaSizeName.ISO_A5.toString().equals(((ScanSettingData) item).getResource()));
        click(menu.getView().findViewById(R.id.btn_back));
        assertShows(panel(MainPanelFragment.PANEL_TYPE_ORIGINAL_SIZE).getView(), R.string.txid_scan_b_set_scan_size_regular_a5);
        assertEquals("iso_a5", startJob().get("originalSize"));

        // The second job starts from a reopened settings screen; startJob asserts that the first
        // job has ended.
        openPanel(MainPanelFragment.PANEL_TYPE_ORIGINAL_SIZE);
        menu = find(ScanSetMenuScanSizeFragment.class);
        clickRow(list(menu, R.id.listview_1row), R.string.txid_scan_b_set_scan_size_menu_programmed);
        // "Size 2" is a row text that comes from the device's registered sizes, not from a string
        // resource.
        clickRow(list(find(ScanSetRegistSizeFragment.class), R.id.listview_1row), "Size 2");
        click(menu.getView().findViewById(R.id.btn_back));
        assertShows(panel(MainPanelFragment.PANEL_TYPE_ORIGINAL_SIZE).getView(), "Size 2");
        Map<String, Object> job = startJob();
        // A registered size is sent as custom_size with its lengths as strings, here 297.0 by
        // 420.0.
        assertEquals("custom_size", job.get("originalSize"));
        assertEquals("297.0", job.get("originalSizeCustomHorizontal"));
        assertEquals("420.0", job.get("originalSizeCustomVertical"));
    }

    /**
     * Custom size: typed lengths outside the device's range are brought to its bounds; a size
     * below what the feeder takes is kept but the user is told to use the glass, with each feeder
     * range under its title.
     */
    @Test
    public void customSizeRangeChecks() {
        // Raises the feeder's vertical minimum to 128.0, so a length the device accepts can still
        // be too short for the feeder.
        launch(device -> {
            Map<String, Object> capability = device.rws().scanner().capability();
            ((Map<String, Object>) capability.get("originalSizeCustomVerticalAdfRange")).put("minValue", "128.0");
        });
        openPanel(MainPanelFragment.PANEL_TYPE_ORIGINAL_SIZE);
        clickRow(list(find(ScanSetMenuScanSizeFragment.class), R.id.listview_1row), R.string.txid_scan_b_set_scan_size_menu_custom);
        View input = find(ScanSetSizeInputFragment.class).getView();
        // Typed lengths are brought to the device bounds: 999 becomes the horizontal maximum of
        // 432, and 5 becomes the vertical minimum of 32.
        type(input, R.id.btn_x, R.id.txt_input_x, "999");
        type(input, R.id.btn_y, R.id.txt_input_y, "5");
        assertEquals("432", ((TextView) input.findViewById(R.id.txt_select_x)).getText().toString());
        assertEquals("32", ((TextView) input.findViewById(R.id.txt_select_y)).getText().toString());
        // Goes from the input screen to the check screen and confirms there, which raises the
        // message.
        click(input.findViewById(R.id.wizard_next_button));
        click(find(ScanSetInputCheckFragment.class).getView().findViewById(R.id.pop_ok_back));
        // A vertical length of 32 is below the feeder's minimum of 128, so the glass message
        // appears while the size is kept.
        assertShows(message(), R.string.txid_scan_d_scn_size_too_small_use_glass);
        String texts = texts(message());
        // The message lists each feeder range under its title, for example [32.0mm - 297.0mm] for
        // x and [128.0mm - 1260.0mm] for y, the y minimum being the value set in setUp.
        assertTrue(texts, texts.contains("[" + mActivity.getString(R.string.txid_scan_d_original_size_x_range) + "][32.0mm - 297.0mm]["
                + mActivity.getString(R.string.txid_scan_d_original_size_y_range) + "][128.0mm - 1260.0mm]"));
        closeMessage();

        Map<String, Object> job = startJob();
        assertEquals("custom_size", job.get("originalSize"));
        // The job lengths are strings, parsed here so that "432" and "432.0" compare alike.
        assertEquals(432.0, Double.parseDouble((String) job.get("originalSizeCustomHorizontal")), 0);
        assertEquals(32.0, Double.parseDouble((String) job.get("originalSizeCustomVertical")), 0);
    }

    /** Orientation screen (with reverse orientation) and density screen (manual level, auto). */
    @Test
    public void orientationAndDensity() {
        launch(null);
        openPanel(MainPanelFragment.PANEL_TYPE_ORIENTATION);
        ScanSetOriginalOrientationTopFragment orientation = find(ScanSetOriginalOrientationTopFragment.class);
        // Picking the reverse row makes the panel show the unreadable-reverse box text and the job
        // carry originalReverseOrientation true.
        clickRow(list(orientation, R.id.listview_1row), R.string.txid_scmn_orient_btn_unreadable_reverse);
        click(orientation.getView().findViewById(R.id.btn_back));
        openPanel(MainPanelFragment.PANEL_TYPE_DENSITY);
        View density = find(ScanSetDensityFragment.class).getView();
        // The manual level is set before auto, and the job keeps both: manualDensity 2 together
        // with autoDensity true.
        click(density.findViewById(R.id.density_6_radio));
        click(density.findViewById(R.id.density_auto_layout));
        assertTrue(density.findViewById(R.id.density_auto_layout).isSelected());
        click(density.findViewById(R.id.btn_back));
        assertShows(panel(MainPanelFragment.PANEL_TYPE_ORIENTATION).getView(), R.string.txid_scmn_boxbtn_feed_unreadable_reverse);
        // With auto selected, the panel's seekbar must sit at progress 50.
        assertEquals(50, ((SeekBar) panel(MainPanelFragment.PANEL_TYPE_DENSITY).getView()
                .findViewById(R.id.density_feedback_seekbar)).getProgress());

        Map<String, Object> job = startJob();
        assertEquals("unreadable", job.get("originalOrientation"));
        assertEquals(true, job.get("originalReverseOrientation"));
        assertEquals(2, ((Number) job.get("manualDensity")).intValue());
        assertEquals(true, job.get("autoDensity"));
    }

    /** Values the device does not offer are left off the cards and the screens. */
    @Test
    public void valuesTheDeviceDoesNotOfferAreNotShown() {
        // Removes grayscale and 400 dpi from the offered values before start.
        launch(device -> {
            Map<String, Object> capability = device.rws().scanner().capability();
            ((List<Object>) capability.get("scanColorList")).remove("grayscale");
            ((List<Object>) capability.get("scanResolutionList")).remove("dpi_400");
        });
        openPanel(MainPanelFragment.PANEL_TYPE_COLOR);
        // An unoffered value's card button is GONE, not merely disabled.
        assertEquals(View.GONE, spreadCard().findViewById(R.id.btn_grayscale).getVisibility());
        assertEquals(View.VISIBLE, spreadCard().findViewById(R.id.btn_color_text_photo).getVisibility());
        click(spreadCard().findViewById(R.id.btn_other));
        // rowTexts reads every adapter row, including rows not laid out on screen, so an absent
        // value cannot hide by being off screen.
        String colours = rowTexts(list(find(ScanSetColorFragment.class), R.id.listview_1row));
        assertTrue(colours, colours.contains(mActivity.getString(R.string.txid_scan_b_set_originalkind_fullcolor_text_photo)));
        assertFalse(colours, colours.contains(mActivity.getString(R.string.txid_scan_b_set_originalkind_grayscale)));
        // Leaves the colour screen, so openPanel finds the settings screen again for the
        // resolution panel.
        click(find(ScanSetColorFragment.class).getView().findViewById(R.id.btn_back));

        openPanel(MainPanelFragment.PANEL_TYPE_RESOLUTION);
        assertEquals(View.GONE, spreadCard().findViewById(R.id.btn_resolution_400).getVisibility());
        click(spreadCard().findViewById(R.id.btn_other));
        String resolutions = rowTexts(list(find(ScanSetResolutionFragment.class), R.id.listview_1row));
        assertTrue(resolutions, resolutions.contains(mActivity.getString(R.string.txid_scan_b_set_resolution_600)));
        assertFalse(resolutions, resolutions.contains(mActivity.getString(R.string.txid_scan_b_set_resolution_400)));
    }

    /**
     * Goes through File type, Other, single PDF, then the secured PDF row in the PDF screen's
     * second list; returns the secured screen, or null if it did not open.
     */
    private ScanSetSecuredPdfFragment openSecuredPdf() {
        openPanel(MainPanelFragment.PANEL_TYPE_FILE_TYPE);
        click(spreadCard().findViewById(R.id.btn_other));
        clickRow(list(find(ScanSetFileTypeTopFragment.class), R.id.listview_1row), R.string.txid_scan_b_set_file_format_single_pdf);
        clickRow(list(find(ScanSetPdfSettingFragment.class), R.id.listview_1row_02), R.string.txid_scan_b_set_file_format_secured_pdf_setting);
        return find(ScanSetSecuredPdfFragment.class);
    }

    /**
     * Each back button belongs to the screen on top, so the order is innermost first.
     */
    private void closePdfSettings() {
        click(find(ScanSetPdfSettingFragment.class).getView().findViewById(R.id.btn_back));
        click(find(ScanSetFileTypeTopFragment.class).getView().findViewById(R.id.btn_back));
    }

    /** Taps a length field, types the text and Done. */
    private void type(View screen, int button, int field, String text) {
        click(screen.findViewById(button));
        EditText edit = (EditText) screen.findViewById(field);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        step();
    }

    /** Taps a password row, types the password, Done, types it again, Done. */
    private void typePassword(AbsListView rows, int rowText, String first, String again) {
        // The password field lives in the tapped row, and the same EditText takes both entries,
        // each submitted by its own Done.
        EditText edit = (EditText) clickRow(rows, rowText).findViewById(R.id.txt_pwd);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.setText(first);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        step();
        edit.setText(again);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        step();
    }

    /** Taps a row that opens a list of values and picks one. */
    private void choose(AbsListView rows, int rowText, int valueText) {
        clickRow(rows, rowText);
        ScanSelectDetailFragment values = find(ScanSelectDetailFragment.class);
        // Value screens show either a grid or a list, and the grid is used when the screen has
        // one.
        clickRow(list(values, values.getView().findViewById(R.id.grid_view) != null ? R.id.grid_view : R.id.listview_1row), valueText);
        // The value screen must close by itself after a pick.
        assertEquals(null, find(ScanSelectDetailFragment.class));
    }

    /** The window of the message shown (a blue dialog); fails when none is shown. */
    private View message() {
        // Searches every fragment, including children, for an added DialogFragment with a
        // "MESSAGE_" tag whose dialog is showing; the first one in traversal order wins.
        for (Fragment f : fragments(mActivity.getFragmentManager(), new ArrayList<Fragment>())) {
            if (f instanceof DialogFragment && f.isAdded() && f.getTag() != null && f.getTag().startsWith("MESSAGE_")
                    && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                // Returns the dialog window's decor view, so texts and findViewById cover the
                // whole dialog.
                return ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
        }
        throw new AssertionError("no message shown");
    }

    /** Taps the message's button. */
    private void closeMessage() {
        // The button id comes from another package's R class.
        click(message().findViewById(jp.co.velralio.advop.smartapp.R.id.blue_dialog_button3));
    }

    // ---- helpers: what a person does ----

    private void openSettings() {
        click(mActivity.findViewById(R.id.bt_feedback_01));
    }

    /** Opens the settings screen and taps the panel of the type. */
    private void openPanel(int type) {
        // Opens settings only when the settings screen is absent, so consecutive openPanel calls
        // stay on one screen.
        if (find(ScanSetTopFragment.class) == null) {
            openSettings();
        }
        click(panel(type).getView().findViewById(R.id.root_view));
    }

    private MainPanelFragment panel(int type) {
        for (Fragment f : fragments(mActivity.getFragmentManager(), new ArrayList<Fragment>())) {
            // Panels are told apart by their "panelType" argument, so every added
            // MainPanelFragment must carry arguments, or this throws NullPointerException.
            if (f instanceof MainPanelFragment && f.isAdded() && f.getArguments().getInt("panelType") == type) {
                return (MainPanelFragment) f;
            }
        }
        throw new AssertionError("no panel " + type);
    }

    private View spreadCard() {
        // The card is the latest popup window Robolectric recorded for the application; it must be
        // showing, so call this right after the tap that opens it.
        PopupWindow card = shadowOf(mActivity.getApplication()).getLatestPopupWindow();
        assertTrue(card != null && card.isShowing());
        return card.getContentView();
    }

    /**
     * The device having ended the job before, picks the first address book entry as destination
     * (if none is chosen) and taps Start; returns the settings of the job the device got.
     */
    private Map<String, Object> startJob() {
        List<JobEngine.Job> jobs = Device.get().rws().scanner().jobs().jobs();
        int before = jobs.size();
        // A previous job must have a status matching completed, canceled or aborted; with no jobs
        // at all, the check passes.
        assertTrue("the job before has ended", before == 0 || jobs.get(before - 1).jobStatus().matches("completed|canceled|aborted"));
        // When no destination is chosen yet, the first address book row (position 0, id 0) is
        // tapped; the address book screen must then be present.
        if (((ScanDestinationSettingDataHolder) ((SmartScanApplication) mActivity.getApplication())
                .getDestinationSettingDataHolder()).getDestinationSetting().getItems().isEmpty()) {
            AbsListView list = (AbsListView) find(AddressBookFragment.class).getView().findViewById(android.R.id.list);
            list.performItemClick(null, 0, 0);
            step();
        }
        click(mActivity.findViewById(R.id.btn_start));
        // The Start tap must add exactly one job to the device.
        assertEquals("no new job", before + 1, Device.get().rws().scanner().jobs().jobs().size());
        return lastJobSetting();
    }

    private static Map<String, Object> lastJobSetting() {
        List<JobEngine.Job> jobs = Device.get().rws().scanner().jobs().jobs();
        assertTrue("no job", !jobs.isEmpty());
        // The newest job's status map holds the settings under "jobSetting".
        return (Map<String, Object>) jobs.get(jobs.size() - 1).status().get("jobSetting");
    }

    private void assertShows(View root, int stringId) {
        assertShows(root, mActivity.getString(stringId));
    }

    private static void assertShows(View root, String text) {
        String texts = texts(root);
        // The brackets make this a whole-text match of one TextView: "[A5]" does not match "[A5
        // wide]".
        assertTrue(texts, texts.contains("[" + text + "]"));
    }

    private static AbsListView list(Fragment f, int id) {
        // Throws ClassCastException when the id belongs to a view that is not an AbsListView.
        return (AbsListView) f.getView().findViewById(id);
    }

    /** Taps the first row whose item matches, as a finger on that row would. */
    private void clickRow(AbsListView list, Predicate<Object> which) {
        // Tests the adapter items, not the views, so rows off screen can match too; tapRow builds
        // their view when needed.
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
        return clickRow(list, mActivity.getString(stringId));
    }

    private View clickRow(AbsListView list, String shown) {
        String text = "[" + shown + "]";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches against the texts the row renders; on failure, the error lists every row's
            // texts.
            if (texts(row(list, i)).contains(text)) {
                return tapRow(list, i);
            }
        }
        throw new AssertionError("no row " + text + " in " + rowTexts(list));
    }

    private static String rowTexts(AbsListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(texts(row(list, i)));
        }
        return sb.toString();
    }

    private static View row(AbsListView list, int i) {
        // Uses the laid-out child when the position is on screen, for example child 2 for i = 5
        // when the first visible position is 3; otherwise it asks the adapter for a fresh view.
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(i, null, list);
    }

    private View tapRow(AbsListView list, int i) {
        View row = row(list, i);
        // Both the adapter and the row view must report enabled, as a greyed row would not react
        // to a finger.
        assertTrue("row " + i + " not enabled", list.getAdapter().isEnabled(i) && row.isEnabled());
        Map<ViewFlipper, String> before = flippers(mActivity.getWindow().getDecorView(), new HashMap<ViewFlipper, String>());
        // A row with its own click listener gets the click itself; otherwise the list's item click
        // runs, as a touch on that row would trigger.
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            list.performItemClick(row, i, list.getAdapter().getItemId(i));
        }
        // The snapshot taken before the tap lets step play only the screen changes this tap
        // caused.
        step(before);
        return row;
    }

    private <T extends Fragment> T find(Class<T> cls) {
        for (Fragment f : fragments(mActivity.getFragmentManager(), new ArrayList<Fragment>())) {
            // Returns the first added instance in depth-first order, or null; callers use null to
            // assert that a screen has closed.
            if (cls.isInstance(f) && f.isAdded()) {
                return cls.cast(f);
            }
        }
        return null;
    }

    private static List<Fragment> fragments(FragmentManager fm, List<Fragment> out) {
        // Pre-order: each fragment comes before its own child fragments.
        for (Fragment f : fm.getFragments()) {
            out.add(f);
            fragments(f.getChildFragmentManager(), out);
        }
        return out;
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // A view that is INVISIBLE or GONE contributes nothing, and neither does its subtree, so
        // hidden texts never match.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            // Buttons and EditTexts are TextViews too, so their labels and typed text are
            // included, for example "[A][B]" for a layout holding two labels.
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
    private void step() {
        // With an empty snapshot, every flipper is recorded at its current state and none counts
        // as changed, so no screen animation is played here; only the settle and the idle run.
        step(new HashMap<ViewFlipper, String>());
    }

    /**
     * flippers adds flippers that appeared after the snapshot with their current state, so only
     * flippers present before the tap, and changed since, are animated.
     */
    private void step(Map<ViewFlipper, String> before) {
        AppStart.settle();
        for (Map.Entry<ViewFlipper, String> e : flippers(mActivity.getWindow().getDecorView(), before).entrySet()) {
            if (!state(e.getKey()).equals(e.getValue())) {
                play(e.getKey().getInAnimation());
                play(e.getKey().getOutAnimation());
            }
        }
        // Advances the main looper 400 ms so view animations such as the card's slide reach their
        // end, then settles again for the work they post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        AppStart.settle();
    }

    /**
     * The first getTransformation starts the animation at now; the second lands past its end, so
     * its end listener fires. With offset 0 and duration 300, that is now + 301.
     */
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
        // containsKey keeps the state recorded before the tap instead of overwriting it with the
        // state after the tap.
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
        // Child count, displayed index and current view's toString, for example "3/1/" followed by
        // the view; any of them changing counts as a screen change.
        return f.getChildCount() + "/" + f.getDisplayedChild() + "/" + f.getCurrentView();
    }

    private void click(View v) {
        // A missing or greyed-out view fails here instead of the click silently doing nothing.
        assertNotNull(v);
        assertTrue("not enabled: " + v, v.isEnabled());
        Map<ViewFlipper, String> before = flippers(mActivity.getWindow().getDecorView(), new HashMap<ViewFlipper, String>());
        v.performClick();
        step(before);
    }
}
