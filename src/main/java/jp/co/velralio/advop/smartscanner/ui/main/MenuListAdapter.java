/*
 * Backs a list view with menu entries added one at a time through addMenuItem, each kept as a
 * MenuItem whose fields are fixed at construction. getView reuses the recycled row or inflates the
 * layout given to the constructor, and fills in the title only when that layout is
 * b_list01_detail_20.
 */
package jp.co.velralio.advop.smartscanner.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.smartscanner.R;

public class MenuListAdapter extends BaseAdapter {
	public static final int ITEM_TYPE_NONE = 0;
	public static final int ITEM_TYPE_POPUP = 1;
	static class MenuItem {
		final int mId;
		final int mTextId;
		final int mIconId;
		final int mType;
		MenuItem(int id, int textId, int iconId, int type){
			mId = id;
			mTextId = textId;
			mIconId = iconId;
			mType = type;
		}
	}

	final Context mContext;
	final int mLayoutId;
	List<MenuItem> mItems = new ArrayList<MenuItem>();

	public MenuListAdapter(Context context, int layoutId) {
		mContext = context;
		mLayoutId = layoutId;
	}

	/**
	 * Appends in call order, so a row's position is its insertion index; duplicate ids are
	 * accepted, and getItemId then returns the same id for several rows.
	 */
	public void addMenuItem(int id, int textId, int iconId, int type) {
		MenuItem item = new MenuItem(id, textId, iconId, type);
		mItems.add(item);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the caller-supplied id, not the position.
		return mItems.get(position).mId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			LayoutInflater inflater = (LayoutInflater)
					mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(mLayoutId, null);
		}
		MenuItem item = (MenuItem) getItem(position);

		// With any other layout the inflated row is returned without text being set.
		if (mLayoutId == R.layout.b_list01_detail_20) {
			TextView text = (TextView) convertView.findViewById(R.id.list01_title);
			text.setText(item.mTextId);
		}
		return convertView;
	}
}
