/*
 * Drives MainActivity in Robolectric against the local shop API that ShopTest serves. It covers
 * home content, taps, the offline cache, the error screen and reload, loader threads and
 * back-to-exit. Each test calls startShop only when it needs answers; until then the proxy port
 * has nothing listening, so requests fail. The helpers homeList and text are also used by the
 * other test classes.
 */
package com.ci123.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ci123.shop.lazy.FileCache;
import com.ci123.shop.util.Util;

import java.io.File;
import java.security.Permission;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ShopTest {

	static ListView homeList(Activity main, long millis) throws InterruptedException {
		// The fourth sub-nav title reading 美妆 is taken as the sign that the index has loaded and
		// filled the header, not just that the list exists.
		waitFor(millis, () -> main.findViewById(R.id.mainListView) != null
				&& "美妆".equals(text(main.getWindow().getDecorView(), R.id.subnav_item4_title)));
		return (ListView) main.findViewById(R.id.mainListView);
	}

	static ListView homeList(Activity main) throws InterruptedException {
		return homeList(main, 5000);
	}

	static String text(View root, int id) {
		TextView view = (TextView) root.findViewById(id);
		// Returns null for a view that is absent or not VISIBLE, so assertEquals(null, ...) checks
		// that a field is hidden.
		return view == null || view.getVisibility() != View.VISIBLE ? null : view.getText().toString();
	}

	/** The url that the activity opened in WebActivity. */
	static String openedUrl(Activity activity) {
		// Each call consumes one recorded start, so calls must follow the order of the taps.
		Intent intent = nextStarted(activity);
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra(Config.URL);
	}

	/** Runs the action with no network connection, then restores it. */
	static void withoutConnection(Runnable action) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = cm.getActiveNetworkInfo();
		// With no active network, NetInfo reports not connected. The saved network is put back
		// afterwards, and this is not wrapped in finally.
		shadowOf(cm).setActiveNetworkInfo(null);
		action.run();
		shadowOf(cm).setActiveNetworkInfo(active);
	}

	@Test
	public void homeShowsWhatTheShopComputed() throws Exception {
		startShop();
		ListView list = homeList(launch());
		ListAdapter adapter = list.getAdapter();
		// One header row plus three sale rows.
		assertEquals(1 + 3, adapter.getCount());
		View sale = adapter.getView(1, null, list);
		assertEquals("童装秋冬上新", text(sale, R.id.listitem_sp_title));
		assertEquals("剩3天", text(sale, R.id.listitem_clock_txt));
		assertEquals("3.8折", text(sale, R.id.listitem_sp_discount));
		assertEquals("满199减20", text(sale, R.id.coupon_name));
		// The second sale has no coupon, so its coupon field is hidden.
		assertEquals(null, text(adapter.getView(2, null, list), R.id.coupon_name));

		View header = adapter.getView(0, null, list);
		assertEquals("保暖打底裤", text(header, R.id.hots_item_title_0));
		assertEquals("¥ 29.90", text(header, R.id.hots_item_price_0));
		assertEquals("孕妇保湿霜", text(header, R.id.hots_item_title_1));
		assertEquals("加绒连帽卫衣", text(header, R.id.hots_item_title_2));
		assertEquals("我的收藏", text(header, R.id.subnav_item1_title));
		// The slideshow holds two image children.
		assertEquals(2, ((ViewGroup) header.findViewById(R.id.slideshowView)).getChildCount());
	}

	@Test
	public void homeTapsOpenTheirPages() throws Exception {
		startShop();
		MainActivity main = launch();
		ListView list = homeList(main);
		// Adapter position 1 is the first sale, because position 0 is the header.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent sale = nextStarted(main);
		assertEquals(SpecialsaleActivity.class.getName(), sale.getComponent().getClassName());
		assertEquals("11", sale.getStringExtra(MainActivity.SP_ID));
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		// The third sale opens a web page rather than SpecialsaleActivity.
		assertEquals(BASE + "/specialsale/catList/18", openedUrl(main));

		main.findViewById(R.id.hots_item_0).performClick();
		assertEquals(BASE + "/item-103.html", openedUrl(main));
		((ViewGroup) main.findViewById(R.id.slideshowView)).getChildAt(1).performClick();
		assertEquals(BASE + "/item-103.html", openedUrl(main));
		main.findViewById(R.id.subnav_item1).performClick();
		assertEquals(BASE + "/user/favorites", openedUrl(main));
		main.findViewById(R.id.contact).performClick();
		assertEquals(BASE + "/contact", openedUrl(main));
	}

	@Test
	public void offlineShowsTheCachedIndexAndTheNextSplashTheCachedLaunchImages() throws Exception {
		startShop();
		homeList(launch());
		String url1 = Util.readFileData(RuntimeEnvironment.getApplication(), MainActivity.launchImgUrl1);
		assertEquals(BASE + "/img/launch-1-160.png", url1);
		File cached = new FileCache(RuntimeEnvironment.getApplication()).getFile(url1);
		// The launch image must be in the file cache before the server stops, so the test waits
		// for the file.
		waitFor(5000, cached::exists);
		stopShop();
		// Clearing server keeps stopAll from stopping it a second time.
		server = null;

		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) splash.findViewById(R.id.splash_launch1)).getDrawable();
		// The splash bitmap was decoded from the cached file's path, which proves it came from the
		// cache.
		assertEquals(cached.getPath(), shadowOf(shown.getBitmap()).getCreatedFromPath());
		// With no server, home still loads from the index saved by the first launch.
		homeList(launch());
	}

	@Test
	public void noServerNoCacheShowsTheErrorScreenThenReloadLoads() throws Exception {
		MainActivity main = launch();
		// With no server and no cache, the error screen with its reload button appears, along with
		// the receive-error toast.
		waitFor(2000, () -> main.findViewById(R.id.reload) != null);
		assertEquals(main.getString(R.string.network_recv_err), ShadowToast.getTextOfLatestToast());

		// Reloading with no connection gives the connection-error toast instead.
		withoutConnection(() -> main.findViewById(R.id.reload).performClick());
		assertEquals(main.getString(R.string.network_conn_err), ShadowToast.getTextOfLatestToast());
		startShop();
		main.findViewById(R.id.reload).performClick();
		homeList(main, 3000);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "400dpi")
	public void homeShowsOnADensityWithNoLaunchImagesAndWithOneHotItem() throws Exception {
		startShop();
		JSONObject index = new JSONObject(Util.posturl(Config.INDEX_URL));
		JSONArray hots = index.getJSONObject("result").getJSONArray("hot_items");
		// Removes index 2 before index 1 so that the earlier removal does not shift the later one;
		// in the other order, the third item would move to 1 and remove(2) would fail.
		hots.remove(2);
		hots.remove(1);
		stopShop();
		server = null;
		// Written after the server stops, so home can only use this edited cached index with one
		// hot item.
		Util.writeFileData(RuntimeEnvironment.getApplication(), "specialsale_api_slist", index.toString());
		ListView list = homeList(launch());
		assertEquals("保暖打底裤", text(list.getAdapter().getView(0, null, list), R.id.hots_item_title_0));
	}

	@Test
	public void aStateOtherThanOneShowsTheErrorScreen() throws Exception {
		// A cached index whose state is "0" is enough to bring up the error screen.
		Util.writeFileData(RuntimeEnvironment.getApplication(), "specialsale_api_slist", "{\"state\":\"0\"}");
		MainActivity main = launch();
		waitFor(2000, () -> main.findViewById(R.id.reload) != null);
	}

	/** Live threads running MainActivity's index loader. */
	static long loaders() {
		// Counts threads with a run frame from any inner class of MainActivity.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(
				frame -> frame.getClassName().startsWith(MainActivity.class.getName() + "$") && frame.getMethodName().equals("run"))).count();
	}

	@Test
	public void reloadAndDestroyEndTheLoaderThatRanBefore() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		waitFor(2000, () -> main.findViewById(R.id.reload) != null);
		main.findViewById(R.id.reload).performClick();
		// After the reload exactly one loader runs, so the loader from before the reload has
		// ended.
		waitFor(2000, () -> loaders() == 1);
		controller.destroy();
		// Destroying the activity ends the remaining loader.
		waitFor(2000, () -> loaders() == 0);
	}

	@Test
	public void loaderRetriesEveryFiveSecondsUntilTheServerAnswers() throws Exception {
		MainActivity main = launch();
		waitFor(2000, () -> main.findViewById(R.id.reload) != null);
		startShop();
		// The server starts only after the error screen, and 8000 ms leaves room for a retry five
		// seconds later.
		homeList(main, 8000);
	}

	@Test
	public void backOnceToastsThenTwiceWithinTwoSecondsExits() throws Exception {
		MainActivity main = launch();
		// The first back press is consumed and shows a toast without finishing.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(main.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The security manager turns System.exit into a SecurityException carrying the status, so
		// the test sees exit(0) without the JVM ending; the empty checkPermission allows
		// everything else.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			throw new AssertionError("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally so that later tests run without it.
			System.setSecurityManager(null);
		}
		assertTrue(main.isFinishing());
	}
}
