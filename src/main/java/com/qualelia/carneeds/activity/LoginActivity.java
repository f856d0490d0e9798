/*
 * Runs the login screen. It inflates the login layout, finds the action-bar controls, the
 * forgot-password link, the phone and password inputs and the login button, and hands each one to
 * a LoginActivityModel, which is then started with main(). Analytics page timing for the screen is
 * opened in onResume and closed in onPause.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.LoginActivityModel;

/**
 * 登录页
 * 
 */
public class LoginActivity extends AppCompatActivity {
	
	/**
	 * Set once in init() and used only during setup.
	 */
	private LoginActivityModel mModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
	}

	private void init() {
		// The model must exist before any setter below, because each found view is stored on it.
		mModel = new LoginActivityModel(this);
		Button btnActionBarClose = (Button) findViewById(R.id.btn_actionbar_return);
		mModel.setmBtnActionBarClose(btnActionBarClose);
		TextView tvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
		mModel.setmTvTitle(tvTitle);
		TextView btnOther = (TextView) findViewById(R.id.tv_actionbar_other);
		mModel.setmBtnOther(btnOther);
		TextView tvForget = (TextView) findViewById(R.id.tv_login_forget_pswd);
		mModel.setmTvForget(tvForget);
		EditText editPhoneNum = (EditText) findViewById(R.id.edit_login_get_phone_number);
		mModel.setmEditPhoneNum(editPhoneNum);
		EditText editPassword = (EditText) findViewById(R.id.edit_login_get_password);
		mModel.setmEditPassword(editPassword);
		Button btnLogin = (Button) findViewById(R.id.btn_login_login);
		mModel.setmBtnLogin(btnLogin);
		// Called last so that every view is already set on the model when it starts.
		mModel.main();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The page name must match the one given to onPageEnd in onPause, so the analytics tool
		// can pair the start and end into one visit.
		MobclickAgent.onPageStart("登陆");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("登陆");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only asks the runtime to collect garbage as the screen is torn down. The runtime is free
		// to ignore the request.
		System.gc();
	}
}
