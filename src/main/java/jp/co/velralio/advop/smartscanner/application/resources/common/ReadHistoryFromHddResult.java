/*
 * A plain holder pairing a success flag with the manual destination history records read; both
 * fields are public and mutable.
 */
package jp.co.velralio.advop.smartscanner.application.resources.common;

import java.util.List;

public class ReadHistoryFromHddResult {
	
	public boolean result;
	
	public List<ManualDestinationHistoryData> list;
	
	public ReadHistoryFromHddResult(boolean result, List<ManualDestinationHistoryData> list) {
		this.result = result;
		this.list = list;
	}
}
