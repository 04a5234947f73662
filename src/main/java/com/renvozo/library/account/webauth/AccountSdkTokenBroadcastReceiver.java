/*
 * Takes a JSON string from a broadcast's "data" extra and reads its "scheme" field. It then hands
 * the whole JSON object to whatever processor AccountSdkCommandData returns for that scheme.
 * Parsing and processing run on AsyncRunner rather than in onReceive itself.
 */
package com.renvozo.library.account.webauth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.AsyncRunner;
import com.renvozo.library.account.webauth.parse.AccountSdkCommandData;
import com.renvozo.library.account.webauth.parse.SchemeProcessor;

import org.json.JSONObject;

/**
 * 接收广播中的scheme数据，并交给对应的处理器
 */
public class AccountSdkTokenBroadcastReceiver extends BroadcastReceiver {
    private final String schemeKey = "scheme";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts are ignored when the account for the current client ID is already valid, or
        // when no account callback is registered.
        if (AccountSdk.isAccountValid(AccountSdk.loadClientId()) || AccountSdk.getAccountCallback() == null) {
            return;
        }
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // A missing "data" extra reads as "", which the emptiness check below rejects.
        final String jsonData = bundle.getString("data", "");
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        AccountSdkLog.debug("BroadcastReceiver data:" + jsonData);

        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    String scheme = jsonObject.optString(schemeKey);
                    if (TextUtils.isEmpty(scheme)) {
                        return;
                    }

                    // A null result or a null processor means the scheme is not handled, and the
                    // broadcast is dropped without notice.
                    AccountSdkCommandData accountSdkCommandData = AccountSdkCommandData.setScheme(scheme);
                    if (accountSdkCommandData != null) {
                        SchemeProcessor schemeProcessor = accountSdkCommandData.getSchemeProcessor();
                        if (schemeProcessor != null) {
                            schemeProcessor.process(jsonObject);
                        }
                    }

                } catch (Exception e) {
                    // Malformed JSON or an exception from a processor is only printed, never
                    // rethrown.
                    e.printStackTrace();
                }

            }
        });
    }
}
