/*
 * Builds the country, province and city tree from a JSON asset and resolves places that are given
 * only by ids. getCountries reads and parses the whole asset on every call and keeps no cache.
 * fillPlace calls it and walks the tree, swapping the id-only entries of a place for full ones.
 */
package com.renvozo.library.account.city.util;

import android.content.Context;

import com.renvozo.library.account.util.AccountSdkLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The countries, provinces and cities of the city picker, read from {@code assets/account/places.json}:
 * {@code [{"id", "name", "provinces": [{"id", "name", "cities": [{"id", "name"}]}]}]}.
 */
public class AccountSdkCityUtil {

    public static final String PLACES_ASSET = "account/places.json";

    /**
     * Errors are logged, not thrown: on an IOException or malformed JSON the list holds only the
     * countries completed before the error, possibly none.
     */
    public static List<AccountSdkPlace.Country> getCountries(Context context) {
        List<AccountSdkPlace.Country> countries = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(readAsset(context, PLACES_ASSET));
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonCountry = array.getJSONObject(i);
                // getInt throws when "id" is missing or not a number, which stops the whole parse;
                // a missing name becomes an empty string through optString.
                AccountSdkPlace.Country country = new AccountSdkPlace.Country(jsonCountry.getInt("id"));
                country.name = jsonCountry.optString("name");
                JSONArray provinces = jsonCountry.optJSONArray("provinces");
                for (int p = 0; provinces != null && p < provinces.length(); p++) {
                    JSONObject jsonProvince = provinces.getJSONObject(p);
                    AccountSdkPlace.Province province = new AccountSdkPlace.Province(jsonProvince.getInt("id"));
                    province.name = jsonProvince.optString("name");
                    JSONArray cities = jsonProvince.optJSONArray("cities");
                    for (int c = 0; cities != null && c < cities.length(); c++) {
                        JSONObject jsonCity = cities.getJSONObject(c);
                        AccountSdkPlace.City city = new AccountSdkPlace.City(jsonCity.getInt("id"));
                        city.name = jsonCity.optString("name");
                        province.cityArrayList.add(city);
                    }
                    country.provinceArrayList.add(province);
                }
                countries.add(country);
            }
        } catch (IOException | JSONException e) {
            AccountSdkLog.error("places: " + e);
        }
        return countries;
    }

    /**
     * Fills in the names (and lists) of a place given by ids. False when a level is not found.
     */
    public static boolean fillPlace(Context context, AccountSdkPlace place) {
        // Walks country, then province, then city, and returns true at the first level the place
        // leaves null. Example: a place made from ids 3, 0 and null has only a country, so a match
        // on 3 returns true with province still null. Matched levels are replaced even when a
        // deeper level then fails, so on false the place may be partly filled.
        if (place == null || place.country == null) {
            return false;
        }
        for (AccountSdkPlace.Country country : getCountries(context)) {
            if (country.id != place.country.id) {
                continue;
            }
            place.country = country;
            if (place.province == null) {
                return true;
            }
            for (AccountSdkPlace.Province province : country.provinceArrayList) {
                if (province.id != place.province.id) {
                    continue;
                }
                place.province = province;
                if (place.city == null) {
                    return true;
                }
                for (AccountSdkPlace.City city : province.cityArrayList) {
                    if (city.id == place.city.id) {
                        place.city = city;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static String readAsset(Context context, String name) throws IOException {
        // Reads the asset in 4096-byte chunks and decodes it as UTF-8 only at the end, so a
        // multi-byte character split between chunks still decodes correctly. try-with-resources
        // closes the stream on every path.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
