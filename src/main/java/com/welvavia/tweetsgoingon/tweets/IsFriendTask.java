/*
 * Asks Twitter on a background thread whether the signed-in account follows the screen name given
 * to the constructor. The answer goes to a listener on the UI thread.
 */
package com.welvavia.tweetsgoingon.tweets;

import android.os.AsyncTask;

import com.welvavia.tweetsgoingon.listener.IsFriendTaskListener;
import com.welvavia.tweetsgoingon.wrapper.TwitterWrapper;

import twitter4j.Relationship;
import twitter4j.TwitterException;

public class IsFriendTask extends AsyncTask<String, Void, Boolean> {

    private String mTarget;
    private IsFriendTaskListener mIsFriendTaskListener;

    public IsFriendTask(String target, final IsFriendTaskListener listener) {
        mTarget = target;
        setListener(listener);
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // The listener is optional; without one the answer is dropped.
        if (mIsFriendTaskListener != null) {
            mIsFriendTaskListener.onIsFriendFinished(result);
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {

        Boolean result = false;

        try {
            // The arguments passed to execute are ignored and mTarget is used. Any
            // TwitterException gives false, so false means either not following or a failed
            // lookup.
            Relationship relation = TwitterWrapper.getInstance().getTwitter().showFriendship(TwitterWrapper.getInstance().getTwitter().getScreenName(), mTarget);

            result = relation.isSourceFollowingTarget() ? true : false;

        } catch (TwitterException e) {
            result = false;
        }

        return result;
    }

    public void setListener(final IsFriendTaskListener listener) {
        mIsFriendTaskListener = listener;
    }
}
