/*
 * Two-constant scan attribute "eraseBorder" for reading with only the original's border erased,
 * carried as a boolean, plus a converter from reported boolean lists.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * 原稿の枠だけを消して読み込む設定を格納するクラス
 *
 */
public enum EraseBorder implements ScanRequestAttribute {
    ON(true),
    OFF(false);

    private static final String NAME_ERASE_BORDER = "eraseBorder";
    private final boolean value;

    /**
     * コンストラクタ
     *
     * @param bool 有効にするかどうか
     */
    EraseBorder(boolean bool) {
        this.value = bool;
    }

    @Override
    public Class<?> getCategory() {
        return EraseBorder.class;
    }

    @Override
    public String getName() {
        return NAME_ERASE_BORDER;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    /**
     * Maps each element directly by its truth value instead of searching the constants, so [true,
     * false, true] gives [ON, OFF, ON]. Elements must be non-null because the ternary unboxes
     * them. A null list gives an immutable empty list.
     */
    public static List<EraseBorder> getSupportedValue(List<Boolean> ls) {
        List<EraseBorder> ret;
        if (ls == null) {
            ret = Collections.emptyList();
        } else {
            ret = new ArrayList<>();
            for (Boolean b : ls) {
                ret.add(b ? EraseBorder.ON : EraseBorder.OFF);
            }
        }
        return ret;

    }
}
