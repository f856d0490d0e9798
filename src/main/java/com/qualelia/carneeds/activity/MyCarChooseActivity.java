/*
 * Runs the screen for creating or editing a car. It finds the action-bar save and close controls,
 * a delete button, the model, city, plate, distance, time, type, province and engine fields, a
 * half-colour overlay and a status label, and passes them all to a MyCarChooseActivityModel.
 * Values picked on child screens come back through onActivityResult, which writes them into the
 * model's car info and refreshes the matching label. The back key first gives the model a chance
 * to close its own popups or the keyboard, and finishes the screen only if nothing was closed.
 */
package com.qualelia.carneeds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.MyCarChooseActivityModel;

/**
 * 车辆选择页面
 * 
 */
public class MyCarChooseActivity extends AppCompatActivity {

	/**
	 * Kept as a field because onActivityResult and onKeyDown read and update its car info after
	 * setup.
	 */
	private MyCarChooseActivityModel mModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_car_choose);
		init();
	}

	private void init() {
		mModel = new MyCarChooseActivityModel(this);
		Button btnActionBarClose = (Button) findViewById(R.id.btn_actionbar_return);
		mModel.setmBtnActionBarClose(btnActionBarClose);
		TextView btnActionBarSave = (TextView) findViewById(R.id.tv_actionbar_other);
		// The shared action-bar side view is relabelled as the save button and made visible here,
		// before the model receives it.
		btnActionBarSave.setText("保存");
		btnActionBarSave.setVisibility(View.VISIBLE);
		mModel.setmTvSave(btnActionBarSave);
		TextView tvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
		mModel.setmTvTitle(tvTitle);
		Button btnDelete = (Button) findViewById(R.id.btn_mycar_choose_delete);
		mModel.setmBtnDelete(btnDelete);
		TextView tvCarModel = (TextView) findViewById(R.id.tv_mycar_choose_carmodel);
		mModel.setmTvCarModel(tvCarModel);
		TextView tvCity = (TextView) findViewById(R.id.tv_mycar_choose_city);
		mModel.setmTvCity(tvCity);
		EditText editCarNum = (EditText) findViewById(R.id.edit_mycar_choose_carnum);
		mModel.setmEditCarNum(editCarNum);
		EditText editCarBigNum = (EditText) findViewById(R.id.edit_mycar_choose_carbignum);
		mModel.setmEditCarBigNum(editCarBigNum);
		EditText edDistance = (EditText) findViewById(R.id.edit_mycar_choose_cardistance);
		mModel.setmEditCarDistance(edDistance);
		TextView tvTime = (TextView) findViewById(R.id.tv_mycar_choose_cartime);
		mModel.setmTvCarTime(tvTime);
		TextView tvWhat = (TextView) findViewById(R.id.tv_mycar_choose_carwhat);
		mModel.setmTvCarWhat(tvWhat);
		TextView tvCarNumProvince = (TextView) findViewById(R.id.tv_mycar_choose_carnum_province);
		mModel.setmTvCarNumProvince(tvCarNumProvince);
		EditText edEngNum = (EditText) findViewById(R.id.edit_mycar_choose_engnum);
		mModel.setmEditEngNum(edEngNum);
		FrameLayout layoutHalfColor = (FrameLayout) findViewById(R.id.layout_mycar_halfcolor);
		mModel.setmLayoutColor(layoutHalfColor);
		TextView tvShowState = (TextView) findViewById(R.id.tv_mycar_choose_show);
		mModel.setmTvShow(tvShowState);
		// Runs only after all fields have been passed to the model.
		mModel.main();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 119: city chosen, as "province,city"
		if (resultCode == MyCarChooseActivityModel.CITY_SEND) {
			String cityName = data.getStringExtra("cityName");
			// The value arrives as "province,city". For example, "Guangdong,Shenzhen" splits into
			// ["Guangdong", "Shenzhen"], so index 0 is the province and index 1 is the city.
			String[] name = cityName.split(",");
			// Any other part count, such as no comma (1 part) or two commas (3 parts), leaves the
			// car info and the city label unchanged.
			if(name.length != 2) {
				return;
			}
			mModel.getmCarInfo().setCity(name[1]);
			mModel.getmCarInfo().setProvince(name[0]);
			// Only the city part is shown in the label, while both parts are stored.
			mModel.getmTvCity().setText(name[1]);
		}
		// 118: car model chosen
		if (resultCode == MyCarChooseActivityModel.CAR_MODEL_SEND) {
			// All six extras come from the model-selection screen and are stored as they arrive.
			String carModel = data.getStringExtra("carModel");
			String carModelId = data.getStringExtra("carModelId");
			String carModel2 = data.getStringExtra("carModel2");
			String carModel1 = data.getStringExtra("carModel1");
			String carModelIcon = data.getStringExtra("carModelIcon");
			String brandId = data.getStringExtra("brandId");
			mModel.getmCarInfo().setBrandId(brandId);
			// The label joins the sub-brand and the model with a space. For example, "A6" under
			// sub-brand "Audi" shows as "Audi A6".
			mModel.getmTvCarModel().setText(carModel2 + " " +carModel);
			mModel.getmCarInfo().setModelId(carModelId);
			mModel.getmCarInfo().setModelName(carModel);
			mModel.getmCarInfo().setChildBrandName(carModel2);
			mModel.getmCarInfo().setBrandName(carModel1);
			// A missing or empty icon is stored as an empty string, so this path never leaves the
			// picture field null.
			if(!TextUtils.isEmpty(carModelIcon)) {
				mModel.getmCarInfo().setPic(carModelIcon);
			} else {
				mModel.getmCarInfo().setPic("");
			}
		}
		// Called on every path except the early return for a malformed city value.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("车辆选择");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("车辆选择");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back is handled here. Repeats from a held key, and all other
		// keys, go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// The || stops at the first true. If dismissCarWhat() returns true, keyBoardHide() is
			// not called, and the screen finishes only when both return false.
			if(mModel.dismissCarWhat() || mModel.keyBoardHide()) {
				
			} else {
				finish();
			}
			// The press is consumed in both branches, so the default back behaviour never runs for
			// it.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
