/*
 * Turns an EventRecord into an Event, stores it with DbUtils, and returns what the insert returns.
 * It then calls the app state observers' proxy with 103. The group comes in through
 * setObserverGroup. While no group is set, or the group is empty, events are still stored but no
 * observer is called.
 */
package com.renvozo.library.analytics.sdk.tracker;

import com.renvozo.library.analytics.EventRecord;
import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.db.DbUtils;
import com.renvozo.library.analytics.sdk.entity.Event;
import com.renvozo.library.analytics.sdk.log.Logger;
import com.renvozo.library.analytics.sdk.util.AppStateObserver;
import com.renvozo.library.analytics.sdk.util.ObserverGroup;
import com.renvozo.library.analytics.sdk.util.ObserverGroupAware;

/**
 * Stores the events that the app logs (action as event type, data type as source) and tells the
 * app state observers (state 103) that one is waiting for upload.
 */
public final class NetworkEventBus implements ObserverGroupAware<AppStateObserver> {

    private final AnalyticsContext context;
    private ObserverGroup<AppStateObserver> observers;

    public NetworkEventBus(AnalyticsContext context) {
        this.context = context;
    }

    public long send(EventRecord record) {
        // Fields map as follows: name to name, id to type, and type to status. A timestamp of 0 or
        // less, such as -1, is replaced by the current time.
        Event.Builder builder = new Event.Builder()
                .setName(record.name)
                .setType(record.id)
                .setStatus(record.type)
                .setTime(record.timestamp > 0 ? record.timestamp : System.currentTimeMillis());
        // Null attributes add no params. Otherwise each key and value is added in list order.
        if (record.attributes != null) {
            for (EventRecord.Attribute attribute : record.attributes) {
                builder.addParam(attribute.key, attribute.value);
            }
        }
        long id = DbUtils.insert(context.getAppContext(), builder.build());
        Logger.debugFormat("NetworkEventBus", "Stored event %s as %s", record.name, id);
        // The field is read into a local once, so a group replaced between the null check and the
        // call cannot change which group is used.
        ObserverGroup<AppStateObserver> observers = this.observers;
        if (observers != null && observers.size() > 0) {
            observers.getProxy().onAppStateChanged(103);
        }
        return id;
    }

    @Override
    public void setObserverGroup(ObserverGroup<AppStateObserver> group) {
        this.observers = group;
    }
}
