/*
 * Maps each url to a file in the app's cache directory, named by the url's hash code, so lookups
 * need no index.
 */
package com.ci123.shop.lazy;

import android.content.Context;

import java.io.File;

/**
 * 图片文件缓存，放在应用的缓存目录
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = context.getCacheDir();
	}

	/**
	 * 同一url总是同一文件
	 */
	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}
}
