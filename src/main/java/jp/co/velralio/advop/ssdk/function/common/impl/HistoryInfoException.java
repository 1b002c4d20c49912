package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * Thrown when a request to the history information service fails. The code is the service's
 * result code, or -99 for a failure on this side (bad parameter, interrupted wait...).
 */
public class HistoryInfoException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 結果コード */
	private final int mCode;

	/**
	 * @param code 結果コード
	 * @param message 詳細メッセージ
	 */
	public HistoryInfoException(int code, String message) {
		// The message may be null. The result code is kept apart from it, so callers branch on
		// getCode rather than on the text.
		super(message);
		mCode = code;
	}

	/**
	 * @return 結果コード
	 */
	public int getCode() {
		return mCode;
	}
}
