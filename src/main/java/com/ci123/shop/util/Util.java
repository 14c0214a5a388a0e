/*
 * Static helpers shared by the app: an HTTP POST that returns the body as text, stream reading,
 * private-file reading and writing in UTF-8, bitmap decoding from a file, starting WebActivity, an
 * overflow-menu switch, and Umeng push and feedback setup. readAll is the common reader used by
 * posturl, readFileData and ImageLoader's download.
 */
package com.ci123.shop.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.ci123.shop.Config;
import com.ci123.shop.WebActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 常用工具方法
 */
public class Util {

	/**
	 * POST到url，返回内容；任何失败返回""
	 */
	public static String posturl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Closing the output stream at once sends the POST with an empty body, so the url
			// alone carries any parameters.
			conn.getOutputStream().close();
			InputStream in = conn.getInputStream();
			try {
				return new String(readAll(in), "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads until end of stream in 4096-byte chunks; the caller keeps ownership of the stream
		// and must close it.
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * 写入应用私有文件
	 */
	public static void writeFileData(Context context, String fileName, String content) {
		try {
			// MODE_PRIVATE replaces any earlier content of the file. A null content throws
			// NullPointerException, which the IOException handler does not catch.
			FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取应用私有文件，没有时返回""
	 */
	public static String readFileData(Context context, String fileName) {
		try {
			FileInputStream in = context.openFileInput(fileName);
			try {
				return new String(readAll(in), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * 解码图片文件，没有文件时返回null
	 */
	public static Bitmap decodeFile(File f) {
		if (f == null || !f.isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(f.getPath());
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/**
	 * 在WebActivity中打开网页
	 */
	public static void openWebPage(Context context, String url) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra(Config.URL, url);
		context.startActivity(intent);
	}

	/**
	 * 有实体菜单键的设备也在ActionBar上显示溢出菜单
	 */
	public static void getOverflowMenu(Activity activity) {
		try {
			ViewConfiguration config = ViewConfiguration.get(activity);
			// The private field is reached through reflection; if it is absent, the exception is
			// printed and the menu behaves as before.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setUpUmengPush(Context context) {
		PushAgent.getInstance(context).enable();
	}

	public static void setUpUmengFeedback(Context context) {
		new FeedbackAgent(context).sync();
	}
}
