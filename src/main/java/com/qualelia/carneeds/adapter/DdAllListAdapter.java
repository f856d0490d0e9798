/*
 * Shows order rows with the date and time, shop name, service type and total price. updataList
 * swaps the backing list and notifies the list view to rebind its visible rows. The total is not
 * stored in the bean; getView computes it on each bind by summing the "#"-separated parts of the
 * price string.
 */
package com.qualelia.carneeds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.javabean.MyReserve;

import java.util.ArrayList;

/**
 * 所有订单列表适配器
 * 
 */
public class DdAllListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MyReserve> mList;
	private final LayoutInflater mInflater;

	public DdAllListAdapter(Context context, ArrayList<MyReserve> list) {
		mContext = context;
		mList = list;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * The caller's list replaces the current one by reference, and notifyDataSetChanged makes the
	 * list view call getCount and getView again.
	 */
	public void updataList(ArrayList<MyReserve> list){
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
			convertView = mInflater.inflate(R.layout.layout_dingdan_list_item, null);
			vh.time = (TextView) convertView.findViewById(R.id.tv_dingdan_item_tiem);
			vh.name = (TextView) convertView.findViewById(R.id.tv_dingdan_item_name);
			vh.service = (TextView) convertView.findViewById(R.id.tv_dingdan_item_service);
			vh.price = (TextView) convertView.findViewById(R.id.tv_dingdan_item_price);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		String data = mList.get(position).getDate();
		String time = mList.get(position).getTime();
		// Only the first five characters of the time are shown, so "14:30:00" becomes "14:30". A
		// time shorter than five characters makes substring throw.
		vh.time.setText(data + " " + time.substring(0, 5));
		vh.name.setText(mList.get(position).getShopName());
		vh.service.setText(mList.get(position).getServiceType());
		// Example: "30#20#15" splits into three parts that sum to 65, shown as "65元". Any part
		// that is not an integer, such as the empty part in "30##20" or an empty price string,
		// makes parseInt throw NumberFormatException.
		String[] price = mList.get(position).getPrice().split("#");
		int total = 0;
		for (int i=0;i<price.length;i++) {
			total += Integer.parseInt(price[i]);
		}
		vh.price.setText(total + "元");
		return convertView;
	}

	class ViewHolder {
		TextView time;
		TextView name;
		TextView service;
		TextView price;

	}
}
