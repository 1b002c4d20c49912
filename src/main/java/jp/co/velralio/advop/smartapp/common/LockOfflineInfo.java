package jp.co.velralio.advop.smartapp.common;

/**
 * Lock and offline settings per machine function, each with a flag and the app kinds it applies
 * to. All flags start true and all app kind arrays start null.
 */
@SuppressWarnings("unused")
public class LockOfflineInfo {
	// systemを表す場合のappKindの値
	public final static int APLI_ID_SYSTEM = 0;
	// printerを表す場合のappKindの値
	public final static int APLI_ID_PRINTER = 6;
	// scannerを表す場合のappKindの値
	public final static int APLI_ID_SCANNER = 7;

	// 本体マシン操作パネルのロックとofflineをかける機能
	// trueの場合ロック
	private boolean mLockSp = true;
	// システムアプリを停止する場合0を設定、アプリ・ユーザアプリを停止する場合アプリ種別を設定
	private int[] mLockSpAppKind = null;

	// 本体マシン操作部UI要素のロック機能
	// trueの場合ロック
	private boolean mLockUp = true;

    // システムアプリ、またはアプリ・ユーザーアプリを指定する
	private int[] mLockUpAppKind = null;

	// APLock機能
	// trueの場合ロック
	private boolean mLockEx = true;
	// システムアプリを停止する場合0を設定、アプリ・ユーザアプリを停止する場合アプリ種別を設定
	private int[] mLockExAppKind = null;

	// OFFLINE機能
	// trueの場合OFFLINE
	private boolean mLockSys = true;
	// システムアプリを停止する場合0を設定、アプリ・ユーザアプリを停止する場合アプリ種別を設定
	private int[] mLockSysAppKind = null;

	// 本体マシンofflineをインターネットブラウザに依存して動作する機能
	// trueの場合OFFLINE
	private boolean mLockNet = true;
	// システムアプリを停止する場合0を設定、アプリ・ユーザアプリを停止する場合アプリ種別を設定
	private int[] mLockNetAppKind = null;

	// 本体マシンがプリントできないようにロックする機能
	// trueの場合ロック
	private boolean mLockPaper = true;
	// システムアプリを停止する場合0を設定、アプリ・ユーザアプリを停止する場合アプリ種別を設定
	private int[] mLockPaperAppKind = null;

	// 本体マシンアドレス帳をブロックするためのID
	// trueの場合ロック
	private boolean mLockAddressBook = true;
	/**
	 * Same meaning as the other app kind arrays: 0 stands for the system app, otherwise an app
	 * kind.
	 */
	private int[] mLockAddressBookAppKind = null;

	/**
	 * 本体マシン操作パネルのロックとofflineをかける機能をロックする場合設定<br>
	 *
	 * @param flag
	 *            true:ロックする
	 */
	public void setLockSp(boolean flag) {
		mLockSp = flag;
	}

	/**
	 * オフラインにするシステムアプリ<br>
	 *
	 * @param AppKind
	 *            システムアプリ、またはアプリ・ユーザーアプリ、プリンタアプリ、英字アプリを指定する<br>
	 *            システムアプリを停止したい場合は"APLI_ID_SYSTEM"を<br>
	 *            システムアプリのアプリIDを設定する<br>
	 */
	public void setLockSpAppKind(int[] AppKind) {
		// The array is stored as given, without copying, so later changes by the caller show
		// through here.
		mLockSpAppKind = AppKind;
	}

	/**
	 * 本体マシン操作パネルのロックとofflineをかける機能のロック状態取得<br>
	 *
	 * @return true:ロックする
	 */
	public boolean getLockSp() {
		return mLockSp;
	}

	/**
	 * オフラインにするシステムアプリを取得する<br>
	 *
	 * @return システムアプリ、またはアプリ・ユーザーアプリ、もしくはNULLを紐づく値を返却する<br>
	 */
	public int[] getLockSpAppKind() {
		// Returns the stored array itself, so callers can modify this object's state through it;
		// null when never set.
		return mLockSpAppKind;
	}

	/**
	 * 本体マシン操作部UI要素のロック機能をロックする場合設定<br>
	 *
	 * @param flag
	 *            true:ロックする
	 */
	public void setLockUp(boolean flag) {
		mLockUp = flag;
	}

	/**
	 * UIロックにするシステムアプリ<br>
	 *
	 * @param AppKind
	 *            システムアプリを停止したい場合は"APLI_ID_SYSTEM"を<br>
	 *            システムアプリのアプリIDを設定する<br>
	 */
	public void setLockUpAppKind(int[] AppKind) {
		mLockUpAppKind = AppKind;
	}

	/**
	 * 本体マシン操作部UI要素のロック機能のロック状態取得<br>
	 *
	 * @return true:ロックする
	 */
	public boolean getLockUp() {
		return mLockUp;
	}

	/**
	 * UIロックにするシステムアプリを取得する<br>
	 *
	 * @return システムアプリ、またはアプリ・ユーザーアプリ、プリンタアプリ、英字アプリを指定する<br>
	 */
	public int[] getLockUpAppKind() {
		return mLockUpAppKind;
	}

	/**
	 * APLock機能をロックする場合設定<br>
	 *
	 * @param flag
	 *            true:ロックする
	 */
	public void setLockEx(boolean flag) {
		mLockEx = flag;
	}

	/**
	 * APLockにするシステムアプリ<br>
	 *
	 * @param AppKind
	 *            システムアプリを停止したい場合は"APLI_ID_SYSTEM"を<br>
	 *            システムアプリのアプリIDを設定する<br>
	 */
	public void setLockExAppKind(int[] AppKind) {
		mLockExAppKind = AppKind;
	}

	/**
	 * APLock機能のロック状態取得<br>
	 *
	 * @return true:ロックする
	 */
	public boolean getLockEx() {
		return mLockEx;
	}

	/**
	 * APLockにするシステムアプリを取得する<br>
	 *
	 * @return システムアプリ、またはアプリ・ユーザーアプリ、プリンタアプリ、英字アプリを指定する<br>
	 */
	public int[] getLockExAppKind() {
		return mLockExAppKind;
	}

	/**
	 * OFFLINE機能をロックする場合設定<br>
	 *
	 * @param flag
	 *            true:ロックする
	 */
	public void setLockSys(boolean flag) {
		mLockSys = flag;
	}

	/**
	 * オフラインにするシステムアプリ<br>
	 *
	 * @param AppKind
	 *            システムアプリを停止したい場合は"APLI_ID_SYSTEM"を<br>
	 *            システムアプリのアプリIDを設定する<br>
	 */
	public void setLockSysAppKind(int[] AppKind) {
		mLockSysAppKind = AppKind;
	}

	/**
	 * OFFLINE機能のロック状態取得<br>
	 *
	 * @return true:ロックする
	 */
	public boolean getLockSys() {
		return mLockSys;
	}

	/**
	 * オフラインにするシステムアプリを取得する<br>
	 *
	 * @return システムアプリ、またはアプリ・ユーザーアプリ、もしくはNULLを紐づく値を返却する<br>
	 */
	public int[] getLockSysAppKind() {
		return mLockSysAppKind;
	}

	/**
	 * mLockNet機能をロックする場合設定<br>
	 *
	 * @param flag
	 *            true:ロックする
	 */
	public void setLockNet(boolean flag) {
		mLockNet = flag;
	}

	/**
	 * mLockNetするシステムアプリ<br>
	 *
	 * @param AppKind
	 *            システムアプリを停止したい場合は"APLI_ID_SYSTEM"を<br>
	 *            システムアプリのアプリIDを設定する<br>
	 */
	public void setLockNetAppKind(int[] AppKind) {
		mLockNetAppKind = AppKind;
	}

	/**
	 * mLockNet機能のロック状態取得<br>
	 *
	 * @return true:ロックする
	 */
	public boolean getLockNet() {
		return mLockNet;
	}

	/**
	 * mLockNetにするシステムアプリを取得する<br>
	 *
	 * @return システムアプリ、またはアプリ・ユーザーアプリ、もしくはNULLを紐づく値を返却する<br>
	 */
	public int[] getLockNetAppKind() {
		return mLockNetAppKind;
	}

	/**
	 * mLockPaper機能をロックする場合設定<br>
	 *
	 * @param flag
	 *            true:ロックする
	 */
	public void setLockPaper(boolean flag) {
		mLockPaper = flag;
	}

	/**
	 * mLockPaperするシステムアプリ<br>
	 *
	 * @param AppKind
	 *            システムアプリを停止したい場合は"APLI_ID_SYSTEM"を<br>
	 *            システムアプリのアプリIDを設定する<br>
	 */
	public void setLockPaperAppKind(int[] AppKind) {
		mLockPaperAppKind = AppKind;
	}

	/**
	 * mLockPaper機能のロック状態取得<br>
	 *
	 * @return true:ロックする
	 */
	public boolean getLockPaper() {
		return mLockPaper;
	}

	/**
	 * mLockPaperするシステムアプリを取得する<br>
	 *
	 * @return システムアプリ、またはアプリ・ユーザーアプリ、もしくはNULLを紐づく値を返却する<br>
	 */
	public int[] getLockPaperAppKind() {
		return mLockPaperAppKind;
	}

	/**
	 * mLockAddressBook機能をロックする場合設定<br>
	 *
	 * @param flag
	 *            true:ロックする
	 */
	public void setLockAddressBook(boolean flag) {
		mLockAddressBook = flag;
	}

	/**
	 * Stores the app kinds for the address book lock as given; null means none set.
	 */
	public void setLockAddressBookAppKind(int[] AppKind) {
		mLockAddressBookAppKind = AppKind;
	}

	/**
	 * Starts true, as do all the other lock flags.
	 */
	public boolean getLockAddressBook() {
		return mLockAddressBook;
	}

	public int[] getLockAddressBookAppKind() {
		return mLockAddressBookAppKind;
	}
}
