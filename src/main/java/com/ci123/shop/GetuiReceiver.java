/*
 * Stores the client id carried by each received broadcast in the app's private file GetuiCID,
 * replacing what was there before.
 */
package com.ci123.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ci123.shop.util.Util;

/**
 * 接收个推分配的clientid，保存给网页的mamagou.getGetuiCID()
 */
public class GetuiReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Util.writeFileData(context, "GetuiCID", intent.getStringExtra("clientid"));
	}
}
