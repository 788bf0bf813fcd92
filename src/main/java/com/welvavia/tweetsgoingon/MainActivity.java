/*
 * Runs the main map screen: a Google map with a circle showing the search radius from settings,
 * and markers for geotagged tweets inside it, either fetched on demand or pushed by a live filter
 * stream. Camera moves redraw the circle, remember the centre for streaming and start a city
 * lookup that names and shows the latest and trending menu entries. Marker and list taps open one
 * reused tabbed detail dialog, while a separate dialog composes new tweets and replies, with an
 * optional camera or gallery picture held in mPathToMedia until onActivityResult previews it.
 * Shared registries count markers, link them to tweets and hold running tweet tasks. onPause stops
 * the stream and cancels those tasks, and onResume rereads settings or returns to the splash
 * screen once logged out.
 */
package com.welvavia.tweetsgoingon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welvavia.tweetsgoingon.adapter.TweetsAdapter;
import com.welvavia.tweetsgoingon.bitmap.GetBitmapFromURLTask;
import com.welvavia.tweetsgoingon.cache.MediaCache;
import com.welvavia.tweetsgoingon.listener.GetBitmapFromURLTaskListener;
import com.welvavia.tweetsgoingon.listener.GetJSONTaskListener;
import com.welvavia.tweetsgoingon.listener.GetTweetsTaskListener;
import com.welvavia.tweetsgoingon.listener.IsFriendTaskListener;
import com.welvavia.tweetsgoingon.listener.ManageFriendTaskListener;
import com.welvavia.tweetsgoingon.listener.PostTweetTaskListener;
import com.welvavia.tweetsgoingon.listener.ShowTweetPopupListener;
import com.welvavia.tweetsgoingon.tweets.CurrentUser;
import com.welvavia.tweetsgoingon.tweets.GetTweetsTask;
import com.welvavia.tweetsgoingon.tweets.GetTweetsTaskList;
import com.welvavia.tweetsgoingon.tweets.IsFriendTask;
import com.welvavia.tweetsgoingon.tweets.ManageFriendTask;
import com.welvavia.tweetsgoingon.tweets.MarkerCount;
import com.welvavia.tweetsgoingon.tweets.MarkerTweetMap;
import com.welvavia.tweetsgoingon.tweets.PostTweetTask;
import com.welvavia.tweetsgoingon.tweets.TweetQueryCriteria;
import com.welvavia.tweetsgoingon.tweets.UserList;
import com.welvavia.tweetsgoingon.ui.MarkerGenerator;
import com.welvavia.tweetsgoingon.ui.TabbedDialog;
import com.welvavia.tweetsgoingon.utility.AppPath;
import com.welvavia.tweetsgoingon.utility.BitmapUtil;
import com.welvavia.tweetsgoingon.utility.Constants;
import com.welvavia.tweetsgoingon.utility.GeoUtil;
import com.welvavia.tweetsgoingon.utility.GetJSONTask;
import com.welvavia.tweetsgoingon.utility.TimeUtil;
import com.welvavia.tweetsgoingon.wrapper.TwitterWrapper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;
import java.util.UUID;

import twitter4j.ConnectionLifeCycleListener;
import twitter4j.FilterQuery;
import twitter4j.Query;
import twitter4j.RateLimitStatusEvent;
import twitter4j.RateLimitStatusListener;
import twitter4j.StallWarning;
import twitter4j.Status;
import twitter4j.StatusDeletionNotice;
import twitter4j.StatusListener;

public class MainActivity extends FragmentActivity implements 
  GoogleMap.OnMarkerClickListener, LocationListener, GoogleMap.OnCameraChangeListener, RateLimitStatusListener,
  ShowTweetPopupListener, 
  GooglePlayServicesClient.ConnectionCallbacks, 
  GooglePlayServicesClient.OnConnectionFailedListener,
  com.google.android.gms.location.LocationListener
{
  
  private static final String LOG_TAG = "TweetsGoingOn_MainActivity";
  
  /**
   * Static, so one instance is shared by every instance of the activity; startStream registers it
   * on the shared Twitter stream, and it only logs connect, disconnect and clean-up events.
   */
  private static ConnectionLifeCycleListener mConnectionLifeCycleListener = new ConnectionLifeCycleListener()
  {
    @Override
    public void onConnect()
    {
      Log.i(LOG_TAG, "TwitterStream onConnect");
    }
    
    @Override
    public void onDisconnect()
    {
      Log.i(LOG_TAG, "TwitterStream onDisconnect");
    }
    
    @Override
    public void onCleanUp()
    {
      Log.i(LOG_TAG, "TwitterStream onCleanup");
    }
  };
  
  // on first start the map will zoom to current location
  private Boolean mOnStart;
  
  /**
   * mRadius is in kilometres and is multiplied by 1000 wherever a map circle needs metres; it also
   * picks the zoom in getZoomLevel and sizes the stream bound box. The three limits cap how many
   * tweets a map refresh, the latest list and the trending list request, and mMapType is the code
   * that changeMapType turns into a GoogleMap type. All five are reread from default preferences
   * by updateRadiusTweetLimits.
   */
  private int mRadius, mMapTweetLimit, mLatestTweetLimit, mTrendingTweetLimit, mMapType;
  /**
   * Marker count at which the clear-map banner appears, checked after map refreshes and after each
   * streamed tweet; reaching it does not stop more markers from being added.
   */
  private final int MAX_MARKERS = 120;
  /**
   * The one radius overlay; drawCircle removes the previous circle before adding another, so this
   * field holds at most one.
   */
  private Circle mCircle;
  /**
   * Banner asking the user to clear the map once MAX_MARKERS is reached; tapping it clears the map
   * and slides it away.
   */
  private TextView mMessageClearMap;
  
  private GoogleMap mGoogleMap;
  /**
   * Builds marker icon bitmaps for streamed tweets from the tweet and its author's profile
   * picture.
   */
  private MarkerGenerator mMarkerGenerator;
  /**
   * mSharedPreferences is the named store with the login flag and the OAuth token and secret;
   * mDefaultPreferences holds the settings-screen values, the tutorial flag and the last
   * send-location choice.
   */
  private SharedPreferences mSharedPreferences, mDefaultPreferences;
  
  /**
   * mInTutorial stays true while the coach overlay runs, so onResume rebuilds it after onPause
   * dismissed it and the first location does not move the camera. mIsUpdating is true only during
   * a map refresh that installed the spinning refresh icon; it blocks a second refresh and follow
   * or unfollow taps.
   */
  private Boolean mInTutorial = false, mIsUpdating = false;
  private Dialog mCoachDialog;
  private ImageView mCoachImageView;
  /**
   * Next tutorial step to show: 1 to 8 advance the overlay, and the 9 set by the last tap matches
   * no case, so further taps do nothing.
   */
  private int mCoachScreen;
  
  /**
   * Adapter of whichever list loaded last, either the latest/trending dialog or the detail
   * dialog's more-tweets tab; it is dropped when the detail dialog closes.
   */
  private TweetsAdapter mTweetsAdapter = null;
  private ListView mTweetsList = null;
  
  /**
   * Created on first use and reused for every tweet afterwards, so each showing has to reset every
   * view it fills.
   */
  private TabbedDialog mShowTweetDetailsPopUp = null;
  
  // used for new tweet (using camera or gallery to set a picture for new/reply tweet)
  private RelativeLayout mNewTweetPreviewSection = null;
  private ImageView mNewTweetPreview = null;
  /**
   * Path of the picture to attach to the next tweet, with an empty string meaning none. openCamera
   * and a gallery pick set it; closing the compose dialog or long-pressing the preview clears it.
   */
  private String mPathToMedia;
  /**
   * Request codes that let onActivityResult tell a camera result from a gallery result.
   */
  private static final int CAMERA_REQUEST = 1;
  private static final int GALLERY_REQUEST = 2;
  
  /**
   * Location is fetched once: the request is made in onConnected, and the client is connected in
   * setupLocationClient and disconnected after the first location arrives.
   */
  private LocationRequest mLocationRequest = null;
  private LocationClient mLocationClient = null;
  /**
   * Last known device position; null until the first location arrives, and passed to PostTweetTask
   * for location tagging.
   */
  private Location mCurrentLocation = null;
  /**
   * Map centre from the last camera change; startStream does nothing while it is still null.
   */
  private LatLng mGoogleMapLatLng = null;
  
  /**
   * Captured in onCreateOptionsMenu and null before it runs, which is why onPause stops the stream
   * only once mMenuStartStreaming is set.
   */
  private MenuItem mMenuRefreshTweets, mMenuStartStreaming, mMenuNewTweet, mMenuTrending, mMenuLatest, mMenuClear;
  
  /**
   * City information for the current map centre, replaced by each finished lookup in updateCity;
   * its city decides whether the latest and trending entries are shown and which city they query.
   */
  private GeoUtil mGeoUtil = new GeoUtil();
  
  public MainActivity()
  {
    mShowTweetDetailsPopUp = null;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.main);
    getActionBar().getThemedContext();
    
    mOnStart = true;
    
    mMessageClearMap = (TextView)findViewById(R.id.main_action_clearmap);
    // Tapping the banner clears all markers and slides the banner back out of view.
    mMessageClearMap.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        clearMap();
        mMessageClearMap.setVisibility(View.INVISIBLE);
        mMessageClearMap.startAnimation(AnimationUtils.loadAnimation(MainActivity.this,  R.anim.up_from_bottom));
      }
    });
    
    // Both stores must be loaded before updateRadiusTweetLimits, which reads mDefaultPreferences.
    mSharedPreferences = getSharedPreferences(getString(R.string.PREFERENCE_NAME), Context.MODE_PRIVATE);
    mDefaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    
    // Runs while mGoogleMap is still null, so only the values are read here; the map type is
    // applied further down once the map exists.
    updateRadiusTweetLimits();
    // Screen size goes into Constants, where onActivityResult reads it to size the compose
    // dialog's picture preview.
    getDeviceScreenInformation();
    
    mMarkerGenerator = new MarkerGenerator(this);
    
    // Registered so rate-limit events from the Twitter client reach onRateLimitStatus and
    // onRateLimitReached.
    if (TwitterWrapper.getInstance().getTwitter() != null)
      TwitterWrapper.getInstance().getTwitter().addRateLimitStatusListener(this);
    
    // Starts the one-time location fetch; results arrive through onConnected and then
    // onLocationChanged.
    setupLocationClient();
    
    // Creates the app folders, including the media folder that openCamera writes photos into.
    AppPath.createDirectoryStructures();
    
    // The map may be null; the options menu then hides every item and the tutorial is skipped,
    // which keeps the refresh, stream and list actions out of reach.
    mGoogleMap = ((MapFragment)getFragmentManager().findFragmentById(R.id.map)).getMap();
    if (mGoogleMap != null)
    {
      // enable my location layer
      mGoogleMap.setMyLocationEnabled(true);
      // Camera changes redraw the radius circle, record the centre and look up the city; marker
      // taps open the detail dialog.
      mGoogleMap.setOnCameraChangeListener(this);
      mGoogleMap.setOnMarkerClickListener(this);
      
      changeMapType(mMapType);
    }
    
    // coachOverlay should only be shown if google map is running
    if (mDefaultPreferences.getBoolean("pref_general_tutorial", true) && mGoogleMap != null)
      showCoachOverlay();
  }
  
  // support-v4 would make the map <fragment> a support Fragment; the platform inflates it
  @Override
  public View onCreateView(String name, Context context, AttributeSet attrs)
  {
    return "fragment".equals(name) ? null : super.onCreateView(name, context, attrs);
  }
  
  private void zoomToMyLocation()
  {
    // Needs both a map and a known location; the zoom comes from getZoomLevel so the radius circle
    // fits, for example 13 for a 2 km radius.
    if ((mGoogleMap != null) && (mCurrentLocation != null))
    {
      LatLng currentLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
      
      mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, getZoomLevel()));
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.main, menu);
    
    // Kept in fields so streaming, refreshing and city lookups can change these items' titles,
    // icons and visibility later.
    mMenuRefreshTweets = menu.findItem(R.id.refreshtweets);
    mMenuStartStreaming = menu.findItem(R.id.stream);
    mMenuNewTweet = menu.findItem(R.id.newtweet);
    mMenuTrending = menu.findItem(R.id.trending);
    mMenuLatest = menu.findItem(R.id.latest);
    mMenuClear = menu.findItem(R.id.clear);
    
    if (mGoogleMap == null)
    {
      mMenuRefreshTweets.setVisible(false);
      mMenuStartStreaming.setVisible(false);
      mMenuNewTweet.setVisible(false);
      
      // With no map every item is hidden, settings and logout included.
      for (int i = 0; i < menu.size(); i++)
        menu.getItem(i).setVisible(false);
    }
    
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public boolean onMenuItemSelected(int featureId, MenuItem item)
  {
    // handle item selection
    switch (item.getItemId())
    {
      case R.id.refreshtweets:
        // A null location makes updateTweets search around the current camera centre.
        updateTweets(null);
        break;
      case R.id.stream:
        // The title holds the stream state: it reads as start while idle, and startStream and
        // stopStream switch it. mStream records the choice, and if startStream cannot start
        // because no camera centre is known yet, the title stays at start.
        if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.menu_startstream)))
        {
          mStream = true;
          startStream();
        }
        else
        {
          mStream = false;
          stopStream();
          Toast.makeText(this, getString(R.string.stream_stop), Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.newtweet:
        // Empty text and -1 mean a fresh tweet with nothing prefilled and no reply target.
        showNewTweetPopUp("", -1);
        break;
      case R.id.trending:
        // 1 selects trending and 0 latest in showTweetsListPopUp.
        showTweetsListPopUp(1);
        break;
      case R.id.latest:
        showTweetsListPopUp(0);
        break;
      case R.id.screen:
        // Toggles the window's keep-screen-on flag, with the item title again recording which
        // state is active.
        if (item.getTitle().toString().equalsIgnoreCase(getString(R.string.menu_keepscreenon)))
        {
          keepScreenOn(true);
          item.setTitle(getString(R.string.menu_donotkeepscreenon));
        }
        else
        {
          keepScreenOn(false);
          item.setTitle(getString(R.string.menu_keepscreenon));
        }
        break;
      case R.id.clear:
        clearMap();
        break;
      case R.id.settings:
        startActivity(new Intent(this, SettingsActivity.class));
        break;
      case R.id.logout:
        showLogOutPopUp();
        break;
    }
    
    // Every selection, including ids not handled above, is reported as consumed.
    return true;
  }
  
  // show a listview pop-up to display latest tweets or trending tweets
  private void showTweetsListPopUp(int type)
  {
    // Both branches check the last city lookup first, so with no city known this returns without
    // showing the dialog or starting a task.
    Dialog tweetsList = new Dialog(this);
    tweetsList.setContentView(R.layout.tweetslist);
    tweetsList.setCanceledOnTouchOutside(true);
    
    tweetsList.setOnDismissListener(new OnDismissListener()
    {
      @Override
      public void onDismiss(DialogInterface dialog)
      {
        // Closing the list cancels every task in GetTweetsTaskList, the same registry that map
        // refreshes add to.
        GetTweetsTaskList.cancelAll();
        dialog.dismiss();
      }
    });
    
    mTweetsList = (ListView)tweetsList.findViewById(R.id.tweetslist);
    
    // Hidden when the task reports back, whether or not tweets came back.
    final ProgressBar progressBar = (ProgressBar)tweetsList.findViewById(R.id.tweetslist_progress);
    
    // if type==0, show latest tweets, if type==1, show trending tweets
    if (type == 0)
    {
      // Latest uses the mixed result type and the latest limit; trending below uses the popular
      // result type and the trending limit, both for the current city.
      if ((mGeoUtil != null) && (!mGeoUtil.getCity().isEmpty()))
      {
        tweetsList.setTitle(getString(R.string.latestin) + mGeoUtil.getCity());
        tweetsList.show();
        
        // No map is passed here and TweetPurpose.List is used; the callback puts the returned
        // tweets into a fresh adapter for this list.
        GetTweetsTask getTweetsTask = new GetTweetsTask(this, new GetTweetsTaskListener()
        {
          @Override
          public void onGetTweetsFinished(List<Status> tweets)
          {
            progressBar.setVisibility(View.GONE);
            
            // A null result leaves the list empty, with only the spinner removed.
            if (tweets != null)
            {
              if (tweets != null)
              {
                mTweetsAdapter = new TweetsAdapter(MainActivity.this, tweets, MainActivity.this);
                mTweetsList.setAdapter(mTweetsAdapter);
                
                mIsUpdating = false;
              }
              
              mIsUpdating = false;
            }
          }
        }, null, GetTweetsTask.TweetPurpose.List, mLatestTweetLimit);
        
        getTweetsTask.execute(new TweetQueryCriteria(null, mGeoUtil.getCity(), Query.ResultType.mixed));
        // Registered so dismissing the dialog or onPause can cancel it.
        GetTweetsTaskList.add(getTweetsTask);
      }
    }
    else if (type == 1)
    {
      if ((mGeoUtil != null) && (!mGeoUtil.getCity().isEmpty()))
      {
        tweetsList.setTitle(getString(R.string.trendingin) + mGeoUtil.getCity());
        tweetsList.show();
        
        GetTweetsTask getTweetsTask = new GetTweetsTask(this, new GetTweetsTaskListener()
        {
          @Override
          public void onGetTweetsFinished(List<Status> tweets)
          {
            progressBar.setVisibility(View.GONE);
            
            if (tweets != null)
            {
              mTweetsAdapter = new TweetsAdapter(MainActivity.this, tweets, MainActivity.this);
              mTweetsList.setAdapter(mTweetsAdapter);
              
              mIsUpdating = false;
            }
          }
        }, null, GetTweetsTask.TweetPurpose.List, mTrendingTweetLimit);
        
        getTweetsTask.execute(new TweetQueryCriteria(null, mGeoUtil.getCity(), Query.ResultType.popular));
        GetTweetsTaskList.add(getTweetsTask);
      }
    }
  }
  
  // display tweet details pop-up with 3 tabs (tweet, user/page, more)
  private void showTweetDetailsPopUp(Marker marker, Status status)
  {
    // Only one detail dialog exists; later calls refill its views.
    if (mShowTweetDetailsPopUp == null)
      mShowTweetDetailsPopUp = new TabbedDialog(this);
    
    Status tempStatus = null;
    
    mShowTweetDetailsPopUp.setOnDismissListener(new OnDismissListener()
    {
      @Override
      public void onDismiss(DialogInterface dialog)
      {
        // Closing drops the list adapter and empties MediaCache.
        mTweetsAdapter = null;
        MediaCache.clearCache();
      }
    });
    
    // A marker tap looks the tweet up in MarkerTweetMap; a list tap passes the tweet itself with a
    // null marker.
    if (marker != null)
    {
      if (MarkerTweetMap.get(marker) != null)
        tempStatus = MarkerTweetMap.get(marker);
    }
    else
      tempStatus = status;
    
    // use final for following asyncTasks
    final Status tweet = tempStatus;
    
    mShowTweetDetailsPopUp.setTitle(tweet.getUser().getName());
    
    // Loads the author's larger avatar into the dialog's left icon; a null bitmap leaves the icon
    // unchanged.
    new GetBitmapFromURLTask(new GetBitmapFromURLTaskListener()
    {
      
      @Override
      public void onGetBitmapFromURLFinished(Bitmap bitmap)
      {
        if (bitmap != null)
          mShowTweetDetailsPopUp.setFeatureDrawable(Window.FEATURE_LEFT_ICON, new BitmapDrawable(bitmap));
      }
      
    }).execute(tweet.getUser().getBiggerProfileImageURL());
    
    TextView tweet_date = (TextView)mShowTweetDetailsPopUp.findViewById(R.id.dialog_tweet_date);
    TextView tweet_reply = (TextView)mShowTweetDetailsPopUp.findViewById(R.id.dialog_tweet_reply);
    tweet_reply.setPaintFlags(tweet_reply.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    // Reply prefills @screenname plus a space and passes this tweet's id as the reply target.
    tweet_reply.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        showNewTweetPopUp("@" + tweet.getUser().getScreenName() + " ", tweet.getId());
      }
    });
    TextView tweet_message = (TextView)mShowTweetDetailsPopUp.findViewById(R.id.dialog_tweet_body);
    final ImageView tweet_image = (ImageView)mShowTweetDetailsPopUp.findViewById(R.id.dialog_tweet_image);
    // Cleared because the dialog is reused, so a tweet without media does not show the previous
    // tweet's picture.
    tweet_image.setImageDrawable(null);
    final ProgressBar tweet_image_progress = (ProgressBar)mShowTweetDetailsPopUp.findViewById(R.id.dialog_tweet_image_progress);
    
    final ImageView usermessage = (ImageView)mShowTweetDetailsPopUp.findViewById(R.id.dialog_profile_message);
    final ImageView userfollowing = (ImageView)mShowTweetDetailsPopUp.findViewById(R.id.dialog_profile_follow);
    final TextView username = (TextView)mShowTweetDetailsPopUp.findViewById(R.id.dialog_profile_username);
    TextView userlocation = (TextView)mShowTweetDetailsPopUp.findViewById(R.id.dialog_profile_location);
    TextView userabout = (TextView)mShowTweetDetailsPopUp.findViewById(R.id.dialog_profile_about);
    TextView userfollowers = (TextView)mShowTweetDetailsPopUp.findViewById(R.id.dialog_profile_followers);
    
    // following this user
    userfollowing.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Refused with a try-again toast while a map refresh is running.
        if (mIsUpdating == false)
        {
          // The tag holds the drawable id currently shown: follow_icon means not following, so the
          // tap adds; any other tag removes. Each success swaps icon and tag so the next tap does
          // the opposite, and a failure changes neither.
          if ((Integer)userfollowing.getTag() == R.drawable.follow_icon)
          {
            new ManageFriendTask(tweet.getUser().getScreenName(), ManageFriendTask.ManageFriendPurpose.add,
                new ManageFriendTaskListener()
                {
                  @Override
                  public void onAddFriendFinished(Boolean success)
                  {
                    if (success)
                    {
                      Toast.makeText(MainActivity.this, getString(R.string.followed_success) + tweet.getUser().getName(),
                          Toast.LENGTH_SHORT).show();
                      
                      userfollowing.setImageResource(R.drawable.unfollow_icon);
                      userfollowing.setTag(R.drawable.unfollow_icon);
                    }
                    else
                    {
                      Toast.makeText(MainActivity.this, getString(R.string.followed_fail) + tweet.getUser().getName(),
                          Toast.LENGTH_SHORT).show();
                    }
                  }
                  
                  @Override
                  public void onRemoveFriendFinished(Boolean success)
                  {}
                }).execute();
          }
          else
          {
            new ManageFriendTask(tweet.getUser().getScreenName(), ManageFriendTask.ManageFriendPurpose.remove,
                new ManageFriendTaskListener()
                {
                  @Override
                  public void onAddFriendFinished(Boolean success)
                  {}
                  
                  @Override
                  public void onRemoveFriendFinished(Boolean success)
                  {
                    if (success)
                    {
                      Toast.makeText(MainActivity.this,
                          getString(R.string.unfollowed_success) + tweet.getUser().getName(), Toast.LENGTH_SHORT).show();
                      
                      userfollowing.setImageResource(R.drawable.follow_icon);
                      userfollowing.setTag(R.drawable.follow_icon);
                    }
                    else
                    {
                      Toast.makeText(MainActivity.this, getString(R.string.unfollowed_fail) + tweet.getUser().getName(),
                          Toast.LENGTH_SHORT).show();
                    }
                  }
                }).execute();
          }
          
        }
        else
        {
          Toast.makeText(MainActivity.this, getString(R.string.info_tryagainasynctask), Toast.LENGTH_SHORT).show();
        }
      }
    });
    
    // open this user's twitter page
    usermessage.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Opens a VIEW intent on the twitter_url string resource with the screen name appended.
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(
            getString(R.string.twitter_url) + tweet.getUser().getScreenName())));
      }
    });
    
    final ListView tweets_more = (ListView)mShowTweetDetailsPopUp.findViewById(R.id.dialog_more_list);
    final ProgressBar progress = (ProgressBar)mShowTweetDetailsPopUp.findViewById(R.id.dialog_more_list_progress);
    
    // initialize pop-up
    tweet_date.setText(TimeUtil.getDisplayTime(this, tweet.getCreatedAt()));
    tweet_message.setText(tweet.getText());
    
    // Only the first media entity is shown; its spinner runs until the bitmap arrives.
    if (tweet.getMediaEntities().length != 0)
    {
      tweet_image_progress.setVisibility(View.VISIBLE);
      
      new GetBitmapFromURLTask(new GetBitmapFromURLTaskListener()
      {
        @Override
        public void onGetBitmapFromURLFinished(Bitmap bitmap)
        {
          tweet_image.setImageBitmap(bitmap);
          tweet_image.setVisibility(View.VISIBLE);
          tweet_image_progress.setVisibility(View.GONE);
        }
      }).execute(tweet.getMediaEntities()[0].getMediaURL());
    }
    
    username.setText(tweet.getUser().getScreenName());
    
    // An empty location shows the not-provided text instead.
    if (tweet.getUser().getLocation().isEmpty())
      userlocation.setText(getString(R.string.notprovided));
    else
      userlocation.setText(tweet.getUser().getLocation());
    
    if (tweet.getUser().getDescription() != null)
    {
      if (tweet.getUser().getDescription().isEmpty())
        userabout.setText(getString(R.string.notprovided));
      else
        userabout.setText(tweet.getUser().getDescription());
    }
    
    // Concatenating with an empty string turns the int follower count into text.
    userfollowers.setText("" + tweet.getUser().getFollowersCount());
    
    // Hidden until the check below sets the icon and tag for this user, as the dialog is reused.
    userfollowing.setVisibility(View.INVISIBLE);
    new IsFriendTask(tweet.getUser().getScreenName(), new IsFriendTaskListener()
    {
      @Override
      public void onIsFriendFinished(Boolean isFriend)
      {
        // A friend gets the unfollow icon, so a tap removes; otherwise the follow icon, so a tap
        // adds. The button only becomes visible here, after icon and tag match this user.
        if (isFriend)
        {
          userfollowing.setImageResource(R.drawable.unfollow_icon);
          userfollowing.setTag(R.drawable.unfollow_icon);
          userfollowing.setVisibility(View.VISIBLE);
        }
        else
        {
          userfollowing.setImageResource(R.drawable.follow_icon);
          userfollowing.setTag(R.drawable.follow_icon);
          userfollowing.setVisibility(View.VISIBLE);
        }
      }
    }).execute();
    
    // Opens on the first tab each time, whichever tab was showing before.
    mShowTweetDetailsPopUp.switchTab(0);
    mShowTweetDetailsPopUp.show();
    
    // initialize list of more tweets from the same user
    GetTweetsTask getTweetsTask = new GetTweetsTask(this, new GetTweetsTaskListener()
    {
      @Override
      public void onGetTweetsFinished(List<Status> tweets)
      {
        if (tweets != null)
        {
          mTweetsAdapter = new TweetsAdapter(MainActivity.this, tweets, MainActivity.this);
          tweets_more.setAdapter(mTweetsAdapter);
        }
        
        progress.setVisibility(View.GONE);
      }
    }, null, GetTweetsTask.TweetPurpose.User, 15);
    
    getTweetsTask.execute(
      new TweetQueryCriteria(null, "", tweet.getUser().getScreenName(), Query.MIXED));
  }
  
  private void showNewTweetPopUp(String atUsername, long inreplytweet_id)
  {
    // A fresh compose dialog is built on each call; the preview views go into fields because
    // onActivityResult, which fills them, runs outside this method.
    final Dialog input = new Dialog(this);
    input.requestWindowFeature(Window.FEATURE_LEFT_ICON);
    input.setContentView(R.layout.newtweet);
    
    final TextView count = (TextView)input.findViewById(R.id.newtweet_count);
    final ProgressBar progress = (ProgressBar)input.findViewById(R.id.newtweet_progress);
    final TextView hash = (TextView)input.findViewById(R.id.newtweet_hash);
    final TextView at = (TextView)input.findViewById(R.id.newtweet_at);
    final CheckBox locationdata = (CheckBox)input.findViewById(R.id.newtweet_location);
    final EditText message = (EditText)input.findViewById(R.id.newtweet_message);
    final ImageView camera = (ImageView)input.findViewById(R.id.newtweet_camera);
    final ImageView gallery = (ImageView)input.findViewById(R.id.newtweet_gallery);
    mNewTweetPreviewSection = (RelativeLayout)input.findViewById(R.id.newtweet_preview_section);
    mNewTweetPreview = (ImageView)input.findViewById(R.id.newtweet_preview);
    
    // if device has no camera, disable ability to take picture
    if (Camera.getNumberOfCameras() > 0)
      camera.setVisibility(View.VISIBLE);
    else
      camera.setVisibility(View.GONE);
    
    // Long-pressing the preview removes the attached picture by clearing its path.
    mNewTweetPreview.setOnLongClickListener(new OnLongClickListener()
    {
      @Override
      public boolean onLongClick(View v)
      {
        mNewTweetPreview.setImageBitmap(null);
        mNewTweetPreviewSection.setVisibility(View.GONE);
        mPathToMedia = "";
        
        return false;
      }
    });
    
    // Starts at the full 140 characters left; the text watcher keeps it at 140 minus the length.
    count.setText(getString(R.string.newtweet_count) + "140");
    
    // Uses the saved avatar file, cut to a circle; the CurrentUser avatar step at the end runs
    // later and decides the final icon.
    if ((new File(AppPath.getAvatarPath())).exists())
    {
      Bitmap croppedBitmap = BitmapUtil.getCircleBitmap(BitmapFactory.decodeFile(AppPath.getAvatarPath()));
      input.setFeatureDrawable(Window.FEATURE_LEFT_ICON, new BitmapDrawable(croppedBitmap));
    }
    
    mDefaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    // The send-location box starts from the last saved choice and defaults to checked.
    if (mDefaultPreferences.getBoolean("pref_general_sendlocationdata", true))
      locationdata.setChecked(true);
    else
      locationdata.setChecked(false);
    
    final Button send = (Button)input.findViewById(R.id.newtweet_send);
    // Stays disabled until the text watcher sees 1 to 140 characters.
    send.setEnabled(false);
    send.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // All inputs are locked during the upload so the text and media cannot change mid-send.
        message.setEnabled(false);
        send.setEnabled(false);
        hash.setEnabled(false);
        at.setEnabled(false);
        camera.setEnabled(false);
        gallery.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        
        // Posts with the device location, the checkbox choice, the picked media path and the reply
        // id, which is -1 for a new tweet; the message text is the task argument.
        new PostTweetTask(mCurrentLocation, locationdata.isChecked(), mPathToMedia, new PostTweetTaskListener()
        {
          @Override
          public void onPostTweetFinished(Boolean isSend)
          {
            if (isSend)
            {
              // On success, work is done only if the dialog is still open; the location choice is
              // then saved so the next dialog starts with it.
              if (input.isShowing())
              {
                progress.setVisibility(View.GONE);
                
                Toast.makeText(MainActivity.this, getString(R.string.newtweet_success), Toast.LENGTH_SHORT).show();
                
                mDefaultPreferences =
                  PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                Editor editor = mDefaultPreferences.edit();
                editor.putBoolean("pref_general_sendlocationdata", locationdata.isChecked());
                editor.commit();
                
                input.dismiss();
              }
            }
            else
            {
              // On failure the inputs are unlocked so the user can edit and send again.
              message.setEnabled(true);
              send.setEnabled(true);
              hash.setEnabled(true);
              at.setEnabled(true);
              camera.setEnabled(true);
              gallery.setEnabled(true);
              
              Toast.makeText(MainActivity.this, getString(R.string.newtweet_fail), Toast.LENGTH_SHORT).show();
              progress.setVisibility(View.GONE);
            }
          }
        }, inreplytweet_id).execute(message.getText().toString());
      }
    });
    
    message.addTextChangedListener(new TextWatcher()
    {
      public void afterTextChanged(Editable s)
      {}
      
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {}
      
      public void onTextChanged(CharSequence s, int start, int before, int c)
      {
        // Example: 150 characters turns the counter red, shows -10 and disables send; 0 characters
        // disables send but keeps the colour; 1 to 140 restores grey and enables send.
        if (message.getText().length() > 140)
        {
          count.setTextColor(getResources().getColor(R.color.red));
          send.setEnabled(false);
        }
        else if (message.getText().length() == 0)
        {
          send.setEnabled(false);
        }
        else
        {
          count.setTextColor(getResources().getColor(R.color.light_grey));
          if (message.getText().length() > 0)
            send.setEnabled(true);
        }
        
        count.setText(getString(R.string.newtweet_count) + (140 - message.getText().length()));
      }
    });
    
    // For a reply the prefilled @name is set and the cursor moved to its end.
    if (!atUsername.isEmpty())
    {
      message.setText(atUsername);
      message.setSelection(message.length());
    }
    
    camera.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // take a picture
        openCamera();
      }
    });
    
    gallery.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // select a picture
        openGallery();
      }
    });
    
    // append # after cursor position
    hash.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // A selection end is -1 when there is no cursor, so each is floored at 0; min and max
        // order them because a backwards selection has start after end. Example: with text hello
        // and the cursor at 2 the symbol goes in at index 2; a selection from 4 back to 1 is
        // replaced over 1 to 4.
        int start = Math.max(message.getSelectionStart(), 0);
        int end = Math.max(message.getSelectionEnd(), 0);
        String textToInsert = getString(R.string.newtweet_hash);
        // On empty text the symbol becomes the whole text and the cursor goes to index 1.
        if (message.getText().length() == 0)
        {
          message.setText(textToInsert);
          message.setSelection(1);
        }
        else
        {
          message.getText().replace(Math.min(start, end), Math.max(start, end),
              textToInsert, 0, textToInsert.length());
        }
      }
    });
    
    // append @ after cursor position
    at.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Same insertion rule as the hash button: floor both ends at 0, order them, and replace
        // the selection.
        int start = Math.max(message.getSelectionStart(), 0);
        int end = Math.max(message.getSelectionEnd(), 0);
        String textToInsert = getString(R.string.newtweet_at);
        if (message.getText().length() == 0)
        {
          message.setText(textToInsert);
          message.setSelection(1);
        }
        else
        {
          message.getText().replace(Math.min(start, end), Math.max(start, end),
              textToInsert, 0, textToInsert.length());
        }
      }
    });
    
    input.setOnDismissListener(new OnDismissListener()
    {
      @Override
      public void onDismiss(DialogInterface dialog)
      {
        // Clears the picked media so it is not attached to the next tweet.
        mPathToMedia = "";
      }
    });
    
    // Title uses the logged-in user's name when CurrentUser has one.
    if (CurrentUser.getUser() != null)
      input.setTitle(CurrentUser.getUser().getName() + getString(R.string.says));
    else
      input.setTitle(getString(R.string.iwanttosay));
    
    // A null avatar clears the icon, including one set from the avatar file above.
    if (CurrentUser.getAvatar() != null)
      input.setFeatureDrawable(Window.FEATURE_LEFT_ICON, new BitmapDrawable(BitmapUtil.getCircleBitmap(CurrentUser.getAvatar())));
    else
      input.setFeatureDrawable(Window.FEATURE_LEFT_ICON,  null);
    
    input.show();
  }
  
  private void getDeviceScreenInformation()
  {
    // Stores the full display size in pixels in the static Constants fields used when decoding
    // preview bitmaps.
    Display display = getWindowManager().getDefaultDisplay();
    
    Point size = new Point();
    display.getSize(size);
    Constants.DEVICE_HEIGHT = size.y;
    Constants.DEVICE_WIDTH = size.x;
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    
    // The login flag is checked on every resume, so a logout sends the user back to the splash
    // screen the next time this screen shows.
    if (isTwitterLoggedInAlready())
    {
      if (mInTutorial)
      {
        // onPause dismissed the overlay, so it is rebuilt here from its first step.
        showCoachOverlay();
      }
      else
      {
        // Settings may have changed in SettingsActivity, so limits, radius and map type are
        // reread.
        updateRadiusTweetLimits();
        // circle overlay on map should change when radius changes
        if (mGoogleMap != null)
        {
          if (mCircle != null)
          {
            // The radius setting is in km and the circle needs metres: a setting of 5 gives 5000
            // m, and the zoom resets to fit it, 12 for 5.
            mCircle.setRadius(mRadius * 1000);
            mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(getZoomLevel()));
          }
          else
          {
            // With no circle yet, one is drawn around the current camera target.
            drawCircle(new LatLng(mGoogleMap.getCameraPosition().target.latitude, mGoogleMap.getCameraPosition().target.longitude), mRadius * 1000);
          }
        }
      }
    }
    else
    {
      // not logged in, return to the splash screen
      finish();
      Intent i = new Intent(this, SplashActivity.class);
      // These flags clear the existing task so Back cannot return to this screen.
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(i);
    }
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    
    // Drops the coach image view's reference to its drawable.
    if (mCoachImageView != null)
      mCoachImageView.setImageDrawable(null);
    
    // Left before the first fix, the location client would still be connected.
    if ((mLocationClient != null) && mLocationClient.isConnected())
      mLocationClient.disconnect();
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    
    // Only once the menu exists, since stopStream writes to the stream menu item.
    if (mMenuStartStreaming != null)
      stopStream();
    // Stops a running refresh, then cancels and empties the whole task registry, list and detail
    // tasks included.
    stopUpdateTweets();
    GetTweetsTaskList.cancelAll();
    GetTweetsTaskList.clear();
    
    if ((mCoachDialog != null) && (mCoachDialog.isShowing()))
    {
      if (mCoachImageView != null)
      {
        // Recycles the coach bitmap and empties the view before dismissing; mInTutorial stays true
        // so onResume rebuilds the overlay.
        if (mCoachImageView.getDrawable() != null)
          ((BitmapDrawable)mCoachImageView.getDrawable()).getBitmap().recycle();
        
        mCoachImageView.setImageBitmap(null);
      }
      mCoachDialog.dismiss();
    }
  }
  
  private void stopUpdateTweets()
  {
    // Does nothing unless a refresh that installed the spinner is running; it then cancels every
    // registered task, removes the spinner and clears the flag, so that refresh's callback finds
    // no action view and shows no result toast.
    if (mIsUpdating)
    {
      GetTweetsTaskList.cancelAll();
      
      if ((mMenuRefreshTweets != null) && (mMenuRefreshTweets.getActionView() != null))
      {
        mMenuRefreshTweets.getActionView().clearAnimation();
        mMenuRefreshTweets.setActionView(null);
      }
      
      mIsUpdating = false;
    }
  }
  
  private void updateTweets(Location loc)
  {
    Location location = loc;
    
    // With no location given, the camera target is used; this reads mGoogleMap, so callers need a
    // map.
    if (location == null)
    {
      location = new Location("Current center point on map");
      location.setLatitude(mGoogleMap.getCameraPosition().target.latitude);
      location.setLongitude(mGoogleMap.getCameraPosition().target.longitude);
    }
    
    // A call made while a refresh is running is ignored.
    if (!mIsUpdating)
    {
      if(location != null)
      {
        // The busy flag and spinner are set only once the menu exists; the spinner is an inflated
        // ImageView rotating endlessly as the refresh item's action view.
        if (mMenuRefreshTweets != null)
        {
          // animates refresh action menu
          mIsUpdating = true;
          LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
          ImageView iv = (ImageView)inflater.inflate(R.layout.refresh, null);
          Animation rotation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.refresh);
          rotation.setRepeatCount(Animation.INFINITE);
          iv.startAnimation(rotation);
          mMenuRefreshTweets.setActionView(iv);
          
          // stop updating tweets if user taps refresh action menu icon
          mMenuRefreshTweets.getActionView().setOnClickListener(new OnClickListener()
          {
            public void onClick(View v)
            {
              stopUpdateTweets();
            }
          });
        }
        
        Toast.makeText(MainActivity.this, getString(R.string.scanningareatweets), Toast.LENGTH_SHORT).show();
        
        // The task gets the map, TweetPurpose.Map, the map limit and the km radius, and reports
        // back the tweets it found.
        GetTweetsTask getTweetsTask = new GetTweetsTask(this, new GetTweetsTaskListener()
        {
          
          @Override
          public void onGetTweetsFinished(List<Status> tweets)
          {
            // Result toasts appear only while the spinner is still there, so a refresh cancelled
            // from the icon ends without one.
            if ((mMenuRefreshTweets != null) && (mMenuRefreshTweets.getActionView() != null))
            {
              mMenuRefreshTweets.getActionView().clearAnimation();
              mMenuRefreshTweets.setActionView(null);
              
              if (tweets == null)
              {
                Toast.makeText(MainActivity.this, getString(R.string.nulltweets), Toast.LENGTH_SHORT).show();
              }
              else if (tweets.size() > 0)
              {
                Toast.makeText(MainActivity.this, getString(R.string.tweetsaddedtomap), Toast.LENGTH_SHORT).show();
                Log.d(LOG_TAG, "Total markers on map: " + MarkerCount.getCount());
              }
              else if (tweets.size() == 0)
              {
                Toast.makeText(MainActivity.this, getString(R.string.notweets), Toast.LENGTH_SHORT).show();
              }
            }
            
            // Example: with 118 markers, a refresh that brings the count to 120 shows the banner
            // with 120 filled into its text.
            if (MarkerCount.getCount() >= MAX_MARKERS)
            {
              mMessageClearMap.setText(getString(R.string.action_clearmap, MAX_MARKERS));
              mMessageClearMap.setVisibility(View.VISIBLE);
              mMessageClearMap.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.down_from_top));
            }
            
            mIsUpdating = false;
          }
        }, mGoogleMap, GetTweetsTask.TweetPurpose.Map, mMapTweetLimit, mRadius);
        
        // Searches around the location with no city and the recent result type.
        getTweetsTask.execute(new TweetQueryCriteria(location, "", Query.RECENT));
        GetTweetsTaskList.add(getTweetsTask);
      }
    }
  }
  
  @Override
  public boolean onMarkerClick(Marker marker)
  {
    // Pans to the marker at the current zoom and returns true, which tells the map the tap is
    // handled so its own info window does not open.
    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mGoogleMap.getCameraPosition().zoom));
    showTweetDetailsPopUp(marker, null);
    return true;
  }
  
  private void updateLocation(Location location)
  {
    if (location != null)
    {
      mCurrentLocation = location;
      
      // Only the first location moves the camera, and not during the tutorial, whose last step
      // zooms instead; later locations update mCurrentLocation and the city.
      if (mOnStart)
      {
        mOnStart = false;
        if (!mInTutorial)  // zoom to my location only if user is not in tutorial stage
          zoomToMyLocation();
      }
      
      updateCity(new LatLng(location.getLatitude(), location.getLongitude()));
    }
  }
  
  private boolean isTwitterLoggedInAlready()
  {
    // return twitter login status from shared preferences
    return mSharedPreferences.getBoolean(getString(R.string.PREF_KEY_TWITTER_LOGIN), false);
  }
  
  private void drawCircle(LatLng location, int radius)
  {
    // The old circle is removed first so repeated camera changes leave just one.
    if (mCircle != null)
    {
      mCircle.remove();
      mCircle = null;
    }
    
    CircleOptions circleOptions = new CircleOptions();
    circleOptions.center(location);
    // Radius is in metres; callers pass mRadius * 1000.
    circleOptions.radius(radius);
    circleOptions.fillColor(getResources().getColor(R.color.transparent_yellow));
    circleOptions.strokeColor(getResources().getColor(R.color.carbon_grey));
    circleOptions.strokeWidth(2);
    
    mCircle = mGoogleMap.addCircle(circleOptions);
  }
  
  /**
   * One method serves both the platform and the Play services listener interfaces, which share
   * this signature. Disconnecting after the first location ends the 1-second updates, making this
   * a one-time fetch.
   */
  @Override
  public void onLocationChanged(Location location)
  {
    updateLocation(location);
    
    if (mLocationClient.isConnected())
      mLocationClient.disconnect();
  }
  
  @Override
  public void onStatusChanged(String provider, int status, Bundle extras)
  {}
  
  @Override
  public void onProviderEnabled(String provider)
  {}
  
  @Override
  public void onProviderDisabled(String provider)
  {}
  
  // one time location fetch on application start, this location will be used for posting with location
  private void setupLocationClient()
  {
    // The client is created once and reused, with this activity receiving its connection and
    // failure callbacks.
    if (mLocationClient == null)
      mLocationClient = new LocationClient(this, this, this);
    
    mLocationClient.connect();
  }
  
  // the standard logout functionality, shows confirm logout dialog first
  @SuppressWarnings("deprecation")
  private void showLogOutPopUp()
  {
    AlertDialog.Builder alertBuilderDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
    alertBuilderDialog.setTitle(getString(R.string.logout_dialogtitle))
      .setMessage(getString(R.string.logout_message))
      .setPositiveButton(getString(R.string.logout_positivebutton),
          new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which)
            {
              // Clears the OAuth token and secret and the login flag, so onResume and the splash
              // screen see a logged-out state.
              Editor editor = mSharedPreferences.edit();
              editor.putString(getString(R.string.PREF_KEY_OAUTH_TOKEN), null);
              editor.putString(getString(R.string.PREF_KEY_OAUTH_SECRET), null);
              editor.putBoolean(getString(R.string.PREF_KEY_TWITTER_LOGIN), false);
              editor.commit();
              
              // Before leaving, the markers and registries are cleared, tasks cancelled, the
              // stream stopped and the stored avatar file deleted.
              clearMap();
              GetTweetsTaskList.cancelAll();
              GetTweetsTaskList.clear();
              
              mIsUpdating = false;
              stopStream();
              if ((new File(AppPath.getAvatarPath())).exists())
                (new File(AppPath.getAvatarPath())).delete();
              
              Intent intent = new Intent(MainActivity.this, SplashActivity.class);
              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivity(intent);
              finish();
            }
          })
      .setNegativeButton(getString(R.string.logout_negativebutton), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {}
      }).show();
  }
  
  private void changeMapType(int mapType)
  {
    // Codes 1 to 4 select normal, satellite, hybrid and terrain; any other value, for example 7,
    // falls back to normal.
    switch (mapType)
    {
      case 1:
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        break;
      case 2:
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        break;
      case 3:
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        break;
      case 4:
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        break;
      default:
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        break;
    }
  }
  
  private void updateRadiusTweetLimits()
  {
    // Preferences store these values as strings, so each is parsed; a non-numeric value would
    // throw NumberFormatException.
    mMapType = Integer.parseInt(mDefaultPreferences.getString("pref_location_settings_maptype", "1"));
    
    if (mGoogleMap != null)
      changeMapType(mMapType);
    
    // Logs the values held before this reread, since the assignments follow.
    Log.d(LOG_TAG, "RadiusTweetLimits: " + mRadius + ":" + mMapTweetLimit + ":"
      + mLatestTweetLimit + ":" + mTrendingTweetLimit);
    
    // Defaults when unset: radius 2 km, map limit 10, latest and trending limits 20.
    mRadius = Integer.parseInt(mDefaultPreferences.getString(
      "pref_location_settings_radius", "2"));
    mMapTweetLimit = Integer.parseInt(mDefaultPreferences.getString(
      "pref_location_settings_limit", "10"));
    mLatestTweetLimit = Integer.parseInt(mDefaultPreferences.getString(
      "pref_yourcity_settings_latest", "20"));
    mTrendingTweetLimit = Integer.parseInt(mDefaultPreferences.getString(
      "pref_yourcity_settings_trending", "20"));
  }
  
  @Override
  public void onCameraChange(CameraPosition position)
  {
    // draw/refresh a circle overlay on google map
    drawCircle(position.target, mRadius * 1000);
    // Saved for startStream, which centres the stream box on it.
    mGoogleMapLatLng = position.target;
    // Each camera change starts a new city lookup.
    updateCity(mGoogleMapLatLng);
  }
  
  // stream feature only starts streaming twitter content according to mRadius
  private boolean mStream = false;
  /**
   * Reused query whose locations are replaced on each start.
   */
  private FilterQuery mFilterQuery = new FilterQuery();
  /**
   * Last stop thread; startStream joins it before setting the stream up again.
   */
  private Thread mStopStreamThread = null;
  /**
   * Receives tweets on the stream's own thread; onStatus and onException move to the UI thread
   * before touching views or the map.
   */
  private StatusListener mStatusListener = new StatusListener()
  {
    @Override
    public void onStatus(final Status tweet)
    {
      runOnUiThread(new Runnable()
      {
        public void run()
        {
          // Tweets without coordinates are skipped.
          if (tweet.getGeoLocation() != null)
          {
            LatLng tweetLatLng = new LatLng(tweet.getGeoLocation()
              .getLatitude(), tweet.getGeoLocation().getLongitude());
            
            // The box is rebuilt around the current camera target, which may have moved since the
            // filter was set, so only tweets inside the radius around the present view get
            // markers.
            Location center = new Location("Scanning area");
            center.setLatitude(mGoogleMap.getCameraPosition().target.latitude);
            center.setLongitude(mGoogleMap.getCameraPosition().target.longitude);
            double[][] bound = getLocationBoundBox(center, mRadius);
            
            if (withinBoundBox(bound, tweetLatLng) && mGoogleMap != null)
            {
              // The author's avatar is fetched first; the marker icon is generated from tweet and
              // bitmap, then the marker is recorded in MarkerTweetMap so a tap can find its tweet,
              // and counted.
              new GetBitmapFromURLTask(new GetBitmapFromURLTaskListener()
              {
                @Override
                public void onGetBitmapFromURLFinished(Bitmap bitmap)
                {
                  MarkerOptions markerOptions = new MarkerOptions()
                    .title(tweet.getUser().getScreenName())
                    .snippet(tweet.getText())
                    .position(new LatLng(tweet.getGeoLocation()
                        .getLatitude(), tweet.getGeoLocation()
                        .getLongitude()))
                    .icon(BitmapDescriptorFactory
                        .fromBitmap(mMarkerGenerator
                            .generateMarker(tweet, bitmap)));
                  
                  Marker marker = mGoogleMap
                    .addMarker(markerOptions);
                  MarkerTweetMap.add(marker, tweet);
                  MarkerCount.add();
                  
                  Log.d(LOG_TAG, "Total markers on map: " + MarkerCount.getCount());
                  
                  if (MarkerCount.getCount() >= MAX_MARKERS)
                  {
                    mMessageClearMap.setText(getString(R.string.action_clearmap, MAX_MARKERS));
                    mMessageClearMap.setVisibility(View.VISIBLE);
                    mMessageClearMap.startAnimation(AnimationUtils.loadAnimation(
                      MainActivity.this, R.anim.down_from_top));
                  }
                }
              }).execute(tweet.getUser().getBiggerProfileImageURL());
            }
          }
        }
      });
    }
    
    @Override
    public void onDeletionNotice(
      StatusDeletionNotice statusDeletionNotice)
    {}
    
    @Override
    public void onTrackLimitationNotice(int numberOfLimitedStatuses)
    {
      Log.d(LOG_TAG, "onTrackLimitationNotice");
    }
    
    @Override
    public void onScrubGeo(long userId, long upToStatusId)
    {}
    
    @Override
    public void onStallWarning(StallWarning warning)
    {
      Log.e(LOG_TAG, "onStallWarning exception: " + warning.getMessage());
    }
    
    @Override
    public void onException(Exception ex)
    {
      // Every stream exception shows the limit toast.
      Log.e(LOG_TAG, "Stream exception: " + ex.getMessage());
      runOnUiThread(new Runnable()
      {
        public void run()
        {
          Toast.makeText(MainActivity.this, getString(R.string.info_twitterlimit), Toast.LENGTH_SHORT).show();
        }
      });
    }
  };
  
  private void startStream()
  {
    // Runs only after the menu chose start and a camera change has recorded a centre.
    if ((mStream) && (mGoogleMapLatLng != null))
    {
      // A stop still cleaning up would otherwise clear this new listener and stream.
      if (mStopStreamThread != null)
        try { mStopStreamThread.join(); } catch (InterruptedException e) {}
      
      // Old listeners are cleared and the stream cleaned up before this activity's listeners are
      // added, so a restart does not add the status listener twice.
      TwitterWrapper.getInstance().getTwitterStream().clearListeners();
      TwitterWrapper.getInstance().getTwitterStream().cleanUp();
      TwitterWrapper.getInstance().getTwitterStream().addListener(mStatusListener);
      TwitterWrapper.getInstance().getTwitterStream().addConnectionLifeCycleListener(mConnectionLifeCycleListener);
      
      // get bound box of the user's radius around the map's centre, the box onStatus checks
      Location mapCenter = new Location("Center of Google Map");
      mapCenter.setLatitude(mGoogleMapLatLng.latitude);
      mapCenter.setLongitude(mGoogleMapLatLng.longitude);
      // Box reaches the km radius in each direction; bound[0] is the south-west corner and
      // bound[1] the north-east, each as longitude then latitude, the order FilterQuery.locations
      // takes.
      double[][] bound = getLocationBoundBox(mapCenter, mRadius);
      
      if (bound != null)
      {
        Log.i(LOG_TAG, "bound is: " + bound[0][0] + ","
            + bound[0][1] + " and " + bound[1][0] + ","
            + bound[1][1]);
        
        mFilterQuery.locations(bound);
        // An IllegalStateException here resets the stream back to just the one listener, and the
        // menu stays in the start state.
        try {
          TwitterWrapper.getInstance().getTwitterStream()
            .filter(mFilterQuery);
        } catch (IllegalStateException e) {
          // reset twitter stream instance if illegal state exception
          TwitterWrapper.getInstance().getTwitterStream()
            .clearListeners();
          TwitterWrapper.getInstance().getTwitterStream()
            .cleanUp();
          TwitterWrapper.getInstance().getTwitterStream()
            .addListener(mStatusListener);
          return;
        }
        
        // Title and icon switch to the stop state only after filter returns without throwing.
        mMenuStartStreaming.setTitle(getString(R.string.menu_stopstream));
        mMenuStartStreaming.setIcon(R.drawable.stream);
        Toast.makeText(MainActivity.this, getString(R.string.stream_start),
          Toast.LENGTH_SHORT).show();
      }
      else
      {
        // fall back to the google map center if no box could be built above
        Location center = new Location("Center of Google Map");
        center.setLatitude(mGoogleMap.getCameraPosition().target.latitude);
        center.setLongitude(mGoogleMap.getCameraPosition().target.longitude);
        double[][] newBound = getLocationBoundBox(center, mRadius);

        mFilterQuery.locations(newBound);
        TwitterWrapper.getInstance().getTwitterStream()
          .filter(mFilterQuery);
        
        mMenuStartStreaming.setTitle(getString(R.string.menu_stopstream));
        mMenuStartStreaming.setIcon(R.drawable.stream);
        Toast.makeText(MainActivity.this, getString(R.string.stream_start),
          Toast.LENGTH_SHORT).show();
        
        if (newBound == null)
          Toast.makeText(MainActivity.this, getString(R.string.nullbound),
            Toast.LENGTH_SHORT).show();
      }
    }
  }
  
  private void stopStream()
  {
    // Listener clearing and cleanUp run on a new thread that startStream joins; the menu flips
    // back to start at once, before the thread finishes.
    mStopStreamThread = new Thread()
    {
      @Override
      public void run()
      {
        TwitterWrapper.getInstance().getTwitterStream()
          .clearListeners();
        TwitterWrapper.getInstance().getTwitterStream().cleanUp();
      }
    };
    
    mStopStreamThread.start();
    mMenuStartStreaming.setTitle(getString(R.string.menu_startstream));
    mMenuStartStreaming.setIcon(R.drawable.nostream);
  }
  
  /**
   * Builds a box reaching radius km each way around center, using an earth radius of 6378 km; it
   * returns null only when center is null.
   */
  private double[][] getLocationBoundBox(Location center, double radius)
  {
    double longitudeDegreesPerKm, latitudeDegreesPerKm, maxLatitude, minLatitude;
    double[][] bound = null;
    
    // Equal to 1000 / 6.378E06, the same earth radius as the longitude formula.
    double oneKilometreInRadians = 0.00015678896205707118; // 1000m / R
    
    if (center != null)
    {
      // 180 * asin(1000m / (R*cos(lat*pi/180))) / pi
      longitudeDegreesPerKm = 180 * Math.asin(1000 / (6.378E06 * Math.cos((Math.PI * center.getLatitude()) / 180))) / Math.PI;
      // About 0.00898 degrees per km at any latitude, while the longitude value above grows as
      // cos(latitude) shrinks, for example about 0.0180 at latitude 60, so the box widens in
      // longitude away from the equator.
      latitudeDegreesPerKm = 180 * Math.asin(oneKilometreInRadians) / Math.PI;
      
      // Example: latitude 10.0 with radius 2 gives maxLatitude of about 10.01797 and minLatitude of
      // about 9.98203.
      maxLatitude = center.getLatitude() + (latitudeDegreesPerKm * radius);
      minLatitude = center.getLatitude() - (latitudeDegreesPerKm * radius);
      
      // Example: at latitude 60 and longitude 10 with radius 2, longitude spans about 9.964 to
      // 10.036.
      double maxLongitude = center.getLongitude() + (longitudeDegreesPerKm * radius);
      double minLongitude = center.getLongitude() - (longitudeDegreesPerKm * radius);
      
      // Longitude comes first in each pair: [0] holds the minimums and [1] the maximums, the
      // layout withinBoundBox reads.
      bound = new double[][] { { minLongitude, minLatitude }, { maxLongitude, maxLatitude } };
      
      Log.i(LOG_TAG, "minBox: " + minLongitude + "," + minLatitude);
      Log.i(LOG_TAG, "maxBox: " + maxLongitude + "," + maxLatitude);
    }
    
    return bound;
  }
  
  private Boolean withinBoundBox(double[][] bound, LatLng tweetGeo)
  {
    Log.d(LOG_TAG, tweetGeo.latitude + " > " + bound[0][1]
      + ":" + tweetGeo.latitude + "<" + bound[1][1]);
    Log.d(LOG_TAG, tweetGeo.longitude + " > " + bound[0][0]
      + ":" + tweetGeo.longitude + "<" + bound[1][0]);
    
    // Strict comparisons, so a point exactly on an edge counts as outside. Example: with latitudes
    // 9.98203 to 10.01797, 10.0 passes but 10.01797 itself does not.
    if ((tweetGeo.latitude > (bound[0][1]))
        && (tweetGeo.latitude < (bound[1][1]))
        && (tweetGeo.longitude > (bound[0][0]))
        && (tweetGeo.longitude < (bound[1][0])))
      return true;
    else
      return false;
  }
  
  // twitter4j calls these on the thread of the request that hit the limit
  @Override
  public void onRateLimitStatus(RateLimitStatusEvent rateLimitStatusEvent)
  {
    // Both rate-limit callbacks share one toast.
    onRateLimitReached(rateLimitStatusEvent);
  }
  
  @Override
  public void onRateLimitReached(RateLimitStatusEvent rateLimitStatusEvent)
  {
    // Toasts have to be shown from the UI thread.
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        Toast.makeText(MainActivity.this, getString(R.string.info_twitterlimit), Toast.LENGTH_SHORT).show();
      }
    });
  }
  
  // reset all markers from google map
  private void clearMap()
  {
    if (mGoogleMap != null)
    {
      // GoogleMap.clear also removes the radius circle, so one is redrawn below after the marker
      // count, tweet map and user list are reset.
      mGoogleMap.clear();
      MarkerCount.reset();
      MarkerTweetMap.clear();
      UserList.clear();
      
      Log.d(LOG_TAG, "Total markers on map: " + MarkerCount.getCount());
      // draw a circle overlay as per selected radius
      drawCircle(new LatLng(mGoogleMap.getCameraPosition().target.latitude, mGoogleMap.getCameraPosition().target.longitude), mRadius * 1000);
      
      // The banner is slid away only if it was showing.
      if (mMessageClearMap.getVisibility() == View.VISIBLE)
      {
        mMessageClearMap.setVisibility(View.INVISIBLE);
        mMessageClearMap.startAnimation(AnimationUtils.loadAnimation(this, R.anim.up_from_bottom));
      }
    }
  }
  
  // lets the user keep the screen from turning off
  private void keepScreenOn(boolean keepScreenOnState)
  {
    if (keepScreenOnState == true)
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    else
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }
  
  // calculate suitable google map zoom level according to radius selected in settings
  private int getZoomLevel()
  {
    // A larger radius gives a smaller zoom: 1 gives 14, 2 or 3 give 13, 4 or 5 give 12, 10 gives
    // 11; any other radius, for example 7, keeps the default 14.
    int zoom = 14;
    
    switch (mRadius)
    {
      // full circle radius 1000m, diameter: 2000m
      case 1:
        zoom = 14;
        break;
      // full circle radius 2000m, diameter: 4000m
      case 2:
        zoom = 13;
        break;
      // full circle radius 3000m, diameter: 6000m
      case 3:
        zoom = 13;
        break;
      // full circle radius 4000m, diameter: 8000m
      case 4:
        zoom = 12;
        break;
      // full circle radius 5000m, diameter: 10000m
      case 5:
        zoom = 12;
        break;
      // full circle radius 10000m, diameter: 20000m
      case 10:
        zoom = 11;
        break;
      default:
        break;
    }
    
    return zoom;
  }
  
  // look up the city of the given location and update the city menu items
  private void updateCity(LatLng latlng)
  {
    if (latlng != null)
    {
      Location location = new Location("City location");
      location.setLatitude(latlng.latitude);
      location.setLongitude(latlng.longitude);
      
      // Each result replaces mGeoUtil; an empty city hides the latest and trending items,
      // otherwise their titles get the city name. With several lookups running, the last one to
      // finish wins.
      new GetJSONTask(new GetJSONTaskListener()
      {
        @Override
        public void onGetJSONFinished(GeoUtil geoUtil)
        {
          mGeoUtil = geoUtil;
          
          if (mGoogleMap != null)
          {
            if (mGeoUtil.getCity().isEmpty())
            {
              mMenuTrending.setVisible(false);
              mMenuLatest.setVisible(false);
            }
            else
            {
              mMenuTrending.setTitle(getString(R.string.trendingin) + mGeoUtil.getCity());
              mMenuLatest.setTitle(getString(R.string.latestin) + mGeoUtil.getCity());
              mMenuTrending.setVisible(true);
              mMenuLatest.setVisible(true);
            }
          }
        }
      }).execute(location);
    }
  }
  
  // tutorial feature
  private void showCoachOverlay()
  {
    // Avoids stacking a second overlay when one is already on screen.
    if (mCoachDialog != null)
    {
      if (mCoachDialog.isShowing() == false)
        setupAndDisplayCoachOverlay();
    }
    else
    {
      setupAndDisplayCoachOverlay();
    }
  }
  
  private void setupAndDisplayCoachOverlay()
  {
    // Locked to portrait while the tutorial runs; the last step unlocks it.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    
    mCoachDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
    mCoachDialog.setContentView(R.layout.coachoverlay_view);
    // Not cancelable, and Back finishes the activity, so Back leaves the screen rather than
    // skipping the tutorial.
    mCoachDialog.setCancelable(false);
    
    mCoachDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
    {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
      {
        boolean handled = false;
        
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
          finish();
          handled = true;
        }
        
        return handled;
      }
    });
    
    LinearLayout overlay = (LinearLayout)mCoachDialog.findViewById(R.id.coach_overlay);
    mCoachImageView = (ImageView)mCoachDialog.findViewById(R.id.coach_overlay_imageview);
    // Picasso loads image 0 without fading and without its memory cache; each later step uses the
    // previous image as placeholder so the view does not go blank while loading.
    Picasso.with(this)
      .load(R.drawable.gettingstarted0)
      .noFade()
      .skipMemoryCache()
      .into(mCoachImageView);
    
    // The first tap shows image 1, and each tap shows the next image and advances mCoachScreen.
    mCoachScreen = 1;
    
    overlay.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        switch (mCoachScreen)
        {
          case 1:
            Picasso.with(MainActivity.this)
              .load(R.drawable.gettingstarted1)
              .placeholder(R.drawable.gettingstarted0)
              .noFade()
              .skipMemoryCache()
              .into(mCoachImageView);
            mCoachScreen = 2;
            break;
          case 2:
            Picasso.with(MainActivity.this)
              .load(R.drawable.gettingstarted2)
              .placeholder(R.drawable.gettingstarted1)
              .noFade()
              .skipMemoryCache()
              .into(mCoachImageView);
            mCoachScreen = 3;
            break;
          case 3:
            Picasso.with(MainActivity.this)
              .load(R.drawable.gettingstarted3)
              .placeholder(R.drawable.gettingstarted2)
              .noFade()
              .skipMemoryCache()
              .into(mCoachImageView);
            mCoachScreen = 4;
            break;
          case 4:
            Picasso.with(MainActivity.this)
              .load(R.drawable.gettingstarted4)
              .placeholder(R.drawable.gettingstarted3)
              .noFade()
              .skipMemoryCache()
              .into(mCoachImageView);
            mCoachScreen = 5;
            break;
          case 5:
            Picasso.with(MainActivity.this)
              .load(R.drawable.gettingstarted5)
              .placeholder(R.drawable.gettingstarted4)
              .noFade()
              .skipMemoryCache()
              .into(mCoachImageView);
            mCoachScreen = 6;
            break;
          case 6:
            Picasso.with(MainActivity.this)
              .load(R.drawable.gettingstarted6)
              .placeholder(R.drawable.gettingstarted5)
              .noFade()
              .skipMemoryCache()
              .into(mCoachImageView);
            mCoachScreen = 7;
            break;
          case 7:
            Picasso.with(MainActivity.this)
              .load(R.drawable.gettingstarted7)
              .placeholder(R.drawable.gettingstarted6)
              .noFade()
              .skipMemoryCache()
              .into(mCoachImageView);
            mCoachScreen = 8;
            
            // Closes the options menu when the last image appears.
            closeOptionsMenu();
            break;
          case 8:
            // Last tap: stores that the tutorial is done, dismisses it, clears mInTutorial,
            // unlocks orientation and performs the zoom to the device location that was held back
            // during the tutorial.
            mDefaultPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            Editor editor = mDefaultPreferences.edit();
            editor.putBoolean("pref_general_tutorial", false);
            editor.commit();
            
            mCoachDialog.dismiss();
            mInTutorial = false;
            mCoachScreen = 9;
            
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            
            zoomToMyLocation();
            break;
        }
      }
    });
    
    mCoachDialog.show();
    
    // Set after show so onResume and updateLocation know the tutorial is active.
    mInTutorial = true;
  }
  
  // necessary for the callback when user taps on a tweet in the list pop-up
  @Override
  public void showTweetPopup(Status status)
  {
    // List taps pass the tweet with no marker.
    showTweetDetailsPopUp(null, status);
  }
  
  @Override
  public void onConnected(Bundle dataBundle)
  {
    // Asks for a location every 1000 ms; onLocationChanged disconnects the client after the first
    // one, ending the updates.
    if (mLocationRequest == null)
      mLocationRequest = LocationRequest.create();
    
    mLocationRequest.setInterval(1000L);
    mLocationClient.requestLocationUpdates(mLocationRequest, this);
  }
  
  @Override
  public void onDisconnected()
  {}
  
  @Override
  public void onConnectionFailed(ConnectionResult connectionResult)
  {}
  
  @Override
  public void onConfigurationChanged(Configuration config)
  {
    super.onConfigurationChanged(config);
  }
  
  // open default camera activity
  public void openCamera()
  {
    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    
    // A random UUID names the file in the media folder, so photos do not overwrite one another.
    // The path is stored before the camera starts, since the camera writes to the EXTRA_OUTPUT
    // file and onActivityResult reads the path back from mPathToMedia.
    File mediaStorage = new File(AppPath.getMediaPath(), UUID.randomUUID() + ".jpg");
    
    Uri path = Uri.fromFile(mediaStorage);
    
    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, path);
    mPathToMedia = path.getPath();
    startActivityForResult(intentCamera, CAMERA_REQUEST);
  }
  
  // open default gallery activity
  public void openGallery()
  {
    // Picks from external image storage; onActivityResult turns the returned content URI into a
    // file path.
    Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    galleryIntent.setType("image/*");
    startActivityForResult(galleryIntent, GALLERY_REQUEST);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    
    if (requestCode == CAMERA_REQUEST)
    {
      // Needs an OK result, a compose preview and a stored path; if the file is absent the path is
      // cleared and the preview hidden.
      if ((resultCode == Activity.RESULT_OK) && (mNewTweetPreview != null) && (!mPathToMedia.isEmpty()))
      {
        if ((new File(mPathToMedia)).exists())
        {
          mNewTweetPreview.setImageBitmap(BitmapUtil.getSizedBitmap(
            mPathToMedia, Constants.DEVICE_WIDTH, Constants.DEVICE_HEIGHT,
            3));
        
          mNewTweetPreviewSection.setVisibility(View.VISIBLE);
        }
        else
        {
          mPathToMedia = "";
          mNewTweetPreviewSection.setVisibility(View.GONE);
        }
      }
    }
    else if (requestCode == GALLERY_REQUEST)
    {
      // Checks whether result is a success or not.
      if ((resultCode == Activity.RESULT_OK) && (data != null) && (data.getData() != null))
      {
        Uri selectedImageUri = data.getData();
        
        // Gets the actual path to image from returned URI.
        if (getFilePathFromUri(selectedImageUri) == null)
          selectedImageUri = null;
        
        // A failed lookup nulled the URI, so this call returns an empty string rather than null
        // and new File gets a value; the branch below then clears the path.
        File selectedImagePath = new File(getFilePathFromUri(selectedImageUri));
        
        if (selectedImageUri != null)
        {
          mPathToMedia = selectedImagePath.getPath();
        
          // The path is kept even when no compose preview exists to show it.
          if (mNewTweetPreview != null)
          {
            mNewTweetPreview.setImageBitmap(BitmapUtil.getSizedBitmap(
              mPathToMedia, Constants.DEVICE_WIDTH, Constants.DEVICE_HEIGHT,
              3));
            
            mNewTweetPreviewSection.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          mPathToMedia = "";
          mNewTweetPreviewSection.setVisibility(View.GONE);
        }
      }
      else 
      {
        // A cancelled or empty pick keeps a picture already previewed and only drops a path with
        // no visible preview.
        if ((mNewTweetPreviewSection != null) && 
          (mNewTweetPreviewSection.getVisibility() != View.VISIBLE))
          mPathToMedia = "";
      }
    }
  }
  
  /**
   * Looks up the file path for a content URI through the DATA column. Returns an empty string for
   * a null URI, and null when the provider gives no row, no DATA column or no value in it.
   */
  @SuppressWarnings("deprecation")
  private String getFilePathFromUri(Uri imageUri)
  {
    String fileName = "";
    
    if (imageUri != null)
    {
      String[] filePathColumn = { MediaStore.Images.Media.DATA };
      Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
      
      // moveToFirst is false on an empty cursor and getColumnIndex gives -1 for an absent column;
      // either case yields null.
      boolean hasRow = cursor.moveToFirst();
      
      int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
      fileName = (hasRow && columnIndex >= 0) ? cursor.getString(columnIndex) : null;
      
      cursor.close();
    }
    
    return fileName;
  }
}
