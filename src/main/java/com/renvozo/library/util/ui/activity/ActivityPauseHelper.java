/*
 * Each onPause call overwrites the stored time with elapsedRealtime, which counts from boot and
 * ignores wall-clock changes; the value is 0 until the first pause.
 */
package com.renvozo.library.util.ui.activity;

import android.os.SystemClock;

/**
 * Keeps when its activity was last paused.
 */
class ActivityPauseHelper {

    private long lastPauseTime;

    void onPause() {
        lastPauseTime = SystemClock.elapsedRealtime();
    }

}
