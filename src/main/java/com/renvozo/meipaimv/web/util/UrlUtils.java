/*
 * String helpers for URLs: pulling a dotted host name out of text, matching the loopback names,
 * treating the text "null" as empty, and dropping a query string.
 */
package com.renvozo.meipaimv.web.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {
    private static final String[] LOCAL_HOSTS = new String[]{"127.0.0.1", "localhost"};

    public static String extractHost(String url){
        String host = "";
        if(url != null && !url.trim().equals("")){
            String regex = "(?<=//|)(([\\w-])+\\.)+[\\w-]+";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(url);
            if(m.find()){
                host = m.group();
            }
        }
        return host;
    }

    public static boolean isLocalHost(String host){
        if(host != null){
            for(String localHost: LOCAL_HOSTS){
                // Exact, case-sensitive comparison, so "LOCALHOST" is not matched.
                if(localHost.equals(host)){
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isEmptyOrNull(String str) {
        return TextUtils.isEmpty(str) || "null".equals(str);
    }

    public static String stripQuery(String url) {
        // Keeps everything before the first '?', e.g. "a/b?c=1?d" gives "a/b"; a URL without '?'
        // comes back unchanged.
        String newUrl = url.split("\\?")[0];
        return newUrl;
    }
}
