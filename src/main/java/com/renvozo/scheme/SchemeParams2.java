/*
 * Base for URI-driven executors. It keeps the context and URI and reads query parameters with a
 * hash-escaping step, so that a '#' inside a value is not taken as the start of a fragment.
 */
package com.renvozo.scheme;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

abstract class SchemeParams2 {

    private final Context context;
    private final Uri uri;

    public SchemeParams2(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    private String escapeHash(String string) {
        return string.replaceAll("#", "@_@");
    }

    private String unescapeHash(String string) {
        return string.replaceAll("@_@", "#");
    }

    public Context getContext() {
        return context;
    }

    public String getQueryParameter(String key) {
        String str = null;
        if (uri != null) {
            Uri uri = Uri.parse(escapeHash(this.uri.toString()));
            str = uri.getQueryParameter(key);
            if (!TextUtils.isEmpty(str)) {
                str = unescapeHash(str);
            } else {
                str = null;
            }
        }
        return str;
    }

    /**
     * Missing, empty or non-numeric values give 0; version=abc returns 0 after printing the
     * exception.
     */
    public int getIntParameter(String key) {
        String str = getQueryParameter(key);
        int i = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                i = Integer.parseInt(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return i;
    }

    public String getUriString() {
        return uri == null ? "" : uri.toString();
    }
}
