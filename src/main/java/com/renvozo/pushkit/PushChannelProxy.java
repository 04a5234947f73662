/*
 * Finds a per-channel implementation class by building a class name from a push channel id, loads
 * it by reflection and caches it by id in a sparse array. It then calls static init, turnOnPush,
 * turnOffPush and clearNotification methods on those classes reflectively. The bulk methods walk a
 * PushChannel array and skip null entries and ids with no loadable class. Each class is resolved
 * through getChannelClass, so later lookups hit the cache. Reflection failures are caught and
 * logged rather than thrown, so a missing or broken channel class turns that step into a no-op.
 */
package com.renvozo.pushkit;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PushChannel;

import java.lang.reflect.Method;

public class PushChannelProxy {

    /**
     * Loaded classes keyed by channel id. Only successful loads are stored here.
     */
    private SparseArray<Class> channelClassCache = new SparseArray<>();

    /**
     * Returns null instead of throwing when Class.forName throws an Exception; the failure is only
     * logged as a warning.
     */
    public static Class loadClass(String clsName) {
        Class cls = null;

        try {
            cls = Class.forName(clsName);
        } catch (Exception e) {
            PushHelper.getLogger().warn("loadPushChannelClass failed!" + e.getMessage());
        }
        return cls;
    }

    public Class getChannelClass(int channel) {
        Class channelClass = null;
        // Only ids strictly above the NONE id and up to and including the upper-bound constant's
        // id, with the APNS id excluded, are looked up. Any other id returns null without touching
        // the cache.
        boolean reciprocal = channel > PushChannel.NONE.getPushChannelId() && channel <= PushChannel.VIVO.getPushChannelId() && channel != PushChannel.APNS.getPushChannelId();
        if (reciprocal) {
            channelClass = channelClassCache.get(channel);
            if (channelClass == null) {
                // The class name is built from the id, for example id 3 becomes
                // com.renvozo.library.pushkit.PushChannel3.
                channelClass = loadClass("com.renvozo.library.pushkit.PushChannel" + channel);
                // Only a successful load is cached, so an id whose class is absent is retried with
                // Class.forName on each later call.
                if (channelClass != null) {
                    channelClassCache.put(channel, channelClass);
                }
            }
        }
        return channelClass;
    }

    /**
     * Invokes the class's public turnOnPush(Context) with the SDK's shared context. A null
     * argument is a no-op, and a missing method or a throw inside it is caught and logged.
     */
    public static void turnOnPushChannel(@NonNull Class pushChannel) {
        try {
            if (pushChannel != null) {
                Method method = pushChannel.getMethod("turnOnPush", Context.class);
                // The null receiver means turnOnPush must be static; for an instance method,
                // invoke throws and the catch block handles it.
                method.invoke(null, MeituPush.getContext());
            }
        } catch (Exception e) {
            PushHelper.getLogger().error("PushChannelProxy reflectTurnOnPush failed! " + pushChannel.getClass().getSimpleName(), e);
        }
    }

    /**
     * Same reflective pattern as turnOnPushChannel, but for turnOffPush(Context). Passing the
     * Class object as receiver works for a static method, because invoke ignores the receiver for
     * statics.
     */
    public static void turnOffPushChannel(@NonNull Class pushChannel) {
        try {
            if (pushChannel != null) {
                Method method = pushChannel.getMethod("turnOffPush", Context.class);
                method.invoke(pushChannel, MeituPush.getContext());
            }
        } catch (Exception e) {
            PushHelper.getLogger().error("PushChannelProxy reflectTurnOffPush failed! " + pushChannel.getClass().getSimpleName(), e);
        }
    }

    /**
     * Maps Build.MANUFACTURER to a channel id by a lower-cased substring match, checking the first
     * brand string before the second. On every other device the id stays at NONE and nothing is
     * invoked.
     */
    public void clearChannelNotification() {
        int manufacturer = PushChannel.NONE.getPushChannelId();
        String lowerManufacturer = Build.MANUFACTURER.toLowerCase();
        if (lowerManufacturer.contains("xiaomi")) {
            manufacturer = PushChannel.XIAO_MI.getPushChannelId();
        } else if (lowerManufacturer.contains("meizu")) {
            manufacturer = PushChannel.MEI_ZU.getPushChannelId();
        }
        if (manufacturer != PushChannel.NONE.getPushChannelId()) {
            try {
                // getChannelClass can return null here. The NullPointerException that getMethod
                // then throws is an Exception, so it is caught and logged like any reflection
                // failure.
                Class aClass = getChannelClass(manufacturer);
                Method method = aClass.getMethod("clearNotification", Context.class);
                method.invoke(null, MeituPush.getContext());
            } catch (Exception e) {
                PushHelper.getLogger().log("reflectClearNotification failed!", e);
            }
        }
    }

    /**
     * Calls the class's static init(Bundle) with the given extras. A null clazz throws inside the
     * try and is only logged.
     */
    public void initChannel(Class clazz, Bundle extras) {
        try {
            Method method = clazz.getMethod("init", Bundle.class);
            method.invoke(null, extras);
        } catch (Exception e) {
            PushHelper.getLogger().log("reflectInit failed! " + (clazz == null ? "null" : clazz.getClass().getSimpleName()), e);
        }
    }

    /**
     * Builds one Bundle holding the stored debug flag under the key "debug". Every channel's init
     * call receives that same instance.
     */
    public void initChannels(PushChannel[] pushChannels) {
        boolean debug = PushConfigStore.getInstance().isDebug();
        Bundle extras = new Bundle();
        extras.putBoolean("debug", debug);

        // The array must be non-null here; only turnOffChannels checks for a null array.
        for (PushChannel channel : pushChannels) {
            if (channel != null) {
                int id = channel.getPushChannelId();
                Class aClass = getChannelClass(id);
                if (aClass != null) {
                    PushHelper.getLogger().log("start to init " + id);
                    initChannel(aClass, extras);
                } else {
                    PushHelper.getLogger().log("init failed " + id);
                }
            }

        }
    }

    /**
     * Turns on each non-null channel whose class resolves. Unresolvable ids are skipped without
     * the log entry that initChannels writes, and a null array throws.
     */
    public void turnOnChannels(PushChannel[] pushChannels) {

        for (PushChannel channel : pushChannels) {
            if (channel != null) {
                Class aClass = getChannelClass(channel.getPushChannelId());
                if (aClass != null) {
                    turnOnPushChannel(aClass);
                }
            }
        }
    }

    /**
     * Mirror of turnOnChannels for turnOffPush, except that a null array returns immediately.
     */
    public void turnOffChannels(PushChannel[] pushChannels) {
        if (pushChannels == null) {
            return;
        }
        for (PushChannel channel : pushChannels) {
            if (channel != null) {
                Class aClass = getChannelClass(channel.getPushChannelId());
                if (aClass != null) {
                    turnOffPushChannel(aClass);
                }
            }
        }
    }

}
