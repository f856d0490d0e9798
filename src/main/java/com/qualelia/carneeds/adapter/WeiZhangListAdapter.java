/*
 * Lists traffic violation records, one row per WeiZhangData, with date, area, violation, penalty
 * points and fine. Points and fine are wrapped in fixed text, for example fen 3 and money 200 show
 * as "扣3分" and "罚款200元". Rows reuse a holder stored in the view tag, and the list is held by
 * reference, so its size sets the row count.
 */
package com.qualelia.carneeds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.javabean.WeiZhangData;

import java.util.ArrayList;

/**
 * 违章记录列表适配器
 */
public class WeiZhangListAdapter extends BaseAdapter {
    private ArrayList<WeiZhangData> mList;
    private final LayoutInflater mInflater;

    public WeiZhangListAdapter(Context context, ArrayList<WeiZhangData> list) {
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
            convertView = mInflater.inflate(R.layout.layout_weizhang_list_item, parent, false);
            vh.date = (TextView) convertView.findViewById(R.id.tv_weizhang_item_date);
            vh.area = (TextView) convertView.findViewById(R.id.tv_weizhang_item_area);
            vh.act = (TextView) convertView.findViewById(R.id.tv_weizhang_item_act);
            vh.fen = (TextView) convertView.findViewById(R.id.tv_weizhang_item_fen);
            vh.money = (TextView) convertView.findViewById(R.id.tv_weizhang_item_money);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The bean is read once and reused for all five fields.
        WeiZhangData data = mList.get(position);
        vh.date.setText(data.getDate());
        vh.area.setText(data.getArea());
        vh.act.setText(data.getAct());
        // The value is joined to the text as-is, with no number formatting.
        vh.fen.setText("扣" + data.getFen() + "分");
        vh.money.setText("罚款" + data.getMoney() + "元");
        return convertView;
    }

    class ViewHolder {
        TextView date;
        TextView area;
        TextView act;
        TextView fen;
        TextView money;
    }
}
