/*
 * Sends HTTP requests and file downloads through one shared HttpManager and reports results to
 * callbacks. request() builds a GET or POST, stores it in a URL-keyed cache, runs it on the
 * calling thread, sorts the status into server error, client error or stream success, then drops
 * the cache entry and the URL's active key. downloadFile publishes progress to ProgressManager
 * under a URL-plus-path key and, when the download finishes, removes the same cache entry and
 * active key. A "token" response header from hosts ending in .apihost.example is saved to shared
 * preferences and attached to later requests to such hosts. cancelRequest finds the live request
 * through the cache.
 */
package com.renvozo.meipaimv.api.net;

import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.http.HttpConfig;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;
import com.renvozo.http.client.callback.FileDownloadHandler;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.util.prefs.SharedPrefsUtils;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.net.ProgressData.DownloadState;
import com.renvozo.meipaimv.api.params.SystemInfo;
import com.renvozo.meipaimv.util.debug.DebugFlags;
import com.renvozo.meipaimv.util.thread.TaskExecutor;
import com.renvozo.meipaimv.util.watchdog.ApiRequestRecord;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class ApiNetClient {
    private final static ThreadPoolExecutor threadPool = TaskExecutor.createExecutor(20);
    /**
     * Maps each URL to its in-flight request so cancelRequest can reach it; guarded by the class
     * lock, and a later request to the same URL replaces the earlier entry.
     */
    private static HashMap<String, HttpRequest> requestCache = new HashMap<>();
    /**
     * Volatile so the unsynchronised read in getInstance sees a fully constructed instance.
     */
    private static volatile ApiNetClient instance = null;
    private HttpManager httpClient;

    /**
     * Applies connect and read timeouts of 10000 each to the shared HttpManager, so they become
     * its default config for calls that pass no config of their own.
     */
    private ApiNetClient() {
        httpClient = HttpManager.getInstance();
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.setConnectTimeout(10000L);
        httpConfig.setReadTimeout(10000L);
        httpClient.setConfig(httpConfig);
    }


    public static HttpRequest getRequest(String url) {
        synchronized (ApiNetClient.class) {
            return requestCache.get(url);
        }
    }

    /**
     * Chooses the method from the payload: no params and no files gives a GET; any file gives a
     * multipart POST with params added as parts; params alone give a form-encoded POST. For
     * example, params {a=1} with files null yields a POST carrying form field a=1.
     */
    private static HttpRequest buildRequest(String url, HashMap<String, String> params, HashMap<String, File> files, HashMap<String, String> headers, ResponseCallback response) {
        HttpRequest request;
        if ((params == null || params.isEmpty()) && (files == null || files.isEmpty())) {
            request = new HttpRequest("GET", url, headers);
        } else {
            request = new HttpRequest("POST", url, headers);
            if (files != null && !files.isEmpty()) {
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    request.addFile(entry.getKey(), entry.getValue());
                }

                if (params != null && !params.isEmpty()) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        request.addPart(entry.getKey(), entry.getValue());
                    }

                    return request;
                }
            } else if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    request.addFormParam(entry.getKey(), entry.getValue());
                }

                return request;
            }
        }

        return request;
    }

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * second, inside the lock, stops two threads that both saw null from each creating one.
     */
    public static ApiNetClient getInstance() {
        if (instance == null) {
            synchronized (ApiNetClient.class) {
                if (instance == null) {
                    instance = new ApiNetClient();
                }
            }
        }

        return instance;
    }

    /**
     * Reads in to its end in 1024-byte chunks and decodes all bytes at once as UTF-8, so a
     * multi-byte character split across chunks still decodes correctly; it does not close in.
     */
    public static String readStream(@NonNull InputStream in) throws IOException {
        ByteArrayOutputStream outstr = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        int count;
        while ((count = in.read(buffer)) != -1) {
            outstr.write(buffer, 0, count);
        }

        String data = outstr.toString("UTF-8");
        outstr.close();
        return data;
    }

    /**
     * Saves the token only for hosts ending in .apihost.example and only when the header is
     * non-empty, so a response without the header never erases a stored token; attachToken reads
     * the same preference key.
     */
    private void saveResponseToken(HttpRequest request, HttpResponse response) {
        if (request != null && response != null) {
            Uri uri = Uri.parse(request.getUrl());
            if (uri != null && null != uri.toString()) {
                String host = uri.getHost();
                boolean api = host != null && host.endsWith(".apihost.example") ? true : false;
                if (api) {
                    String token = response.getHeader("token");
                    if (!TextUtils.isEmpty(token)) {
                        SharedPrefsUtils.put("HTTPCLIENT", "token", token);
                    }
                }
            }
        }

    }

    /**
     * Runs the request on the calling thread and routes the result: any exception leaves code at
     * -1 with a network error message, 500-599 and 401-999 go to onFailure with the body text, and
     * everything else goes to the stream path.
     */
    private void executeRequest(HttpRequest request, @Nullable ResponseCallback callback, ApiRequestRecord apiRequestRecord, HttpConfig httpConfig) {
        HttpResponse response = null;
        int code = -1;
        Map<String, List<String>> headers = null;
        String errorMessage = null;
        InputStream in = null;

        try {
            if (apiRequestRecord != null) {
                apiRequestRecord.httpStartTime = System.currentTimeMillis();
            }

            response = httpClient.execute(request, httpConfig);
            if (apiRequestRecord != null) {
                apiRequestRecord.httpEndTime = System.currentTimeMillis();
            }

            // Runs before any status check, so error responses can refresh the stored token too.
            this.saveResponseToken(request, response);
            if (response != null) {
                code = response.getCode();
                headers = response.getHeaders();
                InputStream rawStream = response.getStream();
                if (rawStream != null) {
                    in = new BufferedInputStream(rawStream);
                }
            }
        } catch (UnknownHostException hostException) {
            errorMessage = NetErrorMessages.networkError;
            Debug.logException("httpclient", hostException);
        } catch (Exception exception) {
            errorMessage = NetErrorMessages.networkError;
            exception.printStackTrace();
        } finally {
            // The 5xx range is checked first because the next range, 401 to 999, also covers it.
            if (code >= 500 && code < 600) {
                try {
                    if (callback != null) {
                        // response cannot be null here, since code only moves off -1 after a
                        // response was read.
                        callback.onFailure(code, APIException.ERROR_SERVER_EXCEPTION, response.getString());
                    } else {
                        response.close();
                    }
                } catch (Throwable t) {
                    Debug.logError("httpclient", "ERROR_SERVER_EXCEPTION", t);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException closeException) {
                            Debug.logError("httpclient", "IOException", closeException);
                        }
                    }

                }
            } else if (code > 400 && code < 1000) {
                try {
                    if (callback != null) {
                        callback.onFailure(code, APIException.ERROR_CLIENT_EXCEPTION, response.getString());
                    } else {
                        response.close();
                    }
                } catch (Throwable t) {
                    Debug.logError("httpclient", "ERROR_CLIENT_EXCEPTION", t);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException closeException) {
                            Debug.logError("httpclient", "IOException", closeException);
                        }
                    }

                }
            } else {
                // Example: when execute throws, code stays -1 and in stays null, so the callback
                // gets onFailure(-1, networkError, null).
                if (callback != null) {
                    if (in != null) {
                        try {
                            long startTime = System.currentTimeMillis();
                            // The callback reads in while the response is still open;
                            // response.close() below runs only after this call returns or throws.
                            callback.onStreamSuccess(code, in, headers);
                            long endTime = System.currentTimeMillis();
                            if (apiRequestRecord != null) {
                                // Measures the time spent inside the callback, which includes
                                // parsing the body.
                                apiRequestRecord.gsonDuration = endTime - startTime;
                            }
                        } catch (Throwable callbackError) {
                            Debug.logError("httpclient", "callBackOnSuccess", callbackError);
                        }
                    } else {
                        if (apiRequestRecord != null) {
                            apiRequestRecord.failed = true;
                        }

                        // Also reached for a success status whose response carried no body stream.
                        callback.onFailure(code, errorMessage, null);
                    }
                } else {
                    // Without a callback the record is marked failed whatever the status.
                    if (apiRequestRecord != null) {
                        apiRequestRecord.failed = true;
                    }

                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException closeException) {
                            Debug.logError("httpclient", "IOException", closeException);
                        }
                    }
                }

                if (response != null) {
                    response.close();
                }
            }

        }

    }


    /**
     * The token header is attached after caching, to the same object the cache holds.
     */
    private void cacheRequest(String url, HttpRequest request) {
        synchronized (ApiNetClient.class) {
            requestCache.put(url, request);
        }
        attachToken(url, request);
    }

    /**
     * Starts a download of config.url to config.filePath and returns success[0], which is true
     * only if onDownloadSuccess has already run by the time the execute call returns.
     */
    private boolean downloadFile(final RequestConfig config, @Nullable String token) {
        // A one-element array lets the anonymous handler assign a result that this method reads.
        final boolean[] success = new boolean[1];
        HttpRequest request = new HttpRequest("GET", config.url);
        request.addHeader("User-Agent", userAgent);
        // access-token is added only for a non-empty token and an API host URL; it is separate
        // from the "token" header that cacheRequest may add.
        if (!TextUtils.isEmpty(token) && SystemInfo.isApiHostUrl(config.url)) {
            request.addHeader("access-token", token);
        }

        cacheRequest(config.url, request);
        // The progress key combines URL and path, so one URL saved to two paths is tracked
        // separately, while markActive and releaseKey use the URL alone.
        final String key = config.url + config.filePath;
        final ProgressManager progressManager = ProgressManager.getInstance();
        final ProgressData progress = new ProgressData(DownloadState.UNSTART);
        // Published as UNSTART before the request runs, so observers see the key at once.
        progressManager.updateProgress(progress, key);
        final DownloadCallback callback = config.listener;
        FileDownloadHandler handler = new FileDownloadHandler(config.filePath) {
            int lastPercent = 0;

            @Override
            public void onDownloadFailure(HttpRequest sender, int errorCode, Exception ex) {
                progressManager.updateState(DownloadState.FAILURE, key);
                // Success and failure both drop the cache entry and the active key, so the URL can
                // be enqueued again.
                ApiNetClient.removeRequest(config.url);
                ApiNetClient.releaseKey(config.url);
                success[0] = false;
                if (callback != null) {
                    // The exception message goes in as reason and requestError as errorMessage.
                    callback.onFailure(errorCode, ex.getMessage(), NetErrorMessages.requestError);
                }
            }

            @Override
            public void onDownloadStart(long pos, long total) {
                long downloadedSize = pos - total;
                if (downloadedSize > 0L) {
                    progress.update(pos, downloadedSize, DownloadState.TRANSFERRING);
                } else {
                    progress.state = DownloadState.START;
                }

                progressManager.updateProgress(progress, key);
            }

            @Override
            public void onDownloadProgress(long total, long pos, long bytes) {
                long currentPos = total - pos + bytes;
                if (DebugFlags.isEnabled()) {
                    int percent = (int)((float)currentPos / (float)total * 100.0F);
                    if (percent % 5 == 0 && percent != this.lastPercent) {
                        this.lastPercent = percent;
                    }
                }

                progress.update(total, currentPos, DownloadState.TRANSFERRING);
                progressManager.updateProgress(progress, key);
            }

            @Override
            public void onDownloadSuccess(long total, long pos, long bytes) {
                progress.update(total, total - pos + bytes, DownloadState.SUCCESS);
                progressManager.updateProgress(progress, key);
                ApiNetClient.removeRequest(config.url);
                ApiNetClient.releaseKey(config.url);
                success[0] = true;
                if (callback != null) {
                    callback.onSuccess(config.filePath);
                }

            }
        };
        if (!config.autoRetry) {
            request.setContext(BaseApplication.getApplication());
        }

        // startDownload sets enabled to true before calling; enqueueDownload leaves whatever value
        // the builder produced.
        if (config.enabled) {
            HttpManager.getInstance().executeAsync(request, handler);
        } else {
            HttpManager.getInstance().executeAsyncDefault(request, handler);
        }

        return success[0];
    }


    /**
     * URLs of downloads queued by enqueueDownload and not yet finished; guarded by its own
     * monitor, separate from the class lock on requestCache.
     */
    private static final HashSet<String> activeKeys = new HashSet();
    /**
     * Built once at class load, in the form "<release>; <model>; <density info>".
     */
    private final static String userAgent = buildUserAgent();

    public static String buildUserAgent() {
        return Build.VERSION.RELEASE + "; " + Build.MODEL + "; " + DensityUtils.getDensityInfo();
    }


    /**
     * Adds the stored token as a "token" header only for hosts ending in .apihost.example and only
     * when a non-empty token was saved by saveResponseToken.
     */
    private void attachToken(String url, HttpRequest request) {
        if (request != null && !TextUtils.isEmpty(url)) {
            String host = null;
            if (!TextUtils.isEmpty(url)) {
                host = Uri.parse(url).getHost();
            }

            boolean api = host != null && host.endsWith(".apihost.example") ? true : false;
            if (api) {
                String token = SharedPrefsUtils.get("HTTPCLIENT", "token", null);
                if (!TextUtils.isEmpty(token)) {
                    request.addHeader("token", token);
                }
            }
        }

    }

    private static void removeRequest(String url) {
        synchronized (ApiNetClient.class) {
            requestCache.remove(url);
        }
    }

    /**
     * Check and add happen under one lock, so of two threads enqueuing the same URL only one gets
     * true.
     */
    private static boolean markActive(String key) {
        synchronized (activeKeys) {
            if (activeKeys.contains(key)) {
                return false;
            } else {
                activeKeys.add(key);
                return true;
            }
        }
    }

    private static void releaseKey(String key) {
        synchronized (activeKeys) {
            activeKeys.remove(key);
        }
    }


    /**
     * Downloads without the duplicate check in markActive. It blocks until the download ends
     * (executeAsync runs on this thread), so the result tells whether it succeeded.
     */
    public String startDownload(RequestConfig config) {
        if (config != null) {
            config.enabled = true;
            boolean result = this.downloadFile(config, AccessTokenKeeper.getSdkSessionData());
            return result ? "成功" : NetErrorMessages.requestError;
        } else {
            return NetErrorMessages.requestError;
        }
    }

    public void enqueueDownload(final String url, final String targetFilePath, final boolean autoRetry, final DownloadCallback listener) {
        // A URL that is already active is skipped silently, and no callback fires for the
        // duplicate.
        if (markActive(url)) {
            RequestConfig config = new RequestConfig.Builder(url, targetFilePath).setAutoRetry(autoRetry).setListener(listener).build();
            this.downloadFile(config, AccessTokenKeeper.getSdkSessionData());
        }

    }

    /**
     * Runs synchronously: the calling thread waits for the exchange and the callback before the
     * cache cleanup and record.log().
     */
    public void request(String url, HashMap<String, String> params, HashMap<String, File> files, HashMap<String, String> headers, @Nullable ResponseCallback callback, ApiRequestRecord record, HttpConfig config) {
        long threadPoolStartTime = System.currentTimeMillis();
        if (record != null && !TextUtils.isEmpty(url)) {
            record.threadPoolStartTime = threadPoolStartTime;
        }

        HttpRequest request = buildRequest(url, params, files, headers, callback);
        this.cacheRequest(url, request);
        this.executeRequest(request, callback, record, config);
        // Releasing the URL key here also frees a pending download key for the same URL.
        removeRequest(url);
        releaseKey(url);
        if (record != null) {
            record.log();
        }

    }

    /**
     * Does nothing when the URL has no cached request; a failing cancel is logged and the entry
     * and key are still removed.
     */
    public void cancelRequest(String url) {
        HttpRequest request = getRequest(url);
        if (request != null) {
            try {
                request.cancel();
            } catch (Exception cancelException) {
                Debug.printException(cancelException);
            }

            removeRequest(url);
            releaseKey(url);
        }

    }

    public ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }
}
