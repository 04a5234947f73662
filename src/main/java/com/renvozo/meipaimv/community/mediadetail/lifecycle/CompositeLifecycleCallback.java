/*
 * Fans each LifecycleCallback event out to a list of registered callbacks, calling them in the
 * order they were added. addListener skips a callback that is already present by equals, so one
 * listener never gets an event twice in a dispatch. removeListener drops the first equal entry and
 * ignores callbacks that are not registered.
 */
package com.renvozo.meipaimv.community.mediadetail.lifecycle;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class CompositeLifecycleCallback implements LifecycleCallback {
    /**
     * Each dispatch walks this ArrayList with for-each, so a listener that adds or removes
     * listeners from inside a callback triggers ConcurrentModificationException. Change
     * registrations outside a dispatch.
     */
    private final List<LifecycleCallback> listeners = new ArrayList<>();

    public void addListener(@NonNull LifecycleCallback callback) {
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    public void removeListener(@NonNull LifecycleCallback callback) {
        listeners.remove(callback);
    }

    @Override
    public void onPageVisibilityChanged(boolean isFront) {
        for (LifecycleCallback l : listeners) {
            l.onPageVisibilityChanged(isFront);
        }
    }

    @Override
    public void onScreenVisibilityChanged(boolean isFront) {
        for (LifecycleCallback l : listeners) {
            l.onScreenVisibilityChanged(isFront);
        }
    }

    @Override
    public void onUserVisibilityChanged(boolean visibleToUser) {
        for (LifecycleCallback l : listeners) {
            l.onUserVisibilityChanged(visibleToUser);
        }
    }

    @Override
    public void onShow() {
        for (LifecycleCallback l : listeners) {
            l.onShow();
        }
    }

    @Override
    public void onHide() {
        for (LifecycleCallback l : listeners) {
            l.onHide();
        }
    }

    @Override
    public void onResume() {
        for (LifecycleCallback l : listeners) {
            l.onResume();
        }
    }

    @Override
    public void onPause() {
        for (LifecycleCallback l : listeners) {
            l.onPause();
        }
    }

    @Override
    public void onStop() {
        for (LifecycleCallback l : listeners) {
            l.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (LifecycleCallback l : listeners) {
            l.onDestroy();
        }
    }

    @Override
    public void release() {
        // release reaches every listener but does not clear the list, so the same listeners still
        // receive later events.
        for (LifecycleCallback l : listeners) {
            l.release();
        }
    }
}
