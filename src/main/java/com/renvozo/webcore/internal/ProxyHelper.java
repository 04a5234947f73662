/*
 * Two public pairs, set and reset, each accept either a WebView or an application context. Both
 * first update the four JVM proxy properties for http and https. They then deliver a PROXY_CHANGE
 * intent straight to the matching receivers the app has registered. The result is true only when
 * at least one receiver was reached.
 */
package com.renvozo.webcore.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Proxy;
import android.net.ProxyInfo;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Points the system web view at an HTTP proxy: sets the JVM's proxy properties, then tells the web
 * view's proxy-change receivers, which the app's {@code LoadedApk} holds, by reflection.
 */
public class ProxyHelper {

    public static boolean setProxy(WebView webView, String host, int port, String appClassName) {
        // Uses the application context because the receivers are looked up on the application's
        // LoadedApk.
        return setProxy(webView.getContext().getApplicationContext(), host, port, appClassName);
    }

    public static boolean setProxy(Context appContext, String host, int port, String appClassName) {
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", String.valueOf(port));
        // buildDirectProxy is given no exclusion list, so every host goes through the proxy.
        return notifyProxyChange(appContext, appClassName, ProxyInfo.buildDirectProxy(host, port));
    }

    public static boolean resetProxy(WebView webView, String appClassName) {
        return resetProxy(webView.getContext().getApplicationContext(), appClassName);
    }

    public static boolean resetProxy(Context appContext, String appClassName) {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        // With null info the intent is sent without the proxy extra.
        return notifyProxyChange(appContext, appClassName, null);
    }

    private static boolean notifyProxyChange(Context appContext, String appClassName, ProxyInfo info) {
        boolean notified = false;
        try {
            // Falls back to android.app.Application when no subclass name is given; getField finds
            // public fields, inherited ones included.
            Class<?> applicationClass = Class.forName(appClassName == null ? "android.app.Application" : appClassName);
            Field loadedApkField = applicationClass.getField("mLoadedApk");
            Object loadedApk = loadedApkField.get(appContext);
            // getDeclaredField searches only the LoadedApk's own class, and setAccessible opens
            // the non-public field.
            Field receiversField = loadedApk.getClass().getDeclaredField("mReceivers");
            receiversField.setAccessible(true);
            // The outer map goes from a registering context to its receivers, and the keys of each
            // inner map are the receivers.
            Map<?, ?> receivers = (Map<?, ?>) receiversField.get(loadedApk);
            Intent intent = new Intent(Proxy.PROXY_CHANGE_ACTION);
            if (info != null) {
                intent.putExtra("android.intent.extra.PROXY_INFO", info);
            }
            for (Object perContext : receivers.values()) {
                for (Object receiver : ((Map<?, ?>) perContext).keySet()) {
                    // Matched by a class-name substring, so any receiver whose class name contains
                    // ProxyChangeListener is called, inner classes included.
                    if (receiver.getClass().getName().contains("ProxyChangeListener")) {
                        ((BroadcastReceiver) receiver).onReceive(appContext, intent);
                        notified = true;
                    }
                }
            }
        } catch (Throwable t) {
            // Any reflection failure returns false, even if some receivers were already called.
            return false;
        }
        return notified;
    }
}
