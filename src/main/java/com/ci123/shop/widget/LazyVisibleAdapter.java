/*
 * Extends LazyAdapter so that, after the usual binding, each TextView id in visibleTo gets the
 * text of the matching key in visibleFrom and is hidden when that text is empty.
 */
package com.ci123.shop.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * LazyAdapter，另有一些字段只在不为空时显示
 */
public class LazyVisibleAdapter extends LazyAdapter {

	private String[] visibleFrom;
	private int[] visibleTo;

	public LazyVisibleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to,
			int stubId, String[] visibleFrom, int[] visibleTo) {
		super(context, data, resource, from, to, stubId);
		this.visibleFrom = visibleFrom;
		this.visibleTo = visibleTo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The two arrays are paired by index and the loop runs over visibleTo, so visibleFrom must
		// be at least as long.
		for (int i = 0; i < visibleTo.length; i++) {
			Object value = ((Map<?, ?>) getItem(position)).get(visibleFrom[i]);
			// A missing or null value becomes an empty string, so the view is set to GONE rather
			// than showing the text null.
			String text = value == null ? "" : value.toString();
			TextView textView = (TextView) view.findViewById(visibleTo[i]);
			textView.setText(text);
			textView.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
		}
		return view;
	}
}
