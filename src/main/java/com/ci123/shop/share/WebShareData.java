/*
 * Immutable holder for a shared page's url, title, description and optional thumbnail, which
 * SharePopupWindow reads when building a WeChat message.
 */
package com.ci123.shop.share;

import android.graphics.Bitmap;

/**
 * 网页分享数据
 */
public class WebShareData {

	public final String url;
	public final String title;
	public final String content;
	public final Bitmap thumb;

	public WebShareData(String url, String title, String content, Bitmap thumb) {
		this.url = url;
		this.title = title;
		this.content = content;
		this.thumb = thumb;
	}
}
