/*
 * Drives SplashActivity under Robolectric through each login path: the logged-out splash, the
 * direct jump to MainActivity when the login flag is already stored, and a full OAuth round. In
 * that round, the Login tap opens a browser page. followAsBrowser then reads that page's redirect
 * over HTTP, and the redirect is handed back to the activity as a VIEW intent. Success is judged
 * by the preference flag loggedIn reads, by the stored token and secret, and by the next activity
 * Robolectric records as started.
 */
package com.welvavia.tweetsgoingon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SplashActivityTest extends AppTest {

  /**
   * A missing key reads as false, so a fresh install counts as logged out.
   */
  private static boolean loggedIn() {
    return prefs().getBoolean(app().getString(R.string.PREF_KEY_TWITTER_LOGIN), false);
  }

  @Test
  public void loggedOutShowsSplashWhoseCopyrightOpensTheSiteAndWhoseLoginAsksFirst() {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
    assertNotNull(((ImageView)splash.findViewById(R.id.splash_logo)).getDrawable());

    splash.findViewById(R.id.splash_copyright).performClick();
    Intent site = shadowOf(app()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, site.getAction());
    assertEquals(splash.getString(R.string.app_url), site.getDataString());

    splash.findViewById(R.id.splash_login).performClick();
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    // Declining must start nothing and leave the flag unset; the checks wait until the dialog has
    // closed.
    confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    waitFor(() -> !confirm.isShowing());
    assertNull(shadowOf(app()).getNextStartedActivity());
    assertFalse(loggedIn());

    splash.onBackPressed();
    assertTrue(shadowOf(app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
  }

  @Test
  public void loggedInGoesStraightToTheMap() {
    storeLogin("alice");
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
    assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    // Back on the map must not come back to this empty screen
    assertTrue(splash.isFinishing());
  }

  /** Taps Login and Yes, and returns the page the splash opened in the browser. */
  private static Uri tapLogin(SplashActivity splash) {
    splash.findViewById(R.id.splash_login).performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // getNextStartedActivity removes the intent it returns, so the one found inside the lambda
    // must be kept. A one-element array is used because a lambda may only capture effectively
    // final locals.
    Intent[] browser = new Intent[1];
    waitFor(() -> (browser[0] = shadowOf(app()).getNextStartedActivity()) != null);
    assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
    return browser[0].getData();
  }

  /** Opens the page as a browser would and returns where it redirects. */
  private static Uri followAsBrowser(Uri page) throws Exception {
    HttpURLConnection connection = (HttpURLConnection)new URL(page.toString()).openConnection();
    // Redirects are not followed, so the 302 response and its Location header, which carries the
    // callback with token and verifier, can be read here.
    connection.setInstanceFollowRedirects(false);
    assertEquals(302, connection.getResponseCode());
    return Uri.parse(connection.getHeaderField("Location"));
  }

  @Test
  public void oauthRoundStoresTheTokenAndOpensTheMap() throws Exception {
    ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
    Uri callback = followAsBrowser(tapLogin(controller.get()));
    assertTrue(callback.toString().startsWith(app().getString(R.string.TWITTER_CALLBACK_URL)));
    // The callback must resolve as a browsable VIEW intent to SplashActivity itself, the route a
    // real browser would take back into the app.
    assertEquals(SplashActivity.class.getName(), app().getPackageManager().resolveActivity(
      new Intent(Intent.ACTION_VIEW, callback).addCategory(Intent.CATEGORY_BROWSABLE), 0).activityInfo.name);

    controller.newIntent(new Intent(Intent.ACTION_VIEW, callback));
    waitFor(() -> controller.get().isFinishing());
    assertTrue(loggedIn());
    assertTrue(prefs().getString(app().getString(R.string.PREF_KEY_OAUTH_TOKEN), "").startsWith("1001-"));
    assertFalse(prefs().getString(app().getString(R.string.PREF_KEY_OAUTH_SECRET), "").isEmpty());
    assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void callbackStartingANewSplashLogsInToo() throws Exception {
    Uri callback = followAsBrowser(tapLogin(Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get()));
    // Here the callback is the launching intent of a second splash rather than a newIntent on the
    // first; it too must log in and finish.
    SplashActivity second = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, callback)).setup().get();
    waitFor(() -> second.isFinishing());
    assertTrue(loggedIn());
  }

  @Test
  public void refusedSignInStepsAreReportedAndForeignCallbacksIgnored() throws Exception {
    ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
    // The refused endpoint applies only to this first attempt. The finally block restores the old
    // value for the later round.
    String requestTokenURL = System.getProperty("twitter4j.oauth.requestTokenURL");
    System.setProperty("twitter4j.oauth.requestTokenURL", twitter.getBaseURL() + "oauth/refused");
    try {
      controller.get().findViewById(R.id.splash_login).performClick();
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      waitFor(() -> ShadowToast.showedToast(app().getString(R.string.login_fail)));
      assertNull(shadowOf(app()).getNextStartedActivity());
    } finally {
      System.setProperty("twitter4j.oauth.requestTokenURL", requestTokenURL);
    }
    ShadowToast.reset();

    Uri callback = followAsBrowser(tapLogin(controller.get()));

    // Two bad callbacks follow. A foreign host carrying the real verifier must be ignored. The
    // real callback URL with the right token but a wrong verifier must fail.
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/?oauth_verifier="
      + callback.getQueryParameter("oauth_verifier"))));
    controller.newIntent(new Intent(Intent.ACTION_VIEW, callback.buildUpon().clearQuery()
      .appendQueryParameter("oauth_token", callback.getQueryParameter("oauth_token"))
      .appendQueryParameter("oauth_verifier", "wrong").build()));
    waitFor(() -> ShadowToast.showedToast(app().getString(R.string.login_fail)));
    // One failure toast, counted after the reset above, shows the foreign callback raised none.
    // The splash stays open and logged out.
    assertEquals(1, ShadowToast.shownToastCount());
    assertFalse(loggedIn());
    assertFalse(controller.get().isFinishing());
    assertNull(shadowOf(app()).getNextStartedActivity());
  }
}
