/*
 * Shows home page shop rows with a picture, a name, an address and a rank badge. The list is fixed
 * at construction, and no method here replaces it or notifies the list view. getView reuses rows
 * through a holder in the view tag, and the picture is loaded through NetworkImageView with the
 * ImageLoader from MVolley.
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
import com.qualelia.carneeds.model.javabean.HomeListData;
import com.qualelia.carneeds.util.MVolley;

import java.util.ArrayList;

/**
 * 主页列表 Adapter
 */
public class HomeListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HomeListData> mList;
	private final LayoutInflater mInflater;
	private final ImageLoader mImageLoader;

	public HomeListAdapter(Context context, ArrayList<HomeListData> list) {
		mContext = context;
		mList = list;
		mInflater = (LayoutInflater) mContext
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
		final ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_home_jinpai_listview_item,
					null);
			vh.icon = (NetworkImageView) convertView
					.findViewById(R.id.nim_home_jinpai_icon);
			vh.name = (TextView) convertView
					.findViewById(R.id.tv_home_jinpai_name);
			vh.address = (TextView) convertView
					.findViewById(R.id.tv_home_jinpai_address);
			vh.pai = (ImageView) convertView.findViewById(R.id.im_pai);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Default and error images are reset on each bind, so a recycled row shows the shop
		// placeholder while the new picture loads or if it fails.
		vh.icon.setDefaultImageResId(R.mipmap.bg_shop_head);
		vh.icon.setErrorImageResId(R.mipmap.bg_shop_head);
		// The picture name is appended to a fixed image path, and a new URL on a recycled view
		// replaces its earlier request.
		vh.icon.setImageUrl("http://203.0.113.1:80/csm/Public/Images/" + mList.get(position).getPic(), mImageLoader);
		vh.name.setText(mList.get(position).getName());
		vh.address.setText(mList.get(position).getAddress());
 		// "30" shows the jinpai badge, "20" the yinpai badge, and any other value, including null,
 		// hides it. Each branch sets visibility so a recycled row never keeps the previous shop's
 		// badge.
 		if ("30".equals(mList.get(position).getRank())) {
			vh.pai.setVisibility(View.VISIBLE);
			vh.pai.setBackgroundResource(R.mipmap.jinpai);
		} else if ("20".equals(mList.get(position).getRank())) {
			vh.pai.setVisibility(View.VISIBLE);
			vh.pai.setBackgroundResource(R.mipmap.yinpai);
		} else {
			vh.pai.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * The private fields remain readable from getView because an enclosing class can access
	 * private members of its nested classes.
	 */
	class ViewHolder {
		private NetworkImageView icon;
		private TextView name;
		private TextView address;
		private ImageView pai;

	}

}
