/*
 * Refreshes the stored location on start and on every cloud configuration update. refresh returns
 * early when the LOCATION switch is off, the coarse location permission is missing, or there is no
 * LocationManager. Otherwise it picks the newest last-known fix across the enabled providers and
 * writes latitude and longitude into the key/value table, where ExtraInfoModule reads them for
 * each event.
 */
package com.renvozo.library.analytics.sdk.module;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.library.analytics.sdk.db.KeyValueStore;
import com.renvozo.library.analytics.sdk.permission.RefreshGuard;
import com.renvozo.library.analytics.sdk.util.ConfigListener;
import com.renvozo.library.analytics.sdk.util.LifecycleListener;
import com.renvozo.library.analytics.sdk.util.Timestamped;

/**
 * With the LOCATION switcher on and the permission granted, stores the last known location, which
 * is then sent with the events.
 */
public final class LocationModule implements LifecycleListener, ConfigListener {

    /**
     * Used both for the system service lookup and for KeyValueStore writes.
     */
    private final Context context;

    public LocationModule(Context context) {
        this.context = context;
    }

    @Override
    public void onStart() {
        refresh();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onConfigUpdate(Timestamped<String> value) {
        refresh();
    }

    /**
     * The permission check is done through RefreshGuard at the top of refresh, which the lint
     * check cannot see.
     */
    @SuppressLint("MissingPermission")
    private void refresh() {
        if (!AnalyticsContext.getInstance().isSwitchEnabled(Switcher.LOCATION)
                || !RefreshGuard.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        Location best = null;
        // Only enabled providers are asked, and only their cached fixes; no new location request
        // is made.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // The newest fix wins: with fixes timed 1000 and 1500 ms, the one at 1500 is kept.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        // When no provider has a fix, the values stored earlier stay in place.
        if (best != null) {
            // Stored as decimal text with String.valueOf, for example "48.85".
            KeyValueStore.put(context, "latitude", String.valueOf(best.getLatitude()));
            KeyValueStore.put(context, "longitude", String.valueOf(best.getLongitude()));
        }
    }
}
