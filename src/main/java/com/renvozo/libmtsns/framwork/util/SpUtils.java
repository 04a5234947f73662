/*
 * The single place that opens a named SharedPreferences file with the given mode.
 */
package com.renvozo.libmtsns.framwork.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SpUtils {

    private SpUtils() {
    }

    public static SharedPreferences getPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
