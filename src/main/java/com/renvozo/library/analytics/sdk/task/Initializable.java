/*
 * Lets a component report readiness from any thread and be marked ready on a worker thread.
 */
package com.renvozo.library.analytics.sdk.task;

import android.support.annotation.AnyThread;
import android.support.annotation.WorkerThread;

public interface Initializable {

    @AnyThread
    boolean isInitialized();

    @WorkerThread
    void markInitialized();
}
