/*
 * Runs the car beauty service listing. It reuses the car-wash layout and passes the action bar,
 * map link, pull-to-refresh frame, loading-footer list and the distance and location labels to a
 * MeiRongActivityModel, then calls its main(). The activity adds itself to the application-wide
 * activity list in onCreate and removes itself in onDestroy. Analytics page timing runs between
 * onResume and onPause.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.app.MyApplication;
import com.qualelia.carneeds.model.MeiRongActivityModel;
import com.qualelia.carneeds.widget.listview.ListViewFooterLoading;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 美容
 * 
 */
public class MeiRongActivity extends AppCompatActivity {
	
	private MeiRongActivityModel mModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and the view ids below are the car-wash ones, so this screen shares that
		// layout's structure.
		setContentView(R.layout.activity_clean_car);
		// Must be paired with removeActivity in onDestroy. Without that, the application's list
		// would keep a reference to a destroyed screen.
		MyApplication.getInstance().addActivity(this);
		init();
	}

	private void init() {
		mModel = new MeiRongActivityModel(this);
		Button btnActionBarClose = (Button) findViewById(R.id.btn_actionbar_return);
		mModel.setmBtnActionBarClose(btnActionBarClose);
		TextView tvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
		mModel.setmTvTitle(tvTitle);
		TextView tvMap = (TextView) findViewById(R.id.tv_actionbar_other);
		// On this screen the action bar's side text view is handed over as the map view.
		mModel.setmTvMap(tvMap);
		PtrFrameLayout ptrFrameLayout = (PtrFrameLayout) findViewById(R.id.ptr_cleancar_main);
		mModel.setmPtrFrameLayout(ptrFrameLayout);
		ListViewFooterLoading listview = (ListViewFooterLoading) findViewById(R.id.lv_cleancar_load);
		mModel.setListview(listview);
		TextView tvDistance = (TextView) findViewById(R.id.tv_cleancar_distance);
		mModel.setmTvDistance(tvDistance);
		TextView tvLocal = (TextView) findViewById(R.id.tv_cleancar_local);
		mModel.setmTvLocal(tvLocal);
		// Runs only after all seven views have been passed to the model.
		mModel.main();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("美容");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("美容");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		MyApplication.getInstance().removeActivity(this);
	}
}
