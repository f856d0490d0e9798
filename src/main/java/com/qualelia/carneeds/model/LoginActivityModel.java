/*
 * Drives the login screen: the activity hands in its views through the setters, then main()
 * attaches click handlers to whichever views were set. The login button reads and trims the phone
 * number and password, rejects empty input with a dialog, and otherwise posts a Volley request
 * whose params carry a method name and an encrypted, Base64-encoded JSON body. A non-empty reply
 * goes to LocationJson, which on a non-zero resCode caches the login state, user and car data and
 * closes the activity, and otherwise shows the server's error message. The register and
 * forgot-password links open RegistOrForgetActivity in the matching mode and close this screen.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.umeng.message.UmengRegistrar;
import com.qualelia.carneeds.activity.RegistOrForgetActivity;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MD5;
import com.qualelia.carneeds.util.MVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivityModel extends BaseModel {

    public static final String STATE_REGIST = "state_regist";

    public static final String STATE_FORGET = "state_forget";
    /**
     * Intent extra key that tells RegistOrForgetActivity which mode to open in; its value is
     * STATE_REGIST or STATE_FORGET.
     */
    public static final String STATE_F_R = "stateFR";

    private Activity mContext;

    // 忘记密码
    private TextView mTvForget;
    // 注册
    private TextView mBtnOther;
    // 电话号--密码
    private EditText mEditPhoneNum, mEditPassword;
    private Button mBtnLogin;
    // 返回
    private Button mBtnActionBarClose;
    private TextView mTvTitle;
    private Gson gson;
    private RequestQueue mQueue;

    /**
     * All view setters must be called before main(), because handlers are attached only once,
     * during init, and only to views that are non-null at that moment.
     */
    public LoginActivityModel(Activity context) {
        mContext = context;
    }

    public void main() {
        init();
    }

    /**
     * The queue must be in place before any click can reach netLogin, so it is fetched before the
     * listeners are attached.
     */
    private void init() {
        gson = new Gson();
        mQueue = MVolley.getRequestQueue();
        setTitle("登陆");
        setListener();
    }

    private void setListener() {
        // 返回按钮
        onClickActionBarClose();
        // 登录按钮
        onClickLogin();
        // 注册
        onClickRegist();
        // 忘记密码
        onClickForgetPswd();
    }

    // 忘记密码
    private void onClickForgetPswd() {
        // Without a forget-password view, no handler is attached and the link does nothing.
        if (mTvForget != null) {
            mTvForget.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,
                            RegistOrForgetActivity.class);
                    // Forget mode also sets isLogin to true, while the register path sets no
                    // isLogin extra.
                    intent.putExtra(STATE_F_R, STATE_FORGET);
                    intent.putExtra("isLogin", true);
                    mContext.startActivity(intent);
                    // Finishing here removes the login screen, so going back from the next screen
                    // does not return to it.
                    mContext.finish();
                }
            });
        }
    }

    // 返回
    private void onClickActionBarClose() {
        if (mBtnActionBarClose != null) {
            mBtnActionBarClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mContext.finish();
                }
            });
        }
    }

    // 登录
    private void onClickLogin() {
        if (mBtnLogin != null) {
            mBtnLogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getMessage();
                }
            });
        }
    }

    /**
     * 注册
     */
    private void onClickRegist() {
        if (mBtnOther != null) {
            mBtnOther.setVisibility(View.VISIBLE);
            mBtnOther.setText("注册");
            mBtnOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,
                            RegistOrForgetActivity.class);
                    intent.putExtra(STATE_F_R, STATE_REGIST);
                    mContext.startActivity(intent);
                    mContext.finish();
                }
            });
        }
    }

    /**
     * 读取输入的手机号和密码并登录
     */
    private void getMessage() {
        // Both fields are trimmed, so " 138 " is sent as "138", and a password made only of spaces
        // becomes empty and is rejected in login.
        if (mEditPhoneNum != null && mEditPassword != null) {
            String phoneNumber = mEditPhoneNum.getText().toString().trim();
            String passWord = mEditPassword.getText().toString().trim();
            login(phoneNumber, passWord);
        }
    }

    private void login(String num, String pswd) {
        if (TextUtils.isEmpty(num) || TextUtils.isEmpty(pswd)) {
            new AlertDialog.Builder(mContext).setTitle("提示")
                    .setMessage("您输入的手机号码或密码不能为空")
                    .setPositiveButton("确定", null).show();
        } else {
            netLogin(num, pswd);
        }
    }

    private void netLogin(final String num, final String pswd) {
        // An empty reply body is ignored, and a network failure is only printed, so in both cases
        // the user gets no feedback.
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://203.0.113.10:80/csm/index.php/user",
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
                // 请求参数
                Map<String, String> params = new HashMap<String, String>();
                // json
                JSONObject json = new JSONObject();
                try {
                    netHead(json, mContext);
                    json.put("account", num);
                    // Only the 20 characters at indexes 4 through 23 of the digest string are
                    // sent; a digest string shorter than 24 characters would throw
                    // StringIndexOutOfBoundsException here.
                    json.put("password",
                            MD5.getMessageDigest(pswd.getBytes()).substring(4,
                                    24));
                    // m names the server method, and p holds the JSON encrypted by
                    // DES3Utils.encryptMode and then Base64-encoded, so the payload travels as
                    // text.
                    params.put("m", "Login.login");
                    String str = json.toString();
                    byte[] enStr = DES3Utils.encryptMode(str.getBytes());
                    params.put("p", new String(Base64.encode(enStr)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        };

        mQueue.add(request);

    }

    /**
     * 解析json
     */
    private void LocationJson(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            // A missing or non-numeric resCode throws JSONException and is only printed; any
            // non-zero value takes the success branch.
            int flag = jsonObject.getInt("resCode");
            if (flag != 0) {
                JSONObject dataJson = jsonObject.getJSONObject("data");
                JSONObject userMsgJson = dataJson.getJSONObject("userMsg");
                // Missing data, userMsg or carList throws before anything is cached, so a partial
                // reply never marks the user as logged in.
                JSONArray carListArray = dataJson.getJSONArray("carList");
                // 保存用户状态
                CacheTools.setLoginState(mContext, true);
                // 保存用户信息
                CacheTools.setUserInfo(mContext, userMsgJson.toString());
                // 保存车辆信息
                CacheTools.setMyCarInfo(mContext, carListArray.toString());
                // 发送Device Token
                String device_token = UmengRegistrar
                        .getRegistrationId(mContext);
                // The token is sent only when the registration id returned by UmengRegistrar is
                // non-empty.
                if (!TextUtils.isEmpty(device_token)) {
                    new SendDeviceToken(mContext, device_token);
                }

                // 结束本页面
                mContext.finish();
            } else {
                // failureLogin runs before the dialog, which then shows errMsg as sent by the
                // server.
                JSONObject resJson = jsonObject.getJSONObject("error");
                String errMsg = resJson.getString("errMsg");
                String errCode = resJson.getString("errCode");
                failureLogin(mContext, errCode, errMsg);
                new AlertDialog.Builder(mContext).setTitle("错误")
                        .setMessage(errMsg).setPositiveButton("确定", null)
                        .show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setTitle(String title) {
        // Without a title view, the title is silently skipped.
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    public void setmTvTitle(TextView mTvTitle) {
        this.mTvTitle = mTvTitle;
    }

    public void setmBtnActionBarClose(Button mBtnActionBarClose) {
        this.mBtnActionBarClose = mBtnActionBarClose;
    }

    public void setmBtnLogin(Button mBtnLogin) {
        this.mBtnLogin = mBtnLogin;
    }

    public void setmEditPhoneNum(EditText mEditPhoneNum) {
        this.mEditPhoneNum = mEditPhoneNum;
    }

    public void setmEditPassword(EditText mEditPassword) {
        this.mEditPassword = mEditPassword;
    }

    public void setmBtnOther(TextView mBtnOther) {
        this.mBtnOther = mBtnOther;
    }

    public void setmTvForget(TextView mTvForget) {
        this.mTvForget = mTvForget;
    }

}
