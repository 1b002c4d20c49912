/*
 * Wraps android.util.Log so one static flag can silence every message, and prefixes each tag with
 * "OT:", so "JobHGSLBRcvr" becomes "OT:JobHGSLBRcvr".
 */
package jp.co.velralio.advop.onetouchjob;

import android.util.Log;

public class JLog {
	
	private static final String ONETOUCH_TAG = "OT:";
	
	/**
	 * ログ出力制御フラグ
	 * true  : 出力
	 * false : 非出力
	 */
	public static Boolean output_status = true;
	
	public static void change_status(Boolean status) {
		output_status = status;
		// This line logs even when status is false. A null status throws NullPointerException
		// here, after the flag has already been set to null.
		Log.v("jobhistorylog", "status = " + status.toString());
	}
	
	public static Boolean get_status() {
		return output_status;
	}
	
	public static void v(String tag, String msg) {
		
		if(output_status) {
			Log.v(ONETOUCH_TAG + tag,msg);
		} else {
			return;
		}
	}
	
	public static void i(String tag, String msg) {
		
		if(output_status) {
			Log.i(ONETOUCH_TAG + tag,msg);	
		} else {
			return;
		}
			
	}

	public static void d(String tag, String msg) {
		
		if(output_status) {
			Log.d(ONETOUCH_TAG + tag,msg);
		} else {
			return;
		}
			
	}
	
	public static void w(String tag, String msg) {
		
		if(output_status) {
			Log.w(ONETOUCH_TAG + tag,msg);
		} else {
			return;
		}
			
	}
	
	public static void e(String tag, String msg) {
		
		if(output_status) {
			Log.e(ONETOUCH_TAG + tag,msg);
		} else {
			return;
		}
			
	}
}
