/*
 * Collects the account host strings in one place. The values are copied from AccountRequestUtils
 * when this class is first loaded, so later changes there are not seen here.
 */
package com.renvozo.library.account.util;

/**
 * The account server's base URLs per environment and region: 0 online, 1 the "pre" hosts and 2 the
 * "beta" hosts, as WebAuthManager picks its own hosts.
 */
public final class AccountUrls {

    public static String DOMESTIC_URL = AccountRequestUtils.apiHost;
    public static String DOMESTIC_TEST_URL = AccountRequestUtils.preApiHost;
    public static String DOMESTIC_PRE_URL = AccountRequestUtils.betaApiHost;
    public static String OVERSEAS_URL = AccountRequestUtils.gApiHost;
    public static String OVERSEAS_TEST_URL = AccountRequestUtils.gPreApiHost;
    public static String OVERSEAS_PRE_URL = AccountRequestUtils.gBetaApiHost;

    private AccountUrls() {
    }
}
