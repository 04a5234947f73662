/*
 * Stores a key/value pair sent by the page in WebCacheStore, the store LocalStorageGetCommand
 * reads. The JSON is parsed by hand in parseJson and the write runs on a TaskExecutor task. An
 * empty reply is loaded right away, without waiting for the write to finish.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存数据的命令
 */
public class LocalStorageSetCommand extends BaseJsBridgeCommand {

    public static class Model implements UnProguard {
        public String key;
        public String value;
    }

    public LocalStorageSetCommand(@NonNull final Activity activity, @NonNull final CommonWebView webView,
            @NonNull final Uri scriptUri) {
        super(activity, webView, scriptUri);
    }

    @Override
    public void onCallback(@NonNull final Object object) {
    }

    @Override
    public void execute() {
        sendResult(new ModelCallback<Model>(Model.class) {
            @Override
            protected void onModelParsed(final Model model) {
                // 异步存储
                TaskExecutor.execute(new NamedTask("MTScript") {
                    @Override
                    public void run() {
                        // Both key and value must be non-empty. A pair with an empty value is
                        // dropped rather than stored, so this command cannot clear an entry.
                        if (!UrlUtils.isEmptyOrNull(model.key) && !UrlUtils.isEmptyOrNull(model.value)) {
                            WebCacheStore.writeCache(model.key, model.value);
                        }
                    }
                });
                // Runs on the calling thread right after the write is queued, so a get issued
                // immediately afterwards may still read the old value.
                loadResponse(buildResponse(null));
            }

            @Override
            protected void parseJson(final String json) {
                // getString throws when a field is missing or null, so a bad payload leaves key,
                // value or both null. onModelParsed still runs; the null check then skips the
                // write, and the page still gets its reply.
                final Model model = new Model();
                try {
                    final JSONObject jStr = new JSONObject(json);
                    model.key = jStr.getString("key");
                    model.value = jStr.getString("value");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onModelParsed(model);
            }
        });
    }

    @NonNull
    @Override
    public UrlChecker createChecker() {
        return new SafeUrlChecker();
    }
}
