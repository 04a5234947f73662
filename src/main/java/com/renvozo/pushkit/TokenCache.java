/*
 * Buffers three kinds of event under one lock. Light-push maps are merged by key, shown flags are
 * keyed by push id, and warned tokens are appended in order. flush logs the three sizes and then
 * empties all of them.
 */
package com.renvozo.pushkit;

import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the light-push and token events of messages 13 to 15 in memory until flush. Nothing in
 * this tree posts those messages and the push server has no endpoint for them, so flush only logs
 * what was kept and starts over.
 */
public class TokenCache {
    private final Handler handler;
    /**
     * Insertion-ordered; a repeated key overwrites the value but keeps its first position.
     */
    private final Map<Object, Object> lightPushes = new LinkedHashMap<>();
    /**
     * A later report for the same push id replaces the earlier flag.
     */
    private final Map<String, Boolean> shownPushes = new LinkedHashMap<>();
    /**
     * A list, so duplicate tokens are kept.
     */
    private final List<Object> warnedTokens = new ArrayList<>();

    public TokenCache(Handler handler) {
        this.handler = handler;
    }

    public synchronized void postLightPush(Map lightPush) {
        if (lightPush != null) {
            // A raw Map, so entries of any type are merged in; null adds nothing.
            lightPushes.putAll(lightPush);
        }
    }

    public synchronized void postShowPush(boolean isShow, String pushId) {
        shownPushes.put(pushId, isShow);
    }

    public synchronized void onTokenWarned(List tokens) {
        if (tokens != null) {
            warnedTokens.addAll(tokens);
        }
    }

    public synchronized void flush() {
        PushHelper.getLogger().info("token cache flush: light=" + lightPushes.size() + " shown="
                + shownPushes.size() + " warned=" + warnedTokens.size());
        lightPushes.clear();
        shownPushes.clear();
        warnedTokens.clear();
    }
}
