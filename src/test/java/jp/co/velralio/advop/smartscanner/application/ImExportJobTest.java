/*
 * Exports the app's settings through the device's import/export tool and imports them back. The
 * tests set up programs through ProgramInfoManager and defaults and layout through
 * ScanJobSettingDataHolder, then take snapshots and request an export. They then change or delete
 * what was exported, import the captured export, and compare against the snapshots. Because the
 * exchange completes asynchronously, await runs the app until the named answer arrives. A last
 * test checks that a resource-only export is refused.
 */
package jp.co.velralio.advop.smartscanner.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.common.IconLayoutInfo;
import jp.co.velralio.advop.smartscanner.application.resources.common.ScanSettingData;
import jp.co.velralio.advop.smartscanner.ui.main.MainActivity;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanColor;
import jp.co.velralio.device.AppStart;
import jp.co.velralio.device.Device;
import jp.co.velralio.device.ImExportTool;

/**
 * The device's administrator exports the app's settings (defaults, programs, customize layout)
 * and later imports them: the app answers through ImExportManager, ScanImExportListener and its
 * Executor service.
 */
@RunWith(RobolectricTestRunner.class)
public class ImExportJobTest {

    /**
     * Icon every test program gets; it is compared with assertArrayEquals after import, since
     * arrays are otherwise compared by identity.
     */
    private static final byte[] ICON = { 1, 2, 3, 4 };

    @After
    public void tearDown() {
        Device.uninstall();
    }

    @Test
    public void importPutsBackWhatWasExported() throws Exception {
        MainActivity a = AppStart.launch(null).get();
        SmartScanApplication app = (SmartScanApplication) a.getApplication();
        ScanJobSettingDataHolder holder = (ScanJobSettingDataHolder) app.getJobSettingHolder();
        ProgramInfoManager programs = app.getProgramInfoManager();
        ImExportTool tool = Device.get().imExport();

        // What there is to export: a program, a default (full color), a common layout.
        programs.open();
        programs.regist(1, program("Sales scan", "{\"scanColor\":\"full_color_text_photo\"}"));
        // Selects the AUTO_COLOR entry and saves it as the default, so reset at the end can prove
        // the imported default is restored.
        for (ScanSettingData color : holder.getColorLabelList()) {
            if (color.getScanRequestAttribute() == ScanColor.AUTO_COLOR) {
                holder.setSelectedColor(color);
            }
        }
        holder.setInitSettingByCurrent();
        List<IconLayoutInfo> layout = holder.getCommonSetting();
        // Marks the second layout entry as trashed so the exported layout differs from the factory
        // one; the layout needs at least two entries.
        layout.get(1).setIsTrush(true);
        holder.saveCommonSetting(layout);
        // Snapshots taken before export and compared after import.
        Map<String, Object> exportedDefault = holder.createExportDefaultData();
        String exportedLayout = ScanJobSettingDataHolder.encJsonData(holder.getCommonSetting());

        tool.requestExport(a.getPackageName(), ImExportTool.ITEM_ALL);
        await(tool, "RESULT_EXPORT");
        assertEquals(302, tool.lastAnswer("RESPONSE_EXPORT").getInt("NUM_ITEMS"));
        ImExportTool.Export export = tool.lastExport();
        assertNotNull(export);

        // Everything changes afterwards.
        programs.delete(1);
        holder.setInitSettingByFactory();
        holder.saveCommonSetting(holder.getFactorySetting());

        tool.requestImport(a.getPackageName(), export, ImExportTool.ITEM_ALL);
        await(tool, "RESULT_IMPORT");
        Bundle result = tool.lastAnswer("RESULT_IMPORT");
        // Every item the import response announced must have succeeded.
        assertEquals(tool.lastAnswer("RESPONSE_IMPORT").getInt("NUM_ITEMS"), result.getInt("SUCCESS_NUM"));

        Bundle p = programs.getParams(1);
        programs.close();
        assertEquals("Sales scan", p.getString(ProgramInfoManager.KEY_INFO_NAME));
        assertArrayEquals(ICON, p.getByteArray(ProgramInfoManager.KEY_INFO_ICON));
        assertEquals("{\"scanColor\":\"full_color_text_photo\"}", p.getString(ProgramInfoManager.KEY_INFO_DATA));
        assertEquals(exportedDefault, holder.createExportDefaultData());
        assertEquals(exportedLayout, ScanJobSettingDataHolder.encJsonData(holder.getCommonSetting()));
        holder.reset();
        assertEquals(ScanColor.AUTO_COLOR, holder.getSelectedColorValue());
    }

    @Test
    public void programWithoutIconThatIsNotPutBackIsNotCountedAsImported() throws Exception {
        MainActivity a = AppStart.launch(null).get();
        SmartScanApplication app = (SmartScanApplication) a.getApplication();
        ProgramInfoManager programs = app.getProgramInfoManager();
        ImExportTool tool = Device.get().imExport();
        // saved defaults, so that every item but the program's imports
        ((ScanJobSettingDataHolder) app.getJobSettingHolder()).setInitSettingByCurrent();
        programs.open();
        Bundle noIcon = program("Sales scan", "{\"scanColor\":\"full_color_text_photo\"}");
        // The program is registered without an icon.
        noIcon.remove(ProgramInfoManager.KEY_INFO_ICON);
        programs.regist(1, noIcon);

        tool.requestExport(a.getPackageName(), ImExportTool.ITEM_ALL);
        await(tool, "RESULT_EXPORT");
        ImExportTool.Export export = tool.lastExport();
        programs.delete(1);

        tool.requestImport(a.getPackageName(), export, ImExportTool.ITEM_ALL);
        await(tool, "RESULT_IMPORT");
        Bundle p = programs.getParams(1);
        programs.close();
        // the program is not registered again, so its three items (name, icon, data) count as failed
        assertNull(p);
        // With N items announced, exactly N - 3 must succeed.
        assertEquals(tool.lastAnswer("RESPONSE_IMPORT").getInt("NUM_ITEMS") - 3,
                tool.lastAnswer("RESULT_IMPORT").getInt("SUCCESS_NUM"));
    }

    @Test
    public void resourceItemsAreRefused() {
        MainActivity a = AppStart.launch(null).get();
        ImExportTool tool = Device.get().imExport();

        tool.requestExport(a.getPackageName(), ImExportTool.ITEM_RESOURCE);
        AppStart.settle();

        // READY defaults to true, so a missing key fails the check; no export may be produced.
        assertFalse(tool.lastAnswer("RESPONSE_EXPORT").getBoolean("READY", true));
        assertNull(tool.lastExport());
    }

    /** Lets the app and its import/export service run until the device has the answer. */
    private static void await(ImExportTool tool, String answer) {
        // Settles until the tool has recorded an answer of the given name.
        AppStart.settle(() -> tool.lastAnswer(answer) != null, answer);
    }

    private static Bundle program(String name, String data) {
        Bundle b = new Bundle();
        b.putString(ProgramInfoManager.KEY_INFO_NAME, name);
        b.putByteArray(ProgramInfoManager.KEY_INFO_ICON, ICON);
        b.putString(ProgramInfoManager.KEY_INFO_DATA, data);
        // Fixed create and update times of 1 keep every test program alike apart from the fields a
        // test removes.
        b.putLong(ProgramInfoManager.KEY_CREATE_TIME, 1L);
        b.putLong(ProgramInfoManager.KEY_UPDATE_TIME, 1L);
        return b;
    }
}
