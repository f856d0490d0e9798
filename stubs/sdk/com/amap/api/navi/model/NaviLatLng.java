// Stand-in for the AMap navigation SDK: a route point, written from the app's callers.
package com.amap.api.navi.model;

public class NaviLatLng {
    private double mLatitude;
    private double mLongitude;

    public NaviLatLng() {
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }
}
