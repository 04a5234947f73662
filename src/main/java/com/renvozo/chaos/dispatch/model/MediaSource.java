/*
 * Host and base url are fixed at construction, while the url and the chosen bitrate can be
 * replaced later. The bitrate map is stored and returned as the same object, so changes made
 * through getBitrates reach every holder of this source.
 */
package com.renvozo.chaos.dispatch.model;

import java.util.HashMap;

/**
 * One line (source) of a dispatched video: its url and Host, and the bitrate files under its base
 * url keyed "value-codec".
 */
public class MediaSource {
    private String url;
    private String host;
    private String baseUrl;
    private HashMap<String, String> bitrates;
    /**
     * Stays null until setBitrate is called; the constructor never sets it.
     */
    private Bitrate bitrate;

    public MediaSource(String url, String host, String baseUrl, HashMap<String, String> bitrates) {
        this.url = url;
        this.host = host;
        this.baseUrl = baseUrl;
        this.bitrates = bitrates;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHost() {
        return host;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public HashMap<String, String> getBitrates() {
        return bitrates;
    }

    public Bitrate getBitrate() {
        return bitrate;
    }

    public void setBitrate(Bitrate bitrate) {
        this.bitrate = bitrate;
    }

    @Override
    public String toString() {
        // Leaves out the base url and bitrates, e.g. url "a" with host "h" prints "a (h)".
        return url + " (" + host + ")";
    }
}
