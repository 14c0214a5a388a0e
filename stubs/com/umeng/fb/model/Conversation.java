/*
 * Stand-in for the Umeng feedback SDK's Conversation: its replies are kept as a JSON array in the
 * app's private file "umeng_fb_<id>", so a reopened conversation shows them again.
 */
package com.umeng.fb.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Conversation {

	/** One instance per file, so every screen showing a conversation sees the same replies. */
	private static final Map<String, Conversation> loaded = new HashMap<String, Conversation>();

	private final String id;
	private final File file;
	private final List<Reply> replies = new ArrayList<Reply>();

	private Conversation(String id, File file) {
		this.id = id;
		this.file = file;
	}

	public static synchronized Conversation load(Context context, String id) {
		File file = new File(context.getFilesDir(), "umeng_fb_" + id);
		Conversation conversation = loaded.get(file.getPath());
		if (conversation == null) {
			conversation = new Conversation(id, file);
			try {
				JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					conversation.replies.add(new Reply(obj.getString("type"), obj.getString("content")));
				}
			} catch (IOException | JSONException e) {
				// no replies yet
			}
			loaded.put(file.getPath(), conversation);
		}
		return conversation;
	}

	public String getId() {
		return id;
	}

	public List<Reply> getReplyList() {
		return replies;
	}

	public synchronized void addUserReply(String content) {
		replies.add(new Reply(Reply.TYPE_USER_REPLY, content));
		JSONArray array = new JSONArray();
		try {
			for (Reply reply : replies) {
				array.put(new JSONObject().put("type", reply.type).put("content", reply.content));
			}
			FileOutputStream out = new FileOutputStream(file);
			out.write(array.toString().getBytes("UTF-8"));
			out.close();
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
	}
}
