/*
 * Static registry for the SNS platforms. It loads the config list from SnsXmlParser, matches
 * configs to platform classes by SnsUtils.getPlatformKey, and caches one platform instance per
 * class simple name. An instance is created by reflection on the first request that supplies an
 * Activity and is rebound to later activities. Cached instances receive activity results routed by
 * requestCode and intents routed by their bound activity. releaseActivity drops entries from the
 * cache, while releasePlatforms releases resources and leaves the entries in place.
 */
package com.renvozo.libmtsns.framwork;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renvozo.libmtsns.framwork.i.PlatformBase;
import com.renvozo.libmtsns.framwork.i.PlatformConfig;
import com.renvozo.libmtsns.framwork.util.SnsUtils;
import com.renvozo.libmtsns.framwork.util.SnsXmlParser;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlatformManager {

    //每个平台的配置类对象
    private static List<PlatformConfig> configList = null;
    //缓存所有平台对象
    private static HashMap<String, PlatformBase> platformCache;

    /**
     * 通过平台的class获取平台的配置对象
     */
    public static PlatformConfig findConfig(Context context, Class<?> platformClass) {
        // The list is parsed lazily. If parsing yields an empty list, every later call parses
        // again.
        if (configList == null || configList.size() == 0) {
            configList = SnsXmlParser.parseConfigs(context);
        }

        final String platFormPack = SnsUtils.getPlatformKey(platformClass);
        String configPack = null;

        // The first config whose key equals the platform's key wins, so later duplicates are never
        // returned.
        for (int i = 0; i < configList.size(); i++) {
            PlatformConfig config = configList.get(i);
            configPack = SnsUtils.getPlatformKey(config.getClass());
            if (null != configPack && null != platFormPack && configPack.equals(platFormPack)) {
                return config;
            }
        }

        // configPack here holds the key of the last config examined, or null if the list was
        // empty.
        throw new RuntimeException("The platform has not init the platformConfig: configPack-" + configPack + " platFormPack-" + platFormPack + " equal:" + (configPack != null ? configPack.equals(platFormPack) : false) +
                " mConfigList--len:"+(configList != null ? configList.size() : null));
    }

    /**
     * 通过实名的方式获取平台的单实例对象，会自动关联当前使用的Activity
     * @param activity - 获取平台单例对象时会自动关联当前使用的Activity
     */
    public static synchronized PlatformBase getPlatform(Activity activity, Class<?> platformClass) {
        return getPlatformInstance(activity, platformClass, true);
    }

    public static synchronized PlatformBase getPlatformInstance(Activity activity, Class<?> platformClass, boolean bindActivity) {
        if (null == platformClass) {
            return null;
        }

        if (null == platformCache) {
            platformCache = new HashMap<String, PlatformBase>();
        }

        // The cache is keyed by simple name, so two platform classes with the same simple name in
        // different packages share one slot.
        PlatformBase platform = platformCache.get(platformClass.getSimpleName());
        if (null == platform) {
            if (null == activity) {//平台实例获取-》第一次创建时请传递上下文
                return null;
            }
            try {
                // Creation needs a constructor taking exactly an Activity, and setAccessible lets
                // that constructor be non-public. On failure the trace is printed, null is
                // returned and nothing is cached, so the next call tries again.
                Constructor<?> c = platformClass.getDeclaredConstructor(Activity.class);
                c.setAccessible(true);
                platform = (PlatformBase) c.newInstance(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != platform) {
                platformCache.put(platformClass.getSimpleName(), platform);
            }
        } else {
            // A new instance receives the activity through its constructor. An existing instance
            // is rebound only here.
            if (null != activity && bindActivity) {
                platform.attachActivity(activity);
            }
        }
        return platform;
    }

    /**
     * 获取已经初始化的平台单例对象
     * @return 如果平台对象之前已经初始化了则返回已经初始化好的对象，否则返回空
     */
    public static PlatformBase getExistingPlatform(Class<?> platformClass) {
        PlatformBase platform = null;
        if (null != platformClass && null != platformCache) {
            platform = platformCache.get(platformClass.getSimpleName());
        }
        return platform;
    }

    //让被唤起的平台处理onActivityResult
    public static void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if(null != platformCache){
            Set<String> mkeys = platformCache.keySet();
            for (String mmkey : mkeys) {
                PlatformBase pb = platformCache.get(mmkey);
                if (pb.getRequestCodes() != null && pb.getRequestCodes().length > 0) {
                    int[] curRequestCodes = pb.getRequestCodes();
                    // The break ends the search within one platform. With codes {100, 101} and
                    // requestCode 101, that platform gets the result once, and any other platform
                    // listing 101 also receives it.
                    for (int cc : curRequestCodes) {
                        if (requestCode == cc) {
                            pb.onActivityResult(requestCode, resultCode, data);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 从缓存中移除与该Activity关联或未关联任何Activity的平台对象
     */
    public static synchronized void releaseActivity(Activity activity){
        try{
            if (null != platformCache && !platformCache.isEmpty()) {
                // Keys are collected first and removed after the loop, because removing from the
                // map while iterating its entry set would throw ConcurrentModificationException.
                List<String> removeKey = new ArrayList<String>();
                for (Map.Entry<String, PlatformBase> entry : platformCache.entrySet()) {
                    PlatformBase platformBase = entry.getValue();
                    if(null == platformBase){
                        continue;
                    }
                    Activity curActicity = platformBase.getActivity();
                    // Activities are compared by reference. Removed platforms are dropped from the
                    // cache without release being called on them.
                    if (null == curActicity || curActicity == activity) {
                        removeKey.add(entry.getKey());
                    }
                }

                if(removeKey.isEmpty()){
                    return;
                }
                for (String key : removeKey) {
                    platformCache.remove(key);
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * 释放所有已经缓存的平台对象所占用的资源
     * @param resultCallback - 是否同时释放ResultCallback
     */
    public static void releasePlatforms(boolean activity, boolean resultCallback) {
        if(null == platformCache){
            return;
        }
        Set<String> mkeys = platformCache.keySet();
        for (String mmkey : mkeys) {
            PlatformBase platformBase = platformCache.get(mmkey);
            if(null == platformBase){
                continue;
            }
            // The flag named activity controls whether release is called. Entries stay cached
            // either way.
            if(activity){
                platformBase.release();
            }
            if (resultCallback) {
                platformBase.setResultCallback(null);
            }
        }
    }

    //让被唤起的平台处理intent数据
    public static boolean dispatchIntent(Activity activity, Class<? extends PlatformBase> platformClass, Intent intent) {
        if (null == platformCache || null == activity || null == platformClass || null == intent) {
            return false;
        }
        PlatformBase platform = platformCache.get(platformClass.getSimpleName());
        // Only the cached instance currently bound to this same activity object gets the intent. A
        // return of true means it was handed over.
        if (null != platform && platform.getActivity() == activity) {
            platform.handleIntent(intent);
            return true;
        }
        return false;
    }
}
