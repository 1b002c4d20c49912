package jp.co.velralio.advop.ssdk.function.scan.attribute;

/**
 * ジョブ実行要求(スキャン設定)に指定する属性.
 * <p>
 * getName() はジョブ設定(jobSetting)の JSON キー、getValue() はその値となる.
 */
public interface ScanRequestAttribute {

    /**
     * 属性の種別を返す。属性セット内ではこの種別ごとに1つの値を保持する.
     *
     * @return 属性の種別
     */
    Class<?> getCategory();

    /**
     * 属性名(ジョブ設定の JSON キー)を返す.
     *
     * @return 属性名
     */
    String getName();

    /**
     * 属性値(ジョブ設定の JSON 値)を返す.
     *
     * @return 属性値
     */
    Object getValue();
}
