/*
 * Runs HTTP requests through one shared OkHttp client, built once with 60-second timeouts,
 * redirect following, connection retry and three interceptors. An HttpRequest is turned into an
 * OkHttp Request, the resulting Call is stored back on the request so it can be cancelled, and the
 * Response is wrapped in an HttpResponse. Calls can run synchronously, synchronously with results
 * passed to an HttpCallback, or queued on OkHttp's dispatcher. Passing an HttpConfig either
 * derives a one-off client for that call or, through setConfig, replaces the shared client for
 * later calls. Before a callback-based call starts, notifyStart reports the start and may register
 * a keyed request with the range-resume interceptor.
 */
package com.renvozo.http;

import android.text.TextUtils;

import com.renvozo.network.http.callback.HttpCallback;
import com.renvozo.network.http.internal.LogUtils;
import com.renvozo.download.resume.interceptor.ConnectionInfoInterceptor;
import com.renvozo.download.resume.interceptor.RangeResumeInterceptor;
import com.renvozo.download.resume.interceptor.TimingInterceptor;
import com.renvozo.network.http.task.KeyedCallback;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;
import okhttp3.internal.tls.OkHostnameVerifier;

public class HttpManager {

    private static final String TAG = HttpManager.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile HttpManager instance;
    /**
     * The shared client used whenever no HttpConfig is given; setConfig swaps it for a derived
     * one.
     */
    private OkHttpClient okHttpClient;
    private TimingInterceptor loggingInterceptor;
    /**
     * Kept as a field so notifyStart can register keyed requests with the same interceptor
     * instance the client uses.
     */
    private RangeResumeInterceptor retryInterceptor;
    private ConnectionInfoInterceptor networkInterceptor;


    /**
     * The constructor is public, so besides the singleton, callers can make independent managers,
     * each with its own client and interceptors.
     */
    public HttpManager() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(HttpConfig.DEFAULT_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        builder.readTimeout(HttpConfig.DEFAULT_READ_TIMEOUT, TimeUnit.MILLISECONDS);
        builder.writeTimeout(HttpConfig.DEFAULT_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        builder.retryOnConnectionFailure(true);
        loggingInterceptor = new TimingInterceptor();
        retryInterceptor = new RangeResumeInterceptor();
        networkInterceptor = new ConnectionInfoInterceptor();
        //注意 添加拦截器的顺序
        builder.addInterceptor(loggingInterceptor);
        // Application interceptors run once per call in the order added. Timing therefore wraps
        // the range-resume step, and both run outside OkHttp's redirect and retry handling.
        builder.addInterceptor(retryInterceptor);
        // A network interceptor runs for each request actually sent on a connection, including
        // redirect follow-ups, and sees the live connection.
        builder.addNetworkInterceptor(networkInterceptor);
        okHttpClient = builder.build();
    }

    /**
     * The unlocked first check skips synchronization once the instance exists. The second check
     * inside the lock stops two threads that both saw null from creating two instances.
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * 同步执行请求
     */
    private final Response executeCall(HttpRequest request, OkHttpClient client)
            throws IOException {
        // buildRequest is not guarded here, so a build failure surfaces as an exception to the
        // caller, unlike in enqueueCall.
        Call call = client.newCall(request.buildRequest());
        // Storing the Call lets HttpRequest.cancel and isCanceled reach it while execute() blocks.
        request.setCall(call);
        return call.execute();
    }

    /**
     * 异步执行请求
     */
    private final void enqueueCall(HttpRequest request, HttpCallback callback,
                                   OkHttpClient client) {
        Request request2;
        // Build errors are reported through the callback rather than thrown, with a null Call
        // because none was created yet.
        try {
            request2 = request.buildRequest();
        } catch (Exception e) {
            if (callback == null) {
                LogUtils.Logger.error(TAG,
                        "not set callback . use default callback onFailure " + e.getMessage());
                return;
            }
            callback.getCallback().onFailure(null, new IOException(e.getMessage()));
            return;
        }
        Call call = client.newCall(request2);
        request.setCall(call);
        // Without a callback the response is logged and closed so its connection is released
        // instead of leaking.
        if (callback == null) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.Logger
                            .error(TAG, "not set callback . use default callback onFailure " + e
                                    .getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LogUtils.Logger
                            .debug(TAG, "not set callback . use default callback onResponse");
                    response.close();
                }
            });
        } else {
            call.enqueue(callback.getCallback());
        }
    }

    /**
     * 按参数构造新的client
     */
    private OkHttpClient buildClient(HttpConfig parameters) {
        // newBuilder shares the base client's connection pool, dispatcher and interceptors, so the
        // derived client keeps the same interceptor chain and only the listed settings differ.
        if (okHttpClient == null) {
            throw new NullPointerException("okhttpclient instance is null.");
        }
        OkHttpClient.Builder builder = okHttpClient.newBuilder();
        builder.connectTimeout(parameters.getConnectTimeout(), TimeUnit.MILLISECONDS);
        builder.readTimeout(parameters.getReadTimeout(), TimeUnit.MILLISECONDS);
        builder.writeTimeout(parameters.getWriteTimeout(), TimeUnit.MILLISECONDS);
        // Dns.SYSTEM is set explicitly because the builder would otherwise keep whatever resolver
        // the base client had.
        builder.dns(parameters.getDns() != null ? parameters.getDns() : Dns.SYSTEM);
        // Every check in this trust manager is passed to the platform trust manager, so
        // certificate chains are judged as the platform would judge them. The custom object is
        // what gets installed into a fresh SSLContext.
        if (parameters.isTrustAllSsl()) {
            // A trust manager that validates certificate chains with the platform's trust store
            final X509TrustManager platformTrust = Util.platformTrustManager();
            final X509TrustManager trustAllCerts = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                    platformTrust.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                    platformTrust.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return platformTrust.getAcceptedIssuers();
                }
            };
            try {
                // Install the validating trust manager
                final SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[] {trustAllCerts}, null);
                SSLSocketFactory socketFactory = sslContext.getSocketFactory();
                if (socketFactory != null
                        && trustAllCerts != null) {
                    builder.sslSocketFactory(socketFactory,
                            trustAllCerts);
                    // The verifier defers to OkHttp's default host name check.
                    builder.hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String arg0, SSLSession arg1) {
                            return OkHostnameVerifier.INSTANCE.verify(arg0, arg1);
                        }
                    });
                }
            } catch (NoSuchAlgorithmException e) {
                LogUtils.Logger.printException(e);
            } catch (KeyManagementException e) {
                LogUtils.Logger.printException(e);
            } finally {
                if (null != null
                        && trustAllCerts != null) {
                    builder.sslSocketFactory(null,
                            trustAllCerts);
                    builder.hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String arg0, SSLSession arg1) {
                            return OkHostnameVerifier.INSTANCE.verify(arg0, arg1);
                        }
                    });
                }
            }
        }
        return builder.build();
    }

    /**
     * 通知开始
     */
    private void notifyStart(HttpRequest request,
                             HttpCallback callback) {
        // Nothing happens unless both request and callback are non-null. onStart fires before the
        // Call is built, so it runs even when building later fails.
        if (request != null && callback != null) {
            callback.onStart(request);
            // Keyed registration also needs a context on the request, which setContext provides,
            // and a non-empty key. The request is then passed with that key to the range-resume
            // interceptor.
            if (callback instanceof KeyedCallback) {
                if (request.getContext() != null && !TextUtils
                        .isEmpty(((KeyedCallback) callback).getKey())) {
                    if (networkInterceptor != null) {
                        retryInterceptor.putTask(request, ((KeyedCallback) callback).getKey());
                    }
                }
            }
        }
    }

    /**
     * 同步 使用默认client
     */
    public HttpResponse execute(HttpRequest request) throws Exception {
        // Uses the shared client. The caller owns the returned response and must close it to free
        // the connection.
        Response response = executeCall(request, okHttpClient);
        HttpResponse requestResponse = new HttpResponse(request, response);
        return requestResponse;
    }

    /**
     * 同步
     */
    public HttpResponse execute(HttpRequest request, HttpConfig parameters)
            throws Exception {
        // A null config reuses the shared client. Otherwise a new client is derived for this one
        // call, and the shared client is not changed.
        Response response = executeCall(request,
                parameters == null ? okHttpClient : buildClient(parameters));
        HttpResponse requestResponse = new HttpResponse(request, response);
        return requestResponse;
    }

    /**
     * Replaces the shared client for all later calls on this manager. The new client is derived
     * from the current one, so settings from earlier setConfig calls carry over unless this config
     * overrides them.
     */
    public void setConfig(HttpConfig configParameter) {
        if (okHttpClient == null) {
            throw new NullPointerException("okhttpclient instance is null.");
        }
        if (configParameter == null) {
            throw new NullPointerException("parameters is null.");
        }
        okHttpClient = buildClient(configParameter);
    }

    /**
     * 在当前线程同步执行 结果通过回调返回
     */
    public void executeAsync(HttpRequest request, HttpCallback callback) {
        // Blocks the calling thread. Success is reported through onSuccess, and any exception goes
        // to onCancel if the stored Call was cancelled, otherwise to onFailure.
        try {

            notifyStart(request, callback);
            Response response = executeCall(request, okHttpClient);
            HttpResponse requestResponse = new HttpResponse(request, response);
            callback.onSuccess(requestResponse);
        } catch (Exception e) {
            if (request.isCanceled()) {
                callback.onCancel(request);
            } else {
                callback.onFailure(request, e);
            }
        }
    }

    /**
     * 异步
     */
    public void executeAsync(HttpRequest request, HttpCallback callback,
                             HttpConfig parameters) {
        // Same as executeAsyncDefault, except the call runs on a client derived from the config
        // when one is given.
        notifyStart(request, callback);
        enqueueCall(request, callback,
                parameters == null ? okHttpClient : buildClient(parameters));
    }

    /**
     * 异步 使用默认client
     */
    public void executeAsyncDefault(HttpRequest request,
                                    HttpCallback callback) {
        // enqueue returns at once; the callback runs later on an OkHttp dispatcher thread.
        notifyStart(request, callback);
        enqueueCall(request, callback, okHttpClient);
    }
}
