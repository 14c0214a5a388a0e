/*
 * A ViewFlipper carousel. initData stores paired image and link arrays. initUI then rebuilds one
 * lazily loaded image child per entry, each with a click that opens its link in WebActivity.
 * startPlay and stopPlay turn automatic flipping on and off.
 */
package com.ci123.shop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.ci123.shop.R;
import com.ci123.shop.lazy.ImageLoader;
import com.ci123.shop.util.Util;

/**
 * 首页轮播：定时翻页，点击打开当前图片的链接
 */
public class SlideShowView extends ViewFlipper {

	private static final int INTERVAL = 4000;
	private String[] imgs = new String[0];
	private String[] urls = new String[0];

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initData(String[] imgs, String[] urls) {
		this.imgs = imgs;
		this.urls = urls;
	}

	public void initUI(final Context context) {
		removeAllViews();
		ImageLoader imageLoader = new ImageLoader(context.getApplicationContext(), R.drawable.ph_sp_loading);
		for (int i = 0; i < imgs.length; i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.DisplayImage(imgs[i], imageView);
			// Links are matched to images by index, so urls needs at least as many entries as
			// imgs.
			final String url = urls[i];
			imageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Util.openWebPage(context, url);
				}
			});
			addView(imageView);
		}
		// Sets 4 seconds between flips; flipping begins only once startPlay is called.
		setFlipInterval(INTERVAL);
	}

	public void startPlay() {
		startFlipping();
	}

	public void stopPlay() {
		stopFlipping();
	}
}
