/*
 * Links one server-given not-interested parameter to the id of the media it goes with. mediaId is
 * primitive and reads 0 until set.
 */
package com.renvozo.meipaimv.bean;

/**
 * The "not interested" parameter the server gives with a media, bound to that media's id.
 */
public class UnlikeParams extends BaseBean {
    /**
     * Stored as given; nothing here checks or parses it.
     */
    private String unlikeParam;
    private long mediaId;
    private boolean unlikedButtonSelected;

    public String getUnlikeParam() {
        return unlikeParam;
    }

    public void setUnlikeParam(String unlikeParam) {
        this.unlikeParam = unlikeParam;
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public void setUnlikedButtonSelected(boolean unlikedButtonSelected) {
        this.unlikedButtonSelected = unlikedButtonSelected;
    }
}
