/*
 * Shows car wash shop rows with a picture, name, address, discounted price, distance,
 * struck-through original price and a rank badge. updateList swaps the backing list and calls
 * notifyDataSetChanged so the list view rebinds its visible rows through getView. getView reuses
 * rows through a holder kept in the tag. It also plays an entry animation on any row whose
 * position is past the highest one animated so far, which is tracked in maxIndex.
 */
package com.qualelia.carneeds.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.javabean.CleanCarListBean;
import com.qualelia.carneeds.util.AppTools;
import com.qualelia.carneeds.util.MVolley;

import java.util.ArrayList;

/**
 * 洗车门店列表适配器
 * 
 */
public class CleanCarListAdapter extends BaseAdapter {

    /**
     * Highest position that has received the entry animation. Because it starts at 5, positions 0
     * to 5 never animate, and each later position animates only the first time it is passed. For
     * example, scrolling back to 7 after reaching 9 plays nothing.
     */
    private int maxIndex = 5;
	private Context mContext;
	private ArrayList<CleanCarListBean> mList;
	private final LayoutInflater mInflater;
	private final ImageLoader mImageLoader;

	public CleanCarListAdapter(Context context, ArrayList<CleanCarListBean> list) {
		mContext = context;
		mList = list;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取ImageLoader实例
		mImageLoader = MVolley.getImageLoader();
	}

	/**
	 * The new list replaces the old reference rather than merging into it. maxIndex is not reset,
	 * so rows of the new list up to the previous highest position appear without animation.
	 */
	public void updateList(ArrayList<CleanCarListBean> list) {
		mList = list;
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
			convertView = mInflater.inflate(R.layout.view_cleancar_list_item,
					null);
			vh.icon = (NetworkImageView) convertView.findViewById(R.id.civ_cleancar_list_icon);
			vh.name = (TextView) convertView.findViewById(R.id.tv_cleancar_list_name);
			vh.adress = (TextView) convertView.findViewById(R.id.tv_cleancar_list_adress);
			vh.price = (TextView) convertView.findViewById(R.id.tv_cleancar_list_price);
			vh.distance = (TextView) convertView.findViewById(R.id.tv_cleancar_list_distance);
			vh.priceOld = (TextView) convertView.findViewById(R.id.tv_cleancar_list_priceold);
			vh.pai = (ImageView) convertView.findViewById(R.id.im_pai);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.icon.setDefaultImageResId(R.mipmap.bg_shop_head);
		vh.icon.setErrorImageResId(R.mipmap.bg_shop_head);
		// The bean's picture name is appended to a fixed image path. NetworkImageView loads it
		// asynchronously and keeps the default shop image showing until it arrives.
		vh.icon.setImageUrl("http://203.0.113.1:80/csm/Public/Images/" + mList.get(
                position).getPic(), mImageLoader);
		vh.name.setText(mList.get(position).getName());
		vh.adress.setText(mList.get(position).getAddress());
		vh.price.setText(mList.get(position).getDiscount() + "元");
		vh.distance.setText(mList.get(position).getDistance() + "公里");
		vh.priceOld.setText(mList.get(position).getPrice() + "元");
		vh.priceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 添加删除线
		// The rank string picks the badge: "30" shows the jinpai image, "20" the yinpai image, and
		// anything else, including null, hides it. Putting the constant first keeps a null rank
		// from throwing. Every branch sets visibility because a recycled row may still carry the
		// previous shop's badge.
		if ("30".equals(mList.get(position).getRank())) {
			vh.pai.setVisibility(View.VISIBLE);
			vh.pai.setBackgroundResource(R.mipmap.jinpai);
		} else if ("20".equals(mList.get(position).getRank())) {
			vh.pai.setVisibility(View.VISIBLE);
			vh.pai.setBackgroundResource(R.mipmap.yinpai);
		} else {
			vh.pai.setVisibility(View.GONE);
		}
        // Example: with maxIndex at 5, position 6 animates and maxIndex becomes 6. When position 6
        // is shown again it is no longer greater than maxIndex, so it does not animate.
        if (position>maxIndex){
            maxIndex = position;
            Animation animation = AppTools.setAnimationListView(mContext);
            convertView.setAnimation(animation);
        }
		return convertView;
	}

	class ViewHolder {
		NetworkImageView icon;
		TextView name;
		TextView adress;
		TextView price;
		TextView distance;
		TextView priceOld;
		ImageView pai;
	}
}
