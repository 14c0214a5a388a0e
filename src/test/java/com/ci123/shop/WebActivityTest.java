/*
 * Tests WebActivity through Robolectric's ShadowWebView, covering page loads and the user agent,
 * the back key, and the WebViewClient's handling of links, WeChat pay URLs and load errors. It
 * also covers the JavaScript bridge's share, feedback and push client id calls. WeChat requests
 * are checked through the log line that WXAPIFactory's sendReq writes under the tag "WXAPI": the
 * app id, then the request as BaseReq.toString prints it, with WXMediaMessage and WXWebpageObject
 * printing their own parts.
 */
package com.ci123.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

public class WebActivityTest extends ShopTest {

	/**
	 * The shadow records the last loaded URL, the history and the goBack and reload counts that
	 * the tests assert on.
	 */
	static ShadowWebView webView(WebActivity web) {
		return shadowOf((WebView) web.findViewById(R.id.webView));
	}

	/** What the WeChat stand-in was handed, as it logged it. */
	static String sentToWeChat() {
		// Reads the newest "WXAPI" entry; if nothing was logged, get(-1) throws and the test fails
		// there.
		return ShadowLog.getLogsForTag("WXAPI").get(ShadowLog.getLogsForTag("WXAPI").size() - 1).msg;
	}

	@Test
	public void hotItemOpensItsPageWithTheAppsUserAgent() throws Exception {
		startShop();
		MainActivity main = launch();
		MainActivityTest.homeList(main);
		// ShopApiServer sorts hot items by sale_num, most sold first, so hots_item_0 is the
		// best-selling item, item-103 here.
		main.findViewById(R.id.hots_item_0).performClick();
		WebActivity web = Robolectric.buildActivity(WebActivity.class, nextStarted(main)).setup().get();
		assertEquals(BASE + "/item-103.html", webView(web).getLastLoadedUrl());
		String userAgent = ((WebView) web.findViewById(R.id.webView)).getSettings().getUserAgentString();
		// The spaces on both sides require the app's tag to stand as its own token in the agent
		// string; passing the agent as the message prints it on failure.
		assertTrue(userAgent, userAgent.contains(" FlashShop/1.5.0 "));

		shadowOf(web).clickMenuItem(R.id.action_home);
		assertEquals(MainActivity.class.getName(), nextStarted(web).getComponent().getClassName());
	}

	@Test
	public void backWalksTheHistoryThenFinishes() {
		WebActivity web = web(BASE + "/a");
		// Two entries let the first back go back once; after goBack one entry is left, so the
		// second back cannot go back and finishes the activity.
		webView(web).pushEntryToHistory(BASE + "/a");
		webView(web).pushEntryToHistory(BASE + "/b");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, webView(web).getGoBackInvocations());
		assertFalse(web.isFinishing());
		web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(web.isFinishing());
	}

	@Test
	public void linksPayAndLoadErrors() {
		WebActivity web = web(BASE + "/a");
		WebView view = (WebView) web.findViewById(R.id.webView);
		ShadowWebView shadow = webView(web);
		// False leaves ordinary web links to the WebView itself.
		assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "https://shop.example/b"));
		// Other schemes are handed to Android as an ACTION_VIEW intent, and true stops the WebView
		// from loading them.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "tel:10086"));
		Intent out = nextStarted(web);
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("tel:10086", out.getDataString());
		// With checkActivities on, starting an intent that no activity resolves throws, so the
		// next line shows that an unknown scheme is still swallowed without a crash.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "nosuchapp://open"));

		// The parts after the prefix fill prepayId, nonceStr, sign and timeStamp in that order,
		// while packageValue is always "Sign=WXPay" and transaction stays null.
		shadow.getWebViewClient().shouldOverrideUrlLoading(view, "android:mamagou_wxpay:wx201:n0nce:S1GN:1700000000");
		assertEquals("YOUR_WECHAT_APP_ID PayReq appId=YOUR_WECHAT_APP_ID partnerId=YOUR_WECHAT_PARTNER_ID prepayId=wx201"
				+ " nonceStr=n0nce timeStamp=1700000000 packageValue=Sign=WXPay sign=S1GN transaction=null", sentToWeChat());
		shadow.getWebViewClient().shouldOverrideUrlLoading(view, "android:mamagou_wxpay:wx202:n0nce:S1GN");
		// A pay URL with only three parts after the prefix sends nothing, so the log still holds
		// just the first request.
		assertEquals(1, ShadowLog.getLogsForTag("WXAPI").size());

		// After a load error, the error screen's reload button calls WebView.reload once, and the
		// WebView is still in the layout afterwards.
		shadow.getWebViewClient().onReceivedError(view, -2, "offline", BASE + "/a");
		web.findViewById(R.id.reload).performClick();
		assertEquals(1, shadow.getReloadInvocations());
		assertNotNull(web.findViewById(R.id.webView));
	}

	@Test
	public void bridgeSharesThePageToWeChat() throws Exception {
		startShop();
		WebActivity web = web(BASE + "/a");
		// Share info that is not a JSON object is ignored, so the share below falls back to the
		// default title, description and store URL.
		bridge(web, "setShareInfo", "[\"not an object\"]");
		bridge(web, "share");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.share_friends).performClick();
		assertTrue(sentToWeChat(), sentToWeChat().contains("message={title=特卖商城 description=品牌特卖，每日上新 thumbData="));
		// scene=0 is WXSceneSession, the chat target, and the popup closes once a target is
		// tapped.
		assertTrue(sentToWeChat(), sentToWeChat().contains("webpageUrl=http://store.example/flashsale} scene=0 "));
		assertFalse(popup.isShowing());

		bridge(web, "setShareInfo", "{\"title\":\"T\",\"content\":\"C\",\"url\":\"" + BASE + "/item-101.html\",\"imgurl\":\"" + BASE + "/img/item-101.png\"}");
		shadowOf(web).clickMenuItem(R.id.action_share);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_moments).performClick();
		// scene=1 is WXSceneTimeline; the thumbnail is the PNG that ShopApiServer serves for the
		// image URL, re-encoded by setThumbImage, so its byte count must be non-zero.
		assertTrue(sentToWeChat(), sentToWeChat().matches(".*title=T description=C thumbData=[1-9]\\d* bytes webpageUrl=" + BASE + "/item-101.html} scene=1 .*"));
	}

	@Test
	public void shopPageGetsThePushClientIdThatTheServiceGaveThisDeviceAndAnOutsidePageNothing() throws Exception {
		// launch() lets PushManager.initialize store a client id in the "getui" preferences before
		// any page asks for it.
		launch();
		WebActivity web = web(BASE + "/a");
		String clientId = (String) bridge(web, "getGetuiCID");
		assertEquals(RuntimeEnvironment.getApplication().getSharedPreferences("getui", 0).getString("clientid", null), clientId);
		// The id is a random UUID with its dashes removed: 36 characters minus 4 dashes leaves 32.
		assertEquals(32, clientId.length());

		// Once a page off the shop's address starts, the bridge withholds the client id and
		// ignores feedback and share, so nothing starts and no popup opens.
		webView(web).getWebViewClient().onPageStarted((WebView) web.findViewById(R.id.webView), "https://elsewhere.example/", null);
		assertNull(bridge(web, "getGetuiCID"));
		bridge(web, "feedback");
		bridge(web, "share");
		assertNull(nextStarted(web));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}
}
