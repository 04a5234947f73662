/*
 * Plain holder of the agreement line's text, link url, delimiter and colour, each read back
 * unchanged.
 */
package com.renvozo.library.account.bean;

/**
 * The agreement line of the login pages: its text, link, delimiter and colour.
 */
public class AccountSdkAgreementBean extends AccountSdkBaseBean {
    private String text;
    private String url;
    private String delimiter;
    /**
     * The colour is kept as a plain int, with no conversion here.
     */
    private int color;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
