/*
 * Stand-in for the Umeng feedback SDK's push: keeps the screen that a developer reply would open.
 * No push service reaches this device here.
 */
package com.umeng.fb.push;

public class FeedbackPushImpl {

	private Class<?> activityClass;
	private boolean alert;

	public void init(Class<?> activityClass, boolean alert) {
		this.activityClass = activityClass;
		this.alert = alert;
	}
}
