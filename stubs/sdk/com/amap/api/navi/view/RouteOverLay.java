// Stand-in for the AMap navigation SDK: the layer that shows a planned route on a map, written
// from the app's callers. Nothing is drawn; it keeps the route and whether it is on the map.
package com.amap.api.navi.view;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviPath;

public class RouteOverLay {
    private final AMap mAMap;
    private AMapNaviPath mPath;
    private boolean mAdded;

    public RouteOverLay(AMap aMap, AMapNaviPath path) {
        mAMap = aMap;
        mPath = path;
    }

    public void setRouteInfo(AMapNaviPath path) {
        mPath = path;
    }

    public void addToMap() {
        mAdded = mAMap != null && mPath != null;
    }

    public boolean isAdded() {
        return mAdded;
    }
}
