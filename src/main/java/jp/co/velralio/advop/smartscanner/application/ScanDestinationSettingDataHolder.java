/*
 * Keeps the scan job's list of destinations (address-book mail or folder entries, LDAP entries,
 * and manually entered mail, SMB, FTP and NCP addresses) and decides whether a new one may join
 * it. An addition passes through checkAddDestSettingItem, which counts destinations by category
 * after a trial insert, compares the counts with the device broadcast limits, then searches for an
 * equal item already listed. The list converts to and from maps of string keys for saving,
 * restoring and history, with address-book ids resolved through PersonalizationServiceAccessor.
 * Many reads and writes of the shared mDestSetting synchronize on mDestinationLock.
 * checkDestinationLimit and dispCheckDestNumResult call the limit getters directly, so
 * setMaxBroadcastNumber is expected to run before them.
 */
package jp.co.velralio.advop.smartscanner.application;

import android.content.Context;
import android.database.sqlite.SQLiteAbortException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppJobs.JobsState;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.application.SortSetting;
import jp.co.velralio.advop.smartapp.common.Buzzer;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.SmartAppActivity;
import jp.co.velralio.advop.smartapp.ui.UIEvent;
import jp.co.velralio.advop.smartscanner.application.ScanConfigurationDataHolder.AutoDestinationSet;
import jp.co.velralio.advop.smartscanner.application.resources.common.ManualDestinationHistoryDataManager;
import jp.co.velralio.advop.smartscanner.ui.main.ScanUIEventId;
import jp.co.velralio.advop.smartscanner.ui.message.Message;
import jp.co.velralio.advop.smartscanner.ui.message.MessageId;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting.DestinationKind;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting.MailToCcBcc;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FtpAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FtpAddressManualDestinationSetting.CharacterCode;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.LdapDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MailAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.NcpAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.NcpAddressManualDestinationSetting.ConnectionType;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmbAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.supported.MaxBroadcastNumberSupported;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.FolderAuthData;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.FolderData;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.ProtectionObjectData;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.UserCodeData;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Group;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.LdapEntry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.PersonalizationServiceAccessor;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.scanner.GetJobStatusResponseBody.AdditionalInfo;

/**
 * Supplies reset, createSettingData and updateSettingData of DestinationSettingDataHolder for scan
 * destinations; every other method works on the single DestinationSetting held in mDestSetting.
 */
public class ScanDestinationSettingDataHolder extends DestinationSettingDataHolder {

	private static final String TAG = "SS:AP:DestDtHldr";
	/**
	 * Keys of the maps built by createAddressbookDestinationItem and createManualDestinationItem
	 * and read back by updateSettingData and loadHistoryData; a map built here carries at most one
	 * of the *_SETTING or *_MANUAL keys, and that key selects the destination type when the map is
	 * read.
	 */
	private static final String KEY_DESTINATION_SETTING = "DESTINATION_SETTING";
	private static final String KEY_DESTINATION_TYPE = "DESTINATION_TYPE";
	private static final String KEY_MAIL_TO_CC_BCC = "MAIL_TO_CC_BCC";
	private static final String KEY_DESTINATION_KIND = "DESTINATION_KIND";
	private static final String KEY_ADDRESSBOOK_DESTINATION_SETTING = "ADDRESSBOOK_DESTINATION_SETTING";
	private static final String KEY_ENTRY_ID = "ENTRY_ID";
	private static final String KEY_MANUAL_DESTINATION_SETTING = "MANUAL_DESTINATION_SETTING";
	private static final String KEY_MAIL_ADDRESS = "MAIL_ADDRESS";
	private static final String KEY_PATH = "PATH";
	private static final String KEY_USER_NAME = "USER_NAME";
	private static final String KEY_PASSWORD = "PASSWORD";
	private static final String KEY_FTP_ADDRESS_MANUAL = "FTP_ADDRESS_MANUAL";
	private static final String KEY_SERVER_NAME = "SERVER_NAME";
	private static final String KEY_CHARACTER_CODE = "CHARACTER_CODE";
	private static final String KEY_PORT = "PORT";
	private static final String KEY_NCP_ADDRESS_MANUAL = "NCP_ADDRESS_MANUAL";
	private static final String KEY_CONNECTION_TYPE = "CONNECTION_TYPE";
	private static final String KEY_SMB_ADDRESS_MANUAL = "SMB_ADDRESS_MANUAL";
	private static final String KEY_USE_LOGIN_USER_AUTH_INFO = "USE_LOGIN_USER_AUTH_INFO";
	private static final String KEY_MAIL_ADDRESS_MANUAL = "MAIL_ADDRESS_MANUAL";
	private static final String KEY_ADDRESSBOOK = "ADDRESSBOOK";
	/**
	 * Flags read from the values passed to updateSettingData: isCallDestination only has to be
	 * present, while isCallProtection must be Boolean TRUE before a protected folder loads.
	 */
	public static final String KEY_IS_CALL_DESTINATION = "isCallDestination";
	public static final String KEY_IS_CALL_PROTECTION = "isCallProtection";
	/**
	 * Category names for getDestRegistCount: the addressbook forms count only address-book items,
	 * plain mail and folder also count manual ones, the manual forms count only manual items, and
	 * all counts everything; getDestRegistCountToHistory recognises only mail, folder and all.
	 */
	public static final String ADDRESSBOOK_DESTKIND_MAIL = "mail_addressbook";
	public static final String ADDRESSBOOK_DESTKIND_FOLDER = "folder_addressbook";
	public static final String ADDRESS_DESTKIND_MAIL = "mail";
	public static final String ADDRESS_DESTKIND_FOLDER = "folder";
	public static final String ADDRESS_DESTKIND_MAIL_MANUAL = "mail_manual";
	public static final String ADDRESS_DESTKIND_FOLDER_MANUAL = "folder_manual";
	public static final String ADDRESS_DESTKIND_ALL = "all";
	public static final String ENTRY_LIST = "entryList";

	/**
	 * Result codes of the limit and duplicate checks, also used as case labels in
	 * dispCheckDestNumResult; NO_ERROR (0) means the item may be added and DUPLICATE_DEST_NUM (1)
	 * means an equal item is already listed.
	 */
	public static final int MAX_MAIL_DEST_NUM = 2;
	public static final int MAX_DIRECT_MAIL_DEST_NUM = 3;
	public static final int MAX_FOLDER_DEST_NUM = 4;
	public static final int MAX_DIRECT_FOLDER_DEST_NUM = 5;
	public static final int DUPLICATE_DEST_NUM = 1;
	public static final int NO_ERROR = 0;
	public static final String SOME_INVALID_DESTINATION = "someInvalidDestination";
	public static final String DO_NOT_HAVE_ACCESS_PRIVILEGES = "DoNotHaveAccessPrivileges";
	public static final String PROTOCOL_TYPE_NCP = "NCP";
	public static final String PROTOCOL_TYPE_FTP = "FTP";
	public static final String PROTOCOL_TYPE_SMB = "SMB";
	public static final String ADDRESS = "address";
	public static final String DIRECT = "direct";
	public static final String ADDRESS_CUR_MODE = "ADDRESS_CUR_MODE";
	public static final String ADDRESS_CUR_MODE_EDITMAILADDRESS = "MODE_EDIT";
	public static final String ADDRESS_CUR_MODE_APPENDADDRESS = "MODE_APPEND";
	public static final String ADDRESS_CUR_TAB_ADDRESS = "TAB_ADDRESS";
	public static final String ADDRESS_CUR_TAB_DIRECT = "TAB_DIRECT";

	private Context mContext;
	private ManualDestinationHistoryDataManager mHistoryDataManager;
	/**
	 * Kind the user is currently choosing; the limit checks pick the mail or folder tests from it
	 * and getGroupEntryIdList sends it as a query parameter, whatever the kind of the item being
	 * checked.
	 */
	private DestinationKind mDestinationKind = DestinationKind.MAIL;
	/**
	 * The destination list itself; the counting and serialising methods iterate it while holding
	 * mDestinationLock.
	 */
	private DestinationSetting mDestSetting = new DestinationSetting();
	private Entry mSenderEntry;
	/**
	 * Device limits read through getSupportedMails, getSupportedFolders, getSupportedManualMails,
	 * getSupportedManualFolders and getSupportedTotals.
	 */
	private MaxBroadcastNumberSupported mMaxBroadcastNumber;
	/**
	 * Program mode set from outside; when it equals exclude_destinations, updateSettingData
	 * rejects values that lack isCallDestination.
	 */
	private String mProgramSettingForDestinations;
	/**
	 * Flags for messages raised while loading destinations; the LinkedHashMap keeps the order in
	 * which initCallProgramErrorMessage first puts its four keys, and callers read it through
	 * getCallProgramErrorMessage.
	 */
	private Map<MessageId, Boolean> mCallProgramErrorMessage = new LinkedHashMap<MessageId, Boolean>();

	public static final int DEFAULT_TAGID = 1;
	/**
	 * Monitor for mDestSetting, handed out by getDestinationLock so outside code can walk the list
	 * under the same lock.
	 */
	private final Object mDestinationLock = new Object();

	public ScanDestinationSettingDataHolder(Context context) {
		// The history manager is built from the context, and every message flag starts at false so
		// getCallProgramErrorMessage never lacks a key.
		mContext = context;
		mHistoryDataManager = new ManualDestinationHistoryDataManager(mContext);
		initCallProgramErrorMessage();
	}

	/**
	 * Create address book destination
	 * 
	 * @param destKind
	 *            destination kind
	 * @param mailToCcBcc
	 *            To/Cc/Bcc
	 * @param entry
	 *            address book entry
	 * @return destination information
	 */
	public static AddressbookDestinationSetting createAddressbookDestinationSetting(
			DestinationKind destKind, MailToCcBcc mailToCcBcc, Entry entry) {
		// Copies identity, address, folder, protection and certificate data of the entry into a
		// new destination; mail, folder and protection data are dereferenced without null tests,
		// so the entry has to carry them.
		AddressbookDestinationSetting dest = new AddressbookDestinationSetting();
		dest.setDestinationKind(destKind);
		dest.setEntryId(entry.getEntryId());
		dest.setMailToCcBcc(mailToCcBcc);
		dest.setKeyDisplay(entry.getKeyDisplay());
		dest.setMailAddress(entry.getMailData().getMailAddress());
		dest.setPath(entry.getFolderData().getPath());
		dest.setServerName(entry.getFolderData().getServerName());
		// Port and registration number are optional on the entry and left unset on the destination
		// when null.
		Integer portNumber = entry.getFolderData().getPortNumber();
		if (portNumber != null) {
			dest.setPortNo(portNumber);
		}

		// the first address or group kind found decides the entry kind
		Entry.EntryKind entryKind = null;
		// Example: a kind list holding the GROUP value before the ADDRESS value yields GROUP; a
		// null list, or one holding neither value, leaves the kind null.
		List<String> kindList = entry.getEntryKind();
		if (kindList != null) {
			for (String kind : kindList) {
				if (Entry.EntryKind.ADDRESS.getValue().equals(kind)) {
					entryKind = Entry.EntryKind.ADDRESS;
					break;
				}
				if (Entry.EntryKind.GROUP.getValue().equals(kind)) {
					entryKind = Entry.EntryKind.GROUP;
					break;
				}
			}
		}
		dest.setEntryKind(entryKind);
		// The entry's ENTRY_LIST value becomes the member list; the counting and serialising
		// methods treat a non-null list as a group and a null one as a single user.
		dest.setEntryList((List<String>) entry.getValue(ENTRY_LIST));
		dest.setName(entry.getName());
		Integer registrationNumber = entry.getRegistrationNumber();
		if (registrationNumber != null) {
			dest.setRegistrationNo(registrationNumber);
		}

		Entry.ProtectionData protectionData = entry.getProtectionData();
		dest.setProtectionCode(protectionData.getProtectionCode());
		ProtectionObjectData protectionObjectData = protectionData.getProtectionObjectData();
		// Sender and folder protection flags are copied only when the protection object carries
		// values, and then only those that are non-null, so the destination keeps its own defaults
		// otherwise.
		if (protectionObjectData.getValues().size() != 0) {
			Boolean sender = protectionObjectData.getSender();
			if (sender != null) {
				dest.setSenderProtection(sender);
			}
			Boolean folderDestination = protectionObjectData.getFolderDestination();
			if (folderDestination != null) {
				dest.setFolderProtection(folderDestination);
			}
		}

		Entry.CertificateData certificateData = entry.getCertificateData();
		// Certificate data may be absent, in which case encryption stays at the destination
		// default.
		if (certificateData != null) {
			dest.setEncryption(certificateData.getEncryption());
		}
		return dest;
	}

	public static DestinationSettingItem createMailAddressManualDestinationSetting(
			String mailAddress, MailToCcBcc mailToCcBcc) {
		// Stores the typed address and To/Cc/Bcc as given; searchRegistDestItem later matches
		// manual mail on exactly these two fields.
		MailAddressManualDestinationSetting dest = new MailAddressManualDestinationSetting();
		dest.setMailAddress(mailAddress);
		dest.setMailToCcBcc(mailToCcBcc);
		return dest;
	}

	public static DestinationSettingItem createLdapDestinationSetting(
			LdapEntry ldapEntry, MailToCcBcc mailToCcBcc) {
		// Copies the LDAP entry's identity and contact fields; searchRegistDestItem compares mail
		// address, name, entry id and To/Cc/Bcc to find duplicates.
		LdapDestinationSetting dest = new LdapDestinationSetting();
		dest.setEntryId(ldapEntry.getEntryId());
		dest.setKeyDisplay(ldapEntry.getKeyDisplay());
		dest.setName(ldapEntry.getName());
		dest.setFaxNumber(ldapEntry.getFaxNumber());
		dest.setCompanyName(ldapEntry.getCompanyName());
		dest.setDepartmentName(ldapEntry.getDepartmentName());
		dest.setMailAddress(ldapEntry.getEmailAddress());
		dest.setMailToCcBcc(mailToCcBcc);
		return dest;
	}

	public static DestinationSettingItem createSmbAddressManualDestinationSetting(
			String path, String userName, String password,
			boolean useLoginUserAuthInfo) {
		// When useLoginUserAuthInfo is true, createAddressbookRegistParam leaves this user name
		// and password out of the registration parameters.
		SmbAddressManualDestinationSetting dest = new SmbAddressManualDestinationSetting();
		dest.setPath(path);
		dest.setUserName(userName);
		dest.setPassword(password);
		dest.setUseLoginUserAuthInfo(useLoginUserAuthInfo);
		return dest;
	}

	public static DestinationSettingItem createFtpAddressManualDestinationSetting(
			String serverName, String path, String userName, String password,
			CharacterCode characterCode, int port, boolean useLoginUserAuthInfo) {
		// searchRegistDestItem treats two FTP items as equal only when all six of server, path,
		// user, password, character code and port match.
		FtpAddressManualDestinationSetting dest = new FtpAddressManualDestinationSetting();
		dest.setServerName(serverName);
		dest.setPath(path);
		dest.setUserName(userName);
		dest.setPassword(password);
		dest.setCharacterCode(characterCode);
		dest.setPort(port);
		dest.setUseLoginUserAuthInfo(useLoginUserAuthInfo);
		return dest;
	}

	public static DestinationSettingItem createNcpAddressManualDestinationSetting(
			String path, String userName, String password,
			ConnectionType connectionType) {
		// NCP items carry no login-user flag; the connection type may be null when the source
		// value matched neither NDS nor BINDERY.
		NcpAddressManualDestinationSetting dest = new NcpAddressManualDestinationSetting();
		dest.setPath(path);
		dest.setUserName(userName);
		dest.setPassword(password);
		dest.setConnectionType(connectionType);
		return dest;
	}

	public void setDestinationKind(DestinationKind destinationKind) {
		mDestinationKind = destinationKind;
	}

	public DestinationKind getDestinationKind() {
		return mDestinationKind;
	}

	public DestinationSetting getDestinationSetting() {
		return mDestSetting;
	}

	public Object getDestinationLock() {
		return mDestinationLock;
	}

	/**
	 * destination number result message display
	 * 
	 * @param res
	 *            result code
	 * @return message info
	 */
	public Message dispCheckDestNumResult(int res) {
		// Turns a limit code into a user message whose additional info carries the exceeded limit
		// under dest_num; NO_ERROR, DUPLICATE_DEST_NUM or any other code gives null, which
		// isChangeMailToCcBcc answers with a buzzer. Example: code 4 (MAX_FOLDER_DEST_NUM) with
		// getSupportedFolders returning 50 gives the folder message with dest_num 50.
		Message msg = null;

		switch (res) {
		case MAX_MAIL_DEST_NUM:
			msg = createMessage(MessageId.MSG_SCN_CANNOT_SPECIFY_DEST_NUM
					.toString(), createMaxDestNumAddInfo(mMaxBroadcastNumber
					.getSupportedMails()));
			break;
		case MAX_FOLDER_DEST_NUM:
			msg = createMessage(MessageId.MSG_SCN_CANNOT_SPECIFY_FOLDER_DEST_NUM
					.toString(), createMaxDestNumAddInfo(mMaxBroadcastNumber
					.getSupportedFolders()));
			break;
		// Both manual cases share one message id and differ only in the limit reported.
		case MAX_DIRECT_MAIL_DEST_NUM:
			msg = createMessage(
					MessageId.MSG_SCN_CANNOT_SPECIFY_DIRECT_DEST_NUM
							.toString(), createMaxDestNumAddInfo(mMaxBroadcastNumber
							.getSupportedManualMails()));
			break;
		case MAX_DIRECT_FOLDER_DEST_NUM:
			msg = createMessage(
					MessageId.MSG_SCN_CANNOT_SPECIFY_DIRECT_DEST_NUM
							.toString(), createMaxDestNumAddInfo(mMaxBroadcastNumber
							.getSupportedManualFolders()));
			break;
		default:
			break;
		}
		return msg;
	}

	private Message createMessage(String msg, AdditionalInfo addInfo) {
		Message ret = new Message();
		ret.setMessage(msg);
		ret.setAdditionalInfo(addInfo);
		return ret;
	}

	private AdditionalInfo createMaxDestNumAddInfo(int num){
        // Wraps the single number in a one-element list of maps, the shape AdditionalInfo is built
        // from.
        List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("dest_num", num);
        list.add(map);
        AdditionalInfo info = new AdditionalInfo(list);
        return info;
	}

	/**
	 * Registered destination
	 * 
	 * @param destItem
	 *            destination option information
	 * @return error code
	 */
	public int addDestinationSettingItem(DestinationSettingItem destItem) {
		// Runs the limit and duplicate checks first and adds the item under the lock only when
		// both pass; a non-zero code is returned for dispCheckDestNumResult to turn into a
		// message.
		int ret = 0;
		ret = checkAddDestSettingItem(destItem);
		if (ret == NO_ERROR) {
			synchronized (getDestinationLock()) {
				mDestSetting.add(destItem);
			}
		}
		return ret;
	}

	/**
	 * duplicate interest information check
	 * 
	 * @param destItem
	 *            destination option information
	 * @return error code
	 */
	public int checkAddDestSettingItem(DestinationSettingItem destItem) {
		// The limit check runs before the duplicate search, so its code wins when both would fail.
		// Example: limits allow the item but an equal one is listed, so searchRegistDestItem
		// returns false and the result is DUPLICATE_DEST_NUM (1).
		int ret = 0;
		ret = checkDestinationLimit(destItem);
		if (ret == NO_ERROR) {
			if (searchRegistDestItem(destItem)) {
				ret = NO_ERROR;
			} else {
				ret = DUPLICATE_DEST_NUM;
			}
		}
		return ret;
	}

	/**
	 * Registered destination
	 * 
	 * @param destItem
	 *            destination option information
	 * @return error code
	 */
	public int addLdapDestinationSettingItem(DestinationSettingItem destItem) {
		// Uses checkLdapDestinationLimit, which applies the mail tests whatever mDestinationKind
		// is, and runs no duplicate search, unlike checkAddLdapDestSettingItem.
		int ret = 0;
		ret = checkLdapDestinationLimit(destItem);
		if (ret == NO_ERROR) {
			mDestSetting.add(destItem);
		}
		return ret;
	}

	public int checkAddLdapDestSettingItem(DestinationSettingItem destItem) {
		// Same as checkAddDestSettingItem but with the LDAP limit check, which always uses the
		// mail tests.
		int ret = 0;
		ret = checkLdapDestinationLimit(destItem);
		if (ret == NO_ERROR) {
			if (searchRegistDestItem(destItem)) {
				ret = NO_ERROR;
			} else {
				ret = DUPLICATE_DEST_NUM;
			}
		}
		return ret;
	}

	public void insertDestinationSettingItem(int position,
			DestinationSettingItem destItem) {
		// Inserts at the given position only when both checks pass; a rejected item is dropped and
		// no code is returned, unlike addDestinationSettingItem.
		if (NO_ERROR == checkDestinationLimit(destItem)
				&& searchRegistDestItem(destItem)) {
			mDestSetting.insert(position, destItem);
		}
	}

	public void deleteDestinationSettingItem(DestinationSettingItem destItem) {
		mDestSetting.remove(destItem);
	}

	/**
	 * Max boradcast number hold
	 * 
	 * @param maxNumber
	 *            Max Broadcast Number
	 */
	public void setMaxBroadcastNumber(MaxBroadcastNumberSupported maxNumber) {
		// checkLdapDestinationLimit and checkDestinationLimitCurrent treat a null value as no
		// limit at all.
		mMaxBroadcastNumber = maxNumber;
	}

	/**
	 * registration destination count acquisition
	 * 
	 * @param type
	 *            multi assist type string
	 * @return registration destination count
	 */
	public int getDestRegistCount(String type) {

		// Counts listed destinations in one category. Address-book ids are deduplicated separately
		// for folder, To, Cc and Bcc across the whole list, so a user in two mail-To groups counts
		// once, yet the same user as To and as Cc counts twice. Example: mail-To groups [A,B] and
		// [B,C] plus user C as To give 2 + 1 + 0 = 3 for mail.
		int rtn = 0;
		List<String> folderEntryIdList = new ArrayList<String>();
		List<String> mailToEntryIdList = new ArrayList<String>();
		List<String> mailCcEntryIdList = new ArrayList<String>();
		List<String> mailBccEntryIdList = new ArrayList<String>();

		// registration destination count acquisition
		synchronized (getDestinationLock()) {
			for (DestinationSettingItem item : getDestinationSetting()
					.getItems()) {

				if (item instanceof AddressbookDestinationSetting) {

					// address assist destination
					AddressbookDestinationSetting destItem = (AddressbookDestinationSetting) item;
					int entryNum = 0;

					// A non-null member list marks a group; the kind and To/Cc/Bcc of the group
					// item decide which id list each member joins.
					List<String> entryList = destItem.getEntryList();
					if (entryList != null) {
						// group
						for (String entryId : destItem.getEntryList()) {

							if (DestinationKind.FOLDER == destItem
									.getDestinationKind()
									&& !folderEntryIdList.contains(entryId)) {

								folderEntryIdList.add(entryId);
								entryNum++;

								continue;

							} else if (DestinationKind.MAIL == destItem
									.getDestinationKind()) {

								// Each case's continue leaves the switch and moves to the next
								// member id, not the next destination.
								switch (destItem.getMailToCcBcc()) {
								case TO:
									if (!mailToEntryIdList.contains(entryId)) {
										mailToEntryIdList.add(entryId);
										entryNum++;
									}
									continue;
								case CC:
									if (!mailCcEntryIdList.contains(entryId)) {
										mailCcEntryIdList.add(entryId);
										entryNum++;
									}
									continue;
								case BCC:
									if (!mailBccEntryIdList.contains(entryId)) {
										mailBccEntryIdList.add(entryId);
										entryNum++;
									}
									continue;
								}
							}
						}

					} else {
						// user
						if (DestinationKind.FOLDER == destItem
								.getDestinationKind()
								&& !folderEntryIdList.contains(destItem
										.getEntryId())) {

							// Reached only for a folder user not yet counted; a folder user
							// counted before falls through to the MAIL test below, which fails, so
							// it adds nothing.
							folderEntryIdList.add(destItem.getEntryId());
							entryNum++;

						} else if (DestinationKind.MAIL == destItem
								.getDestinationKind()) {

							switch (destItem.getMailToCcBcc()) {
							case TO:
								if (!mailToEntryIdList.contains(destItem
										.getEntryId())) {
									mailToEntryIdList.add(destItem.getEntryId());
									entryNum++;
								}
								break;
							case CC:
								if (!mailCcEntryIdList.contains(destItem
										.getEntryId())) {
									mailCcEntryIdList.add(destItem.getEntryId());
									entryNum++;
								}
								break;
							case BCC:
								if (!mailBccEntryIdList.contains(destItem
										.getEntryId())) {
									mailBccEntryIdList
											.add(destItem.getEntryId());
									entryNum++;
								}
								break;
							}
						}
					}

					// entryNum is added only when the category fits the item's kind; the
					// manual-only categories never count address-book items.
					if (type.equals(ADDRESS_DESTKIND_MAIL)
							|| type.equals(ADDRESSBOOK_DESTKIND_MAIL)) {
						if (destItem.getDestinationKind() == DestinationKind.MAIL) {
							rtn += entryNum;
							continue;
						}
					} else if (type.equals(ADDRESS_DESTKIND_FOLDER)
							|| type.equals(ADDRESSBOOK_DESTKIND_FOLDER)) {
						if (destItem.getDestinationKind() == DestinationKind.FOLDER) {
							rtn += entryNum;
							continue;
						}
					} else if (type.equals(ADDRESS_DESTKIND_ALL)) {
						rtn += entryNum;
						continue;
					}

				} else if (item instanceof MailAddressManualDestinationSetting
						|| item instanceof LdapDestinationSetting) {
					// direct mail assist destination
					if (type.equals(ADDRESS_DESTKIND_MAIL)) {
						// LDAP items count as manual mail here, so they share the manual mail
						// limit in the checks.
						rtn++;
						continue;
					} else if (type.equals(ADDRESS_DESTKIND_ALL)) {
						rtn++;
						continue;
					} else if (type.equals(ADDRESS_DESTKIND_MAIL_MANUAL)) {
						rtn++;
						continue;
					}
				} else if (item instanceof SmbAddressManualDestinationSetting
						|| item instanceof FtpAddressManualDestinationSetting
						|| item instanceof NcpAddressManualDestinationSetting) {
					// direct folder assist destination
					if (type.equals(ADDRESS_DESTKIND_FOLDER)) {
						rtn++;
						continue;
					} else if (type.equals(ADDRESS_DESTKIND_ALL)) {
						rtn++;
						continue;
					} else if (type.equals(ADDRESS_DESTKIND_FOLDER_MANUAL)) {
						rtn++;
						continue;
					}
				}

			}
		}

		return rtn;
	}

	/**
	 * registration destination count acquisition
	 *
	 * @param type
	 *            multi assist type string
	 * @return registration destination count
	 */
	public int getDestRegistCountToHistory(String type) {

		// Uses one id list for all address-book groups regardless of kind or To/Cc/Bcc, a single
		// user always counts 1 even if seen before, and LDAP items are not counted. Example: a
		// mail group [A,B] followed by a folder group [B] gives mail 2 and folder 0.
		int rtn = 0;
		List<String> entryIdList = new ArrayList<String>();

		// registration destination count acquisition
		synchronized (getDestinationLock()) {
			for (DestinationSettingItem item : getDestinationSetting()
					.getItems()) {

				if (item instanceof AddressbookDestinationSetting) {

					// address assist destination
					AddressbookDestinationSetting destItem = (AddressbookDestinationSetting) item;
					int entryNum = 0;

					List<String> entryList = destItem.getEntryList();
					if (entryList != null) {
						// group
						for (String entryId : destItem.getEntryList()) {

							if (!entryIdList.contains(entryId)) {
								entryIdList.add(entryId);
								entryNum++;
							}
						}

					} else {
						// user
					        entryNum++;
					}

					if (type.equals(ADDRESS_DESTKIND_MAIL)) {
						if (destItem.getDestinationKind() == DestinationKind.MAIL) {
							rtn += entryNum;
							continue;
						}
					} else if (type.equals(ADDRESS_DESTKIND_FOLDER)) {
						if (destItem.getDestinationKind() == DestinationKind.FOLDER) {
							rtn += entryNum;
							continue;
						}
					} else if (type.equals(ADDRESS_DESTKIND_ALL)) {
						rtn += entryNum;
						continue;
					}

				} else if (item instanceof MailAddressManualDestinationSetting
						)  {
				    // manual mail
					if (type.equals(ADDRESS_DESTKIND_MAIL)) {
						rtn++;
						continue;
					} else if (type.equals(ADDRESS_DESTKIND_ALL)) {
						rtn++;
						continue;
					}
				} else if (item instanceof SmbAddressManualDestinationSetting
						|| item instanceof FtpAddressManualDestinationSetting
						|| item instanceof NcpAddressManualDestinationSetting) {
					// direct folder assist destination
					if (type.equals(ADDRESS_DESTKIND_FOLDER)) {
						rtn++;
						continue;
					} else if (type.equals(ADDRESS_DESTKIND_ALL)) {
						rtn++;
						continue;
					}
				}

			}
		}

		return rtn;
	}
	/**
	 * Get address entry list
	 *
	 * @param entryIdList
	 * @param isIncludeGroups
	 * @return address entry list
	 */
	public Map<String, Entry> getEntryList(List<String> entryIdList,
			boolean isIncludeGroups) {

		// A null list logs and returns the immutable empty map, so callers can look ids up without
		// a null test.
		if (entryIdList == null) {
			Logger.e(TAG, "Parameter error: entryIdList.");
			return Collections.emptyMap();
		}

		// Resolves each id with its own query; results are keyed by the id each returned entry
		// reports, so an id may add several entries or none.
		PersonalizationServiceAccessor ma = new PersonalizationServiceAccessor(
				mContext);
		Map<String, Entry> entryMap = new HashMap<String, Entry>();
		Map<String, String> query = new HashMap<String, String>();

		// includeGroups stays in the shared query map for every id, while its entryId value is
		// overwritten on each pass.
		if (isIncludeGroups) {
			query.put("includeGroups", "1");
		}

		for (String entryId : entryIdList) {

			query.put("entryId", entryId);

			// Per id: IllegalStateException retries after 100 ms as often as it is thrown,
			// SQLiteAbortException may record a message flag and moves on, and any other exception
			// is printed and skips that id.
			while (true) {
				try {
					// list all address entry
					List<Entry> list = ma.getEntry(query, SortSetting.create(mContext).getSortRuleAsSortOrderString());
					if (list != null) {
						for (Entry entry : list) {
							entryMap.put(entry.getEntryId(), entry);
						}
					}
					break;
				} catch (IllegalStateException e) {
					Logger.d(TAG, "IllegalStateException:" + e.getMessage());
					try {
						Thread.sleep(100);
					} catch (InterruptedException ignore) {

					}
					continue;
				} catch (SQLiteAbortException e) {
					String message = e.getMessage();
					Logger.i(TAG, "SQLiteAbortException:" + message);
					// Only these two messages set flags; any other abort message is just logged
					// and the id is skipped.
					if ("error.not_matched".equals(message)) {
						mCallProgramErrorMessage.put(
								MessageId.MSG_SCN_PROGRAM_CANNT_ADD_DELETE_DEST,
								true);
					} else if ("error.no_permission".equals(message)) {
						mCallProgramErrorMessage
								.put(MessageId.MSG_SCN_PROGRAM_CANNT_ADD_UNACCESSED_DEST,
										true);
					}

					break;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}

		return entryMap;
	}

	/**
	 * Duplicate destination search
	 *
	 * @param destItem
	 *            target destination information
	 * @return true if no equal destination is registered
	 */
	public boolean searchRegistDestItem(DestinationSettingItem destItem) {
		// Returns true when no equal destination is listed and false at the first match. The
		// argument's concrete type selects the compared fields, and listed items of other types
		// are skipped, so a manually typed address never matches the same address from the address
		// book.
		boolean notFoundFlag = true;

		AddressbookDestinationSetting baItem = null;
		MailAddressManualDestinationSetting mamItem = null;
		SmbAddressManualDestinationSetting smbItem = null;
		FtpAddressManualDestinationSetting ftpItem = null;
		NcpAddressManualDestinationSetting ncpItem = null;
		LdapDestinationSetting ldapItem = null;

		// Destination type judgment
		if (destItem instanceof AddressbookDestinationSetting) {
			baItem = (AddressbookDestinationSetting) destItem;
		} else if (destItem instanceof MailAddressManualDestinationSetting) {
			mamItem = (MailAddressManualDestinationSetting) destItem;
		} else if (destItem instanceof SmbAddressManualDestinationSetting) {
			smbItem = (SmbAddressManualDestinationSetting) destItem;
		} else if (destItem instanceof FtpAddressManualDestinationSetting) {
			ftpItem = (FtpAddressManualDestinationSetting) destItem;
		} else if (destItem instanceof NcpAddressManualDestinationSetting) {
			ncpItem = (NcpAddressManualDestinationSetting) destItem;
		} else if (destItem instanceof LdapDestinationSetting) {
			ldapItem = (LdapDestinationSetting) destItem;
		}

		synchronized (getDestinationLock()) {
			for (DestinationSettingItem item : getDestinationSetting()
					.getItems()) {

				if (baItem != null) {

					// Address assist destination

					if (!(item instanceof AddressbookDestinationSetting)) {
						continue;
					}

					// Destination information comparison

					AddressbookDestinationSetting dest = (AddressbookDestinationSetting) item;

					// Address-book items match on kind, entry id and To/Cc/Bcc, so one entry as To
					// and as Cc are two destinations.
					if (!(dest.getDestinationKind() == baItem
							.getDestinationKind()
							&& dest.getEntryId().equals(baItem.getEntryId()) && dest
							.getMailToCcBcc() == baItem.getMailToCcBcc())) {
						continue;
					}

				} else if (mamItem != null) {

					// Direct mail assist destination

					if (!(item instanceof MailAddressManualDestinationSetting)) {
						continue;
					}

					// Destination information comparison

					MailAddressManualDestinationSetting dest = (MailAddressManualDestinationSetting) item;

					// Manual mail matches on address text, compared case-sensitively by
					// String.equals, and on To/Cc/Bcc.
					if (!(dest.getMailAddress().equals(mamItem
							.getMailAddress()) && dest.getMailToCcBcc() == mamItem
							.getMailToCcBcc())) {
						continue;
					}

				} else if (smbItem != null) {

					// Direct folder assist destination

					if (!(item instanceof SmbAddressManualDestinationSetting)) {
						continue;
					}

					// Destination information comparison

					SmbAddressManualDestinationSetting dest = (SmbAddressManualDestinationSetting) item;

					// SMB matches on path, user name and password; the login-user flag takes no
					// part.
					if (!(dest.getPath().equals(smbItem.getPath())
							&& dest.getUserName().equals(smbItem.getUserName()) && dest
							.getPassword().equals(smbItem.getPassword()))) {
						continue;
					}

				} else if (ftpItem != null) {

					// Direct folder assist destination

					if (!(item instanceof FtpAddressManualDestinationSetting)) {
						continue;
					}

					// Destination information comparison

					FtpAddressManualDestinationSetting dest = (FtpAddressManualDestinationSetting) item;

					if (!(dest.getServerName().equals(ftpItem.getServerName())
							&& dest.getPath().equals(ftpItem.getPath())
							&& dest.getUserName().equals(ftpItem.getUserName())
							&& dest.getPassword().equals(ftpItem.getPassword())
							&& dest.getCharacterCode() == ftpItem
									.getCharacterCode() && dest.getPort() == ftpItem
							.getPort())) {
						continue;
					}

				} else if (ncpItem != null) {

					// Direct folder assist destination

					if (!(item instanceof NcpAddressManualDestinationSetting)) {
						continue;
					}

					// Destination information comparison

					NcpAddressManualDestinationSetting dest = (NcpAddressManualDestinationSetting) item;

					// NCP matches on path, user name, password and connection type.
					if (!(dest.getPath().equals(ncpItem.getPath())
							&& dest.getUserName().equals(ncpItem.getUserName())
							&& dest.getPassword().equals(ncpItem.getPassword())
							&& dest.getConnectionType() == ncpItem
									.getConnectionType())) {
						continue;
					}

				} else if (ldapItem != null) {

					// LDAP destination
					if (!(item instanceof LdapDestinationSetting)) {
						continue;
					}

					// Destination information comparison

					LdapDestinationSetting dest = (LdapDestinationSetting) item;

					// LDAP matches only when the listed item has a non-null mail address equal to
					// the new one and name, entry id and To/Cc/Bcc also agree.
					if (!(dest.getMailAddress() != null && dest.getMailAddress().equals(ldapItem.getMailAddress())
							&& dest.getName().equals(ldapItem.getName())
							&& dest.getEntryId().equals(ldapItem.getEntryId()) && dest
							.getMailToCcBcc() == ldapItem.getMailToCcBcc())) {
						continue;
					}
				} else {
					// unknown destination type: never counted as registered
					continue;
				}

				// Reached only when every comparison for the item's type held.
				notFoundFlag = false;
				break;
			}
		}

		return notFoundFlag;
	}

	/**
	 * destination limit number check
	 *
	 * @param registItem
	 *            registration target destination information
	 * @return error code
	 */
	public int checkDestinationLimit(DestinationSettingItem registItem) {
		// Checks the limits as if registItem were already listed: it is added, the four categories
		// are counted, and it is removed again; null checks the list as it stands. The first
		// exceeded test decides the code, and only the mail or folder group of tests runs, chosen
		// by mDestinationKind; any other kind gives NO_ERROR.
		int rtn = NO_ERROR;

		// Pseudo registration
		if (registItem != null) {
			synchronized (getDestinationLock()) {
				mDestSetting.add(registItem);
			}
		}

		// Example: getSupportedMails 10 with 9 address-book mails listed; adding a mail group with
		// 2 new members makes addressMail 11, so the first test yields MAX_MAIL_DEST_NUM (2).
		int addressFolder = getDestRegistCount(ADDRESSBOOK_DESTKIND_FOLDER);
		int addressMail = getDestRegistCount(ADDRESSBOOK_DESTKIND_MAIL);
		int manualMail = getDestRegistCount(ADDRESS_DESTKIND_MAIL_MANUAL);
		int manualFolder = getDestRegistCount(ADDRESS_DESTKIND_FOLDER_MANUAL);

		// max broadcast number check
		if (getDestinationKind() == DestinationKind.MAIL) {

			// mail limit number check
			if (mMaxBroadcastNumber.getSupportedMails() < addressMail) {

				rtn = MAX_MAIL_DEST_NUM;

			} else if (mMaxBroadcastNumber.getSupportedManualMails() < manualMail) {

				// Manual mails over their own cap give the direct-mail code; the next test caps
				// address-book plus manual mails together, the last caps all four categories, and
				// both report MAX_MAIL_DEST_NUM.
				rtn = MAX_DIRECT_MAIL_DEST_NUM;

			} else if (mMaxBroadcastNumber.getSupportedMails() < addressMail
					+ manualMail) {

				// Example: getSupportedMails 10 and getSupportedManualMails 5; 6 address-book and
				// 5 manual mails pass the first two tests but 11 exceeds 10 here.
				rtn = MAX_MAIL_DEST_NUM;

			} else if (mMaxBroadcastNumber.getSupportedTotals() < addressMail
					+ manualMail + addressFolder + manualFolder) {

				rtn = MAX_MAIL_DEST_NUM;
			}

		} else if (getDestinationKind() == DestinationKind.FOLDER) {

			// folder upper limit check
			if (mMaxBroadcastNumber.getSupportedFolders() < addressFolder) {

				// The folder tests mirror the mail ones with the folder caps; the totals test
				// reports MAX_FOLDER_DEST_NUM because the current kind is folder.
				rtn = MAX_FOLDER_DEST_NUM;

			} else if (mMaxBroadcastNumber.getSupportedManualFolders() < manualFolder) {

				rtn = MAX_DIRECT_FOLDER_DEST_NUM;

			} else if (mMaxBroadcastNumber.getSupportedFolders() < addressFolder
					+ manualFolder) {

				rtn = MAX_FOLDER_DEST_NUM;

			} else if (mMaxBroadcastNumber.getSupportedTotals() < addressMail
					+ manualMail + addressFolder + manualFolder) {

				rtn = MAX_FOLDER_DEST_NUM;
			}
		}

		// Delete registration information
		if (registItem != null) {
			// pseudo deletion
			synchronized (getDestinationLock()) {
				// Removing the trial item restores the list, so a normal return leaves no trace of
				// the check.
				mDestSetting.remove(registItem);
			}
		}

		return rtn;
	}

	/**
	 * destination limit number check (LDAP)
	 *
	 * @param registItem
	 *            registration target destination information
	 * @return error code
	 */
	public int checkLdapDestinationLimit(DestinationSettingItem registItem) {

		// Same trial insert, but always with the mail tests whatever mDestinationKind is, and
		// unknown limits skip everything and return NO_ERROR.
		int rtn = NO_ERROR;

		if (mMaxBroadcastNumber != null) {

			// Pseudo registration
			mDestSetting.add(registItem);

			int addressFolder = getDestRegistCount(ADDRESSBOOK_DESTKIND_FOLDER);
			int addressMail = getDestRegistCount(ADDRESSBOOK_DESTKIND_MAIL);
			int manualMail = getDestRegistCount(ADDRESS_DESTKIND_MAIL_MANUAL);
			int manualFolder = getDestRegistCount(ADDRESS_DESTKIND_FOLDER_MANUAL);

			if (mMaxBroadcastNumber.getSupportedMails() < addressMail) {
				rtn = MAX_MAIL_DEST_NUM;

			} else if (mMaxBroadcastNumber.getSupportedManualMails() < manualMail) {
				rtn = MAX_DIRECT_MAIL_DEST_NUM;

			} else if (mMaxBroadcastNumber.getSupportedMails() < addressMail
					+ manualMail) {
				rtn = MAX_MAIL_DEST_NUM;

			} else if (mMaxBroadcastNumber.getSupportedTotals() < addressMail
					+ manualMail + addressFolder + manualFolder) {
				rtn = MAX_MAIL_DEST_NUM;
			}

			mDestSetting.remove(registItem);
		}

		return rtn;
	}

	/**
	 * destination limit number check (current value)
	 *
	 * @return true if another destination can still be added
	 */
	public boolean checkDestinationLimitCurrent() {

		// Answers whether one more destination of the current kind fits: each test uses strict
		// greater-than on the present counts, so reaching a cap already gives false. Example:
		// getSupportedMails 10 with 10 address-book mails gives false, though
		// checkDestinationLimit passed the tenth. Unknown limits, or a kind other than mail or
		// folder, give true.
		boolean rtn = true;

		if (mMaxBroadcastNumber != null) {

			int addressFolder = getDestRegistCount(ADDRESSBOOK_DESTKIND_FOLDER);
			int addressMail = getDestRegistCount(ADDRESSBOOK_DESTKIND_MAIL);
			int manualMail = getDestRegistCount(ADDRESS_DESTKIND_MAIL_MANUAL);
			int manualFolder = getDestRegistCount(ADDRESS_DESTKIND_FOLDER_MANUAL);

			// mail limit number check
			if (getDestinationKind() == DestinationKind.MAIL) {
				if (!((mMaxBroadcastNumber.getSupportedMails() > addressMail)
						&& (mMaxBroadcastNumber.getSupportedManualMails() > manualMail)
						&& (mMaxBroadcastNumber.getSupportedMails() > addressMail
								+ manualMail) && (mMaxBroadcastNumber
						.getSupportedTotals() > addressMail + manualMail
						+ addressFolder + manualFolder))) {
					rtn = false;
				}

			} else if (getDestinationKind() == DestinationKind.FOLDER) {
				if (!((mMaxBroadcastNumber.getSupportedFolders() > addressFolder)
						&& (mMaxBroadcastNumber.getSupportedManualFolders() > manualFolder)
						&& (mMaxBroadcastNumber.getSupportedFolders() > addressFolder
								+ manualFolder) && (mMaxBroadcastNumber
						.getSupportedTotals() > addressMail + manualMail
						+ addressFolder + manualFolder))) {
					rtn = false;
				}
			}
		}

		return rtn;
	}

	/**
	 * mail assist property data manager acquisition
	 *
	 * @return mail assist property data manager
	 */
	public ManualDestinationHistoryDataManager getManualDestinationHistoryDataManager() {

		return mHistoryDataManager;
	}

	public void setSenderEntry(Entry entry) {
		mSenderEntry = entry;
	}

	public Entry getSenderEntry() {
		return mSenderEntry;
	}

	@Override
	public void reset() {
		// Clears only the destination list; kind, sender entry, limits and message flags keep
		// their values.
		synchronized (getDestinationLock()) {
			mDestSetting.clear();
		}
	}

	public Map<String, Object> createHistorySettingData() {

		// Builds the history record in list order under the lock: LDAP items are left out,
		// address-book groups expand into one map per member id, and manual items go through
		// createManualDestinationItem.
		Map<String, Object> rtnMap = null;
		List<Map<String, Object>> list;
		List<DestinationSettingItem> items;
		List<String> entryIdList;

	    List<String> addedEntryIdList = new ArrayList<String>();

		// edit create
		rtnMap = new HashMap<String, Object>();

		// setting after assist DB information
		list = new ArrayList<Map<String, Object>>();

		synchronized (getDestinationLock()) {

        items = mDestSetting.getItems();

			for (DestinationSettingItem item : items) {

	    if (item instanceof LdapDestinationSetting) {

				    // exclude LDAP
				} else if (item instanceof AddressbookDestinationSetting) {

	    AddressbookDestinationSetting destItem = (AddressbookDestinationSetting) item;

					String entryId = destItem.getEntryId();
					entryIdList = destItem.getEntryList();

					// A single user is always written and its id remembered; group members skip
					// ids already written by any earlier item, mail or folder alike. Example:
					// group [A,B] then user A writes A, B and A again.
					if (entryIdList == null) {

						list.add(createAddressbookDestinationItem(destItem,
								entryId));
						addedEntryIdList.add(entryId);

					} else {

						for (String entryIdForMemberUser : entryIdList) {
							if (addedEntryIdList.contains(entryIdForMemberUser)) {
								Log.i(TAG, "Skip, because entry is already added:" + entryIdForMemberUser);
							} else {
								Log.i(TAG, "Add entry(" + entryId + "):" + entryIdForMemberUser);
								list.add(createAddressbookDestinationItem(destItem,
										entryIdForMemberUser));
								addedEntryIdList.add(entryIdForMemberUser);
							}
						}
					}

				} else {

				    list.add(createManualDestinationItem(item));
				}
			} // for (DestinationSettingItem item : items) {
		} // synchronized (getDestinationLock()) {

		rtnMap.put(KEY_DESTINATION_SETTING, list);
		Log.i(TAG, "createHistorySettingData end");

		return rtnMap;
	}

	/**
	 * DB Create data from assist data
	 *
	 * @param expandGroups
	 * @return Management information
	 */
	@Override
	public Map<String, Object> createSettingData(boolean expandGroups) {

	    // Normal save: protected folder destinations are dropped and reported through
	    // IS_FOLDER_PROTECTION.
	    return execCreateSettingData(expandGroups, false);
	}

    public Map<String, Object> createRestoreSettingData(boolean expandGroups) {

        // Restore save: protected folder destinations are kept.
        return execCreateSettingData(expandGroups, true);
    }

    public Map<String, Object> execCreateSettingData(boolean expandGroups, boolean isFolderProtection) {

		// Serialises mDestSetting into the list stored under DESTINATION_SETTING. Folder and mail
		// address-book ids are deduplicated in separate lists, so one entry can appear once as
		// folder and once as mail, and a group member carries the group's To/Cc/Bcc.
		Map<String, Object> rtnMap = null;

		List<Map<String, Object>> list;
		List<DestinationSettingItem> items;
		List<String> entryIdList;

    	List<String> folderEntryIdList = new ArrayList<String>();
    	List<String> mailEntryIdList = new ArrayList<String>();
    	List<String> addedEntryIdList;

		// edit create
		rtnMap = new HashMap<String, Object>();

		// setting after assist DB information
		list = new ArrayList<Map<String, Object>>();

		synchronized (getDestinationLock()) {

			items = mDestSetting.getItems();

			for (DestinationSettingItem item : items) {

				if (item instanceof AddressbookDestinationSetting) {

					// address assist destination

					AddressbookDestinationSetting destItem = (AddressbookDestinationSetting) item;

                    // getFolderProtection is read for every address-book item but only acts on
                    // folder ones.
                    boolean isProtection = destItem.getFolderProtection();

                    if (destItem.getDestinationKind() == DestinationKind.FOLDER) {

                        if (!isFolderProtection && isProtection) {
                            // protected folder destinations are only flagged, not stored
                            rtnMap.put("IS_FOLDER_PROTECTION", true);
                            continue;
                        }

				        // addedEntryIdList now aliases the list for this item's kind, so additions
				        // below update that shared list.
				        addedEntryIdList = folderEntryIdList;

                    } else {

                        addedEntryIdList = mailEntryIdList;
                    }

					String entryId = destItem.getEntryId();

					if (expandGroups) {

						entryIdList = destItem.getEntryList();

						// A single user is written once per kind; with a member list, each member
						// not yet written and not selected on its own is written.
						if ((entryIdList == null) && !addedEntryIdList.contains(entryId)) {

							list.add(createAddressbookDestinationItem(destItem,
									entryId));
					        addedEntryIdList.add(entryId);

						} else {

						    if (entryIdList != null) {
                                for (String entryIdForMemberUser : entryIdList) {
                                    if (addedEntryIdList.contains(entryIdForMemberUser)) {
                                        Log.i(TAG,
                                                "Skip, because entry is already added:"
                                                        + entryIdForMemberUser);
				            } else {

				                // skip group members that are also selected on their own
				                boolean isAddEntry = true;
				                // Scans all items, later ones included, for a same-kind
				                // address-book item whose own id is the member, leaving that
				                // member to be written by that item with its own To/Cc/Bcc.
				                // Example: mail group [A,B] before mail user A writes B from the
				                // group, then A from the user item.
				                for (DestinationSettingItem searchItem : items) {
				                    if (searchItem instanceof AddressbookDestinationSetting) {
				                        AddressbookDestinationSetting searchItemSetting = (AddressbookDestinationSetting) searchItem;
                                        if (searchItemSetting.getDestinationKind() == destItem.getDestinationKind()
                                                && searchItemSetting.getEntryId().equals(entryIdForMemberUser)) {
                                            isAddEntry = false;
                                            break;
                                        }
                                    }
                                }
				                if (!isAddEntry) {
                                    Log.i(TAG, "Skip, because entry is already added:" + entryIdForMemberUser);
                                    continue;
				                }

                                Log.i(TAG, "Add entry(" + entryId + "):" + entryIdForMemberUser);
                                list.add(createAddressbookDestinationItem(destItem, entryIdForMemberUser));
                                addedEntryIdList.add(entryIdForMemberUser);
                            }
						}
                        }
					} // if (expandGroups) {

				} else {

					// Without expansion each address-book item, group or user, is written once per
					// kind under its own id.
					if (addedEntryIdList.contains(entryId)) {

                        Log.i(TAG, "Skip, because entry is already added:" + entryId);

                    } else {

                        Log.i(TAG, "Add entry:" + entryId);

                        list.add(createAddressbookDestinationItem(destItem,
								entryId));
                        addedEntryIdList.add(entryId);
                    }

				} // if (expandGroups) {

			} else {

				// Non-address-book items, LDAP included, are serialised by type.
				list.add(createManualDestinationItem(item));
			}
		} // for (DestinationSettingItem item : items) {
        	} // synchronized (getDestinationLock()) {

		rtnMap.put(KEY_DESTINATION_SETTING, list);
		Log.i(TAG, "execCreateSettingData end");

		return rtnMap;
	}

	/**
	 * Data set in DB from data
	 *
	 * @param values
	 *            data
	 * @return Management information
	 */
	@Override
	public boolean updateSettingData(Map<String, Object> values,
			SmartAppService service) {

		Log.i(TAG, "updateSettingData start");
		// Rebuilds destinations from a stored or program-supplied map and appends them to
		// mDestSetting. Flags are reset first, so afterwards they describe this load alone.
		// Returns true only when every entry was accepted; a rejected entry sets false and is
		// skipped while the rest still load.
		initCallProgramErrorMessage();
		DestinationSettingItem item = null;
		List<Map<String, Object>> list = null;
		List<String> entryIdList = null;
		Map<String, Entry> entryMap = null;
		Map<String, Object> setting = null;

		// destination setting acquisition
		list = (ArrayList<Map<String, Object>>) values.get(KEY_DESTINATION_SETTING);

		// An absent or empty list counts as success and leaves the list untouched.
		if (list == null || list.size() == 0) {
		    return true;
		}

		Object isCallDestination = values.get(KEY_IS_CALL_DESTINATION);

		// In exclude_destinations mode, values without isCallDestination are refused as a whole
		// before anything is added.
		if ("exclude_destinations".equals(mProgramSettingForDestinations)) {
			if (isCallDestination == null) {
				mCallProgramErrorMessage
						.put(MessageId.MSG_SCN_CALL_PROGRAM_CANNT_ADD_SOME_DEST, true);
				return false;
			}
		}

		// All address-book ids are gathered first so getEntryList resolves them before the lock is
		// taken.
		entryIdList = new ArrayList<String>();
		for (Map<String, Object> destMap : list) {
			if (destMap.containsKey(KEY_ADDRESSBOOK_DESTINATION_SETTING)) {
				setting = (HashMap<String, Object>) destMap.get(KEY_ADDRESSBOOK_DESTINATION_SETTING);
				String entryId = (String) setting.get(KEY_ENTRY_ID);
				entryIdList.add(entryId);
			}
		}

		// Get addrses entry list
		entryMap = getEntryList(entryIdList, true);

		// edit create
		boolean ret = true;
		// The application has to be a SmartScanApplication whose configuration holder is a
		// ScanConfigurationDataHolder, or the casts throw ClassCastException.
		SmartScanApplication app = (SmartScanApplication) service
				.getApplication();
		ScanConfigurationDataHolder cofngDataHolder = (ScanConfigurationDataHolder) app
				.getConfigurationDataHolder();
		AuthSettingDataHolder authDataHolger = app.getAuthSettingDataHolder();

		synchronized (getDestinationLock()) {

			for (Map<String, Object> destMap : list) {

				// Assist checking
				if (destMap.containsKey(KEY_ADDRESSBOOK_DESTINATION_SETTING)) {

					// address assist

					setting = (HashMap<String, Object>) destMap.get(KEY_ADDRESSBOOK_DESTINATION_SETTING);
					String entryId = (String) setting.get(KEY_ENTRY_ID);
					MailToCcBcc mailToCcBcc = null;
					String sMailToCcBcc = (String) destMap.get(KEY_MAIL_TO_CC_BCC);
					// Unknown or missing text leaves mailToCcBcc null; an unknown kind likewise
					// leaves destinationKind null, which isEditAddress checks against the folder
					// setting.
					if (MailToCcBcc.TO.getValue().equals(sMailToCcBcc)) {
						mailToCcBcc = MailToCcBcc.TO;
					} else if (MailToCcBcc.CC.getValue().equals(sMailToCcBcc)) {
						mailToCcBcc = MailToCcBcc.CC;
					} else if (MailToCcBcc.BCC.getValue().equals(sMailToCcBcc)) {
						mailToCcBcc = MailToCcBcc.BCC;
					}
					DestinationKind destinationKind = null;
					String sDestinationKind = (String) destMap.get(KEY_DESTINATION_KIND);
					if (DestinationKind.MAIL.getValue().equals(
							sDestinationKind)) {
						destinationKind = DestinationKind.MAIL;
					} else if (DestinationKind.FOLDER.getValue().equals(
							sDestinationKind)) {
						destinationKind = DestinationKind.FOLDER;
					}

					// editing is blocked while a job runs or when the destination is set automatically
					if (!isEditAddress(destinationKind, cofngDataHolder,
							authDataHolger, service)) {
						ret = false;
						mCallProgramErrorMessage
								.put(MessageId.MSG_SCN_CALL_PROGRAM_CANNT_ADD_SOME_DEST, true);
						continue;
					}

					// Ids getEntryList could not resolve fail the load without a flag here; any
					// flag comes from getEntryList itself.
					Entry entry = entryMap.get(entryId);
					if (entry == null) {

						Log.e(TAG, "Can't get address entry:" + entryId);
						ret = false;
						continue;
					}
					// A folder entry protected for folder destinations loads only when
					// isCallProtection is Boolean TRUE, otherwise it fails with the
					// protected-folder message.
					if (destinationKind == DestinationKind.FOLDER) {
						ProtectionObjectData protectionObjectData = entry.getProtectionData().getProtectionObjectData();
						if(protectionObjectData.getValues().size() != 0) {
							if(Boolean.TRUE.equals(protectionObjectData.getFolderDestination())) {
                                boolean isFolderProtection = Boolean.TRUE.equals(values.get(KEY_IS_CALL_PROTECTION));
								if (!isFolderProtection) {
									ret = false;
									mCallProgramErrorMessage
											.put(MessageId.MSG_SCN_PROGRAM_CANNT_ADD_PROTECTED_FOLDER, true);
									continue;
								}
							}
						}
					}
					// A group needs at least one member under mDestinationKind; a user needs the
					// address kind and, for mail, a non-empty address or, otherwise, folder data.
					// An empty list fails the entry.
					List<String> enableEntryIdList = getEnableEntryIdList(entry, destinationKind);
					if (enableEntryIdList != null && enableEntryIdList.size() > 0) {
						boolean isGroup = isGroup(entry);
						Log.i(TAG, "Add address item:" + entryId + ", "
								+ ((isGroup) ? "group" : "user"));
						item = createAddressbookDestinationSetting(
								destinationKind, mailToCcBcc, entry);
					} else {
						ret = false;
						continue;
					}
				} else if (destMap.containsKey(KEY_MANUAL_DESTINATION_SETTING)) {
					// Direct mail assist destination
					if (!isEditAddress(DestinationKind.MAIL,
							cofngDataHolder, authDataHolger,
							service)) {
						// Manual mail loads only while the mail kind is editable; the stored
						// address is used as is.
						ret = false;
						mCallProgramErrorMessage
								.put(MessageId.MSG_SCN_CALL_PROGRAM_CANNT_ADD_SOME_DEST, true);
						continue;
					}
					setting = (HashMap<String, Object>) destMap
							.get(KEY_MANUAL_DESTINATION_SETTING);

					String mailAddress = (String) setting.get(KEY_MAIL_ADDRESS);
					MailToCcBcc mailToCcBcc = null;
					String sMailToCcBcc = (String) destMap.get(KEY_MAIL_TO_CC_BCC);
					if (MailToCcBcc.TO.getValue().equals(sMailToCcBcc)) {
						mailToCcBcc = MailToCcBcc.TO;
					} else if (MailToCcBcc.CC.getValue().equals(sMailToCcBcc)) {
						mailToCcBcc = MailToCcBcc.CC;
					} else if (MailToCcBcc.BCC.getValue().equals(sMailToCcBcc)) {
						mailToCcBcc = MailToCcBcc.BCC;
					}

					Log.i(TAG, "Add manual item");
					item = createMailAddressManualDestinationSetting(
							mailAddress, mailToCcBcc);

				} else if (destMap.containsKey(KEY_SMB_ADDRESS_MANUAL)) {

					// folder advance destination

					if (!isEditAddress(DestinationKind.FOLDER,
							cofngDataHolder, authDataHolger,
							service)) {
						ret = false;
						mCallProgramErrorMessage
								.put(MessageId.MSG_SCN_CALL_PROGRAM_CANNT_ADD_SOME_DEST, true);
						continue;
					}

					setting = (HashMap<String, Object>) destMap.get(KEY_SMB_ADDRESS_MANUAL);

					String path = (String) setting.get(KEY_PATH);
					String userName = (String) setting.get(KEY_USER_NAME);
					String password = (String) setting.get(KEY_PASSWORD);
					// The login-user flag is unboxed from the map, so a missing value throws
					// NullPointerException.
					boolean useLoginUserAuthInfo = (boolean) setting.get(KEY_USE_LOGIN_USER_AUTH_INFO);

					item = createSmbAddressManualDestinationSetting(path,
							userName, password, useLoginUserAuthInfo);

				} else if (destMap.containsKey(KEY_FTP_ADDRESS_MANUAL)) {

					// folder advance destination

					if (!isEditAddress(DestinationKind.FOLDER,
							cofngDataHolder, authDataHolger,
							service)) {
						ret = false;
						mCallProgramErrorMessage
								.put(MessageId.MSG_SCN_CALL_PROGRAM_CANNT_ADD_SOME_DEST, true);
						continue;
					}

					setting = (HashMap<String, Object>) destMap
							.get(KEY_FTP_ADDRESS_MANUAL);

					String serverName = (String) setting.get(KEY_SERVER_NAME);
					String path = (String) setting.get(KEY_PATH);
					String userName = (String) setting.get(KEY_USER_NAME);
					String password = (String) setting.get(KEY_PASSWORD);
					CharacterCode characterCode = null;
					String sCharacterCode = (String) setting
							.get(KEY_CHARACTER_CODE);
					if (CharacterCode.ASCII.getValue().equals(sCharacterCode)) {
						characterCode = CharacterCode.ASCII;
					} else if (CharacterCode.SJIS.getValue().equals(
							sCharacterCode)) {
						characterCode = CharacterCode.SJIS;
					} else if (CharacterCode.EUC.getValue().equals(
							sCharacterCode)) {
						characterCode = CharacterCode.EUC;
					}
					// The port may be stored as a number or as text, and String.valueOf then
					// Integer.valueOf parses either; a missing port becomes the text null and
					// throws NumberFormatException.
					int port = Integer.valueOf(String.valueOf(setting
							.get(KEY_PORT)));
					boolean useLoginUserAuthInfo = (boolean) setting
							.get(KEY_USE_LOGIN_USER_AUTH_INFO);

					item = createFtpAddressManualDestinationSetting(
							serverName, path, userName, password,
							characterCode, port, useLoginUserAuthInfo);

				} else if (destMap.containsKey(KEY_NCP_ADDRESS_MANUAL)) {

					// folder advance destination

					if (!isEditAddress(DestinationKind.FOLDER,
							cofngDataHolder, authDataHolger,
							service)) {
						ret = false;
						mCallProgramErrorMessage
								.put(MessageId.MSG_SCN_CALL_PROGRAM_CANNT_ADD_SOME_DEST, true);
						continue;
					}

					setting = (HashMap<String, Object>) destMap
							.get(KEY_NCP_ADDRESS_MANUAL);

					String path = (String) setting.get(KEY_PATH);
					String userName = (String) setting.get(KEY_USER_NAME);
					String password = (String) setting.get(KEY_PASSWORD);
					ConnectionType connectionType = null;
					String sConnectionType = (String) setting
							.get(KEY_CONNECTION_TYPE);
					if (ConnectionType.NDS.getValue().equals(sConnectionType)) {
						connectionType = ConnectionType.NDS;
					} else if (ConnectionType.BINDERY.getValue().equals(
							sConnectionType)) {
						connectionType = ConnectionType.BINDERY;
					}

					item = createNcpAddressManualDestinationSetting(path,
							userName, password, connectionType);

				} else {
					// Maps with none of the known keys, such as the empty map
					// createManualDestinationItem gives for LDAP, are logged and skipped without
					// failing the result.
					Log.e(TAG, "Not supported destination type");
					continue;
				}

				// Items are appended after those already listed; no limit or duplicate check runs
				// at this point.
				mDestSetting.add(item);
			}
		}

		Log.i(TAG, "updateSettingData end");

		return ret;
	}

	// history value DB From the data
	public DestinationSetting loadHistoryData(Map<String, Object> values,
			SmartAppService service) {

		// Parses the same map shape as updateSettingData into a new DestinationSetting and leaves
		// mDestSetting untouched; no edit, protection or enable checks apply, and unresolved
		// address-book ids are skipped with a log only.
		DestinationSetting rtn = new DestinationSetting();
		DestinationSettingItem item = null;
		List<Map<String, Object>> list = null;
		List<String> entryIdList = null;
		Map<String, Entry> entryMap = null;
		Map<String, Object> setting = null;

		Log.i(TAG, "loadHistoryData start");

		// destination setting acquisition
		list = (ArrayList<Map<String, Object>>) values.get(KEY_DESTINATION_SETTING);

		if (list == null || list.size() == 0) {
			return rtn;
		}

		entryIdList = new ArrayList<String>();
		for (Map<String, Object> destMap : list) {
			if (destMap.containsKey(KEY_ADDRESSBOOK_DESTINATION_SETTING)) {
				setting = (HashMap<String, Object>) destMap
						.get(KEY_ADDRESSBOOK_DESTINATION_SETTING);
				String entryId = (String) setting.get(KEY_ENTRY_ID);
				entryIdList.add(entryId);
			}
		}

		// Get a list of address entry
		entryMap = getEntryList(entryIdList, true);

		for (Map<String, Object> destMap : list) {

                // Assist checking
			if (destMap.containsKey(KEY_ADDRESSBOOK_DESTINATION_SETTING)) {

				// address assist

				setting = (HashMap<String, Object>) destMap
						.get(KEY_ADDRESSBOOK_DESTINATION_SETTING);
				String entryId = (String) setting.get(KEY_ENTRY_ID);
				MailToCcBcc mailToCcBcc = null;
				String sMailToCcBcc = (String) destMap.get(KEY_MAIL_TO_CC_BCC);
				if (MailToCcBcc.TO.getValue().equals(sMailToCcBcc)) {
					mailToCcBcc = MailToCcBcc.TO;
				} else if (MailToCcBcc.CC.getValue().equals(sMailToCcBcc)) {
					mailToCcBcc = MailToCcBcc.CC;
				} else if (MailToCcBcc.BCC.getValue().equals(sMailToCcBcc)) {
					mailToCcBcc = MailToCcBcc.BCC;
				}
				DestinationKind destinationKind = null;
				String sDestinationKind = (String) destMap.get(KEY_DESTINATION_KIND);
				if (DestinationKind.MAIL.getValue().equals(sDestinationKind)) {
					destinationKind = DestinationKind.MAIL;
				} else if (DestinationKind.FOLDER.getValue().equals(
						sDestinationKind)) {
					destinationKind = DestinationKind.FOLDER;
				}

				Entry entry = entryMap.get(entryId);
				if (entry == null) {

					Log.e(TAG, "Can't get address entry:" + entryId);
					continue;
				}

				item = createAddressbookDestinationSetting(destinationKind, mailToCcBcc, entry);

			} else if (destMap.containsKey(KEY_MANUAL_DESTINATION_SETTING)) {

				// direct mail assist destination
				setting = (HashMap<String, Object>) destMap
						.get(KEY_MANUAL_DESTINATION_SETTING);

				String mailAddress = (String) setting.get(KEY_MAIL_ADDRESS);
				MailToCcBcc mailToCcBcc = null;
				String sMailToCcBcc = (String) destMap.get(KEY_MAIL_TO_CC_BCC);
				if (MailToCcBcc.TO.getValue().equals(sMailToCcBcc)) {
					mailToCcBcc = MailToCcBcc.TO;
				} else if (MailToCcBcc.CC.getValue().equals(sMailToCcBcc)) {
					mailToCcBcc = MailToCcBcc.CC;
				} else if (MailToCcBcc.BCC.getValue().equals(sMailToCcBcc)) {
					mailToCcBcc = MailToCcBcc.BCC;
				}

					Log.i(TAG, "Add manual item");
					item = createMailAddressManualDestinationSetting(
							mailAddress, mailToCcBcc);

			} else if (destMap.containsKey(KEY_SMB_ADDRESS_MANUAL)) {

				// folder advance destination

				setting = (HashMap<String, Object>) destMap.get(KEY_SMB_ADDRESS_MANUAL);

				String path = (String) setting.get(KEY_PATH);
				String userName = (String) setting.get(KEY_USER_NAME);
				String password = (String) setting.get(KEY_PASSWORD);
				boolean useLoginUserAuthInfo = (boolean) setting.get(KEY_USE_LOGIN_USER_AUTH_INFO);

				item = createSmbAddressManualDestinationSetting(path,
						userName, password, useLoginUserAuthInfo);

			} else if (destMap.containsKey(KEY_FTP_ADDRESS_MANUAL)) {

				// folder advance destination

				setting = (HashMap<String, Object>) destMap
						.get(KEY_FTP_ADDRESS_MANUAL);

				String serverName = (String) setting.get(KEY_SERVER_NAME);
				String path = (String) setting.get(KEY_PATH);
				String userName = (String) setting.get(KEY_USER_NAME);
				String password = (String) setting.get(KEY_PASSWORD);
				CharacterCode characterCode = null;
				String sCharacterCode = (String) setting
						.get(KEY_CHARACTER_CODE);
				if (CharacterCode.ASCII.getValue().equals(sCharacterCode)) {
					characterCode = CharacterCode.ASCII;
				} else if (CharacterCode.SJIS.getValue().equals(sCharacterCode)) {
					characterCode = CharacterCode.SJIS;
				} else if (CharacterCode.EUC.getValue().equals(sCharacterCode)) {
					characterCode = CharacterCode.EUC;
				}
				int port = Integer.valueOf(String.valueOf(setting
						.get(KEY_PORT)));
				boolean useLoginUserAuthInfo = (boolean) setting
						.get(KEY_USE_LOGIN_USER_AUTH_INFO);

				item = createFtpAddressManualDestinationSetting(serverName,
						path, userName, password, characterCode, port,
						useLoginUserAuthInfo);

			} else if (destMap.containsKey(KEY_NCP_ADDRESS_MANUAL)) {

				// folder advance destination

				setting = (HashMap<String, Object>) destMap
						.get(KEY_NCP_ADDRESS_MANUAL);

				String path = (String) setting.get(KEY_PATH);
				String userName = (String) setting.get(KEY_USER_NAME);
				String password = (String) setting.get(KEY_PASSWORD);
				ConnectionType connectionType = null;
				String sConnectionType = (String) setting
						.get(KEY_CONNECTION_TYPE);
				if (ConnectionType.NDS.getValue().equals(sConnectionType)) {
					connectionType = ConnectionType.NDS;
				} else if (ConnectionType.BINDERY.getValue().equals(
						sConnectionType)) {
					connectionType = ConnectionType.BINDERY;
				}

				item = createNcpAddressManualDestinationSetting(path, userName,
						password, connectionType);

			} else {
				Log.e(TAG, "Not supported destination type");
				continue;
			}

			// The stored order is kept in the returned setting.
			rtn.add(item);
		}

		Log.i(TAG, "loadHistoryData end");

		return rtn;
	}

	/**
	 * Create DestinationItem
	 * 
	 * @param destItem
	 *            server AddressbookDestinationSetting(data from rws straight)
	 * @param entryId
	 *            entry id
	 * @return Management information
	 */
	public HashMap<String, Object> createAddressbookDestinationItem(
			AddressbookDestinationSetting destItem, String entryId) {

		// Writes the To/Cc/Bcc and kind text of destItem with the given id, so a group member
		// inherits the group's settings; both values are dereferenced, so a null To/Cc/Bcc or kind
		// throws NullPointerException.
		HashMap<String, Object> result = null;
		HashMap<String, Object> values = null;

		result = new HashMap<String, Object>();
		values = new HashMap<String, Object>();

		result.put(KEY_MAIL_TO_CC_BCC, destItem.getMailToCcBcc().getValue());
		result.put(KEY_DESTINATION_KIND, destItem.getDestinationKind()
				.getValue());
		values.put(KEY_ENTRY_ID, entryId);
		result.put(KEY_ADDRESSBOOK_DESTINATION_SETTING, values);

		return result;
	}

	/**
	 * Create Manual DestinationSetting
	 * 
	 * @param destinationSettingItem
	 *            DestinationSettingItem
	 * @return Management information
	 */
	public HashMap<String, Object> createManualDestinationItem(
			DestinationSettingItem destinationSettingItem) {

		// Serialises manual mail, SMB, FTP and NCP items under their own key; any other type, LDAP
		// included, leaves an empty map.
		HashMap<String, Object> result = null;
		HashMap<String, Object> value = null;

		result = new HashMap<String, Object>();
		value = new HashMap<String, Object>();

		if (destinationSettingItem instanceof MailAddressManualDestinationSetting) {

			MailAddressManualDestinationSetting destItem = (MailAddressManualDestinationSetting) destinationSettingItem;

			result.put(KEY_MAIL_TO_CC_BCC, destItem.getMailToCcBcc().getValue());
			value.put(KEY_MAIL_ADDRESS, destItem.getMailAddress());
			result.put(KEY_MANUAL_DESTINATION_SETTING, value);

		} else if (destinationSettingItem instanceof SmbAddressManualDestinationSetting) {

			SmbAddressManualDestinationSetting destItem = (SmbAddressManualDestinationSetting) destinationSettingItem;

			value.put(KEY_PATH, destItem.getPath());
			value.put(KEY_USER_NAME, destItem.getUserName());
			value.put(KEY_PASSWORD, destItem.getPassword());
			value.put(KEY_USE_LOGIN_USER_AUTH_INFO,
					destItem.getUseLoginUserAuthInfo());
			result.put(KEY_SMB_ADDRESS_MANUAL, value);

		} else if (destinationSettingItem instanceof FtpAddressManualDestinationSetting) {

			FtpAddressManualDestinationSetting destItem = (FtpAddressManualDestinationSetting) destinationSettingItem;

			value.put(KEY_SERVER_NAME, destItem.getServerName());
			value.put(KEY_PATH, destItem.getPath());
			value.put(KEY_USER_NAME, destItem.getUserName());
			value.put(KEY_PASSWORD, destItem.getPassword());
			// The character code is written only when set; both readers then turn a missing code
			// into null.
			if (destItem.getCharacterCode() != null) {
				value.put(KEY_CHARACTER_CODE, destItem.getCharacterCode()
						.getValue());
			}
			// The port is stored as an int, which both readers parse through String.valueOf.
			value.put(KEY_PORT, destItem.getPort());
			value.put(KEY_USE_LOGIN_USER_AUTH_INFO,
					destItem.getUseLoginUserAuthInfo());
			result.put(KEY_FTP_ADDRESS_MANUAL, value);

		} else if (destinationSettingItem instanceof NcpAddressManualDestinationSetting) {

			NcpAddressManualDestinationSetting destItem = (NcpAddressManualDestinationSetting) destinationSettingItem;

			value.put(KEY_PATH, destItem.getPath());
			value.put(KEY_USER_NAME, destItem.getUserName());
			value.put(KEY_PASSWORD, destItem.getPassword());
			value.put(KEY_CONNECTION_TYPE, destItem.getConnectionType()
					.getValue());
			result.put(KEY_NCP_ADDRESS_MANUAL, value);
		}

		return result;
	}

	/**
	 * Get group entry id list
	 * 
	 * @param groupId
	 *            group id
	 * @return group entry id list
	 */
	public List<String> getGroupEntryIdList(String groupId) {
		// Asks for the group's members with addressKind=1 and, for the current mDestinationKind,
		// hasEmail=1 or hasFolder=1 as query parameters; any failure, a busy accessor included,
		// gives an empty list instead of an exception.
		Group group = null;
		Map<String, String> query = new HashMap<String, String>();
		query.put("addressKind", "1");
		if (mDestinationKind == DestinationKind.MAIL) {
			query.put("hasEmail", "1");
		} else if (mDestinationKind == DestinationKind.FOLDER) {
			query.put("hasFolder", "1");
		}
		try {
			PersonalizationServiceAccessor accessor = new PersonalizationServiceAccessor(mContext);
			group = accessor.getGroup(query, groupId);
		} catch (IllegalStateException e) {
			Logger.i(TAG, "busy CommandCotinue");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (group != null) ? group.getEntryList() : new ArrayList<String>();
	}

	/**
	 * Get available entry id list
	 * 
	 * @param entry
	 *            entry
	 * @param destKind
	 *            destination kind
	 * @return enable entry id list
	 */
	public List<String> getEnableEntryIdList(Entry entry,
			AddressbookDestinationSetting.DestinationKind destKind) {

		List<String> entryIdList = null;

		// Groups are resolved through the accessor; a single entry is checked locally and, when
		// unusable, raises the some-destinations flag and yields an empty list.
		if (isGroup(entry)) {
			entryIdList = getEnableGroupEntryIdList(entry.getEntryId());
		} else {
			entryIdList = new ArrayList<String>();
			if (!isEnableAddress(entry, destKind)) {
				mCallProgramErrorMessage.put(MessageId.MSG_SCN_CALL_PROGRAM_CANNT_ADD_SOME_DEST, true);
				Log.i(TAG, "Skip, because entry is disable:" + entry.getEntryId());
			} else {
				entryIdList.add(entry.getEntryId());
			}
		}

		return entryIdList;
	}

	/**
	 * Get group entry id list
	 * 
	 * @param groupId
	 *            group id
	 */
	public List<String> getEnableGroupEntryIdList(String groupId) {

		// Returns the members as getGroupEntryIdList reports them, with no further check.
		List<String> entryIdList = getGroupEntryIdList(groupId);

		return entryIdList;
	}

	/**
	 * is group
	 */
	public boolean isGroup(Entry entry) {

		boolean isGroup = false;

		List<String> entryKinds = entry.getEntryKind();
		if (entryKinds != null) {
			// Tests for the literal group text in the entry's kinds.
			if (entryKinds.contains("group")) {
				isGroup = true;
			}
		}

		return isGroup;
	}

	/**
	 * is enable address
	 * 
	 * @param entry
	 *            entry
	 * @param destKind
	 *            destination kind
	 */
	public boolean isEnableAddress(Entry entry,
			AddressbookDestinationSetting.DestinationKind destKind) {
		boolean enable = false;
		List<String> entryKinds = entry.getEntryKind();
		// Entries without the address kind are refused before any data is read.
		if (entryKinds == null || !entryKinds.contains(Entry.EntryKind.ADDRESS.getValue())) {
            Logger.i(TAG, "Not address entry ");
			return enable;
		}
		String mailAddress = entry.getMailData().getMailAddress();
		FolderData folderData = entry.getFolderData();
		// Mail needs a non-empty mail address; every other kind, null included, needs folder data
		// only.
		if (destKind == DestinationKind.MAIL) {
			if (mailAddress == null || mailAddress.isEmpty()) {
				Logger.i(TAG, "Not mailaddress entry ");
				return enable;
			}
		} else {
			if (folderData == null) {
				Logger.i(TAG, "Not folderdata entry ");
				return enable;
			}
		}
		enable = true;
		return enable;
	}

	/**
	 * account parameter regist acquisition
	 * 
	 * @param item
	 * @param kind
	 * @return account parameter regist
	 */
	public static ParamSet createAddressbookRegistParam(
			DestinationSettingItem item, AddressbookDestinationSetting.DestinationKind kind) {

		// Builds address-book registration parameters: one info map placed under a key chosen by
		// item type. SMB and FTP omit user name and password when the login user's credentials are
		// used, while NCP always includes them.
		ParamSet paramMap = new ParamSet();
		Map<String, Object> addressInfo = new HashMap<String, Object>();

		if (item instanceof MailAddressManualDestinationSetting) {
			MailAddressManualDestinationSetting destItem = (MailAddressManualDestinationSetting) item;
			addressInfo.put("mailAddress",
					destItem.getMailAddress());
			paramMap.put("mailAddressInfo", addressInfo);

		} else if (item instanceof SmbAddressManualDestinationSetting) {
			SmbAddressManualDestinationSetting destItem = (SmbAddressManualDestinationSetting) item;
			addressInfo.put("path", destItem.getPath());
			if (!destItem.getUseLoginUserAuthInfo()) {
				addressInfo.put("userName",
						destItem.getUserName());
				addressInfo.put("password",
						destItem.getPassword());
			}
			paramMap.put("smbAddressInfo", addressInfo);

		} else if (item instanceof FtpAddressManualDestinationSetting) {
			FtpAddressManualDestinationSetting destItem = (FtpAddressManualDestinationSetting) item;
			addressInfo.put("serverName",
					destItem.getServerName());
			addressInfo.put("path", destItem.getPath());
			if (!destItem.getUseLoginUserAuthInfo()) {
				addressInfo.put("userName",
						destItem.getUserName());
				addressInfo.put("password",
						destItem.getPassword());
			}
			if (destItem.getCharacterCode() != null) {
				addressInfo.put("characterCode",
						destItem.getCharacterCode().getValue());
			}
			addressInfo.put("port", destItem.getPort());
			paramMap.put("ftpAddressInfo", addressInfo);

		} else if (item instanceof NcpAddressManualDestinationSetting) {
			NcpAddressManualDestinationSetting destItem = (NcpAddressManualDestinationSetting) item;
			addressInfo.put("path", destItem.getPath());
			addressInfo.put("userName",
					destItem.getUserName());
			addressInfo.put("password",
					destItem.getPassword());
			addressInfo.put("connectionType", destItem
					.getConnectionType().getValue());
			paramMap.put("ncpAddressInfo", addressInfo);

		} else if (item instanceof LdapDestinationSetting) {
			LdapDestinationSetting destItem = (LdapDestinationSetting) item;
			addressInfo.put("ldapName", destItem.getName());
			addressInfo.put("mailAddress",
					destItem.getMailAddress());
			paramMap.put("mailAddressInfo", addressInfo);

		} else if (kind == DestinationKind.FOLDER) {
			paramMap.put("smbAddressInfo", addressInfo);
		} else {
			paramMap.put("mailAddressInfo", addressInfo);
		}

		return paramMap;
	}

	/**
	 * mode setting
	 * 
	 * @param mode
	 */
	public void setProgramSettingForDestinations(String mode) {
		mProgramSettingForDestinations = mode;
	}

	public String getProgramSettingForDestinations() {
		return mProgramSettingForDestinations;
	}

	/**
	 * Returns the live map, so flags read after updateSettingData show that load's results until
	 * the next load resets them.
	 */
	public Map<MessageId, Boolean> getCallProgramErrorMessage() {
		return mCallProgramErrorMessage;
	}


	/**
	 * exist mail type
	 *
	 * @return true if a mail destination is selected
	 */
	public boolean isIncludeMailInSelectedAddress() {
		// True when any address-book mail item, manual mail or LDAP item is listed; a list of
		// folders only gives false.
		boolean isMail = false;
		synchronized (getDestinationLock()) {
			for (DestinationSettingItem item : mDestSetting.getItems()) {
				if (item instanceof AddressbookDestinationSetting) {
					AddressbookDestinationSetting dstItem = (AddressbookDestinationSetting) item;
					if ((dstItem.getDestinationKind() == DestinationKind.MAIL)) {
						isMail = true;
						break;
					}
				} else if ((item instanceof MailAddressManualDestinationSetting)
						|| (item instanceof LdapDestinationSetting)){
					isMail = true;
					break;
				}
			} // for
		}

		return isMail;
	}

    /**
     * Turns an address-book folder entry into a manual SMB, FTP or NCP destination with the given
     * password; an unknown protocol type gives null. usascii is also accepted as ASCII, a missing
     * port becomes 0, and unmatched values leave character code or connection type null.
     */
    public static DestinationSettingItem createScanToFolderAddress(Entry entry, String password) {
        DestinationSettingItem item = null;
        FolderData folder = entry.getFolderData();
        String protocolType = folder.getProtocolType();
        String serverName = folder.getServerName();
        CharacterCode characterCode = null;
        String getCharCode = folder.getJapaneseCharCode();
            if (FtpAddressManualDestinationSetting.CharacterCode.ASCII.getValue().equals(getCharCode)
                    || "usascii".equals(getCharCode)) {
                characterCode = CharacterCode.ASCII;
            } else if (FtpAddressManualDestinationSetting.CharacterCode.EUC.getValue().equals(getCharCode)) {
                characterCode = CharacterCode.EUC;
            } else if (FtpAddressManualDestinationSetting.CharacterCode.SJIS.getValue().equals(getCharCode)) {
                characterCode = CharacterCode.SJIS;
            }
        int port = 0;
        Integer getPort = folder.getPortNumber();
        if (getPort != null) {
            port = getPort;
        }
        String path = folder.getPath();
        ConnectionType connectionType = null;
        if (ConnectionType.BINDERY.getValue().equals(folder.getConnectionType())) {
            connectionType = NcpAddressManualDestinationSetting.ConnectionType.BINDERY;
        } else if (ConnectionType.NDS.getValue().equals(folder.getConnectionType())) {
            connectionType = NcpAddressManualDestinationSetting.ConnectionType.NDS;
        }
        FolderAuthData auth = entry.getFolderAuthData();
        UserCodeData userCode = entry.getUserCodeData();
        String loginUserName = null;
        // The login name comes from the folder auth data when its folder select flag is set,
        // otherwise from the user code data, and only when the auth data carries values; a null
        // result becomes the empty string.
        if (auth.getValues().size() != 0) {
            if (auth.getFolderSelect()) {
                loginUserName = auth.getLoginUserName();
            } else {
                loginUserName= userCode.getLoginUserName();
            }
        }
        if (loginUserName == null) {
            loginUserName = "";
        }
        if (PROTOCOL_TYPE_SMB.equals(protocolType)) {
            // The login-user flag is false, so the derived name and given password serve as the
            // credentials.
            item = createSmbAddressManualDestinationSetting(path, loginUserName, password, false);
        } else if (PROTOCOL_TYPE_FTP.equals(protocolType)) {
            item = createFtpAddressManualDestinationSetting(serverName, path, loginUserName, password, characterCode, port, false);
        } else if (PROTOCOL_TYPE_NCP.equals(protocolType)) {
            item = createNcpAddressManualDestinationSetting(path, loginUserName, password, connectionType);
        }
        return item;
    }

    private void initCallProgramErrorMessage() {
        // Puts all four flags back to false; their keys keep the order of first insertion.
        mCallProgramErrorMessage
        .put(MessageId.MSG_SCN_CALL_PROGRAM_CANNT_ADD_SOME_DEST, false);
        mCallProgramErrorMessage
        .put(MessageId.MSG_SCN_PROGRAM_CANNT_ADD_PROTECTED_FOLDER, false);
        mCallProgramErrorMessage
        .put(MessageId.MSG_SCN_PROGRAM_CANNT_ADD_UNACCESSED_DEST, false);
        mCallProgramErrorMessage
        .put(MessageId.MSG_SCN_PROGRAM_CANNT_ADD_DELETE_DEST, false);
    }


    public static boolean isEditAddress(final DestinationKind destinationKind,
            final ScanConfigurationDataHolder cofngDataHolder,
            final AuthSettingDataHolder authDataHolger, final SmartAppService service) {
        // A running job blocks edits of any kind. Otherwise, for a logged-in user with an entry,
        // an automatic destination setting that is ON blocks that kind; any kind but mail, null
        // included, uses the folder setting. A null service skips the job test, but authDataHolger
        // is always dereferenced.
        boolean ret = true;

        if ((service != null) && (JobsState.RUNNING == service.getJobs().getJobsState())) {
            ret = false;

        } else if (authDataHolger.isLoginState() && (authDataHolger.getLoginUserEntry() != null)) {
            if (destinationKind == DestinationKind.MAIL) {
                if (cofngDataHolder.getAutoMailDestinationSet() == AutoDestinationSet.ON) {
                    ret = false;
                }
            } else {
                if (cofngDataHolder.getAutoFolderDestinationSet() == AutoDestinationSet.ON) {
                    ret = false;
                }
            }
        }

        return ret;

    }

    public boolean isChangeMailToCcBcc(SmartAppActivity act, AddressbookDestinationSetting destination,
            AddressbookDestinationSetting.MailToCcBcc inMailToCcBcc) {
        // Tries the new To/Cc/Bcc on the live destination and checks the whole list with
        // checkDestinationLimit(null); on an error the old value returns and the user gets the
        // limit message or a buzzer, while on success the change stays. Example: with the mail
        // kind current, users A and B as Bcc plus a Bcc group [A,B] count 2; moving the group to
        // To makes 4, above getSupportedMails 3, so Bcc is restored.
        boolean result = true;
        AddressbookDestinationSetting.MailToCcBcc setMailToCcBcc = destination.getMailToCcBcc();
        destination.setMailToCcBcc(inMailToCcBcc);
        int destNum = checkDestinationLimit(null);
        if (destNum != ScanDestinationSettingDataHolder.NO_ERROR) {
            destination.setMailToCcBcc(setMailToCcBcc);
            Message msg = dispCheckDestNumResult(destNum);
            if (msg != null) {
                ParamSet paramSet = new ParamSet();
                paramSet.put("ORIGINAL_MSG", msg.getMessage());
                paramSet.put("ORIGINAL_ADDINFO_KEY", msg.getAdditionalInfo());
                act.sendUIEvent(new UIEvent(act, ScanUIEventId.UIEVENT_ORIGINAL_MESSAGE, paramSet));
            } else {
                Buzzer.play(1);
            }
            result = false;
        }
        return result;
    }

}
