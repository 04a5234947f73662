/*
 * Holds a country, province and city selection as a serializable value; when it is built from ids,
 * a province exists only under a country and a city only under a province. Country and Province
 * also carry the child lists that PlaceConverter fills, and all three levels compare and test
 * equality by id alone, ignoring names. The text helpers read names from the most specific level
 * present.
 */
package com.renvozo.meipaimv.util.location;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class Place implements Serializable {

    public City city;

    public Country country;

    public Province province;

    /**
     * Each level is built only when its id is positive and the level above was built; for example
     * (3, 0, 7) yields a country with id 3 and null province and city, because the zero province
     * id stops the chain. Names stay null until filled.
     */
    public Place(Integer countryId, Integer provinceId, Integer cityId) {
        if (countryId != null && countryId > 0) {
            this.country = new Country(countryId);
            if (provinceId != null && provinceId > 0) {
                this.province = new Province(provinceId);
                if (cityId != null && cityId > 0) {
                    this.city = new City(cityId);
                }
            }
        }
    }

    /**
     * Stores the given objects as they are, with no check that the levels nest.
     */
    public Place(Country country, Province province, City city) {
        this.country = country;
        this.province = province;
        this.city = city;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof Place) {
            Place place = (Place) o;
            boolean equalCity;
            boolean equalCounty;
            boolean equalProvince;
            // Each of the three checks requires both places to have the level or both to lack it;
            // a level present on one side only makes the result false.
            if (city == null && place.city != null) {
                equalCity = false;
            } else if (place.city == null && city != null) {
                equalCity = false;
            } else {
                equalCity = true;
            }
            if (country == null && place.country != null) {
                equalCounty = false;
            } else if (place.country == null && country != null) {
                equalCounty = false;
            } else {
                equalCounty = true;
            }
            if (province == null && place.province != null) {
                equalProvince = false;
            } else if (place.province == null && province != null) {
                equalProvince = false;
            } else {
                equalProvince = true;
            }

            if (equalCity && equalCounty && equalProvince) {
                // Since && binds tighter than ||, a null country makes this true at once, so
                // deeper levels are then compared only by presence; otherwise ids are compared
                // down the chain and a null province or city ends it as equal.
                result = country == null || country.equals(place.country) && (province == null || province.equals(place.province) && (city == null || city.equals(place.city)));
            }
        }
        return result;
    }

    /**
     * Returns the name of the most specific non-null level, for example the city name when a city
     * is set, and an empty string when all three are null.
     */
    public String getLastText() {
        String last = "";
        if (city != null) {
            last = city.name;
        } else if (province != null) {
            last = province.name;
        } else if (country != null) {
            last = country.name;
        }

        return last;
    }

    /**
     * Names are joined with single spaces from the country down, stopping at the first missing
     * level or empty name; country "A", province "B" and a city with an empty name give "A B", and
     * a null country gives "".
     */
    public String getText() {
        StringBuilder builder = new StringBuilder();
        if (country != null) {
            builder.append(country.name);
            if (province != null && !TextUtils.isEmpty(province.name)) {
                builder.append(" " + province.name);
                if (city != null && !TextUtils.isEmpty(city.name)) {
                    builder.append(" " + city.name);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Same output as getText, but with two spaces between names.
     */
    public String getTextTwoSpace() {
        StringBuilder builder = new StringBuilder();
        if (country != null) {
            builder.append(country.name);
            if (province != null && !TextUtils.isEmpty(province.name)) {
                builder.append("  " + province.name);
                if (city != null && !TextUtils.isEmpty(city.name)) {
                    builder.append("  " + city.name);
                }
            }
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return "Place{" +
                "country=" + country +
                ", province=" + province +
                ", city=" + city +
                '}';
    }

    public static class City implements Serializable, Comparable {

        public int id;

        public String name;

        public City() {
        }

        public City(int id) {
            this.id = id;
        }

        /**
         * Orders by id difference; any object that is not a City compares as equal.
         */
        @Override
        public int compareTo(Object o) {
            if (o instanceof City) {
                return id - ((City) o).id;
            }
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            // Only the id counts, so two cities with the same id but different names are equal.
            return o instanceof City && ((City) o).id == id;
        }

        @Override
        public String toString() {
            return "City{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    public static class Country implements Serializable, Comparable {

        public int id;

        public String name;

        /**
         * Starts empty; PlaceConverter fills it with the provinces from the account data.
         */
        public ArrayList<Province> provinceArrayList = new ArrayList<>();

        public Country() {
        }

        public Country(int id) {
            this.id = id;
        }

        @Override
        public int compareTo(Object o) {
            if (o instanceof Country) {
                return id - ((Country) o).id;
            }
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Country && ((Country) o).id == id;
        }

        @Override
        public String toString() {
            return "Country{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    public static class Province implements Serializable, Comparable {

        public int id;

        public String name;

        public ArrayList<City> cityArrayList = new ArrayList<>();

        public Province() {
        }

        public Province(int id) {
            this.id = id;
        }

        @Override
        public int compareTo(Object o) {
            if (o instanceof Province) {
                return id - ((Province) o).id;
            }
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Province && ((Province) o).id == id;
        }

        @Override
        public String toString() {
            return "Province{" +
                    "name='" + name + '\'' +
                    ", id=" + id +
                    '}';
        }
    }
}
