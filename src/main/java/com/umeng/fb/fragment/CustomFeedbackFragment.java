/*
 * Customizes the parent feedback screen for one conversation, chosen by an id passed in the
 * fragment's arguments. After the parent builds the layout, onCreateView loads that conversation,
 * binds it to the reply list through the inner adapter, and watches the input box to switch the
 * send button on or off. The adapter lets the parent build each row, then aligns it and sets its
 * background by reply type. The fragment and its adapter each hold the same Conversation
 * reference.
 */
package com.umeng.fb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ci123.shop.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.push.FeedbackPushImpl;

/**
 * 定制Feedback可以继承FeedbackFragment进行扩展定制.
 */
public class CustomFeedbackFragment extends FeedbackFragment {

    private static final String TAG = "FeedbackFragment";

    private FeedbackAgent feedbackAgent;

	private FeedbackPushImpl feedbackPush;

    private Conversation conversation;
    private ReplyListAdapter replyListAdapter;


    /**
     * Stores the id under "conversation_id", which onCreateView reads back. A fragment created any
     * other way has no such argument to read.
     */
    public static CustomFeedbackFragment newInstance(String action) {
        CustomFeedbackFragment fragment = new CustomFeedbackFragment();
        Bundle bundle = new Bundle();
        bundle.putString("conversation_id", action);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The parent must build the view first, because the reply list, input box and send button
    	// are looked up inside the view it returns.
    	View root = super.onCreateView(inflater, container, savedInstanceState);
        ListView replyList = (ListView) root.findViewById(R.id.umeng_fb_reply_list);
        feedbackAgent = new FeedbackAgent(getActivity());
        String conversationId = getArguments().getString("conversation_id");
        // The conversation loaded here is handed to the adapter, so the list shows exactly this
        // conversation's replies.
        conversation = feedbackAgent.getConversationById(conversationId);
        replyListAdapter = new ReplyListAdapter(getActivity(), conversation);
        replyList.setAdapter(replyListAdapter);

        final EditText contentText = (EditText) root.findViewById(R.id.umeng_fb_send_content);
        final Button sendButton = (Button) root.findViewById(R.id.umeng_fb_send_btn);

        contentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable e) {
                // Typing "a" enables the button and turns it light blue. Deleting back to ""
                // disables it and turns it gray. The text stays white in both cases.
                if (!TextUtils.isEmpty(e.toString())) {
                    sendButton.setEnabled(true);
                    sendButton.setTextColor(getResources().getColor(R.color.umeng_fb_white));
                    sendButton.setBackgroundColor(getResources().getColor(R.color.umeng_fb_lightblue));
                } else {
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(getResources().getColor(R.color.umeng_fb_white));
                    sendButton.setBackgroundColor(getResources().getColor(R.color.umeng_fb_button_gray));
                }
            }
        });

        return root;
    }

    /**
     * Both overrides only call the parent, so refresh and push-reply handling stay as the parent
     * defines them.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void addPushDevReply() {
        super.addPushDevReply();
    }

    class ReplyListAdapter extends com.umeng.fb.fragment.FeedbackFragment.ReplyListAdapter {

        /**
         * Kept so getView can read each row's reply type by position.
         */
        Conversation conversation = null;

        public ReplyListAdapter(Context context, Conversation conversation) {
            super(context, conversation);
            this.conversation = conversation;
        }

        /**
         * The position indexes the conversation's reply list, so the adapter's rows must match
         * that list's order and size.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // The parent creates or recycles the row. The cast below requires the row's root to be
            // a LinearLayout.
            View root = super.getView(position, view, viewGroup);
            LinearLayout reply_root = (LinearLayout) root;
            RelativeLayout reply_content_root = (RelativeLayout) root.findViewById(R.id.umeng_fb_reply_content_layout);
            TextView tv = (TextView) root.findViewById(R.id.umeng_fb_reply_content);
            // Developer replies sit on the left, user replies on the right
            if ("dev_reply".equals(conversation.getReplyList().get(position).type)) {
                reply_root.setGravity(Gravity.LEFT);

                reply_content_root.setBackgroundResource(R.drawable.umeng_fb_reply_item_pm_bg);
            } else {
                // Every type other than "dev_reply" lands here. Both branches set gravity and
                // background, so a recycled row never keeps the previous row's look.
                reply_root.setGravity(Gravity.RIGHT);
                reply_content_root.setBackgroundResource(R.drawable.umeng_fb_reply_item_bg);
            }

            return root;
        }
    }


}
