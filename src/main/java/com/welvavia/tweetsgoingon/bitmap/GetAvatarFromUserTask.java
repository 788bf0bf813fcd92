/*
 * Background task that looks the given user up again through the shared Twitter instance to get
 * the original-size profile image URL. It then downloads and decodes that image and crops it to a
 * circle with BitmapUtil. The result is handed to the listener on the UI thread, or null after any
 * Twitter, URL or I/O exception.
 */
package com.welvavia.tweetsgoingon.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.welvavia.tweetsgoingon.listener.GetBitmapFromURLTaskListener;
import com.welvavia.tweetsgoingon.utility.BitmapUtil;
import com.welvavia.tweetsgoingon.wrapper.TwitterWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import twitter4j.TwitterException;
import twitter4j.User;

public class GetAvatarFromUserTask extends AsyncTask<User, Void, Bitmap>
{
	private GetBitmapFromURLTaskListener mGetBitmapFromURLTaskListener;

	public GetAvatarFromUserTask(GetBitmapFromURLTaskListener listener)
	{
		setListener(listener);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
		super.onPostExecute(bitmap);

		// If the listener was set to null, the result is dropped.
		if(mGetBitmapFromURLTaskListener != null)
		{
			mGetBitmapFromURLTaskListener.onGetBitmapFromURLFinished(bitmap);
		}
	}

	@Override
	protected Bitmap doInBackground(User... params)
	{
		Bitmap bitmap = null;

		try
		{
			// Only params[0] is used. showUser is a network call made on this background thread to
			// get a fresh user record.
			URL url = new URL(TwitterWrapper.getInstance().getTwitter().
					showUser(params[0].getId()).getOriginalProfileImageURL());

			Bitmap rawBitmap = null;

			try
			{
				InputStream in = url.openConnection().getInputStream();
				rawBitmap = BitmapFactory.decodeStream(in);
				in.close();

				bitmap = BitmapUtil.getCircleBitmap(rawBitmap);
			}
			catch(IOException e)
			{
				bitmap = null;
			}
		}
		catch(TwitterException | MalformedURLException e)
		{
			bitmap = null;
		}

		return bitmap;
	}

	public void setListener(GetBitmapFromURLTaskListener listener)
	{
		mGetBitmapFromURLTaskListener = listener;
	}
}
