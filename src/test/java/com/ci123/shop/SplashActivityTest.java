/*
 * Checks SplashActivity with Robolectric's main looper, whose clock moves only when the test idles
 * it. Both launch images come from the bundled drawables. MainActivity starts only after three
 * seconds of looper time. Pressing back and destroying the splash before then leaves nothing
 * started.
 */
package com.ci123.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SplashActivityTest extends ShopTest {

	@Test
	public void showsTheLaunchImagesThenOpensMainAfterThreeSeconds() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		ImageView launch1 = (ImageView) splash.findViewById(R.id.splash_launch1);
		ImageView launch2 = (ImageView) splash.findViewById(R.id.splash_launch2);
		assertEquals(R.drawable.launch1, shadowOf(launch1.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.launch2, shadowOf(launch2.getDrawable()).getCreatedFromResId());

		// idle() runs only the tasks due now, so a start that is three seconds away has not
		// happened yet.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Moves the looper clock forward three seconds and runs the delayed task that starts
		// MainActivity and finishes the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backWithinThreeSecondsOpensNothing() {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		controller.get().onBackPressed();
		// The splash is torn down before the three seconds pass; the later idleFor shows the
		// pending start has no effect once the splash is gone.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}
}
