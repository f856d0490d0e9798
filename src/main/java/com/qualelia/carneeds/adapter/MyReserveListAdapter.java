/*
 * Reuses the order-list row binding for reservations by passing its MyReserve list straight to the
 * DdAllListAdapter constructor.
 */
package com.qualelia.carneeds.adapter;

import android.content.Context;

import com.qualelia.carneeds.model.javabean.MyReserve;

import java.util.ArrayList;

/**
 * 我的预约列表适配器, 行与订单列表相同
 */
public class MyReserveListAdapter extends DdAllListAdapter {

    public MyReserveListAdapter(Context context, ArrayList<MyReserve> list) {
        super(context, list);
    }
}
