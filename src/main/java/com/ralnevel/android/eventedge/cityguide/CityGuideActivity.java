/*
 * Hosts the city-guide category list and keeps a process-wide last known device position. onCreate
 * loads the event position settings into a static map, seeds currentLocation from the application,
 * adds the list fragment once and, unless the event forces its own position, binds
 * GetLocationService, after asking for the fine-location permission if needed. Once connected, the
 * service is sent a register message whose replyTo is locationMessenger, and every Location it
 * sends back replaces the static currentLocation read by other screens. onDestroy unbinds only a
 * binding that succeeded. YelpClient is a static, blocking business-search helper.
 */
package com.ralnevel.android.eventedge.cityguide;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.ralnevel.android.eventedge.BaseActivity;
import com.ralnevel.android.eventedge.EventEdgeApplication;
import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.NetworkUtil;
import com.ralnevel.android.eventedge.util.UrlUtil;
import com.ralnevel.android.http.HttpCallback;
import com.ralnevel.android.http.HttpRequest;
import com.ralnevel.android.mapview.location.GetLocationService;

import java.util.HashMap;

/**
 * City guide (feature 10): the category list (CitiGuideListFragment). Unless the event forces its
 * own position, it asks GetLocationService for the device's position, which the places list
 * (LocationListActivity) searches around.
 */
public class CityGuideActivity extends BaseActivity {

    /**
     * Matched in onRequestPermissionsResult to recognise this screen's own permission request.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;

    /**
     * The last position found, null until one is.
     */
    public static Location currentLocation;
    /**
     * The event position settings, loaded once by the places list.
     */
    public static HashMap<String, String> cityGuideSettingsMap;
    /**
     * One client shared by the whole process.
     */
    public static YelpClient yelp = new YelpClient();

    /**
     * Holds bindService's result so onDestroy unbinds only a binding that was made.
     */
    private boolean isBound;

    /**
     * Created with the activity on the main thread, so locations are handled there; messages
     * without a Location are ignored.
     */
    private final Messenger locationMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof Location) {
                currentLocation = (Location) msg.obj;
            }
        }
    });

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers for callbacks and asks for GPS when the device has it enabled, passing 0
            // as the provider otherwise.
            Message msg = Message.obtain(null, GetLocationService.MSG_REGISTER_CLIENT, GetLocationService.SEND_LOC_TO_CALLBACK,
                    NetworkUtil.isGPSEnabled(CityGuideActivity.this) ? GetLocationService.PROVIDER_GPS : 0);
            // The service sends its location replies to this messenger.
            msg.replyTo = locationMessenger;
            try {
                new Messenger(service).send(msg);
            } catch (RemoteException e) {
                // If the register message fails, no locations arrive and currentLocation keeps its
                // seeded value.
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeButton();
        setModuleNameByFeature(10);
        startFlipping();
        // Replaced on each creation of this activity.
        cityGuideSettingsMap = CityGuideDAO.getEventLocationInfo();
        // The static position outlives this activity, so a position from an earlier visit is kept;
        // the application's position is used only when none exists yet.
        if (currentLocation == null) {
            currentLocation = EventEdgeApplication.currentLocation;
        }
        // After a recreation the fragment manager restores the list itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.middlelayout, new CitiGuideListFragment()).commit();
        }
        // With a forced event position, the activity neither binds the service nor asks for the
        // permission.
        if (!CityGuideDAO.isForceLocation()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                bindLocationService();
            } else {
                // Asynchronous; the answer arrives in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION_PERMISSION);
            }
        }
    }

    private void bindLocationService() {
        isBound = bindService(new Intent(this, GetLocationService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or cancelled request (empty grantResults) leaves the service unbound.
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            bindLocationService();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding a connection that is not bound throws IllegalArgumentException, hence the flag
        // check.
        if (isBound) {
            unbindService(connection);
            isBound = false;
        }
        super.onDestroy();
    }

    @Override
    public void onLeftActionButton1Click() {
    }

    @Override
    public void onLeftActionButton2Click() {
    }

    @Override
    public void onRightActionButton1Click() {
    }

    @Override
    public void onRightActionButton2Click() {
    }

    /**
     * Business search (v2 search API) at UrlUtil.YELP_URL. Runs on the caller's thread and returns
     * the reply body (also of an error status), or null when there is no reply.
     */
    public static class YelpClient {

        /**
         * Sends the value as the "term" parameter.
         */
        public String searchByTerm(String term, double latitude, double longitude) {
            return search("term", term, latitude, longitude);
        }

        /**
         * Sends the value as the "category_filter" parameter.
         */
        public String searchByCategory(String category, double latitude, double longitude) {
            return search("category_filter", category, latitude, longitude);
        }

        private String search(String key, String value, double latitude, double longitude) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(key, value);
            // Latitude and longitude joined by a comma, e.g. 40.7 and -74.0 give "40.7,-74.0".
            params.put("ll", latitude + "," + longitude);
            // A one-element array lets the anonymous callback hand its reply back to this method.
            final String[] reply = new String[1];
            // run() is called directly, not started on a new thread; reply[0] stays null if the
            // callback never fires.
            new HttpRequest(UrlUtil.YELP_URL + "v2/search", params, 0, new HttpCallback() {
                @Override
                public void onResponse(String response, int action) {
                    reply[0] = response;
                }
            }).run();
            return reply[0];
        }
    }
}
