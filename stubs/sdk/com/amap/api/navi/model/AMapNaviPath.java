// Stand-in for the AMap navigation SDK: a planned route (its points),
// written from the app's callers.
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {
    private final List<NaviLatLng> mCoordList;

    public AMapNaviPath(List<NaviLatLng> coordList) {
        mCoordList = coordList;
    }

    public List<NaviLatLng> getCoordList() {
        return mCoordList;
    }
}
