/*
 * Mutable description of one preload: URL, headers, byte limit, time limit and priority, plus a
 * cancelled flag that PreLoadSink checks on each write.
 */
package com.danikula.videocache;

import java.util.HashMap;

public class PreLoadRequest {
    private String url;
    private HashMap<String, String> headers;
    /**
     * 0 means unset, and PreLoadQueue replaces it with the configured preload size.
     */
    private int maxSize = 0;
    /**
     * -1 is left unchanged by PreLoadQueue and means no time limit. 0 is replaced by the queue
     * default.
     */
    private int timeout = -1;
    /**
     * 0 is the strictest priority: it waits for both the running task and the byte counter.
     */
    private int priority = 0;
    private boolean cancelled;

    public PreLoadRequest(String url) {
        setUrl(url);
    }


    public String getUrl() {
        return url;
    }

    public void setMaxSize(int max) {
        this.maxSize = max;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }


    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
