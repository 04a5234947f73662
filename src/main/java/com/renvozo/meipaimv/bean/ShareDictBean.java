/*
 * Pairs a title with a caption for one share target, both read-only and null when never filled.
 */
package com.renvozo.meipaimv.bean;

/**
 * Share text the API gives for one platform (the user's *_share_dict keys).
 */
public class ShareDictBean extends BaseBean {
    private String title;
    private String caption;

    public String getTitle() {
        return title;
    }

    public String getCaption() {
        return caption;
    }
}
