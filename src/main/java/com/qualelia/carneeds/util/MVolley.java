/*
 * Keeps one process-wide Volley RequestQueue and ImageLoader in static fields. init creates them,
 * and the getters return null until init has run. The queue's HTTP stack passes every URL through
 * rewriteUrl, which can redirect a fixed set of hosts to a server named by a system property. The
 * ImageLoader stores decoded bitmaps in an in-memory LRU cache.
 */
package com.qualelia.carneeds.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.Arrays;
import java.util.List;

/**
 * 全局唯一的 Volley 请求队列和图片加载器, 由 MyApplication.onCreate 初始化
 */
public class MVolley {

    /** 设置了系统属性 carneeds.server 时, 这些地址改发到该服务器 */
    private static final List<String> HOSTS = Arrays.asList(
            "203.0.113.10", "203.0.113.10:80", "203.0.113.1", "203.0.113.1:80");

    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;

    public static void init(Context context) {
        if (mRequestQueue != null) {
            // 重新初始化时先停掉旧队列的线程
            mRequestQueue.stop();
        }
        mRequestQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return MVolley.rewriteUrl(originalUrl);
            }
        }));
        // A new BitmapCache comes with each new queue, so calling init again starts with an empty
        // image cache.
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
    }

    public static RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public static ImageLoader getImageLoader() {
        return mImageLoader;
    }

    /**
     * 把 http://203.0.113.10[:80] 和 http://203.0.113.1[:80] 开头的地址换成 carneeds.server; 未设置时原样返回
     */
    public static String rewriteUrl(String url) {
        // The property is read on every request, so setting or clearing it takes effect without
        // calling init again.
        String base = System.getProperty("carneeds.server");
        if (base == null || base.length() == 0 || url == null || !url.startsWith("http://")) {
            return url;
        }
        int end = url.indexOf('/', 7);
        if (end < 0) {
            end = url.length();
        }
        // Matching is exact on the host-and-port text, so any other port, or a host written
        // differently, is left unchanged.
        if (!HOSTS.contains(url.substring(7, end))) {
            return url;
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + url.substring(end);
    }

    /**
     * 图片内存缓存
     */
    private static class BitmapCache implements ImageLoader.ImageCache {
        /**
         * The limit is one eighth of the VM's maximum heap in bytes, and sizeOf counts each bitmap
         * by its byte count, so both use the same unit. With a 256 MB heap, the cache holds up to
         * 32 MB.
         */
        private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };

        @Override
        public Bitmap getBitmap(String url) {
            return mCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);
        }
    }
}
