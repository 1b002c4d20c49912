/*
 * Decides what the current user may see and do by reading authentication settings from
 * AuthSettingDataHolder and options from ConfigurationDataHolder. getLayoutType maps these to one
 * of three display types, and isUserCustomize reduces that type to a yes or no. The program edit,
 * home registration, call, default and factory checks call getCase, which sorts the settings into
 * one of 13 case numbers. Each check then indexes its own boolean table with that number and logs
 * the case and the result. canSetDefault and canSetFactory first let a machine administrator login
 * through without consulting the table.
 */
package jp.co.velralio.advop.smartapp.application;

import jp.co.velralio.advop.smartapp.common.Logger;

/**
 * アクセスロールチェッククラス.
 */
public class AccessRoles {

	/** ログタグ */
	private static final String TAG = "SS:AP:AcsRole";

	/**不許可タイプ */
	public static final int TYPE_NOT_AVAILABLE = 0;

	/** 共通設定タイプ */
	public static final int TYPE_COMMON_SETTING = 1;

	/** ユーザーカスタマイズタイプ */
	public static final int TYPE_USER_CUSTOMIZE = 2;

	/**
	 * 表示形態を判定.
	 *
	 * @param authsetting 認証設定情報
	 * @param confighodler コンフィグ情報
	 * @return 0,1,2
	 */
	public static int getLayoutType(AuthSettingDataHolder authsetting,
			ConfigurationDataHolder confighodler) {
		int layoutType = 0;

		// With user authentication off, the login state is never checked, and only machine
		// administrator authentication decides between types 0 and 1.
		if (!authsetting.isUserAuthSetting()) {
			// ユーザー認証設定：無し
			if (authsetting.isMachineAdminAuthSetting()) {
				// 装置管理者認証：有り
				// 装置管理者権限でログイン後、共通設定の表示を行う
				layoutType = TYPE_NOT_AVAILABLE;
			} else {
				// 装置管理者認証：無し
				// 共通設定の表示のみを行う
				layoutType = TYPE_COMMON_SETTING;
			}
		} else if (!authsetting.isLoginState()) {
			//ログイン状態ではない
			layoutType = TYPE_NOT_AVAILABLE;
		} else {
			// ユーザー認証設定：有り
			if (!authsetting.isMachineAdminAuthSetting()) {
				// 装置管理者認証：無し
				// 共通設定の表示設定でユーザーカスタマイズを選択しているかどうかで異なる。
				if (!confighodler.getUserCustomize()) {
					// ユーザーカスタマイズ：無し
					// 共通設定の表示のみ
					layoutType = TYPE_COMMON_SETTING;
				} else {
					// ユーザーカスタマイズのみ
					layoutType = TYPE_USER_CUSTOMIZE;
				}
			} else {
				// 装置管理者認証：有り
				// 共通設定の表示設定でユーザーカスタマイズを選択しているかどうかで異なる。
				if (!confighodler.getUserCustomize()) {
					// ユーザーカスタマイズ：無し
					// 装置管理者権限でログイン後、共通設定の表示を行う
					layoutType = TYPE_NOT_AVAILABLE;
				} else {
					// ユーザーカスタマイズのみ
					layoutType = TYPE_USER_CUSTOMIZE;
				}
			}
		}
		// Runs after every branch, so a logged-in machine administrator always gets
		// TYPE_COMMON_SETTING; e.g. user auth on, logged in, machine admin auth on and customize
		// off yields TYPE_NOT_AVAILABLE above, and then 1 here.
		if (authsetting.isMachineAdministrator()) {
			// 装置管理者は共通設定の表示
			layoutType = TYPE_COMMON_SETTING;
		}
		return layoutType;
	}

	/**
	 * ユーザーカスタマイズの可否
	 *
	 * @param auth 認証ユーザー情報
	 * @param config コンフィグ情報
	 * @return true：共通設定またはユーザーカスタマイズ表示、false：不許可
	 */
	public static boolean isUserCustomize(AuthSettingDataHolder auth, ConfigurationDataHolder config) {
		boolean rtn = false;
		// Types 1 and 2 allow and 0 denies; rtn stays false for any other value.
		switch (getLayoutType(auth, config)) {
		case TYPE_USER_CUSTOMIZE:
		case TYPE_COMMON_SETTING:
			rtn = true;
			break;

		case TYPE_NOT_AVAILABLE:
			return false;
		}

		return rtn;
	}

	/**
	 * アドレス帳のソート権限有無取得.
	 *
	 * @param authSet 認証設定情報
	 * @param configSet コンフィグ情報
	 * @return boolean
	 * 			true：ユーザー管理者認証設定なし|ユーザー管理者ログイン
	 */
	public static boolean canAddressSort(AuthSettingDataHolder authSet, ConfigurationDataHolder configSet) {
		boolean ret = false;
		if (authSet.isUserAdminLogin() || !authSet.isUserAdminAuthSetting()) {
			// ユーザー管理者でログイン中、または、ユーザー管理者認証設定なし
			ret = true;
		}
		Logger.i(TAG, "canAddressSort(): return" + ret);
		return ret;
	}

	/**
	 * プログラム編集権限有無取得.
	 *
	 * @param authSet 認証設定情報
	 * @param configSet コンフィグ情報
	 * @return boolean
	 * 			true：許可、false：不許可
	*/
	public static boolean canProgramEdit(AuthSettingDataHolder authSet, ConfigurationDataHolder configSet) {
		// getCase always returns 0..12, so each table must keep 13 entries in case order.
		int caseNo = getCase(authSet, configSet);
		// Denies cases 1, 2, 5, 7 and 9; e.g. menu protection level1 with a function-available
		// user who is not machine administrator is case 1, which is refused.
		boolean[] canList = new boolean[]{
				true
				, false
				, false
				, true
				, true
				, false
				, true
				, false
				, true
				, false
				, true
				, true
				, true
		};
		boolean isCan = canList[caseNo];
		outputLog("Check access role program edit", caseNo, isCan);
		return isCan;
	}

	/**
	 * プログラムホーム登録権限有無取得.
	 *
	 * @param authSet 認証設定情報
	 * @param configSet コンフィグ情報
	 * @return boolean
	 * 			true：許可、false：不許可
	 */
	public static boolean canProgramRegistHome(AuthSettingDataHolder authSet, ConfigurationDataHolder configSet) {
		int caseNo = getCase(authSet, configSet);
		// Same as the edit table except that index 11 is false; entry 4 is overridden below.
		boolean[] canList = new boolean[]{
				true
				, false
				, false
				, true
				, true
				, false
				, true
				, false
				, true
				, false
				, true
				, false
				, true
		};
		boolean isCan = canList[caseNo];
		// Case 4, a function-available non-administrator without menu protection level1 or level2,
		// follows the user customize option instead of the table.
		if(caseNo == 4){
			isCan = configSet.getUserCustomize();
		}
		outputLog("Check access role program regist home", caseNo, isCan);
		return isCan;
	}

	/**
	 * プログラム呼出権限有無取得.
	 *
	 * @param authSet 認証設定情報
	 * @param configSet コンフィグ情報
	 * @return boolean
	 * 			true：許可、false：不許可
	 */
	public static boolean canProgramCall(AuthSettingDataHolder authSet, ConfigurationDataHolder configSet) {
		int caseNo = getCase(authSet, configSet);
		// Only cases 2, 5 and 7 are denied, so a function-available user under menu protection
		// (case 1) may call but not edit.
		boolean[] canList = new boolean[]{
				true
				, true
				, false
				, true
				, true
				, false
				, true
				, false
				, true
				, true
				, true
				, true
				, true
		};
		boolean isCan = canList[caseNo];
		outputLog("Check access role program call", caseNo, isCan);
		return isCan;
	}

	/**
	 * 既定値設定権限有無取得.
	 *
	 * @param authSet 認証設定情報
	 * @param configSet コンフィグ情報
	 * @return boolean
	 * 			true：装置管理者ログイン|許可、false：不許可
	 */
	public static boolean canSetDefault(AuthSettingDataHolder authSet, ConfigurationDataHolder configSet) {
		boolean isCan = false;
		// A machine administrator login only changes the outcome for case 7, which does not test
		// admin login; every other case it can reach (0, 3, 6, 8, 10, 12) is already true in the
		// table. This branch logs no case number.
		if(authSet.isMachineAdminLogin()){
			Logger.i(TAG, "canSetDefault(): isMachineAdminLogin:true");
			isCan = true;
		}else{
			int caseNo = getCase(authSet, configSet);
			boolean[] canList = new boolean[]{
					true
					, false
					, false
					, true
					, true
					, false
					, true
					, false
					, true
					, false
					, true
					, true
					, true
			};
			isCan = canList[caseNo];
			outputLog("Check access role set default", caseNo, isCan);
		}
		return isCan;
	}

	/**
	 * 工場出荷値設定権限有無取得.
	 *
	 * @param authSet 認証設定情報
	 * @param configSet コンフィグ情報
	 * @return boolean
	 * 			true：装置管理者ログイン|許可、false：不許可
	 */
	public static boolean canSetFactory(AuthSettingDataHolder authSet, ConfigurationDataHolder configSet) {
		boolean isCan = false;
		// Same shortcut and the same table as canSetDefault.
		if(authSet.isMachineAdminLogin()){
			Logger.i(TAG, "canSetFactory(): isMachineAdminLogin:true");
			isCan = true;
		}else{
			int caseNo = getCase(authSet, configSet);
			boolean[] canList = new boolean[]{
					true
					, false
					, false
					, true
					, true
					, false
					, true
					, false
					, true
					, false
					, true
					, true
					, true
			};
			isCan = canList[caseNo];
			outputLog("Check access role set factory", caseNo, isCan);
		}
		return isCan;
	}

	/**
	 * ケース番号の取得.
	 *
	 * @param authSet 認証設定情報
	 * @param configSet コンフィグ情報
	 * @return int ケース番号
	 */
	private static int getCase(AuthSettingDataHolder authSet, ConfigurationDataHolder configSet) {
		int caseNo;

		// Cases 0-7 need both user and scanner authentication; otherwise cases 8-12 apply and the
		// function-available login is ignored.
		if (authSet.isUserAuthSetting() && authSet.getScannerAuth()) {
			if (authSet.isMachineAdminAuthSetting()) {
				// Only "level1" and "level2" select cases 0-2; any other value, including null,
				// falls to 3-5.
				if ("level1".equals(configSet.getMenuProtect()) || "level2".equals(configSet.getMenuProtect())) {
					if (authSet.isMachineAdminLogin()) {
						caseNo = 0;
					} else if (authSet.isFunctionAvailableUserLogin()) {
						caseNo = 1;
					} else {
						caseNo = 2;
					}
				} else {
					if (authSet.isMachineAdminLogin()) {
						caseNo = 3;
					} else if (authSet.isFunctionAvailableUserLogin()) {
						caseNo = 4;
					} else {
						caseNo = 5;
					}
				}
			} else {
				// Without machine administrator authentication, only the function-available login
				// decides between 6 and 7.
				if (authSet.isFunctionAvailableUserLogin()) {
					caseNo = 6;
				} else {
					caseNo = 7;
				}
			}
		} else {
			if (authSet.isMachineAdminAuthSetting()) {
				if ("level1".equals(configSet.getMenuProtect()) || "level2".equals(configSet.getMenuProtect())) {
					if (authSet.isMachineAdminLogin()) {
						caseNo = 8;
					} else {
						caseNo = 9;
					}
				} else {
					if (authSet.isMachineAdminLogin()) {
						caseNo = 10;
					} else {
						caseNo = 11;
					}
				}
			} else {
				// Case 12 is allowed by every table.
				caseNo = 12;
			}
		}
		return caseNo;
	}

	/**
	 * ログ出力.
	 *
	 * @param message メッセージ
	 * @param caseNo ケース番号
	 * @param isCan 有無
	 */
	private static void outputLog(String message, int caseNo, boolean isCan) {
		StringBuffer buf = new StringBuffer();
		buf.append(message);
		buf.append(" caseNo:").append(caseNo);
		buf.append(" isCan:").append(isCan);
		Logger.i(TAG, buf.toString());
	}
}
