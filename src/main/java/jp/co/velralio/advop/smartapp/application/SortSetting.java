/*
 * Stores a single sort rule in the app's default SharedPreferences and turns it into a
 * comma-separated list of column names, each sorted ascending. Rules outside the four constants
 * are ignored on write. Registration order is the default and produces no sort string.
 */
package jp.co.velralio.advop.smartapp.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * ソート順の設定値を保存するスマートアプリ用のユーティリティクラス
 */
public class SortSetting {
	/**
	 * 登録順に検索するときに使用されるソートルールを表す定数です。
	 */
	public static final int SORT_RULE_REGISTERED = 0;
	/**
	 * 登録番号順に検索するときに使用されるソートルールを表す定数です。
	 */
	public static final int SORT_RULE_REGISTER_NUMBER = 1;
	/**
	 * キー表示名順に検索するときに使用されるソートルールを表す定数です。
	 */
	public static final int SORT_RULE_KEY_DISPLAY = 2;
	/**
	 * フリガナ順に検索するときに使用されるソートルールを表す定数です。
	 */
	public static final int SORT_RULE_PHONETIC_NAME = 3;

	/**
	 * 設定値を保存するキーを表す定数です。
	 */
	private static final String PREFS_KEY_SORT_RULE = "sort_rule";
	/**
	 * デフォルトのソートルールを表す定数です。登録順。
	 */
	private static final int SORT_RULE_VALUE_DEFAULT = SORT_RULE_REGISTERED;
	/**
	 * ソートルールをSQLのソート順の設定値に変換するためのマップです。
	 */
	private static final Map<Integer, String> SORT_RULE_MAP = new HashMap<Integer, String>() {
		{
			// Empty because registration order needs no sort clause; getSortRuleAsSortOrderString
			// returns null for this rule rather than this string.
			put(SORT_RULE_REGISTERED, "");// 登録順はソート指定なし
			put(SORT_RULE_REGISTER_NUMBER, "registrationNumber"); // "登録番号順"
			put(SORT_RULE_KEY_DISPLAY, "keyDisplay"); // "名前順"
			put(SORT_RULE_PHONETIC_NAME, "phoneticName"); // フリガナ順
		}
	};

	private Context mContext;
	private SharedPreferences mPreferences;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	private SortSetting(Context context) {
		mContext = context;
		// The default preferences are shared across the app, so every SortSetting instance reads
		// and writes the same "sort_rule" value.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/**
	 * SortSettingオブジェクトを作成します。
	 *
	 * @param context コンテキスト
	 * @return 作成したSortSettingオブジェクトを返却します。
	 */
	public static SortSetting create(Context context) {
		return new SortSetting(context);
	}

	/**
	 * ソートルールを指定します。
	 *
	 * @param rule ソートルール
	 */
	public void setSortRule(int rule) {
		// Rules that are not map keys are ignored silently and leave the stored rule as it was.
		if (!SORT_RULE_MAP.containsKey(rule)) {
			return;
		}

		int currentRule = mPreferences.getInt(PREFS_KEY_SORT_RULE, SORT_RULE_VALUE_DEFAULT);
		// Skips the write when the rule is unchanged.
		if (currentRule == rule) {
			return;
		}

		// commit writes synchronously on the calling thread.
		mPreferences.edit().putInt(PREFS_KEY_SORT_RULE, rule).commit();
	}

	/**
	 * ソートルールを取得します。
	 *
	 * @return ソートルールを返却します。
	 */
	public int getSortRule() {
		return mPreferences.getInt(PREFS_KEY_SORT_RULE, SORT_RULE_VALUE_DEFAULT);
	}

	/**
	 * ソートルールをSQLのソート順の文字列として取得します。
	 *
	 * @return ソートルール。
	 */
	public String getSortRuleAsSortOrderString() {
		String sortOrder = null;

		int sortRule = mPreferences.getInt(PREFS_KEY_SORT_RULE, SORT_RULE_VALUE_DEFAULT);
		// Example: rule 2 gives "keyDisplay ASC,registrationNumber ASC", rule 1 gives
		// "registrationNumber ASC", and rule 0 gives null.
		if (sortRule != SORT_RULE_REGISTERED) {
			StringBuilder sb = new StringBuilder();
			sb.append(SORT_RULE_MAP.get(sortRule)).append(" ").append("ASC");
			// Registration number is added as a tiebreaker unless it is already the primary sort
			// column.
			if (sortRule != SORT_RULE_REGISTER_NUMBER) {
				sb.append(",").append(SORT_RULE_MAP.get(SORT_RULE_REGISTER_NUMBER))
				.append(" ").append("ASC");
			}

			sortOrder = sb.toString();
		}

		return sortOrder;
	}

}
