/*
 * Plain stand-in for the Getui push service: gives this device a client id, made once and kept,
 * and hands it to the app on every initialize() by a broadcast that the app's permission
 * "getui.permission.GetuiService.<package>" guards. No message is ever pushed.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	public static final String ACTION_CLIENT_ID = "com.igexin.sdk.action.CLIENT_ID";
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
		String clientId = prefs.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", clientId).commit();
		}
		Intent intent = new Intent(ACTION_CLIENT_ID).setPackage(context.getPackageName()).putExtra("clientid", clientId);
		context.sendBroadcast(intent, "getui.permission.GetuiService." + context.getPackageName());
	}
}
