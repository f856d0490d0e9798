/*
 * Loads a shop's service list for the shop id carried in the starting Intent, fills a ListView
 * with it and keeps one row selected, with that row's price and saving shown in two TextViews.
 * Views come in through the setters and must all be set before main(), because init attaches
 * listeners only to views that are already non-null. The request is sent to a Volley queue, and
 * its response is parsed with Gson into the adapter. The selected service id, name and price are
 * then read back from the row views and forwarded to ReserveActivity, or LoginActivity is opened
 * first when the user is not logged in. The last request is kept so destroyNet can cancel it.
 */
package com.qualelia.carneeds.model;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.LoginActivity;
import com.qualelia.carneeds.activity.ReserveActivity;
import com.qualelia.carneeds.adapter.ShopCleanListAdapter;
import com.qualelia.carneeds.fragment.ShopHeadFragment;
import com.qualelia.carneeds.model.javabean.ShopServiceListData;
import com.qualelia.carneeds.model.javabean.ShopserviceList;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;
import com.qualelia.carneeds.widget.ObservableScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCleanActivityModel extends BaseModel {
	private FragmentActivity mContext;
	private LinearLayout mLayoutDown, mActionBar;
	private TextView mTvPrice, mTvSheng;
	private ObservableScrollView mScrollView;
	private ListView mListview;
	private ShopCleanListAdapter adapter;
	private Button mBtnClose, mBtnReserve;
	private String mPhoneNum;
	/**
	 * Index of the checked row; it starts at 0 to match listDefaultSelect, which checks row 0 once
	 * the list loads.
	 */
	private int positionCheck = 0;
	private String mLongitude, mLatitude;
	/**
	 * Holds only the most recent request built by netGetServiceList, so destroyNet can cancel it.
	 */
	private StringRequest request;
	private RequestQueue mQueue;
	/**
	 * mShopName keeps its fixed default here and is sent as shopName to the reservation screen;
	 * mServiceName is filled from the selected row.
	 */
	private String mShopName = "洗车预约", mServiceName;

	private ActivityLoadingModel mWaitAnimation;

	private Gson mGson;
	/**
	 * mServiceId comes from the selected row's checkbox tag; while it is empty, the reserve button
	 * shows a prompt instead of navigating.
	 */
	private String mShopId, mServiceId;

	public ShopCleanActivityModel(FragmentActivity context) {
		this.mContext = context;
	}

	public void main() {
		init();
	}

	/**
	 * The loading model is created before netGetServiceList, which starts its animation, and
	 * mShopId is read before addFragment and the request, which both use it.
	 */
	private void init() {
		mWaitAnimation = new ActivityLoadingModel(mContext);
		mWaitAnimation.init();
		mQueue = MVolley.getRequestQueue();
		mGson = new Gson();
		mShopId = mContext.getIntent().getStringExtra("shopId");
		addFragment();
		netGetServiceList(mShopId);
		setListener();
	}

	private void setListener() {
		setListViewListener();
		onClickActionBarClose();
		onClickReserve();
		scrollViewListener();
	}

	private void addFragment() {
		FragmentManager fragmentManager = mContext.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		ShopHeadFragment fragment = ShopHeadFragment.newInstance(mShopId);
		fragmentTransaction.add(R.id.fragment_container, fragment);
		// commitAllowingStateLoss lets the commit proceed even after the activity's state was
		// saved, at the cost of the transaction not being restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	private void scrollViewListener() {
		if (mScrollView != null) {
			mScrollView.setScrollListener(new ObservableScrollView.ScrollListener() {

				// Direction codes other than 16 and 1 leave the action bar background unchanged.
				@Override
				public void scrollOritention(int oritention) {
					// 16: scrolled down, 1: scrolled up
					if (oritention == 16) {
						setActionBarBackground(0);
					} else if (oritention == 1) {
						setActionBarBackground(1);
					}

				}
			});
		}
	}

	/**
	 * ud 0 sets a transparent background and 1 sets a half-transparent one; any other value does
	 * nothing.
	 */
	private void setActionBarBackground(int ud) {
		if (mActionBar != null) {
			if (ud == 0) {
				mActionBar.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
			} else if (ud == 1) {
				mActionBar.setBackgroundColor(mContext.getResources().getColor(R.color.transparent_half));
			}

		}
	}

	/**
	 * Cancelling stops Volley from delivering this request's response to its listeners, so a
	 * cancelled load never fills the list.
	 */
	public void destroyNet() {
		if (request != null) {
			request.cancel();
		}
	}

	private void onClickReserve() {
		if (mBtnReserve != null) {
			mBtnReserve.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The login check comes first, so a logged-out user goes to LoginActivity
					// whether or not a service is selected.
					if (CacheTools.getLoginState(mContext)) {
						if (!TextUtils.isEmpty(mShopId) && !TextUtils.isEmpty(mServiceId)) {
							Intent intent = new Intent(mContext, ReserveActivity.class);
							intent.putExtra("shopId", mShopId);// 门店id
							intent.putExtra("serviceId", mServiceId);// 服务id
							intent.putExtra("serviceName", mServiceName);// 服务名字
							intent.putExtra("shopName", mShopName);// 门店名字
							intent.putExtra("type", "1");// 服务类型
							// The price is the text setDownMessage last wrote into mTvPrice, i.e.
							// the selected row's new price.
							intent.putExtra("price", mTvPrice.getText().toString().trim());// 价格
							intent.putExtra("goodsId", "0");// 商品id
							intent.putExtra("goodsName", "0");// 商品名字
							mContext.startActivity(intent);
						} else {
							new AlertDialog.Builder(mContext).setTitle("提示").setMessage("请选择服务项").setPositiveButton("确定", null)
									.show();
						}
					} else {
						mContext.startActivity(new Intent(mContext, LoginActivity.class));
					}

				}
			});
		}
	}

	private void onClickActionBarClose() {
		if (mBtnClose != null) {
			mBtnClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mContext.finish();

				}
			});
		}
	}

	private void setListViewListener() {
		if (mListview != null) {
			mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tapping a different row moves the check from positionCheck to it; tapping
					// the same row keeps it checked, so a row can't be deselected.
					if (positionCheck != position) {
						if (adapter == null)
							return;
						adapter.getmList().get(positionCheck).setIsCheck(false);
						adapter.getmList().get(position).setIsCheck(true);
						adapter.notifyDataSetChanged();
						positionCheck = position;
					} else {
						adapter.getmList().get(position).setIsCheck(true);
						adapter.notifyDataSetChanged();
					}

					// Values are read from the tapped row's views, not the list data, so this
					// relies on the adapter binding price, name and the service id as the checkbox
					// tag.
					TextView mNewPrice = (TextView) view.findViewById(R.id.tv_cleancar_shop_item_newprice);
					TextView mOldPrice = (TextView) view.findViewById(R.id.tv_cleancar_shop_item_oldprice);
					TextView mName = (TextView) view.findViewById(R.id.tv_cleancar_shop_item_name);
					CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.cb_cleancar_shop_item);
					setDownMessage(mNewPrice.getText().toString().trim(), mOldPrice.getText().toString().trim());// 设置下面总共
					mServiceId = (String) mCheckBox.getTag();
					mServiceName = mName.getText().toString().trim();
				}
			});
		}
	}

	private void listDefaultSelect() {
		if (adapter != null) {
			if (adapter.getCount() > 0) {
				adapter.getmList().get(0).setIsCheck(true);
				adapter.notifyDataSetChanged();

				// A fresh row view is built with a null convertView just to read its bound values;
				// it is never attached to the list.
				View view = adapter.getView(0, null, mListview);
				TextView mNewPrice = (TextView) view.findViewById(R.id.tv_cleancar_shop_item_newprice);
				TextView mOldPrice = (TextView) view.findViewById(R.id.tv_cleancar_shop_item_oldprice);
				TextView mName = (TextView) view.findViewById(R.id.tv_cleancar_shop_item_name);
				CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.cb_cleancar_shop_item);
				setDownMessage(mNewPrice.getText().toString().trim(), mOldPrice.getText().toString().trim());// 设置下面总共
				mServiceId = (String) mCheckBox.getTag();
				mServiceName = mName.getText().toString().trim();
			}
		}
	}

	private void netGetServiceList(final String id) {
		mWaitAnimation.startAnimation();

		// Sent as a POST with form fields m (the method name) and p (the encrypted JSON body) from
		// getParams.
		request = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (!TextUtils.isEmpty(response)) {
					LocationServiceJson(response);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				mWaitAnimation.stopAnimation();
				Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
			}
		}) {
			protected Map<String, String> getParams() {

				Map<String, String> map = new HashMap<String, String>();
				// 头部
				JSONObject obj = new JSONObject();

				try {
					// netHead fills the common header fields into obj before the shop-specific
					// fields are added.
					netHead(obj, mContext);
					obj.put("shopId", id);
					obj.put("type", "1");// 洗车等等
					map.put("m", "Shop.getShopServiceList");
					// p is the JSON text encrypted by DES3Utils.encryptMode and then
					// Base64-encoded into a String; a JSONException leaves the map with only the
					// entries put before it.
					map.put("p", new String(Base64.encode(DES3Utils.encryptMode(obj.toString().getBytes()))));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return map;
			}

		};
		mQueue.add(request);
	}

	private void LocationServiceJson(String response) {

		Log.i("json", response);
		JSONObject json;
		try {
			json = new JSONObject(response);
			// A nonzero resCode takes the data branch; zero reads errMsg and errCode from the
			// error object and hands them to failureLogin.
			int resCode = json.getInt("resCode");
			if (resCode != 0) {// 成功
				JSONObject json2 = json.getJSONObject("data");
				ShopServiceListData data = mGson.fromJson(json2.toString(), ShopServiceListData.class);
				ArrayList<ShopserviceList> list = data.getServiceList();
				setListViewAdapter(list);
				mWaitAnimation.stopAnimation();
			} else {// 失败
				JSONObject json2 = json.getJSONObject("error");
				String errMsg = json2.getString("errMsg");
				String errCode = json2.getString("errCode");
				failureLogin(mContext, errCode, errMsg);
				mWaitAnimation.stopAnimation();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mWaitAnimation.stopAnimation();
		}
	}

	private void setListViewAdapter(ArrayList<ShopserviceList> list) {
		if (mListview != null) {
			adapter = new ShopCleanListAdapter(mContext, list);
			mListview.setAdapter(adapter);
			setLvHeight();
		}
	}

	/**
	 * The ListView is sized to the sum of its row heights so it can sit fully expanded inside the
	 * scroll view; e.g. 3 rows of 100 px with a 2 px divider give 300 + 2×2 = 304 px.
	 */
	private void setLvHeight() {

		ListAdapter listAdapter = mListview.getAdapter();

		if (listAdapter != null) {

			int CalculatedHeight = 0;

			for (int i = 0; i < listAdapter.getCount(); i++) {
				View temp = listAdapter.getView(i, null, mListview);
				// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height
				// regardless of the list's width.
				temp.measure(0, 0);
				CalculatedHeight += temp.getMeasuredHeight();
			}

			ViewGroup.LayoutParams layoutParams = mListview.getLayoutParams();
			layoutParams.height = CalculatedHeight + mListview.getDividerHeight() * (listAdapter.getCount() - 1);
			mListview.setLayoutParams(layoutParams);

			// The default selection runs here, only after the adapter is set, so it is skipped
			// when mListview was never supplied.
			listDefaultSelect();
		}
	}

	/**
	 * Both prices must parse as integers, or Integer.parseInt throws; e.g. new "25" and old "40"
	 * show "25" and a saving of "15元".
	 */
	private void setDownMessage(String newPrice, String oldPrice) {
		if (mTvPrice != null && mTvSheng != null) {
			int mNewPrice = Integer.parseInt(newPrice);
			int mOldPrice = Integer.parseInt(oldPrice);
			mTvPrice.setText(mNewPrice + "");
			int sheng = mOldPrice - mNewPrice;
			mTvSheng.setText(sheng + "元");
		}
	}

	/**
	 * Setters only store the views; calls made after main() attach no listeners, since setListener
	 * has already run.
	 */
	public void setmLayoutDown(LinearLayout mLayoutDown) {
		this.mLayoutDown = mLayoutDown;
	}

	public void setmListview(ListView mListview) {
		this.mListview = mListview;
	}

	public void setmBtnClose(Button mBtnClose) {
		this.mBtnClose = mBtnClose;
	}

	public void setmBtnReserve(Button mBtnReserve) {
		this.mBtnReserve = mBtnReserve;
	}

	public void setmTvPrice(TextView mTvPrice) {
		this.mTvPrice = mTvPrice;
	}

	public void setmTvSheng(TextView mTvSheng) {
		this.mTvSheng = mTvSheng;
	}

	public void setmScrollView(ObservableScrollView mScrollView) {
		this.mScrollView = mScrollView;
	}

	public void setmActionBar(LinearLayout mActionBar) {
		this.mActionBar = mActionBar;
	}
}
