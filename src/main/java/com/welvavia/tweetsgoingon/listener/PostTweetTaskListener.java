/*
 * Callback receiving PostTweetTask's outcome: true after a post, false on any failure.
 */
package com.welvavia.tweetsgoingon.listener;

public interface PostTweetTaskListener {
    public void onPostTweetFinished(Boolean result);
}
