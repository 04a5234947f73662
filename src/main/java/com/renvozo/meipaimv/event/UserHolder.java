/*
 * Immutable wrapper around one UserBean, set at construction and read through getUser.
 */
package com.renvozo.meipaimv.event;

import com.renvozo.meipaimv.bean.UserBean;

public class UserHolder {
    private final UserBean user;

    public UserHolder(UserBean user) {
        this.user = user;
    }

    public UserBean getUser() {
        return user;
    }
}
