/*
 * Settings for one menu button, read by SwipeMenuListView when it builds the row's TextView; text
 * defaults to 16 sp in white.
 */
package com.qualelia.carneeds.widget.listview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单的一项
 */
public class SwipeMenuItem {
    private Drawable mBackground;
    /**
     * Passed as the button's LinearLayout width, so it is in pixels or a negative layout constant
     * such as MATCH_PARENT; left at 0 the button gets no width.
     */
    private int mWidth;
    private String mTitle;
    private int mTitleSize = 16;
    private int mTitleColor = Color.WHITE;

    public SwipeMenuItem(Context context) {
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getTitleSize() {
        return mTitleSize;
    }

    // 字体大小(sp)
    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }
}
