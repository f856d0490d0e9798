/*
 * Shows shop rows with a picture, a name and an address from a list fixed at construction. getView
 * reuses rows through a holder stored in the view tag and loads the picture with the ImageLoader
 * obtained from MVolley.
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
import com.qualelia.carneeds.model.javabean.GoneShopListBean;
import com.qualelia.carneeds.util.MVolley;

import java.util.ArrayList;

/**
 * 门店显示列表适配器
 *
 */
public class GoneShopListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<GoneShopListBean> mList;
	private final LayoutInflater mInfalter;
	private final ImageLoader mImageLoader;

	public GoneShopListAdapter(Context context,ArrayList<GoneShopListBean> list){
		mContext = context;
		mList = list;
		mInfalter = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//获取ImageLoader实例
		mImageLoader = MVolley.getImageLoader();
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
		ViewHolder vh;
		// When there is no recycled view, the row is inflated and its three children are cached in
		// the holder. Otherwise the holder is read back from the tag, which assumes every
		// convertView came from this adapter.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInfalter.inflate(R.layout.layout_goneshop_list_item, null);
			vh.icon = (NetworkImageView) convertView.findViewById(R.id.nim_gone_list_item);
			vh.name = (TextView) convertView.findViewById(R.id.tv_gone_list_name);
			vh.address = (TextView) convertView.findViewById(R.id.tv_gone_list_address);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The default image covers the loading time and the error image covers a failed request,
		// so a row never shows an empty picture slot.
		vh.icon.setDefaultImageResId(R.mipmap.bg_shop_head);
		vh.icon.setErrorImageResId(R.mipmap.bg_shop_head);
		// The bean's icon name is appended to a fixed image path. Passing a new URL to the same
		// NetworkImageView replaces the request that a recycled row was making for its previous
		// shop.
		vh.icon.setImageUrl("http://203.0.113.1:80/csm/Public/Images/" + mList.get(position).getIcon(), mImageLoader);
		vh.name.setText(mList.get(position).getName());
		vh.address.setText(mList.get(position).getAddress());
		return convertView;
	}

	class ViewHolder{
		NetworkImageView icon;
		TextView name;
		TextView address;
	}
}
