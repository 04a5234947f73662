/*
 * Turns an Activity into an IntentInfo for page tracking, keyed by the activity's hashCode.
 * convert reuses the cached IntentInfo for that hash and only refreshes its intent. Otherwise it
 * resolves a page name through resolvePageName and stores a new IntentInfo. Names are chosen by
 * the flag bits given at construction and cached per activity class. Both caches hold
 * SoftReferences, so entries can be cleared under memory pressure and are rebuilt on the next
 * call.
 */
package com.renvozo.library.analytics.core;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.renvozo.library.analytics.Identifiable;
import com.renvozo.library.analytics.annotation.IgnorePage;
import com.renvozo.library.analytics.annotation.PageName;
import com.renvozo.library.analytics.sdk.lifecycle.Converter;
import com.renvozo.library.analytics.sdk.util.intent.IntentInfo;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 页面信息解析器
 */
public class ActivityPageInfoProvider implements Converter<Activity, IntentInfo> {

    /**
     * Wraps a resolved page name so it can sit behind a SoftReference in nameCache.
     */
    private static class CachedName {
        @Nullable
        String name;

        CachedName(@Nullable String name) {
            this.name = name;
        }
    }

    private final int flags;
    /**
     * Per-class name cache; a cleared SoftReference reads as a miss in getCachedName.
     */
    private Map<Class<Activity>, SoftReference<CachedName>> nameCache = new HashMap<>();
    /**
     * Per-activity IntentInfo cache keyed by activity hashCode.
     */
    private SparseArray<SoftReference<IntentInfo>> pageInfoCache = new SparseArray<>();

    public ActivityPageInfoProvider(int nameFlags) {
        this.flags = nameFlags;
    }

    @Nullable
    private CachedName getCachedName(Class<Activity> activityClass) {
        SoftReference<CachedName> reference = nameCache.get(activityClass);
        return reference != null ? reference.get() : null;
    }

    @Nullable
    private IntentInfo getCachedPageInfo(int hashCode) {
        SoftReference<IntentInfo> reference = pageInfoCache.get(hashCode);
        return reference != null ? reference.get() : null;
    }

    private void cachePageInfo(int hashCode, IntentInfo pageInfo) {
        SoftReference<IntentInfo> reference = new SoftReference<>(pageInfo);
        pageInfoCache.put(hashCode, reference);
    }

    private void cacheName(Class<Activity> activityClass, CachedName cachedName) {
        SoftReference<CachedName> reference = new SoftReference<>(cachedName);
        nameCache.put(activityClass, reference);
    }

    @Nullable
    private String resolvePageName(Activity activity) {
        Class<Activity> pageClass = (Class<Activity>) activity.getClass();
        // Check disable.
        if (pageClass.getAnnotation(IgnorePage.class) != null) {
            return null;
        }
        // Flag bits: 0x1 id from the activity, 0x10 name from annotation, 0x100 class name.
        // Check and cast id.
        String name = null;
        // An id from an Identifiable activity is checked before the cache and never cached, so it
        // is read fresh on every call.
        if ((flags & 0x1) == 0x1 && activity instanceof Identifiable) {
            name = ((Identifiable) activity).getId();
        }
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        // Check and cast cache.
        CachedName cache = getCachedName(pageClass);
        if (cache != null) {
            return cache.name;
        }
        // Check and cast page name.
        if ((flags & 0x10) == 0x10) {
            PageName pageName = pageClass.getAnnotation(PageName.class);
            if (pageName != null) {
                name = pageName.value();
                // The annotation value is cached even when empty; with bit 0x100 also set, the
                // class name below then overwrites this entry.
                cacheName(pageClass, new CachedName(name));
            }
        }
        // Check and cast class name.
        if (TextUtils.isEmpty(name) && (flags & 0x100) == 0x100) {
            name = pageClass.getName();
            cacheName(pageClass, new CachedName(name));
        }
        // Null when no enabled source gives a name, and nothing is cached then, so the lookup
        // repeats on the next call.
        return name;
    }

    @Override
    @NonNull
    public IntentInfo convert(Activity activity) {
        final int hashCode = activity.hashCode();
        IntentInfo pageInfo = getCachedPageInfo(hashCode);
        if (pageInfo != null) {
            pageInfo.setIntent(activity.getIntent());
        } else {
            String name = resolvePageName(activity);
            // A new IntentInfo gets a clone of the intent, while a cached one is just handed the
            // activity's current intent.
            pageInfo = new IntentInfo(hashCode, name, (Intent) activity.getIntent().clone());
            cachePageInfo(hashCode, pageInfo);
        }
        return pageInfo;
    }
}
