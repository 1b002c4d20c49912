/*
 * Collects optional PDF encryption and document security options for a scan job and sends them
 * under the job setting key "securedPdfSetting". Each option starts as null and changes only
 * through its setter. getValue builds a fresh map that holds only the options that are set, and it
 * writes the two nested enums as their strings through getValue. EncryptionLevel and AllowPrint
 * map their constants to those strings, and fromString maps the strings back.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * PDF のセキュリティ(暗号化、文書セキュリティ)の設定値を格納するクラス.
 * <p>
 * ジョブ設定のキーは "securedPdfSetting"、値は設定した項目だけを持つマップ
 * (キーは各 getter の名前: encryption, encryptionPassword, encryptionLevel, documentSecurity, documentSecurityPassword, allowPrint, allowEdit, allowCopyAndExtract).
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public final class SecuredPdfSetting implements ScanRequestAttribute {

    private static final String NAME = "securedPdfSetting";

    /**
     * 暗号化レベル.
     */
    public enum EncryptionLevel {
        /**
         * Each constant's string is what getValue puts under "encryptionLevel" and what fromString
         * accepts.
         */
        RC4_40BIT("rc4_40bit"),
        RC4_128BIT("rc4_128bit"),
        AES_128BIT("aes_128bit"),
        AES_256BIT("aes_256bit");

        private final String value;

        EncryptionLevel(String value) {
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
        public static EncryptionLevel fromString(String value) {
            // The constant's value is the receiver of equals, so a null or unknown string gives
            // null, not an exception.
            for (EncryptionLevel v : values()) {
                if (v.value.equals(value)) {
                    return v;
                }
            }
            return null;
        }
    }

    /**
     * 印刷の許可.
     */
    public enum AllowPrint {
        /**
         * These strings go under "allowPrint"; for example, LOW_RESOLUTION is sent as
         * "low_resolution".
         */
        ALLOW("allow"),
        LOW_RESOLUTION("low_resolution"),
        DENY("deny");

        private final String value;

        AllowPrint(String value) {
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
        public static AllowPrint fromString(String value) {
            for (AllowPrint v : values()) {
                if (v.value.equals(value)) {
                    return v;
                }
            }
            return null;
        }
    }

    /**
     * Null here means "not set": such an option is left out of getValue's map, so passing null to
     * a setter removes the option again.
     */
    private Boolean encryption = null;
    private String encryptionPassword = null;
    private EncryptionLevel encryptionLevel = null;
    private Boolean documentSecurity = null;
    private String documentSecurityPassword = null;
    private AllowPrint allowPrint = null;
    private Boolean allowEdit = null;
    private Boolean allowCopyAndExtract = null;

    @Override
    public Class<?> getCategory() {
        return SecuredPdfSetting.class;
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
        // A HashMap gives no key order. With only encryption true and encryptionLevel AES_256BIT
        // set, the map is {encryption=true, encryptionLevel="aes_256bit"} in some order.
        Map<String, Object> values = new HashMap<String, Object>();
        // Each key is written on its own test, with no check between related options such as a
        // flag and its password.
        if (encryption != null) {
            values.put("encryption", encryption);
        }
        if (encryptionPassword != null) {
            values.put("encryptionPassword", encryptionPassword);
        }
        if (encryptionLevel != null) {
            // Enums are written as their strings, while Boolean and String options go in as they
            // are.
            values.put("encryptionLevel", encryptionLevel.getValue());
        }
        if (documentSecurity != null) {
            values.put("documentSecurity", documentSecurity);
        }
        if (documentSecurityPassword != null) {
            values.put("documentSecurityPassword", documentSecurityPassword);
        }
        if (allowPrint != null) {
            values.put("allowPrint", allowPrint.getValue());
        }
        if (allowEdit != null) {
            values.put("allowEdit", allowEdit);
        }
        if (allowCopyAndExtract != null) {
            values.put("allowCopyAndExtract", allowCopyAndExtract);
        }
        return values;
    }

    public Boolean getEncryption() {
        return encryption;
    }

    /**
     * Setters store the value as given, null included, with no validation.
     */
    public void setEncryption(Boolean encryption) {
        this.encryption = encryption;
    }

    public String getEncryptionPassword() {
        return encryptionPassword;
    }

    /**
     * The password is kept as a plain String and returned unchanged by its getter and by getValue.
     */
    public void setEncryptionPassword(String encryptionPassword) {
        this.encryptionPassword = encryptionPassword;
    }

    public EncryptionLevel getEncryptionLevel() {
        return encryptionLevel;
    }

    /**
     * Only EncryptionLevel constants can be set, so when this option is set getValue writes one of
     * the four strings.
     */
    public void setEncryptionLevel(EncryptionLevel encryptionLevel) {
        this.encryptionLevel = encryptionLevel;
    }

    public Boolean getDocumentSecurity() {
        return documentSecurity;
    }

    public void setDocumentSecurity(Boolean documentSecurity) {
        this.documentSecurity = documentSecurity;
    }

    public String getDocumentSecurityPassword() {
        return documentSecurityPassword;
    }

    public void setDocumentSecurityPassword(String documentSecurityPassword) {
        this.documentSecurityPassword = documentSecurityPassword;
    }

    public AllowPrint getAllowPrint() {
        return allowPrint;
    }

    public void setAllowPrint(AllowPrint allowPrint) {
        this.allowPrint = allowPrint;
    }

    public Boolean getAllowEdit() {
        return allowEdit;
    }

    public void setAllowEdit(Boolean allowEdit) {
        this.allowEdit = allowEdit;
    }

    public Boolean getAllowCopyAndExtract() {
        return allowCopyAndExtract;
    }

    public void setAllowCopyAndExtract(Boolean allowCopyAndExtract) {
        this.allowCopyAndExtract = allowCopyAndExtract;
    }
}
