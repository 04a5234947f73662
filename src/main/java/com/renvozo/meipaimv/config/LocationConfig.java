/*
 * Saves, reads and clears coordinates in the "baidu" preferences file and clears the "location_en"
 * file. Latitude and longitude are stored as decimal strings and are parsed and checked against
 * LocationHelper when read back.
 */
package com.renvozo.meipaimv.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvozo.meipaimv.util.location.LocationHelper;

public abstract class LocationConfig {
    public static void clearBaiduLocation(Context context) {
        // clear() removes every key in the "baidu" file, not just the two coordinates.
        context.getSharedPreferences("baidu", Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static void saveBaiduLocation(Context context, double latitude, double longitude) {
        // String.valueOf keeps the double's full precision, so parsing it back yields the same
        // value.
        context.getSharedPreferences("baidu", Context.MODE_PRIVATE).edit()
                .putString("latitude", String.valueOf(latitude))
                .putString("longitude", String.valueOf(longitude))
                .apply();
    }

    public static void clearEnLocation(Context context) {
        context.getSharedPreferences("location_en", Context.MODE_PRIVATE).edit()
                .clear()
                .apply();
    }

    /**
     * Returns {latitude, longitude}, or null when either string is missing or empty, or when
     * LocationHelper rejects the pair.
     */
    public static double[] getBaiduLocation(Context context) {
        double[] ret = null;
        SharedPreferences sp = context.getSharedPreferences("baidu", Context.MODE_PRIVATE);
        String strLat = sp.getString("latitude", null);
        String strLon = sp.getString("longitude", null);
        if (!TextUtils.isEmpty(strLat) && !TextUtils.isEmpty(strLon)) {
            // parseDouble is not guarded here, so a stored string that is not a number throws to
            // the caller.
            double lat = Double.parseDouble(strLat);
            double lon = Double.parseDouble(strLon);
            if (LocationHelper.isValidLocation(lat, lon)) {
                ret = new double[]{lat, lon};
            }
        }
        return ret;
    }
}
