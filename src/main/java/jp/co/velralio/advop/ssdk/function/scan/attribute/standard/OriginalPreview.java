/*
 * Enumerates the preview switch sent under "originalPreview" as a boolean and turns the device's
 * list of supported booleans into constants. getSupportedValue maps each entry through the private
 * fromBoolean.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * 読み取った原稿をプレビューするかの設定値.
 * <p>
 * ジョブ設定のキーは "originalPreview"、値は boolean.
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public enum OriginalPreview implements ScanRequestAttribute {
    /** プレビューする */
    ON(true),
    /** プレビューしない */
    OFF(false);

    private static final String ORIGINAL_PREVIEW = "originalPreview";

    /**
     * A primitive, so no constant's value is ever null; getValue boxes it to a Boolean.
     */
    private final boolean value;

    OriginalPreview(boolean value) {
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        return OriginalPreview.class;
    }

    @Override
    public String getName() {
        return ORIGINAL_PREVIEW;
    }

    @Override
    public Object getValue() {
        return value;
    }

    /**
     * A null value matches no constant and gives null.
     */
    private static OriginalPreview fromBoolean(Boolean value) {
        for (OriginalPreview v : values()) {
            // getValue boxes the constant's boolean, and Boolean.equals returns false for a null
            // argument, so null matches neither constant.
            if (v.getValue().equals(value)) {
                return v;
            }
        }
        return null;
    }

    /**
     * デバイスが返す値の一覧から、対応する値の一覧を作成する.
     * <p>
     * A null list gives an immutable empty list; null entries are dropped.
     */
    public static List<OriginalPreview> getSupportedValue(List<Boolean> values) {
        List<OriginalPreview> list;
        if (values == null) {
            list = Collections.emptyList();
        } else {
            // The order and repeats of the device list are kept. For example, [false, null, true,
            // false] gives [OFF, ON, OFF].
            list = new ArrayList<OriginalPreview>();
            for (Boolean value : values) {
                OriginalPreview v = fromBoolean(value);
                if (v != null) {
                    list.add(v);
                }
            }
        }
        return list;
    }
}
