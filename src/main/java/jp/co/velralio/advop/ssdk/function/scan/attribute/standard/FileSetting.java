/*
 * Holds the optional file-output options of a scan request and builds one job-setting map from
 * those that are set. Format and compression are enums that go out as their lower-case strings;
 * the flags, file name and start number go out as stored. Each getValue call builds a new map, and
 * the fields have no locking.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * 送信するファイルの設定値を格納するクラス.
 * <p>
 * ジョブ設定のキーは "fileSetting"、値は設定した項目だけを持つマップ
 * (キーは各 getter の名前: fileFormat, multiPageFormat, compressionMethod, fileName, fileNameTimeStamp, startNo).
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public final class FileSetting implements ScanRequestAttribute {

    /**
     * Map key for this attribute; getCategory keeps one FileSetting per attribute set.
     */
    private static final String NAME = "fileSetting";

    /**
     * ファイル形式.
     */
    public enum FileFormat {
        TIFF_JPEG("tiff_jpeg"),
        PDF("pdf");

        /**
         * Wire string of the format; toString returns it too, and fromString maps it back.
         */
        private final String value;

        FileFormat(String value) {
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
        public static FileFormat fromString(String value) {
            // The match is exact and case-sensitive: "PDF" gives null, and only "pdf" gives PDF.
            for (FileFormat v : values()) {
                if (v.value.equals(value)) {
                    return v;
                }
            }
            return null;
        }
    }

    /**
     * 白黒画像の圧縮方式.
     */
    public enum CompressionMethod {
        NONE("none"),
        MH("mh"),
        MR("mr"),
        MMR("mmr"),
        JBIG2("jbig2");

        /**
         * Wire string sent as compressionMethod, e.g. JBIG2 gives "jbig2".
         */
        private final String value;

        CompressionMethod(String value) {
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
        public static CompressionMethod fromString(String value) {
            // Same exact-match lookup as FileFormat.fromString; "MMR" gives null.
            for (CompressionMethod v : values()) {
                if (v.value.equals(value)) {
                    return v;
                }
            }
            return null;
        }
    }

    /**
     * Null means unset and is left out of getValue's map; a stored false is still sent.
     */
    private FileFormat fileFormat = null;
    private Boolean multiPageFormat = null;
    private CompressionMethod compressionMethod = null;
    private String fileName = null;
    private Boolean fileNameTimeStamp = null;
    private String startNo = null;

    @Override
    public Class<?> getCategory() {
        return FileSetting.class;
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
        // Example: PDF with multiPageFormat TRUE and the rest unset gives
        // {"fileFormat":"pdf","multiPageFormat":true}; with nothing set the map is empty.
        Map<String, Object> values = new HashMap<String, Object>();
        // Enums are converted with getValue, so the map holds strings, not enum constants.
        if (fileFormat != null) {
            values.put("fileFormat", fileFormat.getValue());
        }
        if (multiPageFormat != null) {
            values.put("multiPageFormat", multiPageFormat);
        }
        if (compressionMethod != null) {
            values.put("compressionMethod", compressionMethod.getValue());
        }
        if (fileName != null) {
            values.put("fileName", fileName);
        }
        if (fileNameTimeStamp != null) {
            values.put("fileNameTimeStamp", fileNameTimeStamp);
        }
        // startNo is a String and is sent as a string, not a number; no format check is made here.
        if (startNo != null) {
            values.put("startNo", startNo);
        }
        return values;
    }

    public FileFormat getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(FileFormat fileFormat) {
        this.fileFormat = fileFormat;
    }

    public Boolean getMultiPageFormat() {
        return multiPageFormat;
    }

    public void setMultiPageFormat(Boolean multiPageFormat) {
        this.multiPageFormat = multiPageFormat;
    }

    public CompressionMethod getCompressionMethod() {
        return compressionMethod;
    }

    public void setCompressionMethod(CompressionMethod compressionMethod) {
        this.compressionMethod = compressionMethod;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Boolean getFileNameTimeStamp() {
        return fileNameTimeStamp;
    }

    public void setFileNameTimeStamp(Boolean fileNameTimeStamp) {
        this.fileNameTimeStamp = fileNameTimeStamp;
    }

    public String getStartNo() {
        return startNo;
    }

    public void setStartNo(String startNo) {
        this.startNo = startNo;
    }
}
