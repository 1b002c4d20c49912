/*
 * A mutable holder for a single JobEventData, which stays null until setData is called.
 */
package jp.co.velralio.advop.onetouchjob;

public class JobEvent {
	private JobEventData data;

	public JobEventData getData() { return data; }
	public void setData(JobEventData data) { this.data = data; }
}
