/*
 * Plain holder of the login sheet's settings: an int type, a title, and two colours for the tick
 * and the cursor.
 */
package com.renvozo.library.account.bean;

/**
 * What the native login sheet is opened with (extra "accountSdkLoginDataBean").
 */
public class AccountSdkLoginDataBean extends AccountSdkBaseBean {
    private int type;
    private String title;
    /**
     * The colours are plain ints, and a bean that never had them set holds 0.
     */
    private int tickColor;
    private int cursorColor;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTickColor() {
        return tickColor;
    }

    public void setTickColor(int tickColor) {
        this.tickColor = tickColor;
    }

    public int getCursorColor() {
        return cursorColor;
    }

    public void setCursorColor(int cursorColor) {
        this.cursorColor = cursorColor;
    }
}
