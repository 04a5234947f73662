/*
 * One platform's upload parameters, read from the token server's JSON by fromJson and turned back
 * into JSON text by toString.
 */
package com.renvozo.mtuploader.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One upload platform's part of a token answer: the token and the key to store the file under,
 * the upload host (and a backup), chunk size, timeouts and how long the token lives (ttl, s).
 */
public class MtTokenItem {

    private String token;
    private String key;
    private String url;
    private String backupUrl;
    /**
     * Seconds, read as 0 when the answer has no "ttl".
     */
    private int ttl;
    private int chunkSize;
    /**
     * -1 means the answer gave no value; fromJson keeps that default for missing keys.
     */
    private int connectTimeout = -1;
    private int socketTimeout = -1;

    /** Reads an item of the token server's answer; null for none. */
    public static MtTokenItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        MtTokenItem item = new MtTokenItem();
        // optString gives an empty string, not null, for a missing key, so the text fields are
        // never null after fromJson.
        item.token = json.optString("token");
        item.key = json.optString("key");
        item.url = json.optString("url");
        item.backupUrl = json.optString("backup_url");
        // A missing number reads as 0.
        item.ttl = json.optInt("ttl");
        item.chunkSize = json.optInt("chunk_size");
        // A missing timeout keeps -1, the same as the field default.
        item.connectTimeout = json.optInt("connect_timeout", -1);
        item.socketTimeout = json.optInt("socket_timeout", -1);
        return item;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBackupUrl() {
        return backupUrl;
    }

    public void setBackupUrl(String backupUrl) {
        this.backupUrl = backupUrl;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    @Override
    public String toString() {
        // The token itself is left out of this text.
        JSONObject object = new JSONObject();
        try {
            object.put("key", key);
            object.put("url", url);
            object.put("backup_url", backupUrl);
            object.put("ttl", ttl);
            object.put("chunk_size", chunkSize);
            object.put("connect_timeout", connectTimeout);
            object.put("socket_timeout", socketTimeout);
        } catch (JSONException e) {
            // not reached: all values are plain
        }
        return object.toString();
    }
}
