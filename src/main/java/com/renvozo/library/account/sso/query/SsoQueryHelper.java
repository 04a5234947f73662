/*
 * Instance wrapper joining resolver and storage: queryAll lists SSO queries for other apps using
 * the application context, and readBeanFor reads the stored bean of one query's package, returning
 * null for a null query.
 */
package com.renvozo.library.account.sso.query;

import com.renvozo.library.account.sso.AccountSSOBean;
import com.renvozo.library.account.sso.AccountSSOQuery;
import com.renvozo.library.account.sso.SsoResolver;
import com.renvozo.library.account.sso.SsoStorage;
import com.renvozo.library.application.BaseApplication;

import java.util.List;

public class SsoQueryHelper {


    public AccountSSOBean readBeanFor(AccountSSOQuery query) {
        return query == null ? null : SsoStorage.readBean(query.getPackageName());
    }

    public List<AccountSSOQuery> queryAll() {
        return SsoResolver.buildQueries(SsoResolver.queryActivities(BaseApplication.getApplication()), BaseApplication.getApplication());
    }

}
