/* Plain stand-in for Umeng push: enabling it registers nothing, no message ever arrives. */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static final PushAgent instance = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return instance;
	}

	public void enable() {
	}
}
