/*
 * A single query that long upload steps poll so they can stop early.
 */
package com.renvozo.library.optimus.apm;

/**
 * A step of an upload that can tell whether it was cancelled.
 */
public interface Cancellable {

    boolean isCancelled();
}
