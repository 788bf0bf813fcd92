/*
 * Follows or unfollows the screen name given to the constructor on a background thread, then
 * reports success to the listener method matching the purpose. The purpose fixed at construction
 * selects both the API call in doInBackground and the callback in onPostExecute.
 */
package com.welvavia.tweetsgoingon.tweets;

import android.os.AsyncTask;

import com.welvavia.tweetsgoingon.listener.ManageFriendTaskListener;
import com.welvavia.tweetsgoingon.wrapper.TwitterWrapper;

import twitter4j.TwitterException;
import twitter4j.User;

public class ManageFriendTask extends AsyncTask<String, Void, Boolean> {

    private String mTarget;
    private ManageFriendTaskListener mManageFriendTaskListener;

    public enum ManageFriendPurpose {
        add, remove
    }

    private ManageFriendPurpose mPurpose;

    public ManageFriendTask(String target, ManageFriendPurpose purpose, final ManageFriendTaskListener listener) {
        mTarget = target;
        mPurpose = purpose;
        setListener(listener);
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // With no listener, or a null purpose, no callback fires.
        if (mManageFriendTaskListener != null) {
            if (mPurpose == ManageFriendPurpose.add) {
                mManageFriendTaskListener.onAddFriendFinished(result);
            }
            else if (mPurpose == ManageFriendPurpose.remove) {
                mManageFriendTaskListener.onRemoveFriendFinished(result);
            }
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // Starts as false, so a null purpose returns false without calling Twitter. The execute
        // arguments are ignored.
        Boolean result = false;

        try {
            if (mPurpose == ManageFriendPurpose.add) {
                User u = TwitterWrapper.getInstance().getTwitter().createFriendship(mTarget);

                // A returned User counts as success; null or a TwitterException counts as failure.
                if (u == null) {
                    result = false;
                } else {
                    result = true;
                }
            }
            else if (mPurpose == ManageFriendPurpose.remove) {
                // Same rule as the add branch, applied to unfollowing mTarget.
                User u = TwitterWrapper.getInstance().getTwitter().destroyFriendship(mTarget);

                if (u == null) {
                    result = false;
                } else {
                    result = true;
                }
            }
        } catch (TwitterException e) {
            result = false;
        }

        return result;
    }

    public void setListener(final ManageFriendTaskListener listener) {
        mManageFriendTaskListener = listener;
    }
}
