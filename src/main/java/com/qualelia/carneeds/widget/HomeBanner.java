/*
 * A ViewPager carousel. start installs an adapter over a copy of the given views and sets the
 * interval. startTimer posts a repeating task on a Handler bound to the thread that created the
 * view; the task advances one page per period and wraps from the last page to the first. The task
 * keeps reposting itself until stopTimer removes it, so start alone does not begin paging.
 */
package com.qualelia.carneeds.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图
 */
public class HomeBanner extends ViewPager {
    private Handler mHandler = new Handler();
    /**
     * Delay in milliseconds between page turns; start overwrites it.
     */
    private long mPeriod = 3000;

    // 自动翻到下一页
    private Runnable mTask = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                // The modulo wraps the last page back to 0; with 4 pages, item 3 goes to 0.
                setCurrentItem((getCurrentItem() + 1) % count);
            }
            // Reposts even with zero or one page, so the loop keeps checking and begins turning
            // once more pages are set.
            mHandler.postDelayed(this, mPeriod);
        }
    };

    public HomeBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置轮播页面(替换之前的页面)
     */
    public void start(Context context, List<View> views, int period) {
        mPeriod = period;
        setAdapter(new ViewsAdapter(views));
    }

    public void startTimer() {
        // Removing any pending task first stops repeated startTimer calls from running several
        // loops at once.
        mHandler.removeCallbacks(mTask);
        mHandler.postDelayed(mTask, mPeriod);
    }

    public void stopTimer() {
        mHandler.removeCallbacks(mTask);
    }

    /**
     * 以固定的View列表为页面的适配器
     */
    static class ViewsAdapter extends PagerAdapter {
        private List<View> mViews;

        ViewsAdapter(List<View> views) {
            // Copies the list, so later changes to the caller's list cannot change the page count
            // the pager was given.
            mViews = new ArrayList<>(views);
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViews.get(position);
            // A view still attached elsewhere, for instance to a previous pager, is detached
            // first, because addView throws for a view that already has a parent.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
