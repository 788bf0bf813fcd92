/*
 * Renders a tweet as a bitmap for use as a map marker. generateMarker inflates the info-window
 * layout without a parent and fills in the avatar (cropped to a circle), a shortened body, the
 * user's name, a relative time and a media icon. It then measures and lays out the detached view
 * by hand and returns its drawing cache as the bitmap. Each call builds a fresh view, so calls are
 * independent.
 */
package com.welvavia.tweetsgoingon.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavia.tweetsgoingon.R;
import com.welvavia.tweetsgoingon.utility.BitmapUtil;
import com.welvavia.tweetsgoingon.utility.TimeUtil;

import twitter4j.Status;

/**
 * Generate a customized marker bitmap for a tweet.
 */
public class MarkerGenerator {
	private Context mContext;
	
	public MarkerGenerator(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Generate a marker with a given tweet and user image.
	 * @param tweet
	 * @param bmpUserImage
	 * @return
	 */
	public Bitmap generateMarker(Status tweet, Bitmap bmpUserImage) {
		// Inflated with a null root and never attached to a window, so no system layout pass ever
		// sizes this view.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout mapBaloonRL = (RelativeLayout) inflater.inflate(R.layout.map_infowindow, null, false);
		
		/* Get all the UI */
		TextView maptxtTweet = (TextView) mapBaloonRL.findViewById(R.id.map_infowindow_body);
		TextView maptxtUsername = (TextView) mapBaloonRL.findViewById(R.id.map_infowindow_username);
		TextView maptxtTime = (TextView) mapBaloonRL.findViewById(R.id.map_infowindow_time);
		ImageView mapimgIcon = (ImageView) mapBaloonRL.findViewById(R.id.map_infowindow_mediaicon);
		ImageView mapimgAvatar = (ImageView) mapBaloonRL.findViewById(R.id.map_infowindow_avatar);
		
		/* Set the attributes */
		if(bmpUserImage != null)
			mapimgAvatar.setImageBitmap(BitmapUtil.getCircleBitmap(bmpUserImage));
		
		// Bodies longer than 40 characters are cut to their first 40 and given "...". For example,
		// a 50-character tweet becomes a 43-character label, while one of exactly 40 characters is
		// shown whole.
		String tweetBody = "";
		if(tweet.getText().length() > 40) {
			tweetBody = tweet.getText().substring(0, 40);
			tweetBody += "...";
		}
		else
			tweetBody = tweet.getText();
		
		maptxtTweet.setText(tweetBody);
		maptxtUsername.setText(tweet.getUser().getName());
		maptxtTime.setText(TimeUtil.getDisplayTime(mContext, tweet.getCreatedAt()));
				
		/* If there are media files, show a media icon */
		if(tweet.getMediaEntities().length != 0) {
			// Set only when the tweet has at least one media entity; otherwise the image view
			// keeps whatever the layout gives it.
			mapimgIcon.setImageResource(R.drawable.media);
		}
		
		/* Convert the RelativeLayout into bitmap */
		mapBaloonRL.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
		// UNSPECIFIED specs let the layout take its natural width and height. The following layout
		// call then places it at the origin with that size, which the drawing cache needs to be
		// non-empty.
		mapBaloonRL.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
		mapBaloonRL.layout(0, 0, mapBaloonRL.getMeasuredWidth(), mapBaloonRL.getMeasuredHeight());
		mapBaloonRL.setDrawingCacheEnabled(true);
		mapBaloonRL.buildDrawingCache();
		// The returned bitmap is the view's own drawing cache rather than a separate copy made
		// here.
		return mapBaloonRL.getDrawingCache();
	}
}
