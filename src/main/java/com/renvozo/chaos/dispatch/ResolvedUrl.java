package com.renvozo.chaos.dispatch;

/**
 * Carries the url a UrlResolver produced; an empty url means resolving failed.
 */
public class ResolvedUrl {
    private String url;

    public String getUrl(){
        return this.url;
    }
}
