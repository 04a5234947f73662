/*
 * Settings for one request that HttpUrlSource copies share: the URL dispatcher, headers, a buffer
 * size capped at a configured default, and a maximum length. Once bufferSize or maxLength is -1,
 * its setter ignores later values.
 */
package com.danikula.videocache;

import android.text.TextUtils;

import com.renvozo.chaos.ChaosManager;
import com.renvozo.chaos.dispatch.UrlDispatcher;
import com.renvozo.chaos.strategy.FilterManager;
import com.renvozo.chaos.util.ChaosLog;

import java.util.Map;

public class RequestOptions {

    private boolean dispatchEnabled = false;
    private UrlDispatcher dispatcher;
    private boolean renewed = false;
    private volatile int bufferSize = 0;
    private volatile int maxLength = 0;
    private Map<String, String> headers = null;
    private int defaultBufferSize = 0;

    public RequestOptions(boolean isDispatchEnabled) {
        super();
        dispatchEnabled = isDispatchEnabled;
    }

    /**
     * The configured value is cached only once it is non-zero. When it is zero or negative, 2 MiB
     * is used.
     */
    private int getDefaultBufferSize() {
        if (defaultBufferSize == 0) {
            defaultBufferSize = (int) FilterManager.getInstance().getDefaultBufferSize();
        }
        return defaultBufferSize <= 0 ? 2 * 1024 * 1024 : defaultBufferSize;
    }


    public void setBufferSize(int size) {
        if (bufferSize == -1) {
            return;
        }
        this.bufferSize = size;
    }


    public void initDispatcher(String url) {
        dispatcher = new UrlDispatcher(ChaosManager.getInstance().getContext(), url);
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public boolean isDispatchEnabled() {
        return dispatchEnabled;
    }

    public UrlDispatcher getDispatcher() {
        return dispatcher;
    }

    /**
     * Runs at most once for each options object. A second call, or a resolution that gives an
     * empty URL, returns null and leaves the current dispatcher in place.
     */
    public synchronized UrlDispatcher renewDispatcher(String source) {
        UrlDispatcher dispatcher = null;
        if (!renewed) {
            renewed = true;
            String newUrl = UrlDispatcher.resolveUrl(source, UrlDispatcher.findResolver(source));
            ChaosLog.logDebug("renewDispather " + source + " " + newUrl);
            if (!TextUtils.isEmpty(newUrl)) {
                initDispatcher(newUrl);
                dispatcher = this.dispatcher;
            }
        }
        return dispatcher;
    }


    /**
     * Only a positive limit applies, and reaching it counts. For example, a limit of 1000 with a
     * length of 1000 gives true.
     */
    public boolean exceedsMaxLength(int length) {
        return maxLength != 0 && maxLength != -1 && maxLength > 0 && length >= maxLength;
    }

    /**
     * Caps the size at the default. With a 2 MiB default, 64 KiB stays 64 KiB, 4 MiB becomes 2
     * MiB, and an unset or negative value becomes 2 MiB.
     */
    public int getBufferSize() {
        if (bufferSize == 0 || bufferSize == -1 || bufferSize <= 0) {
            return getDefaultBufferSize();
        }

        if (bufferSize <= getDefaultBufferSize()) {
            return bufferSize;
        }
        return getDefaultBufferSize();
    }

    public void setMaxLength(int maxLength) {
        if (this.maxLength == -1) {
            return;
        }
        this.maxLength = maxLength;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }


}
