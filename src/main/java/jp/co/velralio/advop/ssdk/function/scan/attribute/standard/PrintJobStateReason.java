/*
 * Lists the reasons that can go with a print job's status, each tied to the text that toString
 * returns. fromString maps that text back to a constant through a map that is built from values()
 * on the first lookup and reused after that.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import java.util.HashMap;
import java.util.Map;

/**
 * プリント系ジョブの状態の理由を表す Enum クラス
 */
public enum PrintJobStateReason {
	JOB_STATUS_REASONS ("job_Status_Reasons"),
	INTERNAL_ERROR ("internal_error"),
	OPTION_LIMIT ("option_limit"),
	PRINT_VLOLUME_LIMIT ("print_volume_limit"),
	PLOTTER_JAM ("plotter_jam"),
	NO_PAPER ("no_paper"),
	EXIT_FULL ("exit_full"),
	INPUT_TRAY_ERROR ("input_tray_error"),
	NO_TONER ("no_toner"),
	OUTPUT_AREA_UNUSABLE ("output_area_unusable"),
	PLOTTER_COVER_OPEN ("plotter_cover_open"),
	OTHER_UNIT_ERROR ("other_unit_error")
	;

	private final String value;

	/**
	 * Volatile so a thread that reads a non-null reference sees the filled map; threads making the
	 * first call at the same time may each build a map, and every such map holds the same entries.
	 */
	private static volatile Map<String, PrintJobStateReason> reasons = null;

	private PrintJobStateReason(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Enum の値の文字列表記からEnum 値のマップを生成して返す
	 *
	 * @return プリント系ジョブの状態の理由を表す Enum クラスのマップ
	 */
	private static Map<String, PrintJobStateReason> getReasons() {
		if (PrintJobStateReason.reasons == null) {
			PrintJobStateReason[] reasonArray = PrintJobStateReason.values();
			// Sized to the number of constants, twelve.
			Map<String, PrintJobStateReason> reasonMap = new HashMap<>(reasonArray.length);
			for (PrintJobStateReason reason : reasonArray) {
				reasonMap.put(reason.value, reason);
			}
			PrintJobStateReason.reasons = reasonMap;
		}
		return PrintJobStateReason.reasons;
	}

	/**
	 * Enum の値の文字列表記から対応するEnum値を返す
	 *
	 * @param value 検索する文字列
	 * @return プリント系ジョブの状態の理由を表す Enum クラスの値
	 */
	public static PrintJobStateReason fromString(String value) {
		// The lookup is exact and case-sensitive: "no_paper" gives NO_PAPER, while "NO_PAPER",
		// unknown text or null gives null.
		return PrintJobStateReason.getReasons().get(value);
	}
}
