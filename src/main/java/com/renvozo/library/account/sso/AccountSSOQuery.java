/*
 * Pairs a package name with a content provider authority so the caller can query that app; both
 * start null and are never checked here.
 */
package com.renvozo.library.account.sso;

/**
 * Another installed app that shares its login: its package and SSO provider authority.
 */
public class AccountSSOQuery {

    private String packageName;
    private String authority;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }
}
