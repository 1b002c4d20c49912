/*
 * Holds the print state and its reasons, parsed from the printing info of a job status response,
 * as a scan job attribute. getInstance maps null input to null; otherwise the constructor converts
 * the status text and reason list once through PrintJobState.fromString and
 * PrintJobStateReasons.getInstance. Both final fields drive equals and hashCode, and toString
 * keeps its text in a volatile field.
 */
package jp.co.velralio.advop.ssdk.function.scan.attribute.standard;

import jp.co.velralio.advop.ssdk.function.scan.attribute.ScanJobAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;

/**
 * プリント系の情報を持つジョブ属性オブジェクトクラス
 */
public final class ScanJobPrintingInfo implements ScanJobAttribute {

	private final PrintJobState printingState;
	private final PrintJobStateReasons printingStateReasons;
	/**
	 * Holds the text built on the first toString call; the fields are final, so that text stays
	 * correct afterwards.
	 */
	private volatile String cache = null;


	/**
	 * プリント系の情報を持つジョブ属性オブジェクトを生成する
	 *
	 * @param printingInfo プリンタ情報オブジェクト
	 * @return プリント系の情報を持つジョブ属性オブジェクト
	 */
	public static ScanJobPrintingInfo getInstance(GetJobStatusResponseBody.PrintingInfo printingInfo) {
		return printingInfo == null ? null : new ScanJobPrintingInfo(printingInfo);
	}

	/**
	 * プリンタ情報オブジェクトからそのプリンタ情報オブジェクトが保持するプリント系の
	 * 情報を持つジョブ属性オブジェクトを生成する
	 *
	 * @param printingInfo プリンタ情報オブジェクト
	 */
	ScanJobPrintingInfo(GetJobStatusResponseBody.PrintingInfo printingInfo) {
		// Either result may be null as far as this class goes, since equals, hashCode and toString
		// all accept null fields.
		this.printingState = PrintJobState.fromString(printingInfo.getJobStatus());
		this.printingStateReasons = PrintJobStateReasons.getInstance(printingInfo.getJobStatusReasons());
	}

	/**
	 * 印刷の状態を表す列挙をそのまま返す
	 *
	 * @return 印刷の状態を表す列挙
	 */
	public PrintJobState getPrintingState() {
		return printingState;
	}

	/**
	 * 印刷の状態の理由をまとめたオブジェクトを返す
	 *
	 * @return 印刷の状態の理由をまとめたオブジェクト
	 */
	public PrintJobStateReasons getPrintingStateReasons() {
		return printingStateReasons;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;

		} else if (!(obj instanceof ScanJobPrintingInfo)) {
			return false;
		}

		ScanJobPrintingInfo other = (ScanJobPrintingInfo) obj;

		if (!isEqual(printingState, other.printingState)) {
			return false;
		}

		if (!isEqual(printingStateReasons, other.printingStateReasons)) {
			return false;
		}

		return true;
	}

	/**
	 * 2つのオブジェクトが等しい場合に true を返す。
	 * オブジェクトの型でequalsが変わるものに対応するメソッド
	 *
	 * @param obj1 比較対象オブジェクト1
	 * @param obj2 比較対象オブジェクト2
	 *
	 * @return 等しい場合にtrue。等しくない場合にfalse。
	 */
	private boolean isEqual(Object obj1, Object obj2) {
		// Two nulls count as equal, and null against non-null does not.
		return obj1 == null ? obj2 == null : obj1.equals(obj2);
	}

	@Override
	public int hashCode() {
		// Uses the 17 and 31 scheme, with a null field adding 0, so equal objects share a hash;
		// with both fields null the result is 17*31*31 = 16337.
		int result = 17;

		result = 31 * result + (printingState == null ? 0 : printingState.hashCode());

		result = 31 * result + (printingStateReasons == null ? 0 : printingStateReasons.hashCode());

		return result;
	}

	@Override
	public String toString() {
		// Threads calling this for the first time together may each build the string, and every
		// copy is the same.
		if (cache == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			sb.append("printingState:").append(printingState).append(", ");
			sb.append("printingStateReasons:").append(printingStateReasons).append(", ");
			sb.append("}");
			cache =  sb.toString();
		}
		return cache;
	}

	@Override
	public Class<?> getCategory() {
		return ScanJobPrintingInfo.class;
	}

	@Override
	public String getName() {
		// Gives "ScanJobPrintingInfo".
		return ScanJobPrintingInfo.class.getSimpleName();
	}
}
