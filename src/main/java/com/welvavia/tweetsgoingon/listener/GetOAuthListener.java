/*
 * Callback with no arguments, signalling that the OAuth step has completed.
 */
package com.welvavia.tweetsgoingon.listener;

public interface GetOAuthListener {
    public void onOAuthFinished();
}
