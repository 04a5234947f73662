/*
 * Remembers up to 15 distinct non-empty ids in arrival order. addIfNew returns true only for an id
 * not already held; it adds that id and drops the oldest once the list passes 15.
 */
package com.renvozo.pushkit;

import android.text.TextUtils;

import java.util.LinkedList;

public class RecentMessageFilter {
    private LinkedList<String> recentIds = new LinkedList<>();

    public synchronized boolean addIfNew(String messageId) {

        if (!TextUtils.isEmpty(messageId)) {
            if (recentIds.contains(messageId)) {
                return false;
            }
            recentIds.add(messageId);

            if (recentIds.size() > 15) {
                recentIds.remove(0);
            }
            return true;
        }

        return false;
    }
}
