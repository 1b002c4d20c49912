package jp.co.velralio.advop.ssdk.function.scan.attribute;

import java.util.List;

/**
 * スキャンサービス(スキャナ)の状態を表す属性のセット。種別ごとに1つの属性を保持する.
 */
public interface ScanServiceAttributeSet {

    /**
     * 属性を追加する。同じ種別の属性があれば置き換える.
     *
     * @param attribute 属性(null の場合は何もしない)
     * @return セットが変化した場合 true
     */
    boolean add(ScanServiceAttribute attribute);

    /**
     * 指定種別の属性を返す.
     *
     * @param category 属性の種別
     * @return 属性。保持していない場合は null
     */
    <T extends ScanServiceAttribute> T get(Class<T> category);

    /**
     * 指定種別の属性を削除する.
     *
     * @param category 属性の種別
     * @return 削除した属性。保持していない場合は null
     */
    ScanServiceAttribute remove(Class<?> category);

    /**
     * @return 保持している属性の数
     */
    int size();

    /**
     * @return 保持している属性の一覧(追加順)
     */
    List<ScanServiceAttribute> getList();
}
