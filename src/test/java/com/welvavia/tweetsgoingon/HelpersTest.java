/*
 * Runs the two background image tasks against a signed-in session. LoadMediaTask fills a list
 * row's image from a tweet's media URL and caches only what decodes. GetAvatarFromUserTask hands a
 * user's avatar to its callback. Both are awaited with waitFor because they run on real threads.
 */
package com.welvavia.tweetsgoingon;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welvavia.tweetsgoingon.adapter.TweetsAdapter;
import com.welvavia.tweetsgoingon.bitmap.GetAvatarFromUserTask;
import com.welvavia.tweetsgoingon.bitmap.LoadMediaTask;
import com.welvavia.tweetsgoingon.cache.MediaCache;
import com.welvavia.tweetsgoingon.wrapper.TwitterWrapper;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;

import twitter4j.Query;
import twitter4j.Twitter;

public class HelpersTest extends AppTest {

  @Test
  public void loadMediaTaskFillsTheRowAndCachesOnlyPictures() throws Exception {
    // startMain provides the signed-in client that TwitterWrapper hands out below.
    startMain();
    Twitter client = TwitterWrapper.getInstance().getTwitter();
    TweetsAdapter.ViewHolder holder = new TweetsAdapter.ViewHolder();
    holder.media = new ImageView(app());
    holder.media.setTag("9");
    holder.progress = new ProgressBar(app());
    // mediaID is the cache key, and the assertions below look up the same name.
    holder.mediaID = "9.png";
    holder.mediaURL = client.search(new Query("bridge")).getTweets().get(0).getMediaEntities()[0].getMediaURL();

    new LoadMediaTask(holder.media).execute(holder);
    waitFor(() -> holder.media.getDrawable() != null);
    assertEquals(View.GONE, holder.progress.getVisibility());
    assertTrue(MediaCache.mediaInCache("9.png"));
    // The cached bitmap reads back 320 pixels wide, so the decoded picture itself was stored.
    assertEquals(320, MediaCache.loadFromMedia("9.png").getWidth());
    MediaCache.clearCache();
    assertFalse(MediaCache.mediaInCache("9.png"));

    // data that is no picture, which decodes to null as on a device, is shown as none and not cached
    ShadowBitmapFactory.setAllowInvalidImageData(false);
    // Progress is set back to VISIBLE so the wait below only passes when this second task hides it
    // again.
    holder.progress.setVisibility(View.VISIBLE);
    // The URL from the geocode property returns a JSON reply, which is data that is not a picture.
    holder.mediaURL = System.getProperty("tweetsgoingon.geocode.url") + "?latlng=52.37,4.90";
    new LoadMediaTask(holder.media).execute(holder);
    waitFor(() -> holder.progress.getVisibility() == View.GONE);
    assertNull(holder.bitmap);
    // The cache was cleared above, so this proves the failed load added nothing.
    assertFalse(MediaCache.mediaInCache("9.png"));
  }

  @Test
  public void avatarFromUserIsTheOriginalPictureCutSquare() throws Exception {
    startMain();
    Bitmap[] avatar = new Bitmap[1];
    new GetAvatarFromUserTask(bitmap -> avatar[0] = bitmap)
      .execute(TwitterWrapper.getInstance().getTwitter().showUser("marie"));
    waitFor(() -> avatar[0] != null);
    // Width and height are both 128, so the avatar comes back square.
    assertEquals(128, avatar[0].getWidth());
    assertEquals(128, avatar[0].getHeight());
  }
}
