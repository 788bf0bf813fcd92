/*
 * A TextView that carries the tweet bound to it, so a tap on a list row can open that tweet.
 */
package com.welvavia.tweetsgoingon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import twitter4j.Status;

public class TweetTextView extends TextView {
	private Status mTweet;
	
	public TweetTextView(Context context) {
		super(context);
	}
	
	public TweetTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TweetTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public Status getTweet() {
		return mTweet;
	}
	
	public void setTweet(Status tweet) {
		mTweet = tweet;
	}
}
