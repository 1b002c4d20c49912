/*
 * Checks that the scan settings which ScanJobSettingDataHolder builds as a map survive a round
 * trip through JSON and can be restored into a holder that was reset to factory settings. setUp
 * gives the holder an application context and a table of supported values, then applies the
 * defaults. The test then sets non-default values, encodes and decodes the map with JSONIC, resets
 * the holder, feeds the decoded map back and expects the same map again.
 */
package jp.co.velralio.advop.smartscanner.application;

import static org.junit.Assert.assertEquals;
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

import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.Divide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DivideSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ManualDensity;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanResolution;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanStamp;

@RunWith(RobolectricTestRunner.class)
public class ScanJobSettingDataHolderTest {

    /**
     * A new holder is built in setUp before each test, so no test sees another test's selections.
     */
    private ScanJobSettingDataHolder mHolder;

    @Before
    public void setUp() throws Exception {
        SmartScanApplication app = new SmartScanApplication();
        // attachBaseContext is protected in ContextWrapper, so it is reached through reflection.
        // Without a base context, the hand-built application would have no context to pass its
        // Context calls to.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, RuntimeEnvironment.getApplication());
        // The holder is built only after the application has its base context.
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
        // The supported table is given before setDefSetting, so the defaults and label lists can
        // be built from these values.
        mHolder.setSupportedAttributes(supported);
        mHolder.setDefSetting();
    }

    @Test
    public void settingMapGivesBackEverySettingAfterJson() {
        // Each selection is looked up in the holder's own label list by the value's toString, the
        // same way a value chosen on screen would be found.
        mHolder.setSelectedColor(mHolder.searchScanSettingData(mHolder.getColorLabelList(),
                ScanColor.GRAYSCALE.toString()));
        mHolder.setSelectedSide(mHolder.searchScanSettingData(mHolder.getSideLabelList(),
                OriginalSide.TOP_TO_TOP.toString()));
        mHolder.setSelectedOriginalSize(mHolder.searchScanSettingData(mHolder.getOriginalSizeLabelList(),
                MediaSizeName.CUSTOM_SIZE.toString()));
        // The custom X and Y sizes are set as text with two decimals, next to CUSTOM_SIZE chosen
        // just above.
        mHolder.setCustomSizeXRange("150.00");
        mHolder.setCustomSizeYRange("400.00");
        mHolder.setSelectedManualDensity(new ManualDensity(3));
        mHolder.setSelectedDivide(Divide.ON);
        mHolder.setDivideSetting(new DivideSetting(5, DivideSetting.DivisionCheck.ON));
        mHolder.setSelectedScanStamp(ScanStamp.ON);
        mHolder.setSelectedFileName("scan %HOSTNAME%");
        mHolder.setSelectedEmailSubject("subject");
        // This is the reference map that the restored holder must reproduce exactly.
        Map<String, Object> before = mHolder.createSettingData(true);

        // a program or a job history row is kept as JSON
        @SuppressWarnings("unchecked")
        Map<String, Object> decoded = (Map<String, Object>) JSON.decode(JSON.encode(before));
        // The factory reset is checked on the color, which moved away from GRAYSCALE. The equality
        // below can then only come from updateSettingData and not from state left over.
        mHolder.setInitSettingByFactory();
        assertSame(ScanColor.MONOCHROME_TEXT, mHolder.getSelectedColorValue());

        assertTrue(mHolder.updateSettingData(decoded));
        // The whole map is compared, so any setting that is dropped or changed on the way through
        // JSON fails the test.
        assertEquals(before, mHolder.createSettingData(true));
        // Besides the map, the restored DivideSetting object itself must again give 5 pages per
        // sheet, the value set before encoding.
        assertEquals(5, mHolder.getDivideSetting().getPerSheets().getValue());
    }
}
