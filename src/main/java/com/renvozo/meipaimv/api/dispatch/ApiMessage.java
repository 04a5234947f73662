/*
 * Pairs an ApiRequest with its payload; ApiResultHandler unpacks this pair on the main thread to
 * call the request back.
 */
package com.renvozo.meipaimv.api.dispatch;

import com.renvozo.meipaimv.api.ApiRequest;

public class ApiMessage {
    private ApiRequest callback;
    private Object data;

    public ApiMessage(ApiRequest callback, Object data) {
        super();
        this.callback = callback;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public ApiRequest getCallback() {
        return callback;
    }
}
