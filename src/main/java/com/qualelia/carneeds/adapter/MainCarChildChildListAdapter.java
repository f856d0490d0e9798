/*
 * Reuses MainCarChildListAdapter's rows, sticky headers and updataList unchanged, adding no
 * behavior of its own.
 */
package com.qualelia.carneeds.adapter;

import android.content.Context;

import com.qualelia.carneeds.model.javabean.CarListBean;

import java.util.ArrayList;

/**
 * 车型列表适配器, 与车系列表相同
 */
public class MainCarChildChildListAdapter extends MainCarChildListAdapter {

    public MainCarChildChildListAdapter(Context context, ArrayList<CarListBean> list) {
        super(context, list);
    }
}
