/*
 * Loads a paged article list. main() starts the loading animation, posts an encrypted request for
 * page mIndex and attaches an adapter over mList, which every successful response appends to.
 * Reaching the bottom of the list raises mIndex and fetches the next page, and a row click opens
 * FoundActivity with that article's title and url. Network or parse failures show the error view,
 * whose click hides it and repeats the request. setmListView must be called before main(), because
 * the adapter is set on mListView without a null check.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qualelia.carneeds.activity.FoundActivity;
import com.qualelia.carneeds.adapter.MessageListAdapter;
import com.qualelia.carneeds.model.javabean.MessageListBean;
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

public class TabFoundActivityModel extends BaseModel{

	private Activity mContext;
	
	private RequestQueue mQueue;
	private ActivityLoadingModel mWaitAnimation;
	private Gson mGson;
	/**
	 * 错误界面
	 * */
	private ErrorModel mError;
	
	/*
	 * 列表容器
	 * */
	private ListViewFooterLoading mListView;
	private MessageListAdapter adapter;
	/**列表分页页码**/
	private int mIndex = 1;
	/**
	 * Collects the articles from every page loaded so far; the adapter receives this same list,
	 * and row clicks index into it.
	 */
	private ArrayList<MessageListBean> mList = new ArrayList<MessageListBean>();
	
	public TabFoundActivityModel(Activity context) {
		this.mContext = context;
	}
	
	public void main(){
		init();
	}
	
	private void init(){
		mWaitAnimation = new ActivityLoadingModel(mContext);
		mWaitAnimation.init();
		mError = new ErrorModel(mContext);
		mGson = new Gson();
		mQueue = MVolley.getRequestQueue();
		// The animation is started only here; later page loads do not restart it, but each
		// response path stops it.
		mWaitAnimation.startAnimation();
		netGetMessage();
		
		// The adapter is attached to the still-empty list at once, and the response callback fills
		// the list later.
		setListAdapter(mList);
		setListener();
	}
	
	private void setListener(){
		listViewListener();
		mError.setErrorOnClickListener(new ErrorModel.ErrorOnClickListener() {
			
			@Override
			public void errorOnClickListener() {
				mError.hideError();
				// A retry reuses the current mIndex, so the failed page is requested again rather
				// than the next one.
				netGetMessage();
			}
		});
	}

	/**
	 * 列表滑动到底部触发时间listener
	 * */
	private void listViewListener(){
		if(null != mListView){
			mListView.setmOnLoadingListener(new ListViewFooterLoading.OnLoadingListener() {
				
				@Override
				public void onLoading() {
					// The page number is raised before the request and is not lowered if the
					// request fails.
					mIndex ++;
					netGetMessage();
				}
			});
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent intent = new Intent(mContext,FoundActivity.class);
					intent.putExtra("title", mList.get(position).getTitle());
					intent.putExtra("url", mList.get(position).getUrl());
					mContext.startActivity(intent);
					
				}
			});
		}
	}
	
	/**
	 * 获取文章列表
	 * */
	private void netGetMessage(){
		StringRequest request = new StringRequest(
				Request.Method.POST, 
				"http://203.0.113.10:80/csm/index.php/user", 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("json", response);
						if(!TextUtils.isEmpty(response)){
							LocationJson(response);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
						mWaitAnimation.stopAnimation();
						mError.showError();
					}
				}){
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject job = new JSONObject();
				try {
					netHead(job, mContext);
					// mIndex is read when Volley builds the body, so the page sent is its value at
					// send time.
					job.put("page", mIndex + "");
					params.put("m", "Tips.getArticleList");
					params.put("p", new String(Base64.encode(DES3Utils.encryptMode(job.toString().getBytes()))));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		mQueue.add(request);
	}
	
	private void LocationJson(String response){
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			int resCode = jsonObject.getInt("resCode");
			if(resCode != 0){  //请求成功
				JSONObject data = jsonObject.getJSONObject("data");
				JSONArray 		list = data.getJSONArray("articleList");
				MessageListBean bean = null;
				int count = list.length();
				for(int i = 0; i < count; i++){
					bean = mGson.fromJson(list.getJSONObject(i).toString(), MessageListBean.class);
					// Articles are appended, so page 2's items follow page 1's in mList.
					mList.add(bean);
				}
				if(null != adapter){
					adapter.updataList(mList);
				}
				
				mListView.setLoadFinish();
				mWaitAnimation.stopAnimation();
			}else {
				JSONObject error = jsonObject.getJSONObject("error");
				String errMsg = error.getString("errMsg");
				String errCode = error.getString("errCode");
				// A non-success result does not show the error view; only network and parse
				// failures do.
				failureLogin(mContext, errCode, errMsg);
				mWaitAnimation.stopAnimation();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mWaitAnimation.stopAnimation();
			mError.showError();
		}
		
	}
	
	/**
	 * 设置中转站适配器
	 * */
	private void setListAdapter(ArrayList<MessageListBean> list){
		adapter = new MessageListAdapter(mContext, list);
		mListView.setAdapter(adapter);
	}

	public void setmListView(ListViewFooterLoading refreshListView) {
		this.mListView = refreshListView;
	}

	
}
