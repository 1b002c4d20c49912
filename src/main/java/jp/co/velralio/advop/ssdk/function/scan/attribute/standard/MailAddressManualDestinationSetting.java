/*
 * Builds the address information for a manually entered mail destination from an address and a
 * To/Cc/Bcc choice, reusing the MailToCcBcc type of AddressbookDestinationSetting. getValue puts
 * only the fields that are set into a fresh map. It then wraps the map with
 * DestinationSettingItem.manual under the "mail" kind and the "mailAddressInfo" key.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * メールアドレス直接入力の宛先設定クラス.
 * <p>
 * ジョブ設定の値は {"destinationType":"manual", "manualDestinationSetting":
 * {"destinationKind":"mail", "mailAddressInfo":{...}}}.
 */
public final class MailAddressManualDestinationSetting implements DestinationSettingItem, Serializable {

    private static final long serialVersionUID = 1L;

    private static final String NAME_ADDRESS_INFO = "mailAddressInfo";

    private static final String DESTINATION_KIND = "mail";

    private String mailAddress = null;
    /**
     * Null means no choice was made, and getValue then sends no "mailToCcBcc" key. Otherwise
     * getValue sends the result of this type's getValue.
     */
    private AddressbookDestinationSetting.MailToCcBcc mailToCcBcc = null;

    public String getMailAddress() {
        return mailAddress;
    }

    public void setMailAddress(String mailAddress) {
        this.mailAddress = mailAddress;
    }

    public AddressbookDestinationSetting.MailToCcBcc getMailToCcBcc() {
        return mailToCcBcc;
    }

    public void setMailToCcBcc(AddressbookDestinationSetting.MailToCcBcc mailToCcBcc) {
        this.mailToCcBcc = mailToCcBcc;
    }

    @Override
    public Object getValue() {
        // Null fields are left out of the address information rather than sent as null.
        Map<String, Object> addressInfo = new HashMap<String, Object>();
        // A destination with no address still gives a value, with an empty address map.
        if (mailAddress != null) {
            addressInfo.put("mailAddress", mailAddress);
        }
        if (mailToCcBcc != null) {
            addressInfo.put("mailToCcBcc", mailToCcBcc.getValue());
        }

        return DestinationSettingItem.manual(DESTINATION_KIND, NAME_ADDRESS_INFO, addressInfo);
    }
}
