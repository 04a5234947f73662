/*
 * Answers the account screens' questions about display and behaviour settings by asking the
 * session handler registered with AccountSdk on every call. When no handler is registered, each
 * getter returns a fixed default: false for debug, log and full screen; true for isNotRestricted,
 * title bar visibility and agreement visibility; and 0 for every color and resource getter. No
 * value is cached, so a handler registered later is used from the next call on. The getters after
 * the section comment serve widget-facing names, either by delegating to an earlier getter, which
 * keeps its null-handler default, or by returning a constant.
 */
package com.renvozo.library.account.util;

public class AccountSdkConfigFacade {
    public static boolean isDebugEnabled() {
        // The handler is looked up twice, once for the null check and once for the call, and every
        // getter below follows the same pattern.
        if (AccountSdk.getSessionHandler() == null) {
            return false;
        }
        return AccountSdk.getSessionHandler().isDebugEnabled();
    }

    public static boolean isLogEnabled() {
        if (AccountSdk.getSessionHandler() == null) {
            return false;
        }
        return AccountSdk.getSessionHandler().isLogEnabled();
    }

    public static boolean isNotRestricted() {
        if (AccountSdk.getSessionHandler() == null) {
            // The default here is true, so without a handler nothing is reported as restricted.
            return true;
        }
        return AccountSdk.getSessionHandler().isNotRestricted();
    }

    public static int getTitleBarColor() {
        if (AccountSdk.getSessionHandler() == null) {
            // The 0 is passed straight to the caller, with no substitute color.
            return 0;
        }
        return AccountSdk.getSessionHandler().getTitleColor();
    }

    public static int getPageBackgroundColor() {
        if (AccountSdk.getSessionHandler() == null) {
            return 0;
        }
        return AccountSdk.getSessionHandler().getBackgroundColor();
    }

    public static int getStatusBarColor() {
        if (AccountSdk.getSessionHandler() == null) {
            return 0;
        }
        return AccountSdk.getSessionHandler().getStatusBarColor();
    }

    public static int getButtonBackgroundRes() {
        if (AccountSdk.getSessionHandler() == null) {
            return 0;
        }
        return AccountSdk.getSessionHandler().getButtonBackground();
    }

    public static boolean isTitleBarVisible() {
        if (AccountSdk.getSessionHandler() == null) {
            // The title bar defaults to visible; with a handler, the value comes from
            // isNavVisible.
            return true;
        }
        return AccountSdk.getSessionHandler().isNavVisible();
    }

    public static boolean isFullScreen() {
        if (AccountSdk.getSessionHandler() == null) {
            return false;
        }
        return AccountSdk.getSessionHandler().isFullScreen();
    }

    public static int getButtonTextColor() {
        if (AccountSdk.getSessionHandler() == null) {
            return 0;
        }
        return AccountSdk.getSessionHandler().getButtonTextColor();
    }

    public static int getTitleTextColor() {
        if (AccountSdk.getSessionHandler() == null) {
            return 0;
        }
        return AccountSdk.getSessionHandler().getTitleTextColor();
    }

    public static int getBackIconRes() {
        if (AccountSdk.getSessionHandler() == null) {
            return 0;
        }
        return AccountSdk.getSessionHandler().getBackIcon();
    }

    public static int getCloseIconRes() {
        if (AccountSdk.getSessionHandler() == null) {
            return 0;
        }
        return AccountSdk.getSessionHandler().getCloseIcon();
    }

    public static int getLinkTextColor() {
        if (AccountSdk.getSessionHandler() == null) {
            return 0;
        }
        // The link color comes from the handler's getLinkColor.
        return AccountSdk.getSessionHandler().getLinkColor();
    }

    public static int getAgreementTextColor() {
        if (AccountSdk.getSessionHandler() == null) {
            return 0;
        }
        return AccountSdk.getSessionHandler().getAgreementTextColor();
    }

    public static int getInputTextColor() {
        if (AccountSdk.getSessionHandler() == null) {
            return 0;
        }
        // The input text color is the handler's general getTextColor and has no input-specific
        // source.
        return AccountSdk.getSessionHandler().getTextColor();
    }

    public static int getHintTextColor() {
        if (AccountSdk.getSessionHandler() == null) {
            return 0;
        }
        // The hint color is also reused by getSearchHintTextColor below.
        return AccountSdk.getSessionHandler().getHintColor();
    }

    public static int getLoadingIconRes() {
        if (AccountSdk.getSessionHandler() == null) {
            return 0;
        }
        return AccountSdk.getSessionHandler().getLoadingIconRes();
    }

    public static int getCheckboxRes() {
        if (AccountSdk.getSessionHandler() == null) {
            return 0;
        }
        return AccountSdk.getSessionHandler().getCheckboxRes();
    }

    public static int getLogoRes() {
        if (AccountSdk.getSessionHandler() == null) {
            return 0;
        }
        return AccountSdk.getSessionHandler().getLogoRes();
    }

    public static int getErrorTextColor() {
        if (AccountSdk.getSessionHandler() == null) {
            return 0;
        }
        return AccountSdk.getSessionHandler().getErrorTextColor();
    }

    public static int getDividerColor() {
        if (AccountSdk.getSessionHandler() == null) {
            return 0;
        }
        // The divider color is also reused as the top bar line color below.
        return AccountSdk.getSessionHandler().getDividerColor();
    }

    public static int getDialogBackgroundRes() {
        if (AccountSdk.getSessionHandler() == null) {
            return 0;
        }
        return AccountSdk.getSessionHandler().getDialogBackgroundRes();
    }

    public static int getDialogTextColor() {
        if (AccountSdk.getSessionHandler() == null) {
            return 0;
        }
        return AccountSdk.getSessionHandler().getDialogTextColor();
    }

    public static boolean isAgreementVisible() {
        if (AccountSdk.getSessionHandler() == null) {
            // Like isNotRestricted and isTitleBarVisible, this defaults to true when there is no
            // handler.
            return true;
        }
        return AccountSdk.getSessionHandler().isAgreementVisible();
    }

    public static int getThemeRes() {
        if (AccountSdk.getSessionHandler() == null) {
            return 0;
        }
        return AccountSdk.getSessionHandler().getThemeRes();
    }

    // The names the widgets read the settings under; those without a setting keep the default.

    public static int getTopBarBackgroundColorResId() {
        // Despite the ResId name, this returns whatever getTitleColor returns, or 0 when there is
        // no handler.
        return getTitleBarColor();
    }

    public static int getBackIconResId() {
        return getBackIconRes();
    }

    public static int getTitleTextColorResId() {
        return getTitleTextColor();
    }

    public static int getTopBarLineColorResId() {
        // The top bar line takes the divider color, so changing getDividerColor changes both.
        return getDividerColor();
    }

    public static int getSearchHintTextColor() {
        // The search hint shares the general hint color rather than having its own setting.
        return getHintTextColor();
    }

    public static int getMobileCodeTextColor() {
        // This returns 0 whether or not a handler is registered; the handler is never consulted.
        return 0;
    }

    public static int getMobileNameTextColor() {
        return 0;
    }

    public static int getLeftMenuTextColorResId() {
        return 0;
    }

    public static int getLeftSubIconResId() {
        return 0;
    }

    public static int getGroupBackgroundColor() {
        return 0;
    }

    public static int getGroupTitleTextColor() {
        return 0;
    }

    public static int getChildItemBackground() {
        return 0;
    }

    public static int getSearchBoxBackground() {
        return 0;
    }

    public static int getLeftMenuLayoutMarginLeft() {
        return 0;
    }

    public static int getLeftMenuTextMarginLeft() {
        return 0;
    }

    public static boolean isConfigFlagY() {
        // This is a constant false that no handler setting can change.
        return false;
    }

    public static boolean isHideLeftMenuText() {
        return false;
    }

    public static boolean isShowTopBarLine() {
        // The top bar line is reported hidden even though getTopBarLineColorResId still resolves a
        // color.
        return false;
    }
}
