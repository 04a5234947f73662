/*
 * Read-only fields for one feed cell; no setters or constructor are declared, so only the getters
 * below expose them.
 */
package com.renvozo.meipaimv.bean;

/**
 * One cell of a feed: its type ("media" for a video), the media or user it shows, the cover
 * preview, an optional corner icon with its width-to-height ratio, a caption and the colour shown
 * until the cover loads.
 */
public class FeedItemBean extends BaseBean {
    private String type;
    private MediaBean media;
    private UserBean user;
    private String previewUrl;
    private String iconUrl;
    /**
     * A boxed Float, so an item without an icon ratio can hold null; unboxing it without a check
     * would throw.
     */
    private Float iconRatio;
    private String caption;
    private String coverPlaceholder;

    public String getType() {
        return type;
    }

    public MediaBean getMedia() {
        return media;
    }

    public UserBean getUser() {
        return user;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Float getIconRatio() {
        return iconRatio;
    }

    public String getCaption() {
        return caption;
    }

    public String getCoverPlaceholder() {
        return coverPlaceholder;
    }
}
