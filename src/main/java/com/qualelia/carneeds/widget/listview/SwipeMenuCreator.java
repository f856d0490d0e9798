/*
 * Callback that fills each new row's empty SwipeMenu with items.
 */
package com.qualelia.carneeds.widget.listview;

/**
 * 创建每一行的侧滑菜单
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
