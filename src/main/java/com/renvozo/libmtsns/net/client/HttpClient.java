/*
 * A process-wide singleton around one OkHttpClient. Each request description becomes a blocking
 * OkHttp call, tracked in a shared list so it can be cancelled by URL, and answered with progress
 * 100 followed by onResult or onError. requestAsync queues the whole batch on one worker thread,
 * so batches from all callers run strictly in submission order, and it posts every callback to the
 * main looper. requestSync runs on the caller's thread and calls back inline.
 */
package com.renvozo.libmtsns.net.client;

import android.os.Handler;
import android.os.Looper;

import com.renvozo.libmtsns.net.callback.RequestCallback;
import com.renvozo.libmtsns.net.request.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs the platforms' API calls with OkHttp; parameters without a value are left out. A batch runs
 * its requests one after the other and ends with onFinish; asynchronous batches run on a worker and
 * answer on the main thread.
 */
public class HttpClient {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static HttpClient instance;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * A single thread means one slow request delays every batch queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Ids rise across all batches starting at 1, so each answer can be matched to its call.
     */
    private final AtomicLong ids = new AtomicLong();
    /**
     * Guarded by its own monitor, because the worker adds and removes calls while cancel iterates
     * from other threads.
     */
    private final List<Call> running = new ArrayList<Call>();

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public void execute(RequestCallback callback, HttpRequest request) {
        // Both execute variants queue the same asynchronous one-request batch; the only progress
        // reported is the final 100.
        requestAsync(callback, request);
    }

    public void executeWithProgress(RequestCallback callback, HttpRequest request) {
        requestAsync(callback, request);
    }

    public void requestAsync(final RequestCallback callback, final HttpRequest... requests) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                runBatch(callback, requests, true);
            }
        });
    }

    public void requestSync(RequestCallback callback, HttpRequest... requests) {
        runBatch(callback, requests, false);
    }

    /** Cancels the running calls to that URL, or all of them for "ALL". */
    public void cancel(String url) {
        synchronized (running) {
            for (Call call : running) {
                // Matching is by URL prefix, so a base URL cancels every call under it; a
                // cancelled call throws, and that reaches onError with code -1.
                if ("ALL".equals(url) || call.request().url().toString().startsWith(url)) {
                    call.cancel();
                }
            }
        }
    }

    private void runBatch(RequestCallback callback, HttpRequest[] requests, boolean onMain) {
        for (HttpRequest request : requests) {
            final long id = ids.incrementAndGet();
            final String url = request.getUrl();
            Call call = client.newCall(build(request));
            synchronized (running) {
                running.add(call);
            }
            try {
                Response response = call.execute();
                // The body is read in full before close, because it cannot be read after the
                // response is closed.
                final String body = response.body() != null ? response.body().string() : null;
                final int code = response.code();
                response.close();
                deliver(onMain, callback, new Deliver() {
                    @Override
                    void to(RequestCallback cb) {
                        cb.onProgress(url, id, 100);
                        // Only a missing body or a 5xx status counts as an error, so a 404 page
                        // still arrives through onResult.
                        if (body == null || (code >= 500)) {
                            cb.onError(url, id, code, null);
                        } else {
                            cb.onResult(url, id, body);
                        }
                    }
                });
            } catch (final Exception e) {
                deliver(onMain, callback, new Deliver() {
                    @Override
                    void to(RequestCallback cb) {
                        // Network, cancellation and malformed-URL exceptions all end here with
                        // code -1, and the batch continues with the next request.
                        cb.onError(url, id, -1, e);
                    }
                });
            } finally {
                synchronized (running) {
                    // Removal is in finally, so a failed call never stays in the cancellable list.
                    running.remove(call);
                }
            }
        }
        // onFinish comes once after the last request even if all of them failed, and an empty
        // batch gets only onFinish.
        deliver(onMain, callback, new Deliver() {
            @Override
            void to(RequestCallback cb) {
                cb.onFinish();
            }
        });
    }

    private static Request build(HttpRequest request) {
        Map<String, Object> params = request.getParams();
        if (!request.isPost()) {
            // HttpUrl.parse returns null for a malformed URL; the resulting exception is caught in
            // runBatch and reported as -1.
            HttpUrl.Builder url = HttpUrl.parse(request.getUrl()).newBuilder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() != null) {
                    url.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            return new Request.Builder().url(url.build()).build();
        }
        RequestBody body;
        boolean multipart = false;
        for (Object value : params.values()) {
            // Any File value switches the whole body to multipart; otherwise a URL-encoded form is
            // sent.
            multipart |= value instanceof File;
        }
        if (multipart) {
            MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() instanceof File) {
                    File f = (File) e.getValue();
                    // Each file is sent as an octet-stream part named after the file.
                    b.addFormDataPart(e.getKey(), f.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), f));
                } else if (e.getValue() != null) {
                    b.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            body = b.build();
        } else {
            FormBody.Builder b = new FormBody.Builder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() != null) {
                    b.add(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            body = b.build();
        }
        return new Request.Builder().url(request.getUrl()).post(body).build();
    }

    private abstract static class Deliver {
        abstract void to(RequestCallback cb);
    }

    private void deliver(boolean onMain, final RequestCallback callback, final Deliver d) {
        // Without a callback the requests still run, but nothing is delivered.
        if (callback == null) {
            return;
        }
        if (onMain) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    d.to(callback);
                }
            });
        } else {
            d.to(callback);
        }
    }
}
