/*
 * Shows one province's cities in a list and reports the tapped city to the hosting activity.
 * newInstance stores the province in the fragment arguments, onCreate pulls the city list out of
 * them, and the inner adapter renders that shared list by name. onAttach has to succeed first,
 * because the host activity itself is the callback for chosen cities. The last tapped position and
 * a shown index survive recreation through the saved-instance bundle.
 */
package com.renvozo.meipaimv.community.editor;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.R;
import com.renvozo.meipaimv.util.location.Place.City;
import com.renvozo.meipaimv.util.location.Place.Province;

import java.util.ArrayList;

public class CityListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static String CLASS_NAME = CityListFragment.class.getName();
    /**
     * Bundle key under which newInstance stores the province and onCreate reads it back.
     */
    private static String PROVINCE_KEY = "PROVINCE";

    private OnCityChosenListener listener;

    /**
     * Taken directly from the province in onCreate and read by both the adapter and the click
     * handler; the adapter treats null as an empty list.
     */
    ArrayList<City> cities;
    /**
     * Last tapped list position, saved and restored under "curChoice".
     */
    int currentChoice = 0;
    /**
     * Saved and restored under "shownChoice", and stays -1 when nothing was stored.
     */
    int shownChoice = -1;

    /**
     * The province goes into the arguments bundle rather than a constructor parameter, because the
     * system recreates fragments through the empty constructor and restores only their arguments.
     */
    public static CityListFragment newInstance(Province province) {
        CityListFragment cityListFragment = new CityListFragment();
        Bundle args = new Bundle();
        args.putSerializable(PROVINCE_KEY, province);
        cityListFragment.setArguments(args);
        return cityListFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails as soon as the fragment is attached to an activity that does not
        // implement OnCityChosenListener, and the rethrown error names that activity.
        try {
            listener = (OnCityChosenListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnItemClick");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; otherwise getArguments() has no
        // province to return here.
        Province province = (Province) getArguments().getSerializable(PROVINCE_KEY);
        cities = province.cityArrayList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.city_select, container, false);
        ListView provinceList = (ListView) view.findViewById(R.id.city_select_lv);
        provinceList.setAdapter(new CityAdapter());
        provinceList.setOnItemClickListener(this);
        // savedInstanceState is null on first creation, so the defaults 0 and -1 stay in place.
        if (null != savedInstanceState) {
            currentChoice = savedInstanceState.getInt("curChoice", 0);
            shownChoice = savedInstanceState.getInt("shownChoice", -1);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is recorded even when no city is reported.
        currentChoice = position;
        // Positions at or past the end of the list are ignored, so a tap outside the city range
        // never reaches get with a bad index.
        if (position < cities.size()) {
            City city = cities.get(position);
            if (null != listener) {
                listener.onCityChosen(city);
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
        outState.putInt("curChoice", currentChoice);
        outState.putInt("shownChoice", shownChoice);
    }

    class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cities != null ? cities.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return cities != null ? cities.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Falls back to id 0 when the list is missing, the position is past its end, or the
            // entry is null.
            if (cities != null && cities.size() > position) {
                City city = cities.get(position);
                if (city != null) {
                    return city.id;
                }
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A recycled row already carries its ViewHolder in its tag, so inflation and
            // findViewById run only for new rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.city_select_city_item, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.tvw_item_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            City city = (City) getItem(position);

            if (city != null) {
                holder.titleView.setText(city.name);
            } else {
                // Clearing the text stops a recycled row from showing the previous city's name.
                holder.titleView.setText("");
            }

            return convertView;
        }

        class ViewHolder {

            TextView titleView;
        }
    }

    public interface OnCityChosenListener {

        void onCityChosen(City city);
    }
}
