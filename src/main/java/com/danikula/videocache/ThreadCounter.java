/*
 * A single process-wide counter that callers move up and down with adjust; the AtomicInteger keeps
 * it exact across threads.
 */
package com.danikula.videocache;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the slice downloads still filling their first buffer.
 */
public class ThreadCounter {
    private static final ThreadCounter instance = new ThreadCounter();
    private final AtomicInteger count = new AtomicInteger();

    public static ThreadCounter getInstance() {
        return instance;
    }

    /**
     * Returns the value after the change: from 0, adjust(1) gives 1, and then adjust(-1) gives 0.
     */
    public int adjust(int delta) {
        return count.addAndGet(delta);
    }

    public int get() {
        return count.get();
    }
}
