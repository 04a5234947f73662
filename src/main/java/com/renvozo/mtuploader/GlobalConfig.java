/*
 * Holds upload settings: chunk size, the size above which chunked upload is used, cloud upload
 * connect and response timeouts, token request connect, read and write timeouts taken from
 * HttpConfig defaults, and a fast-DNS switch. The constructor is private and instances are created
 * through ConfigHolder. All setters except setFastdnsEnabled are package-private, so code outside
 * the package can read the values but can change only the fast-DNS flag.
 */
package com.renvozo.mtuploader;

import com.renvozo.http.HttpConfig;

import java.io.Serializable;

/**
 * 上传SDK的全局配置类
 *
 */
public class GlobalConfig implements Serializable {

    //超过512K，才使用chunk上传
    private static final int DEFAULT_CHUNKED_PUT_THRESHOLD = 1024 * 512;
    /**
     * 262144 bytes, so the 524288-byte threshold equals exactly two default chunks.
     */
    private static final int DEFAULT_CHUNK_SIZE = 256 * 1024;//默认单次上传为256K

    //连接超时时间
    public static final int UPLOAD_CLOUD_CONNECT_TIMEOUT = 10;
    //默认最大响应时间1min
    public static final int UPLOAD_CLOUD_RESPONSE_TIMEOUT = 60;

    private int uploadCloudConnectTimeout = UPLOAD_CLOUD_CONNECT_TIMEOUT;
    private int uploadCloudResponseTimeout = UPLOAD_CLOUD_RESPONSE_TIMEOUT;
    /**
     * The three token timeouts are longs taken from HttpConfig defaults, while the two upload
     * timeouts are ints from the constants above.
     */
    private long tokenConnectTimeOut = HttpConfig.DEFAULT_CONNECT_TIMEOUT;
    private long tokenSocketReadTimeOut = HttpConfig.DEFAULT_READ_TIMEOUT;
    private long tokenSocketWriteTimeOut = HttpConfig.DEFAULT_WRITE_TIMEOUT;

    private int chunkSize = DEFAULT_CHUNK_SIZE;
    private int chunkedPutThreshold = DEFAULT_CHUNKED_PUT_THRESHOLD;

    /**
     * Off by default; its setter is public but its getter is package-private.
     */
    private boolean isFastdnsEnabled = false;

    /**
     * config is an instance field, so each ConfigHolder creates and returns its own separate
     * GlobalConfig.
     */
    public static class ConfigHolder {
        private GlobalConfig config = new GlobalConfig();

        public GlobalConfig getConfig() {
            return config;
        }
    }

    private GlobalConfig() {

    }

    public int getChunkSize() {
        return chunkSize;
    }

    public int getChunkedPutThreshold() {
        return chunkedPutThreshold;
    }

    public long getTokenConnectTimeOut() {
        return tokenConnectTimeOut;
    }

    public long getTokenSocketReadTimeOut() {
        return tokenSocketReadTimeOut;
    }

    public long getTokenSocketWriteTimeOut() {
        return tokenSocketWriteTimeOut;
    }

    public int getUploadCloudConnectTimeout() {
        return this.uploadCloudConnectTimeout;
    }

    public int getUploadCloudResponseTimeout() {
        return this.uploadCloudResponseTimeout;
    }

    boolean isFastdnsEnabled() {
        return isFastdnsEnabled;
    }

    void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    void setChunkedPutThreshold(int chunkedPutThreshold) {
        this.chunkedPutThreshold = chunkedPutThreshold;
    }

    public void setFastdnsEnabled(boolean fastdnsEnabled) {
        isFastdnsEnabled = fastdnsEnabled;
    }

    void setTokenConnectTimeOut(long tokenConnectTimeOut) {
        this.tokenConnectTimeOut = tokenConnectTimeOut;
    }

    void setTokenSocketReadTimeOut(long tokenSocketReadTimeOut) {
        this.tokenSocketReadTimeOut = tokenSocketReadTimeOut;
    }

    void setTokenSocketWriteTimeOut(long tokenSocketWriteTimeOut) {
        this.tokenSocketWriteTimeOut = tokenSocketWriteTimeOut;
    }

    void setUploadCloudConnectTimeout(int uploadCloudConnectTimeout) {
        this.uploadCloudConnectTimeout = uploadCloudConnectTimeout;
    }

    void setUploadCloudResponseTimeout(int uploadCloudResponseTimeout) {
        this.uploadCloudResponseTimeout = uploadCloudResponseTimeout;
    }
}
