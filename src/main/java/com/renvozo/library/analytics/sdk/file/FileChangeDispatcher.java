/*
 * Implements ManagedFile.ChangeListener itself, so it can be registered as a single listener that
 * forwards each change to every listener added to it.
 */
package com.renvozo.library.analytics.sdk.file;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands one file's change on to several listeners, in the order they were added.
 */
public final class FileChangeDispatcher implements ManagedFile.ChangeListener {

    /**
     * CopyOnWriteArrayList lets listeners be added during a dispatch; a dispatch already running
     * iterates its earlier snapshot. A listener that throws stops the remaining listeners for that
     * change.
     */
    private final List<ManagedFile.ChangeListener> listeners = new CopyOnWriteArrayList<>();

    public void add(ManagedFile.ChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onFileChanged(ManagedFile file) {
        for (ManagedFile.ChangeListener listener : listeners) {
            listener.onFileChanged(file);
        }
    }
}
