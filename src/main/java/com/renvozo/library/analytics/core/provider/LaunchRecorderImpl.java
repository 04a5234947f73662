/*
 * Turns foreground and background transitions into app_start and app_end events and inserts them
 * through DbUtils. recordAppStart derives a launch source when none is given and flags the first
 * launch after install through a one-shot preference. It reports the previous start time, then
 * saves the new one, and recordAppEnd measures the duration from that saved time.
 */
package com.renvozo.library.analytics.core.provider;

import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.library.analytics.sdk.entity.Event;
import com.renvozo.library.analytics.sdk.db.DbUtils;
import com.renvozo.library.analytics.sdk.content.AnalyticsContext;
import com.renvozo.library.analytics.sdk.deviceinfo.UrlUtils;
import com.renvozo.library.analytics.sdk.log.Logger;
import com.renvozo.library.analytics.sdk.storage.StorageKey;

import java.util.Map;

public class LaunchRecorderImpl implements LaunchRecorder {

    /**
     * -1 means not yet loaded from storage; each app_start overwrites it through
     * saveLastLaunchTime.
     */
    private long lastLaunchTime = -1L;

    /**
     * Returns a non-empty source only when the parsed params carry a "data" value that
     * SourceParser accepts; every other branch yields an empty string, never null.
     */
    @NonNull
    private String getSourceByParse(String launchString) {
        String source;
        if (TextUtils.isEmpty(launchString)) {
            source = "";
        } else {
            Map<String, String> params = UrlUtils.parseParams(launchString);
            if (params.size() == 0) {
                source = "";
            } else {
                String intentExtras = params.get("data");
                if (!TextUtils.isEmpty(intentExtras)) {
                    source = SourceParser.parseSourceUri(intentExtras);
                    if (!TextUtils.isEmpty(source)) {
                        return source;
                    }
                }
                String intentAction = params.get("action");
                if (TextUtils.isEmpty(intentAction)) {
                    source = "";
                } else {
                    String intentCategories = params.get("categories");
                    boolean mainLaunch = "android.intent.action.MAIN".equals(intentAction) && intentCategories != null && intentCategories.contains("android.intent.category.LAUNCHER");
                    if (!mainLaunch) {
                        if ("android.intent.action.MAIN".equals(intentAction)) {
                            source = "";
                        } else {
                            source = "";
                        }
                    } else {
                        source = "";
                    }
                }

            }
        }
        return source;
    }

    private void saveLastLaunchTime(long time) {
        lastLaunchTime = time;
        AnalyticsContext.getInstance().getSettings().put(StorageKey.LAST_TIME_LAUNCH_STARTED, time);
    }

    /**
     * One-shot flag: the first call returns true and persists false, so all later calls return
     * false.
     */
    private boolean isApkFirstLaunch() {
        SharedPreferences preferences = AnalyticsContext.getInstance().getSettings().getPreferences();
        boolean isFirst = preferences.getBoolean("ApkFirstLaunch", true);
        if (isFirst) {
            preferences.edit().putBoolean("ApkFirstLaunch", false).apply();
        }
        return isFirst;
    }

    private long getLastLaunchTime() {
        // While the field is -1, the settings value is loaded, falling back to the
        // "LastLaunchStartTime" preference when that value is 0, with 0 as its default.
        if (lastLaunchTime == -1) {
            lastLaunchTime = AnalyticsContext.getInstance().getSettings().get(StorageKey.LAST_TIME_LAUNCH_STARTED);
            if (lastLaunchTime == 0) {
                SharedPreferences preferences = AnalyticsContext.getInstance().getSettings().getPreferences();
                lastLaunchTime = preferences.getLong("LastLaunchStartTime", 0);
            }
        }
        return lastLaunchTime;
    }

    @Override
    public long recordAppEnd(boolean isFirstStop, long stopTime, String stopString) {
        // Duration runs from the start time saved by the last recordAppStart; for example, a start
        // at 5000 and a stop at 8000 give 3000.
        Event event = new Event.Builder()
                .setName("app_end")
                .setDuration(stopTime - lastLaunchTime)
                .setTime(stopTime)
                .setType(1)
                .setStatus(1)
                .addParam("end_type", "0")
                .build();
        return DbUtils.insert(AnalyticsContext.getInstance().getAppContext(), event);
    }

    @Override
    public long recordAppStart(boolean isFirstStart, boolean isFirstSinceResume, long startTime, String startString, String source) {
        // Because of the short-circuit, the install flag is consumed only on the first start in
        // the process, so later foreground entries cannot use it up.
        boolean firstLaunch = isFirstStart && isApkFirstLaunch();
        if (source == null) {
            source = getSourceByParse(startString);
            Logger.debugFormat("LaunchCollector", "SourceBuild: [%s] to [%s]", startString, source);
        } else {
            Logger.debugFormat("LaunchCollector", "SourceBuild: [%s]", source);
        }

        // last_upload_time is read before saveLastLaunchTime below, so it carries the previous
        // start time rather than this one.
        Event event = new Event.Builder().setName("app_start")
                .setTime(startTime)
                .setType(1)
                .setStatus(1)
                .addParam("first_start", isFirstSinceResume ? "1" : "0")
                .addParam("first_launch", firstLaunch ? "1" : "0")
                .addParam("launch_type", isFirstStart ? "0" : "1")
                .addParam("last_upload_time", String.valueOf(getLastLaunchTime()))
                .addParam("$launch_source", source)
                .build();
        // Saved after the event is built, so the next app_end and the next app_start both measure
        // from this start.
        saveLastLaunchTime(startTime);

        return DbUtils.insert(AnalyticsContext.getInstance().getAppContext(), event);
    }

    public static final class SourceParser {

        /**
         * Requires non-empty origin_app_key, position_id and creative_id, with source_type
         * defaulting to "0". Otherwise it returns null, which the caller treats as no source.
         */
        static String parseSourceUri(final String uri) {
            String parsedSource = null;
            final Uri data = Uri.parse(uri);
            if (data != null) {
                final String sourceType = data.getQueryParameter("source_type");
                final String originAppKey = data.getQueryParameter("origin_app_key");
                final String positionId = data.getQueryParameter("position_id");
                final String creativeId = data.getQueryParameter("creative_id");

                if ((!TextUtils.isEmpty(originAppKey))
                        && (!TextUtils.isEmpty(positionId))
                        && (!TextUtils.isEmpty(creativeId))) {


                    parsedSource = buildSource((TextUtils.isEmpty(sourceType) ? "0" : sourceType),
                            originAppKey, positionId, creativeId);
                }
            }
            return parsedSource;
        }

        /**
         * Joins the parts with no separator; for example, "0", "k", "p", "c" give "0kpc".
         */
        public static String buildSource(String sourceType, String appkey, String pid, String cid) {
            return sourceType + "" + appkey + "" + pid + "" + cid;
        }
    }
}
