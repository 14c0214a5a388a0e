/*
 * Wraps an inner adapter so that a ListView shows its items as rows of numColumns cells. Row count
 * and cell positions are computed from the inner adapter's count on every call. A click on any
 * cell reports both the row and the inner position to the single listener.
 */
package com.ci123.shop.widget;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 把另一个Adapter按N列排成行，供ListView当网格使用
 */
public class GridAdapter<T extends ListAdapter> extends BaseAdapter {

	public interface OnGridItemClickListener {
		/**
		 * @param position 行号
		 * @param realPos 内部Adapter中的位置，空格子为-1
		 */
		void onItemClick(int position, int realPos);
	}

	private Context context;
	private T adapter;
	private int numColumns = 1;
	private OnGridItemClickListener listener;

	public GridAdapter(Context context, T adapter) {
		this.context = context;
		this.adapter = adapter;
	}

	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnGridItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// Ceiling division: 7 items in 3 columns give (7 + 2) / 3 = 3 rows. numColumns must be at
		// least 1.
		return (adapter.getCount() + numColumns - 1) / numColumns;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout row = new LinearLayout(context);
		for (int column = 0; column < numColumns; column++) {
			// In row 2 of that example the indexes are 6, 7 and 8. Indexes 7 and 8 lie past the
			// count, so they become blank views with realPos -1.
			int index = position * numColumns + column;
			final int realPos = index < adapter.getCount() ? index : -1;
			View cell = realPos >= 0 ? adapter.getView(realPos, null, row) : new View(context);
			cell.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(position, realPos);
					}
				}
			});
			row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		return row;
	}
}
