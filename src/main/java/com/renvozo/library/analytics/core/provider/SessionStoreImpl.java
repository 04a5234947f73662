/*
 * Stores session markers as events named by the session id: type -101 marks a start and type -102
 * a stop, both with status -101.
 */
package com.renvozo.library.analytics.core.provider;

import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.db.DbUtils;
import com.renvozo.library.analytics.sdk.entity.Event;

class SessionStoreImpl implements SessionStore {

    @Override
    public long insertSessionStart(long time, String sessionId) {
        Event startSession = new Event.Builder().setName(sessionId)
                .setTime(time)
                .setType(-101)
                .setStatus(-101)
                .build();
        return DbUtils.insert(AnalyticsContext.getInstance().getAppContext(), startSession);
    }

    /**
     * Rewrites the row with the given id as a stop marker carrying the given time, which replaces
     * the projected end time.
     */
    @Override
    public void updateSessionEndTime(long eventId, long time, String sessionId) {
        Event endSession = new Event.Builder().setName(sessionId)
                .setTime(time)
                .setType(-102)
                .setStatus(-101)
                .build();
        DbUtils.update(AnalyticsContext.getInstance().getAppContext(), eventId, endSession);
    }

    /**
     * Removes rows whose event_id equals the session id and whose event_type is -102, that is, the
     * session's pending stop rows.
     */
    @Override
    public void deleteSessionStop(String sessionId) {
        DbUtils.delete(AnalyticsContext.getInstance().getAppContext(),
                "event_id = ? AND event_type = ?",
                new String[]{sessionId, String.valueOf(-102)});
    }

    /**
     * The stop is inserted with a projected end time; the returned value serves as the row id for
     * a later updateSessionEndTime.
     */
    @Override
    public long insertSessionStop(long time, String sessionId) {
        Event endSession = new Event.Builder().setName(sessionId)
                .setTime(time)
                .setType(-102)
                .setStatus(-101)
                .build();
        return DbUtils.insert(AnalyticsContext.getInstance().getAppContext(), endSession);
    }
}
