package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Fabric SDK (crash reporting host; not served by any registry): keeps the kits it
 * was started with, in memory, and starts each once.
 */
public final class Fabric {

    private static final List<Kit> KITS = new ArrayList<>();

    private Fabric() {
    }

    /**
     * Returns nothing in this stub, unlike Fabric's own with, which returns the Fabric instance.
     */
    public static synchronized void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            KITS.add(kit);
            kit.onStart(context.getApplicationContext());
        }
    }
}
