/*
 * Lists address book entries for one tag and loads them lazily in blocks of REQUEST_LIST_NUM (50)
 * rows as rows are requested. getItem maps a position to its block, returns the entry if that
 * block has arrived, and makes sure the previous, current and following blocks are cached or
 * requested. Requests run one at a time: executeGetAddress starts a GetAddressCommand or queues
 * it. Each completion stores entries in its block, updates mEntryNum and mReadedNum, starts the
 * next queued command and refreshes the list. Subclasses decide which entries show as selected and
 * may supply a caption from the tag map or build a different request.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartscanner.ui.util.StringUtils;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Tag;

public abstract class SenderAddressBookAdapter extends BaseAdapter {
    private static final String TAG = "SS:AD:SAB";
    /** Address Kind */
    String mAddressKind;
    static final int REQUEST_LIST_NUM = 50;

    final Activity mActivity;
    final UIManager mUIManager;

    /**
     * Current tag; 0 means no tag has been chosen yet, and updateAddressBook reloads only when the
     * requested tag differs from this value.
     */
    int mTagId = 0;
    String mDestKind;
    /**
     * Blocks of the window last computed by getItem, filled from index 0.
     */
    EntryBlockData mBlockList[] = new EntryBlockData[3];
    /**
     * Block cache keyed by block number. Because it is a WeakHashMap, an entry may be dropped once
     * its boxed key is no longer reachable elsewhere, and getItem then requests that block again.
     */
    Map<Integer, EntryBlockData> mBackBlockMap = new WeakHashMap<Integer, EntryBlockData>();

    /**
     * One fetched page: entryList stays null until its command completes, and start_offset is the
     * offset the response reports.
     */
    static class EntryBlockData {
        int start_offset;
        int end_offset;
        int block_num;
        List<Entry> entryList;
    }
    /**
     * Row count shown by the list: the furthest row loaded so far, capped at mEntryNum.
     */
    int mReadedNum;
    /**
     * Total entries reported by the latest response; 0 until the first response arrives.
     */
    int mEntryNum;

    static final int DISPLAY_ENTRY_NUM = 150;
    static final int DISPLAY_BLOCK_NUM = 3;
    /**
     * Running command, or null; at most one runs at a time, and the rest wait in mCommandQueue in
     * arrival order.
     */
    SmartAppCommand mCommand = null;
    Deque<SmartAppCommand> mCommandQueue = new ArrayDeque<SmartAppCommand>();

    public SenderAddressBookAdapter(Activity activity, UIManager uiManager, String kind) {
        mActivity = activity;
        mUIManager = uiManager;
        mAddressKind = kind;
    }

    /**
     * Update address book.
     *
     * @param destKind
     *            The destination kind.
     * @param tagId
     *            The tag ID.
     */
    public void updateAddressBook(String destKind, int tagId) {
        // tag id 0 keeps the current tag, or selects the first one
        if (tagId == 0) {
            if (mTagId == 0)
                tagId = 1;
            else
                tagId = mTagId;
        }

        // mDestKind is stored on every call, but entries reload only when the tag changes. After
        // clear, mEntryNum is 0, so the getItem(0) call below computes bend 0 and requests only
        // block 0, at offset 0.
        mDestKind = destKind;
        // Request list when the tag id changes
        if (mTagId != tagId) {
            // clear current entry list
            clear();
            // set tag id
            mTagId = tagId;
            // get entry to start transfer
            getItem(0);
            // refresh
            notifyDataSetChanged();
        }
    }

    /**
     * Initialize tag ID.
     */
    public void initTag() {
        // clear tag id
        mTagId = 0;
    }

    /**
     * Destroy the process of this adapter.
     */
    public void destroy() {
        // cancel data transfer
        cancelGetAddress();
    }

    /**
     * check is loading
     *
     * @return true:loading false:not loading
     */
    public boolean isLoading() {
        // True only while a command is running; queued requests alone do not count, though each
        // completion starts the next one.
        return mCommand != null;
    }

    @Override
    public int getCount() {
        // Grows as blocks arrive, so rows appear while loading continues.
        return mReadedNum;
    }

    @Override
    public Entry getItem(int position) {
        Entry entry = null;

        // Example: position 120 gives block 2 and index 20 within it; with mEntryNum 230, bend is
        // 4.
        int bpos = position / REQUEST_LIST_NUM;
        int bend = mEntryNum / REQUEST_LIST_NUM;

        // check in backup block map
        int pos = position % REQUEST_LIST_NUM;
        // The entry is read before any request is made, so a position whose block is still loading
        // returns null and getView draws a blank row.
        EntryBlockData tblock = mBackBlockMap.get(bpos);
        if (tblock != null && tblock.entryList != null && pos < tblock.entryList.size()) {
            entry = tblock.entryList.get(pos);
        }

        // The window runs from the block before the requested one to two blocks later, capped at
        // bend: for position 120 and bend 4 it covers blocks 1 to 3, and for position 10 it covers
        // blocks 0 to 2.
        int spos = Math.max((position / REQUEST_LIST_NUM) - 1, 0);
        int epos = Math.min(spos + DISPLAY_BLOCK_NUM - 1, bend);
        int rpos = 0;

        for (int i = spos; i <= epos; i++) {
            EntryBlockData block = mBackBlockMap.get(i);
            // A missing block is created and cached at once, so repeated calls while it loads find
            // it and send no second request.
            if (block == null) {
                Logger.d(TAG, "GET_ADDRESS:" + (i * REQUEST_LIST_NUM));
                // create new block
                block = new EntryBlockData();
                SmartAppCommand command = createGetAddressCommand(block, i * REQUEST_LIST_NUM);
                executeGetAddress(command);
            }
            mBlockList[rpos++] = block;
            mBackBlockMap.put(i, block);
        }
        return entry;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    private class ViewHolder {
        View background;
        ImageView secret;
        TextView display;
        TextView regist;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Create row view
            holder = new ViewHolder();
            convertView = mActivity.getLayoutInflater().inflate(R.layout.smartscan_sender_addressbook_item,
                    null);

            holder.background = convertView.findViewById(R.id.img_background);
            holder.display = (TextView) convertView.findViewById(R.id.txt_disp);
            holder.regist = (TextView) convertView.findViewById(R.id.txt_regist);
            holder.secret = (ImageView) convertView.findViewById(R.id.img_secret);

            LayoutUtil.changeRtlLayout(holder.display);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The icon is hidden for every row.
        holder.secret.setVisibility(View.GONE);

        Entry entry = getItem(position);
        if (entry != null) {
            // Selection comes from the subclass through isSelectedItem.
            if (isSelectedItem(entry)) {
                holder.background.setSelected(true);
            } else {
                holder.background.setSelected(false);
            }
            holder.display.setText(StringUtils.getUnwrappedString(entry.getKeyDisplay()));
            // The registration number is padded to five digits, so 7 becomes "00007";
            // Locale.ENGLISH keeps the digits ASCII.
            holder.regist.setText(String.format(Locale.ENGLISH, "%05d", entry.getRegistrationNumber()));
        } else {
            // Rows whose block has not arrived are blanked, so a recycled view shows no stale
            // entry.
            holder.background.setSelected(false);
            holder.display.setText("");
            holder.regist.setText("");
        }

        return convertView;
    }

    /**
     * Clear this adapter.
     */
    protected void clear() {
        // cancel data transfer
        cancelGetAddress();
        // Drops all cached blocks and counts; mTagId is left unchanged.
        mBackBlockMap.clear();
        mEntryNum = 0;
        mReadedNum = 0;
    }

    /**
     * Decides which loaded entries show a selected background.
     */
    protected abstract boolean isSelectedItem(Entry entry);

    /**
     * Hook called with each response's tag map; it does nothing here.
     */
    protected void setAddressBookCaption(Map<Integer, Tag> tagMap) {
    }

    /**
     * An entry is a group when its kind list contains "group"; a null list counts as not a group.
     */
    boolean isGroup(Entry entry) {
        boolean isGroup = false;
        List<String> kindList = entry.getEntryKind();
        if (kindList != null) {
            if (kindList.contains("group")) {
                isGroup = true;
            }
        }
        return isGroup;
    }

    /**
     * Group entries get the mail group icon, and all other entries get the mail icon.
     */
    Drawable getEntryTypeIcon(View view, Entry entry) {
        Drawable icon;
        if (isGroup(entry)) {
            icon = ImageResource.getImageDrawable(view, mActivity.getResources(),
                    R.raw.icon_service_mailgroup);
        } else {
            icon = ImageResource.getImageDrawable(view, mActivity.getResources(),
                    R.raw.icon_service_mail);
        }
        return icon;
    }

    /**
     * Overridable. By default it asks for REQUEST_LIST_NUM entries from srcPos under the current
     * tag, with destKind "hasEmail" and groups excluded.
     */
    protected SmartAppCommand createGetAddressCommand(EntryBlockData block, int srcPos) {
        SmartAppCommand command = new GetAddressCommand(block, mAddressKind, "hasEmail",
                mTagId, srcPos);
        return command;
    }

    class GetAddressCommand extends SmartAppCommand {
        final EntryBlockData mBlockData;

        /**
         * @param block
         *            transfer buffer
         * @param command
         *            get address command.
         * @param params
         *            parameters
         */
        public GetAddressCommand(EntryBlockData block, GenericId command, ParamSet params) {
            // Generic form: the caller supplies the command id and parameters, and the result
            // still fills the given block.
            super(command, params);
            mBlockData = block;
        }

        public GetAddressCommand(EntryBlockData block, String addressKind, String destKind, int tagId,
                int srcPos) {
            super(SmartAppCmdId.REQUEST_GET_ADDRESS, new ParamSet());

            ParamSet params = getParams();

            params.putString("ADDRESS_KIND", addressKind);
            params.putString("destKind", destKind);
            // tagId is sent as a string, while startOffset and entryMaxNum are sent as ints.
            params.putString("tagId", String.valueOf(tagId));
            params.putString("INCLUDE_GROUPS", "0");
            params.putInt("startOffset", srcPos);
            params.putInt("entryMaxNum", REQUEST_LIST_NUM);
            mBlockData = block;
            Logger.d(TAG, "GetAddressCommand(" + params);
        }

        @Override
        protected void onExecuted() {
            ParamSet result = getResults();
            Logger.d(TAG, "onExecuted");
            // Fills the block the request was made for, reached through mBlockData rather than
            // looked up by offset.
            mBlockData.entryList = (List<Entry>) result.get("entryList");
            mBlockData.start_offset = result.getInt("startOffset", 0);
            mEntryNum = result.getInt("entryNum", 0);

            if (mBlockData.entryList != null) {
                // Example: mReadedNum 50, a block at offset 100 with 50 entries, and mEntryNum 230
                // give min(max(50, 150), 230) = 150; rows 50 to 99 stay blank until their block
                // arrives.
                mReadedNum = Math.min(Math.max(mReadedNum, mBlockData.start_offset
                        + mBlockData.entryList.size()), mEntryNum);
            }
            Logger.d(TAG, "mReadedNum:" + mReadedNum);

            @SuppressWarnings("unchecked")
            Map<Integer, Tag> tagMap = (Map<Integer, Tag>) result.get("tagMap");
            setAddressBookCaption(tagMap);

            // Frees the single command slot, then starts the oldest queued request if a service is
            // available.
            mCommand = null;
            SmartAppService service = mUIManager.getAppService();
            if (service != null && mCommandQueue.size() > 0) {
                mCommand = mCommandQueue.removeFirst();
                service.executeCommand(mCommand);
            }
            // The refresh calls getView and getItem again, which may queue further blocks.
            notifyDataSetChanged();
        }

        @Override
        protected void onCanceled() {
            // Frees the slot without starting any queued command.
            mCommand = null;
            notifyDataSetChanged();
        }
    }

    void executeGetAddress(SmartAppCommand cmd) {
        SmartAppService service = mUIManager.getAppService();
        // If no service is available or a command is already running, the new command is appended
        // to the queue, which drains only from onExecuted.
        if (service != null && mCommand == null) {
            mCommand = cmd;
            service.executeCommand(mCommand);
        } else {
            mCommandQueue.addLast(cmd);
            Logger.d(TAG, "mCommandQueue" + mCommandQueue.size());
        }
    }

    void cancelGetAddress() {
        if (mCommand != null) {
            mCommand.cancel();
            mCommand = null;
        }
        // Queued requests are discarded rather than canceled, since they never started.
        mCommandQueue.clear();
    }
}
