/*
 * First step of the OAuth sign-in. The background step asks Twitter for a request token tied to
 * the callback URL held in the app's string resources. Back on the UI thread the token is stored
 * in the TwitterWrapper singleton, and the authentication URL is opened in an external viewer so
 * the user can approve access. A later step reads that stored token.
 */
package com.welvavia.tweetsgoingon.twitter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.welvavia.tweetsgoingon.R;
import com.welvavia.tweetsgoingon.wrapper.TwitterWrapper;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.RequestToken;

public class GetOAuthRequestTokenTask extends AsyncTask<Twitter, Void, RequestToken> {
	
	private Context mContext;

	/**
	 * Constructor
	 * @param context
	 */
	public GetOAuthRequestTokenTask(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Called after the background thread finishes.
	 * @param requestToken : A RequestToken object.
	 */
	@Override
	protected void onPostExecute(RequestToken requestToken) {
		// The token is stored before the null check, so a failed request clears any earlier token
		// in the singleton.
		super.onPostExecute(requestToken);
		
		/* Save the RequestToken */
		TwitterWrapper.getInstance().setRequestToken(requestToken);
		
		/* Show the authenticate page */
		if(requestToken != null) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL()));
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);				
		}
		else
			Toast.makeText(mContext, mContext.getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The background thread.
	 * @return An RequestToken object.
	 */
	@Override
	protected RequestToken doInBackground(Twitter... twitter) {		
		RequestToken requestToken = null;
		try {
			// Uses only the first Twitter argument, so execute must be given at least one
			// instance. On a TwitterException the token stays null, no page is opened and
			// onPostExecute tells the user.
			requestToken = twitter[0].getOAuthRequestToken(mContext.getString(R.string.TWITTER_CALLBACK_URL));
		} catch (TwitterException e) {}
		
		return requestToken;
	}
}
