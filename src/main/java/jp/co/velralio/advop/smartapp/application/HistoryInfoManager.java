package jp.co.velralio.advop.smartapp.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.ssdk.function.common.impl.HistoryInfoException;

/**
 * The manager class of the job history.
 */
public abstract class HistoryInfoManager {

    /**
     * The class with the values of the job type.
     */
    public static class JobType {
        /**
         * {@value}
         */
        public static final String PRINT_JOB = "print_job";
        /**
         * {@value}
         */
        public static final String SEND_JOB = "send_job";
    }

    /**
     * The class with the keys which can be registered to
     * {@link HistoryInfoManager#KEY_INFO_ONETOUCH_JOB_LIST_DSP}.
     */
    public static class OneTouchJobListDisp {
        /**
         * This is entry kind key.
         */
        public static final String KEY_ENTRY_KIND = "entry_kind";

        /**
         * This is destination name key.
         */
        public static final String KEY_DEST_NAME = "dest_name";

        /**
         * This is destination kind key.
         */
        public static final String KEY_DEST_KIND = "dest_kind";

        /**
         * This is destination count key.
         */
        public static final String KEY_DEST_OTHER_CNT = "dest_other_cnt";

        /**
         * This is file format key.
         */
        public static final String KEY_FILE_FORMAT = "file_format";

        /**
         * This is multi page format key.
         */
        public static final String KEY_MULTI_PAGE_FORMAT = "multi_page_format";

        /**
         * This is S/MIME encrypt key.
         */
        public static final String KEY_SMIME_ENCRYPTION = "smime_encryption";

        /**
         * This is color key.
         */
        public static final String KEY_COLOR = "color";
    }

    /**
     * The class with the values of the type for job list display data.
     */
    public static class JobListDisp {
        /**
         * The class with the values of the type for job list item.
         */
        public static class Item {
            /**
             * This is copies key name.
             */
            public static final String COPIES = "item_copies";
            /**
             * This is punch key name.
             */
            public static final String PUNCH = "item_punch";
            /**
             * This is staple key name.
             */
            public static final String STAPLE = "item_staple";
            /**
             * This is duplex key name.
             */
            public static final String DUPLEX = "item_duplex";
            /**
             * This is color key name.
             */
            public static final String COLOR = "item_color";
            /**
             * This is title key name.
             */
            public static final String TITLE = "item_title";
            /**
             * This is destination count key name.
             */
            public static final String ADDR_CNT = "item_addr_cnt";
            /**
             * This is destination list key name.
             */
            public static final String ADDR_LIST = "item_addr_list";
        }
        /**
         * The class with the values of the type for job list icon.
         */
        public static class Icon {
            /**
             * The class with the icon values for destinations.
             */
            public static class Address {
                /**
                 * Use it when corresponding value is Email in the key name.
                 */
                public static String MAIL = "mail";
                /**
                 * Use it when corresponding value is Folder in the key name.
                 */
                public static String FOLDER = "folder";
                /**
                 * Use it when corresponding value is Fax, Smart fax in the key name.
                 */
                public static String FAX = "fax";
                /**
                 * Use it when corresponding value is IP fax in the key name.
                 */
                public static String IPFAX = "ipfax";
            }

            /**
             * The class with the corresponding values when {@link Item#STAPLE} is staple.
             */
            public static class Staple {
                /**
                 * {@value}
                 */
                public static final String NONE = "";
                /**
                 * {@value}
                 */
                public static final String TOP_LEFT = "staple_left1";
                /**
                 * {@value}
                 */
                public static final String DUAL_LEFT = "staple_left2";
                /**
                 * {@value}
                 */
                public static final String BOTTOM_LEFT = "staple_leftb";
                /**
                 * {@value}
                 */
                public static final String TOP_RIGHT = "staple_right1";
                /**
                 * {@value}
                 */
                public static final String DUAL_RIGHT = "staple_right2";
                /**
                 * {@value}
                 */
                public static final String DUAL_TOP = "staple_up2";
                /**
                 * {@value}
                 */
                public static final String TOP_LEFT_SLANT = "staple_lefts";
                /**
                 * {@value}
                 */
                public static final String BOTTOMLEFT_SLANT = "staple_leftbs";
            }

            /**
             * The class with the corresponding values when {@link Item#DUPLEX} is duplex.
             */
            public static class Duplex {
                /**
                 * {@value}
                 */
                public static final String NONE = "duplex_1to1";
                /**
                 * {@value}
                 */
                public static final String DUPLEX_TOP_TO_TOP = "duplex_2tto2t";
                /**
                 * {@value}
                 */
                public static final String DUPLEX_TOP_TO_BOTTOM = "duplex_2bto2b";
                /**
                 * {@value}
                 */
                public static final String TOP_TO_TOP = "duplex_1to2t";
                /**
                 * {@value}
                 */
                public static final String TOP_TO_BOTTOM = "duplex_1to2b";
                /**
                 * {@value}
                 */
                public static final String CHANGE_TOP_TO_TOP = "duplex_2bto2t";
                /**
                 * {@value}
                 */
                public static final String CHANGE_TOP_TO_BOTTOM = "duplex_2tto2b";
            }

            /**
             * The class with the corresponding values when {@link Item#COLOR} is color.
             */
            public static class Color {
                /**
                 * {@value}
                 */
                public static final String MONOCHROME = "color_mono";
                /**
                 * {@value}
                 */
                public static final String AUTO_COLOR = "color_free";
                /**
                 * {@value}
                 */
                public static final String RED_AND_BLACK = "color_2tone";
                /**
                 * {@value}
                 */
                public static final String COLOR = "color_full";
            }

            /**
             * The class with the corresponding values when {@link Item#PUNCH} is punch.
             */
            public static class Punch {
                /**
                 * {@value}
                 */
                public static final String NONE = "";
                /**
                 * {@value}
                 */
                public static final String TOP_TWO = "punch_up2";
                /**
                 * {@value}
                 */
                public static final String TOP_THREE = "punch_up3";
                /**
                 * {@value}
                 */
                public static final String TOP_FOUR = "punch_up4";
                /**
                 * {@value}
                 */
                public static final String LEFT_TWO = "punch_left2";
                /**
                 * {@value}
                 */
                public static final String LEFT_THREE = "punch_left3";
                /**
                 * {@value}
                 */
                public static final String LEFT_FOUR = "punch_left4";
                /**
                 * {@value}
                 */
                public static final String RIGHT_TWO = "punch_right2";
                /**
                 * {@value}
                 */
                public static final String RIGHT_THREE = "punch_right3";
                /**
                 * {@value}
                 */
                public static final String RIGHT_FOUR = "punch_right4";
                /**
                 * {@value}
                 */
                public static final String GBC_TOP = "punch_up9";
                /**
                 * {@value}
                 */
                public static final String GBC_LEFT = "punch_left9";
            }
        }
    }

    /**
     * Use it when specifying a received history ID.
     */
    public static final String HISTORY_INFO_ID ="history_info_id";

    /**
     * Use it when specifying a date time.
     */
    public static final String KEY_DATE ="date";

    public static final String FAVORITE_INFO ="favorite_info";

    public static final String NO ="no";

    /**
     * Use it when specifying a job data.
     */
    public static final String ONE_TOUCH_JOB_LIST_DISP_DATA ="disp_data";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    public static final String KEY_APP_UUID = "APP_UUID";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    public static final String KEY_INFO_JOB_HISTORY_ID = "INFO_JOB_HISTORY_ID";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    public static final String KEY_INFO_ONETOUCH_JOB_HISTORY_ID = "INFO_ONETOUCH_JOB_HISTORY_ID";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    public static final String KEY_INFO_ACTIVITY_NAME = "INFO_ACTIVITY_NAME";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    public static final String KEY_INFO_LOGIN_USRID = "INFO_LOGIN_USRID";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    public static final String KEY_INFO_JOB_START_TIME = "INFO_JOB_START_TIME";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    public static final String KEY_INFO_JOB_TYPE = "INFO_JOB_TYPE";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    public static final String KEY_INFO_JOB_LIST_DSP = "INFO_JOB_LIST_DSP";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    public static final String KEY_INFO_JOB_DATA = "INFO_JOB_DATA";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    public static final String KEY_INFO_FAVORITE = "INFO_FAVORITE";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    public static final String KEY_INFO_ONETOUCH_JOB_LIST_DSP = "INFO_ONETOUCH_JOB_LIST_DSP";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    public static final String KEY_INFO_ONETOUCH_JOB_LIST_DATA = "INFO_ONETOUCH_JOB_LIST_DATA";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    public static final String KEY_INFO_ONETOUCH_JOB_DATA = "INFO_ONETOUCH_JOB_DATA";

    /**
     * The tag of {@link Logger} output messages.
     */
    private static final String TAG = "SS:AP:HstInfMgr";


    /**
     * Application object reference.
     */
    private Application mApplication = null;

    /**
     * The counter value to create an instance of {@link HandlerThread}.
     */
    private Integer mUseCount = Integer.valueOf(0);

    /**
     *  The request item is manage the map which consists of
     * {@link CountDownLatch} synchronization tool is
     * made associating with action.
     */
    private Map<String, CountDownLatch> mRequest;

    /**
     *  The response item is manage the map which consists of
     * {@link Bundle} that is received from server application is
     * made associating with action.
     */
    private Map<String, Bundle> mResponse;

    /**
     * The instance of {@link HandlerThread}.
     */
    private HandlerThread mHandlerThread;

    /**
     * The synchronization token to specify an instance of
     * {@link HandlerThread}.
     */
    private final Object mUseCountLock = new Object();

    /**
     * The lock object to manage response data of this class.
     */
    private final Object mResponseLock = new Object();

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    private static final String PACKAGE_HISTORYINFOSERVICE = "jp.co.velralio.advop.jobhistoryinfoservice";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    private static final String PACKAGE_ONETOUCHJOBINFOSERVICE = "jp.co.velralio.advop.onetouchjob";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    private static final String ACTION_SAVE_HISTORY_INFO = "jp.co.velralio.advop.jobhistoryinfoservice.SAVE_HISTORY_INFO";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    private static final String ACTION_RES_SAVE_HISTORY_INFO = "jp.co.velralio.advop.jobhistoryinfoservice.RES_SAVE_HISTORY_INFO";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    private static final String ACTION_LOAD_HISTORY_INFO = "jp.co.velralio.advop.jobhistoryinfoservice.LOAD_HISTORY_INFO";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    private static final String ACTION_RES_LOAD_HISTORY_INFO = "jp.co.velralio.advop.jobhistoryinfoservice.RES_LOAD_HISTORY_INFO";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    private static final String ACTION_UPDATE_FAVORITE_INFO = "jp.co.velralio.advop.onetouchjob.UPDATE_FAVORITE_INFO";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    private static final String ACTION_RES_UPDATE_FAVORITE_INFO = "jp.co.velralio.advop.onetouchjob.RES_UPDATE_FAVORITE_INFO";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    private static final String ACTION_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO_APP = "jp.co.velralio.advop.onetouchjob.LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO_APP";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    private static final String ACTION_RES_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO = "jp.co.velralio.advop.onetouchjob.RES_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    private static final String ACTION_LOAD_HISTORY_ONETOUCH_JOB_INFO = "jp.co.velralio.advop.onetouchjob.LOAD_HISTORY_ONETOUCH_JOB_INFO";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    private static final String ACTION_RES_LOAD_HISTORY_ONETOUCH_JOB_INFO = "jp.co.velralio.advop.onetouchjob.RES_LOAD_HISTORY_ONETOUCH_JOB_INFO";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    private static final String ACTION_SAVE_ONETOUCHJOB_INFO = "jp.co.velralio.advop.onetouchjob.SAVE_HISTORY_INFO";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    private static final String ACTION_RES_SAVE_ONETOUCHJOB_INFO = "jp.co.velralio.advop.onetouchjob.RES_SAVE_HISTORY_INFO";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    private static final String KEY_REQUESTING_PACKAGE = "REQUESTING_PACKAGE";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    private static final String RECEIVER_PERMISSION = "jp.co.velralio.advop.jobhistoryinfoservice.SERVICE";

    /**
     * The permission the one-touch job history service holds when it answers.
     */
    private static final String ONETOUCHJOB_RECEIVER_PERMISSION = "jp.co.velralio.advop.onetouchjob.SERVICE";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    public static final String ACTION_ALL_WAIT_CLEAR = "ALL_WAIT_CLEAR";

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    private final Set<String> RESULT_ACTION = new HashSet<String>() {{
        add(ACTION_SAVE_HISTORY_INFO);
        add(ACTION_LOAD_HISTORY_INFO);
        add(ACTION_UPDATE_FAVORITE_INFO);
        add(ACTION_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO_APP);
        add(ACTION_LOAD_HISTORY_ONETOUCH_JOB_INFO);
        add(ACTION_SAVE_ONETOUCHJOB_INFO);
    }};

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    private final Set<String> NOTIFY_ACTION = new HashSet<String>() {{
        add(ACTION_RES_SAVE_HISTORY_INFO);
        add(ACTION_RES_LOAD_HISTORY_INFO);
        add(ACTION_RES_UPDATE_FAVORITE_INFO);
        add(ACTION_RES_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO);
        add(ACTION_RES_LOAD_HISTORY_ONETOUCH_JOB_INFO);
        add(ACTION_RES_SAVE_ONETOUCHJOB_INFO);
    }};

    /**
     * To use it when it communicates with the application
     * <code>SmartApp</code>.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String key = null;
            Bundle data = null;
            Logger.i(TAG, "onReceive :" + action);
            if (NOTIFY_ACTION.contains(action)) {
                key = action;
                data = intent.getExtras();
            } else if (RESULT_ACTION.contains(action)) {
                key = action;
                data = new Bundle();
                data.putInt("RESULT", getResultCode());
            } else if (ACTION_ALL_WAIT_CLEAR.equals(action)){
                for(String cmp: new HashSet<String>(mRequest.keySet())){
                    CountDownLatch obj = mRequest.remove(cmp);
                    if (obj != null) {
                        obj.countDown();
                    }
                }
            }
            if (key != null) {
                synchronized (mResponseLock) {
                    mResponse.put(key, data);
                }
                CountDownLatch obj = mRequest.remove(key);
                if (obj != null) {
                    obj.countDown();
                }
            }
        }
    };

    /**
     *  The constructor of this.
     *
     * @param application
     *            The application instance.
     */
    public HistoryInfoManager(Application application) {
        mApplication = application;
    }

    /**
     * Gets an application instance of this class.
     *
     * @return The application instance.
     */
    public Application getApplication() {
        return mApplication;
    }

    /**
     * Prepare for initialization (it's able to call it multiple times, but not
     * distributed yet). <br>
     * This method has a map and a {@link Handler} to initialize the
     * <code>BroadcastReceiver</code>. If multiple calls are the case,
     * calls {@link #close()} the number of times the call back up.
     *
     * @throws HistoryInfoException
     *             In case of an error.
     *
     * @see #close()
     */
    public void open() throws HistoryInfoException{
        boolean init = false;
        synchronized (mUseCountLock) {
            if (mUseCount.intValue() == 0) {
                init = true;
            }
            mUseCount++;
        }
        if (init) {
            Log.i(TAG, "open");
            mRequest = Collections.synchronizedMap(new HashMap<String, CountDownLatch>());
            mResponse = Collections.synchronizedMap(new HashMap<String, Bundle>());
            mHandlerThread = new HandlerThread("HistoryInfoManagerThread");
            mHandlerThread.start();

            Handler handler = new Handler(mHandlerThread.getLooper());

            IntentFilter serviceFilter = new IntentFilter();
            serviceFilter.addAction(ACTION_SAVE_HISTORY_INFO);
            serviceFilter.addAction(ACTION_RES_SAVE_HISTORY_INFO);
            serviceFilter.addAction(ACTION_LOAD_HISTORY_INFO);
            serviceFilter.addAction(ACTION_RES_LOAD_HISTORY_INFO);
            mApplication.registerReceiver(mReceiver, serviceFilter, RECEIVER_PERMISSION, handler);

            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO_APP);
            filter.addAction(ACTION_RES_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO);
            filter.addAction(ACTION_LOAD_HISTORY_ONETOUCH_JOB_INFO);
            filter.addAction(ACTION_RES_LOAD_HISTORY_ONETOUCH_JOB_INFO);
            filter.addAction(ACTION_UPDATE_FAVORITE_INFO);
            filter.addAction(ACTION_RES_UPDATE_FAVORITE_INFO);
            filter.addAction(ACTION_ALL_WAIT_CLEAR);
            filter.addAction(ACTION_SAVE_ONETOUCHJOB_INFO);
            filter.addAction(ACTION_RES_SAVE_ONETOUCHJOB_INFO);
            mApplication.registerReceiver(mReceiver, filter, ONETOUCHJOB_RECEIVER_PERMISSION, handler);
        }
    }

    /**
     * The counter to call the release process is the number of times to create an instance of.
     *
     * @see #open()
     */
    public void close() {
        boolean deinit = false;
        synchronized (mUseCountLock) {
            --mUseCount;
            if (mUseCount.intValue() == 0) {
                deinit = true;
            }
        }
        if (deinit) {
            Log.i(TAG, "close");
            mApplication.unregisterReceiver(mReceiver);
            mHandlerThread.quit();
            mRequest.clear();
            mResponse.clear();
        }
    }

    /**
     * Save the job history.
     *
     * @param params
     *            the parameter to Request
     * @throws HistoryInfoException
     *             If an error occurs.
     * @see HistoryInfoManager
     */
    public void save(Bundle params) throws HistoryInfoException {
        Logger.i(TAG, " save");

        if (params == null ||
                !params.containsKey(KEY_INFO_ACTIVITY_NAME) ||
                !params.containsKey(KEY_INFO_JOB_START_TIME) ||
                !params.containsKey(KEY_INFO_JOB_TYPE) ||
                !params.containsKey(KEY_INFO_JOB_LIST_DSP) ||
                !params.containsKey(KEY_INFO_JOB_DATA)) {
            throw new HistoryInfoException(-99, "parameter error!!");
        }

        Intent intent = new Intent(ACTION_SAVE_HISTORY_INFO);
        intent.setPackage(PACKAGE_HISTORYINFOSERVICE);
        intent.putExtra(KEY_REQUESTING_PACKAGE, mApplication.getPackageName());
        intent.putExtra(KEY_INFO_ACTIVITY_NAME, params.getString(KEY_INFO_ACTIVITY_NAME));
        if (params.containsKey(KEY_INFO_LOGIN_USRID)) {
            intent.putExtra(KEY_INFO_LOGIN_USRID, params.getString(KEY_INFO_LOGIN_USRID));
        }
        intent.putExtra(KEY_INFO_JOB_START_TIME, params.getLong(KEY_INFO_JOB_START_TIME));
        intent.putExtra(KEY_INFO_JOB_TYPE, params.getString(KEY_INFO_JOB_TYPE));
        intent.putExtra(KEY_INFO_JOB_LIST_DSP, params.getString(KEY_INFO_JOB_LIST_DSP));
        intent.putExtra(KEY_INFO_JOB_DATA, params.getString(KEY_INFO_JOB_DATA));

        mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, null, null,
                0, null, null);

        if (params.containsKey(HistoryInfoManager.KEY_INFO_ONETOUCH_JOB_LIST_DSP)) {

            Intent onetouchintent = new Intent(ACTION_SAVE_ONETOUCHJOB_INFO);
            onetouchintent.setPackage(PACKAGE_ONETOUCHJOBINFOSERVICE);

            onetouchintent.putExtra(KEY_REQUESTING_PACKAGE, mApplication.getPackageName());
            onetouchintent.putExtra(KEY_INFO_ACTIVITY_NAME, params.getString(KEY_INFO_ACTIVITY_NAME));
            if (params.containsKey(KEY_INFO_LOGIN_USRID)) {
                onetouchintent.putExtra(KEY_INFO_LOGIN_USRID, params.getString(KEY_INFO_LOGIN_USRID));
            }
            onetouchintent.putExtra(KEY_INFO_JOB_START_TIME, params.getLong(KEY_INFO_JOB_START_TIME));
            onetouchintent.putExtra(KEY_INFO_JOB_TYPE, params.getString(KEY_INFO_JOB_TYPE));
            onetouchintent.putExtra(KEY_INFO_JOB_LIST_DSP, params.getString(KEY_INFO_JOB_LIST_DSP));
            onetouchintent.putExtra(KEY_INFO_JOB_DATA, params.getString(KEY_INFO_JOB_DATA));
            onetouchintent.putExtra(KEY_INFO_ONETOUCH_JOB_LIST_DSP,
                    params.getString(KEY_INFO_ONETOUCH_JOB_LIST_DSP));
            mApplication.sendOrderedBroadcast(onetouchintent, null, null, null,
                    0, null, null);
        }
    }

    /**
     * Gets the history data. This method blocks until the response is received.
     *
     * @param params
     *            The parameter which is necessary to get the history data.
     *
     * @return The history data.
     *
     * @throws HistoryInfoException
     *             If an error occurs.
     */
    public Bundle load(Bundle params) throws HistoryInfoException {
        Log.i(TAG, "getParams");

        if (params == null || !params.containsKey(KEY_INFO_JOB_HISTORY_ID)) {
            throw new HistoryInfoException(-99, "parameter error!!");
        }
        String id = params.getString(KEY_INFO_JOB_HISTORY_ID);
        Log.i(TAG, "HistoryID:"+id);
        Intent intent = new Intent(ACTION_LOAD_HISTORY_INFO);
        intent.setPackage(PACKAGE_HISTORYINFOSERVICE);
        intent.putExtra(KEY_REQUESTING_PACKAGE, mApplication.getPackageName());
        intent.putExtra(KEY_INFO_JOB_HISTORY_ID, id);
        if (params.containsKey(KEY_INFO_LOGIN_USRID)) {
            intent.putExtra(KEY_INFO_LOGIN_USRID, params.getString(KEY_INFO_LOGIN_USRID));
        }
        intent.putExtra(KEY_APP_UUID, params.getString(KEY_APP_UUID));
        Log.d(TAG, intent.toString());
        Log.d(TAG, intent.getExtras().toString());
        mApplication.sendOrderedBroadcast(intent, RECEIVER_PERMISSION, mReceiver,
                new Handler(mHandlerThread.getLooper()), -99, null, null);

        String waitAccept = getWaitObject(ACTION_LOAD_HISTORY_INFO);
        waitForResult(waitAccept);

        try {
            String waitResult = getWaitObject(ACTION_RES_LOAD_HISTORY_INFO);
            Bundle result =  waitForResult(waitResult);
            Bundle data = new Bundle();
            data.putString(HistoryInfoManager.KEY_INFO_JOB_DATA,
                    result.getString(HistoryInfoManager.KEY_INFO_JOB_DATA));
            Log.d(TAG, data.toString());
            return data;
        } catch (HistoryInfoException e) {
            throw e;
        }
    }

    /**
     * Updates the favorite setting of a one-touch job history.
     * This method blocks until the response is received.
     *
     * @param params
     *            The parameter which is necessary to update the favorite setting.
     *
     * @return The one-touch job list data.
     *
     * @throws HistoryInfoException
     *             If an error occurs.
     */
    public Bundle updateFavoliteJobHistory(Bundle params) throws HistoryInfoException {
        Log.i(TAG, "updateFavoliteJobHistory");

        if (params == null
                || !params.containsKey(KEY_INFO_ONETOUCH_JOB_HISTORY_ID)
                || !params.containsKey(KEY_INFO_FAVORITE)
                || !params.containsKey(KEY_APP_UUID)) {
            throw new HistoryInfoException(-99, "parameter error!!");
        }
        String id = params.getString(KEY_INFO_ONETOUCH_JOB_HISTORY_ID);
        Log.i(TAG, "HistoryID:"+id);
        Intent intent = new Intent(ACTION_UPDATE_FAVORITE_INFO);
        intent.setPackage(PACKAGE_ONETOUCHJOBINFOSERVICE);
        intent.putExtra(KEY_REQUESTING_PACKAGE, mApplication.getPackageName());
        intent.putExtra(KEY_INFO_FAVORITE, params.getBoolean(KEY_INFO_FAVORITE));
        intent.putExtra(KEY_APP_UUID, params.getString(KEY_APP_UUID));
        if (params.containsKey(KEY_INFO_LOGIN_USRID)) {
            intent.putExtra(KEY_INFO_LOGIN_USRID, params.getString(KEY_INFO_LOGIN_USRID));
        }
        intent.putExtra(KEY_INFO_ONETOUCH_JOB_HISTORY_ID, id);
        Log.d(TAG, intent.toString());
        Log.d(TAG, intent.getExtras().toString());
        mApplication.sendOrderedBroadcast(intent, null, mReceiver,
                new Handler(mHandlerThread.getLooper()), -99, null, null);

        String waitAccept = getWaitObject(ACTION_UPDATE_FAVORITE_INFO);
        waitForResult(waitAccept);

        try {
            String waitResult = getWaitObject(ACTION_RES_UPDATE_FAVORITE_INFO);
            Bundle result =  waitForResult(waitResult);
            Bundle data = new Bundle();
            data.putString(HistoryInfoManager.KEY_INFO_ONETOUCH_JOB_LIST_DATA,
                    result.getString(HistoryInfoManager.KEY_INFO_ONETOUCH_JOB_LIST_DATA));
            Log.d(TAG, data.toString());
            return data;
        } catch (HistoryInfoException e) {
            throw e;
        }
    }

    /**
     * Gets the one-touch job list data. This method blocks until the response is received.
     *
     * @param params
     *            The parameter which is necessary to get the history data.
     *
     * @return The history data.
     *
     * @throws HistoryInfoException
     *             If an error occurs.
     */
    public Bundle loadHistoryOnetouchJobList(Bundle params) throws HistoryInfoException {
        Log.i(TAG, "loadHistoryOnetouchJobList");

        if (params == null || !params.containsKey(KEY_APP_UUID)) {
            throw new HistoryInfoException(-99, "parameter error!!");
        }
        Intent intent = new Intent(ACTION_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO_APP);
        intent.setPackage(PACKAGE_ONETOUCHJOBINFOSERVICE);
        intent.putExtra(KEY_REQUESTING_PACKAGE, mApplication.getPackageName());
        intent.putExtra(KEY_APP_UUID, params.getString(KEY_APP_UUID));
        if (params.containsKey(KEY_INFO_LOGIN_USRID)) {
            intent.putExtra(KEY_INFO_LOGIN_USRID, params.getString(KEY_INFO_LOGIN_USRID));
        }
        Log.d(TAG, intent.toString());
        Log.d(TAG, intent.getExtras().toString());
        mApplication.sendOrderedBroadcast(intent, null, mReceiver,
                new Handler(mHandlerThread.getLooper()), -99, null, null);
        String waitAccept = getWaitObject(ACTION_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO_APP);
        waitForResult(waitAccept);

        try {
            String waitResult = getWaitObject(ACTION_RES_LOAD_HISTORY_ONETOUCH_JOB_LIST_INFO);
            Bundle result =  waitForResult(waitResult);
            Bundle data = new Bundle();
            data.putString(HistoryInfoManager.KEY_INFO_ONETOUCH_JOB_LIST_DATA,
                    result.getString(HistoryInfoManager.KEY_INFO_ONETOUCH_JOB_LIST_DATA));
            Log.d(TAG, data.toString());
            return data;
        } catch (HistoryInfoException e) {
            throw e;
        }
    }

    /**
     * Gets the one-touch job history data. This method blocks until the response is received.
     *
     * @param params
     *            The parameter which is necessary to get the history data.
     *
     * @return The history data.
     *
     * @throws HistoryInfoException
     *             If an error occurs.
     */
    public Bundle loadHistoryOnetouchJobInfo(Bundle params) throws HistoryInfoException {
        Log.i(TAG, "loadHistoryOnetouchJobInfo");

        if (params == null || !params.containsKey(KEY_INFO_ONETOUCH_JOB_HISTORY_ID)
                || !params.containsKey(KEY_APP_UUID)) {
            throw new HistoryInfoException(-99, "parameter error!!");
        }
        String id = params.getString(KEY_INFO_ONETOUCH_JOB_HISTORY_ID);
        Log.i(TAG, "HistoryID:"+id);
        Intent intent = new Intent(ACTION_LOAD_HISTORY_ONETOUCH_JOB_INFO);
        intent.setPackage(PACKAGE_ONETOUCHJOBINFOSERVICE);
        intent.putExtra(KEY_REQUESTING_PACKAGE, mApplication.getPackageName());
        intent.putExtra(KEY_APP_UUID, params.getString(KEY_APP_UUID));
        if (params.containsKey(KEY_INFO_LOGIN_USRID)) {
            intent.putExtra(KEY_INFO_LOGIN_USRID, params.getString(KEY_INFO_LOGIN_USRID));
        }
        intent.putExtra(KEY_INFO_ONETOUCH_JOB_HISTORY_ID, id);
        Log.d(TAG, intent.toString());
        Log.d(TAG, intent.getExtras().toString());
        mApplication.sendOrderedBroadcast(intent, null, mReceiver,
                new Handler(mHandlerThread.getLooper()), -99, null, null);
        String waitAccept = getWaitObject(ACTION_LOAD_HISTORY_ONETOUCH_JOB_INFO);
        waitForResult(waitAccept);

        try {
            String waitResult = getWaitObject(ACTION_RES_LOAD_HISTORY_ONETOUCH_JOB_INFO);
            Bundle result =  waitForResult(waitResult);
            Bundle data = new Bundle();
            data.putString(HistoryInfoManager.KEY_INFO_ONETOUCH_JOB_DATA,
                    result.getString(HistoryInfoManager.KEY_INFO_ONETOUCH_JOB_DATA));
            Log.d(TAG, data.toString());
            return data;
        } catch (HistoryInfoException e) {
            throw e;
        }
    }

    /**
     * Create icon item.
     *
     * @param text
     *            The text of the item.
     * @param id
     *            The icon ID string of the item.
     * @return The created icon item.
     */
    public Map<String, String> createIconItem(String text, String id) {
        Map<String, String> temp = new HashMap<String, String>();
        if (text != null) temp.put("text", text);
        temp.put("icon", id);
        return temp;
    }


    /**
     * Create value item.
     *
     * @param text
     *            The text of the item.
     * @param value
     *            The value of item.
     * @return The created value item.
     */
    public Map<String, String> createValueItem(String text, String value) {
        Map<String, String> temp = new HashMap<String, String>();
        if (text != null) temp.put("text", text);
        temp.put("value", value);
        return temp;
    }

    /**
     * To communicate with an application <code>SmartApp</code> that extends this class.
     */
    protected abstract void save();

    private String getWaitObject(String action) {
        String key = action;
        CountDownLatch obj = new CountDownLatch(1);
        mRequest.put(key, obj);
        return key;
    }

    private Bundle waitForResult(String waitObj) throws HistoryInfoException {
        Logger.i(TAG, "waitForResult :" + waitObj);
        CountDownLatch obj = null;
        synchronized(mResponseLock) {
            if (!mResponse.containsKey(waitObj)) {
                obj = mRequest.get(waitObj);
            }
        }

        if (obj != null) {
            try {
                obj.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                mRequest.remove(waitObj);
                throw new HistoryInfoException(-99, e.getMessage());
            }
        }
        Bundle result = mResponse.remove(waitObj);
        if (result == null) {
            throw new HistoryInfoException(-99, "internal error.");
        }
        int code = result.getInt("RESULT", -99);
        if (code<0) {
            throw new HistoryInfoException(code, "historyinfoservice returned an error.");
        }
        Log.i(TAG, "Result:"+code);
        return result;
    }

}
