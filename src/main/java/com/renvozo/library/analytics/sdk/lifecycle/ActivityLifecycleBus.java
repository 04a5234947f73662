/*
 * Forwards the create, start, stop and destroy steps, each carrying a Timestamped<IntentInfo>, to
 * one LifecycleCallback, and converts an Activity to IntentInfo through the given Converter. After
 * a stop it also notifies the observer group supplied through setObserverGroup. It reads the
 * upload settings from the string map given at construction, parsing them as ints with fallback
 * defaults.
 */
package com.renvozo.library.analytics.sdk.lifecycle;

import android.app.Activity;

import com.renvozo.library.analytics.sdk.util.AppStateObserver;
import com.renvozo.library.analytics.sdk.util.ObserverGroup;
import com.renvozo.library.analytics.sdk.util.ObserverGroupAware;
import com.renvozo.library.analytics.sdk.util.Timestamped;
import com.renvozo.library.analytics.sdk.util.intent.IntentInfo;

import java.util.Map;

/**
 * Hands the activity lifecycle on to its callbacks, and tells the app state observers (state 103)
 * when a page stops, so that the uploader looks at what has been stored.
 */
public final class ActivityLifecycleBus implements ObserverGroupAware<AppStateObserver> {

    private final Converter<Activity, IntentInfo> converter;
    private final LifecycleCallback<Timestamped<IntentInfo>> callback;
    private final Map<String, String> settings;
    /**
     * Null until setObserverGroup is called; stops before then only reach the callback.
     */
    private ObserverGroup<AppStateObserver> observers;

    public ActivityLifecycleBus(Converter<Activity, IntentInfo> converter,
                                LifecycleCallback<Timestamped<IntentInfo>> callback,
                                Map<String, String> settings) {
        this.converter = converter;
        this.callback = callback;
        this.settings = settings;
    }

    public Object obtainIntentInfo(Activity activity) {
        return converter.convert(activity);
    }

    public void dispatchCreated(Timestamped<IntentInfo> page) {
        callback.onCreate(page);
    }

    public void dispatchStarted(Timestamped<IntentInfo> page) {
        callback.onStart(page);
    }

    public void dispatchStopped(Timestamped<IntentInfo> page) {
        // The callback runs first, so its handling of the stop is finished before the app state
        // observers hear of it.
        callback.onStop(page);
        // A local copy, so a concurrent setObserverGroup cannot change the group between the check
        // and the call.
        ObserverGroup<AppStateObserver> observers = this.observers;
        // An empty group is skipped, and the state value 103 is then never sent.
        if (observers != null && observers.size() > 0) {
            observers.getProxy().onAppStateChanged(103);
        }
    }

    public void dispatchDestroyed(Timestamped<IntentInfo> page) {
        callback.onDestroy(page);
    }

    @Override
    public void setObserverGroup(ObserverGroup<AppStateObserver> group) {
        this.observers = group;
    }

    /**
     * Milliseconds between uploads that no state forces (setting "teemo_upload_interval").
     */
    public int getUploadInterval(int defaultValue) {
        return readInt("teemo_upload_interval", defaultValue);
    }

    /**
     * Stored events that start an upload before the interval is over ("teemo_upload_count").
     */
    public int getUploadCountThreshold(int defaultValue) {
        return readInt("teemo_upload_count", defaultValue);
    }

    private int readInt(String key, int defaultValue) {
        String value = settings.get(key);
        try {
            // Whitespace is trimmed, so " 30000 " gives 30000. A missing key, "30s", or a number
            // beyond int range all give defaultValue.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
