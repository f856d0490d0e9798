// Stand-in for the AMap location SDK 1.x: provider names, written from the app's callers.
package com.amap.api.location;

public class LocationProviderProxy {
    public static final String AMapNetwork = "lbs";
}
