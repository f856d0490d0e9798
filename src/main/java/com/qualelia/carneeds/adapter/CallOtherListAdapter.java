/*
 * Binds a list of contact beans to rows that show an avatar, a name, a phone number and a call
 * button, and reuses rows through a holder kept in each view's tag. getView fills the holder from
 * the bean at the given position. It wires the button to a confirmation dialog, and confirming
 * starts an ACTION_CALL intent for that number through the context given to the constructor. The
 * list is kept by reference, and no method here notifies the list view of changes to it.
 */
package com.qualelia.carneeds.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.javabean.CallOtherBean;
import com.qualelia.carneeds.util.MVolley;

import java.util.ArrayList;

/**
 * 呼叫他人 ListView适配器
 *
 */
public class CallOtherListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CallOtherBean> mList;
	private final LayoutInflater mInflater;
	private final ImageLoader mImageLoader;
	
	/**
	 * The context is used both to build the AlertDialog and to start the call activity, so it must
	 * be one that can show dialogs.
	 */
	public CallOtherListAdapter(Context context,ArrayList<CallOtherBean> list){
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
		// A null convertView means no recycled row is available. The layout is inflated and its
		// children are looked up once and cached in the tag, so later reuses of the row skip the
		// findViewById calls.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_other_listview_item, null);
			vh.icon = (NetworkImageView) convertView.findViewById(R.id.nim_icon_other_item);
			vh.name = (TextView) convertView.findViewById(R.id.tv_name_other_item);
			vh.phone = (TextView) convertView.findViewById(R.id.tv_phone_other_item);
			vh.call = (Button) convertView.findViewById(R.id.btn_call_other_item);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Default and error images are set on every bind, so the row shows the default head while
		// the avatar loads or when the request fails.
		vh.icon.setDefaultImageResId(R.mipmap.icon_default_head);
		vh.icon.setErrorImageResId(R.mipmap.icon_default_head);
		vh.icon.setImageUrl("http://203.0.113.1:80/csm/Public/Images/" + mList.get(position).getIcon(), mImageLoader);
		vh.name.setText(mList.get(position).getName());
		// The number is captured in a final local so that the listeners, created anew on each
		// bind, dial the number of this position and not a later occupant of the recycled row.
		final String phone = mList.get(position).getPhone();
		vh.phone.setText(phone);
		vh.call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext).setTitle("呼叫").setMessage(phone).setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
	                       // ACTION_CALL dials at once without going through the dialer screen,
	                       // which is why the confirmation dialog comes first. It also requires
	                       // the CALL_PHONE permission.
	                       Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
	                       mContext.startActivity(intent);
					}
				}).setNegativeButton("取消", null).show();
			}
		});
		
		return convertView;
	}
	
	class ViewHolder {
		NetworkImageView icon;
		TextView name;
		TextView phone;
		Button call;
	}

}
