/*
 * Stand-in for the Umeng feedback SDK's FeedbackAgent (the SDK can't be had here): a small working
 * replacement whose conversations are kept on the device; there is no Umeng server behind it.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;

import java.util.UUID;

public class FeedbackAgent {

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Made on the first call, then the same one. */
	public Conversation getDefaultConversation() {
		SharedPreferences prefs = context.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
		String id = prefs.getString("default_conversation", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("default_conversation", id).commit();
		}
		return getConversationById(id);
	}

	public Conversation getConversationById(String id) {
		return Conversation.load(context, id);
	}

	/** Would fetch developer replies from Umeng; with no server here the device's replies are all there is. */
	public void sync() {
	}
}
