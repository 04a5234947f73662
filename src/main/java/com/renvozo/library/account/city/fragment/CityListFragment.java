/*
 * Lists the cities of one province and reports a tap to the host activity. newInstance puts the
 * province in the arguments, onCreate takes its city list from there, and the inner adapter reads
 * that list for each row. The activity must implement OnCitySelectedListener or attaching fails.
 * The selected and shown indexes are written to and read back from the saved state.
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
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.library.account.R;
import com.renvozo.library.account.city.util.AccountSdkPlace;

import java.util.ArrayList;

public class CityListFragment extends Fragment implements
        AdapterView.OnItemClickListener {

    public static String className = CityListFragment.class
            .getName();
    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static String provinceKey = "PROVINCE";
    int selectedIndex = 0;
    int shownIndex = -1;
    ArrayList<AccountSdkPlace.City> cities;
    private OnCitySelectedListener listener;

    /**
     * @param province AccountSdkPlace.Province
     */
    public static CityListFragment newInstance(AccountSdkPlace.Province province) {
        // Stores the province as Serializable in the arguments, so the list comes back when the
        // fragment is recreated.
        CityListFragment fragment = new CityListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(provinceKey, province);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Fails at attach time with a ClassCastException naming the activity if it does not implement
     * OnCitySelectedListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnCitySelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnItemClick");
        }
    }

    /**
     * Requires the fragment to have been created by newInstance, since the province is read from
     * its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        AccountSdkPlace.Province province = (AccountSdkPlace.Province) bundle
                .getSerializable(provinceKey);
        cities = province.cityArrayList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewMain = inflater.inflate(R.layout.accountsdk_city_select, container, false);
        ListView listview = (ListView) viewMain.findViewById(R.id.city_select_lv);
        listview.setAdapter(new CityAdapter());
        listview.setOnItemClickListener(this);

        // Restores the indexes written by onSaveInstanceState; without saved state the field
        // defaults 0 and -1 stay.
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
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        selectedIndex = position;
        if (position < cities.size()) {
            AccountSdkPlace.City city = cities.get(position);
            if (listener != null) {
                listener.onCitySelected(city);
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
     * Builds the rows from cities; a null list shows as an empty list.
     */
    class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (cities != null) ? cities.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (cities != null) ? cities.get(position) : null;

        }

        /**
         * Falls back to 0 when the position is out of range or the entry is null.
         */
        @Override
        public long getItemId(int position) {
            if (cities != null && cities.size() > position) {
                AccountSdkPlace.City city = cities.get(position);
                if (city != null) {
                    return city.id;
                }
            }
            return 0;

        }

        /**
         * A recycled row is reused through the holder kept in its tag, so child views are looked
         * up only when a row is first inflated. A null city clears the title so a reused row shows
         * no stale name.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityHolder holder;
            if (convertView == null) {
                holder = new CityHolder();
                convertView = LayoutInflater
                        .from(getActivity())
                        .inflate(R.layout.accountsdk_city_select_city_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tvw_item_title);
                convertView.setTag(holder);
            } else {
                holder = (CityHolder) convertView.getTag();
            }

            AccountSdkPlace.City city = (AccountSdkPlace.City) getItem(position);

            if (city != null) {
                holder.titleView.setText(city.name);
            } else {
                holder.titleView.setText("");
            }
            return convertView;
        }

        class CityHolder {
            TextView titleView;
        }

    }

    /**
     * The host activity implements this to receive the tapped city.
     */
    public interface OnCitySelectedListener {

        void onCitySelected(AccountSdkPlace.City city);
    }
}
