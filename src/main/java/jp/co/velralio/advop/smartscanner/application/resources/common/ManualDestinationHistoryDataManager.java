/*
 * Keeps a most-recent history of manually entered scan destinations in two lists, one for
 * mail-type entries (mail address and LDAP) and one for folder-type entries (SMB, FTP and NCP),
 * each stored as one serialized List behind a content-provider URI. New entries first go into
 * temporary lists on a single write thread, and a save merges them into copies of the live lists
 * before writing them out. A save happens only after loadHistory has read both stored lists. Until
 * then, or when a write fails, the temporary lists are packed into a broadcast alarm that fires 15
 * seconds later and comes back through onReceiveRetry. mDataLock guards the swap of the live lists
 * and mTemporaryDataLock guards work on the temporary lists, while listeners hear about created or
 * deleted history on the main thread.
 */
package jp.co.velralio.advop.smartscanner.application.resources.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.FtpAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.LdapDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.MailAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.NcpAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.scan.attribute.standard.SmbAddressManualDestinationSetting;

/**
 * Reads and writes run on two separate single-thread executors, so each kind runs in submission
 * order. The read and write helpers are synchronized on this instance, so the two kinds never
 * overlap.
 */
public class ManualDestinationHistoryDataManager {
    public static final String CNAME = "ManualDestinationHistoryDataManager";
    /**
     * Cap used by both addDataList overloads. When a list already holds 10 or more entries, its
     * first (oldest) entry is dropped before the new one is appended, so a 10-entry list stays at
     * 10.
     */
    private static final int HISTORY_MAX_COUNT = 10;
    /**
     * Action of the retry broadcast. Together with the package name and request code 0, it
     * identifies the one PendingIntent that setPendingIntent, removePendingIntent and
     * checkPendingIntentExist all work on.
     */
    static public final String ACTION = "jp.co.velralio.advop.smartscanner.RETRY_MANUAL_DESTINATION_HISTORY_DATA";
    /**
     * Extra and bundle keys written by setPendingIntent and read back by onReceiveRetry.
     */
    static public final String KEY_CLEAR_ALL = "CLEAR_ALL";
    static public final String KEY_MAIL_TEMPORARY = "MAIL_TEMPORARY";
    static public final String KEY_FOLDER_TEMPORARY = "FOLDER_TEMPORARY";
    static public final String KEY_BUNDLE = "BUNDLE";

    /**
     * Each URI holds exactly one serialized List of history entries: the mail list here and the
     * folder list below.
     */
    public static final Uri MAIL_URL = Uri
            .parse("content://jp.co.velralio.advop.personalization.provider/smartscan_manualhistory_mail?user=system&encryption=true");
    public static final Uri FOLDER_URL = Uri
            .parse("content://jp.co.velralio.advop.personalization.provider/smartscan_manualhistory_folder?user=system&encryption=true");

    private Context mContext;
    /**
     * Live lists as last read or last written successfully. saveHistory replaces these references
     * instead of editing them, so a list obtained earlier from the getter keeps its old contents.
     */
    private List<ManualDestinationHistoryData> mMailDataList;
    private List<ManualDestinationHistoryData> mFolderDataList;
    /**
     * Entries added since the last successful write. They are dropped only after their list has
     * been written, so failed saves keep them for the retry alarm.
     */
    private List<ManualDestinationHistoryData> mTemporaryMailDataList;
    private List<ManualDestinationHistoryData> mTemporaryFolderDataList;
    /**
     * Set by notifyHistoryCreated and cleared by notifyHistoryDeleted, on the calling thread
     * rather than when listeners run.
     */
    private boolean mIsHistoryCreated = false;
    /**
     * Becomes true only once both stored lists were read without error. While it is false, every
     * save is deferred to the retry alarm.
     */
    private boolean mHistoryLoadFlag = false;
    /**
     * Set by clearAllData and cleared again by setPendingIntent. While it is set, onReceiveRetry
     * drops incoming retries.
     */
    private boolean mOnSetFactoryFlag = false;
    private List<HistoryStateListener> mHistoryStateListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Checked only by the read retry loop, to stop retrying after onDestroy.
     */
    private boolean mStopThreadFlag = false;
    private Object mDataLock = new Object();
    private Object mTemporaryDataLock = new Object();
    /**
     * Result codes of writeHistoryToHdd. The delays are in milliseconds: 500 between read retries
     * and 15000 before the retry alarm fires.
     */
    private static final int WRITE_SUCCESS = 1;
    private static final int WRITE_FAIL = 2;
    private static final int READ_RETRY_TIME = 500;
    private static final int WRITE_RETRY_TIME = 15000;

    private final ExecutorService mReadExecutorService;
    private final ExecutorService mWriteExecutorService;

    public interface HistoryStateListener {
        void onHistoryCreated();
        void onHistoryDeleted();
    }

    /**
     * Any kind other than MAIL selects the folder list. The live list object itself is returned,
     * so callers see later in-place clears but not the lists swapped in by saveHistory.
     */
    public List<ManualDestinationHistoryData> getManualDestinationHistoryDataList(AddressbookDestinationSetting.DestinationKind destinationKind) {
        synchronized (mDataLock) {
            return destinationKind == AddressbookDestinationSetting.DestinationKind.MAIL ? mMailDataList : mFolderDataList;
        }
    }

    /**
     * Every list starts empty. Nothing is read until loadHistory is called.
     */
    public ManualDestinationHistoryDataManager(Context context) {
        Logger.d(CNAME, "construct:" + CNAME);
        mContext = context;
        mReadExecutorService = Executors.newSingleThreadExecutor();
        mWriteExecutorService = Executors.newSingleThreadExecutor();
        mMailDataList = new ArrayList<ManualDestinationHistoryData>();
        mFolderDataList = new ArrayList<ManualDestinationHistoryData>();
        mTemporaryMailDataList = new ArrayList<ManualDestinationHistoryData>();
        mTemporaryFolderDataList = new ArrayList<ManualDestinationHistoryData>();
        mHistoryStateListener = new ArrayList<HistoryStateListener>();
    }

    /**
     * Takes at most the first mail-type item (mail or LDAP) and the first folder-type item (SMB,
     * FTP or NCP) from the setting. An equal entry already in the temporary list is removed before
     * the new one is appended, so a repeated destination moves to the end with a fresh date
     * instead of appearing twice.
     */
    public void addHistoryData(final DestinationSetting DestSetting) {
        Logger.d(CNAME, "addHistoryData");
        mWriteExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (mTemporaryDataLock) {
                    boolean isMailAdd = false;
                    boolean isFolderAdd = false;
                    for (DestinationSettingItem destItem : DestSetting.getItems()) {
                        // Both slots are filled, so the remaining items could not add anything.
                        if (isMailAdd && isFolderAdd) {
                            break;
                        }
                        if (destItem instanceof MailAddressManualDestinationSetting && !isMailAdd) {
                            MailAddressManualDestinationSetting inputItem = (MailAddressManualDestinationSetting) destItem;
                            // Removing inside the for-each is followed at once by break, so the
                            // iterator is never advanced after the list changed and no
                            // ConcurrentModificationException arises.
                            loop:
                            for (ManualDestinationHistoryData data : mTemporaryMailDataList) {
                                if (data.getDestItem() instanceof MailAddressManualDestinationSetting) {
                                    MailAddressManualDestinationSetting item = (MailAddressManualDestinationSetting) data.getDestItem();
                                    // Mail and LDAP entries are matched against each other by mail
                                    // address only. A manual mail entry therefore replaces an LDAP
                                    // entry with the same address, and the other way round.
                                    if (inputItem.getMailAddress().equals(item.getMailAddress())) {
                                        mTemporaryMailDataList.remove(data);
                                        break loop;
                                    }
                                } else if (data.getDestItem() instanceof LdapDestinationSetting) {
                                    LdapDestinationSetting item = (LdapDestinationSetting) data.getDestItem();
                                    if (inputItem.getMailAddress().equals(item.getMailAddress())) {
                                        mTemporaryMailDataList.remove(data);
                                        break loop;
                                    }
                                }
                            }
                            addDataList(destItem, mTemporaryMailDataList);
                            isMailAdd = true;
                        } else if (destItem instanceof LdapDestinationSetting && !isMailAdd) {
                            LdapDestinationSetting inputItem = (LdapDestinationSetting) destItem;
                            loop:
                            for (ManualDestinationHistoryData data : mTemporaryMailDataList) {
                                if (data.getDestItem() instanceof MailAddressManualDestinationSetting) {
                                    MailAddressManualDestinationSetting item = (MailAddressManualDestinationSetting) data.getDestItem();
                                    if (inputItem.getMailAddress().equals(item.getMailAddress())) {
                                        mTemporaryMailDataList.remove(data);
                                        break loop;
                                    }
                                } else if (data.getDestItem() instanceof LdapDestinationSetting) {
                                    LdapDestinationSetting item = (LdapDestinationSetting) data.getDestItem();
                                    if (inputItem.getMailAddress().equals(item.getMailAddress())) {
                                        mTemporaryMailDataList.remove(data);
                                        break loop;
                                    }
                                }
                            }
                            addDataList(destItem, mTemporaryMailDataList);
                            isMailAdd = true;
                        } else if (destItem instanceof SmbAddressManualDestinationSetting && !isFolderAdd) {
                            SmbAddressManualDestinationSetting inputItem = (SmbAddressManualDestinationSetting) destItem;
                            loop:
                            for (ManualDestinationHistoryData data : mTemporaryFolderDataList) {
                                if (data.getDestItem() instanceof SmbAddressManualDestinationSetting) {
                                    SmbAddressManualDestinationSetting item = (SmbAddressManualDestinationSetting) data.getDestItem();
                                    // An SMB entry counts as the same only if path, user name and
                                    // password all match, and only other SMB entries are compared.
                                    if (inputItem.getPath().equals(item.getPath())
                                            && inputItem.getUserName().equals(item.getUserName())
                                            && inputItem.getPassword().equals(item.getPassword())) {
                                        mTemporaryFolderDataList.remove(data);
                                        break loop;
                                    }
                                }
                            }
                            addDataList(destItem, mTemporaryFolderDataList);
                            isFolderAdd = true;
                        } else if (destItem instanceof FtpAddressManualDestinationSetting && !isFolderAdd) {
                            FtpAddressManualDestinationSetting inputItem = (FtpAddressManualDestinationSetting) destItem;
                            loop:
                            for (ManualDestinationHistoryData data : mTemporaryFolderDataList) {
                                if (data.getDestItem() instanceof FtpAddressManualDestinationSetting) {
                                    FtpAddressManualDestinationSetting item = (FtpAddressManualDestinationSetting) data.getDestItem();
                                    // FTP entries must also agree on server name, character code
                                    // and port.
                                    if (inputItem.getServerName().equals(item.getServerName())
                                            && inputItem.getPath().equals(item.getPath())
                                            && inputItem.getUserName().equals(item.getUserName())
                                            && inputItem.getPassword().equals(item.getPassword())
                                            && inputItem.getCharacterCode() == item.getCharacterCode()
                                            && inputItem.getPort() == item.getPort()) {
                                        mTemporaryFolderDataList.remove(data);
                                        break loop;
                                    }
                                }
                            }
                            addDataList(destItem, mTemporaryFolderDataList);
                            isFolderAdd = true;
                        } else if (destItem instanceof NcpAddressManualDestinationSetting && !isFolderAdd) {
                            NcpAddressManualDestinationSetting inputItem = (NcpAddressManualDestinationSetting) destItem;
                            loop:
                            for (ManualDestinationHistoryData data : mTemporaryFolderDataList) {
                                if (data.getDestItem() instanceof NcpAddressManualDestinationSetting) {
                                    NcpAddressManualDestinationSetting item = (NcpAddressManualDestinationSetting) data.getDestItem();
                                    // NCP entries must also agree on connection type.
                                    if (inputItem.getPath().equals(item.getPath())
                                            && inputItem.getUserName().equals(item.getUserName())
                                            && inputItem.getPassword().equals(item.getPassword())
                                            && inputItem.getConnectionType() == item.getConnectionType()) {
                                        mTemporaryFolderDataList.remove(data);
                                        break loop;
                                    }
                                }
                            }
                            addDataList(destItem, mTemporaryFolderDataList);
                            isFolderAdd = true;
                        }
                    }
                    // With a retry alarm already pending, the new entry simply stays in the
                    // temporary list. When the alarm fires, onReceiveRetry merges the current
                    // temporary lists in, so the entry is not lost.
                    boolean isPendingIntentExist = checkPendingIntentExist(mContext);
                    if(isPendingIntentExist){
                        return;
                    }
                    // Before the stored lists are loaded, a save would overwrite them with partial
                    // data, so a retry alarm without clear-all is scheduled instead.
                    if (!mHistoryLoadFlag){
                        setPendingIntent(mContext,false);
                        return;
                    }
                }
                // Runs on the write thread after the temporary lock has been released.
                saveHistory(mContext, false);
            }
        });
    }

    /**
     * Merges each temporary entry, in order, into the given target list using the same match rules
     * as addHistoryData, and keeps each entry's original date. Only mailList and folderList
     * change. For example, mail [a,b] joined with temporary [b,c] becomes [a] after b is removed,
     * then [a,b], then [a,b,c]. Temporary entries of any other type are skipped.
     */
    public void joinHistoryData(List<ManualDestinationHistoryData> mailList,
            List<ManualDestinationHistoryData> temporaryMailList,
            List<ManualDestinationHistoryData> folderList,
            List<ManualDestinationHistoryData> temporaryFolderList) {
        Logger.d(CNAME, "joinHistoryData");
        for (ManualDestinationHistoryData historyData : temporaryMailList) {
            if (historyData.getDestItem() instanceof MailAddressManualDestinationSetting) {
                MailAddressManualDestinationSetting inputItem = (MailAddressManualDestinationSetting) historyData
                        .getDestItem();
                loop:
                for (ManualDestinationHistoryData data : mailList) {
                    if (data.getDestItem() instanceof MailAddressManualDestinationSetting) {
                        MailAddressManualDestinationSetting item = (MailAddressManualDestinationSetting) data
                                .getDestItem();
                        if (inputItem.getMailAddress().equals(item.getMailAddress())) {
                            mailList.remove(data);
                            break loop;
                        }
                    } else if (data.getDestItem() instanceof LdapDestinationSetting) {
                        LdapDestinationSetting item = (LdapDestinationSetting) data
                                .getDestItem();
                        if (inputItem.getMailAddress().equals(item.getMailAddress())) {
                            mailList.remove(data);
                            break loop;
                        }
                    }
                }
                addDataList(historyData, mailList);
            } else if (historyData.getDestItem() instanceof LdapDestinationSetting) {
                LdapDestinationSetting inputItem = (LdapDestinationSetting) historyData
                        .getDestItem();
                loop:
                for (ManualDestinationHistoryData data : mailList) {
                    if (data.getDestItem() instanceof MailAddressManualDestinationSetting) {
                        MailAddressManualDestinationSetting item = (MailAddressManualDestinationSetting) data
                                .getDestItem();
                        if (inputItem.getMailAddress().equals(item.getMailAddress())) {
                            mailList.remove(data);
                            break loop;
                        }
                    } else if (data.getDestItem() instanceof LdapDestinationSetting) {
                        LdapDestinationSetting item = (LdapDestinationSetting) data
                                .getDestItem();
                        if (inputItem.getMailAddress().equals(item.getMailAddress())) {
                            mailList.remove(data);
                            break loop;
                        }
                    }
                }
                addDataList(historyData, mailList);
            }
        }
        for (ManualDestinationHistoryData historyData : temporaryFolderList) {
            if (historyData.getDestItem() instanceof SmbAddressManualDestinationSetting) {
                SmbAddressManualDestinationSetting inputItem = (SmbAddressManualDestinationSetting) historyData
                        .getDestItem();
                loop:
                for (ManualDestinationHistoryData data : folderList) {
                    if (data.getDestItem() instanceof SmbAddressManualDestinationSetting) {
                        SmbAddressManualDestinationSetting item = (SmbAddressManualDestinationSetting) data
                                .getDestItem();
                        if (inputItem.getPath().equals(item.getPath())
                                && inputItem.getUserName().equals(item.getUserName())
                                && inputItem.getPassword().equals(item.getPassword())) {
                            folderList.remove(data);
                            break loop;
                        }
                    }
                }
                addDataList(historyData, folderList);
            } else if (historyData.getDestItem() instanceof FtpAddressManualDestinationSetting) {
                FtpAddressManualDestinationSetting inputItem = (FtpAddressManualDestinationSetting) historyData
                        .getDestItem();
                loop:
                for (ManualDestinationHistoryData data : folderList) {
                    if (data.getDestItem() instanceof FtpAddressManualDestinationSetting) {
                        FtpAddressManualDestinationSetting item = (FtpAddressManualDestinationSetting) data
                                .getDestItem();
                        if (inputItem.getServerName().equals(item.getServerName())
                                && inputItem.getPath().equals(item.getPath())
                                && inputItem.getUserName().equals(item.getUserName())
                                && inputItem.getPassword().equals(item.getPassword())
                                && inputItem.getCharacterCode() == item.getCharacterCode()
                                && inputItem.getPort() == item.getPort()) {
                            folderList.remove(data);
                            break loop;
                        }
                    }
                }
                addDataList(historyData, folderList);
            } else if (historyData.getDestItem() instanceof NcpAddressManualDestinationSetting) {
                NcpAddressManualDestinationSetting inputItem = (NcpAddressManualDestinationSetting) historyData
                        .getDestItem();
                loop:
                for (ManualDestinationHistoryData data : folderList) {
                    if (data.getDestItem() instanceof NcpAddressManualDestinationSetting) {
                        NcpAddressManualDestinationSetting item = (NcpAddressManualDestinationSetting) data
                                .getDestItem();
                        if (inputItem.getPath().equals(item.getPath())
                                && inputItem.getUserName().equals(item.getUserName())
                                && inputItem.getPassword().equals(item.getPassword())
                                && inputItem.getConnectionType() == item.getConnectionType()) {
                            folderList.remove(data);
                            break loop;
                        }
                    }
                }
                addDataList(historyData, folderList);
            }
        }
    }

    /**
     * Wraps a newly added destination with the current time as its date.
     */
    private void addDataList(DestinationSettingItem item,
            List<ManualDestinationHistoryData> dataList) {
        // Example: a list of 10 loses index 0 and drops to 9, and the append brings it back to 10.
        if (HISTORY_MAX_COUNT <= dataList.size()) {
            dataList.remove(0);
        }
        dataList.add(new ManualDestinationHistoryData(new Date(), item));
    }

    /**
     * Used when merging, so the entry keeps the date it got when first added.
     */
    private void addDataList(ManualDestinationHistoryData item,
            List<ManualDestinationHistoryData> dataList) {
        if (HISTORY_MAX_COUNT <= dataList.size()) {
            dataList.remove(0);
        }
        dataList.add(item);
    }

    /**
     * Returns at once without a context or once a load has already succeeded. A failed load leaves
     * the flag false, so calling this again retries the read.
     */
    public void loadHistory() {
        Logger.d(CNAME, "loadHist");
        if (mContext == null) {
            return;
        }
        if (mHistoryLoadFlag) {
            return;
        }
        mReadExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // Both fields are assigned even when a read fails, because a failed read yields an
                // empty or null list that is replaced below.
                ReadHistoryFromHddResult mailResult = readHistoryFromHdd(mContext, MAIL_URL);
                mMailDataList = mailResult.list;
                // A null result means the read ended in an unexpected exception, or the stored
                // object was null.
                if (mMailDataList == null) {
                    mMailDataList = new ArrayList<ManualDestinationHistoryData>();
                }
                ReadHistoryFromHddResult folderResult = readHistoryFromHdd(mContext, FOLDER_URL);
                mFolderDataList = folderResult.list;
                if (mFolderDataList == null) {
                    mFolderDataList = new ArrayList<ManualDestinationHistoryData>();
                }
                //If Data load failed, don't notify listener.
                if (mailResult.result && folderResult.result) {
                    // Holding the temporary lock keeps addHistoryData from adding entries between
                    // this check and the notify.
                    synchronized (mTemporaryDataLock) {
                        boolean isPendingIntentExist = checkPendingIntentExist(mContext);
                        // While entries are still waiting for a save, the creation notice is left
                        // to the later successful saveHistory.
                        if (isPendingIntentExist
                                || (mTemporaryMailDataList != null && 0 < mTemporaryMailDataList
                                        .size())
                                || (mTemporaryFolderDataList != null && 0 < mTemporaryFolderDataList
                                        .size())) {
                            Logger.d(CNAME, "loadHistory():Temporary is not EMPTY!");
                        } else {
                            notifyHistoryCreated();
                        }
                    }
                    // From here on, addHistoryData and onReceiveRetry save directly instead of
                    // scheduling the alarm.
                    mHistoryLoadFlag = true;
                }
            }
        });
    }

    /**
     * Builds fresh lists (copies of the live ones, or empty ones for ClearAll), joins the
     * temporary entries in, and writes each list. Only the lists written successfully are swapped
     * in, and only their temporary entries are cleared. With ClearAll, entries added after the
     * clear still survive, because the temporary lists are joined into the empty lists.
     */
    public void saveHistory(final Context context, final boolean ClearAll) {
        Logger.d(CNAME, "saveHistory()");
        List<ManualDestinationHistoryData> mailList;
        List<ManualDestinationHistoryData> folderList;
        if (ClearAll) {
            Logger.d(CNAME, "saveHistory():clearAll");
            mailList = new ArrayList<ManualDestinationHistoryData>();
            folderList = new ArrayList<ManualDestinationHistoryData>();
        } else {
            // Working on copies leaves the live lists unchanged if a write fails.
            mailList = new ArrayList<ManualDestinationHistoryData>(mMailDataList);
            folderList = new ArrayList<ManualDestinationHistoryData>(mFolderDataList);
        }
        joinHistoryData(mailList, mTemporaryMailDataList, folderList, mTemporaryFolderDataList);
        int mailResult = writeHistoryToHdd(context, MAIL_URL, mailList);
        int folderResult = writeHistoryToHdd(context, FOLDER_URL, folderList);
        // Swaps under mDataLock so getManualDestinationHistoryDataList never returns a list that
        // is halfway through being replaced.
        synchronized (mDataLock) {
            if (mailResult == WRITE_SUCCESS) {
                Logger.d(CNAME, "saveHistory(): mail success");
                this.mMailDataList = mailList;
                clearTemporaryMailDataList();
            }
            if (folderResult == WRITE_SUCCESS) {
                Logger.d(CNAME, "saveHistory(): folder success");
                this.mFolderDataList = folderList;
                clearTemporaryFolderDataList();
            }
        }
        // A partial success still schedules a retry. If mail was written but the folder write
        // failed, the mail temporary list is already empty, so the alarm carries only folder
        // entries. ClearAll is passed on so that a clear is repeated on retry.
        if (mailResult == WRITE_SUCCESS && folderResult == WRITE_SUCCESS) {
            notifyHistoryCreated();
        } else {
            Logger.d(CNAME, "saveHistory(): fail");
            setPendingIntent(context, ClearAll);
        }
    }

    /**
     * Resets the factory flag so the alarm scheduled here is processed when it fires. The
     * temporary lists go into the bundle and the clear-all choice into an extra.
     */
    public void setPendingIntent(Context context, boolean clearAll) {
        Logger.d(CNAME, "setPendingIntent clearAll:"+clearAll);
        mOnSetFactoryFlag = false;
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(KEY_CLEAR_ALL, clearAll);
        Bundle bundle = new Bundle();
        if (mTemporaryMailDataList != null) {
            bundle.putSerializable(KEY_MAIL_TEMPORARY, (Serializable) mTemporaryMailDataList);
        }
        if (mTemporaryFolderDataList != null) {
            bundle.putSerializable(KEY_FOLDER_TEMPORARY, (Serializable) mTemporaryFolderDataList);
        }
        intent.putExtra(KEY_BUNDLE, bundle);
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and replaces its extras.
        // Setting an alarm with the same PendingIntent replaces any alarm already set with it, so
        // at most one retry is pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        // Example: with an elapsed realtime of 100000 ms, the alarm is due at 115000 ms.
        // ELAPSED_REALTIME alarms do not wake the device.
        long time = SystemClock.elapsedRealtime() + WRITE_RETRY_TIME;
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, time, pendingIntent);
    }

    /**
     * Cancels both the alarm and the PendingIntent itself. A delivered alarm does not cancel its
     * PendingIntent, so without this checkPendingIntentExist would keep returning true and
     * addHistoryData would never save.
     */
    public void removePendingIntent(Context context) {
        Logger.d(CNAME, "removePendingIntent");
        // The Intent has to match the one used in setPendingIntent, action, package and request
        // code, for the alarm and the PendingIntent to be found. Extras do not take part in that match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION).setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * FLAG_NO_CREATE makes getBroadcast return null instead of creating a PendingIntent when no
     * matching one exists. Extras play no part in the match.
     */
    public boolean checkPendingIntentExist(Context context) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION).setPackage(context.getPackageName()),
                PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent == null) {
            Logger.d(CNAME, "checkPendingIntentExist:false");
            return false;
        } else {
            Logger.d(CNAME, "checkPendingIntentExist:true");
            return true;
        }
    }

    /**
     * Outcomes: a successful read returns the stored list with completed set to true. A missing
     * file or an incompatible stored class gives an empty list, also with completed true.
     * IllegalStateException sleeps 500 ms and retries until the read works or mStopThreadFlag is
     * set. Any other exception gives a null list with completed false and no retry.
     */
    private synchronized ReadHistoryFromHddResult readHistoryFromHdd(Context context, Uri uri) {

        List<ManualDestinationHistoryData> ret = null;
        ObjectInputStream in = null;
        boolean completedFlag = false;
        Logger.d(CNAME, "read");
        long timeStart = System.currentTimeMillis();

        while (true) {
            Logger.d(CNAME, "try reading");
            boolean needRetry = false;
            try {
                in = new ObjectInputStream(
                        context.getContentResolver().openInputStream(uri));
                try {
                    // Unchecked cast, because the stream only gives back an Object.
                    ret = (List<ManualDestinationHistoryData>) in.readObject();
                } catch (InvalidClassException invalidClass) {
                    invalidClass.printStackTrace();
                    ret = new ArrayList<ManualDestinationHistoryData>();
                }
                // The closing of this stream happens in the finally block on every path.
                completedFlag = true;
            } catch (FileNotFoundException e) {
                ret = new ArrayList<ManualDestinationHistoryData>();
                completedFlag = true;
            } catch (IllegalStateException e) {
                needRetry = true;
                try {
                    Thread.sleep(READ_RETRY_TIME);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException IOex) {
                        IOex.printStackTrace();
                    }
                }
            }
            // The stop flag is checked only between attempts, so an attempt already running
            // finishes first.
            if (needRetry && !mStopThreadFlag) {
                continue;
            } else {
                break;
            }
        }

        Logger.i(CNAME, "readFile finished. time:"
                + (System.currentTimeMillis() - timeStart) + "msec");

        return new ReadHistoryFromHddResult(completedFlag, ret);
    }

    /**
     * Any exception during open or write gives WRITE_FAIL. Nothing is retried here; saveHistory
     * turns a failure into a retry alarm.
     */
    private synchronized int writeHistoryToHdd(Context context, Uri uri,
            List<ManualDestinationHistoryData> data) {
        int ret;
        ObjectOutputStream out = null;
        Logger.d(CNAME, "writeHistory");
        long timeStart = System.currentTimeMillis();
        try {
            out = new ObjectOutputStream(context.getContentResolver().openOutputStream(uri));
            out.writeObject(data);
            ret = WRITE_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            ret = WRITE_FAIL;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            }
        }

        Logger.i(CNAME, "writeFile finished. time:"
                + (System.currentTimeMillis() - timeStart) + "msec");
        return ret;
    }

    /**
     * Empties the live lists in memory only, without taking mDataLock and without writing
     * anything.
     */
    public void clearHistoryDataList() {
        mFolderDataList.clear();
        mMailDataList.clear();
    }

    /**
     * Both clear methods work in place, without locking, so callers hold mTemporaryDataLock where
     * it matters.
     */
    public void clearTemporaryMailDataList() {
        mTemporaryMailDataList.clear();
    }

    public void clearTemporaryFolderDataList() {
        mTemporaryFolderDataList.clear();
    }

    public boolean isHistoryCreated() {
        return mIsHistoryCreated;
    }

    /**
     * The listener list is guarded by its own monitor, so adding or removing never overlaps a
     * notify loop. Duplicates are kept, and null entries are skipped when notifying.
     */
    public void setHistoryStateListener(HistoryStateListener historyStateListener) {
        synchronized (mHistoryStateListener) {
            mHistoryStateListener.add(historyStateListener);
        }
    }

    public void removeHistoryStateListener(HistoryStateListener historyStateListener) {
        synchronized (mHistoryStateListener) {
            mHistoryStateListener.remove(historyStateListener);
        }
    }

    /**
     * The flag changes right away on the calling thread, while the callbacks run later on the main
     * looper.
     */
    public void notifyHistoryCreated() {
        mIsHistoryCreated = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mHistoryStateListener) {
                    for (HistoryStateListener historyStateListener : mHistoryStateListener) {
                        if (historyStateListener != null) {
                            historyStateListener.onHistoryCreated();
                        }
                    }
                }
            }
        });
    }

    /**
     * Same pattern as notifyHistoryCreated, for deletion.
     */
    public void notifyHistoryDeleted() {
        mIsHistoryCreated = false;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mHistoryStateListener) {
                    for (HistoryStateListener historyLoadedListener : mHistoryStateListener) {
                        if (historyLoadedListener != null)
                            historyLoadedListener.onHistoryDeleted();
                    }
                }
            }
        });
    }

    /**
     * Only ends the read retry loop; tasks already queued on either executor still run.
     */
    public void onDestroy() {
        mStopThreadFlag = true;
    }

    /**
     * Drops the retry while a factory clear is waiting. Otherwise it merges the lists carried by
     * the alarm with the entries added since, removes the alarm, and then either reschedules it or
     * saves.
     */
    public void onReceiveRetry(final Intent intent) {
        if (mOnSetFactoryFlag) {
            Logger.d(CNAME, "onReceiveRetry:OnSetFactoryFlag");
            return;
        }
        mWriteExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (mTemporaryDataLock) {
                    boolean clearAll = intent
                            .getBooleanExtra(KEY_CLEAR_ALL, false);
                    Bundle b = intent.getBundleExtra(KEY_BUNDLE);
                    if(b == null){
                        Logger.d(CNAME, "Bundle null");
                        b = new Bundle();
                    }
                    // Unchecked casts of the serialized lists. Missing lists become empty lists
                    // below.
                    List<ManualDestinationHistoryData> pendingTemporaryMailList = (List<ManualDestinationHistoryData>) b.getSerializable(KEY_MAIL_TEMPORARY);
                    List<ManualDestinationHistoryData> pendingTemporaryFolderList = (List<ManualDestinationHistoryData>) b.getSerializable(KEY_FOLDER_TEMPORARY);
                    if(pendingTemporaryMailList == null){
                        Logger.d(CNAME, "pendingTemporaryMailList null");
                        pendingTemporaryMailList = new ArrayList<ManualDestinationHistoryData>();
                    }
                    if(pendingTemporaryFolderList == null){
                        Logger.d(CNAME, "pendingTemporaryFolderList null");
                        pendingTemporaryFolderList = new ArrayList<ManualDestinationHistoryData>();
                    }
                    if(mTemporaryMailDataList == null){
                        Logger.d(CNAME, "TemporaryMailDataList null");
                        mTemporaryMailDataList = new ArrayList<ManualDestinationHistoryData>();
                    }
                    if(mTemporaryFolderDataList == null){
                        Logger.d(CNAME, "TemporaryFolderDataList null");
                        mTemporaryFolderDataList = new ArrayList<ManualDestinationHistoryData>();
                    }
                    // The carried lists act as the base and the current temporary entries are
                    // joined after them, so newer entries end up last. Example: carried [a,b]
                    // joined with current [b] gives [a,b], where b is the newer entry.
                    joinHistoryData(pendingTemporaryMailList, mTemporaryMailDataList,
                            pendingTemporaryFolderList, mTemporaryFolderDataList);

                    // The merged lists become the new temporary lists, so a later save or alarm
                    // carries both old and new entries.
                    ManualDestinationHistoryDataManager.this.mTemporaryMailDataList = pendingTemporaryMailList;
                    ManualDestinationHistoryDataManager.this.mTemporaryFolderDataList = pendingTemporaryFolderList;

                    // Removing first means checkPendingIntentExist is false after a save, so
                    // addHistoryData can save directly again.
                    if (!mHistoryLoadFlag){
                        removePendingIntent(mContext);
                        setPendingIntent(mContext,clearAll);
                        return;
                    }else{
                        removePendingIntent(mContext);
                        saveHistory(mContext, clearAll);
                    }
                }
            }
        });
    }

    /**
     * The flag is set at once on the calling thread, so a retry alarm that fires before the queued
     * task runs is dropped instead of restoring old entries.
     */
    public void clearAllData() {
        Logger.d(CNAME, "onsetfactory");
        mOnSetFactoryFlag = true;
        mWriteExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                boolean isPendingIntentExist = checkPendingIntentExist(mContext);
                if (isPendingIntentExist) {
                    // The pending alarm carries old temporary entries, so it is cancelled before
                    // anything else happens.
                    removePendingIntent(mContext);
                }
                notifyHistoryDeleted();
                synchronized (mTemporaryDataLock) {
                    clearTemporaryMailDataList();
                    clearTemporaryFolderDataList();
                }
                // Not loaded yet: setPendingIntent(true) resets the factory flag, and when this
                // alarm fires, onReceiveRetry passes clearAll on to saveHistory, which writes
                // empty lists apart from entries added in the meantime.
                if (!mHistoryLoadFlag){
                    setPendingIntent(mContext, true);
                    return;
                }else{
                    saveHistory(mContext, true);
                }
            }
        });
    }

}
