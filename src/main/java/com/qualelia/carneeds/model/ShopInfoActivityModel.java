/*
 * Drives a shop detail screen. The hosting activity hands in its views through the setters and
 * then calls main(), which reads the shopId extra, attaches click handlers, adds a header fragment
 * and posts one encrypted request for the shop's details. The response is parsed into
 * ShopInfoData: its service string decides which service entries become visible, and its staff
 * list fills a list view stretched to full height. The setters must run before main(), because
 * each listener is attached only if its view is already set at that moment. destoryNet cancels the
 * pending request.
 */
package com.qualelia.carneeds.model;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.HealthItemActivity;
import com.qualelia.carneeds.activity.LoginActivity;
import com.qualelia.carneeds.activity.NoServiceActivity;
import com.qualelia.carneeds.activity.ShopInfoCleanActivity;
import com.qualelia.carneeds.activity.ShopInfoMeiRongActivity;
import com.qualelia.carneeds.adapter.JiShiListAdapter;
import com.qualelia.carneeds.fragment.ShopHeadFragment;
import com.qualelia.carneeds.model.javabean.ShopInfoData;
import com.qualelia.carneeds.model.javabean.ShopInfoItemBean;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfoActivityModel extends BaseModel{
    private FragmentActivity mContext;
    private Button mBtnClose;
    private LinearLayout mLayoutParents;
    private ListView mListView;
    private TextView mTvXiche;
    private TextView mTvBaoyang;
    private TextView mTvWeixiu;
    private TextView mTvJishiJIeshao;
    private TextView mTvMeirong;
    /**
     * Kept in a field, rather than a local, so that destoryNet can cancel it.
     */
    private StringRequest request;
    private RequestQueue mQueue;
    private Gson mGson;
    /**
     * Read once in init; the header fragment and the service screens launched from here all
     * receive this id.
     */
    private String mShopId;
    /**
     * Started when the request is queued and stopped on the error, failure and parse-error paths.
     */
    private ActivityLoadingModel mWaitAnimation;
    public ShopInfoActivityModel(FragmentActivity context) {
        this.mContext = context;
    }

    public void main(){
        init();
    }

    private void init() {
        // Read first because addFragment and netGetShop both use it; it is null if the activity
        // was started without the extra.
        mShopId = mContext.getIntent().getStringExtra("shopId");
        mWaitAnimation = new ActivityLoadingModel(mContext);
        mWaitAnimation.init();
        mQueue = MVolley.getRequestQueue();
        mGson = new Gson();
        setListener();
        addFragment();
        netGetShop(mShopId);

    }

    private void setListener() {
        btnCloseListener();
        xicheListener();
        baoyangListener();
        meirongListener();
        weixiuListener();
    }

    private void weixiuListener() {
        if (mTvWeixiu != null){
            mTvWeixiu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the other entries, this one passes only a title extra and no shopId.
                    mContext.startActivity(new Intent(mContext,NoServiceActivity.class)
                            .putExtra("title","维修"));
                }
            });
        }
    }

    private void meirongListener() {
        if (mTvMeirong != null){
            mTvMeirong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContext.startActivity(new Intent(mContext,ShopInfoMeiRongActivity.class)
                            .putExtra("shopId",mShopId));
                }
            });
        }
    }

    private void baoyangListener() {
        if (mTvBaoyang != null){
            mTvBaoyang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Maintenance requires a logged-in user; otherwise the login screen opens
                    // instead of the maintenance screen.
                    if (CacheTools.getLoginState(mContext)){
                        mContext.startActivity(new Intent(mContext, HealthItemActivity.class)
                                .putExtra("shopId",mShopId));
                    }else{
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                }
            });
        }
    }

    private void xicheListener() {
        if (mTvXiche != null){
            mTvXiche.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContext.startActivity(new Intent(mContext,ShopInfoCleanActivity.class)
                            .putExtra("shopId",mShopId));
                }
            });
        }
    }

    private void btnCloseListener() {
        if (mBtnClose != null){
            mBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContext.finish();
                }
            });
        }
    }

    private void setListViewAdapter(List<ShopInfoItemBean> list){
        if (mListView != null){
            JiShiListAdapter adapter = new JiShiListAdapter(mContext, list);
            mListView.setAdapter(adapter);
            // Runs after setAdapter so that the measurement sees the new rows.
            setLvHeight();
        }
    }

    //重新计算listview的高度,使其不能滑动
    private void setLvHeight() {
        // Each row is built afresh with getView and measured with measure(0, 0), which is
        // MeasureSpec.UNSPECIFIED, so it takes its natural height. For example, three rows of 120
        // px with a 2 px divider give 360 + 2 × 2 = 364 px.
        ListAdapter adapter = mListView.getAdapter();
        if (adapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, mListView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            //为listview配置布局参数，这里特别注意给listview写高度时，要把它的每条目间隔所占的高度加上
            params.height = totalHeight + (mListView.getDividerHeight() * (adapter.getCount() - 1));
            // Setting the params back is what makes the list lay out again at the new height.
            mListView.setLayoutParams(params);
        }
    }



    private void netGetShop(final String id) {
        mWaitAnimation.startAnimation();
        // Volley delivers both listeners on the main thread, so they can touch views directly.
        request = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("json",s);
                // An empty body is dropped without being parsed.
                if (!TextUtils.isEmpty(s)) {
                    LocationJson(s);
                }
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
                Map<String, String> params = new HashMap<>();
                JSONObject object = new JSONObject();
                try {
                    netHead(object, mContext);

                    object.put("shopId",id);
                    //参数部分
                    params.put("m", "Shop.getShopInformation");
                    params.put("p", new String(Base64.encode(DES3Utils.encryptMode(object.toString().getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        mQueue.add(request);
    }

    private void LocationJson(String s) {
        Log.i("json",s);
        try {
            JSONObject object = new JSONObject(s);
            // A nonzero resCode is the success path here; zero means the body carries an error
            // object, whose errCode and errMsg go to failureLogin.
            int code = object.getInt("resCode");
            if(code != 0){
                JSONObject json = object.getJSONObject("data");
                mWaitAnimation.stopAnimation();
                // Only data.shopMsg is mapped by Gson; other keys under data are ignored.
                ShopInfoData data = mGson.fromJson(json.getJSONObject("shopMsg").toString(),ShopInfoData.class);
                setShowService(data.getProvideService());
                List<ShopInfoItemBean> list = data.getStaffList();
                // With no staff, the technician intro label is hidden and the list is left without
                // an adapter.
                if (!list.isEmpty()){
                    setListViewAdapter(list);
                }else{
                    hideJishi();
                }
            }else{
               JSONObject error = object.getJSONObject("error");
                String message = error.getString("errMsg");
                String errcode = error.getString("errCode");
                failureLogin(mContext,errcode,message);
                mWaitAnimation.stopAnimation();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mWaitAnimation.stopAnimation();
        }
    }

    // service codes: 1 wash, 2 maintenance, 3 repair, 4 beauty
    private void setShowService(String serve) {
        // Matching is by substring, so "1,3" or "13" both show wash and repair. Entries are only
        // ever made visible here, so any that are not matched keep the visibility they had
        // beforehand.
        if (mTvBaoyang!=null && mTvWeixiu!=null && mTvXiche!=null){
            if (serve.contains("1")){
                mTvXiche.setVisibility(View.VISIBLE);
            }
            if (serve.contains("2")){
                mTvBaoyang.setVisibility(View.VISIBLE);
            }
            if (serve.contains("3")){
                mTvWeixiu.setVisibility(View.VISIBLE);
            }
            if (serve.contains("4")){
                mTvMeirong.setVisibility(View.VISIBLE);
            }
        }

    }

    private void hideJishi() {
        if (mTvJishiJIeshao != null){
            mTvJishiJIeshao.setVisibility(View.GONE);
        }
    }

    private void addFragment() {
        FragmentManager fragmentManager = mContext.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        ShopHeadFragment fragment = ShopHeadFragment.newInstance(mShopId);
        // The header fragment goes into R.id.fragment_container with the shop id.
        // commitAllowingStateLoss commits even after the activity has saved its state, and in that
        // case the transaction is not kept in the saved state.
        transaction.add(R.id.fragment_container,fragment);
        transaction.commitAllowingStateLoss();
    }

    public void destoryNet() {
        // request is null if main() never ran, so there is nothing to cancel.
        if (request != null){
            request.cancel();
        }

    }

    public void setmBtnClose(Button mBtnClose) {
        this.mBtnClose = mBtnClose;
    }

    public void setmLayoutParents(LinearLayout mLayoutParents) {
        this.mLayoutParents = mLayoutParents;
    }

    public void setmListView(ListView mListView) {
        this.mListView = mListView;
    }

    public void setmTvXiche(TextView mTvXiche) {
        this.mTvXiche = mTvXiche;
    }

    public void setmTvBaoyang(TextView mTvBaoyang) {
        this.mTvBaoyang = mTvBaoyang;
    }

    public void setmTvWeixiu(TextView mTvWeixiu) {
        this.mTvWeixiu = mTvWeixiu;
    }

    public void setmTvJishiJIeshao(TextView mTvJishiJIeshao) {
        this.mTvJishiJIeshao = mTvJishiJIeshao;
    }

    public void setmTvMeirong(TextView mTvMeirong) {
        this.mTvMeirong = mTvMeirong;
    }
}
