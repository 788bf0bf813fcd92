/*
 * ListView adapter over a list of twitter4j Status objects. Each row shows the tweet text and its
 * display time, followed by the place name when the tweet has one. Rows are recycled through a
 * ViewHolder stored as the view's tag. Click listeners are attached once per inflated row and read
 * the tweet from the TweetTextView when the click happens, so a recycled row passes its current
 * tweet to the ShowTweetPopupListener.
 */
package com.welvavia.tweetsgoingon.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvavia.tweetsgoingon.R;
import com.welvavia.tweetsgoingon.listener.ShowTweetPopupListener;
import com.welvavia.tweetsgoingon.utility.TimeUtil;
import com.welvavia.tweetsgoingon.widget.TweetTextView;

import java.util.List;

import twitter4j.Status;

public class TweetsAdapter extends BaseAdapter
{
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * This is the same list object the caller passed in, and getCount reads its size on every
	 * call.
	 */
	private List<Status> mTweets;
	private ShowTweetPopupListener mListener;

	public TweetsAdapter(Context context, List<Status> tweets, ShowTweetPopupListener listener)
	{
		mContext = context;
		mListener = listener;

		mTweets = tweets;

		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return mTweets.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mTweets.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the row position, so it does not stay with a tweet when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;

		// A row is inflated only when no recycled view is offered. Passing attachToRoot as false
		// leaves adding the row to the ListView.
		if(convertView == null)
		{
			holder = new ViewHolder();

			convertView =
					mLayoutInflater.inflate(R.layout.drawer_tweetsadapter, parent, false);

			holder.message = (TweetTextView)convertView.findViewById(R.id.tweetsadapter_message);
			holder.createdlocation =
					(TextView)convertView.findViewById(R.id.tweetsadapter_createdlocation);

			// This final local lets the listeners call getTweet when clicked rather than capturing
			// the tweet bound at inflation time.
			final TweetTextView fMessage = holder.message;

			fMessage.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mListener.showTweetPopup(fMessage.getTweet());
				}
			});

			// Tapping the time and place line opens the same popup as tapping the text.
			holder.createdlocation.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mListener.showTweetPopup(fMessage.getTweet());
				}
			});

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		// With a place named Paris, the second line reads the display time followed by " in
		// Paris". Without a place it shows the time alone.
		if(mTweets.get(position).getPlace() != null)
		{
			holder.message.setText(mTweets.get(position).getText());
			holder.createdlocation.setText(
					TimeUtil.getDisplayTime(mContext, mTweets.get(position).getCreatedAt()) +
							" in " + mTweets.get(position).getPlace().getName());
		}
		else
		{
			holder.message.setText(mTweets.get(position).getText());
			holder.createdlocation.setText(
					TimeUtil.getDisplayTime(mContext, mTweets.get(position).getCreatedAt()));
		}

		// The tweet is set on every bind so that a recycled row's listeners see the tweet now
		// shown in it.
		holder.message.setTweet(mTweets.get(position));

		return convertView;
	}

	/**
	 * getView fills only message and createdlocation. progress, media, bitmap, mediaID and
	 * mediaURL are read and written by LoadMediaTask.
	 */
	public static class ViewHolder
	{
		public TweetTextView message;
		public TextView createdlocation;

		public ProgressBar progress;
		public ImageView mediaicon;
		public ImageView media;
		public Bitmap bitmap;
		public String mediaID;
		public String mediaURL;
	}
}
