// Stand-in for the AMap map SDK: a marker on the map, written from the app's callers.
package com.amap.api.maps.model;

/**
 * Nothing is drawn: the marker mirrors its MarkerOptions, and showInfoWindow only sets the flag
 * that isInfoWindowShown reports.
 */
public class Marker {
    private final MarkerOptions mOptions;
    private Object mObject;
    private boolean mInfoWindowShown;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public String getSnippet() {
        return mOptions.getSnippet();
    }

    public boolean isVisible() {
        return mOptions.isVisible();
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    // 信息窗只在有标题或内容时显示
    public void showInfoWindow() {
        mInfoWindowShown = mOptions.getTitle() != null || mOptions.getSnippet() != null;
    }
}
