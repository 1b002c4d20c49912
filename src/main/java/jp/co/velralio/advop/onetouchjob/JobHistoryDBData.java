/*
 * Plain mutable holder of four values: mNum, a result code, a long history ID and a hash code ID.
 * Its accessors only store and return them with no checks, so unset fields read as zero.
 */
package jp.co.velralio.advop.onetouchjob;

public class JobHistoryDBData {
	private long mNum;
	private int mResult;
	private long mhistoryId;
	private int mHashCodeID;

	public int getResult() {
		return mResult;
	}
	public void setResult(int result) {
		mResult = result;
	}
	public long getHistoryId() {
		return mhistoryId;
	}
	public void setHistoryId(long historyId) {
		mhistoryId = historyId;
	}
	public long getNum() {
		return mNum;
	}
	public void setNum(long mNum) {
		this.mNum = mNum;
	}
	public int getHashCodeID() {
		return mHashCodeID;
	}
	public void setHashCodeID(int hashCodeID) {
		this.mHashCodeID = hashCodeID;
	}

}
