/*
 * Delegating RequestBody that passes type and length through and, only when a listener is given,
 * counts bytes on their way to the sink.
 */
package com.renvozo.network.http.callback.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports the bytes written as the body is sent.
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody body;
    private final ProgressListener listener;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // With no listener, the body is written directly and no counting sink is made.
        if (listener == null) {
            body.writeTo(sink);
            return;
        }
        // May be -1 when the wrapped body doesn't know its length; the listener then gets -1 as
        // the total.
        final long total = contentLength();
        // A new counter on each writeTo, so a retried write starts again from 0.
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                // Example: a 10,000-byte body written as 8,192 and then 1,808 bytes reports (8192,
                // 10000) and then (10000, 10000).
                listener.onProgress(written, total);
            }
        });
        body.writeTo(counting);
        // The buffer in front of the counting sink holds bytes back until flushed; without this,
        // the tail would never reach sink and the last progress call would be missing.
        counting.flush();
    }

    public interface ProgressListener {

        void onProgress(long bytesWritten, long contentLength);
    }
}
