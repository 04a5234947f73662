/*
 * Request settings built only through the nested Builder, since the constructor is private.
 * enabled is the one non-final field, so it can be switched after build.
 */
package com.renvozo.meipaimv.api.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * http 网络请求配置
 */
public class RequestConfig {
    /**
     * 请求的链接
     */
    @NonNull
    public final String url;

    /**
     * 下载文件路径
     */
    @NonNull
    public final String filePath;

    /**
     * 是否使能该url
     */
    public boolean enabled;

    /**
     * 请求结果回调接口
     */
    @Nullable
    public final DownloadCallback listener;

    /**
     * 重试次数
     */
    @NonNull
    public final Integer retryCount;

    /**
     * 忽略缓存
     */
    public final boolean ignoreCache;

    /**
     * 是否自动重试
     */
    public final boolean autoRetry;

    /**
     * No argument is checked: the NonNull annotations are lint hints only, so a null url or
     * filePath is stored as given.
     */
    private RequestConfig(@NonNull String url, @NonNull String filePath, @NonNull Integer retryCount,
                          @Nullable DownloadCallback listener, boolean ignoreCache, boolean autoRetry,boolean enabled) {
        this.url = url;
        this.filePath = filePath;
        this.retryCount = retryCount;
        this.listener = listener;
        this.ignoreCache = ignoreCache;
        this.autoRetry = autoRetry;
        this.enabled = enabled;
    }

    /**
     * Only the listener and autoRetry can be changed here. retryCount, ignoreCache and enabled
     * reach the config with their field defaults, and enabled starts false.
     */
    public static class Builder {
        private String url;
        private String filePath;
        private Integer retryCount = 10;//默认重试10次
        private DownloadCallback listener = null;
        private boolean ignoreCache = false;
        private boolean autoRetry = true;
        private boolean enabled;

        /**
         * Both values are required up front because the builder has no setters for them.
         */
        public Builder(@NonNull String url, @NonNull String filePath) {
            this.url = url;
            this.filePath = filePath;
        }

        public Builder setListener(@Nullable DownloadCallback listener) {
            this.listener = listener;
            return this;
        }

        public Builder setAutoRetry(boolean autoRetry) {
            this.autoRetry = autoRetry;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can yield
         * several configs, e.g. before and after setAutoRetry(false).
         */
        public RequestConfig build() {
            return new RequestConfig(url, filePath, retryCount, listener, ignoreCache, autoRetry,enabled);
        }

    }
}
