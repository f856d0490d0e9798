/*
 * Runs the "more" menu screen. It finds the action-bar close button and title, a clean entry and
 * four row layouts (agreement, feedback, about, thanks), and passes them to a MoreActivityModel
 * before calling main(). Analytics page timing runs between onResume and onPause.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.MoreActivityModel;

/**
 * 更多页面
 * 
 */
public class MoreActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		init();
	}

	private void init() {
		// Held only in a local variable, because nothing after init() refers to the model again.
		MoreActivityModel model = new MoreActivityModel(this);
		Button btnClose = (Button) findViewById(R.id.btn_actionbar_return);
		model.setmBtnClose(btnClose);
		TextView tvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
		model.setmTvTitle(tvTitle);
		TextView tvClean = (TextView) findViewById(R.id.tv_home_more_clean);
		model.setmTvClean(tvClean);
		LinearLayout layoutXieyi = (LinearLayout) findViewById(R.id.layout_home_more_xieyi);
		model.setmLayoutXieyi(layoutXieyi);
		LinearLayout layoutYiJian = (LinearLayout) findViewById(R.id.layout_home_more_yijian);
		model.setmLayoutYijian(layoutYiJian);
		LinearLayout layoutAbout = (LinearLayout) findViewById(R.id.layout_home_more_about);
		model.setmLayoutAbout(layoutAbout);
		LinearLayout layoutThanks = (LinearLayout) findViewById(R.id.layout_home_more_thank);
		model.setmLayoutThanks(layoutThanks);
		// Started once every view setter has run.
		model.main();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Uses the same page name as onPageEnd in onPause, so the two calls pair up.
		MobclickAgent.onPageStart("更多");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("更多");
	}
	
	@Override
	protected void onDestroy() {
		// Adds nothing beyond the default teardown.
		super.onDestroy();
	}
}
