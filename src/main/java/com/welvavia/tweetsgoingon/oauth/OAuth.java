/*
 * Copies the access token held by the TwitterWrapper singleton into private shared preferences
 * under keys named by string resources. It also sets the login flag to true and reports success as
 * a Boolean.
 */
package com.welvavia.tweetsgoingon.oauth;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvavia.tweetsgoingon.R;
import com.welvavia.tweetsgoingon.wrapper.TwitterWrapper;

import twitter4j.auth.AccessToken;

public class OAuth {
    private Context mContext;

    public OAuth(Context mContext) {
        this.mContext = mContext;
    }

    public Boolean saveOAuth() {

        Boolean result = true;

        try {
            SharedPreferences pref = mContext.getSharedPreferences(mContext.getString(R.string.PREFERENCE_NAME), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();

            // If there is no token, getToken throws. The catch turns that into false, and nothing
            // is saved because commit comes later in the block.
            AccessToken accessToken = TwitterWrapper.getInstance().getAccessToken();
            editor.putString(mContext.getString(R.string.PREF_KEY_OAUTH_TOKEN), accessToken.getToken());
            editor.putString(mContext.getString(R.string.PREF_KEY_OAUTH_SECRET), accessToken.getTokenSecret());

            editor.putBoolean(mContext.getString(R.string.PREF_KEY_TWITTER_LOGIN), true);

            editor.commit(); // commit changes

            result = true;
        } catch (NullPointerException ex) {
            result = false;
        }

        return result;
    }
}
