package com.renvozo.meipaimv.scheme;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.meipaimv.util.AppUtils;

public class SchemeIntents {

    public static Intent createViewIntent(Uri uri) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Throws on a null uri, because toString is called on it.
        if (isMtyyScheme(uri.toString())) {
            viewIntent.setPackage(AppUtils.getPackageName());
        }
        return viewIntent;
    }

    public static Intent createViewIntent(String url) {
        final Uri uri = Uri.parse(url);
        final Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
        if (isMtyyScheme(url)) {
            viewIntent.setPackage(AppUtils.getPackageName());
        }
        return viewIntent;
    }

    /**
     * Returns false on null or empty input, never throwing.
     */
    public static boolean isMtyyScheme(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("mtyy://");
    }

    public static boolean isMtmvScheme(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("mtmv://");
    }
}
