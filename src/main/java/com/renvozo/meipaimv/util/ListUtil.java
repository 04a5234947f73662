/*
 * Null-tolerant emptiness checks for lists. A null list counts as empty, so isNotEmpty is true
 * only for a non-null list with at least one element.
 */
package com.renvozo.meipaimv.util;

import java.util.List;

public class ListUtil {

    public static boolean isEmpty(List<?> list) {
        return null == list || list.isEmpty();
    }

    public static boolean isNotEmpty(List<?> list) {
        return !isEmpty(list);
    }
}
