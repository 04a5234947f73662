/*
 * Token shared by the steps of one upload, which check isCancelled and attach the step currently
 * running as its delegate.
 */
package com.renvozo.library.optimus.apm;

public class CancelToken implements Cancellable {

    private volatile boolean cancelled = false;
    private Cancellable delegate;

    public CancelToken() {
        super();
    }

    public void setDelegate(final Cancellable cancellable) {
        this.delegate = cancellable;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Drops the delegate once that step has returned.
     */
    public void release() {
        this.delegate = null;
    }
}
