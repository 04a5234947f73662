/*
 * Fragment that carries its host activity's open type into the activities it starts, using the
 * same "default_open_type" extra that TypeOpenActivity and TypeOpenFragmentActivity read in
 * onCreate. Hosts of other kinds send -1, and a detached fragment adds no extra at all. On its
 * first start it also calls LayoutUtils.setClickThrough(false) on its own root view.
 */
package com.renvozo.library.util.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.renvozo.library.util.ui.LayoutUtils;
import com.renvozo.library.util.ui.activity.TypeOpenActivity;
import com.renvozo.library.util.ui.activity.TypeOpenFragmentActivity;

/**
 * Fragment,支持标记打开的类型
 */
public class TypeOpenFragment extends Fragment {

    private static final String DEFAULT_OPEN_TYPE = "default_open_type";



    /**
     * Stays true for the life of the fragment instance, so the click-through call runs once even
     * when the fragment is stopped and started again.
     */
    protected boolean firstStart = false;

    @Override
    public void onStart() {
        super.onStart();
        if (!firstStart) {
            firstStart = true;
            ViewGroup root = (ViewGroup) getView();
            LayoutUtils.setClickThrough(root, false);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        FragmentActivity act = getActivity();
        if (act != null) {
            if (act instanceof TypeOpenFragmentActivity) {
                intent.putExtra(DEFAULT_OPEN_TYPE, ((TypeOpenFragmentActivity) act).getOpenType());
            } else if ((Object) act instanceof TypeOpenActivity) {
                intent.putExtra(DEFAULT_OPEN_TYPE, ((TypeOpenActivity) (Object) act).getOpenType());
            } else {
                intent.putExtra(DEFAULT_OPEN_TYPE, -1);
            }
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        FragmentActivity act = getActivity();
        if (act != null) {
            if (act instanceof TypeOpenFragmentActivity) {
                intent.putExtra(DEFAULT_OPEN_TYPE, ((TypeOpenFragmentActivity) act).getOpenType());
            } else if ((Object) act instanceof TypeOpenActivity) {
                intent.putExtra(DEFAULT_OPEN_TYPE, ((TypeOpenActivity) (Object) act).getOpenType());
            } else {
                intent.putExtra(DEFAULT_OPEN_TYPE, -1);
            }
        }
        super.startActivityForResult(intent, requestCode);
    }


}
