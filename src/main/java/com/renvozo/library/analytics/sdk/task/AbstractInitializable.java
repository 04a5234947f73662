/*
 * Gives Initializable implementations a one-shot gate. awaitInitialized blocks the caller until
 * markInitialized counts the single-count latch down, and isInitialized is left for subclasses to
 * supply.
 */
package com.renvozo.library.analytics.sdk.task;

import com.renvozo.library.analytics.sdk.log.Logger;

import java.util.concurrent.CountDownLatch;

public abstract class AbstractInitializable implements Initializable {
    private CountDownLatch initLatch;

    public AbstractInitializable() {
        initLatch = new CountDownLatch(1);
    }

    @Override
    public void markInitialized() {
        initLatch.countDown();
    }

    protected void awaitInitialized() {
        // Skips the latch when isInitialized already reports true; an interrupt while waiting is
        // turned into IllegalAccessError.
        if (!isInitialized()) {
            String currentName = getClass().getName();
            Logger.infoFormat("InitializerChecker", "Current %s not initialization.", currentName);
            try {
                initLatch.await();
            } catch (InterruptedException e) {
                Logger.infoFormat("InitializerChecker", "Await %s initialization error.", currentName);
                throw new IllegalAccessError("You need call startInitialization() method. " + currentName);
            }
        }
    }
}
