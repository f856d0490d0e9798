/*
 * Serves a fixed list of prebuilt fragments to a ViewPager by index, so the list order is the page
 * order and its size the page count; FragmentPagerAdapter keeps created fragments attached to the
 * manager.
 */
package com.qualelia.carneeds.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 预约日期ViewPager适配器, 每个日期一页ReserveFragment
 */
public class ViewpagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> mList;

    public ViewpagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        mList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }
}
