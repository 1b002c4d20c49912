/*
 * Builds one address-book destination for the destination list of a scan request: setters fill the
 * fields, and getValue turns the fields that identify the entry into a nested map. getValue reads
 * only destinationKind, entryId, mailToCcBcc and protectionCode; every other field is only stored
 * and returned by its accessors. Fields start null and have no locking, so users that share an
 * instance must guard it themselves.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;

/**
 * アドレス帳宛先設定クラス.
 * <p>
 * ジョブ設定の値は {"destinationType":"addressbook", "addressbookDestinationSetting":
 * {"destinationKind":"mail"|"folder", "entryId", "mailToCcBcc", "protectionCode"}}。
 * 表示用の項目(名前、アドレス、フォルダ等)は送らない.
 */
public final class AddressbookDestinationSetting implements DestinationSettingItem, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Wire keys of the job-setting map; changing a string changes what the device receives.
     */
    private static final String NAME_DESTINATION_TYPE = "destinationType";
    private static final String NAME_ADDRESSBOOK_DESTINATION_SETTING = "addressbookDestinationSetting";
    private static final String NAME_DESTINATION_KIND = "destinationKind";
    private static final String NAME_ENTRY_ID = "entryId";
    private static final String NAME_MAIL_TO_CC_BCC = "mailToCcBcc";
    private static final String NAME_PROTECTION_CODE = "protectionCode";

    /**
     * Sent as destinationType for every instance, whatever its fields hold.
     */
    private static final String DESTINATION_TYPE_ADDRESSBOOK = "addressbook";

    /**
     * 宛先種別.
     */
    public enum DestinationKind {
        /** メール */
        MAIL("mail"),
        /** フォルダ */
        FOLDER("folder");

        /**
         * String sent to the device for this kind; toString returns the same text, so string
         * concatenation yields the wire form.
         */
        private final String value;

        DestinationKind(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * メールの To / Cc / Bcc.
     */
    public enum MailToCcBcc {
        TO("to"),
        CC("cc"),
        BCC("bcc");

        /**
         * Sent as mailToCcBcc, e.g. CC gives "cc".
         */
        private final String value;

        MailToCcBcc(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private DestinationKind destinationKind = null;
    private String entryId = null;
    private MailToCcBcc mailToCcBcc = null;
    private String keyDisplay = null;
    private String name = null;
    private String mailAddress = null;
    private String path = null;
    private String serverName = null;
    private Integer portNo = null;
    private Integer registrationNo = null;
    private Entry.EntryKind entryKind = null;
    /**
     * setEntryList stores the caller's list reference itself, so later changes the caller makes
     * show through getEntryList.
     */
    private List<String> entryList = null;
    private String protectionCode = null;
    private Boolean senderProtection = null;
    private Boolean folderProtection = null;
    private String encryption = null;

    public DestinationKind getDestinationKind() {
        return destinationKind;
    }

    public void setDestinationKind(DestinationKind destinationKind) {
        this.destinationKind = destinationKind;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public MailToCcBcc getMailToCcBcc() {
        return mailToCcBcc;
    }

    public void setMailToCcBcc(MailToCcBcc mailToCcBcc) {
        this.mailToCcBcc = mailToCcBcc;
    }

    public String getKeyDisplay() {
        return keyDisplay;
    }

    public void setKeyDisplay(String keyDisplay) {
        this.keyDisplay = keyDisplay;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMailAddress() {
        return mailAddress;
    }

    public void setMailAddress(String mailAddress) {
        this.mailAddress = mailAddress;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public Integer getPortNo() {
        return portNo;
    }

    public void setPortNo(Integer portNo) {
        this.portNo = portNo;
    }

    /**
     * @return 登録番号。未設定の場合は 0
     */
    public int getRegistrationNo() {
        // Unboxes with 0 as the fallback, so callers cannot tell an unset number from a stored 0.
        return registrationNo == null ? 0 : registrationNo;
    }

    public void setRegistrationNo(Integer registrationNo) {
        this.registrationNo = registrationNo;
    }

    public Entry.EntryKind getEntryKind() {
        return entryKind;
    }

    public void setEntryKind(Entry.EntryKind entryKind) {
        this.entryKind = entryKind;
    }

    /**
     * @return グループのメンバーのエントリ ID。グループでない場合は null
     */
    public List<String> getEntryList() {
        return entryList;
    }

    public void setEntryList(List<String> entryList) {
        this.entryList = entryList;
    }

    public String getProtectionCode() {
        return protectionCode;
    }

    public void setProtectionCode(String protectionCode) {
        this.protectionCode = protectionCode;
    }

    /**
     * @return 送信者として保護されている場合 true。未設定の場合は false
     */
    public boolean getSenderProtection() {
        // A null Boolean counts as false; only a stored TRUE gives true.
        return senderProtection != null && senderProtection;
    }

    public void setSenderProtection(Boolean senderProtection) {
        this.senderProtection = senderProtection;
    }

    /**
     * @return フォルダ宛先として保護されている場合 true。未設定の場合は false
     */
    public boolean getFolderProtection() {
        // Same null-as-false rule as getSenderProtection.
        return folderProtection != null && folderProtection;
    }

    public void setFolderProtection(Boolean folderProtection) {
        this.folderProtection = folderProtection;
    }

    /**
     * @return S/MIME 暗号化の設定("all", "individually" など)
     */
    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    @Override
    public Object getValue() {
        // Null fields are left out, so only what is set reaches the request.
        Map<String, Object> setting = new HashMap<String, Object>();
        // Each of the four wire fields is added only when set, so an unset field is absent rather
        // than sent as null; enums go out as their strings.
        if (destinationKind != null) {
            setting.put(NAME_DESTINATION_KIND, destinationKind.getValue());
        }
        if (entryId != null) {
            setting.put(NAME_ENTRY_ID, entryId);
        }
        if (mailToCcBcc != null) {
            setting.put(NAME_MAIL_TO_CC_BCC, mailToCcBcc.getValue());
        }
        if (protectionCode != null) {
            setting.put(NAME_PROTECTION_CODE, protectionCode);
        }

        // Wraps the inner map with the type tag; this method never returns null, so
        // DestinationSetting always sends this item. Example: MAIL, entryId "12" and TO give
        // {"destinationType":"addressbook","addressbookDestinationSetting":{"destinationKind":"mail","entryId":"12","mailToCcBcc":"to"}};
        // with every field null the inner map is empty but is still sent.
        Map<String, Object> destinationSetting = new HashMap<String, Object>();
        destinationSetting.put(NAME_DESTINATION_TYPE, DESTINATION_TYPE_ADDRESSBOOK);
        destinationSetting.put(NAME_ADDRESSBOOK_DESTINATION_SETTING, setting);
        return destinationSetting;
    }
}
