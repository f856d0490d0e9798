/*
 * A ViewPager whose init fills it with fixed pages by reusing HomeBanner's adapter; unlike
 * HomeBanner, it has no auto-paging timer.
 */
package com.qualelia.carneeds.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * 商家图片
 */
public class ShopViewPager extends ViewPager {

    public ShopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(List<View> views) {
        setAdapter(new HomeBanner.ViewsAdapter(views));
    }
}
