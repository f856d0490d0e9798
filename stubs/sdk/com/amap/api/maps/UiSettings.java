// Stand-in for the AMap map SDK: the map's controls, written from the app's callers.
package com.amap.api.maps;

public class UiSettings {
    private boolean mMyLocationButton;
    private boolean mZoomControls = true;
    private boolean mScaleControls;
    private boolean mCompass;
    private int mLogoPosition;

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButton = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControls = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        mScaleControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompass = enabled;
    }

    public void setLogoPosition(int position) {
        mLogoPosition = position;
    }
}
