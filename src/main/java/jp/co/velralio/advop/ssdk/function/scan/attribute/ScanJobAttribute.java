package jp.co.velralio.advop.ssdk.function.scan.attribute;

/**
 * スキャンジョブの状態を表す属性.
 */
public interface ScanJobAttribute {

    /**
     * 属性の種別を返す.
     *
     * @return 属性の種別
     */
    Class<?> getCategory();

    /**
     * 属性名を返す.
     *
     * @return 属性名
     */
    String getName();
}
