/*
 * Serializable settings for one login request, carried between components as an intent or bundle
 * extra. Builder collects a few options, and build() copies them onto a new instance. Request and
 * result codes stay null unless set, so readers can tell "not set" apart from zero. Window gravity
 * is kept as an int code, and getViewGravity maps it to Android Gravity flags for the dialog
 * window.
 */
package com.renvozo.meipaimv.account.login;

import android.support.annotation.Nullable;
import android.view.Gravity;

import java.io.Serializable;

public class LoginParams implements Serializable {
    
    /**
     * Fields mirror those of LoginParams with the same defaults, but goBackToHomeAfterRegister,
     * actionOnEventLogin and fullScreen have no setters here, so build() always copies false, null
     * and false for them.
     */
    public static class Builder {
        /**
         * Boxed so build() can tell an unset code from zero and skip the setter, leaving the built
         * value null.
         */
        private Integer requestCode;
        private Integer resultCode;
        private boolean goBackToHomeAfterRegister = false;
        private String actionOnEventLogin = null;
        private boolean fullScreen = false;
        private boolean windowMode = false;

        // window gravity: 1 = left, 2 = center, 3 = right
        private int windowGravity = 2;

        public Builder windowMode() {
            this.windowMode = true;
            return this;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder resultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        /**
         * Each call creates a new LoginParams, so one Builder can produce several independent
         * instances.
         */
        public LoginParams build() {
            final LoginParams loginParams = new LoginParams();
            loginParams.setGoBackToHomeAfterRegister(goBackToHomeAfterRegister);
            loginParams.setActionOnEventLogin(actionOnEventLogin);
            loginParams.setFullScreen(fullScreen);
            loginParams.setWindowMode(windowMode);
            // Unboxing happens only when a value was given; an unset code remains null on the
            // result.
            if (requestCode != null) {
                loginParams.setRequestCode(requestCode);
            }
            if (resultCode != null) {
                loginParams.setResultCode(resultCode);
            }
            loginParams.setWindowGravity(windowGravity);
            return loginParams;
        }

        /**
         * Sets gravity code 3. The Builder has no left-alignment method, so it yields only center
         * (the default) or right.
         */
        public Builder rightAligned() {
            windowGravity = 3;
            return this;
        }
    }

    private boolean mGoBackToHomeAfterRegister = false;

    @Nullable
    private String mActionOnEventLogin = null;

    @Nullable
    private Integer mRequestCode;

    /**
     * Null when no result code was set; LoginActivity.finish calls setResult only when this is
     * non-null.
     */
    @Nullable
    public Integer getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int resultCode) {
        this.mResultCode = resultCode;
    }

    @Nullable
    private Integer mResultCode;

    private boolean mFullScreen = false;

    private boolean mWindowMode = false;

    // window gravity: 1 = left, 2 = center, 3 = right
    private int mWindowGravity = 2;

    public boolean isGoBackToHomeAfterRegister() {
        return mGoBackToHomeAfterRegister;
    }

    @Nullable
    public String getActionOnEventLogin() {
        return mActionOnEventLogin;
    }

    @Nullable
    public Integer getRequestCode() {
        return mRequestCode;
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    public boolean isWindowMode() {
        return mWindowMode;
    }

    public void setGoBackToHomeAfterRegister(boolean goBackToHomeAfterRegister) {
        this.mGoBackToHomeAfterRegister = goBackToHomeAfterRegister;
    }

    public void setActionOnEventLogin(String mActionOnEventLogin) {
        this.mActionOnEventLogin = mActionOnEventLogin;
    }

    public void setRequestCode(int requestCode) {
        this.mRequestCode = requestCode;
    }

    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
    }

    public int getWindowGravity() {
        return mWindowGravity;
    }

    /**
     * Any code other than 2 or 1 falls through to the last branch: 2 gives CENTER alone, 1 gives
     * LEFT | CENTER_VERTICAL, and 3 (or 0, or 5) gives RIGHT | CENTER_VERTICAL.
     */
    public int getViewGravity() {
        return mWindowGravity == 2 ? Gravity.CENTER : (mWindowGravity == 1 ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    public void setWindowMode(boolean windowMode) {
        this.mWindowMode = windowMode;
    }

    /**
     * No range check; a value outside the three codes is stored as given and read as right-aligned
     * by getViewGravity.
     */
    public void setWindowGravity(int windowGravity) {
        this.mWindowGravity = windowGravity;
    }

}
