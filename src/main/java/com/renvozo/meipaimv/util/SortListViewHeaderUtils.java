/*
 * Holds only the SortType enum; the class has no other members.
 */
package com.renvozo.meipaimv.util;

public final class SortListViewHeaderUtils {

    public enum SortType {
        ALWAYS_TOP, //总是在前面
        ALWAYS_BOTTOM,//总是在后面
        NORMAL
    }
}
