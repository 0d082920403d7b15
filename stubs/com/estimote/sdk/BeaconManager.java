// Stand-in for the Estimote SDK's BeaconManager: no beacon hardware or ranging service exists here, so the
// service connects at once and ranging/monitoring never report a beacon.
package com.estimote.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.List;

public class BeaconManager {

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    private final Context context;

    public BeaconManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setForegroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
    }

    public boolean hasBluetooth() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothEnabled() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** The callback runs on the main thread, after the caller returns, as with the bound service. */
    public void connect(final ServiceReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onServiceReady();
            }
        });
    }

    public void setRangingListener(RangingListener listener) {
    }

    public void startRanging(Region region) throws RemoteException {
    }

    public void startMonitoring(Region region) throws RemoteException {
    }
}
