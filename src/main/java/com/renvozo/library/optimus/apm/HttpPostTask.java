/*
 * Sends one POST of prepared bytes to the config's upload URL through HttpExecutor, registering
 * itself as the CancelToken delegate for the duration of the call.
 */
package com.renvozo.library.optimus.apm;

import com.renvozo.http.HttpRequest;
import com.renvozo.library.optimus.apm.net.HttpExecutor;

public class HttpPostTask implements Cancellable {

    private HttpRequest postRequest;
    private volatile boolean cancelled = false;

    public HttpPostTask() {
        super();
    }

    public void send(final ReportConfig config, final CancelToken cancelToken, final byte[] postData,
        final BaseUploader.UploadCallback callback) {
        // A token that is already cancelled means no request is built.
        if (cancelToken.isCancelled()) {
            return;
        }
        this.postRequest = new HttpRequest("POST");
        this.postRequest.setUrl(config.getUploadUrl());
        cancelToken.setDelegate(this);
        HttpExecutor.execute(this.postRequest, postData, callback);
        // Runs after execute returns, so the delegate is cleared once the call is done.
        cancelToken.release();
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }
}
