package jp.co.velralio.advop.smartapp.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that shows footer views below its items, each across the whole width, as ListView
 * does. Add the footers before setAdapter. The items keep their positions; the footer rows come
 * after them and cannot be clicked.
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private final List<View> mFooterViews = new ArrayList<View>();

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addFooterView(View v) {
		mFooterViews.add(v);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null || mFooterViews.isEmpty() ? adapter : new FooterAdapter(adapter));
	}

	private int getColumns() {
		int columns = getNumColumns();
		return columns > 0 ? columns : 1;
	}

	/**
	 * Holds one footer. It takes the whole inner width of the grid and is shown from its left
	 * edge, whatever column the grid gives it.
	 */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
					- GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY), heightMeasureSpec);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			toLeftEdge();
		}

		@Override
		public void offsetLeftAndRight(int offset) {
			super.offsetLeftAndRight(offset);
			toLeftEdge();
		}

		/** The grid puts it in its column (the right one in RTL); it is drawn from the left edge. */
		private void toLeftEdge() {
			setTranslationX(GridViewWithHeaderAndFooter.this.getPaddingLeft() - getLeft());
		}
	}

	/**
	 * Items first, then empty cells up to the end of the last row, then one row per footer: the
	 * footer in its first cell and empty cells after it.
	 */
	private class FooterAdapter implements WrapperListAdapter {
		private final ListAdapter mAdapter;
		private final List<FullWidthLayout> mFooterHolders = new ArrayList<FullWidthLayout>();

		FooterAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			for (View footer : mFooterViews) {
				FullWidthLayout holder = new FullWidthLayout(getContext());
				if (footer.getParent() instanceof ViewGroup) {
					((ViewGroup) footer.getParent()).removeView(footer);
				}
				holder.addView(footer);
				mFooterHolders.add(holder);
			}
		}

		private int getItemRowsCount() {
			int columns = getColumns();
			return (mAdapter.getCount() + columns - 1) / columns * columns;
		}

		@Override
		public int getCount() {
			return getItemRowsCount() + mFooterHolders.size() * getColumns();
		}

		@Override
		public boolean isEnabled(int position) {
			return position < mAdapter.getCount() && mAdapter.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public Object getItem(int position) {
			return position < mAdapter.getCount() ? mAdapter.getItem(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position < mAdapter.getCount() ? mAdapter.getItemId(position) : -1;
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			if (position < mAdapter.getCount()) {
				return mAdapter.getItemViewType(position);
			}
			int footerCell = position - getItemRowsCount();
			if (footerCell >= 0 && footerCell % getColumns() == 0) {
				// each footer is one view of its own, never handed to another cell
				return ITEM_VIEW_TYPE_IGNORE;
			}
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount() + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < mAdapter.getCount()) {
				return mAdapter.getView(position, convertView, parent);
			}
			int footerCell = position - getItemRowsCount();
			if (footerCell >= 0 && footerCell % getColumns() == 0) {
				return mFooterHolders.get(footerCell / getColumns());
			}
			View empty = convertView != null ? convertView : new View(getContext());
			empty.setVisibility(View.INVISIBLE);
			return empty;
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty() && mFooterHolders.isEmpty();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}
	}
}
