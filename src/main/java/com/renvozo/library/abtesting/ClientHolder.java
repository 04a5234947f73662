/*
 * Lazily creates one shared HttpManager with double-checked locking. The volatile field makes the
 * finished instance visible to other threads.
 */
package com.renvozo.library.abtesting;

import com.renvozo.http.HttpManager;

final class ClientHolder {

    private volatile static HttpManager instance;

    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (ClientHolder.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }

        return instance;
    }
}
