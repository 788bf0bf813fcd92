/*
 * Callback receiving IsFriendTask's answer, where false also covers a failed lookup.
 */
package com.welvavia.tweetsgoingon.listener;

public interface IsFriendTaskListener {
    public void onIsFriendFinished(Boolean isFriend);
}
