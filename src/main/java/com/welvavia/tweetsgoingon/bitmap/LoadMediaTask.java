/*
 * Loads a tweet's media image for a ViewHolder off the UI thread and saves each decoded bitmap to
 * MediaCache under the holder's mediaID. The constructor records the ImageView's tag as an id. The
 * bitmap is shown only if that tag still matches when the task finishes, which keeps a recycled
 * row from showing another item's image.
 */
package com.welvavia.tweetsgoingon.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.welvavia.tweetsgoingon.adapter.TweetsAdapter;
import com.welvavia.tweetsgoingon.cache.MediaCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class LoadMediaTask extends AsyncTask<TweetsAdapter.ViewHolder, Void, TweetsAdapter.ViewHolder>
{
	private ImageView mImageView;

	private String mID;

	public LoadMediaTask(ImageView imageView)
	{
		mImageView = imageView;
		// The tag must be set before construction, because toString is called on it.
		mID = mImageView.getTag().toString();
	}

	@Override
	protected void onPostExecute(TweetsAdapter.ViewHolder result)
	{
		// If the tag was "123" at construction and the recycled row now has "456", the result is
		// dropped and the progress bar stays visible. The comparison ignores case.
		if(mImageView.getTag().toString().equalsIgnoreCase(mID))
		{
			result.media.setImageBitmap(result.bitmap);
			result.media.setVisibility(View.VISIBLE);
			result.progress.setVisibility(View.GONE);
		}
	}

	@Override
	protected TweetsAdapter.ViewHolder doInBackground(TweetsAdapter.ViewHolder... params)
	{
		TweetsAdapter.ViewHolder holder = params[0];

		mImageView = holder.media;

		URL url;

		try
		{
			url = new URL(holder.mediaURL);
			try
			{
				InputStream in = url.openConnection().getInputStream();
				Bitmap bm = BitmapFactory.decodeStream(in);
				in.close();

				holder.bitmap = bm;

				// Data that does not decode as an image is not cached.
				if(bm != null)
					MediaCache.saveToMedia(bm, holder.mediaID);
			}
			catch(IOException e)
			{
				holder.bitmap = null;
			}
		}
		catch(MalformedURLException e)
		{
			holder.bitmap = null;
		}

		// The holder is returned even on failure, with bitmap left null.
		return holder;
	}
}
