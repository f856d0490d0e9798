/*
 * Drives the home tab screen: the host hands in its views through the setters and then calls
 * main(), which builds the pull-to-refresh header, requests banner data and wires click handlers
 * that open other activities. Banner and shop-list data come from POST requests on the shared
 * Volley queue. Each request sends a method name plus a JSON body that is 3DES-encrypted and then
 * Base64-encoded. The response handlers parse JSON into the mBannerList and mList fields, rebuild
 * the banner or list, and for the banner also end the refresh animation. The shop list is fetched
 * only when setCity() sees a new cached city, while a pull-to-refresh refetches only the banner.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.CleanCarActivity;
import com.qualelia.carneeds.activity.DaiJiaActivity;
import com.qualelia.carneeds.activity.HealthItemActivity;
import com.qualelia.carneeds.activity.HomeCityActivity;
import com.qualelia.carneeds.activity.HomeMoreActivity;
import com.qualelia.carneeds.activity.InsuranceActivity;
import com.qualelia.carneeds.activity.LoginActivity;
import com.qualelia.carneeds.activity.MeiRongActivity;
import com.qualelia.carneeds.activity.OtherWebViewActivity;
import com.qualelia.carneeds.activity.ShopInfoActivity;
import com.qualelia.carneeds.activity.WeiZhangActivity;
import com.qualelia.carneeds.adapter.HomeListAdapter;
import com.qualelia.carneeds.model.javabean.BannerData;
import com.qualelia.carneeds.model.javabean.HomeListData;
import com.qualelia.carneeds.util.AppTools;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;
import com.qualelia.carneeds.widget.HomeBanner;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabHomeActivityModel extends BaseModel {
    /**
     * Kept as an Activity rather than a plain Context because every click handler calls
     * startActivity on it and the inherited helpers receive it.
     */
    private Activity mContext;// 上下文
    private Gson mGson;
    private RequestQueue mQueue;
    private ImageLoader mImageLoader;
    private HomeBanner mBanner;// 轮播图
    private ImageView mImageAnimation;// 下拉图
    private AnimationDrawable animationDrawable;// 下拉动画
    private CirclePageIndicator mCirclePageIndicator;// 指示点
    private Button mBtnXiche;// 洗车
    private Button mBtnBaoyang;// 保养
    private Button mBtnMeirong;// 美容
    private Button mBtnBaoxian;//保险
    private Button mBtnJinrong;//金融
    private Button mBtnDaijia;//代驾
    private Button mBtnMore;//更多
    private Button mBtnWeiZhang;//违章
    private ScrollView mScrollView;// 滚动布局
    private LayoutInflater mInflater;// 视图布局
    private TextView mTvCity;// 定位的城市
    private ListView mListView;// 列表
    private LinearLayout mLayoutUp;// 头布局
    private LinearLayout mLayoutDown;// 下布局
    /**
     * Shared by LocationJson, which refills it, the HomeListAdapter built from it, and the list
     * click handler, which indexes it by row position, so all three must see the same instance.
     */
    private ArrayList<HomeListData> mList;// 列表数据集
    private PtrFrameLayout mPtrFrameLayout;// 下拉刷新框架
    /**
     * LocationBannerJson only appends to this list, so whoever triggers a new banner request must
     * clear it first or old entries are shown twice.
     */
    private List<BannerData> mBannerList = new ArrayList<>();// 轮播图集
    /**
     * False after the timer has been started and true after it has been stopped or right after
     * setup, so startBanner and stopBanner alternate and a repeated call to either does nothing.
     */
    private boolean isInitBanner = false;

    public void setmBtnJinrong(Button mBtnJinrong) {
        this.mBtnJinrong = mBtnJinrong;
    }

    /**
     * Only stores the activity; views must be supplied through the setters before main() runs,
     * because init() reads them.
     */
    public TabHomeActivityModel(Activity context) {
        mContext = context;
    }

    public void main() {
        init();
    }

    // 初始化
    private void init() {
        // The order matters: setHeadView calls mPtrFrameLayout without a null check, so
        // setmPtrFrameLayout must have been called before main(), whereas every listener method
        // skips a view that was never set.
        mGson = new Gson();
        mQueue = MVolley.getRequestQueue();
        mImageLoader = MVolley.getImageLoader();
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = new ArrayList<>();
        // Builds the refresh header first, so animationDrawable exists before any refresh or
        // banner response tries to start or stop it.
        setHeadView();
        setLayoutUpHeight();
        // 请求轮播图数据
        netBanner();
        // 设置监听器
        setListener();
    }

    // 设置监听器
    private void setListener() {
        // 洗车按钮
        btnXiCheListener();
        // 保养
        btnBaoyang();
        // 美容
        btnMeirong();
        //保险
        btnBaoxian();
        //违章
        btnWeizhang();
        //金融
        btnJinrong();
        //代驾
        btnDaijia();
        // 更多
        btnMore();
        // 城市定位
        cityListener();
        // 下拉刷新
        refreshListener();
        // 列表
        setListview();
    }

    //代驾
    private void btnDaijia() {
        if (mBtnDaijia != null) {
            mBtnDaijia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContext.startActivity(new Intent(mContext, DaiJiaActivity.class));
                }
            });
        }
    }

    //金融
    private void btnJinrong() {
        if (mBtnJinrong != null) {
            mBtnJinrong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title and URL extras are fixed values, so this button always opens the
                    // same page in the web view activity.
                    mContext.startActivity(new Intent(mContext, OtherWebViewActivity.class)
                    .putExtra("title","利往行")
                    .putExtra("url","http://203.0.113.10/csm/html/finance.html"));
                }
            });
        }
    }

    //保险
    private void btnBaoxian() {
        if (mBtnBaoxian != null) {
            mBtnBaoxian.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, InsuranceActivity.class));
                }
            });
        }
    }

    //美容
    private void btnMeirong() {
        if (mBtnMeirong != null) {
            mBtnMeirong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, MeiRongActivity.class));
                }
            });
        }
    }

    //更多
    private void btnMore() {
        if (mBtnMore != null) {
            mBtnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, HomeMoreActivity.class));
                }
            });
        }
    }

    // 保养
    private void btnBaoyang() {
        if (mBtnBaoyang != null) {
            mBtnBaoyang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Maintenance and violation screens are gated on the cached login state; a
                    // user who is not logged in is sent to LoginActivity instead, and nothing
                    // reopens the target screen afterwards.
                    if (CacheTools.getLoginState(mContext)) {
                        mContext.startActivity(new Intent(mContext, HealthItemActivity.class));
                    } else {
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                }
            });
        }
    }

    //违章
    private void btnWeizhang() {
        if (mBtnWeiZhang != null) {
            mBtnWeiZhang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CacheTools.getLoginState(mContext)) {
                        mContext.startActivity(new Intent(mContext, WeiZhangActivity.class));
                    } else {
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                }
            });
        }
    }

    // 列表点击
    private void setListview() {
        if (mListView != null) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // position indexes mList directly, which lines up with the rows because the
                    // adapter was built from the same list in setAdapter.
                    mContext.startActivity(new Intent(mContext, ShopInfoActivity.class)
                            .putExtra("shopId", mList.get(position).getShopId()));
                }
            });
        }
    }

    // 下拉刷新
    private void refreshListener() {
        if (mPtrFrameLayout != null) {
            mPtrFrameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                                 View content, View header) {
                    // Uses the library's default check, which allows a pull only when the content
                    // view cannot scroll further up.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
                            header);
                }

                // 开始刷新：播放动画并重新请求轮播图
                @Override
                public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                    animationDrawable.start();
                    // Cleared before the new request because LocationBannerJson appends; the timer
                    // is stopped so the old pages stop cycling while the data is reloaded. The
                    // shop list is not refetched here.
                    mBannerList.clear();
                    stopBanner();
                    netBanner();
                }
            });
        }
    }

    // 头布局
    private void setHeadView() {
        View view = mInflater.inflate(R.layout.view_ptr_load, null);
        setAnimation(view);
        // Replaces the frame's default header with the inflated layout, whose icon plays the pull
        // animation.
        mPtrFrameLayout.setHeaderView(view);
    }

    private void setAnimation(View view) {
        mImageAnimation = (ImageView) view.findViewById(R.id.im_ptr_icon);
        mImageAnimation.setImageResource(R.drawable.anim_ptr_load);
        // The cast holds only if the drawable resource is a frame animation; any other drawable
        // type would throw ClassCastException here.
        animationDrawable = (AnimationDrawable) mImageAnimation
                .getDrawable();
    }

    private void btnXiCheListener() {
        if (mBtnXiche != null) {
            mBtnXiche.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContext.startActivity(new Intent(mContext,
                            CleanCarActivity.class));
                }
            });
        }
    }

    private void cityListener() {
        if (mTvCity != null) {
            mTvCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the city currently shown, trimmed, so the city picker can start from
                    // it.
                    mContext.startActivity(new Intent(mContext,
                            HomeCityActivity.class).putExtra("city",
                                mTvCity.getText().toString().trim()));
                }
            });
        }
    }

    // 设置定位城市
    public void setCity() {
        // Requests shops only when the cached city differs from the trimmed text on screen; for
        // example, shown "Beijing" with cached "Beijing" does nothing, while a cached "Shanghai"
        // updates the label and calls netGetJinPai. With no city view set, nothing is requested.
        String city = CacheTools.getCityLocation(mContext);
        if (mTvCity != null
                && !mTvCity.getText().toString().trim().equals(city)) {
            mTvCity.setText(city);
            netGetJinPai();
        }
    }

    // 网络请求
    public void netGetJinPai() {
        // Posts to the same endpoint as netBanner; the server picks the action from the "m"
        // parameter. Errors are only printed, so a failed request leaves the previous list on
        // screen.
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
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
                // netHead (from BaseModel) fills in the shared request fields, then the city is
                // added; the JSON text is 3DES-encrypted and Base64-encoded into "p". If a
                // JSONException is thrown, the map is returned without the entries that were not
                // yet added.
                Map<String, String> params = new HashMap<>();
                JSONObject jsonObject = new JSONObject();
                try {
                    netHead(jsonObject, mContext);
                    jsonObject.put("city",
                            CacheTools.getCityLocation(mContext));
                    params.put("m", "Rank.getShopList");
                    params.put("p", new String(Base64.encode(DES3Utils
                            .encryptMode(jsonObject.toString().getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        mQueue.add(stringRequest);
    }

    // 解析数据
    private void LocationJson(String s) {
        Log.i("json", s);
        try {
            JSONObject jsonObject = new JSONObject(s);
            // A non-zero resCode is treated as success; zero means the reply carries an "error"
            // object, which is handed to the inherited failureLogin.
            int code = jsonObject.getInt("resCode");
            if (code != 0) {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray array = data.getJSONArray("shopList");
                int length = array.length();
                // Cleared just before refilling so a repeated request replaces the rows instead of
                // appending to them; a parse error during the loop leaves a partly filled list
                // without a new adapter.
                mList.clear();
                for (int i = 0; i < length; i++) {
                    mList.add(mGson.fromJson(array.getJSONObject(i)
                            .toString(), HomeListData.class));
                }
                // A new adapter is created on each response rather than notifying the old one, and
                // the list height is then recomputed.
                setAdapter();
            } else {
                JSONObject object = jsonObject.getJSONObject("error");
                String message = object.getString("errMsg");
                String errCode = object.getString("errCode");
                failureLogin(mContext, errCode, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 网络请求Banner
    public void netBanner() {
        // Called from init() and on each pull-to-refresh. Failures end the refresh and stop the
        // animation here, because LocationBannerJson never runs for them.
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "http://203.0.113.10:80/csm/index.php/user",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (!TextUtils.isEmpty(s)) {
                            LocationBannerJson(s);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                mPtrFrameLayout.refreshComplete();
                mImageAnimation.clearAnimation();
                animationDrawable.stop();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                JSONObject jsonObject = new JSONObject();
                try {
                    netHead(jsonObject, mContext);
                    // Unlike the shop-list request, this body carries only the fields added by
                    // netHead.
                    params.put("m", "Ad.getBannerList");
                    params.put("p", new String(Base64.encode(DES3Utils
                            .encryptMode(jsonObject.toString().getBytes()))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        mQueue.add(stringRequest);
    }

    // 解析Banner数据
    private void LocationBannerJson(String s) {
        Log.i("jsonBanner", s);
        try {
            JSONObject jsonObject = new JSONObject(s);
            int code = jsonObject.getInt("resCode");
            // Same convention as LocationJson: non-zero means success; each array entry is mapped
            // to BannerData by Gson and appended to mBannerList.
            if (code != 0) {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray array = data.getJSONArray("bannerList");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    mBannerList.add(mGson.fromJson(array.getJSONObject(i)
                            .toString(), BannerData.class));
                }
                setBanner();
            } else {
                JSONObject object = jsonObject.getJSONObject("error");
                String message = object.getString("errMsg");
                String errCode = object.getString("errCode");
                failureLogin(mContext, errCode, message);
            }
            // Ends the refresh and animation on both the success and the error-object branch once
            // parsing gets this far.
            mPtrFrameLayout.refreshComplete();
            mImageAnimation.clearAnimation();
            animationDrawable.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAdapter() {
        HomeListAdapter adapter = new HomeListAdapter(mContext, mList);
        // Setting a new adapter resets the list, so any earlier scroll position inside it is lost.
        mListView.setAdapter(adapter);
        setLvHeight();
    }

    // 头布局高度设为屏幕宽度的三分之一
    private void setLayoutUpHeight() {
        if (mLayoutUp != null) {
            // Integer division on the first value from AppTools.getDisplay: 1080 gives 360 and
            // 1000 gives 333. The height is written into the view's existing LayoutParams object.
            int[] wh = AppTools.getDisplay(mContext);
            ViewGroup.LayoutParams params = mLayoutUp.getLayoutParams();
            params.height = wh[0] / 3;
        }
    }

    // 设置轮播图
    private void setBanner() {
        // One NetworkImageView per banner entry; the image name from the entry is appended to a
        // fixed image path and loaded through the shared ImageLoader, with the same placeholder
        // shown while loading and on error.
        List<View> list = new ArrayList<>();
        list.clear();
        int size = mBannerList.size();
        for (int i = 0; i < size; i++) {
            NetworkImageView netim = new NetworkImageView(mContext);
            netim.setDefaultImageResId(R.mipmap.bg_banner);
            netim.setErrorImageResId(R.mipmap.bg_banner);
            netim.setImageUrl("http://203.0.113.10:80/csm/Public/Images/" + mBannerList.get(i).getPic(), mImageLoader);
            netim.setScaleType(ImageView.ScaleType.FIT_XY);
            // Copied to a final local so each click listener reads its own entry; it indexes
            // mBannerList when clicked, not when built.
            final int finalI = i;
            netim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type "1" opens the web view with the entry's title and treats idurl as a
                    // URL; type "2" opens the shop page with idurl as the shop id; any other type
                    // makes the click do nothing.
                    if ("1".equals(mBannerList.get(finalI).getType())){
                        mContext.startActivity(new Intent(mContext, OtherWebViewActivity.class)
                        .putExtra("title",mBannerList.get(finalI).getTitle())
                        .putExtra("url",mBannerList.get(finalI).getIdurl()));
                    }else if ("2".equals(mBannerList.get(finalI).getType())){
                        mContext.startActivity(new Intent(mContext, ShopInfoActivity.class)
                        .putExtra("shopId",mBannerList.get(finalI).getIdurl()));
                    }
                }
            });
            list.add(netim);
        }
        // With no banner view or no entries the banner is left as it was and the flag is not set,
        // so startBanner has no effect.
        if (mBanner != null && list.size() != 0) {
            // Hands HomeBanner the pages and the value 3000; the indicator is attached only after
            // start() so it binds to the pages just supplied.
            mBanner.start(mContext, list, 3000);
            // Set to true just before startBanner so that call actually starts the timer and flips
            // the flag back to false.
            isInitBanner = true;
            mCirclePageIndicator.setViewPager(mBanner);
            startBanner();
        }
    }

    //轮播图开始
    public void startBanner() {
        // Only runs when the flag is true, that is after setBanner or after a stop, so a host
        // calling this from its resume path does not start a second timer.
        if (isInitBanner) {
            mBanner.startTimer();
            isInitBanner = false;
        }
    }
    //轮播图停止滚动
    public void stopBanner() {
        // Only runs while the flag is false, so stopping twice in a row calls stopTimer once.
        if (!isInitBanner) {
            mBanner.stopTimer();
            isInitBanner = true;
        }
    }
    // 设置Listview高度
    private void setLvHeight() {
        // Fixes the list height to the sum of all rows so the full list is laid out at once and
        // the list does not need to scroll within itself.
        ListAdapter adapter = mListView.getAdapter();
        if (adapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, mListView);
                // measure(0, 0) passes an unspecified spec in both directions, so each row reports
                // its natural height instead of a height limited by the list.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            // Adds one divider between each pair of rows: three rows of 200 px with a 2 px divider
            // give 600 + 2 × 2 = 604 px.
            params.height = totalHeight
                    + (mListView.getDividerHeight() * (adapter.getCount() - 1));
            mListView.setLayoutParams(params);
        }
    }

    public void setmListView(ListView mListView) {
        this.mListView = mListView;
    }

    public void setmLayoutDown(LinearLayout mLayoutDown) {
        this.mLayoutDown = mLayoutDown;
    }

    public void setmTvCity(TextView mTvCity) {
        this.mTvCity = mTvCity;
    }

    public void setmScrollView(ScrollView mScrollView) {
        this.mScrollView = mScrollView;
    }

    public void setLayoutUp(LinearLayout mLayoutUp) {
        this.mLayoutUp = mLayoutUp;
    }

    public void setmBanner(HomeBanner mBanner) {
        this.mBanner = mBanner;
    }

    public void setmBtnXiche(Button mBtnXiche) {
        this.mBtnXiche = mBtnXiche;
    }

    public void setmPtrFrameLayout(PtrFrameLayout mPtrFrameLayout) {
        this.mPtrFrameLayout = mPtrFrameLayout;
    }

    public void setmBtnWeiZhang(Button mBtnWeiZhang) {
        this.mBtnWeiZhang = mBtnWeiZhang;
    }

    public void setmCirclePageIndicator(CirclePageIndicator mCirclePageIndicator) {
        this.mCirclePageIndicator = mCirclePageIndicator;
    }

    public void setmBtnBaoyang(Button mBtnBaoyang) {
        this.mBtnBaoyang = mBtnBaoyang;
    }

    public void setmBtnMore(Button mBtnMore) {
        this.mBtnMore = mBtnMore;
    }

    public void setmBtnMeirong(Button mBtnMeirong) {
        this.mBtnMeirong = mBtnMeirong;
    }

    public void setmBtnBaoxian(Button mBtnBaoxian) {
        this.mBtnBaoxian = mBtnBaoxian;
    }

    public void setmBtnDaijia(Button mBtnDaijia) {
        this.mBtnDaijia = mBtnDaijia;
    }
}
