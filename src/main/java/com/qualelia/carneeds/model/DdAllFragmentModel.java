/*
 * Loads the user's reservation list page by page into a footer-loading list view. main runs init,
 * which starts a waiting animation, queues a POST for page mIndex and attaches an adapter over the
 * shared mList. Each footer loading event increments mIndex and queues the next page. LocationJson
 * appends each page's entries to mList, refreshes the adapter and ends both loading indicators, or
 * passes the error fields to failureLogin. setmListView and setmImageTishi must be called before
 * main.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.adapter.DdAllListAdapter;
import com.qualelia.carneeds.model.javabean.MyReserve;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;
import com.qualelia.carneeds.widget.listview.ListViewFooterLoading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约全部的Model
 */
public class DdAllFragmentModel extends BaseModel {
	private Activity mContext;
	private ListViewFooterLoading mListView;
	private DdAllListAdapter adapter;
	private RequestQueue mQueue;
	/**
	 * Page number sent with each request; it starts at 1 and only grows, so page 1 is asked first.
	 */
	private int mIndex = 1;
	private Gson mGson;
	private ImageView mImageTishi;
	//装载数据的集合
	private ArrayList<MyReserve> mList = new ArrayList<MyReserve>();
	private ActivityLoadingModel mWaitAnimation;
	
	public DdAllFragmentModel(Activity context){
		mContext = context;
	}
	
	public void main(View view){
		init(view);
	}
	
	private void init(View view) {
		// Dereferences mImageTishi, and setAdapter below uses mListView, so both setters must have
		// run first.
		mImageTishi.setBackgroundResource(R.mipmap.tips_noorder);
		mWaitAnimation = new ActivityLoadingModel(mContext);
		mWaitAnimation.init(view);
		mQueue = MVolley.getRequestQueue();
		mGson = new Gson();
		// netGetCollectMessage only queues the request with Volley, so its response is handled
		// after init returns.
		mWaitAnimation.startAnimation();
		// 获取预约列表信息
		netGetCollectMessage();
		//设置适配器
		setAdapter(mList);
		setListener();
	}
	
	private void setListener() {
		listviewListner();
	}

	private void listviewListner() {
		if (mListView != null) {
			mListView.setmOnLoadingListener(new ListViewFooterLoading.OnLoadingListener() {
				@Override
				public void onLoading() {
					// Incremented before queuing, so the first footer loading asks for page 2.
					mIndex++;
					//获取预约列表信息
					netGetCollectMessage();
				}
			});
		}
	}

	/**
	 * 获取预约列表的接口
	 */
	private void netGetCollectMessage() {
		StringRequest request = new StringRequest(Request.Method.POST,
				"http://203.0.113.10:80/csm/index.php/user",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!TextUtils.isEmpty(response)) {
							Log.i("json", response);
							// 对获取的json数据进行解析
							LocationJson(response);
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						mWaitAnimation.stopAnimation();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject jo = new JSONObject();
				try {
					netHead(jo, mContext);
					jo.put("page", mIndex + "");
					map.put("m", "User.getAppointmentList");
					map.put("p", new String(Base64.encode(DES3Utils
							.encryptMode(jo.toString().getBytes()))));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return map;
			}
		};
		mQueue.add(request);
	}

	/**
	 * 对获取的json数据进行解析
	 * @param json
	 */
	private void LocationJson(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			int resCode = jsonObject.getInt("resCode");
			// A non-zero resCode takes the data branch and zero takes the error branch.
			if (resCode != 0) {
				JSONObject data = jsonObject.getJSONObject("data");
				//预约列表
				JSONArray appointmentList = data.getJSONArray("appointmentList");
				int len = appointmentList.length();
				// Entries are appended to earlier pages: two pages of 10 leave 20 items in mList,
				// and the adapter is handed the whole list.
				for (int i = 0; i < len; i++) {
					JSONObject object = appointmentList.getJSONObject(i);
					MyReserve myReserve = mGson.fromJson(object.toString(), MyReserve.class);
					//把对象加入集合中
					mList.add(myReserve);
				}
				//更新数据的时候
				if (adapter != null) {
					adapter.updataList(mList);
				}
				//当集合长度为0的时候
				if (mList.size() == 0) {
					//显示控件
					mImageTishi.setVisibility(View.VISIBLE);
				}
				//取消等待框
				mWaitAnimation.stopAnimation();
				//关闭加载框
				mListView.setLoadFinish();
				if (mList.size() == 0) {
					//提示语
					tishi(true);
				}
			}else {
				JSONObject error = jsonObject.getJSONObject("error");
				//提示信息
				String errMsg = error.getString("errMsg");
				//错误码
				String errCode = error.getString("errCode");
				//显示错误提示及错误码提示，以及跳转界面
				failureLogin(mContext, errCode, errMsg);
				//取消等待框
				mWaitAnimation.stopAnimation();
			}
		} catch (JSONException e) {
			// A malformed body or missing field only prints the stack trace.
			e.printStackTrace();
		}
	}
	
	private void tishi(boolean isShow) {
		
	}
	
	/**
	 * 设置适配器
	 * @param list
	 */
	private void setAdapter(ArrayList<MyReserve> list) {
		// The adapter wraps mList itself, the same list LocationJson appends to.
		adapter = new DdAllListAdapter(mContext,list);
		mListView.setAdapter(adapter);
	}

	public void setmListView(ListViewFooterLoading mListView) {
		this.mListView = mListView;
	}

	public void setmImageTishi(ImageView mImageTishi) {
		this.mImageTishi = mImageTishi;
	}

}
