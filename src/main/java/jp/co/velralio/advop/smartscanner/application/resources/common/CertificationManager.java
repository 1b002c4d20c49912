/*
 * Decides, for one settings screen identified by an integer type, whether the S/MIME signature,
 * S/MIME encryption and PDF digital-signature certificates need validating, and then either shows
 * a queued certificate message or starts an asynchronous validation command. comfirmCertification
 * clears the message queue and runs the three isCheck methods, which may queue messages
 * themselves. If any check is needed, it builds a ParamSet with the flags and the address-book
 * entries to verify and hands it to the validate-certification function. When that command
 * completes, each response is turned into a Message and queued without duplicates.
 * comfirmCertNextMessage then shows one message per call, picked by the priority array for the
 * screen type, and calls the subclass's upDate once the queue is empty. mCertDispMsgList is the
 * state shared by the synchronous check pass, the command callback and the later calls to
 * comfirmCertNextMessage.
 */
package jp.co.velralio.advop.smartscanner.application.resources.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartapp.ui.UIEventId;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartscanner.application.ScanConfigurationDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanJobSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.SmartScanApplication;
import jp.co.velralio.advop.smartscanner.application.SmartScanService;
import jp.co.velralio.advop.smartscanner.application.SmartScanValidateCertification;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIManager;
import jp.co.velralio.advop.smartscanner.ui.message.Message;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FileSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.LdapDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MailAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmimeEncryption;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmimeSignature;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.PersonalizationServiceAccessor;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.CertAddressbookDestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.PostValidateCertificationResponseBody;

/**
 * Subclasses supply upDate, which runs only when comfirmCertNextMessage finds the message queue
 * empty; the screen type given to a constructor decides every branch below.
 */
public abstract class CertificationManager {

	/**
	 * Screen types passed to the constructors as type. getSettingGroup maps 0, 1, 2, 7 and 8 to
	 * the destination group and 3 to 6 to the job group, and getPrioDispMessageArray picks one
	 * priority array per type.
	 */
	public static final int SELECT_ADDRESS_BOOK    = 0;       //ダイレクトアドレス帳選択　等
	public static final int SELECT_MANUAL_MAIL_ADDRESS = 1;   //手動メアド宛先設定
	public static final int SELECT_MANUAL_FOLDER_ADDRESS = 2; //手動フォルダ宛先設定
	public static final int SELECT_SECURITY_SCREEN    = 3;       //セキュリティ設定画面
	public static final int SELECT_DIGITAL_PDF_SCREEN    = 4;       //デジタル署名PDF画面
	public static final int SELECT_CHANGE_FILE_TYPE    = 5;       //ファイルタイプ変更時
	public static final int SELECT_CALL_PROGRAM_HISTORY  = 6;       //プログラム・履歴呼び出し時
	public static final int SELECT_SEARCH_LDAP  = 7;       //LDAPアドレス検索
	public static final int SELECT_SEARCH_ADDRESS_BOOK  = 8;       //アドレス帳アドレス検索

	private static final String TAG = "SS:CM:CrtfctoMg";

	/**
	 * Group keys returned by getSettingGroup; this class only ever compares them with equals.
	 */
	private static final String JOB_SETTING = "job_setting";
	private static final String DEST_SETTING = "dest_setting";
	/**
	 * getEntry retries a lookup up to 100 times and sleeps 100 ms after each
	 * IllegalStateException, so a lookup that keeps failing can block the calling thread for about
	 * 10 seconds (100 x 100 ms).
	 */
	private static final int RETRY_COUNT = 100;
	private static final int RETRY_WAIT = 100;

	/**
	 * Priority order for address-book screens. getPrioDispMessage scans this array from the front
	 * and shows the first queued message whose text matches, so earlier entries win; a queued
	 * message whose text is not in the array is never picked for this type.
	 */
	private static final String[] CERT_PRIO_DISP_MESSAGE_ADDRESSBOOK = {
		MessageId.MSG_SCN_SMIME_SIG_PROBLEM_CANNOT_SELECT.toString(),
		MessageId.MSG_SCN_SMIME_SIG_OUTSIDE_TERM_CANNOT_SELECT.toString(),
		MessageId.MSG_SCN_DEST_CERT_OUTSIDE_TERM_CANNOT_SELECT.toString(),
		MessageId.MSG_SCN_DEST_CERT_OUTSIDE_TERM_CANNOT_SELECT_GROUP.toString(),
		MessageId.MSG_SCN_SMIME_SIG_EXPIRE_SOON_SELECT.toString(),
		MessageId.MSG_SCN_DEST_CERT_NOT_EXIST_SELECT_DEST.toString(),
		MessageId.MSG_SCN_DEST_CERT_NOT_EXIST_SELECT_GROUP.toString(),
		MessageId.MSG_SCN_DEST_CERT_EXPIRE_SOON_SELECT_DEST.toString(),
		MessageId.MSG_SCN_DEST_CERT_EXPIRE_SOON_SELECT_GROUP.toString(),
		MessageId.MSG_SCN_PDF_SIG_CERT_PROBLEM_CANNOT_SET_DEST.toString(),
		MessageId.MSG_SCN_PDF_SIGNATURE_CERT_OUTSIDE_TERM_ADDR_CANNOT_SELECT.toString(),
		MessageId.MSG_SCN_PDF_SIG_CERT_EXPIRE_SOON_SELECT_DEST.toString()
	};

	/**
	 * Manual mail and LDAP search screens get no group or out-of-term destination wording, because
	 * checkSmimeEncDest returns before reading an entry for these types.
	 */
	private static final String[] CERT_PRIO_DISP_MESSAGE_MAIL_MANUAL = {
		MessageId.MSG_SCN_SMIME_SIG_PROBLEM_CANNOT_SELECT.toString(),
		MessageId.MSG_SCN_SMIME_SIG_OUTSIDE_TERM_CANNOT_SELECT.toString(),
		MessageId.MSG_SCN_SMIME_SIG_EXPIRE_SOON_SELECT.toString(),
		MessageId.MSG_SCN_DEST_CERT_NOT_EXIST_SELECT_DEST.toString(),
		MessageId.MSG_SCN_PDF_SIG_CERT_PROBLEM_CANNOT_SET_DEST.toString(),
		MessageId.MSG_SCN_PDF_SIGNATURE_CERT_OUTSIDE_TERM_ADDR_CANNOT_SELECT.toString(),
		MessageId.MSG_SCN_PDF_SIG_CERT_EXPIRE_SOON_SELECT_DEST.toString()
	};

	/**
	 * Manual folder screens rank only PDF signature messages.
	 */
	private static final String[] CERT_PRIO_DISP_MESSAGE_FOLDER_MANUAL = {
		MessageId.MSG_SCN_PDF_SIG_CERT_PROBLEM_CANNOT_SET_DEST.toString(),
		MessageId.MSG_SCN_PDF_SIGNATURE_CERT_OUTSIDE_TERM_ADDR_CANNOT_SELECT.toString(),
		MessageId.MSG_SCN_PDF_SIG_CERT_EXPIRE_SOON_SELECT_DEST.toString()
	};

	/**
	 * Security screen order; signature problems outrank destination certificate problems.
	 */
	private static final String[] CERT_PRIO_DISP_MESSAGE_SECU_SCREEN = {
		MessageId.MSG_SCN_SMIME_SIG_PROBLEM_CANNOT_SIG.toString(),
		MessageId.MSG_SCN_SMIME_SIG_OUTSIDE_TERM_CANNOT_SIG.toString(),
		MessageId.MSG_SCN_DEST_CERT_OUTSIDE_TERM_CONTAINS_SELECT_AGAIN.toString(),
		MessageId.MSG_SCN_SMIME_SIG_EXPIRE_SOON_SIG.toString(),
		MessageId.MSG_SCN_DEST_CERT_NOT_EXIST_CONTAIN_CANNOT_ENCRYPT.toString(),
		MessageId.MSG_SCN_SMIME_SIG_EXPIRE_SOON_SELECTED_NOT_PERFORMED.toString()
	};

	/**
	 * Shared by the digital-signature PDF screen and a file type change; only PDF signature
	 * wording applies.
	 */
	private static final String[] CERT_PRIO_DISP_MESSAGE_DIGITAL_PDF = {
		MessageId.MSG_SCN_PDF_SIGNATURE_CERT_ERR.toString(),
		MessageId.MSG_SCN_PDF_SIGNATURE_CERT_OUTSIDE_TERM.toString(),
		MessageId.MSG_SCN_PDF_SIGNATURE_CERT_OUTSIDE_TERM_SOON.toString()
	};
	
	/**
	 * Program or history call: the PDF signature messages come first, so they outrank every S/MIME
	 * message that follows.
	 */
	private static final String[] CERT_PRIO_DISP_MESSAGE_CALL = {
		MessageId.MSG_SCN_PDF_SIGNATURE_CERT_ERR.toString(),
		MessageId.MSG_SCN_PDF_SIGNATURE_CERT_OUTSIDE_TERM.toString(),
		MessageId.MSG_SCN_PDF_SIGNATURE_CERT_OUTSIDE_TERM_SOON.toString(),
		
		MessageId.MSG_SCN_SMIME_SIG_PROBLEM_CANNOT_SIG.toString(),
		MessageId.MSG_SCN_SMIME_SIG_OUTSIDE_TERM_CANNOT_SIG.toString(),
		MessageId.MSG_SCN_DEST_CERT_OUTSIDE_TERM_CONTAINS_SELECT_AGAIN.toString(),
		MessageId.MSG_SCN_SMIME_SIG_EXPIRE_SOON_SIG.toString(),
		MessageId.MSG_SCN_DEST_CERT_NOT_EXIST_CONTAIN_CANNOT_ENCRYPT.toString(),
		MessageId.MSG_SCN_SMIME_SIG_EXPIRE_SOON_SELECTED_NOT_PERFORMED.toString()
	};
	
	/**
	 * Address-book accessor used only by getEntry to resolve entry IDs returned in a validation
	 * response.
	 */
	private PersonalizationServiceAccessor mPersonalization;

	private final UIManager mUiManager;
	private ScanJobSettingDataHolder mScanHolder;
	private ScanDestinationSettingDataHolder mDestHolder;
	private ScanConfigurationDataHolder mConfigHolder;
	private final Activity mActivity;
	private final int mType;
	/**
	 * Members of the selected group, filled only by the four-argument constructor; createCheckList
	 * and checkGroupCertificateData both treat a null list as having no members.
	 */
	private List<Entry> mGroupEntryList = new ArrayList<Entry>();
	/**
	 * Entry chosen on the destination screen, set only by the four-argument constructor; the
	 * destination-group paths of checkSmimeEncDest, createCheckList and createSmimeEncErrorMsg
	 * dereference it.
	 */
	private Entry mSelectEntry = null;

	/**
	 * 証明書失敗等コメント表示時のメッセージキューリスト
	 */
	private List<Message> mCertDispMsgList = new ArrayList<Message>();
	
    /**
     * コンストラクタ
     *
     * @param act
     * @param uiManager
     * @param type
     */
    public CertificationManager(Activity act, UIManager uiManager, int type) {
		mActivity = act;
		mUiManager = uiManager;
		mType = type;

		// The holders come from the shared application object, so the job, destination and
		// configuration values read later are whatever the other screens last stored there.
		SmartScanApplication app = (SmartScanApplication)mUiManager.getSmartAppApplication();
		mScanHolder =  (ScanJobSettingDataHolder)app.getJobSettingHolder();
		mDestHolder = (ScanDestinationSettingDataHolder)app.getDestinationSettingDataHolder();
		mConfigHolder = (ScanConfigurationDataHolder)app.getConfigurationDataHolder();

	    mPersonalization = new PersonalizationServiceAccessor(mUiManager.getSmartAppApplication().getSmartAppService());
	}

    /**
     * コンストラクタ
     *
     * @param act
     * @param uiManager
     * @param entry
     * @param type
     */
    public CertificationManager(Activity act, UIManager uiManager, Entry entry, int type) {
		mActivity = act;
		mUiManager = uiManager;
		mSelectEntry = entry;
		// The member list is read with the key getEntryList and cast without a type check, so a
		// wrong element type would only fail when the list is iterated.
		mGroupEntryList = (List<Entry>)entry.getValue("getEntryList");
		mType = type;

		SmartScanApplication app = (SmartScanApplication)mUiManager.getSmartAppApplication();
		mScanHolder =  (ScanJobSettingDataHolder)app.getJobSettingHolder();
		mDestHolder = (ScanDestinationSettingDataHolder)app.getDestinationSettingDataHolder();
		mConfigHolder = (ScanConfigurationDataHolder)app.getConfigurationDataHolder();

	    mPersonalization = new PersonalizationServiceAccessor(mUiManager.getSmartAppApplication().getSmartAppService());
	}

    /**
     * 対象設定画面に応じた設定区分の取得
     *
     * @return 設定区分
     */
    private String getSettingGroup() {
    	// Any type outside 0 to 8 returns null, and every caller then skips its check or message,
    	// so an unknown type never triggers validation.
    	String str = null;
		switch (mType) {
		case SELECT_ADDRESS_BOOK:
		case SELECT_MANUAL_MAIL_ADDRESS:
		case SELECT_MANUAL_FOLDER_ADDRESS:
		case SELECT_SEARCH_LDAP:
		case SELECT_SEARCH_ADDRESS_BOOK:
			str = DEST_SETTING;
			break;
		case SELECT_SECURITY_SCREEN:
		case SELECT_DIGITAL_PDF_SCREEN:
		case SELECT_CHANGE_FILE_TYPE:
		case SELECT_CALL_PROGRAM_HISTORY:
			str = JOB_SETTING;
			break;
		default:
			break;
		}
		return str;
	}

    /**
     * 宛先にグループかどうかかの判定
     *
     * @param entry 判定対象entry
     * @return グループの場合true ほか false
     */
    boolean isGroup(Entry entry){
    	// A null kind list counts as not a group.
    	boolean ret = false;
    	List<String> list = entry.getEntryKind();
    	if(list != null && list.contains(Entry.EntryKind.GROUP.getValue())){
    		ret = true;
    	}
    	return ret;
    }

    /**
     * SmimeSignatureの設定要否判定処理
     * <p>
     * 選択したS/MIME署名設定がONの場合、設定区分に応じて判定する
     * <p>
     * デジタル署名PDF画面もしくはファイル種別が変更された場合は処理なし
     *
     * @return SmimeSignatureの設定要否判定結果：true（設定要）false（設定否）
     */
    private boolean isCheckSmimeSignature() {
    	String group = null;
    	boolean ret = false;
    	// The PDF screen and a file type change never need the S/MIME signature check; for the
    	// other types the setting group picks the rule.
    	if(mType != SELECT_DIGITAL_PDF_SCREEN 
    			&& mType != SELECT_CHANGE_FILE_TYPE){
    		group = getSettingGroup();
	    	if (group == null) {
	    	} else if (group.equals(DEST_SETTING)) {
	    		ret = checkSmimeSigDest();
	    	} else {
	    		ret = checkSmimeSigJob();
	    	}
    	}
    	return ret;
    }

    /**
     * 送信先画面のS/MMIE署名要否判定
     *
     * @return S/MMIE署名要否判定の結果 true（要）false（不用）
     */
    private boolean checkSmimeSigDest(){
    	boolean ret = false;
		// Only mail destinations qualify, or an LDAP search whatever the holder's kind. Example:
		// kind mail, signature ON, isIncludeMailInSelectedAddress false and mode secure_mode gives
		// true; the same values with isIncludeMailInSelectedAddress true give false.
		if (mDestHolder.getDestinationKind().getValue().equals("mail") || mType == SELECT_SEARCH_LDAP) {
			String mode = mConfigHolder.getSmimeCheckMode();
			SmimeSignature sig = mScanHolder.getSelectedSmimeSignature();
			if (sig == SmimeSignature.ON){
				if(!isIncludeMailInSelectedAddress() && mode != null && mode.equals("secure_mode")){
					ret = true;
				}
			}
		}
    	return ret;
    }

    /**
     * セキュリティ画面のS/MMIE署名設定値チェック
     *
     * @return S/MMIE署名設定の設定要否結果 true（要）false（不用）
     */
    private boolean checkSmimeSigJob(){
    	// On job screens the mail condition is the reverse of checkSmimeSigDest: with signature ON
    	// the check is needed only when isIncludeMailInSelectedAddress is true, and the check mode
    	// is not read.
    	boolean ret = false;
    	SmimeSignature sig = mScanHolder.getSelectedSmimeSignature();
		if(sig == SmimeSignature.ON){
			if(isIncludeMailInSelectedAddress()){
				ret = true;
			}
		}
    	return ret;
    }

    /**
     * SmimeEncryptionの設定要否判定処理
     * <p>
     * 選択EntryのCertificateDataをチェック
     * <p>
     * デジタル署名PDF画面もしくはファイル種別が変更された場合は処理なし
     *
     * @return SmimeEncryptionの設定要否判定結果：true（設定要）false（設定否）
     */
    private boolean isCheckSmimeEncryption() {
    	String group = null;
    	boolean ret = false;
    	if(mType != SELECT_DIGITAL_PDF_SCREEN 
    			&& mType != SELECT_CHANGE_FILE_TYPE){
    		group = getSettingGroup();
	    	if (group == null) {
	    	} else if (group.equals(DEST_SETTING)) {
	    		ret = checkSmimeEncDest();
	    	} else {
	    		ret = checkSmimeEncJob();
	    	}
    	}
    	return ret;
    }

    /**
     * 送信先画面のS/MMIE暗号化設定要否判定
     *
     * @return S/MMIE暗号化設定要否判定の結果
     */
    private boolean checkSmimeEncDest(){
    	boolean ret = false;
		// Manual mail and LDAP search have no address-book entry to validate. With encryption ON,
		// a not-exist message is queued and false is returned, and comfirmCertification's fallback
		// branch shows it if nothing else needs validating.
		if(mDestHolder.getDestinationKind().getValue().equals("mail") || mType == SELECT_SEARCH_LDAP){
			SmimeEncryption enc = mScanHolder.getSelectedSmimeEncryption();
			if(mType == SELECT_MANUAL_MAIL_ADDRESS || mType == SELECT_SEARCH_LDAP){
				if(enc == SmimeEncryption.ON){
					Message msg = new Message();
					msg.setMessage(MessageId.MSG_SCN_DEST_CERT_NOT_EXIST_SELECT_DEST.toString());
					addCertDispMsgList(msg);
				}
				return ret;
			}
			
			// For a group, the entry's own encryption value is replaced by all when any member has
			// all, so one such member makes the group qualify even when encryption is not ON.
			String encCertData = this.mSelectEntry.getCertificateData().getEncryption();
			if ( isGroup(this.mSelectEntry)) {
				String cert = checkGroupCertificateData( mSelectEntry );
				if ( cert != null ) {
					encCertData = cert;
				}
			}
			if(comfirmSmimeEncryption(encCertData,enc)){
				ret = true;
			}
		}
    	return ret;   	
    }

    /**
     * セキュリティ画面のS/MMIE暗号化設定要否判定
     *
     * @return S/MMIE暗号化設定要否判定の結果
     */
    private boolean checkSmimeEncJob(){
    	// Same rule as checkSmimeSigJob, applied to the selected encryption setting.
    	boolean ret = false;
		SmimeEncryption enc = mScanHolder.getSelectedSmimeEncryption();
		if(enc == SmimeEncryption.ON){
			if(isIncludeMailInSelectedAddress()){
				ret = true;
			}
		}
    	return ret;
    }

    /**
     * デジタル署名の設定要否判定処理
     * <p>
     * デジタル署名PDFにチェックありの場合、設定区分に応じて判定する
     * <p>
     * セキュリティ設定画面では処理なし
     * 
     * @return デジタル署名の設定要否判定結果：true（設定要）false（設定否）
     */
    private boolean isCheckDigitalSignature() {
    	String group = null;
    	boolean digit = mScanHolder.getIsDigitalSignaturePdf();
    	String mode = mConfigHolder.getSmimeCheckMode();
    	String fileType = mScanHolder.getSelectedFileSetting().getResource();
    	boolean ret = false;
    	// The security screen never asks for the PDF signature check. The three values above are
    	// read before this return.
    	if(mType == SELECT_SECURITY_SCREEN){
    		return ret;
    	}
    	group = getSettingGroup();
    	if (group == null) {
    	} else if (group.equals(DEST_SETTING)) {
    		// Destination screens check only when digital PDF is on, no destination is registered
    		// yet, the mode is secure_mode and the file type is PDF; job screens check whenever
    		// digital PDF is on and at least one destination exists.
    		if (digit && !isSelectedEntries() && mode != null && mode.equals("secure_mode")
    				&& fileType.equals(FileSetting.FileFormat.PDF.toString())){
    			ret = true;
    		}
    	} else {
    		if(digit && isSelectedEntries()){
    			ret = true;
     		}
    	}
    	return ret;
    }

    /**
     * チェック対象者をListに追加する
     * 
     */
    private List<CertAddressbookDestinationSetting> createCheckList() {
    	// Builds the address-book entries to send for encryption validation. An empty result makes
    	// comfirmCertification drop the encryption check.
    	List<CertAddressbookDestinationSetting> list = new ArrayList<CertAddressbookDestinationSetting>();
    	CertAddressbookDestinationSetting destSetting = null;
    	String group = getSettingGroup();
    	if (group == null) {
    	} else if (group.equals(DEST_SETTING)) {
    		
			// 選択者がグループの場合
			if (this.isGroup(mSelectEntry)) {

				// With encryption ON every member is validated; otherwise only members whose own
				// encryption is all, so a group with no such member yields an empty list.
				SmimeEncryption encryption = mScanHolder.getSelectedSmimeEncryption();

				// グループメンバのEntryIDをListに追加
				for ( Entry entry : (this.mGroupEntryList != null ? this.mGroupEntryList : new ArrayList<Entry>()) ) {
					// 選択した暗号化設定がONのときは、グループの全メンバを設定対象にする
					if ( SmimeEncryption.ON == encryption ) {
						destSetting = createComfirmCertDestSetting( entry.getEntryId() );
						list.add(destSetting);
					}
					// 選択した暗号化設定がON以外の場合は、暗号化して送信するメンバだけ
					else {
						if ( "all".equals(entry.getCertificateData().getEncryption()) ) {						
							destSetting = createComfirmCertDestSetting( entry.getEntryId() );
							list.add(destSetting);
						}						
					}
				}
			}
			// 選択者がグループではない場合
			else {
			    // A single entry contributes only its own ID.
			    destSetting = createComfirmCertDestSetting( mSelectEntry.getEntryId() );
			    list.add(destSetting);
			}

    	} else {
	    	// Iterates the shared destination items while holding the holder's destination lock,
	    	// which serializes the loop with any code that synchronizes on the same object.
	    	synchronized (this.mDestHolder.getDestinationLock()) {
	    	    List<DestinationSettingItem> chList = this.mDestHolder.getDestinationSetting().getItems();
	    	    for (DestinationSettingItem item : chList) {
	    	    	if (item instanceof AddressbookDestinationSetting) {
	    	    		AddressbookDestinationSetting dstItem = (AddressbookDestinationSetting) item;
	    	    		if (dstItem.getDestinationKind() == AddressbookDestinationSetting.DestinationKind.MAIL) {
    	    			    // A mail address-book item that has member IDs contributes each
    	    			    // member; otherwise it contributes its own entry ID. Example: item A
    	    			    // with no members plus item G with members m1 and m2 gives three
    	    			    // settings: A, m1 and m2.
    	    			    if (dstItem.getEntryList() != null && !dstItem.getEntryList().isEmpty()) {
    	    			    	// メンバのEntryリストがある場合はそれぞれ確認
    	        			    for (String entry : dstItem.getEntryList()) {
    	        			    	destSetting = createComfirmCertDestSetting(entry);
    	            				list.add(destSetting);
    	        			    }   	    				
	    	    			} else {
	    	    				// 登録者を対象とする
	    	    				destSetting = createComfirmCertDestSetting(dstItem.getEntryId());
	    	    				list.add(destSetting);
	    	    			}
	    	    		}
	    	    	} else if (item instanceof MailAddressManualDestinationSetting
	    	    			|| item instanceof LdapDestinationSetting) {
	    	    		// 暗号化の場合、メール手動・LDAPは暗号化不可
						Message msg = new Message();
						// Manual mail and LDAP items cannot be checked by entry, so a message is
						// queued; addCertDispMsgList drops repeats, so several such items still
						// queue it once.
						msg.setMessage(MessageId.MSG_SCN_DEST_CERT_NOT_EXIST_CONTAIN_CANNOT_ENCRYPT.toString());
						addCertDispMsgList(msg);
	    	    	} else {
	    	    		// Every other item type contributes nothing.
	    	    		continue;
	    	    	}
	    	    } // for
	    	}
    	}
    	return list;
    }

    /**
     * 証明書確認Commandの発行
     *
     * @return メッセージを表示もしくはCommandを発行した場合true
     */
    public boolean comfirmCertification() {
    	// Returns true when it either showed a queued message or started validation, and false
    	// only when nothing needed checking and the queue was empty.
    	boolean comfirmSig = false;
    	boolean comfirmEnc = false;
    	boolean comfirmDigit = false;
    	List<CertAddressbookDestinationSetting> list = null;
    	String pdfKind = null;
    	boolean ret = false;
    	//証明書表示用メッセージリスト初期化
    	clearCertDispMsgList();

    	// The checks run after the queue is cleared because checkSmimeEncDest and createCheckList
    	// can add messages during this pass; clearing later would drop them.
    	if(isCheckSmimeSignature()){
    		comfirmSig = true;
    	}
    	if(isCheckSmimeEncryption()){
    		// The list is built only when encryption needs checking, and an empty list (for
    		// example, a group with no member set to all while encryption is off) leaves
    		// comfirmEnc false.
    		list = createCheckList();
    		if(!list.isEmpty()){
    			comfirmEnc = true;
    		}
    	}
    	if(isCheckDigitalSignature()){
    		comfirmDigit = true;
    		ScanSettingData data = mScanHolder.getSelectedPdfType();
    		// A PDF/A selection sends digital_signature_pdfa; any other PDF type sends
    		// digital_signature_pdf.
    		if(data.getResource().equals("pdf_a")){
     			pdfKind = "digital_signature_pdfa";
    		} else {
     			pdfKind = "digital_signature_pdf";
    		}
    	}
    	Logger.d(TAG," execComfirmCertificationCommand sig:"+ comfirmSig +" enc:"+comfirmEnc+" digit:"+comfirmDigit);
    	// Nothing to validate: the highest-priority queued message, if any, is shown and removed,
    	// and the rest wait for comfirmCertNextMessage.
    	if(!comfirmSig && !comfirmEnc && !comfirmDigit){
    		List<Message> certList = getCertDispMsgList();
    		if(!certList.isEmpty()){
    			ret = true;
	    		Message disp = getPrioDispMessage(certList);
	    		if (disp != null) {
	    			ParamSet param = new ParamSet();
	    			param.put("ORIGINAL_MSG", disp.getMessage());
	    			if (disp.getAdditionalInfo() != null) {
	    				param.put("ORIGINAL_ADDINFO_KEY", disp.getAdditionalInfo());
		    		}
	    			mUiManager.sendUIEvent(new UIEvent(mActivity, ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
	    			removeCertDispMsgList(disp);
	    		}
    		}
    	} else {
    		// Validation needed: the progress bar is shown before the command is handed to the
    		// validate-certification function, and ComfirmCertificationCommand closes it when
    		// execution finishes or is canceled.
    		ret = true;
    		ParamSet param = new ParamSet();
    		param.putBoolean("CERTIFICATE_CIPHER", comfirmEnc);
    		param.putBoolean("CERTIFICATE_SIGNATURE", comfirmSig);
    		param.putBoolean("CERTIFICATE_DIGITAL", comfirmDigit);

    		if(pdfKind != null) {
    			param.putString("CERTIFICATE_DIGITAL_PDF_TYPE", pdfKind);
    		}
    		if(list != null) {
	    		// The list is attached whenever it was built, even when it is empty and
	    		// CERTIFICATE_CIPHER is false.
	    		param.put("CERTIFICATE_DEST_SETTING", list);
    		}
    		ParamSet uiParam = new ParamSet();
    		uiParam.putBoolean("IS_BACKGROUND_WHITE", true);
    		mUiManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_SHOW_PROGRESSBAR, uiParam));
    		ComfirmCertificationCommand execCommand = new ComfirmCertificationCommand(param);
    		SmartScanValidateCertification func = ((SmartScanService) mUiManager.getAppService())
	                .getValidateCertification();
    		mUiManager.getAppService().executeFunctionCommand(func, execCommand);
    	}
    	return ret;
    }

    /**
     * Maps the reason to a signature message: expiration, near_expiration (with the expiry time
     * attached) or any other reason as a general problem. Destination screens get the
     * cannot-select wording and job screens the cannot-sign wording; with a null group or reason,
     * setMessage is never called.
     */
    private Message createSmimeSigErrorMsg(PostValidateCertificationResponseBody body) {
    	Message ret = new Message();
		String detail = body.getCertificateValidateReason();
		Logger.d(TAG, "Error Smime Signature detail:"+detail);
		
    	String group = getSettingGroup();
    	if (group == null || detail == null) {
    		Logger.d(TAG," Illegal Type or detail ");
    	} else if (group.equals(DEST_SETTING)) {
    		if(detail.equals("expiration")){
    			ret.setMessage(MessageId.MSG_SCN_SMIME_SIG_OUTSIDE_TERM_CANNOT_SELECT.toString());			
    		} else if(detail.equals("near_expiration")){
    			ret.setMessage(MessageId.MSG_SCN_SMIME_SIG_EXPIRE_SOON_SELECT.toString());
    			ret.setAdditionalInfo(createAddInfo(body.getNearestExpirationTime(), null,null));
    		} else {
    			ret.setMessage(MessageId.MSG_SCN_SMIME_SIG_PROBLEM_CANNOT_SELECT.toString());
    		}
    	} else {
    		if(detail.equals("expiration")){
    			ret.setMessage(MessageId.MSG_SCN_SMIME_SIG_OUTSIDE_TERM_CANNOT_SIG.toString());	
    		} else if(detail.equals("near_expiration")){
    			ret.setMessage(MessageId.MSG_SCN_SMIME_SIG_EXPIRE_SOON_SIG.toString());
    			ret.setAdditionalInfo(createAddInfo(body.getNearestExpirationTime(), null,null));
    		} else {
    			ret.setMessage(MessageId.MSG_SCN_SMIME_SIG_PROBLEM_CANNOT_SIG.toString());
    		}
    	}
		return ret;
    } 

    /**
     * Picks the encryption message by group (destination or job), by whether the selected entry is
     * a group, and by the reason. For near_expiration it looks up the nearest-expiring entry to
     * attach its name and number; the group and job paths also pass the number of expiring
     * entries.
     */
    private Message createSmimeEncErrorMsg(PostValidateCertificationResponseBody body) {
    	Message ret = new Message();
		String detail = body.getCertificateValidateReason();
		Logger.d(TAG, "Error Smime Encryption detail:"+detail);
		
    	String group = getSettingGroup();
    	if (group == null || detail == null) {
    		Logger.d(TAG," Illegal Type or detail ");
    	} else if (group.equals(DEST_SETTING)) {
    		// 確認者がグループの時
    		if ( isGroup(this.mSelectEntry) ) {
				if (detail.equals("expiration")) {
					ret.setMessage(MessageId.MSG_SCN_DEST_CERT_OUTSIDE_TERM_CANNOT_SELECT_GROUP.toString());
	    		} else if (detail.equals("near_expiration")) {
	    			// getEntry may block while it retries; a null result only leaves the name and
	    			// number out of the additional info.
	    			Entry entry = getEntry(body.getNearestExpirationEntryId());
	    			ret.setMessage(MessageId.MSG_SCN_DEST_CERT_EXPIRE_SOON_SELECT_GROUP.toString());
	    			ret.setAdditionalInfo(createAddInfo(body.getNearestExpirationTime(),entry,body.getExpirationEntryIdNumber()));
	    		} else {
	    			// 確認者がグループで設定可能な証明書が存在しない場合
	    			ret.setMessage(MessageId.MSG_SCN_DEST_CERT_NOT_EXIST_SELECT_GROUP.toString());
	    		}
    		} else {
    			if (detail.equals("expiration")) {
    				ret.setMessage(MessageId.MSG_SCN_DEST_CERT_OUTSIDE_TERM_CANNOT_SELECT.toString());    			
        		} else if (detail.equals("near_expiration")) {
        			Entry entry = getEntry(body.getNearestExpirationEntryId());
        			ret.setMessage(MessageId.MSG_SCN_DEST_CERT_EXPIRE_SOON_SELECT_DEST.toString());
        			ret.setAdditionalInfo(createAddInfo(body.getNearestExpirationTime(), entry ,null));
        		} else {
        			ret.setMessage(MessageId.MSG_SCN_DEST_CERT_NOT_EXIST_SELECT_DEST.toString());
        		}
    		}
    	} else {
    		if(detail.equals("expiration")){
    			ret.setMessage(MessageId.MSG_SCN_DEST_CERT_OUTSIDE_TERM_CONTAINS_SELECT_AGAIN.toString());	
    		} else if(detail.equals("near_expiration")){
        		Entry entry = getEntry(body.getNearestExpirationEntryId());
    			ret.setMessage(MessageId.MSG_SCN_SMIME_SIG_EXPIRE_SOON_SELECTED_NOT_PERFORMED.toString());
    			ret.setAdditionalInfo(createAddInfo(body.getNearestExpirationTime(),entry ,body.getExpirationEntryIdNumber()));
    		} else {
    			ret.setMessage(MessageId.MSG_SCN_DEST_CERT_NOT_EXIST_CONTAIN_CANNOT_ENCRYPT.toString());
    		}
    	}
		return ret;
    }

    /**
     * Same three-way reason mapping as the S/MIME signature, using the PDF signature wording; only
     * near_expiration attaches additional info.
     */
    private Message createDigitalSigErrorMsg(PostValidateCertificationResponseBody body) {
		Message ret = new Message();
		String detail = body.getCertificateValidateReason();
		Logger.d(TAG, "Error Digital Signature Detail:"+detail);
		
    	String group = getSettingGroup();
    	if (group == null || detail == null) {
    		Logger.d(TAG," Illegal Type or detail ");
    	} else if (group.equals(DEST_SETTING)) {
    		if(detail.equals("expiration")){
    			ret.setMessage(MessageId.MSG_SCN_PDF_SIGNATURE_CERT_OUTSIDE_TERM_ADDR_CANNOT_SELECT.toString());			
    		} else if(detail.equals("near_expiration")){
    			ret.setMessage(MessageId.MSG_SCN_PDF_SIG_CERT_EXPIRE_SOON_SELECT_DEST.toString());
    			ret.setAdditionalInfo(createAddInfo(body.getNearestExpirationTime(),null,null));
    		} else {
    			ret.setMessage(MessageId.MSG_SCN_PDF_SIG_CERT_PROBLEM_CANNOT_SET_DEST.toString());
    		}
    	} else {
    		if(detail.equals("expiration")){
    			ret.setMessage(MessageId.MSG_SCN_PDF_SIGNATURE_CERT_OUTSIDE_TERM.toString());			
    		} else if(detail.equals("near_expiration")){
    			ret.setMessage(MessageId.MSG_SCN_PDF_SIGNATURE_CERT_OUTSIDE_TERM_SOON.toString());
    			ret.setAdditionalInfo(createAddInfo(body.getNearestExpirationTime(),null,null));
    		} else {
    			ret.setMessage(MessageId.MSG_SCN_PDF_SIGNATURE_CERT_ERR.toString());
    		}
    	}
		return ret;
    }

    /**
     * 
     * 証明書確認時のコメント設定
     * <p>
     * 確認結果によって表示するコメントエラーコードを決定する。
     * @param body 証明書確認結果
     * @param key 確認結果のキー
     */
    private Message getComfirmCertificationDispMessage(PostValidateCertificationResponseBody body, String key) {
	    // certificate_error_machine is mapped by key to the signature or PDF signature wording,
	    // and certificate_error_address to the encryption wording. A null body, a null result or
	    // any other result returns null, which addCertDispMsgList ignores.
	    Message ret = null;
		if(body == null){
			Logger.d(TAG," body is null");
		} else {
			String result = body.getCertificateValidateResult();
			if(result == null){
				Logger.d(TAG," getCertificateValidateResult is null");
			} else if(result.equals("certificate_error_machine")){
				if (key.equals("CERTIFICATE_SIGNATURE_RESPONSE")) {
					ret = createSmimeSigErrorMsg(body);
				} else {
					ret = createDigitalSigErrorMsg(body);
				}
			} else if(result.equals("certificate_error_address")){
				ret = createSmimeEncErrorMsg(body);
			} else {
				Logger.d(TAG,"certificate comfirm ok");
			}
		}
		return ret;
    }

	/**
	 *
	 * @param list 表示メッセージ候補のリスト
	 * @return　表示メッセージ候補の中から詳細条件で取得後の優先表示メッセージ
	 */
	private Message getPrioDispMessage(List<Message> list) {
		// The outer loop is over priority and the inner over the queue, so the result is the
		// queued message whose text comes earliest in the array, whatever the queue order.
		// Example: the address-book queue [DEST_CERT_NOT_EXIST_SELECT_DEST,
		// SMIME_SIG_EXPIRE_SOON_SELECT] returns the expire-soon message (index 4 beats 5). It
		// returns null when no text matches.
		Message ret = null;
		String[] array = getPrioDispMessageArray();
		if(array != null){
			for (int i = 0; i < array.length; i++) {
				for (Message msg : list) {
					if(array[i].equals(msg.getMessage())){
						ret = msg;
						return ret;
					}
				}
			}
		} else {
			Logger.d(TAG," getPrioDispMessageArray is null ");
		}
		return ret;
	}

	/**
	 * 
	 * @return 優先表示メッセージ配列
	 */
	private String[] getPrioDispMessageArray() {
		// Any type without a case returns null, and then getPrioDispMessage returns null for any
		// queue.
		String[] ret = null;
		switch(mType){
		case SELECT_ADDRESS_BOOK:
		case SELECT_SEARCH_ADDRESS_BOOK:
			ret = CERT_PRIO_DISP_MESSAGE_ADDRESSBOOK;
			break;
		case SELECT_MANUAL_MAIL_ADDRESS:
		case SELECT_SEARCH_LDAP:
			ret = CERT_PRIO_DISP_MESSAGE_MAIL_MANUAL;
			break;
		case SELECT_MANUAL_FOLDER_ADDRESS:
			ret = CERT_PRIO_DISP_MESSAGE_FOLDER_MANUAL;
			break;
		case SELECT_SECURITY_SCREEN:
			ret = CERT_PRIO_DISP_MESSAGE_SECU_SCREEN;
			break;
		case SELECT_DIGITAL_PDF_SCREEN:
		case SELECT_CHANGE_FILE_TYPE:
			ret = CERT_PRIO_DISP_MESSAGE_DIGITAL_PDF;
			break;
		case SELECT_CALL_PROGRAM_HISTORY:
			ret = CERT_PRIO_DISP_MESSAGE_CALL;
			break;
		default:
			Logger.d(TAG,"Not Find Type getPrioDispMessageArray:" + mType);
			break;
		}
		return ret;
	}

	/**
	 *
	 * 登録アドレスの証明書確認でのエラー表示再帰処理
	 *
	 */
	public void comfirmCertNextMessage() {
		// Each call shows and removes one message, and the call that finds the queue empty runs
		// upDate. If no queued text matches the priority array, it only logs, so neither a message
		// nor upDate happens and the queue is left unchanged.
		List<Message> list = getCertDispMsgList();
		if(list.isEmpty()){
			upDate();
		} else {
			Message disp = getPrioDispMessage(list);
			if (disp == null) {
				Logger.d(TAG,"getPrioDispMessage is null ");
			} else {
				ParamSet param = new ParamSet();
				param.put("ORIGINAL_MSG", disp.getMessage());
				if (disp.getAdditionalInfo() != null) {
					param.put("ORIGINAL_ADDINFO_KEY", disp.getAdditionalInfo());
				}
				mUiManager.sendUIEvent(new UIEvent(mActivity, ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
				removeCertDispMsgList(disp);
			}
		}
	}

	/**
	 * 
	 * @param date
	 * @param entry
	 * @param cnt
	 * @return
	 */
	private GetJobStatusResponseBody.AdditionalInfo createAddInfo(String date, Entry entry,Integer cnt) {
		// Packs one map into AdditionalInfo: the expiry time, the UI's date utility and, when
		// known, the entry name and its registration number padded to five digits (42 becomes
		// 00042). cnt is stored minus one and only when above 1, so 3 expiring entries store "2"
		// and 1 stores nothing.
		List<Map<String, Object> > elementList = new ArrayList<Map<String, Object>>();
		Map<String, Object> elementMap = new HashMap<String, Object>();
		elementMap.put("nearest_expiration_time", date);
		// The cast throws ClassCastException unless mUiManager is a ScanUIManager.
		elementMap.put("date_util", ((ScanUIManager)mUiManager).getDateUtil());
		if (entry != null) {
			String name = entry.getName();
			if (name != null) {
				elementMap.put("nearest_expiration_name", name);
			}
			Integer no = entry.getRegistrationNumber();
			if (no != null) {
		    	elementMap.put("nearest_expiration_no", String.format(Locale.ENGLISH, "%05d", no));
			}
		}
		if(cnt != null && 1 < cnt){
			elementMap.put("expiration_entryid_number", String.valueOf(cnt-1));
		}
    	elementList.add(elementMap);
    	GetJobStatusResponseBody.AdditionalInfo info = new GetJobStatusResponseBody.AdditionalInfo(elementList);
    	return info;
	}
	
	/**
	 * グループが証明書データを持っている際のチェック
	 * グループメンバの中に暗号化設定 'all' を持つメンバがいれば 'all' を返す。
	 * （Entryがグループ時用）     
	 * 
	 * @param entry グループのEntry
	 * 
	 */
	private String checkGroupCertificateData(Entry entry) {
		// Returns all as soon as one member's encryption is all, and null when no member has it or
		// there is no member list.
		String ret = null;
		if (mGroupEntryList == null) {
			return ret;
		}
		
		for(Entry e : this.mGroupEntryList) {
			String enc = e.getCertificateData().getEncryption();
			//証明書保持者がいれば、'all'、いなければnullを返す
			if ( "all".equals(enc)  ) {
				ret = enc;
				return ret;
			}
		}
		return ret;
	}

	/**
	 * 選択した送信先の全てに対して、S/MIME暗号化を確認する
	 * @param encCertData アドレス帳で指定されているS/MIME暗号化の設定値
	 * @param enc 選択したS/MIME暗号化の設定値
	 * @return 条件満たしたらtrue 条件満たさない場合false
	 */ 
	private boolean comfirmSmimeEncryption(String encCertData,SmimeEncryption enc){
		// A null, empty or individually value qualifies only when encryption ON is selected; all
		// qualifies whatever the selection; any other value never qualifies. Examples:
		// (individually, ON) gives true, (all, OFF) gives true, (individually, OFF) gives false.
		boolean ret = false;
		if(encCertData == null || encCertData.isEmpty() 
				|| encCertData.equals("individually")){
			if(enc == SmimeEncryption.ON){
				ret = true;
			}
		} else {
			if(encCertData.equals("all")){
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 証明書確認の宛先設定作成
	 * @param entry
	 * @return
	 */
	private CertAddressbookDestinationSetting createComfirmCertDestSetting(String entry) {
		// Every check entry is typed mail, matching the mail-only sources in createCheckList.
		CertAddressbookDestinationSetting destSetting = new CertAddressbookDestinationSetting();
		destSetting.setDestinationKind("mail");
		destSetting.setEntryId(entry);
		return destSetting;
	}

	/**
	 * 証明書エラーメッセージを格納
	 * @param msg
	 */
	private void addCertDispMsgList(Message msg) {
		// Ignores null, and ignores any message whose text equals one already queued, so each text
		// is queued at most once and the first instance keeps its additional info.
		boolean addflg = true;
        if(msg != null){
			for (Message check : mCertDispMsgList) {
        	    if (check.getMessage().equals(msg.getMessage())) {
        	    	addflg = false;
        	        break;
        	    }
        	}
			if(addflg){
				mCertDispMsgList.add(msg);
			}
        }
	}

	/**
	 * 
	 * @return 証明書確認エラーメッセージリスト
	 */
	private List<Message> getCertDispMsgList() {
		return mCertDispMsgList;
	}

	/**
	 * 
	 * @param msg
	 */
	private void removeCertDispMsgList(Message msg) {
		// Removes the exact instance that getPrioDispMessage returned from this same list.
		mCertDispMsgList.remove(msg);
	}
	
	private void clearCertDispMsgList() {
		mCertDispMsgList.clear();
	}
	
	/**
	 * 
	 * @param entry entryID
	 * @return entry
	 */
	private Entry getEntry(String entry) {
		// An IllegalStateException is retried after a sleep, and an interrupt during that sleep is
		// printed and the loop goes on; any other exception ends the loop. It returns the first
		// match, or null after 100 failures or an empty result.
		Entry ret = null;
		List<Entry> entryList = null;
		Map<String, String> query = new HashMap<String, String>();
		query.put("entryId", entry);
		
	    for ( int i = 0; i < RETRY_COUNT; i++) {
	    	try {
			    entryList = mPersonalization.getEntry( query, null );
			    break;
	    	} catch (IllegalStateException FindEntryException) {
	    		try {
	    			Thread.sleep( RETRY_WAIT );
	    		} catch (InterruptedException e) {
	    			e.printStackTrace();
	    		}
	    	} catch (Exception KeyCurrentNotFoundException) {
				KeyCurrentNotFoundException.printStackTrace();
				break;
			}
	    }
	    if(entryList != null && entryList.size() != 0){
	    	ret = entryList.get(0);
	    }
	    return ret;
	}
	
	/**
	 * Called by comfirmCertNextMessage once no queued message remains, including after a
	 * validation in which every certificate passed.
	 */
	protected abstract void upDate();

	/**
	 * Delegates to the destination holder; the two S/MIME checks read it with opposite meanings on
	 * the destination and job paths.
	 */
	protected boolean isIncludeMailInSelectedAddress() {
        return mDestHolder.isIncludeMailInSelectedAddress();
    }

    /* 登録したアドレスがあるかどうかの判定
     * @return 結果
     */
    protected boolean isSelectedEntries() {
        // True when at least one destination item is registered.
        return !mDestHolder.getDestinationSetting().getItems().isEmpty();
    }

	/**
	 * 証明書確認処理のCommand
	 */
	private class ComfirmCertificationCommand extends SmartAppCommand {

		/**
		 * コンストラクタ
		 *
		 * @param param 実行時パラメータ
		 */
		public ComfirmCertificationCommand(ParamSet param) {
			// Carries the flags and entry list built by comfirmCertification as its parameters.
			super(SmartAppCmdId.REQUEST_COMFIRM_CERTIFICATE, param);
		}

		/* (非 Javadoc)
		 *
		 * @see jp.co.velralio.advop.smartapp.application.SmartAppCommand#onExecuted()
		 */
		@Override
		protected void onExecuted() {
			// The progress bar is closed before anything else. A false or missing RESULT shows a
			// generic error and never reaches upDate; on success, each response present is mapped,
			// queued and then handed to comfirmCertNextMessage.
			ParamSet commandResult = getResults();
			boolean result = commandResult.getBoolean("RESULT", false);
			mUiManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_CLOSE_PROGRESSBAR, null));

			if (!result) {
	    		ParamSet param = new ParamSet();
	    		param.put("ORIGINAL_MSG", MessageId.MSG_SCN_OTHER_ERROR.toString());
				mUiManager.sendUIEvent(new UIEvent(mActivity, ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, param));
			} else {
				// Responses are queued in signature, destination and digital order, but the
				// display order comes from the priority array, not from this order.
				if (commandResult.containsKey("CERTIFICATE_SIGNATURE_RESPONSE")) {
					Message addData = getComfirmCertificationDispMessage(
							(PostValidateCertificationResponseBody) commandResult.get("CERTIFICATE_SIGNATURE_RESPONSE")
							,"CERTIFICATE_SIGNATURE_RESPONSE");
					addCertDispMsgList(addData);
				}
				if (commandResult.containsKey("CERTIFICATE_DEST_SETTING_RESPONSE")) {
					Message addData = getComfirmCertificationDispMessage(
							(PostValidateCertificationResponseBody) commandResult.get("CERTIFICATE_DEST_SETTING_RESPONSE")
							,"CERTIFICATE_DEST_SETTING_RESPONSE");
					addCertDispMsgList(addData);
				}
				if (commandResult.containsKey("CERTIFICATE_DIGITAL_RESPONSE")) {
					Message addData = getComfirmCertificationDispMessage(
							(PostValidateCertificationResponseBody) commandResult.get("CERTIFICATE_DIGITAL_RESPONSE")
							,"CERTIFICATE_DIGITAL_RESPONSE");
					addCertDispMsgList(addData);
				}
				comfirmCertNextMessage();
			}
		}

		/* (非 Javadoc)
		 *
		 * @see jp.co.velralio.advop.smartapp.application.SmartAppCommand#onCanceled()
		 */
		@Override
		protected void onCanceled() {
			// Cancellation only closes the progress bar; no message is shown and upDate is not
			// called.
			mUiManager.sendUIEvent(new UIEvent(mActivity, UIEventId.UIEVENT_CLOSE_PROGRESSBAR, null));
		}
	}
}
