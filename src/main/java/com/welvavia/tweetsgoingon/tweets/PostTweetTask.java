/*
 * Posts a status update on a background thread, built from the text passed to execute. It can add
 * the device location, a reply target and one photo, then reports success to a listener on the UI
 * thread. A photo is first compressed by BitmapUtil into its own file, which is attached to the
 * post and deleted once the post attempt ends.
 */
package com.welvavia.tweetsgoingon.tweets;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.welvavia.tweetsgoingon.listener.PostTweetTaskListener;
import com.welvavia.tweetsgoingon.utility.BitmapUtil;
import com.welvavia.tweetsgoingon.wrapper.TwitterWrapper;

import java.io.File;

import twitter4j.GeoLocation;
import twitter4j.StatusUpdate;
import twitter4j.TwitterException;

public class PostTweetTask extends AsyncTask<String, Void, Boolean> {

    private final String LOG_TAG = "TweetsGoingOn_PostTweetTask";
    private Location mLocation;
    private Boolean mIncludeLocation;
    private String mPathToMedia;
    private String mPathToCompressedMedia;
    /**
     * Values of 0 or below mean the post is not a reply.
     */
    private Long mInReplyTweetID;
    private PostTweetTaskListener mPostTweetTaskListener;

    public PostTweetTask(Location location, Boolean includeLocation, String pathToMedia, final PostTweetTaskListener listener, long inReplyTweetID) {
        mLocation = location;
        mIncludeLocation = includeLocation;
        mPathToMedia = pathToMedia;
        mInReplyTweetID = inReplyTweetID;
        setListener(listener);
    }

    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (mPostTweetTaskListener != null) {
            mPostTweetTaskListener.onPostTweetFinished(result);
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {

        Boolean result = false;

        try {
            StatusUpdate status = new StatusUpdate(params[0]);

            // Coordinates are attached and shown only when a location exists and includeLocation
            // is true.
            if (mLocation != null) {
                if (mIncludeLocation == true) {
                    status.setLocation(new GeoLocation(mLocation.getLatitude(), mLocation.getLongitude()));
                    status.setDisplayCoordinates(true);
                }
            }

            if (mInReplyTweetID > 0) {
                status.inReplyToStatusId(mInReplyTweetID);
            }

            // A null, empty or missing media path posts the text alone without failing.
            if (mPathToMedia != null) {
                if (mPathToMedia.isEmpty() == false) {
                    if (new File(mPathToMedia).exists()) {

                        // Only this compressed path is deleted later; this task never deletes the
                        // file at mPathToMedia.
                        mPathToCompressedMedia = BitmapUtil.compressPhotoForTwitter(mPathToMedia);

                        // If compression gives no path, the task returns false without posting.
                        // The finally block still runs but has nothing to delete.
                        if (mPathToCompressedMedia != null && mPathToCompressedMedia.isEmpty() == false) {
                            status.setMedia(new File(mPathToCompressedMedia));
                        } else {
                            //problem compressing the file
                            return false;
                        }

                    }
                }
            }

            // Network call. A TwitterException makes the result false and is logged.
            TwitterWrapper.getInstance().getTwitter().updateStatus(status);

            result = true;
        } catch (TwitterException e) {
            result = false;
            Log.e(LOG_TAG, "TwitterException: " + e.getMessage());
        } finally {
            // The compressed copy is deleted after the post, whether or not updateStatus throws.
            deleteFile(mPathToCompressedMedia);
        }

        return result;
    }

    public void setListener(final PostTweetTaskListener listener) {
        mPostTweetTaskListener = listener;
    }

    private void deleteFile(String path) {
        // Null or empty paths and files that are already gone are ignored, and a failed delete
        // reports nothing.
        if (path != null && path.isEmpty() == false) {

            File fdelete = new File(path);
            if (fdelete.exists()) {
                fdelete.delete();
            }

        }
    }
}
