/*
 * Marks an Initializable ready and then runs the optional callback, doing neither when it already
 * reports initialized. A null callback is allowed.
 */
package com.renvozo.library.analytics.sdk.task;

public class InitializingTask implements Runnable {

    private final Runnable callback;
    private final Initializable initializable;

    public InitializingTask(Initializable initializable, Runnable callback) {
        this.initializable = initializable;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (!initializable.isInitialized()) {
            initializable.markInitialized();
            if (callback != null) {
                callback.run();
            }
        }
    }
}
