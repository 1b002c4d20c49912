/*
 * Ties scan-service attributes to the shared per-category storage keyed by getCategory; enums such
 * as AuthenticationStatusNotification return their own class there, so the set holds one value per
 * enum.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute;

/**
 * ScanServiceAttributeSet の実装。種別ごとに1つの属性を追加順に保持する.
 */
public class HashScanServiceAttributeSet extends HashAttributeSet<ScanServiceAttribute>
        implements ScanServiceAttributeSet {

    public HashScanServiceAttributeSet() {
        super();
    }

    /**
     * 別のセットの属性をすべて持つセットを作成する.
     *
     * @param attributes コピー元(null の場合は空のセット)
     */
    public HashScanServiceAttributeSet(ScanServiceAttributeSet attributes) {
        super();
        if (attributes != null) {
            for (ScanServiceAttribute attribute : attributes.getList()) {
                // Copies in the source's list order; add skips a null entry.
                add(attribute);
            }
        }
    }

    @Override
    protected Class<?> categoryOf(ScanServiceAttribute attribute) {
        return attribute.getCategory();
    }

    @Override
    public <T extends ScanServiceAttribute> T get(Class<T> category) {
        return getAttribute(category);
    }
}
