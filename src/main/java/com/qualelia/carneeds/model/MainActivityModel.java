/*
 * Runs the launch screen: main() starts a weather request and fades the given view in, and when
 * the fade ends it opens GuideActivity on a first entry or HomeActivity otherwise, then finishes
 * this activity. The weather request posts the cached city inside an encrypted, Base64-encoded
 * JSON payload through the shared Volley queue. A non-zero resCode caches the returned data
 * object, while any other code is passed to failureLogin. The two tasks run independently, so
 * navigation does not wait for the weather reply.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qualelia.carneeds.activity.GuideActivity;
import com.qualelia.carneeds.activity.HomeActivity;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityModel extends BaseModel {

    private Activity mActivity;
    /**
     * Chooses the destination when the fade ends: true opens the guide, false opens home.
     */
    private boolean misFirstEnter;
    private RequestQueue mQueue;

    public MainActivityModel(Activity activity, boolean isFirst) {
        this.mActivity = activity;
        this.misFirstEnter = isFirst;
    }

    /**
     * The queue is fetched first because netGetWeather adds its request to it immediately.
     */
    public void main(View view, long time) {
        mQueue = MVolley.getRequestQueue();
        // 获取天气
        netGetWeather();
        // 控制进入动画
        setAnimationDeep(view, time);
    }

    private void setAnimationDeep(final View view, long time) {
        // Alpha runs from 0.1 to 1.0, so the view starts almost invisible; time is the fade length
        // in milliseconds, for example 2000 gives a two-second fade before navigation.
        Animation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(time);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                if (!misFirstEnter) {
                    mActivity.startActivity(new Intent(mActivity,
                            HomeActivity.class));
                } else {
                    mActivity.startActivity(new Intent(mActivity,
                            GuideActivity.class));
                }
                // Finishing removes the launch screen from the back stack whichever destination
                // was opened.
                mActivity.finish();
            }
        });
        view.setAnimation(animation);
    }

    /**
     * 获取天气
     */
    private void netGetWeather() {
        // A failed request is only printed, so the app continues without new weather data.
        StringRequest getWeatherRequest = new StringRequest(Request.Method.POST,
                "http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {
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
                // 请求参数
                Map<String, String> params = new HashMap<String, String>();
                // json
                JSONObject json = new JSONObject();
                try {

                    netHead(json, mActivity);
                    // The city stored in CacheTools is the only call-specific field; netHead
                    // receives the JSON object first.
                    json.put("city", CacheTools.getCityLocation(mActivity));
                    params.put("m", "Weather.getWeatherInfo");
                    String str = json.toString();
                    byte[] enStr = DES3Utils.encryptMode(str.getBytes());
                    params.put("p", new String(Base64.encode(enStr)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        };

        mQueue.add(getWeatherRequest);
    }

    /**
     * 解析json--获取天气
     */
    private void LocationJson(String s) {
        // Logs the raw reply under the tag json.
        Log.i("json", s);
        try {
            JSONObject jsonObject = new JSONObject(s);
            int flag = jsonObject.getInt("resCode");
            // Any non-zero resCode counts as success and overwrites the cached weather with the
            // data object as a JSON string.
            if (flag != 0) {
                JSONObject dataJson = jsonObject.getJSONObject("data");
                // 保存天气
                CacheTools.setWeather(mActivity, dataJson.toString());

            } else {
                JSONObject resJson = jsonObject.getJSONObject("error");
                String errMsg = resJson.getString("errMsg");
                String errCode = resJson.getString("errCode");
                // The error code and message go to failureLogin with no dialog, unlike the login
                // screen.
                failureLogin(mActivity, errCode, errMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
