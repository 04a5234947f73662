/*
 * Exposes one UserBean through a read-only getter.
 */
package com.renvozo.meipaimv.event;

import com.renvozo.meipaimv.bean.UserBean;

public class UserCache {
    private UserBean user;

    public UserBean getUser() {
        return user;
    }
}
