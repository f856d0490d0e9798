/*
 * Adds page titles to ViewpagerAdapter. getPageTitle returns titles[position], so the titles list
 * must be at least as long as the fragment list and in the same order.
 */
package com.qualelia.carneeds.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 我的订单ViewPager适配器 (全部, 待付款, 已付款, 待评价)
 */
public class DingdanViewpagerAdapter extends ViewpagerAdapter {
    private List<String> mTitles;

    public DingdanViewpagerAdapter(FragmentManager fm, List<Fragment> list, List<String> titles) {
        super(fm, list);
        mTitles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
