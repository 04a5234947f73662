/*
 * Records an enabled or disabled flag per data id under a read-write lock, so reads can run
 * together while writes are exclusive. An id that was never written reads as disabled. The active
 * flag is separate, volatile and not guarded by the lock.
 */
package com.renvozo.meipaimv.community.mediadetail.collection;

import android.support.v4.util.LongSparseArray;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DetailStateStore {
    private final LongSparseArray<Boolean> states = new LongSparseArray<>();
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private volatile boolean active;

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    /**
     * enableItem and disableItem overwrite any earlier flag for the same id.
     */
    public void enableItem(long dataId) {
        lock.writeLock().lock();
        try {
            states.put(dataId, true);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void disableItem(long dataId) {
        lock.writeLock().lock();
        try {
            states.put(dataId, false);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public boolean isItemEnabled(long dataId) {
        lock.readLock().lock();
        try {
            return this.states.get(dataId, false);
        } finally {
            lock.readLock().unlock();
        }
    }

    public boolean isActive() {
        return active;
    }
}
