/*
 * Shows a focusable, full-width popup with three buttons: one sends the shared page to a WeChat
 * chat, one to the WeChat timeline, and the third closes the popup. send builds a webpage message
 * from the WebShareData given at construction, hands the request to the WeChat API and then
 * dismisses the popup.
 */
package com.ci123.shop.share;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.ci123.shop.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 分享弹窗：分享网页到微信好友或朋友圈
 */
public class SharePopupWindow extends PopupWindow {

	/** 与WebActivity微信支付相同的AppID */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private final Activity activity;
	private final WebShareData data;

	public SharePopupWindow(Activity activity, WebShareData data) {
		super(View.inflate(activity, R.layout.popup_share, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		this.data = data;
		View view = getContentView();
		view.findViewById(R.id.share_friends).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				send(SendMessageToWX.Req.WXSceneSession);
			}
		});
		view.findViewById(R.id.share_moments).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				send(SendMessageToWX.Req.WXSceneTimeline);
			}
		});
		view.findViewById(R.id.share_cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void send(int scene) {
		// A new API object is created and registered on every send; nothing is kept between taps.
		IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
		api.registerApp(APP_ID);

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = data.url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = data.title;
		msg.description = data.content;
		// The thumbnail is optional; without it the message carries only the url, title and
		// description.
		if (data.thumb != null) {
			msg.setThumbImage(data.thumb);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds makes the transaction tag differ from one send to the
		// next.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
		dismiss();
	}
}
