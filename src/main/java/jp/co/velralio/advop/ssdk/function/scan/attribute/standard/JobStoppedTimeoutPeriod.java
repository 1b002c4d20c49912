/*
 * Holds the number of seconds sent under "jobStoppedTimeoutPeriod", which is DEFAULT_PERIOD when
 * the object is made with no argument.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanRequestAttribute;

/**
 * ジョブが一時停止(次原稿待ち、プレビュー操作待ちなど)してから、デバイスがジョブを終える
 * までの時間(秒)を格納するクラス.
 * <p>
 * ジョブ設定のキーは "jobStoppedTimeoutPeriod"、値は秒数.
 *
 * @see ScanRequestAttribute 該当クラスをジョブ実行引数に設定する
 */
public final class JobStoppedTimeoutPeriod implements ScanRequestAttribute {

    private static final String JOB_STOPPED_TIMEOUT_PERIOD = "jobStoppedTimeoutPeriod";

    /** 既定の時間(秒) */
    public static final int DEFAULT_PERIOD = 60;

    /**
     * Set once in the constructor, so the object cannot change afterwards.
     */
    private final int value;

    /**
     * 既定の時間({@link #DEFAULT_PERIOD} 秒)で作成する.
     */
    public JobStoppedTimeoutPeriod() {
        this(DEFAULT_PERIOD);
    }

    /**
     * @param seconds 時間(秒)
     */
    public JobStoppedTimeoutPeriod(int seconds) {
        // Any int is stored as given; this constructor does not reject zero or negative values.
        this.value = seconds;
    }

    @Override
    public Class<?> getCategory() {
        return JobStoppedTimeoutPeriod.class;
    }

    @Override
    public String getName() {
        return JOB_STOPPED_TIMEOUT_PERIOD;
    }

    @Override
    public Object getValue() {
        // Autoboxed to an Integer, so the value sent is never null.
        return value;
    }
}
