package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * OCR(文字認識)を行うかの設定値.
 * <p>
 * ジョブ設定のキーは "ocr"、値は boolean.
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public enum Ocr implements ScanRequestAttribute {
    /** OCR を行う */
    ON(true),
    /** OCR を行わない */
    OFF(false);

    private static final String OCR = "ocr";

    /**
     * A primitive boolean; getValue boxes it to the Boolean that fromBoolean compares against.
     */
    private final boolean value;

    Ocr(boolean value) {
        this.value = value;
    }

    @Override
    public Class<?> getCategory() {
        return Ocr.class;
    }

    @Override
    public String getName() {
        return OCR;
    }

    @Override
    public Object getValue() {
        return value;
    }

    /**
     * A null value matches no constant and gives null.
     */
    private static Ocr fromBoolean(Boolean value) {
        for (Ocr v : values()) {
            // equals is called on the boxed constant value, so a null argument gives false instead
            // of throwing.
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
    public static List<Ocr> getSupportedValue(List<Boolean> values) {
        List<Ocr> list;
        if (values == null) {
            // Callers must copy this list before adding to it, since adding throws
            // UnsupportedOperationException.
            list = Collections.emptyList();
        } else {
            list = new ArrayList<Ocr>();
            for (Boolean value : values) {
                Ocr v = fromBoolean(value);
                if (v != null) {
                    // Device order and duplicates are kept, e.g. [true, null, true] gives [ON,
                    // ON].
                    list.add(v);
                }
            }
        }
        return list;
    }
}
