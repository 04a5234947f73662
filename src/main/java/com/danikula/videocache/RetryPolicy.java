/*
 * Holds at most one spare connection under the object's lock and hands it out once.
 */
package com.danikula.videocache;

import com.renvozo.chaos.b.HttpConnection;

/**
 * Keeps the connection that learnt a source's length (opened at offset 0) for the first read.
 */
public class RetryPolicy {
    private HttpConnection kept;

    public boolean isEnabled() {
        return true;
    }

    public synchronized void keepConnection(HttpConnection connection) {
        // Replacing a different kept connection disconnects the old one, so only one stays open;
        // keeping the same one again does nothing.
        if (kept != null && kept != connection) {
            kept.disconnect();
        }
        kept = connection;
    }

    /**
     * The kept connection when the read starts at 0, once; else null.
     */
    public synchronized HttpConnection acquireConnection(int offset) {
        HttpConnection connection = null;
        // After keepConnection(c), acquireConnection(0) returns c and clears it, and a second call
        // returns null. acquireConnection(4096) returns null and leaves c kept.
        if (offset == 0) {
            connection = kept;
            kept = null;
        }
        return connection;
    }
}
