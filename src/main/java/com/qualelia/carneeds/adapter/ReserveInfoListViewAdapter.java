/*
 * Lists the maintenance items of a reservation, each row showing the item name, the goods chosen
 * for it and its price in yuan. The goods column blanks one exact value and passes every other
 * value through. Rows reuse a holder kept in the view tag, and the list is held by reference.
 */
package com.qualelia.carneeds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.javabean.ReserveInfoListBean;

import java.util.ArrayList;

/**
 * 预约详情保养项目适配器: 项目, 商品, 价格
 */
public class ReserveInfoListViewAdapter extends BaseAdapter {
    private ArrayList<ReserveInfoListBean> mList;
    private final LayoutInflater mInflater;

    public ReserveInfoListViewAdapter(Context context, ArrayList<ReserveInfoListBean> list) {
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
        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_reserve_info_item, parent, false);
            vh.name = (TextView) convertView.findViewById(R.id.tv_reserve_info_item_name);
            vh.service = (TextView) convertView.findViewById(R.id.tv_reserve_info_item_service);
            vh.price = (TextView) convertView.findViewById(R.id.tv_reserve_info_item_price);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The bean is fetched again for each field from the same position.
        vh.name.setText(mList.get(position).getName());
        // 工时费一项的商品为"0", 不显示
        String service = mList.get(position).getService();
        // equals is called on the literal, so a null service does not throw; only the exact string
        // "0" is blanked, while "0.0" or " 0" still show.
        vh.service.setText("0".equals(service) ? "" : service);
        // A price of 35 is shown as "35元".
        vh.price.setText(mList.get(position).getPrice() + "元");
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView service;
        TextView price;
    }
}
