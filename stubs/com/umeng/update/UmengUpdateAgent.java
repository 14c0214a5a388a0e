/* Plain stand-in for Umeng's update service: there is never a newer version. */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
