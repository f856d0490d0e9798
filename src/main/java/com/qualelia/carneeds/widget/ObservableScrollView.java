/*
 * A ScrollView that tells one listener when the vertical scroll direction flips, instead of on
 * every scroll step.
 */
package com.qualelia.carneeds.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滑动方向的ScrollView
 */
public class ObservableScrollView extends ScrollView {
    private ScrollListener mScrollListener;
    // 上次报告的方向
    private int mOritention = 0;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener listener) {
        mScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // 16: 往回滑向顶部, 1: 内容往上滑
        int oritention = t < oldt ? 16 : t > oldt ? 1 : 0;
        // Zero-distance callbacks are ignored, and repeated moves in the same direction are
        // reported once. Scrolling down three times then up gives one 1 followed by one 16. Since
        // the field starts at 0, the first move in either direction is reported.
        if (oritention != 0 && oritention != mOritention) {
            mOritention = oritention;
            if (mScrollListener != null) {
                mScrollListener.scrollOritention(oritention);
            }
        }
    }

    public interface ScrollListener {
        void scrollOritention(int oritention);
    }
}
