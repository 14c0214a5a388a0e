/*
 * Stand-in for the Umeng feedback SDK's FeedbackFragment: lists a conversation's replies and sends
 * the user's. Its layouts and ids are the app's umeng_fb_* resources, found by name.
 */
package com.umeng.fb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

public class FeedbackFragment extends Fragment {

	private ListView replyList;

	static int resource(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context = getActivity();
		View root = inflater.inflate(resource(context, "layout", "umeng_fb_fragment"), container, false);
		final Conversation conversation = new FeedbackAgent(context)
				.getConversationById(getArguments().getString("conversation_id"));
		replyList = (ListView) root.findViewById(resource(context, "id", "umeng_fb_reply_list"));
		replyList.setAdapter(new ReplyListAdapter(context, conversation));
		final EditText content = (EditText) root.findViewById(resource(context, "id", "umeng_fb_send_content"));
		root.findViewById(resource(context, "id", "umeng_fb_send_btn")).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String text = content.getText().toString().trim();
				if (text.length() > 0) {
					conversation.addUserReply(text);
					content.setText("");
					onRefresh();
				}
			}
		});
		return root;
	}

	public void onRefresh() {
		((BaseAdapter) replyList.getAdapter()).notifyDataSetChanged();
	}

	/** A pushed developer reply is already in the conversation's store: show it. */
	public void addPushDevReply() {
		onRefresh();
	}

	public static class ReplyListAdapter extends BaseAdapter {

		private final Context context;
		private final Conversation conversation;

		public ReplyListAdapter(Context context, Conversation conversation) {
			this.context = context;
			this.conversation = conversation;
		}

		public int getCount() {
			return conversation.getReplyList().size();
		}

		public Object getItem(int position) {
			return conversation.getReplyList().get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(context).inflate(resource(context, "layout", "umeng_fb_reply_item"), parent, false);
			}
			TextView content = (TextView) view.findViewById(resource(context, "id", "umeng_fb_reply_content"));
			content.setText(conversation.getReplyList().get(position).content);
			return view;
		}
	}
}
