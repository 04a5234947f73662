/*
 * Computes the pixel size of a media view from the screen size and the media's picture aspect
 * ratio. For a ratio other than 1, build fits the view to the display width and stretches it to
 * cover the full height. For a ratio of exactly 1, it makes a square as tall as the screen.
 * videoSize records which case applied.
 */
package com.renvozo.meipaimv.util;

import android.view.View;
import android.view.Window;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.bean.MediaBean;

import java.io.Serializable;

public class MediaCompat {

    public static int getScreenWidth() {
        return BaseApplication.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return BaseApplication.getApplication().getResources().getDisplayMetrics().heightPixels;
    }

    public static class MediaViewSizeInfo implements Serializable {
        public static final int FULL_SIZE = 0;
        public static final int RATIO_ONE_SIZE = 2;

        //缩放尺寸
        public int scaledWidth;
        public int scaledHeight;

        //当前大小距离界限大小的比例类型（具体值为上述定义的常数）
        public int videoSize;

        private MediaViewSizeInfo() {
            videoSize = FULL_SIZE;
        }

        public static MediaViewSizeInfo build(MediaBean mediaBean) {
            return build(mediaBean, null);
        }

        /**
         * When a window is given and its decor view has been measured, the measured width and
         * height replace the screen values.
         */
        public static MediaViewSizeInfo build(MediaBean mediaBean,
                                              Window window) {
            MediaViewSizeInfo mediaViewSize = new MediaViewSizeInfo();
            float picScale = mediaViewSize.getPicRatio(mediaBean);
            int fullWidth = getScreenWidth();
            int fullHeight = getScreenHeight();
            int dispWidth;
            int dispHeight;
            if (picScale != 1) {
                mediaViewSize.videoSize = FULL_SIZE;
                dispWidth = fullWidth;
                if (window != null) {
                    View view = window.peekDecorView();
                    if (view != null  && view.getMeasuredWidth() > 0) {
                        dispWidth = view.getMeasuredWidth();
                        if (view.getMeasuredHeight() > 0) {
                            fullHeight = view.getMeasuredHeight();
                        }
                    }
                }
                // Height is width times the ratio. For example, 1080 × 0.5625 gives 607, which is
                // below a 1920 screen height, so scale is 1920/607, width grows to 3416 and height
                // becomes 1920. A ratio of 2 gives 2160, which is kept as is.
                dispHeight = (int) (dispWidth * picScale);
                if (dispHeight < fullHeight) {
                    float scale = (float) fullHeight
                            / (float) dispHeight;
                    dispWidth = (int) (scale * dispWidth);
                    dispHeight = fullHeight;
                }
            } else {
                mediaViewSize.videoSize = RATIO_ONE_SIZE;
                dispWidth = fullHeight;
                dispHeight = dispWidth;
                // Here picScale is 1, so the width stays equal to the height, e.g. 1920 × 1920.
                dispWidth = (int) (dispWidth / picScale);
            }
            mediaViewSize.scaledWidth = dispWidth;
            mediaViewSize.scaledHeight = dispHeight;
            return mediaViewSize;
        }

        /**
         * Returns 1 when the bean or its pic_size is null. Otherwise it returns the parsed ratio,
         * with 1 as the fallback passed in, raised to at least 0.5625.
         */
        private float getPicRatio(MediaBean mediaBean) {
            //默认小尺寸
            float picScale = 0.5625f;
            if (mediaBean != null && mediaBean.getPic_size() != null) {
                picScale = TextFormatUtil.parseRatio(
                        mediaBean.getPic_size(), 1f);
                if (picScale < 0.5625f) {
                    picScale = 0.5625f;
                }
            } else {
                picScale = 1.0f;
            }
            return picScale;
        }
    }


}
