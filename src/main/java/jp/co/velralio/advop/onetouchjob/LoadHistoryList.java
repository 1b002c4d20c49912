/*
 * Wrapper for a list of JobHistoryList entries; the setter keeps the given list object and the
 * getter returns it.
 */
package jp.co.velralio.advop.onetouchjob;

import java.util.ArrayList;

public class LoadHistoryList {
	private ArrayList<JobHistoryList> job_history_list;	//コピージョブ履歴リスト
	
	public ArrayList<JobHistoryList> getJobhistorylist() {
		return job_history_list;
	}

	public void setJobhistorylist(ArrayList<JobHistoryList> job_history_list) {
		this.job_history_list = job_history_list;
	}
}
