/*
 * Shared helpers for models. They react to server error codes, broadcast point and badge events by
 * action string, and fill common request header fields into either an org.json or a Gson JSON
 * object. Both header builders read the cached user info, so user fields appear only after a login
 * has cached it.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qualelia.carneeds.activity.LoginActivity;
import com.qualelia.carneeds.model.javabean.UserData;
import com.qualelia.carneeds.util.AppTools;
import com.qualelia.carneeds.util.CacheTools;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel {
    /**
     * 登录失败：
     */
    public void failureLogin(Activity context, String exCode, String errorMessage){
        // Only "E00012" is treated as failed authentication: it opens login, finishes the current
        // activity and clears the cached login flag. Every other code just logs and shows the
        // server message.
        if ("E00012".equals(exCode)){
            context.startActivity(new Intent(context, LoginActivity.class));
            context.finish();
            Toast.makeText(context, "身份验证失败请重新登陆", Toast.LENGTH_SHORT).show();
            CacheTools.setLoginState(context, false);//设置登录状态为false
        }else {
            Log.i("loginErrorMessage", errorMessage);
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    public void sendHomePoint(Activity context, boolean isShow) {
        // Receivers registered for action "home_point" read the boolean extra "isShow".
        Intent home_point = new Intent("home_point");
        home_point.putExtra("isShow", isShow);
        context.sendBroadcast(home_point);
    }

    public void sendReservePoint(Activity context) {
        Intent reserve_point = new Intent("my_point");
        reserve_point.putExtra("myPoint", "reservePoint");
        context.sendBroadcast(reserve_point);
    }

    /*封装网络请求头部*/
    public void netHead(JSONObject object, Context context) throws JSONException {
        object.put("appVersion", AppTools.getVersion(context));
        object.put("appSystem", "1");
        // Gson returns null for a null or empty cached string, so without a login only appVersion
        // and appSystem are written.
        UserData data = new Gson().fromJson(CacheTools.getUserInfo(context), UserData.class);
        if (data != null) {
            object.put("userId", data.getUserId());
            object.put("token", data.getToken());
            // In this overload appSystemVersion is written only when a user is cached, whereas the
            // JsonObject overload always writes it.
            object.put("appSystemVersion", Build.VERSION.RELEASE + "");
        }
    }
    /**
     * Gson JsonObject counterpart of the method above; addProperty throws no checked exception, so
     * no JSONException is declared.
     */
    public void netHead(JsonObject object, Context context){
        object.addProperty("appVersion", AppTools.getVersion(context));
        object.addProperty("appSystemVersion", Build.VERSION.RELEASE + "");
        object.addProperty("appSystem", "1");
        UserData data = new Gson().fromJson(CacheTools.getUserInfo(context), UserData.class);
        if (data != null) {
            object.addProperty("userId", data.getUserId());
            object.addProperty("token", data.getToken());
        }
    }
}
