/*
 * Holds colours, drawables, sizes and flags for the account screens as resource IDs and booleans.
 * The only constructor is private, so instances come from Builder. Callers chain with* calls on
 * the builder, then build() creates a config and copies every builder field into it through the
 * public setters. The setters stay public and three flags are public fields, so a built config can
 * still change afterwards, and readers see whatever was set last. A group of fields near the end
 * has getters but no setter or builder method, so those getters always return the fields' initial
 * values.
 */
package com.renvozo.library.account.util;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

public class AccountUiConfig {

    private int logoRes;
    private int buttonBackground;
    private int buttonTextColor;
    private int buttonColor;

    private int titleColor;
    private int textColor;
    private int backgroundColor;

    private int backIcon;
    private int closeIcon;
    private int dividerColor;
    private int linkColor;
    private int hintColor;
    private int checkboxRes;

    /**
     * These three flags are public and also have accessors, so a direct write and a setter call
     * change the same value.
     */
    public boolean statusBarDark = false;
    /**
     * Builder has no withShowHint, so this is turned on only by assigning the builder's public
     * showHint before build(), by setShowHint, or by writing this field.
     */
    public boolean showHint = false;
    public boolean navVisible = true;
    private int titleSize;

    private boolean clickable;
    /**
     * Starts true here and in Builder, and Builder has no method to change it. Every built config
     * therefore reports true until setAgreementChecked is called.
     */
    private boolean agreementChecked = true;
    /**
     * The false default never survives building. build() always overwrites it with Builder's
     * value, which starts true and has no with* method, so a built config reports visible until
     * setAgreementVisible(false) is called.
     */
    private boolean agreementVisible ;

    private int protocolColor;
    private int protocolSelectedColor;
    private int agreementColor;
    private int agreementTextColor;
    private int agreementLinkColor;

    private int statusBarColor;

    /**
     * Private, so outside this class a config can only be obtained through Builder.build().
     */
    private AccountUiConfig() {

    }

    public void setLogoRes(int logoRes) {
        this.logoRes = logoRes;
    }

    public void setButtonBackground(int buttonBackground) {
        this.buttonBackground = buttonBackground;
    }

    public void setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setStatusBarDark(boolean statusBarDark) {
        this.statusBarDark = statusBarDark;
    }

    public void setNavVisible(boolean navVisible) {
        this.navVisible = navVisible;
    }

    public void setShowHint(boolean showHint) {
        this.showHint = showHint;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setHintColor(int hintColor) {
        this.hintColor = hintColor;
    }

    public void setBackIcon(int backIcon) {
        this.backIcon = backIcon;
    }

    public void setCloseIcon(int closeIcon) {
        this.closeIcon = closeIcon;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setAgreementChecked(boolean agreementChecked) {
        this.agreementChecked = agreementChecked;
    }

    public boolean isShowHint() {
        return showHint;
    }

    public boolean isStatusBarDark() {
        return statusBarDark;
    }

    public boolean isNavVisible() {
        return navVisible;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public int getLogoRes() {
        return logoRes;
    }

    public int getButtonBackground() {
        return buttonBackground;
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getHintColor() {
        return hintColor;
    }

    public int getCloseIcon() {
        return closeIcon;
    }

    public int getBackIcon() {
        return backIcon;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public int getLinkColor() {
        return linkColor;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isAgreementChecked() {
        return agreementChecked;
    }

    /**
     * Mirrors the config's fields with the same initial values, except agreementVisible, which
     * starts true here. Each with* method stores one value and returns this so calls can be
     * chained. Nothing is validated, so any int is accepted.
     */
    public static final class Builder {
        private int logoRes;
        private int buttonBackground;
        private int buttonTextColor;
        private int buttonColor;

        private int titleColor;
        private int textColor;
        private int backgroundColor;

        private int backIcon;
        private int closeIcon;
        private int dividerColor;
        private int linkColor;
        private int hintColor;
        private int checkboxRes;

        private boolean clickable;
        private boolean agreementChecked = true;
        private boolean agreementVisible = true;

        private int protocolColor;
        private int protocolSelectedColor;
        private int agreementColor;
        private int agreementTextColor;
        private int agreementLinkColor;

        private int statusBarColor;

        /**
         * Public, so a caller may assign these directly on the builder instead of calling
         * withStatusBarDark or withNavVisible. showHint can only be set this way.
         */
        public boolean statusBarDark = false;
        public boolean showHint = false;
        public boolean navVisible = true;
        private int titleSize;

        public Builder withLogoRes(@DrawableRes int logoRes) {
            this.logoRes = logoRes;
            return this;
        }

        public Builder withStatusBarDark(boolean statusBarDark) {
            this.statusBarDark = statusBarDark;
            return this;
        }

        public Builder withNavVisible(boolean navVisible) {
            this.navVisible = navVisible;
            return this;
        }

        public Builder withBackgroundColor(@ColorRes int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder withClickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        public Builder withTitleSize(int titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public Builder withButtonBackground(@DrawableRes int buttonBackground) {
            this.buttonBackground = buttonBackground;
            return this;
        }

        public Builder withTitleColor(@ColorRes int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder withButtonColor(@ColorRes int buttonColor) {
            this.buttonColor = buttonColor;
            return this;
        }

        public Builder withButtonTextColor(@ColorRes int buttonTextColor) {
            this.buttonTextColor = buttonTextColor;
            return this;
        }

        public Builder withTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder withLinkColor(@ColorRes int linkColor) {
            this.linkColor = linkColor;
            return this;
        }

        public Builder withHintColor(@ColorRes int hintColor) {
            this.hintColor = hintColor;
            return this;
        }

        public Builder withDividerColor(@ColorRes int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder withBackIcon(@DrawableRes int backIcon) {
            this.backIcon = backIcon;
            return this;
        }

        public Builder withCloseIcon(@ColorRes int closeIcon) {
            this.closeIcon = closeIcon;
            return this;
        }

        public Builder withProtocolColor(@ColorRes int protocolColor) {
            this.protocolColor = protocolColor;
            return this;
        }

        public Builder withProtocolSelectedColor(@ColorRes int protocolSelectedColor) {
            this.protocolSelectedColor = protocolSelectedColor;
            return this;
        }

        public Builder withAgreementColor(@ColorRes int agreementColor) {
            this.agreementColor = agreementColor;
            return this;
        }

        public Builder withAgreementTextColor(@ColorRes int agreementTextColor) {
            this.agreementTextColor = agreementTextColor;
            return this;
        }

        public Builder withAgreementLinkColor(@ColorRes int agreementLinkColor) {
            this.agreementLinkColor = agreementLinkColor;
            return this;
        }

        public Builder withCheckboxRes(@DrawableRes int checkboxRes) {
            this.checkboxRes = checkboxRes;
            return this;
        }

        public Builder withStatusBarColor(@ColorRes int statusBarColor) {
            this.statusBarColor = statusBarColor;
            return this;
        }

        /**
         * Each call creates a fresh config, so one builder can produce several independent
         * configs, and later builder changes leave configs already built untouched. Every field is
         * copied, defaults included, so the config's own field initialisers are always
         * overwritten.
         */
        public AccountUiConfig build() {
            AccountUiConfig accountUiConfig = new AccountUiConfig();
            accountUiConfig.setStatusBarDark(statusBarDark);
            accountUiConfig.setNavVisible(navVisible);
            accountUiConfig.setShowHint(showHint);
            accountUiConfig.setTitleSize(this.titleSize);
            accountUiConfig.setTitleColor(this.titleColor);
            accountUiConfig.setClickable(this.clickable);
            accountUiConfig.setLogoRes(logoRes);
            accountUiConfig.setButtonBackground(this.buttonBackground);
            accountUiConfig.setButtonColor(this.buttonColor);
            accountUiConfig.setButtonTextColor(this.buttonTextColor);
            accountUiConfig.setTextColor(this.textColor);
            accountUiConfig.setBackgroundColor(this.backgroundColor);
            accountUiConfig.setAgreementChecked(agreementChecked);
            accountUiConfig.setLinkColor(linkColor);
            accountUiConfig.setHintColor(hintColor);
            accountUiConfig.setCloseIcon(closeIcon);
            accountUiConfig.setBackIcon(backIcon);
            accountUiConfig.setDividerColor(dividerColor);
            accountUiConfig.setProtocolSelectedColor(protocolSelectedColor);
            accountUiConfig.setProtocolColor(protocolColor);
            accountUiConfig.setAgreementColor(agreementColor);
            accountUiConfig.setAgreementTextColor(agreementTextColor);
            accountUiConfig.setAgreementLinkColor(agreementLinkColor);
            accountUiConfig.setCheckboxRes(checkboxRes);
            // Always the builder's initial true, since no with* method changes agreementVisible.
            accountUiConfig.setAgreementVisible(agreementVisible);
            accountUiConfig.setStatusBarColor(statusBarColor);

            return accountUiConfig;
        }
    }

    public void setProtocolColor(int protocolColor) {
        this.protocolColor = protocolColor;
    }

    public void setProtocolSelectedColor(int protocolSelectedColor) {
        this.protocolSelectedColor = protocolSelectedColor;
    }

    public void setAgreementColor(int agreementColor) {
        this.agreementColor = agreementColor;
    }

    public void setAgreementTextColor(int agreementTextColor) {
        this.agreementTextColor = agreementTextColor;
    }

    public void setAgreementLinkColor(int agreementLinkColor) {
        this.agreementLinkColor = agreementLinkColor;
    }

    public void setCheckboxRes(int checkboxRes) {
        this.checkboxRes = checkboxRes;
    }

    public void setAgreementVisible(boolean agreementVisible) {
        this.agreementVisible = agreementVisible;
    }

    public void setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    public int getProtocolColor() {
        return protocolColor;
    }

    public int getProtocolSelectedColor() {
        return protocolSelectedColor;
    }

    public int getAgreementColor() {
        return agreementColor;
    }

    public int getAgreementTextColor() {
        return agreementTextColor;
    }

    public int getAgreementLinkColor() {
        return agreementLinkColor;
    }

    public int getCheckboxRes() {
        return checkboxRes;
    }

    public boolean isAgreementVisible() {
        return agreementVisible;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    // Settings that no builder sets here: each keeps the facade's default.
    private boolean debugEnabled;
    private boolean logEnabled;
    /**
     * notRestricted is the only one of these fields that starts true; the others read as false or
     * 0.
     */
    private boolean notRestricted = true;
    private boolean fullScreen;
    private int titleTextColor;
    private int errorTextColor;
    private int dialogBackgroundRes;
    private int dialogTextColor;
    private int loadingIconRes;
    private int themeRes;

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public boolean isNotRestricted() {
        return notRestricted;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public int getErrorTextColor() {
        return errorTextColor;
    }

    public int getDialogBackgroundRes() {
        return dialogBackgroundRes;
    }

    public int getDialogTextColor() {
        return dialogTextColor;
    }

    public int getLoadingIconRes() {
        return loadingIconRes;
    }

    public int getThemeRes() {
        return themeRes;
    }
}
