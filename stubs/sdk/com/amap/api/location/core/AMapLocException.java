// Stand-in for the AMap location SDK 1.x: the error of a location fix (0 = none), written from the app's callers.
package com.amap.api.location.core;

public class AMapLocException {
    private final int mErrorCode;

    public AMapLocException(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
