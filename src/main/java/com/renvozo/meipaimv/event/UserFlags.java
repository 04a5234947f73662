/*
 * Wraps a UserBean with two booleans that both start false. The second constructor also sets
 * extraFlag, and statusFlag is the only flag with a getter.
 */
package com.renvozo.meipaimv.event;

import com.renvozo.meipaimv.bean.UserBean;

public class UserFlags {
    private UserBean user;
    private boolean extraFlag = false;
    private boolean statusFlag = false;

    public UserFlags(UserBean user){
        this.user = user;
    }

    public UserFlags(UserBean user, boolean extraFlag){
        this.extraFlag = extraFlag;
        this.user = user;
    }

    public UserBean getUser() {
        return user;
    }

    public boolean isStatusFlag() {
        return statusFlag;
    }
}
