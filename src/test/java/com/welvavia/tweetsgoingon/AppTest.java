/*
 * Gives the Robolectric tests a shared base. A class-wide setup starts the TwitterServer and
 * GeocodeServer once. A per-test reset clears the app's static marker, tweet, user and
 * current-user holders and switches the tutorial off. startMain chains storeLogin,
 * setDeviceLocation and the splash launch, then runs the main looper until the map's menu shows
 * its city items. Helpers are called on the main thread, and waitFor is how a test lets background
 * tasks and looper messages finish before it asserts.
 */
package com.welvavia.tweetsgoingon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.Window;

import com.welvavia.tweetsgoingon.tweets.CurrentUser;
import com.welvavia.tweetsgoingon.tweets.MarkerCount;
import com.welvavia.tweetsgoingon.tweets.MarkerTweetMap;
import com.welvavia.tweetsgoingon.tweets.UserList;
import com.welvavia.tweetsgoingon.wrapper.TwitterWrapper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GeocodeServer;
import standin.TwitterServer;

/** What the tests share: the stand-ins, a signed-in start as the launcher does it, and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
  /**
   * The device fix that startMain sets; tests compare the map camera target with these values
   * within 1e-9.
   */
  static final double AMSTERDAM_LAT = 52.3676, AMSTERDAM_LON = 4.9041;
  /**
   * Static so that storeLogin asks the same server for tokens in every test of the class;
   * startStandIns sets it once.
   */
  protected static TwitterServer twitter;

  @BeforeClass
  public static void startStandIns() throws Exception {
    twitter = TwitterServer.start();
    GeocodeServer.start();
  }

  /**
   * Runs before each test because the app keeps markers, tweets, users and the signed-in user in
   * static holders that would otherwise carry over from one test into the next.
   */
  @Before
  public void resetAppState() {
    MarkerCount.reset();
    MarkerTweetMap.clear();
    UserList.clear();
    CurrentUser.setUser(null);
    CurrentUser.setAvatar(null);
    // Set to false so that startMain reaches the map without the coach dialog; tutorial tests set
    // it back to true after this runs. commit writes the value before the activity reads it.
    PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("pref_general_tutorial", false).commit();
  }

  static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /**
   * These are the app-private preferences named by PREFERENCE_NAME, where the login flag and OAuth
   * token live. They are separate from the default shared preferences used by settings and the
   * tutorial.
   */
  static SharedPreferences prefs() {
    return app().getSharedPreferences(app().getString(R.string.PREFERENCE_NAME), Context.MODE_PRIVATE);
  }

  static Intent launcher() {
    return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), SplashActivity.class);
  }

  /** Stores a token the stand-in issued, as an earlier sign-in would have. */
  static void storeLogin(String screenName) {
    // token[0] is the access token and token[1] its secret; both are stored under the keys the app
    // reads, with the login flag set to true.
    String[] token = twitter.issueAccessToken(screenName);
    prefs().edit().putString(app().getString(R.string.PREF_KEY_OAUTH_TOKEN), token[0])
      .putString(app().getString(R.string.PREF_KEY_OAUTH_SECRET), token[1])
      .putBoolean(app().getString(R.string.PREF_KEY_TWITTER_LOGIN), true).commit();
  }

  static void setDeviceLocation(double latitude, double longitude) {
    // Both location permissions are granted first, so the app is allowed to read the last known
    // location.
    shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(latitude);
    fix.setLongitude(longitude);
    // The fix becomes the GPS provider's last known location, which the app can then read as the
    // device's position.
    shadowOf((LocationManager)app().getSystemService(Context.LOCATION_SERVICE))
      .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
  }

  /** Signed in as alice at Amsterdam: the launcher starts the splash, which opens the map. */
  static MainActivity startMain() {
    storeLogin("alice");
    setDeviceLocation(AMSTERDAM_LAT, AMSTERDAM_LON);
    // setup runs create, start and resume. With a stored login, the splash starts the next
    // activity, which is read from the shadow below.
    Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
    Intent next = shadowOf(app()).getNextStartedActivity();
    // The intent the splash started is used as it stands, so MainActivity gets any extras the
    // splash put in it.
    MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    // The wait ends once the latest item is visible, which the tests tie to a city being known for
    // the current map position.
    waitFor(() -> menu(main).findItem(R.id.latest).isVisible());
    return main;
  }

  static Menu menu(MainActivity main) {
    return shadowOf(main).getOptionsMenu();
  }

  static void tapMenu(MainActivity main, int id) {
    // Calls the activity's menu handler directly with the item taken from the shadow's options
    // menu. The menu must already have been created, which startMain ensures.
    main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(main).findItem(id));
  }

  static String text(android.app.Dialog dialog, int id) {
    return ((android.widget.TextView)dialog.findViewById(id)).getText().toString();
  }

  /** Makes the app's Twitter client one whose token the stand-in refuses. */
  static void useRevokedToken() {
    // Builds a client from the app's own factory with a token the TwitterServer refuses and
    // installs it, so the next Twitter call fails.
    TwitterWrapper.getInstance().setTwitter(TwitterWrapper.getInstance().getTwitterFactory()
      .getInstance(new twitter4j.auth.AccessToken("1001-revoked", "secret")));
  }

  /** Runs the main looper until the condition holds; background tasks run on real threads. */
  static void waitFor(BooleanSupplier condition) {
    // The wait is capped at 10 seconds of real time.
    long deadline = System.currentTimeMillis() + 10000;
    // An initial idle lets a condition that pending main-looper messages already satisfy pass
    // without any sleep.
    shadowOf(Looper.getMainLooper()).idle();
    boolean reached;
    // The last result is kept in reached, so the assertion reports the final check rather than
    // evaluating the condition again.
    while (!(reached = condition.getAsBoolean()) && System.currentTimeMillis() < deadline) {
      try {
        // The sleep gives background threads real time to work. idleFor then advances the looper
        // clock by 100 ms and runs what they posted. For example, three rounds take about 60 ms of
        // real time and 300 ms of looper time.
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
      // Picasso holds its results a little while on the main looper's clock
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
    // Fails the test if the deadline passed before the condition held.
    assertTrue("condition not reached in time", reached);
  }
}
