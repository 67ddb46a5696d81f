// Stand-in for the Baidu location SDK's client (not served; a device): answers from Android's
// LocationManager last known fix (GPS provider when opened, then network), on the main looper.
package com.baidu.location;

import android.app.ActivityThread;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Baidu SDK, which works out positions itself, this client never asks for a new fix:
 * start posts one run at once, and that run hands every listener Android's last known fix, then
 * posts itself again every scanSpan ms while started if scanSpan is at least 1000.
 */
public class LocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            BDLocation location = lastKnownLocation();
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                mainHandler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        mainHandler.removeCallbacks(locate);
        mainHandler.post(locate);
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(locate);
    }

    private BDLocation lastKnownLocation() {
        // The device's location service belongs to the process, not to the context that built this client.
        Context app = ActivityThread.currentApplication();
        LocationManager manager = (LocationManager) (app != null ? app : context).getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        int type = BDLocation.TypeGpsLocation;
        try {
            if (option.openGps) {
                fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                type = BDLocation.TypeNetWorkLocation;
            }
        } catch (SecurityException e) {
            fix = null;
        }
        if (fix == null) {
            return new BDLocation(BDLocation.TypeCriteriaException, 0, 0, 0, option.coorType);
        }
        return new BDLocation(type, fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(), option.coorType);
    }
}
