/*
 * A plain holder with public fields that are set and read directly; every field, sex included, is
 * a String.
 */
package com.renvozo.libmtsns.Weixin.model;

/** A WeChat user's profile as WeixinCache parses it; json is the whole answer. */
public class WeixinUserInfo {
    public String nickname;
    /** "1" male, "2" otherwise */
    public String sex;
    public String province;
    public String city;
    public String country;
    public String headImgUrl;
    public String json;
}
