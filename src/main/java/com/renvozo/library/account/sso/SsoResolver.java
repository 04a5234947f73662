/*
 * Finds other installed apps that offer the single sign-on activity and turns each one into a
 * query holding its package name and SSO provider authority. queryActivities asks the package
 * manager for activities handling the action, and buildQueries filters and converts that list.
 */
package com.renvozo.library.account.sso;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;

import com.renvozo.library.account.provider.ProviderAuthorities;
import com.renvozo.library.account.util.AccountSdkLog;

import java.util.ArrayList;
import java.util.List;

public class SsoResolver {

    /**
     * 获取匹配的activity
     */
    public static List<ResolveInfo> queryActivities(@NonNull Context context) {
        Intent mIntent = new Intent("meitu.action.ACCOUNT_SSO");
        return context.getPackageManager().queryIntentActivities(mIntent, 0);
    }


    public static List<AccountSSOQuery> buildQueries(List<ResolveInfo> resolveInfos, @NonNull Context context) {
        // Null or empty input returns null rather than an empty list, so callers must check for
        // null.
        if (resolveInfos == null || resolveInfos.isEmpty()) {
            return null;
        } else {
            List<AccountSSOQuery> queries = new ArrayList<>();
            for (ResolveInfo info : resolveInfos) {
                AccountSSOQuery query = new AccountSSOQuery();
                String pkg = info.activityInfo.packageName;
                // The own package is skipped so the app never queries itself; if every match is
                // the own package, the result is an empty list.
                if (!pkg.equals(context.getPackageName())) {
                    AccountSdkLog.debug(pkg);
                    query.setPackageName(pkg);
                    // For a package p the authority is p followed by ".accountsso", matching
                    // ProviderAuthorities.
                    query.setAuthority(ProviderAuthorities.getSsoAuthority(pkg));
                    queries.add(query);
                }
            }
            return queries;
        }
    }

}
