/*
 * Plain stand-in for the WeChat SDK (share and pay, a billing service): no WeChat app is here, so
 * sendReq logs what it got under the tag "WXAPI" and answers false: nothing is sent, nothing paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				Log.i("WXAPI", appId + " " + req);
				return false;
			}
		};
	}
}
