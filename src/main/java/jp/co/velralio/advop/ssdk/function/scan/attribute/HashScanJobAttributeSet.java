/*
 * Ties scan-job attributes to the shared per-category storage, keyed by each attribute's
 * getCategory result; the copy constructor fills the new set in the source's list order.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute;

/**
 * ScanJobAttributeSet の実装。種別ごとに1つの属性を追加順に保持する.
 */
public class HashScanJobAttributeSet extends HashAttributeSet<ScanJobAttribute>
        implements ScanJobAttributeSet {

    public HashScanJobAttributeSet() {
        super();
    }

    /**
     * 別のセットの属性をすべて持つセットを作成する.
     *
     * @param attributes コピー元(null の場合は空のセット)
     */
    public HashScanJobAttributeSet(ScanJobAttributeSet attributes) {
        super();
        if (attributes != null) {
            for (ScanJobAttribute attribute : attributes.getList()) {
                // A later attribute of the same category replaces the earlier one, so the copy
                // keeps one attribute per category.
                add(attribute);
            }
        }
    }

    @Override
    protected Class<?> categoryOf(ScanJobAttribute attribute) {
        return attribute.getCategory();
    }

    @Override
    public <T extends ScanJobAttribute> T get(Class<T> category) {
        return getAttribute(category);
    }
}
