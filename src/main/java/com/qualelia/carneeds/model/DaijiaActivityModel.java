/*
 * Shows a list of designated drivers: init starts a spinner, sets the title and close button, and
 * posts one request with only the common header fields. On a success code, LocationJson turns each
 * driveList entry into a CallOtherBean and attaches a fresh adapter to the list view. On an error
 * code, it hands the server's error to failureLogin. Widgets come from the setters and must be
 * supplied before main().
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qualelia.carneeds.adapter.CallOtherListAdapter;
import com.qualelia.carneeds.model.javabean.CallOtherBean;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaijiaActivityModel extends BaseModel {
    private Activity mContext;
    // 动态控件
    private Button mBtnClose; // 关闭
    private ListView mListview;
    private TextView mTvTitle;

    // 请求网络
    private RequestQueue mQueue;

    private ActivityLoadingModel mWaitAnimation;// 加载等待属性

    /**
     * Call setmBtnClose, setmTvTitle and setmListview before main(). The list view has to be set
     * before the response arrives.
     */
    public DaijiaActivityModel(Activity context) {
        this.mContext = context;
    }

    public void main() {
        init();
    }

    /**
     * The spinner is created and initialised first because netInsurance starts it at once.
     */
    private void init() {
        mQueue = MVolley.getRequestQueue();
        mWaitAnimation = new ActivityLoadingModel(mContext);
        mWaitAnimation.init();
        setTitle("代驾");
        setListener();
        netInsurance();
    }

    private void setListener() {
        onClickClose();
    }

    private void setListView() {
        if (mListview != null) {

        }
    }

    private void setAdapter(ArrayList<CallOtherBean> callOtherBeans) {
        CallOtherListAdapter adapter = new CallOtherListAdapter(mContext, callOtherBeans);
        // There is no null check here, so a successful response with no list view set throws from
        // the response callback.
        mListview.setAdapter(adapter);

    }

    /**
     * 设置title
     *
     * @param title 标题内容
     */
    private void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    /**
     * 网络请求代驾列表
     */
    private void netInsurance() {

        // The spinner is stopped on the error callback and on both parsed response branches. An
        // empty response body leaves it running.
        mWaitAnimation.startAnimation();
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://203.0.113.1:80/csm/index.php/user", new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                if (!TextUtils.isEmpty(s))
                    LocationJson(s);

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
                JSONObject json = new JSONObject();

                try {
                    // The body holds only what netHead adds; the method name selects the driver
                    // list, and the encoding matches the other models: DES3Utils encryption then
                    // Base64.
                    netHead(json, mContext);
                    map.put("m", "Drive.getDriveList");

                    map.put("p", new String(Base64.encode(DES3Utils.encryptMode(json
                            .toString().getBytes()))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return map;
            }
        };
        mQueue.add(request);
    }

    /**
     * 解析代驾列表json
     *
     * @param s
     */
    private void LocationJson(String s) {
        Log.i("json", s);
        try {
            JSONObject object = new JSONObject(s);
            int resCode = object.getInt("resCode");
            // As elsewhere, a non-zero resCode means success and zero means an error object is
            // present.
            if (resCode != 0) {
                ArrayList<CallOtherBean> callOtherBeans = new ArrayList<>();
                JSONObject data = object.getJSONObject("data");
                JSONArray driveList = data.getJSONArray("driveList");
                int size = driveList.length();
                // Each entry must have pic, name, phone and driveId. A missing key throws and
                // abandons the whole list, so the adapter is not set and the spinner is not
                // stopped.
                for (int i = 0; i < size; i++) {
                    CallOtherBean bean = new CallOtherBean();
                    JSONObject ob = driveList.getJSONObject(i);
                    bean.setIcon(ob.getString("pic"));
                    bean.setName(ob.getString("name"));
                    bean.setPhone(ob.getString("phone"));
                    bean.setId(ob.getString("driveId"));
                    callOtherBeans.add(bean);
                }
                // A new adapter is built from each response and replaces any earlier one.
                setAdapter(callOtherBeans);

                mWaitAnimation.stopAnimation();
            } else {
                JSONObject error = object.getJSONObject("error");
                String errMsg = error.getString("errMsg");
                String errCode = error.getString("errCode");
                failureLogin(mContext, errCode, errMsg);
                mWaitAnimation.stopAnimation();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击关闭
     */
    private void onClickClose() {
        if (mBtnClose != null) {
            mBtnClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mContext.finish();
                }
            });
        }
    }

    /**
     * Setters supply the widgets; mBtnClose and mTvTitle may be left null, and then they are
     * skipped.
     */
    public void setmBtnClose(Button mBtnClose) {
        this.mBtnClose = mBtnClose;
    }

    public void setmTvTitle(TextView mTvTitle) {
        this.mTvTitle = mTvTitle;
    }

    public void setmListview(ListView mListview) {
        this.mListview = mListview;
    }
}
