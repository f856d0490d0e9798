// Stand-in for the AMap map SDK: a marker picture (drawn view, resource id or default-marker hue),
// written from the app's callers.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    final Bitmap mBitmap;
    final int mResId;
    final float mHue;

    BitmapDescriptor(Bitmap bitmap, int resId, float hue) {
        mBitmap = bitmap;
        mResId = resId;
        mHue = hue;
    }
}
