/*
 * Parses each cloud configuration string as a JSON object and, when it has "session_delay", passes
 * that value as an int to the shared session configuration.
 */
package com.renvozo.library.analytics.sdk.module;

import android.text.TextUtils;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.util.ConfigListener;
import com.renvozo.library.analytics.sdk.util.Timestamped;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the session end delay ("session_delay", ms) from the cloud configuration.
 */
public final class SessionModule implements ConfigListener {

    @Override
    public void onConfigUpdate(Timestamped<String> value) {
        // A null or empty configuration leaves the current delay unchanged.
        if (value == null || TextUtils.isEmpty(value.value)) {
            return;
        }
        try {
            JSONObject config = new JSONObject(value.value);
            if (config.has("session_delay")) {
                // getInt also accepts the numeric string "5000". A non-numeric value or malformed
                // JSON throws JSONException, which is ignored, so the delay stays as it was.
                AnalyticsContext.getInstance().getSessionConfig().setDelay(config.getInt("session_delay"));
            }
        } catch (JSONException ignore) {
        }
    }
}
