package jp.co.velralio.advop.ssdk.function.scan.attribute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MailAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalPreview;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanColor;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.ScanResolution;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.CreateJobRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.JobSetting;

public class HashScanRequestAttributeSetTest {

    @Test
    @SuppressWarnings("unchecked")
    public void attributeSetBecomesTheJobSettingTheDeviceReads() {
        ScanRequestAttributeSet set = new HashScanRequestAttributeSet();
        set.add(ScanColor.GRAYSCALE);
        set.add(ScanResolution.DPI_300);
        set.add(ScanColor.AUTO_COLOR); // same category: replaces GRAYSCALE
        assertFalse(set.add(null));    // an unsupported setting the holder has no value for
        set.add(OriginalPreview.ON);
        set.add(new OriginalSize(MediaSizeName.ISO_A4_LANDSCAPE));
        FileSetting file = new FileSetting();
        file.setFileFormat(FileSetting.FileFormat.PDF);
        file.setMultiPageFormat(true);
        set.add(file);
        DestinationSetting destinations = new DestinationSetting();
        MailAddressManualDestinationSetting mail = new MailAddressManualDestinationSetting();
        mail.setMailAddress("a@example.com");
        mail.setMailToCcBcc(AddressbookDestinationSetting.MailToCcBcc.CC);
        destinations.add(mail);
        destinations.add(new DestinationSettingItem() { // UI placeholder, not sent
            @Override
            public Object getValue() {
                return null;
            }
        });
        AddressbookDestinationSetting folder = new AddressbookDestinationSetting();
        folder.setDestinationKind(AddressbookDestinationSetting.DestinationKind.FOLDER);
        folder.setEntryId("00012");
        destinations.add(folder);
        set.add(destinations);

        assertEquals(ScanColor.AUTO_COLOR, set.get(ScanColor.class));
        assertEquals(6, set.size());

        CreateJobRequestBody body = new CreateJobRequestBody();
        JobSetting jobSetting = body.getJobSetting();
        for (ScanRequestAttribute attribute : set.getList()) {
            jobSetting.setValue(attribute.getName(), attribute.getValue());
        }
        Map<String, Object> sent = GenericJsonDecoder.decodeToMap(body.toEntityString());
        Map<String, Object> js = (Map<String, Object>) sent.get("jobSetting");

        assertEquals("auto_color", js.get("scanColor"));
        assertEquals("dpi_300", js.get("scanResolution"));
        assertEquals(true, js.get("originalPreview"));
        assertEquals("iso_a4_landscape", js.get("originalSize"));
        Map<String, Object> fileSetting = (Map<String, Object>) js.get("fileSetting");
        assertEquals("pdf", fileSetting.get("fileFormat"));
        assertEquals(true, fileSetting.get("multiPageFormat"));
        assertNull(fileSetting.get("fileName"));

        List<Map<String, Object>> dest = (List<Map<String, Object>>) js.get("destinationSetting");
        assertEquals(2, dest.size());
        assertEquals("manual", dest.get(0).get("destinationType"));
        Map<String, Object> manual = (Map<String, Object>) dest.get(0).get("manualDestinationSetting");
        assertEquals("mail", manual.get("destinationKind"));
        Map<String, Object> mailInfo = (Map<String, Object>) manual.get("mailAddressInfo");
        assertEquals("a@example.com", mailInfo.get("mailAddress"));
        assertEquals("cc", mailInfo.get("mailToCcBcc"));
        assertEquals("addressbook", dest.get(1).get("destinationType"));
        Map<String, Object> book = (Map<String, Object>) dest.get(1).get("addressbookDestinationSetting");
        assertEquals("folder", book.get("destinationKind"));
        assertEquals("00012", book.get("entryId"));
    }
}
