/*
 * Runs the "my reservations" list. It passes the close button, the title and a swipe-menu list to
 * a MyReserveActivityModel and calls main(). It then shows a first-visit guide when the cache flag
 * says so, and registers the model for updates. That registration is released in onDestroy, and
 * analytics page timing runs between onResume and onPause.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.GuideModel;
import com.qualelia.carneeds.model.MyReserveActivityModel;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.widget.listview.SwipeMenuListView;

/**
 * 我的预约
 * 
 */
public class MyReserveActivity extends AppCompatActivity {
	
	/**
	 * Kept as a field because onDestroy needs it to unregister.
	 */
	private MyReserveActivityModel mModle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_reserve);
		init();
		showGuid();
		// Must follow init(), which creates the model. It is paired with unRegistUpdate in
		// onDestroy.
		mModle.registUpdate();
	}
	
	private void init() {
		mModle = new MyReserveActivityModel(this);
		Button btnActionBarClose = (Button) findViewById(R.id.btn_actionbar_return);
		mModle.setmBtnActionBarClose(btnActionBarClose);
		TextView tvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
		mModle.setmTvTitle(tvTitle);
		SwipeMenuListView mainListView = (SwipeMenuListView) findViewById(R.id.lv_reserve);
		mModle.setmMainListView(mainListView);
		mModle.main();
	}

	private void showGuid() {
		// The cached appointment flag decides whether the guide is shown.
		boolean isFirst = CacheTools.getAppointmentState(this);
		if(isFirst) {
			// Built only for its construction side effect, with the key "appointment" selecting
			// this screen's guide.
			new GuideModel(this, "appointment");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("我的预约");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("我的预约");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the update registration made in onCreate.
		mModle.unRegistUpdate();
	}
}
