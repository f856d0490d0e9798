/*
 * Reports a device token to the server as soon as the object is constructed: the constructor runs
 * init, which posts an encrypted "User.setClientInfo" request carrying the token and the app
 * channel string. A nonzero resCode is only logged as success. A zero resCode passes the server's
 * errCode and errMsg to failureLogin, and network errors are only printed.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：将DeviceToken发送到服务器
 * 
 * 
 */
public class SendDeviceToken extends BaseModel {

	/** 当前上下文环境 */
	private Activity mContext;
	/** DeviceToken */
	private String mDeviceToke;
	/** 网络请求队列 */
	private RequestQueue mQueue;
	/** JSON 解析器 */
	private Gson mGson;

	public SendDeviceToken(Activity mContext, String deviceToke) {
		super();
		this.mContext = mContext;
		this.mDeviceToke = deviceToke;
		// Constructing the object sends the request, so no further call is needed, and each new
		// instance sends again.
		init();
	}

	/**
	 * 功能：初始化
	 */
	private void init() {
		// 初始化网络请求队列
		this.mQueue = MVolley.getRequestQueue();
		// 初始化JSON解析器
		this.mGson = new Gson();
		// 发送网络请求
		netSendToke();
	}

	/**
	 * 功能：发送DeviceToke
	 */
	private void netSendToke() {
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
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject json = new JSONObject();
				try {

					// 网络请求头的拼接
					netHead(json, mContext);

					// 向json添加参数
					json.put("appDeviceToken", mDeviceToke);
					// The channel value is read from the string resource R.string.Channel.
					json.put("appChannel", mContext.getResources().getString(
							R.string.Channel));

					// 返回给请求的map集合
					map.put("m", "User.setClientInfo");
					// The request uses the same envelope as the other requests: the JSON, after
					// netHead has run, is DES3-encrypted, Base64-encoded and sent as "p", with the
					// method name in "m".
					map.put("p", new String(Base64.encode(DES3Utils
							.encryptMode(json.toString().getBytes()))));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return map;
			}
		};
		// 将请求添加到当前请求队列里
		mQueue.add(rq);
	}

	/**
	 * 功能：解析发送DeviceToken的返回json
	 * 
	 * @param json
	 */
	private void LocationJson(String json) {
		Log.i("json", json);
		try {
			JSONObject data = new JSONObject(json);
			int resCode = data.getInt("resCode");
			// A nonzero resCode counts as success and is only logged; nothing else happens on
			// success.
			if (resCode != 0) {
				Log.i("json", "successToke");
			} else {
				data = data.getJSONObject("error");
				String msg = data.getString("errMsg");
				String errCode = data.getString("errCode");
				failureLogin(mContext, errCode, msg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
