/*
 * Pairs a fixed file kind with a path that can change.
 */
package com.renvozo.library.optimus.apm.record;

/**
 * A file sent along with an APM report: its kind and its path.
 */
public class UploadRecord {

    private final String type;
    /**
     * Not final: FileCollector points it at the cache snapshot, and RecordBatch then uploads that
     * copy.
     */
    private String filePath;

    public UploadRecord(final String type, final String filePath) {
        this.type = type;
        this.filePath = filePath;
    }

    public String getType() {
        return type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(final String filePath) {
        this.filePath = filePath;
    }
}
