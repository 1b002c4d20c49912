/*
 * Plain holder for one entry of a job history list: order number, source screen name and ID, save
 * time, job type, display text, history ID, and whether the current user made it. Every field but
 * own is a String, and each accessor reads or writes its field with no checks.
 */
package jp.co.velralio.advop.onetouchjob;

public class JobHistoryList {
	private String no;						//リスト登録順　1～
	private String appname;				//登録時の画面名
	private String activityname;	//登録時の画面ID
	private String date;					//登録日時
	private String job_type;			//ジョブ種別
	private String disp_data;			//リスト表示用のデータ
	private String history_info_id;	//ジョブヒストリID
	private boolean own;					//作成者区分　Ｔ：自分　Ｆ：自分以外（または未ログイン時）
	
	public String getNo() {
		return no;
	}
	public void setNo(String no) {
		this.no = no;
	}
	
	public String getAppname() {
		return appname;
	}
	public void setAppname(String appname) {
		this.appname = appname;
	}
	
	public String getActivityname() {
		return activityname;
	}
	public void setActivityname(String activityname) {
		this.activityname = activityname;
	}
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getJob_type() {
		return job_type;
	}
	public void setJob_type(String job_type) {
		this.job_type = job_type;
	}
	
	public String getDisp_data() {
		return disp_data;
	}
	public void setDisp_data(String disp_data) {
		this.disp_data = disp_data;
	}
	
	public String getHistory_info_id() {
		return history_info_id;
	}
	public void setHistory_info_id(String history_info_id) {
		this.history_info_id = history_info_id;
	}
	
	/**
	 * Returns false until setOwn is called, since a boolean field starts false, which the field
	 * comment reads as someone else or no login.
	 */
	public boolean getOwn() {
		return own;
	}
	public void setOwn(boolean own) {
		this.own = own;
	}	
}
