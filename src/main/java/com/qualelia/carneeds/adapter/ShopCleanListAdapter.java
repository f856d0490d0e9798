/*
 * Lists a shop's wash or beauty services, each with a name, a current price, a struck-through
 * original price and a checkbox. Each row's checkbox carries the service's project id as its tag
 * and mirrors the bean's check flag, so the screen can tell which service a tapped box belongs to
 * and read the selection back through getmList. The strike-through is applied once when a row is
 * inflated, since a recycled row keeps its paint flags.
 */
package com.qualelia.carneeds.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.javabean.ShopserviceList;

import java.util.ArrayList;

/**
 * 门店服务项目适配器 (洗车, 美容), 单选
 */
public class ShopCleanListAdapter extends BaseAdapter {
    private ArrayList<ShopserviceList> mList;
    private final LayoutInflater mInflater;

    public ShopCleanListAdapter(Context context, ArrayList<ShopserviceList> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the live list, not a copy, so check flags a caller changes on its beans show up on
     * the next getView.
     */
    public ArrayList<ShopserviceList> getmList() {
        return mList;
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
            convertView = mInflater.inflate(R.layout.layout_shop_clean_item, parent, false);
            vh.name = (TextView) convertView.findViewById(R.id.tv_cleancar_shop_item_name);
            vh.newPrice = (TextView) convertView.findViewById(R.id.tv_cleancar_shop_item_newprice);
            vh.oldPrice = (TextView) convertView.findViewById(R.id.tv_cleancar_shop_item_oldprice);
            vh.check = (CheckBox) convertView.findViewById(R.id.cb_cleancar_shop_item);
            // OR-ing keeps the flags the TextView already has and only adds the strike-through
            // bit.
            vh.oldPrice.setPaintFlags(vh.oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 添加删除线
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        ShopserviceList service = mList.get(position);
        vh.name.setText(service.getName());
        // 价格只放数字, 调用方用Integer.parseInt读取; discount是现价, price是划掉的原价
        vh.newPrice.setText(service.getDiscount());
        vh.oldPrice.setText(service.getPrice());
        // 服务id放在CheckBox的tag中
        vh.check.setTag(service.getProjectId());
        // The box state comes from the bean on each bind, not from the recycled view.
        vh.check.setChecked(service.isCheck());
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView newPrice;
        TextView oldPrice;
        CheckBox check;
    }
}
