/*
 * Hosts the feedback fragment for the conversation id passed in the intent. The fragment is added
 * only on first creation, because after recreation the fragment manager restores the existing one
 * and adding again would duplicate it.
 */
package com.umeng.fb.fragment;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * 反馈界面：显示对话conversation_id的CustomFeedbackFragment
 */
public class FeedbackActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			String conversationId = getIntent().getStringExtra("conversation_id");
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, CustomFeedbackFragment.newInstance(conversationId))
					.commit();
		}
	}
}
