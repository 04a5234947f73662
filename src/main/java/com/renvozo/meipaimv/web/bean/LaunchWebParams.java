/*
 * Holds the arguments for opening a web page: a URL, an optional title, whether a top bar is
 * shown, and an optional screen orientation. Instances are made through the nested Builder, which
 * fills the final fields via the private constructor and then sets the orientation separately.
 * Being Serializable, the object can be carried in an Intent extra or a Bundle.
 */
package com.renvozo.meipaimv.web.bean;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

public class LaunchWebParams implements Serializable {
    public final boolean enableTopBar;
    public final String url;
    public final String title;
    /**
     * Null means no orientation was requested; it stays null unless Builder.setOrientation was
     * called.
     */
    @Nullable
    public Integer screenOrientation;

    private LaunchWebParams(@NonNull String url, @Nullable String title, boolean enableTopBar) {
        this.url = url;
        this.title = title;
        this.enableTopBar = enableTopBar;
    }

    public void setScreenOrientation(@Nullable Integer screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public static class Builder {
        private String url;
        private String title;
        @Nullable
        private Integer orientation;
        /**
         * Defaults to true, so the top bar is shown unless setEnableTopBar(false) is called.
         */
        private boolean enableTopBar = true;

        public Builder(@NonNull String url, @Nullable String title) {
            super();
            this.url = url;
            this.title = title;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setEnableTopBar(boolean enableTopBar) {
            this.enableTopBar = enableTopBar;
            return this;
        }

        public LaunchWebParams build() {
            LaunchWebParams launchWebParams = new LaunchWebParams(url, title, enableTopBar);
            // The orientation is copied after construction because the constructor does not take
            // it, and it may still be null here.
            launchWebParams.setScreenOrientation(orientation);
            return launchWebParams;
        }
    }
}
