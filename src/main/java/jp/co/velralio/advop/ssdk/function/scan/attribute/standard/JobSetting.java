/*
 * Copies the skip-back-side flag from a wrapper-layer scanner job setting into an immutable scan
 * job attribute named by its simple class name. getInstance is the entry point that accepts null;
 * the package-private constructor needs a non-null source.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttribute;

/**
 * スキャン設定.
 */
public final class JobSetting implements ScanJobAttribute {

    /**
     * 裏面をスキャンしない.
     */
    private final Boolean skipBackSide;

    /**
     * インスタンスを作成します
     *
     * @param info JobSettingコンテキスト
     * @return JobSettingのインスタンス
     */
    public static JobSetting getInstance(
            jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.JobSetting info) {
        // A null source yields null rather than an instance, so callers must check the result.
        return null == info ? null : new JobSetting(info);
    }

    /**
     * インスタンスを作成します
     *
     * @param info JobSettingコンテキスト(スキャン設定)
     */
    JobSetting(
            jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.JobSetting info) {

        // Read once at construction, so later changes to the source object are not seen. The
        // Boolean may itself be null, and the getter then returns null.
        this.skipBackSide = info.getSkipBackSide();
    }

    /**
     * 裏面をスキャンするか否かを返します.
     *
     * @return {@code true} 裏面をスキャンしない <br>
     * {@code false} 裏面もスキャンする.
     */
    public Boolean getSkipBackSide() {
        return skipBackSide;
    }

    @Override
    public Class<?> getCategory() {
        return JobSetting.class;
    }

    @Override
    public String getName() {
        // Gives "JobSetting", the simple name of this class.
        return JobSetting.class.getSimpleName();
    }
}
