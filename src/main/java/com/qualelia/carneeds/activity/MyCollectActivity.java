/*
 * Runs the "my favourites" list. It passes a swipe-menu list, the close button and the title to a
 * MyCollectActivityModel and calls main(). A first-visit guide is shown when the cache flag says
 * so. The model's broadcast receiver is registered at the end of onCreate and unregistered in
 * onDestroy. Analytics page timing runs between onResume and onPause.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.GuideModel;
import com.qualelia.carneeds.model.MyCollectActivityModel;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.widget.listview.SwipeMenuListView;

/**
 * 我的收藏页
 * 
 */
public class MyCollectActivity extends AppCompatActivity {
	
	private MyCollectActivityModel model;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);
		init();
		showGuid();
		// Must come after init(), because the model is created there. It is paired with
		// unRegistBroad in onDestroy.
		model.registBroad();
	}

	private void init() {
		model = new MyCollectActivityModel(this);
		SwipeMenuListView listView = (SwipeMenuListView) findViewById(R.id.lv_collect_list);
		model.setmListView(listView);
		Button close = (Button) findViewById(R.id.btn_actionbar_return);
		model.setmBtnClose(close);
		TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
		model.setmTitle(title);
		model.main();
	}
	
	private void showGuid() {
		// The cached favourites flag decides whether the guide is shown.
		boolean isFirst = CacheTools.getFavoState(this);
		if(isFirst) {
			// Built only for its construction side effect, with the key "favo" selecting this
			// screen's guide.
			new GuideModel(this, "favo");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("我的收藏");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("我的收藏");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made at the end of onCreate.
		model.unRegistBroad();
	}
}
