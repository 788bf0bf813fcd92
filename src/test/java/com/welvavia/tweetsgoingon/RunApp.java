/*
 * Walks the app end to end in one Robolectric run, printing what each screen shows. It starts from
 * a sign-in without a stored token and goes through the OAuth browser round trip, the tutorial,
 * the map, a refresh, a tweet's details, the latest list and a sent tweet. It borrows AppTest's
 * static helpers through a static import without extending it, so resetAppState and startStandIns
 * do not run, and run starts both servers itself. Every step waits with waitFor before reading the
 * next screen, because Twitter calls run on background threads.
 */
package com.welvavia.tweetsgoingon;

import static com.welvavia.tweetsgoingon.AppTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.welvavia.tweetsgoingon.tweets.MarkerTweetMap;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GeocodeServer;
import standin.TwitterServer;
import twitter4j.Status;

/**
 * The start: runs the app as its users do, on Robolectric as the device, with the stand-ins of
 * stubs/ as Twitter and the geocoder, and prints what each screen shows.
 * Run with: mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

  /**
   * Prints a "== screen" header and then each line indented by three spaces.
   */
  private static void print(String screen, Object... lines) {
    System.out.println("== " + screen);
    for (Object line : lines)
      System.out.println("   " + line);
  }


  @Test
  public void run() throws Exception {
    TwitterServer twitter = TwitterServer.start();
    GeocodeServer.start();
    // The second value is the system property that GeoUtil reads for the geocode URL.
    print("Stand-ins", "Twitter: " + twitter.getBaseURL(), "geocoder: " + System.getProperty("tweetsgoingon.geocode.url"));
    // The fix is set before the splash starts, but no login is stored, so the splash shows its
    // login button.
    setDeviceLocation(AMSTERDAM_LAT, AMSTERDAM_LON);

    ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
    print("SplashActivity", "logo and login button shown",
      "copyright: " + ((TextView)splash.get().findViewById(R.id.splash_copyright)).getText());

    splash.get().findViewById(R.id.splash_login).performClick();
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    print("Dialog: " + shadowOf(confirm).getTitle(), shadowOf(confirm).getMessage(),
      "[" + confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] [" + confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
    // Confirming starts the sign-in, which ends by opening a browser intent.
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

    Intent[] browser = new Intent[1];
    // The lambda stores the intent in a one-element array, since it cannot assign a local
    // variable.
    waitFor(() -> (browser[0] = shadowOf(app()).getNextStartedActivity()) != null);
    HttpURLConnection page = (HttpURLConnection)new URL(browser[0].getDataString()).openConnection();
    // Redirects are turned off so the Location header, the callback URI, can be read instead of
    // followed.
    page.setInstanceFollowRedirects(false);
    page.getResponseCode();
    Uri callback = Uri.parse(page.getHeaderField("Location"));
    print("Browser", "opens " + browser[0].getDataString(), "returns to " + callback);
    // The callback is delivered to the running splash as a new VIEW intent, as a browser would
    // send it; the splash then finishes.
    splash.newIntent(new Intent(Intent.ACTION_VIEW, callback));
    waitFor(() -> splash.get().isFinishing());

    MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
    Dialog coach = ShadowDialog.getLatestDialog();
    // resetAppState never ran here, so the tutorial shows, and eight taps, each after its picture
    // has loaded, close it.
    for (int screen = 0; screen < 8; screen++) {
      waitFor(() -> ((android.widget.ImageView)coach.findViewById(R.id.coach_overlay_imageview)).getDrawable() != null);
      coach.findViewById(R.id.coach_overlay).performClick();
    }
    print("Tutorial", "8 picture screens tapped through; showing: " + coach.isShowing());

    // Waits until the geocode lookup has named a city, so the city items are visible.
    waitFor(() -> menu(main).findItem(R.id.latest).isVisible());
    StringBuilder items = new StringBuilder();
    for (int i = 0; i < menu(main).size(); i++) {
      MenuItem item = menu(main).getItem(i);
      // Only visible items are listed, each in brackets.
      items.append(item.isVisible() ? "[" + item.getTitle() + "] " : "");
    }
    print("MainActivity", "map centre " + MainActivityTest.map(main).getCameraPosition().target.latitude + ","
      + MainActivityTest.map(main).getCameraPosition().target.longitude, "menu: " + items);

    tapMenu(main, R.id.refreshtweets);
    // The wait ends once the refresh item no longer carries an action view.
    waitFor(() -> menu(main).findItem(R.id.refreshtweets).getActionView() == null);
    print("Refresh", "toast: " + ShadowToast.getTextOfLatestToast());
    for (Marker marker : MainActivityTest.map(main).getMarkers())
      System.out.println("   marker @" + marker.getTitle() + ": " + MarkerTweetMap.get(marker).getText());

    // The marker click handler is called directly. Index 1 means the refresh must have placed at
    // least two markers.
    main.onMarkerClick(MainActivityTest.map(main).getMarkers().get(1));
    Dialog details = ShadowDialog.getLatestDialog();
    ListView more = details.findViewById(R.id.dialog_more_list);
    // The details dialog sets its more-tweets adapter asynchronously.
    waitFor(() -> more.getAdapter() != null);
    print("Tweet details: " + shadowOf(details).getTitle(),
      text(details, R.id.dialog_tweet_date) + ": " + text(details, R.id.dialog_tweet_body),
      "@" + text(details, R.id.dialog_profile_username) + ", " + text(details, R.id.dialog_profile_location)
        + ", " + text(details, R.id.dialog_profile_about) + ", followers " + text(details, R.id.dialog_profile_followers),
      "more tweets: " + more.getAdapter().getCount());
    details.dismiss();

    tapMenu(main, R.id.latest);
    Dialog latest = ShadowDialog.getLatestDialog();
    ListView rows = latest.findViewById(R.id.tweetslist);
    waitFor(() -> rows.getAdapter() != null);
    print("List: " + shadowOf(latest).getTitle());
    for (int i = 0; i < rows.getAdapter().getCount(); i++)
      System.out.println("   " + ((Status)rows.getAdapter().getItem(i)).getText());
    latest.dismiss();

    tapMenu(main, R.id.newtweet);
    Dialog input = ShadowDialog.getLatestDialog();
    ((EditText)input.findViewById(R.id.newtweet_message)).setText("Hello from the stand-in");
    print("Dialog: " + shadowOf(input).getTitle(), "counter " + text(input, R.id.newtweet_count));
    input.findViewById(R.id.newtweet_send).performClick();
    // The dialog closes once the tweet has been sent; the toast then shows the result.
    waitFor(() -> !input.isShowing());
    print("Sent", "toast: " + ShadowToast.getTextOfLatestToast());
  }
}
