/*
 * Runs one-shot network-provider location requests and passes each result to the observers waiting
 * for it. startLocating must run first: it fetches the shared LocationManager, and without it
 * registerObserver queues the observer but makes no request. The listener ends the request at its
 * first fix or when the provider is disabled. notifyObservers then calls every queued observer
 * once and empties the list, so each new position needs a new registration.
 */
package com.renvozo.meipaimv.util.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.bean.GeoBean;
import com.renvozo.meipaimv.util.debug.DebugFlags;

import java.util.ArrayList;

public class LocationHelper {

    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile LocationHelper instance = null;

    private static volatile LocationManager locationManager;
    /**
     * True while a request is active; registerObserver reads it so a second request is not
     * started, and stopGoogleLocating or a failed start resets it.
     */
    private boolean locating;
    /**
     * Also serves as the lock for registration and notification, so another thread cannot add an
     * observer while the list is walked and cleared.
     */
    private final ArrayList<LocateObserver> observers = new ArrayList<>(4);

    private LocationHelper() {

    }

    public static LocationHelper getInstance() {
        if (null == instance) {
            synchronized (LocationHelper.class) {
                if (null == instance) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Rejects the pair (1, 1) and any pair with a coordinate equal to Double.MIN_VALUE, which is
     * the smallest positive double, not the most negative; for example (1, 1) gives false while
     * (1, 2) gives true.
     */
    public static boolean isValidLocation(double lat, double lng) {
        return (lat == 1 && lng == 1) ||
                (lat == Double.MIN_VALUE) ||
                (lng == Double.MIN_VALUE) ? false : true;
    }

    public static void startLocating() {
        initLocationManager();
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (DebugFlags.isDebug()) {
                if (null != location) {
                    Debug.i("locate", "google onLocationChanged :\n" + location.toString());
                } else {
                    Debug.i("locate", "google onLocationChanged : location is null !");
                }
            }
            // Updates are removed before observers run, so the request ends at its first fix and
            // the next registerObserver starts a fresh one.
            stopGoogleLocating();
            GeoBean geoBean = null != location ? new GeoBean(location.getLatitude(), location.getLongitude()) : null;
            notifyObservers(geoBean);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (DebugFlags.isDebug()) {
                Debug.d("locate", "google定位->mNetWorkListener->onStatusChanged");
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (DebugFlags.isDebug()) {
                Debug.d("locate", "google定位->mNetWorkListener->onStatusChanged");
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (DebugFlags.isDebug()) {
                Debug.d("locate", "google定位->mNetWorkListener->onStatusChanged");
            }
            // A disabled provider ends the request by removing updates, clearing the locating flag
            // and notifying with null.
            stopGoogleLocating();
            notifyObservers((GeoBean) null);
        }
    };

    /**
     * 开始检测请求更新位置信息,不包含判断gps是否开启
     */
    private void startGoogleLocating() {
        try {
            if (null != locationManager) {
                if (DebugFlags.isDebug()) {
                    Debug.v("locate", "----- 开始google定位 ------");
                }
                // Zero minimum time and distance let the first available fix arrive at once; the
                // main looper runs every listener callback, and so every observer, on the main
                // thread.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());

            } else {
                if (DebugFlags.isDebug()) {
                    Debug.e("locate", "无法执行google定位->isProviderEnabled NETWORK_PROVIDER false");
                }
            }
        } catch (Throwable e) {
            // Any failure here, such as a SecurityException when location permission is missing,
            // clears the flag and sends null so queued observers still get an answer.
            Debug.d("locate", e);
            locating = false;
            notifyObservers((GeoBean) null);
        }
    }

    private void stopGoogleLocating() {
        if (DebugFlags.isDebug()) {
            Debug.i("locate", "stopGoogleLocationService");
        }
        if (null != locationManager) {
            try {
                locationManager.removeUpdates(locationListener);
            } catch (Exception e) {
                Debug.i(e);
            }
        }
        // Cleared even when the manager is null or removal fails, so a later registration can
        // start a new request.
        locating = false;
    }

    private static void initLocationManager() {
        locationManager = (LocationManager) BaseApplication.getApplication().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void notifyObservers(GeoBean geo) {
        synchronized (observers) {

            // Null entries are skipped; every observer receives the same GeoBean instance, or
            // null.
            for (LocateObserver observer : observers) {
                if (null != observer) {
                    observer.onLocated(geo);
                }
            }
            observers.clear();
            if (DebugFlags.isDebug()) {
                Debug.i("locate", "mObserversList cleared !");
            }
        }
    }

    public void registerObserver(LocateObserver observer) {
        synchronized (observers) {
            // Duplicates are found with equals, so registering the same observer twice leaves one
            // entry, though the locating check below still runs.
            if (!observers.contains(observer)) {
                observers.add(observer);
            } else {
                if (DebugFlags.isDebug()) {
                    Debug.e("locate", "already register ILocateObserver=" + observer);
                }
            }
            // When a request is already running, the new observer only joins the list and receives
            // that request's result.
            if (!locating) {
                locating = true;
                startGoogleLocating();
            } else {
                if (DebugFlags.isDebug()) {
                    Debug.e("locate", "无法立即操作！！locating = true");
                }
            }
        }
    }

}
