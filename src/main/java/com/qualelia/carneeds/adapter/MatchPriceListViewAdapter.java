/*
 * Feeds a ListView with one row per MatchPriceBean, showing the item name beside two prices, each
 * followed by the yuan sign. getView uses the usual holder pattern: a row is inflated and its
 * three TextViews are looked up only once, the holder is stored as the row's tag, and recycled
 * rows reuse it. The list is kept by reference, so its current size drives getCount directly.
 */
package com.qualelia.carneeds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.javabean.MatchPriceBean;

import java.util.ArrayList;

/**
 * 4s店与商铺价格对比适配器: 项目, 4s店价格, 商铺价格
 */
public class MatchPriceListViewAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; a null list would make getCount throw.
     */
    private ArrayList<MatchPriceBean> mList;
    private final LayoutInflater mInflater;

    public MatchPriceListViewAdapter(Context context, ArrayList<MatchPriceBean> list) {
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
        // The row position doubles as the id, so ids stay stable only while the list order does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_match_price_item, parent, false);
            vh.name = (TextView) convertView.findViewById(R.id.tv_match_price_name);
            vh.price4s = (TextView) convertView.findViewById(R.id.tv_match_price_4s);
            vh.priceShop = (TextView) convertView.findViewById(R.id.tv_match_price_shop);
            // Storing the holder as the tag is what lets the else branch skip inflation and
            // findViewById on recycled rows.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.name.setText(mList.get(position).getName());
        // The price is joined to the text as-is, so a price of 120 shows as "120元".
        vh.price4s.setText(mList.get(position).getPrice4s() + "元");
        vh.priceShop.setText(mList.get(position).getPriceShop() + "元");
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView price4s;
        TextView priceShop;
    }
}
