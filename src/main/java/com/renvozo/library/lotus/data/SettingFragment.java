/*
 * Holds a fully qualified class name in a mutable public static field.
 */
package com.renvozo.library.lotus.data;

public class SettingFragment {
    public static String value="com.renvozo.meipaimv.lotus.SettingFragmentProxy";
}
