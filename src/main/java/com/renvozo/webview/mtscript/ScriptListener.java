/*
 * Carries what one proxied page request hands to the code that sends it. It has only public fields
 * and no behaviour: the caller fills them and they are read as they stand.
 */
package com.renvozo.webview.mtscript;

import java.util.HashMap;

import okhttp3.Dns;

/**
 * What a proxied request of the page carries to the host that runs it.
 */
public class ScriptListener {
    /** The request's URL as the page gave it. */
    public String url;
    public HashMap<String, String> params;
    /** Extra query parameters the host adds to the request. */
    public HashMap<String, String> extraParams;
    /** Set for the privileged "mt" proxy commands, which only trusted pages may send. */
    public boolean needTrustedCheck;
    /** The page's timeout, 0 for the default. */
    public int timeout;
    /** A name resolver for the request, null for the system's. */
    public Dns dns;
}
