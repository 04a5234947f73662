/*
 * Wraps the monitor map held by PushConfigStore. An update replaces the map whole, and a removal
 * reads it, edits it and writes it back. A removed-package broadcast reports an uninstall only for
 * watched packages.
 */
package com.renvozo.pushkit;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The packages the channel strategy asks to watch (package name to app id), kept in the push
 * settings. When one is removed its uninstall is reported; the report's success drops it.
 */
public class PackageStore {

    public synchronized void updatePackageMap(Map<String, String> packageMap) {
        PushConfigStore.getInstance().setMonitorMap(packageMap);
    }

    /**
     * Synchronized, so two read-modify-write passes on the stored map cannot interleave; a null
     * map or list leaves the store unchanged.
     */
    public synchronized void removePackages(List<String> packages) {
        Map<String, String> map = PushConfigStore.getInstance().getMonitorMap();
        if (map != null && packages != null) {
            map.keySet().removeAll(packages);
            PushConfigStore.getInstance().setMonitorMap(map);
        }
    }

    /**
     * Not synchronized; it only reads the map to find the app id it reports.
     */
    public void onPackageRemoved(Context context, String pkg) {
        Map<String, String> map = PushConfigStore.getInstance().getMonitorMap();
        // Packages the strategy never listed are ignored, so ordinary uninstalls send nothing.
        if (map == null || !map.containsKey(pkg)) {
            return;
        }
        PushApi.reportUninstall(context, Collections.singletonList(pkg),
                Collections.singletonList(map.get(pkg)));
    }
}
