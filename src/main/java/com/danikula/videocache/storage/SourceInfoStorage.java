/*
 * An in-memory map of source info by cache key, shared across threads by the proxy. Nothing
 * survives the process, and as a ConcurrentHashMap it rejects null keys and values.
 */
package com.danikula.videocache.storage;

import com.danikula.videocache.SourceInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Length and mime of each source by its cache key, for the life of the proxy.
 */
public class SourceInfoStorage {
    private final Map<String, SourceInfo> infos = new ConcurrentHashMap<>();

    public SourceInfo get(String key) {
        return infos.get(key);
    }

    public void put(String key, SourceInfo info) {
        infos.put(key, info);
    }

    public void remove(String key) {
        infos.remove(key);
    }
}
