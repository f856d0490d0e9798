/*
 * Runs the "my orders" screen. It hands a view pager, a radio group, the close button and the
 * title to a MyDingDanActivityModel and calls main(). The class extends FragmentActivity, which
 * gives it a support fragment manager for a host. Analytics page timing runs between onResume and
 * onPause.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.MyDingDanActivityModel;
import com.qualelia.carneeds.widget.ViewpagerNotMove;

/**
 * 我的订单页
 * 
 */
public class MyDingDanActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_dingdan);
		init();
	}

	private void init() {
		// Held only in a local variable, because nothing after init() uses the model.
		MyDingDanActivityModel model = new MyDingDanActivityModel(this);
		ViewpagerNotMove viewPager = (ViewpagerNotMove) findViewById(R.id.vp_mydingdan);
		// The pager's own class is ViewpagerNotMove, and the radio group below is passed in
		// alongside it.
		model.setmViewPager(viewPager);
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_mydingdan);
		model.setmRadioGroup(radioGroup);
		Button btnClose = (Button) findViewById(R.id.btn_actionbar_return);
		model.setmBtnClose(btnClose);
		TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
		model.setmTvTitle(title);
		// Called last, after the pager, tabs and action-bar views are all set.
		model.main();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("我的订单");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("我的订单");
	}
	
	@Override
	protected void onDestroy() {
		// Adds nothing beyond the default teardown.
		super.onDestroy();
	}
}
