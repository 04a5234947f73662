/*
 * Requests a single location fix and saves it through LocationConfig. start prefers running the
 * request in this IntentService, whose onHandleIntent runs on a worker thread; if startService
 * throws, the same request runs directly with the application context. Each request first calls
 * LocationConfig.clearEnLocation and then registers a GeoLocationCallback with the LocationHelper
 * singleton. When a fix arrives, the callback replaces the stored coordinates.
 */
package com.renvozo.meipaimv;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.renvozo.meipaimv.bean.GeoBean;
import com.renvozo.meipaimv.config.LocationConfig;
import com.renvozo.meipaimv.util.location.LocateObserver;
import com.renvozo.meipaimv.util.location.LocationHelper;

import java.lang.ref.WeakReference;

/**
 * 定位服务
 */
public class GeoLocationService extends IntentService {

    public GeoLocationService() {
        super("GeoLocationService");
    }

    /**
     * 启动服务
     * @param activity 当前Activity
     */
    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(MeiPaiApplication.getApplication(), GeoLocationService.class);
        try {
            // Any Throwable from startService, not only exceptions, triggers the in-process
            // fallback.
            activity.startService(intent);
        } catch (Throwable t) {
            // 服务无法启动时直接定位
            requestLocation(activity.getApplicationContext());
        }
    }

    /**
     * 执行定位
     * @param context 上下文
     */
    private static void requestLocation(Context context) {
        LocationConfig.clearEnLocation(context);
        LocationHelper.getInstance().registerObserver(new GeoLocationCallback(context));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no request and is skipped.
        if (null != intent) {
            requestLocation(getApplication());
        }
    }

    /**
     * 定位回调类
     */
    private static final class GeoLocationCallback implements LocateObserver {
        /**
         * Held weakly so a registered observer never keeps the context alive. If the context has
         * been collected, the fix is dropped and nothing is saved.
         */
        private final WeakReference<Context> contextRef;

        /**
         * 定位回调类
         * @param context 上下文
         */
        public GeoLocationCallback(Context context) {
            this.contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void onLocated(GeoBean geoBean) {
            if (null != geoBean) {
                Context context = this.contextRef.get();
                if (null != context) {
                    LocationConfig.clearBaiduLocation(context);
                    LocationConfig.saveBaiduLocation(context, geoBean.getLatitude(), geoBean
                            .getLongitude());
                }
            }
        }
    }
}
