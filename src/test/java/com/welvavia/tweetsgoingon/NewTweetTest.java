/*
 * Covers the new-tweet dialog opened from MainActivity. This includes the 140-character counter
 * and send button, the @ and # buttons, camera and gallery pictures, the location checkbox, and
 * the tweet that reaches the TwitterServer. Pictures come from the server's avatars/picture.png
 * and are written where the camera intent or a MediaStore row points. Sent tweets are checked by
 * reading a timeline back through the app's client. The last test installs a refused token to
 * check that the dialog unlocks after a failed post.
 */
package com.welvavia.tweetsgoingon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavia.tweetsgoingon.wrapper.TwitterWrapper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.Status;

public class NewTweetTest extends AppTest {

  static void writePicture(File file) throws Exception {
    // Copies a served PNG, so the file holds image data that decodes; REPLACE_EXISTING overwrites
    // a picture from an earlier call.
    try (InputStream picture = new URL(twitter.getBaseURL() + "avatars/picture.png").openStream()) {
      Files.copy(picture, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static void takePicture(MainActivity main, Dialog input) throws Exception {
    input.findViewById(R.id.newtweet_camera).performClick();
    // The camera button starts an activity for result whose EXTRA_OUTPUT names the file the app
    // will read. The picture is written there before RESULT_OK is delivered, as a camera app would
    // do.
    Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
    writePicture(new File(((Uri)camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
    shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
    assertEquals(View.VISIBLE, input.findViewById(R.id.newtweet_preview_section).getVisibility());
  }

  static Status latestOf(String user) throws Exception {
    // Index 0 is taken as the newest tweet of the timeline.
    return TwitterWrapper.getInstance().getTwitter().getUserTimeline(user).get(0);
  }


  @Test
  public void newTweetCountsInsertsAndSendsAPictureWithoutLocation() throws Exception {
    // Registers one camera so the dialog shows its camera button. The gallery test adds none, and
    // there the button is GONE.
    ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    MainActivity main = startMain();
    tapMenu(main, R.id.newtweet);
    Dialog input = ShadowDialog.getLatestDialog();
    EditText message = input.findViewById(R.id.newtweet_message);
    View send = input.findViewById(R.id.newtweet_send);
    CheckBox location = input.findViewById(R.id.newtweet_location);
    // An empty message shows 140 left, and send stays disabled.
    assertEquals("140", text(input, R.id.newtweet_count));
    assertFalse(send.isEnabled());
    assertTrue(location.isChecked());

    // 141 characters leaves 140 - 141 = -1; the counter turns red and send stays disabled.
    message.setText("x".repeat(141));
    assertEquals("-1", text(input, R.id.newtweet_count));
    assertEquals(main.getResources().getColor(R.color.red), ((TextView)input.findViewById(R.id.newtweet_count)).getCurrentTextColor());
    assertFalse(send.isEnabled());
    message.setText("Canal boats");
    assertTrue(send.isEnabled());
    // With the cursor after "Canal ", # is inserted there, giving "Canal #boats". The cursor then
    // moves to 0 and @ gives "@Canal #boats", so both buttons insert at the cursor.
    message.setSelection(6);
    input.findViewById(R.id.newtweet_hash).performClick();
    message.setSelection(0);
    input.findViewById(R.id.newtweet_at).performClick();
    assertEquals("@Canal #boats", message.getText().toString());

    takePicture(main, input);
    // A long click on the preview removes the attached picture and hides the section.
    input.findViewById(R.id.newtweet_preview).performLongClick();
    assertEquals(View.GONE, input.findViewById(R.id.newtweet_preview_section).getVisibility());
    takePicture(main, input);
    // Location is unchecked before sending, so the tweet goes without coordinates and the choice
    // is stored in the preferences.
    location.setChecked(false);
    send.performClick();
    waitFor(() -> !input.isShowing());
    assertEquals(main.getString(R.string.newtweet_success), ShadowToast.getTextOfLatestToast());
    // The default passed is true, so the check requires the unchecked box to have been saved as
    // false.
    assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(main).getBoolean("pref_general_sendlocationdata", true));

    Status sent = latestOf("alice");
    assertEquals("@Canal #boats", sent.getText());
    assertNull(sent.getGeoLocation());
    // Only the second picture is sent, since the first was removed.
    assertEquals(1, sent.getMediaEntities().length);
  }

  @Test
  public void replyCarriesTheRepliedTweetAndTheLocation() throws Exception {
    MainActivity main = startMain();
    TweetsTest.refresh(main);
    TweetsTest.openDetails(main, "bob").findViewById(R.id.dialog_tweet_reply).performClick();
    Dialog input = ShadowDialog.getLatestDialog();
    // The reply is prefilled with the author's handle and a trailing space, which already enables
    // send.
    assertEquals("@bob ", text(input, R.id.newtweet_message));
    assertTrue(input.findViewById(R.id.newtweet_send).isEnabled());
    ((EditText)input.findViewById(R.id.newtweet_message)).append("nice square");
    input.findViewById(R.id.newtweet_send).performClick();
    waitFor(() -> !input.isShowing());

    Status reply = latestOf("alice");
    assertEquals("@bob nice square", reply.getText());
    // The reply links to the id of the replied-to user's latest tweet.
    assertEquals(latestOf("bob").getId(), reply.getInReplyToStatusId());
    // Location stays checked by default here, so the reply carries the device fix.
    assertEquals(AMSTERDAM_LAT, reply.getGeoLocation().getLatitude(), 1e-6);
  }

  @Test
  public void galleryPickAttachesOnlyAFileAndARefusedPostUnlocksTheDialog() throws Exception {
    MainActivity main = startMain();
    tapMenu(main, R.id.newtweet);
    Dialog input = ShadowDialog.getLatestDialog();
    assertEquals(View.GONE, input.findViewById(R.id.newtweet_camera).getVisibility());
    // a provider whose row has no DATA column gives no file to attach
    Uri shared = Uri.parse("content://com.example.photos/images/7");
    // This row has only DISPLAY_NAME and no DATA column, so no file path can be read from it.
    RoboCursor noData = new RoboCursor();
    noData.setColumnNames(List.of(MediaStore.Images.Media.DISPLAY_NAME));
    noData.setResults(new Object[][] { { "shared.png" } });
    shadowOf(main.getContentResolver()).setCursor(shared, noData);
    input.findViewById(R.id.newtweet_gallery).performClick();
    shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(shared));
    assertEquals(View.GONE, input.findViewById(R.id.newtweet_preview_section).getVisibility());
    // The app must close the cursor even when it finds nothing to attach.
    assertTrue(noData.isClosed());
    // a picture in the gallery: a MediaStore row and the file its DATA column names
    ContentValues row = new ContentValues();
    row.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.png");
    row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
    // Robolectric's MediaStore assigns the row a DATA path. The picture is written there so the
    // picked row names a real image.
    Uri picked = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    try (Cursor stored = main.getContentResolver().query(picked, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
      stored.moveToFirst();
      File picture = new File(stored.getString(0));
      picture.getParentFile().mkdirs();
      writePicture(picture);
    }
    input.findViewById(R.id.newtweet_gallery).performClick();
    Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
    shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
    assertEquals(View.VISIBLE, input.findViewById(R.id.newtweet_preview_section).getVisibility());

    // The token is swapped after the picture is attached, so only the post itself is refused.
    useRevokedToken();
    ((EditText)input.findViewById(R.id.newtweet_message)).setText("Will not arrive");
    input.findViewById(R.id.newtweet_send).performClick();
    // The message field is disabled while the post is in flight.
    assertFalse(input.findViewById(R.id.newtweet_message).isEnabled());
    // The failure toast marks the end of the post. The dialog must stay open, with its fields
    // enabled again for another try.
    waitFor(() -> main.getString(R.string.newtweet_fail).equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(input.isShowing());
    assertTrue(input.findViewById(R.id.newtweet_message).isEnabled());
    assertTrue(input.findViewById(R.id.newtweet_send).isEnabled());
  }
}
