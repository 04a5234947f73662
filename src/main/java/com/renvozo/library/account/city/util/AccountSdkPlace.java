/*
 * Holds a place as up to three levels, and each level is meaningful only when the one above it is
 * set. A place may carry ids alone, as from the id constructor, until AccountSdkCityUtil.fillPlace
 * swaps in the full objects with their names and child lists. All the classes are Serializable, so
 * a place can travel between screens.
 */
package com.renvozo.library.account.city.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A place chosen in the city picker: a country, optionally a province of it and a city of that.
 */
public class AccountSdkPlace implements Serializable {

    public Country country;
    public Province province;
    public City city;

    /** A place given by ids only (names unknown); an id that is null or not positive ends it. */
    public AccountSdkPlace(Integer countryId, Integer provinceId, Integer cityId) {
        // Example: ids 5, -1 and 7 give country 5 with no province and no city, because the
        // non-positive province stops the chain before the city is looked at.
        if (countryId != null && countryId > 0) {
            country = new Country(countryId);
            if (provinceId != null && provinceId > 0) {
                province = new Province(provinceId);
                if (cityId != null && cityId > 0) {
                    city = new City(cityId);
                }
            }
        }
    }

    public AccountSdkPlace(Country country, Province province, City city) {
        this.country = country;
        this.province = province;
        this.city = city;
    }

    public static class Country implements Serializable {
        public int id;
        public String name;
        public ArrayList<Province> provinceArrayList = new ArrayList<>();

        public Country() {
        }

        public Country(int id) {
            this.id = id;
        }
    }

    public static class Province implements Serializable {
        public int id;
        public String name;
        public ArrayList<City> cityArrayList = new ArrayList<>();

        public Province() {
        }

        public Province(int id) {
            this.id = id;
        }
    }

    public static class City implements Serializable {
        public int id;
        public String name;

        public City() {
        }

        public City(int id) {
            this.id = id;
        }
    }
}
