/*
 * A ViewPager that swallows IllegalArgumentException thrown while it decides whether to intercept
 * a touch.
 */
package com.qualelia.carneeds.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放PhotoView的ViewPager，多点缩放时ViewPager会抛异常
 */
public class ViewpagerChiled extends ViewPager {

    public ViewpagerChiled(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false means the pager does not take this event, so the child view keeps
            // receiving it.
            return false;
        }
    }
}
