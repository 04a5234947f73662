/*
 * Walks the user down a country list, then a province list, then a city list, and returns the
 * chosen place to the caller as an activity result. onCreate puts the country list into
 * content_frame. Each selection callback either swaps in the next list or, when the chosen entry
 * has no children, finishes early through returnPlace. selectedCountry and selectedProvince carry
 * the earlier picks forward, so the final Place holds every level chosen so far.
 */
package com.renvozo.meipaimv.community.editor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.util.location.Place;
import com.renvozo.meipaimv.widget.TopActionBar;

/**
 * 国家 -> 省份 -> 城市 用户选择
 */
public class ChooseCityActivity extends BaseActivity implements CityListFragment.OnCityChosenListener, CountryListFragment.OnCountrySelectedListener, ProvinceListFragment.OnProvinceSelectedListener {
    /**
     * Extra key under which returnPlace stores the Serializable Place; callers read the result
     * back with this same key.
     */
    public static String placeKey = "place";
    String currentFragmentTag = null;

    private Place.Country selectedCountry;//选中的国家
    private Place.Province selectedProvince;//选中的省份


    @Override
    public void onCountrySelected(Place.Country country) {
        if (country == null) return;

        selectedCountry = country;
        //需要判断此国家下面是否有省份数据。
        if (country.provinceArrayList.size() > 0) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, ProvinceListFragment.newInstance(country), ProvinceListFragment.CLASS_NAME);
            // Adding this page to the back stack lets handleBack pop back to the country list,
            // which is itself never added, so it stays the bottom page.
            ft.addToBackStack(ProvinceListFragment.CLASS_NAME);
            ft.commit();
            currentFragmentTag = ProvinceListFragment.CLASS_NAME;
        } else {
            // A country with no provinces ends the flow at once, and the result holds only the
            // country: Place(country, null, null).
            returnPlace(new Place(selectedCountry, null, null));
        }

    }

    @Override
    public void onProvinceSelected(Place.Province province) {
        if (province == null) return;

        selectedProvince = province;
        // Same pattern one level down: a province with an empty city list returns Place(country,
        // province, null) straight away.
        if (province.cityArrayList.size() > 0) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, CityListFragment.newInstance(province), CityListFragment.CLASS_NAME);
            ft.addToBackStack(CityListFragment.CLASS_NAME);
            ft.commit();
            currentFragmentTag = CityListFragment.CLASS_NAME;
        } else {
            returnPlace(new Place(selectedCountry, selectedProvince, null));
        }
    }

    private void handleBack() {
        // The country list is resumed only while it is the visible page, so back from there
        // finishes with no result set; otherwise one back-stack entry is popped, going from city
        // to province or from province to country.
        if (getSupportFragmentManager().findFragmentByTag(CountryListFragment.CLASS_NAME).isResumed()) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCityChosen(Place.City city) {
        if (city == null) return;
        // The city is the last level, so this result always has all three parts filled.
        returnPlace(new Place(selectedCountry, selectedProvince, city));
    }

    /**
     * Always finishes: a non-null place goes back with RESULT_OK and the Place extra, a null one
     * with RESULT_CANCELED and no data.
     */
    public void returnPlace(Place place) {
        if (place != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(placeKey, place);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_choose_city);

        TopActionBar topbar = (TopActionBar) findViewById(R.id.topbar);
        topbar.setMenuListeners(new TopActionBar.LeftMenuClickListener() {
            @Override
            public void onLeftMenuClick() {
                handleBack();
            }
        }, null);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The first page uses replace without a back-stack entry, which is what makes it the page
        // handleBack closes from.
        ft.replace(R.id.content_frame, CountryListFragment.newInstance(), CountryListFragment.CLASS_NAME);
        ft.commit();
        currentFragmentTag = CountryListFragment.CLASS_NAME;
    }

}
