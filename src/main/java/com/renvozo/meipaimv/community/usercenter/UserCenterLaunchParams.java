/*
 * Serializable holder for the three values UserCenterActivity reads from its "param" intent extra
 * and hands to UserCenterFragment2.setPendingPush: a message type, a direct-message uid and a
 * message count. Fields that are never set stay zero.
 */
package com.renvozo.meipaimv.community.usercenter;

import java.io.Serializable;

/**
 * ACTIVITY入参封装对象
 */
public class UserCenterLaunchParams implements Serializable {

    private int openMessageType;
    private long openMessageDirectMsgUid;
    private int openMessageCount;


    public int getOpenMessageCount() {
        return openMessageCount;
    }

    public long getOpenMessageDirectMsgUid() {
        return openMessageDirectMsgUid;
    }

    public int getOpenMessageType() {
        return openMessageType;
    }

    public void setOpenMessageCount(int openMessageCount) {
        this.openMessageCount = openMessageCount;
    }

    public void setOpenMessageDirectMsgUid(long openMessageDirectMsgUid) {
        this.openMessageDirectMsgUid = openMessageDirectMsgUid;
    }

    public void setOpenMessageType(int openMessageType) {
        this.openMessageType = openMessageType;
    }

}
