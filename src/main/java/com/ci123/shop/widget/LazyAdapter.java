/*
 * A SimpleAdapter whose image fields, when bound from string values, are loaded by url through one
 * ImageLoader instead of SimpleAdapter's default handling. The loader holds the application
 * context, not the one passed in.
 */
package com.ci123.shop.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.ci123.shop.lazy.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter，其中ImageView字段的url通过ImageLoader异步加载
 */
public class LazyAdapter extends SimpleAdapter {

	private ImageLoader imageLoader;

	public LazyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int stubId) {
		super(context, data, resource, from, to);
		imageLoader = new ImageLoader(context.getApplicationContext(), stubId);
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		imageLoader.DisplayImage(value, v);
	}
}
