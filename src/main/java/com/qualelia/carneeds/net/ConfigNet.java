/*
 * Sends an encrypted configuration request as soon as an instance is built, and on reply stores
 * the server's list of open cities in the cache. The constructor keeps the context and the queue,
 * then netConfig queues a Volley POST whose body is built later in getParams. The success listener
 * passes non-empty text to LocationJson, which parses it and writes the cities through CacheTools.
 * Errors only print a stack trace, so no result or failure reaches the caller.
 */
package com.qualelia.carneeds.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qualelia.carneeds.model.BaseModel;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the server configuration and caches the list of open cities.
 */
public class ConfigNet extends BaseModel {

    private final RequestQueue mQueue;
    private Context mContext;

    public ConfigNet(Context mContext) {
        this.mContext = mContext;
        // The queue must be set before init runs, because netConfig adds the request to it at
        // once.
        mQueue = MVolley.getRequestQueue();
        init();
    }

    private void init() {

        netConfig();
    }

    private void netConfig() {
        Response.Listener<String> succListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String result) {
                // An empty or null body is dropped, so the cache keeps whatever it held before.
                if (!TextUtils.isEmpty(result)) {
                    LocationJson(result);
                }
            }
        };

        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        };

        StringRequest sr = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user", succListener, errListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                JSONObject jsonObject = new JSONObject();
                try {
                    netHead(jsonObject, mContext);
                    params.put("m", "Update.config");
                    params.put("p", new String(Base64.encode(DES3Utils.encryptMode(jsonObject.toString().getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return params;
            }

        };
        mQueue.add(sr);
    }

    private void LocationJson(String response) {
        Log.i("json", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            int resCode = jsonObject.getInt("resCode");
            // A nonzero resCode counts as success. Zero reads the error fields but does nothing
            // with them.
            if (resCode != 0) {
                JSONObject dataObj = jsonObject.getJSONObject("data");
                JSONObject openCityObj = dataObj.getJSONObject("openCity");
                String version = openCityObj.getString("version");

                // Cache the open cities as a comma-separated list
                JSONArray citys = openCityObj.getJSONArray("cities");
                StringBuilder sb = new StringBuilder();
                // A comma follows each city, so ["A","B"] is cached as "A,B," with a trailing
                // separator.
                for (int i = 0; i < citys.length(); i++) {
                    sb.append(citys.getString(i)+",");
                }
                CacheTools.setCachedCity(mContext, sb.toString());

            } else {
                JSONObject errorObj = jsonObject.getJSONObject("error");
                String errMsg = errorObj.getString("errMsg");
                String errCode = errorObj.getString("errCode");
            }
        } catch (JSONException e) {
            // A missing key or malformed JSON that fails before the cache write means the write
            // never happens.
            e.printStackTrace();
        }
    }

}
