/*
 * Keeps one snapshot of the scan configuration, fetched from the scan service in init, plus a
 * user-customize flag read from the application's bundle. The configuration getters read that
 * snapshot and return a fixed default (null, 0, false, MAIL or OFF) while it is null, that is,
 * before init has stored a result. Where a getter returns an enum, it compares the raw
 * configuration string with each constant's lowercase value, and any unmatched string falls back
 * to the default. init has to run before these getters can return anything other than defaults.
 */
package jp.co.velralio.advop.smartscanner.application;

import android.os.Bundle;

import jp.co.velralio.advop.smartapp.application.ConfigurationDataHolder;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.scan.ScanService;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.Configuration;

public class ScanConfigurationDataHolder extends ConfigurationDataHolder {
	/** ログ出力用タグ */
	private static final String TAG = "SS:AP:ConfDtHldr";

	/**
	 * Read only in init, to fetch the user-customize bundle.
	 */
	private final SmartScanApplication mApplication;

	/**
	 * Null until init assigns it, which is why each configuration getter checks for null before
	 * delegating.
	 */
	private Configuration mScanConfiguration;
	/**
	 * Starts false and changes only through init, when the bundle holds ENABLE, or through
	 * setUserCustomize.
	 */
	private boolean mUserCustomize = false;
	
	/**
	 * アプリケーションクラスの情報を設定します。
	 * @param application アプリケーションクラス
	 */
	public ScanConfigurationDataHolder(SmartScanApplication application) {
		this.mApplication = application;
	}

	/**
	 * 各種設定を初期化します。
	 * @throws InvalidResponseException リクエストが不正な場合
	 */
	public void init(ScanService scanService)
			throws InvalidResponseException {
		// Fetched first, so if getScanConfig throws InvalidResponseException the user-customize
		// flag keeps its previous value.
		this.mScanConfiguration = scanService.getScanConfig();
		Logger.i(TAG, "[BOOTLOG] ### Seq-40 ###");
		
		Bundle userCustomize = mApplication.getUserCustomize();
		// A null bundle leaves the current flag untouched, while a bundle without the ENABLE key
		// sets it to false.
		if (userCustomize != null){
			mUserCustomize = userCustomize.getBoolean("ENABLE", false);
		}
	}

	public Configuration getScanConfig() {
		return mScanConfiguration;
	}

	@Override
	public String getMenuProtect() {
		String rtn = null;
		// Returns null both when init has not run and when the configuration itself holds no
		// value, so callers cannot tell the two cases apart.
		if(mScanConfiguration != null){
			rtn = mScanConfiguration.getMenuProtect();		
		}
		return rtn;
	}
	
	public String getCompressionMonochrome() {
		String rtn = null;
		if(mScanConfiguration != null){
			rtn = mScanConfiguration.getCompressionMonochrome();		
		}
		return rtn;
	}
	
	public String getCompressionGrayscaleFullcolor() {
		String rtn = null;
		if(mScanConfiguration != null){
			rtn = mScanConfiguration.getCompressionGrayscaleFullcolor();		
		}
		return rtn;
	}
	
	public String getCompressionMethodHighCompressionPdf() {
		String rtn = null;
		if(mScanConfiguration != null){
			rtn = mScanConfiguration.getCompressionMethodHighCompressionPdf();		
		}
		return rtn;
	}
	
	public String getCompressionLevelHighCompressionPdf() {
		String rtn = null;
		if(mScanConfiguration != null){
			rtn = mScanConfiguration.getCompressionLevelHighCompressionPdf();		
		}
		return rtn;
	}
	
	public String getBlankPageSensitivityLevel() {
		String rtn = null;
		if(mScanConfiguration != null){
			rtn = mScanConfiguration.getBlankPageSensitivityLevel();		
		}
		return rtn;
	}

	@Override
	public boolean getUserCustomize() {
		return mUserCustomize;
	}
	@Override
	public void setUserCustomize(boolean enable) {
		mUserCustomize = enable;
	}
	
	
	/**
	 * スキャンアプリ起動前、認証が必須かどうかを判断する。<br>
	 * @return true:ON 認証必須<br>
	 *         false:OFF 認証不要<br>
	 *         デフォルト値:false
	 */
	public boolean getAuthenticationRequired(){
		// False is the default when no configuration has been fetched.
		boolean rtn = false;
		if(mScanConfiguration != null){
			rtn = mScanConfiguration.getAuthenticationRequired();
		}
		return rtn;
	}

	/**
	 * スキャンアプリの自動リセット設定時間を返す。<br>
	 * @return 自動リセット設定時間 (設定未取得の場合は0)
	 */
	public int getAutoResetTimer(){
		// Returns 0 instead of a timer value while the snapshot is null.
		return (mScanConfiguration == null) ? 0:mScanConfiguration.getAutoResetTimer();
	}

	/**
	 * スキャンアプリの機能ボタン文字列を返す。<br>
	 * @return 機能ボタン文字列 (設定未取得の場合はnull)
	 */
	public String getSwitchTitle(){
		return (mScanConfiguration == null) ? null:mScanConfiguration.getSwitchTitle();
	}

	/**
	 * スキャンアプリの機密情報を都度クリアするかどうかを返す。<br>
	 * @return	false：クリアしない<br>
	 * 			true：クリアする
	 */
	public boolean getResetSecretJobSettings(){
		return (mScanConfiguration == null) ? false:mScanConfiguration.getResetSecretJobSettings();
	}

	/**
	 * アドレス帳の宛先文字の優先表示設定を取得する。<br>
	 * @return アドレス帳の宛先文字の優先表示設定
	 */
	public AddressbookDestinationSetting.DestinationKind getDestinationListDisplayPriority() {
		AddressbookDestinationSetting.DestinationKind rtn;
		// With no configuration, MAIL is the default.
		if(mScanConfiguration == null) {
			rtn = AddressbookDestinationSetting.DestinationKind.MAIL;
		}
		else {
			String str = mScanConfiguration.getDestinationListDisplayPriority();
			// Calling equals on the constant's value rather than on str means a null str never
			// throws; null and every string other than FOLDER's value give MAIL.
			if(AddressbookDestinationSetting.DestinationKind.FOLDER.getValue().equals(str)) {
				rtn = AddressbookDestinationSetting.DestinationKind.FOLDER;
			}
			else {
				rtn = AddressbookDestinationSetting.DestinationKind.MAIL;
			}
		}
		return rtn;
	}

	/**
	 * SMIME宛先の証明書確認方式を取得する<br>
	 * @return SMIME宛先の証明書確認方式 (設定未取得の場合はnull)
	 */
	public String getSmimeCheckMode() {
		String rtn = null;
		if(this.mScanConfiguration != null) {
			rtn = this.mScanConfiguration.getSmimeCheckMode();
		}
		return rtn;
	}

	/**
	 * 自動メール宛先設定の情報を取得する<br>
	 * @return 自動メール宛先設定
	 */
	public AutoDestinationSet getAutoMailDestinationSet(){
		AutoDestinationSet rtn;
		if(mScanConfiguration == null) {
			rtn = AutoDestinationSet.OFF;
		}
		else {
			String str = this.mScanConfiguration.getAutoMailDestinationSet();
			// Matching is exact and case-sensitive: "on" gives ON, "on_editable" gives
			// ON_EDITABLE, and null, "ON" or any other string gives OFF.
			if(AutoDestinationSet.ON.getValue().equals(str)) {
				rtn = AutoDestinationSet.ON;
			}
			else
			if(AutoDestinationSet.ON_EDITABLE.getValue().equals(str)) {
				rtn = AutoDestinationSet.ON_EDITABLE;
			}
			else {
				rtn = AutoDestinationSet.OFF;
			}
		}
		return rtn;
	}

	/**
	 * 自動フォルダ宛先設定の情報を取得する<br>
	 * @return 自動フォルダ宛先設定
	 */
	public AutoDestinationSet getAutoFolderDestinationSet(){
		AutoDestinationSet rtn;
		if(mScanConfiguration == null) {
			rtn = AutoDestinationSet.OFF;
		}
		else {
			// Uses the same mapping as getAutoMailDestinationSet, applied to the folder value.
			String str = this.mScanConfiguration.getAutoFolderDestinationSet();
			if(AutoDestinationSet.ON.getValue().equals(str)) {
				rtn = AutoDestinationSet.ON;
			}
			else
			if(AutoDestinationSet.ON_EDITABLE.getValue().equals(str)) {
				rtn = AutoDestinationSet.ON_EDITABLE;
			}
			else {
				rtn = AutoDestinationSet.OFF;
			}
		}
		return rtn;
	}

	/**
	 * 自動宛先設定をサポートしているかの情報を取得する<br>
	 * @return true スキャンアプリ設定が自動宛先設定をサポートする
	 *         / false スキャンアプリ設定が自動宛先設定をサポートしない
	 */
	public boolean isSupportAutoDestinationSet(){
		boolean rtn = false;
		if(mScanConfiguration != null) {
			//	mailとfolder設定のどちらかがnullを返す場合は、
			//	どちらかの設定においてサポートされていないと考えられる。
			String mailSet = this.mScanConfiguration.getAutoMailDestinationSet();
			String folderSet = this.mScanConfiguration.getAutoFolderDestinationSet();
			// True as soon as either value is non-null, so a configuration that reports only the
			// mail setting still counts as supporting the feature; it is false only when both are
			// null or when there is no configuration.
			if((mailSet != null) || (folderSet != null)) {
				rtn = true;
			}
		}

		return rtn;
	}

	/**
	 * hostnameを取得する。<br>
	 * @return hostname
	 * 			<br>null: 設定未取得の場合
	 */
	public String getHostName(){
		return (mScanConfiguration == null) ?
				null : mScanConfiguration.getHostName();
	}

	public String getMagnificationKeyDisplay() {
		String rtn = null;
		if(mScanConfiguration != null){
			rtn = mScanConfiguration.getMagnificationKeyDisplay();		
		}
		return rtn;
	}
	
	public String getNextOriginalWaitSetting() {
		String rtn = null;
		if(mScanConfiguration != null){
			rtn = mScanConfiguration.getNextOriginalWaitSetting();		
		}
		return rtn;
	}

	/**
	 * Configファイルのメール送信方式
	 */
	public enum ConfigFileEmailingMethod {

		/**
		 * Each constant carries the lowercase string form of the setting, and getValue exposes it
		 * for comparison with configuration strings.
		 */
		ATTACH_TO_EMAIL("attach_to_email"),
		SEND_URL_LINK("send_url_link"),
		AUTO_DETECT("auto_detect"),
		SET_BY_USER("set_by_user");

		private final String value;

		ConfigFileEmailingMethod(String value) {
			this.value = value;
		}

		public String getValue() {return value;}
	}

	/**
	 * 自動宛先設定の情報
	 */
	public enum AutoDestinationSet {

		/**
		 * These are the values matched by getAutoMailDestinationSet and
		 * getAutoFolderDestinationSet; OFF is also the fallback result.
		 */
		ON("on"),
		ON_EDITABLE("on_editable"),
		OFF("off");

		private final String value;

		AutoDestinationSet(String value) {
			this.value = value;
		}

		public String getValue() {return value;}
	}

	/**
	 * 圧縮方式（モノクロ）
	 */
	public enum CompressionMono {

		/**
		 * The compression getters in this class return the raw strings, so callers compare them
		 * against getValue of these constants.
		 */
		NONE("none"),
		MH("mh"),
		MR("mr"),
		MMR("mmr"),
		JBIG2("jbig2");

		private final String value;

		CompressionMono(String value) {
			this.value = value;
		}

		public String getValue() {return value;}
	}

	/**
	 * 圧縮方式（グレースケール/フルカラー）
	 */
	public enum CompressionGrayFullcolor {

		/**
		 * Lists "none" plus five levels, each paired with its string form.
		 */
		NONE("none"),
		LEVEL1("level1"),
		LEVEL2("level2"),
		LEVEL3("level3"),
		LEVEL4("level4"),
		LEVEL5("level5");

		private final String value;

		CompressionGrayFullcolor(String value) {
			this.value = value;
		}

		public String getValue() {return value;}
	}

	/**
	 * URLリンクメールにおけるファイルダウンロード方法
	 */
	public enum DownloadFileDirectlyFromUrlLink {

		/**
		 * Two-state setting whose string forms are "on" and "off".
		 */
		ON("on"),
		OFF("off");

		private final String value;

		DownloadFileDirectlyFromUrlLink(String value) {
			this.value = value;
		}

		public String getValue() {return value;}
	}
}
