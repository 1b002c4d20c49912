/*
 * Keeps an in-memory mirror of numbered program slots held by a ProgramInfoManager: each slot has
 * a name, an icon hash and a weakly held icon drawable. Storage calls other than close() are
 * queued through the mode-save access runner. open() queues the manager open, a self-rescheduling
 * batch loader that fills slots up to the INFO_ID it reaches, and a preset icon list loader.
 * Register, update and delete refuse slots the loader has not reached yet, then change storage on
 * the queue, then update the mirror and home icons. Outcomes reach the ParentActivity through
 * onProgramInfoManagerResult as an operation id plus a code. Slot numbers are 1-based; array
 * offsets are progno - 1.
 */
package jp.co.velralio.advop.smartapp.ui.program;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velralio.advop.smartapp.application.SmartAppModeSave;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;

public class ProgramManager {
    private static final String TAG = "SS:PR:PrgMgr";
    /**
     * Byte budget for mIconCache, because sizeOf counts each entry by its array length rather than
     * as one item.
     */
    private static final int ICONCACHE_SIZE = 462848;

    /**
     * Callback side of the manager. The int constants are the operation ids passed as the first
     * argument of onProgramInfoManagerResult. A result of 0 means success and failures pass the
     * ProgramInfoException code; REGIST alone also reports 1 when the folder-protection flag was
     * set.
     */
    public interface ParentActivity {
        public static final int OPEN = 1;
        public static final int REGIST = 2;
        public static final int UPDATE = 3;
        public static final int DELETE = 4;
        public static final int GET_PARAMS = 5;
        public static final int GET_PRESETICONLIST = 6;
        public static final int REGIST_HOMEICON = 7;

        void onProgramInfoManagerResult(int id, int result);
        int getDefaultIcon(int no);
        Resources getResources();
        byte[] getPresetIconData(Uri uri);
        void registHomeIcon(int progno, String name, Bitmap icon, long createtime, long updatetime);
        void updateHomeIcon(int progno, String oldname, String name, Bitmap icon, long createtime, long updatetime);
        void deleteHomeIcon(int progno, String name);
        void callProgram(int progno);
    }

    /**
     * Wraps either a ready drawable or a resource id. getIconDataFromProgramInfo reads mIcon
     * directly, so an info built from a resource id gives an empty icon array.
     */
    public static class ProgramInfo {
        private final Integer mIconResId;
        private final Resources mResources;
        private final Drawable mIcon;
        private CharSequence mText;

        public ProgramInfo(CharSequence text, Drawable icon) {
            mText = text;
            mIcon = icon;
            mResources = null;
            mIconResId = null;
        }

        public ProgramInfo(CharSequence text, Resources res, int iconId) {
            mText = text;
            mIcon = null;
            mResources = res;
            mIconResId = iconId;
        }

        public CharSequence getName() {
            return mText;
        }

        /**
         * With both a Resources and an id present, a fresh drawable is loaded from resources on
         * every call; otherwise the stored drawable is returned, which may be null.
         */
        public Drawable getIcon() {
            if ((mResources == null) || (mIconResId == null)) {
                return mIcon;
            } else {
                return mResources.getDrawable(mIconResId);
            }
        }

        protected Integer getIconResId() {
            return mIconResId;
        }
    }

    private final ParentActivity mActivity;
    private final ProgramInfoManager mManager;
    private final SmartAppModeSave mModeSave;

    /**
     * Used only as a prototype: getMessageDigest clones it for each hash, so no two calls share
     * digest state.
     */
    private MessageDigest mMessageDigest;
    private final int mMaxCount;
    /**
     * Highest slot id the batch loader has reached. Operations on a progno above it are refused
     * with code -99.
     */
    private int mCount;
    /**
     * Last slot asked for through getProgramInfo; the loader notifies GET_PARAMS only when a batch
     * moves past a point below this.
     */
    private int mViewCount;

    private String[] mProgramNames;
    private String[] mProgramIconHashs;
    /**
     * Weak references let decoded drawables be collected; their bytes stay recoverable from
     * mIconCache under the matching mProgramIconHashs entry.
     */
    private WeakReference<Drawable>[] mProgramDrawables;
    /**
     * Keyed by hex digest and shared by program and preset icons, so identical images are stored
     * once.
     */
    private LruCache<String, byte[]> mIconCache;
    /**
     * Synchronized because mGetPreseticonList fills it on the access runner while getPresetIcon
     * reads and replaces entries from the caller. The second element holds the icon hash once
     * getPresetIcon has loaded that icon.
     */
    private List<Pair<Uri,String>> mPresetIconList;
    private boolean mIsEnabled = false;

    @SuppressWarnings("unchecked")
    public ProgramManager(SmartAppService service, ParentActivity activity, final ProgramInfoManager manager) {
        mModeSave = service.getModeSave();
        mManager = manager;
        mActivity = activity;

        // Every slot array is sized to this storage limit.
        mMaxCount = mManager.getSaveMaxNum();
        mCount = 0;
        mViewCount = 0;

        mProgramNames = new String[mMaxCount];
        mProgramIconHashs = new String[mMaxCount];
        mProgramDrawables = new WeakReference[mMaxCount];
        mIconCache = new LruCache<String, byte[]>(ICONCACHE_SIZE) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                return value.length;
            }
        };
        // Preset icon list starts empty and is filled later by mGetPreseticonList.
        mPresetIconList = Collections.synchronizedList(new ArrayList<Pair<Uri,String>>());

        try {
            mMessageDigest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public int getMaxCount() {
        return mMaxCount;
    }

    public void open() throws ProgramInfoException {
        // Set before queuing, as the access thread may run mGetParams at once: it keeps
        // rescheduling itself only while the manager stays open. close() clears the flag to stop
        // that chain.
        mIsEnabled = true;
        // Tasks are queued in this order: manager open, parameter loader, preset list. A failed
        // open is reported with OPEN and its code; a successful open sends no report.
        mModeSave.runProgramInfoAccess(new Runnable() {
            @Override
            public void run() {
                try {
                    mManager.open();
                } catch (ProgramInfoException e) {
                    mActivity.onProgramInfoManagerResult(ParentActivity.OPEN, e.getCode());
                }
            }
        });
        mModeSave.runProgramInfoAccess(mGetParams);
        mModeSave.runProgramInfoAccess(mGetPreseticonList);
    }

    /**
     * Clearing the flag stops mGetParams from queuing its next batch. mManager.close() runs on the
     * calling thread, not on the access runner.
     */
    public void close() {
        mIsEnabled = false;
        mManager.close();
    }

    /**
     * Returns null for an empty slot and throws -99 for a slot the loader has not reached.
     * Otherwise it returns the name with the default icon resource when there is no hash, or with
     * the icon rebuilt from the weak reference or the cache. mViewCount is set before the check so
     * the loader can notify later. Example: with mCount 3, progno 5 throws; a batch that raises
     * mCount from 3 to 8 then sees 3 < 5 and reports GET_PARAMS 0.
     */
    public ProgramInfo getProgramInfo(int progno) throws ProgramInfoException {
        ProgramInfo info = null;
        mViewCount = progno;

        if (mViewCount > mCount) {
            throw new ProgramInfoException(-99, "now reading...");
        }
        int offset = progno - 1;
        if ( !TextUtils.isEmpty(mProgramNames[offset]) ) {
            if (mProgramIconHashs[offset] == null) {
                info = new ProgramInfo(mProgramNames[offset], mActivity.getResources(), mActivity.getDefaultIcon(progno));
            } else {
                Drawable draw = (mProgramDrawables[offset] == null) ? null : mProgramDrawables[offset].get();
                if (draw == null) {
                    // The weak drawable was collected, so the icon is rebuilt from cached bytes
                    // without touching storage.
                    byte[] bytes = mIconCache.get(mProgramIconHashs[offset]);
                    if (bytes != null) {
                        draw = new BitmapDrawable(getBitmapFromByteArray(bytes));
                        mProgramDrawables[offset] = new WeakReference<Drawable>(draw);
                    } else {
                        // The cached bytes were evicted, so the slot record is fetched again on
                        // the queue. GET_PARAMS 0 is reported even if that fetch fails, which
                        // prompts the caller to ask again.
                        mModeSave.runProgramInfoAccess(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Bundle params = mManager.getParams(progno);
                                    if (params != null) {
                                        putIconData(progno - 1, params.getByteArray("INFO_ICON"));
                                    }
                                } catch (ProgramInfoException e) {
                                    e.printStackTrace();
                                }
                                mActivity.onProgramInfoManagerResult(ParentActivity.GET_PARAMS, 0);
                            }
                        });
                    }
                }
                info = new ProgramInfo(mProgramNames[offset], mProgramDrawables[offset].get());
            }
        }
        return info;
    }

    /**
     * Loads one batch starting at mCount + 1. mCount moves to each returned bundle's INFO_ID. A
     * named bundle fills its slot's name and icon; an unnamed one clears the slot. Example: with
     * mMaxCount 10 and mCount 0, a batch with ids 1 to 4 leaves mCount at 4; if mViewCount was 2,
     * then 0 < 2 and GET_PARAMS 0 is reported; since 4 < 10 the task queues itself again.
     */
    private final Runnable mGetParams = new Runnable() {
        @Override
        public void run() {
            if (mCount < mMaxCount) {
                int last = mCount;
                try {
                    Bundle[] params = mManager.getParamsArray(mCount + 1, 0);
                    for (Bundle param : params) {
                        mCount = param.getInt("INFO_ID");
                        if ((mCount < 1) || (mCount > getMaxCount())) {
                            Log.e(TAG, "Invalid result data : getParamsArray " + mCount);
                            continue;
                        }
                        if (!TextUtils.isEmpty(param.getString("INFO_NAME"))) {
                            mProgramNames[mCount - 1] = param.getString("INFO_NAME");
                            putIconData(mCount - 1, param.getByteArray("INFO_ICON"));
                        } else {
                            mProgramNames[mCount - 1] = null;
                            mProgramIconHashs[mCount - 1] = null;
                            mProgramDrawables[mCount - 1] = null;
                        }
                    }
                } catch (ProgramInfoException e) {
                    e.printStackTrace();
                    mActivity.onProgramInfoManagerResult(ParentActivity.GET_PARAMS, e.getCode());
                    return;
                }

                // Notify only when the batch made progress and a caller had asked for a slot
                // beyond the old count.
                if (last < mCount) {
                    if (last < mViewCount) {
                        mActivity.onProgramInfoManagerResult(ParentActivity.GET_PARAMS, 0);
                    }
                }

                // Rescheduling stops once every slot is read or close() has cleared mIsEnabled.
                if (mCount < mMaxCount && mIsEnabled) {
                    try {
                        mModeSave.runProgramInfoAccess(this);
                    } catch (ProgramInfoException e) {
                        e.printStackTrace();
                        mActivity.onProgramInfoManagerResult(ParentActivity.GET_PARAMS, e.getCode());
                    }
                }
            }
        }
    };

    /**
     * A null or empty array clears the slot's icon. Otherwise the bytes are hashed, cached under
     * the hash if absent, and decoded into a fresh weakly held BitmapDrawable.
     */
    private void putIconData(int offset, byte[] bytes) {
        if ((bytes == null) || (bytes.length <= 0)) {
            mProgramDrawables[offset] = null;
            mProgramIconHashs[offset] = null;
            return;
        }

        String hash = getMessageDigest(bytes);
        if (mIconCache.get(hash) == null) {
            mIconCache.put(hash, bytes);
        }
        Drawable draw = new BitmapDrawable(getBitmapFromByteArray(bytes));
        mProgramDrawables[offset] = new WeakReference<Drawable>(draw);
        mProgramIconHashs[offset] = hash;
    }

    /**
     * Builds the storage bundle on the calling thread; params must be a Bundle because it is cast.
     * The old home icon of an occupied slot is removed at once, before the queued work runs.
     */
    public void registProgram(final int progno,
            final ProgramInfo info, final Object params, final boolean isIcon)
            throws ProgramInfoException {
        if (progno > mCount) {
            throw new ProgramInfoException(-99, "now reading...");
        }
        final Bundle _params = new Bundle();
        CharSequence name = info.getName();
        if (name != null) {
            _params.putString("INFO_NAME", name.toString());
        }
        byte[] icon = getIconDataFromProgramInfo(info);
        if (icon != null) {
            _params.putByteArray("INFO_ICON", icon);
        }
        _params.putString("INFO_DATA", ((Bundle)params).getString("INFO_DATA"));
        _params.putString("INFO_ADDRESS", ((Bundle)params).getString("INFO_ADDRESS"));
        final boolean isProtection = ((Bundle)params).getBoolean("IS_FOLDER_PROTECTION", false);

        //Delete home icon
        if ( !TextUtils.isEmpty(mProgramNames[progno - 1]) ) {
            deleteHomeIcon(progno, mProgramNames[progno - 1]);
        }

        mModeSave.runProgramInfoAccess(new Runnable() {
            @Override
            public void run() {
                int offset = progno - 1;
                try {
                    if ( !TextUtils.isEmpty(mProgramNames[offset]) ) {
                        // An occupied slot is deleted before regist. If delete or regist fails,
                        // REGIST reports the code and the mirror keeps its old state, even though
                        // the home icon was already removed.
                        mManager.delete(progno);
                    }
                    // Both timestamps get the current time because a fresh record replaces the old
                    // one.
                    _params.putLong("INFO_CREATE_TIME", System.currentTimeMillis());
                    _params.putLong("INFO_UPDATE_TIME", System.currentTimeMillis());
                    mManager.regist(progno, _params);
                } catch (ProgramInfoException e) {
                    e.printStackTrace();
                    mActivity.onProgramInfoManagerResult(ParentActivity.REGIST, e.getCode());
                    return;
                }

                mProgramNames[offset] = _params.getString("INFO_NAME");
                putIconData(offset, _params.getByteArray("INFO_ICON"));
                // registHomeIcon queues a separate task, so REGIST may be reported before the home
                // icon exists.
                if (isIcon) {
                    try {
                        registHomeIcon(progno);
                    } catch (ProgramInfoException e) {
                        e.printStackTrace();
                        mActivity.onProgramInfoManagerResult(ParentActivity.REGIST, e.getCode());
                        return;
                    }
                }
                if (!isProtection) {
                    mActivity.onProgramInfoManagerResult(ParentActivity.REGIST, 0);
                } else {
                    mActivity.onProgramInfoManagerResult(ParentActivity.REGIST, 1);
                }
            }
        });
    }

    /**
     * Sends only changed fields. The name is compared with the mirror, and the icon is compared by
     * hash. An info without a BitmapDrawable yields an empty array, and putIconData never stores a
     * hash for an empty array, so the two hashes differ and the update sends the empty icon, which
     * clears it. When nothing changed, UPDATE 0 is reported on the calling thread with no queued
     * work.
     */
    public void updateProgram(final int progno, ProgramInfo info) throws ProgramInfoException {
        if (progno > mCount) {
            throw new ProgramInfoException(-99, "now reading...");
        }
        final int offset = progno - 1;
        final Bundle params = new Bundle();

        CharSequence name = info.getName();
        if ((name != null) && !name.equals(mProgramNames[offset])) {
            params.putString("INFO_NAME", name.toString());
        }

        byte[] bytes = getIconDataFromProgramInfo(info);
        if (bytes != null) {
            String hash = getMessageDigest(bytes);
            if ((hash != null) && !hash.equals(mProgramIconHashs[offset])) {
                params.putByteArray("INFO_ICON", bytes);
            }
        }

        if (!params.isEmpty()) {
            mModeSave.runProgramInfoAccess(new Runnable() {
                @Override
                public void run() {
                    int offset = progno - 1;
                    try {
                        params.putLong("INFO_UPDATE_TIME", System.currentTimeMillis());
                        mManager.update(progno, params);
                    } catch (ProgramInfoException e) {
                        e.printStackTrace();
                        mActivity.onProgramInfoManagerResult(ParentActivity.UPDATE, e.getCode());
                        return;
                    }
                    // The previous name is captured before it is overwritten so the home icon can
                    // be found under it.
                    String oldname = mProgramNames[offset];
                    if (params.containsKey("INFO_NAME")) {
                        mProgramNames[offset] = params.getString("INFO_NAME");
                    }
                    if (params.containsKey("INFO_ICON")) {
                        putIconData(offset, params.getByteArray("INFO_ICON"));
                    }                        
                    try {
                        // updateHomeIcon only queues a task and reports nothing itself, so UPDATE
                        // 0 can arrive before the home icon changes.
                        updateHomeIcon(progno, oldname);
                    } catch (ProgramInfoException e) {
                        e.printStackTrace();
                        mActivity.onProgramInfoManagerResult(ParentActivity.UPDATE, e.getCode());
                        return;
                    }
                    mActivity.onProgramInfoManagerResult(ParentActivity.UPDATE, 0);
                }
            });
        } else {
            mActivity.onProgramInfoManagerResult(ParentActivity.UPDATE, 0);
        }
    }

    /**
     * Storage delete runs first; the mirror and the home icon change only if it succeeds.
     */
    public void deleteProgram(final int progno) throws ProgramInfoException {
        if (progno > mCount) {
            throw new ProgramInfoException(-99, "now reading...");
        }
        mModeSave.runProgramInfoAccess(new Runnable() {
            @Override
            public void run() {
                int offset = progno - 1;
                try {
                    mManager.delete(progno);
                } catch (ProgramInfoException e) {
                    e.printStackTrace();
                    mActivity.onProgramInfoManagerResult(ParentActivity.DELETE, e.getCode());
                    return;
                }
                // The home icon is removed with the stored name before the slot is cleared, since
                // the name is needed to find it.
                deleteHomeIcon(progno, mProgramNames[offset]);

                mProgramNames[offset] = null;
                mProgramIconHashs[offset] = null;
                mProgramDrawables[offset] = null;
                mActivity.onProgramInfoManagerResult(ParentActivity.DELETE, 0);
            }
        });
    }

    /**
     * Appends one entry per preset URI with no loaded hash; getPresetIcon fills each hash on first
     * use.
     */
    private final Runnable mGetPreseticonList = new Runnable() {
        @Override
        public void run() {
            try {
                Uri[] list = mManager.getPreseticonList();
                for (Uri arg : list) {
                    mPresetIconList.add(Pair.<Uri,String>create(arg, ""));
                }
                mActivity.onProgramInfoManagerResult(ParentActivity.GET_PRESETICONLIST, 0);
            } catch (ProgramInfoException e) {
                e.printStackTrace();
                mActivity.onProgramInfoManagerResult(ParentActivity.GET_PRESETICONLIST, e.getCode());
            }
        }
    };

    public int getPresetIconCount() {
        return mPresetIconList.size();
    }

    /**
     * no is 1-based. An out-of-range number is caught and yields null. On a cache miss, the bytes
     * come from the activity and are hashed; the hash is written back into the list and the bytes
     * are cached. Later calls then hit the cache until the LRU evicts the entry.
     */
    public Drawable getPresetIcon(int no) {
        int offset =no - 1;
        Drawable draw = null;

        try {
            Uri uri = mPresetIconList.get(offset).first;
            String hash = mPresetIconList.get(offset).second;

            byte[] bytes = mIconCache.get(hash);
            if (bytes == null) {
                bytes = mActivity.getPresetIconData(uri);
                hash = getMessageDigest(bytes);
                mPresetIconList.set(offset, Pair.<Uri,String>create(uri, hash));
                mIconCache.put(hash, bytes);
            }
            draw = new BitmapDrawable(getBitmapFromByteArray(bytes));
        } catch (IndexOutOfBoundsException e) {
        }

        return draw;
    }

    /**
     * The timestamps come from the stored record, and the name and bitmap come from the mirror.
     * The bitmap is null once the weak drawable has been collected. No home icon is made for an
     * empty name. REGIST_HOMEICON 0 is reported after the try block, including when getParams
     * throws.
     */
    public void registHomeIcon(final int progno) throws ProgramInfoException {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle params = mManager.getParams(progno);
                    if (params != null) {
                        int offset = progno - 1;
                        String name = mProgramNames[offset];                            
                        Drawable drawable = (mProgramDrawables[offset] == null) ? null :
                                            mProgramDrawables[offset].get();
                        // The cast holds because putIconData and getProgramInfo store only
                        // BitmapDrawable instances in mProgramDrawables.
                        Bitmap bitmap = (drawable != null) ? ((BitmapDrawable)drawable).getBitmap() : null;
                        long createTime = params.getLong("INFO_CREATE_TIME");
                        long updateTime = params.getLong("INFO_UPDATE_TIME");

                        if ( !TextUtils.isEmpty(name) ) {
                            mActivity.registHomeIcon(progno, name, bitmap, createTime, updateTime);
                        }
                    }
                } catch (ProgramInfoException e) {
                    e.printStackTrace();
                }
                mActivity.onProgramInfoManagerResult(ParentActivity.REGIST_HOMEICON, 0);
            }
        };
        mModeSave.runProgramInfoAccess(action);
    }

    /**
     * Same lookup as registHomeIcon, but it passes the old name so the activity can replace the
     * existing entry; it sends no result callback.
     */
    public void updateHomeIcon(final int progno, final String oldname) throws ProgramInfoException {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle params = mManager.getParams(progno);
                    if (params != null) {
                        int offset = progno - 1;
                        String name = mProgramNames[offset];
                        Drawable drawable = (mProgramDrawables[offset] == null) ? null :
                                            mProgramDrawables[offset].get();
                        Bitmap bitmap = (drawable != null) ? ((BitmapDrawable)drawable).getBitmap() : null;
                        long createTime = params.getLong("INFO_CREATE_TIME");
                        long updateTime = params.getLong("INFO_UPDATE_TIME");

                        if ( !TextUtils.isEmpty(name) ) {
                            mActivity.updateHomeIcon(progno, oldname, name, bitmap, createTime, updateTime);
                        }
                    }
                } catch (ProgramInfoException e) {
                    e.printStackTrace();
                }
            }
        };
        mModeSave.runProgramInfoAccess(action);
    }

    /**
     * Runs on the calling thread and skips null or empty names, so an empty slot produces no
     * activity call.
     */
    public void deleteHomeIcon(int progno, String name) {
        if ( !TextUtils.isEmpty(name) ) {
            mActivity.deleteHomeIcon(progno, name);
        }
    }

    public void callProgram(int progno) {
        mActivity.callProgram(progno);
    }

    /**
     * Returns the digest as uppercase hex, 40 characters for SHA-1, or null if cloning fails.
     */
    private String getMessageDigest(byte[] bytes) {
        String hash = null;
        try {
            MessageDigest md = (MessageDigest)mMessageDigest.clone();
            md.update(bytes);
            hash = toHex(md.digest());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * Emits the high nibble then the low nibble of each byte. Example: byte -1 shifted right by 4
     * stays -1 through sign extension, and masking with 0x0F gives 15, so the pair is "FF"; 0x3C
     * gives "3C".
     */
    private static String toHex(byte[] ary) {
        String s = "";
        for (int i=0; i<ary.length; i++) {
            s += "0123456789ABCDEF".charAt((ary[i] >> 4) & 0x0F);
            s += "0123456789ABCDEF".charAt(ary[i] & 0x0F);
        }
        return s;
    }

    private static Bitmap getBitmapFromByteArray(byte[] bytes) {
        // Null input gives a null bitmap; decodeByteArray also returns null for data it cannot
        // decode.
        return (bytes != null) ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect. Closing a
     * ByteArrayOutputStream does not discard its contents, so toByteArray afterwards still returns
     * the data.
     */
    private static byte[] getByteArrayFromBitmap(Bitmap bitmap) {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.close();
            bytes = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * Only a BitmapDrawable held directly in mIcon is encoded. Any other info, including one built
     * from a resource id, gives an empty array, which putIconData treats as "no icon".
     */
    private byte[] getIconDataFromProgramInfo(ProgramInfo info) {
        byte[] bytes = (info.mIcon instanceof BitmapDrawable) ?
                             getByteArrayFromBitmap(((BitmapDrawable)info.mIcon).getBitmap()) : new byte[0];
        return bytes;
    }
}
