/*
 * Backs the province list as a sticky-header list. Each row shows a CityListBean's province name,
 * and rows that share an index string share a header. getPositionForSection maps a side-bar letter
 * to the first row under it. setUpdate swaps in a new list and refreshes, which is how the located
 * city appears in row 0.
 */
package com.qualelia.carneeds.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.javabean.CityListBean;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 省份列表适配器, 按首字母分组 (第0行为定位项 "#")
 */
public class MainCityListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * setUpdate replaces this list as a whole; row 0 is the location row.
     */
    private ArrayList<CityListBean> mList;
    private final LayoutInflater mInflater;

    public MainCityListAdapter(Context context, ArrayList<CityListBean> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 更新数据 (定位完成后刷新第0行)
     */
    public void setUpdate(ArrayList<CityListBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * 字母(字符码)第一次出现的位置, 没有返回-1
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < mList.size(); i++) {
            String index = mList.get(i).getIndex();
            // Example: section 'B' (66) matches the first row whose index starts with 'b' or 'B'.
            // If nothing matches, -1 is returned and the caller must handle it.
            if (!TextUtils.isEmpty(index) && Character.toUpperCase(index.charAt(0)) == section) {
                return i;
            }
        }
        return -1;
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
            convertView = mInflater.inflate(R.layout.layout_main_city_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_main_list_item)).setText(mList.get(position).getProvinceName());
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_sticky_header_item, parent, false);
        }
        ((TextView) convertView).setText(mList.get(position).getIndex());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        String index = mList.get(position).getIndex();
        // Header ids are the index string's hash, so a null index gets id 0 and equal strings
        // group together.
        return index == null ? 0 : index.hashCode();
    }
}
