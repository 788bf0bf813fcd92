/*
 * Runs a Twitter query on a background thread and hands the resulting statuses to a listener on
 * the UI thread, taking one of three paths chosen by TweetPurpose. Map searches recent tweets
 * since the previous day, optionally within mDistance km of a location. With a location, it turns
 * each geotagged tweet from a user not yet in UserList into a map marker. List runs a plain search
 * sized by mNumberOfTweetsToDisplay and ranked by the criteria, and User reads one page of a
 * user's timeline. The Map path adds to state shared across the process in UserList, MarkerCount
 * and MarkerTweetMap.
 */
package com.welvavia.tweetsgoingon.tweets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welvavia.tweetsgoingon.R;
import com.welvavia.tweetsgoingon.listener.GetTweetsTaskListener;
import com.welvavia.tweetsgoingon.ui.MarkerGenerator;
import com.welvavia.tweetsgoingon.wrapper.TwitterWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import twitter4j.GeoLocation;
import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.TwitterException;

public class GetTweetsTask extends AsyncTask<TweetQueryCriteria, Void, List<twitter4j.Status>> {

    private final String LOG_TAG = "TweetsGoingOn_GetTweetsTask";
    private GetTweetsTaskListener mGetTweetsTaskListener;
    private GoogleMap mGoogleMap;
    private Context mContext;
    private TweetPurpose mPurpose;
    private MarkerGenerator mMarkerGenerator;

    /**
     * Selects which query doInBackground builds and how the tweet count is applied.
     */
    public enum TweetPurpose {
        Map, List, User
    }

    /**
     * Caps the markers added on the geocoded Map path, and sets the requested count for List and
     * User.
     */
    private int mNumberOfTweetsToDisplay;
    /**
     * Search radius, used only when Map criteria carry a location; the five-argument constructor
     * sets it to 0.
     */
    private int mDistance; // in kilometers

    // Number of Tweets Retrieved
    private int mNumberOfTweetsRetrieved = 0;
    private final int mNumberOfDaysToInclude = -1; // day offset for the "since" date of the search
    /**
     * The last search result. It stays null on the User path and when no search ran.
     */
    private List<twitter4j.Status> mQrTweets;

    public GetTweetsTask(
                Context context,
                final GetTweetsTaskListener listener,
                GoogleMap googleMap,
                TweetPurpose purpose,
                int numberOfTweetsToDisplay,
                int distance)
    {
        mContext = context;
        // One MarkerGenerator per task, reused for every marker that task builds.
        mMarkerGenerator = new MarkerGenerator(mContext);
        mGoogleMap = googleMap;
        mPurpose = purpose;
        mNumberOfTweetsToDisplay = numberOfTweetsToDisplay;
        mDistance = distance;

        setListener(listener);
    }

    public GetTweetsTask(
            Context context,
            final GetTweetsTaskListener listener,
            GoogleMap googleMap,
            TweetPurpose purpose,
            int numberOfTweetsToDisplay)
    {
        // Delegates with distance 0, for callers that supply no search radius.
        this(context, listener, googleMap, purpose, numberOfTweetsToDisplay, 0);
    }

    /**
     * Runs on the UI thread after doInBackground. The listener gets null both for an empty search
     * and for a TwitterException, and the call is skipped if no listener was set. AsyncTask calls
     * onCancelled instead of this method when the task was cancelled.
     */
    protected void onPostExecute(List<twitter4j.Status> result) {
        super.onPostExecute(result);

        if (mGetTweetsTaskListener != null) {
            mGetTweetsTaskListener.onGetTweetsFinished(result);
        }
    }

    @Override
    protected List<twitter4j.Status> doInBackground(TweetQueryCriteria... params) {
        // A task cancelled before it starts runs no query and falls through to return mQrTweets,
        // which is still null.
        if (isCancelled() == false) {

            // Only the first criteria object is read. Its string query is built for every purpose,
            // though the User path never uses it.
            Query query = new Query(params[0].getStringQuery());

            if (mPurpose == TweetPurpose.Map) {
                // Map asks for up to 200 tweets per search whatever mNumberOfTweetsToDisplay is;
                // that field limits markers instead.
                query.setCount(200);

                // Create a subdate for search
                Calendar calendar = Calendar.getInstance();
                // The offset of -1 moves the date back one day, so a run on the 10th sets "since"
                // to the 9th, formatted with the dateformat resource.
                calendar.add(Calendar.DATE, mNumberOfDaysToInclude);
                Date subdate = calendar.getTime();
                String subDateQ = new SimpleDateFormat(mContext.getString(R.string.dateformat)).format(subdate);
                query.setSince(subDateQ);

                query.setResultType(Query.ResultType.recent);

                // Without a location the search runs once and the tweets are returned as they are;
                // this path creates no markers.
                if (params[0].getLocationQuery() == null) {

                    try {
                        mQrTweets = TwitterWrapper.getInstance().getTwitter().search(query).getTweets();
                        // An empty result is reported as null, the same as a failed request.
                        if (mQrTweets.size() == 0) {
                            Log.e(LOG_TAG, "Returned null queryResult");
                            return null;
                        }
                    } catch (TwitterException ex) {
                        Log.e(LOG_TAG, "TwitterException: " + ex.getMessage());
                        return null;
                    }
                } else {
                    GeoLocation geoLocation =
                            new GeoLocation(params[0].getLocationQuery().getLatitude(), params[0].getLocationQuery().getLongitude());
                    // Limits the results to mDistance km around the given point.
                    query.setGeoCode(geoLocation, mDistance, Query.Unit.km);

                    try {
                        mQrTweets = TwitterWrapper.getInstance().getTwitter().search(query).getTweets();
                        if (mQrTweets.size() == 0) {
                            Log.e(LOG_TAG, "Returned null queryResult");
                            return null;
                        }
                    } catch (TwitterException ex) {
                        Log.e(LOG_TAG, "TwitterException: " + ex.getMessage());
                        return null;
                    }

                    for (int i =0; i < mQrTweets.size(); i++) {

                        Log.d(
                                LOG_TAG,
                                "Number of Tweets Retrieved: " +
                                        mNumberOfTweetsRetrieved + " of " +
                                        mNumberOfTweetsToDisplay + ":" +
                                        i + ":" +
                                        mQrTweets.get(i).getUser().getName());

                        // Checked before each tweet. With mNumberOfTweetsToDisplay at 10, the loop
                        // returns when the counter reaches 10, after exactly ten markers. The
                        // whole search list is returned, not only the tweets that became markers.
                        if (mNumberOfTweetsRetrieved > mNumberOfTweetsToDisplay - 1) {
                            return mQrTweets;
                        }

                        // Cancelling stops the loop between tweets. Markers already queued stay,
                        // and the list is still returned.
                        if (isCancelled() == true) {
                            break;
                        }

                        final twitter4j.Status tweet = mQrTweets.get(i);

                        // Skips users UserList already holds, so each user gets at most one
                        // marker. A user is added only after a marker is queued, so a user whose
                        // first tweet has no location can still be placed by a later tweet.
                        if (UserList.userExists(tweet.getUser().getId()) == false) {

                            String avatarURL = mQrTweets.get(i).getUser().getBiggerProfileImageURL();

                            Bitmap avatarBM = null;

                            try {
                                // The avatar is downloaded synchronously on this background
                                // thread. Any failure leaves avatarBM null, and the marker is
                                // generated without it.
                                URL avatarUrl = new URL(avatarURL);

                                try {
                                    InputStream avatarStream = avatarUrl.openConnection().getInputStream();
                                    avatarBM = BitmapFactory.decodeStream(avatarStream);
                                    avatarStream.close();
                                } catch (IOException e) {
                                    // do nothing, and avatarBM will remain null
                                }
                            } catch (MalformedURLException e) {
                                // do nothing, and avatarBM will remain null
                            }

                            // Tweets are skipped and not counted when there is no map or no
                            // geolocation.
                            if (mGoogleMap != null) {
                                if (tweet.getGeoLocation() != null) {

                                    final LatLng location = new LatLng(tweet.getGeoLocation().getLatitude(), tweet.getGeoLocation().getLongitude());

                                    final Bitmap bm = mMarkerGenerator.generateMarker(tweet, avatarBM);

                                    final MarkerOptions marker = new MarkerOptions()
                                        .title(tweet.getUser().getScreenName())
                                        .snippet(tweet.getText())
                                        .position(location)
                                        .icon(BitmapDescriptorFactory.fromBitmap(bm));

                                    // GoogleMap may only be changed on the main thread, so adding
                                    // the marker and linking it to its tweet is posted there. The
                                    // counters below are updated at once, before the marker
                                    // exists.
                                    Handler h = new Handler(Looper.getMainLooper());
                                    h.post(new Runnable() {
                                        public void run() {
                                            Marker markerHolder = mGoogleMap.addMarker(marker);
                                            MarkerTweetMap.add(markerHolder, tweet);
                                        }
                                    });

                                    // This per-task counter drives the limit above; MarkerCount
                                    // keeps the total for the whole process.
                                    mNumberOfTweetsRetrieved++;
                                    MarkerCount.add();
                                    UserList.add(tweet.getUser().getId(), true);
                                }
                            }
                        }
                    }
                }

                return mQrTweets;
            }
            else if (mPurpose == TweetPurpose.List) {
                // List sizes the search by mNumberOfTweetsToDisplay and takes its ranking from the
                // criteria.
                query.setCount(mNumberOfTweetsToDisplay);
                query.setResultType(params[0].getResultType());
                try {
                    mQrTweets = TwitterWrapper.getInstance().getTwitter().search(query).getTweets();
                    if (mQrTweets.size() == 0) {
                        Log.e(LOG_TAG, "Returned null queryResult");
                        return null;
                    }
                } catch (TwitterException ex) {
                    Log.e(LOG_TAG, "TwitterException: " + ex.getMessage());
                    return null;
                }

                return mQrTweets;
            }
            else if (mPurpose == TweetPurpose.User) {
                try {
                    // Returns the first timeline page of mNumberOfTweetsToDisplay statuses for the
                    // user in the criteria. Unlike the searches, an empty page is returned as it
                    // is.
                    return TwitterWrapper
                            .getInstance()
                            .getTwitter()
                            .getUserTimeline(
                                params[0].getUserQuery(),
                                new Paging(1, mNumberOfTweetsToDisplay));
                } catch (TwitterException ex) {
                    Log.e(LOG_TAG, "TwitterException: " + ex.getMessage());
                    return null;
                }
            }
        }

        // Reached only when the task was cancelled before starting or mPurpose is null. mQrTweets
        // is null then, since each AsyncTask executes once.
        return mQrTweets;
    }

    /**
     * onPostExecute reads this field when the task finishes, so a listener set before then is the
     * one called.
     */
    public void setListener(final GetTweetsTaskListener listener) {
        mGetTweetsTaskListener = listener;
    }
}
