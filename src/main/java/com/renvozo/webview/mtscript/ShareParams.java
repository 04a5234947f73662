/*
 * Holds three public flags, all false by default, that set how a script-opened page is shown.
 */
package com.renvozo.webview.mtscript;

/**
 * How a web page opened by a script shows: its share button, header and navigation bar.
 */
public class ShareParams {
    public boolean showShareButton;
    public boolean hideHeader;
    public boolean hideNavBar;
}
