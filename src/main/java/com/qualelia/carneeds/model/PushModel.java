/*
 * Sends one appointment push request to the user endpoint as soon as an instance is built. The
 * constructor stores the context, position id and type, then queues a POST on the shared Volley
 * queue. Volley later calls getParams to build the encrypted payload from those fields. The
 * response listener hands non-empty bodies to LocationJson, which only logs the outcome.
 */
package com.qualelia.carneeds.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushModel extends BaseModel {
	private RequestQueue mQueue;
	private Context mContext;
	private String mPositionId ;
	private String mType;

	private Gson mGson;

	public PushModel(Context context, String positionId, String type) {
		// init must run before netPush so that mQueue is set when the request is added.
		init();
		mContext = context;
		mPositionId = positionId;
		mType = type;
		netPush();
	}

	private void init() {
		mQueue = MVolley.getRequestQueue();
		mGson = new Gson();
	}

	private void netPush() {
		StringRequest request = new StringRequest(
				Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user",

				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						if (!TextUtils.isEmpty(s)) {
							LocationJson(s);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						volleyError.printStackTrace();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley calls this when it builds the body, so it reads the fields as they are at
				// that moment. The JSON (the netHead fields plus positionId and type) is
				// DES3-encrypted and Base64-encoded into p, and m names the server method.
				Map<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = new JSONObject();
				try {
					netHead(jsonObject, mContext);
					jsonObject.put("positionId", mPositionId);
					jsonObject.put("type", mType);

					map.put("m", "Push.pushAppointment");
					map.put("p", new String(Base64.encode(DES3Utils
							.encryptMode(jsonObject.toString().getBytes()))));
				} catch (JSONException e) {
					// On a JSONException the map is still returned, holding only the entries put
					// before the failure.
					e.printStackTrace();
				}

				return map;
			}
		};
		mQueue.add(request);
	}
	
	/**
	 * 解析json
	 */
	private void LocationJson(String json) {
		Log.i("json", json);

		try {
			JSONObject jb = new JSONObject(json);
			int resCode = jb.getInt("resCode");
			// A non-zero resCode counts as success and zero as failure; a missing data or error
			// object throws and ends in the catch below.
			if (0 != resCode) {
				jb.getJSONObject("data");
				Log.i("json", "推送成功");
			} else {
				JSONObject error = jb.getJSONObject("error");
				String loginErrorMessage = error.getString("errMsg");
				Log.i("loginErrorMessage", loginErrorMessage);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	} 
}
