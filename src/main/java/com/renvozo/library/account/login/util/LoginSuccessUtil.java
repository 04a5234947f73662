/*
 * Turns a login response JSON string into an AccountSdkLoginConnectBean, adds the user to the
 * login history and stores the token. handleLoginSuccess parses the string once and copies the
 * suggested_info and user objects onto the bean as raw JSON strings. It builds a history record
 * from the user fields, then reads the same top-level object again through parseModuleClients for
 * the per-client token entry. Finally it hands the bean to AccountTokenStore.keepAccessToken.
 * Empty or unparseable input stores nothing.
 */
package com.renvozo.library.account.login.util;

import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountModuleClientBean;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.bean.AccountSdkUserHistoryBean;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.AccountTokenStore;
import com.renvozo.library.account.util.UserHistoryStore;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginSuccessUtil {
    /**
     * Reads the top-level object itself as one module client, so the list has no entries for null
     * input and one entry otherwise. A missing client_id makes getString throw, and the catch then
     * returns null instead of a list. The two-argument opt calls turn absent tokens into null and
     * absent times into 0.
     */
    public static ArrayList<AccountModuleClientBean> parseModuleClients(JSONObject jsonObj) {
        AccountSdkLog.debug("AccountSdkLoginSuccessUtil getModuleClientListFromJsonObject：" + jsonObj);
        ArrayList<AccountModuleClientBean> moduleClientBeanArrayList = new ArrayList<>();
        try {
            if (jsonObj != null) {
                AccountModuleClientBean accountModuleClientBean = new AccountModuleClientBean();
                String client_id = jsonObj.getString("client_id");
                String access_token = jsonObj.optString("access_token", null);
                long expires_at = jsonObj.optLong("expires_at", 0);
                long refresh_expires_at = jsonObj.optLong("refresh_expires_at",
                        0);
                String refresh_token = jsonObj.optString("refresh_token", null);
                accountModuleClientBean.setClient_id(client_id);
                accountModuleClientBean.setAccess_token(access_token);
                accountModuleClientBean.setRefresh_token(refresh_token);
                accountModuleClientBean.setExpires_at(expires_at);
                accountModuleClientBean.setRefresh_expires_at(refresh_expires_at);
                moduleClientBeanArrayList.add(accountModuleClientBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return moduleClientBeanArrayList;
    }

    public static void handleLoginSuccess(String platform, String resultJson) {
        AccountSdkLog.debug("AccountSdkLoginSuccessUtil successLoginAction:" + resultJson);
        AccountSdkLoginConnectBean connectBean = new AccountSdkLoginConnectBean();
        connectBean.setPlatform(platform);
        if (!TextUtils.isEmpty(resultJson)) {
            JSONObject result = null;
            // A parse failure is swallowed here: result stays null, the block below is skipped,
            // and no history entry or token is saved.
            try {
                result = new JSONObject(resultJson);
            } catch (JSONException e) {
            }
            if (result != null) {
                JSONObject suggestedInfo = result.optJSONObject("suggested_info");
                if (suggestedInfo != null) {
                    AccountSdkLog.debug("AccountSdkLoginSuccessUtil suggestedInfo：" + suggestedInfo.toString());
                    connectBean.setSuggested_info_ex(suggestedInfo.toString());
                }
                JSONObject user = result.optJSONObject("user");
                if (user != null) {
                    AccountSdkLog.debug("AccountSdkLoginSuccessUtil user：" + user.toString());
                    String id_ex = user.optString("id");
                    connectBean.setUser_ex(user.toString());
                    connectBean.setId_ex(id_ex);
                    // The history record is added even when "id" is absent, in which case
                    // optString leaves uid as an empty string. The platform comes from the
                    // argument, not from the JSON.
                    AccountSdkUserHistoryBean accountSdkUserHistoryBean = new AccountSdkUserHistoryBean();
                    accountSdkUserHistoryBean.setUid(id_ex);
                    accountSdkUserHistoryBean.setAvatar(user.optString("avatar"));
                    accountSdkUserHistoryBean.setScreen_name(user.optString("screen_name"));
                    accountSdkUserHistoryBean.setPhone_cc(user.optString("phone_cc"));
                    accountSdkUserHistoryBean.setPlatform(connectBean.getPlatform());
                    accountSdkUserHistoryBean.setEmail(user.optString("email"));
                    accountSdkUserHistoryBean.setPhone(user.optString("phone"));
                    UserHistoryStore.addUserHistory(accountSdkUserHistoryBean);
                }
                // This is null when the response has no client_id, and that null is set on the
                // bean as it is.
                ArrayList<AccountModuleClientBean> moduleClientBeans = parseModuleClients(result);
                connectBean.setModuleClients(moduleClientBeans);
                // Unlike parseModuleClients, the one-argument optString yields "" rather than null
                // when access_token is missing, and optLong yields 0.
                String access_token = result.optString("access_token");
                long expires_at = result.optLong("expires_at");
                connectBean.setAccess_token(access_token);
                connectBean.setExpires_at(expires_at);
                // Only the token's presence reaches the log, as "***". For example, a response
                // with a token but no expires_at logs "*** |0".
                AccountSdkLog.debug("AccountSdkLoginSuccessUtil connectBean："
                        + (TextUtils.isEmpty(connectBean.getAccess_token()) ? "" : "***") +
                        " |"
                        + connectBean.getExpires_at());

                // Stored under the SDK's configured client id, not under the client_id read from
                // the response.
                AccountTokenStore.keepAccessToken(connectBean, AccountSdk.getClientId());
            }
        }
    }
}
