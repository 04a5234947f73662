/*
 * Sorts group letters so "#" always comes last; all other strings compare in plain String order.
 */
package com.renvozo.library.account.city.util;

import java.util.Comparator;

/**
 * Orders the picker's group letters: A to Z, then "#" (names that start with no letter).
 */
public class PinyinComparator implements Comparator<String> {

    @Override
    public int compare(String left, String right) {
        boolean leftOther = "#".equals(left);
        boolean rightOther = "#".equals(right);
        if (leftOther || rightOther) {
            // Example: "#" against "B" gives 1, so "#" sorts after; two "#" are equal.
            return leftOther == rightOther ? 0 : (leftOther ? 1 : -1);
        }
        return left.compareTo(right);
    }
}
