/*
 * Wraps one MediaBean, which is exposed through getMedia.
 */
package com.renvozo.meipaimv.event;

import com.renvozo.meipaimv.bean.MediaBean;

public final class MediaHolder {
    private MediaBean media;

    public MediaBean getMedia() {
        return media;
    }
}
