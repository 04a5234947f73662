/*
 * Handles account notices. For the phone-change codes during a logged-in session, it parses the
 * event's JSON data and stores the phone and phone flag on the kept user.
 */
package com.renvozo.meipaimv.account.notice;

import com.renvozo.library.account.event.NoticeEvent;
import com.renvozo.meipaimv.account.AccessTokenKeeper;
import com.renvozo.meipaimv.database.LocalDataManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's side of the account pages' notices: the SDK keeps its own records, and a changed
 * phone (codes 2000/2001) is written to the logged-in user the app keeps.
 */
public class AccountNoticeHandler {

    public static void handle(NoticeEvent event) {
        // Codes are compared as strings, so a null code simply doesn't match and the event is
        // dropped.
        if (event == null || !("2000".equals(event.code) || "2001".equals(event.code))) {
            return;
        }
        if (!AccessTokenKeeper.isLoggedIn()) {
            return;
        }
        try {
            JSONObject data = new JSONObject(event.data);
            // optString with a null fallback passes null for an absent key. Data that isn't JSON
            // is printed, and no update happens.
            LocalDataManager.getInstance().updateUserPhone(AccessTokenKeeper.getLoginUserId(),
                    data.optString("phone", null), data.optString("phone_flag", null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
