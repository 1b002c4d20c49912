package jp.co.velralio.advop.ssdk.function.scan.attribute;

/**
 * スキャンサービス(スキャナ)の状態を表す属性.
 */
public interface ScanServiceAttribute {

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
