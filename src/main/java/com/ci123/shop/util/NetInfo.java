/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. Both
 * public methods treat a missing active network and one that is present but not connected the same
 * way: they return false or an empty type name.
 */
package com.ci123.shop.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetInfo {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接的网络类型名，如WIFI、MOBILE；未连接时返回""
	 */
	public static String getConnectedTypeName(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() ? info.getTypeName() : "";
	}
}
