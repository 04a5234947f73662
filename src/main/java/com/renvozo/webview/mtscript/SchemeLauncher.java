/*
 * Decides from a URL's scheme or store prefix whether the link belongs to a system app, and if so
 * hands it to Android as an ACTION_VIEW intent. openUrl does the prefix check and calls
 * startViewIntent for the launch. startViewIntent reports a failure as false instead of throwing,
 * so the caller can handle the URL some other way.
 */
package com.renvozo.webview.mtscript;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.utils.WebViewUtils;

import java.util.Locale;

/**
 * Hands links that a web page can't show (calls, mail, messages, app stores) to the apps of the
 * system.
 */
public class SchemeLauncher {

    private static final String[] SYSTEM_PREFIXES = {"tel:", "sms:", "smsto:", "mailto:", "geo:", "market://",
            "https://play.google.com/store/", "http://play.google.com/store/"};

    /**
     * @return true when the URL is one of the system's links, opened in the app for it
     */
    public static boolean openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Each prefix is compared with this lower-cased copy, so every entry in SYSTEM_PREFIXES
        // must itself be lower case. The original url is what gets launched. Locale.US keeps the
        // lowering the same in every device locale.
        String lower = url.toLowerCase(Locale.US);
        for (String prefix : SYSTEM_PREFIXES) {
            if (lower.startsWith(prefix)) {
                return startViewIntent(context, url);
            }
        }
        return false;
    }

    /** Opens the URL in whatever app views it; false when none does. */
    public static boolean startViewIntent(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A context that is not an Activity has no task to start into, and Android needs
            // FLAG_ACTIVITY_NEW_TASK in that case.
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            WebViewUtils.logWarn("SchemeLauncher", "no app opens " + url);
            return false;
        }
    }
}
