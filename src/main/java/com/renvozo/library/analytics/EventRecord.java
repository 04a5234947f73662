/*
 * Public event type that the SDK facade builds and forwards, adding nothing to Event.
 */
package com.renvozo.library.analytics;

import com.renvozo.library.analytics.sdk.util.intent.Event;

public final class EventRecord extends Event {
    public EventRecord(int action, int dataType, String label, long timestamp, Attribute... extras) {
        super(action, dataType, label, timestamp, extras);
    }
}
