/*
 * Shows the country list from PlaceConverter in a ListView and reports the tapped country to the
 * host activity. onAttach loads the countries and binds the activity as the listener. onCreateView
 * installs the inner CountryAdapter, which reads the same countries field, and restores the saved
 * indices. onItemClick records the position and forwards the country. Both indices are saved to
 * and restored from the state Bundle under "curChoice" and "shownChoice".
 */
package com.renvozo.meipaimv.community.editor;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.util.location.PlaceConverter;
import com.renvozo.meipaimv.util.location.Place;

import java.util.List;

public class CountryListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    public static String CLASS_NAME = CountryListFragment.class.getName();
    /**
     * Filled in onAttach and read by the adapter; while it is still null the adapter reports zero
     * rows.
     */
    List<Place.Country> countries;
    private OnCountrySelectedListener listener;
    /**
     * Position of the last tapped row, kept across recreation through the state Bundle; starts at
     * 0.
     */
    int checkedIndex = 0;
    /**
     * Starts at -1; it is set only from a restored Bundle and is written back in
     * onSaveInstanceState.
     */
    int shownIndex = -1;
    ;

    /**
     * Takes no arguments because the country data is loaded in onAttach rather than passed in a
     * Bundle.
     */
    public static CountryListFragment newInstance() {
        CountryListFragment fragment = new CountryListFragment();
        return fragment;
    }

    public CountryListFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Loaded at attach time so the list already exists when onCreateView sets the adapter,
        // which the fragment lifecycle runs later.
        countries = PlaceConverter.loadCountries(getActivity());
        // A host that does not implement OnCountrySelectedListener makes attach throw at once, so
        // after a successful attach listener holds the activity.
        try {
            listener = (OnCountrySelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnItemClick");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.city_select, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.city_select_lv);
        listView.setAdapter(new CountryAdapter());
        listView.setOnItemClickListener(this);

        // savedInstanceState is null on first creation, so checkedIndex and shownIndex keep their
        // defaults of 0 and -1.
        if (savedInstanceState != null) {
            checkedIndex = savedInstanceState.getInt("curChoice", 0);
            shownIndex = savedInstanceState.getInt("shownChoice", -1);
        }

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is recorded before the range check, so it is stored even when no country is
        // dispatched.
        checkedIndex = position;
        // Positions at or past the end dispatch nothing; with 5 countries, position 5 is ignored.
        if (position < countries.size()) {
            Place.Country country = countries.get(position);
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
        // These keys must match the ones read in onCreateView, or the restored values fall back to
        // 0 and -1.
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", checkedIndex);
        outState.putInt("shownChoice", shownIndex);
    }

    class CountryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 while countries is null, so the ListView shows an empty list before
            // loading.
            return countries != null ? countries.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null only when the list is not loaded; otherwise it delegates to List.get
            // with the position the ListView supplies.
            return countries != null ? countries.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Returns id 0 for a position past the end, for a null entry, or when the list is not
            // loaded.
            if (countries != null && countries.size() > position) {
                Place.Country country = countries.get(position);
                if (country != null)
                    return country.id;
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CountryItemHolder holder;
            // View holder pattern: the first inflation caches the title and arrow views in the
            // row's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new CountryItemHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.city_select_city_item, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.tvw_item_title);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.ivw_arrow);
                convertView.setTag(holder);
            } else {
                holder = (CountryItemHolder) convertView.getTag();
            }

            // Goes through getItem, so a null entry or an unloaded list yields an empty title
            // rather than an exception here.
            Place.Country country = (Place.Country) getItem(position);
            if (country != null) {
                holder.titleView.setText(country.name);
            } else {
                holder.titleView.setText("");
            }

            // The arrow is visible when the country has one or more provinces and invisible when
            // that list is empty; a null province list leaves the row's current visibility as it
            // was.
            if (country != null && country.provinceArrayList != null) {
                holder.arrowView.setVisibility(country.provinceArrayList.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            return convertView;
        }

        class CountryItemHolder {
            TextView titleView;
            ImageView arrowView;
        }
    }

    /**
     * Callback the host activity must implement; it receives the Country object from the tapped
     * row.
     */
    public interface OnCountrySelectedListener {
        public void onCountrySelected(Place.Country country);
    }
}
