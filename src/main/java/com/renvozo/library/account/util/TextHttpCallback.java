/*
 * Turns a successful response into code, headers and body text for onResponse. If reading the body
 * throws, onFailure gets the request and the error, and onResponse is not called.
 */
package com.renvozo.library.account.util;

import com.renvozo.http.HttpResponse;
import com.renvozo.network.http.callback.HttpCallback;

import java.util.List;
import java.util.Map;

/**
 * An {@link HttpCallback} that reads the answer as text: status, headers and body.
 */
public abstract class TextHttpCallback extends HttpCallback {

    @Override
    public void onSuccess(HttpResponse response) {
        String body;
        try {
            body = response.getString();
        } catch (Exception e) {
            onFailure(response.getRequest(), e);
            return;
        }
        onResponse(response.getCode(), response.getHeaders(), body);
    }

    public abstract void onResponse(int code, Map<String, List<String>> headers, String body);
}
