/*
 * Checks the feedback screen in Robolectric. It verifies that the web page's bridge call opens the
 * screen and that sending a reply clears and disables the input and lists the reply on the right.
 * It also checks that the reply survives reopening and that a stored developer reply is listed on
 * the left. The static helpers open the activity, build a reply row and read a button's color.
 */
package com.ci123.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.fb.fragment.FeedbackActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FeedbackActivityTest extends ShopTest {

	static Activity open(Intent intent) {
		return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
	}

	static LinearLayout row(Activity feedback, int position) {
		ListView list = (ListView) feedback.findViewById(R.id.umeng_fb_reply_list);
		// Builds the row view straight from the list's adapter, so the test does not depend on
		// layout having run.
		return (LinearLayout) list.getAdapter().getView(position, null, list);
	}

	static int background(Button button) {
		return ((ColorDrawable) button.getBackground()).getColor();
	}

	@Test
	public void bridgeOpensFeedbackWhereASentReplyIsListedOnTheRight() throws Exception {
		WebActivity web = web(BASE + "/a");
		bridge(web, "feedback");
		// The bridge call only records the start request; the test opens the recorded intent
		// itself to reach the feedback screen.
		Intent intent = nextStarted(web);
		Activity feedback = open(intent);
		EditText content = (EditText) feedback.findViewById(R.id.umeng_fb_send_content);
		Button send = (Button) feedback.findViewById(R.id.umeng_fb_send_btn);
		assertFalse(send.isEnabled());
		content.setText("尺码偏小");
		assertTrue(send.isEnabled());
		assertEquals(feedback.getResources().getColor(R.color.umeng_fb_lightblue), background(send));
		send.performClick();

		assertEquals("", content.getText().toString());
		assertFalse(send.isEnabled());
		assertEquals(feedback.getResources().getColor(R.color.umeng_fb_button_gray), background(send));
		LinearLayout row = row(feedback, 0);
		assertEquals("尺码偏小", MainActivityTest.text(row, R.id.umeng_fb_reply_content));
		assertEquals(Gravity.RIGHT, row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(R.drawable.umeng_fb_reply_item_bg,
				shadowOf(row.findViewById(R.id.umeng_fb_reply_content_layout).getBackground()).getCreatedFromResId());

		// A fresh activity opened from the same intent shows the reply again, so the reply was
		// kept outside the first activity.
		assertEquals("尺码偏小", MainActivityTest.text(row(open(intent), 0), R.id.umeng_fb_reply_content));
	}

	@Test
	public void developerReplySitsOnTheLeft() throws Exception {
		// Seeds the private file for conversation dev with one developer reply before the screen
		// opens.
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("umeng_fb_dev", 0)) {
			out.write("[{\"type\":\"dev_reply\",\"content\":\"已为您换货\"}]".getBytes("UTF-8"));
		}
		LinearLayout row = row(open(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("conversation_id", "dev")), 0);
		assertEquals("已为您换货", MainActivityTest.text(row, R.id.umeng_fb_reply_content));
		// Masking keeps only the horizontal part of the gravity, so vertical flags do not affect
		// the check.
		assertEquals(Gravity.LEFT, row.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(R.drawable.umeng_fb_reply_item_pm_bg,
				shadowOf(row.findViewById(R.id.umeng_fb_reply_content_layout).getBackground()).getCreatedFromResId());
	}
}
