/*
 * Collects the optional OCR options sent under "ocrSetting" and builds the map that the job
 * setting carries. Setters store values without any checks. getValue reads the fields fresh on
 * each call, so a setting changed after one call shows up in the next. OcrLanguage also converts
 * device strings back to constants through fromString.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * OCR(文字認識)の設定値を格納するクラス.
 * <p>
 * ジョブ設定のキーは "ocrSetting"、値は設定した項目だけを持つマップ
 * (キーは各 getter の名前: ocrLanguage, omitBlankPage, autoFileName).
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public final class OcrSetting implements ScanRequestAttribute {

    private static final String NAME = "ocrSetting";

    /**
     * OCR で認識する言語.
     */
    public enum OcrLanguage {
        /**
         * getValue sends the lower-case string, not the constant name; for example, ENGLISH gives
         * "english".
         */
        JAPANESE("japanese"),
        ENGLISH("english");

        private final String value;

        OcrLanguage(String value) {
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
        public static OcrLanguage fromString(String value) {
            for (OcrLanguage v : values()) {
                // Comparing from the constant side lets a null argument return null instead of
                // throwing.
                if (v.value.equals(value)) {
                    return v;
                }
            }
            return null;
        }
    }

    private OcrLanguage ocrLanguage = null;
    /**
     * A boxed Boolean, so null can mean not set, which is distinct from an explicit false.
     */
    private Boolean omitBlankPage = null;
    private Boolean autoFileName = null;

    @Override
    public Class<?> getCategory() {
        return OcrSetting.class;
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
        Map<String, Object> values = new HashMap<String, Object>();
        if (ocrLanguage != null) {
            values.put("ocrLanguage", ocrLanguage.getValue());
        }
        // An explicit false still goes into the map; only null is left out.
        if (omitBlankPage != null) {
            values.put("omitBlankPage", omitBlankPage);
        }
        if (autoFileName != null) {
            values.put("autoFileName", autoFileName);
        }
        // With nothing set, the map is empty rather than null.
        return values;
    }

    public OcrLanguage getOcrLanguage() {
        return ocrLanguage;
    }

    public void setOcrLanguage(OcrLanguage ocrLanguage) {
        this.ocrLanguage = ocrLanguage;
    }

    public Boolean getOmitBlankPage() {
        return omitBlankPage;
    }

    public void setOmitBlankPage(Boolean omitBlankPage) {
        this.omitBlankPage = omitBlankPage;
    }

    public Boolean getAutoFileName() {
        return autoFileName;
    }

    public void setAutoFileName(Boolean autoFileName) {
        this.autoFileName = autoFileName;
    }
}
