/*
 * Holds one list of statuses in a static field shared by every caller in the process; it stays
 * null until setTweets is first called.
 */
package com.welvavia.tweetsgoingon.tweets;

import java.util.List;

import twitter4j.Status;

public class TweetsWrapper {

	private static List<Status> mTweets = null;
	
	/**
	 * Get tweets.
	 * @return An array list of Status.
	 */
	public static List<Status> getTweets() {
		return mTweets;
	}

	/**
	 * Set Tweets.
	 * @param lstTweets : An array list of Status object.
	 */
	public static void setTweets(List<Status> lstTweets) {
		// Stores the reference itself, so the last call wins and replaces the list for all
		// readers.
		mTweets = lstTweets;
	}
}
