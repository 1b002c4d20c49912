/*
 * Configures the base program info manager for the scanner with at most 100 programs and icon code
 * 5, and supplies the array resource of default program icons.
 */
package jp.co.velralio.advop.smartscanner.application;

import android.app.Application;

import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;

public class ScanProgramInfoManager extends ProgramInfoManager {
	private static final int MAX_PROGRAM_COUNT = 100;
	private static final int ICON_CODE = 5;

	public ScanProgramInfoManager(Application application) {
		super(application, MAX_PROGRAM_COUNT, ICON_CODE);
	}

	/**
	 * プログラムのデフォルトアイコン情報を配列で返す。
	 *
	 * @return ID
	 */
	@Override
	public int getDefaultIconsId() {
		return R.array.sys_icon_appsimpro_default;
	}
}
