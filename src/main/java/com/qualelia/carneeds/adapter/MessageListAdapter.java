/*
 * Lists tip articles, each row showing a network image, a title and a time. Images load through
 * the Volley ImageLoader obtained from MVolley at construction, with each bean's picture name
 * appended to a fixed base path. updataList swaps in a whole new list and triggers a redraw.
 * getView keeps a view holder in each row's tag so recycled rows skip inflation and lookups.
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
import com.qualelia.carneeds.model.javabean.MessageListBean;
import com.qualelia.carneeds.util.MVolley;

import java.util.ArrayList;

/**
 * 小贴士文章列表适配器
 */
public class MessageListAdapter extends BaseAdapter {
    private ArrayList<MessageListBean> mList;
    private final LayoutInflater mInflater;
    private final ImageLoader mImageLoader;

    public MessageListAdapter(Context context, ArrayList<MessageListBean> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
        // The same loader instance is handed to every row's setImageUrl.
        mImageLoader = MVolley.getImageLoader();
    }

    /**
     * 更新数据
     */
    public void updataList(ArrayList<MessageListBean> list) {
        mList = list;
        // Replaces the reference instead of merging; notifyDataSetChanged then makes the ListView
        // call getCount and getView again against the new list.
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
            convertView = mInflater.inflate(R.layout.layout_message_list_item, parent, false);
            vh.pic = (NetworkImageView) convertView.findViewById(R.id.nim_message_item_pic);
            vh.title = (TextView) convertView.findViewById(R.id.tv_message_item_title);
            vh.time = (TextView) convertView.findViewById(R.id.tv_message_item_time);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Placeholder and error images are reset on every bind, so a recycled row shows the banner
        // background while its new URL loads or if loading fails.
        vh.pic.setDefaultImageResId(R.mipmap.bg_banner);
        vh.pic.setErrorImageResId(R.mipmap.bg_banner);
        // Only the picture name comes from the bean; setting a new URL on a recycled
        // NetworkImageView replaces the request made for the position it showed before.
        vh.pic.setImageUrl("http://203.0.113.10:80/csm/Public/Images/" + mList.get(position).getPic(), mImageLoader);
        vh.title.setText(mList.get(position).getTitle());
        vh.time.setText(mList.get(position).getTime());
        return convertView;
    }

    class ViewHolder {
        NetworkImageView pic;
        TextView title;
        TextView time;
    }
}
