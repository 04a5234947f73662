/*
 * Holds a code, an optional key and an intent. It renders the intent as text built from a map of
 * its action, data URI and categories, or as an empty string when there is no intent.
 */
package com.renvozo.library.analytics.sdk.util.intent;

import android.content.Intent;
import android.support.annotation.Nullable;

import com.renvozo.library.analytics.sdk.deviceinfo.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IntentInfo {


    public final int code;

    @Nullable
    public final String key;

    private Intent intent;

    public IntentInfo(int code, @Nullable String key, Intent intent) {
        this.code = code;
        this.key = key;
        this.intent = intent;
    }

    public String describe() {
        String result;
        if (intent == null) {
            result = "";
        } else {
            String action = intent.getAction();
            String data = intent.getData() == null ? null : intent.getData().toString();
            Set<String> categorieSet = intent.getCategories();
            // Empty or absent categories become null; several are joined with '=' between them.
            String categories = categorieSet == null || categorieSet.size() <= 0 ? null :
                    StringUtil.join(categorieSet.toArray(new String[categorieSet.size()]), "=");

            Map<String, String> strings = new HashMap<String, String>();
            strings.put("action", action);
            strings.put("data", data);
            strings.put("categories", categories);
            result = StringUtil.toText(strings);
        }
        return result;
    }



    public void setIntent(Intent intent) {
        // Stores a clone, so later edits to the caller's intent do not show up here, unlike the
        // intent passed to the constructor.
        this.intent = intent == null ? null : (Intent) intent.clone();
    }
}
