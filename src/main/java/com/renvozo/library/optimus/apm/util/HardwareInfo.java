/*
 * Reads the default locale's language code, such as en, and the default time zone's ID, such as
 * Europe/Berlin, on each call.
 */
package com.renvozo.library.optimus.apm.util;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The device's language and time zone.
 */
public class HardwareInfo {

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }
}
