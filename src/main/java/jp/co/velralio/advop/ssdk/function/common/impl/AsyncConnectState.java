package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * Connection state of an asynchronous event subscription with the SDK service, built from the
 * RESULT and ERROR_CODE of its answer.
 */
public class AsyncConnectState {

	/** 接続状態 */
	public enum STATE {
		CONNECTED,
		DISCONNECTED
	}

	/**
	 * エラーコード. The ordinal is the ERROR_CODE number the SDK service answers; a number it does
	 * not list is taken as INVALID.
	 */
	public enum ERROR_CODE {
		NO_ERROR,
		BUSY,
		TIMEOUT,
		INVALID
	}

	private final STATE mState;
	private final ERROR_CODE mErrorCode;

	/**
	 * @param result SDKサービスの応答(RESULT)。trueで接続済み
	 * @param errorCode SDKサービスの応答(ERROR_CODE)
	 */
	public AsyncConnectState(boolean result, int errorCode) {
		// RESULT true means connected, and anything else means disconnected.
		mState = result ? STATE.CONNECTED : STATE.DISCONNECTED;
		ERROR_CODE[] codes = ERROR_CODE.values();
		// The ordinal decides the mapping: 2 gives TIMEOUT, while 4 or -1 gives INVALID.
		// Reordering the constants changes what every number means.
		mErrorCode = (errorCode >= 0 && errorCode < codes.length) ? codes[errorCode] : ERROR_CODE.INVALID;
	}

	public STATE getState() {
		return mState;
	}

	public ERROR_CODE getErrorCode() {
		return mErrorCode;
	}

	@Override
	public String toString() {
		return mState + "(" + mErrorCode + ")";
	}
}
