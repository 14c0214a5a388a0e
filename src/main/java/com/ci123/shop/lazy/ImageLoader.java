/*
 * Loads images for ImageViews off the main thread. It tries an in-memory map first, then a cache
 * file, then an HTTP download that also fills that file. DisplayImage records which url each view
 * last asked for, queues getBitmap on a thread pool that all loaders share, and posts the result
 * back to the main thread. There the image is shown only if the view still wants that url.
 * getBitmap can also be called directly, but it blocks on disk and network.
 */
package com.ci123.shop.lazy;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ci123.shop.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片：先内存，再文件缓存，最后网络
 */
public class ImageLoader {

	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Weak keys let views that are gone be collected. The value is the latest url requested for
	 * each view, so a slow result meant for a reused view is dropped instead of overwriting the
	 * newer image.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final FileCache fileCache;
	private final int stubId;

	/**
	 * @param stubId 加载中显示的图片，0表示不显示
	 */
	public ImageLoader(Context context, int stubId) {
		fileCache = new FileCache(context);
		this.stubId = stubId;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (stubId != 0) {
			imageView.setImageResource(stubId);
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap loaded = getBitmap(url);
				mainHandler.post(new Runnable() {
					public void run() {
						if (loaded != null && url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/**
	 * 立即取得图片（文件缓存或网络），失败返回null
	 */
	public Bitmap getBitmap(String url) {
		File f = fileCache.getFile(url);
		Bitmap bitmap = Util.decodeFile(f);
		if (bitmap == null) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				InputStream in = conn.getInputStream();
				byte[] data = Util.readAll(in);
				in.close();
				FileOutputStream out = new FileOutputStream(f);
				out.write(data);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// Decoding reads the file just written rather than the downloaded bytes, so a download
			// that is not an image yields null and is not put in memory.
			bitmap = Util.decodeFile(f);
		}
		if (bitmap != null) {
			memoryCache.put(url, bitmap);
		}
		return bitmap;
	}
}
