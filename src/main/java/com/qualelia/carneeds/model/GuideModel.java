/*
 * Shows a guide overlay for the appointment, car or favourites page chosen by action. The
 * constructor makes the overlay visible, sets the matching picture and wires its button, whose
 * click hides the overlay and clears that page's guide flag in CacheTools.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qualelia.carneeds.R;
import com.qualelia.carneeds.util.CacheTools;

/**
 * 显示引导的modol
 */
public class GuideModel {
	private Activity mContext;
	/**
	 * init runs at once, so the activity's layout must already contain the guide views.
	 */
	public GuideModel(Activity context,String action){
		super();
		mContext = context;
		init(action);
	}
	
	/**
	 * 显示布局和图片
	 * @param action
	 */
	private void init(final String action) {
		//按钮
		Button btn = (Button) mContext.findViewById(R.id.btn_guide);
		//ImageView
		ImageView im = (ImageView) mContext.findViewById(R.id.im_guide);
		//外面的容器
		final FrameLayout layout = (FrameLayout)mContext.findViewById(R.id.layout_guide);
		//显示FrameLayout
		layout.setVisibility(View.VISIBLE);
		//按钮点击事件
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏FrameLayout
				layout.setVisibility(View.GONE);
				// Any other action clears no flag and sets no picture, though the overlay is still
				// shown.
				if ("appointment".equals(action)) {//预约页面
					CacheTools.setAppointmentState(mContext, false);
				}else if ("car".equals(action)) {//车型页面
					CacheTools.setCarState(mContext,false);
				}else if ("favo".equals(action)) {//收藏页面
					CacheTools.setFavoState(mContext,false);
				}
			}
		});
		//根据不同的页面显示不同的图片
		if ("appointment".equals(action)) {
			im.setBackgroundResource(R.mipmap.guide_appointment);
		}else if ("car".equals(action)) {
			im.setBackgroundResource(R.mipmap.guide_car);
		}else if ("favo".equals(action)) {
			im.setBackgroundResource(R.mipmap.guide_favo);
		}
	}
	
}
