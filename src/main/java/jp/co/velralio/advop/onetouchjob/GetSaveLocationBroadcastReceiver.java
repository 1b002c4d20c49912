/*
 * Answers a save-location request. It checks the requesting package, reads the stored location
 * choice from the app's package-named preferences, and broadcasts the result to that package only.
 * For DATA_SAVE_HDD it replies at once with an empty address. For DATA_SAVE_QUOLL it first sends
 * an ordered broadcast asking for the address, and the inner result receiver replies later.
 * mContext, mPackageName and mLocation carry the request across that later step, so they are set
 * before getQuollAddress runs.
 */
package jp.co.velralio.advop.onetouchjob;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class GetSaveLocationBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "JobHGSLBRcvr";

	private String mPackageName;
	private Context mContext;
	private int mLocation;

	@Override
	public void onReceive(Context context, Intent intent) {
		JLog.i(TAG,"GetSaveLocationBroadcastReceiver - onReceive");

		mContext = context;
    	int result = Const.RESULT_OK;
    	// 要求元パッケージ名の確認
    	String parcelName = intent.getStringExtra(Const.EXTRAS_PACKAGE);
    	mPackageName = parcelName;
        if ((parcelName == null) || (parcelName.length() == 0)) {
        	result = Const.RESULT_PARAM_ERR;
        }

    	// The result code is set and the broadcast aborted for every request, including rejected
    	// ones, so no later receiver of the ordered broadcast sees it. A rejected request gets no
    	// reply broadcast.
    	setResultCode(result);
        abortBroadcast();

		if (result == Const.RESULT_OK) {
			// 保存先情報取得
			// getSharedPreferences(キー , モード)で SharedPreferences を取得
			String prefKey = context.getPackageName() + "_preferences";
			SharedPreferences sp = context.getSharedPreferences(prefKey, Context.MODE_PRIVATE);

			// SharedPreferences の getString(キー名 , デフォルト値)
			String name = sp.getString("list_preference", null);

			if (name == null) {
				mLocation = Const.DATA_SAVE_HDD;
				sendLocation(result, mLocation, "");
			} else {
				// Integer.valueOf throws NumberFormatException on non-numeric text. "0" selects
				// HDD, and any other number selects QUOLL.
				int locationInfo = Integer.valueOf(name);
				if (locationInfo == Const.DATA_SAVE_HDD) {
					mLocation = Const.DATA_SAVE_HDD;
					sendLocation(result, mLocation, "");
				} else {
					mLocation = Const.DATA_SAVE_QUOLL;
					getQuollAddress();
				}
			}
		}
	}

	private void getQuollAddress() {
		Intent quollAddressIntent = new Intent(Const.ACTION_GET_QUOLL_ADDRESS);
		// mQuollAddressReceiver is the final result receiver, so it runs after every receiver of
		// the request and reads what they left in the result extras.
		mContext.sendOrderedBroadcast(quollAddressIntent, null, mQuollAddressReceiver, null, -99, null, null);
		JLog.i(TAG,"getQuollAddress - sendOrderedBroadcast");
	}

	private BroadcastReceiver mQuollAddressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			JLog.i(TAG,"GetSaveLocationBroadcastReceiver - QuollAddressReceiver - onReceive");
			Bundle bundle = getResultExtras(false);
			String ipaddress = "";
			if (bundle != null) {
				ipaddress = bundle.getString("addr");
				JLog.i(TAG,"GetSaveLocationBroadcastReceiver - QuollAddressReceiver - ipaddress : " + ipaddress);
			}
			sendLocation(Const.RESULT_OK, mLocation, ipaddress);
		}
	};

	private void sendLocation(int result, int location, String ipaddress) {
		Intent intent = new Intent(Const.RES_ACTION_GET_SAVE_LOCATION);
    	intent.setPackage(mPackageName);
    	intent.putExtra(Const.EXTRAS_RESULT, result);
    	intent.putExtra(Const.EXTRAS_SAVE_LOCATION, location);
    	intent.putExtra(Const.EXTRAS_IP_ADDRESS, ipaddress);
    	mContext.sendBroadcast(intent);
		JLog.i(TAG, "GetSaveLocationBroadcastReceiver - sendBroadcast" +
				" - result : " + result  + " / location : " + location + " / ipAddr : " + ipaddress);
	}
}
