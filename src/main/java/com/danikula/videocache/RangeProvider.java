/*
 * Reads the per-connection request size and the range limit from shared RequestOptions. It keeps
 * no state of its own, so every HttpSource copy sharing it sees option changes immediately.
 */
package com.danikula.videocache;

/**
 * How much one connection asks for (the buffer size of the request) and where the request's
 * range ends.
 */
public class RangeProvider {
    private final RequestOptions options;

    public RangeProvider(RequestOptions options) {
        this.options = options;
    }

    public int getSize() {
        return options.getBufferSize();
    }

    public boolean isRangeCovered(int position) {
        return options.exceedsMaxLength(position);
    }
}
