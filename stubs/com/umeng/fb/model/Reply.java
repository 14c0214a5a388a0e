/* Stand-in for the Umeng feedback SDK's Reply: one message of a conversation, kept on the device. */
package com.umeng.fb.model;

public class Reply {

	public static final String TYPE_USER_REPLY = "user_reply";
	public static final String TYPE_DEV_REPLY = "dev_reply";

	public final String type;
	public final String content;

	public Reply(String type, String content) {
		this.type = type;
		this.content = content;
	}
}
