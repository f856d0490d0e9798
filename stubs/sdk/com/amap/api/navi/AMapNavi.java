// Stand-in for the AMap navigation SDK: route planning and guidance, written from the app's
// callers. A route is the straight legs start -> way points -> end (a start or end at no place,
// 0,0, is refused); guidance speaks one text per leg. Results reach the listeners on the main looper.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The strategy argument is ignored, whereas the SDK uses it to pick the kind of route, and
 * GPSNaviMode plays the same timed texts as the emulator mode instead of following the device's
 * position.
 */
public class AMapNavi {
    public static final int DrivingShortDistance = 2;
    public static final int GPSNaviMode = 1;
    public static final int EmulatorNaviMode = 2;
    // 导航时两次播报之间的间隔
    private static final long STEP_MS = 1000;
    private static final Object ROUTE = new Object();
    private static final Object NAVI = new Object();
    private static AMapNavi sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> mListeners = new ArrayList<AMapNaviListener>();
    private AMapNaviPath mPath;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AMapNavi();
        }
        return sInstance;
    }

    public void setAMapNaviListener(AMapNaviListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        mListeners.remove(listener);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
                                       List<NaviLatLng> wayPoints, long strategy) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty() || !valid(from.get(0)) || !valid(to.get(0))) {
            return false;
        }
        final List<NaviLatLng> points = new ArrayList<NaviLatLng>();
        points.add(from.get(0));
        if (wayPoints != null) {
            points.addAll(wayPoints);
        }
        points.add(to.get(0));
        final AMapNaviPath path = new AMapNaviPath(points);
        post(ROUTE, 0, new Runnable() {
            @Override
            public void run() {
                mPath = path;
                for (AMapNaviListener l : listeners()) {
                    l.onCalculateRouteSuccess();
                }
            }
        });
        return true;
    }

    public AMapNaviPath getNaviPath() {
        return mPath;
    }

    // 按路线逐段播报, 最后到达终点
    public boolean startNavi(final int mode) {
        if (mPath == null) {
            return false;
        }
        stopNavi();
        final List<NaviLatLng> points = mPath.getCoordList();
        post(NAVI, 0, new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : listeners()) {
                    l.onStartNavi(mode);
                }
            }
        });
        for (int i = 1; i < points.size(); i++) {
            final String text = "前方直行" + legLength(points.get(i - 1), points.get(i)) + "米";
            post(NAVI, i * STEP_MS, new Runnable() {
                @Override
                public void run() {
                    for (AMapNaviListener l : listeners()) {
                        l.onGetNavigationText(1, text);
                    }
                }
            });
        }
        post(NAVI, points.size() * STEP_MS, new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : listeners()) {
                    l.onArriveDestination();
                    if (mode == EmulatorNaviMode) {
                        l.onEndEmulatorNavi();
                    }
                }
            }
        });
        return true;
    }

    public void stopNavi() {
        mHandler.removeCallbacksAndMessages(NAVI);
    }

    // 这里没有 GPS 硬件: 只把开关状态告诉监听者
    public boolean startGPS() {
        for (AMapNaviListener l : listeners()) {
            l.onGpsOpenStatus(true);
        }
        return true;
    }

    public boolean stopGPS() {
        for (AMapNaviListener l : listeners()) {
            l.onGpsOpenStatus(false);
        }
        return true;
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mListeners.clear();
        mPath = null;
        synchronized (AMapNavi.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    private void post(Object token, long delay, Runnable r) {
        mHandler.postAtTime(r, token, SystemClock.uptimeMillis() + delay);
    }

    private List<AMapNaviListener> listeners() {
        return new ArrayList<AMapNaviListener>(mListeners);
    }

    // 参数不合法 (无坐标 0,0 或超出范围) 时不接受规划请求
    private static boolean valid(NaviLatLng p) {
        return (p.getLatitude() != 0 || p.getLongitude() != 0)
                && Math.abs(p.getLatitude()) <= 90 && Math.abs(p.getLongitude()) <= 180;
    }

    private static int legLength(NaviLatLng a, NaviLatLng b) {
        float[] result = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), result);
        return Math.round(result[0]);
    }
}
