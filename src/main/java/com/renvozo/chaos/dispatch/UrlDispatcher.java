/*
 * Turns one source URL into a playable line. The source URL's "url" query parameter is the
 * dispatch key. dispatch gets a DispatchBean, a list of media sources, from memory, then the
 * DispatchClient database, then an HTTP request with the video codec appended. It saves fresh
 * beans, builds a SourceSelector over their sources, filters them by bitrate and lets the selector
 * fill the DispatchResult. selectIndex and reportStats feed load errors and timings back into that
 * same selector. When the selector reports it has run out of sources, dispatch re-resolves the URL
 * through the UrlResolver registered in ChaosManager and fetches again. The DispatchClient is
 * static and shared; the bean and selector belong to each instance, and each public method that
 * touches them is synchronized.
 */
package com.renvozo.chaos.dispatch;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.danikula.videocache.DispatchFailedException;
import com.renvozo.chaos.ChaosManager;
import com.renvozo.chaos.dispatch.model.Bitrate;
import com.renvozo.chaos.dispatch.model.DispatchBean;
import com.renvozo.chaos.dispatch.model.DispatchClient;
import com.renvozo.chaos.dispatch.model.DispatchRequest;
import com.renvozo.chaos.dispatch.model.HttpResponse;
import com.renvozo.chaos.dispatch.model.MediaSource;
import com.renvozo.chaos.strategy.FilterConfig;
import com.renvozo.chaos.strategy.FilterManager;
import com.renvozo.chaos.strategy.Strategy;
import com.renvozo.chaos.b.ConnectionFactory;
import com.renvozo.chaos.b.HttpLoader;
import com.renvozo.chaos.playback.SourceSelector;
import com.renvozo.chaos.playback.stats.StatReporter;
import com.renvozo.chaos.util.ChaosLog;
import com.renvozo.chaos.util.UrlUtils;

/**
 * 拿到线路Url
 */
public class UrlDispatcher {
    private Context appContext;
    private SourceSelector limiter;
    /**
     * Bean cached for this instance. It is cleared on re-resolve or on a bitrate file mismatch,
     * which forces the next dispatch to look it up again.
     */
    private DispatchBean dispatchBean;
    private String sourceUrl;
    /**
     * The value of sourceUrl's "url" query parameter; setSourceUrl always updates it together with
     * sourceUrl.
     */
    private String dispatchUrl;

    /**
     * {@link DispatchClient}
     */
    private static DispatchClient client = null;

    /**
     * Once true, dispatch stops contacting the network for this instance and returns only the
     * fallback URL; nothing in this class resets it.
     */
    private boolean redispatchFailed = false;

    public UrlDispatcher(Context context, String url) {
        this.appContext = context.getApplicationContext();
        setSourceUrl(url);
    }

    /**
     * 获取调度线路
     * 
     * @param config {@link ConnectionFactory}
     * @param mStatWriter {@link StatReporter}
     * @param sourceUrl 原Url
     * @param dispatchUrl 从原Url中取出的参数的Url
     */
    private DispatchBean requestDispatch(ConnectionFactory config, StatReporter mStatWriter, String sourceUrl,
            String dispatchUrl) {
        // Lookup order is cached field, then database, then network. A database hit records result
        // code 3 with time -1.
        DispatchBean bean = null;
        if (dispatchBean != null) {
            bean = dispatchBean;
        } else {
            bean = getClient().query(dispatchUrl);
            if (bean != null) {
                ChaosLog.logVerbose("DispatchBean from DB : " + bean.toString());
                recordResult(mStatWriter, 3, -1);
            }

            if (bean == null) {
                getClient().delete(dispatchUrl);
                // The request goes to the full source URL, not the dispatch key, with video_coding
                // appended.
                String urlWithFilterParams = buildRequestUrl(sourceUrl);
                HttpResponse response = null;
                // At most two attempts. The second happens only through the 403 branch's continue;
                // any other failure returns null, so leaving the loop means a 200 or 206 response
                // with a body.
                for (int i = 0; i < 2; i++) {
                    HttpLoader.RequestParams params = new HttpLoader.RequestParams(urlWithFilterParams);
                    params.setReadTimeout(1200);
                    params.setConnectTimeout(1000);
                    response = HttpLoader.fetch(config, params);
                    if (response.getCode() == 200 || response.getCode() == 206) {
                        if (!TextUtils.isEmpty(response.getBody())) {
                            recordResult(mStatWriter, 1, response.getDuration());
                            break;
                        }
                    }
                    ChaosLog.logError("DispatchBean request error : " + response.getCode() + " " + response.getBody());
                    UrlResolver urlResolver = findResolver(sourceUrl);
                    // 403 url 过期 重新解析后再试一次
                    if (response.getCode() == 403 && urlResolver != null && ((i + 1) == 1)) {
                        // resolveRedirect also replaces this.sourceUrl and this.dispatchUrl; the
                        // next line copies the new key so parse and save use it.
                        String url = resolveRedirect(dispatchUrl, urlResolver);
                        if (!TextUtils.isEmpty(url)) {
                            dispatchUrl = this.dispatchUrl;
                            urlWithFilterParams = buildRequestUrl(url);
                            continue;
                        }
                    }
                    // Reports event 1001 with the HTTP code, plus onForbidden for a 403, then
                    // records result code 2.
                    ChaosLog.dispatchEvent(0, 1001, response.getCode());
                    // 403情况下 记录 statReporter
                    handleForbidden(mStatWriter, response.getCode());
                    recordResult(mStatWriter, 2, response.getDuration());
                    return null;
                }
                // The bean is stored in the database only when parsing succeeds.
                bean = DispatchBean.parse(response.getBody(), dispatchUrl);
                if (bean != null) {
                    ChaosLog.logVerbose("DispatchBean from server : " + bean.toString() + " " + response.getBody());
                    getClient().save(bean);
                }
            }

            if (bean != null) {
                // A new selector is built only when a bean is loaded here, since this branch runs
                // only while dispatchBean is null.
                limiter = new SourceSelector(bean.getSources());
            }
            // Even a null result is cached, so the next call repeats the lookup.
            dispatchBean = bean;
            ChaosLog.dispatchDebugInfo("", bean);
        }
        return bean;
    }

    private DispatchClient getClient() {
        return obtainClient(appContext);
    }

    /**
     * 获取调度数据库连接
     * 
     * @param context Android Context
     * @return {@link DispatchClient}
     */
    public static DispatchClient obtainClient(Context context) {
        // The first context passed wins; later contexts are ignored once the client exists.
        if (client == null) {
            client = new DispatchClient(context);
        }
        return client;
    }

    /**
     * 找到Url的解析Resolver
     * 
     * @param videoId 原Url
     * @return {@link UrlResolver}
     */
    public static UrlResolver findResolver(String videoId) {
        // Lookup key is the full source URL, as registered through ChaosManager.addResolver.
        return ChaosManager.getInstance().getResolver(videoId);
    }

    public static String resolveUrl(String sourceUrl, UrlResolver resolver) {
        if (resolver == null) {
            return null;
        }

        // The URL goes through UrlUtils.stripQuery before the DispatchRequest is built.
        String url = UrlUtils.stripQuery(sourceUrl);
        DispatchRequest request = new DispatchRequest(url);
        ResolvedUrl location = resolver.resolve(request);

        return location.getUrl();
    }

    private void handleForbidden(StatReporter mStatWriter, int errorCode) {
        // Only a 403 is reported as forbidden.
        if (mStatWriter != null && errorCode == 403) {
            mStatWriter.onForbidden();
        }
    }

    /**
     * Result codes used here: 1 network success, 2 network failure, 3 database hit. A null
     * reporter is ignored.
     */
    private void recordResult(StatReporter mStatWriter, int resultCode, int time) {
        if (mStatWriter != null) {
            mStatWriter.setResolution(resultCode, time);
        }
    }

    // 筛选链接
    private void filterUrls(String sourceUrl, MediaSource[] urlBeans, StatReporter mStatWriter, Bitrate bitrateBean)
            throws DispatchFailedException {
        // Mode 0 skips filtering. Mode -1 lets the strategy rank sources from the download speed
        // and the URL stats kept for this source. Any other mode matches the requested bitrate.
        if (bitrateBean.mode != 0) {
            Strategy mFilter = FilterManager.getStrategy();
            FilterConfig config = FilterManager.getConfig();
            ChaosLog.logDebug("filter urlBeans start " + bitrateBean.name + " " + bitrateBean.mode + " " + bitrateBean.path);
            if (bitrateBean.mode == -1) { // 走策略
                mFilter.updateBitrates(config.getDownloadSpeed(), config.getUrlStats(config.get(sourceUrl))[1], urlBeans, null);
            } else {
                mFilter.matchBitrate(bitrateBean, urlBeans);
            }
            if (urlBeans.length > 0 && urlBeans[0] != null) { // 不为空
                String resultPath = UrlUtils.getUriPath(urlBeans[0].getUrl());
                // For a fixed mode, a null first URL or a first path different from
                // bitrateBean.path fails. For example, requesting "/v/720.m3u8" and getting
                // "/v/480.m3u8" first throws. Mode -1 never fails here.
                if ((urlBeans[0].getUrl() == null || ((resultPath != null) && !resultPath.equals(bitrateBean.path)))
                        && bitrateBean.mode != -1) {
                    if (mStatWriter != null)
                        mStatWriter.onBitrateFileError(bitrateBean.getUrl());
                    ChaosLog.logError("Not found bitrate file " + resultPath);
                    // Dropping the bean makes the next dispatch reload it and filter again.
                    dispatchBean = null;
                    throw new DispatchFailedException("Not found bitrate file");
                }
                // Records the chosen bitrate's name and URL on the reporter.
                Bitrate info = urlBeans[0].getBitrate();
                if (info != null && mStatWriter != null) {
                    String url = info.getUrl();
                    mStatWriter.setUrlInfo(info.name, url);
                }
            }
        }
    }

    /**
     * An empty result leaves the URLs unchanged; either way the result is returned.
     */
    private String resolveRedirect(String dispatchUrl, UrlResolver urlResolver) {
        String url = resolveUrl(dispatchUrl, urlResolver);
        if (!TextUtils.isEmpty(url)) {
            setSourceUrl(url);
        }
        return url;
    }

    private void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
        // Uri.getQueryParameter decodes the value and returns null when "url" is absent.
        this.dispatchUrl = Uri.parse(sourceUrl).getQueryParameter("url");
    }

    private String buildRequestUrl(String sourceUrl) {
        // Joins with "&", so the URL is expected to already carry a query string.
        sourceUrl += "&" + "video_coding=" + FilterManager.getStrategy().getVideoCoding();
        ChaosLog.logDebug("build request url : codec = " + FilterManager.getStrategy().getVideoCoding());

        return sourceUrl;
    }

    /**
     * 根据网络状态 选择合适的SourceItem
     */
    public synchronized int selectIndex(DispatchResult dispatchResult, int retryMax) {
        // Returns -1 until a selector exists.
        int index = -1;
        if (limiter != null) {
            index = limiter.onSourceError(dispatchResult.getIndex(), retryMax);
        }
        return index;
    }

    /**
     * Returns true when no selector exists yet.
     */
    public synchronized boolean reportStats(DispatchResult dispatchResult, int loadDuration, long totalByteReceived) {
        boolean ret = true;
        if (limiter != null) {
            ret = limiter.updateDelay(dispatchResult.getIndex(), loadDuration, totalByteReceived);
        }
        return ret;
    }

    /**
     * 筛选最佳线路
     * 
     * @throws DispatchFailedException 找不到目标码率文件
     */

    public synchronized DispatchResult dispatch(ConnectionFactory config, StatReporter stat, Bitrate bitrate)
            throws DispatchFailedException {
        // Starts from the source URL with a null host and index -1.
        DispatchResult resData = new DispatchResult(sourceUrl, null);
        // No "url" parameter: event 1000 is reported and the source URL is returned unchanged.
        if (TextUtils.isEmpty(dispatchUrl)) {
            ChaosLog.dispatchEvent(0, 1000, sourceUrl);
        } else {
            // Fallback URL: null for a specific bitrate mode (mode > 0), otherwise the dispatch
            // key itself.
            resData.setUrl(bitrate.mode > 0 ? null : dispatchUrl);
            if (!redispatchFailed && config.isNetworkAvailable()) {// 有网络才调度
                // Once the selector has used up its sources, the URL is re-resolved. Success
                // discards the cached bean so a fresh one is fetched; failure returns the
                // fallback.
                if (limiter != null && limiter.consumeExhausted()) {
                    String url = resolveRedirect(dispatchUrl, findResolver(sourceUrl));
                    ChaosLog.logError("renew dispatchurl from redispatch " + url);
                    if (!TextUtils.isEmpty(url)) {
                        dispatchBean = null;
                    } else {
                        return resData;
                    }
                }
                // Makes sure the filter strategy is initialized before buildRequestUrl and
                // filterUrls use it.
                ChaosManager.initialize(appContext, config);
                // Filtering runs only for a bean loaded in this call, never for a cached one.
                boolean filterUrl = dispatchBean == null;
                DispatchBean bean = requestDispatch(config, stat, sourceUrl, dispatchUrl);
                if (bean == null || limiter == null) {
                    redispatchFailed = true;
                } else {
                    if (filterUrl) {
                        filterUrls(sourceUrl, bean.getSources(), stat, bitrate);
                    }

                    // A negative return means no usable source. The database row is deleted so a
                    // later dispatcher fetches fresh, and event 1002 is reported.
                    if (limiter.applyBestSource(resData) < 0) {
                        redispatchFailed = true;
                        getClient().delete(dispatchUrl);
                        ChaosLog.dispatchEvent(0, 1002, sourceUrl);
                    } else {
                        ChaosLog.logDebug(resData.toString());
                        ChaosLog.dispatchDebugInfo("", resData);
                    }
                }
            }
        }
        return resData;
    }
}
