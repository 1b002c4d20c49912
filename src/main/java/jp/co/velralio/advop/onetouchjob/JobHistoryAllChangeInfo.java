/*
 * Keeps three all-change-info strings, for the HDD store, the QUOLL store and the current one, in
 * static fields that every instance shares, and saves them to the app-private file
 * AllChangeInfo.txt. An instance holds only the Context used to open that file, so a setter called
 * on one instance changes what all the others return. allChangeInfoFileWrite saves the three
 * values as a single JSON object. allChangeInfoFileRead returns the file's first line as raw text,
 * without parsing it or updating the static fields.
 */
package jp.co.velralio.advop.onetouchjob;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class JobHistoryAllChangeInfo {
	private static final String TAG = "JobHISACInfo";

	/** All Change Info ファイル名  **/
	private static final String ALLCHANGEINFOFILENAME = "AllChangeInfo.txt";

	/** All Change Info (HDD) **/
	private static String mAllChangeInfoHdd = "";

	/** All Change Info (QUOLL) **/
	private static String mAllChangeInfoQuoll = "";

	/** All Change Info (現在) **/
	private static String mAllChangeInfoNow = "";

	/** ローカルデータアクセス中フラグ trueの時アクセス中   **/
	public static boolean isLocalDataAccess = false;

	/** コンテキスト **/
	private Context mContext = null;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	public JobHistoryAllChangeInfo(Context context) {
			mContext = context;
	}

	/**
	 * HDD のキーを返す
	 *
	 * @return HDD のキー
	 */
	public String getAllChangeInfoHdd() {
		return mAllChangeInfoHdd;
	}

	/**
	 * HDD のキーを設定する
	 *
	 * @param allChangeInfo HDD のキー
	 */
	public void setAllChangeInfoHdd(String allChangeInfo) {
		// This writes the static field, so the new value is seen through every instance and is
		// what the next allChangeInfoFileWrite saves.
		mAllChangeInfoHdd = allChangeInfo;
	}

	/**
	 * QUOLL のキーを返す
	 *
	 * @return QUOLL のキー
	 */
	public String getAllChangeInfoQuoll() {
		return mAllChangeInfoQuoll;
	}

	/**
	 * QUOLL のキーを設定する
	 *
	 * @param allChangeInfo QUOLL のキー
	 */
	public void setAllChangeInfoQuoll(String allChangeInfo) {
		mAllChangeInfoQuoll = allChangeInfo;
	}

	/**
	 * 現在の情報を返す
	 *
	 * @return 現在のキー
	 */
	public String getAllChangeInfoNow() {
		return mAllChangeInfoNow;
	}

	/**
	 * 現在のキーを設定する
	 *
	 * @param allChangeInfo 現在のキー
	 */
	public void setAllChangeInfoNow(String allChangeInfo) {
		mAllChangeInfoNow = allChangeInfo;
	}

	/**
	 * All Change Info の情報をファイルから読み込む。
	 *
	 * @return All Change Info ファイルから読み込んだ情報
	 */
	public String allChangeInfoFileRead() {
		// Returns "" when the file is missing, unreadable or empty, because each catch leaves str
		// as "" and a null readLine result is replaced below.
		String str = "";
		FileInputStream fileInputStream = null;
		BufferedReader reader = null;
		try {
			fileInputStream = mContext.openFileInput(ALLCHANGEINFOFILENAME);
			reader = new BufferedReader(new InputStreamReader(fileInputStream));
			str = reader.readLine();
			JLog.i(TAG, "mAllChangeInfo = " + str);
		} catch (FileNotFoundException e) {
			JLog.e(TAG, "openFileInput " + e);
		} catch (IOException e) {
			JLog.e(TAG, "reader.readLine " + e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					JLog.e(TAG, "reader.close " + e);
				}
			}
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					JLog.e(TAG, "fileInputStream.close " + e);
				}
			}
		}

		if (str == null) {
			str = "";
		}

		return str;
	}

	/**
	 * All Change Info の情報をファイルに書き込む
	 */
	public void allChangeInfoFileWrite(){
		FileOutputStream fileOutputStream = null;
		JSONObject json;
		try {
			// Jsonに変換
			json = new JSONObject();
			// Whoever reads this JSON must use these exact key names. With org.json, putting a
			// null value removes the key instead of storing it.
			json.put("all_change_info_hdd", mAllChangeInfoHdd);
			json.put("all_change_info_quoll", mAllChangeInfoQuoll);
			json.put("all_change_info_now", mAllChangeInfoNow);
			JLog.i(TAG, "json" + json.toString());

			// ローカルファイルにアクセス中フラグon
			isLocalDataAccess = true;

			// MODE_PRIVATE replaces any earlier content, and JSONObject.toString writes no line
			// breaks, so the single readLine in allChangeInfoFileRead gets the whole object.
			fileOutputStream = mContext.openFileOutput(ALLCHANGEINFOFILENAME, Context.MODE_PRIVATE);
			fileOutputStream.write(json.toString().getBytes());
		} catch (FileNotFoundException e) {
			JLog.e(TAG, "allChangeInfoFileWrite - " + e);
		} catch (IOException e) {
			JLog.e(TAG, "allChangeInfoFileWrite - " + e);
		} catch (JSONException e) {
			JLog.e(TAG, "allChangeInfoFileWrite - " + e);
		} finally {

			// ローカルファイルにアクセス中フラグoff
			isLocalDataAccess = false;

			// The finally block has already reset isLocalDataAccess just above, so it is false
			// after every call, even when opening or writing the file failed.
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					JLog.e(TAG, "fileOutputStream.close " + e);
				}
			}
		}
	}

}
