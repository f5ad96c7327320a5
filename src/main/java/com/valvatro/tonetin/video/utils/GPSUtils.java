/*
 * Reads a location through one app-wide LocationManager and keeps reporting changes to a single
 * caller-supplied listener. getInstance builds the instance on first use, getLngAndLat reports the
 * last fix and then asks for updates, and removeListener ends both the forwarding and the updates.
 * The shared listener field is what connects the system callback to the caller, so each
 * getLngAndLat call redirects any running updates to the newest listener. All callbacks of a
 * successful request arrive on the main looper.
 */
package com.valvatro.tonetin.video.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * 定位：取最近一次的位置，并监听位置变化。调用方须已有定位权限。
 */
public class GPSUtils {

    /**
     * Lazily built by getInstance and kept for the life of the process.
     */
    private static GPSUtils instance;
    private LocationManager locationManager;
    private OnLocationResultListener mOnLocationListener;

    /**
     * Created once per instance, so the same object is registered on each request and the one
     * removeUpdates call in removeListener cancels it.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Null after removeListener, so an update already on its way is dropped.
            if (mOnLocationListener != null) {
                mOnLocationListener.OnLocationChange(location);
            }
        }
    };

    private GPSUtils(Context context) {
        // Taken from the application context, so the instance keeps no reference to the Context
        // that was passed in.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Synchronized so that two threads can't each build an instance; the Context of later calls is
     * ignored.
     */
    public static synchronized GPSUtils getInstance(Context context) {
        if (instance == null) {
            instance = new GPSUtils(context);
        }
        return instance;
    }

    /**
     * The last fix of the first enabled provider (gps, then network) that has one goes to
     * onLocationResult, and that provider's updates then go to OnLocationChange. No enabled
     * provider or no fix: onFailure.
     */
    @SuppressLint("MissingPermission")
    public void getLngAndLat(OnLocationResultListener onLocationResultListener) {
        // Replaces any earlier listener, which then gets no more callbacks.
        mOnLocationListener = onLocationResultListener;
        // Gps is tried before network, and a provider that is enabled but has no last fix is
        // skipped.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    mOnLocationListener.onLocationResult(location);
                    // Updates at most every 2000 ms with no minimum distance, delivered on the
                    // main thread whichever thread called this.
                    locationManager.requestLocationUpdates(provider, 2000, 0, locationListener, Looper.getMainLooper());
                    return;
                }
            }
        }
        // Reached when neither provider is enabled or neither has a fix; no updates are requested
        // in that case.
        mOnLocationListener.onFailure();
    }

    public void removeListener() {
        mOnLocationListener = null;
        // Stops the updates for whichever provider was chosen; harmless if none were requested.
        locationManager.removeUpdates(locationListener);
    }

    public interface OnLocationResultListener {
        void onLocationResult(Location location);

        void OnLocationChange(Location location);

        void onFailure();
    }
}
