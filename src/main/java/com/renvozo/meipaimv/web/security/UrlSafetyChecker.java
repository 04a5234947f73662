/*
 * Static predicates that classify URLs for the web layer: by host suffix, by https plus host, by
 * app action scheme, or by delegation to WebH5ModuleUtils. SafeUrlChecker relies on isAllowedUrl
 * for network links.
 */
package com.renvozo.meipaimv.web.security;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.meipaimv.scheme.SchemeIntents;
import com.renvozo.webview.utils.WebH5ModuleUtils;

import android.net.Uri;
import android.webkit.URLUtil;

/**
 * 用于校验 url 安全性的 Util 类
 */
public class UrlSafetyChecker {

    /**
     * 允许跳转的URL地址
     */
    public static boolean isAllowedUrl(@NonNull String url) {
        return WebH5ModuleUtils.isTrustedUrl(url);
    }

    /**
     * 是应用自身的域名
     */
    public static boolean isInternalHost(@NonNull String url) {
        String host = Uri.parse(url).getHost();
        return !TextUtils.isEmpty(host) && (host.endsWith(".partner.example") || host.endsWith(".video.example"));
    }

    /**
     * 是应用自身的域名，且是 https 链接
     */
    public static boolean isSecureInternalUrl(String url) {
        return isInternalHost(url) && URLUtil.isHttpsUrl(url);
    }

    /**
     * 可以被允许的动作scheme
     */
    public static boolean isAllowedScheme(String url) {
        return SchemeIntents.isMtyyScheme(url) || SchemeIntents.isMtmvScheme(url);
    }

    /**
     * 信任的url
     */
    public static boolean isTrustedUrl(String url) {
        // Gives the same result as isInternalHost: the scheme is not checked, so an http link on
        // an internal host counts.
        return isInternalHost(url);
    }

}
