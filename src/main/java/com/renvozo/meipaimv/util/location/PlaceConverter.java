/*
 * Copies place data from the account SDK's AccountSdkPlace types into the app's Place types.
 * loadCountries builds a full country, province and city tree from the SDK list. syncPlace sends a
 * place's ids to AccountSdkCityUtil.fillPlace and copies back whichever levels the SDK place then
 * holds, changing the given Place in place. The private copy helpers work down the tree, each
 * writing id and name into an existing target.
 */
package com.renvozo.meipaimv.util.location;

import android.content.Context;

import com.renvozo.library.account.city.util.AccountSdkCityUtil;
import com.renvozo.library.account.city.util.AccountSdkPlace;
import com.renvozo.meipaimv.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class PlaceConverter {

    /**
     * Copies id and name only, since a City has no children.
     */
    private static void copyCity(AccountSdkPlace.City accountCity, Place.City city) {
        city.id = accountCity.id;
        city.name = accountCity.name;
    }

    /**
     * Replaces the country's provinces with deep copies rather than appending to the list, so
     * calling this on an already-filled country does not duplicate its provinces.
     */
    private static void copyCountry(AccountSdkPlace.Country accountCountry, Place.Country country) {
        country.id = accountCountry.id;
        country.name = accountCountry.name;
        // When the SDK list is null, the country's current provinces are left untouched.
        if (accountCountry.provinceArrayList != null) {
            // The list field is public and may have been set to null, so it is recreated before
            // clearing.
            if (country.provinceArrayList == null) {
                country.provinceArrayList = new ArrayList<>();
            }
            country.provinceArrayList.clear();
            for (AccountSdkPlace.Province accountProvince : accountCountry.provinceArrayList) {
                Place.Province province = new Place.Province();
                copyProvince(accountProvince, province);
                country.provinceArrayList.add(province);
            }
        }
    }

    /**
     * Replaces the cities with copies in the same way, so repeated calls do not duplicate them.
     */
    private static void copyProvince(AccountSdkPlace.Province accountProvince, Place.Province province) {
        province.id = accountProvince.id;
        province.name = accountProvince.name;
        // A null SDK city list likewise keeps the province's current cities.
        if (accountProvince.cityArrayList != null) {
            if (province.cityArrayList == null) {
                province.cityArrayList = new ArrayList<>();
            }
            province.cityArrayList.clear();
            for (AccountSdkPlace.City accountCity : accountProvince.cityArrayList) {
                Place.City city = new Place.City();
                copyCity(accountCity, city);
                province.cityArrayList.add(city);
            }
        }
    }

    /**
     * Never returns null: an empty or null SDK list gives an empty list, and each country is built
     * fresh, so changing the result does not change SDK objects.
     */
    public static List<Place.Country> loadCountries(Context context) {
        final List<Place.Country> meipaiCountries = new ArrayList<>();
        final List<AccountSdkPlace.Country> accountCountries = AccountSdkCityUtil.getCountries(context);
        if (!ListUtil.isEmpty(accountCountries)) {
            Place.Country meipaiCountry;
            for (AccountSdkPlace.Country accountCountry : accountCountries) {
                meipaiCountry = new Place.Country();
                copyCountry(accountCountry, meipaiCountry);
                meipaiCountries.add(meipaiCountry);
            }
        }
        return meipaiCountries;
    }

    /**
     * place must be non-null. Missing levels go to the SDK place as null ids; after fillPlace,
     * every level it holds is copied into place, creating any level that was null. fillPlace's
     * result is returned unchanged, so levels are copied even when it reports false.
     */
    public static boolean syncPlace(Context context, Place place) {
        final Integer countryId = place.country == null ? null : place.country.id;
        final Integer provinceId = place.province == null ? null : place.province.id;
        final Integer cityId = place.city == null ? null : place.city.id;
        final AccountSdkPlace accountPlace = new AccountSdkPlace(countryId, provinceId, cityId);
        final boolean result = AccountSdkCityUtil.fillPlace(context, accountPlace);
        if (accountPlace.country != null) {
            if (place.country == null) {
                place.country = new Place.Country();
            }
            copyCountry(accountPlace.country, place.country);
        }
        if (accountPlace.province != null) {
            if (place.province == null) {
                place.province = new Place.Province();
            }
            copyProvince(accountPlace.province, place.province);
        }
        if (accountPlace.city != null) {
            if (place.city == null) {
                place.city = new Place.City();
            }
            copyCity(accountPlace.city, place.city);
        }
        return result;
    }

}
