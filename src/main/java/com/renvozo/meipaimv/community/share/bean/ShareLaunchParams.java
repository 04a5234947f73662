/*
 * Immutable, serializable bundle holding what a share launch needs: the data being shared, menu
 * feature switches, a statistics source code and window placement. Instances come only from the
 * nested Builder, which keeps defaults and assembles the three grouped value objects when build is
 * called.
 */
package com.renvozo.meipaimv.community.share.bean;

import android.support.annotation.NonNull;
import android.view.Gravity;

import com.renvozo.meipaimv.bean.UnlikeParams;

import java.io.Serializable;

public final class ShareLaunchParams implements Serializable {
    
    public final IShareData shareData;
    public final Func func;
    public final Statistics statistics;
    public final Window window;
    
    private ShareLaunchParams(@NonNull IShareData shareData,
                              @NonNull Func func,
                              @NonNull Statistics statistics,
                              @NonNull Window window) {
        this.shareData = shareData;
        this.func = func;
        this.statistics = statistics;
        this.window = window;
    }
    
    /**
     * Menu feature switches; unlikeParams is stored as given, so it may be null even when
     * showUnlike is true.
     */
    public static class Func implements Serializable {
        public final boolean showReport;
        public final boolean showUnlike;
        public final UnlikeParams unlikeParams;

        private Func(boolean showReport, boolean showUnlike, UnlikeParams unlikeParams) {
            this.showReport = showReport;
            this.showUnlike = showUnlike;
            this.unlikeParams = unlikeParams;
        }
    }

    /**
     * statisticsPageFrom stays -1 when the builder setter is never called.
     */
    public static class Statistics implements Serializable {
        public final int statisticsPageFrom;

        private Statistics(int statisticsPageFrom) {
            this.statisticsPageFrom = statisticsPageFrom;
        }
    }

    /**
     * Window placement; the Builder defaults are Gravity.CENTER and windowX 0.
     */
    public static class Window implements Serializable {
        public final int windowGravity;
        public final int windowX;

        private Window(int windowGravity, int windowX) {
            this.windowGravity = windowGravity;
            this.windowX = windowX;
        }
    }
    
    /**
     * Setters return this for chaining and may be called in any order before build. Each build
     * creates new Func, Statistics and Window objects from the current field values, so later
     * setter calls do not change an instance that was already built.
     */
    public static class Builder {
        private final IShareData shareData;
        private int statisticsPageFrom = -1;
        private boolean showReport = false;
        private boolean showUnlike = false;
        private UnlikeParams unlikeParams = null;
        
        private int windowGravity = Gravity.CENTER;
        private int windowX = 0;
        
        public Builder(@NonNull IShareData shareData) {
            this.shareData = shareData;
        }
        
        public Builder setStatisticsPageFrom(int statisticsPageFrom) {
            this.statisticsPageFrom = statisticsPageFrom;
            return this;
        }
        
        public Builder setShowReport(boolean showReport) {
            this.showReport = showReport;
            return this;
        }

        /**
         * Both values are set together, so a second call replaces any earlier unlikeParams,
         * including with null.
         */
        public Builder setShowUnlike(boolean showUnlike, UnlikeParams unlikeParams) {
            this.showUnlike = showUnlike;
            this.unlikeParams = unlikeParams;
            return this;
        }
        
        public ShareLaunchParams build() {
            return new ShareLaunchParams(shareData,
                    new Func(showReport, showUnlike, unlikeParams),
                    new Statistics(statisticsPageFrom),
                    new Window(windowGravity, windowX));
        }

        public Builder setWindowGravity(int windowGravity) {
            this.windowGravity = windowGravity;
            return this;
        }

        public Builder setWindowX(int windowX) {
            this.windowX = windowX;
            return this;
        }
    }
}
