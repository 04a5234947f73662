/*
 * Lists the countries and reports a tap to the host activity, which must implement
 * OnCountrySelectedListener. The list is loaded in onAttach from AccountSdkCityUtil, and the inner
 * adapter reads it for each row. When the config flag is on, rows for countries that have
 * provinces show an arrow. The selected and shown indexes are written to and read back from the
 * saved state.
 */
package com.renvozo.library.account.city.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.library.account.R;
import com.renvozo.library.account.city.util.AccountSdkPlace;
import com.renvozo.library.account.city.util.AccountSdkCityUtil;
import com.renvozo.library.account.util.AccountSdkConfigFacade;

import java.util.List;

public class CountryListFragment extends Fragment implements
        AdapterView.OnItemClickListener {

    public static String className = CountryListFragment.class
            .getName();
    int selectedIndex = 0;
    int shownIndex = -1;
    List<AccountSdkPlace.Country> countries;
    private OnCountrySelectedListener listener;

    /**
     * Takes no arguments, because the list comes from AccountSdkCityUtil rather than from the
     * bundle.
     */
    public static CountryListFragment newInstance() {
        CountryListFragment fragment = new CountryListFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Loads the countries before checking the listener, so the list is ready before the adapter is
     * created in onCreateView. A host that does not implement the listener makes attaching fail
     * with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        countries = AccountSdkCityUtil.getCountries(getActivity());
        try {
            listener = (OnCountrySelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnItemClick");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewMain = inflater
                .inflate(R.layout.accountsdk_city_select, container,
                        false);
        ListView listView = (ListView) viewMain.findViewById(R.id.city_select_lv);
        listView.setAdapter(new CountryAdapter());
        listView.setOnItemClickListener(this);

        // Restores the indexes written by onSaveInstanceState; without saved state the defaults 0
        // and -1 stay.
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt("curChoice", 0);
            shownIndex = savedInstanceState.getInt("shownChoice", -1);
        }
        return viewMain;
    }

    /**
     * The index is recorded even when position is past the list, but the listener is called only
     * for a position inside it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        selectedIndex = position;

        if (position < countries.size()) {
            AccountSdkPlace.Country country = countries.get(position);
            if (listener != null) {
                listener.onCountrySelected(country);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", selectedIndex);
        outState.putInt("shownChoice", shownIndex);

    }

    /**
     * The host activity implements this to receive the tapped country.
     */
    public interface OnCountrySelectedListener {

        void onCountrySelected(AccountSdkPlace.Country country);
    }

    /**
     * Builds the rows from countries; a null list shows as an empty list.
     */
    class CountryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (countries != null) ? countries.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (countries != null) ? countries.get(position) : null;

        }

        /**
         * Returns the country's id, or 0 when the position is out of range or the entry is null.
         */
        @Override
        public long getItemId(int position) {
            if (countries != null && countries.size() > position) {
                AccountSdkPlace.Country country = countries.get(position);
                if (country != null) {
                    return country.id;
                }
            }
            return 0;

        }

        /**
         * The holder keeps both the title and the arrow view, so reused rows skip the lookups; a
         * null country gets an empty title.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CountryHolder holder;
            if (convertView == null) {
                holder = new CountryHolder();
                convertView = LayoutInflater
                        .from(getActivity())
                        .inflate(R.layout.accountsdk_city_select_city_item,
                                null);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.tvw_item_title);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.ivw_arrow);
                convertView.setTag(holder);
            } else {
                holder = (CountryHolder) convertView.getTag();
            }

            AccountSdkPlace.Country country = (AccountSdkPlace.Country) getItem(position);

            if (country != null) {
                holder.titleView.setText(country.name);
            } else {
                holder.titleView.setText("");
            }
            // 说明有子地区需要显示
            if (AccountSdkConfigFacade.isConfigFlagY()) {
                // With the flag on, the arrow is visible for a country with at least one province,
                // and invisible but still taking its space for an empty list. With the flag off it
                // is GONE, so the row leaves no room for it.
                if (country != null && country.provinceArrayList != null) {
                    holder.arrowView
                            .setVisibility((country.provinceArrayList.size() > 0) ? View.VISIBLE
                                    : View.INVISIBLE);
                }
            } else {
                holder.arrowView.setVisibility(View.GONE);
            }
            return convertView;
        }

        class CountryHolder {
            TextView titleView;
            ImageView arrowView;
        }

    }
}
