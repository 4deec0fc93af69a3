/*
 * Builds a UserVoice SDK configuration from app resources and hands it to the SDK. init reads the
 * app name, topic id, forum id and action-bar color, stores them in a new instance and passes it
 * to UserVoice.init. The overridden getters then report the stored values to the SDK.
 */
package com.teltario.quickmemo.uservoice;

import android.content.Context;

import com.teltario.quickmemo.R;
import com.uservoice.uservoicesdk.ConfigInterface;
import com.uservoice.uservoicesdk.UserVoice;

public class UserVoiceConfig extends ConfigInterface{
	int mTopicId = 0;
	int mForumId = 0;
	int mActionBarColor = 0;
	String mAppName = null;
	
    public UserVoiceConfig(int topicId, int forumId, int color, String appName) {
    	mTopicId = topicId;
    	mForumId = forumId;
    	mActionBarColor = color;
    	mAppName = appName;
    }

	@Override
	public int getTopicID() {
		return mTopicId;
	}
	
	@Override
	public int getForumID() {
		return mForumId;
	}
	
	@Override
	public int getPrimaryColor() {
    	return mActionBarColor;
	}


	/**
	 * The Context's resources must define all four values, since a missing resource makes its
	 * lookup throw before the SDK is initialised.
	 */
	public static void init(Context context) {
    	String appName = context.getString(R.string.app_name);
    	int topicId = context.getResources().getInteger(R.integer.topic_id);
    	int forumId = context.getResources().getInteger(R.integer.forum_id);
    	int color = context.getResources().getColor(R.color.actionbar_color);
    	UserVoiceConfig config = new UserVoiceConfig(topicId, forumId, color, appName);
    	UserVoice.init(config, context);
    }
}
