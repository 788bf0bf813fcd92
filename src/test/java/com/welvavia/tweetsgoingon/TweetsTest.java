/*
 * Covers tweet markers and the dialogs they open. Refresh fills the map, MarkerTweetMap and
 * MarkerCount. A marker tap opens a TabbedDialog with the tweet, the profile and the author's
 * recent tweets, and the follow icon toggles the friendship on the server. The static helpers are
 * also used by StreamTest. refresh and openDetails wait for background loading to end, so
 * assertions see loaded views. For refresh that end is the spinner action view disappearing; for
 * openDetails it is the follow icon showing and the list adapter being set.
 */
package com.welvavia.tweetsgoingon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.welvavia.tweetsgoingon.cache.MediaCache;
import com.welvavia.tweetsgoingon.tweets.MarkerCount;
import com.welvavia.tweetsgoingon.tweets.MarkerTweetMap;
import com.welvavia.tweetsgoingon.ui.TabbedDialog;
import com.welvavia.tweetsgoingon.wrapper.TwitterWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.Status;

public class TweetsTest extends AppTest {

  /**
   * Titles are user names, which the tests compare and marker looks up.
   */
  static List<String> markerTitles(MainActivity main) {
    List<String> titles = new ArrayList<String>();
    for (Marker marker : MainActivityTest.map(main).getMarkers())
      titles.add(marker.getTitle());
    return titles;
  }

  static void refresh(MainActivity main) {
    tapMenu(main, R.id.refreshtweets);
    // The refresh item carries a spinner action view while loading; it is removed when loading
    // ends.
    waitFor(() -> menu(main).findItem(R.id.refreshtweets).getActionView() == null);
  }

  @Test
  public void refreshPutsOneMarkerPerUserWithinTheRadius() {
    MainActivity main = startMain();
    refresh(main);
    assertEquals(main.getString(R.string.tweetsaddedtomap), ShadowToast.getTextOfLatestToast());
    // bob tweeted twice nearby; lukas tweeted 2.3 km away; eva's older tweet is two days old
    assertEquals(Set.of("bob", "carla", "daan_b", "eva", "alice"), new HashSet<String>(markerTitles(main)));
    // Map, MarkerTweetMap and MarkerCount must agree on five. Refreshing the same tweets again
    // must not raise the count, and at this count the clear-map banner stays hidden.
    assertEquals(5, MarkerTweetMap.size());
    assertEquals(5, MarkerCount.getCount());

    refresh(main);
    assertEquals(5, MarkerCount.getCount());
    assertEquals(View.INVISIBLE, main.findViewById(R.id.main_action_clearmap).getVisibility());
  }

  @Test
  public void refreshStopsAtTheMapLimitAndOffersClearingAtMaxMarkers() {
    // Stored before startMain, this caps the markers one refresh may add at two.
    PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("pref_location_settings_limit", "2").commit();
    MainActivity main = startMain();
    // 118 counted markers plus the 2 the capped refresh adds give the 120 the banner must show.
    // Tapping the banner empties the map and hides it again.
    for (int i = 0; i < 118; i++)
      MarkerCount.add();
    refresh(main);
    assertEquals(2, new HashSet<String>(markerTitles(main)).size());
    TextView banner = main.findViewById(R.id.main_action_clearmap);
    assertEquals(View.VISIBLE, banner.getVisibility());
    assertEquals(main.getString(R.string.action_clearmap, 120), banner.getText().toString());
    banner.performClick();
    assertEquals(View.INVISIBLE, banner.getVisibility());
    assertTrue(MainActivityTest.map(main).getMarkers().isEmpty());
  }

  @Test
  public void tappingTheSpinnerStopsTheRefresh() {
    MainActivity main = startMain();
    tapMenu(main, R.id.refreshtweets);
    // Tapping the spinner must cancel the load at once: the action view goes, and no toast is
    // shown afterwards.
    menu(main).findItem(R.id.refreshtweets).getActionView().performClick();
    assertNull(menu(main).findItem(R.id.refreshtweets).getActionView());
    ShadowToast.reset();
    waitFor(() -> true);
    assertEquals(0, ShadowToast.shownToastCount());
  }

  static Marker marker(MainActivity main, String user) {
    for (Marker marker : MainActivityTest.map(main).getMarkers())
      if (marker.getTitle().equals(user))
        return marker;
    // The user name as message shows which marker was missing.
    throw new AssertionError(user);
  }

  static TabbedDialog openDetails(MainActivity main, String user) {
    main.onMarkerClick(marker(main, user));
    TabbedDialog details = (TabbedDialog)ShadowDialog.getLatestDialog();
    // Both conditions are needed, because the profile and the list of more tweets load separately.
    waitFor(() -> details.findViewById(R.id.dialog_profile_follow).getVisibility() == View.VISIBLE
      && ((ListView)details.findViewById(R.id.dialog_more_list)).getAdapter() != null);
    return details;
  }


  @Test
  public void markerTapShowsTheTweetItsAuthorAndTheirLatestTweets() throws Exception {
    MainActivity main = startMain();
    refresh(main);
    TabbedDialog details = openDetails(main, "carla");
    assertEquals("Carla Smit", shadowOf(details).getTitle().toString());
    assertEquals("Look at this bridge at sunset", text(details, R.id.dialog_tweet_body));
    // 12 minutes before the stand-in started
    assertTrue(text(details, R.id.dialog_tweet_date).matches("\\d+ mins ago"));
    waitFor(() -> ((ImageView)details.findViewById(R.id.dialog_tweet_image)).getDrawable() != null);
    assertEquals("carla", text(details, R.id.dialog_profile_username));
    assertEquals("Cyclist. Photographer.", text(details, R.id.dialog_profile_about));
    assertEquals("356", text(details, R.id.dialog_profile_followers));
    assertEquals(1, ((ListView)details.findViewById(R.id.dialog_more_list)).getAdapter().getCount());

    details.findViewById(R.id.dialog_profile_message).performClick();
    assertEquals(main.getString(R.string.twitter_url) + "carla", shadowOf(app()).getNextStartedActivity().getDataString());

    // A bitmap saved under a known name must leave the media cache once the dialog is dismissed.
    MediaCache.saveToMedia(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), "shown.png");
    details.dismiss();
    waitFor(() -> !MediaCache.mediaInCache("shown.png"));
    openDetails(main, "bob");
    assertEquals(main.getString(R.string.notprovided), text(details, R.id.dialog_profile_location));
    assertEquals(main.getString(R.string.notprovided), text(details, R.id.dialog_profile_about));
    int bobsTweets = TwitterWrapper.getInstance().getTwitter().getUserTimeline("bob").size();
    waitFor(() -> ((ListView)details.findViewById(R.id.dialog_more_list)).getAdapter().getCount() == bobsTweets);
  }

  static void tapFollow(TabbedDialog details, int expectedIcon) {
    ImageView follow = details.findViewById(R.id.dialog_profile_follow);
    follow.performClick();
    // The tag holds the drawable id on show, so waiting on it follows the follow call to its end.
    waitFor(() -> (Integer)follow.getTag() == expectedIcon);
  }

  static boolean following(String target) throws Exception {
    return TwitterWrapper.getInstance().getTwitter().showFriendship("alice", target).isSourceFollowingTarget();
  }

  @Test
  public void followAndUnfollowFlipTheIconAndTheFollowing() throws Exception {
    MainActivity main = startMain();
    refresh(main);
    TabbedDialog details = openDetails(main, "carla");
    // Alice starts out following carla, so the icon offers unfollow. Each tap flips the tag, the
    // friendship on the server and the toast.
    assertEquals(R.drawable.unfollow_icon, (int)(Integer)details.findViewById(R.id.dialog_profile_follow).getTag());
    tapFollow(details, R.drawable.follow_icon);
    assertEquals(main.getString(R.string.unfollowed_success) + "Carla Smit", ShadowToast.getTextOfLatestToast());
    assertFalse(following("carla"));
    tapFollow(details, R.drawable.unfollow_icon);
    assertEquals(main.getString(R.string.followed_success) + "Carla Smit", ShadowToast.getTextOfLatestToast());
    assertTrue(following("carla"));
  }

  @Test
  public void followFailingShowsTheFailureAndKeepsTheIcon() throws Exception {
    MainActivity main = startMain();
    refresh(main);
    TabbedDialog details = openDetails(main, "bob");
    // After useRevokedToken the follow tap must fail: a failure toast with bob's full name, and
    // the tag still follow_icon.
    useRevokedToken();
    details.findViewById(R.id.dialog_profile_follow).performClick();
    waitFor(() -> (main.getString(R.string.followed_fail) + "Bob de Vries").equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(R.drawable.follow_icon, (int)(Integer)details.findViewById(R.id.dialog_profile_follow).getTag());
  }

  static ListView openCityList(MainActivity main, int item) {
    tapMenu(main, item);
    Dialog list = ShadowDialog.getLatestDialog();
    // The dialog title must be the tapped item's title; the adapter is set once the city tweets
    // have loaded.
    assertEquals(menu(main).findItem(item).getTitle(), shadowOf(list).getTitle());
    ListView rows = list.findViewById(R.id.tweetslist);
    waitFor(() -> rows.getAdapter() != null);
    return rows;
  }

  static String rowText(ListView rows, int position, int id) {
    // Building the row with no recycled view lets its text be read without the ListView laying it
    // out.
    View row = rows.getAdapter().getView(position, null, rows);
    return ((TextView)row.findViewById(id)).getText().toString();
  }

  @Test
  public void cityListsShowMixedAndPopularTweetsAboutTheCityAndOpenDetails() {
    MainActivity main = startMain();
    ListView latest = openCityList(main, R.id.latest);
    assertEquals(8, latest.getAdapter().getCount());
    // mixed: the popular tweets first, most favourited first, then the newest
    assertEquals("An old note from Amsterdam", ((Status)latest.getAdapter().getItem(0)).getText());
    assertEquals("Sunny afternoon on the Dam square", ((Status)latest.getAdapter().getItem(4)).getText());
    assertTrue(rowText(latest, 4, R.id.tweetsadapter_createdlocation).endsWith(" in Amsterdam"));

    ListView trending = openCityList(main, R.id.trending);
    assertEquals("Visiting Amsterdam Noord, far from the centre", ((Status)trending.getAdapter().getItem(4)).getText());
    View row = trending.getAdapter().getView(1, null, trending);
    // A row's message view opens the details dialog for that tweet's author, titled with the full
    // name.
    row.findViewById(R.id.tweetsadapter_message).performClick();
    assertEquals("Eva Visser", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
  }
}
