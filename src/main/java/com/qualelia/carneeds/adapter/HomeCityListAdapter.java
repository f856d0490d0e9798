/*
 * Shows city names and marks the one equal to the city given at construction with a visible mark
 * image. updata replaces the list and calls notifyDataSetChanged, but the marked city cannot be
 * changed after construction.
 */
package com.qualelia.carneeds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.javabean.HomeCityListBean;

import java.util.ArrayList;

/**
 * 主页城市选择之城市显示列表适配器
 * 
 */
public class HomeCityListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HomeCityListBean> mList;
	private final LayoutInflater mInflater;
	private String mCity;

	/**
	 * city is the name compared against each row to decide which one gets the mark. If it is null,
	 * no row is marked.
	 */
	public HomeCityListAdapter(Context context, ArrayList<HomeCityListBean> list,String city) {
		mContext = context;
		mList = list;
		mCity = city;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void updata(ArrayList<HomeCityListBean> list){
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
			convertView = mInflater.inflate(R.layout.layout_homecity_listview_item, null);
			vh.cityName = (TextView) convertView.findViewById(R.id.tv_homecity_city_name);
			vh.cityMark = (ImageView) convertView.findViewById(R.id.im_homecity_city_mark);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		String cityName = mList.get(position).getCityName();
		// The comparison calls equals on the bean's name, so a null city name throws. Visibility
		// is set in both branches so a recycled row does not keep a mark from another city.
		if (cityName.equals(mCity)) {
			vh.cityMark.setVisibility(View.VISIBLE);
		}else {
			vh.cityMark.setVisibility(View.GONE);
		}
		vh.cityName.setText(cityName);
		return convertView;
	}

	class ViewHolder {
		TextView cityName;
		ImageView cityMark;
	}
}
