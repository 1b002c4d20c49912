/*
 * Holder for one entry of a one-touch job history list, with the fields of JobHistoryList plus a
 * favorite flag, and display data typed as Object so any value fits. Accessors read or write their
 * fields with no checks.
 */
package jp.co.velralio.advop.onetouchjob;

public class OnetouchJobHistoryList {
	private String no;						//リスト登録順　1～
	private String appname;				//登録時の画面名
	private String activityname;	//登録時の画面ID
	private String date;					//登録日時
	private String job_type;			//ジョブ種別
	private String history_info_id;	//ジョブヒストリID
	private boolean own;					//作成者区分　Ｔ：自分　Ｆ：自分以外（または未ログイン時）
	private boolean favorite_info; //お気に入り区分　Ｔ：お気に入り済み　Ｆ：お気に入り未登録
	private Object disp_data;			//リスト表示用のデータ
	
	/**
	 * Returns false until set, which the field comment reads as not yet a favorite.
	 */
	public boolean getFavorite_info() {
		return favorite_info;
	}
	public void setFavorite_info(boolean favorite_info) {
		this.favorite_info = favorite_info;
	}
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
	
	public String getHistory_info_id() {
		return history_info_id;
	}
	public void setHistory_info_id(String history_info_id) {
		this.history_info_id = history_info_id;
	}
	
	public boolean getOwn() {
		return own;
	}
	public void setOwn(boolean own) {
		this.own = own;
	}	
	
	/**
	 * Returns whatever object was set, or null if none, so callers must check its type before
	 * casting.
	 */
	public Object getDisp_data() {
		return disp_data;
	}
	public void setDisp_data(Object disp_data) {
		this.disp_data = disp_data;
	}
}
