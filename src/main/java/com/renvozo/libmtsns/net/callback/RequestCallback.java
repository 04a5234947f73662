/*
 * onError and onResult are required, while onProgress and onFinish default to no-ops; HttpClient
 * ignores the boolean that onResult returns.
 */
package com.renvozo.libmtsns.net.callback;

/** Answers of HttpClient: each request's result or error, progress, and the end of a batch. */
public abstract class RequestCallback {

    public abstract void onError(String url, long requestId, int code, Exception e);

    /** @return whether the response was a success */
    public abstract boolean onResult(String url, long requestId, String response);

    public void onProgress(String url, long requestId, int progress) {
    }

    public void onFinish() {
    }
}
