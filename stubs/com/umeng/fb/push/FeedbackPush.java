/* Stand-in for the Umeng feedback SDK's FeedbackPush: hands out the one FeedbackPushImpl. */
package com.umeng.fb.push;

import android.content.Context;

public class FeedbackPush {

	private static final FeedbackPushImpl instance = new FeedbackPushImpl();

	public static FeedbackPushImpl getInstance(Context context) {
		return instance;
	}
}
