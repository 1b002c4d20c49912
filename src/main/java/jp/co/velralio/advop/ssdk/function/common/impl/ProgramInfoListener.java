package jp.co.velralio.advop.ssdk.function.common.impl;

import android.os.Bundle;

/**
 * Told by ProgramInfoManager after a program has been registered, updated or deleted.
 */
public interface ProgramInfoListener {

	/**
	 * プログラム登録通知.
	 * @param progNo プログラム番号
	 * @param b 登録した内容
	 */
	void onRegist(int progNo, Bundle b);

	/**
	 * プログラム更新通知.
	 * @param progNo プログラム番号
	 * @param b 更新した内容
	 */
	void onUpdate(int progNo, Bundle b);

	/**
	 * プログラム削除通知.
	 * @param progNo プログラム番号
	 */
	void onDelete(int progNo);
}
