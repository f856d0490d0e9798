/*
 * Lists the user's favourite shops with a network picture, name, address and a medal badge.
 * updataList swaps in a new list and redraws. The badge is picked by comparing the rank string
 * with two fixed values, and any other value, null included, hides it. Every branch sets
 * visibility explicitly so a recycled row never keeps the badge of the shop it showed before.
 */
package com.qualelia.carneeds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.javabean.ShopCollect;
import com.qualelia.carneeds.util.MVolley;

import java.util.ArrayList;

/**
 * 收藏门店列表适配器
 */
public class ShopCollectListAdapter extends BaseAdapter {
    private ArrayList<ShopCollect> mList;
    private final LayoutInflater mInflater;
    private final ImageLoader mImageLoader;

    public ShopCollectListAdapter(Context context, ArrayList<ShopCollect> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
        mImageLoader = MVolley.getImageLoader();
    }

    /**
     * 更新数据
     */
    public void updataList(ArrayList<ShopCollect> list) {
        mList = list;
        // Forces the ListView to re-query count and rows from the list just set.
        notifyDataSetChanged();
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
            convertView = mInflater.inflate(R.layout.layout_shop_collect_item, parent, false);
            vh.pic = (NetworkImageView) convertView.findViewById(R.id.nim_collect_item_pic);
            vh.name = (TextView) convertView.findViewById(R.id.tv_collect_item_name);
            vh.address = (TextView) convertView.findViewById(R.id.tv_collect_item_address);
            vh.pai = (ImageView) convertView.findViewById(R.id.im_pai);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        ShopCollect shop = mList.get(position);
        // Reset on each bind so a recycled row shows the shop placeholder until the new picture
        // loads or if it fails.
        vh.pic.setDefaultImageResId(R.mipmap.bg_shop_head);
        vh.pic.setErrorImageResId(R.mipmap.bg_shop_head);
        vh.pic.setImageUrl("http://203.0.113.10:80/csm/Public/Images/" + shop.getPic(), mImageLoader);
        vh.name.setText(shop.getName());
        vh.address.setText(shop.getAddress());
        // 金牌"30", 银牌"20"
        if ("30".equals(shop.getRank())) {
            // Visibility must be set back here because an earlier bind of this recycled row may
            // have hidden the badge.
            vh.pai.setVisibility(View.VISIBLE);
            vh.pai.setBackgroundResource(R.mipmap.jinpai);
        } else if ("20".equals(shop.getRank())) {
            vh.pai.setVisibility(View.VISIBLE);
            vh.pai.setBackgroundResource(R.mipmap.yinpai);
        } else {
            // A rank of "10", for example, matches neither string and lands here, as does a null
            // rank.
            vh.pai.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        NetworkImageView pic;
        TextView name;
        TextView address;
        ImageView pai;
    }
}
