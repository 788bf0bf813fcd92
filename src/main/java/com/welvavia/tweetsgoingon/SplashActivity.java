package com.welvavia.tweetsgoingon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavia.tweetsgoingon.listener.GetOAuthListener;
import com.welvavia.tweetsgoingon.tweets.GetCurrentUserTask;
import com.welvavia.tweetsgoingon.twitter.GetOAuthAccessTokenTask;
import com.welvavia.tweetsgoingon.twitter.GetOAuthRequestTokenTask;
import com.welvavia.tweetsgoingon.wrapper.TwitterWrapper;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;

public class SplashActivity extends Activity implements View.OnClickListener
{
	private static final String LOG_TAG = "TweetsGoingOn_SplashActivity";

	private ImageView mSplashLogo;
	private TextView mCopyright;
	private ImageButton mLogin;

	private SharedPreferences mSharedPreferences;

	private final String URL_TWITTER_AUTH = "auth_url";
	/**
	 * Name of the query parameter whose value is read from the callback URI.
	 */
	private final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	private final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// All login state is read from this private preferences file, whose name comes from a
		// string resource.
		mSharedPreferences =
				getSharedPreferences(getString(R.string.PREFERENCE_NAME), Context.MODE_PRIVATE);

		// Runs before any other TwitterWrapper call in this activity, including the ones in
		// setupOAuthAndCurrentUserData below.
		TwitterWrapper.getInstance().initialize(this);
		// Android only accepts requestWindowFeature before setContentView, so this must stay above
		// the setContentView call in the else branch.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if(isTwitterLoggedInAlready())
		{
			// The saved credentials are loaded into the wrapper before MainActivity is started.
			setupOAuthAndCurrentUserData();

			Intent i = new Intent(SplashActivity.this, MainActivity.class);
			startActivity(i);

			// This screen has no content, so Back from the map must not return to it.
			finish();
		}
		else
		{
			setContentView(R.layout.splash);

			mCopyright = (TextView)findViewById(R.id.splash_copyright);
			mLogin = (ImageButton)findViewById(R.id.splash_login);
			mSplashLogo = (ImageView)findViewById(R.id.splash_logo);
			mSplashLogo.setImageResource(R.drawable.splash);

			mCopyright.setOnClickListener(this);
			mLogin.setOnClickListener(this);
		}

		// A normal launch has no intent data, so processAuthenticationData ignores it. A launch
		// from the OAuth callback URI carries that URI here.
		if(!isTwitterLoggedInAlready())
		{
			Uri uri = getIntent().getData();

			processAuthenticationData(uri);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.splash_login:
			{
				// Asks for confirmation before starting the OAuth flow. The empty negative handler
				// simply lets the dialog close.
				AlertDialog.Builder alertBuilderDialog =
						new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

				alertBuilderDialog.setTitle(getString(R.string.splash_dialogtitle));

				alertBuilderDialog.setMessage(getString(R.string.splash_message));

				alertBuilderDialog.setPositiveButton(getString(R.string.splash_positivebutton),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								loginToTwitter();
							}
						}).setNegativeButton(getString(R.string.splash_negativebutton),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}).show();

				break;
			}
			case R.id.splash_copyright:
			{
				// Opens the app URL from resources in whichever app handles ACTION_VIEW for it.
				Intent i =
						new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_url)));

				startActivity(i);

				break;
			}
		}
	}

	/**
	 * The guard keeps a second OAuth flow from starting once the login flag is set. The config is
	 * built before the task receives the wrapper's Twitter instance.
	 */
	private void loginToTwitter()
	{
		if(!isTwitterLoggedInAlready())
		{
			TwitterWrapper.getInstance().buildTwitterConfig();

			new GetOAuthRequestTokenTask(this).execute(TwitterWrapper.getInstance().getTwitter());
		}
	}

	/**
	 * Returns false when the key has never been written, so a fresh install shows the splash
	 * layout.
	 */
	private boolean isTwitterLoggedInAlready()
	{
		return mSharedPreferences.getBoolean(getString(R.string.PREF_KEY_TWITTER_LOGIN), false);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Without setIntent, getIntent would still return the intent that first created the
		// activity, and the callback URI would be lost.
		setIntent(intent);

		Uri uri = getIntent().getData();

		if(!isTwitterLoggedInAlready())
		{
			processAuthenticationData(uri);
		}
	}

	/**
	 * Missing keys fall back to empty strings. The same AccessToken is given to the REST Twitter
	 * instance made by the factory and to the stream, and the current user is then fetched
	 * asynchronously.
	 */
	private void setupOAuthAndCurrentUserData()
	{
		String access_token = mSharedPreferences.getString(getString(R.string.PREF_KEY_OAUTH_TOKEN), "");
		String access_token_secret = mSharedPreferences.getString(getString(R.string.PREF_KEY_OAUTH_SECRET), "");

		TwitterWrapper.getInstance().setAccessToken(new AccessToken(access_token, access_token_secret));

		TwitterWrapper.getInstance().setTwitter(TwitterWrapper.getInstance().getTwitterFactory()
				.getInstance(TwitterWrapper.getInstance().getAccessToken()));

		TwitterWrapper.getInstance().getTwitterStream()
				.setOAuthAccessToken(TwitterWrapper.getInstance().getAccessToken());

		new GetCurrentUserTask().execute();
	}

	private void processAuthenticationData(Uri uri)
	{
		// Only URIs that begin with TWITTER_CALLBACK_URL count, for example the callback URL
		// followed by ?oauth_verifier=abc, which yields the verifier abc. Null or any other URI
		// does nothing.
		if(uri != null && uri.toString().startsWith(getString(R.string.TWITTER_CALLBACK_URL)))
		{
			// The verifier is stored before the access-token task starts, because that task is
			// given no parameters.
			TwitterWrapper.getInstance().setVerifier(uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER));

			new GetOAuthAccessTokenTask(this, new GetOAuthListener()
			{
				@Override
				public void onOAuthFinished()
				{
					setupOAuthAndCurrentUserData();

					Intent intent = new Intent(SplashActivity.this, MainActivity.class);
					startActivity(intent);

					// mSplashLogo was assigned in the not-logged-in branch of onCreate, which is
					// the same condition that lets this callback path run.
					mSplashLogo.setImageDrawable(null);

					finish();
				}
			}).execute();
		}
	}

	/**
	 * Back opens the home screen instead of finishing this activity, so the activity stays in its
	 * task.
	 */
	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
