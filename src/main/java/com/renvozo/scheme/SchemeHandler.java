/*
 * Public entry for openapp command URIs, built through Builder from a context and the URI string,
 * with an optional fallback callback and silent flag. verify gates both operations. parse only
 * reads the title, text and link that OpenExecutor picks, while execute performs the open or
 * install. execute uses an anonymous OpenExecutor so that non-download urls reach the
 * FallbackCallback, and silent mode turns direct downloads into market visits.
 */
package com.renvozo.scheme;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.scheme.download.DownloadCallback;
import com.renvozo.scheme.util.SchemeUtils;

/**
 * 目前处理的类型：mtcommand://openapp，其它类型的格式会被忽略.
 */
public class SchemeHandler {

    private static final String tag = SchemeHandler.class.getSimpleName();
    private Context context;
    private String scheme;
    private FallbackCallback callback;
    private boolean silent;
    private DownloadCallback downloader;

    private SchemeHandler(Builder builder) {
        scheme = builder.scheme;
        context = builder.context;
        callback = builder.callback;
        downloader = builder.downloader;
        silent = builder.silent;
    }

    private boolean verify() {
        if (context == null) {
            SchemeUtils.logError(tag, "verify failure, context is null");
            return false;
        }
        if (TextUtils.isEmpty(scheme)) {
            SchemeUtils.logError(tag, "verify failure, scheme is empty");
            return false;
        }
        if (!scheme.startsWith("mtcommand://openapp")) {
            SchemeUtils.logError(tag, "verify failure, scheme is not mtcommand://openapp");
            return false;
        }
        return true;
    }

    /**
     * 解析 scheme,获取通知信息.
     */
    public ParseResult parse() {
        SchemeUtils.logDebug(tag, "parsePushContent");
        // A failed verify returns null, so callers must tell null apart from a result whose fields
        // are empty.
        if (!verify()) {
            return null;
        }
        // final so the anonymous callback can fill it; notifyResult calls the callback before
        // returning, so the result is complete at return.
        final ParseResult result = new ParseResult();
        OpenExecutor executor = new OpenExecutor(context, scheme);
        executor.notifyResult(new OpenExecutor.ParseCallback() {
            @Override
            public void onResult(String title, String text, String link) {
                result.setTitle(title);
                result.setText(text);
                result.setLink(link);
            }

        });
        return result;
    }

    /**
     * 解析 scheme,执行command.
     *
     * @return 返回 true 代表这条 scheme 被当前客户端识别，返回 false 则需要当前客户端跳过这条 scheme
     */
    public boolean execute() {
        SchemeUtils.logDebug(tag, "execute");
        if (!verify()) {
            return false;
        }

        // Overriding onFallback routes non-download urls to the builder's callback; with no
        // callback they are ignored, yet execute still returns true.
        OpenExecutor executor = new OpenExecutor(context, scheme) {
            @Override
            protected void onFallback(String actualUrl) {
                if (callback != null) {
                    callback.onFallback(context, actualUrl);
                }
            }
        };

        // Silent mode turns off direct downloads, so a download url opens the market instead.
        executor.setDownload(!silent);
        executor.setDownloader(downloader);

        return executor.execute();
    }

    public interface FallbackCallback {
        void onFallback(Context context, String unescapeUrl);
    }

    /**
     * Fields stay null when the URI lacks push_title or the chosen text parameter.
     */
    public static class ParseResult {
        private String title;
        private String text;
        private String link;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }

    public final static class Builder {
        private Context context;
        private String scheme;
        private FallbackCallback callback;
        private boolean silent;
        private DownloadCallback downloader;

        /**
         * verify needs both values; build() does not check them, so a problem shows up only in
         * parse or execute.
         */
        public Builder(Context context, String scheme) {
            this.context = context;
            this.scheme = scheme;
        }

        public SchemeHandler build() {
            return new SchemeHandler(this);
        }

        public void setFallbackCallback(FallbackCallback callback) {
            this.callback = callback;
        }

        /**
         * 设置静默模式(不直接下载安装包).
         */
        public void setSilent(boolean flag) {
            this.silent = flag;
        }
    }
}
