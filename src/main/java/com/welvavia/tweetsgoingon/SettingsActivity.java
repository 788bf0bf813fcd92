/*
 * Shows the preference screen that is inflated from the preferences XML resource.
 */
package com.welvavia.tweetsgoingon;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity
{
	private static final String LOG_TAG = "TweetsGoingOn_SettingsActivity";

	/**
	 * The warning is suppressed because addPreferencesFromResource is deprecated on
	 * PreferenceActivity.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);
	}
}
