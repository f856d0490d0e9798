// Stand-in for the AMap location SDK 1.x: a location fix with its city and error, written from the app's callers.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
    private final String mCity;
    private final AMapLocException mException;

    AMapLocation(String provider, double lat, double lng, String city, int errorCode) {
        super(provider);
        setLatitude(lat);
        setLongitude(lng);
        setTime(System.currentTimeMillis());
        mCity = city;
        mException = new AMapLocException(errorCode);
    }

    public String getCity() {
        return mCity;
    }

    public AMapLocException getAMapException() {
        return mException;
    }
}
