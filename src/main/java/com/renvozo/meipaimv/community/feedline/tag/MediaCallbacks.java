/*
 * Groups a listener interface that receives the MediaBean of a clicked item.
 */
package com.renvozo.meipaimv.community.feedline.tag;

import com.renvozo.meipaimv.bean.MediaBean;

/**
 * 用于回调
 */
@Deprecated
public class MediaCallbacks {
    public interface OnMediaClickListener {
        void onMediaClick(MediaBean media);
    }
}
