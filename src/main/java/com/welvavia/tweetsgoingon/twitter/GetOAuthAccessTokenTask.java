/*
 * Second step of the OAuth sign-in, run off the UI thread. The background step reads the request
 * token and verifier already stored in the TwitterWrapper singleton and trades them for an access
 * token. Back on the UI thread a failure is reported; else the result is stored in the singleton
 * and the OAuth data is saved, and the listener is called only if that save succeeds. The request
 * token task and the verifier must therefore be in place before this task is executed.
 */
package com.welvavia.tweetsgoingon.twitter;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.welvavia.tweetsgoingon.R;
import com.welvavia.tweetsgoingon.listener.GetOAuthListener;
import com.welvavia.tweetsgoingon.oauth.OAuth;
import com.welvavia.tweetsgoingon.wrapper.TwitterWrapper;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

public class GetOAuthAccessTokenTask extends AsyncTask<Twitter, Void, AccessToken> {

	private GetOAuthListener mGetOAuthListener;
	private Context mContext;
	
	/**
	 * Constructor
	 * @param context
	 * @param listener
	 */
	public GetOAuthAccessTokenTask(Context context, GetOAuthListener listener) {
		this.mContext = context;
		this.setListener(listener);
	}
	
	/**
	 * Called after the background thread finishes.
	 * @param : An AccessToken object.
	 */
	@Override
	protected void onPostExecute(AccessToken accessToken) {
		super.onPostExecute(accessToken);
		
		// A failed exchange is reported, and neither stored nor saved.
		if(accessToken == null) {
			Toast.makeText(mContext, mContext.getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
			return;
		}
		
		/* Save the AccessToken */
		TwitterWrapper.getInstance().setAccessToken(accessToken);
		
		/* Save the OAuth as well */
		OAuth oAuth = new OAuth(mContext);
		// onOAuthFinished is reached only when saveOAuth() returns true, so a failed save or a
		// null listener ends the flow without a callback.
		if(oAuth.saveOAuth()) {
			/* Call the finish method */
			if(mGetOAuthListener != null)
				mGetOAuthListener.onOAuthFinished();
		}
	}
	
	/**
	 * The background thread.
	 * @return A AccessToken object.
	 */
	@Override
	protected AccessToken doInBackground(Twitter... twitter) {
		// Ignores the Twitter arguments passed to execute and uses the singleton's Twitter
		// instance instead. Stays null when the request token or verifier is missing or when the
		// exchange throws a TwitterException; onPostExecute then reports the failure.
		AccessToken mAccessToken = null;
		try {
			if(TwitterWrapper.getInstance().getRequestToken() != null && TwitterWrapper.getInstance().getVerifier() != null)
				mAccessToken = TwitterWrapper.getInstance().getTwitter().getOAuthAccessToken(TwitterWrapper.getInstance().getRequestToken(), TwitterWrapper.getInstance().getVerifier());
		} catch (TwitterException e) {}
		
		return mAccessToken;
	}
	
	/**
	 * Set listener to receive callback.
	 * @param listener
	 */
	public void setListener(GetOAuthListener listener) {
		this.mGetOAuthListener = listener;
	}

}
