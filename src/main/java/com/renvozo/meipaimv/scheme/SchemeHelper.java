package com.renvozo.meipaimv.scheme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.util.StoragePathUtil;
import com.renvozo.meipaimv.util.debug.DebugFlags;
import com.renvozo.scheme.SchemeHandler;

import java.net.URLEncoder;

public class SchemeHelper {
    private static final String TAG = "MTSchemeActivity";

    /**
     * The returned handler has not been executed, so the caller must call execute. Push values are
     * joined with & on the basis that buildOpenAppUrl already opened the query with ?package=.
     */
    public static SchemeHandler openBean(Context context, MTSchemeBean bean) {
        StringBuilder sb = new StringBuilder();
        sb.append(buildOpenAppUrl(bean.getPackage_name(), bean.getUrl(), bean.getVersion(),
                bean.getScheme()));

        if (!TextUtils.isEmpty(bean.getPush_title())) {
            // The single-argument URLEncoder.encode uses the platform default charset and turns
            // spaces into +.
            sb.append("&push_title=").append(URLEncoder.encode(bean.getPush_title()));
        }
        if (!TextUtils.isEmpty(bean.getPush_installed())) {
            sb.append("&push_installed=").append(URLEncoder.encode(bean.getPush_installed()));
        }

        if (!TextUtils.isEmpty(bean.getPush_not_installed())) {
            sb.append("&push_not_installed=").append(URLEncoder.encode(bean.getPush_not_installed()));
        }
        return new SchemeHandler.Builder(context, sb.toString()).build();
    }


    @Nullable
    public static String buildOpenAppUrl(String packageName, @Nullable String schemeUrl,
                                         @Nullable Integer minVersion, @Nullable String backupScheme) {
        String uri = null;
        if (!TextUtils.isEmpty(packageName)) {
            StringBuilder sb = new StringBuilder();
            sb.append("mtcommand://openapp");

            sb.append("?package=").append(URLEncoder.encode(packageName));

            if (!TextUtils.isEmpty(schemeUrl)) {
                sb.append("&url=").append(URLEncoder.encode(schemeUrl));
            }
            // Zero and negative versions are skipped, so a bean's default 0 adds no version
            // parameter.
            if (minVersion != null && minVersion > 0) {
                sb.append("&version=").append(URLEncoder.encode(String.valueOf(minVersion)));
            }
            if (!TextUtils.isEmpty(backupScheme)) {
                sb.append("&scheme=").append(URLEncoder.encode(backupScheme));
            }
            uri = sb.toString();
        }
        return uri;
    }

    /**
     * A null context or empty url returns at once, and URLs without the open-app prefix are
     * ignored without a log.
     */
    public static void openScheme(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The handler is given the application context rather than the caller, which may be an
        // activity that finishes straight after this call.
        Context appContext = context.getApplicationContext();
        if (isOpenAppUrl(url)) {
            if (ApplicationConfigure.isInternalBuild()) {
                Debug.d(TAG, "url = " + url);
            }
            // A URL aimed at the current app is only logged; it is executed either way.
            if (isTargetingCurrentApp(url) && ApplicationConfigure.isInternalBuild()) {
                Debug.d(TAG, "current url is targeting to current App");
            }
            SchemeHandler.Builder builder = new SchemeHandler
                    .Builder(appContext, url);
            // Silent mode is turned on when ApplicationConfigure.isGoogleChannel() is true; what
            // silent changes is decided inside SchemeHandler.
            builder.setSilent(ApplicationConfigure.isGoogleChannel());
            builder.setFallbackCallback(new SchemeHandler.FallbackCallback() {
                @Override
                public void onFallback(Context context, String url) {
                    // The fallback may receive the application context given to the builder.
                    // Starting an activity from a non-activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    Intent viewIntent = SchemeIntents.createViewIntent(StoragePathUtil.buildWebViewScheme(url));
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(viewIntent);
                }
            });
            SchemeHandler schemeHandler = builder.build();
            // The result is only logged, so callers of openScheme cannot tell success from
            // fallback.
            boolean result = schemeHandler.execute();
            if (ApplicationConfigure.isInternalBuild()) {
                Debug.d(TAG, "execute result = " + result);
            }
        }
    }

    public static boolean isOpenAppUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("mtcommand://openapp");
    }

    /**
     * Reads the package query parameter and compares it with DebugFlags.getPackageName(); any
     * exception while parsing yields false. Example: "...openapp?package=a.b" is true only when
     * the current package name is a.b.
     */
    public static boolean isTargetingCurrentApp(String url) {
        boolean targeting = false;
        if (isOpenAppUrl(url)) {
            try {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    String targetPackageName = uri.getQueryParameter("package");
                    targeting = DebugFlags.getPackageName().equals(targetPackageName);
                }
            } catch (Exception e) {
            }
        }
        return targeting;
    }
}
