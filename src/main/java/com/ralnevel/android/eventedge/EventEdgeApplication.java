/*
 * Process-wide startup and a holder of static state that activities read: the current event's ids,
 * file paths, the request queue, the image loader, the beacon manager and the thread pool.
 * onCreate first sets up preferences and the database, then restores the saved current event,
 * because setCurrentEvent and EventDAO.isEventExist read that storage. Settings and keys load on a
 * separate thread while onCreate carries on. The nested handler turns opened push notifications
 * into SplashScreen2 launches tagged with an event id, a redirect policy and, for conversations,
 * an optional sender id.
 */
package com.ralnevel.android.eventedge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Environment;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.volley.RequestQueue;
import com.android.volley.cache.DiskLruBasedCache;
import com.android.volley.cache.SimpleImageLoader;
import com.android.volley.toolbox.Volley;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.utils.L;
import com.flurry.android.FlurryAgent;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.ralnevel.android.eventedge.beacon.MyBeacon;
import com.ralnevel.android.eventedge.events.EventDAO;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.publicis_media2018.SplashScreen2;
import com.ralnevel.android.eventedge.twitter.TwitterAuthActivity;
import com.ralnevel.android.eventedge.util.AppUtil;
import com.ralnevel.android.eventedge.util.CommonsDAO;
import com.ralnevel.android.eventedge.util.Constants;
import com.ralnevel.android.eventedge.util.EventPreferenceUtil;
import com.ralnevel.android.eventedge.util.FontManager;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.http.AES256Cipher;
import com.ralnevel.android.http.RSAEncryption;
import com.ralnevel.android.remotebitmap.RemoteBitmapHandler;
import com.ralnevel.android.storage.DatabaseConfig;
import com.ralnevel.android.storage.DatabaseUtil;
import com.ralnevel.android.storage.SharedPreferenceUtil;
import com.ralnevel.android.storage.UserPreferenceUtil;
import com.ralnevel.android.threadpool.ThreadPool;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventEdgeApplication extends MultiDexApplication {


    /**
     * Keys looked up in a push notification's additional data.
     */
    public static final String PUSH_EXTRA_CONVERSATION = "conversation";
    public static final String PUSH_EXTRA_EVENT_MESSAGE = "event_message";
    public static final String PUSH_EXTRA_STACKED_NOTIFICATION = "stacked_notifications";
    /**
     * Intent extra keys read by SplashScreen2 to choose where to go after launch.
     */
    public static final String REDIRECT_POLICY = "redirect_policy";
    public static final String REDIRECT_DETAIL_ID = "redirect_detail_id";

    /**
     * Set in onCreate to "V " followed by the package versionName; stays null if the package
     * lookup fails.
     */
    public static String versionName;

    public static BeaconManager beaconManager;
    /**
     * Starts false and is not changed in this class.
     */
    public static boolean beaconConnected = false;
    public static SparseArray<MyBeacon> myBeaconList;

    /**
     * This id, DEVICE_KEY and PROFILE_ID belong to the current event: setCurrentEvent loads them
     * from that event's preferences, or clears all of them when the event is cleared.
     */
    public static String APP_DEVICE_ID = null;

    public static String DEVICE_KEY;


    public static String PROFILE_ID;
    public static Location currentLocation;
    public static boolean isInForeground;
    public static String PACKAGE_NAME;
    public static Constants.AppLoginType appLoginType = null;
    /**
     * Assigned in onCreate, where it ends up as the loader built with the disk and memory cache
     * settings.
     */
    public static SimpleImageLoader mImageLoader;
    /**
     * Subdirectory name for the image loader's disk cache.
     */
    private static final String IMAGE_CACHE_DIR = "thumbs";

    public static RemoteBitmapHandler imageHandler;


    public static boolean singleEvent = false;

    public static final String ARG_FROM_DASHBOARD = "arg_from_dashboard";


    /**
     * Passed to the beacon SDK's debug logging in onCreate, so it has to be set before onCreate
     * runs to take effect.
     */
    public static boolean isInDebug = false;

    public static RequestQueue requestQueue;

    /**
     * Preferences are initialized before the database so that later reads in onCreate find both
     * ready. The DatabaseConfig callbacks are empty, so nothing here creates or migrates tables.
     */
    public static void initDB(Context context) {

        SharedPreferenceUtil.init(context);
        UserPreferenceUtil.init(context);


        DatabaseUtil.init(context, context.getString(R.string.dbname),
                context.getResources().getInteger(R.integer.dbversion),
                new DatabaseConfig() {

                    @Override
                    public void onUpgrade(SQLiteDatabase dbInstance,
                                          int oldVersion, int latestVersion) throws Exception {

                    }

                    @Override
                    public void onCreate(SQLiteDatabase dbInstance) throws Exception {

                    }
                });
    }

    /**
     * Runs one SQL statement, logging any failure instead of passing it on.
     */
    private static void executeQuery(SQLiteDatabase dbInstance, String s) {
        try {

            dbInstance.execSQL(s);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts OneSignal push; notifications that arrive while the app is in focus still show as
     * system notifications, and taps go to AppNotificationOpenedHandler.
     */
    public static void registerToParseService(final Context context) {

        OneSignal.startInit(context)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new AppNotificationOpenedHandler(context))
                .init();

    }

    /**
     * A null id removes the saved current event and clears EVENT_ID and the three per-event ids.
     * Any other id is saved, and each id is read from that event's own preferences, so switching
     * events swaps all four together. save() follows each change so the choice outlives the
     * process.
     */
    public static void setCurrentEvent(String eventId) {

        if (eventId == null) {
            SharedPreferenceUtil.remove("current_event_id");
            SharedPreferenceUtil.save();

            APP_DEVICE_ID = null;
            EVENT_ID = null;
            DEVICE_KEY = null;
            PROFILE_ID = null;

        } else {

            SharedPreferenceUtil.putValue("current_event_id", eventId);
            SharedPreferenceUtil.save();

            APP_DEVICE_ID = EventPreferenceUtil.getPreference(
                    "app_device_id", eventId);

            EVENT_ID = eventId;
            DEVICE_KEY = EventPreferenceUtil.getPreference("device_key",
                    eventId);
            PROFILE_ID = EventPreferenceUtil.getPreference(
                    "profileid", eventId);
        }
    }

    public static boolean encrptd = false;
    public static String EVENT_ID = null;

    /**
     * These three paths are filled once in onCreate, only while still null.
     */
    public static String tmpFileUrl;
    public static String downloadFileUrl;
    public static String rootDir;

    /**
     * Built in onCreate with two threads.
     */
    public static ThreadPool threadPool = null;

    /**
     * Order matters: storage must exist before the current event is restored, CONFIG_URL must be
     * set before UrlUtil.loadURLs, and the paths are built before anything uses them.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installs a VM policy with no detections, so no VM-level StrictMode checks are active.
        StrictMode.setVmPolicy(builder.build());

        registerActivityLifecycleCallbacks(new AppBasicCallbacks());

        initDB(this);

        // Key setup failures are only logged and startup goes on.
        try {
            AES256Cipher.initKey();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            RSAEncryption.initKey();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        UrlUtil.CONFIG_URL = getString(R.string.config_url);

        registerToParseService(this);

        PACKAGE_NAME = getPackageName();

        threadPool = ThreadPool.getNewIntance(2);
        imageHandler = new RemoteBitmapHandler();

        FlurryAgent.setReportLocation(true);
        FlurryAgent.setLogEnabled(false);


        UrlUtil.loadURLs(this);

        String currentEventId = SharedPreferenceUtil.getString("current_event_id", null);

        // The saved event is restored only if its id is non-empty and the event still exists in
        // the database; otherwise the per-event statics stay null.
        if (!TextUtils.isEmpty(currentEventId) && EventDAO.isEventExist(currentEventId)) {

            setCurrentEvent(currentEventId);

            AppUtil.setUpResource(this);
        }

        // Runs alongside the rest of onCreate, so code that runs right after startup cannot rely
        // on these settings and keys being loaded yet.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppUtil.initSettings();
                CommonsDAO.loadKeys(getApplicationContext());
            }
        }).start();

        if (rootDir == null) {

            // Example: an external storage path plus the application_name string gives
            // "<storage>/<name>/".
            rootDir = Environment.getExternalStorageDirectory().getPath() + "/"
                    + getString(R.string.application_name) + "/";

        }

        if (tmpFileUrl == null) {
            // Same base with a hidden ".tmp" directory, created here if it is missing.
            tmpFileUrl = Environment.getExternalStorageDirectory()
                    + File.separator + getString(R.string.application_name)
                    + File.separator + ".tmp" + File.separator;

            File d = new File(tmpFileUrl);
            if (!d.exists()) {
                d.mkdirs();
            }
        }

        if (downloadFileUrl == null) {
            downloadFileUrl = Environment.getExternalStorageDirectory()
                    + File.separator + getString(R.string.application_name)
                    + File.separator;
        }

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = "V " + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        requestQueue = Volley.newRequestQueue(this);

        mImageLoader = new SimpleImageLoader(this, null, null);
        DiskLruBasedCache.ImageCacheParams cacheParams = new DiskLruBasedCache.ImageCacheParams(
                this, IMAGE_CACHE_DIR);


        // The disk cache lives in the "thumbs" directory, and memory caching uses a quarter of the
        // app's memory.
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
        mImageLoader = new SimpleImageLoader(this, null, cacheParams);

        // Estimote init
        beaconManager = new BeaconManager(this);
        // In the foreground the beacon SDK scans for 5000 ms and then waits 5000 ms before the
        // next scan.
        beaconManager.setForegroundScanPeriod(5000, 5000);
        L.enableDebugLogging(isInDebug);

        FontManager.init(getAssets());
        TwitterAuthActivity.init(this);
    }

    /**
     * Holds the context given at registration and uses it to start SplashScreen2, which needs
     * FLAG_ACTIVITY_NEW_TASK because that context is not an activity.
     */
    private static class AppNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

        Context context;

        AppNotificationOpenedHandler(Context context) {
            this.context = context;
        }

        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            JSONObject pushData = result.notification.payload.additionalData;
            // Notifications without additional data open nothing here.
            if (pushData != null) {
                try {

                    if (pushData.has(PUSH_EXTRA_STACKED_NOTIFICATION)) {

                        JSONArray jsonArray = pushData.getJSONArray(PUSH_EXTRA_STACKED_NOTIFICATION);

                        // For stacked notifications the first item alone decides the kind; an
                        // empty array throws JSONException, which is caught below, so nothing is
                        // launched.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        if (jsonObject.has(PUSH_EXTRA_CONVERSATION)) {

                            JSONObject conversation = jsonObject.optJSONObject(EventEdgeApplication.PUSH_EXTRA_CONVERSATION);
                            // -1 marks "no single sender".
                            int profileId = conversation.optInt("from_profile_id", -1);

                            // Only redirect to a single conversation when all stacked messages come from the same sender
                            for (int i = 0; i < jsonArray.length(); i++) {

                                // An item without a conversation counts as a different sender. A
                                // missing from_profile_id reads as 0, which counts as a different
                                // sender.
                                JSONObject item = jsonArray.optJSONObject(i);
                                // Example: senders 42, 42, 42 keep profileId 42, so the sender id
                                // goes into the intent; senders 42, 17 reset it to -1, and only
                                // the event id and policy are sent.
                                JSONObject itemConversation = item == null ? null
                                        : item.optJSONObject(EventEdgeApplication.PUSH_EXTRA_CONVERSATION);
                                if (itemConversation == null
                                        || profileId != itemConversation.optInt("from_profile_id")) {

                                    profileId = -1;
                                    break;
                                }
                            }

                            Intent intent = new Intent(context, SplashScreen2.class);
                            intent.putExtra("eventID", conversation.optString("fk_event_id"));
                            // Policy 28 is used here for both stacked and single conversation
                            // pushes.
                            intent.putExtra(EventEdgeApplication.REDIRECT_POLICY, 28);
                            // CLEAR_TASK replaces any existing task of the app, so the splash
                            // screen starts from a clean back stack.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            if (profileId != -1) {
                                intent.putExtra(EventEdgeApplication.REDIRECT_DETAIL_ID, String.valueOf(profileId));
                            }

                            context.startActivity(intent);

                            // Returning here stops a conversation stack from also being handled as
                            // an event message.
                            return;
                        }

                        if (jsonObject.has(PUSH_EXTRA_EVENT_MESSAGE)) {

                            Intent intent = new Intent(context, SplashScreen2.class);
                            intent.setAction(Intent.ACTION_MAIN);

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            String eventId = jsonObject.optString(PUSH_EXTRA_EVENT_MESSAGE);

                            // An empty or missing event id is sent as "0"; policy 9 is used here
                            // for event-message pushes.
                            if (TextUtils.isEmpty(eventId)) {
                                eventId = "0";
                            }

                            intent.putExtra("eventID", eventId);

                            intent.putExtra(REDIRECT_POLICY, 9);

                            context.startActivity(intent);
                        }

                    } else if (pushData.has(PUSH_EXTRA_CONVERSATION)) {

                        String data = pushData.optString(PUSH_EXTRA_CONVERSATION);

                        // The conversation arrives as a string of escaped JSON, and every
                        // backslash is stripped before parsing, e.g. {\"fk_event_id\":\"5\"}
                        // becomes {"fk_event_id":"5"}.
                        JSONObject jsonObject = new JSONObject(data.replaceAll("\\\\", ""));

                        String profileId = jsonObject.optString("from_profile_id");
                        String eventId = jsonObject.optString("fk_event_id");

                        Intent intent = new Intent(context, SplashScreen2.class);
                        intent.putExtra("eventID", eventId);
                        intent.putExtra(EventEdgeApplication.REDIRECT_POLICY, 28);

                        // The sender id is added only when present, so a missing from_profile_id
                        // leaves just the event id and policy.
                        if (!TextUtils.isEmpty(profileId)) {
                            intent.putExtra(EventEdgeApplication.REDIRECT_DETAIL_ID, profileId);
                        }

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        context.startActivity(intent);

                    } else if (pushData.has(PUSH_EXTRA_EVENT_MESSAGE)) {

                        Intent intent = new Intent(context, SplashScreen2.class);
                        intent.setAction(Intent.ACTION_MAIN);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        // Same routing as the stacked event-message case, but the event id is read
                        // from the top-level data.
                        String eventId = pushData.optString(PUSH_EXTRA_EVENT_MESSAGE);

                        if (TextUtils.isEmpty(eventId)) {
                            eventId = "0";
                        }

                        intent.putExtra("eventID", eventId);

                        intent.putExtra(REDIRECT_POLICY, 9);

                        context.startActivity(intent);


                    }
                } catch (JSONException e) {
                    // Malformed JSON is logged; if it fails before startActivity, nothing opens.
                    e.printStackTrace();
                }

            }
        }
    }


}
