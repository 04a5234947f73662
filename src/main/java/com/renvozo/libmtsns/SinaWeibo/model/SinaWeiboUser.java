/*
 * Public fields only, each null until set; parseUserInfo fills id and avatarUrl from fallback
 * keys.
 */
package com.renvozo.libmtsns.SinaWeibo.model;

/** A Weibo user as SinaWeiboStore parses users/show; json is the whole answer. */
public class SinaWeiboUser {
    public String id;
    public String screenName;
    public String avatarUrl;
    public String json;
}
