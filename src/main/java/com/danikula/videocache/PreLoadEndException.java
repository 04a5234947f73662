/*
 * Thrown to stop a preload's read on purpose; PreLoadTask catches it apart from other failures and
 * logs it as a normal end.
 */
package com.danikula.videocache;

/**
 * A preload has read what it wanted (or was cancelled, or timed out).
 */
public class PreLoadEndException extends ProxyCacheException {

    public PreLoadEndException(String message) {
        super(message);
    }

    public PreLoadEndException(String message, Throwable cause) {
        super(message, cause);
    }
}
