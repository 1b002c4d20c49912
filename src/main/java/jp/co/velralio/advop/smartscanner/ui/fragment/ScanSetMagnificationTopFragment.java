/*
 * Drives the scan magnification screen. The user picks a numeric percentage by typing it on the
 * soft keyboard, stepping it with up/down buttons or tapping a preset row, or switches to a
 * fitting size or a custom size, both handled by other fragments. Every numeric change is written
 * to the shared ScanJobSettingDataHolder, clears its stored size and reports any resolution
 * adjustment through changeResoMessage. updateMagnificationInputArea, updateUpDownBtnArea and
 * setMagnificationData then redraw from the holder. Helper text under each percentage comes from
 * static tables chosen by machine width, paper-size region, supported sizes and key display style.
 */
package jp.co.velralio.advop.smartscanner.ui.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.InputFilterUtility;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppFragment;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIEventReceiver;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.MachineStatus;
import jp.co.velralio.advop.smartscanner.application.ScanConfigurationDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartscanner.application.resources.common.LongClickRepeatAdapter;
import jp.co.velralio.advop.smartscanner.application.resources.common.NumberEditor;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanBackKeyDetectableEditText;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.smartscanner.ui.util.ListViewOntouchListener;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.Magnification;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MagnificationSize;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxMinSupported;

/**
 * The only UI event it subscribes to through getActions is the magnification-parameter update; all
 * other state arrives through the application's holders.
 */
public class ScanSetMagnificationTopFragment extends SmartAppFragment {
	/**
	 * Compared with the configured magnification key display. Only this value selects the
	 * engineer-style wide North America table; every other value, null included, falls to the
	 * architecture-style one.
	 */
	public static final String MAGNIFICATION_KEY_DISPLAY_ENGINEER = "engineer"; //ワイド機/米仕向け用倍率キー：エンジニア
	/**
	 * Helper-text table for normal machines whose paper-size type is japan, with A3 but not A2
	 * support. Keys are whole percentages as parsed by Integer.valueOf, and each value holds zero,
	 * one or two string resource ids. getMagnificationAuxInfo shows a single id alone and joins
	 * two with three spaces, so an empty list shows nothing, just like a missing key.
	 */
	public static final Map<Integer, List<Integer>> MAGNIFICATION_AUX_TABLE_DOM;//国内仕向け補助情報テーブル
    static {
        // Filled in a local map and then published wrapped as unmodifiable, so callers cannot add
        // or remove keys; the Arrays.asList values are fixed-size as well.
        final Map<Integer, List<Integer>> table = new HashMap<Integer, List<Integer>>();
        table.put(115, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_b4_a3, R.string.txid_scan_f_mag_bt_fb_b5_a4));
        table.put(122, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a4_b4, R.string.txid_scan_f_mag_bt_fb_a5_b5));
        table.put(141, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a4_a3, R.string.txid_scan_f_mag_bt_fb_b5_b4));
        table.put(200, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a5_a3, R.string.txid_scan_f_mag_bt_fb_b6_b4));
        table.put(50, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a3_a5, R.string.txid_scan_f_mag_bt_fb_b4_b6));
        table.put(61, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a3_b5, R.string.txid_scan_f_mag_bt_fb_a4_b6));
        table.put(71, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a3_a4, R.string.txid_scan_f_mag_bt_fb_b4_b5));
        table.put(82, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_b4_a4, R.string.txid_scan_f_mag_bt_fb_b5_a5));
        table.put(87, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a3_b4, R.string.txid_scan_f_mag_bt_fb_a4_b5));
        table.put(400, new ArrayList<Integer>());
        table.put(25, new ArrayList<Integer>());
        table.put(93, new ArrayList<Integer>());
        MAGNIFICATION_AUX_TABLE_DOM = Collections.unmodifiableMap(table);
    }
    /**
     * Normal-machine table for north_america with A3 support. Only 50 and 200 carry text; the
     * other keys map to empty lists and so show nothing.
     */
    public static final Map<Integer, List<Integer>> MAGNIFICATION_AUX_TABLE_NA ; //  北米仕向け補助情報テーブル
    static {
        final Map<Integer, List<Integer>> table = new HashMap<Integer, List<Integer>>();
        table.put(50, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_dl_hl));
        table.put(65, new ArrayList<Integer>());
        table.put(73, new ArrayList<Integer>());
        table.put(78, new ArrayList<Integer>());
        table.put(85, new ArrayList<Integer>());
        table.put(121, new ArrayList<Integer>());
        table.put(129, new ArrayList<Integer>());
        table.put(155, new ArrayList<Integer>());
        table.put(200, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_hl_dl));
        MAGNIFICATION_AUX_TABLE_NA = Collections.unmodifiableMap(table);
    }
    /**
     * Normal-machine table used for any paper-size type other than japan and north_america when A3
     * is supported.
     */
    public static final Map<Integer, List<Integer>> MAGNIFICATION_AUX_TABLE_EU; // 欧州仕向け補助情報テーブル
    static {
    	final Map<Integer, List<Integer>> table = new HashMap<Integer, List<Integer>>();
        table.put(50, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a3_a5));
        table.put(65, new ArrayList<Integer>());
        table.put(71, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a3_a4, R.string.txid_scan_f_mag_bt_fb_a4_a5));
        table.put(75, new ArrayList<Integer>());
        table.put(82, Arrays.asList(R.string.txid_media_scn_f_set_magnification_b4j_a4));
        table.put(115, new ArrayList<Integer>());
        table.put(122, Arrays.asList(R.string.txid_media_scn_f_set_magnification_a4_b4j));
        table.put(141, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a4_a3, R.string.txid_scan_f_mag_bt_fb_a5_a4));
        table.put(200, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a5_a3));
        MAGNIFICATION_AUX_TABLE_EU = Collections.unmodifiableMap(table);
    }
    /**
     * Wide-machine table for every paper-size type except north_america. Keys are Double, and the
     * lookup boxes the result of Double.valueOf, so a match needs exact double equality. "141.4"
     * and "141.40" both find the 141.4 entry, while "141" becomes 141.0 and finds nothing.
     */
    public static final Map<Double, List<Integer>> MAGNIFICATION_AUX_TABLE_DOM_WIDE; // ワイド機国内仕向け補助情報テーブル
    static {
    	final Map<Double, List<Integer>> table = new HashMap<Double, List<Integer>>();
        table.put(141.4, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a4_a3, R.string.txid_scan_f_mag_bt_fb_a2_a1));
        table.put(200.0, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a4_a2, R.string.txid_scan_f_mag_bt_fb_a3_a1));
        table.put(282.8, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a4_a1, R.string.txid_scan_f_mag_bt_fb_a3_a0));
        table.put(400.0, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a4_a0));
        table.put(25.0, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a0_a4));
        table.put(35.4, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a1_a4, R.string.txid_scan_f_mag_bt_fb_a0_a3));
        table.put(50.0, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a2_a4, R.string.txid_scan_f_mag_bt_fb_a1_a3));
        table.put(70.7, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a3_a4, R.string.txid_scan_f_mag_bt_fb_a1_a2));
        MAGNIFICATION_AUX_TABLE_DOM_WIDE = Collections.unmodifiableMap(table);
    }
    /**
     * Wide North America table chosen when the key display equals
     * MAGNIFICATION_KEY_DISPLAY_ENGINEER. Its keys differ from the architecture table's (129.4
     * here against 133.3 there), so the same typed value can show text in one style and none in
     * the other.
     */
    public static final Map<Double, List<Integer>> MAGNIFICATION_AUX_TABLE_NA_ENG_WIDE; //ワイド機北米仕向け補助情報テーブル(エンジニア表記)
	static {
        final Map<Double, List<Integer>> table = new HashMap<Double, List<Integer>>();
        table.put(129.4, new ArrayList<Integer>());
        table.put(200.0, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_l_c));
        table.put(258.8, new ArrayList<Integer>());
        table.put(400.0, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_l_e));
        table.put(25.0, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_e_l));
        table.put(32.4, new ArrayList<Integer>());
        table.put(50.0, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_c_l));
        table.put(64.7, new ArrayList<Integer>());
        MAGNIFICATION_AUX_TABLE_NA_ENG_WIDE = Collections.unmodifiableMap(table);
    }
	/**
	 * Wide North America table for every key display other than the engineer one.
	 */
	public static final Map<Double, List<Integer>> MAGNIFICATION_AUX_TABLE_NA_ARC_WIDE; //ワイド機北米仕向け補助情報テーブル (アーキテクト表記)
    static {
    	final Map<Double, List<Integer>> table = new HashMap<Double, List<Integer>>();
        table.put(133.3, new ArrayList<Integer>());
        table.put(200.0, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_12x18_24x36));
        table.put(266.7, new ArrayList<Integer>());
        table.put(400.0, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_9x12_36x48));
        table.put(25.0, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_36x48_9x12));
        table.put(33.3, new ArrayList<Integer>());
        table.put(50.0, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_24x36_12x18));
        table.put(66.7, new ArrayList<Integer>());
        MAGNIFICATION_AUX_TABLE_NA_ARC_WIDE = Collections.unmodifiableMap(table);
    }

    /**
     * Normal-machine japan table used when neither A3 nor A2 is supported; only four percentages
     * carry text.
     */
    public static final Map<Integer, List<Integer>> MAGNIFICATION_AUX_TABLE_DOM_A4;//国内仕向け補助情報テーブル
    static {
        final Map<Integer, List<Integer>> table = new HashMap<Integer, List<Integer>>();
        table.put(50, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a4_a6));
        table.put(71, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a4_a5, R.string.txid_scan_f_mag_bt_fb_b5_b6));
        table.put(141, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a5_a4, R.string.txid_scan_f_mag_bt_fb_b6_b5));
        table.put(200, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a6_a4));
        MAGNIFICATION_AUX_TABLE_DOM_A4 = Collections.unmodifiableMap(table);
    }
    /**
     * Normal-machine japan table used whenever A2 is supported, because getMagnificationAuxInfo
     * tests the A2 flag before the A3 flag.
     */
    public static final Map<Integer, List<Integer>> MAGNIFICATION_AUX_TABLE_DOM_A2; //国内仕向け補助情報テーブル
    static {
        final Map<Integer, List<Integer>> table = new HashMap<Integer, List<Integer>>();
        table.put(50, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a2_a4, R.string.txid_scan_f_mag_bt_fb_a3_a5));
        table.put(61, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a2_b4, R.string.txid_scan_f_mag_bt_fb_a3_b5));
        table.put(71, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a2_a3, R.string.txid_scan_f_mag_bt_fb_a3_a4));
        table.put(82, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_b3_a3, R.string.txid_scan_f_mag_bt_fb_b4_a4));
        table.put(87, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a2_b3, R.string.txid_scan_f_mag_bt_fb_a3_b4));
        table.put(115, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_b3_a2, R.string.txid_scan_f_mag_bt_fb_b4_a3));
        table.put(122, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a3_b3, R.string.txid_scan_f_mag_bt_fb_a4_b4));
        table.put(141, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a3_a2, R.string.txid_scan_f_mag_bt_fb_a4_a3));
        table.put(200, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a4_a2, R.string.txid_scan_f_mag_bt_fb_a5_a3));
        MAGNIFICATION_AUX_TABLE_DOM_A2 = Collections.unmodifiableMap(table);
    }
    /**
     * Left empty, so a north_america normal machine without A3 support gets no helper text for any
     * percentage.
     */
    public static final Map<Integer, List<Integer>> MAGNIFICATION_AUX_TABLE_NA_A4;// 北米仕向け補助情報テーブル
    static {
        final Map<Integer, List<Integer>> table = new HashMap<Integer, List<Integer>>();
        MAGNIFICATION_AUX_TABLE_NA_A4 = Collections.unmodifiableMap(table);
    }
    /**
     * Table for normal machines without A3 support in any region other than japan and
     * north_america; its entries match MAGNIFICATION_AUX_TABLE_DOM_A4 one for one.
     */
    public static final Map<Integer, List<Integer>> MAGNIFICATION_AUX_TABLE_EU_A4; // 欧州仕向け補助情報テーブル
    static {
        final Map<Integer, List<Integer>> table = new HashMap<Integer, List<Integer>>();
        table.put(50, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a4_a6));
        table.put(71, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a4_a5, R.string.txid_scan_f_mag_bt_fb_b5_b6));
        table.put(141, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a5_a4, R.string.txid_scan_f_mag_bt_fb_b6_b5));
        table.put(200, Arrays.asList(R.string.txid_scan_f_mag_bt_fb_a6_a4));
        MAGNIFICATION_AUX_TABLE_EU_A4 = Collections.unmodifiableMap(table);
    }

	/**
	 * Holds the same percentage keys as MAGNIFICATION_AUX_TABLE_DOM, each paired with the
	 * txid_scan_f_mag_box_ id whose suffix matches the txid_scan_f_mag_bt_ id there.
	 */
	public static final Map<Integer, List<Integer>> MAGNIFICATION_AUX_TABLE_DOM_FEED_BOX;//国内仕向け補助情報テーブル
    static {
        final Map<Integer, List<Integer>> mag_tbl_dom_f_box = new HashMap<Integer, List<Integer>>();
        mag_tbl_dom_f_box.put(115, Arrays.asList(R.string.txid_scan_f_mag_box_fb_b4_a3, R.string.txid_scan_f_mag_box_fb_b5_a4));
        mag_tbl_dom_f_box.put(122, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a4_b4, R.string.txid_scan_f_mag_box_fb_a5_b5));
        mag_tbl_dom_f_box.put(141, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a4_a3, R.string.txid_scan_f_mag_box_fb_b5_b4));
        mag_tbl_dom_f_box.put(200, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a5_a3, R.string.txid_scan_f_mag_box_fb_b6_b4));
        mag_tbl_dom_f_box.put(50, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a3_a5, R.string.txid_scan_f_mag_box_fb_b4_b6));
        mag_tbl_dom_f_box.put(61, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a3_b5, R.string.txid_scan_f_mag_box_fb_a4_b6));
        mag_tbl_dom_f_box.put(71, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a3_a4, R.string.txid_scan_f_mag_box_fb_b4_b5));
        mag_tbl_dom_f_box.put(82, Arrays.asList(R.string.txid_scan_f_mag_box_fb_b4_a4, R.string.txid_scan_f_mag_box_fb_b5_a5));
        mag_tbl_dom_f_box.put(87, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a3_b4, R.string.txid_scan_f_mag_box_fb_a4_b5));
        mag_tbl_dom_f_box.put(400, new ArrayList<Integer>());
        mag_tbl_dom_f_box.put(25, new ArrayList<Integer>());
        mag_tbl_dom_f_box.put(93, new ArrayList<Integer>());
        MAGNIFICATION_AUX_TABLE_DOM_FEED_BOX = Collections.unmodifiableMap(mag_tbl_dom_f_box);
    }
    /**
     * Same keys as MAGNIFICATION_AUX_TABLE_NA, with box-named ids at 50 and 200 and empty lists
     * elsewhere.
     */
    public static final Map<Integer, List<Integer>> MAGNIFICATION_AUX_TABLE_NA_FEED_BOX ; //  北米仕向け補助情報テーブル
    static {
        final Map<Integer, List<Integer>> mag_tbl_na_f_box = new HashMap<Integer, List<Integer>>();
        mag_tbl_na_f_box.put(50, Arrays.asList(R.string.txid_scan_f_mag_box_fb_dl_hl));
        mag_tbl_na_f_box.put(65, new ArrayList<Integer>());
        mag_tbl_na_f_box.put(73, new ArrayList<Integer>());
        mag_tbl_na_f_box.put(78, new ArrayList<Integer>());
        mag_tbl_na_f_box.put(85, new ArrayList<Integer>());
        mag_tbl_na_f_box.put(121, new ArrayList<Integer>());
        mag_tbl_na_f_box.put(129, new ArrayList<Integer>());
        mag_tbl_na_f_box.put(155, new ArrayList<Integer>());
        mag_tbl_na_f_box.put(200, Arrays.asList(R.string.txid_scan_f_mag_box_fb_hl_dl));
        MAGNIFICATION_AUX_TABLE_NA_FEED_BOX = Collections.unmodifiableMap(mag_tbl_na_f_box);
    }
    /**
     * Same keys as MAGNIFICATION_AUX_TABLE_EU; the entries at 82 and 122 use the very same ids as
     * that table.
     */
    public static final Map<Integer, List<Integer>> MAGNIFICATION_AUX_TABLE_EU_FEED_BOX; // 欧州仕向け補助情報テーブル
    static {
        final Map<Integer, List<Integer>> mag_tbl_eu_f_box = new HashMap<Integer, List<Integer>>();
        mag_tbl_eu_f_box.put(50, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a3_a5));
        mag_tbl_eu_f_box.put(65, new ArrayList<Integer>());
        mag_tbl_eu_f_box.put(71, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a3_a4, R.string.txid_scan_f_mag_box_fb_a4_a5));
        mag_tbl_eu_f_box.put(75, new ArrayList<Integer>());
        mag_tbl_eu_f_box.put(82, Arrays.asList(R.string.txid_media_scn_f_set_magnification_b4j_a4));
        mag_tbl_eu_f_box.put(115, new ArrayList<Integer>());
        mag_tbl_eu_f_box.put(122, Arrays.asList(R.string.txid_media_scn_f_set_magnification_a4_b4j));
        mag_tbl_eu_f_box.put(141, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a4_a3, R.string.txid_scan_f_mag_box_fb_a5_a4));
        mag_tbl_eu_f_box.put(200, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a5_a3));
        MAGNIFICATION_AUX_TABLE_EU_FEED_BOX = Collections.unmodifiableMap(mag_tbl_eu_f_box);
    }
    /**
     * Same Double keys as MAGNIFICATION_AUX_TABLE_DOM_WIDE and, like it, keyed by exact double
     * values.
     */
    public static final Map<Double, List<Integer>> MAGNIFICATION_AUX_TABLE_DOM_FEED_BOX_WIDE; // ワイド機国内仕向け補助情報テーブル
    static {
        final Map<Double, List<Integer>> table = new HashMap<Double, List<Integer>>();
        table.put(141.4, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a4_a3, R.string.txid_scan_f_mag_box_fb_a2_a1));
        table.put(200.0, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a4_a2, R.string.txid_scan_f_mag_box_fb_a3_a1));
        table.put(282.8, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a4_a1, R.string.txid_scan_f_mag_box_fb_a3_a0));
        table.put(400.0, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a4_a0));
        table.put(25.0, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a0_a4));
        table.put(35.4, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a1_a4, R.string.txid_scan_f_mag_box_fb_a0_a3));
        table.put(50.0, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a2_a4, R.string.txid_scan_f_mag_box_fb_a1_a3));
        table.put(70.7, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a3_a4, R.string.txid_scan_f_mag_box_fb_a1_a2));
        MAGNIFICATION_AUX_TABLE_DOM_FEED_BOX_WIDE = Collections.unmodifiableMap(table);
    }
    /**
     * Same Double keys as MAGNIFICATION_AUX_TABLE_NA_ENG_WIDE, with box-named ids where that table
     * has text.
     */
    public static final Map<Double, List<Integer>> MAGNIFICATION_AUX_TABLE_NA_FEED_BOX_ENG_WIDE; //ワイド機北米仕向け補助情報テーブル(エンジニア表記)
	static {
        final Map<Double, List<Integer>> mag_tbl_na_eng_f_box_wide = new HashMap<Double, List<Integer>>();
        mag_tbl_na_eng_f_box_wide.put(129.4, new ArrayList<Integer>());
        mag_tbl_na_eng_f_box_wide.put(200.0, Arrays.asList(R.string.txid_scan_f_mag_box_fb_l_c));
        mag_tbl_na_eng_f_box_wide.put(258.8, new ArrayList<Integer>());
        mag_tbl_na_eng_f_box_wide.put(400.0, Arrays.asList(R.string.txid_scan_f_mag_box_fb_l_e));
        mag_tbl_na_eng_f_box_wide.put(25.0, Arrays.asList(R.string.txid_scan_f_mag_box_fb_e_l));
        mag_tbl_na_eng_f_box_wide.put(32.4, new ArrayList<Integer>());
        mag_tbl_na_eng_f_box_wide.put(50.0, Arrays.asList(R.string.txid_scan_f_mag_box_fb_c_l));
        mag_tbl_na_eng_f_box_wide.put(64.7, new ArrayList<Integer>());
        MAGNIFICATION_AUX_TABLE_NA_FEED_BOX_ENG_WIDE = Collections.unmodifiableMap(mag_tbl_na_eng_f_box_wide);
    }
	/**
	 * Same Double keys as MAGNIFICATION_AUX_TABLE_NA_ARC_WIDE, with box-named ids where that table
	 * has text.
	 */
	public static final Map<Double, List<Integer>> MAGNIFICATION_AUX_TABLE_NA_FEED_BOX_ARC_WIDE; //ワイド機北米仕向け補助情報テーブル (アーキテクト表記)
    static {
    	final Map<Double, List<Integer>> mag_tbl_na_arc_f_box_wide = new HashMap<Double, List<Integer>>();
        mag_tbl_na_arc_f_box_wide.put(133.3, new ArrayList<Integer>());
        mag_tbl_na_arc_f_box_wide.put(200.0, Arrays.asList(R.string.txid_scan_f_mag_box_fb_12x18_24x36));
        mag_tbl_na_arc_f_box_wide.put(266.7, new ArrayList<Integer>());
        mag_tbl_na_arc_f_box_wide.put(400.0, Arrays.asList(R.string.txid_scan_f_mag_box_fb_9x12_36x48));
        mag_tbl_na_arc_f_box_wide.put(25.0, Arrays.asList(R.string.txid_scan_f_mag_box_fb_36x48_9x12));
        mag_tbl_na_arc_f_box_wide.put(33.3, new ArrayList<Integer>());
        mag_tbl_na_arc_f_box_wide.put(50.0, Arrays.asList(R.string.txid_scan_f_mag_box_fb_24x36_12x18));
        mag_tbl_na_arc_f_box_wide.put(66.7, new ArrayList<Integer>());
        MAGNIFICATION_AUX_TABLE_NA_FEED_BOX_ARC_WIDE = Collections.unmodifiableMap(mag_tbl_na_arc_f_box_wide);
    }

    /**
     * Same keys as MAGNIFICATION_AUX_TABLE_DOM_A4.
     */
    public static final Map<Integer, List<Integer>> MAGNIFICATION_AUX_TABLE_DOM_FEED_BOX_A4;//国内仕向け補助情報テーブル
    static {
        final Map<Integer, List<Integer>> mag_tbl_dom_f_box_a4 = new HashMap<Integer, List<Integer>>();
        mag_tbl_dom_f_box_a4.put(50, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a4_a6));
        mag_tbl_dom_f_box_a4.put(71, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a4_a5, R.string.txid_scan_f_mag_box_fb_b5_b6));
        mag_tbl_dom_f_box_a4.put(141, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a5_a4, R.string.txid_scan_f_mag_box_fb_b6_b5));
        mag_tbl_dom_f_box_a4.put(200, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a6_a4));
        MAGNIFICATION_AUX_TABLE_DOM_FEED_BOX_A4 = Collections.unmodifiableMap(mag_tbl_dom_f_box_a4);
    }
    /**
     * Same keys as MAGNIFICATION_AUX_TABLE_DOM_A2, each with two box-named ids.
     */
    public static final Map<Integer, List<Integer>> MAGNIFICATION_AUX_TABLE_DOM_FEED_BOX_A2; //国内仕向け補助情報テーブル
    static {
        final Map<Integer, List<Integer>> mag_tbl_dom_f_box_a2 = new HashMap<Integer, List<Integer>>();
        mag_tbl_dom_f_box_a2.put(50, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a2_a4, R.string.txid_scan_f_mag_box_fb_a3_a5));
        mag_tbl_dom_f_box_a2.put(61, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a2_b4, R.string.txid_scan_f_mag_box_fb_a3_b5));
        mag_tbl_dom_f_box_a2.put(71, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a2_a3, R.string.txid_scan_f_mag_box_fb_a3_a4));
        mag_tbl_dom_f_box_a2.put(82, Arrays.asList(R.string.txid_scan_f_mag_box_fb_b3_a3, R.string.txid_scan_f_mag_box_fb_b4_a4));
        mag_tbl_dom_f_box_a2.put(87, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a2_b3, R.string.txid_scan_f_mag_box_fb_a3_b4));
        mag_tbl_dom_f_box_a2.put(115, Arrays.asList(R.string.txid_scan_f_mag_box_fb_b3_a2, R.string.txid_scan_f_mag_box_fb_b4_a3));
        mag_tbl_dom_f_box_a2.put(122, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a3_b3, R.string.txid_scan_f_mag_box_fb_a4_b4));
        mag_tbl_dom_f_box_a2.put(141, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a3_a2, R.string.txid_scan_f_mag_box_fb_a4_a3));
        mag_tbl_dom_f_box_a2.put(200, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a4_a2, R.string.txid_scan_f_mag_box_fb_a5_a3));
        MAGNIFICATION_AUX_TABLE_DOM_FEED_BOX_A2 = Collections.unmodifiableMap(mag_tbl_dom_f_box_a2);
    }
    /**
     * Empty, like MAGNIFICATION_AUX_TABLE_NA_A4.
     */
    public static final Map<Integer, List<Integer>> MAGNIFICATION_AUX_TABLE_NA_FEED_BOX_A4;// 北米仕向け補助情報テーブル
    static {
        final Map<Integer, List<Integer>> mag_tbl_na_f_box_a4 = new HashMap<Integer, List<Integer>>();
        MAGNIFICATION_AUX_TABLE_NA_FEED_BOX_A4 = Collections.unmodifiableMap(mag_tbl_na_f_box_a4);
    }
    /**
     * Same keys and ids as MAGNIFICATION_AUX_TABLE_DOM_FEED_BOX_A4.
     */
    public static final Map<Integer, List<Integer>> MAGNIFICATION_AUX_TABLE_EU_FEED_BOX_A4; // 欧州仕向け補助情報テーブル
    static {
        final Map<Integer, List<Integer>> mag_tbl_eu_f_box_a4 = new HashMap<Integer, List<Integer>>();
        mag_tbl_eu_f_box_a4.put(50, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a4_a6));
        mag_tbl_eu_f_box_a4.put(71, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a4_a5, R.string.txid_scan_f_mag_box_fb_b5_b6));
        mag_tbl_eu_f_box_a4.put(141, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a5_a4, R.string.txid_scan_f_mag_box_fb_b6_b5));
        mag_tbl_eu_f_box_a4.put(200, Arrays.asList(R.string.txid_scan_f_mag_box_fb_a6_a4));
        MAGNIFICATION_AUX_TABLE_EU_FEED_BOX_A4 = Collections.unmodifiableMap(mag_tbl_eu_f_box_a4);
    }
    /**
     * getMagnificationAuxInfo compares only against MAGNIFICATION_KEY_DISPLAY_ENGINEER, so this
     * value reaches the architecture table through the else branch like any other non-engineer
     * value.
     */
    public static final String MAGNIFICATION_KEY_DISPLAY_ARCHITECTURE = "architecture"; //ワイド機/米仕向け用倍率キー：アーキテクト

    /**
     * Shared job settings taken from the application in onCreateView. Every magnification change
     * is written here and every redraw reads back from it, so it is the single source of the
     * current selection.
     */
    private ScanJobSettingDataHolder mScanJobSettingDataHolder;
    /**
     * Supplies the paper-size type for choosing a helper-text table and the display length unit
     * for custom-size text.
     */
    private MachineStatus mMachineStatus;
    /**
     * Shows the committed percentage. Its text is also the working value read by the up/down
     * buttons, by updateUpDownBtnArea and by the row highlight in getView, so it must stay in step
     * with the holder.
     */
    private TextView mSelectMagnification;
    private TextView mAux;
    private TextView mFittingMagnification;
	private RelativeLayout  mLayoutMagnification;
	/**
	 * Editable field that takes the place of mSelectMagnification while the soft keyboard is open;
	 * it is emptied and hidden again when the entry is confirmed.
	 */
	private ScanBackKeyDetectableEditText mInputMagnification;
	private TextView mUnit;
	private TextView mOriginalMagnification;
    private ScanConfigurationDataHolder mScanConfigurationDataHolder;
	private FrameLayout mBtnUp;
	private FrameLayout mBtnDown;
	private ScanSettingAdapter mAdapter;
	private ListView mListView;
	private TextView mMagnificationLimit;
    /**
     * Default magnification string from the job settings. It is used whenever mSelectMagnification
     * is empty and is always shown as the first numeric row.
     */
    private String mDefValue;

    /**
     * Backing list handed to ScanSettingAdapter; the adapter's clear and add calls in
     * setMagnificationData act on it.
     */
    private final List<UiData> mUiDataList = new ArrayList<UiData>();

/***************ワイド機追加一式*******************/
    private final int LONG_COUNTER = 10;
    /**
     * LONG_COUNTER (10) is the jump size for the whole-number buttons once a long press has
     * repeated; LONG_COUNTER_DECIMAL (1) is the jump for the wide machine's 0.1 buttons.
     */
    private final int LONG_COUNTER_DECIMAL = 1;
    /**
     * Exist only in the wide layout and stay null on a normal machine, which is why every use of
     * them sits behind an isWideMachine check.
     */
    private FrameLayout mBtnUpDecimal;
    private FrameLayout mBtnDownDecimal;

    /**
     * コンストラクタ。
     */
    public ScanSetMagnificationTopFragment() {
    }

    /**
     * Passes an empty argument bundle; the screen reads all of its state from the application's
     * holders instead.
     */
    public static Fragment newInstance() {
        Fragment fragment = new ScanSetMagnificationTopFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the screen and wires its handlers. The job-setting holder is read before inflating
     * because isWideMachine picks both the layout and the input filters. The first redraw runs
     * only after every view and listener is in place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = null;
        InputFilter[] filters = null;

    	// The cast assumes the activity's application is a SmartScanApplication whose job-setting
    	// holder is a ScanJobSettingDataHolder; anything else throws ClassCastException here.
    	mScanJobSettingDataHolder = (ScanJobSettingDataHolder) ((SmartScanApplication) getActivity().getApplication()).getJobSettingHolder();

    	// Wide machines get a layout with extra 0.1 up/down buttons and a five-character decimal
    	// filter (e.g. 141.4). Normal machines allow three digits only (e.g. 400). Whichever array
    	// is built is set on both the display and the input field.
    	if(mScanJobSettingDataHolder.isWideMachine()) { //ワイド仕様
            rootView = inflater.inflate(R.layout.fragment_magnification_top_wide, container, false);
        /****  ワイド機専用処理*******/
            mBtnUpDecimal  = (FrameLayout) rootView.findViewById(R.id.btn_up_decimal1);
            mBtnUpDecimal.setOnClickListener(mUpDownOnClickListener);
            // bless attaches LongClickRepeatAdapter behaviour to the button; the click listener
            // reads that class's long-click count and reset flag to choose between a small step
            // and a jump.
            LongClickRepeatAdapter.bless(mBtnUpDecimal);
            mBtnDownDecimal  = (FrameLayout) rootView.findViewById(R.id.btn_down_decimal1);
            mBtnDownDecimal.setOnClickListener(mUpDownOnClickListener);
            LongClickRepeatAdapter.bless(mBtnDownDecimal);
        /***************************/
            filters = new InputFilter[]{
                    new InputFilter.LengthFilter(5),
                    new InputFilterUtility.DecimalNumberFilter(5)
            };
        } else { //通常機仕様
            rootView = inflater.inflate(R.layout.fragment_magnification_top, container, false);
            filters = new InputFilter[]{
                    new InputFilter.LengthFilter(3),
                    new InputFilterUtility.NumberFilter()
            };
        }

        // Read once per view creation, so a later change to the holder's default is not seen until
        // the view is rebuilt.
        mDefValue = mScanJobSettingDataHolder.getFctMagnificationValue();

		mScanConfigurationDataHolder = (ScanConfigurationDataHolder) ((SmartScanApplication) getActivity().getApplication()).getConfigurationDataHolder();
		// Machine status is kept and queried on every helper-text lookup and custom-size redraw,
		// so region and unit are read fresh each time rather than cached.
		mMachineStatus = (MachineStatus)((SmartScanApplication) getActivity().getApplication()).getMachineStatus();

        mListView =(ListView) rootView.findViewById(R.id.listview_1row);

		 // The footer gives the ListView one more position than the adapter has rows; the item
		 // click handler's count check keeps footer taps away from getItem.
		 View footer = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.listview_footer_34,null, false);
		 mListView.addFooterView(footer);

		mFittingMagnification = (TextView) rootView.findViewById(R.id.txt_fitting_magnification);
		mOriginalMagnification = (TextView) rootView.findViewById(R.id.txt_original_magnification);
        mAux = (TextView) rootView.findViewById(R.id.txt_aux_magnification);
		mUnit = (TextView) rootView.findViewById(R.id.txt_unit);
        mSelectMagnification = (TextView) rootView.findViewById(R.id.txt_select_magnification);
        mSelectMagnification.setFilters(filters);
		mInputMagnification = (ScanBackKeyDetectableEditText)rootView.findViewById(R.id.txt_input_magnification);
		// The edit field is given the same supported max, min and step that updateUpDownBtnArea
		// and the up/down buttons use for clamping.
		mInputMagnification.setMaxMin(new MaxMinSupported(
                mScanJobSettingDataHolder.getSupportedMagnification().getMaxValue(),
                mScanJobSettingDataHolder.getSupportedMagnification().getMinValue(),
                mScanJobSettingDataHolder.getSupportedMagnification().getStep()));
		mInputMagnification.setFilters(filters);
        mInputMagnification.setIsWide(mScanJobSettingDataHolder.isWideMachine());
        // The adapter wraps mUiDataList, which is still empty here; rows arrive later through
        // setMagnificationData.
        mAdapter = new ScanSettingAdapter(getActivity().getApplicationContext(), mUiDataList);
        mListView.setAdapter(mAdapter);
		// Limit hint shown only while keyboard entry is open: the area click handler shows it, and
		// confirming or onDestroyView hides it.
		mMagnificationLimit = (TextView) rootView.findViewById(R.id.txt_magnification_limit);
		final ListViewOntouchListener mListViewOntouchListener = new ListViewOntouchListener();
		TextView textTitle = (TextView) rootView.findViewById(R.id.txt_title);
        textTitle.setText(R.string.txid_scan_t_set_magnification_title);

        final RelativeLayout backArea = (RelativeLayout) rootView.findViewById(R.id.btn_back);
        backArea.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View v) {
                // Touch is turned off first so a second tap cannot send the close events twice.
                // The job-setting update is sent before the close event.
                if (getUIManager() != null && getUIManager().isTouchable()) {
                	getUIManager().setTouchable(false);
                	Buzzer.play(0);
                	getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_UPDATE_JOB_SETTING, null));
                	ParamSet param = new ParamSet();
                	param.put("FRAGMENT", ScanSetMagnificationTopFragment.this);
                	param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_OUT);
                	getUIManager().sendUIEvent(
                            new UIEvent(getActivity(), UIEventId.UIEVENT_CLOSE_SCREEN, param));
                	// The adjusted-message check is sent last, after the close request has already
                	// been issued.
                	getUIManager().sendUIEvent(new UIEvent(getActivity(), ScanUIEventId.UIEVENT_CHECK_ADJUSTED_MSG, new ParamSet()));
                }
            }
        });

    	mBtnUp = (FrameLayout) rootView.findViewById(R.id.btn_up);
    	mBtnUp.setOnClickListener(mUpDownOnClickListener);
        LongClickRepeatAdapter.bless(mBtnUp);

    	mBtnDown = (FrameLayout) rootView.findViewById(R.id.btn_down);
    	mBtnDown.setOnClickListener(mUpDownOnClickListener);
        LongClickRepeatAdapter.bless(mBtnDown);

		// Confirms typed input. Only the IME done action without a key event, or an Enter key
		// event, gets past the first check; any other action returns false untouched.
		mInputMagnification.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (!((event == null && actionId == EditorInfo.IME_ACTION_DONE)
                        || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Postpone the process if no return key is pressed.
                    return false;
                }
    			getUIManager().closeSkb();
    			// Called before the copy, so whatever the field does to its own text here is what
    			// becomes the selected magnification.
    			mInputMagnification.setMagLimitValue();
        		mSelectMagnification.setText(mInputMagnification.getText());
                // The input is cleared and hidden so the next tap on the area starts again from
                // mSelectMagnification.
                textView.setText("");
                textView.setVisibility(View.GONE);
                changeResoMessage(mScanJobSettingDataHolder.setMagnification(new Magnification(mSelectMagnification.getText().toString())));
                // Clearing the size matters for the custom-size row, whose highlight in getView
                // depends only on the stored size's edges; the fitting row loses its highlight
                // already because the value is no longer fitting.
                mScanJobSettingDataHolder.setMagnificationSize(null);
                setMagnificationData();
                updateMagnificationInputArea();
                updateUpDownBtnArea();
                mMagnificationLimit.setVisibility(View.GONE);
            	// Returns false even after handling, so the editor's default processing of the
            	// action still runs.
            	return false;
            }
        });

    	mLayoutMagnification = (RelativeLayout) rootView.findViewById(R.id.input_magnification);
        mLayoutMagnification.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The buzzer sounds on every tap, but the edit field opens only when the
                        // soft keyboard is not already open.
                        Buzzer.play(0);
                    	if (getUIManager() != null && !getUIManager().isOpenSkb() ) {
                    		mSelectMagnification.setVisibility(View.GONE);
                    		mAux.setVisibility(View.GONE);
			 	            mFittingMagnification.setVisibility(View.GONE);
			 	            mUnit.setVisibility(View.GONE);
			 	            mOriginalMagnification.setVisibility(View.GONE);
                    		// An empty display, for example after the update event cleared it
                    		// while fitting was chosen, falls back to the default value.
                    		if(mSelectMagnification.getText().length() == 0){
                    			mSelectMagnification.setText(mDefValue);
                    		}
                            // The shown value is committed as the magnification before any typing,
                            // so opening the field alone already replaces a fitting or custom-size
                            // choice with a number.
                            changeResoMessage(mScanJobSettingDataHolder.setMagnification(new Magnification(mSelectMagnification.getText().toString())));
                            mScanJobSettingDataHolder.setMagnificationSize(null);
                    		mInputMagnification.setText(mSelectMagnification.getText());
                            mInputMagnification.setVisibility(View.VISIBLE);

             				getUIManager().openSkb(mInputMagnification,mLayoutMagnification, Integer.valueOf(3));
             				// All text is selected so the first key typed replaces the value
             				// instead of appending to it.
             				mInputMagnification.selectAll();
                    		mMagnificationLimit.setVisibility(View.VISIBLE);
                    	}


                    }
                }
            );

        // Order matters. updateMagnificationInputArea writes the holder's numeric value into
        // mSelectMagnification, which updateUpDownBtnArea then parses and getView compares
        // against. When the value is fitting nothing is written, and the buttons follow whatever
        // text the view already holds.
        updateMagnificationInputArea();
        updateUpDownBtnArea();
    	setMagnificationData();

    	// Handed to the list's touch listener so it can trigger a redraw of every row.
    	final Runnable runnable = new Runnable() {
			public void run() {
				 mAdapter.notifyDataSetChanged();
			}
		};

		if (mListViewOntouchListener != null) {
			mListViewOntouchListener.setRunnable(runnable);
			mListView.setOnTouchListener(mListViewOntouchListener);
		}

		 mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		            // position is compared with the adapter count because the footer occupies the
		            // position just past the last row.
		            if (mAdapter.getCount() > position) {
		            	UiData data = mAdapter.getItem(position);
		            	ParamSet param = new ParamSet();
		            	// The custom-size row skips the sound here and plays it only after its
		            	// touch check passes, so a blocked tap stays silent.
		            	if (data.getClass() != OriginalUiData.class) {
                            Buzzer.play(0);
                        }
		            	// Fitting opens a new size-selection screen without blocking touch; the
		            	// holder is left unchanged here.
		            	if (data.getClass() == FittingUiData.class) { //定型倍率クリック
		            		param.put("FRAGMENT", ScanSetMagnificationSizeFragment.newInstance());
		            		param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_SLIDE_IN);
		            		getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_BASE_SETTING, param));
			            } else if (data.getClass() == MagnificationUiData.class) { // 倍率設定クリック
			            	// The value comes from the tapped row's title text, which getView set
			            	// from data.magnification, so both hold the same string.
			            	TextView title = (TextView) view.findViewById(R.id.list01_title);
			            	mSelectMagnification.setText(title.getText());
                            changeResoMessage(mScanJobSettingDataHolder.setMagnification(new Magnification(title.getText().toString())));
                            mScanJobSettingDataHolder.setMagnificationSize(null);
			            	updateMagnificationInputArea();
			            	updateUpDownBtnArea();
			            } else if (data.getClass() == OriginalUiData.class)  {   // ｶｽﾀﾑｻｲｽﾞｸﾘｯｸ
			            	if (getUIManager() == null || !getUIManager().isTouchable()) {
			            		return;
		                	}
	                		// Touch is blocked before the popup opens so a double tap cannot open
	                		// it twice.
	                		getUIManager().setTouchable(false);
                            Buzzer.play(0);
			            	param.put("FRAGMENT", ScanSetMagnificationSizeInputFragment.newInstance());
			            	// Custom size is entered in a popup over this screen, unlike the
			            	// fitting row's slide-in screen.
			            	param.put("FRAGMENT_ANIMATION", UIEventId.FragmentAnimation.ANIMATION_POPUP_OPEN);
            				getUIManager().sendUIEvent(new UIEvent(getActivity(), UIEventId.UIEVENT_SHOW_POPUPWINDOW, param));
			            }
		            	// Redraws every row so the selection marks follow the new state.
		            	mAdapter.notifyDataSetChanged();
		            }
		        }
		 });

		registBackkey(backArea);  //backkey リスナ登録
        return rootView;
    }

    /** 倍率入力エリア更新*/
	private void updateMagnificationInputArea() {
		// Redraws the value area from the holder in one of three ways. A value other than fitting
		// is shown as a number with its helper text and unit. Fitting with a stored size shows
		// either that size's custom edges or mFittingMagnification. Fitting with no stored size
		// matches no branch and leaves every view as it was.
		String magnification = String.valueOf(mScanJobSettingDataHolder.getMagnification().getValue());

		if (!"fitting".equals(magnification)) { //倍率数値
            mSelectMagnification.setText(String.valueOf(mScanJobSettingDataHolder.getMagnification().getValue()));
            // The helper text is looked up from the text just written, so it follows the same
            // string the list rows compare against.
            mAux.setText(getMagnificationAuxInfo(mSelectMagnification.getText().toString()));
            mAux.setVisibility(View.VISIBLE);
            mFittingMagnification.setVisibility(View.GONE);
	    	mOriginalMagnification.setVisibility(View.GONE);
	    	mSelectMagnification.setVisibility(View.VISIBLE);
			mUnit.setVisibility(View.VISIBLE);
		} else if (mScanJobSettingDataHolder.getMagnificationSize() != null) { // 定型
			if (mScanJobSettingDataHolder.getMagnificationSize().getCustomShortEdge() != null
					&& mScanJobSettingDataHolder.getMagnificationSize().getCustomLongEdge() != null) { // ｶｽﾀﾑｻｲｽﾞ
		    	mFittingMagnification.setVisibility(View.GONE);
		    	mSelectMagnification.setVisibility(View.GONE);
	            mAux.setVisibility(View.GONE);

	            String xRange = null;
	            String yRange = null;
	            // Edges are converted to inches with two decimals only when the unit is exactly
	            // "inch"; any other unit, null included, goes through roundUp with one decimal.
	            String displayLengthUnit = mMachineStatus.getDisplayLengthUnit();
	            if (displayLengthUnit != null && displayLengthUnit.equals("inch")) {
	            	xRange = NumberEditor.convertMM2INCH(mScanJobSettingDataHolder.getMagnificationSize().getCustomShortEdge().getShortEdge(), 2);
	            	yRange = NumberEditor.convertMM2INCH(mScanJobSettingDataHolder.getMagnificationSize().getCustomLongEdge().getLongEdge(), 2);
	            } else {
	            	xRange = NumberEditor.roundUp(mScanJobSettingDataHolder.getMagnificationSize().getCustomShortEdge().getShortEdge(), 1);
	            	yRange = NumberEditor.roundUp(mScanJobSettingDataHolder.getMagnificationSize().getCustomLongEdge().getLongEdge(), 1);
	            }
	            // The joining character is the multiplication sign; with unit mm and helper
	            // results of 210.0 and 297.0 the text reads 210.0mm×297.0mm.
	            mOriginalMagnification.setText(xRange + mMachineStatus.getDisplayLengthUnit() + "\u00d7" + yRange + mMachineStatus.getDisplayLengthUnit());
	            mOriginalMagnification.setVisibility(View.VISIBLE);
			} else {
		    	mFittingMagnification.setVisibility(View.VISIBLE);
		    	mSelectMagnification.setVisibility(View.GONE);
		    	mOriginalMagnification.setVisibility(View.GONE);
	            mAux.setVisibility(View.GONE);
			}
	    	// The unit is hidden in both fitting cases; a numeric value shows it again in the
	    	// first branch.
	    	mUnit.setVisibility(View.GONE);
		}
	}

    /** UP DOWNボタン表示更新*/
    private void updateUpDownBtnArea() {

		// Empty text disables every step button. Otherwise the text is parsed as a double and
		// compared with the supported max and min. With a max of 400, a value of 400 disables up
		// and leaves down enabled. The wide machine's 0.1 buttons follow the same two flags and
		// are touched only behind isWideMachine because they are null otherwise.
		if(mSelectMagnification.getText().length() == 0){
			KeyAvailability.setKeyAvailability(mBtnUp, false);
			KeyAvailability.setKeyAvailability(mBtnDown, false);
			if (mScanJobSettingDataHolder.isWideMachine()) {
                KeyAvailability.setKeyAvailability(mBtnUpDecimal, false);
                KeyAvailability.setKeyAvailability(mBtnDownDecimal, false);
            }
		}else{

	 		boolean isMaxMagnification = false;
			boolean isMinMagnification = false;

			double magnification = Double.valueOf(mSelectMagnification.getText().toString());
			isMaxMagnification = magnification >= Double.valueOf(mScanJobSettingDataHolder.getSupportedMagnification().getMaxValue()) ? true : false;

			isMinMagnification = magnification <= Double.valueOf(mScanJobSettingDataHolder.getSupportedMagnification().getMinValue()) ? true : false;


			KeyAvailability.setKeyAvailability(mBtnUp, isMaxMagnification ? false : true);
	    	KeyAvailability.setKeyAvailability(mBtnDown, isMinMagnification ? false : true);

            if(mScanJobSettingDataHolder.isWideMachine()) {
                KeyAvailability.setKeyAvailability(mBtnUpDecimal, isMaxMagnification ? false : true);
                KeyAvailability.setKeyAvailability(mBtnDownDecimal, isMinMagnification ? false : true);
            }
		}
    }

	/**
	 * Closes the soft keyboard and hides the limit label so neither outlives the view.
	 */
	@Override
    public void onDestroyView() {
        super.onDestroyView();
    	getUIManager().closeSkb();
		mMagnificationLimit.setVisibility(View.GONE);
    }

    /** 倍率選択画面のデータ編集*/
    private void setMagnificationData() {

    	// Rebuilds the rows in a fixed order: the fitting row at position 0, the default value at
    	// 1, each configured ratio next, and the custom-size row last. A null ratio list leaves
    	// just three rows. A configured ratio equal to the default gives two rows with the same
    	// text, and both highlight together.
    	mAdapter.clear();

        // The "fitting" string given to the fitting and custom rows is never read by getView; only
        // MagnificationUiData rows use their string.
        UiData data = new FittingUiData("fitting");
        mAdapter.add(data);

        data = new MagnificationUiData(mDefValue);
        mAdapter.add(data);

        if (mScanConfigurationDataHolder.getScanConfig().getMagnificationRatioList() != null) {
        	for (String s : mScanConfigurationDataHolder.getScanConfig().getMagnificationRatioList()) {
	            data = new MagnificationUiData(s);
	            mAdapter.add(data);
	        }
        }

        data = new OriginalUiData("fitting");
        mAdapter.add(data);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Row kinds are told apart by exact getClass() comparison, so a further subclass of any of
     * these would match no branch in getView or in the click handler.
     */
    private class FittingUiData extends UiData {
        public FittingUiData(String magnification) {
            super();
            this.magnification = magnification;
        }
    }

    private class MagnificationUiData extends UiData {
        public MagnificationUiData(String magnification) {
            super();
            this.magnification = magnification;
        }
    }

    private class OriginalUiData extends UiData {
        public OriginalUiData(String magnification) {
            super();
            this.magnification = magnification;
        }
    }

    /**
     * Renders the three row kinds, each from its own layout, and keeps each row's isEnable flag
     * current for isEnabled.
     */
    public class ScanSettingAdapter extends ArrayAdapter<UiData> {
    	private LayoutInflater inflater;

    	public ScanSettingAdapter(Context context, List<UiData> objects) {
            // Resource 0 is passed because getView inflates every row itself and never uses the
            // base class's default view.
            super(context, 0, objects);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // While the fragment is being removed, a recycled view is returned unchanged.
            if (isRemoving() && v != null) {
                return v;
            }

            // Outside removal a new view is inflated on every call, so convertView is never reused
            // for content.
            UiData data = mAdapter.getItem(position);

            if (data.getClass() == FittingUiData.class) {
            	v = inflater.inflate(R.layout.b_list01_detail_magnification02, parent ,false);
            	TextView title = (TextView) v.findViewById(R.id.list01_title);
            	TextView guide = (TextView) v.findViewById(R.id.list01_guide);
            	ImageView orient = (ImageView) v.findViewById(R.id.list01_icon_paperorient);
            	ImageView background = (ImageView) v.findViewById(R.id.list01_back);
                ImageView radio = (ImageView) v.findViewById(R.id.list01_title_radio);

                title.setText(R.string.txid_scan_b_set_magnification_regular_size);
            	orient.setVisibility(View.GONE);
            	MagnificationSize magnificationSize = mScanJobSettingDataHolder.getMagnificationSize();
                String magnification = mScanJobSettingDataHolder.getMagnification().getValue().toString();
                // The fitting row is selected only when the value is fitting and a regular size is
                // stored (size present, no custom short edge); its guide text and orientation icon
                // then come from that size's original size.
                if ("fitting".equals(magnification)
                        && magnificationSize != null
                        && magnificationSize.getCustomShortEdge() == null) {
                	guide.setText(mScanJobSettingDataHolder.getMagnificationSize().getOriginalSize().getFeedbackTextResId());
                	orient.setImageDrawable(ImageResource.getImageDrawable(
                			orient, getResources(), mScanJobSettingDataHolder.getMagnificationSize().getOriginalSize().getFeedbackIconResId()));
                    background.setSelected(true);
                    radio.setImageResource(R.drawable.icon_title_radio_w);
                } else {
                    guide.setText("");
                    background.setSelected(false);
                    radio.setImageResource(R.drawable.icon_title_radio_n);
                }
            } else if (data.getClass() == MagnificationUiData.class) {
            	v = inflater.inflate(R.layout.b_list01_detail_magnification01, parent ,false);
            	TextView title = (TextView) v.findViewById(R.id.list01_title);
            	TextView guide = (TextView) v.findViewById(R.id.list01_guide);
            	ImageView background = (ImageView) v.findViewById(R.id.list01_back);
                ImageView radio = (ImageView) v.findViewById(R.id.list01_title_radio);
            	// Helper text under each numeric row is looked up the same way as under the main
            	// display; a null result leaves the guide empty.
            	title.setText(data.magnification);
            	guide.setText(getMagnificationAuxInfo(data.magnification));

                // Selection uses exact string equality with the displayed value, so "100" and
                // "100.0" count as different rows.
                final String magnification = mSelectMagnification.getText().toString();
                background.setSelected(magnification.equals(data.magnification));
                if(magnification.equals(data.magnification)) {
                    radio.setImageResource(R.drawable.icon_title_radio_w);
                } else {
                    radio.setImageResource(R.drawable.icon_title_radio_n);
                }

            } else if (data.getClass() == OriginalUiData.class) { //ｶｽﾀﾑｻｲｽﾞ

            	MagnificationSize magnificationSize = mScanJobSettingDataHolder.getMagnificationSize();

            	v = inflater.inflate(R.layout.b_list01_detail_04, parent ,false);
            	ImageView radio = (ImageView) v.findViewById(R.id.list01_icon_title);

                TextView title = (TextView) v.findViewById(R.id.list01_title);
                TextView feedback1 = (TextView) v.findViewById(R.id.list01_feedback1);
                TextView feedback2 = (TextView) v.findViewById(R.id.list01_feedback2);
                ImageView background = (ImageView) v.findViewById(R.id.list01_back);

                /** ｶｽﾀﾑｻｲｽﾞの場合、設定値を表示*/
                if(magnificationSize != null && magnificationSize.getCustomShortEdge() != null && magnificationSize.getCustomLongEdge() != null) {

                	// Edge text is built only when both custom edges exist, using the same inch or
                	// roundUp choice as updateMagnificationInputArea, with short-edge and
                	// long-edge titles in front.
                	String sfeedback1 = null;
                	String sfeedback2 = null;

                    String displayLengthUnit = mMachineStatus.getDisplayLengthUnit();
                    if (displayLengthUnit != null && displayLengthUnit.equals("inch")) {
                    	sfeedback1 = NumberEditor.convertMM2INCH(magnificationSize.getCustomShortEdge().getShortEdge(), 2);
                    	sfeedback2 = NumberEditor.convertMM2INCH(magnificationSize.getCustomLongEdge().getLongEdge(), 2);
                    } else {
                    	sfeedback1 = NumberEditor.roundUp(magnificationSize.getCustomShortEdge().getShortEdge(), 1);
                    	sfeedback2 = NumberEditor.roundUp(magnificationSize.getCustomLongEdge().getLongEdge(), 1);
                    }

                	feedback1.setText(getResources().getText(R.string.txid_scmn_t_scanzoom_shortedge) + " : " + sfeedback1 + mMachineStatus.getDisplayLengthUnit());
                    feedback2.setText(getResources().getText(R.string.txid_scmn_t_scanzoom_longedge) + " : " + sfeedback2 + mMachineStatus.getDisplayLengthUnit());
                }

                title.setText(R.string.txid_scan_b_set_magnification_custom_size);
                // The selection mark follows whether feedback1 received text, which the block
                // above fills only for a custom size.
                background.setSelected(feedback1.getText().length() != 0);
                if(feedback1.getText().length() != 0) {
                    radio.setImageResource(R.drawable.icon_title_radio_w);
                } else {
                    radio.setImageResource(R.drawable.icon_title_radio_n);
                }
            }

            // adjust enable control
            if (data.getClass() != MagnificationUiData.class) {
	            // wide machine: disable size-based rows while the original size is auto-detected
	            if (    mScanJobSettingDataHolder.isWideMachine()
                        && (MediaSizeName.AUTO.toString().equals(mScanJobSettingDataHolder.getSelectedOriginalSize().getResource())
                            || mScanJobSettingDataHolder.isSelectAutoDetect())) {
	            	// Only the fitting and custom rows are switched here; numeric rows keep their
	            	// initial true. On a wide machine these rows are disabled while the selected
	            	// original size is AUTO or auto-detect is on, and re-enabled by any later
	            	// redraw that sees neither.
	            	data.isEnable = false;
	            } else {
	            	data.isEnable = true;
	            }
            }

    		// Greys out or enables the row view to match the flag just decided.
    		KeyAvailability.setKeyAvailability(v, data.isEnable);
            return v;
        }

		/**
		 * ListView consults this before delivering a click, so a disabled row never reaches
		 * onItemClick; the flag reflects that row's last getView pass.
		 */
		@Override
		public boolean isEnabled(int position) {
			UiData item = getItem(position);
	        return item.isEnable;
		}
    }

    /**
     * Base for the row kinds: magnification is the row's value text, and isEnable is the click
     * state that getView rewrites for non-numeric rows.
     */
    private abstract class UiData {
        /**倍率値*/
    	String magnification;
    	boolean isEnable = true;
    }

    /** 倍率補助情報の取得*/
    private String getMagnificationAuxInfo(String sMagnification){

    	// Returns the helper text for a magnification string. Wide machines parse it as a double
    	// and choose a table by region and key display; normal machines parse it as an integer and
    	// choose by region and A2/A3 support. Unparsable text returns an empty string. No entry,
    	// an empty or longer list, or a detached fragment returns null, which a TextView shows as
    	// empty.
    	String text_aux = null;
      List<Integer> list = null;
    	String paperSizeDest = mMachineStatus.getPaperSizeType();
        // Wide values carry one decimal place, so the text is parsed as a double; for example
        // "70.7" finds its entry in the DOM wide table.
        if(mScanJobSettingDataHolder.isWideMachine()) {
           double dMagnification = 0;
           try {
             dMagnification = Double.valueOf(sMagnification);
           } catch (NumberFormatException e) {
                return "";
           }
           // Only north_america splits by key display; every other paper-size type, japan and null
           // included, uses the DOM wide table.
           if ("north_america".equals(paperSizeDest)) {
               String magKeyDisplay = mScanConfigurationDataHolder.getMagnificationKeyDisplay();
               if (MAGNIFICATION_KEY_DISPLAY_ENGINEER.equals(magKeyDisplay)) {
               	list = MAGNIFICATION_AUX_TABLE_NA_ENG_WIDE.get(dMagnification);
               } else {
               	list = MAGNIFICATION_AUX_TABLE_NA_ARC_WIDE.get(dMagnification);
               }
             } else {
               list = MAGNIFICATION_AUX_TABLE_DOM_WIDE.get(dMagnification);
             }
        } else { //通常機
            int iMagnification = 0;
            try {
              // On a normal machine a decimal such as "141.4" fails Integer.valueOf and returns
              // the empty string.
              iMagnification = Integer.valueOf(sMagnification);
            } catch (NumberFormatException e) {
                 return "";
            }
            boolean isSupportedA3Size = mScanJobSettingDataHolder.getIsSupportSizeA3();
            boolean isSupportedA2Size = mScanJobSettingDataHolder.getIsSupportSizeA2();
            // A2 support is tested before the A3 flag, so a japan machine with both flags uses the
            // A2 table. Worked case: japan with A3 but not A2, "141" finds two ids in
            // MAGNIFICATION_AUX_TABLE_DOM and shows them joined by three spaces.
            if("japan".equals(paperSizeDest)){
            	if(isSupportedA2Size){
            		list = MAGNIFICATION_AUX_TABLE_DOM_A2.get(iMagnification);
            	}else if(!isSupportedA3Size){
            		list = MAGNIFICATION_AUX_TABLE_DOM_A4.get(iMagnification);
            	}else{
            		list = MAGNIFICATION_AUX_TABLE_DOM.get(iMagnification);
            	}
            } else if("north_america".equals(paperSizeDest)){
            	if(!isSupportedA3Size){
            		list = MAGNIFICATION_AUX_TABLE_NA_A4.get(iMagnification);
            	}else{
            		list = MAGNIFICATION_AUX_TABLE_NA.get(iMagnification);
            	}
            }else{
            	if(!isSupportedA3Size){
            		list = MAGNIFICATION_AUX_TABLE_EU_A4.get(iMagnification);
            	}else{
            		list = MAGNIFICATION_AUX_TABLE_EU.get(iMagnification);
            	}
            }
        }

        // getResources needs an attached activity; when the fragment is detached the lookup result
        // is dropped and null is returned.
        if (getActivity() != null) {
            if (list != null && list.size() == 1) {
            	text_aux = getResources().getString(list.get(0));
            } else if (list != null && list.size() == 2) {
            	// Two ids are joined with three spaces; for example the 71 entry of
            	// MAGNIFICATION_AUX_TABLE_EU shows both strings side by side.
            	text_aux = getResources().getString(list.get(0)) + "   " + getResources().getString(list.get(1));
            }
        }
        return text_aux;
    }

	/**
	 * The only UI event this fragment subscribes to is the magnification-parameter update.
	 */
	@Override
	protected GenericId[] getActions() {
        return new GenericId[] {
                ScanUIEventId.UIEVENT_UPDATE_MAGNIFICATION_PARAM
        };
    }

    @Override
    protected UIEventReceiver getActionReceiver(GenericId action) {
        // Any other action id gives null from the map.
        return mScanUIEventMap.get(action);
    }

    /**
     * EnumMap filled by an instance initializer when the fragment is constructed, keyed by event
     * id.
     */
    private Map<ScanUIEventId, UIEventReceiver> mScanUIEventMap = new EnumMap<ScanUIEventId, UIEventReceiver>(ScanUIEventId.class) {
        {
            put(ScanUIEventId.UIEVENT_UPDATE_MAGNIFICATION_PARAM, new UIEventReceiver() {
                @Override
                public void onReceiveUIEvent(UIEvent event) {
                    // Clearing first matters. If the holder now holds fitting,
                    // updateMagnificationInputArea does not rewrite the text, so the empty display
                    // disables the step buttons and no numeric row stays highlighted, instead of
                    // showing the stale number.
                    mSelectMagnification.setText(null);
                    updateMagnificationInputArea();
                    updateUpDownBtnArea();
                    setMagnificationData();
                }
            });
       }
    };

    /**
     * UP DOWNボタン クリックリスナ
     */
    private View.OnClickListener mUpDownOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Handles all four step buttons. Whole-number buttons step by 1 and jump by 10; the
            // wide 0.1 buttons step by 0.1 and jump by 1.
            Buzzer.play(0);
            double manyCun = 1;
            int longCounterVal = LONG_COUNTER;

            // The decimal buttons exist only in the wide layout, so this branch can run only
            // there; 0.1 is not exact in binary, which the step-"0.1" rounding below absorbs.
            if(v.getId() == R.id.btn_up_decimal1 || v.getId() == R.id.btn_down_decimal1){
                    manyCun = (double)0.1;
                    longCounterVal = LONG_COUNTER_DECIMAL;
            }

            switch (v.getId()) {
            	case R.id.btn_up:
            	case R.id.btn_up_decimal1:
            		if(mSelectMagnification.getText().length() == 0){
            			mSelectMagnification.setText(mDefValue);
            		}
            		if(mSelectMagnification.getText().length() != 0){
                		double magnification = Double.valueOf(mSelectMagnification.getText().toString());

                		double mathCheckData = magnification;
                    	// Whole-number buttons test the floor of the value, so 110.4 counts as 110
                    	// for the jump test; decimal buttons test the raw value.
                    	if(longCounterVal == LONG_COUNTER){
                    		 mathCheckData =  (double)Math.floor(magnification);
                    	}

                        // A jump needs the reset flag off, a value already on a multiple of the
                        // jump, and a long-click count above 2. Worked case: if the count is
                        // already above 2 when the value reaches 100, the next press goes to 110,
                        // then 120. Decimal case: 100.3 % 1 is not 0, so it steps 0.1, while 101.0
                        // % 1 is 0 and jumps to 102.0.
                        if (LongClickRepeatAdapter.getResetTenCounterFlag() == false && mathCheckData % longCounterVal  == 0 && 2 < LongClickRepeatAdapter.getLongClickCount()) {
                            magnification += longCounterVal;
                        } else {
                            magnification += manyCun;
                        }

                        // The result is clamped to the supported max; a jump past it, such as 390
                        // + 10 with a max of 395, is cut to 395.
                        final double magnificationMax = Double.valueOf(mScanJobSettingDataHolder.getSupportedMagnification().getMaxValue());
                        magnification = (magnificationMax < magnification)? magnificationMax: magnification;
                        // With a step of "0.1", the exact binary value of the double is rounded
                        // half-up to one decimal. A sum such as 100.1 + 0.1 can land a little off
                        // 100.2 in binary yet displays as "100.2". Any other step goes through
                        // insertDecimalPoint with 0.
                        if("0.1".equals(mScanJobSettingDataHolder.getSupportedMagnification().getStep())){
                        	BigDecimal bdFactor = new BigDecimal(magnification);
                        	bdFactor = bdFactor.setScale(1, BigDecimal.ROUND_HALF_UP);
                        	mSelectMagnification.setText(bdFactor.toString());
                        }else{
                        	mSelectMagnification.setText(NumberEditor.insertDecimalPoint(String.valueOf(magnification),0));
                        }
                        // The new text is committed to the holder and the size cleared, as in the
                        // other entry paths; the list rebuild then redraws the highlights.
                        changeResoMessage(mScanJobSettingDataHolder.setMagnification(new Magnification(mSelectMagnification.getText().toString())));
                        mScanJobSettingDataHolder.setMagnificationSize(null);
                        setMagnificationData();
                    }

                    updateMagnificationInputArea();
                    updateUpDownBtnArea();
                    // The shared long-click count is raised on every call of this handler, and it
                    // is the count the jump test reads on the next press.
                    LongClickRepeatAdapter.upLongClickCount();
            		break;
            	case R.id.btn_down:
            	case R.id.btn_down_decimal1:
            		if(mSelectMagnification.getText().length() == 0){
            			mSelectMagnification.setText(mDefValue);
            		}
            		if(mSelectMagnification.getText().length() != 0){

            			double magnification = Double.valueOf(mSelectMagnification.getText().toString());

                    	double mathCheckData = magnification;
                    	if(longCounterVal == LONG_COUNTER){
                    		 mathCheckData =  (double)Math.floor(magnification);
                    	}

                        // Mirror of the up case: the same jump test subtracting instead. For
                        // example, holding down at 50 with the count above 2 goes to 40 when the
                        // min allows it.
                        if (LongClickRepeatAdapter.getResetTenCounterFlag() == false && mathCheckData % longCounterVal  == 0 && 2 < LongClickRepeatAdapter.getLongClickCount()) {
                            magnification -= longCounterVal;
                        } else {
                            magnification -= manyCun;
                        }

                        // The result is clamped to the supported min, so a jump below it stops at
                        // the min value.
                        final double magnificationMin = Double.valueOf(mScanJobSettingDataHolder.getSupportedMagnification().getMinValue());
                        magnification = (magnification < magnificationMin)? magnificationMin: magnification;
                        if("0.1".equals(mScanJobSettingDataHolder.getSupportedMagnification().getStep())){
                        	BigDecimal bdFactor = new BigDecimal(magnification);
                        	bdFactor = bdFactor.setScale(1, BigDecimal.ROUND_HALF_UP);
                        	mSelectMagnification.setText(bdFactor.toString());
                        }else{
                        	mSelectMagnification.setText(NumberEditor.insertDecimalPoint(String.valueOf(magnification),0));
                        }
                        changeResoMessage(mScanJobSettingDataHolder.setMagnification(new Magnification(mSelectMagnification.getText().toString())));
                        mScanJobSettingDataHolder.setMagnificationSize(null);
                        setMagnificationData();
            		}

                    updateMagnificationInputArea();
                    updateUpDownBtnArea();
                    LongClickRepeatAdapter.upLongClickCount();
            		break;
            	default:
            	break;
            }
        }
    };

    /**
     * 倍率変更で解像度が調整された場合、メッセージを通知
     * @param ret 解像度調整結果 (0:調整なし 1:低すぎ それ以外:高すぎ)
     */
    private void changeResoMessage(int ret){
        // Every setMagnification call in this fragment passes its result here. A non-OK result
        // sends exactly one UIEVENT_ORIGINAL_MESSAGE whose ORIGINAL_MSG is the toString name of
        // the chosen message id; OK sends nothing.
        if (ret != ScanJobSettingDataHolder.MAGNIFICATION_RESO_OK) {
            ParamSet paramMsg = new ParamSet();
            if (ret == ScanJobSettingDataHolder.MAGNIFICATION_RESO_RAISED) {
                paramMsg.put("ORIGINAL_MSG",
                        MessageId.MSG_SCN_RESOLUTION_TOO_LOW_FOR_RATIO_AND_ADJUSTED.toString());
            } else {
                paramMsg.put("ORIGINAL_MSG",
                        MessageId.MSG_SCN_RESOLUTION_TOO_HIGH_FOR_RATIO_AND_ADJUSTED.toString());
            }
            getUIManager().sendUIEvent(
                    new UIEvent(getActivity(), ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, paramMsg));
        }
    }

}
