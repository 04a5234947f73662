/*
 * Collects the parts of one HTTP request (method, URL, query, headers and four kinds of body
 * parameters) and turns them into an OkHttp Request when HttpManager calls buildRequest. A method
 * given as GET or POST picks the request type; otherwise a request with any body parameters
 * becomes a POST and one without becomes a GET. For POST, the mix of filled parameter maps decides
 * between an empty body, a url-encoded form, a single raw body or a multipart form, and every
 * non-empty body is wrapped to report upload progress. HttpManager stores the Call made for this
 * request back here, so cancel and isCanceled can act on it.
 */
package com.renvozo.http;

import android.content.Context;

import com.renvozo.network.http.callback.progress.ProgressRequestBody;
import com.renvozo.network.http.internal.LogUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpRequest {

    private static final String TAG = HttpRequest.class.getSimpleName();
    private Context context;
    /**
     * Stays null unless the constructor got GET or POST. buildRequest then picks the type from
     * whether any body parameter is set.
     */
    private String method = null;
    /**
     * Always a normalised URL or "", because setUrl stores "" when parsing fails.
     */
    private String url = "";
    /**
     * ConcurrentHashMap rejects null keys and values, which is why every add method drops nulls
     * before put. Its iteration order is not insertion order, so query parameters and multipart
     * parts may go out in a different order than they were added.
     */
    private ConcurrentHashMap<String, String> queryParams = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, String> formParams = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, String> partParams = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, File> fileParams = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, byte[]> bytesParams = new ConcurrentHashMap<>();
    /**
     * One builder is kept and reused, so each buildRequest call overwrites URL, headers and any
     * earlier POST body on the same builder.
     */
    private Request.Builder requestBuilder = new Request.Builder();
    /**
     * Null until HttpManager calls setCall. Until then cancel does nothing and isCanceled returns
     * false.
     */
    private Call call = null;
    private ProgressRequestBody.ProgressListener progressListener;
    private Object tag = null;

    public HttpRequest() {
    }

    public HttpRequest(String method) {
        this(method, null);
    }

    public HttpRequest(String method, String url) {
        this(method, url, null);
    }

    public HttpRequest(String method, String url, Map<String, String> headers) {
        this(method, url, headers, null);
    }

    public HttpRequest(String method, String url, Map<String, String> headers, Map<String, String> formParams) {
        // Any other method string, such as PUT, is silently ignored and leaves method null.
        if (method != null && method.length() > 0 &&
                (method.trim().equalsIgnoreCase("GET") ||
                        method.trim().equalsIgnoreCase("POST"))) {
            this.method = method;
        }
        if (url != null && url.length() > 0) {
            setUrl(url);
        }
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                addHeader(entry.getKey(), entry.getValue());
            }
        }
        if (formParams != null && !formParams.isEmpty()) {
            for (Map.Entry<String, String> entry : formParams.entrySet()) {
                addFormParam(entry.getKey(), entry.getValue());
            }
        }
    }

    private RequestBody wrapBody(RequestBody body) {
        // Wraps a body so that progressListener gets upload progress.
        return new ProgressRequestBody(body, progressListener);
    }

    private String buildUrl() {
        String temp = url;
        if (queryParams != null && !queryParams.isEmpty()) {
            // If the stored URL cannot be parsed (for example "" after a bad setUrl), it is
            // returned unchanged and the query parameters are dropped.
            HttpUrl hu = HttpUrl.parse(temp);
            if (hu == null) {
                return temp;
            }
            HttpUrl.Builder builder = hu.newBuilder();
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                // addQueryParameter percent-encodes each key and value, so callers pass raw text.
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            return builder.build().toString();
        }
        return temp;
    }

    private Headers buildHeaders() {
        return Headers.of(headers);
    }

    private Request buildGetRequest() {
        return requestBuilder.build();
    }

    private Request buildPostRequest() {
        // A POST with no parameters still gets an empty octet-stream body, because OkHttp requires
        // a body for POST. This body is not wrapped, so no progress is reported for it.
        if (hasNoBody()) { //support form & multipart
            requestBuilder.post(RequestBody
                    .create(MediaType.parse("application/octet-stream"), ""));
        } else {
            // Each of the next four branches handles exactly one filled map. Any mix of two or
            // more falls through to the combined multipart branch at the end.
            if (!formParams.isEmpty() && partParams.isEmpty() && fileParams.isEmpty() && bytesParams.isEmpty()) {
                // For example, formParams {a=1} alone gives an application/x-www-form-urlencoded
                // body "a=1".
                FormBody.Builder formBody = new FormBody.Builder();
                for (Map.Entry<String, String> entry : formParams.entrySet()) {
                    formBody.add(entry.getKey(), entry.getValue());
                }
                requestBuilder.post(wrapBody(formBody.build()));
            } else if (formParams.isEmpty() && !partParams.isEmpty() && fileParams.isEmpty() && bytesParams.isEmpty()) {
                int size = partParams.size();
                if (size > 1) {
                    MultipartBody.Builder multiPartBuilder = new MultipartBody.Builder();
                    multiPartBuilder.setType(MultipartBody.FORM);
                    for (Map.Entry<String, String> entry : partParams.entrySet()) {
                        multiPartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                    }
                    requestBuilder.post(wrapBody(multiPartBuilder.build()));
                } else if (size == 1) {
                    // a single part is sent as a raw body whose media type is the key
                    for (Map.Entry<String, String> entry : partParams.entrySet()) {
                        requestBuilder.post(wrapBody(RequestBody
                                .create(MediaType.parse(entry.getKey()), entry.getValue())));
                        break;
                    }
                }
            } else if (formParams.isEmpty() && partParams.isEmpty() && !fileParams.isEmpty() && bytesParams.isEmpty()) {
                // With more than one file, each becomes a multipart file part named by its key,
                // with the file's own name as the filename.
                int size = fileParams.size();
                if (size > 1) {
                    MultipartBody.Builder multiPartBuilder = new MultipartBody.Builder();
                    multiPartBuilder.setType(MultipartBody.FORM);
                    for (Map.Entry<String, File> entry : fileParams.entrySet()) {
                        File file = entry.getValue();
                        multiPartBuilder.addFormDataPart(entry.getKey(), file.getName(),
                                RequestBody.create(MediaType.parse("application/octet-stream"), file));
                    }
                    requestBuilder.post(wrapBody(multiPartBuilder.build()));
                } else if (size == 1) {
                    // A single file is sent as the whole raw body. Its key and file name are not
                    // sent at all.
                    for (Map.Entry<String, File> entry : fileParams.entrySet()) {
                        requestBuilder.post(wrapBody(RequestBody
                                .create(MediaType.parse("application/octet-stream"), entry.getValue())));
                        break;
                    }
                }
            } else if (formParams.isEmpty() && partParams.isEmpty() && fileParams.isEmpty() && !bytesParams.isEmpty()) {
                // Byte arrays have no file name, so in the multipart case the key serves as both
                // field name and filename.
                int size = bytesParams.size();
                if (size > 1) {
                    MultipartBody.Builder multiPartBuilder = new MultipartBody.Builder();
                    multiPartBuilder.setType(MultipartBody.FORM);
                    for (Map.Entry<String, byte[]> entry : bytesParams.entrySet()) {
                        String name = entry.getKey();
                        byte[] file = entry.getValue();
                        multiPartBuilder.addFormDataPart(entry.getKey(), name,
                                RequestBody.create(MediaType.parse("application/octet-stream"), file));
                    }
                    requestBuilder.post(wrapBody(multiPartBuilder.build()));
                } else if (size == 1) {
                    // As with files, a single byte array becomes the raw body and its key is not
                    // sent.
                    for (Map.Entry<String, byte[]> entry : bytesParams.entrySet()) {
                        requestBuilder.post(wrapBody(RequestBody
                                .create(MediaType.parse("application/octet-stream"), entry.getValue())));
                        break;
                    }
                }
            } else {
                // In the mixed case, text params and parts become plain fields, and files and byte
                // arrays become file parts. For example, formParams {a=1} plus fileParams
                // {f=x.png} gives one form field "a" and one file part "f" with filename x.png.
                MultipartBody.Builder multiPartBuilder = new MultipartBody.Builder();
                multiPartBuilder.setType(MultipartBody.FORM);

                if (!formParams.isEmpty()) {
                    // Each form param goes in as its own form field.
                    for (Map.Entry<String, String> entry : formParams.entrySet()) {
                        multiPartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                    }
                }

                if (!partParams.isEmpty()) {
                    for (Map.Entry<String, String> entry : partParams.entrySet()) {
                        multiPartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                    }
                }

                if (!fileParams.isEmpty()) {
                    for (Map.Entry<String, File> entry : fileParams.entrySet()) {
                        String name = entry.getKey();
                        File file = entry.getValue();
                        multiPartBuilder.addFormDataPart(name, file.getName(),
                                RequestBody.create(MediaType.parse("application/octet-stream"), file));
                    }
                }

                if (!bytesParams.isEmpty()) {
                    for (Map.Entry<String, byte[]> entry : bytesParams.entrySet()) {
                        String key = entry.getKey();
                        byte[] file = entry.getValue();
                        multiPartBuilder.addFormDataPart(key,
                                key, RequestBody.create(MediaType.parse("application/octet-stream"), file));
                    }
                }

                requestBuilder.post(wrapBody(multiPartBuilder.build()));
            }
        }
        return requestBuilder.build();
    }

    private boolean hasNoBody() {
        return formParams.isEmpty()
                && partParams.isEmpty()
                && fileParams.isEmpty()
                && bytesParams.isEmpty();
    }

    protected Request buildRequest() {
        // URL and headers are set first on the shared builder, so both GET and POST results carry
        // them.
        requestBuilder.url(buildUrl());
        requestBuilder.headers(buildHeaders());
        if (method != null) {
            // An explicit GET ignores all body parameters.
            if (method.trim().equalsIgnoreCase("GET")) {
                return buildGetRequest();
            } else if (method.trim().equalsIgnoreCase("POST")) {
                return buildPostRequest();
            }
        }
        if (hasNoBody()) {
            return buildGetRequest();
        } else {
            return buildPostRequest();
        }
    }

    public void setContext(Context context) {
        // The RFBP header is added together with the context. HttpManager.notifyStart needs this
        // context before it registers a keyed request with the range-resume interceptor.
        addHeader("RFBP", "enable");
        this.context = context;
    }

    public void setProgressListener(ProgressRequestBody.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setUrl(String url) {
        HttpUrl u = null;
        try {
            // parse returns null for input it cannot read. The catch covers exceptions, such as
            // those thrown for a null argument.
            u = HttpUrl.parse(url);
        } catch (Exception e) {
            e.printStackTrace();

        }
        if (u == null) {
            this.url = "";
            return;
        }
        // Stores OkHttp's normalised form of the URL, so getUrl can differ in text from what was
        // passed in.
        this.url = u.toString();
    }

    public void addFile(String key, File file) {
        if (key != null && file != null) {
            // Re-adding the same key replaces the earlier entry. The same holds for every add
            // method here.
            fileParams.put(key, file);
        }
    }

    public void addQuery(String key, String value) {
        if (key != null && value != null) {
            queryParams.put(key, value);
        }
    }

    public void addBytes(String key, byte[] file) {
        if (key != null && file != null) {
            bytesParams.put(key, file);
        }
    }

    public void setCall(Call call) {
        this.call = call;
    }

    public Context getContext() {
        return context;
    }

    public void addHeader(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
    }

    public String getUrl() {
        return url;
    }

    public void addFormParam(String key, String value) {
        if (key != null && value != null) {
            formParams.put(key, value);
        }
    }

    public void cancel() {
        // Only a Call already stored through setCall can be cancelled. Before that this is a
        // no-op.
        if (call != null) {
            LogUtils.Logger.debug(TAG, "Cancel in HttpRequest :\u3000" + url);
            call.cancel();
        }
    }

    public void addPart(String key, String value) {
        if (key != null && value != null) {
            partParams.put(key, value);
        }
    }

    public boolean isCanceled() {
        // HttpManager.executeAsync uses this to route an exception to onCancel instead of
        // onFailure.
        return call != null ? call.isCanceled() : false;
    }
}
