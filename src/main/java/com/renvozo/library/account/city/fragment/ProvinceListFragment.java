/*
 * Lists the provinces of one country and reports a tap to the host activity, which must implement
 * OnProvinceSelectedListener. newInstance puts the country in the arguments, onCreate takes its
 * province list from there, and the inner adapter draws one row per province. When the config flag
 * is on, provinces that have cities show an arrow. The selected and shown indexes are written to
 * and read back from the saved state.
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
import com.renvozo.library.account.util.AccountSdkConfigFacade;

import java.util.ArrayList;

public class ProvinceListFragment extends Fragment implements
        AdapterView.OnItemClickListener {

    public static String className = ProvinceListFragment.class
            .getName();
    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static String countryKey = "COUNTRY";
    int selectedIndex = 0;
    int shownIndex = -1;
    ArrayList<AccountSdkPlace.Province> provinces;
    private OnProvinceSelectedListener listener;

    /**
     * @param country AccountSdkPlace.Country
     */
    public static ProvinceListFragment newInstance(AccountSdkPlace.Country country) {
        // Stores the country as Serializable in the arguments, so the list comes back when the
        // fragment is recreated.
        ProvinceListFragment fragment = new ProvinceListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(countryKey, country);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Fails at attach time with a ClassCastException naming the activity if it does not implement
     * OnProvinceSelectedListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnProvinceSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnItemClick");
        }
    }

    /**
     * Requires the fragment to have been created by newInstance, since the country is read from
     * its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        AccountSdkPlace.Country country = (AccountSdkPlace.Country) bundle
                .getSerializable(countryKey);
        provinces = country.provinceArrayList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewMain = inflater.inflate(R.layout.accountsdk_city_select, container, false);
        ListView listview = (ListView) viewMain.findViewById(R.id.city_select_lv);
        listview.setAdapter(new ProvinceAdapter());
        listview.setOnItemClickListener(this);
        // Restores the indexes written by onSaveInstanceState; without saved state the defaults 0
        // and -1 stay.
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt("curChoice", 0);
            shownIndex = savedInstanceState.getInt("shownChoice", -1);
        }
        return viewMain;
    }

    /**
     * A tap leaves selectedIndex unchanged; it only forwards a province whose position is inside
     * the list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (position < provinces.size()) {
            AccountSdkPlace.Province province = provinces.get(position);
            if (listener != null) {
                listener.onProvinceSelected(province);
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
     * Builds the rows from provinces; a null list shows as an empty list.
     */
    class ProvinceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (provinces != null) ? provinces.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (provinces != null) ? provinces.get(position) : null;

        }

        /**
         * Returns the province's id, or 0 when the position is out of range or the entry is null.
         */
        @Override
        public long getItemId(int position) {
            if (provinces != null && provinces.size() > position) {
                AccountSdkPlace.Province province = provinces.get(position);
                if (province != null) {
                    return province.id;
                }
            }
            return 0;

        }

        /**
         * A recycled row is reused through the holder in its tag; a null province gets an empty
         * title so no stale name remains.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProvinceHolder holder;
            if (convertView == null) {
                holder = new ProvinceHolder();
                convertView = LayoutInflater
                        .from(getActivity())
                        .inflate(R.layout.accountsdk_city_select_city_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tvw_item_title);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.ivw_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ProvinceHolder) convertView.getTag();
            }

            AccountSdkPlace.Province province = (AccountSdkPlace.Province) getItem(position);

            if (province != null) {
                holder.titleView.setText(province.name);
            } else {
                holder.titleView.setText("");
            }

            if (AccountSdkConfigFacade.isConfigFlagY()) {
                // With the flag on, the arrow is visible for a province with at least one city,
                // and invisible but still taking its space for an empty list. With the flag off it
                // is GONE.
                if (province != null
                        && province.cityArrayList != null) {
                    holder.arrowView
                            .setVisibility((province.cityArrayList.size() > 0) ? View.VISIBLE
                                    : View.INVISIBLE);
                }
            } else {
                holder.arrowView.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ProvinceHolder {
            TextView titleView;
            ImageView arrowView;
        }

    }

    /**
     * The host activity implements this to receive the tapped province.
     */
    public interface OnProvinceSelectedListener {

        void onProvinceSelected(AccountSdkPlace.Province province);
    }
}
