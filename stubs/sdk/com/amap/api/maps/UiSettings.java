// Stand-in for the AMap map SDK: the map's controls, written from the app's callers.
// No map is drawn here, so the settings are taken and not kept.
package com.amap.api.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setLogoPosition(int position) {
    }
}
