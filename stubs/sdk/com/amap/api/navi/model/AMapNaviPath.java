// Stand-in for the AMap navigation SDK: a planned route (its points and length in metres),
// written from the app's callers.
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {
    private final List<NaviLatLng> mCoordList;
    private final int mAllLength;

    public AMapNaviPath(List<NaviLatLng> coordList, int allLength) {
        mCoordList = coordList;
        mAllLength = allLength;
    }

    public List<NaviLatLng> getCoordList() {
        return mCoordList;
    }

    public int getAllLength() {
        return mAllLength;
    }
}
