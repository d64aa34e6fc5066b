/*
 * Bound service that relays GPS fixes to the app's screens. onCreate fetches the LocationManager,
 * and requestLocationUpdates registers one listener with it. Each fix is then wrapped in a local
 * broadcast carrying the Location as an extra. A bound caller reaches the service through
 * LocalBinder.getService. The caller turns updates off with removeLocationUpdates, and onDestroy
 * does the same.
 */
package com.dalvilia.base.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * bound service that sends each location fix to the activities as a local broadcast
 */
public class LocationUpdatesService extends Service {
    private final IBinder mBinder = new LocalBinder();
    private LocationManager mLocationManager;

    /**
     * The same listener instance goes to requestLocationUpdates and removeUpdates, so removal
     * finds the registration. Receivers must match the broadcast's action string and extra key
     * exactly.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Intent intent = new Intent("com.dalvilia.base.activity.broadcast");
            intent.putExtra("com.dalvilia.base.activity.location", location);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    };

    public class LocalBinder extends Binder {
        LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        // the last screen unbound: nobody waits for a fix any more
        removeLocationUpdates();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    // the caller has checked the location permission
    @SuppressWarnings("MissingPermission")
    public void requestLocationUpdates() {
        // A minimum time of 0 and a minimum distance of 0 ask for every GPS fix, not a throttled
        // subset.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
    }

    public void removeLocationUpdates() {
        mLocationManager.removeUpdates(mLocationListener);
    }
}
