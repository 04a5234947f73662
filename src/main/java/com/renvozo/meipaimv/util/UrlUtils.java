package com.renvozo.meipaimv.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 操作URL链接的工具集。
 */
public class UrlUtils {

    /**
     * 获取URL中"？"之前的内容
     *
     * @param url 完整的URL，有可能包含参数。
     * @return 去掉参数后的URL。
     */
    public static String stripQuery(String url) {
        // Drops everything from the first "?", including any fragment. Null or empty input gives
        // "", not null.
        return TextUtils.isEmpty(url) ? "" : url.replaceAll("\\?.*", "");
    }

    /**
     * 在URL中追加其他参数。
     *
     * @param url               URL链接
     * @param paraName          参数名。
     * @param paraValue         参数值。
     * @return 添加了其他参数的URL。
     */
    public static String appendQueryParam(String url, String paraName, String paraValue) {
        // An empty URL returns null, while a missing name or value returns the URL unchanged.
        // Values are appended without encoding.
        if (TextUtils.isEmpty(url)) {
            return null;
        } else if (TextUtils.isEmpty(paraName) || TextUtils.isEmpty(paraValue)) {
            return url;
        } else if (url.contains("?")) {
            return url + "&" + paraName + "=" + paraValue;
        } else {
            return url + "?" + paraName + "=" + paraValue;
        }
    }


    /**
     * 删除URL某个参数
     *
     * @param url         URL链接
     * @param paramsNames 多个参数名
     * @return 删除了对应参数后的URL
     */
    public static String removeQueryParams(String url, String[] paramsNames) {
        // Names are joined into a regex alternation without escaping, so regex characters in a
        // name change the match. A null URL throws here.
        if (paramsNames != null && paramsNames.length > 0) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("(");
            for (int i = 0; i < paramsNames.length; i++) {
                buffer.append(paramsNames[i]).append("|");
            }
            buffer.deleteCharAt(buffer.length() - 1);
            buffer.append(")");

            // Matches "a=1&" or "a=1" after "?" or "&". The leading separator is kept by the lookbehind. For example
            // "x?a=1&b=2" with {a} gives "x?b=2".
            String regex = "(?<=&|\\?)" + buffer.toString() + "=[^&]*&?";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                url = matcher.replaceAll("");
            }
            // This strips the separator left over when the removed parameter was the last one, for
            // example "x?a=1" becomes "x?" and then "x".
            if (url.endsWith("?") || url.endsWith("&")) {
                url = url.substring(0, url.length() - 1);
            }
        }
        return url;
    }
}
