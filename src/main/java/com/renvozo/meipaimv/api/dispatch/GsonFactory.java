/*
 * Keeps one shared table from bean classes to their Gson deserializers and registers the matching
 * one on a GsonBuilder. The static initializer fills the table and onAppExit empties it.
 * registerDeserializer refills it lazily, since initDeserializers only fills it when it is empty.
 * Every read and write of the table goes through LOCK.
 */
package com.renvozo.meipaimv.api.dispatch;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.dataanalysis.FeedMVBeanDeserializer;
import com.renvozo.meipaimv.api.dataanalysis.MediaRecommendDeserializer;
import com.renvozo.meipaimv.api.dataanalysis.MessageBeanDeserializer;
import com.renvozo.meipaimv.api.dataanalysis.OauthBeanDeserializer;
import com.renvozo.meipaimv.api.dataanalysis.UserBeanDeserializer;
import com.renvozo.meipaimv.api.dataanalysis.VersionBeanDeserializer;
import com.renvozo.meipaimv.bean.FeedMVBean;
import com.renvozo.meipaimv.bean.MediaRecommendBean;
import com.renvozo.meipaimv.bean.MessageBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.bean.VersionBean;
import com.renvozo.meipaimv.util.debug.DebugFlags;

import java.util.HashMap;

/**
 * GSON工厂，用于注册特殊数据反序列化类
 */
public class GsonFactory {

    /**
     * Guards DESERIALIZERS, a plain HashMap that is read, filled and cleared from whichever
     * threads call these methods.
     */
    private static final Object LOCK = new Object();

    /**
     * 用于定义特定数据的反序列化类
     */
    private static final HashMap<Class, JsonDeserializer> DESERIALIZERS = new HashMap<>();

    static {
        initDeserializers();
    }

    /**
     * 根据class返回相应的反序列化类
     *
     * @param cls
     * @return 反序列化实现类
     */
    public static JsonDeserializer getDeserializer(Class cls) {
        synchronized (LOCK) {
            // This does not refill the table, so after onAppExit it returns null for every class
            // until registerDeserializer runs again.
            return GsonFactory.DESERIALIZERS.get(cls);
        }
    }

    /**
     * 处理退出App时的业务善后事情
     */
    public static void onAppExit() {
        // Drops all pending callbacks and messages on the shared request handler, so results still
        // queued there are not dispatched after exit.
        ApiRequest.handler.removeCallbacksAndMessages(null);
        synchronized (LOCK) {
            DESERIALIZERS.clear();
        }
        if (DebugFlags.isDebug()) {
            Log.i("MPGsonFactory", "appExit done !");
        }
    }

    /**
     * 在GsonBuilder中注册反序列化类型
     *
     * @param builder
     * @param beanClass 反序列化后的数据对象类型
     */
    public static void registerDeserializer(GsonBuilder builder, Class beanClass) {
        if (null != builder) {
            // Refills the table if onAppExit cleared it. A null builder does nothing, and a class
            // with no entry leaves the builder unchanged.
            GsonFactory.initDeserializers();
            JsonDeserializer deserializer = getDeserializer(beanClass);
            if (null != deserializer) {
                builder.registerTypeAdapter(beanClass, deserializer);
            }
        }
    }

    /**
     * 向DESERIALIZERS中注册反序列化类型
     */
    private static void initDeserializers() {
        synchronized (LOCK) {
            // The emptiness check keeps the existing deserializer instances on repeated calls; all
            // six entries are put in one locked step.
            if (DESERIALIZERS.isEmpty()) {
                DESERIALIZERS.put(MediaRecommendBean.class, new MediaRecommendDeserializer());
                DESERIALIZERS.put(UserBean.class, new UserBeanDeserializer());
                DESERIALIZERS.put(MessageBean.class, new MessageBeanDeserializer());
                DESERIALIZERS.put(OauthBean.class, new OauthBeanDeserializer());
                DESERIALIZERS.put(FeedMVBean.class, new FeedMVBeanDeserializer());
                DESERIALIZERS.put(VersionBean.class, new VersionBeanDeserializer());
            }
        }
    }
}
