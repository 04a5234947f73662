/*
 * A mutable progress record that one cached video hands to its listeners; percent only grows, and
 * only from contiguous ranges, until reset.
 */
package com.danikula.videocache;

import java.io.File;

/**
 * The state of one cached video handed to its CacheListener: the file, its mime, how far it is
 * cached (percent) and whether it is complete.
 */
public class NetworkUtils {
    private File file;
    private String mime;
    private boolean completed;
    private int percent;

    public void reset() {
        // File and mime are kept; only progress is cleared.
        percent = 0;
        completed = false;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
        // Completion forces percent to 100; clearing completion leaves percent where it was.
        if (completed) {
            percent = 100;
        }
    }

    /**
     * Takes a cached range in percent; true when it moves the cached part from the start on.
     */
    public boolean updateProgress(int fromPercent, int toPercent) {
        // Only a range that starts at or before the current mark and ends past it counts. For
        // example, at 30, (20,50) moves the mark to 50 and returns true; then (60,80) returns
        // false because of the gap from 50 to 60.
        if (fromPercent <= percent && toPercent > percent) {
            percent = toPercent;
            return true;
        }
        return false;
    }

    public File getFile() {
        return file;
    }

    public String getMime() {
        return mime;
    }

    public boolean isCompleted() {
        return completed;
    }
}
