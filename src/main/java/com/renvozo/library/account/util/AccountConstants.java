/*
 * Mutable static fields holding the current session's token, user id, session id and login type.
 */
package com.renvozo.library.account.util;

public class AccountConstants {
    public static String sessionToken;
    public static String userId;
    public static String sessionId;
    public static int loginType;
}
