/*
 * Keeps each page's state per process id, keyed by hashCode, so the provider can count pages and,
 * after a crash, find every page left by one process. Every method is synchronized on the
 * recorder.
 */
package com.renvozo.library.analytics.core.provider;

import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.util.SparseIntArray;

/**
 * 记录Activity的页面信息，当检测应用crash时也可以强制触发应用状态的转移。
 */
/*package*/  final class PageStateRecorder {

    private final SparseArray<SparseIntArray> pageEntries = new SparseArray<>();

    synchronized int getTotalCount() {
        final SparseArray<SparseIntArray> pageEntries = this.pageEntries;
        final int size = pageEntries.size();
        int count = 0;

        for (int i = 0; i < size; i++) {
            SparseIntArray pageEntry = pageEntries.valueAt(i);

            // Sum over all processes; a pid whose pages were all taken still has an empty map and
            // adds 0.
            count += pageEntry.size();
        }

        return count;
    }

    synchronized int takeValue(int pid, int hashCode, int defaultValue) {
        final SparseArray<SparseIntArray> pageEntries = this.pageEntries;
        final SparseIntArray pageEntry = pageEntries.get(pid);
        if (pageEntry != null) {
            final int previous = pageEntry.get(hashCode, defaultValue);
            // The pid map stays even when this leaves it empty.
            pageEntry.delete(hashCode);

            return previous;
        }
        return defaultValue;
    }

    synchronized int putValue(int pid, int hashCode, int value, int defaultValue) {
        final SparseArray<SparseIntArray> pageEntries = this.pageEntries;
        final SparseIntArray pageEntry = pageEntries.get(pid);

        if (pageEntry != null) {
            final int previous = pageEntry.get(hashCode, defaultValue);
            pageEntry.put(hashCode, value);
            return previous;
        } else {
            SparseIntArray newEntry = new SparseIntArray();
            newEntry.put(hashCode, value);
            pageEntries.put(pid, newEntry);
        }
        return defaultValue;
    }

    @Nullable
    synchronized SparseIntArray getPageEntries(int pid) {
        final SparseArray<SparseIntArray> pageEntries = this.pageEntries;
        final SparseIntArray pageEntry = pageEntries.get(pid);
        // A clone, so callers can iterate over it while the recorder changes.
        return pageEntry != null ? pageEntry.clone() : null;
    }
}
