/*
 * A single callback that takes an int trigger value from the caller.
 */
package com.renvozo.library.analytics.sdk.trigger;

/**
 * Receives the app states (see AppStateObserver) as upload triggers.
 */
public interface TriggerListener {

    void setTriggerType(int value);
}
