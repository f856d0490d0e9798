/*
 * Drives the booking screen: it reads shop and item details from the launching Intent, shows a
 * loading animation, and posts an encrypted "Shop.getAppointmentList" request. The reply gives a
 * list of dates and a booking array for each date. Each date becomes a RadioButton tab and a
 * ReserveFragment page in the ViewPager, and checking a tab moves the pager to the page at the
 * same index. The view setters must be called before main(), because listeners and UI updates only
 * act on views that are already non-null when each step runs.
 */
package com.qualelia.carneeds.model;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.adapter.ViewpagerAdapter;
import com.qualelia.carneeds.fragment.ReserveFragment;
import com.qualelia.carneeds.util.AppTools;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;
import com.qualelia.carneeds.widget.ViewpagerNotMove;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约界面的Model
 * 
 */
public class ReserveActivityModel extends BaseModel {

	/**
	 * Host activity; it supplies the Intent, views, resources and fragment manager, and it is
	 * finished by the close button.
	 */
	private FragmentActivity mContext;
	/** 返回关闭按钮 */
	private Button mBtnColse;
	/** 标题 */
	private TextView mTvTitle;
	/** 预约时段添加ListView的Layout */
	private LinearLayout mLayoutAdd;
	/** 日期选择按钮组 */
	private RadioGroup mRadioGroup;
	/** 日期翻页 */
	private ViewpagerNotMove mViewpagerNotMove;
	/** Json解析器 */
	private Gson mGson;
	/** 网络请求队列 */
	private RequestQueue mQueue;
	/** 等待加载过渡动画 */
	private ActivityLoadingModel mWaitAnimation;
	/** 项目编号 */
	private String mServiceId;
	/** 项目名称 */
	private String mServiceName;
	/** 洗车店名称 */
	private String mShopName;
	/** 预约项目ID */
	private String mGoodsId;
	/** 预约项目名称 */
	private String mGoodsName;
	/** 预约项目价格 */
	private String mPrice;
	/** 洗车店类型 */
	private String mType;
	/** 洗车店编号 */
	private String mShopId;
	/** 预约日期集合 */
	private ArrayList<String> mDateTimeList;

	public ReserveActivityModel(FragmentActivity context) {
		this.mContext = context;
	}

	/**
	 * 程序入口
	 */
	public void main() {
		init();
	}

	/**
	 * 功能：初始化
	 */
	@SuppressWarnings("deprecation")
	private void init() {

		// 初始化等待动画
		this.mWaitAnimation = new ActivityLoadingModel(mContext);
		// The animation must be initialised here because getActivityMessage, called below, starts
		// it before the request is sent.
		mWaitAnimation.init();

		// 初始化Json解析器
		this.mGson = new Gson();

		// 初始化网络请求对列
		this.mQueue = MVolley.getRequestQueue();

		// 初始化存放日期的集合
		this.mDateTimeList = new ArrayList<String>();

		// 获取Acteivty传递来的信息
		getActivityMessage();

		// 设置监听
		setListener();

	}

	/**
	 * 功能：设置权相应器
	 */
	private void setListener() {
		// Only the close button gets a listener at this point; the RadioGroup listener is attached
		// later in initRadioButton, once its buttons exist.
		onClickClose();
	}

	/**
	 * 功能：选择日期选项相应
	 */
	private void onRadioGroup() {

		// This runs after the buttons are added and the first one is checked, so that initial
		// check does not move the pager.
		if (this.mRadioGroup != null) {
			this.mRadioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// The checked button is mapped back to its page by its text. For
							// example, with dates [d0, d1, d2], checking the button labelled d1
							// gives indexOf 1 and page 1. If two dates had the same text, indexOf
							// returns the first match, so both buttons would show the earlier
							// page.
							RadioButton rdo = (RadioButton) mContext
									.findViewById(checkedId);
							mViewpagerNotMove.setCurrentItem(mDateTimeList
									.indexOf(rdo.getText().toString()));
						}
					});

		}
	}

	/**
	 * 功能：关闭Activity监听
	 * 
	 */
	private void onClickClose() {
		// If setmBtnColse was not called before main(), the button is null here and gets no
		// listener.
		if (this.mBtnColse != null) {
			this.mBtnColse.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					mContext.finish();
				}
			});
		}
	}

	/**
	 * 功能：设置标题
	 * 
	 * @param str
	 */
	private void setTitle(String str) {
		if (this.mTvTitle != null) {
			this.mTvTitle.setText(str);
		}
	}

	/**
	 * 功能：获取Activity传递的信息
	 */
	private void getActivityMessage() {
		Intent it = mContext.getIntent();
		mShopId = it.getStringExtra("shopId");
		mServiceId = it.getStringExtra("serviceId");
		mServiceName = it.getStringExtra("serviceName");
		mShopName = it.getStringExtra("shopName");
		mPrice = it.getStringExtra("price");
		mType = it.getStringExtra("type");
		mGoodsId = it.getStringExtra("goodsId");
		mGoodsName = it.getStringExtra("goodsName");

		// The shop name from the Intent becomes the title; a missing extra makes getStringExtra
		// return null.
		setTitle(mShopName);

		// 开启等待动画
		mWaitAnimation.startAnimation();

		// 网络请求
		netGetMessage(mShopId);

	}

	/**
	 * 功能：网络请求
	 * 
	 * @param shopId
	 */
	private void netGetMessage(final String shopId) {
		// Volley builds the request body later through getParams(), which reads mType;
		// getActivityMessage has already set it from the extras.
		String url = "http://203.0.113.10:80/csm/index.php/user";
		StringRequest rq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String json) {
						// 网络请求成功后解析Json
						if (!TextUtils.isEmpty(json)) {
							LocationJson(json);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// 网络请求失败
						volleyError.printStackTrace();
						// On a network error the animation stops and a toast is shown; no tabs or
						// pages are built.
						mWaitAnimation.stopAnimation();
						Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject json = new JSONObject();
				try {
					// 网络请求头的拼接
					netHead(json, mContext);

					// 请求需要的参数拼接
					json.put("shopId", shopId);
					// The date parameter is always sent as an empty string.
					json.put("type", mType);
					json.put("date", "");

					// 返回给请求的map集合
					map.put("m", "Shop.getAppointmentList");
					// The whole parameter JSON is encrypted with DES3Utils.encryptMode,
					// Base64-encoded and sent as form field "p", while "m" names the server
					// method.
					map.put("p", new String(Base64.encode(DES3Utils
							.encryptMode(json.toString().getBytes()))));
				} catch (JSONException e) {
					// After a JSONException the map is still returned, possibly without "m" and
					// "p".
					e.printStackTrace();
				}

				return map;
			}
		};
		// 将请求添加到当前请求队列里
		mQueue.add(rq);

	}

	/**
	 * 功能：解析预约日期信息json
	 * 
	 * @param json
	 */
	private void LocationJson(String json) {
		try {
			JSONObject data = new JSONObject(json);
			// A nonzero resCode is handled as success here; zero is handled as an error that
			// carries an "error" object with errMsg and errCode.
			int resCode = data.getInt("resCode");
			if (resCode != 0) {
				data = data.getJSONObject("data");

				// 获取预约日期列表
				JSONArray dateTime = data.getJSONArray("dateList");
				int length = dateTime.length();
				// With no dates the animation stops and nothing is built, which also keeps
				// initRadioButton from dividing the width by zero.
				if (length == 0) {
					mWaitAnimation.stopAnimation();
					return;
				}
				for (int i = 0; i < length; i++) {
					mDateTimeList.add(dateTime.getString(i));
				}

				initRadioButton(length);
				// bookingList must hold one array keyed by each date string; a missing key throws
				// JSONException, which is caught below after mDateTimeList has already been
				// filled.
				initFragment(length, data.getJSONObject("bookingList"));

			} else {
				data = data.getJSONObject("error");
				String msg = data.getString("errMsg");
				String errCode = data.getString("errCode");

				failureLogin(mContext, errCode, msg);
			}

			// 结束等待动画
			mWaitAnimation.stopAnimation();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 功能：初始化日期选框
	 * 
	 * @param length
	 */
	private void initRadioButton(int length) {

		if (this.mRadioGroup != null) {
			// display[0] is split evenly among the tabs; for example, 1080 with 4 dates gives each
			// button a width of 270 and weight 1.
			int[] display = AppTools.getDisplay(mContext);
			RadioButton rdo = null;

			for (int i = 0; i < length; i++) {
				rdo = new RadioButton(mContext);
				rdo.setText(this.mDateTimeList.get(i));
				rdo.setTextSize(16);
				rdo.setButtonDrawable(mContext.getResources().getDrawable(
						R.mipmap.transparent));
				rdo.setGravity(Gravity.CENTER);
				rdo.setTextAppearance(mContext, R.style.reserve_tab_item);
				rdo.setBackgroundResource(R.drawable.radiobutton_viewpager);
				rdo.setLayoutParams(new LinearLayout.LayoutParams(display[0]/length,
						LinearLayout.LayoutParams.MATCH_PARENT, 1));
				this.mRadioGroup.addView(rdo);
				// Checking the first button selects the tab that matches the pager's default page
				// 0.
				if (i == 0) {
					this.mRadioGroup.check(rdo.getId());
				}
			}

			onRadioGroup();
		}

	}

	/**
	 * 功能：初始化预约Fragment
	 * 
	 * @param length
	 * @param json
	 * @throws JSONException
	 */
	private void initFragment(int length, JSONObject json)
			throws JSONException {
		if (this.mViewpagerNotMove != null) {
			List<Fragment> list = new ArrayList<Fragment>();
			String date = "";
			for (int i = 0; i < length; i++) {
				date = this.mDateTimeList.get(i);
				// Page i gets the booking array for date i as a JSON string, plus the shop and
				// item details, so it lines up with radio button i.
				list.add(ReserveFragment
						.newInstance(date, mType, json.getJSONArray(date)
								.toString(), mShopId, mServiceId, mServiceName,
								mShopName, mPrice, mGoodsId, mGoodsName));
			}
			ViewpagerAdapter adapter = new ViewpagerAdapter(mContext
					.getSupportFragmentManager(), list);
			this.mViewpagerNotMove.setAdapter(adapter);
		}
	}

	public void setmBtnColse(Button mBtnColse) {
		this.mBtnColse = mBtnColse;
	}

	public void setmTvTitle(TextView mTvTitle) {
		this.mTvTitle = mTvTitle;
	}

	public void setmLayoutAdd(LinearLayout mLayoutAdd) {
		this.mLayoutAdd = mLayoutAdd;
	}

	public void setmRadioGroup(RadioGroup mRadioGroup) {
		this.mRadioGroup = mRadioGroup;
	}

	public void setmViewpagerNotMove(ViewpagerNotMove mViewpagerNotMove) {
		this.mViewpagerNotMove = mViewpagerNotMove;
	}

}
