/*
 * Declares what a process's analytics client offers: the device id, forwarding an event record,
 * setting the uid and channel, and turning data switchers on or off.
 */
package com.renvozo.library.analytics.client;

import com.renvozo.library.analytics.EventRecord;
import com.renvozo.library.analytics.sdk.content.Switcher;

/**
 * What Teemo hands on to the client of this process.
 */
public interface AnalyticsClient {

    String getDeviceId();

    void forwardEvent(EventRecord event);

    void setUid(String uid);

    void setChannel(String channel);

    void enableSwitchers(Switcher... switchers);

    void disableSwitchers(Switcher... switchers);
}
