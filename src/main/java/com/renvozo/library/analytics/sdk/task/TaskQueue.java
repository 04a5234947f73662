/*
 * Queue of runnables that can be posted in order, posted after a delay, put at the front, or
 * withdrawn while still pending.
 */
package com.renvozo.library.analytics.sdk.task;

import android.support.annotation.NonNull;

interface TaskQueue {

    void post(@NonNull Runnable runnable);

    void postDelayed(@NonNull Runnable runnable, long delayMillis);

    void postAtFront(@NonNull Runnable runnable);

    void remove(@NonNull Runnable runnable);
}
