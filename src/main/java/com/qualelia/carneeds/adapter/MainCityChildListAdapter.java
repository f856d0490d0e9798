/*
 * Backs the city list in the drawer, showing each CityChlidListBean's city name as one text row.
 * Recycled views are reused, and the text view is looked up again each time. The list reference is
 * set once in the constructor; this class has no update method.
 */
package com.qualelia.carneeds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.javabean.CityChlidListBean;

import java.util.ArrayList;

/**
 * 城市列表适配器 (抽屉中)
 */
public class MainCityChildListAdapter extends BaseAdapter {
    private ArrayList<CityChlidListBean> mList;
    private final LayoutInflater mInflater;

    public MainCityChildListAdapter(Context context, ArrayList<CityChlidListBean> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent but not attached, so the ListView can add the row
            // itself.
            convertView = mInflater.inflate(R.layout.layout_child_city_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_child_list_item)).setText(mList.get(position).getCityName());
        return convertView;
    }
}
