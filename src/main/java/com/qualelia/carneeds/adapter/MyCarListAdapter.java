/*
 * Shows the user's cars, one row each, with a network picture, a combined name, the plate number
 * and a default marker. The marker depends only on position: the row at index 0 shows it and every
 * other row hides it, so whichever car the list holds first is presented as the default. setmList
 * swaps the backing list, and the view shows the new data once notifyDataSetChanged is called.
 * Rows reuse a holder stored in the view tag.
 */
package com.qualelia.carneeds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.javabean.MyCarInfoBean;
import com.qualelia.carneeds.util.MVolley;

import java.util.ArrayList;

/**
 * 我的车辆列表适配器, 第一辆为默认车辆
 */
public class MyCarListAdapter extends BaseAdapter {
    private ArrayList<MyCarInfoBean> mList;
    private final LayoutInflater mInflater;
    private final ImageLoader mImageLoader;

    public MyCarListAdapter(Context context, ArrayList<MyCarInfoBean> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
        mImageLoader = MVolley.getImageLoader();
    }

    public void setmList(ArrayList<MyCarInfoBean> mList) {
        // Only replaces the reference; callers must then call notifyDataSetChanged on this adapter
        // for the ListView to redraw.
        this.mList = mList;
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
            convertView = mInflater.inflate(R.layout.layout_mycar_list_item, parent, false);
            vh.pic = (NetworkImageView) convertView.findViewById(R.id.nim_mycar_item_pic);
            vh.name = (TextView) convertView.findViewById(R.id.tv_mycar_item_name);
            vh.num = (TextView) convertView.findViewById(R.id.tv_mycar_item_num);
            vh.isDefault = (TextView) convertView.findViewById(R.id.tv_mycar_item_default);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The bean is read once and reused for every field below.
        MyCarInfoBean car = mList.get(position);
        // Reset on every bind because a recycled row may still hold the picture of another car
        // while the new one loads.
        vh.pic.setDefaultImageResId(R.mipmap.icon_car_default);
        vh.pic.setErrorImageResId(R.mipmap.icon_car_default);
        vh.pic.setImageUrl("http://203.0.113.10:80/csm/Public/Images/" + car.getPic(), mImageLoader);
        // The three names are joined with no separator, e.g. brand "A", sub-brand "B" and model
        // "C" give "ABC".
        vh.name.setText(car.getBrandName() + car.getChildBrandName() + car.getModelName());
        vh.num.setText(car.getCarNum());
        // 第一辆为默认车辆
        vh.isDefault.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        NetworkImageView pic;
        TextView name;
        TextView num;
        TextView isDefault;
    }
}
