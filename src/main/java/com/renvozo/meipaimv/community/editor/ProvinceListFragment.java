/*
 * Shows the provinces of one country and reports the tapped province to the host activity.
 * newInstance stores the country as a Serializable argument. onCreate reads the country back and
 * takes its province list, which the inner ProvinceAdapter renders with an arrow on provinces that
 * have cities. onAttach binds the host activity as OnProvinceSelectedListener. checkedIndex and
 * shownIndex are saved to and restored from the state Bundle under "curChoice" and "shownChoice".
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
import com.renvozo.meipaimv.util.location.Place;

import java.util.ArrayList;

public class ProvinceListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    public static String CLASS_NAME = ProvinceListFragment.class.getName();

    /**
     * Argument key under which newInstance stores the country and onCreate reads it back.
     */
    private static String ARG_COUNTRY = "COUNTRY";
    private OnProvinceSelectedListener listener;


    /**
     * The province list of the argument country, set in onCreate and read by both the adapter and
     * onItemClick.
     */
    ArrayList<Place.Province> provinces;
    /**
     * Starts at 0 and is only changed by restoring state; onItemClick here does not update it.
     */
    int checkedIndex = 0;
    int shownIndex = -1;
    ;

    /**
     * Create the fragment through this factory: onCreate reads the country from the arguments, and
     * a fragment built with the bare constructor has no arguments set.
     */
    public static ProvinceListFragment newInstance(Place.Country country) {
        ProvinceListFragment fragment = new ProvinceListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_COUNTRY, country);
        fragment.setArguments(args);
        return fragment;
    }

    public ProvinceListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement OnProvinceSelectedListener makes attach throw at
            // once, so after a successful attach listener holds the activity.
            listener = (OnProvinceSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnItemClick");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the argument must be a non-null Country, because its provinceArrayList is
        // read directly on the next line.
        Place.Country country = (Place.Country) getArguments().getSerializable(ARG_COUNTRY);
        provinces = country.provinceArrayList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.city_select, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.city_select_lv);
        listView.setAdapter(new ProvinceAdapter());
        listView.setOnItemClickListener(this);
        // On first creation there is no saved state, so the defaults 0 and -1 stay in place.
        if (savedInstanceState != null) {
            checkedIndex = savedInstanceState.getInt("curChoice", 0);
            shownIndex = savedInstanceState.getInt("shownChoice", -1);
        }

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the end are ignored; provinces must already be set by onCreate for
        // this check to run.
        if (position < provinces.size()) {
            Place.Province province = provinces.get(position);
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
        // These keys must match the ones read in onCreateView.
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", checkedIndex);
        outState.putInt("shownChoice", shownIndex);
    }

    class ProvinceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero rows while provinces is null, for example when the country carried no province
            // list.
            return provinces != null ? provinces.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return provinces != null ? provinces.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Returns id 0 for a position past the end, a null entry, or a missing list.
            if (provinces != null && provinces.size() > position) {
                Place.Province province = provinces.get(position);
                if (province != null)
                    return province.id;
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ProvinceItemHolder holder;
            // The first inflation caches the title and arrow views in the tag; a recycled row
            // reuses them through getTag.
            if (convertView == null) {
                holder = new ProvinceItemHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.city_select_city_item, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.tvw_item_title);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.ivw_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ProvinceItemHolder) convertView.getTag();
            }

            // Read through getItem, so a missing list gives an empty title.
            Place.Province province = (Place.Province) getItem(position);
            if (province != null) {
                holder.titleView.setText(province.name);
            } else {
                holder.titleView.setText("");
            }

            // The arrow is visible when the province has one or more cities and invisible when
            // that list is empty; a null city list leaves the recycled row's visibility unchanged.
            if (province != null && province.cityArrayList != null) {
                holder.arrowView.setVisibility(province.cityArrayList.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            return convertView;
        }

        class ProvinceItemHolder {
            TextView titleView;
            ImageView arrowView;
        }
    }

    /**
     * Callback the host activity must implement; it receives the Province object from the tapped
     * row.
     */
    public interface OnProvinceSelectedListener {
        public void onProvinceSelected(Place.Province province);
    }
}
