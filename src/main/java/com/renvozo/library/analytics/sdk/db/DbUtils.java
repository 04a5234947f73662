/*
 * Maps Event objects to ContentValues and passes inserts, updates and deletes to EventDbHelper.
 * Only insert adds device_info, so an update keeps the device information captured when the row
 * was first stored.
 */
package com.renvozo.library.analytics.sdk.db;

import android.content.ContentValues;
import android.content.Context;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.entity.Event;

import org.json.JSONObject;

/**
 * Stores events; each row carries the device information of the moment it was stored.
 */
public final class DbUtils {

    private DbUtils() {
    }

    /**
     * @return the row id, or -1 when the insert failed
     */
    public static long insert(Context context, Event event) {
        ContentValues values = toValues(event);
        AnalyticsContext analyticsContext = AnalyticsContext.getInstance();
        // If no AnalyticsContext has been built in this process, an empty string is stored instead
        // of collected device info.
        values.put("device_info", analyticsContext == null ? "" : analyticsContext.collectDeviceInfo());
        return EventDbHelper.insertEvent(context, values);
    }

    public static int update(Context context, long id, Event event) {
        return EventDbHelper.updateEvent(context, id, toValues(event));
    }

    public static int delete(Context context, String selection, String[] selectionArgs) {
        return EventDbHelper.deleteEvents(context, selection, selectionArgs);
    }

    private static ContentValues toValues(Event event) {
        ContentValues values = new ContentValues();
        values.put("event_id", event.name);
        values.put("event_type", event.type);
        // The event's status goes into the event_source column.
        values.put("event_source", event.status);
        values.put("time", event.time);
        values.put("duration", event.duration);
        // The params map is stored as its JSON text.
        values.put("params", new JSONObject(event.params).toString());
        return values;
    }
}
