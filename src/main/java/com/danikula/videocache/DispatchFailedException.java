/*
 * A checked failure that, being a ProxyCacheException, ends the proxy's read through the same
 * throws clauses as any other cache failure.
 */
package com.danikula.videocache;

/**
 * No line of the video can be had: the read ends.
 */
public class DispatchFailedException extends ProxyCacheException {

    public DispatchFailedException(String message) {
        super(message);
    }

    public DispatchFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
