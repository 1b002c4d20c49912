/*
 * Worker thread that carries out job history requests one at a time. threadMsgSend wraps a request
 * in a DummyConnection, files it in mConnectionHolder under a key made from the kind and a running
 * counter, and queues the key; run takes keys off the queue, sends each held request by its
 * destination, then drops it from the holder. The HDD path calls JobHistoryInfoDatabase for the
 * kind and, for most kinds, answers with a broadcast Intent aimed at the result's package. The
 * thread object is the queue's monitor: sendQueue notifies and receiveQueue waits.
 */
package jp.co.velralio.advop.onetouchjob;

import android.content.Context;
import android.content.Intent;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class JobHistoryThread extends Thread{
	private String TAG = "JobHThread";
	private Context mContext = null;
	/**
	 * Counter appended to each key so requests of the same kind get distinct keys, e.g. kind 3
	 * gives 3_0, then 3_1.
	 */
	private long mKeyCount = 0;
	/**
	 * Records the all-change info after an address info change; made once per thread from the
	 * context.
	 */
	private JobHistoryAllChangeInfo mChangeInfo = null;
	
	/**
	 * Only keys pass through the queue; the request itself waits in mConnectionHolder, and both
	 * collections are concurrent because caller threads and this thread use them.
	 */
	private Queue<String> mReqQueue = new ConcurrentLinkedQueue<String>();
	private Map<String, DummyConnection> mConnectionHolder = new ConcurrentHashMap<String, DummyConnection>();

	public JobHistoryThread(Context context){
		mContext = context;
		mChangeInfo = new JobHistoryAllChangeInfo(context);
	}

	/**
	 * Runs on the caller's thread and returns the key it made. The request is stored before its
	 * key is queued, because run stops when a dequeued key has no held request.
	 */
	public String threadMsgSend(int kind , JobHistoryData jobhistorydata,
			JobHistoryLocationData jobhistorylocationdata,String appUuid){
		DummyConnection con = new DummyConnection();
		String key = null;
		con.kind = kind;
		con.jobhistorydata = jobhistorydata;
		con.jobhistorylocationdata = jobhistorylocationdata;
		con.appUuid = appUuid;
		key = String.valueOf(kind) + "_" + mKeyCount;
		mKeyCount++;
		mConnectionHolder.put(key, con);
		sendQueue(key);
		return key;
	}

	/**
	 * Synchronized on this thread object so that notify is legal and wakes a run blocked in
	 * receiveQueue's wait.
	 */
	private synchronized void sendQueue(String buff){
		boolean result;
		try{
			result = mReqQueue.offer(buff);
			JLog.d(TAG, "sendQueue - result = " + result);
			notify();
		}catch(ClassCastException ex){
			JLog.e(TAG,"sendQueue - ClassCastException");
		}catch(NullPointerException ex){
			JLog.e(TAG,"sendQueue - NullPointerException");
		}catch(IllegalArgumentException ex){
			JLog.e(TAG,"sendQueue - IllegalArgumentException");
		}
		
	}
	
	/**
	 * Returns the next key, or null after waking from wait or on interrupt, which run treats as
	 * look again. It also tells JobHistoryInfoService whether data access is under way: true while
	 * keys remain, false just before sleeping.
	 */
	private synchronized String receiveQueue(){
		String buff = null;
		try{
			if(mReqQueue.size() > 0){
				JobHistoryInfoService.setDataAccess(true);
				buff = mReqQueue.poll();
			}else if(mReqQueue.size() == 0){
				JobHistoryInfoService.setDataAccess(false);
				// wait releases the monitor so sendQueue can get in; after waking, this call still
				// returns null and the next loop pass polls.
				wait();
			}
		}catch(InterruptedException ex){
			JLog.e(TAG,"receiveQueue");
		}
		return buff;
	}
	
	@Override
	public void run(){
		// Loops until an empty key arrives or a dequeued key has no held request.
		while(true){
			DummyConnection con = null;
			String key = receiveQueue();
			
			if(key != null){
				if(key.equals("")){
					break;
				}
			}else{
				// woken up without a request; wait again
				continue;
			}
			con = mConnectionHolder.get(key);
			if(con != null){
				// Const.DATA_SAVE_HDD sends the request to the local database; any other
				// destination goes to accessQuoll.
				int destination = con.jobhistorylocationdata.getDestination();
				if(destination == Const.DATA_SAVE_HDD){
					accessHdd(con);
				}else{
					accessQuoll(con);
				}
				// Removed only after handling, so the entry lasts exactly as long as its request
				// is in progress.
				mConnectionHolder.remove(key);
			}else{
				break;
			}
		}
	}
	
	/**
	 * Makes a new JobHistoryInfoDatabase for each request; each kind calls one database method,
	 * and the list, load, delete, favorite and supported save kinds reply through requestResponse
	 * with the caller's appUuid.
	 */
	private void accessHdd(DummyConnection con){
		int result = 0;
		JobHistoryResData resData;
		JobHistoryInfoDatabase dataBase = new JobHistoryInfoDatabase(mContext);
				
		switch(con.kind){
		case Const.KIND_DATABSE_CREAE:	//create database
			result = dataBase.jobDatabaseCreate();
			JLog.i(TAG, "jobDatabaseCreateHDD - result = " + result);
			break;
		case Const.KIND_SAVE_HISTORY_INFO:	//save database
			// Only the six package names in checkPackageName are saved; any other sender still
			// gets RES_SAVE_HISTORY_INFO with Const.RESULT_OK, but nothing is stored and that
			// reply has no APP_UUID and sends no update notification.
			if(checkPackageName(con.jobhistorydata.getPackagename())){
				resData = dataBase.jobHistorySave(con.jobhistorydata);
				JLog.i(TAG, "jobHistorySaveHDD - result = " + resData.getResult());
				requestResponse(resData,con.appUuid);
			}else{
				Intent resIntent = new Intent();
				resIntent.putExtra("RESULT", Const.RESULT_OK);
				resIntent.setPackage(con.jobhistorydata.getPackagename());
				resIntent.setAction("jp.co.velralio.advop.onetouchjob.RES_SAVE_HISTORY_INFO");
				JLog.i(TAG, "Not Supported Apli : result = OK");
				mContext.sendBroadcast(resIntent);
			}
			break;
		case Const.KIND_LOAD_HISTORY_INFO:	//load database
			JLog.i(TAG, "accessHdd - jobhistoryID : " + con.jobhistorydata.getHistoryID());
			resData = dataBase.jobHistoryLoad(
											con.jobhistorydata.getHistoryID(),
											con.jobhistorydata.getUserID(),
											con.jobhistorydata.getPackagename());
			JLog.i(TAG, "jobHistoryLoadHDD - result = " + resData.getResult());
			requestResponse(resData,con.appUuid);
			break;
		case Const.KIND_LOAD_HISTORY_LIST_INFO:	//list load database
			resData = dataBase.jobHistoryListLoad(con.jobhistorydata.getUserID(), 
												  con.jobhistorydata.getPackagename());
			JLog.i(TAG, "jobHistoryListLoadHDD - result = " + resData.getResult());
			requestResponse(resData,con.appUuid);
			break;
		case Const.KIND_DELETE_HISTORY_INFO:	//delete database
			resData = dataBase.jobHistoryDelete(con.jobhistorydata.getArrayHistoryID(),
												con.jobhistorydata.getUserID(),	
												con.jobhistorydata.getPackagename());
			JLog.i(TAG, "jobHistoryDeleteHDD - result = " + resData.getResult());
			requestResponse(resData,con.appUuid);
			break;
		// On success the HDD change info is set and HISTORY_UPDATE_NOTIFICATION goes out with no
		// user ID; the current change info is set and written to file either way.
		case Const.KIND_ADDRESS_INFO_CHANGE:	//address info change
			result = dataBase.jobHistoryAddressInfoChange();
			JLog.i(TAG, "jobHistoryAddressInfoChangeHDD - result = " + result);
			if(result == Const.RESULT_OK){
				mChangeInfo.setAllChangeInfoHdd(con.jobhistorylocationdata.getAllChangeInfo());
				Intent intent = new Intent("jp.co.velralio.advop.onetouchjob.HISTORY_UPDATE_NOTIFICATION");
				mContext.sendBroadcast(intent);
				JLog.i(TAG, "accessHdd - sendBroadcast");
			}
			mChangeInfo.setAllChangeInfoNow(con.jobhistorylocationdata.getAllChangeInfo());
			mChangeInfo.allChangeInfoFileWrite();
			break;
		case Const.KIND_UPDATE_FAVORITE_INFO:	//favorite info update
			JLog.i(TAG, "accessHdd - jobhistoryID : " + con.jobhistorydata.getHistoryID());
			resData = dataBase.onetouchJobFavoriteInfoUpdate(
														con.jobhistorydata,
														con.jobhistorydata.getHistoryID(),
														con.jobhistorydata.getUserID(),
														con.jobhistorydata.getPackagename(),
														con.jobhistorydata.getFavoriteInfo());
			JLog.i(TAG, "jobHistoryUpdateFavHDD - result = " + resData.getResult());
			requestResponse(resData,con.appUuid);
			break;
		case Const.KIND_LOAD_HISTORY_ONETOUCH_JOB_INFO:	//onetouch job load database
			resData = dataBase.onetouchJobHistoryLoad(
											con.jobhistorydata.getHistoryID(),
											con.jobhistorydata.getUserID(),
											con.jobhistorydata.getPackagename());
			JLog.i(TAG, "onetouchJobHistoryLoadHDD - result = " + resData.getResult());
			requestResponse(resData,con.appUuid);
			break;
		case Const.KIND_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO:	//list load database
			resData = dataBase.onetouchJobHistoryListLoad(con.jobhistorydata.getUserID(), 
					  con.jobhistorydata.getPackagename());
			JLog.i(TAG, "onetouchJobHistoryListLoadHDD - result = " + resData.getResult());
			requestResponse(resData,con.appUuid);
			break;
		// Database creation and delete-all only log their result; no reply is broadcast.
		case Const.KIND_DELETE_ALL_DATA:	//delete all database
			result = dataBase.jobHistoryDeleteAllDatabase();
			JLog.i(TAG, "jobHistoryDeleteAll - result = " + result);
			break;
		default:
			JLog.e(TAG,"accessHdd kind err = " + con.kind);
			break;
		}
	}
	
	private void accessQuoll(DummyConnection con){
	}

	/**
	 * APP_UUID and RESULT are added and the Intent is aimed at the result's package, then the kind
	 * picks the action and extras; a kind with no case returns without broadcasting.
	 */
	private void requestResponse(JobHistoryResData resData,String appUuid){
		Intent resIntent = new Intent();
		String action = "";
		
		resIntent.putExtra("APP_UUID", appUuid);
		resIntent.putExtra("RESULT", resData.getResult());
		resIntent.setPackage(resData.getPackageName());
		
		switch(resData.getKind()){
		case Const.KIND_SAVE_HISTORY_INFO:
			action = "jp.co.velralio.advop.onetouchjob.RES_SAVE_HISTORY_INFO";
			resIntent.setAction(action);
			break;
		case Const.KIND_LOAD_HISTORY_INFO:
			action = "jp.co.velralio.advop.onetouchjob.RES_LOAD_HISTORY_INFO";
			resIntent.setAction(action);
			resIntent.putExtra("INFO_JOB_HISTORY_ID", resData.getHistoryID());
			resIntent.putExtra("INFO_JOB_DATA", resData.getJobData());
			break;
		case Const.KIND_LOAD_HISTORY_LIST_INFO:
			action = "jp.co.velralio.advop.onetouchjob.RES_LOAD_HISTORY_LIST_INFO";
			resIntent.setAction(action);
			resIntent.putExtra("INFO_LOGIN_USRID", resData.getUserID());
			resIntent.putExtra("INFO_JOB_LIST_DATA", resData.getJobListData());
			break;
		case Const.KIND_DELETE_HISTORY_INFO:
			action = "jp.co.velralio.advop.onetouchjob.RES_DELETE_HISTORY_INFO";
			resIntent.setAction(action);
			resIntent.putExtra("INFO_LOGIN_USRID", resData.getUserID());
			resIntent.putExtra("INFO_JOB_LIST_DATA", resData.getJobListData());
			break;
		case Const.KIND_UPDATE_FAVORITE_INFO:
			action = "jp.co.velralio.advop.onetouchjob.RES_UPDATE_FAVORITE_INFO";
			resIntent.setAction(action);
			resIntent.putExtra("INFO_LOGIN_USRID", resData.getUserID());
			resIntent.putExtra("INFO_ONETOUCH_JOB_LIST_DATA", resData.getOnetouchJobListData());
			break;
		case Const.KIND_LOAD_HISTORY_ONETOUCH_JOB_INFO:
			action = "jp.co.velralio.advop.onetouchjob.RES_LOAD_HISTORY_ONETOUCH_JOB_INFO";
			resIntent.setAction(action);
			resIntent.putExtra("INFO_ONETOUCH_JOB_HISTORY_ID", resData.getHistoryID());
			resIntent.putExtra("INFO_ONETOUCH_JOB_DATA", resData.getOnetouchJobData());
			break;
		case Const.KIND_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO:
			action = "jp.co.velralio.advop.onetouchjob.RES_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO";
			resIntent.setAction(action);
			resIntent.putExtra("INFO_LOGIN_USRID", resData.getUserID());
			resIntent.putExtra("INFO_ONETOUCH_JOB_LIST_DATA", resData.getOnetouchJobListData());
			break;
		default:
			return;
		}
		
		mContext.sendBroadcast(resIntent);
		JLog.i(TAG, "requestResponse - sendBroadcast");

		// After a successful save, listeners hear the history changed: the :GUEST: user ID is sent
		// as an empty ID, any other ID as itself.
		if(resData.getResult() == Const.RESULT_OK){
			if(resData.getKind() == Const.KIND_SAVE_HISTORY_INFO){
				if(resData.getUserID().equals(":GUEST:")){
					updateNotification(""); //notification of load not use user id
				}else{
					updateNotification(resData.getUserID()); //notification of per load user
				}
			}
		}
	}
	
	private void updateNotification(String id){
		JLog.i(TAG, "updateNotification");
		Intent intent = new Intent("jp.co.velralio.advop.onetouchjob.HISTORY_UPDATE_NOTIFICATION");
		intent.putExtra("INFO_LOGIN_USRID", id);
		mContext.sendBroadcast(intent);
		JLog.i(TAG, "updateNotification - sendBroadcast");
	}

	/**
	 * Exact, case-sensitive match against six fixed names; a null name gives false because equals
	 * is called on the literals.
	 */
	private boolean checkPackageName(String packageName){
		if("jp.co.velralio.advop.simplecopy".equals(packageName) ||
		   "jp.co.velralio.advop.scanner".equals(packageName) ||
		   "jp.co.velralio.advop.simplefax".equals(packageName) ||
		   "jp.co.velralio.advop.smartcopy".equals(packageName) ||
		   "jp.co.velralio.advop.smartscanner".equals(packageName) ||
		   "jp.co.velralio.advop.smartfax".equals(packageName)){
			return true;
		}
		return false;
		
	}
	/**
	 * Request record kept between threadMsgSend and run: kind picks the operation, the two data
	 * objects give its inputs and destination, and appUuid is echoed in the reply.
	 */
	private static class DummyConnection {
		public int kind;
		public JobHistoryData jobhistorydata;
		public JobHistoryLocationData jobhistorylocationdata;
		public String appUuid;
	}

}
