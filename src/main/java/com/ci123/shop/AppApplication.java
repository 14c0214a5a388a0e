/*
 * Runs when the app process starts and initializes Umeng feedback push with FeedbackActivity and
 * false as its arguments; it holds no other global state.
 */
package com.ci123.shop;

import android.app.Application;

import com.umeng.fb.fragment.FeedbackActivity;
import com.umeng.fb.push.FeedbackPush;

/**
 * 
 * @ClassName: AppApplication 
 * @Description: 添加自定义Application 继承了Android.app.Application
 * 用以作为全局容器，管理全局状态，全局初始化，全局单例
 * 
 * 目前只是放了个友盟的消息反馈
 *
 */
public class AppApplication extends Application {
	@Override
	public void onCreate() {
		// 初始化友盟反馈推送
		FeedbackPush.getInstance(this).init(FeedbackActivity.class, false);
	}
}
