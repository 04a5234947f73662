/*
 * Placeholder fragment that only shows a fixed layout and keeps no state. PageHostFragment puts it
 * in its page container while no content fragment is there.
 */
package com.renvozo.meipaimv.community.mediadetail.collection;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meipaimv.R;

public class NoNetworkFragment extends Fragment {


    public static NoNetworkFragment newInstance() {
        return new NoNetworkFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.media_detail_page_fragment_no_network_fragment, container, false);
        return view;
    }
}
