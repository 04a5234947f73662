/*
 * Base type for handlers of web page protocol requests. Each subclass implements handle for one
 * request and may report to a listener that receives titles, selections and completion callbacks.
 * onPrepare and onRelease are further abstract hooks that take the same URI. getQueryParam reads
 * URI parameters and tolerates a null URI.
 */
package com.renvozo.library.account.protocol;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;

import java.lang.ref.WeakReference;

public abstract class JsProtocolHandler {

    /**
     * Weak, so a handler never keeps the listener alive; getListener returns null once it is
     * collected or cleared.
     */
    protected WeakReference<JsProtocolListener> listener;

    public void setListener(JsProtocolListener listener) {
        this.listener = new WeakReference<JsProtocolListener>(listener);
    }

    public void clearListener() {
        if (listener != null) {
            listener.clear();
        }
    }

    public JsProtocolListener getListener() {
        return listener != null ? listener.get() : null;
    }

    public abstract void onPrepare(Uri uri);

    public abstract boolean handle(Uri uri, Activity activity, CommonWebView webView);

    public abstract void onRelease(Uri uri);

    /**
     * A null URI gives null, and so does a missing parameter.
     */
    protected String getQueryParam(Uri uri, String key) {
        return uri == null ? null : uri.getQueryParameter(key);
    }

    public interface JsProtocolListener {

        void onComplete();

        void onCancel();

        void onDismiss();

        void setTitle(String title);

        void setMode(int mode);

        void setSelectedIndex(int selectedIndex);

        void setSourceType(int sourceType);

        void setCountryCode(String countryCode);

        void setDate(String date);

        void setRegion(String country, String province, String city);

        void setTabIndex(int tabIndex);

        void setRequestCode(int requestCode);

        void reset();

    }


}
