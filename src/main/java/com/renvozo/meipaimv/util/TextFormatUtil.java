/*
 * Formats numbers and sizes for display: aspect ratios parsed from text, byte counts with a unit
 * suffix, counts capped at 999+, and large counts shortened into units of 10000. cachedWanUnit is
 * read from resources on first use and shared by formatLongCount and formatIntCount.
 */
package com.renvozo.meipaimv.util;

import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.res.AppResources;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class TextFormatUtil {

    private static String cachedWanUnit;

    public static float parseRatio(String ratio, float defaultRatio) {
        if (!TextUtils.isEmpty(ratio)) {
            // Expects text like 720*1280 and returns height over width, here 1280 / 720 ≈ 1.78;
            // xIndex > 0 requires a width part, and a parse error keeps the default.
            int xIndex = ratio.indexOf("*");
            if (xIndex > 0) {
                try {
                    int width = Integer.valueOf(ratio.substring(0, xIndex).trim());
                    int height = Integer.valueOf(ratio.substring(xIndex + 1).trim());
                    defaultRatio = height / (float) width;
                } catch (Exception e) {
                    Debug.logMessage(e.getMessage());
                }

            }
        }
        return defaultRatio;
    }

    public static String formatFileSize(double fileS) {
        DecimalFormat df = null;
        // fileS is in bytes and size is in kilobytes; the G and T values divide size by 1024
        // squared and cubed.
        double size = fileS / 1024f;
        double sizeM = size / 1024f;
        double sizeG = size / (1024f * 1024f);
        double sizeT = size / (1024f * 1024f * 1024f);
        try {
            // The Chinese-locale format fixes '.' as the decimal separator; the fallback covers a
            // failed cast.
            df = (DecimalFormat) NumberFormat.getInstance(Locale.CHINA);
            df.applyPattern("0.0");
        } catch (Exception e) {
            e.printStackTrace();
            df = new DecimalFormat("0.0");

        }

        String fileSizeString = "";
        // Picks the largest unit whose value is strictly above 1: 1572864 bytes gives 1.5M, while
        // exactly 1048576 bytes gives 1024.0K.
        if (sizeT > 1) {
            fileSizeString = df.format(sizeT) + "T";
        } else if (sizeG > 1) {
            fileSizeString = df.format(sizeG) + "G";
        } else if (sizeM > 1) {
            fileSizeString = df.format(sizeM) + "M";
        } else {
            fileSizeString = df.format(size) + "K";
        }
        return fileSizeString;
    }

    public static String formatCount(Integer count) {
        if (count == null) {
            return "0";
        }
        if (count > 999) {
            return "999+";
        } else {
            return String.valueOf(count);
        }
    }

    /**
     * 格式化数字，绝对值超过9999时以“万”为单位
     *
     * @param count      需要格式化的数字
     * @return 格式化结果
     */
    public static String formatLongCount(Long count) {
        if (count == null) {
            return String.valueOf(0);
        }
        long innerCount = count;
        // Math.abs drops the sign, and the value is shown in tenths of 10000: 12000 gives 1.2 plus
        // the unit, 20000 gives 2, and 99999 rounds to 10.0 and shows 10.
        if (Math.abs(innerCount) > 9999) {
            if (TextUtils.isEmpty(cachedWanUnit)) {
                cachedWanUnit = BaseApplication.getApplication().getResources().getString(AppResources.StringResIds.wan);
            }

            final float wan = (float) Math.abs(innerCount) / 10000;
            String formatWan = String.format(Locale.getDefault(), "%.1f", wan);

            // The decimal separator and the trailing digit are cut, whatever separator the locale
            // uses.
            if (formatWan.endsWith("0")) {
                return formatWan.substring(0, formatWan.length() - 2) + cachedWanUnit;
            } else return formatWan + cachedWanUnit;
        }
        return String.valueOf(innerCount);
    }

    /**
     * 判断是否为数字
     */
    public static boolean isNumeric(String val) {
        if (TextUtils.isEmpty(val)) return false;
        // matches needs the whole string to be digits, so 123 passes while -1 and 1.5 fail.
        return val.matches("[0-9]*$");
    }

    public static String formatIntCount(Integer count) {
        if (count == null) {
            return String.valueOf(0);
        }
        int innerCount = count;
        // Follows the same rule and trimming as formatLongCount, for int values.
        if (Math.abs(innerCount) > 9999) {
            if (TextUtils.isEmpty(cachedWanUnit)) {
                cachedWanUnit = BaseApplication.getApplication().getResources().getString(AppResources.StringResIds.wan);
            }

            final float wan = (float) Math.abs(innerCount) / 10000;
            String formatWan = String.format(Locale.getDefault(), "%.1f", wan);

            if (formatWan.endsWith("0")) {
                return formatWan.substring(0, formatWan.length() - 2) + cachedWanUnit;
            } else return formatWan + cachedWanUnit;
        }
        return String.valueOf(innerCount);
    }
}
