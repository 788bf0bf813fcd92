/*
 * Drives MainActivity through startMain and checks what a signed-in user sees. This covers the
 * first fix centring the map and naming its city, the new-tweet dialog title, and the clear,
 * keep-screen-on, settings and logout menu actions. It also covers the eight-screen tutorial and
 * the return to the splash when there is no login. The map is read through the MapFragment with id
 * map, menu taps go through tapMenu, and asynchronous effects are awaited with waitFor.
 */
package com.welvavia.tweetsgoingon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welvavia.tweetsgoingon.tweets.CurrentUser;
import com.welvavia.tweetsgoingon.tweets.MarkerCount;
import com.welvavia.tweetsgoingon.utility.AppPath;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

  static GoogleMap map(MainActivity main) {
    // Static so that RunApp can read the camera and markers through it as well.
    return ((MapFragment)main.getFragmentManager().findFragmentById(R.id.map)).getMap();
  }

  @Test
  public void firstFixZoomsToTheDeviceAndNamesItsCity() {
    MainActivity main = startMain();
    GoogleMap map = map(main);
    assertEquals(AMSTERDAM_LAT, map.getCameraPosition().target.latitude, 1e-9);
    assertEquals(AMSTERDAM_LON, map.getCameraPosition().target.longitude, 1e-9);
    // The first fix zooms to 13. Compare 2 while the tutorial shows and 12 after the radius is
    // raised to 5 km.
    assertEquals(13, map.getCameraPosition().zoom, 0);
    assertEquals("Latest in Amsterdam", menu(main).findItem(R.id.latest).getTitle().toString());
    assertEquals("Trending in Amsterdam", menu(main).findItem(R.id.trending).getTitle().toString());

    // the client disconnected after the first fix: a later one changes nothing
    setDeviceLocation(48.8566, 2.3522);
    // Advances the looper clock 3 seconds so any pending location update would be delivered, then
    // drains it. The menu must still name the first city.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    waitFor(() -> true);
    assertEquals("Latest in Amsterdam", menu(main).findItem(R.id.latest).getTitle().toString());
  }

  @Test
  public void aCameraMoveFarFromAnyCityHidesTheCityItems() {
    MainActivity main = startMain();
    // Moves the camera to a point where the lookup is expected to find no city; both city items
    // must then hide.
    map(main).animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(0, -30), 13));
    waitFor(() -> !menu(main).findItem(R.id.latest).isVisible() && !menu(main).findItem(R.id.trending).isVisible());
  }

  @Test
  public void signedInUserAndAvatarTitleTheNewTweetDialog() {
    MainActivity main = startMain();
    // The avatar loads in the background, so the wait is needed before its file and the dialog
    // title are checked.
    waitFor(() -> CurrentUser.getAvatar() != null);
    assertEquals("Alice Jansen", CurrentUser.getUser().getName());
    assertTrue(new File(AppPath.getAvatarPath()).exists());
    tapMenu(main, R.id.newtweet);
    assertEquals("Alice Jansen says", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
  }

  @Test
  public void clearMapDropsMarkersAndRedrawsTheCircle() {
    MainActivity main = startMain();
    GoogleMap map = map(main);
    map.addMarker(new MarkerOptions().position(new LatLng(AMSTERDAM_LAT, AMSTERDAM_LON)));
    // MarkerCount is kept separately from the map's markers, so it is raised by hand here; clear
    // must reset both.
    MarkerCount.add();
    tapMenu(main, R.id.clear);
    assertTrue(map.getMarkers().isEmpty());
    assertEquals(0, MarkerCount.getCount());
    // After clearing, exactly one circle is drawn again, with a radius of 2000 m. Compare 5000 m
    // after the radius preference is set to 5, so the preference appears to be read in kilometres.
    assertEquals(1, map.getCircles().size());
    assertEquals(2000, map.getCircles().get(0).getRadius(), 0);
  }

  @Test
  public void keepScreenOnTogglesTheFlagAndTitle() {
    MainActivity main = startMain();
    tapMenu(main, R.id.screen);
    // The flag is tested through its bit alone, since the window may carry other flags as well.
    assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    assertEquals(main.getString(R.string.menu_donotkeepscreenon), menu(main).findItem(R.id.screen).getTitle());
    tapMenu(main, R.id.screen);
    assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    assertEquals(main.getString(R.string.menu_keepscreenon), menu(main).findItem(R.id.screen).getTitle());
  }

  @Test
  public void settingsOpenAndTheirRadiusAndMapTypeApplyOnReturn() {
    MainActivity main = startMain();
    tapMenu(main, R.id.settings);
    Intent settings = shadowOf(app()).getNextStartedActivity();
    assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
    SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
    assertNotNull(screen.findPreference("pref_location_settings_radius"));
    assertNotNull(screen.findPreference("pref_yourcity_settings_trending"));

    // The values are written to the default preferences as the settings screen would write them.
    // The onPause and onResume pair then makes the activity apply them, without going through the
    // settings screen.
    PreferenceManager.getDefaultSharedPreferences(main).edit()
      .putString("pref_location_settings_radius", "5").putString("pref_location_settings_maptype", "2").commit();
    main.onPause();
    main.onResume();
    GoogleMap map = map(main);
    assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    assertEquals(5000, map.getCircles().get(0).getRadius(), 0);
    // The camera zooms out one level to fit the larger 5 km circle, to 12 instead of 13.
    assertEquals(12, map.getCameraPosition().zoom, 0);
  }

  private static int shownResource(ImageView view) {
    // Returns the resource id that the shown bitmap was decoded from, as Robolectric's shadow
    // records it, so the test can tell the tutorial pictures apart.
    return shadowOf(((BitmapDrawable)view.getDrawable()).getBitmap()).getCreatedFromResId();
  }

  @Test
  public void tutorialWalksEightScreensThenSavesAndZoomsToTheFix() {
    // Overrides the false set by resetAppState, so the tutorial shows on start.
    PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("pref_general_tutorial", true).commit();
    MainActivity main = startMain();
    // While the tutorial runs the map stays at zoom 2; it zooms to the fix only after the last
    // screen.
    assertEquals(2, map(main).getCameraPosition().zoom, 0);
    Dialog coach = ShadowDialog.getLatestDialog();
    ImageView picture = coach.findViewById(R.id.coach_overlay_imageview);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    for (int screen = 0; screen < 8; screen++) {
      // Expects gettingstarted0 to gettingstarted7 to have consecutive resource ids; screen 3, for
      // example, must show gettingstarted0 + 3.
      int expected = R.drawable.gettingstarted0 + screen;
      // Each picture loads asynchronously, so the wait runs before every tap.
      waitFor(() -> picture.getDrawable() != null && shownResource(picture) == expected);
      coach.findViewById(R.id.coach_overlay).performClick();
    }
    // The eighth tap closes the dialog, stores the tutorial as done and unlocks the orientation.
    assertFalse(coach.isShowing());
    assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("pref_general_tutorial", true));
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
    assertEquals(AMSTERDAM_LAT, map(main).getCameraPosition().target.latitude, 1e-9);
  }

  @Test
  public void backDuringTheTutorialFinishes() {
    PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("pref_general_tutorial", true).commit();
    MainActivity main = startMain();
    // A back key sent to the coach dialog finishes the whole activity, not just the dialog.
    ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue(main.isFinishing());
  }

  @Test
  public void logOutClearsTheLoginAndAvatarAndReturnsToTheSplash() {
    MainActivity main = startMain();
    // the avatar file is written with the current user's avatar
    waitFor(() -> CurrentUser.getAvatar() != null);
    assertTrue(new File(AppPath.getAvatarPath()).exists());
    tapMenu(main, R.id.logout);
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor(() -> main.isFinishing());
    // The default passed here is true, so the check only passes if the flag was stored as false
    // rather than removed.
    assertFalse(prefs().getBoolean(main.getString(R.string.PREF_KEY_TWITTER_LOGIN), true));
    assertNull(prefs().getString(main.getString(R.string.PREF_KEY_OAUTH_TOKEN), null));
    // The avatar file that existed before logout must be deleted by it.
    assertFalse(new File(AppPath.getAvatarPath()).exists());
    assertEquals(SplashActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void resumedWithoutLoginGoesBackToTheSplash() {
    // No storeLogin runs here, so the activity finds no login and starts the splash while
    // finishing.
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    assertTrue(main.get().isFinishing());
    assertEquals(SplashActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
  }
}
