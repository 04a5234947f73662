/*
 * An immutable pair of coordinates: both fields are final, set once by the constructor and only
 * read afterwards.
 */
package com.renvozo.meipaimv.bean;

/**
 * A located position: latitude and longitude in degrees.
 */
public class GeoBean extends BaseBean {

    private final double latitude;
    private final double longitude;

    public GeoBean(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
