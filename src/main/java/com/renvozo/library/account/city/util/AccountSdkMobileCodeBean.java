/*
 * Holds one row of the calling code list: a name, its code and the letters it is sorted and
 * grouped under. It is Serializable, so rows can be passed in an Intent or Bundle; no field is
 * checked or defaulted.
 */
package com.renvozo.library.account.city.util;

import java.io.Serializable;

/**
 * A country or region with its phone calling code, as the calling code picker lists it.
 */
public class AccountSdkMobileCodeBean implements Serializable {

    private String name;
    private String code;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
