/*
 * A single callback that receives configuration text wrapped in Timestamped.
 */
package com.renvozo.library.analytics.sdk.util;

/**
 * Receives the stored cloud configuration (JSON text) when the context is initialized.
 */
public interface ConfigListener {

    void onConfigUpdate(Timestamped<String> value);
}
