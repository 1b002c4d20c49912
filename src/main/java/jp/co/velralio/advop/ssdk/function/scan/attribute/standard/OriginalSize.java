/*
 * Wraps a chosen paper size as the original-size job setting and turns the device's list of size
 * names into size objects. getName always gives the same fixed key. getValue gives the size's own
 * string, so a setting built with a null size reports a null value instead of failing.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.attribute.MediaSizeName;
import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * 原稿サイズの設定値を格納するクラス.
 * <p>
 * ジョブ設定のキーは "originalSize"、値は用紙サイズ名({@link MediaSizeName#getValue()}、例 "iso_a4").
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public final class OriginalSize implements ScanRequestAttribute {

    private static final String ORIGINAL_SIZE = "originalSize";

    private final MediaSizeName size;

    public OriginalSize(MediaSizeName size) {
        this.size = size;
    }

    @Override
    public Class<?> getCategory() {
        return OriginalSize.class;
    }

    @Override
    public String getName() {
        return ORIGINAL_SIZE;
    }

    @Override
    public Object getValue() {
        // The null check lets an attribute built without a size give null here instead of throwing
        // NullPointerException.
        return size == null ? null : size.getValue();
    }

    public MediaSizeName getMediaSizeName() {
        return size;
    }

    /**
     * デバイスが返す用紙サイズ名の一覧から、対応する用紙サイズの一覧を作成する.
     * <p>
     * A null list gives an immutable empty list; unknown or null names are dropped.
     */
    public static List<MediaSizeName> getSupportedValue(List<String> values) {
        List<MediaSizeName> list;
        if (values == null) {
            list = Collections.emptyList();
        } else {
            // A non-null input gets a fresh modifiable list in the device's order. The shared
            // empty list from the null branch throws UnsupportedOperationException if a caller
            // adds to it.
            list = new ArrayList<MediaSizeName>();
            for (String value : values) {
                MediaSizeName size = MediaSizeName.fromString(value);
                if (size != null) {
                    list.add(size);
                }
            }
        }
        return list;
    }
}
