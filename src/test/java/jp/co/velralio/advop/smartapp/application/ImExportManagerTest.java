package jp.co.velralio.advop.smartapp.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImExportManagerTest {

    /** Answers like a module that exports 5 items and runs its import in a service. */
    static class Listener implements ImExportListener {
        ImExportItem item;
        String importPath;

        public DefinitionResponse onReceiveDefinitionRequest() { return null; }
        public ImportableResponse onReceiveImportableRequest(boolean t, boolean l, ImExportItem i) { return null; }
        public ExportableResponse onReceiveExportableRequest(boolean t, boolean l, ImExportItem i) {
            item = i;
            ExportableResponse res = new ExportableResponse();
            res.mId = ModuleID.SMART_SCAN;
            res.ready = true;
            res.numItems = 5;
            return res;
        }
        public ImportResponse onReceiveImportRequest(String path, boolean t, boolean l, ImExportItem i) {
            importPath = path;
            return null;
        }
        public void onReceiveImportFinished() { }
        public ExportResponse onReceiveExportRequest(boolean t, boolean l, ImExportItem i) { return null; }
        public void onReceiveExportFinished() { }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Listener listener = new Listener();

    @After
    public void tearDown() {
        ImExportManager.setEventListener(null);
    }

    private List<Intent> deliver(Intent request) {
        ImExportManager.setEventListener(listener);
        new ImExportManager().onReceive(app, request);
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void exportableRequestGoesToTheListenerAndItsAnswerBack() {
        List<Intent> sent = deliver(new Intent(ImExportManager.REQUEST_EXPORTABLE)
                .putExtra(ImExportManager.EXTRA_ITEM, 3));

        assertEquals(ImExportListener.ImExportItem.NONRESOURCE, listener.item);
        assertEquals(1, sent.size());
        Intent answer = sent.get(0);
        assertEquals(ImExportManager.RESPONSE_EXPORTABLE, answer.getAction());
        assertEquals("M_SmartScan", answer.getStringExtra(ImExportManager.EXTRA_MODULE_ID));
        assertTrue(answer.getBooleanExtra(ImExportManager.EXTRA_READY, false));
        assertEquals(5, answer.getIntExtra(ImExportManager.EXTRA_NUM_ITEMS, 0));
    }

    @Test
    public void importLeftToTheServiceIsAnsweredByTheService() {
        List<Intent> sent = deliver(new Intent(ImExportManager.REQUEST_IMPORT)
                .putExtra(ImExportManager.EXTRA_FILE_PATH, "/data/import.csv"));

        assertEquals("/data/import.csv", listener.importPath);
        assertTrue(sent.isEmpty());

        ImExportManager.sendImportRequestResponse(app, ImExportListener.ModuleID.SMART_SCAN, 4);
        Intent answer = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(ImExportManager.RESPONSE_IMPORT, answer.getAction());
        assertEquals(4, answer.getIntExtra(ImExportManager.EXTRA_NUM_ITEMS, 0));
    }
}
