/*
 * Static helpers with no shared state: version lookup, network type, a list entry animation,
 * dip-to-pixel conversion, screen size, reading an assets file as text, and checking whether a
 * timestamp has passed. Methods that need platform services take a Context or Activity. The
 * version, assets and time lookups catch exceptions and return a fallback value instead of
 * throwing.
 */
package com.qualelia.carneeds.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具方法
 */
public class AppTools {

    /**
     * 应用版本名, 取不到时为 "1.0"
     */
    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null when none is declared. That case and any lookup failure both
            // fall through to "1.0".
            if (name != null) {
                return name;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1.0";
    }

    /**
     * 网络类型: 0 无网络, 1 WiFi, 2 其他
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network, so the
        // method returns 0.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than WiFi, such as mobile data, maps to 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /**
     * 列表条目进入时的动画
     */
    public static Animation setAnimationListView(Context context) {
        return AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
    }

    public static int getDipTopx(Context context, float dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel instead of truncating. For
        // example, 3 dip at density 1.5 is 4.5, which becomes 5 rather than 4.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕尺寸 {宽, 高} (px)
     */
    public static int[] getDisplay(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics on the default display reports the usable app area, which can leave out
        // system bars, so the size can be smaller than the physical screen.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 读取 assets 下文件的全部文本, 失败返回 ""
     */
    public static String getAssetsJson(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks until read returns -1. It then decodes all collected
            // bytes as UTF-8 at once, so a multi-byte character split across two chunks still
            // decodes correctly.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 判断时间 ("yyyy-MM-dd HH:mm:ss") 是否早于当前: true 已过, false 未到; 无法解析按已过处理
     */
    public static boolean timeFormatCompare(String time) {
        try {
            // The string is read in the device's default time zone. A missing seconds part or any
            // other layout makes parse throw, and the catch then reports the time as already past.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
            // A time equal to the current millisecond is not before it, so it counts as not yet
            // past.
            return date.before(new Date());
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
}
