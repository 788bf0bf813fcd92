/*
 * Loads the signed-in user's profile on a background thread, then downloads that user's larger
 * avatar. It stores both in CurrentUser and saves the avatar as PNG at AppPath.getAvatarPath().
 */
package com.welvavia.tweetsgoingon.tweets;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.welvavia.tweetsgoingon.bitmap.GetBitmapFromURLTask;
import com.welvavia.tweetsgoingon.listener.GetBitmapFromURLTaskListener;
import com.welvavia.tweetsgoingon.utility.AppPath;
import com.welvavia.tweetsgoingon.wrapper.TwitterWrapper;

import java.io.FileOutputStream;
import java.io.IOException;

import twitter4j.TwitterException;
import twitter4j.User;

public class GetCurrentUserTask extends AsyncTask<Void, Void, User> {
    protected void onPostExecute(final User result) {
        super.onPostExecute(result);

        try {
            // If the lookup failed, result is null and getBiggerProfileImageURL throws. The catch
            // below swallows that, leaving CurrentUser unchanged.
            new GetBitmapFromURLTask(new GetBitmapFromURLTaskListener() {
                public void onGetBitmapFromURLFinished(final Bitmap resultInternal) {
                    // User and avatar are set together only after the download ends, so
                    // CurrentUser keeps its old values until then, and the new avatar may be null.
                    CurrentUser.setUser(result);
                    CurrentUser.setAvatar(resultInternal);


                    try {
                        // A failed download gives a null bitmap, and no file is written.
                        if (resultInternal != null) {
                            // A failed write is ignored; CurrentUser has already been updated by
                            // this point.
                            FileOutputStream out = new FileOutputStream(AppPath.getAvatarPath());
                            resultInternal.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.close();
                        }
                    } catch (IOException ex) {
                    }

                }
            }).execute(result.getBiggerProfileImageURL());
        } catch (NullPointerException ex) {
        }
    }

    @Override
    protected User doInBackground(Void... params) {

        User result = null;

        try {
            // Reads the authenticated account's id, then fetches its full User. Any
            // TwitterException gives null.
            result = (TwitterWrapper.getInstance().getTwitter().showUser(
                TwitterWrapper.getInstance().getTwitter().getId()));
        } catch (TwitterException e) {
            result = null;
        }

        return result;
    }
}
