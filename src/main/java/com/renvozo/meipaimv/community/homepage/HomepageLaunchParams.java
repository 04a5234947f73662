/*
 * Immutable, Serializable launch arguments for the homepage, passed as the "params" extra that
 * HomepageActivity reads. The Builder is created from either a user object or a user name, so only
 * one of userBean or userName is set unless the caller passes null. statisticsUserShowFrom is 0
 * unless setStatisticsFrom is called.
 */
package com.renvozo.meipaimv.community.homepage;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.bean.UserBean;

import java.io.Serializable;

/**
 * 用户主页 Activity 启动参数
 */
public class HomepageLaunchParams implements Serializable {

    // 用户个人主页页面的用户显示来源
    // 默认未定义为0
    public final int statisticsUserShowFrom;

    public final UserBean userBean;

    public final String userName;

    private HomepageLaunchParams(String userName, UserBean userBean, int statisticsUserShowFrom) {
        this.userName = userName;
        this.userBean = userBean;
        this.statisticsUserShowFrom = statisticsUserShowFrom;
    }

    public static class Builder {

        private int statisticsFrom;

        private UserBean userBean;

        private String userName = null;

        /**
         * Leaves userName null; the other constructor leaves userBean null.
         */
        public Builder(@NonNull UserBean user) {
            userBean = user;
        }

        public Builder(@NonNull String userName) {
            this.userName = userName;
        }

        /**
         * 来源页面参数
         *
         * @param from 来源页面
         */
        public Builder setStatisticsFrom(int from) {
            statisticsFrom = from;
            return this;
        }

        public HomepageLaunchParams build() {
            return new HomepageLaunchParams(userName, userBean, statisticsFrom);
        }
    }


}
