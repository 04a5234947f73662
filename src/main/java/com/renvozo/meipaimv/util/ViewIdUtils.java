package com.renvozo.meipaimv.util;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 与View ID值生成相关的工具集。
 */
public class ViewIdUtils {

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    /**
     * Generate a value suitable for use in {@link View#setId(int)}. This value will not collide with ID values generated at build time by aapt for R.id.
     * 
     * @return a generated ID value
     */
    public static int generateViewId() {

        // The manual loop is used only below API 17. From API 17 on, the platform generator is
        // used.
        if (Build.VERSION.SDK_INT < 17) {

            for (;;) {
                final int result = sNextId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) {
                    newValue = 1; // Roll over to 1, not 0.
                }
                // The compare-and-set retries until this thread wins the slot, so concurrent
                // callers never receive the same ID.
                if (sNextId.compareAndSet(result, newValue)) {
                    return result;
                }
            }

        } else
            return View.generateViewId();
    }

}
