/*
 * Backs a sticky-header list of CarListBean rows. Each row shows an optional network icon and the
 * car model name, and rows are grouped under headers built from each bean's index. Row views are
 * recycled through a ViewHolder, and icons load through the shared Volley ImageLoader. updataList
 * swaps in a whole new list and refreshes, and subclasses read mList directly.
 */
package com.qualelia.carneeds.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.javabean.CarListBean;
import com.qualelia.carneeds.util.MVolley;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 车系列表适配器, 按index分组显示头部
 */
public class MainCarChildListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * Protected so subclasses can search it; updataList replaces the reference rather than
     * copying.
     */
    protected ArrayList<CarListBean> mList;
    private final LayoutInflater mInflater;
    private final ImageLoader mImageLoader;

    public MainCarChildListAdapter(Context context, ArrayList<CarListBean> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
        mImageLoader = MVolley.getImageLoader();
    }

    /**
     * 更新数据
     */
    public void updataList(ArrayList<CarListBean> list) {
        mList = list;
        // A refresh is needed because the view reads rows through this adapter's list reference.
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
        // A new row is inflated only when no recycled view is offered; otherwise its holder is
        // read back from the tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_carlist_item, parent, false);
            vh.icon = (NetworkImageView) convertView.findViewById(R.id.nim_carlist_item_icon);
            vh.name = (TextView) convertView.findViewById(R.id.tv_carlist_item_name);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        CarListBean bean = mList.get(position);
        // 有logo才显示图标
        if (TextUtils.isEmpty(bean.getIcon())) {
            vh.icon.setVisibility(View.GONE);
        } else {
            // VISIBLE is set again because a recycled row may have been hidden for an earlier
            // bean.
            vh.icon.setVisibility(View.VISIBLE);
            // The icon value is a file name appended to a fixed image base path.
            vh.icon.setImageUrl("http://203.0.113.10:80/csm/Public/Images/" + bean.getIcon(), mImageLoader);
        }
        vh.name.setText(bean.getCarModel());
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
        // Rows with equal index strings get equal hash codes and therefore share a header; a null
        // index maps to header id 0.
        return index == null ? 0 : index.hashCode();
    }

    class ViewHolder {
        NetworkImageView icon;
        TextView name;
    }
}
