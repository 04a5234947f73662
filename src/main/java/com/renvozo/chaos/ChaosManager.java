package com.renvozo.chaos;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.renvozo.chaos.dispatch.UrlDispatcher;
import com.renvozo.chaos.dispatch.UrlResolver;
import com.renvozo.chaos.strategy.FilterManager;
import com.renvozo.chaos.b.ConnectionFactory;
import com.renvozo.chaos.playback.stats.HttpStats;
import com.renvozo.chaos.playback.stats.StatReporter;
import com.renvozo.chaos.util.ChaosLog;
import com.renvozo.library.optimus.log.LogManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 调度库入口
 */

public class ChaosManager {

    /**
     * Set only after a non-null context has reached the strategy init, so calls made with a null
     * context leave this false and can be retried later.
     */
    private static boolean initialized = false;
    /**
     * 当前Application context
     */
    private Context appContext;
    /**
     * 自定义配置策略
     */
    private ConnectionFactory config;
    /**
     * URL解析逻辑
     */
    private Map<String, UrlResolver> resolvers = new ConcurrentHashMap<>();
    /**
     * 统计
     */
    private Map<String, StatReporter> sessions = new ConcurrentHashMap<>();

    private static ChaosManager mInstance = null;
    /**
     * Private and never assigned in this class, so the strategy init always receives false here.
     */
    private static boolean debugMode = false;

    /**
     * Creates the instance on first use; every later call returns that same object.
     */
    public static ChaosManager getInstance() {
        if (mInstance == null) {
            mInstance = new ChaosManager();
        }
        return mInstance;
    }

    public static void initialize(Context context, ConnectionFactory config) {
        // Passes the literal text "null" as the assets name, not a null reference.
        initialize(context, config, "null");
    }

    public static void setFilterConfig(String key, String value) {
        // Writes straight into the FilterConfig shared through FilterManager.
        FilterManager.getConfig().put(key, value);
    }

    public static void setOptimusEnabled(boolean enabled) {
        if (enabled) {
            // Enabling installs ChaosLog's logger into LogManager, and disabling clears that same
            // logger instance.
            LogManager.setLogger(ChaosLog.getLogger());
        } else {
            LogManager.clearLogger(ChaosLog.getLogger());
        }
    }

    public static int getCount() {
        int count = FilterManager.getConfig().getUrlCount();

        return count;
    }

    public static void initialize(Context context, ConnectionFactory config, String assetsName) {
        // UrlDispatcher.dispatch calls this on every network dispatch, so after the first success
        // each call returns here at once.
        if (!initialized) {
            // The config is stored even when the context is null, so a retry with a context can
            // replace it.
            ChaosManager.getInstance().setConfig(config);
            if (context != null) {
                ChaosManager.getInstance().setContext(context);
                FilterManager.getStrategy().init(context, config, debugMode,assetsName);
                initialized = true;
            }
        }
    }

    public String getProxyUrl(Context context, HttpProxyCacheServer mDanikula, String videoId) {
        String proxyUrl = null;
        setContext(context);
        if (mDanikula.isCached(videoId)) {
            proxyUrl = mDanikula.getProxyUrl(videoId);
        } else {
            videoId = "MTDT://" + videoId;
            proxyUrl = mDanikula.getProxyUrl(videoId);
        }

        return proxyUrl;
    }

    public void setContext(Context context) {
        appContext = context;
    }

    /**
     * A null context does nothing. The dispatch table is cleared before the proxy cache, so if
     * that step throws, the proxy cache is left alone and the exception is only printed.
     */
    public void clearCache(Context context, HttpProxyCacheServer mDanikula) {
        if (context != null) {
            try {
                // 清空调度记录
                UrlDispatcher.obtainClient(context).clearTable();
                mDanikula.clearCache();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void preload(Context context, HttpProxyCacheServer mDanikula, boolean fromProxy, String videoId, HashMap<String, String> httpHeaders) {
        if (context != null) {
            setContext(context);
            if (fromProxy) {
                videoId = "MTDT://" + videoId;
            }
            mDanikula.preload(videoId, httpHeaders);
        }
    }

    public void createSession(Context context, String videoId) {
        StatReporter session = sessions.get(videoId);
        // A session is created only once per id. The context must be non-null at this point, and
        // the stored context is its application context rather than the passed one.
        if (session == null) {
            setContext(context.getApplicationContext());
            session = new HttpStats();
            sessions.put(videoId, session);
        }
    }

    /**
     * Removing an unknown id does nothing.
     */
    public void removeSession(String videoId) {
        StatReporter session = getSession(videoId);
        if (session != null) {
            sessions.remove(videoId);
        }
    }

    /**
     * The first resolver registered for an id is kept, and later ones are ignored until
     * removeResolver. ConcurrentHashMap throws NullPointerException for a null id or a null
     * resolver.
     */
    public void addResolver(String videoId, UrlResolver urlResolver) {
        UrlResolver resolver = resolvers.get(videoId);
        if (resolver == null) {
            resolvers.put(videoId, urlResolver);
        }
    }

    public void removeResolver(String videoId) {
        UrlResolver resolver = resolvers.get(videoId);
        if (resolver != null) {
            resolvers.remove(videoId);
        }
    }

    public ConnectionFactory getConfig() {
        return config;
    }

    public void setConfig(ConnectionFactory config) {
        this.config = config;
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * Returns null when nothing is registered; UrlDispatcher.findResolver looks resolvers up here
     * using the full source URL as the key.
     */
    public UrlResolver getResolver(String videoId) {
        return resolvers.get(videoId);
    }

    public StatReporter getSession(String videoId) {
        return sessions.get(videoId);
    }
}
