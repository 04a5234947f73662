/*
 * Holds the profile fields for UserRequest.updateUser. There, a null string, or an int of -1 or
 * below, means the field is not sent, and strings other than description are also skipped when
 * empty.
 */
package com.renvozo.meipaimv.api;

public class UserUpdateParams {

    private String screenName = null;
    private String gender = null;
    private String avatar = null;

    /**
     * -1 is the "unset" default; UserRequest sends these ints only when they are greater than -1.
     */
    private int country = -1;
    private int province = -1;
    private int city = -1;
    private int relateMeipai = -1;
    private String birthday = null;
    /**
     * Unlike the other strings, an empty description is still sent, because updateUser checks it
     * only for null.
     */
    private String description = null;

    public String getAvatar() {
        return avatar;
    }

    public void setCountry(int country) {
        this.country = country;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getGender() {
        return gender;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getCountry() {
        return country;
    }

    public void setRelateMeipai(int relateMeipai) {
        this.relateMeipai = relateMeipai;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getProvince() {
        return province;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCity() {
        return city;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getDescription() {
        return description;
    }

    public int getRelateMeipai() {
        return relateMeipai;
    }

}
