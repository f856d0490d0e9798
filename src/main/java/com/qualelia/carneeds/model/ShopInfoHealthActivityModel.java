/*
 * Drives a shop's car-maintenance screen: it fetches the shop's maintenance projects for the
 * user's cached car, lists them as checkable rows, keeps a running price total, and hands the
 * chosen items to the reservation screen. The hosting activity injects its views through the
 * setters, then calls main(), which starts the network request and wires the listeners. The
 * response flows through LocationProjectJson into setItem, which builds the adapter and seeds
 * mPrice; row clicks and the price broadcast then adjust mPrice, and every change is shown through
 * setDownMessage. The reserve button reads the adapter's checked rows to build '#'-joined extras
 * for the next activity.
 */
package com.qualelia.carneeds.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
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
import com.qualelia.carneeds.activity.Match4sPriceActivity;
import com.qualelia.carneeds.activity.ReserveActivity;
import com.qualelia.carneeds.adapter.ShopHealthListAdapter;
import com.qualelia.carneeds.app.MyApplication;
import com.qualelia.carneeds.model.javabean.HealthItemData;
import com.qualelia.carneeds.model.javabean.HealthTableItem;
import com.qualelia.carneeds.model.javabean.MyCarInfoBean;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;
import com.qualelia.carneeds.widget.ObservableScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfoHealthActivityModel extends BaseModel {
	private String mShopId,mKm;
	private RequestQueue mQueue;
	private FragmentActivity mContext;
	private Gson mGson;
	private StringRequest request;
	private TextView mTvPrice, mTvSheng, mTvWorkPrice, mTvMatchePrice,mTvShengText;
	private ListView mListview;
	private ShopHealthListAdapter adapter;
	private LinearLayout mLayoutDown, mActionBar;
	private Button mBtnClose, mBtnReserve;
	private ObservableScrollView mScrollView;
	/**
	 * Running total shown to the user: the work price from the response, plus the discount of
	 * every checked row, updated by row toggles and price broadcasts.
	 */
	private int mPrice;
	/**
	 * Intent action the price receiver listens for; senders must supply string extras that parse
	 * as integers.
	 */
	public final static String PRICE_BROAD = "broad_price";
	
	private String mServiceName,mServiceId,mPriceString,mPhoneNum,mLongitude,mLatitude,mGoodsId,mGoodsName;
	private int positionCheck = 0;
	private String mShopName = "保养预约";
	private ActivityLoadingModel mWaitAnimation;

	/**
	 * Swaps one item's old price for its new one in the total, e.g. mPrice 300, oldPrice "80",
	 * newPrice "100" gives 300 - 80 + 100 = 320; a missing or non-numeric extra throws
	 * NumberFormatException.
	 */
	private BroadcastReceiver mBroadPrice = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mPrice = mPrice- Integer.parseInt(intent.getStringExtra("oldPrice"))+Integer.parseInt(intent.getStringExtra("newPrice"));
			setDownMessage(mPrice+"");
		}
	};
	/**
	 * Must be balanced by unRegistBroadPrice; Android throws IllegalArgumentException when
	 * unregistering a receiver that is not registered.
	 */
	public void registBroadPrice() {
		IntentFilter intentFilter = new IntentFilter(PRICE_BROAD);
		mContext.registerReceiver(mBroadPrice, intentFilter);
	}

	public void unRegistBroadPrice() {
		mContext.unregisterReceiver(mBroadPrice);
	}

	public ShopInfoHealthActivityModel(FragmentActivity mContext) {
		super();
		this.mContext = mContext;
	}

	public void main() {
		init();
	}

	/**
	 * The loading model is created and initialised here before getNetProject starts its animation,
	 * and hideSheng dereferences mTvSheng and mTvShengText directly, so those setters must be
	 * called before main().
	 */
	private void init() {
		mWaitAnimation = new ActivityLoadingModel(mContext);
		mWaitAnimation.init();
		mQueue = MVolley.getRequestQueue();
		mGson = new Gson();
		mShopId = mContext.getIntent().getStringExtra("shopId");
		mKm = mContext.getIntent().getStringExtra("km");
		hideSheng();
		getNetProject();
		setListener();
	}

	/**
	 * Each listener is attached only if its view was injected beforehand; views set after main()
	 * get no listener.
	 */
	private void setListener() {
		setListViewListener();
		onClickActionBarClose();
		onClickReserve();
		scrollViewListener();
		onClickMatchPrice();
	}

	private void onClickMatchPrice() {
		if (mTvMatchePrice != null) {
			mTvMatchePrice.setVisibility(View.VISIBLE);
			mTvMatchePrice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mContext.startActivity(new Intent(mContext, Match4sPriceActivity.class));
				}
			});
		}
	}

	private void scrollViewListener() {
		if (mScrollView != null) {
			mScrollView.setScrollListener(new ObservableScrollView.ScrollListener() {
				@Override
				public void scrollOritention(int oritention) {
					// Only the values 16 and 1 change the action bar; any other orientation value
					// leaves its background as it is.
					if (oritention == 16) {
						setActionBarBackground(0);
					} else if (oritention == 1) {
						setActionBarBackground(1);
					}
				}
			});
		}
	}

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
	 * Cancelling the pending Volley request keeps its response and error callbacks from being
	 * delivered once the screen is torn down.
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
				public void onClick(View view) {
					// Users who are not logged in are sent to the login screen instead;
					// getServiceNameAndId runs on every click so the extras reflect the current
					// checkboxes.
					if(CacheTools.getLoginState(mContext)){
						getServiceNameAndId();
						// mServiceId is null when no row is checked, so this branch also covers an
						// empty selection.
						if (!TextUtils.isEmpty(mShopId)&&!TextUtils.isEmpty(mServiceId)) {
							Intent intent = new Intent(mContext, ReserveActivity.class);
							intent.putExtra("shopId", mShopId);
							intent.putExtra("serviceId", mServiceId);
							intent.putExtra("serviceName", mServiceName);
							intent.putExtra("shopName", mShopName);
							intent.putExtra("price", mPriceString);
							intent.putExtra("type", "2");
							intent.putExtra("goodsId", mGoodsId);
							intent.putExtra("goodsName", mGoodsName);
							mContext.startActivity(intent);
						}else {
							new AlertDialog.Builder(mContext)
							.setTitle("提示")
							.setMessage("请选择服务项")
							.setPositiveButton("确定",null).show();
						}
					}else{
						mContext.startActivity(new Intent(mContext,LoginActivity.class));
					}
				}
			});
		}
	}
	/**
	 * Builds '#'-separated lists from checked rows only, each field ending with '#', then appends
	 * one fixed trailing entry to every list; for example, checked rows with ids 3 and 5 and
	 * discounts 50 and 20 give ids "3#5#42" and prices "50#20#7".
	 */
	private void getServiceNameAndId(){//获得所有选中的服务项名字和ID
		// Reset first so a click with nothing checked leaves mServiceId null and the caller shows
		// the prompt dialog; the other fields keep their values from the previous call.
		mServiceId = null;
		if(adapter==null){
			return ;
		}
		StringBuilder sbName = new StringBuilder();
		StringBuilder sbId = new StringBuilder();
		StringBuilder sbPrice = new StringBuilder();
		StringBuilder sbGoodsId = new StringBuilder();
		StringBuilder sbGoodsName= new StringBuilder();
		ArrayList<HealthTableItem> items = adapter.getmList();
		int size = items.size();
		for(int i=0;i<size;i++){
			if(items.get(i).isCheck()){
				sbName.append(items.get(i).getProjectName()+"#");
				sbId.append(items.get(i).getProjectId()+"#");
				sbPrice.append(items.get(i).getDiscount()+"#");
				sbGoodsId.append(items.get(i).getGoodsId()+"#");
				sbGoodsName.append(items.get(i).getGoodsBrandName()+"-"+items.get(i).getGoodsName()+"#");
			}
		}
		// When no row is checked the builders are still empty, so the method returns before the
		// fixed entry is appended.
		if(TextUtils.isEmpty(sbName.toString())||TextUtils.isEmpty(sbId.toString())||TextUtils.isEmpty(sbPrice.toString())){
			return ;
		}
		sbName.append("工时费");
		sbId.append("42");
		sbPrice.append("7");
		sbGoodsId.append("0");
		sbGoodsName.append("0");
		mServiceName = sbName.toString();
		mServiceId = sbId.toString();
		mPriceString = sbPrice.toString();
		mGoodsId = sbGoodsId.toString();
		mGoodsName = sbGoodsName.toString();
	}

	private void onClickActionBarClose() {
		if (mBtnClose != null) {
			mBtnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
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
					// The checkbox is toggled by hand on the row view, and the model flag is set
					// too, so the adapter and getServiceNameAndId see the same state.
					CheckBox box = (CheckBox) view.findViewById(R.id.cb_healthcar_item_item);
					if (box.isChecked()) {
						box.setChecked(false);
						adapter.getmList().get(position).setIsCheck(false);
						try {
							// If the discount does not parse, the row is still toggled but the
							// total stays unchanged.
							mPrice -= Integer.parseInt(adapter.getmList().get(position).getDiscount());
						} catch (Exception e) {
							e.printStackTrace();
						}

						setDownMessage(mPrice + "");
					} else {
						box.setChecked(true);
						adapter.getmList().get(position).setIsCheck(true);
						try {
							mPrice += Integer.parseInt(adapter.getmList().get(position).getDiscount());
						} catch (Exception e) {
							e.printStackTrace();
						}

						setDownMessage(mPrice + "");
					}
				}
			});
		}
	}

	private void getNetProject() {
		mWaitAnimation.startAnimation();
		// The request is kept in a field so destroyNet can cancel it.
		request = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						// An empty body is ignored here, so neither list building nor any error
						// dialog follows.
						if (!TextUtils.isEmpty(json)) {
							LocationProjectJson(json);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
						mWaitAnimation.stopAnimation();
						Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject jo = new JSONObject();
				try {
					String myCarJosn = CacheTools.getMyCarInfo(mContext);
					JSONArray array = new JSONArray(myCarJosn);

					MyCarInfoBean model = mGson.fromJson(array.getJSONObject(0)
							.toString(), MyCarInfoBean.class);

					// netHead adds the common header fields to jo before the request-specific
					// fields.
					netHead(jo,mContext);
					jo.put("shopId", mShopId);
					jo.put("brandId", model.getBrandId());
					jo.put("modelId", model.getModelId());
					jo.put("transmission", model.getTransmission());
					jo.put("km", mKm);

					// The server method name travels in plain text in "m", while the parameter
					// object is DES3-encrypted and Base64-encoded into "p".
					map.put("m", "Maintain.getMaintainProjectList");
					map.put("p",
							new String(Base64.encode(DES3Utils
									.encryptMode(jo.toString().getBytes()))));
				} catch (JSONException e) {
					// On a JSONException the map is returned with whatever entries were put before
					// the failure.
					e.printStackTrace();
				}
				return map;
			}

		};
		mQueue.add(request);
	}

	/**
	 * Adds the discount of each row that arrives already checked to the total that setItem seeded
	 * with the work price; a row whose discount does not parse is skipped.
	 */
	private void defaultItemChoose(ArrayList<HealthTableItem> locals) {
		for (int i = 0; i < locals.size(); i++) {
			try {
				if(locals.get(i).isCheck()){
					mPrice += Integer.parseInt(locals.get(i).getDiscount());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setDownMessage(mPrice + "");
	}

	private void LocationProjectJson(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			// A non-zero resCode is the success path here; zero means the response carries an
			// error object instead of data.
			int resCode = jo.getInt("resCode");
			if (resCode != 0) {
				JSONObject data = jo.getJSONObject("data");
				mWaitAnimation.stopAnimation();
				Log.i("jsonADF", data.toString());
				setItem(data.toString());
			} else {
				JSONObject error = jo.getJSONObject("error");
				String errorMsg = error.getString("errMsg");
				String errorCode = error.getString("errCode");
				// After failureLogin handles the error code, the dialog finishes the activity when
				// it is confirmed.
				failureLogin(mContext, errorCode, errorMsg);
				new AlertDialog.Builder(mContext).setTitle("错误")
						.setMessage(errorMsg)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mContext.finish();
							}
						}).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mWaitAnimation.stopAnimation();
		}
	}

	/**
	 * The data fields are parallel comma-separated strings indexed by project, and within a
	 * project '#' separates alternative goods; for example, projectId "1,2" with goodsBrandId
	 * "10#11,12" gives project 1 two alternatives and project 2 one.
	 */
	private void setItem(String json) {
		HealthItemData data = new Gson().fromJson(json.toString(),
				HealthItemData.class);
		String[] arryaProjectId = data.getProjectId().split(",");
		String[] arryaProjectName = data.getProjectName().split(",");
		String[] arryaGoodsBrandId = data.getGoodsBrandId().split(",");
		String[] arryaGoodsBrandName = data.getGoodsBrandName().split(",");
		String[] arrayGoodsId = data.getGoodsId().split(",");
		String[] arrayGoodsName = data.getGoodsName().split(",");
		String[] arrayGoodsNum = data.getGoodsNum().split(",");
		String[] arrayPrice = data.getPrice().split(",");
		String[] arrayDiscount = data.getDiscount().split(",");
		String wp = data.getWorkPrice();
		// The work price is also stored on the application object, and it must parse as an integer
		// because it seeds mPrice.
		MyApplication.getInstance().setmWorkPrice(wp);
		setDownMessage(wp);
		mPrice = Integer.parseInt(wp);
		showGongShi(wp + "");
		ArrayList<HealthTableItem> locals = new ArrayList<HealthTableItem>();
		ArrayList<ArrayList<String>> items = new ArrayList<ArrayList<String>>();
		ArrayList<ArrayList<HealthTableItem>> spinnerItems = new ArrayList<ArrayList<HealthTableItem>>();
		Log.i("jsonFor1", arryaProjectId.length + "");
		for (int i = 0; i < arryaProjectId.length; i++) {
			ArrayList<HealthTableItem> spinnerData = new ArrayList<HealthTableItem>();
			ArrayList<String> itemData = new ArrayList<String>();
			// The number of alternatives for each project is taken from the brand-id list; the
			// other '#'-split fields are indexed by the same j, so they need at least that many
			// entries.
			int sizeT = arryaGoodsBrandId[i].split("#").length;
			Log.i("jsonFor2", sizeT + "");
			for (int j = 0; j < sizeT; j++) {
				HealthTableItem healthTableItem = new HealthTableItem();
				healthTableItem.setProjectId(arryaProjectId[i]);
				healthTableItem.setProjectName(arryaProjectName[i]);
				healthTableItem
						.setGoodsBrandId(arryaGoodsBrandId[i].split("#")[j]);
				healthTableItem.setGoodsBrandName(arryaGoodsBrandName[i]
						.split("#")[j]);
				healthTableItem.setGoodsId(arrayGoodsId[i].split("#")[j]);
				healthTableItem.setGoodsName(arrayGoodsName[i].split("#")[j]);
				// Goods count is taken per project, not per alternative, so every alternative
				// shares it.
				healthTableItem.setGoodsNum(arrayGoodsNum[i]);
				healthTableItem.setPrice(arrayPrice[i].split("#")[j]);
				healthTableItem.setDiscount(arrayDiscount[i].split("#")[j]);
				// Every alternative's label array holds the first alternative's brand and name,
				// not its own.
				healthTableItem.setItem(new String []{arryaGoodsBrandName[i].split("#")[0]+" "+arrayGoodsName[i].split("#")[0]});
				itemData.add(arryaGoodsBrandName[i].split("#")[j] + " "
						+ arrayGoodsName[i].split("#")[j]);
				Log.i("jsonSSSSS" + j, itemData.get(j).toString());

				spinnerData.add(healthTableItem);
			}

			spinnerItems.add(spinnerData);
			Log.i("jsonFor4", spinnerItems.size() + "");
			items.add(itemData);
			Log.i("jsonFor5", items.size() + "");
		}
		// The first alternative of each project becomes that project's visible row in locals.
		for (int i = 0; i < spinnerItems.size(); i++) {
			locals.add(spinnerItems.get(i).get(0));
			
			Log.i("jsonAAAAA",spinnerItems.get(i).get(0).getProjectName());
		}
		setListViewAdapter(spinnerItems, locals, items);
		// Runs after the adapter is built so the seeded total includes rows that start checked.
		defaultItemChoose(locals);
	}

	private void setListViewAdapter(
			ArrayList<ArrayList<HealthTableItem>> spinnerItems,
			ArrayList<HealthTableItem> locals, ArrayList<ArrayList<String>> items) {
		if (mListview != null) {
			adapter = new ShopHealthListAdapter(mContext, spinnerItems, locals,
					items);
			mListview.setAdapter(adapter);
			setLvHeight();
		}
	}

	/**
	 * Sizes the ListView to show every row at once: the sum of the measured row heights plus one
	 * divider between each pair, e.g. three 100px rows with a 2px divider give 304px.
	 */
	private void setLvHeight() {
		if (adapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < adapter.getCount(); i++) { // adapter.getCount()返回数据项的数目
				View listItem = adapter.getView(i, null, mListview);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = mListview.getLayoutParams();
			params.height = totalHeight
					+ (mListview.getDividerHeight() * (adapter.getCount() - 1));
			mListview.setLayoutParams(params);
		}
	}

	/**
	 * Updates only the total price text, and only when both price views are injected; n must be a
	 * decimal integer string, or parseInt throws.
	 */
	private void setDownMessage(String n) {
		if (mTvPrice != null && mTvSheng != null) {
			int newP = Integer.parseInt(n);
			mTvPrice.setText(newP + "");
		}
	}

	/**
	 * Looks the work-price layout up in the activity by id rather than using an injected view, so
	 * that layout must exist in the activity's content view.
	 */
	private void showGongShi(String s) {
		mContext.findViewById(R.id.layout_gongshi).setVisibility(View.VISIBLE);
		TextView tvPrice = (TextView) mContext
				.findViewById(R.id.tv_healthcar_item_workprice);
		tvPrice.setText(s);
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

	private void hideSheng() {
		mTvSheng.setVisibility(View.GONE);
		mTvShengText.setVisibility(View.GONE);
	}

	public void setmScrollView(ObservableScrollView mScrollView) {
		this.mScrollView = mScrollView;
	}

	public void setmActionBar(LinearLayout mActionBar) {
		this.mActionBar = mActionBar;
	}

	public void setmTvWorkPrice(TextView mTvWorkPrice) {
		this.mTvWorkPrice = mTvWorkPrice;
	}

	public void setmTvMatchePrice(TextView mTvMatchePrice) {
		this.mTvMatchePrice = mTvMatchePrice;
	}

	public void setmListview(ListView mListview) {
		this.mListview = mListview;
	}

	public void setmLayoutDown(LinearLayout mLayoutDown) {
		this.mLayoutDown = mLayoutDown;
	}

	public void setmTvShengText(TextView mTvShengText) {
		this.mTvShengText = mTvShengText;
	}
}
