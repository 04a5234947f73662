/*
 * onSuccess(HttpResponse) runs the whole download: after a 2xx check it copies the body into the
 * file at path, calling onStart once, onProgress after every read and then onSuccess or onFailure,
 * never both. HttpCallback's two-argument onFailure is funnelled into the three-argument one with
 * code -1.
 */
package com.renvozo.http.core.callback;

import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;
import com.renvozo.network.http.callback.HttpCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An {@link HttpCallback} that writes the answer's body to a file and reports the progress
 * (bytes written, total, time taken in milliseconds).
 */
public abstract class FileDownloadCallback extends HttpCallback {

    private final String path;

    public FileDownloadCallback(String path) {
        this.path = path;
    }

    @Override
    public void onSuccess(HttpResponse response) {
        long begin = System.currentTimeMillis();
        // -1 when the answer has no body; the progress callbacks then get -1 as their total.
        long total = response.getResponse() != null && response.getResponse().body() != null
                ? response.getResponse().body().contentLength() : -1;
        // A failing code returns before the file is opened, so an existing file at path is left as
        // it was.
        if (response.getCode() < 200 || response.getCode() >= 300) {
            onFailure(response.getRequest(), response.getCode(), new IOException("HTTP " + response.getCode()));
            return;
        }
        onStart(total, begin);
        long written = 0;
        InputStream in = response.getStream();
        try (OutputStream out = new FileOutputStream(new File(path))) {
            byte[] buffer = new byte[8192];
            int n;
            // A null stream writes nothing and still ends in onSuccess with 0 bytes; reads may be
            // short, e.g. reads of 8192, 8192 and 3616 report 8192, 16384 and 20000.
            while (in != null && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                written += n;
                onProgress(written, total, System.currentTimeMillis() - begin);
            }
        } catch (IOException e) {
            onFailure(response.getRequest(), response.getCode(), e);
            return;
        } finally {
            response.close();
        }
        onSuccess(written, total, System.currentTimeMillis() - begin);
    }

    @Override
    public void onFailure(HttpRequest request, Exception e) {
        onFailure(request, -1, e);
    }

    public abstract void onStart(long total, long startTime);

    public abstract void onFailure(HttpRequest request, int code, Exception e);

    public abstract void onProgress(long written, long total, long elapsed);

    public abstract void onSuccess(long written, long total, long elapsed);
}
