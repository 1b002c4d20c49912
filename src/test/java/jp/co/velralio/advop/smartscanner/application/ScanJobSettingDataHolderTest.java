package jp.co.velralio.advop.smartscanner.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.scan.attribute.HashScanRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.Divide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DivideSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ManualDensity;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSizeCustomHorizontalAdfRange;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSizeCustomVerticalAdfRange;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanResolution;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanStamp;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxMinSupported;

@RunWith(RobolectricTestRunner.class)
public class ScanJobSettingDataHolderTest {

    private ScanJobSettingDataHolder mHolder;

    @Before
    public void setUp() throws Exception {
        SmartScanApplication app = new SmartScanApplication();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, RuntimeEnvironment.getApplication());
        mHolder = new ScanJobSettingDataHolder(app);

        // a device offering a few values of each kind, as SupportedAttributeBuilder gives them
        Map<Class<? extends ScanRequestAttribute>, Object> supported = new HashMap<>();
        supported.put(ScanColor.class, Arrays.asList(ScanColor.MONOCHROME_TEXT, ScanColor.GRAYSCALE,
                ScanColor.COLOR_TEXT_PHOTO));
        supported.put(ScanResolution.class, Arrays.asList(ScanResolution.DPI_100, ScanResolution.DPI_200,
                ScanResolution.DPI_300, ScanResolution.DPI_600));
        supported.put(OriginalSide.class, Arrays.asList(OriginalSide.ONE_SIDE, OriginalSide.TOP_TO_TOP));
        supported.put(OriginalSize.class, Arrays.asList(MediaSizeName.AUTO, MediaSizeName.ISO_A4,
                MediaSizeName.CUSTOM_SIZE));
        supported.put(Divide.class, Arrays.asList(Divide.ON, Divide.OFF));
        supported.put(ScanStamp.class, Arrays.asList(ScanStamp.ON, ScanStamp.OFF));
        supported.put(OriginalSizeCustomHorizontalAdfRange.class, new MaxMinSupported("297", "140", "0.1"));
        supported.put(OriginalSizeCustomVerticalAdfRange.class, new MaxMinSupported("1260", "100", "0.1"));
        mHolder.setSupportedAttributes(supported);
        mHolder.setDefSetting();
    }

    @Test
    public void chosenSettingGoesIntoTheJobAndIntoItsContinueConditions() {
        mHolder.setSelectedColor(mHolder.searchScanSettingData(mHolder.getColorLabelList(),
                ScanColor.GRAYSCALE.toString()));
        assertSame(ScanColor.GRAYSCALE, mHolder.getSelectedColorValue());

        HashScanRequestAttributeSet job = new HashScanRequestAttributeSet();
        job.add(mHolder.getSelectedColorValue());
        job.add(mHolder.getSelectedResolutionValue());
        mHolder.setScanRequestAttributeSet(job);

        // changed while the job waits: sent with the continue, then part of the job
        mHolder.setSelectedResolution(mHolder.searchScanSettingData(mHolder.getResolutionLabelList(),
                ScanResolution.DPI_300.toString()));
        assertSame(ScanResolution.DPI_300, mHolder.getScanConditionAttributeSet().get(ScanResolution.class));
        mHolder.setUpdateScanRequestAttributeSet(mHolder.getScanConditionAttributeSet());
        mHolder.clearScanConditionAttributeSet();
        assertSame(ScanResolution.DPI_300, job.get(ScanResolution.class));
        assertEquals(0, mHolder.getScanConditionAttributeSet().size());
    }

    @Test
    public void resetGoesToTheCurrentDefaultAndFactoryResetToTheFactoryOne() {
        mHolder.setSelectedColor(mHolder.searchScanSettingData(mHolder.getColorLabelList(),
                ScanColor.COLOR_TEXT_PHOTO.toString()));
        assertTrue(mHolder.setInitSettingByCurrent());
        mHolder.setSelectedColor(mHolder.searchScanSettingData(mHolder.getColorLabelList(),
                ScanColor.GRAYSCALE.toString()));

        mHolder.reset();
        assertSame(ScanColor.COLOR_TEXT_PHOTO, mHolder.getSelectedColorValue());

        assertTrue(mHolder.setInitSettingByFactory());
        assertSame(ScanColor.MONOCHROME_TEXT, mHolder.getSelectedColorValue());
        mHolder.reset();
        assertSame(ScanColor.MONOCHROME_TEXT, mHolder.getSelectedColorValue());
    }

    @Test
    public void settingMapGivesBackEverySettingAfterJson() {
        mHolder.setSelectedColor(mHolder.searchScanSettingData(mHolder.getColorLabelList(),
                ScanColor.GRAYSCALE.toString()));
        mHolder.setSelectedSide(mHolder.searchScanSettingData(mHolder.getSideLabelList(),
                OriginalSide.TOP_TO_TOP.toString()));
        mHolder.setSelectedOriginalSize(mHolder.searchScanSettingData(mHolder.getOriginalSizeLabelList(),
                MediaSizeName.CUSTOM_SIZE.toString()));
        mHolder.setCustomSizeXRange("150.00");
        mHolder.setCustomSizeYRange("400.00");
        mHolder.setSelectedManualDensity(new ManualDensity(3));
        mHolder.setSelectedDivide(Divide.ON);
        mHolder.setDivideSetting(new DivideSetting(5, DivideSetting.DivisionCheck.ON));
        mHolder.setSelectedScanStamp(ScanStamp.ON);
        mHolder.setSelectedFileName("scan %HOSTNAME%");
        mHolder.setSelectedEmailSubject("subject");
        Map<String, Object> before = mHolder.createSettingData(true);

        // a program or a job history row is kept as JSON
        @SuppressWarnings("unchecked")
        Map<String, Object> decoded = (Map<String, Object>) JSON.decode(JSON.encode(before));
        mHolder.setInitSettingByFactory();
        assertSame(ScanColor.MONOCHROME_TEXT, mHolder.getSelectedColorValue());

        assertTrue(mHolder.updateSettingData(decoded));
        assertEquals(before, mHolder.createSettingData(true));
        assertEquals(5, mHolder.getDivideSetting().getPerSheets().getValue());
    }

    @Test
    public void customSizeBelowTheFeederMinimumAsksForTheGlass() {
        assertNull(mHolder.checkAdfRange(210.0, 297.0, "mm"));

        ParamSet message = mHolder.checkAdfRange(120.0, 297.0, "mm");
        assertNotNull(message);
        assertEquals("msg_scn_scan_size_too_small_use_glass", message.get("ORIGINAL_MSG").toString().toLowerCase());
        assertNotNull(message.get("ORIGINAL_ADDINFO_KEY"));
    }
}
