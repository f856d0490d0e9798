/*
 * Holds one row's menu items in the order added; getMenuItems returns the list itself, which
 * SwipeMenuListView reads once to build that row's buttons.
 */
package com.qualelia.carneeds.widget.listview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单
 */
public class SwipeMenu {
    private Context mContext;
    private List<SwipeMenuItem> mMenuItems = new ArrayList<>();

    public SwipeMenu(Context context) {
        mContext = context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mMenuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mMenuItems;
    }

    public Context getContext() {
        return mContext;
    }
}
