/*
 * Copies nine profile fields (avatar, city, province, country, gender, screen name, description,
 * birthday, constellation) from source into target in place; fields not listed keep their values.
 */
package com.renvozo.meipaimv.community.feedline;

import com.renvozo.meipaimv.bean.UserBean;

/**
 * 用户信息复制器
 */
public class UserBeanCopier {
    /**
     * 将 source 的值复制给 target
     */
    public static void copyUserInfo(UserBean target,
                                    UserBean source) {
        // Both arguments must be non-null; each getter's result goes straight to the setter, so a
        // null source field replaces the target's value.
        target.setAvatar(source.getAvatar());
        target.setCity(source.getCity());
        target.setProvince(source.getProvince());
        target.setCountry(source.getCountry());
        target.setGender(source.getGender());
        target.setScreen_name(source.getScreen_name());
        target.setDescription(source.getDescription());
        target.setBirthday(source.getBirthday());
        target.setConstellation(source.getConstellation());
    }
}
