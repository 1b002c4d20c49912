/*
 * Holds a list of OnetouchJobHistoryList entries and hands it out as a map with the single key
 * job_history_list.
 */
package jp.co.velralio.advop.onetouchjob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoadOnetouchJobHistoryList {
	private ArrayList<OnetouchJobHistoryList> job_history_list;	//ワンタッチジョブ履歴リスト
	private HashMap<String, ArrayList<OnetouchJobHistoryList>> job_history_map 
							= new HashMap<String, ArrayList<OnetouchJobHistoryList>>();
	
	/**
	 * Each call puts the current list into the same map, so a later setter call shows on the next
	 * get.
	 */
	public Map<String, ArrayList<OnetouchJobHistoryList>> getOnetouchJobHistoryMap() {
		job_history_map.put("job_history_list", job_history_list);
		return job_history_map;
	}

	public void setOnetouchJobhistorylist(ArrayList<OnetouchJobHistoryList> job_history_list) {
		this.job_history_list = job_history_list;
	}
}
