/*
 * Shows a shop's technicians with a photo, name, intro, years of work and a row of work-type tags
 * built from a comma-separated string. Unlike the other adapters, the photo is loaded with
 * ImageLoader.get into a plain ImageView. The returned ImageContainer is kept in the holder so a
 * recycled row can cancel the earlier request before starting its own. The tag views are torn down
 * and rebuilt on every bind.
 */
package com.qualelia.carneeds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.javabean.ShopInfoItemBean;
import com.qualelia.carneeds.util.AppTools;
import com.qualelia.carneeds.util.MVolley;
import com.qualelia.carneeds.widget.WorkTypeTextView;

import java.util.List;

/**
 * 技师门店技师列表适配器
 * 
 */
public class JiShiListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ShopInfoItemBean> mList;
	private final LayoutInflater mInflater;
	private final ImageLoader mImageLoader;

	public JiShiListAdapter(Context context, List<ShopInfoItemBean> list) {
		mContext = context;
		mList = list;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 获取ImageLoader实例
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
			convertView = mInflater.inflate(R.layout.layout_shopinfo_item,
					null);
			vh.icon = (ImageView) convertView.findViewById(R.id.cim_shopinfo_item_icon);
			vh.name = (TextView) convertView.findViewById(R.id.tv_shopinfo_item_name);
			vh.intro = (TextView) convertView.findViewById(R.id.tv_shopinfo_item_intro);
			vh.years = (TextView) convertView.findViewById(R.id.tv_shopinfo_item_years);
			vh.workTyep = (LinearLayout) convertView.findViewById(R.id.layout_shopinfo_item_worktype);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The listener puts the default head image on this row's ImageView at once and on error,
		// and puts the loaded bitmap there on success.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(
                vh.icon, R.mipmap.icon_default_head,
                R.mipmap.icon_default_head);
		// A reused row drops the request of the technician it showed before.
		if (vh.image != null) {
			vh.image.cancelRequest();
		}
		// The container returned here is the one the next bind of this row cancels. The photo name
		// is appended to a fixed image path.
		vh.image = mImageLoader.get("http://203.0.113.1:80/csm/Public/Images/" + mList.get(position).getPhoto(), listener);
		vh.name.setText(mList.get(position).getName());
		vh.intro.setText(mList.get(position).getIntro());
		vh.years.setText(mList.get(position).getWorkAge() + "年工龄");
		// Example: "A,B" gives two tag views. An empty string still gives one empty tag, because
		// split returns a single element.
		String[] workType = mList.get(position).getWorkType().split(",");
		// One LayoutParams instance with a 4 dp left margin, converted to pixels by
		// AppTools.getDipTopx, is shared by all the tags in this row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = AppTools.getDipTopx(mContext, 4.0F);
		// 复用的条目中可能残留上一项的工种标签
		vh.workTyep.removeAllViews();
		for (int i=0;i<workType.length;i++) {
			WorkTypeTextView textView = new WorkTypeTextView(mContext);
			textView.setText(workType[i]);
			// The padding values are raw pixels, not dp, so the tags look tighter on denser
			// screens.
			textView.setPadding(8, 2, 8, 2);
			vh.workTyep.addView(textView, params);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView intro;
		TextView years;
		LinearLayout workTyep;
		/**
		 * The photo request of the technician this row last showed. It is null until the row's
		 * first bind.
		 */
		ImageLoader.ImageContainer image;
	}
}
