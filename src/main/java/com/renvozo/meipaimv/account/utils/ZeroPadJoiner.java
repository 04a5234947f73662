/*
 * Joins two ints with a separator, zero-padding each one below 10: join(9, 5, ":") gives "09:05",
 * and join(12, 30, "-") gives "12-30".
 */
package com.renvozo.meipaimv.account.utils;

public class ZeroPadJoiner {
    public static String join(int left, int right, String sep) {
        String leftStr = "" + left;
        String rightStr = "" + right;

        if (left < 10) {
            leftStr = "0" + left;
        }
        if (right < 10) {
            rightStr = "0" + right;
        }
        return leftStr + sep + rightStr;
    }
}
