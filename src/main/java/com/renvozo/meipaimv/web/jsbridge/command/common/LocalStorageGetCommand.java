/*
 * Reads a value the page stored earlier under a key and posts it back to the page. execute parses
 * the call into Model, then looks up WebCacheStore on a TaskExecutor task. It hands the reply
 * script to loadResponse from that same task, so the read never runs on the calling thread.
 */
package com.renvozo.meipaimv.web.jsbridge.command.common;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.util.thread.TaskExecutor;
import com.renvozo.meipaimv.web.jsbridge.command.BaseJsBridgeCommand;
import com.renvozo.meipaimv.web.security.policy.SafeUrlChecker;
import com.renvozo.meipaimv.web.security.policy.UrlChecker;
import com.renvozo.meipaimv.web.util.UrlUtils;
import com.renvozo.meipaimv.web.util.WebCacheStore;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import java.util.HashMap;

public class LocalStorageGetCommand extends BaseJsBridgeCommand {
    static final String TAG = LocalStorageGetCommand.class.getSimpleName();

    public static class Model implements UnProguard {
        public String key;
    }

    public LocalStorageGetCommand(@NonNull final Activity activity, @NonNull final CommonWebView webView,
            @NonNull final Uri scriptUri) {
        super(activity, webView, scriptUri);
    }

    /**
     * Puts the value under the data key. A null value is passed on as is, so the page still gets a
     * reply when nothing was found.
     */
    final String buildValueResponse(final String value) {
        final HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("data", value);
        return buildResponse(urlParams);
    }

    @Override
    public void onCallback(@NonNull final Object object) {

    }

    @Override
    public void execute() {
        sendResult(new ModelCallback<Model>(Model.class) {
            @Override
            protected void onModelParsed(final Model model) {
                TaskExecutor.execute(new NamedTask(TAG) {
                    @Override
                    public void run() {
                        final String key = model.key;
                        String value = null;
                        // An empty or null key skips the lookup and replies with null data instead
                        // of reading the cache.
                        if (!UrlUtils.isEmptyOrNull(key)) {
                            value = WebCacheStore.readCache(key);
                        }
                        // The reply is sent on every path, so the page's callback fires once per
                        // call.
                        loadResponse(buildValueResponse(value));
                    }
                });
            }
        });
    }

    @NonNull
    @Override
    public UrlChecker createChecker() {
        return new SafeUrlChecker();
    }
}
