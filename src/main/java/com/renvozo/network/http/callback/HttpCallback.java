/*
 * Bridges an OkHttp Callback to HttpManager's own result methods. onStart stores the request; the
 * inner callback later uses it to wrap the response or to tell a cancel apart from a failure.
 * Without onStart, asynchronous results come with a null request.
 */
package com.renvozo.network.http.callback;

import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Result of a request run by HttpManager. HttpManager calls onStart before the request runs; an
 * override of it calls super so that asynchronous results carry their request.
 */
public abstract class HttpCallback {

    /**
     * Set only in onStart; the OkHttp callback reads it when the call finishes.
     */
    private HttpRequest request;

    private final Callback callback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // A failure on a request already cancelled counts as a cancel, not as an error.
            if (request != null && request.isCanceled()) {
                onCancel(request);
            } else {
                HttpCallback.this.onFailure(request, e);
            }
        }

        @Override
        public void onResponse(Call call, Response response) {
            // Runs on OkHttp's worker thread; onSuccess is called for any HTTP status, not just
            // 2xx.
            onSuccess(new HttpResponse(request, response));
        }
    };

    public void onStart(HttpRequest request) {
        this.request = request;
    }

    /**
     * The receiver closes the response.
     */
    public abstract void onSuccess(HttpResponse response);

    /**
     * Default does nothing; request may be null if onStart was skipped.
     */
    public void onFailure(HttpRequest request, Exception e) {
    }

    public void onCancel(HttpRequest request) {
    }

    /**
     * The OkHttp callback that hands asynchronous results on to this one.
     */
    public Callback getCallback() {
        return callback;
    }
}
