package com.renvozo.meipaimv.bean;

import java.io.Serializable;

/**
 * The "not interested" parameters the server gives a recommended media (its unlike_params), bound
 * to that media's id, and whether the user has already tapped "not interested" on it.
 */
public class UnlikeParams implements Serializable {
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
