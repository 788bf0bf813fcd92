/*
 * Single-method callback that passes one tweet to the implementer for display.
 */
package com.welvavia.tweetsgoingon.listener;

import twitter4j.Status;

public interface ShowTweetPopupListener {
    public void showTweetPopup(Status tweet);
}
