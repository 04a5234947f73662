/*
 * Mutable holder for request parameters such as paging, sort order, size, token and timestamp.
 * Most numeric fields start at -1, timestamp at 0, and title and token at null. copy and clone
 * both return a field-by-field duplicate.
 */
package com.renvozo.meipaimv.api.params2;

public class ApiParams implements Cloneable {
    private long sourceId = -1L;
    private long timestamp;
    private String title = null;
    private long offset = -1;
    private long duration = -1;
    private long size = -1;
    private long lastModified = -1;
    private int page = -1;
    private int pageSize = -1;
    private String token;
    private int sortOrder = -1;

    public ApiParams() {
    }

    public ApiParams(long sourceId) {
        this.sourceId = sourceId;
    }

    public long getSourceId() {
        return sourceId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getDuration() {
        return duration;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Declared to throw CloneNotSupportedException, but copy catches it, so this method never
     * throws it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public long getSize() {
        return this.size;
    }

    public int getPage() {
        return this.page;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public String getToken() {
        return this.token;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public ApiParams copy() {
        ApiParams o;
        try {
            // Object.clone copies each field; all are primitives or immutable Strings, so the copy
            // is independent, e.g. after b = a.copy(); b.setPage(2), a.getPage() is still -1.
            o = (ApiParams) super.clone();
        } catch (CloneNotSupportedException e) {
            // Object.clone only throws when Cloneable is missing, which this class implements; if
            // this branch ran, the caller would share the original instance.
            o = this;
        }
        return o;
    }
}
