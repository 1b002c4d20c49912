/*
 * Ties job-request attributes, whose name and value form one job-setting entry, to the shared
 * per-category storage keyed by getCategory.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute;

/**
 * ScanRequestAttributeSet の実装。種別ごとに1つの属性を追加順に保持する.
 */
public class HashScanRequestAttributeSet extends HashAttributeSet<ScanRequestAttribute>
        implements ScanRequestAttributeSet {

    public HashScanRequestAttributeSet() {
        super();
    }

    /**
     * 別のセットの属性をすべて持つセットを作成する.
     *
     * @param attributes コピー元(null の場合は空のセット)
     */
    public HashScanRequestAttributeSet(ScanRequestAttributeSet attributes) {
        super();
        if (attributes != null) {
            for (ScanRequestAttribute attribute : attributes.getList()) {
                // Goes through add, so a null entry in the source is skipped and a repeated
                // category keeps the last one.
                add(attribute);
            }
        }
    }

    @Override
    protected Class<?> categoryOf(ScanRequestAttribute attribute) {
        return attribute.getCategory();
    }

    @Override
    public <T extends ScanRequestAttribute> T get(Class<T> category) {
        return getAttribute(category);
    }
}
