/*
 * An Android activity that walks the user through choosing a country, then a province, then a
 * city, and returns the choice as an activity result. Each level is a list fragment that replaces
 * the previous one in the content frame. The fragments report choices through the three listener
 * callbacks. The activity stores each choice in a field so the final AccountSdkPlace combines all
 * levels. A level with no children ends the flow early with a partial place, and back navigation
 * either pops one level or finishes when the first screen is showing.
 */
package com.renvozo.library.account.city.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.renvozo.library.account.AccountResourceIds.Id;
import com.renvozo.library.account.AccountResourceIds.Layout2;
import com.renvozo.library.account.AccountResourceIds.StringRes2;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.city.fragment.CityListFragment;
import com.renvozo.library.account.city.fragment.CountryListFragment;
import com.renvozo.library.account.city.fragment.ProvinceListFragment;
import com.renvozo.library.account.city.util.AccountSdkPlace;
import com.renvozo.library.account.city.util.AccountSdkPlace.City;
import com.renvozo.library.account.city.util.AccountSdkPlace.Country;
import com.renvozo.library.account.city.util.AccountSdkPlace.Province;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkConfigFacade;
import com.renvozo.library.account.widget.AccountSdkMDTopBarView;
import com.renvozo.library.account.widget.AccountSdkTopBar;

public class AccountSdkChooseCityActivity extends BaseAccountSdkActivity implements CityListFragment.OnCitySelectedListener,
        CountryListFragment.OnCountrySelectedListener, ProvinceListFragment.OnProvinceSelectedListener {

    /**
     * Extra key under which finishWithPlace stores the chosen place in the result bundle; callers
     * reading the result must use the same key.
     */
    public static String PLACE_KEY = "place";

    private AccountSdkTopBar topBar;
    /**
     * Tag of the list fragment most recently shown; kept across recreation through the saved
     * instance state.
     */
    String currentFragmentTag = null;
    /**
     * Guards onResume so the top bar title is set on the first resume only.
     */
    private boolean titleApplied = false;
    private String areaTitle;
    // true when the flow begins at the country list, false when a country was passed in
    private boolean startsAtCountry = true;
    /**
     * Set when a country is chosen or passed in, then reused by onProvinceSelected and
     * onCitySelected to build the place.
     */
    private Country selectedCountry;
    private Province selectedProvince;

    // Finishes when the first screen of the flow is showing, otherwise goes back one step.
    private void navigateBack() {
        Fragment countryFrag = getSupportFragmentManager().findFragmentByTag(CountryListFragment.className);
        Fragment provinceFrag = getSupportFragmentManager().findFragmentByTag(ProvinceListFragment.className);
        // The first screen has no back stack entry below it: the country list is committed without
        // addToBackStack, and a province list opened from a passed-in country would pop to an
        // empty frame. So that screen finishes the activity instead of popping.
        if (startsAtCountry && countryFrag != null && countryFrag.isResumed()) {
            finish();
        } else if (!startsAtCountry && provinceFrag != null && provinceFrag.isResumed()) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    private void proceedFromCountry(Country country) {
        if (country != null) {
            selectedCountry = country;
            // A country with no provinces ends the flow at once. For example, a country with an
            // empty province list yields the place (country, null, null).
            if (country.provinceArrayList.size() > 0) {
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                ProvinceListFragment fragment = ProvinceListFragment.newInstance(country);
                trans.replace(Id.content_frame, fragment, ProvinceListFragment.className);
                // The back stack entry lets navigateBack pop from the province list back to the
                // country list.
                trans.addToBackStack(ProvinceListFragment.className);
                trans.commit();
                currentFragmentTag = ProvinceListFragment.className;
            } else {
                finishWithPlace(new AccountSdkPlace(this.selectedCountry, null, null));
            }
        }
    }

    @Override
    public void onCitySelected(City city) {
        if (city != null) {
            // selectedProvince was stored by onProvinceSelected before the city list was shown, so
            // all three levels are filled here.
            finishWithPlace(new AccountSdkPlace(this.selectedCountry, this.selectedProvince, city));
        }
    }

    @Override
    public void onCountrySelected(Country country) {
        proceedFromCountry(country);
    }

    @Override
    public void onProvinceSelected(Province province) {
        if (province != null) {
            this.selectedProvince = province;
            // As with countries, a province with no cities finishes with (country, province, null)
            // instead of opening an empty city list.
            if (province.cityArrayList.size() > 0) {
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                CityListFragment fragment = CityListFragment.newInstance(province);
                trans.replace(Id.content_frame, fragment, CityListFragment.className);
                trans.addToBackStack(CityListFragment.className);
                trans.commit();
                currentFragmentTag = CityListFragment.className;
            } else {
                finishWithPlace(new AccountSdkPlace(this.selectedCountry, this.selectedProvince, null));
            }
        }
    }


    /**
     * A null place sets RESULT_CANCELED with no data; a non-null place sets RESULT_OK with the
     * place. Either way the activity finishes.
     */
    public void finishWithPlace(AccountSdkPlace place) {
        if (place != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(PLACE_KEY, place);
            intent.putExtras(bundle);
            this.setResult(Activity.RESULT_OK, intent);
        } else {
            this.setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(Layout2.accountsdk_choose_city);
        topBar = (AccountSdkTopBar) findViewById(Id.topbar);
        areaTitle = getResources().getString(StringRes2.accountsdk_area);
        topBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });
        final AccountSdkMDTopBarView mdTopBarView = (AccountSdkMDTopBarView) findViewById(Id.accountsdk_topbar_md);
        mdTopBarView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });
        FrameLayout contentFrame = (FrameLayout) findViewById(Id.content_frame);
        // When isLogEnabled returns true, the MD top bar replaces the plain one. The content frame
        // is moved below it, and the account plugin, if present, is handed that bar.
        if (AccountSdkConfigFacade.isLogEnabled()) {
            topBar.setVisibility(View.GONE);
            mdTopBarView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentFrame.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, mdTopBarView.getId());
            contentFrame.setLayoutParams(layoutParams);
            MTAccount.ViewCallback viewCallback = AccountSdk.getAccountPlugin();
            if (viewCallback != null) {
                viewCallback.onViewAttached(this, mdTopBarView);
            }
        } else {
            mdTopBarView.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
        }

        // After recreation the fragment manager restores the shown fragments itself, so only the
        // fields are restored. Returning here avoids committing a second starting fragment over
        // the restored one.
        if (savedInstanceState != null) {
            selectedCountry = (Country) savedInstanceState.getSerializable("selectedCountry");
            selectedProvince = (Province) savedInstanceState.getSerializable("selectedProvince");
            startsAtCountry = savedInstanceState.getBoolean("startsAtCountry", true);
            currentFragmentTag = savedInstanceState.getString("currentFragmentTag");
            return;
        }

        // A country passed in the ACCOUNT_COUNTRY extra skips the country list, so the flow starts
        // at its provinces, or finishes at once if it has none.
        selectedCountry = (Country) getIntent().getSerializableExtra("ACCOUNT_COUNTRY");
        if (selectedCountry != null) {
            startsAtCountry = false;
            proceedFromCountry(selectedCountry);
            return;
        }
        startsAtCountry = true;
        // The country list is committed without a back stack entry, so it stays the base screen
        // that navigateBack finishes from.
        final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        CountryListFragment fragment = CountryListFragment.newInstance();
        trans.replace(Id.content_frame, fragment, CountryListFragment.className);
        trans.commit();
        currentFragmentTag = CountryListFragment.className;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putSerializable("selectedCountry", selectedCountry);
        outState.putSerializable("selectedProvince", selectedProvince);
        outState.putBoolean("startsAtCountry", startsAtCountry);
        outState.putString("currentFragmentTag", currentFragmentTag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title string was loaded in onCreate. If topBar were missing, the flag is still set
        // and no retry happens on later resumes.
        if (!titleApplied) {
            titleApplied = true;
            if (topBar != null) {
                topBar.setTitle(areaTitle);
            }
        }
    }
}
