/*
 * Stores login tokens per client id in the "ACCOUNT_TABLE" preferences, with each key suffixed by
 * the id and token strings passed through SecretEncoder. The user, uid and suggest-info fields are
 * unsuffixed, so all clients share them. Writes of the SDK's own token are mirrored into
 * SsoStorage, and depending on the method also into WebAuthManager. Every write sets needsReload,
 * so the next getCachedAccessToken rebuilds its single cached bean from preferences, while
 * readAccessToken always reads fresh. A separate table holds the list of all client ids, and the
 * unsuffixed legacy keys are handled only by restoreLegacyToken and clearLegacyToken.
 */
package com.renvozo.library.account.util;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountModuleClientBean;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.sso.AccountSSOBean;
import com.renvozo.library.account.sso.SsoStorage;
import com.renvozo.library.account.webauth.WebAuthManager;
import com.renvozo.library.application.BaseApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AccountTokenStore {

    /**
     * Assigned by keepAccessToken and getCachedAccessToken; none of the lookups here read it.
     */
    private static String currentClientId;
    /**
     * This is one bean for all client ids: while needsReload is false, getCachedAccessToken
     * returns it whatever id is asked for.
     */
    private static volatile AccountSdkLoginConnectBean cachedBean = null;
    // Set whenever stored tokens change, so the cached bean is read again
    private static volatile boolean needsReload = true;

    // Encrypts the value when storing (true) and decrypts it when reading (false)
    private static String crypt(String str, boolean encrypt) {
        // Null and empty strings pass through unchanged, so blank stored values read back as
        // blank.
        return TextUtils.isEmpty(str) ? str : SecretEncoder.crypt(str, encrypt);
    }

    public static void clearAll() {
        // Clearing the table removes every client's tokens, the shared user fields and the legacy
        // keys, but not the client list kept in "ACCOUNT_CLINETS_INFO_TABLE".
        SharedPreferences.Editor edit = BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", 0).edit();
        edit.clear();
        edit.apply();
        // Without this flag, getCachedAccessToken would go on returning the token that was just
        // erased.
        needsReload = true;
        SsoStorage.clearSso();
        WebAuthManager.getInstance().clearWebCookies();
    }

    public static void keepAccessToken(@NonNull AccountSdkLoginConnectBean accountSdkLoginConnectBean, String str) {
        AccountSdkLog.debug("keepAccessToken start:" + str);
        SharedPreferences sharedPreferences = BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // str is the client id the caller wants; on the module-client branch, the bean passed in
        // is changed to carry that client's tokens.
        List<AccountModuleClientBean> moduleClients = accountSdkLoginConnectBean.getModuleClients();
        // Without module clients, only the record for the given client id is written. The shared
        // user fields, the SSO record and the web pages' token are written only when that id is
        // the SDK's own client id.
        if (moduleClients == null || moduleClients.isEmpty()) {
            // The token is encrypted once and reused for the SSO record, so both hold the same
            // ciphertext.
            String encryptedToken = crypt(accountSdkLoginConnectBean.getAccess_token(), true);
            edit.putString("PREFERENCES_KEY_TOKEN_" + str, encryptedToken);
            edit.putString("PREFERENCES_KEY_REFRESH_TOKEN_" + str, crypt(accountSdkLoginConnectBean.getRefresh_token(), true));
            edit.putLong("PREFERENCES_KEY_REFRESH_EXPIRES_" + str, accountSdkLoginConnectBean.getRefresh_expires_at());
            edit.putLong("PREFERENCES_KEY_EXPIRES_" + str, accountSdkLoginConnectBean.getExpires_at());
            edit.putLong("PREFERENCES_KEY_REFRESH_TIME_" + str, accountSdkLoginConnectBean.getRefresh_time());
            // A null str still writes the five keys above, since concatenation makes them end in
            // "null", but it skips this block.
            if (str != null && str.equals(AccountSdk.loadClientId())) {
                edit.putString("PREFERENCES_KEY_SUGGEST_INFO", accountSdkLoginConnectBean.getSuggested_info_ex());
                edit.putString("PREFERENCES_KEY_USER", accountSdkLoginConnectBean.getUser_ex());
                edit.putString("PREFERENCES_KEY_UID", accountSdkLoginConnectBean.getId_ex());
                AccountSSOBean accountSSOBean = new AccountSSOBean();
                accountSSOBean.setAccess_token(encryptedToken);
                accountSSOBean.setClient_id(crypt(AccountSdk.loadClientId(), true));
                SsoStorage.saveSso(accountSSOBean);
                WebAuthManager.getInstance().syncAccessToken(accountSdkLoginConnectBean.getAccess_token(), accountSdkLoginConnectBean.getExpires_at());
            }
        } else {
            // With module clients present, the top-level tokens are always stored under the SDK's
            // own id, whatever str is.
            String sdkClientId = AccountSdk.loadClientId();
            String encryptedToken2 = crypt(accountSdkLoginConnectBean.getAccess_token(), true);
            edit.putString("PREFERENCES_KEY_TOKEN_" + sdkClientId, encryptedToken2);
            edit.putString("PREFERENCES_KEY_REFRESH_TOKEN_" + sdkClientId, crypt(accountSdkLoginConnectBean.getRefresh_token(), true));
            edit.putLong("PREFERENCES_KEY_REFRESH_EXPIRES_" + sdkClientId, accountSdkLoginConnectBean.getRefresh_expires_at());
            edit.putLong("PREFERENCES_KEY_EXPIRES_" + sdkClientId, accountSdkLoginConnectBean.getExpires_at());
            edit.putLong("PREFERENCES_KEY_REFRESH_TIME_" + sdkClientId, accountSdkLoginConnectBean.getRefresh_time());
            edit.putString("PREFERENCES_KEY_SUGGEST_INFO", accountSdkLoginConnectBean.getSuggested_info_ex());
            edit.putString("PREFERENCES_KEY_USER", accountSdkLoginConnectBean.getUser_ex());
            edit.putString("PREFERENCES_KEY_UID", accountSdkLoginConnectBean.getId_ex());
            AccountSSOBean accountSSOBean2 = new AccountSSOBean();
            accountSSOBean2.setAccess_token(encryptedToken2);
            accountSSOBean2.setClient_id(crypt(AccountSdk.loadClientId(), true));
            SsoStorage.saveSso(accountSSOBean2);
            WebAuthManager.getInstance().syncAccessToken(accountSdkLoginConnectBean.getAccess_token(), accountSdkLoginConnectBean.getExpires_at());
            // Each module client gets its own five keyed values; if one has the SDK's id, its puts
            // replace the top-level values above, because the last put on an editor key wins.
            for (int i = 0; i < moduleClients.size(); i++) {
                AccountModuleClientBean moduleClient = moduleClients.get(i);
                String client_id = moduleClient.getClient_id();
                edit.putString("PREFERENCES_KEY_TOKEN_" + client_id, crypt(moduleClient.getAccess_token(), true));
                edit.putString("PREFERENCES_KEY_REFRESH_TOKEN_" + client_id, crypt(moduleClient.getRefresh_token(), true));
                edit.putLong("PREFERENCES_KEY_REFRESH_EXPIRES_" + client_id, moduleClient.getRefresh_expires_at());
                edit.putLong("PREFERENCES_KEY_EXPIRES_" + client_id, moduleClient.getExpires_at());
                edit.putLong("PREFERENCES_KEY_REFRESH_TIME_" + client_id, moduleClient.getRefresh_time());
                // A module client with a null id makes this equals call throw before apply runs,
                // so nothing from this call is saved.
                if (client_id.equals(str)) {
                    // This copies the matching client's values into the caller's bean. Example:
                    // with str "B" and module clients A and B, the bean returns holding B's
                    // tokens, while SSO and the web token keep the top-level values.
                    accountSdkLoginConnectBean.setAccess_token(moduleClient.getAccess_token());
                    accountSdkLoginConnectBean.setRefresh_token(moduleClient.getRefresh_token());
                    accountSdkLoginConnectBean.setExpires_at(moduleClient.getExpires_at());
                    accountSdkLoginConnectBean.setRefresh_expires_at(moduleClient.getRefresh_expires_at());
                    accountSdkLoginConnectBean.setRefresh_time(moduleClient.getRefresh_time());
                }
            }
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new values.
        edit.apply();
        needsReload = true;
        currentClientId = str;
        AccountSdkLog.debug("keepAccessToken end:" + str);
    }

    public static void removeAccessToken(String str) {
        if (str != null) {
            SharedPreferences sharedPreferences = BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", 0);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            // Removing the SDK's own id wipes the whole table, including other clients and the
            // shared user fields; any other id loses only its five keyed values.
            if (str.equals(AccountSdk.loadClientId())) {
                edit.clear();
            } else {
                edit.remove("PREFERENCES_KEY_TOKEN_" + str);
                edit.remove("PREFERENCES_KEY_REFRESH_TOKEN_" + str);
                edit.remove("PREFERENCES_KEY_REFRESH_EXPIRES_" + str);
                edit.remove("PREFERENCES_KEY_EXPIRES_" + str);
                edit.remove("PREFERENCES_KEY_REFRESH_TIME_" + str);
            }
            edit.apply();
            needsReload = true;
            // SSO and web cookies are dropped only when the SDK's own id is removed. A null str
            // does nothing at all.
            if (str.equals(AccountSdk.loadClientId())) {
                SsoStorage.clearSso();
                WebAuthManager.getInstance().clearWebCookies();
            }
        }
    }

    public static void saveAllClients(ArrayList<String> arrayList) {
        if (arrayList != null) {
            // The stored set replaces the previous one whole; duplicates collapse and list order
            // is lost. A null list leaves storage untouched.
            HashSet hashSet = new HashSet(arrayList);
            SharedPreferences.Editor edit = BaseApplication.getApplication().getSharedPreferences("ACCOUNT_CLINETS_INFO_TABLE", 0).edit();
            edit.putStringSet("PREFERENCES_KEY_ALL_CLIENTS", hashSet);
            edit.apply();
        }
    }

    public static boolean hasAccessToken(AccountSdkLoginConnectBean accountSdkLoginConnectBean) {
        // Only presence is checked, not expiry; an expired but non-empty token returns true.
        if (accountSdkLoginConnectBean == null || TextUtils.isEmpty(accountSdkLoginConnectBean.getAccess_token())) {
            return false;
        }
        return true;
    }

    public static AccountSdkLoginConnectBean restoreLegacyToken() {
        SharedPreferences sharedPreferences = BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", 0);
        // The legacy keys carry no client suffix, and the token is returned as stored, without the
        // crypt step that suffixed reads use.
        String string = sharedPreferences.getString("PREFERENCES_KEY_TOKEN", "");
        // This also returns null after clearLegacyToken, which blanks this key.
        if (TextUtils.isEmpty(string)) {
            AccountSdkLog.debug("No need to restore");
            return null;
        }
        AccountSdkLoginConnectBean accountSdkLoginConnectBean = new AccountSdkLoginConnectBean();
        accountSdkLoginConnectBean.setAccess_token(string);
        accountSdkLoginConnectBean.setRefresh_token(sharedPreferences.getString("PREFERENCES_KEY_REFRESH_TOKEN", ""));
        // refresh_time is not restored here, so it stays at whatever the new bean starts with.
        accountSdkLoginConnectBean.setRefresh_expires_at(sharedPreferences.getLong("PREFERENCES_KEY_REFRESH_EXPIRES", 0));
        accountSdkLoginConnectBean.setExpires_at(sharedPreferences.getLong("PREFERENCES_KEY_EXPIRES", 0));
        accountSdkLoginConnectBean.setSuggested_info_ex(sharedPreferences.getString("PREFERENCES_KEY_SUGGEST_INFO", ""));
        accountSdkLoginConnectBean.setUser_ex(sharedPreferences.getString("PREFERENCES_KEY_USER", ""));
        accountSdkLoginConnectBean.setId_ex(sharedPreferences.getString("PREFERENCES_KEY_UID", ""));
        return accountSdkLoginConnectBean;
    }

    public static AccountSdkLoginConnectBean getCachedAccessToken(String str) {
        // On the first call needsReload stays true, so the second call loads again and only then
        // clears the flag; from the third call on, the cache is returned until a write sets the
        // flag.
        if (cachedBean == null) {
            cachedBean = new AccountSdkLoginConnectBean();
        } else if (needsReload) {
            cachedBean = new AccountSdkLoginConnectBean();
            needsReload = false;
        } else {
            return cachedBean;
        }
        // This compares references, but either way currentClientId ends up equal to str.
        if (str != currentClientId) {
            currentClientId = str;
        }
        SharedPreferences sharedPreferences = BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", 0);
        cachedBean.setAccess_token(crypt(sharedPreferences.getString("PREFERENCES_KEY_TOKEN_" + str, ""), false));
        cachedBean.setRefresh_token(crypt(sharedPreferences.getString("PREFERENCES_KEY_REFRESH_TOKEN_" + str, ""), false));
        cachedBean.setRefresh_expires_at(sharedPreferences.getLong("PREFERENCES_KEY_REFRESH_EXPIRES_" + str, 0));
        cachedBean.setExpires_at(sharedPreferences.getLong("PREFERENCES_KEY_EXPIRES_" + str, 0));
        // A missing refresh time reads as 86400; needsRefresh then sees a nonzero value far below
        // now/1000 and reports true.
        cachedBean.setRefresh_time(sharedPreferences.getLong("PREFERENCES_KEY_REFRESH_TIME_" + str, 86400));
        // These keys have no suffix, so every client id reads the same user fields.
        cachedBean.setSuggested_info_ex(sharedPreferences.getString("PREFERENCES_KEY_SUGGEST_INFO", ""));
        cachedBean.setUser_ex(sharedPreferences.getString("PREFERENCES_KEY_USER", ""));
        cachedBean.setId_ex(sharedPreferences.getString("PREFERENCES_KEY_UID", ""));
        return cachedBean;
    }

    public static void refreshAccessToken(@NonNull AccountSdkLoginConnectBean accountSdkLoginConnectBean, String str) {
        AccountSdkLog.debug("refreshAccessToken start:" + str);
        // Only the five keyed values for str are written; the shared user fields and
        // currentClientId are left as they are.
        SharedPreferences.Editor edit = BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", 0).edit();
        String encryptedToken = crypt(accountSdkLoginConnectBean.getAccess_token(), true);
        edit.putString("PREFERENCES_KEY_TOKEN_" + str, encryptedToken);
        edit.putString("PREFERENCES_KEY_REFRESH_TOKEN_" + str, crypt(accountSdkLoginConnectBean.getRefresh_token(), true));
        edit.putLong("PREFERENCES_KEY_REFRESH_EXPIRES_" + str, accountSdkLoginConnectBean.getRefresh_expires_at());
        edit.putLong("PREFERENCES_KEY_EXPIRES_" + str, accountSdkLoginConnectBean.getExpires_at());
        edit.putLong("PREFERENCES_KEY_REFRESH_TIME_" + str, accountSdkLoginConnectBean.getRefresh_time());
        edit.apply();
        needsReload = true;
        // The SSO record is labelled with the SDK's own id even when str is another client.
        AccountSSOBean accountSSOBean = new AccountSSOBean();
        accountSSOBean.setAccess_token(encryptedToken);
        accountSSOBean.setClient_id(crypt(AccountSdk.loadClientId(), true));
        SsoStorage.saveSso(accountSSOBean);
        WebAuthManager.getInstance().syncAccessToken(accountSdkLoginConnectBean.getAccess_token(), accountSdkLoginConnectBean.getExpires_at());
        AccountSdkLog.debug("refreshAccessToken end:" + str);
    }

    public static boolean needsRefresh(AccountSdkLoginConnectBean accountSdkLoginConnectBean) {
        // All times are in epoch seconds. A nonzero refresh_time means a refresh is due once that
        // moment has passed. Otherwise, a refresh is due when expires_at is less than a day away:
        // now+3600 gives true, and now+90000 gives false. A null bean gives false.
        return accountSdkLoginConnectBean != null && accountSdkLoginConnectBean.getRefresh_time() != 0 ? accountSdkLoginConnectBean.getRefresh_time() - (System.currentTimeMillis() / 1000) < 0 : accountSdkLoginConnectBean != null && accountSdkLoginConnectBean.getExpires_at() - (System.currentTimeMillis() / 1000) < 86400;
    }

    public static AccountSdkLoginConnectBean readAccessToken(String str) {
        // A new bean is built on every call; the shared cache and needsReload are left untouched.
        AccountSdkLoginConnectBean accountSdkLoginConnectBean = new AccountSdkLoginConnectBean();
        // mode 4: multi-process access
        SharedPreferences sharedPreferences = BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", 4);
        accountSdkLoginConnectBean.setAccess_token(crypt(sharedPreferences.getString("PREFERENCES_KEY_TOKEN_" + str, ""), false));
        accountSdkLoginConnectBean.setRefresh_token(crypt(sharedPreferences.getString("PREFERENCES_KEY_REFRESH_TOKEN_" + str, ""), false));
        accountSdkLoginConnectBean.setRefresh_expires_at(sharedPreferences.getLong("PREFERENCES_KEY_REFRESH_EXPIRES_" + str, 0));
        accountSdkLoginConnectBean.setExpires_at(sharedPreferences.getLong("PREFERENCES_KEY_EXPIRES_" + str, 0));
        accountSdkLoginConnectBean.setRefresh_time(sharedPreferences.getLong("PREFERENCES_KEY_REFRESH_TIME_" + str, 86400));
        accountSdkLoginConnectBean.setSuggested_info_ex(sharedPreferences.getString("PREFERENCES_KEY_SUGGEST_INFO", ""));
        accountSdkLoginConnectBean.setUser_ex(sharedPreferences.getString("PREFERENCES_KEY_USER", ""));
        accountSdkLoginConnectBean.setId_ex(sharedPreferences.getString("PREFERENCES_KEY_UID", ""));
        return accountSdkLoginConnectBean;
    }

    public static void clearLegacyToken() {
        SharedPreferences.Editor edit = BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", 0).edit();
        // This writes an empty string rather than removing the key, and the other legacy keys stay
        // as they were.
        edit.putString("PREFERENCES_KEY_TOKEN", "");
        edit.apply();
    }

    public static void updateAccessToken(@NonNull AccountSdkLoginConnectBean accountSdkLoginConnectBean, String str) {
        // An empty access token makes the whole call a no-op, so a blank response cannot overwrite
        // stored tokens.
        if (!TextUtils.isEmpty(accountSdkLoginConnectBean.getAccess_token())) {
            AccountSdkLog.debug("refreshAccessToken start:" + str);
            SharedPreferences.Editor edit = BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", 0).edit();
            String encryptedToken = crypt(accountSdkLoginConnectBean.getAccess_token(), true);
            edit.putString("PREFERENCES_KEY_TOKEN_" + str, encryptedToken);
            edit.putString("PREFERENCES_KEY_REFRESH_TOKEN_" + str, crypt(accountSdkLoginConnectBean.getRefresh_token(), true));
            edit.putLong("PREFERENCES_KEY_REFRESH_EXPIRES_" + str, accountSdkLoginConnectBean.getRefresh_expires_at());
            edit.putLong("PREFERENCES_KEY_EXPIRES_" + str, accountSdkLoginConnectBean.getExpires_at());
            edit.putLong("PREFERENCES_KEY_REFRESH_TIME_" + str, accountSdkLoginConnectBean.getRefresh_time());
            edit.apply();
            needsReload = true;
            AccountSSOBean accountSSOBean = new AccountSSOBean();
            accountSSOBean.setAccess_token(encryptedToken);
            accountSSOBean.setClient_id(crypt(AccountSdk.loadClientId(), true));
            // Unlike refreshAccessToken, this does not push the token to WebAuthManager.
            SsoStorage.saveSso(accountSSOBean);
            AccountSdkLog.debug("refreshAccessToken end:" + str);
        }
    }

    public static ArrayList<String> getAllClients() {
        Set<String> stringSet = BaseApplication.getApplication().getSharedPreferences("ACCOUNT_CLINETS_INFO_TABLE", 0).getStringSet("PREFERENCES_KEY_ALL_CLIENTS", null);
        // A new list is returned each time, so callers can change it without touching storage. Its
        // order follows set iteration, and it is empty if nothing was ever saved.
        return stringSet != null ? new ArrayList<>(stringSet) : new ArrayList<>();
    }

    /**
     * Stores tokens only and sets needsReload. It does not write refresh_time, so an existing
     * refresh time for str is kept.
     */
    public static void storeAccessToken(@NonNull AccountSdkLoginConnectBean accountSdkLoginConnectBean, String str) {
        AccountSdkLog.debug("refreshAccessToken start:" + str);
        SharedPreferences.Editor edit = BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", 0).edit();
        String encryptedToken = crypt(accountSdkLoginConnectBean.getAccess_token(), true);
        edit.putString("PREFERENCES_KEY_TOKEN_" + str, encryptedToken);
        edit.putString("PREFERENCES_KEY_REFRESH_TOKEN_" + str, crypt(accountSdkLoginConnectBean.getRefresh_token(), true));
        edit.putLong("PREFERENCES_KEY_REFRESH_EXPIRES_" + str, accountSdkLoginConnectBean.getRefresh_expires_at());
        edit.putLong("PREFERENCES_KEY_EXPIRES_" + str, accountSdkLoginConnectBean.getExpires_at());
        // No SSO record or web token is written here.
        edit.apply();
        needsReload = true;
        AccountSdkLog.debug("refreshAccessToken end:" + str);
    }

    public static boolean isLoggedIn(String str) {
        // This goes through the shared cache, so while needsReload is false, the answer reflects
        // the bean last loaded, whichever id it was loaded for.
        AccountSdkLoginConnectBean bean = getCachedAccessToken(str);
        // The expiry comparison only feeds this log line.
        AccountSdkLog.debug("oauth " + System.currentTimeMillis() + " " + bean.getExpires_at() + " " + ((System.currentTimeMillis() / 1000) < bean.getExpires_at()));
        // Only a non-empty token is required, so a token past expires_at still counts as logged
        // in.
        return !TextUtils.isEmpty(bean.getAccess_token());
    }
}
