/*
 * Loads the insurance list screen. It shows a loading animation, posts a request to the server,
 * and fills the ListView with a CallOtherListAdapter built from the parsed reply. The request
 * carries a method name "m" and a value "p", made by filling a JSON object through netHead,
 * DES3-encrypting its bytes and Base64-encoding the result. LocationJson parses the reply: a
 * non-zero resCode takes the list branch, and zero hands the error fields to failureLogin. The
 * title, close button and list view setters must be called before main(), since init reads them.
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

/**
 * 保险
 */
public class InsuranceActivityModel extends BaseModel{

    private Activity mContext;
    private ListView mListview;
    private TextView mTvTitle;
    //关闭
    private Button mBtnClose;
    /**
     * Shared Volley queue from MVolley, assigned in init before netInsurance adds to it.
     */
    private RequestQueue mQueue;
    /**
     * Loading overlay created and initialised in init. It is started before the request and
     * stopped once a reply is parsed, rejected or fails.
     */
    private ActivityLoadingModel mWaitAnimation;
    public InsuranceActivityModel(Activity context){
        this.mContext = context;
    }

    public void main(){
        init();
    }

    private void init() {
        // The queue and the animation must exist before netInsurance runs, which is why they are
        // set up first here.
        mQueue = MVolley.getRequestQueue();
        //初始化等待动画
        mWaitAnimation = new ActivityLoadingModel(mContext);
        mWaitAnimation.init();
        setTitle("保险");
        setListener();
        netInsurance();
    }

    private void setListener() {
        onClickClose();
    }

    private void setListView() {
        if (null != mListview){

        }
    }

    /**
     * Called only from the success branch of LocationJson; each call installs a new adapter over
     * the freshly parsed list.
     */
    private void setAdapter(ArrayList<CallOtherBean> list) {
        CallOtherListAdapter adapter = new CallOtherListAdapter(mContext, list);
        mListview.setAdapter(adapter);
    }

    private void setTitle(String title){
        if(mTvTitle != null){
            mTvTitle.setText(title);
        }
    }

    private void netInsurance() {
        mWaitAnimation.startAnimation();
        // Volley delivers both listeners on the main thread, so they can touch views and show
        // toasts.
        StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(!TextUtils.isEmpty(response)){
                    LocationJson(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the stack trace is printed, the animation is stopped and a
                // short toast is shown.
                error.printStackTrace();
                mWaitAnimation.stopAnimation();
                Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body. If netHead throws, the map goes
                // out empty; if encryption throws, it holds only "m".
                Map<String, String> params = new HashMap<>();
                JSONObject json = new JSONObject();
                try {
                    netHead(json, mContext);
                    params.put("m", "Insurance.getInsuranceList");
                    // Chain for "p": JSON text, then bytes in the platform charset, then DES3,
                    // then Base64, then a String.
                    params.put("p", new String(Base64.encode(DES3Utils.encryptMode(json.toString().getBytes()))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        mQueue.add(request);
    }

    private void LocationJson(String response) {
        Log.i("json", response);
        try {
            JSONObject json = new JSONObject(response);
            // A missing resCode makes getInt throw; the catch below stops the animation and leaves
            // the list unchanged.
            int resCode = json.getInt("resCode");
            if (resCode != 0){
                ArrayList<CallOtherBean> list = new ArrayList<>();
                JSONObject data = json.getJSONObject("data");
                JSONArray jsonArray = data.getJSONArray("insuranceList");
                int size = jsonArray.length();
                // Each entry must carry pic, name, phone and insuranceId. If one lacks any of
                // these, getString throws and no adapter is set for the whole reply.
                for (int i = 0; i < size; i++){
                    CallOtherBean bean = new CallOtherBean();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    bean.setIcon(obj.getString("pic"));
                    bean.setName(obj.getString("name"));
                    bean.setPhone(obj.getString("phone"));
                    bean.setId(obj.getString("insuranceId"));
                    list.add(bean);
                }
                setAdapter(list);
                mWaitAnimation.stopAnimation();
            }else{
                // With resCode zero, the reply's error object supplies errCode and errMsg for
                // BaseModel.failureLogin.
                JSONObject error = json.getJSONObject("error");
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

    private void onClickClose(){
        if(mBtnClose != null){
            mBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.finish();
                }
            });
        }
    }

    /**
     * Must be called before main(), because onClickClose binds only when the button is already
     * set.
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
