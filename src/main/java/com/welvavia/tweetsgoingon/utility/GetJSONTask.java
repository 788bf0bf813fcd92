/*
 * Runs GeoUtil.getAddress for a location off the UI thread, then passes the GeoUtil to the
 * listener on the UI thread. The GeoUtil created in the constructor is the same object that is
 * filled and handed back, so a task instance serves one lookup.
 */
package com.welvavia.tweetsgoingon.utility;

import android.location.Location;
import android.os.AsyncTask;

import com.welvavia.tweetsgoingon.listener.GetJSONTaskListener;

public class GetJSONTask extends AsyncTask<Location, Void, GeoUtil> {
	
	private GeoUtil mGeoUtil;
	private GetJSONTaskListener mGetJSONTaskListener;
	
	public GetJSONTask(GetJSONTaskListener listener) {
		mGeoUtil = new GeoUtil();
		this.setListener(listener);
	}
	
	/**
	 * The background thread.
	 * @return The GeoUtil which holds the address data.
	 */
	@Override
	protected GeoUtil doInBackground(Location... params) {
		// Uses only the first location, so execute must be given at least one.
		mGeoUtil.getAddress(params[0]);
		return mGeoUtil;
	}
	
	/**
	 * Called after the background thread finishes.
	 */
	@Override
	protected void onPostExecute(GeoUtil geoUtil) {
		// If no listener is set, the result is dropped.
		super.onPostExecute(geoUtil);
		
		/* Call the finish method */
		if(mGetJSONTaskListener != null)
			mGetJSONTaskListener.onGetJSONFinished(geoUtil);
	}
	
	/**
	 * Set listener to receive callback.
	 * @param listener
	 */
	public void setListener(GetJSONTaskListener listener) {
		this.mGetJSONTaskListener = listener;
	}

}
