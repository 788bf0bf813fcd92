/*
 * Tests the live stream toggled from the main menu. The menu title and the count of streams open
 * on the twitter server follow each start and stop, including a stop caused by pausing. Only
 * tweets posted inside the area the map shows when streaming starts become markers. The posts come
 * from a second account built with the app's own TwitterFactory and a token the server issues.
 * Setting the server's rate-limit property to zero must make refresh show the limit notice.
 */
package com.welvavia.tweetsgoingon;

import static org.junit.Assert.*;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.welvavia.tweetsgoingon.tweets.MarkerTweetMap;
import com.welvavia.tweetsgoingon.wrapper.TwitterWrapper;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.TwitterServer;
import twitter4j.GeoLocation;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.auth.AccessToken;

public class StreamTest extends AppTest {

  @Test
  public void streamPlacesTweetsPostedInsideItsBoxUntilStoppedOrLeft() throws Exception {
    MainActivity main = startMain();
    tapMenu(main, R.id.stream);
    assertEquals(main.getString(R.string.menu_stopstream), menu(main).findItem(R.id.stream).getTitle());
    waitFor(() -> twitter.openStreams() == 1);

    String[] token = twitter.issueAccessToken("bob");
    Twitter bob = TwitterWrapper.getInstance().getTwitterFactory().getInstance(new AccessToken(token[0], token[1]));
    // Of the two geotagged posts only the Amsterdam one lies in the streamed area, so exactly one
    // entry, titled bob, must appear.
    bob.updateStatus(new StatusUpdate("Far away in Paris").location(new GeoLocation(48.8566, 2.3522)));
    bob.updateStatus(new StatusUpdate("Live from the Dam").location(new GeoLocation(52.3731, 4.8926)));
    waitFor(() -> MarkerTweetMap.size() == 1);
    assertEquals(List.of("bob"), TweetsTest.markerTitles(main));
    assertEquals("Live from the Dam", MarkerTweetMap.get(TweetsTest.marker(main, "bob")).getText());

    tapMenu(main, R.id.stream);
    assertEquals(main.getString(R.string.menu_startstream), menu(main).findItem(R.id.stream).getTitle());
    waitFor(() -> twitter.openStreams() == 0);

    // started again over another place, it streams where the map looks
    MainActivityTest.map(main).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.8566, 2.3522), 13));
    tapMenu(main, R.id.stream);
    waitFor(() -> twitter.openStreams() == 1);
    // With the camera moved to Paris before restarting, a Paris post now adds a second entry.
    bob.updateStatus(new StatusUpdate("Back in Paris").location(new GeoLocation(48.8600, 2.3400)));
    waitFor(() -> MarkerTweetMap.size() == 2);
    // Pausing alone must stop the stream and reset the title.
    main.onPause();
    assertEquals(main.getString(R.string.menu_startstream), menu(main).findItem(R.id.stream).getTitle());
    waitFor(() -> twitter.openStreams() == 0);
  }

  @Test
  public void usedUpRateLimitShowsTheNotice() {
    MainActivity main = startMain();
    System.setProperty(TwitterServer.RATE_LIMIT_PROPERTY, "0");
    try {
      tapMenu(main, R.id.refreshtweets);
      waitFor(() -> ShadowToast.showedToast(main.getString(R.string.info_twitterlimit)));
    } finally {
      // Cleared in finally so later tests run without the limit.
      System.clearProperty(TwitterServer.RATE_LIMIT_PROPERTY);
    }
  }
}
