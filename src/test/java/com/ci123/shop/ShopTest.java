package com.ci123.shop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopapi.ShopApiServer;

/** Base of the app's tests: the shop API stand-in on a free port, reached through Java's proxy settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {

	static final String BASE = Config.BASE_URL;
	int port;
	HttpServer server;

	@Before
	public void pointAtShop() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	void startShop() throws Exception {
		server = ShopApiServer.start(port);
	}

	void stopShop() {
		server.stop(0);
	}

	@After
	public void stopAll() {
		if (server != null) {
			stopShop();
		}
		// MainActivity's loader retries until the server answers; an interrupt ends it.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Thread-")) {
				thread.interrupt();
			}
		}
	}

	/** Runs the main looper, its clock moving, while background threads work, until the condition holds. */
	static void waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Launches the app as Android does: the splash screen, then after its 3 s the MainActivity it asked for. */
	static MainActivity launch() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	static Intent nextStarted(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static WebActivity web(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra(Config.URL, url);
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	/**
	 * Calls a method of the page's JavaScript bridge "mamagou" as the page's script would: on a thread
	 * of the web view's, not the main one; then runs what it handed to the main thread.
	 */
	static Object bridge(WebActivity web, String name, Object... args) throws Exception {
		Object bridge = shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("mamagou");
		for (Method method : bridge.getClass().getMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				FutureTask<Object> call = new FutureTask<Object>(() -> method.invoke(bridge, args));
				new Thread(call).start();
				Object result = call.get();
				shadowOf(Looper.getMainLooper()).idle();
				return result;
			}
		}
		throw new AssertionError("no bridge method " + name);
	}
}
