/*
 * Persists session start and stop markers; a stop can be inserted, retimed by row id or deleted.
 */
package com.renvozo.library.analytics.core.provider;

interface SessionStore {

    long insertSessionStart(long time, String sessionId);

    void updateSessionEndTime(long eventId, long time, String sessionId);

    void deleteSessionStop(String sessionId);

    long insertSessionStop(long time, String sessionId);

}
