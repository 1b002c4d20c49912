/*
 * Answers two ordered job-stop broadcasts on behalf of this application and passes them to one
 * listener as JobStopEvent values. Creating an instance registers it on the SmartSDKApplication
 * context for both actions from getActions. In onReceive a broadcast is claimed only when its
 * package-name extra equals this application's package name. When claimed, the receiver writes a
 * "result" boolean into the result extras, ends delivery with abortBroadcast, and then calls the
 * listener if one is set.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

public class JobStopEventReceiver  extends BroadcastReceiver {
	
    private static final String TAG = "SS:IM:JobStpEvt";
    /**
     * JOB_STOP_ALL_EVENT is reported for ALL_JOB_STOP_SCREEN_ASK and JOB_STOP_EVENT for
     * JOB_STOP_KEY_ACCEPT_ASK.
     */
    public enum JobStopEvent {JOB_STOP_ALL_EVENT,JOB_STOP_EVENT}
    JobStopEventListener mJobStopEventListener = null;
    
    static final String JOB_STOP_KEY_ACCEPT_ASK = 
            "jp.co.velralio.advop.monitorservice.JOB_STOP_KEY_ACCEPT_ASK";
	static final String ALL_JOB_STOP_SCREEN_ASK = 
            "jp.co.velralio.advop.legacyappmanager.ALL_JOB_STOP_SCREEN_ASK";

	/**
	 * If SmartSDKApplication has no context yet, registerApplicationContext returns early and this
	 * instance is not registered for either action.
	 */
	public JobStopEventReceiver() {
		registerApplicationContext();
	}

	/**
     * {@link android.content.BroadcastReceiver} のコールバックの実装です。
     * @param context コンテキストです。
     * @param intent インテントです。
     */
	@Override
	public void onReceive(Context context, Intent intent) {
        Log.i(TAG,"onReceive()");
        
        Bundle paramIntentExtra = null;
        Bundle resultExtras = null;
        // This value is never changed, so the all-jobs answer carries result=false and the
        // key-accept answer carries result=true.
        boolean resultNotify = false;
        
        paramIntentExtra = intent.getExtras();
        
        String action = intent.getAction();
        // An intent without extras is only logged, and the broadcast passes on unchanged.
        if(paramIntentExtra != null)
        {
        	if( ALL_JOB_STOP_SCREEN_ASK.equals(action)){
                Log.i(TAG,"ALL_JOB_STOP_SCREEN_ASK");
            	// パッケージチェック
            	Bundle bundle = intent.getExtras();
            	String packageName = bundle.getString("enable_screen_package_name");
            	Context ruVcontext = SmartSDKApplication.getContext();
            	// A missing extra gives null, which never equals the package name, so the
            	// broadcast is left for other receivers.
            	if(ruVcontext.getPackageName().equals(packageName)){
        			resultExtras = new Bundle();
        			resultExtras.putBoolean("result", resultNotify);
            		setResultExtras(resultExtras);
            		// Stops lower-priority receivers of this ordered broadcast from answering as
            		// well, so the sender reads the result extras set just before.
            		abortBroadcast();
            		
                	// スキップするためのフラグ立て
            		if(mJobStopEventListener != null) {
            			mJobStopEventListener.onJobStopEvent(JobStopEvent.JOB_STOP_ALL_EVENT);
            		}
            	}
            	
            } else if(JOB_STOP_KEY_ACCEPT_ASK.equals(action)) {
            	Log.i(TAG,"JOB_STOP_KEY_ACCEPT_ASK");
                // パッケージチェック
            	Bundle bundle = intent.getExtras();
            	String packageName = bundle.getString("package_name");
            	Context ruVcontext = SmartSDKApplication.getContext();
            	if(ruVcontext.getPackageName().equals(packageName)){
        			resultExtras = new Bundle();
					resultExtras.putBoolean("result", !resultNotify);
            		setResultExtras(resultExtras);
            		abortBroadcast();
            		
            		// スキップするためのフラグ立て
            		if(mJobStopEventListener != null) {
            			mJobStopEventListener.onJobStopEvent(JobStopEvent.JOB_STOP_EVENT);
            		}
            	}
            }
        }
        Log.i(TAG, "action = [" + action + "]");
	}
	
	public void setJobStopEventListener(JobStopEventListener jobStopEventListener){
		this.mJobStopEventListener = jobStopEventListener;
	}
	
	void registerApplicationContext() {
        if (SmartSDKApplication.getContext() == null) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        for (String action : getActions()) {
            filter.addAction(action);
        }

        SmartSDKApplication.getContext().registerReceiver(this, filter);
    }
    
    String[] getActions() {
        return new String[] {
        		ALL_JOB_STOP_SCREEN_ASK,
        		JOB_STOP_KEY_ACCEPT_ASK,
        };
    }

}
