/*
 * A mutable pair of strings, generation info and all-change info, with plain accessors; both stay
 * null until set.
 */
package jp.co.velralio.advop.onetouchjob;

public class JobEventData {
	private String generationInfo;
	private String allChangeInfo;

	public void setGenerationInfo(String data) { this.generationInfo = data; }
	public String getGenerationInfo() { return this.generationInfo; }
	public void setAllChangeInfo(String data) { this.allChangeInfo = data; }
	public String getAllChangeInfo() { return this.allChangeInfo; }

}
