/*
 * Enumerates the job modes sent under the "jobMode" key and converts the device's list of
 * supported mode strings into constants. fromString matches each constant's string exactly and
 * case-sensitively, and getSupportedValue uses it to filter the device list.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * ジョブの動作モードの設定値.
 * <p>
 * ジョブ設定のキーは "jobMode"、値は各定数の文字列(toString と同じ).
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public enum JobMode implements ScanRequestAttribute {
    /** 読み取って送信する */
    SCAN_AND_SEND("scan_and_send"),
    /** 送信結果を印刷する */
    PRINT_SENT_RESULT("print_sent_result");

    private static final String JOB_MODE = "jobMode";

    private final String value;

    JobMode(String value) {
        this.value = value;
    }

    /**
     * The category is the enum class itself, so every constant shares one category.
     */
    @Override
    public Class<?> getCategory() {
        return JobMode.class;
    }

    @Override
    public String getName() {
        return JOB_MODE;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * 文字列表記から値を返す。一致しない場合(null を含む)は null.
     */
    public static JobMode fromString(String value) {
        for (JobMode v : values()) {
            // Calling equals on the constant's string rather than on the argument keeps a null
            // argument from throwing; null simply matches nothing.
            if (v.value.equals(value)) {
                return v;
            }
        }
        return null;
    }

    /**
     * デバイスが返す値の一覧から、対応する値の一覧を作成する.
     * <p>
     * A null list gives an immutable empty list; unknown or null strings are dropped.
     *
     * @param values デバイスが返す値の一覧
     * @return 対応する値の一覧
     */
    public static List<JobMode> getSupportedValue(List<String> values) {
        List<JobMode> list;
        if (values == null) {
            list = Collections.emptyList();
        } else {
            // The order of the device list is kept, and a repeated string gives a repeated
            // constant. For example, ["print_sent_result","x","scan_and_send"] gives
            // [PRINT_SENT_RESULT, SCAN_AND_SEND].
            list = new ArrayList<JobMode>();
            for (String value : values) {
                JobMode v = fromString(value);
                if (v != null) {
                    list.add(v);
                }
            }
        }
        return list;
    }
}
