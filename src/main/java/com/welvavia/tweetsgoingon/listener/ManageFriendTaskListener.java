/*
 * Follow and unfollow result callbacks; ManageFriendTask calls the one matching its purpose.
 */
package com.welvavia.tweetsgoingon.listener;

public interface ManageFriendTaskListener {
    public void onAddFriendFinished(Boolean result);
    public void onRemoveFriendFinished(Boolean result);
}
