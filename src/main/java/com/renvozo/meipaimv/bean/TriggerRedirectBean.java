/*
 * Holds one redirect_url, read-only, and implements Serializable directly instead of extending
 * BaseBean like the other beans.
 */
package com.renvozo.meipaimv.bean;

/**
 * The page a server answer asks the app to open (trigger_redirect).
 */
public class TriggerRedirectBean implements java.io.Serializable {

    private String redirect_url;

    public String getRedirect_url() {
        return redirect_url;
    }
}
