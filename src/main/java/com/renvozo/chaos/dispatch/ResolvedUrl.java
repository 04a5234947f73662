/*
 * Holds the single URL that a UrlResolver returns.
 */
package com.renvozo.chaos.dispatch;

public class ResolvedUrl {
    private String url;

    public ResolvedUrl(String url) {
        this.url = url;
    }

    public String getUrl(){
        return this.url;
    }
}
