/*
 * Holds the optional e-mail options of a scan request as nullable fields and turns them into one
 * job-setting map on request. Setters only store values; getValue builds a new map from whatever
 * is set at that moment, so later setter calls do not change a map already returned. The fields
 * are plain and have no locking.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * メール送信の設定値を格納するクラス.
 * <p>
 * ジョブ設定のキーは "emailSetting"、値は設定した項目だけを持つマップ
 * (キーは各 getter の名前: subject, body, registrationBody, senderEntryId, smimeSignature, smimeEncryption, receptionNotice, fileEmailingMethod).
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public final class EmailSetting implements ScanRequestAttribute {

    /**
     * Key under which getValue's map is sent; getCategory keeps one EmailSetting per attribute
     * set.
     */
    private static final String NAME = "emailSetting";

    /**
     * 本文の種類。これ以外の値は登録済み本文の ID を表す.
     */
    public enum Body {
        NONE("none"),
        DIRECT("direct");

        /**
         * Wire string of the body kind; setBody takes a String, so pass getValue() here or another
         * body string.
         */
        private final String value;

        Body(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * 文字列表記から値を返す。一致しない場合(null を含む)は null.
         */
        public static Body fromString(String value) {
            // The match is exact and case-sensitive: "Direct" gives null.
            for (Body v : values()) {
                if (v.value.equals(value)) {
                    return v;
                }
            }
            return null;
        }
    }

    /**
     * Each field stays null until set; null means the item is not sent, while an explicit Boolean
     * FALSE is sent as false.
     */
    private String subject = null;
    private String body = null;
    private String registrationBody = null;
    private String senderEntryId = null;
    private Boolean smimeSignature = null;
    private Boolean smimeEncryption = null;
    private Boolean receptionNotice = null;
    private String fileEmailingMethod = null;

    @Override
    public Class<?> getCategory() {
        return EmailSetting.class;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * A new map on each call; items left null are not sent.
     */
    @Override
    public Object getValue() {
        // Example: subject "Scan" and smimeSignature FALSE, with all else unset, give
        // {"subject":"Scan","smimeSignature":false}; with nothing set the map is empty, not null.
        Map<String, Object> values = new HashMap<String, Object>();
        if (subject != null) {
            values.put("subject", subject);
        }
        // body goes out as stored, so whatever string was set reaches the device unchanged.
        if (body != null) {
            values.put("body", body);
        }
        if (registrationBody != null) {
            values.put("registrationBody", registrationBody);
        }
        if (senderEntryId != null) {
            values.put("senderEntryId", senderEntryId);
        }
        // Booleans are put boxed, which keeps false distinct from unset.
        if (smimeSignature != null) {
            values.put("smimeSignature", smimeSignature);
        }
        if (smimeEncryption != null) {
            values.put("smimeEncryption", smimeEncryption);
        }
        if (receptionNotice != null) {
            values.put("receptionNotice", receptionNotice);
        }
        if (fileEmailingMethod != null) {
            values.put("fileEmailingMethod", fileEmailingMethod);
        }
        return values;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Setting null again removes subject from the next getValue map.
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getRegistrationBody() {
        return registrationBody;
    }

    public void setRegistrationBody(String registrationBody) {
        this.registrationBody = registrationBody;
    }

    public String getSenderEntryId() {
        return senderEntryId;
    }

    public void setSenderEntryId(String senderEntryId) {
        this.senderEntryId = senderEntryId;
    }

    public Boolean getSmimeSignature() {
        return smimeSignature;
    }

    public void setSmimeSignature(Boolean smimeSignature) {
        this.smimeSignature = smimeSignature;
    }

    public Boolean getSmimeEncryption() {
        return smimeEncryption;
    }

    public void setSmimeEncryption(Boolean smimeEncryption) {
        this.smimeEncryption = smimeEncryption;
    }

    public Boolean getReceptionNotice() {
        return receptionNotice;
    }

    public void setReceptionNotice(Boolean receptionNotice) {
        this.receptionNotice = receptionNotice;
    }

    public String getFileEmailingMethod() {
        return fileEmailingMethod;
    }

    /**
     * Stored without validation and sent as is.
     */
    public void setFileEmailingMethod(String fileEmailingMethod) {
        this.fileEmailingMethod = fileEmailingMethod;
    }
}
