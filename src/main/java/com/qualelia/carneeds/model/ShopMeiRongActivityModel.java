/*
 * Drives a shop's beauty-service page. The hosting activity injects its views through the setters,
 * then main() adds the header fragment, posts an encrypted service-list request and wires the
 * click and scroll listeners. When the response arrives, the list is filled and stretched to its
 * full height, and its first row is selected. That selection fills the bottom price and savings
 * texts and the chosen service id and name, which the reserve button passes to ReserveActivity.
 * The setters must run before main(), because each listener setup is skipped while its view is
 * still null.
 */
package com.qualelia.carneeds.model;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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

public class ShopMeiRongActivityModel extends BaseModel{
	private FragmentActivity mContext;
	
	private ActivityLoadingModel mWaitAnimation;
	private RequestQueue mQueue;
	private Gson mGson;
	
	private ListView mListview;
	private ShopCleanListAdapter adapter;
		
	/**当前点击的那一项*/
	private int positionCheck = 0;
	
	private Button mBtnClose;
	private Button mBtnReserve;
	
	private TextView mTvPrice;
	private TextView mTvSheng;
	
	/**商户唯一标示id**/
	private String mShopId;
	/**电话号码**/
	private String mPhoneNum;
	/**服务项id**/
	private String mServiceId;
	/**商家名称**/
	private String mShopName = "美容预约";
	/**服务项名称**/
	private String mServiceName;
	/**经度**/
	private String mLongitude;
	/**纬度**/
	private String mLatitude;
	
	/**价格、省、关闭、预约*/
	private LinearLayout mLayoutDown;
	
	/**
	 * Only the service-list request is kept, so destroyNet() has something to cancel.
	 */
	private StringRequest request;
	
	private ObservableScrollView mScrollView;
	
	private LinearLayout mActionBar;
	
	public ShopMeiRongActivityModel(FragmentActivity context) {
		mContext = context;
	}
	
	public void main(){
		init();
	}
	
	private void init(){
		mWaitAnimation = new ActivityLoadingModel(mContext);
		mWaitAnimation.init();
		mQueue = MVolley.getRequestQueue();
		mGson = new Gson();
		
		mShopId = mContext.getIntent().getStringExtra("shopId");
		
		// The header fragment gets the same shop id and needs a fragment_container view in the
		// activity layout.
		addFragment();
		
		netGetServiceList(mShopId);
		setListener();
	}

	private void setListener(){
		setListViewListener();
		onClickActionBarClose();
		onClickReserve();
		scrollViewListener();
	}

	/**添加广告轮播fragment*/
	private void addFragment(){
		FragmentManager fragmentManager = mContext.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		ShopHeadFragment fragment = ShopHeadFragment.newInstance(mShopId);
		fragmentTransaction.add(R.id.fragment_container, fragment);
		fragmentTransaction.commit();
	}
	
	private void scrollViewListener(){
		if(null != mScrollView){
			mScrollView.setScrollListener(new ObservableScrollView.ScrollListener() {
				
				@Override
				public void scrollOritention(int oritention) {
					// Direction values come from ObservableScrollView: 16 makes the action bar
					// transparent, 1 makes it half transparent, and any other value leaves it as
					// it is.
					if(oritention == 16){
						setActionBarBackground(0);
					}else if(oritention == 1){
						setActionBarBackground(1);
					}
				}
			});
		}
	}
	
	private void setActionBarBackground(int ud){
		if(null != mActionBar){
			if(0 == ud)
				mActionBar.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
			else if(1 == ud)
				mActionBar.setBackgroundColor(mContext.getResources().getColor(R.color.transparent_half));
		}
	}
	
	/**
	 * Cancelling stops Volley from delivering the service-list response, so call this when the
	 * page is torn down.
	 */
	public void destroyNet(){
		if(null != request){
			request.cancel();
		}
	}
	
	/**预约*/
	private void onClickReserve(){
		if(null != mBtnReserve){
			mBtnReserve.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Without a login the user goes to LoginActivity, and the chosen service stays
					// only in the fields.
					if(CacheTools.getLoginState(mContext)){
						// mServiceId stays empty until a row is selected, by default after loading
						// or by a click, so this dialog appears while the list is unloaded or
						// empty.
						if(TextUtils.isEmpty(mShopId) || TextUtils.isEmpty(mServiceId)){
							new AlertDialog.Builder(
									mContext)
									.setTitle("提示")
									.setMessage("请选择服务项")
									.setPositiveButton("确定", null).show();
						}else{
							Intent intent = new Intent(mContext, ReserveActivity.class);
							intent.putExtra("shopId", mShopId);
							intent.putExtra("serviceId", mServiceId);
							intent.putExtra("serviceName", mServiceName);
							intent.putExtra("shopName", mShopName);
							// The price is read back from the bottom bar, which setDownMessage
							// wrote as a whole number.
							intent.putExtra("price", mTvPrice.getText().toString().trim());
							// Type "4" matches the type sent with the service-list request; goods
							// id and name are fixed to "0" on this page.
							intent.putExtra("type", "4");
							intent.putExtra("goodsId", "0");
							intent.putExtra("goodsName", "0");
							mContext.startActivity(intent);
						}
					}else{
						mContext.startActivity(new Intent(mContext, LoginActivity.class));
					}
				}
			});
		}
	}
	
	private void onClickActionBarClose(){
		if(null != mBtnClose){
			mBtnClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.finish();
				}
			});
		}
	}
	
	/**
	 * 监听listview每一项的点击
	 * */
	private void setListViewListener(){
		if(null != mListview){
			mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Clicking a different row moves the checked mark: the old row is unchecked,
					// the new one is checked and the list is redrawn.
					if(positionCheck != position){
						if(null == adapter){
							return;
						}
						
						adapter.getmList().get(positionCheck).setIsCheck(false);
						adapter.getmList().get(position).setIsCheck(true);
						adapter.notifyDataSetChanged();
						positionCheck = position;
					}else{
						adapter.getmList().get(position).setIsCheck(true);
						adapter.notifyDataSetChanged();
					}
					// Values come from the clicked row's views, not from the data list, and the
					// service id is the String tag on the row's check box.
					TextView tvNewPrice = (TextView) view.findViewById(R.id.tv_cleancar_shop_item_newprice);
					TextView tvOldPrice = (TextView) view.findViewById(R.id.tv_cleancar_shop_item_oldprice);
					TextView tvName = (TextView) view.findViewById(R.id.tv_cleancar_shop_item_name);
					CheckBox cbCheck = (CheckBox) view.findViewById(R.id.cb_cleancar_shop_item);
					setDownMessage(tvNewPrice.getText().toString().trim(), tvOldPrice.getText().toString().trim());
					mServiceId =  (String) cbCheck.getTag();
					mServiceName = tvName.getText().toString().trim();
				}
			});
		}
	}
	
	/**
	 * 设置listview默认选中项
	 * */
	private void listDefaultSelect(){
		if(null != adapter){
			// An empty list leaves mServiceId unset, so reserving shows the select-service dialog.
			if(adapter.getCount() > 0){
				adapter.getmList().get(0).setIsCheck(true);
				adapter.notifyDataSetChanged();
				// A fresh view is built for row 0 only to read its texts and tag, the same way a
				// click reads them.
				View view = adapter.getView(0, null, mListview);
				TextView tvNewPrice = (TextView) view.findViewById(R.id.tv_cleancar_shop_item_newprice);
				TextView tvOldPrice = (TextView) view.findViewById(R.id.tv_cleancar_shop_item_oldprice);
				TextView tvName = (TextView) view.findViewById(R.id.tv_cleancar_shop_item_name);
				CheckBox cbCheck = (CheckBox) view.findViewById(R.id.cb_cleancar_shop_item);
				setDownMessage(tvNewPrice.getText().toString().trim(), tvOldPrice.getText().toString().trim());
				mServiceId =  (String) cbCheck.getTag();
				mServiceName = tvName.getText().toString().trim();
			}
		}
	}
	
	/**
	 * 获取服务项
	 * */
	private void netGetServiceList(final String id){
		mWaitAnimation.startAnimation();
		
		// Volley calls getParams when it builds the POST body, so the captured shop id is read at
		// send time.
		request = new StringRequest(
				Request.Method.POST,
				"http://203.0.113.10:80/csm/index.php/user",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if(!TextUtils.isEmpty(response)){
							LocationServiceJson(response);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
						mWaitAnimation.stopAnimation();
						Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
					}
				}){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject job = new JSONObject();
				try {
					netHead(job, mContext);
					job.put("shopId", id);
					job.put("type", "4");
					params.put("m", "Shop.getShopServiceList");
					// The netHead fields plus shopId and type are encrypted with DES3Utils, Base64
					// encoded and sent as "p", with the server method name in "m". If a
					// JSONException is thrown, the map is returned without "p".
					params.put("p", new String(Base64.encode(DES3Utils.encryptMode(job.toString().getBytes()))));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		mQueue.add(request);
	}
	
	private void LocationServiceJson(String response){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			int resCode = jsonObject.getInt("resCode");
			// On success, the data object is mapped by Gson to ShopServiceListData. Any other code
			// passes the error's code and message to failureLogin. Every branch, including the
			// JSONException path, stops the loading animation.
			if(resCode != 0){  //请求成功
				JSONObject data = jsonObject.getJSONObject("data");
				ShopServiceListData serviceData = mGson.fromJson(data.toString(), ShopServiceListData.class);
				ArrayList<ShopserviceList> list = serviceData.getServiceList();
				setListViewAdapter(list);
				mWaitAnimation.stopAnimation();
			}else {
				JSONObject error = jsonObject.getJSONObject("error");
				String errMsg = error.getString("errMsg");
				String errCode = error.getString("errCode");
				failureLogin(mContext, errCode, errMsg);
				mWaitAnimation.stopAnimation();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mWaitAnimation.stopAnimation();
		}
		
	}
	
	/**
	 * 设置listview适配器
	 * */
	private void setListViewAdapter(ArrayList<ShopserviceList> list){
		if(null != mListview){
			adapter = new ShopCleanListAdapter(mContext, list);
			mListview.setAdapter(adapter);
			
			// The height is fixed right after the adapter is set, and setLvHeight then applies the
			// default selection.
			setLvHeight();
		}
	}
	
	/**
	 * 重新计算listview的高度
	 * */
	private void setLvHeight(){
		
        // Sums the natural height of every row plus the dividers between them, so the list is
        // sized to show all rows at once. Example: 3 rows of 120 px with a 2 px divider give 120*3
        // + 2*2 = 364.
        ListAdapter listAdapter = mListview.getAdapter();   
        if (listAdapter == null) {
            return;   
        }             
        int totalHeight = 0;   
        for (int i = 0; i < listAdapter.getCount(); i++) {   
            View listItem = listAdapter.getView(i, null, mListview);   
            // measure(0, 0) passes unspecified size specs, so each row reports the height it
            // wants.
            listItem.measure(0, 0);   
            totalHeight += listItem.getMeasuredHeight();  
        }             
        ViewGroup.LayoutParams params = mListview.getLayoutParams();   
        params.height = totalHeight + (mListview.getDividerHeight() * (listAdapter.getCount() - 1));   
        
        mListview.setLayoutParams(params);
        // The default selection runs only here, after the adapter and height are set.
        listDefaultSelect();
	}
	
	/**
	 * 设置底部价格和省
	 *@param newPrice 现价
	 *@param oldPrice 原价
	 * */
	private void setDownMessage(String newPrice,String oldPrice){
		if(null != mTvPrice && null != mTvSheng){
			// Both texts must hold whole numbers for parseInt. For example, a new price of "80"
			// and an old price of "100" show "80" and "20元".
			int iPrice =  Integer.parseInt(newPrice);
			int iSheng = Integer.parseInt(oldPrice) - iPrice;
			mTvPrice.setText(iPrice + "");
			mTvSheng.setText(iSheng + "元");
		}
	}
	
	public void setmLayoutDown(LinearLayout llLayoutDown) {
		this.mLayoutDown = llLayoutDown;
	}
	
	public void setmListview(ListView lvListview) {
		this.mListview = lvListview;
	}
	
	public void setmBtnClose(Button btCloseBtn) {
		this.mBtnClose = btCloseBtn;
	}
	
	public void setmBtnReserve(Button btReserveBtn) {
		this.mBtnReserve = btReserveBtn;
	}

	public void setmTvPrice(TextView tvPrice) {
		this.mTvPrice = tvPrice;
	}
	
	public void setmTvSheng(TextView tvSheng) {
		this.mTvSheng = tvSheng;
	}

	public void setmScrollView(ObservableScrollView mScrollView) {
		this.mScrollView = mScrollView;
	}

	public void setmActionBar(LinearLayout mActionBar) {
		this.mActionBar = mActionBar;
	}
	
	
}
