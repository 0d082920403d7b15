/*
 * Reads device connectivity and location settings through Android system services, each static
 * method standing alone with no shared state. Connectivity answers come from the active network
 * reported by ConnectivityManager, and location answers come from secure settings or
 * LocationManager providers. Failures are caught and turned into a fixed default instead of being
 * thrown.
 */
package com.ralnevel.android.eventedge.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class NetworkUtil {

    /**
     * A network that is still connecting counts as online, and a null context returns false
     * instead of throwing.
     */
    public static boolean isOnline(Context context) {
        boolean connected = false;
        if (context == null) {
            return connected;
        }
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            connected = true;
        }
        return connected;
    }

    /**
     * With no active network, the null NetworkInfo throws inside the try, so the caller gets an
     * empty string.
     */
    public static String getNetworkType(Context context) {
        String network = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            network = netInfo.getTypeName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return network;
    }

    /**
     * Starts as true so only the cases below can turn it off. On KitKat and later, a LOCATION_MODE
     * of off or a missing setting (through the catch) means disabled. On older versions, a null or
     * empty provider list means disabled.
     */
    public static boolean isLocationServiceEnabled(Context context) {
        boolean enabled = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int i = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                if (i == Settings.Secure.LOCATION_MODE_OFF) {
                    enabled = false;
                }
            } else {
                String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

                if (TextUtils.isEmpty(locationProviders)) {
                    enabled = false;
                }
            }

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            enabled = false;
        }
        return enabled;
    }
    /**
     * True when either the GPS or the network provider is enabled, so this is not a GPS-only
     * check. Any exception returns false.
     */
    public static boolean isGPSEnabled(Context context) {
        try {

            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gpsEnabled || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                return true;
            }
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
