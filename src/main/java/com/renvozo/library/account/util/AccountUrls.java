package com.renvozo.library.account.util;

/**
 * The account server's base URLs per environment (0 online, 1 test, 2 pre) and region.
 */
public final class AccountUrls {

    public static String DOMESTIC_URL = AccountRequestUtils.apiHost;
    public static String DOMESTIC_TEST_URL = AccountRequestUtils.betaApiHost;
    public static String DOMESTIC_PRE_URL = AccountRequestUtils.preApiHost;
    public static String OVERSEAS_URL = AccountRequestUtils.gApiHost;
    public static String OVERSEAS_TEST_URL = AccountRequestUtils.gBetaApiHost;
    public static String OVERSEAS_PRE_URL = AccountRequestUtils.gPreApiHost;

    private AccountUrls() {
    }
}
