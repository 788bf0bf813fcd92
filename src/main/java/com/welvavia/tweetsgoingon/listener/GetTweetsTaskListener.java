/*
 * Callback receiving GetTweetsTask's status list, which can be null on empty or failure.
 */
package com.welvavia.tweetsgoingon.listener;

import java.util.List;

import twitter4j.Status;

public interface GetTweetsTaskListener {
    public void onGetTweetsFinished(List<Status> tweets);
}
