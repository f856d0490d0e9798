// Stand-in for the AMap location SDK 1.x: location requests, written from the app's callers.
// No positioning service exists here: each request delivers one fix taken from the system
// property "carneeds.location" = "lat,lng,city" on the main looper, a second after the request,
// as a positioning takes a moment.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class LocationManagerProxy {
    private static final String DEFAULT_FIX = "25.0389,102.7183,昆明市";
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    public void requestLocationData(final String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        if (listener == null) {
            return;
        }
        // 投递一次定位结果, 以监听者为标记, 便于 removeUpdates 取消
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(readFix(provider));
            }
        }, listener, SystemClock.uptimeMillis() + 1000);
    }

    private static AMapLocation readFix(String provider) {
        String[] fix = System.getProperty("carneeds.location", DEFAULT_FIX).split(",", 3);
        try {
            return new AMapLocation(provider, Double.parseDouble(fix[0].trim()),
                    Double.parseDouble(fix[1].trim()), fix.length > 2 ? fix[2].trim() : "", 0);
        } catch (RuntimeException e) {
            // 设置有误: 返回一个带错误码的定位结果
            return new AMapLocation(provider, 0, 0, "", 1);
        }
    }

    public void setGpsEnable(boolean enable) {
        // 这里没有 GPS: 定位结果总是取自设置
    }

    public void removeUpdates(AMapLocationListener listener) {
        if (listener != null) {
            mHandler.removeCallbacksAndMessages(listener);
        }
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
