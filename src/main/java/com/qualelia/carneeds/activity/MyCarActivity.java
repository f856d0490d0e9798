/*
 * Runs the "my cars" list. It wires the action bar, a swipe-menu list and a waiting overlay into a
 * MyCarActivityModel, and shows a one-time guide when the cache flag says so. Results returned
 * from other screens are routed by result code, either to add a new car row or to update the row
 * at a given position. The model's broadcast registration is released in onDestroy.
 */
package com.qualelia.carneeds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.GuideModel;
import com.qualelia.carneeds.model.MyCarActivityModel;
import com.qualelia.carneeds.model.javabean.MyCarInfoBean;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.widget.listview.SwipeMenuListView;

/**
 * 我的车辆页
 * 
 */
public class MyCarActivity extends AppCompatActivity {
	
	/**
	 * Kept as a field because onActivityResult and onDestroy use it after setup.
	 */
	private MyCarActivityModel mModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_car);
		init();
		// Runs after init() so the guide is drawn over a layout that is already populated.
		showGuid();
	}

	private void init() {
		mModel = new MyCarActivityModel(this);
		Button btnActionBarClose = (Button) findViewById(R.id.btn_actionbar_return);
		mModel.setmBtnActionBarClose(btnActionBarClose);
		TextView tvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
		mModel.setmTvTitle(tvTitle);
		TextView tvOthre = (TextView) findViewById(R.id.tv_actionbar_other);
		mModel.setmTvOthre(tvOthre);
		SwipeMenuListView list = (SwipeMenuListView) findViewById(R.id.lv_mycar_list);
		mModel.setmLayoutAddView(list);
		mModel.setmWait((FrameLayout) findViewById(R.id.layout_mycar_wait));
		mModel.main();
	}
	
	private void showGuid() {
		// The cached car-screen flag decides whether the guide appears. True means it should be
		// shown.
		boolean isFirst = CacheTools.getCarState(this);
		if(isFirst) {
			// The model is built only for its construction side effect, and the instance is not
			// kept.
			new GuideModel(this, "car");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 110: car added, 111: car modified
		if (resultCode == MyCarActivityModel.MYCAR_SEND) {
			MyCarInfoBean carInfo = data.getParcelableExtra("carInfo");
			// A returned new car is handed to the model, which adds its row.
			mModel.addView(carInfo);
		}
		if(resultCode == MyCarActivityModel.MYCAR_CHECK) {
			MyCarInfoBean carInfo = data.getParcelableExtra("carInfo");
			// The key must match the sender's spelling exactly. If the extra is absent, position 0
			// is used, so the first row would be updated.
			int position = data.getIntExtra("positon", 0);
			// Replaces the car shown at the given list position with the edited info.
			mModel.addViewLocal(carInfo, position);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("我的车辆");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("我的车辆");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the model's broadcast registration when the screen ends.
		mModel.unRegisterBroadcast();
	}
}
