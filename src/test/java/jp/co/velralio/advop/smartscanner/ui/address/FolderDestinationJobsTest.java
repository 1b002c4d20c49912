package jp.co.velralio.advop.smartscanner.ui.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.device.Device;

@RunWith(RobolectricTestRunner.class)
public class FolderDestinationJobsTest {
    DestinationScreens s;

    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        s = new DestinationScreens();
    }

    @After
    public void tearDown() {
        Device.uninstall();
    }

    /** Fills the rows of the folder entry screen in order, each through its inline editor. */
    private FolderDirectSecondFragment typeFolder(int protocolRow, String... values) {
        s.chooseService(R.id.btn_folder);
        s.addMenu("Manual entry");
        FolderDirectTopFragment top = s.find(FolderDirectTopFragment.class);
        System.out.println("TOP " + DestinationScreens.texts(top));
        s.clickRow((ListView) top.getView().findViewById(R.id.listview_1row), protocolRow);
        FolderDirectSecondFragment f = s.find(FolderDirectSecondFragment.class);
        ListView rows = (ListView) f.getView().findViewById(R.id.listview_1row);
        System.out.println("SECOND " + DestinationScreens.texts(f) + " children " + rows.getChildCount());
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                continue;
            }
            s.clickRow(rows, i);
            View edit = rows.getChildAt(i).findViewById(R.id.item_manual_edit);
            s.type(edit, values[i]);
        }
        System.out.println("SECOND2 " + DestinationScreens.texts(f));
        return f;
    }

    /** Job 7: an SMB folder typed in, its connection tested, then chosen. */
    @Test
    public void typedSmbFolderIsTestedAndChosen() {
        FolderDirectSecondFragment f = typeFolder(0, "\\\\fileserver\\scan\\taro", "taro", "secret");
        s.click(f.getView().findViewById(R.id.img_connection_test));
        System.out.println("MSG " + s.messages());
        s.click(f.getView().findViewById(R.id.pop_ok_back));
        System.out.println("CHOSEN " + s.chosen() + " MSG " + s.messages());
    }
}
