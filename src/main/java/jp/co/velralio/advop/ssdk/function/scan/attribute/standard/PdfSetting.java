/*
 * Collects four optional PDF-type switches and hands them to the job settings as one map. Each
 * field starts as null, meaning unset, and a setter can turn a switch on, off or back to unset.
 * getValue builds a new map from whatever is set at the moment of the call, so setter calls made
 * afterwards do not change a map already returned.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * PDF の種類の設定値を格納するクラス.
 * <p>
 * ジョブ設定のキーは "pdfSetting"、値は設定した項目だけを持つマップ
 * (キーは各 getter の名前: pdfA, highCompressionPdf, highCompressionPdfHighqualityMode, digitalSignaturePdf).
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public final class PdfSetting implements ScanRequestAttribute {

    private static final String NAME = "pdfSetting";

    /**
     * Null means unset and keeps the key out of the map, while Boolean.FALSE is sent as an
     * explicit false. The setters accept null, so a switch can be cleared again.
     */
    private Boolean pdfA = null;
    private Boolean highCompressionPdf = null;
    private Boolean highCompressionPdfHighqualityMode = null;
    private Boolean digitalSignaturePdf = null;

    @Override
    public Class<?> getCategory() {
        return PdfSetting.class;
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
        // Example: with only pdfA set to true, the map is {pdfA=true}. With nothing set, the map
        // is empty rather than null.
        Map<String, Object> values = new HashMap<String, Object>();
        if (pdfA != null) {
            values.put("pdfA", pdfA);
        }
        if (highCompressionPdf != null) {
            values.put("highCompressionPdf", highCompressionPdf);
        }
        if (highCompressionPdfHighqualityMode != null) {
            values.put("highCompressionPdfHighqualityMode", highCompressionPdfHighqualityMode);
        }
        if (digitalSignaturePdf != null) {
            values.put("digitalSignaturePdf", digitalSignaturePdf);
        }
        return values;
    }

    public Boolean getPdfA() {
        return pdfA;
    }

    public void setPdfA(Boolean pdfA) {
        this.pdfA = pdfA;
    }

    public Boolean getHighCompressionPdf() {
        return highCompressionPdf;
    }

    public void setHighCompressionPdf(Boolean highCompressionPdf) {
        this.highCompressionPdf = highCompressionPdf;
    }

    public Boolean getHighCompressionPdfHighqualityMode() {
        return highCompressionPdfHighqualityMode;
    }

    public void setHighCompressionPdfHighqualityMode(Boolean highCompressionPdfHighqualityMode) {
        this.highCompressionPdfHighqualityMode = highCompressionPdfHighqualityMode;
    }

    public Boolean getDigitalSignaturePdf() {
        return digitalSignaturePdf;
    }

    public void setDigitalSignaturePdf(Boolean digitalSignaturePdf) {
        this.digitalSignaturePdf = digitalSignaturePdf;
    }

    /**
     * @return 高圧縮 PDF を高画質モードで作成する場合 true。未設定の場合は false
     */
    public boolean isHighCompressionPdfHighqualityMode() {
        // Checking for null first avoids unboxing a null Boolean, which would throw
        // NullPointerException. Unset and false both give false here, while
        // getHighCompressionPdfHighqualityMode keeps those two apart.
        return highCompressionPdfHighqualityMode != null && highCompressionPdfHighqualityMode;
    }
}
