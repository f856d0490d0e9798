/*
 * A ListView that asks its listener for the next page when the user scrolls onto the last data
 * row, showing a hidden loading view in a non-selectable footer meanwhile. Both scroll callbacks
 * run checkLoading, and isLoading stays true from the request until the caller calls
 * setLoadFinish, so one page is requested at a time.
 */
package com.qualelia.carneeds.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.qualelia.carneeds.R;

/**
 * 滑到底部自动加载更多的ListView
 */
public class ListViewFooterLoading extends ListView implements AbsListView.OnScrollListener {
    // 底部"加载中..."
    private View mFooter;
    private boolean isLoading = false;
    private int mScrollState = SCROLL_STATE_IDLE;
    private OnLoadingListener mOnLoadingListener;

    public ListViewFooterLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        View footer = LayoutInflater.from(context).inflate(R.layout.layout_footer_loading, this, false);
        mFooter = footer.findViewById(R.id.layout_footer_loading);
        mFooter.setVisibility(View.GONE);
        addFooterView(footer, null, false);
        // The list is its own only scroll listener; a later setOnScrollListener call replaces it
        // and loading stops.
        setOnScrollListener(this);
    }

    public void setmOnLoadingListener(OnLoadingListener listener) {
        mOnLoadingListener = listener;
    }

    /**
     * 本页加载完成，允许再次加载
     */
    public void setLoadFinish() {
        isLoading = false;
        mFooter.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        checkLoading();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        checkLoading();
    }

    // 用户滑到最后一条时加载下一页
    private void checkLoading() {
        // List position of the last data row, headers included: with 2 headers, 10 items and the
        // footer, getCount() is 13 and last is 11. With no items last is 1, below the header
        // count, so an empty list never loads. The non-idle check means a load starts only while
        // the user drags or flings.
        int last = getCount() - 1 - getFooterViewsCount();
        if (!isLoading && mOnLoadingListener != null && mScrollState != SCROLL_STATE_IDLE
                && last >= getHeaderViewsCount() && getLastVisiblePosition() >= last) {
            isLoading = true;
            mFooter.setVisibility(View.VISIBLE);
            mOnLoadingListener.onLoading();
        }
    }

    public interface OnLoadingListener {
        void onLoading();
    }
}
