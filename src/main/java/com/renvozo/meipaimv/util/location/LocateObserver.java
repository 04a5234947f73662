/*
 * Callback contract for one location result, which may be null.
 */
package com.renvozo.meipaimv.util.location;

import com.renvozo.meipaimv.bean.GeoBean;

public interface LocateObserver {

    void onLocated(GeoBean geoBean);

}
