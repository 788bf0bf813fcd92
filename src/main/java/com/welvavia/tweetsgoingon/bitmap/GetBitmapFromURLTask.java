/*
 * Downloads the image at the first string parameter on a background thread and passes the decoded
 * Bitmap to the listener on the UI thread.
 */
package com.welvavia.tweetsgoingon.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.welvavia.tweetsgoingon.listener.GetBitmapFromURLTaskListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class GetBitmapFromURLTask extends AsyncTask<String, Void, Bitmap>
{
	private GetBitmapFromURLTaskListener mGetBitmapFromURLTaskListener;

	public GetBitmapFromURLTask(GetBitmapFromURLTaskListener listener)
	{
		setListener(listener);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
		super.onPostExecute(bitmap);

		// A null listener means the bitmap is discarded.
		if(mGetBitmapFromURLTaskListener != null)
		{
			mGetBitmapFromURLTaskListener.onGetBitmapFromURLFinished(bitmap);
		}
	}

	@Override
	protected Bitmap doInBackground(String... params)
	{
		// Stays null when the URL is malformed or the connection or read fails. It is also null
		// when decodeStream cannot decode the data.
		Bitmap bm = null;

		String address = params[0];

		try
		{
			URL url = new URL(address);

			try
			{
				InputStream in = url.openConnection().getInputStream();
				bm = BitmapFactory.decodeStream(in);
				in.close();
			}
			catch(IOException e)
			{
				bm = null;
			}
		}
		catch(MalformedURLException e)
		{
		}

		return bm;
	}

	public void setListener(GetBitmapFromURLTaskListener listener)
	{
		mGetBitmapFromURLTaskListener = listener;
	}
}
