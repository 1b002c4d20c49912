/*
 * Shows the details of one scan job history entry in a popup with two tabs: a destination list and
 * a settings list. newInstance stores the history id in the fragment arguments. onCreateView
 * inflates the screen, builds both tabs with their ListFragments and issues
 * GetJobHistoryDetailCommand for that id. When the command completes, setJobHistoryDetail turns
 * the returned setting map and DestinationSetting into row objects, using the static resource maps
 * and the machine's supported-setting lists, then hands them to the two fragments and hides the
 * progress view. An aborted command forwards its results as a message event instead. Each nested
 * list puts a separator row at position 0 and draws every row type from its own layout.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartapp.ui.widget.NoWordWrapTextView;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanConfigurationDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartscanner.application.resources.common.NumberEditor;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.util.StringUtils;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.Divide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EmailSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EraseBorder;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.EraseCenter;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileEmailingMethod;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FtpAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.LdapDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MagnificationSize;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MailAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MirrorImage;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.NegativePositiveReversal;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalOrientation;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalPreview;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalReverseOrientation;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ReceptionNotice;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanMethod;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanStamp;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmbAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmimeEncryption;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmimeSignature;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ThinPaper;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.BodyText;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.BodyTextArray;

/**
 * Owns the popup's lifecycle, the tab host and the two list fragments, and converts raw history
 * values into display rows. Most helpers below append to a shared ArrayList in a fixed order, and
 * that order is the order of the rows on the [Settings] tab.
 */
public class OneTouchJobDetailFragment extends SmartAppFragment implements View.OnClickListener {

    /**
     * Translates the feedback text resource id held by the job setting holder's color entry into
     * the text resource used on this history screen. setJobHistoryDetail looks it up with
     * getFeedbackTextResId() and passes the result straight into UiData's int parameter. Every
     * color feedback id the holder can return therefore needs an entry here: a missing key makes
     * get return null, and unboxing that null throws a NullPointerException.
     */
    private static final Map<Integer, Integer> COLOR_VALUE_MAP = new HashMap<Integer, Integer>();
    static {
        COLOR_VALUE_MAP.put(R.string.txid_scan_b_set_originalkind_black_and_white_text,
                R.string.txid_s_scan_job_history_detail_color_black_and_white_text);
        COLOR_VALUE_MAP.put(R.string.txid_scan_b_set_originalkind_black_and_white_text_photo,
                R.string.txid_s_scan_job_history_detail_color_black_and_white_text_photo);
        COLOR_VALUE_MAP.put(R.string.txid_scan_b_set_originalkind_black_and_white_text_line_art,
                R.string.txid_s_scan_job_history_detail_color_black_and_white_text_line_art);
        COLOR_VALUE_MAP.put(R.string.txid_scan_b_set_originalkind_black_and_white_photo,
                R.string.txid_s_scan_job_history_detail_color_black_and_white_photo);
        COLOR_VALUE_MAP.put(R.string.txid_scan_b_set_originalkind_black_and_white_drawing,
                R.string.txid_s_scan_job_history_detail_color_black_and_white_drawing);
        COLOR_VALUE_MAP.put(R.string.txid_scan_b_set_originalkind_grayscale,
                R.string.txid_s_scan_job_history_detail_color_grayscale);
        COLOR_VALUE_MAP.put(R.string.txid_scan_b_set_originalkind_fullcolor_text_photo,
                R.string.txid_s_scan_job_history_detail_color_fullcolor_text_photo);
        COLOR_VALUE_MAP.put(R.string.txid_scan_b_set_originalkind_fullcolor_glossy_photo,
                R.string.txid_s_scan_job_history_detail_color_fullcolor_glossy_photo);
        COLOR_VALUE_MAP.put(R.string.txid_scan_b_set_originalkind_auto_color_select,
                R.string.txid_s_scan_job_history_detail_color_auto_color_select);
    }

    /**
     * Same scheme as the color map, for file formats. The key is the feedback text id of the entry
     * that searchLoadDataFile chooses from the format string and the multi-page flag. A single or
     * multi PDF therefore maps to its own history text, and the same holds for TIFF. Every id the
     * holder can return needs an entry here, because the looked-up value is unboxed into an int.
     */
    private static final Map<Integer, Integer> FILE_FORMAT_VALUE_MAP = new HashMap<Integer, Integer>();
    static {
        FILE_FORMAT_VALUE_MAP.put(R.string.txid_scan_b_set_file_format_single_tiff_jpeg,
                R.string.txid_s_scan_job_history_detail_file_format_single_tiff_jpeg);
        FILE_FORMAT_VALUE_MAP.put(R.string.txid_scan_b_set_file_format_multi_tiff,
                R.string.txid_s_scan_job_history_detail_file_format_multi_tiff);
        FILE_FORMAT_VALUE_MAP.put(R.string.txid_scan_b_set_file_format_single_pdf,
                R.string.txid_s_scan_job_history_detail_file_format_single_pdf);
        FILE_FORMAT_VALUE_MAP.put(R.string.txid_scan_b_set_file_format_multi_pdf,
                R.string.txid_s_scan_job_history_detail_file_format_multi_pdf);
    }

    /**
     * Maps resolution feedback text ids to history texts for the six resolutions listed. A
     * resolution whose feedback id is absent here cannot be displayed, because the null returned
     * by get would be unboxed into an int.
     */
    private static final Map<Integer, Integer> RESOLUTION_VALUE_MAP = new HashMap<Integer, Integer>();
    static {
        RESOLUTION_VALUE_MAP.put(R.string.txid_scan_b_set_resolution_100,
                R.string.txid_s_scan_job_history_detail_resolution_100);
        RESOLUTION_VALUE_MAP.put(R.string.txid_scan_b_set_resolution_150,
                R.string.txid_s_scan_job_history_detail_resolution_150);
        RESOLUTION_VALUE_MAP.put(R.string.txid_scan_b_set_resolution_200,
                R.string.txid_s_scan_job_history_detail_resolution_200);
        RESOLUTION_VALUE_MAP.put(R.string.txid_scan_b_set_resolution_300,
                R.string.txid_s_scan_job_history_detail_resolution_300);
        RESOLUTION_VALUE_MAP.put(R.string.txid_scan_b_set_resolution_400,
                R.string.txid_s_scan_job_history_detail_resolution_400);
        RESOLUTION_VALUE_MAP.put(R.string.txid_scan_b_set_resolution_600,
                R.string.txid_s_scan_job_history_detail_resolution_600);
    }

    /**
     * Maps original-side feedback text ids to history texts: one-sided, the two two-sided page
     * orders, and book type. Used only for the side row, with the same unboxing rule as the maps
     * above.
     */
    private static final Map<Integer, Integer> SIDE_VAlLUE_MAP = new HashMap<Integer, Integer>();
    static {
        SIDE_VAlLUE_MAP.put(R.string.txid_scan_b_set_original_side_1sided,
                R.string.txid_s_scan_job_history_detail_side_1sided);
        SIDE_VAlLUE_MAP.put(R.string.txid_scan_b_set_original_side_top_to_top,
                R.string.txid_s_scan_job_history_detail_side_top_to_top);
        SIDE_VAlLUE_MAP.put(R.string.txid_scan_b_set_original_side_top_to_bottom,
                R.string.txid_s_scan_job_history_detail_side_top_to_bottom);
        SIDE_VAlLUE_MAP.put(R.string.txid_scan_b_set_original_side_book_type,
                R.string.txid_s_scan_job_history_detail_side_book_type);
    }

    /**
     * Keyed by the string form of each MediaSizeName and not by the enum itself, because
     * addScanSizeData looks it up with the String from ScanSettingData.getResource(). It is
     * consulted only when the history has neither a custom size name nor custom X/Y dimensions.
     * AUTO and MIXED map to the two auto-detect texts.
     */
    private static final Map<String, Integer> SIZE_VALUE_MAP = new HashMap<String, Integer>();
    static {
        SIZE_VALUE_MAP.put(MediaSizeName.AUTO.toString(),
                R.string.txid_s_scan_job_history_detail_size_auto_detect_same);
        SIZE_VALUE_MAP.put(MediaSizeName.MIXED.toString(),
                R.string.txid_s_scan_job_history_detail_size_auto_detect_mixed);
        SIZE_VALUE_MAP.put(MediaSizeName.ISO_A0.toString(),
                R.string.txid_s_scan_job_history_detail_size_iso_a0);
        SIZE_VALUE_MAP.put(MediaSizeName.ISO_A0_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_iso_a0_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.ISO_A1.toString(),
                R.string.txid_s_scan_job_history_detail_size_iso_a1);
        SIZE_VALUE_MAP.put(MediaSizeName.ISO_A1_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_iso_a1_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.ISO_A2.toString(),
                R.string.txid_s_scan_job_history_detail_size_iso_a2);
        SIZE_VALUE_MAP.put(MediaSizeName.ISO_A2_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_iso_a2_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.ISO_A3.toString(), R.string.txid_s_scan_job_history_detail_size_iso_a3);
        SIZE_VALUE_MAP.put(MediaSizeName.ISO_A3_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_iso_a3_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.ISO_A4.toString(), R.string.txid_s_scan_job_history_detail_size_iso_a4);
        SIZE_VALUE_MAP.put(MediaSizeName.ISO_A4_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_iso_a4_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.ISO_A5.toString(), R.string.txid_s_scan_job_history_detail_size_iso_a5);
        SIZE_VALUE_MAP.put(MediaSizeName.ISO_A5_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_iso_a5_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.JIS_B1.toString(), R.string.txid_s_scan_job_history_detail_size_jis_b1);
        SIZE_VALUE_MAP.put(MediaSizeName.JIS_B1_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_jis_b1_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.JIS_B2.toString(), R.string.txid_s_scan_job_history_detail_size_jis_b2);
        SIZE_VALUE_MAP.put(MediaSizeName.JIS_B2_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_jis_b2_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.JIS_B3.toString(), R.string.txid_s_scan_job_history_detail_size_jis_b3);
        SIZE_VALUE_MAP.put(MediaSizeName.JIS_B3_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_jis_b3_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.JIS_B4.toString(), R.string.txid_s_scan_job_history_detail_size_jis_b4);
        SIZE_VALUE_MAP.put(MediaSizeName.JIS_B4_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_jis_b4_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.JIS_B5.toString(), R.string.txid_s_scan_job_history_detail_size_jis_b5);
        SIZE_VALUE_MAP.put(MediaSizeName.JIS_B5_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_jis_b5_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.SIZE_880X1189MM.toString(),
                R.string.txid_s_scan_job_history_detail_size_880x1189);
        SIZE_VALUE_MAP.put(MediaSizeName.SIZE_765X1085MM.toString(),
                R.string.txid_s_scan_job_history_detail_size_765x1085);
        SIZE_VALUE_MAP.put(MediaSizeName.SIZE_625X880MM.toString(),
                R.string.txid_s_scan_job_history_detail_size_625x880);
        SIZE_VALUE_MAP.put(MediaSizeName.SIZE_625X880MM_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_625x880_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.SIZE_36X48.toString(),
                R.string.txid_s_scan_job_history_detail_size_36x48);
        SIZE_VALUE_MAP.put(MediaSizeName.SIZE_36X48_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_36x48_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.E.toString(), R.string.txid_s_scan_job_history_detail_size_e);
        SIZE_VALUE_MAP.put(MediaSizeName.E_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_e_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.SIZE_30X42.toString(),
                R.string.txid_s_scan_job_history_detail_size_30x42);
        SIZE_VALUE_MAP.put(MediaSizeName.SIZE_30X42_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_30x42_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.SIZE_24X36.toString(),
                R.string.txid_s_scan_job_history_detail_size_24x36);
        SIZE_VALUE_MAP.put(MediaSizeName.SIZE_24X36_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_24x36_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.D.toString(), R.string.txid_s_scan_job_history_detail_size_d);
        SIZE_VALUE_MAP.put(MediaSizeName.D_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_d_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.SIZE_18X24.toString(),
                R.string.txid_s_scan_job_history_detail_size_18x24);
        SIZE_VALUE_MAP.put(MediaSizeName.SIZE_18X24_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_18x24_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.C.toString(), R.string.txid_s_scan_job_history_detail_size_c);
        SIZE_VALUE_MAP.put(MediaSizeName.C_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_c_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.SIZE_12X18.toString(),
                R.string.txid_s_scan_job_history_detail_size_12x18);
        SIZE_VALUE_MAP.put(MediaSizeName.SIZE_12X18_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_12x18_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.SIZE_11X17.toString(),
                R.string.txid_s_scan_job_history_detail_size_11x17);
        SIZE_VALUE_MAP.put(MediaSizeName.SIZE_11X17_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_11x17_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.NA_9X12_ENVELOPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_na_9x12_envelope);
        SIZE_VALUE_MAP.put(MediaSizeName.NA_9X12_ENVELOPE_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_na_9x12_envelope_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.NA_LEGAL.toString(), R.string.txid_s_scan_job_history_detail_size_na_legal);
        SIZE_VALUE_MAP.put(MediaSizeName.NA_LEGAL_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_na_legal_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.MEXICO_OFICIO.toString(),
                R.string.txid_s_scan_job_history_detail_size_mexico_oficio);
        SIZE_VALUE_MAP.put(MediaSizeName.MEXICO_OFICIO_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_mexico_oficio_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.NA_LETTER.toString(),
                R.string.txid_s_scan_job_history_detail_size_na_letter);
        SIZE_VALUE_MAP.put(MediaSizeName.NA_LETTER_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_na_letter_landscape);
        SIZE_VALUE_MAP.put(MediaSizeName.SIZE_8HX13.toString(),
                R.string.txid_s_scan_job_history_detail_size_8d5x13);
        SIZE_VALUE_MAP.put(MediaSizeName.SIZE_8HX13_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_8d5x13_landscape);
        // The INVOICE keys map to texts whose resource names give the dimensions, with d standing
        // for the decimal point in the name, instead of to an invoice label. This differs from the
        // magnification map below, which keeps an invoice text.
        SIZE_VALUE_MAP.put(MediaSizeName.INVOICE.toString(),
                R.string.txid_s_scan_job_history_detail_size_5d5x8d5);
        SIZE_VALUE_MAP.put(MediaSizeName.INVOICE_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_size_5d5x8d5_landscape);
    }

    /**
     * Keyed by MediaSizeName string form, like the size map. It is used only in the "fitting"
     * branch of addMagnificationData, where the key is the resource string of the magnification
     * target's original size. It holds many more sizes than the scan size map, including roll
     * widths and envelope sizes, because an output size can be any of these.
     */
    private static final Map<String, Integer> MAGNIFICATION_VALUE_MAP = new HashMap<String, Integer>();
    static {
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.C.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_c);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.C_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_c_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.D.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_d);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.D_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_d_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.DL_ENV.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_DL_ENV);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.DL_ENV_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_DL_ENV_LANDSCAPE);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.E.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_e);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.E_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_e_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.EXECUTIVE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_executive);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.EXECUTIVE_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_executive_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.INVOICE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_invoice);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.INVOICE_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_invoice_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ISO_A0.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_iso_a0);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ISO_A0_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_iso_a0_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ISO_A1.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_iso_a1);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ISO_A1_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_iso_a1_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ISO_A2.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_iso_a2);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ISO_A2_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_iso_a2_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ISO_A3.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_iso_a3);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ISO_A3_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_iso_a3_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ISO_A4.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_iso_a4);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ISO_A4_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_iso_a4_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ISO_A5.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_iso_a5);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ISO_A5_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_iso_a5_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ISO_A6.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_iso_a6);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ISO_A6_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_iso_a6_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JAPANESE_DOUBLE_POST.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_japanese_double_post);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JAPANESE_DOUBLE_POST_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_japanese_double_post_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JAPANESE_ENV_3.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_japanese_env_3);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JAPANESE_ENV_3_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_japanese_env_3_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JAPANESE_ENV_4.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_japanese_env_4);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JAPANESE_ENV_4_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_japanese_env_4_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JAPANESE_POSTCARD.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_japanese_postcard);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JAPANESE_POSTCARD_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_japanese_postcard_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JIS_B0.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_jis_b0);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JIS_B0_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_jis_b0_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JIS_B1.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_jis_b1);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JIS_B1_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_jis_b1_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JIS_B2.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_jis_b2);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JIS_B2_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_jis_b2_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JIS_B3.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_jis_b3);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JIS_B3_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_jis_b3_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JIS_B4.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_jis_b4);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JIS_B4_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_jis_b4_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JIS_B5.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_jis_b5);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JIS_B5_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_jis_b5_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JIS_B6.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_jis_b6);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JIS_B6_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_jis_b6_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JIS_B7.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_jis_b7);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.JIS_B7_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_jis_b7_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.KAKU_2_ENV.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_kaku_2_env);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.KAKU_2_ENV_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_kaku_2_env_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.LEDGER.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_ledger);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.LIB6.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_lib6);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.LIB6_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_lib6_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.LIB8.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_lib8);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.LIB8_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_lib8_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.MONARCH_ENVELOPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_monarch_envelope);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.MONARCH_ENVELOPE_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_monarch_envelope_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.MEXICO_OFICIO.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_mexico_oficio);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.MEXICO_OFICIO_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_mexico_oficio_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.NA_10X14_ENVELOPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_na_10x14_envelope);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.NA_10X14_ENVELOPE_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_na_10x14_envelope_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.NA_10X15_ENVELOPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_na_10x15_envelope);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.NA_10X15_ENVELOPE_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_na_10x15_envelope_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.NA_8X10.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_na_8x10);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.NA_8X10_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_na_8x10_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.NA_9X12_ENVELOPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_na_9x12_envelope);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.NA_9X12_ENVELOPE_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_na_9x12_envelope_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.NA_LEGAL.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_na_legal);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.NA_LEGAL_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_na_legal_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.NA_LETTER.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_na_letter);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.NA_LETTER_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_na_letter_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.NA_NUMBER_10_ENVELOPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_na_number_10_envelope);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.NA_NUMBER_10_ENVELOPE_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_na_number_10_envelope_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_182MM_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_182mm_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_30INCH_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_30inch_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_490MM_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_490mm_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_620MM_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_620mm_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_625MM_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_625mm_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_680MM_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_680mm_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_707MM_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_707mm_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_A0_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_a0_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_A1_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_a1_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_A2_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_a2_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_A3_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_a3_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_A4_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_a4_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_ARCH_12INCH_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_arch_12inch_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_ARCH_18INCH_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_arch_18inch_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_ARCH_24INCH_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_arch_24inch_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_ARCH_36INCH_914MM_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_arch_36inch_914mm_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_ARCH_9_INCH_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_arch_9inch_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_B1_JIS_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_b1_jis_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_B2_JIS_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_b2_jis_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_B3_JIS_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_b3_jis_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_B4_JIS_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_b4_jis_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_ENG_11INCH_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_eng_11inch_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_ENG_17INCH_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_eng_17inch_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_ENG_22INCH_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_eng_22inch_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_ENG_34INCH_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_eng_34inch_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_ENG_8HINCH_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_roll_eng_8hinch_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_11X14.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_11x14);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_11X14_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_11x14_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_11X15.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_11x15);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_11X15_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_11x15_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_11X17.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_11x17);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_11X17_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_11x17_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_12_6X18_5.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_12_6x18_5);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_12_6X18_5_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_12_6x18_5_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_12_6X19_2.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_12_6x19_2);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_12_6X19_2_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_12_6x19_2_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_12X14H.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_12x14h);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_12X14H_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_12x14h_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_12X18.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_12x18);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_12X18_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_12x18_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_13X18.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_13x18);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_13X18_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_13x18_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_13X19.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_13x19);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_13X19_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_13x19_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_16K.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_16k);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_16K_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_16k_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_170X210MM.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_170x210mm);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_170X210MM_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_170x210mm_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_18X24.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_18x24);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_18X24_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_18x24_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_210X170MM.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_210x170mm);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_210X170MM_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_210x170mm_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_210X182MM.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_210x182mm);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_210X182MM_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_210x182mm_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_210X340MM.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_210x340mm);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_210X340MM_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_210x340mm_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_21X30.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_21x30mm);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_21X30_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_21x30mm_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_226X310MM.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_226x310mm);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_226X310MM_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_226x310mm_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_24X36.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_24x36mm);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_24X36_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_24x36mm_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_267X388MM.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_267x388mm);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_267X388MM_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_267x388mm_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_30X42.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_30x42mm);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_30X42_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_30x42mm_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_310X432MM.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_310x432mm);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_310X432MM_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_310x432mm_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_36X48.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_36x48mm);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_36X48_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_36x48mm_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_440MM_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_440mm_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_660MM_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_660mm_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_800MM_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_800mm_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_880MM_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_880mm_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_8HX12.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_8hx12);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_8HX12_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_8hx12_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_8HX13.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_8hx13);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_8HX13_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_8hx13_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_8K.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_8k);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_8K_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_8k_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_8QX13.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_8qx13);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_8QX13_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_8qx13_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_8QX14.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_8qx14);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_8QX14_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_8qx14_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_8X10H.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_8x10h);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_8X10H_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_8x10h_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_8X13.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_8x13);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_8X13_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_8x13_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_9HX11.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_9hx11);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_9HX11_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_9hx11_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SRA3.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_sra3);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SRA3_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_sra3_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SRA4.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_sra4);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SRA4_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_sra4_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.YOH_4_ENV.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_yoh_4_env);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.YOH_4_ENV_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_yoh_4_env_landscape);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.YOH_CHOU_3_ENV.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_yoh_chou_3_env);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.YOH_CHOU_3_ENV_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_yoh_chou_3_env_landscape);
        // MEXICO_OFICIO and its landscape form were already put earlier in this block. HashMap.put
        // replaces the value for an existing key, so these two mappings are the ones a lookup
        // returns, and the earlier ones have no effect.
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.MEXICO_OFICIO.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_originalsize_regular_sz_8d5x13d4);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.MEXICO_OFICIO_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_originalsize_regular_sz_8d5x13d4);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_14INCH_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_14inch_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.ROLL_15INCH_WIDTH.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_15inch_width);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_880X1189MM.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_880x1189);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_765X1085MM.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_765x1085);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_625X880MM.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_625x880);
        MAGNIFICATION_VALUE_MAP.put(MediaSizeName.SIZE_625X880MM_LANDSCAPE.toString(),
                R.string.txid_s_scan_job_history_detail_magnification_625x880_landscape);
    }

    /**
     * Progress overlay found in initTab. It is hidden once the detail has been filled in or the
     * command is aborted.
     */
    View mProgress;
    /**
     * [Settings] tab list. It is created in initTab and filled by setJobHistoryDetail through
     * setListData.
     */
    SettingFragment mFrgSetting;
    /**
     * [Destination] tab list. It is created in initTab and filled by addDestinationList.
     */
    AddrFragment mFrgAddr;

    /**
     * create instance for one touch Job detail window.
     *
     * @return instance of one touch Job detail
     */
    public static Fragment newInstance(String historyInfoId) {
        // The history id travels in the arguments Bundle, not in a field, so it can be read back
        // in onCreateView even if the fragment is re-created by the framework.
        Fragment fragment = new OneTouchJobDetailFragment();
        Bundle args = new Bundle();
        // Read back in onCreateView with a default of "". Bundle.getString(key, default) also
        // returns the default when a null was stored, so a null id is requested as "".
        args.putString("history_info_id", historyInfoId);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fields of this layout are reached later through getView(), for example the tab host that
        // setJobHistoryDetail enables as its last step.
        View rootView = inflater.inflate(R.layout.d_com14_history_details, container, false);

        TextView txtWindowTitle = (TextView) rootView.findViewById(R.id.txt_window_title);
        txtWindowTitle.setText(R.string.txid_s_scan_job_history_detail_title);

        View btnClose = rootView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);

        // The close button is also registered for the back key. Whatever that registration does,
        // the button's click path is onClick, which closes the popup.
        registBackkey(btnClose);

        // initTab runs before the command is issued because both command callbacks use mFrgAddr,
        // mFrgSetting and mProgress, which initTab assigns.
        initTab(rootView);

        // Request the Job detail of the specified history entry.
        Bundle args = getArguments();
        // With no arguments, as when the fragment is built without newInstance, no request is sent
        // and both lists stay empty.
        if (args != null) {
            ParamSet params = new ParamSet();
            // The argument key is translated into the parameter name the command expects. The id
            // is passed on as given, with no check that it is non-empty.
            params.putString("INFO_ONETOUCH_JOB_HISTORY_ID", args.getString("history_info_id", ""));
            // The result comes back through GetJobHistoryDetailCommand.onExecuted or onAborted;
            // onCreateView does not wait for it.
            getUIManager().getAppService().executeCommand(new GetJobHistoryDetailCommand(params));
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The buzzer sounds on every click, before the view id is checked. A click from a view
        // other than the close button therefore still sounds the buzzer, even though the switch
        // does nothing with it.
        Buzzer.play(0);

        switch (v.getId()) {
        case R.id.btn_close:
            // user pressed [Close] button.
            closeSelf();
            break;
        default:
            break;
        }
    }
    

    /**
     * Asks the UI manager to close this fragment with the popup-close animation, instead of
     * removing it here. Passing the fragment itself in the ParamSet tells the receiver which
     * screen to close.
     */
    private void closeSelf() {
        ParamSet param = new ParamSet();
        param.put("FRAGMENT", OneTouchJobDetailFragment.this);
        param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_CLOSE);
        getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
    }

    @Override
    protected GenericId[] getActions() {
        // No actions are declared for this screen, and getActionReceiver gives no receiver for any
        // action.
        return null;
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        return null;
    }

    /**
     * Initialize tab and fragment
     * 
     * @param rootView
     *            root view of this screen
     */
    private void initTab(View rootView) {
        // The TabHost comes from the inflated layout and not from a TabActivity, so setup() must
        // be called before addTab, as the existing note says.
        TabHost th = (TabHost) rootView.findViewById(R.id.tabhost_detail);
        th.setup(); // if called on subclass of TabActivity, setup() is
                    // already been called, this method is not allowed to
                    // call and an exception will execute
        mFrgAddr = new AddrFragment();
        // Both list fragments are created on every initTab call, that is, every time the view is
        // created, and they replace whatever was in the tab containers before.
        mFrgSetting = new SettingFragment();
        // Each fragment receives the hosting activity as its context through setContext, before
        // the fragment transaction is committed.
        mFrgAddr.setContext(getActivity());
        mFrgSetting.setContext(getActivity());
        mProgress = rootView.findViewById(R.id.layout_progress);
        // commit() schedules the transaction and does not run it at once. The fragments'
        // onActivityCreated, where their adapters are created, therefore runs later, and
        // setListData needs that adapter to exist when the command result arrives.
        getFragmentManager().beginTransaction()
                .replace(R.id.tab1, mFrgAddr)
                .replace(R.id.tab2, mFrgSetting)
                .commit();

        // A separate inflater from the activity is used to build the tab indicator views, each one
        // inflated from the same tab layout with a different title.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TabHost.TabSpec tp1 = th.newTabSpec("tabAddress");
        // The indicator is inflated with rootView as the parent for its layout params but is not
        // attached (attachToRoot is false), because the TabHost adds it itself.
        View v = inflater.inflate(R.layout.view_history_tabs, (ViewGroup) rootView, false);
        ((TextView) v.findViewById(android.R.id.title)).setText(R.string.txid_s_scan_job_history_detail_tab_dest);
        tp1.setIndicator(v);
        // The tab content is the container id that the fragment transaction above filled, so
        // switching tabs shows or hides the matching fragment's view.
        tp1.setContent(R.id.tab1);
        th.addTab(tp1);

        TabHost.TabSpec tp2 = th.newTabSpec("tabSetting");
        v = inflater.inflate(R.layout.view_history_tabs, (ViewGroup) rootView, false);
        ((TextView) v.findViewById(android.R.id.title)).setText(R.string.txid_s_scan_job_history_detail_tab_setting);
        tp2.setIndicator(v);
        tp2.setContent(R.id.tab2);
        th.addTab(tp2);

        // The destination tab (index 0) is selected first. The listener is attached after this
        // call, so the initial selection does not sound the buzzer.
        th.setCurrentTab(0);
        th.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Every user tab change sounds the buzzer once; the tab id is not examined.
                Buzzer.play(0);
            }
        });
    }

    /**
     * set Job Detail History message of Specified One-touch Job.
     * 
     * @param settingMap Job setting values of the history entry.
     * @param destSetting destinations of the history entry.
     */
    private void setJobHistoryDetail(Map<String, Object> settingMap, DestinationSetting destSetting) {
        // The result can arrive after the popup has started closing. Returning early avoids
        // touching views and resources of a fragment that is being removed.
        if (isRemoving()) {
            return;
        }

        // Lists of supported values on the setting holder decide both how raw values are resolved
        // into ScanSettingData and which optional rows appear at all.
        ScanJobSettingDataHolder settingDataHolder =
                (ScanJobSettingDataHolder) getUIManager().getSmartAppApplication().getJobSettingHolder();

        // The encryption flag decides whether an address book mail entry with the encryption mode
        // "individually" gets the secure-mail icon.
        addDestinationList(destSetting, Boolean.valueOf((String)settingMap.get("smimeEncryption")));

        // [Job Settings] tab / Parameters list
        ArrayList<SettingFragment.UiData> settingList = new ArrayList<SettingFragment.UiData>();

        // The display length unit chooses between millimetre text and inch conversion for the
        // custom scan size and the custom magnification size. Only the exact string "inch"
        // triggers conversion.
        String unit = ((SmartScanApplication) getUIManager().getSmartAppApplication()).getMachineStatus()
                .getDisplayLengthUnit();

        // Color
        String colorValue = (String) settingMap.get("scanColor");
        // The raw color string is resolved against the full color list of the setting holder. The
        // row then shows a large icon and the history text chosen through COLOR_VALUE_MAP.
        ScanSettingData colorData = settingDataHolder.searchScanSettingData(
                settingDataHolder.getAllColorList(), colorValue);
        settingList.add(new SettingFragment.UiData(
                SettingFragment.UiData.TYPE.LARGE_ICON,
                R.string.txid_s_scan_job_history_detail_function_color,
                COLOR_VALUE_MAP.get(colorData.getFeedbackTextResId()),
                null,
                colorData.getFeedbackIconResId(),
                null));

        // File format
        String fileFormatValue = (String) settingMap.get("fileFormat");
        // The file format row depends on two history values: the format string and the multi-page
        // flag. Like the encryption flag, the multi-page flag is true only for "true", ignoring
        // case.
        boolean multiPageFormat= Boolean.valueOf((String)settingMap.get("multiPageFormat"));
        // searchLoadDataFile takes the format, the flag and the list in that order, unlike
        // searchScanSettingData, which takes the list first.
        ScanSettingData fileFormatData = settingDataHolder.searchLoadDataFile(fileFormatValue, multiPageFormat,
                settingDataHolder.getAllFileSettingList());
        settingList.add(new SettingFragment.UiData(
                SettingFragment.UiData.TYPE.LARGE_ICON,
                R.string.txid_s_scan_job_history_detail_function_file_format,
                FILE_FORMAT_VALUE_MAP.get(fileFormatData.getFeedbackTextResId()),
                null,
                fileFormatData.getFeedbackIconResId(),
                null));

        // Resolution
        String resolutionValue = (String) settingMap.get("scanResolution");
        ScanSettingData resolutionData = settingDataHolder.searchScanSettingData(
                settingDataHolder.getAllResolutionList(), resolutionValue);
        // Resolution is shown as text only. An iconId of 0 makes the adapter hide any icon, and a
        // dynValue of null makes it show the resource text.
        settingList.add(new SettingFragment.UiData(
                SettingFragment.UiData.TYPE.NO_ICON,
                R.string.txid_s_scan_job_history_detail_function_resolution,
                RESOLUTION_VALUE_MAP.get(resolutionData.getFeedbackTextResId()),
                null,
                0,
                null));

        // Side
        String sideValue = (String) settingMap.get("originalSide");
        ScanSettingData sideData = settingDataHolder.searchScanSettingData(
                settingDataHolder.getAllSideList(), sideValue);
        settingList.add(new SettingFragment.UiData(
                SettingFragment.UiData.TYPE.LARGE_ICON,
                R.string.txid_s_scan_job_history_detail_function_side,
                SIDE_VAlLUE_MAP.get(sideData.getFeedbackTextResId()),
                null,
                sideData.getFeedbackIconResId(),
                null));

        // Size
        addScanSizeData(settingMap, settingList, settingDataHolder, unit);

        // File name
        if (settingDataHolder.getSupportedFileNameRange() != null) {
            // The file name row appears only when the holder reports a supported file name range.
            // An empty or absent name shows the automatic-naming text instead of a blank.
            String fileName = (String) settingMap.get("fileName");
            if (fileName == null || fileName.isEmpty()) {
                settingList.add(new SettingFragment.UiData(
                        SettingFragment.UiData.TYPE.NO_ICON,
                        R.string.txid_s_scan_job_history_detail_function_file_name,
                        R.string.txid_s_scan_job_history_detail_file_name_auto,
                        null,
                        0,
                        null));
            } else {
                // A caption with value 0 plus a non-null dynValue is how rows show free text: the
                // adapter uses dynValue and never looks up resource 0.
                settingList.add(new SettingFragment.UiData(
                        SettingFragment.UiData.TYPE.NO_ICON,
                        R.string.txid_s_scan_job_history_detail_function_file_name,
                        0,
                        null,
                        0,
                        fileName));
            }
        }

        // Density
        String densityValue = (String) settingMap.get("manualDensity");
        // The DENSITY row stores the density level in the int value slot, not a string resource.
        // The adapter converts that level into a cursor offset. manualDensity must be a decimal
        // integer string, because Integer.valueOf throws NumberFormatException on anything else,
        // null included.
        settingList.add(new SettingFragment.UiData(SettingFragment.UiData.TYPE.DENSITY,
                R.string.txid_s_scan_job_history_detail_function_density,
                Integer.valueOf(densityValue),
                null,
                0,
                null));

        // Orientation
        addOrientationData(settingMap, settingList);

        // Subject
        if (settingDataHolder.getSupportedEmailSubjectLength() != null) {
            // The subject row follows the same free-text rule as the file name row, but it is
            // gated by support for an email subject length, and an empty subject shows "not set".
            String subjectValue = (String) settingMap.get("subject");
            if (subjectValue == null || subjectValue.isEmpty()) {
                // Setting subjectValue to null means the row carries no dynValue, so the adapter
                // falls back to the "not set" resource.
                subjectValue = null;
                settingList.add(new SettingFragment.UiData(
                        SettingFragment.UiData.TYPE.NO_ICON,
                        R.string.txid_s_scan_job_history_detail_function_subject,
                        R.string.txid_s_scan_job_history_detail_setting_not_set,
                        null,
                        0,
                        subjectValue));
            } else {
                settingList.add(new SettingFragment.UiData(
                        SettingFragment.UiData.TYPE.NO_ICON,
                        R.string.txid_s_scan_job_history_detail_function_subject,
                        0,
                        null,
                        0,
                        subjectValue));
            }
        }

        // Body
        addBodyData(settingMap, settingList, settingDataHolder);

        // Magnification
        addMagnificationData(settingMap, settingList, settingDataHolder, unit);
        
        // Negative positive reversal
        if (settingDataHolder.getSupportedNegativePositiveReversalList().contains(NegativePositiveReversal.ON)) {
            // The reversal row appears only when ON is among the supported values. The stored
            // value is compared with the string form of ON's value, so any other string, null
            // included, shows "off".
            String reversalValue = (String) settingMap.get("negativePositiveReversal");
            int reversalResId = R.string.txid_s_scan_job_history_detail_setting_off;
            if (NegativePositiveReversal.ON.getValue().toString().equals(reversalValue)) {
                reversalResId = R.string.txid_s_scan_job_history_detail_setting_on;
            }
            settingList.add(new SettingFragment.UiData(
                SettingFragment.UiData.TYPE.NO_ICON,
                R.string.txid_s_scan_job_history_detail_negative_positive_reversal,
                reversalResId,
                null,
                0,
                null));
        }

        // Mirror image
        if (settingDataHolder.getSupportedMirrorImageList().contains(MirrorImage.ON)) {
            // Same on/off rule as reversal, for mirror image.
            String mirrorValue = (String) settingMap.get("mirrorImage");
            int  mirrorResId = R.string.txid_s_scan_job_history_detail_setting_off;
            if (MirrorImage.ON.getValue().toString().equals(mirrorValue)) {
                mirrorResId = R.string.txid_s_scan_job_history_detail_setting_on;
            }
            settingList.add(new SettingFragment.UiData(
                SettingFragment.UiData.TYPE.NO_ICON,
                R.string.txid_s_scan_job_history_detail_mirror_image,
                mirrorResId,
                null,
                0,
                null));
        }

        // Erase center/border
        if (settingDataHolder.getEraseBorderLabelList().contains(EraseBorder.ON)
            || settingDataHolder.getEraseCenterLabelList().contains(EraseCenter.ON)) {
            // Erase center and erase border share one row. It appears if either feature supports
            // ON, and both stored values are read whichever one is supported.
            String eraseCenterValue = (String) settingMap.get("eraseCenter");
            String eraseBorderValue = (String) settingMap.get("eraseBorder");
            // Combined result: both ON gives "set", center only gives the erase-center text,
            // border only gives the erase-border text, and neither gives "not set".
            int eraseCenterBorderResId = R.string.txid_s_scan_job_history_detail_setting_not_set;
            if (EraseCenter.ON.getValue().toString().equals(eraseCenterValue)) {
                if (EraseBorder.ON.getValue().toString().equals(eraseBorderValue)) {
                    eraseCenterBorderResId = R.string.txid_s_scan_job_history_detail_setting_set;
                } else {
                    eraseCenterBorderResId = R.string.txid_s_scan_job_history_detail_erase_center;
                }
            } else {
                if (EraseBorder.ON.getValue().toString().equals(eraseBorderValue)) {
                    eraseCenterBorderResId = R.string.txid_s_scan_job_history_detail_erase_border;
                }
            }
            settingList.add(new SettingFragment.UiData(
                SettingFragment.UiData.TYPE.NO_ICON,
                R.string.txid_s_scan_job_history_detail_function_erase_center_border,
                eraseCenterBorderResId,
                null,
                0,
                null));
        }

        // Scan stamp
        if (settingDataHolder.getScanStampList().contains(ScanStamp.ON)) {
            // Scan stamp row. Off unless the stored value equals the string form of ScanStamp.ON's
            // value.
            String scanStampValue = (String) settingMap.get("scanStamp");
            int  scanStampResId = R.string.txid_s_scan_job_history_detail_setting_off;
            if (ScanStamp.ON.getValue().toString().equals(scanStampValue)) {
                scanStampResId = R.string.txid_s_scan_job_history_detail_setting_on;
            }
            settingList.add(new SettingFragment.UiData(
                SettingFragment.UiData.TYPE.NO_ICON,
                R.string.txid_s_scan_job_history_detail_function_scan_stamp,
                scanStampResId,
                null,
                0,
                null));
        }

        // Thin paper
        if (settingDataHolder.getSupportedThinPaperList().contains(ThinPaper.ON)) {
            // Thin paper row. Off unless the stored value equals the string form of ThinPaper.ON's
            // value.
            String thinPaperValue = (String) settingMap.get("thinPaper");
            int  thinPaperResId = R.string.txid_s_scan_job_history_detail_setting_off;
            if (ThinPaper.ON.getValue().toString().equals(thinPaperValue)) {
                thinPaperResId = R.string.txid_s_scan_job_history_detail_setting_on;
            }
            settingList.add(new SettingFragment.UiData(
                SettingFragment.UiData.TYPE.NO_ICON,
                R.string.txid_s_scan_job_history_detail_thin_paper,
                thinPaperResId,
                null,
                0,
                null));
        }

        // Batch/SADF
        String scanMethodValue = (String) settingMap.get("scanMethod");
        // Both flags start as off. The scan method string is compared with the enum's toString()
        // here, not with getValue(), so at most one of batch and SADF is shown as on; any other
        // method shows both as off.
        int batchResId = R.string.txid_s_scan_job_history_detail_setting_off;
        int sadfResId = R.string.txid_s_scan_job_history_detail_setting_off;
        if (ScanMethod.BATCH.toString().equals(scanMethodValue)) {
            batchResId = R.string.txid_s_scan_job_history_detail_setting_on;
        } else if (ScanMethod.SADF.toString().equals(scanMethodValue)) {
            sadfResId = R.string.txid_s_scan_job_history_detail_setting_on;
        }

        // Each row appears only if the holder's scan method list has that method, found by its
        // toString() value.
        if (settingDataHolder.searchScanSettingData(settingDataHolder.getScanMethodList(),
                ScanMethod.BATCH.toString()) != null) {
            // On a wide machine the batch row is left out even when batch is in the list. The SADF
            // row below has no such check.
            if (!settingDataHolder.isWideMachine()) {
                settingList.add(new SettingFragment.UiData(SettingFragment.UiData.TYPE.NO_ICON,
                        R.string.txid_s_scan_job_history_detail_function_batch, batchResId, null, 0, null));
            }
        }

        if (settingDataHolder.searchScanSettingData(settingDataHolder.getScanMethodList(),
                ScanMethod.SADF.toString()) != null) {
            settingList.add(new SettingFragment.UiData(SettingFragment.UiData.TYPE.NO_ICON,
                    R.string.txid_s_scan_job_history_detail_function_sadf, sadfResId, null, 0, null));
        }

        // Divide
        if (settingDataHolder.getDivideList().contains(Divide.ON)) {
            // The divide row appears only when Divide.ON is supported. The count is shown only
            // when divide is ON and a divideSetting string exists; otherwise the row shows "not
            // set".
            String divideValue = (String) settingMap.get("divide");
            String divideSetting = (String) settingMap.get("divideSetting");
            if (Divide.ON.getValue().toString().equals(divideValue)
                    && divideSetting != null) {
                // divideSetting holds a JSON object. Its perSheets field is read through
                // toString(), so a JSON number and a numeric string both parse; a missing field
                // makes toString() throw.
                Map<String, Object> divideMap = GenericJsonDecoder.decodeToMap(divideSetting);
                // The count is joined to the localized sheets suffix with no separator. For
                // example, 5 and a suffix s give the text "5s".
                int perSheets = Integer.valueOf(divideMap.get("perSheets").toString());
                settingList.add(new SettingFragment.UiData(
                    SettingFragment.UiData.TYPE.NO_ICON,
                    R.string.txid_s_scan_job_history_detail_function_divide,
                    0,
                    null,
                    0,
                    perSheets + getResources().getString(R.string.txid_s_scan_job_history_detail_divide_sheets)));
            } else {
                settingList.add(new SettingFragment.UiData(
                    SettingFragment.UiData.TYPE.NO_ICON,
                    R.string.txid_s_scan_job_history_detail_function_divide,
                    R.string.txid_s_scan_job_history_detail_setting_not_set,
                    null,
                    0,
                    null));
            }
        }

        // Security
        if (settingDataHolder.getSmimeEncryptionList().contains(SmimeEncryption.ON)
            || settingDataHolder.getSmimeSignatureList().contains(SmimeSignature.ON)) {
            // The security row shows "set" if either S/MIME encryption or signature is "true".
            // Unlike the other optional rows, it does not say which of the two is on.
            boolean smimeEncryption = Boolean.valueOf((String) settingMap.get("smimeEncryption"));
            boolean smimeSignature = Boolean.valueOf((String) settingMap.get("smimeSignature"));
            int securityResId = R.string.txid_s_scan_job_history_detail_setting_not_set;
            if (smimeEncryption || smimeSignature) {
                securityResId = R.string.txid_s_scan_job_history_detail_setting_set;
            }
            settingList.add(new SettingFragment.UiData(
                SettingFragment.UiData.TYPE.NO_ICON,
                R.string.txid_s_scan_job_history_detail_function_security,
                securityResId,
                null,
                0,
                null));
        }

        // Reception notice
        if (settingDataHolder.getReceptionNoticeList().contains(ReceptionNotice.ON)) {
            String receptionNoticeValue = (String) settingMap.get("receptionNotice");
            int receptionNoticeResId = R.string.txid_s_scan_job_history_detail_setting_off;
            if (ReceptionNotice.ON.getValue().toString().equals(receptionNoticeValue)) {
                receptionNoticeResId = R.string.txid_s_scan_job_history_detail_setting_on;
            }
            settingList.add(new SettingFragment.UiData(
                SettingFragment.UiData.TYPE.NO_ICON,
                R.string.txid_s_scan_job_history_detail_function_reception_notice,
                receptionNoticeResId,
                null,
                0,
                null));
        }

        // File emailing method
        if (!settingDataHolder.getSupportedFileEmailingMethodList().isEmpty()) {
            // The emailing method row appears whenever the supported list is non-empty. Any value
            // other than send-URL-link or auto-detect, null included, is shown as attach-to-email.
            String emailingMethodValue = (String) settingMap.get("fileEmailingMethod");
            int emailingMethodResId = R.string.txid_s_scan_job_history_detail_file_emailing_method_attach_to_email;
            if (FileEmailingMethod.SEND_URL_LINK.getValue().toString().equals(emailingMethodValue)) {
                emailingMethodResId = R.string.txid_s_scan_job_history_detail_file_emailing_method_send_url_link;
            } else if (FileEmailingMethod.AUTO_DETECT.getValue().toString().equals(emailingMethodValue)) {
                emailingMethodResId = R.string.txid_s_scan_job_history_detail_file_emailing_method_auto_detect;
            }
            settingList.add(new SettingFragment.UiData(
                SettingFragment.UiData.TYPE.NO_ICON,
                R.string.txid_s_scan_job_history_detail_function_file_emailing_method,
                emailingMethodResId,
                null,
                0,
                null));
        }

        // Preview
        if (settingDataHolder.getPreviewLabelList().contains(OriginalPreview.ON)) {
            // Preview is the last settings row. It is gated on the holder's preview label list
            // containing ON.
            String previewValue = (String) settingMap.get("originalPreview");
            int previewResId = R.string.txid_s_scan_job_history_detail_setting_off;
            if (OriginalPreview.ON.getValue().toString().equals(previewValue)) {
                previewResId = R.string.txid_s_scan_job_history_detail_setting_on;
            }
            settingList.add(new SettingFragment.UiData(SettingFragment.UiData.TYPE.NO_ICON,
                    R.string.txid_s_scan_job_history_detail_function_preview, previewResId, null, 0, null));
        }

        // setListData replaces the whole adapter content. The row order on screen is exactly the
        // order of the add calls above, after the separator.
        mFrgSetting.setListData(settingList);

        // The progress overlay is hidden only after both lists have been filled. If any step above
        // throws, it stays visible.
        mProgress.setVisibility(View.GONE);
        // The tab host is enabled only here, once the detail is shown. It is looked up through
        // getView(), so the fragment must still have its view; the isRemoving check at the top
        // guards part of that.
        getView().findViewById(R.id.tabhost_detail).setEnabled(true);
    }
    
    /**
     * Adds the size row. A custom size name wins over custom X/Y dimensions, and those win over
     * the standard size lookup. The standard size is resolved first, even when a custom branch is
     * taken.
     */
    private void addScanSizeData(Map<String, Object> settingMap,
            ArrayList<SettingFragment.UiData> settingList, ScanJobSettingDataHolder settingDataHolder,String unit) {
        String sizeValue = (String) settingMap.get("originalSize");
        ScanSettingData sizeData = settingDataHolder.searchScanSettingData(
                settingDataHolder.getOriginalSizeLabelList(), sizeValue);

        // The custom name key uses snake_case, unlike the other keys. It is read exactly as
        // written.
        String customNameValue = (String) settingMap.get("custom_size_name");
        String customXrangeValue = (String) settingMap.get("originalSizeCustomX");
        String customYrangeValue = (String) settingMap.get("originalSizeCustomY");

        if (customNameValue != null) {
            settingList.add(new SettingFragment.UiData(
                    SettingFragment.UiData.TYPE.NO_ICON,
                    R.string.txid_s_scan_job_history_detail_function_size,
                    0,
                    null,
                    0,
                    customNameValue));
        } else if (customXrangeValue != null && customYrangeValue != null) {
            String customSizeValue;
            // With unit "inch", each millimetre value is converted through
            // NumberEditor.convertMM2INCH with 1 as the second argument, and "inch" is appended to
            // each side.
            if ("inch".equals(unit)) {
                customSizeValue = NumberEditor.convertMM2INCH(customXrangeValue, 1) + unit
                        + "X" + NumberEditor.convertMM2INCH(customYrangeValue, 1) + unit;

            } else {
                // Any other unit is appended to the stored numbers unchanged. For example, with a
                // unit u, X = "210" and Y = "297" give "210uX297u".
                customSizeValue = customXrangeValue + unit + "X" + customYrangeValue + unit;
            }

            settingList.add(new SettingFragment.UiData(
                    SettingFragment.UiData.TYPE.NO_ICON,
                    R.string.txid_s_scan_job_history_detail_function_size,
                    0,
                    null,
                    0,
                    customSizeValue));
        } else {
            // Only this branch uses SMALL_ICON. The text id comes from SIZE_VALUE_MAP through the
            // size data's resource string, and the icon is the size data's feedback icon.
            settingList.add(new SettingFragment.UiData(
                    SettingFragment.UiData.TYPE.SMALL_ICON,
                    R.string.txid_s_scan_job_history_detail_function_size,
                    SIZE_VALUE_MAP.get(sizeData.getResource()),
                    null,
                    sizeData.getFeedbackIconResId(),
                    null));
        }
    }

    /**
     * Chooses one of four text and icon pairs from the orientation and the reverse flag. READABLE
     * is matched through toString(); every other orientation value, null included, is treated as
     * unreadable.
     */
    private void addOrientationData(Map<String, Object> settingMap, ArrayList<SettingFragment.UiData> settingList) {
        String orientationValue = (String) settingMap.get("originalOrientation");
        String reverseValue = (String) settingMap.get("originalReverseOrientation");
        int orientationTextResId;
        int orientationIconResId;
        if (OriginalOrientation.READABLE.toString().equals(orientationValue)) {
            // Only a stored value equal to OFF's value counts as not reversed. A missing reverse
            // flag therefore selects the reversed text and icon.
            if (OriginalReverseOrientation.OFF.getValue().toString().equals(reverseValue)) {
                orientationTextResId = R.string.txid_s_scan_job_history_detail_orientation_readable;
                orientationIconResId = R.raw.icon_value_readable_01;
            } else {
                orientationTextResId = R.string.txid_s_scan_job_history_detail_orientation_readable_reverse;
                orientationIconResId = R.raw.icon_value_readable_03;
            }
        } else {
            if (OriginalReverseOrientation.OFF.getValue().toString().equals(reverseValue)) {
                orientationTextResId = R.string.txid_s_scan_job_history_detail_orientation_unreadable;
                orientationIconResId = R.raw.icon_value_readable_02;
            } else {
                orientationTextResId = R.string.txid_s_scan_job_history_detail_orientation_unreadable_reverse;
                orientationIconResId = R.raw.icon_value_readable_04;
            }
        }

        // Orientation uses LARGE_ICON, so the row layout has an icon next to the text.
        settingList.add(new SettingFragment.UiData(
                SettingFragment.UiData.TYPE.LARGE_ICON,
                R.string.txid_s_scan_job_history_detail_function_orientation,
                orientationTextResId,
                null,
                orientationIconResId,
                null));
    }

    /**
     * Builds the magnification row when the holder reports magnification support. "fitting" shows
     * a target size, either custom or standard; any other value is shown as a percentage with
     * auxiliary text.
     */
    private void addMagnificationData(Map<String, Object> settingMap,
            ArrayList<SettingFragment.UiData> settingList, ScanJobSettingDataHolder settingDataHolder, String unit) {
        if (settingDataHolder.getSupportedMagnification() != null) {
            String magnificationValue = (String) settingMap.get("magnification");
            String magnificationSizeValue = (String) settingMap.get("size");
            MagnificationSize magnificationSize = null;
            // The size value is a JSON object. An empty object leaves magnificationSize null, as
            // does a missing value.
            if (magnificationSizeValue != null) {
                Map<String, Object> magnificationMap = GenericJsonDecoder.decodeToMap(magnificationSizeValue);
                if (magnificationMap.size() != 0) {
                    // The holder rebuilds a MagnificationSize from the size name and the two
                    // custom edge strings, which may be null when the JSON lacks them.
                    magnificationSize = settingDataHolder.loadMagnificationSize(
                            (String) magnificationMap.get("size"),
                            (String) magnificationMap.get("customShortEdge"),
                            (String) magnificationMap.get("customLongEdge"));
                }
            }
    
            // "fitting" is compared with the raw stored magnification string. A percentage value
            // never enters this branch.
            if ("fitting".equals(magnificationValue)) {
                // A custom target is shown only when both custom edges are present. The short edge
                // is printed first, then the long edge, separated by "X".
                if (magnificationSize != null
                        && magnificationSize.getCustomShortEdge() != null && magnificationSize.getCustomLongEdge() != null) {
                    String magnificationCustomSize;
                    // Inch conversion uses the same rule as the custom scan size: only the exact
                    // unit "inch" converts, and other units are appended as they are.
                    if ("inch".equals(unit)) {
                        magnificationCustomSize =
                                NumberEditor.convertMM2INCH(magnificationSize.getCustomShortEdge()
                                            .getShortEdge(), 1) + unit
                                        + "X"
                                        + NumberEditor.convertMM2INCH(magnificationSize.getCustomLongEdge()
                                                .getLongEdge(), 1) + unit;

                    } else {
                        magnificationCustomSize = magnificationSize.getCustomShortEdge().getShortEdge() + unit + "X"
                                + magnificationSize.getCustomLongEdge().getLongEdge() + unit;
                    }
                    settingList.add(new SettingFragment.UiData(
                            SettingFragment.UiData.TYPE.NO_ICON,
                             R.string.txid_s_scan_job_history_detail_function_magnification,
                             0,
                             null,
                             0,
                             magnificationCustomSize));
                } else {
                    // Without custom edges, the target text comes from MAGNIFICATION_VALUE_MAP,
                    // keyed by the original size's resource string. This branch needs
                    // magnificationSize to be non-null.
                    settingList.add(new SettingFragment.UiData(
                            SettingFragment.UiData.TYPE.NO_ICON,
                             R.string.txid_s_scan_job_history_detail_function_magnification,
                             MAGNIFICATION_VALUE_MAP.get(magnificationSize.getOriginalSize().getResource()),
                             null,
                             0,
                             null));
                }
            } else {
                // DOUBLE_VALUE rows carry two texts. The percentage goes in dynValue, and the
                // result of getMagnificationAuxInfo goes in value2, which the adapter hides when
                // it is null. For example, "141" is shown as "141%".
                settingList.add(new SettingFragment.UiData(
                        SettingFragment.UiData.TYPE.DOUBLE_VALUE,
                         R.string.txid_s_scan_job_history_detail_function_magnification,
                         0,getMagnificationAuxInfo(magnificationValue),
                         0,
                         magnificationValue + "%"));
            }
        }
    }

    
    /**
     * Adds the body row when an email body length is supported. The bodyType selects none, direct
     * text, or a preset whose id equals the bodyType.
     */
    @SuppressWarnings("unchecked")
    private void addBodyData(Map<String, Object> settingMap,
            ArrayList<SettingFragment.UiData> settingList, ScanJobSettingDataHolder settingDataHolder) {
        if (settingDataHolder.getSupportedEmailBodyLength() != null) {
            String bodyType = (String) settingMap.get("bodyType");
            String bodyValue = (String) settingMap.get("body");
            boolean isBodyEmpty = true;
        
            // NONE keeps isBodyEmpty true, so the row shows "not set" even if a body string was
            // stored.
            if (! EmailSetting.Body.NONE.getValue().equals(bodyType)) {
                if (EmailSetting.Body.DIRECT.getValue().equals(bodyType)) {
                    // For DIRECT, the stored body string is shown as is, unless it is null or
                    // empty.
                    if (bodyValue != null && !bodyValue.isEmpty()) {
                        isBodyEmpty = false;
                    }
                } else {
                    // Any other bodyType is treated as a preset id. The stored body string is
                    // replaced by the preset's first text when an id matches and the preset has
                    // text.
                    BodyTextArray bodyArray = settingDataHolder.getSupportedEmailBodyTextList();
                    if (bodyArray != null) {
                        for (BodyText body: bodyArray) {
                            List<String> list = body.getTextObject();
                            String id = body.getId();
                            // Only the first text of the matching preset is used.
                            if (id != null && id.equals(bodyType) && list != null && !list.isEmpty()) {
                                bodyValue = list.get(0);
                                isBodyEmpty = false;
                                break;
                            }
                        }
                    }
                }
            }
        
            // A null dynValue makes the adapter show the "not set" resource; it is the same
            // pattern as the subject row.
            if (isBodyEmpty) {
                bodyValue = null;
                settingList.add(new SettingFragment.UiData(
                        SettingFragment.UiData.TYPE.NO_ICON,
                        R.string.txid_s_scan_job_history_detail_function_body,
                        R.string.txid_s_scan_job_history_detail_setting_not_set,
                        null,
                        0,
                        bodyValue));
            } else {
                settingList.add(new SettingFragment.UiData(
                        SettingFragment.UiData.TYPE.NO_ICON,
                        R.string.txid_s_scan_job_history_detail_function_body,
                        0,
                        null,
                        0,
                        bodyValue));
            }
        }
    }


    /**
     * Builds one destination row for each supported DestinationSettingItem type: address book,
     * manual mail, LDAP, manual SMB and manual FTP. Items of any other type add no row. The item
     * order is kept.
     */
    private void addDestinationList(DestinationSetting destSetting, boolean smimeEncryption) {
        // Destination list
        ArrayList<AddrFragment.UiData> addresList = new ArrayList<AddrFragment.UiData>();
        for (DestinationSettingItem item : destSetting.getItems()) {
            if (item instanceof AddressbookDestinationSetting) {
                AddressbookDestinationSetting dest = (AddressbookDestinationSetting) item;
                // Locale.ENGLISH keeps the digits ASCII in every display locale. The number is
                // padded to five digits, so registration number 42 becomes "[00042]".
                String regNo = String.format(Locale.ENGLISH, "[%05d]", Integer.valueOf(dest.getRegistrationNo()));
                // The bracketed number is joined directly to the entry name, with no space, before
                // it is unwrapped for display.
                String displayName = StringUtils.getUnwrappedString(regNo + dest.getName());
                String address = dest.getMailAddress();
                AddressbookDestinationSetting.MailToCcBcc mailToCcBcc = dest.getMailToCcBcc();
                int iconResId;
                // Folder entries have no To/Cc/Bcc, so it is cleared. Their second line shows the
                // server and path in place of the mail address.
                if (dest.getDestinationKind() == AddressbookDestinationSetting.DestinationKind.FOLDER) {
                    mailToCcBcc = null;
                    if (dest.getEntryKind() == Entry.EntryKind.GROUP) {
                        iconResId = R.raw.icon_service_foldergroup;
                    } else {
                        iconResId = R.raw.icon_service_folder;
                    }
                    address = getFolderDisplayName(dest.getServerName(), dest.getPath());
                } else {
                    // Mail entries show a group icon for groups. A single entry gets the
                    // secure-mail icon or the plain mail icon, based on the encryption rule below.
                    if (dest.getEntryKind() == Entry.EntryKind.GROUP) {
                        iconResId = R.raw.icon_service_mailgroup;
                    } else {
                        String enc = dest.getEncryption();
                        // The secure-mail icon is used when encryption is "all", or when it is
                        // "individually" and the job was encrypted.
                        if ("all".equals(enc) || ("individually".equals(enc) && smimeEncryption)) {
                            iconResId = R.raw.icon_service_mailsecure;
                        } else {
                            iconResId = R.raw.icon_service_mail;
                        }
                    }
                }
                // The mail address, or the folder name, becomes the row's second line. The adapter
                // switches to the two-line layout only when that text is non-empty.
                addresList.add(
                    new AddrFragment.UiData(displayName, address, getMailToCcBccValue(mailToCcBcc), iconResId));

            }else if(item instanceof MailAddressManualDestinationSetting) {
                // Manual mail addresses have no display name, so the address itself is the single
                // line and the row always uses the plain mail icon.
                MailAddressManualDestinationSetting dest = (MailAddressManualDestinationSetting) item;
                addresList.add(
                        new AddrFragment.UiData(
                            dest.getMailAddress(), 
                            null, 
                            getMailToCcBccValue(dest.getMailToCcBcc()), 
                            R.raw.icon_service_mail));

            } else if (item instanceof LdapDestinationSetting) {
                LdapDestinationSetting dest = (LdapDestinationSetting) item;
                addresList.add(
                        new AddrFragment.UiData(
                            dest.getMailAddress(), 
                            null, 
                            getMailToCcBccValue(dest.getMailToCcBcc()), 
                            R.raw.icon_service_mail));

            } else if (item instanceof SmbAddressManualDestinationSetting) {
                // Manual SMB destinations pass no server, so only the path is shown, and there is
                // no To/Cc/Bcc label.
                SmbAddressManualDestinationSetting dest = (SmbAddressManualDestinationSetting) item;
                addresList.add(
                        new AddrFragment.UiData(
                            getFolderDisplayName(null, dest.getPath()), 
                            null, 
                            null, 
                            R.raw.icon_service_folder));
    
            } else if (item instanceof FtpAddressManualDestinationSetting) {
                // Manual FTP destinations show "server:path", or the server alone when the path is
                // empty, on a single line.
                FtpAddressManualDestinationSetting dest = (FtpAddressManualDestinationSetting) item;
                addresList.add(
                        new AddrFragment.UiData(
                            getFolderDisplayName(dest.getServerName(), dest.getPath()), 
                            null, 
                            null, 
                            R.raw.icon_service_folder));
            }
        }
        
        // setListData inserts the separator row before these rows.
        mFrgAddr.setListData(addresList);
    }
    
    /**
     * Looks up the auxiliary text, such as paper size pairs, for a numeric magnification
     * percentage. It picks one of the tables of ScanSetMagnificationTopFragment from the machine
     * type, the paper size region and the largest supported size. A non-numeric value returns "",
     * and no matching table entry returns null.
     */
    private String getMagnificationAuxInfo(String sMagnification) {
        String text_aux = null;
        ScanJobSettingDataHolder settingDataHolder =
                (ScanJobSettingDataHolder) getUIManager().getSmartAppApplication().getJobSettingHolder();
        ScanConfigurationDataHolder configDataHolder =
                (ScanConfigurationDataHolder) getUIManager().getSmartAppApplication().getConfigurationDataHolder();

        // The paper size type string selects the region: "japan", "north_america", or anything
        // else.
        String paperSizeDest =
                ((SmartScanApplication) getUIManager().getSmartAppApplication()).getMachineStatus().getPaperSizeType();
        List<Integer> list;
        // Wide machines key their tables by a double and others by an int. The same string, for
        // example "70.7", parses only on a wide machine; elsewhere Integer.valueOf throws and the
        // method returns "".
        if (((ScanJobSettingDataHolder)
                getUIManager().getSmartAppApplication().getJobSettingHolder()).isWideMachine()) {
            double dMagnification;
            try {
                dMagnification = Double.valueOf(sMagnification);
            } catch (NumberFormatException e) {
                // Not a numeric magnification.
                return "";
            }
            // In North America, the magnification key display setting chooses between the
            // engineering and architectural wide tables; only "engineer" selects the engineering
            // one.
            if ("north_america".equals(paperSizeDest)) {
                String magKeyDisplay = configDataHolder.getMagnificationKeyDisplay();
                if ("engineer".equals(magKeyDisplay)) {
                    list = ScanSetMagnificationTopFragment.MAGNIFICATION_AUX_TABLE_NA_ENG_WIDE.get(dMagnification);
                } else {
                    list = ScanSetMagnificationTopFragment.MAGNIFICATION_AUX_TABLE_NA_ARC_WIDE.get(dMagnification);
                }
            } else {
                // Japan, Other
                list = ScanSetMagnificationTopFragment.MAGNIFICATION_AUX_TABLE_DOM_WIDE.get(dMagnification);
            }
        } else {
            int iMagnification;
            try {
                iMagnification = Integer.valueOf(sMagnification);
            } catch (NumberFormatException e) {
                // Not a numeric magnification.
                return "";
            }
            // The region table is narrowed by size support. In Japan, A2 support takes precedence
            // over A3. Without A3, the A4 table is used in every region.
            boolean isSupportedA3Size = settingDataHolder.getIsSupportSizeA3();
            boolean isSupportedA2Size = settingDataHolder.getIsSupportSizeA2();
            if ("japan".equals(paperSizeDest)) {
                if (isSupportedA2Size) {
                    list = ScanSetMagnificationTopFragment.MAGNIFICATION_AUX_TABLE_DOM_A2.get(iMagnification);
                } else {
                    if (!isSupportedA3Size) {
                        list = ScanSetMagnificationTopFragment.MAGNIFICATION_AUX_TABLE_DOM_A4.get(iMagnification);
                    } else {
                        list = ScanSetMagnificationTopFragment.MAGNIFICATION_AUX_TABLE_DOM.get(iMagnification);
                    }
                }
            } else if ("north_america".equals(paperSizeDest)) {
                if (!isSupportedA3Size) {
                    list = ScanSetMagnificationTopFragment.MAGNIFICATION_AUX_TABLE_NA_A4.get(iMagnification);
                } else {
                    list = ScanSetMagnificationTopFragment.MAGNIFICATION_AUX_TABLE_NA.get(iMagnification);
                }
            } else {
                // Europe, Other
                if (!isSupportedA3Size) {
                    list = ScanSetMagnificationTopFragment.MAGNIFICATION_AUX_TABLE_EU_A4.get(iMagnification);
                } else {
                    list = ScanSetMagnificationTopFragment.MAGNIFICATION_AUX_TABLE_EU.get(iMagnification);
                }
            }
        }

        // Resources are read only while attached to an activity. Detached, the method returns null
        // whatever the table holds.
        if (getActivity() != null) {
            // Entries with one resource give one text; entries with two are joined with three
            // spaces. Any other length, or no entry, leaves the result null, so the adapter hides
            // the second value.
            if (list != null && list.size() == 1) {
                text_aux = this.getResources().getString(list.get(0));
            } else if (list != null && list.size() == 2) {
                text_aux = this.getResources().getString(list.get(0)) + "   "
                        + this.getResources().getString(list.get(1));
            }
        }

        return text_aux;
    }

    /**
     * Turns the address book recipient type into its localized label. A null input, as with folder
     * entries, gives a null label.
     */
    private String getMailToCcBccValue(AddressbookDestinationSetting.MailToCcBcc value) {
        String rtn = null;
        if (value != null) {
            switch (value) {
                case TO:
                    rtn = getResources().getString(R.string.txid_scan_f_total_to);
                    break;
                case CC:
                    rtn = getResources().getString(R.string.txid_scan_f_total_cc);
                    break;
                case BCC:
                    rtn = getResources().getString(R.string.txid_scan_f_total_bcc);
                    break;
                default:
                    break;
            }
        }
        return rtn;
    }

    /**
     * Builds the folder text shown for a destination. A non-empty server with a non-empty path
     * gives "server:path", for example "srv" and "/scan" give "srv:/scan". A non-empty server
     * alone gives the server. With no server, the path is used as given.
     */
    private String getFolderDisplayName(String server, String path) {
        String rtn;
        if (server != null && !server.isEmpty()) {
            if (path != null && !path.isEmpty()) {
                rtn = StringUtils.getUnwrappedString(server + ":" + path);
            } else {
                rtn = StringUtils.getUnwrappedString(server);
            }
        } else {
            rtn = StringUtils.getUnwrappedString(path);
        }
        return rtn;
    }

    /**
     * Fragment for Destination list tab.
     */
    public static class AddrFragment extends ListFragment {

        /**
         * Holds the context set by the host through setContext. The adapter instead uses the
         * activity's application context in onActivityCreated.
         */
        public Context context;

        public void setContext(Context context) {
            this.context = context;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Both list tabs share the same list layout; only their adapters and row layouts
            // differ.
            View view = inflater.inflate(R.layout.listview_history_detail, container, false);
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The adapter starts empty and is created only once the activity exists. Until then,
            // getListAdapter returns null, and setListData must not be called before this point.
            ArrayList<UiData> dataList = new ArrayList<UiData>();
            setListAdapter(new AddressAdapter(getActivity().getApplicationContext(), dataList));
        }

        /**
         * Replaces all rows. Position 0 is always an empty UiData that the adapter draws as the
         * separator, so data rows start at position 1.
         */
        public void setListData(List<UiData> dataList) {
            AddressAdapter adapter = (AddressAdapter) getListAdapter();
            adapter.clear();
            adapter.add(new UiData());
            adapter.addAll(dataList);
            adapter.notifyDataSetChanged();
        }

        /**
         * ArrayAdapter for destination list
         */
        public class AddressAdapter extends ArrayAdapter<UiData> {

            private LayoutInflater inflater;

            AddressAdapter(Context context, List<UiData> dataList) {
                super(context, 0, dataList);
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
    
            @Override
            public int getViewTypeCount() {
                // Two view types, separator and destination row, let ListView recycle each row
                // only into a row of the same layout.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                // Position 0 is type 1, the separator; every other position is type 0. This must
                // match the layout choice in getView, or recycled views would be of the wrong
                // layout.
                return position == 0 ? 1 : 0;
            }

            @Override
            public boolean isEnabled(int position) {
                // No row can be selected or clicked; the list is for display only.
                return false;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v;
                // The separator is inflated once and then reused as is; its UiData is never read.
                if (position == 0) {
                    v = (convertView == null)
                            ? inflater.inflate(R.layout.listview_row_hist_detail_separator, parent, false) : convertView;
                } else {
                    v = convertView;
                    UiData item = getItem(position);
                    if (convertView == null) {
                        v = inflater.inflate(R.layout.listview_row_hist_detail_destination, parent, false);
                    }

                    NoWordWrapTextView txtDest = (NoWordWrapTextView) v.findViewById(R.id.txt_dest);
                    NoWordWrapTextView txtAddress = (NoWordWrapTextView) v.findViewById(R.id.txt_address);
                    NoWordWrapTextView txtFeedback = (NoWordWrapTextView) v.findViewById(R.id.txt_feedback_address);
                    // A non-empty address uses the two-line form: the name in txtAddress and the
                    // address in txtFeedback. Otherwise the single txtDest line is shown. Each
                    // branch sets all three visibilities, so a recycled view never keeps the
                    // previous row's layout.
                    if (item.address != null && !item.address.isEmpty()) {
                        // two rows
                        txtDest.setVisibility(View.GONE);

                        txtAddress.setVisibility(View.VISIBLE);
                        txtAddress.setTextWithWrap(item.dest);

                        txtFeedback.setVisibility(View.VISIBLE);
                        txtFeedback.setTextWithWrap(item.address);
                    } else {
                        // one row
                        txtDest.setVisibility(View.VISIBLE);
                        txtDest.setTextWithWrap(item.dest);

                        txtAddress.setVisibility(View.GONE);
                        txtFeedback.setVisibility(View.GONE);
                    }

                    TextView txtDestKind = (TextView) v.findViewById(R.id.txt_destkind);
                    // The To/Cc/Bcc label is set directly; null for folder and manual folder rows.
                    txtDestKind.setText(item.destKind);

                    ImageView icon = (ImageView) v.findViewById(R.id.icon_service);
                    // An icon id of 0 hides the icon but keeps its space (INVISIBLE, not GONE), so
                    // texts stay aligned across rows. Only positive ids are loaded.
                    icon.setVisibility(item.iconId == 0 ? View.INVISIBLE : View.VISIBLE);
                    if (item.iconId > 0) {
                        icon.setImageDrawable(ImageResource.getImageDrawable(icon, getResources(), item.iconId));
                    }
                }
                return v;
            }
        }

        /**
         * Immutable-by-convention row data. The no-argument form is the separator placeholder,
         * with all fields null or 0.
         */
        public static class UiData {
            String dest;
            String address;
            String destKind;
            int iconId;

            UiData() {
            }

            UiData(String dest, String address, String destKind, int iconId) {
                this.dest = dest;
                this.address = address;
                this.destKind = destKind;
                this.iconId = iconId;
            }
        }
    }
        

    /**
     * Fragment for the [Settings] tab
     */
    public static class SettingFragment extends ListFragment {

        /**
         * Holds the context set by the host; the adapter is built from the activity's application
         * context instead.
         */
        public Context context;

        public void setContext(Context context) {
            this.context = context;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.listview_history_detail, container, false);
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ArrayList<UiData> dataList = new ArrayList<UiData>();
            // The adapter is created here, after the activity exists, so setListData relies on
            // this having run first.
            setListAdapter(new SettingAdapter(getActivity().getApplicationContext(), dataList));
        }

        public void setListData(List<UiData> dataList) {
            SettingAdapter adapter = (SettingAdapter) getListAdapter();
            adapter.clear();
            // Unlike the address tab, the separator is marked by an explicit DUMMY_SEPARATOR type,
            // because the settings adapter chooses the row layout from the type.
            adapter.add(new UiData(UiData.TYPE.DUMMY_SEPARATOR));
            adapter.addAll(dataList);
            adapter.notifyDataSetChanged();
        }

        /**
         * ArrayAdapter for setting parameters.
         */
        public class SettingAdapter extends ArrayAdapter<UiData> {

            /**
             * Pixels per density step. The value is used with setTranslationX, so a density level
             * of 3 moves the cursor 63 pixels, and a negative level moves it left.
             */
            private static final int DENSITY_NOTCHI_ADJUST = 21;

            private LayoutInflater inflater;

            SettingAdapter(Context context, List<UiData> dataList) {
                super(context, 0, dataList);
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            @Override
            public boolean isEnabled(int position) {
                return false;
            }
    
            @Override
            public int getViewTypeCount() {
                // One view type per TYPE constant, so adding a constant automatically raises the
                // count.
                return UiData.TYPE.values().length;
            }

            @Override
            public int getItemViewType(int position) {
                UiData item =getItem(position);
                // The type's ordinal is the view type, which stays below getViewTypeCount.
                // Reordering the enum changes the numbers but keeps recycling consistent.
                return (item == null) ? 0 : item.type.ordinal();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                UiData item = getItem(position);

                // A fresh view is inflated from the row type's layout. Recycled views have the
                // same view type and so the same layout, and they already had the RTL change
                // applied.
                if (convertView == null) {
                    v = inflater.inflate(item.type.layout, parent, false);
                    // change the order of elements if the device language is rtl.
                    LayoutUtil.changeRtlLayout(v.findViewById(R.id.txt_value));
                    // Rows without a txt_value or txt_value2 view hand changeRtlLayout a null
                    // view.
                    LayoutUtil.changeRtlLayout(v.findViewById(R.id.txt_value2));
                }

                // The separator has nothing to fill. Every other type has a caption.
                if (item.type != UiData.TYPE.DUMMY_SEPARATOR) {
                    TextView txtCaption = (TextView) v.findViewById(R.id.txt_caption);
                    txtCaption.setText(item.caption);

                    if (item.type == UiData.TYPE.DENSITY) {
                        ImageView cursor = (ImageView) v.findViewById(R.id.img_noch_cursor);
                        // For DENSITY, value is the density level, not a resource id; only the
                        // cursor position changes, and no value text is set.
                        cursor.setTranslationX(item.value * DENSITY_NOTCHI_ADJUST);
                    } else {
                        TextView tv1 = (TextView) v.findViewById(R.id.txt_value);
                        TextView tv2 = (TextView) v.findViewById(R.id.txt_value2);
                        ImageView icon = (ImageView) v.findViewById(R.id.icon_value);

                        // dynValue wins over the value resource. This is why free-text rows pass 0
                        // as value and "not set" rows pass a null dynValue.
                        String txtValue = item.dynValue;
                        if (txtValue == null) {
                            txtValue = getResources().getString(item.value);
                        }
                        if (tv1 instanceof NoWordWrapTextView) {
                            ((NoWordWrapTextView) tv1).setTextWithWrap(txtValue);
                        } else {
                            tv1.setText(txtValue);
                        }
                        // Layouts without an icon return null from findViewById, so the icon is
                        // only touched when it exists. An id of 0 keeps the space but hides the
                        // image.
                        if (icon != null) {
                            icon.setVisibility(item.iconId == 0 ? View.INVISIBLE : View.VISIBLE);
                            if (item.iconId > 0) {
                                icon.setImageDrawable(ImageResource.getImageDrawable(icon, getResources(), item.iconId));
                            }
                        }
                        if (tv2 != null) {
                            // The second value, used by DOUBLE_VALUE rows for the magnification
                            // auxiliary text, is hidden when null but still keeps its space.
                            tv2.setVisibility(item.value2 == null ? View.INVISIBLE : View.VISIBLE);
                            tv2.setText(item.value2);
                        }
                    }
                }

                return v;
            }
        }

        public static class UiData {

            /**
             * Each constant names the row layout for that kind of row. Its ordinal doubles as the
             * adapter's view type.
             */
            public enum TYPE {
                LARGE_ICON (R.layout.listview_row_hist_detail_setting_01),
                NO_ICON (R.layout.listview_row_hist_detail_setting_02),
                DENSITY (R.layout.listview_row_hist_detail_setting_03),
                SMALL_ICON (R.layout.listview_row_hist_detail_setting_04),
                DOUBLE_VALUE (R.layout.listview_row_hist_detail_setting_07),
                DUMMY_SEPARATOR (R.layout.listview_row_hist_detail_separator);

                final int layout;
                private TYPE(int layout) {
                    this.layout = layout;
                }
            }

            /**
             * Row kind, which selects the layout and the fill rules in getView.
             */
            TYPE type;
            int caption;
            /**
             * The string resource for the value text, the density level for DENSITY rows, or 0
             * when dynValue supplies the text.
             */
            int value;
            String value2;
            int iconId;
            /**
             * Free text shown in place of the value resource when non-null, such as a file name,
             * subject, body or custom size.
             */
            String dynValue;

            UiData(){
            }

            UiData(TYPE type) {
                this.type = type;
            }

            UiData(TYPE type, int caption, int value, String value2, int iconId, String dynValue) {
                this.type = type;
                this.caption = caption;
                this.value = value;
                this.value2 = value2;
                this.iconId = iconId;
                this.dynValue = dynValue;
            }
        }
    }

    
    /**
     * Get the Job Setting and Destination list of the specified one-touch Job
     */
    private class GetJobHistoryDetailCommand extends SmartAppCommand {

        /**
         * Runs the job history detail request with the ParamSet built in onCreateView. Completion
         * is reported through onExecuted or onAborted.
         */
        public GetJobHistoryDetailCommand(ParamSet params) {
            super(SmartAppCmdId.REQUEST_GET_JOBHISTORY_DETAILE, params);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onExecuted() {
            // The results must hold the setting map and the DestinationSetting under these two
            // keys. Both are cast unchecked and passed on without a null check.
            setJobHistoryDetail(
                (Map<String, Object>) getResults().get("HISTORY_JOB_SETTING"),
                (DestinationSetting) getResults().get("HISTORY_DEST_SETTING"));
        }

        @Override
        protected void onAborted() {
            // On abort, the command's results are forwarded as a message event from this
            // fragment's activity, so the message can be shown to the user. The lists are left
            // empty and the tab host is not enabled.
            getUIManager().sendUIEvent(new UIEvent(
                    OneTouchJobDetailFragment.this.getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, getResults()));

            // The progress overlay is hidden here too, so it does not stay over the empty tabs
            // after a failure.
            mProgress.setVisibility(View.GONE);
        }
    }
}
