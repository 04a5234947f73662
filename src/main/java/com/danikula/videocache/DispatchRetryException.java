/*
 * A ProxyCacheException subtype, so it travels through the proxy's existing throws clauses, while
 * its type lets a caller tell it apart from a final failure.
 */
package com.danikula.videocache;

/**
 * The read failed on this line; open again, dispatch may pick another line.
 */
public class DispatchRetryException extends ProxyCacheException {

    public DispatchRetryException(String message) {
        super(message);
    }

    public DispatchRetryException(String message, Throwable cause) {
        super(message, cause);
    }
}
