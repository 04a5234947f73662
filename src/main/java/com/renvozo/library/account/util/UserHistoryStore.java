/*
 * Keeps a short history of signed-in users, plus two boolean flags, in the private
 * SharedPreferences file ACCOUNT_PERSISTENT_TABLE. The history is one JSON string under a single
 * key. Each method that changes it reads that string, parses it with JsonUtils.fromJsonList,
 * changes the list in memory and writes the whole list back with apply. addUserHistory puts new
 * entries first, updateUserHistory fills in fields of an existing entry, and removeUserHistory
 * drops entries by uid and platform. An empty or absent string is treated as no history.
 */
package com.renvozo.library.account.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountSdkUserHistoryBean;
import com.renvozo.library.application.BaseApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserHistoryStore {
    private static final String PREFERENCES_NAME = "ACCOUNT_PERSISTENT_TABLE";
    /**
     * Key of the JSON-encoded user list; changing this string would leave already stored history
     * unreachable.
     */
    private static final String PREFERENCES_HISTORY_USER_IFNO = "PREFERENCES_HISTORY_USER_IFNO";
    private static final String PREFERENCES_IDC = "PREFERENCES_IDC";
    /**
     * Read by isAbroad with a default of false; only the IDC flag has a setter here.
     */
    private static final String PREFERENCES_ABROAD = "PREFERENCES_ABROAD";

    /**
     * Adds a user to the front of the history, matching existing entries on uid only, not
     * platform.
     */
    public static void addUserHistory(AccountSdkUserHistoryBean userHistoryBean) {
        if (userHistoryBean == null) {
            return;
        }
        String uid = userHistoryBean.getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        SharedPreferences sharedPreferences = BaseApplication.getApplication().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String userHistory = sharedPreferences.getString(PREFERENCES_HISTORY_USER_IFNO, "");
        // No stored history yet, so the entry becomes a one-element list.
        if (TextUtils.isEmpty(userHistory)) {
            List<AccountSdkUserHistoryBean> list = new ArrayList<>();
            list.add(userHistoryBean);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PREFERENCES_HISTORY_USER_IFNO, JsonUtils.toJson(list));
            editor.apply();
            return;
        }

        List<AccountSdkUserHistoryBean> list = JsonUtils.fromJsonList(userHistory, AccountSdkUserHistoryBean.class);
        // A null parse result leaves storage unchanged and the new entry is dropped.
        if (list == null) {
            return;
        }

        // With two entries the list stays at two. The same uid at index 0 is replaced in place;
        // otherwise index 1 is dropped and the new entry goes first. For example, [A, B] plus C
        // gives [C, A], [A, B] plus A gives [A, B] with A's new data, and [A, B] plus B gives [B,
        // A].
        if (list.size() == 2) {
            AccountSdkUserHistoryBean bean = list.get(0);
            if (userHistoryBean.getUid().equals(bean.getUid())) {
                list.remove(0);
                list.add(0, userHistoryBean);
            } else {
                list.remove(1);
                list.add(0, userHistoryBean);
            }
        } else if (list.size() == 1) {
            AccountSdkUserHistoryBean bean = list.get(0);
            if (userHistoryBean.getUid().equals(bean.getUid())) {
                list.clear();
            }
            list.add(0, userHistoryBean);
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREFERENCES_HISTORY_USER_IFNO, JsonUtils.toJson(list));
        editor.apply();
    }

    /**
     * Merges into the first stored entry with the same uid; fields that are empty in the argument
     * keep their stored values. With no stored history nothing is written, and with no match the
     * list is written back unchanged.
     */
    public static void updateUserHistory(AccountSdkUserHistoryBean userHistoryBean) {
        if (userHistoryBean == null) {
            return;
        }
        String uid = userHistoryBean.getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        SharedPreferences sharedPreferences = BaseApplication.getApplication().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String userHistory = sharedPreferences.getString(PREFERENCES_HISTORY_USER_IFNO, "");
        if (TextUtils.isEmpty(userHistory)) {
            return;
        }

        List<AccountSdkUserHistoryBean> list = JsonUtils.fromJsonList(userHistory, AccountSdkUserHistoryBean.class);
        if (list == null || list.isEmpty()) {
            return;
        }

        for (AccountSdkUserHistoryBean bean : list) {
            if (userHistoryBean.getUid().equals(bean.getUid())) {
                if (!TextUtils.isEmpty(userHistoryBean.getAvatar())) {
                    bean.setAvatar(userHistoryBean.getAvatar());
                }
                if (!TextUtils.isEmpty(userHistoryBean.getEmail())) {
                    bean.setEmail(userHistoryBean.getEmail());
                }
                if (!TextUtils.isEmpty(userHistoryBean.getScreen_name())) {
                    bean.setScreen_name(userHistoryBean.getScreen_name());
                }
                if (!TextUtils.isEmpty(userHistoryBean.getPhone())) {
                    bean.setPhone(userHistoryBean.getPhone());
                }
                if (!TextUtils.isEmpty(userHistoryBean.getPhone_cc())) {
                    bean.setPhone_cc(userHistoryBean.getPhone_cc());
                }
                break;
            }
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREFERENCES_HISTORY_USER_IFNO, JsonUtils.toJson(list));
        editor.apply();
    }

    /**
     * Returns the phone of the first entry, in stored order, whose phone_cc is exactly "86" and
     * whose phone is non-empty, or an empty string when none qualifies. Because addUserHistory
     * puts new entries first, the most recent such user is returned.
     */
    public static String getChinaPhone() {
        SharedPreferences sharedPreferences = BaseApplication.getApplication().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String userHistory = sharedPreferences.getString(PREFERENCES_HISTORY_USER_IFNO, "");
        if (TextUtils.isEmpty(userHistory)) {
            return "";
        }

        List<AccountSdkUserHistoryBean> list = JsonUtils.fromJsonList(userHistory, AccountSdkUserHistoryBean.class);
        if (list == null || list.isEmpty()) {
            return "";
        }

        for (AccountSdkUserHistoryBean bean : list) {
            if (!TextUtils.isEmpty(bean.getPhone_cc()) && bean.getPhone_cc().equals("86")) {
                if (!TextUtils.isEmpty(bean.getPhone())) {
                    return bean.getPhone();
                }
            }
        }
        return "";
    }

    /**
     * Raw JSON, or an empty string when nothing is stored or the key was removed.
     */
    public static String getUserHistoryJson() {
        SharedPreferences sharedPreferences = BaseApplication.getApplication().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PREFERENCES_HISTORY_USER_IFNO, "");
    }

    /**
     * Removes every entry whose uid and platform both match; entries with the same uid but another
     * platform stay.
     */
    public static void removeUserHistory(AccountSdkUserHistoryBean historyBean) {
        String uid = historyBean.getUid();
        String plat = historyBean.getPlatform();
        if (historyBean == null || TextUtils.isEmpty(uid) || TextUtils.isEmpty(plat)) {
            return;
        }

        SharedPreferences sharedPreferences = BaseApplication.getApplication().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String userHistory = sharedPreferences.getString(PREFERENCES_HISTORY_USER_IFNO, "");
        if (TextUtils.isEmpty(userHistory)) {
            return;
        }

        List<AccountSdkUserHistoryBean> list = JsonUtils.fromJsonList(userHistory, AccountSdkUserHistoryBean.class);
        if (list == null || list.isEmpty()) {
            return;
        }

        Iterator<AccountSdkUserHistoryBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            AccountSdkUserHistoryBean bean = iterator.next();
            if (uid.equals(bean.getUid()) && plat.equals(bean.getPlatform())) {
                iterator.remove();
            }
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // An emptied list deletes the key instead of storing an empty array, so later reads see
        // the same empty string as when nothing was ever stored.
        if (!list.isEmpty()) {
            editor.putString(PREFERENCES_HISTORY_USER_IFNO, JsonUtils.toJson(list));
            editor.apply();
        } else {
            editor.remove(PREFERENCES_HISTORY_USER_IFNO);
            editor.apply();
        }
    }

    public static boolean isAbroad() {
        SharedPreferences sharedPreferences = BaseApplication.getApplication().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(PREFERENCES_ABROAD, false);
    }

    public static boolean isIdc() {
        SharedPreferences sharedPreferences = BaseApplication.getApplication().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(PREFERENCES_IDC, false);
    }

    /**
     * apply updates the in-memory preferences at once and writes the file in the background, so
     * isIdc sees the new value immediately.
     */
    public static void setIdc(boolean isIdc) {
        SharedPreferences sharedPreferences = BaseApplication.getApplication().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFERENCES_IDC, isIdc);
        editor.apply();
    }

    /**
     * Removes only the history list; the IDC and abroad flags in the same file are kept.
     */
    public static void clearUserHistory() {
        SharedPreferences sharedPreferences = BaseApplication.getApplication().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(PREFERENCES_HISTORY_USER_IFNO);
        editor.apply();
    }
}
