/*
 * Builds a settings object from app resources, namely the app name, topic and forum ids and the
 * action bar color. It hands that object and the context to n.a, followed by n.G. When
 * QuickMemoUtils.isChinaSku() is true, those two calls wait behind a confirmation dialog. Its OK
 * button runs them through ConfirmClickListener, and its cancel button only dismisses. The
 * overridden getters return the values captured at construction.
 */
package com.teltario.quickmemo.uservoice;

import android.app.AlertDialog;
import android.content.Context;

import com.teltario.quickmemo.R;
import com.teltario.quickmemo.QuickMemoUtils;
import com.uservoice.uservoicesdk.b_2;
import com.uservoice.uservoicesdk.n;

public final class FeedbackLauncher extends b_2 {
	int topicId = 0;
	int forumId = 0;
	int primaryColor = 0;
	String appName = null;

	/**
	 * Private, so instances are created only by init.
	 */
	private FeedbackLauncher(int topicId, int forumId, int primaryColor,
			String appName) {
		this.topicId = topicId;
		this.forumId = forumId;
		this.primaryColor = primaryColor;
		this.appName = appName;
	}

	public static void init(Context context) {
		String name = context.getString(R.string.app_name);
		final int topicId = context.getResources().getInteger(
				R.integer.topic_id);
		final int forumId = context.getResources()
				.getInteger(R.integer.forum_id);
		final int primaryColor = context.getResources().getColor(
				R.color.actionbar_color);
		final FeedbackLauncher config = new FeedbackLauncher(topicId, forumId,
				primaryColor, name);
		if (QuickMemoUtils.isChinaSku()) {
			// ask before using the mobile network
			AlertDialog.Builder confirm = new AlertDialog.Builder(context)
					.setTitle(
							context.getResources().getString(
									R.string.cta_act_mobile_network))
					.setMessage(
							context.getResources().getString(
									R.string.cta_msg_mobile_network));
			// The listener gets the same config and context as the direct path, so both branches
			// make identical calls.
			confirm.setPositiveButton(android.R.string.ok, new ConfirmClickListener(config, context));
			confirm.setNegativeButton(android.R.string.cancel, new CancelClickListener());
			AlertDialog alert = confirm.create();
			alert.show();
		} else {
			n.a(config, context);
			n.G(context);
		}
	}

	// topic id
	@Override
	public final int cZ() {
		return this.topicId;
	}

	// forum id
	@Override
	public final int da() {
		return this.forumId;
	}

	@Override
	public final int getPrimaryColor() {
		return this.primaryColor;
	}
}
