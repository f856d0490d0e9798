/*
 * Lays out two lists of project items side by side, one row per position. The second list (list4s)
 * sets the row count, and the first list (listBear) fills the other column only where it has an
 * item. mBearIndex holds listBear's size as it was at construction.
 */
package com.qualelia.carneeds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.javabean.HealthTableItem;

import java.util.ArrayList;

/**
 * 健康项目表ListView的适配器
 * 
 */
public class HealthTableItemListApater extends BaseAdapter {

	private Context mContext;
	private ArrayList<HealthTableItem> mListBear;
	private ArrayList<HealthTableItem> mList4s;
	/**
	 * Read once in the constructor, so items added to listBear later are not shown beyond this
	 * count.
	 */
	private int mBearIndex = 0;// 保养项目数量
	private final LayoutInflater mInflater;

	public HealthTableItemListApater(Context context,
			ArrayList<HealthTableItem> listBear,
			ArrayList<HealthTableItem> list4s) {
		mContext = context;
		mListBear = listBear;
		mList4s = list4s;
		mBearIndex = mListBear.size();
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The row count follows list4s alone, so if listBear is longer, its extra items never appear.
	 */
	@Override
	public int getCount() {
		return mList4s.size();
	}

	@Override
	public Object getItem(int position) {
		return mList4s.get(position);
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
			convertView = mInflater.inflate(R.layout.layout_health_table_item,
					null);
			vh.nameBear = (TextView) convertView
					.findViewById(R.id.tv_healthtable_namebear);
			vh.name4s = (TextView) convertView
					.findViewById(R.id.tv_healthtable_name4s);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.name4s.setText(mList4s.get(position).getProjectName());
		// Example: with 3 items in listBear and 5 in list4s, rows 0 to 2 show both names and rows
		// 3 and 4 show an empty left column. Clearing the text keeps a recycled row from showing a
		// stale name.
		if (position < mBearIndex) {
			vh.nameBear.setText(mListBear.get(position).getProjectName());
		} else {
			vh.nameBear.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		TextView name4s;
		TextView nameBear;
	}

}
