/*
 * Abstract list adapter that loads address book entries page by page through app service commands
 * and shows them as rows. getItem splits a position into a block of mRequestListNum entries, reads
 * the entry from a block cache, and requests any missing block in a window of mBlockNum blocks
 * starting one block before it. Only one command runs at a time, and the others wait in a deque.
 * When a GetAddressCommand finishes it fills its block, updates the total and loaded counts,
 * starts the next queued command and refreshes the list. Subclasses decide which entry shows as
 * selected and may react to the tag map.
 */
package jp.co.velralio.advop.smartscanner.ui.address;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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

import jp.co.velralio.advop.smartapp.application.AuthSettingDataHolder;
import jp.co.velralio.advop.smartapp.application.SmartAppCmdId;
import jp.co.velralio.advop.smartapp.application.SmartAppCommand;
import jp.co.velralio.advop.smartapp.application.SmartAppService;
import jp.co.velralio.advop.smartapp.common.GenericId;
import jp.co.velralio.advop.smartapp.common.KeyAvailability;
import jp.co.velralio.advop.smartapp.common.LayoutUtil;
import jp.co.velralio.advop.smartapp.common.Logger;
import jp.co.velralio.advop.smartapp.common.ParamSet;
import jp.co.velralio.advop.smartapp.ui.UIManager;
import jp.co.velralio.advop.smartscanner.R;
import jp.co.velralio.advop.smartscanner.application.ScanConfigurationDataHolder;
import jp.co.velralio.advop.smartscanner.application.ScanDestinationSettingDataHolder;
import jp.co.velralio.advop.smartscanner.application.resources.common.ImageResource;
import jp.co.velralio.advop.smartscanner.ui.util.StringUtils;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Tag;

/**
 * アドレス帳のリストアイテムのアダプタークラスです。
 *
 */
public abstract class AddressBookAdapter extends BaseAdapter {
	private static final String TAG = "SS:AD:BA";

	/**
	 * One page of entries; a cached block with update set is requested again the next time
	 * getItem's window covers it.
	 */
	static class EntryBlockData {
		List<Entry> entryList;
		int start_offset;
		int end_offset;
		int block_num;
		boolean update;
	}

	int mTagId = 0;
	/**
	 * Written from index 0 with the blocks of the latest getItem window, so mBlockNum must not
	 * exceed its length of three.
	 */
	EntryBlockData[] mBlockList = new EntryBlockData[3];
	/**
	 * Block cache keyed by block index; a WeakHashMap can drop entries whose boxed key is no
	 * longer strongly reachable, and getItem then requests that block again.
	 */
	Map<Integer, EntryBlockData> mBackBlockMap = new WeakHashMap<Integer, EntryBlockData>();

	/**
	 * The command in flight, or null; all others wait in mCommandQueue in request order.
	 */
	SmartAppCommand mCommand = null;
	Deque<SmartAppCommand> mCommandQueue = new ArrayDeque<SmartAppCommand>();

	String mDestKind;
	String mAddressKind;

	static final int REQUEST_LIST_NUM = 50;
	static final int REQUEST_LIST_NUM_SEARCH = 100;
	int mRequestListNum;
	static final int DISPLAY_BLOCK_NUM = 3;
	static final int DISPLAY_BLOCK_NUM_SEARCH = 1;
	int mBlockNum;
	/**
	 * mEntryNum is the total reported by the last finished command; mReadedNum is the count
	 * getCount shows.
	 */
	int mEntryNum;
	int mReadedNum;
	final Activity mActivity;
	final UIManager mUIManager;

	public AddressBookAdapter(Activity activity, UIManager uiManager,
			String addrKind, int requestListNum, int blockNum) {
		this.mActivity = activity;
		this.mUIManager = uiManager;
		mAddressKind = addrKind;
		mRequestListNum = requestListNum;
		mBlockNum = blockNum;
	}

	/**
	 * アドレス帳の更新を行います。
	 *
	 * @param destKind 宛先種別
	 * @param tagId タグID
	 * @param init 初期化フラグ
	 */
	public void updateAddressBook(String destKind, int tagId, boolean init) {
		// A null kind and a zero tag keep the current values, and with no tag set yet tag 1 is
		// used: a first call with tagId 0 while mTagId is 0 loads tag 1.
		if (destKind == null) {
			destKind = mDestKind;
		}
		if (tagId == 0) {
			if (mTagId == 0) {
				tagId = 1;
			} else {
				tagId = mTagId;
			}
		}
		if (!TextUtils.equals(mDestKind, destKind) || (mTagId != tagId)
				|| init) {
			// After clear mEntryNum is 0, so getItem(0) gets a last block index of 0 and requests
			// block 0 only, before listeners are told the data changed.
			clear();
			mDestKind = destKind;
			mTagId = tagId;
			getItem(0);
			notifyDataSetChanged();
		}
	}

	/**
	 * タグIDを初期化します。
	 *
	 */
	public void initTag() {
		mTagId = 0;
	}

	/**
	 * 後処理を行います。
	 *
	 */
	public void destroy() {
		cancelGetAddress();
	}

	/**
	 * アドレス帳取得中かを返します。
	 *
	 * @return アドレス帳取得中はtrue
	 */
	public boolean isLoading() {
		// Stays false while requests sit only in the queue, as when no app service was available.
		return (mCommand != null);
	}

	@Override
	public int getCount() {
		// The loaded count set in onExecuted rather than the total, so it is 0 after clear until a
		// command reports.
		return mReadedNum;
	}

	@Override
	public Entry getItem(int position) {
		// With mRequestListNum 50 and mBlockNum 3, position 120 is entry 20 of block 2 and the
		// window is blocks 1 to 3; if mEntryNum is 130 the last index is 2, so only blocks 1 and 2
		// are checked.
		int bpos = position / mRequestListNum;
		int bend = mEntryNum / mRequestListNum;
		int pos = position % mRequestListNum;

		Entry entry = null;
		// The entry comes only from the cache as it stands, so an unloaded block yields null now
		// and the row fills in once its command finishes and the list is refreshed.
		EntryBlockData tblock = mBackBlockMap.get(bpos);
		if (tblock != null) {
			if (tblock.entryList != null && pos < tblock.entryList.size()) {
				entry = tblock.entryList.get(pos);
			}
		}

		int spos = Math.max(position / mRequestListNum - 1, 0);
		int epos = Math.min(spos + mBlockNum - 1, bend);
		// data
		for (int i = spos, rpos = 0; i <= epos; i++) {
			EntryBlockData block = mBackBlockMap.get(i);
			// A block goes into the cache as soon as it is requested, so later calls find it with
			// a null list and do not request it again while it loads.
			if (block == null || block.update) {
				Logger.d(TAG, "GET_ADDRESS:" + mRequestListNum * i);
				if (block == null) {
					block = new EntryBlockData();
				}
				block.update = false;
				executeGetAddress(createGetAddressCommand(block, mRequestListNum * i));
			}
			// The command fills this same block object, which both mBlockList and the cache hold.
			mBlockList[rpos++] = block;
			mBackBlockMap.put(i, block);
		}
		return entry;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Rows are inflated only when no recycled view is given, so the right-to-left adjustment
		// runs once per inflated row.
		if (v == null) {
			v = mActivity.getLayoutInflater().inflate(R.layout.smartscan_addressbook_item,
					null);
			LayoutUtil.changeRtlLayout(v.findViewById(R.id.txt_disp));
		}
		View background = v.findViewById(R.id.img_background);
		ImageView icon = (ImageView) v.findViewById(R.id.img_type);
		TextView display = (TextView) v.findViewById(R.id.txt_disp);
		TextView regist = (TextView) v.findViewById(R.id.txt_regist);
		ImageView secret = (ImageView) v.findViewById(R.id.img_secret);
		// Drawing a row can also start requests for the blocks around its position.
		Entry entry = getItem(position);
		if (entry != null) {
			v.setVisibility(View.VISIBLE);
			if (isSelectedItem(entry)) {
				background.setSelected(true);
			} else {
				background.setSelected(false);
			}
			icon.setImageDrawable(getEntryTypeIcon(icon, entry));
			display.setText(StringUtils.getUnwrappedString(entry.getKeyDisplay()));
			// Pads the registration number to five digits, so 42 shows as 00042; Locale.ENGLISH
			// keeps the digits ASCII.
			regist.setText(String.format(Locale.ENGLISH, "%05d",
					entry.getRegistrationNumber()));
			secret.setVisibility(View.GONE);
			// Only email destinations show a security icon: "individually" and "all" encryption
			// each get their own icon, and any other value keeps it hidden.
			if ("hasEmail".equals(mDestKind)) {
				String enc = entry.getCertificateData().getEncryption();
				if ("individually".equals(enc)) {
					secret.setVisibility(View.VISIBLE);
					secret.setImageResource(R.drawable.icon_pict_secure03);
				} else if ("all".equals(enc)) {
					secret.setVisibility(View.VISIBLE);
					secret.setImageResource(R.drawable.icon_pict_secure05);
				}
			}
		} else {
			// A row whose entry is not loaded yet is hidden and reset, so a recycled view shows
			// nothing from its previous row.
			v.setVisibility(View.GONE);
			background.setSelected(false);
			icon.setImageDrawable(null);
			display.setText("");
			regist.setText("");
			secret.setVisibility(View.GONE);
		}
		// Every row and isEnabled follow the same edit permission, so rows are enabled or disabled
		// together.
		KeyAvailability.setKeyAvailability(v, isEditAddress());
		return v;
	}

	@Override
	public boolean isEnabled(int position) {
		return isEditAddress();
	}

	protected abstract boolean isSelectedItem(final Entry entry);

	/**
	 * アイテムをクリアします。
	 *
	 */
	protected void clear() {
		// Pending and queued requests are dropped before the cache, so no finishing command can
		// refill a cleared adapter.
		cancelGetAddress();
		mBackBlockMap.clear();
		mEntryNum = 0;
		mReadedNum = 0;
	}

	/**
	 * グループの場合はtrueを返します。
	 *
	 * @param entry 情報
	 * @return グループの場合はtrue
	 */
	boolean isGroup(final Entry entry) {
		// A null kind list counts as not a group.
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
	 * 種別アイコンを取得します。
	 *
	 * @param view
	 * @param entry
	 * @return アイコンDrawable
	 */
	Drawable getEntryTypeIcon(final View view, final Entry entry) {
		// Email and folder destinations each have a group icon and a single-entry icon; any other
		// kind gets null, which clears the row's icon.
		return "hasEmail".equals(mDestKind) ? (isGroup(entry) ? ImageResource
				.getImageDrawable(view, mActivity.getResources(),
						R.raw.icon_service_mailgroup)
				: ImageResource.getImageDrawable(view,
						mActivity.getResources(), R.raw.icon_service_mail))
				: "hasFolder".equals(mDestKind) ? (isGroup(entry) ? ImageResource
						.getImageDrawable(view, mActivity.getResources(),
								R.raw.icon_service_foldergroup)
						: ImageResource.getImageDrawable(view,
								mActivity.getResources(),
								R.raw.icon_service_folder))
						: null;
	}

	/**
	 * アドレス帳取得コマンドを実行します。
	 *
	 * @param command
	 */
	void executeGetAddress(SmartAppCommand command) {
		SmartAppService appService = mUIManager.getAppService();
		// Queued commands are started only from onExecuted, one for each command that finishes, so
		// after an abort they wait until a newly executed command completes.
		if (appService == null || mCommand != null) {
			mCommandQueue.addLast(command);
			Logger.d(TAG, "mCommandQueue" + mCommandQueue.size());
		} else {
			mCommand = command;
			// Get-address commands go to executeCommand, and any other command id goes to
			// executeCommandSearch.
			if (mCommand.getCommand() == SmartAppCmdId.REQUEST_GET_ADDRESS) {
				appService.executeCommand(mCommand);
			} else {
				appService.executeCommandSearch(mCommand);
			}
		}
	}

	/**
	 * 実行中のコマンドをキャンセルします。
	 *
	 */
	void cancelGetAddress() {
		// Queued commands are discarded without being cancelled.
		if (mCommand != null) {
			mCommand.cancel();
			mCommand = null;
		}
		mCommandQueue.clear();
	}

	/**
	 * アドレス帳取得コマンドを生成します。
	 *
	 * @param block
	 * @param start_offset
	 * @return コマンド
	 */
	protected SmartAppCommand createGetAddressCommand(EntryBlockData block,
			int start_offset) {
		// Subclasses can override this to build another command, passing a command id through the
		// second GetAddressCommand constructor; this version always builds a get-address request
		// for the current kind and tag.
		return new GetAddressCommand(block, mAddressKind, mDestKind, mTagId,
				start_offset);
	}

	/**
	 * タグ設定を行います。
	 *
	 * @param tagMap
	 */
	protected void setAddressBookCaption(final Map<Integer, Tag> tagMap) {
	}

	/**
	 * アドレス編集可能かを取得します。
	 *
	 * @return true：可能、false：不可
	 */
	private boolean isEditAddress() {
		// 宛先種別・アドレス帳閲覧制限・アドレス帳編集可否を取得
		ScanDestinationSettingDataHolder dest =
				(ScanDestinationSettingDataHolder) (mUIManager.getSmartAppApplication().getDestinationSettingDataHolder());
		ScanConfigurationDataHolder config =
				(ScanConfigurationDataHolder) mUIManager.getSmartAppApplication().getConfigurationDataHolder();
		AuthSettingDataHolder authSetting =
				mUIManager.getSmartAppApplication().getAuthSettingDataHolder();

		// Looks up the destination kind, configuration, auth settings and service on every call,
		// so rows and isEnabled follow the current state.
		return ScanDestinationSettingDataHolder.isEditAddress(dest.getDestinationKind(),
				config, authSetting, mUIManager.getAppService());
	}

	/**
	 * アドレス帳取得コマンド
	 *
	 */
	class GetAddressCommand extends SmartAppCommand {
		/**
		 * The block this command fills, shared with the cache, so its results reach getItem
		 * without copying.
		 */
		final EntryBlockData mBlockData;

		public GetAddressCommand(EntryBlockData block, GenericId command,
				ParamSet params) {
			super(command, params);
			mBlockData = block;
		}

		public GetAddressCommand(EntryBlockData block, String addrKind,
				String destKind, int tagId, int start_offset) {
			super(SmartAppCmdId.REQUEST_GET_ADDRESS, new ParamSet());
			final ParamSet params = getParams();
			params.putString("ADDRESS_KIND", addrKind);
			params.putString("destKind", destKind);
			params.putString("tagId", String.valueOf(tagId));
			params.putInt("startOffset", start_offset);
			// Page size comes from the enclosing adapter, so each request asks for mRequestListNum
			// entries starting at start_offset.
			params.putInt("entryMaxNum", mRequestListNum);
			mBlockData = block;

			// ---- begin log output
			Logger.d(TAG, "GetAddressCommand(" + params);
			// ---- end log output
		}

		@Override
		protected void onExecuted() {
			final ParamSet result = getResults();
			Logger.d(TAG, "onExecuted: ");
			// Missing keys give a null list, and startOffset and entryNum default to 0.
			mBlockData.entryList = (List<Entry>) result.get("entryList");
			mBlockData.start_offset = result.getInt("startOffset", 0);
			mEntryNum = result.getInt("entryNum", 0);
			if (mBlockData.entryList != null) {
				// A search counts up to the end of the received page: offset 100 with 100 entries
				// and a total of 150 gives min(max(0, 200), 150) = 150. A get result counts only
				// up to its reported start offset.
				if (getCommand() == SmartAppCmdId.REQUEST_SEARCH_ADDRESS) {
					mReadedNum = Math.min(Math.max(mReadedNum, mBlockData.start_offset
								+ mBlockData.entryList.size()), mEntryNum);
				} else {
					mReadedNum = Math.min(Math.max(mReadedNum, mBlockData.start_offset), mEntryNum);
				}
			}
			Logger.d(TAG, "mReadedNum:" + mReadedNum);
			Logger.i(TAG, "[BOOTLOG] ### Seq-85 ###");

			Map<Integer, Tag> tagMap = (Map<Integer, Tag>) result.get("tagMap");
			setAddressBookCaption(tagMap);

			// The slot is freed before the next queued command takes it, which keeps one command
			// in flight.
			mCommand = null;
			SmartAppService appService = mUIManager.getAppService();
			if (appService != null && mCommandQueue.size() > 0) {
				mCommand = mCommandQueue.removeFirst();
				if (mCommand.getCommand() == SmartAppCmdId.REQUEST_GET_ADDRESS) {
					appService.executeCommand(mCommand);
				} else {
					appService.executeCommandSearch(mCommand);
				}
			}
			// Refreshing after every finish redraws the rows that were waiting on this block.
			notifyDataSetChanged();
		}

		@Override
		protected void onCanceled() {
			// Cancel and abort free the slot but start no queued command.
			mCommand = null;
			notifyDataSetChanged();
		}

		@Override
		protected void onAborted() {
			super.onAborted();
			mCommand = null;
			notifyDataSetChanged();
		}
	}
}
