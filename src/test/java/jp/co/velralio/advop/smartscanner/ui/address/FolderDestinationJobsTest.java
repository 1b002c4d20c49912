package jp.co.velralio.advop.smartscanner.ui.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FtpAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FtpAddressManualDestinationSetting.CharacterCode;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmbAddressManualDestinationSetting;
import jp.co.velralio.device.Device;
import jp.co.velralio.device.rws.JobEngine;

/*
 * The panel shows the whole folder form (up to six rows of 92 px, which the screen reads back from
 * the laid-out rows); Robolectric's default screen is too short for it, hence the taller screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h1024dp")
public class FolderDestinationJobsTest {
    DestinationScreens s;

    @Before
    public void setUp() {
        s = new DestinationScreens();
    }

    @After
    public void tearDown() {
        Device.uninstall();
    }

    /** An SMB folder typed in, its connection tested on the device, chosen, and sent to. */
    @Test
    @SuppressWarnings("unchecked")
    public void typedSmbFolderIsTestedChosenAndSentTo() {
        // Type 0 is the SMB form: path, user name, password.
        FolderDirectSecondFragment f = s.typeFolder(0, "\\\\fileserver\\scan\\taro", "taro", "secret");
        s.click(f.getView().findViewById(R.id.img_connection_test));
        // The connection test runs on the device's job engine, which reaches the server named in
        // the path.
        assertEquals("[Connection succeeded.][OK]", s.messages());
        // The result dialog is dismissed before OK, or the form's button is not reached.
        s.answer("OK");
        s.click(f.getView().findViewById(R.id.pop_ok_back));
        SmbAddressManualDestinationSetting d = (SmbAddressManualDestinationSetting) s.chosen().get(0);
        assertEquals("\\\\fileserver\\scan\\taro", d.getPath());
        assertEquals("taro", d.getUserName());
        assertEquals("secret", d.getPassword());

        s.click(s.byTag("FloatFragment").getView().findViewById(R.id.btn_start));
        List<JobEngine.Job> jobs = Device.get().rws().scanner().jobs().jobs();
        Map<String, Object> setting = (Map<String, Object>) jobs.get(0).status().get("jobSetting");
        // Only checks that the job's destination carries the SMB folder's data.
        assertTrue(String.valueOf(setting.get("destinationSetting")),
                String.valueOf(setting.get("destinationSetting")).contains("smbAddressInfo={"));
    }

    /** A connection test the device fails shows the app's message. */
    @Test
    public void failedConnectionTestShowsTheReason() {
        // The path's server name has to match the one marked unreachable.
        Device.get().rws().scanner().jobs().setUnreachableServers("nas");
        FolderDirectSecondFragment f = s.typeFolder(0, "\\\\nas\\scan", "taro", "secret");
        s.click(f.getView().findViewById(R.id.img_connection_test));
        assertEquals("[Connection failed. Check the settings.][OK]", s.messages());
    }

    /** An FTP folder typed in, with the default character code and port. */
    @Test
    public void typedFtpFolderIsChosen() {
        // Type 1 is the FTP form: server, path, user name, password.
        FolderDirectSecondFragment f = s.typeFolder(1, "ftp.example.com", "/scan/taro", "taro", "secret");
        s.click(f.getView().findViewById(R.id.pop_ok_back));
        FtpAddressManualDestinationSetting d = (FtpAddressManualDestinationSetting) s.chosen().get(0);
        assertEquals("ftp.example.com", d.getServerName());
        assertEquals("/scan/taro", d.getPath());
        // Character code and port are left as they are, so ASCII and 21 are the form's defaults.
        assertEquals(CharacterCode.ASCII, d.getCharacterCode());
        assertEquals(21, (int) d.getPort());
    }

    /** The path check: an SMB path without a share is refused. */
    @Test
    public void smbPathWithoutShareIsRefused() {
        // The path names a server but no share below it.
        FolderDirectSecondFragment f = s.typeFolder(0, "\\\\fileserver", "taro", "secret");
        s.click(f.getView().findViewById(R.id.pop_ok_back));
        assertEquals("[The path is invalid.][OK]", s.messages());
        // A refused path chooses nothing.
        assertTrue(s.chosen().isEmpty());
    }
}
