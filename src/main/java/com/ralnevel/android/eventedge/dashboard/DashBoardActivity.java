/*
 * Runs the event app's home screen: a paged grid of module tiles, three rows of three per page,
 * built from DashBoardDAO.getDashboardIcons, plus a top bar with sync, search, event switch and
 * profile controls; a tap on a tile opens the matching screen by feature id. Sync runs as
 * SyncUpdates tasks on EventEdgeApplication.threadPool, started from onCreate, a repeating Timer
 * and the sync button, and their status callbacks reach onSyncDone on the main thread through
 * handler. onSyncDone compares stored and latest modified dates and, when something changed,
 * restarts the activity through reload. onStart walks the location permission, location service
 * and Bluetooth prompts that lead to connectToService, where beacon ranging feeds rangingListener.
 * Unread message, chat and notification badges are recounted by StatusUpdateTask on resume and on
 * local sync broadcasts, and static fields such as pagePos, MAX_INTERVAL and lastBlueToothNotify
 * keep their values across those restarts.
 */
package com.ralnevel.android.eventedge.dashboard;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.estimote.sdk.Utils;
import com.flurry.android.FlurryAgent;
import com.ralnevel.android.analytics.api.AnalyticsException;
import com.ralnevel.android.analytics.api.AnalyticsUtil;
import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.about.AboutListActivity;
import com.ralnevel.android.eventedge.about.AboutSponsorsActivity;
import com.ralnevel.android.eventedge.alarm.AlarmUtil;
import com.ralnevel.android.eventedge.beacon.BeaconBroadcastReceiver;
import com.ralnevel.android.eventedge.beacon.BeaconDAO;
import com.ralnevel.android.eventedge.beacon.MyBeacon;
import com.ralnevel.android.eventedge.chat.ChatActivity;
import com.ralnevel.android.eventedge.chat.ChatConversationActivity;
import com.ralnevel.android.eventedge.chat.ChatDAO;
import com.ralnevel.android.eventedge.chat.SyncChatService;
import com.ralnevel.android.eventedge.cityguide.CityGuideActivity;
import com.ralnevel.android.eventedge.cms.CMSListActivity;
import com.ralnevel.android.eventedge.dispatcher.DispatcherHelper;
import com.ralnevel.android.eventedge.events.EventDAO;
import com.ralnevel.android.eventedge.events.EventListActivity;
import com.ralnevel.android.eventedge.exhibitor.ExhibitorActivity;
import com.ralnevel.android.eventedge.exhibitormap.ExhibitorMapActivity;
import com.ralnevel.android.eventedge.flickr.FlickersActivity;
import com.ralnevel.android.eventedge.flickrinsta.FlickersInstagramActivity;
import com.ralnevel.android.eventedge.gamification.GamificationActivity;
import com.ralnevel.android.eventedge.gamification.team.GamificationTeamActivity;
import com.ralnevel.android.eventedge.geofence.GeoFenceAddService;
import com.ralnevel.android.eventedge.geofence.GeoFenceDAO;
import com.ralnevel.android.eventedge.groupchat.GroupChatActivity;
import com.ralnevel.android.eventedge.instagram.InstagramActivity;
import com.ralnevel.android.eventedge.languages.LanguagesDAO;
import com.ralnevel.android.eventedge.maps.InteractiveMapActivity;
import com.ralnevel.android.eventedge.materials.MaterialListActivity;
import com.ralnevel.android.eventedge.messageboard.MsgBoardDAO;
import com.ralnevel.android.eventedge.messageboard.MsgBoardListActivity;
import com.ralnevel.android.eventedge.photostream.PhotoStreamActivity;
import com.ralnevel.android.eventedge.pod.PodListActivity;
import com.ralnevel.android.eventedge.profiles.ProfileListActivity;
import com.ralnevel.android.eventedge.publicis_media2018.LoginActivity;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.publicis_media2018.SplashScreen2;
import com.ralnevel.android.eventedge.qr.MainQRActivity;
import com.ralnevel.android.eventedge.rss.RssListActivity;
import com.ralnevel.android.eventedge.schedule.ScheduleActivity;
import com.ralnevel.android.eventedge.schedule.ScheduleDAO;
import com.ralnevel.android.eventedge.social.AccountsAPI;
import com.ralnevel.android.eventedge.social.MainProfileActivity;
import com.ralnevel.android.eventedge.social.NotificationDAO;
import com.ralnevel.android.eventedge.social.ProfileDAO;
import com.ralnevel.android.eventedge.social.stream.SocailStreamActivity;
import com.ralnevel.android.eventedge.speakers.SpeakerActivity;
import com.ralnevel.android.eventedge.speakers.SpeakerListFragment;
import com.ralnevel.android.eventedge.survey.SurveyMainListActivity;
import com.ralnevel.android.eventedge.travel.TravelDetailActivity;
import com.ralnevel.android.eventedge.twitter.TwitterActivity;
import com.ralnevel.android.eventedge.universalsearch.UniversalSearchActivity;
import com.ralnevel.android.eventedge.util.AppUtil;
import com.ralnevel.android.eventedge.util.CommonUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.DateUtil;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.util.EventSettings;
import com.ralnevel.android.eventedge.util.NetworkUtil;
import com.ralnevel.android.eventedge.util.OneSignalUtil;
import com.ralnevel.android.eventedge.util.ScalingUtilities;
import com.ralnevel.android.eventedge.util.SocialSettings;
import com.ralnevel.android.eventedge.util.ThemeUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.eventedge.venuemaps.VenueDetailsActivity;
import com.ralnevel.android.eventedge.videos.VideoListActivity;
import com.ralnevel.android.eventedge.webview.WebViewActivityNew;
import com.ralnevel.android.storage.SharedPreferenceUtil;
import com.ralnevel.android.syncutility.SyncUpdates;
import com.ralnevel.android.ui.CustomImageButton;
import com.ralnevel.android.ui.PressedEffectStateListDrawable;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.alexd.jsonrpc.JSONRPCException;

/**
 * Implements SyncUpdates.UpdateListener so sync tasks can report their progress through
 * onStateChange, and ISimpleDialogListener so the answer to the force logout dialog comes back
 * through onPositiveButtonClicked.
 */
@SuppressWarnings("deprecation")
public class DashBoardActivity extends FragmentActivity
        implements SyncUpdates.UpdateListener, ISimpleDialogListener {


    /**
     * Intent extra checked in onCreate: when present, the screen is not built at all; the activity
     * finishes and opens SplashScreen2. onPositiveButtonClicked adds it after a logout for
     * pre-login apps or for events that require login.
     */
    public static final String KEY_LOGOUT = "key_logout";
    /**
     * Request code for LoginActivity, started from the tiles that need login and from the profile
     * label; a RESULT_OK restarts the dashboard with ARG_NEW_LOGIN and ARG_FLAG_RELOAD so the new
     * session is synced and shown.
     */
    private static final int REQUEST_LOGIN = 10;
    /**
     * Marks a self restart made by reload or by a successful login; onCreate then uses the stay
     * animation for both sides so the swap between the old and new instance is not visible.
     */
    public static final String ARG_FLAG_RELOAD = "arg_reload";
    /**
     * One of the three extras that make onCreate start a full SyncUpdates run and, with feature
     * 40, load the beacon list.
     */
    public static final String ARG_NEW_LOGIN = "arg_relogin";
    /**
     * Marks the first entry from the splash screen: onCreate resets pagePos to the first page,
     * initialises and starts the analytics session on a pool thread, runs the OneSignalUtil
     * registration for the event, and starts the initial sync.
     */
    public static final String ARG_FROM_SPLASH_SCREEN = "ARG_FROM_SPASH_SCREEN";
    /**
     * Also triggers the sync in onCreate, and it is the only entry extra that passes true as the
     * third SyncUpdates argument (hasToFetchSpeakers).
     */
    public static final String ARG_HOME_MENU = "ARG_HOME_MENU";
    /**
     * When this extra is true, onCreate presses the sync button programmatically after the views
     * are wired, which runs the same path as a manual sync.
     */
    public static final String KEY_SYNC_DASHBOARD = "sync_dashboard";
    /**
     * The chat list is started for a result with this code so that a RESULT_OK from it can hide
     * the chat badge in onActivityResult.
     */
    protected static final int REQUEST_CHAT_DETAIL = 28;
    /**
     * Used both as the request code of the system Bluetooth enable screen and as the dialog
     * request code handled in onPositiveButtonClicked and onNegativeButtonClicked.
     */
    private static final int REQUEST_ENABLE_BT = 113;
    /**
     * Passed to the force logout SimpleDialogFragment; onPositiveButtonClicked treats every code
     * up to 10000 other than REQUEST_ENABLE_BT as a logout confirmation, and 110 falls inside that
     * range.
     */
    private static final int REQUEST_FORCE_LOGOUT = 110;
    /**
     * Three separate request codes let onRequestPermissionsResult resume the right flow after the
     * same ACCESS_COARSE_LOCATION request: geofence only, beacon only, or the combined location
     * check.
     */
    private static final int REQUEST_LOCATION_PERMISSION_GEOFENCE = 15001;
    private static final int REQUEST_LOCATION_PERMISSION_BEACON = 15002;
    private static final int REQUEST_LOCATION_PERMISSION = 15003;
    /**
     * The own profile screen is started for a result with this code so the profile label is
     * refreshed through setProfile when it returns.
     */
    protected static final int REQUEST_MY_PROFILE = 112;
    /**
     * The QR scanner is started for a result with this code; the scanned text comes back in the
     * extra_scanned_code extra and leads to the note dialog.
     */
    protected static final int REQUEST_QR_SEND_DETAIL = 115;
    /**
     * Quiet period after a prompt is refused or cancelled: initPermissions only prompts again once
     * System.currentTimeMillis() minus lastBlueToothNotify reaches 3,600,000 ms.
     */
    private static final long BT_CHECK_DELAY = TimeUnit.HOURS.toMillis(1);
    /**
     * Static and starting at 0, so on the first check in a process the difference to the current
     * time is far above BT_CHECK_DELAY and prompts may appear; being static, the stamp survives
     * each reload restart.
     */
    private static long lastBlueToothNotify;
    /**
     * Static so the restarted instance created by reload opens on the same pager page; setViews
     * reads it and the page change listener writes it, and only splash entry resets it to 0.
     */
    public static int pagePos = 0;
    /**
     * Minimum gap between two beacon broadcasts for the same beacon, one minute by default;
     * onCreate and status 7 replace it with the event's beacon_time_duration in minutes, e.g. 5
     * gives 300,000 ms.
     */
    public static long MAX_INTERVAL = TimeUnit.MINUTES.toMillis(1);
    /**
     * Built at class load from whatever UUID Constants holds then; onCreate rebuilds it once the
     * event's beacon_proximity_id has been read, and the null major and minor leave those two
     * values unrestricted in the Estimote region.
     */
    private static  Region ALL_ESTIMOTE_BEACONS_REGION = new Region("rid", Constants.ESTIMOTE_PROXIMITY_UUID, null, null);

    /**
     * Read once in onCreate; a login returns through REQUEST_LOGIN and restarts the activity, so
     * the new instance reads it again instead of this field being updated in place.
     */
    private boolean isLoggedIn;
    /**
     * Holds only the most recently created prompt; onStop dismisses it so a dialog never stays
     * attached after the activity leaves the screen.
     */
    private AlertDialog permissionMsgAlertDialog;
    /**
     * The latest task started by the sync button or the timer; each new start replaces the
     * reference.
     */
    private SyncUpdates syncUpdatesTask;
    private ViewPager dashboardPager;
    private CirclePageIndicator pageControl;
    /**
     * Number of tiles from the DAO, set by the pager adapter's constructor; any grid slot whose
     * index is at or above it becomes an invisible placeholder.
     */
    private int totalIconCount;
    private String eventId;
    /**
     * Set only when Back is pressed on the task root, so onDestroy ends the analytics session on a
     * real exit but not when reload or a login restart finishes this instance.
     */
    private boolean isExitingFromApp;
    /**
     * Repeating sync timer; onDestroy cancels it so a finished instance does not keep starting
     * syncs next to the timer of the instance that replaced it.
     */
    private Timer timer;
    private CustomImageButton btnUniversalSearch;
    private ImageView imgBackground;
    /**
     * Created only when feature 40 is enabled; onResume registers it and onPause unregisters it,
     * and both null checks rely on it staying null otherwise.
     */
    private BeaconBroadcastReceiver beaconBroadcastReceiver;
    /**
     * Point at the badge view inside the most recently built tile for feature 9 and feature 28;
     * they stay null until the pager builds the page holding that tile, and every badge update
     * checks for that.
     */
    public TextView messageBoardBadge = null;
    public TextView chatBoardBadge = null;
    private TextView txtProfile;
    private TextView txtNotification;
    /**
     * The layout's switch event button, hidden in setViews when the app runs a single event.
     */
    private CustomImageButton btnSwitchEvent;
    private View progressBarSync;
    private View middleView;
    private CustomImageButton btnSyncUpdate;
    /**
     * Main thread handler used to run a reload or a beacon broadcast after the current lifecycle
     * callback has returned.
     */
    public Handler handler2 = new Handler();
    /**
     * Theme icons keyed by feature id, filled by initIcons from the current theme; it is cleared
     * and set to null before a reload when the home page changes or a QR unlock happens, and the
     * restarted instance rebuilds it in onCreate.
     */
    public SparseArray<Drawable> moduleIcon;
    /**
     * Turns raw ranging results into enter and exit broadcasts for beacons found in
     * EventEdgeApplication.myBeaconList by their major. A beacon counts as entered at or under its
     * minDistance. An entered beacon counts as exited only once it reaches maxDistance. Readings
     * between the two leave the state alone, so a beacon hovering near one threshold does not
     * flap. Both broadcasts use the local "com.ralnevel.android.eventedge.BEACON" action with the
     * major as extra. Results are dropped while the list or the beacon list is null.
     */
    BeaconManager.RangingListener rangingListener = new BeaconManager.RangingListener() {
        // Runs for every ranging cycle of ALL_ESTIMOTE_BEACONS_REGION after connectToService has
        // installed this listener.
        @Override
        public void onBeaconsDiscovered(Region region, List<Beacon> beacons) {
            LocalBroadcastManager manager;
            if (EventEdgeApplication.myBeaconList != null && beacons != null) {
                for (Beacon beacon : beacons) {
                    // Beacons are matched only by major; a discovered beacon with no MyBeacon
                    // entry under that major is ignored.
                    MyBeacon myBeacon = EventEdgeApplication.myBeaconList.get(beacon.getMajor());
                    if (myBeacon != null) {
                        // The distance estimate is truncated toward zero before the integer
                        // comparisons, e.g. 2.9 becomes 2; readings below zero are skipped
                        // entirely.
                        int dis = (int) Utils.computeAccuracy(beacon);
                        if (dis >= 0) {
                            // Debug builds show every matched reading as a toast, which helps when
                            // tuning minDistance and maxDistance.
                            if (EventEdgeApplication.isInDebug) {
                                Toast.makeText(DashBoardActivity.this, myBeacon.toString() + " ->" + dis, Toast.LENGTH_LONG).show();
                            }
                            if (dis <= myBeacon.minDistance) {
                                myBeacon.entered = true;
                                myBeacon.exited = false;
                                // With the default one minute gap, a beacon last stamped at t only
                                // broadcasts again after t + 60,000 ms; the notified flag then
                                // decides whether the enter broadcast goes out.
                                if ((System.currentTimeMillis() - myBeacon.lastNotified) > MAX_INTERVAL) {
                                    if (!myBeacon.notified) {
                                        Intent intent = new Intent("com.ralnevel.android.eventedge.BEACON");
                                        intent.putExtra("extra_beacon_major", myBeacon.major);
                                        manager = LocalBroadcastManager.getInstance(DashBoardActivity.this);
                                        manager.sendBroadcast(intent);
                                    }
                                }
                            } else {
                                // Any reading above minDistance clears notified, so a later
                                // reading inside minDistance may broadcast again once the time gap
                                // allows it.
                                myBeacon.notified = false;
                                if (myBeacon.entered) {
                                    // With minDistance 2 and maxDistance 5, a reading of 3 after
                                    // entering keeps the beacon entered, while 5 or more marks it
                                    // exited.
                                    if (dis >= myBeacon.maxDistance) {
                                        myBeacon.entered = false;
                                        myBeacon.exited = true;
                                        if ((System.currentTimeMillis() - myBeacon.lastNotified) > MAX_INTERVAL) {
                                            Intent intent = new Intent("com.ralnevel.android.eventedge.BEACON");
                                            // The exit stamps lastNotified before sending, so an
                                            // enter broadcast within MAX_INTERVAL of this exit is
                                            // held back by the time check above.
                                            myBeacon.lastNotified = System.currentTimeMillis();
                                            intent.putExtra("extra_beacon_major", myBeacon.major);
                                            manager = LocalBroadcastManager.getInstance(DashBoardActivity.this);
                                            manager.sendBroadcast(intent);

                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }

    };
    boolean needToReloadDashboard = false;
    int topBarColor;
    private View.OnClickListener syncClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag marks a manual sync in progress; onSyncDone clears it to null when any
            // status other than 1 arrives.
            btnSyncUpdate.setTag(true);
            // The spinner replaces the button at once instead of waiting for status 1 from the
            // task.
            showSyncProgress(true);
            AnalyticsUtil.logEvent("ForceSyncNum");
            FlurryAgent.logEvent("ForceSyncNum");
            SyncUpdates.UpdateListener listener = DashBoardActivity.this;
            // Same construction as the timer's periodic sync: false for hasToFetchSpeakers, with
            // this activity as both context and listener.
            syncUpdatesTask = new SyncUpdates(DashBoardActivity.this, listener, false);
            EventEdgeApplication.threadPool.execute(syncUpdatesTask);
            // Every manual and timer sync also asks DispatcherHelper to check now.
            DispatcherHelper.checkNow(DashBoardActivity.this);
        }
    };
    /**
     * Set when status 7 asks for a reload while the dashboard is not in the foreground; onResume
     * consumes it and performs the reload then.
     */
    private boolean reloadLater;
    /**
     * True from onResume, unless that resume starts a reload, until onPause; it decides between an
     * immediate and a deferred reload and whether the force logout dialog may show.
     */
    private boolean isDashboardInForeground;
    /**
     * -1 is a one-shot marker set when a redirect opens the message board or a chat directly: the
     * next StatusUpdateTask turns it into 0 and hides the badge instead of showing a count; real
     * counts are capped at 99.
     */
    private int unreadMessageCount;
    private int unreadChatCount;
    /**
     * Number of pager pages, computed by the adapter's constructor from totalIconCount.
     */
    private int pageCount;
    /**
     * The feature id of the most recently built real tile, as text; instantiateItem reuses it for
     * the tile image tag of every following slot.
     */
    private String strFeatureID = null;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tile layouts without a tag do nothing; the tag holds the tile's feature id as text.
            if (v.getTag() != null) {
                int featureId = Integer.parseInt(v.getTag().toString());

                // Each branch below either sets a target class on this intent, replaces it with a
                // ready intent, or sets it to null when the branch already started something
                // itself or has nothing to open; only a non-null intent reaches startActivity at
                // the end.
                Intent i = new Intent();


                // Features 1 and 2 open the same ScheduleActivity, told apart by the agenda or
                // myschedule flag, both with sortmode 0.
                if (featureId == 1) {
                    i.setClass(getApplicationContext(), ScheduleActivity.class);
                    i.putExtra("agenda", true);
                    i.putExtra("sortmode", 0);
                } else if (featureId == 2) {
                    i.setClass(getApplicationContext(), ScheduleActivity.class);
                    i.putExtra("myschedule", true);
                    i.putExtra("sortmode", 0);
                } else if (featureId == 4 ||
                        checkExtraModule(featureId, 4)) {
                    // checkExtraModule also routes extra copies such as 4001 to 4999 here;
                    // extra_feature_id tells the screen which copy was tapped.
                    i.putExtra("extra_feature_id", featureId);
                    i.setClass(getApplicationContext(), SpeakerActivity.class);
                } else if (featureId == 9) {
                    i.setClass(getApplicationContext(), MsgBoardListActivity.class);
                    // Opening the message board zeroes the count and hides the badge at once,
                    // before the next recount.
                    unreadMessageCount = 0;
                    messageBoardBadge.setVisibility(View.GONE);
                } else if (featureId == 5) {

                    // Feature 5 opens the venue screen with no extras.
                    i.setClass(getApplicationContext(), VenueDetailsActivity.class);
                } else if (featureId == 6 ||
                        checkExtraModule(featureId, 6)) {
                    // Video tiles, base id 6 or its extra copies, pass the tapped id on to the
                    // list screen.
                    i.putExtra("extra_feature_id", featureId);
                    i.setClass(getApplicationContext(), VideoListActivity.class);
                } else if (featureId == 18) {
                    // Feature 18 opens the about list with its id, while feature 22 opens the same
                    // screen without any extra.
                    i.putExtra("extra_feature_id", featureId);
                    i.setClass(getApplicationContext(), AboutListActivity.class);
                } else if (featureId == 24 ||
                        checkExtraModule(featureId, 24)) {
                    // CMS tiles replace the empty intent with the one built by
                    // CMSListActivity.getIntent for the tapped id.
                    i = CMSListActivity.getIntent(getApplicationContext(), featureId);
                } else if (featureId == 22) {
                    i.setClass(getApplicationContext(), AboutListActivity.class);
                } else if (featureId == 3 ||
                        checkExtraModule(featureId, 3)) {
                    // Sponsor tiles pass the tapped id plus arg_home_button to the sponsors
                    // screen.
                    i.putExtra("extra_feature_id", featureId);
                    i.putExtra("arg_home_button", true);
                    i.setClass(getApplicationContext(), AboutSponsorsActivity.class);
                } else if (featureId == 26) {
                    i.putExtra("extra_feature_id", featureId);
                    i.setClass(getApplicationContext(), ProfileListActivity.class);
                } else if (featureId == 8 ||
                        checkExtraModule(featureId, 8)) {

                    // The allow_map_in_exhibitor setting is read on every tap, so a setting
                    // changed by sync applies to the next tap without a reload.
                    i.putExtra("extra_feature_id", featureId);
                    boolean allowMap = EventSettings.getBoolean("allow_map_in_exhibitor", EventEdgeApplication.EVENT_ID);

                    // Only base feature 8 may open the map variant; extra copies such as 8002
                    // always open the list screen.
                    if (featureId == 8) {
                        if (!allowMap) {
                            i.setClass(getApplicationContext(), ExhibitorActivity.class);
                        } else {
                            i.setClass(getApplicationContext(), ExhibitorMapActivity.class);
                        }
                    } else {
                        i.setClass(getApplicationContext(),ExhibitorActivity.class);
                    }
                } else if (featureId == 10) {
                    i.setClass(getApplicationContext(), CityGuideActivity.class);
                } else if (featureId == 13) {
                    // Both analytics trackers log the tap.
                    FlurryAgent.logEvent("FaceNum");
                    AnalyticsUtil.logEvent("FaceNum");
                    // When the page URL setting is empty, the keys are loaded once from the
                    // database and the setting is read again below.
                    if (TextUtils.isEmpty(SocialSettings.getString(Constants.FB_PAGE_URL, EventEdgeApplication.EVENT_ID)))
                        CommonsDAO.loadKeys(getApplicationContext());

                    if (!TextUtils.isEmpty(SocialSettings.getString(Constants.FB_PAGE_URL, EventEdgeApplication.EVENT_ID))) {
                        String fbpage = SocialSettings.getString(Constants.FB_PAGE_URL, EventEdgeApplication.EVENT_ID);
                        if (!TextUtils.isEmpty(fbpage)) {
                            // A value with "facebook.com" in it is used as the URL itself;
                            // anything else is treated as a page name and formatted into the
                            // facebook_profile_url string.
                            int index = fbpage.indexOf("facebook.com");
                            // if not valid url, add domain
                            if (index < 0) {
                                fbpage = getString(R.string.facebook_profile_url, fbpage);
                            }
                            boolean shared = false;
                            // Whether the web view offers sharing comes from the module's sharing
                            // setting.
                            if (CommonsDAO.isHasSharing(featureId)) {
                                shared = true;
                            }
                            i = WebViewActivityNew.getIntent(DashBoardActivity.this, fbpage, null,
                                    CommonsDAO.getModuleNameByFeature(13), false, shared, "");
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "facebook url is not set", Toast.LENGTH_SHORT).show();
                    }
                } else if (featureId == 15) {
                    // Features 15 and 16 open the Flickr and Instagram screens without extras.
                    i.setClass(getApplicationContext(), FlickersActivity.class);
                } else if (featureId == 16) {
                    i.setClass(getApplicationContext(), InstagramActivity.class);
                } else if (featureId == 11 ||
                        checkExtraModule(featureId, 11)) {
                    // Material tiles, base id 11 or its extra copies, pass the tapped id to the
                    // list screen.
                    i.putExtra("extra_feature_id", featureId);
                    i.setClass(getApplicationContext(), MaterialListActivity.class);
                } else if (featureId == 17) {
                    i.putExtra("extra_feature_id", featureId);
                    // Feature 17 opens the RSS list with its id.
                    i.setClass(getApplicationContext(), RssListActivity.class);
                } else if (featureId == 12 ||
                        checkExtraModule(featureId, 12)) {
                    i.putExtra("extra_feature_id", featureId);
                    // Survey tiles, base id 12 or its extra copies, pass the tapped id to the
                    // survey list.
                    i.setClass(getApplicationContext(), SurveyMainListActivity.class);
                } else if (featureId == 14) {
                    i.setClass(getApplicationContext(), TwitterActivity.class);
                } else if (featureId == 25) {
                    // Tiles 25, 28, 31, 38, 39 and 46 need a login: when logged out they open
                    // LoginActivity for REQUEST_LOGIN instead, and a successful login restarts
                    // this activity.
                    if (isLoggedIn) {
                        i.setClass(getApplicationContext(), GamificationActivity.class);
                        // Feature 25 shows both gamification tabs, while feature 34 further below
                        // shows only the leaderboard.
                        i.putExtra("arg_tabs_info", GamificationActivity.TabsInfo.Both);
                        i.putExtra("arg_feature_id", 25);
                    } else {
                        Intent intent = LoginActivity.getIntent(DashBoardActivity.this, EventEdgeApplication.appLoginType, Constants.TransitionFrom.Dashboard, eventId);
                        startActivityForResult(intent, REQUEST_LOGIN);
                        i = null;
                    }

                } else if (featureId == 28) {
                    if (isLoggedIn) {
                        // The chat badge is cleared before opening the list, and the list is
                        // started here for a result, so the shared intent is nulled below in both
                        // branches.
                        unreadChatCount = 0;
                        chatBoardBadge.setVisibility(View.GONE);
                        i.setClass(getApplicationContext(), ChatActivity.class);
                        startActivityForResult(i, REQUEST_CHAT_DETAIL);
                    } else {
                        Intent intent = LoginActivity.getIntent(DashBoardActivity.this, EventEdgeApplication.appLoginType, Constants.TransitionFrom.Dashboard, eventId);
                        startActivityForResult(intent, REQUEST_LOGIN);
                    }
                    i = null;
                } else if (featureId == 32) {
                    // Feature 32 opens the photo stream without extras.
                    i.setClass(getApplicationContext(), PhotoStreamActivity.class);
                } else if (featureId == 42) {
                    i.putExtra("extra_feature_id", featureId);
                    // Feature 42 opens the combined Flickr and Instagram screen with its id.
                    i.setClass(getApplicationContext(), FlickersInstagramActivity.class);
                } else if (featureId == 33) {
                    // Feature 33 has an icon in initIcons but opens nothing.
                    i = null;

                } else if (featureId == 34) {
                    i.setClass(getApplicationContext(), GamificationActivity.class);
                    i.putExtra("arg_tabs_info", GamificationActivity.TabsInfo.LeaderBoard);
                    i.putExtra("arg_feature_id", 34);
                } else if (featureId == 31) {
                    if (isLoggedIn) {
                        // Feature 31 opens the team gamification screen for logged-in users.
                        i.setClass(getApplicationContext(), GamificationTeamActivity.class);
                    } else {
                        Intent intent = LoginActivity.getIntent(DashBoardActivity.this, EventEdgeApplication.appLoginType, Constants.TransitionFrom.Dashboard, eventId);
                        startActivityForResult(intent, REQUEST_LOGIN);
                        i = null;
                    }
                } else if (featureId == 38) {
                    if (isLoggedIn) {
                        // Feature 38 opens the travel details for logged-in users.
                        i.setClass(getApplicationContext(), TravelDetailActivity.class);
                    } else {
                        Intent intent = LoginActivity.getIntent(DashBoardActivity.this, EventEdgeApplication.appLoginType, Constants.TransitionFrom.Dashboard, eventId);
                        startActivityForResult(intent, REQUEST_LOGIN);
                        i = null;
                    }
                } else if (featureId == 39) {
                    if (isLoggedIn) {
                        // Feature 39 opens the social stream for logged-in users.
                        i.setClass(getApplicationContext(), SocailStreamActivity.class);
                    } else {
                        Intent intent = LoginActivity.getIntent(DashBoardActivity.this, EventEdgeApplication.appLoginType, Constants.TransitionFrom.Dashboard, eventId);
                        startActivityForResult(intent, REQUEST_LOGIN);
                        i = null;
                    }
                } else if (featureId == 44) {
                    // Feature 44 opens the pod list without extras.
                    i.setClass(getApplicationContext(), PodListActivity.class);
                } else if (featureId == 46) {
                    if (isLoggedIn) {
                        // Feature 46 opens group chat for logged-in users.
                        i.setClass(getApplicationContext(), GroupChatActivity.class);
                    } else {
                        Intent intent = LoginActivity.getIntent(DashBoardActivity.this, EventEdgeApplication.appLoginType, Constants.TransitionFrom.Dashboard, eventId);
                        startActivityForResult(intent, REQUEST_LOGIN);
                        i = null;
                    }
                } else if (featureId == 48) {
                    // Feature 48 opens a web view on the base URL plus the live feature path, with
                    // the app's standard parameters added by CommonUtil.appendEEParams.
                    String url = UrlUtil.EE_BASE_URL + UrlUtil.MODULE_LIVE_FEATURE_WEB_URL;
                    url = CommonUtil.appendEEParams(url);
                    i = WebViewActivityNew.getIntent(DashBoardActivity.this, url, CommonsDAO.getModuleNameByFeature(featureId), false, CommonsDAO.isHasSharing(featureId));
                } else if(featureId == 50){
                    // The QR scanner is started for a result, so its scanned code returns to
                    // onActivityResult and the shared intent is nulled.
                    i.setClass(getApplicationContext(), MainQRActivity.class);
                    i.putExtra("extra_feature_id", featureId);
                    startActivityForResult(i, REQUEST_QR_SEND_DETAIL);
                    i = null;
                } else if(featureId == 49 || checkExtraModule(featureId, 49)){
                    // Interactive map tiles, base id 49 or extra copies such as 49001, pass the
                    // tapped id on.
                    i.setClass(getApplicationContext(), InteractiveMapActivity.class);
                    i.putExtra("extra_feature_id", featureId);
                } else {
                    // Any other feature id opens nothing.
                    i = null;
                }
                if (i != null) {
                    // Failures from startActivity, such as an ActivityNotFoundException, are
                    // printed and swallowed so a misconfigured tile does not crash the dashboard.
                    try {
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Tells whether clickedModule is featureId itself or an extra copy numbered strictly inside
     * the block above featureId * 1000. For featureId 4 the block is 4001 to 4999: 4 and 4250
     * match, while 4000, 5000 and 40 do not. The multiplication overflows int for featureId values
     * above 2,147,483.
     */
    public static boolean checkExtraModule(int clickedModule, int featureId)
    {
        int extraSlot = featureId * 1000;
        return clickedModule == featureId
                || (clickedModule > extraSlot && clickedModule < extraSlot+1000);
    }
    /**
     * Kept false while a system permission request or the Bluetooth enable screen is pending, so
     * rationale and Bluetooth dialogs are not stacked on top of it; the result handlers set it
     * back to true.
     */
    private boolean showPermissionMsgDialog = true;
    /**
     * Created on the main thread, so statuses forwarded from the sync thread by onStateChange run
     * onSyncDone where views may be touched; onDestroy sets it to null.
     */
    public Handler handler = new Handler() {

        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // Only statuses 1, 2, 3, 4, 6 and 7 reach onSyncDone; any other value is dropped.
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                    onSyncDone(msg.what);
                    break;
            }
        }

        ;
    };

    /**
     * switch event
     */
    public static void switchEvent() {
        // Clearing the shared sponsor cache makes the next screen that uses it load the new
        // event's sponsors.
        BaseActivity.sponsorsList = null;
    }

    /**
     * Called from the sync task's thread; sending the status as an empty message's what value
     * hands the work to the main thread, and the null check drops callbacks that arrive after
     * onDestroy.
     */
    @Override
    public void onStateChange(int status) {
        if (handler != null)
            handler.sendEmptyMessage(status);
    }

    /**
     * The variant with a message text is ignored.
     */
    @Override
    public void onStateChange(int status, String msg) {
    }

    /**
     * Status 1 only shows the spinner. Any other status first runs AlarmUtil.checkNow, then its
     * own branch, then hides the spinner and clears the manual sync tag. Statuses 3 and 6 only
     * collect needToReloadDashboard; the reload itself happens when status 7 arrives, so that
     * order of statuses is what makes the screen refresh.
     */
    private void onSyncDone(int status) {
        if (status == 1) {
            showSyncProgress(true);
        } else {
            AlarmUtil.checkNow(this);
            if (status == 3) {
                setProfile();
                checkForceLogout();
                // A reload is flagged only when the newest private home page date is non-empty, is
                // not the EMPTY_DATE_STR placeholder and differs from the stored one; storing it
                // right away keeps the same change from being flagged twice.
                String macDateAppUser = DashBoardDAO.getMaxDateForHomePagePrivateRecord(eventId);
                String modifiedAppUser = CommonsDAO.getModified("app_user_private_module", eventId);
                if (!TextUtils.isEmpty(macDateAppUser) && !macDateAppUser.equals(Constants.EMPTY_DATE_STR) && !macDateAppUser.equals(modifiedAppUser)) {
                    needToReloadDashboard = true;
                    DashBoardDAO.updateLastModifiedHomePagePrivateRecord(macDateAppUser, eventId);
                }
            } else if (status == 6) {

                // For each of the four tables the stored modified date is compared with the latest
                // change date; a difference flags a reload and updateLastModified records the
                // newer value, while a null stored value never flags.
                String currentGraphics = CommonsDAO.getModified("graphics_settings", eventId);
                String currentHomePage = CommonsDAO.getModified("event_home_page", eventId);
                String currentSettings = CommonsDAO.getModified("event_settings", eventId);
                String currentSocialSettings = CommonsDAO.getModified("social_settings", eventId);

                String latestGraphics = CommonsDAO.getMaxChangeDateByEvent("graphics_settings", eventId);
                String latestHomePage = CommonsDAO.getMaxChangeDateByEvent("event_home_page", eventId);
                String latestSettings = CommonsDAO.getMaxChangeDateByEvent("event_settings", eventId);
                String latestSocialSettings = CommonsDAO.getMaxChangeDateByEvent("social_settings", eventId);

                if (currentGraphics != null && !currentGraphics.equals(latestGraphics)) {
                    needToReloadDashboard = true;
                    CommonsDAO.updateLastModified("graphics_settings", eventId);

                }

                if (currentHomePage != null && !currentHomePage.equals(latestHomePage)) {
                    needToReloadDashboard = true;
                    // Cached icons are dropped so the restarted instance rebuilds them from the
                    // theme for the changed home page.
                    if (moduleIcon != null) {
                        moduleIcon.clear();
                        moduleIcon = null;
                    }
                    CommonsDAO.updateLastModified("event_home_page", eventId);
                }

                if (currentSettings != null && !currentSettings.equals(latestSettings)) {
                    needToReloadDashboard = true;
                    CommonsDAO.updateLastModified("event_settings", eventId);
                }

                if (currentSocialSettings != null && !currentSocialSettings.equals(latestSocialSettings)) {
                    needToReloadDashboard = true;
                    CommonsDAO.updateLastModified("social_settings", eventId);
                }
                // The sponsor cache is cleared on every status 6, whether or not anything changed.
                BaseActivity.sponsorsList = null;
                // With feature 41, the geofence and location check runs again after settings may
                // have changed.
                if (CommonsDAO.hasFeature(41))
                    checkForGeofenceAndGPS();

            } else if (status == 4) {
                // Status 4 only shows the no-internet toast before the common cleanup below.
                Toast.makeText(this, R.string.err_msg_no_internet,
                        Toast.LENGTH_SHORT).show();
            } else if (status == 2) {
                // Status 2 refreshes the profile label and re-evaluates force logout, like status
                // 3 but without the date comparison.
                setProfile();
                checkForceLogout();
            } else if (status == 7) {
                // Resources and beacon settings are reread before restarting so the new instance
                // starts with the synced values.
                if (needToReloadDashboard) {
                    AppUtil.setUpResource(this);
                    Constants.ESTIMOTE_PROXIMITY_UUID = EventSettings.getString("beacon_proximity_id", EventEdgeApplication.EVENT_ID);

                    try {
                        // A setting of 3 gives 180,000 ms; when the value cannot be read, the
                        // previous MAX_INTERVAL stays.
                        int maxInterval = EventSettings.getInt("beacon_time_duration", EventEdgeApplication.EVENT_ID);
                        MAX_INTERVAL = TimeUnit.MINUTES.toMillis(maxInterval);
                    } catch (Exception e) {
                        //.... ignore
                    }
                    // In the background the reload is deferred to onResume through reloadLater,
                    // since restarting a hidden activity would bring the dashboard to the front.
                    if (isDashboardInForeground)
                        reload();
                    else reloadLater = true;
                }
                // Sent after every state 7, so screens listening for
                // "com.ralnevel.android.eventedge.SyncUpdates" can refresh. While resumed, this
                // activity's own updateBroadcastReceiver also gets it and recounts the badges.
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(DashBoardActivity.this);
                Intent intent = new Intent("com.ralnevel.android.eventedge.SyncUpdates");
                manager.sendBroadcast(intent);
            }
            // Runs for every status except 1, including statuses the branches above do not handle.
            showSyncProgress(false);
            // clear the manual sync marker
            btnSyncUpdate.setTag(null);
        }
    }

    /**
     * Exactly one of the sync button and the spinner is visible at a time: true shows the spinner,
     * false shows the button.
     */
    private void showSyncProgress(boolean b) {
        btnSyncUpdate.setVisibility(b ? View.GONE : View.VISIBLE);
        progressBarSync.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Starts a fresh instance marked with ARG_FLAG_RELOAD and finishes this one, so onCreate
     * rebuilds icons, pager, background and listeners; that extra alone does not start another
     * sync.
     */
    private void reload() {
        Intent intent = new Intent(this, DashBoardActivity.class);
        intent.putExtra(ARG_FLAG_RELOAD, true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Analytics ends only on a real exit, the timer is cancelled, and handler is nulled so
        // late sync callbacks are dropped by onStateChange.
        super.onDestroy();
        if (isExitingFromApp) {
            AnalyticsUtil.endSession(this);
            isExitingFromApp = false;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler = null;
    }

    /**
     * Extras decide the transition and the one-time startup work before super.onCreate. The
     * language is then applied before any layout is inflated. Within the normal path the order
     * matters: setTheme before setContentView and initIcons, which read theme attributes;
     * topBarColor before findViews, which picks the profile icon by it; findViews before setViews,
     * which uses the pager and the indicator.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle sb = getIntent().getExtras();
        if (sb != null) {
            if (sb.containsKey(ARG_FLAG_RELOAD)) {
                // A self restart uses the stay animation on both sides.
                overridePendingTransition(R.anim.stay, R.anim.stay);
            }
            else if (sb.containsKey(ARG_FROM_SPLASH_SCREEN)) {
                overridePendingTransition(R.anim.dashboard_in, R.anim.dashboard_out);
                // Splash entry always opens the first page.
                pagePos = 0;
                // Analytics setup reads the database, so it runs on the shared pool instead of the
                // main thread.
                EventEdgeApplication.threadPool.execute(new Runnable() {

                    @Override
                    public void run() {
                        // initialize analytics
                        try {
                            // A non-empty event-specific analytics key overrides the app default
                            // before init.
                            String key = EventDAO.getAnalyticsKey(EventEdgeApplication.EVENT_ID);
                            if (!TextUtils.isEmpty(key))
                                UrlUtil.ANALYTICS_APP_KEY = key;
                            AnalyticsUtil.init(getApplicationContext(), UrlUtil.ANALYTICS_APP_KEY, true, EventEdgeApplication.EVENT_ID);
                            AnalyticsUtil.startSession(getApplicationContext());
                        } catch (AnalyticsException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The OneSignalUtil registration for the event id runs on splash entry only.
                OneSignalUtil.registerAPIDtoEE(EventEdgeApplication.EVENT_ID);
            }
        }
        super.onCreate(savedInstanceState);
        // Event language resources are applied before setContentView so the inflated layout uses
        // the event's strings.
        LanguagesDAO.updateResources(getBaseContext(), EventEdgeApplication.EVENT_ID);
        // Without KEY_LOGOUT the screen is built; with it the else branch only hands over to the
        // splash screen.
        if (sb == null || !sb.containsKey(KEY_LOGOUT)) {
            eventId = EventEdgeApplication.EVENT_ID;
            // Dashboard theme 0 selects DashBoardTheme and any other value the black variant; the
            // choice must come before setContentView and initIcons, which resolve theme
            // attributes.
            if(ThemeUtil.getInstance().getDashboardTheme() == 0) {
                setTheme(R.style.DashBoardTheme);
            }else{
                setTheme(R.style.DashBoardThemeBlack);
            }
            setContentView(R.layout.dashboard);
            // The login state is read once here and used by the tile clicks, setProfile and the
            // profile label.
            isLoggedIn = AppUtil.isUserLoggedIn();
            initIcons(this);
            try {
                // A missing or unreadable homePageTopBarColor setting falls back to 0, which
                // selects the black icon and text variants.
                topBarColor = EventSettings.getInt("homePageTopBarColor", EventEdgeApplication.EVENT_ID);
            }catch (Exception e){
                topBarColor = 0;
            }
            findViews();
            setViews();
            loadBackground();
            invokeUniversalSearch();
            invokeSwitchEvent();
            setTopBarResourceColor();
            setHappeningView();
            if (sb != null) {
                // A redirect_policy extra opens a screen on top of the dashboard right away: 9
                // opens the message board, 28 opens a conversation when redirect_detail_id is
                // present or the chat list otherwise.
                if (sb.containsKey("redirect_policy")) {
                    int redirection = sb.getInt("redirect_policy");
                    sb.remove("redirect_policy");
                    if (redirection == 9) {
                        // -1 tells the next recount to hide the badge instead of showing the
                        // messages just opened.
                        unreadMessageCount = -1;
                        Intent intent = new Intent(this, MsgBoardListActivity.class);
                        intent.putExtra("arg_from_dashboard", true);
                        startActivity(intent);
                    } else if (redirection == 28) {
                        if (sb.containsKey("redirect_detail_id")) {
                            // A present but null detail id opens nothing.
                            if (sb.getString("redirect_detail_id") != null) {
                                unreadChatCount = -1;
                                Intent intent = new Intent(this, ChatConversationActivity.class);
                                intent.putExtra("attendeeId", sb.getString("redirect_detail_id"));
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(this, ChatActivity.class);
                            startActivity(intent);
                        }
                    }
                    sb.remove("redirect_policy");
                }
                // performClick runs syncClickListener, which setViews has already wired up.
                if (sb.containsKey(DashBoardActivity.KEY_SYNC_DASHBOARD) && sb.getBoolean(KEY_SYNC_DASHBOARD, false)) {
                    if (btnSyncUpdate != null) {
                        btnSyncUpdate.performClick();
                    }
                    sb.remove(DashBoardActivity.KEY_SYNC_DASHBOARD);
                }
            }
            // The middle layout takes the theme's bottom color.
            middleView.findViewById(R.id.layout).setBackgroundColor(ThemeUtil.getInstance().getBottomColor());
            // From Lollipop the layout extends under the translucent status bar, so the top bar is
            // padded by status_bar_height to keep its controls below it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.setStatusBarColor(ResourcesCompat.getColor(getResources(), R.color.black_translucent, null));
                findViewById(R.id.dashboardTopbar).setPadding(0, getResources().getDimensionPixelSize(R.dimen.status_bar_height), 0, 0);
            }
            // Beacon setup for feature 40: the receiver is created, a pending beacon major is
            // replayed, and the event's UUID and interval are read.
            if (CommonsDAO.hasFeature(40)) {
                beaconBroadcastReceiver = new BeaconBroadcastReceiver(this);
                handleBeaconIntent();
                Constants.ESTIMOTE_PROXIMITY_UUID = EventSettings.getString("beacon_proximity_id", EventEdgeApplication.EVENT_ID);
                // The region is rebuilt after the UUID is updated so ranging uses the event's UUID
                // rather than the one held at class load.
                ALL_ESTIMOTE_BEACONS_REGION = new Region("rid", Constants.ESTIMOTE_PROXIMITY_UUID, null, null);
                try {
                    int maxInterval = EventSettings.getInt("beacon_time_duration", EventEdgeApplication.EVENT_ID);
                    MAX_INTERVAL = TimeUnit.MINUTES.toMillis(maxInterval);
                } catch (Exception e) {
                    //.. ignore .. default value will be used
                }
            }


            // sync data when coming from splash, home menu or a new login
            if (sb != null && (sb.containsKey(ARG_FROM_SPLASH_SCREEN) || sb.containsKey(ARG_HOME_MENU) || sb.containsKey(ARG_NEW_LOGIN))) {

                // Only home menu entry asks the sync to fetch speakers.
                boolean hasToFetchSpeakers = sb.containsKey(ARG_HOME_MENU);

                EventEdgeApplication.threadPool.execute(
                        new SyncUpdates(this, this, hasToFetchSpeakers));
                // The beacon list is refreshed from the database only on these entries;
                // rangingListener ignores results while the list is null.
                if (CommonsDAO.hasFeature(40)) {
                    prepareMyBeaconList();
                }
            }
            // The interval comes from preferences with 900,000 ms (15 minutes) as default; the
            // first timed sync runs after one interval, not at once.
            long autoSyncInterval = SharedPreferenceUtil.getLong("sync_interval", 900000L);
            timer = new Timer();

            // The timer thread only starts a SyncUpdates task on the pool; results return on the
            // main thread through handler.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    AnalyticsUtil.logEvent("SyncNum");
                    FlurryAgent.logEvent("SyncNum");
                    SyncUpdates.UpdateListener listener = DashBoardActivity.this;
                    syncUpdatesTask = new SyncUpdates(DashBoardActivity.this, listener, false);
                    EventEdgeApplication.threadPool.execute(syncUpdatesTask);
                    DispatcherHelper.checkNow(DashBoardActivity.this);
                }
            }, autoSyncInterval, autoSyncInterval);

        } else {
            // logout
            finish();
            // The logout path shows nothing of the dashboard and hands over to the splash screen.
            startActivity(new Intent(this, SplashScreen2.class));
        }
    }

    private void setTopBarResourceColor() {
        // topBarColor 0 selects the black variants of the top bar icons and profile text, any
        // other value the white ones; each view is checked for null first.
        if(topBarColor == 0)
        {
            if(btnSyncUpdate!= null)
                btnSyncUpdate.setImageResource(R.drawable.syncbutton_black);
            if(btnUniversalSearch != null)
                btnUniversalSearch.setImageResource(R.drawable.searchicon_black);
            if(btnSwitchEvent!= null)
                btnSwitchEvent.setImageResource(R.drawable.ic_action_switch_black);
            if(txtProfile != null)
                txtProfile.setTextColor(Color.BLACK);
        }else{
            if(btnSyncUpdate!= null)
                btnSyncUpdate.setImageResource(R.drawable.syncbutton);
            if(btnUniversalSearch != null)
                btnUniversalSearch.setImageResource(R.drawable.searchicon);
            if(btnSwitchEvent!= null)
                btnSwitchEvent.setImageResource(R.drawable.ic_action_switch);
            if(txtProfile != null)
                txtProfile.setTextColor(Color.WHITE);
        }

    }

    /**
     * check for location and geo fence
     */
    private boolean checkForGeofenceAndGPS() {

        // Proceeds only with feature 41, at least one stored geofence and the permission already
        // granted; when assertLocationPermissionGeofence starts a request instead,
        // onRequestPermissionsResult comes back here after a grant.
        if (CommonsDAO.hasFeature(41) && GeoFenceDAO.getGeofenceCount() > 0 && assertLocationPermissionGeofence()) {
            // With the location service off, a non-cancelable dialog offers the location settings;
            // otherwise GeoFenceAddService is started when geofences exist.
            if (!NetworkUtil.isLocationServiceEnabled(this)) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder
                        .setMessage(R.string.error_gps_disabled)
                        .setCancelable(false)
                        .setPositiveButton(R.string.alert_enable_now, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
                alertDialogBuilder.setNegativeButton(R.string.alert_btn_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancelling stamps the quiet period that initPermissions checks
                                // before prompting again.
                                lastBlueToothNotify = System.currentTimeMillis();
                                dialog.cancel();
                            }
                        });
                permissionMsgAlertDialog = alertDialogBuilder.create();
                permissionMsgAlertDialog.show();
            } else {
                if (GeoFenceDAO.getGeofencesCnt() > 0)
                    startService(new Intent(this, GeoFenceAddService.class));
            }

        }
        return false;
    }

    /**
     * Check location, geo fence, beacon
     */
    private void checkLocationEnabled() {
        // Used when both features 40 and 41 are enabled: location off shows a settings dialog and
        // stops; location on starts the geofence service when geofences exist, then either prompts
        // for Bluetooth or connects to the beacon service.
        if (!NetworkUtil.isLocationServiceEnabled(this)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder
                    .setMessage(R.string.location_enable_required)
                    .setCancelable(false)
                    .setPositiveButton(R.string.alert_enable_now, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent callGPSSettingIntent = new Intent(
                                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(callGPSSettingIntent);
                        }
                    });
            alertDialogBuilder.setNegativeButton(R.string.alert_btn_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            lastBlueToothNotify = System.currentTimeMillis();
                            dialog.cancel();
                        }
                    });
            permissionMsgAlertDialog = alertDialogBuilder.create();
            permissionMsgAlertDialog.show();
            return;
        } else {
            if (GeoFenceDAO.getGeofencesCnt() > 0)
                startService(new Intent(this, GeoFenceAddService.class));

            if (!EventEdgeApplication.beaconManager.isBluetoothEnabled()) {
                // The Bluetooth prompt is skipped while another request is pending.
                if (showPermissionMsgDialog) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);


                    alertDialogBuilder.setTitle(R.string.pledge_turn_on_bluetooth_title)
                            .setMessage(R.string.pledge_turn_on_bluetooth)
                            .setPositiveButton(R.string.pledge_btn_bluetooth_enable,

                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The flag stays false while the system enable screen
                                            // is open; onActivityResult under REQUEST_ENABLE_BT
                                            // sets it back.
                                            showPermissionMsgDialog = false;
                                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                                        }
                                    }
                            );
                    alertDialogBuilder.setNegativeButton(R.string.alert_btn_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancelling both allows prompts again and starts the one-hour
                                    // quiet period.
                                    showPermissionMsgDialog = true;
                                    lastBlueToothNotify = System.currentTimeMillis();
                                    dialog.cancel();
                                }
                            });

                    permissionMsgAlertDialog = alertDialogBuilder.create();

                    permissionMsgAlertDialog.show();
                    // getButton returns the button only once the dialog has been shown, so the
                    // gray text is set after show.
                    permissionMsgAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
                }
            } else {
                connectToService();
            }
        }
    }

    private boolean assertLocationPermissionGeofence() {
        // Returns true only when ACCESS_COARSE_LOCATION is already granted. Otherwise it either
        // shows a rationale dialog, when the system asks for one and no prompt is pending, whose
        // OK starts the request, or requests directly; both paths return false, and the result
        // arrives under REQUEST_LOCATION_PERMISSION_GEOFENCE.
        boolean result = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (showPermissionMsgDialog) {
                    permissionMsgAlertDialog = new AlertDialog.Builder(this).setTitle(R.string.permission_required_title)
                            .setMessage(R.string.geofence_location_permission_required_rationale)
                            .setPositiveButton(R.string.alert_btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    showPermissionMsgDialog = false;
                                    ActivityCompat.requestPermissions(DashBoardActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                            REQUEST_LOCATION_PERMISSION_GEOFENCE);
                                }
                            }).setCancelable(false).create();
                    permissionMsgAlertDialog.show();
                }
            } else {
                showPermissionMsgDialog = false;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_LOCATION_PERMISSION_GEOFENCE);
            }
        } else {
            result = true;
        }
        return result;
    }

    private boolean assertLocationPermissionBeacon() {
        // Same steps as the geofence check, with the beacon rationale text and
        // REQUEST_LOCATION_PERMISSION_BEACON, so a grant resumes at initBeacon.
        boolean result = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (showPermissionMsgDialog) {
                    permissionMsgAlertDialog = new AlertDialog.Builder(this).setTitle(R.string.permission_required_title)
                            .setMessage(R.string.beacon_location_permission_required_rationale)
                            .setPositiveButton(R.string.alert_btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    showPermissionMsgDialog = false;
                                    ActivityCompat.requestPermissions(DashBoardActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                            REQUEST_LOCATION_PERMISSION_BEACON);
                                }
                            }).setCancelable(false).create();
                    permissionMsgAlertDialog.show();
                }
            } else {
                showPermissionMsgDialog = false;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_LOCATION_PERMISSION_BEACON);
            }
        } else {
            result = true;
        }

        return result;
    }

    private boolean assertLocationPermission() {
        // Same steps again for the combined case, with REQUEST_LOCATION_PERMISSION, so a grant
        // resumes at checkLocationEnabled.
        boolean result = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (showPermissionMsgDialog) {
                    permissionMsgAlertDialog = new AlertDialog.Builder(this).setTitle(R.string.permission_required_title)
                            .setMessage(R.string.location_permission_required_rationale)
                            .setPositiveButton(R.string.alert_btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    showPermissionMsgDialog = false;
                                    ActivityCompat.requestPermissions(DashBoardActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                            REQUEST_LOCATION_PERMISSION);
                                }
                            }).setCancelable(false).create();
                    permissionMsgAlertDialog.show();
                }
            } else {
                showPermissionMsgDialog = false;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_LOCATION_PERMISSION);
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * On a grant, the flag is reset and the flow for that request code resumes: the geofence
     * check, the beacon init, or the combined location check. On a denial, the one-hour quiet
     * period starts and the flag returns to true. The explaining dialog or toast appears unless
     * the request was cancelled (empty results). When the system no longer wants a rationale (the
     * user chose not to be asked again), the dialog explains how to grant it in settings.
     * Otherwise a short toast is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each case repeats the same grant and denial handling with its own texts and its own flow
        // to resume.
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION_GEOFENCE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPermissionMsgDialog = true;
                    if (CommonsDAO.hasFeature(41)) {
                        checkForGeofenceAndGPS();
                    }
                } else {
                    // permission denied
                    lastBlueToothNotify = System.currentTimeMillis();
                    showPermissionMsgDialog = true;
                    if (grantResults.length > 0) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            permissionMsgAlertDialog = new AlertDialog.Builder(this).setTitle(R.string.permission_denied_title)
                                    .setMessage(getString(R.string.geofence_location_permission_denied_message) + getString(R.string.permission_grant_howto_hint, getString(R.string.app_name)))
                                    .setPositiveButton(R.string.alert_btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    }).setCancelable(false).create();
                            permissionMsgAlertDialog.show();
                        } else {
                            Toast.makeText(this, R.string.geofence_location_permission_denied_simple_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }
            case REQUEST_LOCATION_PERMISSION_BEACON: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPermissionMsgDialog = true;
                    if (CommonsDAO.hasFeature(40))
                        initBeacon();
                } else {
                    // permission denied
                    lastBlueToothNotify = System.currentTimeMillis();
                    showPermissionMsgDialog = true;
                    if (grantResults.length > 0) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            permissionMsgAlertDialog = new AlertDialog.Builder(this).setTitle(R.string.permission_denied_title)
                                    .setMessage(getString(R.string.beacon_location_permission_denied_message) + getString(R.string.permission_grant_howto_hint, getString(R.string.app_name)))
                                    .setPositiveButton(R.string.alert_btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    }).setCancelable(false).create();
                            permissionMsgAlertDialog.show();
                        } else {
                            Toast.makeText(this, R.string.beacon_location_permission_denied_simple_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }
            case REQUEST_LOCATION_PERMISSION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPermissionMsgDialog = true;
                    checkLocationEnabled();
                } else {
                    // permission denied
                    lastBlueToothNotify = System.currentTimeMillis();
                    showPermissionMsgDialog = true;
                    if (grantResults.length > 0) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            permissionMsgAlertDialog = new AlertDialog.Builder(this).setTitle(R.string.permission_denied_title)
                                    .setMessage(getString(R.string.location_permission_denied_message) + getString(R.string.permission_grant_howto_hint, getString(R.string.app_name)))
                                    .setPositiveButton(R.string.alert_btn_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    }).setCancelable(false).create();
                            permissionMsgAlertDialog.show();
                        } else {
                            Toast.makeText(this, R.string.location_permission_denied_simple_msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }
        }
    }

    private void prepareMyBeaconList() {
        // Loads the beacon definitions keyed by major that rangingListener matches against.
        EventEdgeApplication.myBeaconList = BeaconDAO.getMyBeaconList();
    }

    /**
     * Check for force logout
     */
    private void checkForceLogout() {
        // Three sources are checked in turn: a force_logout date setting, unless the
        // no_force_logout preference is set; then the event's force_logout preference flag; then
        // whether the current profile was deleted. Only the first that applies can show a dialog.
        String forceLogoutDate = EventSettings.getString("force_logout",
                EventEdgeApplication.EVENT_ID);
        if (!TextUtils.isEmpty(forceLogoutDate) && !SharedPreferenceUtil.getBoolean("no_force_logout", false)) {
            String eventTime = ScheduleDAO.getEventCurrentTime();
            try {
                Date dateNow = DateUtil.getDBDate(eventTime);
                Date logoutDate = DateUtil.getDBDate(forceLogoutDate);
                // Both dates go through DateUtil.getDBDate; the dialog shows only once the event's
                // current time is after the logout date, and a ParseException just prints and
                // shows nothing.
                if (dateNow.after(logoutDate)) {
                    int resId = R.string.force_logout_message_reset_app;
                    showForceLogoutMessage(resId);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            if (EventPreferenceUtil.getBoolean("force_logout", eventId)) {
                int resId = R.string.force_logout_message_reset_app;
                showForceLogoutMessage(resId);
            } else {

                // A null PROFILE_ID skips the deleted profile check.
                if (EventEdgeApplication.PROFILE_ID != null && ProfileDAO.isMyProfileDeleted(EventEdgeApplication.PROFILE_ID)) {
                    int resId = R.string.force_logout_message_reset_profile;
                    showForceLogoutMessage(resId);
                }
            }
        }
    }

    private void showForceLogoutMessage(int resId) {
        // Nothing is shown in the background; onResume calls checkForceLogout again, so the dialog
        // appears once the dashboard is visible. The dialog cannot be cancelled, so its OK leads
        // to onPositiveButtonClicked.
        if (isDashboardInForeground) {
            SimpleDialogFragment
                    .createBuilder(this, getSupportFragmentManager())
                    .setTitle(EventDAO.getEventName(eventId)).
                    setMessage(resId).
                    setPositiveButtonText(R.string.alert_btn_ok)
                    .setRequestCode(REQUEST_FORCE_LOGOUT)
                    .setCancelable(false)
                    .show();
        }
    }


    private void setViews() {

        // Single event apps hide the switch event button.
        if (EventEdgeApplication.singleEvent) {
            findViewById(R.id.btnSwitchEvent).setVisibility(View.GONE);
        }
        btnSyncUpdate = (CustomImageButton) findViewById(R.id.btnSyncUpdate);
        progressBarSync = findViewById(R.id.progressBarSync);

        // Sync button and spinner are found here, so the manual sync in onCreate is pressed only
        // after this method has run.
        btnSyncUpdate.setOnClickListener(syncClickListener);
        pageControl.setFillColor(ThemeUtil.getInstance().getControllerColor());
        // initialize pager
        DashboardPagerAdapter dashboardAdapter = new DashboardPagerAdapter(this);
        dashboardPager.setAdapter(dashboardAdapter);
        pageControl.setViewPager(dashboardPager);

        pageControl.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int currentPage) {
                // The static pagePos keeps the page for the next reload restart.
                pagePos = currentPage;
                pageControl.setCurrentItem(currentPage);
                dashboardPager.setCurrentItem(currentPage, true);
                // Badges are reapplied on page change because the badge fields may point at tile
                // views just built for another page.
                if (chatBoardBadge != null) {
                    if (unreadChatCount <= 0) {
                        chatBoardBadge.setVisibility(View.GONE);
                    } else {
                        chatBoardBadge.setText(String.valueOf(unreadChatCount));
                    }
                }
                if (messageBoardBadge != null) {
                    if (unreadMessageCount <= 0) {
                        messageBoardBadge.setVisibility(View.GONE);
                    } else {
                        messageBoardBadge.setText(String.valueOf(unreadMessageCount));
                    }
                }
            }
        });
        pageControl.setCurrentItem(pagePos);
        // With a single page the indicator is made invisible, so it keeps its space in the layout.
        if (dashboardAdapter.getCount() == 1) {
            pageControl.setVisibility(View.INVISIBLE);
          }

        TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.weight = 1;
        // Restores the saved page after the adapter is attached.
        dashboardPager.setCurrentItem(pagePos);
        // The profile label and the notification count share one listener.
        txtProfile.setOnClickListener(profileClickListener);
        txtNotification.setOnClickListener(profileClickListener);
        setProfile();
    }

    private void setProfile() {

        // Needs txtProfile from findViews and isLoggedIn from onCreate; the profile status is
        // compared as the text "3".
        if (txtProfile != null) {
            String profileStatus = EventPreferenceUtil.getString("profile_status", eventId);
            Constants.EventLoginType eventLoginType = EventDAO.getEventLoginType(eventId);
            //.... hide profile if the event has no login or the profile status is 3
            if (eventLoginType == Constants.EventLoginType.NoLogin || String.valueOf(3).equals(profileStatus)) {
                txtProfile.setVisibility(View.GONE);
            } else {
                // Logged-in users see their nickname from ProfileDAO, everyone else the login
                // label.
                if (isLoggedIn)
                    txtProfile.setText(ProfileDAO.getNickName(EventEdgeApplication.PROFILE_ID));
                else
                    txtProfile.setText(getString(R.string.lable_login));

            }
        }
    }

    private View.OnClickListener profileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Logged-in users open their profile for a result; others go to LoginActivity under
            // REQUEST_LOGIN.
            if (isLoggedIn) {
                Intent i = new Intent(DashBoardActivity.this, MainProfileActivity.class);
                startActivityForResult(i, REQUEST_MY_PROFILE);
            } else {
                Intent intent = LoginActivity.getIntent(DashBoardActivity.this, EventEdgeApplication.appLoginType, Constants.TransitionFrom.Dashboard, eventId);
                startActivityForResult(intent, REQUEST_LOGIN);
            }


        }
    };

    private void findViews() {
        // Most views are looked up inside the middle layout.
        middleView = findViewById(R.id.layout);
        pageControl = (CirclePageIndicator) middleView.findViewById(R.id.pageControl);
        dashboardPager = (ViewPager) findViewById(R.id.dashboardpager);
        imgBackground = (ImageView) findViewById(R.id.img_background);
        txtProfile = (TextView) middleView.findViewById(R.id.txtProfile);
        int resId;
        TypedArray attribute = getTheme().obtainStyledAttributes(new int[]{R.attr.ic_social_person});
        resId = attribute.getResourceId(0, -1);
        attribute.recycle();

        // The profile icon variant follows topBarColor, so topBarColor must be read before this
        // method, and PressedEffectStateListDrawable gives the pressed tint in gray.
        if(topBarColor == 0)
            txtProfile.setCompoundDrawablesWithIntrinsicBounds(new PressedEffectStateListDrawable(ContextCompat.getDrawable(this,R.drawable.ic_social_person_black),
                Color.GRAY), null, null, null);
        else
            txtProfile.setCompoundDrawablesWithIntrinsicBounds(new PressedEffectStateListDrawable(ContextCompat.getDrawable(this,R.drawable.ic_social_person),
                Color.GRAY), null, null, null);

        txtNotification = (TextView) middleView.findViewById(R.id.txtNotification);
    }

    public void initIcons(Activity context) {


        // Each entry is resolved from a theme attribute, so the two dashboard themes produce
        // different icon sets; every TypedArray is recycled after its single read. An attribute
        // missing from the theme yields -1, for which getDrawable throws.
        moduleIcon = new SparseArray<>();

        int resid;
        Drawable drawable;
        TypedArray attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.agenda});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(1, drawable);
        attribute.recycle();
        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.speaker});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(4, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.city_guide});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(10, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.attendees});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(26, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.exhibitors});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(8, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.facebook});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(13, drawable);
        attribute.recycle();



        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.photos});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(15, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.flickrInstagrm});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(42, drawable);
        attribute.recycle();

        // Photos share one attribute across features 15, 16 and 32, messages across 9 and 33, and
        // about across 18 and 24.
        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.photos});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(16, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.materials});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(11, drawable);
        attribute.recycle();
        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.messages});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(9, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.messages});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(33, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.myschedule});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(2, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.rss});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(17, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.sponsors});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(3, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.surveys});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(12, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.twitter});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(14, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.venue});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(5, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.videos});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(6, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.gamification});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(25, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.about});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(18, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.about});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(24, drawable);
        attribute.recycle();

        // This later put for 26 replaces the attendees icon stored above under the same key.
        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.profile});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(26, drawable);
        attribute.recycle();


        // repeating icons

        drawable = ContextCompat.getDrawable(this, resid);
        // Features 22, 27 and 21 reuse resid, still holding the profile attribute's id; each call
        // to getDrawable gives a separate Drawable object.
        moduleIcon.put(22, drawable);


        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(27, drawable);


        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(21, drawable);


        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.chat});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(28, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.photos});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(32, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.leaderboard});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(34, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.team});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(31, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.social_stream});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(39, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.travel});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(38, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.pod});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(44, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.group_chat});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(46, drawable);
        attribute.recycle();


        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.live_poll});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(48, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.lead_capture});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(50, drawable);
        attribute.recycle();

        attribute = context.getTheme().obtainStyledAttributes(new int[]{R.attr.interactive_map});
        resid = attribute.getResourceId(0, -1);
        drawable = ContextCompat.getDrawable(this, resid);
        moduleIcon.put(49, drawable);
        attribute.recycle();


    }

    private void loadBackground() {
        // An empty name leaves the layout's own background. Without a cached bitmap the image is
        // requested from the server and the fallback color is applied as long as the container has
        // no bitmap yet; BGImageListener swaps the image in when it arrives.
        String bgImageName = ThemeUtil.getInstance().getDashboardBackgroundName();
        if (!TextUtils.isEmpty(bgImageName)) {
            if (ThemeUtil.getInstance().getDashboardDrawable() == null) {
                String url = UrlUtil.EE_BASE_URL + getString(R.string.homebgurl) + bgImageName;
                ImageLoader.ImageContainer container = EventEdgeApplication.mImageLoader.get(url, new BGImageListener(bgImageName), Bitmap.Config.ARGB_8888);
                if(container.getBitmap() == null) changeBackground();
            } else {
                changeBackground();
            }
        }
    }

    private void changeBackground() {
        // A bitmap cross-fades over the current image in 400 ms, or is set directly when there is
        // nothing to fade from; without a bitmap a flat color is used.
        try {
            Bitmap bitmap = ThemeUtil.getInstance().getDashboardDrawable();
            if (bitmap != null) {
                if (imgBackground.getDrawable() != null) {
                    TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                            imgBackground.getDrawable(),
                            new BitmapDrawable(getResources(), bitmap)
                    });
                    // Below API 17 the TransitionDrawable is attached through drawableCallback,
                    // whose invalidateDrawable sets it on the image view; later versions set it
                    // directly.
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        //noinspection deprecation
                    td.setCallback(drawableCallback);
                }else{
                        imgBackground.setImageDrawable(td);
                    }
                    td.startTransition(400);
                } else {
                    imgBackground.setImageBitmap(bitmap);
                }
            } else {
                // no background image available, use a color based on the theme
                int backColor = ThemeUtil.getInstance().getBottomColor();
                // The whole ARGB int is compared, so for opaque colors red weighs most: on theme 0
                // a bottom color of #333333 is raised to #787878, and on other themes #FFFFFF
                // becomes #646464.
                if (ThemeUtil.getInstance().getDashboardTheme() == 0) {
                    if (backColor < Color.parseColor("#787878")) {
                        backColor = Color.parseColor("#787878");

                    }
                } else {
                    if (backColor > Color.parseColor("#DCDCDC")) {
                        backColor = Color.parseColor("#646464");
                    }
                }
                ColorDrawable colorDrawable = new ColorDrawable(backColor);
                imgBackground.setImageDrawable(colorDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Used only below API 17: each invalidation sets the drawable again, and frame scheduling goes
     * through handler while it is not null.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            imgBackground.setImageDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            if (handler != null) {
                handler.postAtTime(what, when);
            }
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            if (handler != null)
                handler.removeCallbacks(what);
        }
    };

    private void setHappeningView() {
        // Looking the fragment up by tag first reuses the one the fragment manager already holds,
        // e.g. after the activity was recreated, instead of adding a second copy.
        BottomBarFragment fragment = (BottomBarFragment) getSupportFragmentManager().findFragmentByTag(BottomBarFragment.TAG);
        if (fragment == null) {
            fragment = new BottomBarFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.bottomLinearlayout, fragment, BottomBarFragment.TAG).commit();
        }
    }

    private class BGImageListener implements ImageLoader.ImageListener {

        /**
         * Stored so the scaled bitmap is cached in ThemeUtil under the same name that
         * loadBackground checks.
         */
        private final String bgImageName;

        BGImageListener(String bgImageName) {
            this.bgImageName = bgImageName;
        }

        /**
         * Errors are ignored, leaving the fallback color that loadBackground applied.
         */
        @Override
        public void onErrorResponse(VolleyError error) {

        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // Volley also reports an empty container before the download finishes; only a real
            // bitmap is scaled to the screen size with CROP, cached, and applied.
            if (response.getBitmap() != null) {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                Bitmap bitmap = ScalingUtilities.createScaledBitmap(response.getBitmap(), displaymetrics.widthPixels,
                        displaymetrics.heightPixels, ScalingUtilities.ScalingLogic.CROP);
                ThemeUtil.getInstance().setBackground(bitmap, bgImageName);
                changeBackground();
            }
        }
    }

    /**
     * when returning back from any task starts here
     */
    @Override
    protected void onResume() {
        // A pending reload is posted to handler2 so it runs after onResume returns; in that case
        // isDashboardInForeground stays false and the force logout check is left to the new
        // instance.
        super.onResume();
        if (reloadLater) {
            reloadLater = false;
            handler2.post(new Runnable() {

                public void run() {
                    reload();
                }
            });
        } else {
            isDashboardInForeground = true;
            checkForceLogout();
        }
        // Receivers registered here are unregistered in onPause, so they only fire while the
        // dashboard is resumed.
        if (beaconBroadcastReceiver != null)
            LocalBroadcastManager.getInstance(this).registerReceiver(beaconBroadcastReceiver, BeaconBroadcastReceiver.intentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(chatBroadcastReceiver,
                new IntentFilter("com.ralnevel.android.eventedge.SYNC_CHAT"));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateBroadcastReceiver,
                new IntentFilter("com.ralnevel.android.eventedge.SyncUpdates"));
        // Badge counts are refreshed on every resume.
        new StatusUpdateTask().execute();
        // Chat sync starts only with feature 28, a profile, chat enabled for some feature, and
        // chat conversations never synced yet, meaning their modified date is still
        // EMPTY_DATE_STR.
        if (CommonsDAO.hasFeature(28) && EventEdgeApplication.PROFILE_ID != null
                && CommonsDAO.isChatAvailableForAnyFeature()
                && CommonsDAO.getModified("chat_conversations").equals(Constants.EMPTY_DATE_STR)) {
            startService(new Intent(this, SyncChatService.class));
        }
        //.... reload the dashboard after a QR code unlock
        if(SharedPreferenceUtil.contains("unlockQRCode") && SharedPreferenceUtil.getBoolean("unlockQRCode",false)){
            // The QR unlock flag is removed and saved first so it is consumed once; then the icon
            // cache is dropped and the home page stamp updated before the reload rebuilds the
            // grid.
            SharedPreferenceUtil.remove("unlockQRCode");
            SharedPreferenceUtil.save();
            if(moduleIcon != null) {
                moduleIcon.clear();
                moduleIcon = null;
            }
            CommonsDAO.updateLastModified("event_home_page",eventId);
            reload();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();

        // Unregisters the same three receivers registered in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatBroadcastReceiver);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateBroadcastReceiver);
        if (beaconBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(beaconBroadcastReceiver);
        }
        // From here on, a reload requested by sync is deferred through reloadLater.
        isDashboardInForeground = false;
    }

    private BroadcastReceiver chatBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A chat sync broadcast triggers a badge recount.
            new StatusUpdateTask().execute();
        }
    };
    private BroadcastReceiver updateBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast onSyncDone sends after status 7 triggers a badge recount.
            new StatusUpdateTask().execute();
        }

    };

    /**
     * Set default icon
     *
     * @param moduleimg
     * @param moduleVO
     */
    private void setDefaultMenuIcons(ImageView moduleimg, ModuleVO moduleVO,int colorGray) {
        int resid;

        // Writes an empty string into the same keyed tag slot that instantiateItem fills with the
        // remote icon URL.
        moduleimg.setTag(R.id.moduleimg, "");
        // The cached theme icon is used only for an exact feature id; extra copies such as 4003
        // are not in moduleIcon and fall to the family lookup below, giving 4003 the speaker icon,
        // while any id outside the listed families gets the about icon.
        if (moduleIcon != null && moduleVO.getFk_feature_id() > 0 && moduleIcon.get(moduleVO.getFk_feature_id()) != null) {
            moduleimg.setImageDrawable(new PressedEffectStateListDrawable(moduleIcon.get(moduleVO.getFk_feature_id()), colorGray));
        } else {
            TypedArray attribute;
            if (moduleVO.getFk_feature_id() == 11 ||
                    checkExtraModule(moduleVO.getFk_feature_id(), 11)) {
                attribute = getTheme().obtainStyledAttributes(new int[]{R.attr.materials});
            } else if (moduleVO.getFk_feature_id() == 4 ||
                    checkExtraModule(moduleVO.getFk_feature_id(), 4)) {
                attribute = getTheme().obtainStyledAttributes(new int[]{R.attr.speaker});
            } else if (moduleVO.getFk_feature_id() == 3 ||
                    checkExtraModule(moduleVO.getFk_feature_id(), 3)) {
                attribute = getTheme().obtainStyledAttributes(new int[]{R.attr.sponsors});
            } else if (moduleVO.getFk_feature_id() == 6 ||
                    checkExtraModule(moduleVO.getFk_feature_id(), 6)) {
                attribute = getTheme().obtainStyledAttributes(new int[]{R.attr.videos});
            } else if (moduleVO.getFk_feature_id() == 8 ||
                    checkExtraModule(moduleVO.getFk_feature_id(), 8)) {
                attribute = getTheme().obtainStyledAttributes(new int[]{R.attr.exhibitors});
            } else if (moduleVO.getFk_feature_id() == 12 ||
                    checkExtraModule(moduleVO.getFk_feature_id(), 12)) {
                attribute = getTheme().obtainStyledAttributes(new int[]{R.attr.surveys});
            } else {
                attribute = getTheme().obtainStyledAttributes(new int[]{R.attr.about});
            }
            resid = attribute.getResourceId(0, -1);
            attribute.recycle();

            Drawable drawable = ContextCompat.getDrawable(this, resid);
            moduleimg.setImageDrawable(new PressedEffectStateListDrawable(drawable, colorGray));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the task root marks a real exit so onDestroy ends the analytics session; Back in
        // any other case falls through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (isTaskRoot()) {
                isExitingFromApp = true;
                finish();
                return super.onKeyDown(keyCode, event);
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    private void invokeUniversalSearch() {
        // The null check attaches the listeners only once per instance.
        if (btnUniversalSearch == null) {
            btnUniversalSearch = (CustomImageButton) findViewById(R.id.btnUniversalSearch);
            btnUniversalSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DashBoardActivity.this, UniversalSearchActivity.class);

                    startActivity(intent);
                }
            });
            // Debug builds add a long press that exports the database.
            if (EventEdgeApplication.isInDebug) {
                btnUniversalSearch.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        try {

                            writeToSD();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Returning false leaves the long click unconsumed.
                        return false;
                    }
                });
            }
        }
    }

    private void invokeSwitchEvent() {
        if (btnSwitchEvent == null) {
            // The event list is opened with from_dashboard so it knows where it was started from.
            btnSwitchEvent = (CustomImageButton) findViewById(R.id.btnSwitchEvent);
            btnSwitchEvent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DashBoardActivity.this, EventListActivity.class);
                    intent.putExtra("from_dashboard", true);
                    startActivity(intent);
                }
            });

        }
    }

    private void writeToSD() throws IOException {
        // Copies the app database file named by R.string.dbname to the root of external storage
        // under the same name, then opens a send chooser with that file. Nothing happens when the
        // storage is not writable, and an IOException during the copy propagates to the caller.
        File sd = Environment.getExternalStorageDirectory();

        if (sd.canWrite()) {
            String backupFileName = getString(R.string.dbname);
            File currentDB = getApplicationContext().getDatabasePath(
                    getString(R.string.dbname));
            File backupDB = new File(sd, backupFileName);

            if (currentDB.exists()) {
                FileChannel src = new FileInputStream(currentDB)
                        .getChannel();
                FileChannel dst = new FileOutputStream(backupDB)
                        .getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
            }
            File d = Environment.getExternalStorageDirectory();
            File fileDir = new File(d, backupFileName);
            if (fileDir.exists()) {
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("text/plain"); // Set type at first
                email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileDir));
                startActivity(Intent.createChooser(email, "Email: Text File"));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        // The only menu item this activity adds is the debug database export.
        if (EventEdgeApplication.isInDebug)
            pMenu.add("Email Database");
        return super.onCreateOptionsMenu(pMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        // Every menu selection runs the export.
        try {
            writeToSD();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(pItem);
    }

    @Override
    protected void onActivityResult(int requstCode, int responseCode, Intent data) {
        super.onActivityResult(requstCode, responseCode, data);
        switch (requstCode) {
            case REQUEST_LOGIN:
                // A successful login restarts the dashboard with ARG_NEW_LOGIN, which starts a
                // sync, and ARG_FLAG_RELOAD for the silent transition.
                if (responseCode == RESULT_OK) {
                    Intent intent = new Intent(this, DashBoardActivity.class);
                    intent.putExtra(ARG_NEW_LOGIN, true);
                    intent.putExtra(ARG_FLAG_RELOAD, true);
                    startActivity(intent);
                    finish();
                }
                break;
            case REQUEST_MY_PROFILE:
                setProfile();
            case REQUEST_CHAT_DETAIL:
                if (responseCode == RESULT_OK) {
                    if (chatBoardBadge != null)
                        chatBoardBadge.setVisibility(View.GONE);
                }
                break;
            case REQUEST_QR_SEND_DETAIL:
                // An invalid code shows an error toast and breaks out before the completion toast;
                // a valid code opens the note dialog and then shows "Scanning complete", as does
                // an exception while checking.
                if (responseCode == RESULT_OK && data != null) {
                    String resultQR = data.getStringExtra("extra_scanned_code");
                    try {
                        if (!ProfileDAO.isValidQRCode(resultQR)) {
                            Toast.makeText(getApplicationContext(), R.string.err_msg_qr_not_valid, Toast.LENGTH_SHORT).show();
                            break;
                        } else {
                            showQrCodeNoteDialog(resultQR);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getApplicationContext(), "Scanning complete", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_ENABLE_BT:
                if (responseCode == RESULT_OK) {
                    // Either result lets prompts appear again. A refusal also starts the one-hour
                    // quiet period.
                    showPermissionMsgDialog = true;
                } else {
                    showPermissionMsgDialog = true;
                    lastBlueToothNotify = System.currentTimeMillis();
                }
                break;
        }
    }

    private void showQrCodeNoteDialog(String resultQR) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(DashBoardActivity.this);
        // The dialog title is the name of the module with feature id 50.
        alertDialog.setTitle(CommonsDAO.getModuleNameByFeature(50));

        View v = LayoutInflater.from(DashBoardActivity.this).inflate(R.layout.dialog_qr_code_note, null);
        final String scannedCode = resultQR;
        final EditText editText = (EditText) v.findViewById(R.id.editText);
        final TextView txtCount = (TextView) v.findViewById(R.id.textCount);
        final TextView textName = (TextView) v.findViewById(R.id.textName);

        // show the name of the profile behind the scanned code
        final String id = String.valueOf(ProfileDAO.getProflieInfoFORCode(resultQR));
        // The name of the profile behind the scanned code is shown only when the lookup finds one.
        if (!TextUtils.isEmpty(ProfileDAO.getName(id))) {
            textName.setText(ProfileDAO.getName(id));
        }


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                editText.setError(null);
                // The counter shows the current length against 500, e.g. a 12-character note shows
                // "12/500".
                txtCount.setText(editText.getText().toString().length() + "/500");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both buttons are created without listeners and wired in onShow, so Post with an empty
        // note can show an error while the dialog stays open.
        alertDialog.setPositiveButton(R.string.alert_btn_post, null);
        alertDialog.setNegativeButton(R.string.alert_btn_cancel, null);
        alertDialog.setView(v);
        final AlertDialog dialog = alertDialog.create();
        final String newid = id;
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        try {
                            if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                                editText.setError(getString(R.string.hint_enter_note));
                            } else {
                                // The trimmed note is sent with the current profile id and the
                                // scanned code, the scan is recorded locally, and only then is the
                                // dialog dismissed; a JSONRPCException leaves the dialog open with
                                // no toast.
                                AccountsAPI.setQRInfo(DashBoardActivity.this, EventEdgeApplication.PROFILE_ID, scannedCode, editText.getText().toString().trim());

                                ProfileDAO.saveMyQRHistoryQuick(newid);
                                Toast.makeText(getApplicationContext(), R.string.lbl_sent_successfully, Toast.LENGTH_SHORT).show();

                                dialog.dismiss();
                            }

                        } catch (JSONRPCException e) {
                            e.printStackTrace();
                        }

                    }
                });

                Button b_cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                b_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
        // Clearing these flags lets the dialog's EditText take focus and bring up the keyboard,
        // which SOFT_INPUT_STATE_VISIBLE then shows on open.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();


    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // The Bluetooth request code reopens the system enable screen; any other code up to 10000,
        // which includes REQUEST_FORCE_LOGOUT, logs the user out.
        if (requestCode == REQUEST_ENABLE_BT) {

            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

        } else if (requestCode <= 10000) {
            Constants.EventLoginType eventLoginType = EventDAO.getEventLoginType(EventEdgeApplication.EVENT_ID);
            CommonsDAO.logout(this, eventId, eventLoginType);
            // no_force_logout makes checkForceLogout skip the force_logout date afterwards, so the
            // same date does not log the user out again.
            SharedPreferenceUtil.putValue("no_force_logout", true);
            SharedPreferenceUtil.save();
            Intent i = new Intent(this, DashBoardActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // For pre-login apps or events that require login, resetting event_master to "-1" and
            // adding KEY_LOGOUT sends the new instance to the splash screen instead of building
            // the dashboard.
            if (EventEdgeApplication.appLoginType == Constants.AppLoginType.Pre || eventLoginType == Constants.EventLoginType.LoginRequired) {
                CommonsDAO.resetLastModified("event_master", "-1");
                i.putExtra(KEY_LOGOUT, true);
            }
            startActivity(i);
        }

    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        // Declining the Bluetooth request starts the one-hour quiet period.
        if (requestCode == REQUEST_ENABLE_BT)
            lastBlueToothNotify = System.currentTimeMillis();
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }

    private class StatusUpdateTask extends AsyncTask<Void, Void, Void> {

        /**
         * Counts are computed in doInBackground and applied to the badges in onPostExecute on the
         * main thread; these fields carry them from one to the other.
         */
        int msgUpdate;
        int chatUpdate;
        int profileUpdate;

        @Override
        protected Void doInBackground(Void... params) {
            msgUpdate = MsgBoardDAO.getUnreadCount(EventEdgeApplication.EVENT_ID);
            chatUpdate = ChatDAO.getUnreadCount();
            // When messages are unread and message board messages are shown in chat, the chat
            // count grows by exactly one, not by the message count: 3 unread chats and 5 unread
            // messages give a chat badge of 4.
            if (msgUpdate > 0) {

                if (CommonsDAO.hasFeatureOrExtra(9) &&
                        SocialSettings.getBoolean("show_msg_in_chat", EventEdgeApplication.EVENT_ID))
                    chatUpdate++;

            }
            profileUpdate = NotificationDAO.getNotificationCount();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            updateChatStatus(chatUpdate);
            updateMessageStatus(msgUpdate);
            updateProfileStatus(profileUpdate);
        }

        private void updateProfileStatus(int profileUpdate) {
            // The scale animation runs only when the shown number changes, so repeated recounts
            // with the same value do not pulse the badge.
            if (profileUpdate > 0) {
                txtNotification.setVisibility(View.VISIBLE);

                String oldCount = txtNotification.getText().toString();
                txtNotification.setText(String.format(Locale.getDefault(), "%d", profileUpdate));
                if (!oldCount.equals(String.valueOf(profileUpdate))) {
                    Animation animation = AnimationUtils.loadAnimation(DashBoardActivity.this, R.anim.scale_up);
                    animation.setDuration(350);
                    txtNotification.startAnimation(animation);
                }
            } else {
                txtNotification.setVisibility(View.GONE);
            }
        }

        private void updateMessageStatus(int result) {
            if (messageBoardBadge != null) {
                // -1 is consumed once: the badge is hidden and the count becomes 0. Otherwise
                // counts above 99 are capped, so 150 shows "99", and the badge animates only when
                // its text changes.
                if (unreadMessageCount == -1) {
                    unreadMessageCount = 0;
                    messageBoardBadge.setVisibility(View.GONE);
                } else {
                    if (result > 99) {
                        result = 99;
                    }
                    unreadMessageCount = result;
                    if (unreadMessageCount > 0) {
                        messageBoardBadge.setVisibility(View.VISIBLE);
                        if (!messageBoardBadge.getText().equals(String.valueOf(unreadMessageCount))) {
                            messageBoardBadge.setText(String.format(Locale.getDefault(), "%d", result));
                            Animation animation = AnimationUtils.loadAnimation(DashBoardActivity.this, R.anim.scale_up);
                            animation.setDuration(350);
                            messageBoardBadge.startAnimation(animation);
                        }
                    } else {
                        messageBoardBadge.setVisibility(View.GONE);
                    }
                }
            } else {
                // Without a badge view only the count is stored, so instantiateItem can show it
                // when the tile is built.
                if (unreadMessageCount == -1) {
                    unreadMessageCount = 0;
                } else {
                    unreadMessageCount = result;
                }
            }
        }

        private void updateChatStatus(int result) {
            // Same rules as the message badge, applied to the chat count.
            if (chatBoardBadge != null) {
                if (unreadChatCount == -1) {
                    unreadChatCount = 0;
                    chatBoardBadge.setVisibility(View.GONE);
                } else {
                    if (result > 99) {
                        result = 99;
                    }
                    unreadChatCount = result;
                    if (unreadChatCount > 0) {
                        chatBoardBadge.setVisibility(View.VISIBLE);
                        if (!chatBoardBadge.getText().equals(String.valueOf(unreadChatCount))) {
                            chatBoardBadge.setText(String.format(Locale.getDefault(), "%d", result));
                            Animation animation = AnimationUtils.loadAnimation(DashBoardActivity.this, R.anim.scale_up);
                            animation.setDuration(350);
                            chatBoardBadge.startAnimation(animation);
                        }
                    } else {
                        chatBoardBadge.setVisibility(View.GONE);
                    }
                }
            } else {
                if (unreadChatCount == -1) {
                    unreadChatCount = 0;
                } else {
                    unreadChatCount = result;
                }
            }
        }

    }

    private class DashboardPagerAdapter extends PagerAdapter implements IconPagerAdapter {
        private final Context mContext;
        /**
         * The tile list is read once, when the adapter is created; a sync that changes it takes
         * effect through a reload, which creates a new adapter.
         */
        private ArrayList<ModuleVO> iconList = DashBoardDAO.getDashboardIcons();
        private StringBuffer imageUrl;
        int colorGray;
            DashboardPagerAdapter(Context context) {
            if (iconList != null) {
                totalIconCount = iconList.size();
                // Integer division gives whole pages of nine: 9 tiles give 1 page, 10 give 2 and
                // 19 give 3; an empty list still gives (0 - 1) / 9 + 1 = 1 page, while a null list
                // leaves pageCount unchanged.
                pageCount = (totalIconCount - 1) / 9 + 1;
            }
            // Base URL plus the module icon path; each tile appends its own icon file name to a
            // copy.
            imageUrl = new StringBuffer(UrlUtil.EE_BASE_URL);
            imageUrl.append(getString(R.string.module_icon_url));

                // Pressed-state tint passed to every tile's PressedEffectStateListDrawable.
                colorGray = ContextCompat.getColor(context, R.color.dashboard_icon_down_color);
                mContext = context;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        // Returns true if a particular object returned from instantiateItem(View, int) is associated with a particular page view.
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View dashgrid = inflater.inflate(R.layout.dashgrid, collection, false);
            TableRow[] tableRow = new TableRow[3];
            tableRow[0] = (TableRow) dashgrid.findViewById(R.id.tableRow1);
            tableRow[1] = (TableRow) dashgrid.findViewById(R.id.tableRow2);
            tableRow[2] = (TableRow) dashgrid.findViewById(R.id.tableRow3);

            // Fills three rows of three tiles; the slot index is position * 9 + j * 3 + k - 1, so
            // page 1, row 2, column 3 gives 9 + 6 + 3 - 1 = 17, the eighteenth tile.
            for (int j = 0; j <= 2; j++) {

                for (int k = 1; k < 4; k++) {
                    int index = position * 9 + j * 3 + k;
                    // index starts from 0
                    index--;
                    // Overwritten on each pass, so the page ends up tagged with its last slot
                    // index, e.g. 8 for page 0.
                    dashgrid.setTag(index);
                    TableRow.LayoutParams params = new TableRow.LayoutParams();
                    params.weight = 1;
                    // Items are inflated without a parent and given weight 1 so the three tiles
                    // share the row width equally.
                    View view = inflater.inflate(R.layout.dashboardgriditem, null);
                    view.setLayoutParams(params);
                    final ImageView moduleimg = (ImageView) view.findViewById(R.id.moduleimg);
                    TextView modulenametxt = (TextView) view.findViewById(R.id.modulenametxt);
                    final ViewGroup dashgridLayout = (ViewGroup) view.findViewById(R.id.dashgridLayout);
                    if (index < totalIconCount) {
                        final ModuleVO moduleVO = iconList.get(index);
                        strFeatureID = "" + moduleVO.getFk_feature_id();
                        view.setTag(strFeatureID);

                        StringBuilder img = new StringBuilder(imageUrl.toString());
                        img.append(moduleVO.getIcon());
                        if (!TextUtils.isEmpty(moduleVO.getIcon())) {
                            // Volley calls onResponse at once, with an empty container on a cache
                            // miss, and again when the bitmap arrives, replacing the tile image
                            // each time; a failed download falls back to the theme icon.
                            EventEdgeApplication.mImageLoader.get(img.toString(), new ImageLoader.ImageListener() {


                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    setDefaultMenuIcons(moduleimg, moduleVO,colorGray);
                                }

                                @Override
                                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                                    Drawable d = new BitmapDrawable(getApplicationContext().getResources(), imageContainer.getBitmap());
                                    moduleimg.setImageDrawable(new PressedEffectStateListDrawable(d, colorGray));
                                }
                            }, 0, 0, Bitmap.Config.ARGB_8888);
                            // The remote icon URL is kept in the keyed tag slot that
                            // setDefaultMenuIcons sets to an empty string.
                            moduleimg.setTag(R.id.moduleimg, img.toString());
                        } else {
                            setDefaultMenuIcons(moduleimg, moduleVO,colorGray);
                        }

                        // keep the message and chat badges and show their current counts
                        if (moduleVO.getFk_feature_id() == 9) {
                            messageBoardBadge = (TextView) view.findViewById(R.id.textUpdateCountBadge);
                            if (unreadMessageCount == -1) {
                                messageBoardBadge.setVisibility(View.GONE);
                            } else if (unreadMessageCount > 0) {
                                messageBoardBadge.setText(String.valueOf(unreadMessageCount));
                                messageBoardBadge.setVisibility(View.VISIBLE);
                            }
                        } else if (moduleVO.getFk_feature_id() == 28) {
                            chatBoardBadge = (TextView) view.findViewById(R.id.textUpdateCountBadge);
                            if (unreadChatCount == -1) {
                                chatBoardBadge.setVisibility(View.GONE);
                            } else if (unreadChatCount > 0) {
                                chatBoardBadge.setText(String.valueOf(unreadChatCount));
                                chatBoardBadge.setVisibility(View.VISIBLE);
                            }
                        }
                        String menuName;
                        // A non-empty listing title wins over the menu name, and the shown label
                        // is uppercased with the default locale.
                        if (moduleVO.getListing_menu_title() != null && moduleVO.getListing_menu_title().length() > 0) {
                            menuName = moduleVO.getListing_menu_title();
                        } else {
                            menuName = moduleVO.getMenu_name();
                        }
                        modulenametxt.setText(menuName.toUpperCase());
                    } else {
                        // Slots beyond the tile list stay invisible so the last page keeps its
                        // grid shape.
                        moduleimg.setImageBitmap(null);
                        modulenametxt.setText("");
                        view.setVisibility(View.INVISIBLE);
                    }
                    // Placeholders receive whatever id strFeatureID still holds from the previous
                    // real tile.
                    moduleimg.setTag(strFeatureID);
                    //to make whole place clickable  ....
                    dashgridLayout.setOnClickListener(clickListener);
                    tableRow[j].addView(view);
                }
            }
            collection.addView(dashgrid, 0);
            return dashgrid;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // Removes the page view that instantiateItem returned for this position.
            collection.removeView((View) view);
        }

        @Override
        public void finishUpdate(ViewGroup arg0) {

        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so after recreation the pager rebuilds its pages from the adapter
            // and pagePos.
            return null;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public void startUpdate(ViewGroup arg0) {

        }


        /**
         * Needed by IconPagerAdapter; every page reports 0, so no page has an icon.
         */
        public int getIconResId(int index) {
            return 0;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Dismisses the last prompt so it does not stay attached after the activity leaves the
        // screen.
        if (permissionMsgAlertDialog != null)
            permissionMsgAlertDialog.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The permission and Bluetooth flow runs each time the dashboard becomes visible.
        initPermissions();

    }

    private void initPermissions() {
        // With both features the combined flow runs. Inside the quiet period, a denial at t
        // keeping prompts off until t + 3,600,000 ms, the service is connected silently only if
        // permission, location and Bluetooth are all already available. With feature 41 alone the
        // geofence check runs on every start; with feature 40 alone the same quiet period rule
        // applies to beacons.
        if (CommonsDAO.hasFeature(41) && CommonsDAO.hasFeature(40)) {
            if (System.currentTimeMillis() - lastBlueToothNotify >= BT_CHECK_DELAY) {
                if (assertLocationPermission()) // this will start beacon logic automatically
                    checkLocationEnabled();
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && NetworkUtil.isLocationServiceEnabled(this) && EventEdgeApplication.beaconManager.isBluetoothEnabled())
                    connectToService();
            }
        } else {
            if (CommonsDAO.hasFeature(41)) {
                checkForGeofenceAndGPS();
            }
            if (CommonsDAO.hasFeature(40)) {
                if (System.currentTimeMillis() - lastBlueToothNotify >= BT_CHECK_DELAY) {
                    // Beacon prompts are only attempted on devices that have Bluetooth at all.
                    if (EventEdgeApplication.beaconManager.hasBluetooth() && assertLocationPermissionBeacon())
                        initBeacon();
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && NetworkUtil.isLocationServiceEnabled(this) && EventEdgeApplication.beaconManager.isBluetoothEnabled())
                        connectToService();
                }
            }

        }
    }

    private void initBeacon() {
        // Beacon-only version of checkLocationEnabled: location off shows a settings dialog,
        // Bluetooth off shows an enable prompt unless one is pending, and otherwise the beacon
        // service is connected.
        if (!NetworkUtil.isLocationServiceEnabled(this)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder
                    .setMessage(R.string.beacon_location_enable_required)
                    .setCancelable(false)
                    .setPositiveButton(R.string.alert_enable_now, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent callGPSSettingIntent = new Intent(
                                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(callGPSSettingIntent);
                        }
                    });
            alertDialogBuilder.setNegativeButton(R.string.alert_btn_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            lastBlueToothNotify = System.currentTimeMillis();
                            dialog.cancel();
                        }
                    });
            permissionMsgAlertDialog = alertDialogBuilder.create();
            permissionMsgAlertDialog.show();
            return;
        } else {
            if (!EventEdgeApplication.beaconManager.isBluetoothEnabled()) {
                if (showPermissionMsgDialog) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);


                    alertDialogBuilder.setTitle(R.string.pledge_turn_on_bluetooth_title)
                            .setMessage(R.string.pledge_turn_on_bluetooth)
                            .setPositiveButton(R.string.pledge_btn_bluetooth_enable,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showPermissionMsgDialog = false;
                                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                                        }
                                    }
                            );
                    alertDialogBuilder.setNegativeButton(R.string.alert_btn_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    lastBlueToothNotify = System.currentTimeMillis();
                                    dialog.cancel();
                                }
                            });

                    permissionMsgAlertDialog = alertDialogBuilder.create();

                    permissionMsgAlertDialog.show();
                    permissionMsgAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
                }
            } else {
                connectToService();
            }
        }
    }
    private void connectToService() {
        // The app-wide beaconConnected flag limits the connect call to once per process; when the
        // service is ready, the listener is set before ranging and monitoring start on the same
        // region, so the first results are not lost.
        if (!EventEdgeApplication.beaconConnected) {

            EventEdgeApplication.beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
                @Override
                public void onServiceReady() {
                    EventEdgeApplication.beaconConnected = true;
                    try {
                        EventEdgeApplication.beaconManager.setRangingListener(rangingListener);
                        EventEdgeApplication.beaconManager.startRanging(ALL_ESTIMOTE_BEACONS_REGION);
                        EventEdgeApplication.beaconManager.startMonitoring(ALL_ESTIMOTE_BEACONS_REGION);
                    } catch (RemoteException e) {
                        CommonUtil.showToast(DashBoardActivity.this, getString(R.string.beacon_range));
                        Log.e("", "Cannot start ranging");
                    }
                }
            });

        }
    }

    public void handleBeaconIntent() {

        // A major stored under extra_beacon_major is consumed once: it is removed and saved before
        // the replay, so a later onCreate does not send it again.
        if (SharedPreferenceUtil.contains("extra_beacon_major")) {
            final int major = SharedPreferenceUtil.getInt("extra_beacon_major", 0);
            SharedPreferenceUtil.remove("extra_beacon_major");
            SharedPreferenceUtil.save();

            // Posting defers the broadcast until the current lifecycle callback has returned,
            // giving onResume the chance to register beaconBroadcastReceiver first.
            handler2.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("com.ralnevel.android.eventedge.BEACON");
                    intent.putExtra("extra_beacon_major", major);
                    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(DashBoardActivity.this);
                    manager.sendBroadcast(intent);
                }
            });
        }

    }
}
