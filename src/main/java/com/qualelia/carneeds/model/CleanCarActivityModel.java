/*
 * Drives a car-wash shop list screen: it takes widgets from setters, wires their listeners in
 * main(), and loads pages of shops from a POST endpoint into a pull-to-refresh list. Each request
 * reads the shared paging and filter state (mIndex, mDistance, mLocal) when Volley builds its
 * body. jsonLocal appends each page to mShopList, which the adapter shows and item clicks index
 * into. The filter popups and pull-to-refresh reset that state to page 1 and clear the list before
 * fetching again. The first successful response may also open a weather screen, based on cached
 * weather data.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.LocationMapActivity;
import com.qualelia.carneeds.activity.ShopCleanActivity;
import com.qualelia.carneeds.activity.WeatherActivity;
import com.qualelia.carneeds.adapter.CleanCarListAdapter;
import com.qualelia.carneeds.model.javabean.CleanCarListBean;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;
import com.qualelia.carneeds.widget.listview.ListViewFooterLoading;
import com.qualelia.carneeds.widget.popup.CleanCarLeftPopupWindow;
import com.qualelia.carneeds.widget.popup.CleanCarRightPopupWindow;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PtrUIHandler only so it can register itself on the refresh layout; all five UI
 * callbacks below are empty.
 */
public class CleanCarActivityModel extends BaseModel implements
        PtrUIHandler {
    private Activity mContext;
    // android控件
    private ImageView mImageTishi, mImageAnimation;
    private Button mBtnActionBarClose; // 关闭当前页面
    private TextView mTvTitle; // 标题
    private TextView mTvMap; // 地图
    private PtrFrameLayout mPtrFrameLayout;
    private ListViewFooterLoading mListview;
    private TextView mTvDistance, mTvLocal;

    // 自定义控件
    private CleanCarLeftPopupWindow mCleanCarLeftPopupWindow;
    private CleanCarRightPopupWindow mCleanCarRightPopupWindow;

    // 功能性
    private int mIndex = 1, mDistance = 1;
    /**
     * Category filter sent as "assort": empty for all areas, "1" for visited shops, "2" for
     * collected ones. With mIndex (page number, starting at 1) and mDistance (sort: 1 distance, 2
     * price) declared above, it is the query state read afresh by getParams on every request.
     */
    private String mLocal = "";
    private LayoutInflater mInflater;
    private RequestQueue mQueue;
    private Gson mGson;
    private CleanCarListAdapter adapter;
    /**
     * One shared list: the adapter is built on it, jsonLocal appends to it, and page-1 reloads
     * clear it first. Item clicks index straight into it.
     */
    ArrayList<CleanCarListBean> mShopList = new ArrayList<CleanCarListBean>();
    private AnimationDrawable animationDrawable;
    private boolean mIsShowWeather = true; // 用于标识只弹窗口一次
    private boolean isFist = true; // 标识是否第一次加载页面

    // 等待转菊花
    private ActivityLoadingModel mWaitAnimation;
    // 错误页面
    private ErrorModel mError;

    /**
     * The set* widget setters must all be called before main(), because init reads those fields at
     * once.
     */
    public CleanCarActivityModel(Activity context) {
        this.mContext = context;

    }

    public void main() {
        init();
    }

    /**
     * The order matters. mError must exist before setListener registers its retry callback, and
     * mInflater must be set before setHeadView inflates the refresh header. The first fetch runs
     * last, once the adapter is attached.
     */
    private void init(){
        setTitle("洗车商家");
        mQueue = MVolley.getRequestQueue();
        mGson = new Gson();
        // 动画
        mWaitAnimation = new ActivityLoadingModel(mContext);
        mWaitAnimation.init();
        // 错误页面
        mError = new ErrorModel(mContext);
        mImageTishi = (ImageView) mContext.findViewById(R.id.im_tishi);
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setListener();
        setHeadView();
        setListAdapter(mShopList);
        netGetMessage(false);
    }

    private void setListener() {
        // 关闭当前页面
        onClickActionBarClose();
        // 点击地图
        onClickActionBarMap();
        // 下拉刷新监听
        setPtrFrameLayoutListener();
        // listview相关事件
        setListViewListener();
        // 距离设置监听
        onClickTvDistance();
        // 按照商家分类
        onClickTvLocal();
        // Retry from the error page refetches with the current page and filters, showing the
        // full-screen spinner.
        mError.setErrorOnClickListener(new ErrorModel.ErrorOnClickListener() {

            @Override
            public void errorOnClickListener() {
                mError.hideError();
                netGetMessage(false);
            }
        });
    }

    /**
     * 商家分类按钮监听
     */
    private void onClickTvLocal() {
        if (mTvLocal != null) {
            mTvLocal.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    countyPopup(mTvLocal.getText().toString().trim());
                }
            });
        }
    }

    /**
     * 距离设置按钮监听
     */
    private void onClickTvDistance() {
        if (mTvDistance != null) {
            mTvDistance.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    distancePopup(mTvDistance.getText().toString().trim());
                }
            });
        }
    }

    /**
     * listview相关事件
     */
    private void setListViewListener() {
        if (mListview != null) {
            // 加载更多监听
            mListview
                    .setmOnLoadingListener(new ListViewFooterLoading.OnLoadingListener() {

                        @Override
                        public void onLoading() {
                            // The page number goes up before the request, so getParams sends the
                            // next page. jsonLocal appends its shops below the ones already shown.
                            mIndex++;
                            netGetMessage(true);
                        }

                    });
            // item点击事件
            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent = new Intent(mContext, ShopCleanActivity.class);
                    // Assumes list positions line up one-to-one with mShopList entries; the shop's
                    // id is passed on to the detail screen.
                    intent.putExtra("shopId", mShopList.get(position).getShopId());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * 下拉刷新监听
     */
    private void setPtrFrameLayoutListener() {
        if (mPtrFrameLayout != null) {
            // Registers this object for refresh UI events. Every such callback here is a no-op, so
            // the actual work is done in onRefreshBegin below.
            mPtrFrameLayout.addPtrUIHandler(this);
            mPtrFrameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(final PtrFrameLayout frame,
                                                 final View content, final View header) {
                    return PtrDefaultHandler.checkContentCanBePulledDown(
                            frame, content, header);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                    // animationDrawable is set by setHeadView during init, so it exists before any
                    // pull can start.
                    animationDrawable.start();
                    // Back to page 1, and the list is cleared, because jsonLocal only appends;
                    // without clearing, the refreshed page would be duplicated under the old rows.
                    mIndex = 1;
                    if (mShopList != null) {
                        mShopList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // The filter buttons stay disabled until a response or error calls okOnClick.
                    // isPull is true, so the full-screen spinner is skipped in favour of the pull
                    // header.
                    noOnClick();
                    netGetMessage(true);

                }
            });
        }
    }

    /**
     * 点击地图事件
     */
    private void onClickActionBarMap() {
        if (mTvMap != null) {
            mTvMap.setText("地图");
            mTvMap.setVisibility(View.VISIBLE);
            mTvMap.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, LocationMapActivity.class);
                    // The map screen is told which kind of list opened it through the "type"
                    // extra.
                    intent.putExtra("type", "1");
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * 关闭当前页面
     */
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

    /**
     * 设置title
     *
     * @param title
     */
    private void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    /**
     * 更新商家分类
     *
     * @param county 请求参数
     */
    private void setUpdataCounty(String county) {
        // 更新数据
        if (mShopList != null) {
            // Clearing the list and marking loading finished resets the footer before the new
            // page-1 request.
            mShopList.clear();
            mListview.setLoadFinish();
            if (adapter != null) {
                adapter.updateList(mShopList);
            }
            // netGetMessage(false) also starts the spinner, so it is started twice on this path.
            mWaitAnimation.startAnimation();
        }
        mIndex = 1;
        mLocal = county;
        // The new category takes effect because getParams reads mLocal when the request is built.
        netGetMessage(false);
    }

    /**
     * 更新商家按距离排序
     *
     * @param distance
     */
    private void setUpdataDistance(int distance) {
        // 更新数据
        if (mShopList != null) {
            mShopList.clear();
            mListview.setLoadFinish();
            if (adapter != null) {
                adapter.updateList(mShopList);
            }
            mWaitAnimation.startAnimation();
        }

        mIndex = 1;
        // mDistance becomes the "sort" parameter: 1 from the distance option, 2 from the price
        // option.
        mDistance = distance;
        netGetMessage(false);
    }

    /**
     * 设置listview头
     */
    private void setHeadView() {
        // Unlike the listener setup, this has no null check, so setmPtrFrameLayout must have been
        // called before main().
        View view = mInflater.inflate(R.layout.view_ptr_load, null);
        setAnimation(view);
        mPtrFrameLayout.setHeaderView(view);
    }

    private void setAnimation(View view) {
        mImageAnimation = (ImageView) view.findViewById(R.id.im_ptr_icon);
        mImageAnimation.setImageResource(R.drawable.anim_ptr_load);
        // The cast holds only if anim_ptr_load is a frame animation; the drawable is started on
        // pull and stopped when a response or error arrives.
        animationDrawable = (AnimationDrawable) mImageAnimation.getDrawable();
    }

    /**
     * 初始化适配器
     *
     * @param items
     */
    private void setListAdapter(ArrayList<CleanCarListBean> items) {
        adapter = new CleanCarListAdapter(mContext, items);
        if (mListview != null) {
            mListview.setAdapter(adapter);
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout ptrFrameLayout) {
        // 恢复正常时间调用

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout) {
        // 准备加载时时间调用

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // 加载

    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout ptrFrameLayout) {
        // 加载完成

    }

    @Override
    public void onUIPositionChange(PtrFrameLayout ptrFrameLayout, boolean isUnderTouch,
                                   byte status, PtrIndicator ptrIndicator) {
        // 下拉位置变化，不用

    }

    /**
     * 网络访问
     *
     * @param isPull 是否是下拉刷新网络访问
     */
    private void netGetMessage(boolean isPull) {
        // Pull-to-refresh has its own header animation, so the full-screen spinner is shown only
        // for non-pull loads.
        if (!isPull) {
            mWaitAnimation.startAnimation();
        }

        StringRequest request = new StringRequest(Request.Method.POST,
                "http://203.0.113.1:80/csm/index.php/user", new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                // An empty body is ignored, so the spinner and refresh header keep running in that
                // case.
                if (!TextUtils.isEmpty(s))
                    jsonLocal(s);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure, every loading indicator is stopped and the filter buttons are
                // enabled again, so the user can retry from the error page.
                volleyError.printStackTrace();
                mError.showError();
                mWaitAnimation.stopAnimation();
                mPtrFrameLayout.refreshComplete();
                animationDrawable.stop();
                okOnClick();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                JSONObject json = new JSONObject();
                // The cached location is read as "latitude,longitude". For example, "30.5,114.3"
                // splits into two parts: "30.5" is sent as latitude and "114.3" as longitude.
                String[] laLo = CacheTools.getLoaction(mContext).split(",");
                try {
                    netHead(json, mContext);
                    // 对没获取到定位信息时作一定处理
                    if (laLo.length < 2) {
                        json.put("type", "1");
                        json.put("city",
                                CacheTools.getCityLocation(mContext));
                        json.put("assort", mLocal);
                        json.put("sort", mDistance + "");
                        json.put("page", mIndex + "");
                    } else {
                        json.put("type", "1");
                        json.put("city",
                                CacheTools.getCityLocation(mContext));
                        json.put("longitude", laLo[1]);
                        json.put("latitude", laLo[0]);
                        json.put("assort", mLocal);
                        json.put("sort", mDistance + "");
                        json.put("page", mIndex + "");
                    }
                    map.put("m", "Shop.getShopList");

                    // The JSON text's bytes are encrypted with DES3Utils, Base64-encoded and
                    // placed in the form alongside the method name.
                    map.put("p", new String(Base64.encode(DES3Utils.encryptMode(json
                            .toString().getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return map;

            }
        };
        mQueue.add(request);
    }

    /**
     * 解析json
     *
     * @param s jsons
     */
    private void jsonLocal(String s) {
        try {
            JSONObject json = new JSONObject(s);
            int resCode = json.getInt("resCode");
            // A non-zero resCode is treated as success here. Zero sends the request down the error
            // branch below.
            if (resCode != 0) {
                JSONObject data = json.getJSONObject("data");
                Log.i("jsonADFAA", data.toString());
                JSONArray shopList = data.getJSONArray("shopList");
                Log.i("jsonADFAA22", shopList.toString());
                int size = shopList.length();
                // Each shopList entry is mapped onto CleanCarListBean by Gson and appended. An
                // empty array adds nothing but still ends the loading state below.
                for (int i = 0; i < size; i++) {
                    JSONObject ob = shopList.getJSONObject(i);
                    CleanCarListBean item = mGson.fromJson(ob.toString(),
                            CleanCarListBean.class);
                    mShopList.add(item);
                }
                // On the first load, the empty-list prompt can only be shown, never hidden. Later
                // loads toggle it according to whether the whole accumulated list is empty.
                if (isFist) {
                    mImageTishi
                            .setBackgroundResource(R.mipmap.tishi_shop);
                    if (mShopList.size() == 0) {
                        mImageTishi.setVisibility(View.VISIBLE);
                    }
                    isFist = false;
                } else {
                    if (mShopList.size() == 0) {
                        mImageTishi.setVisibility(View.VISIBLE);
                    } else {
                        mImageTishi.setVisibility(View.GONE);
                    }
                }
                // Stops every loading indicator and re-enables the filters, whichever path
                // (spinner, pull header or footer) started this request.
                mWaitAnimation.stopAnimation();
                if (adapter != null) {
                    adapter.updateList(mShopList);
                }
                mListview.setLoadFinish();
                mPtrFrameLayout.refreshComplete();
                mImageAnimation.clearAnimation();
                animationDrawable.stop();
                okOnClick();
                // The weather check runs only after the first successful response. The flag is
                // cleared even if parsing the cached weather throws.
                if (mIsShowWeather) {
                    try {
                        showWeather();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mIsShowWeather = false;
                }

            } else {
                JSONObject error = json.getJSONObject("error");
                String errorMsg = error.getString("errMsg");
                String errorCode = error.getString("errCode");

                // The server's error code and message are handed to failureLogin from BaseModel.
                // The loading indicators are then stopped the same way as on success.
                failureLogin(mContext, errorCode, errorMsg);
                mWaitAnimation.stopAnimation();
                mPtrFrameLayout.refreshComplete();
                animationDrawable.stop();
                okOnClick();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 地区弹窗
     *
     * @param county
     */
    private void countyPopup(String county) {
        // A new popup is built on each click, and the current label is passed so the popup can
        // reflect the active choice.
        mCleanCarRightPopupWindow = new CleanCarRightPopupWindow(mContext,
                county, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissed before handling the choice. Each option resets the prompt image and
                // error page, then reloads from page 1 with its category value.
                mCleanCarRightPopupWindow.dismiss();
                switch (v.getId()) {
                    case R.id.tv_cleancar_right_all: {
                        // 全部
                        mTvLocal.setText("全部区域");
                        mImageTishi.setVisibility(View.GONE);
                        mError.hideError();
                        mImageTishi
                                .setBackgroundResource(R.mipmap.tishi_shop);
                        // An empty category requests all areas.
                        setUpdataCounty("");
                        mImageTishi.setVisibility(View.GONE);
                        break;
                    }
                    case R.id.tv_cleancar_right_goed: {
                        // 去过的店
                        mTvLocal.setText("去过的店");
                        mImageTishi.setVisibility(View.GONE);
                        mError.hideError();
                        mImageTishi
                                .setBackgroundResource(R.mipmap.tishi_shop);
                        setUpdataCounty("1");
                        break;
                    }
                    case R.id.tv_cleancar_right_collet: {
                        // 我的收藏
                        mTvLocal.setText("收藏");
                        mImageTishi.setVisibility(View.GONE);
                        mError.hideError();
                        mImageTishi
                                .setBackgroundResource(R.mipmap.tishi_collect);
                        setUpdataCounty("2");
                        break;
                    }
                }

            }
        }, null);
        mCleanCarRightPopupWindow.showAsDropDown(mTvLocal, 0, 2);
    }

    /**
     * 距离排列弹窗
     *
     * @param distanc
     */
    private void distancePopup(String distanc) {
        mCleanCarLeftPopupWindow = new CleanCarLeftPopupWindow(mContext,
                distanc, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCleanCarLeftPopupWindow.dismiss();
                // Each sort option reloads page 1 with sort 1 (distance) or 2 (price).
                switch (v.getId()) {
                    case R.id.tv_cleancar_left_distance: {
                        // 还原默认排序
                        mTvDistance.setText("距离");
                        mImageTishi.setVisibility(View.GONE);
                        mError.hideError();
                        setUpdataDistance(1);
                        break;
                    }
                    case R.id.tv_cleancar_left_price: {
                        // 以价格排序
                        mTvDistance.setText("价格");
                        mImageTishi.setVisibility(View.GONE);
                        mError.hideError();
                        setUpdataDistance(2);
                        break;
                    }

                }
            }
        });
        mCleanCarLeftPopupWindow.showAsDropDown(mTvDistance, 0, 2);
    }

    // 更新数据时不允许点击下面按钮，防止数据刷新错乱
    private void noOnClick() {
        // Both buttons are toggled together, and only when both were set; otherwise nothing
        // changes.
        if (mTvDistance != null && mTvLocal != null) {
            mTvDistance.setEnabled(false);
            mTvLocal.setEnabled(false);
        }
    }

    // 更新后允许点击
    private void okOnClick() {
        if (mTvDistance != null && mTvLocal != null) {
            mTvDistance.setEnabled(true);
            mTvLocal.setEnabled(true);
        }
    }

    /**
     * 是否显示或者弹出天气对话框
     *
     * @throws JSONException
     */
    private void showWeather() throws JSONException {
        // 在此处判断是否显示天气
        JSONObject jsonObject = new JSONObject(CacheTools.getWeahter(mContext));
        // Reads the cached weather JSON as results[0].index. A missing key or an empty results
        // array throws JSONException to the caller.
        JSONArray array = jsonObject.getJSONArray("results").getJSONObject(0)
                .getJSONArray("index");
        for (int i = 0; i < array.length(); i++) {
            JSONObject indexJSONObject = array.getJSONObject(i);
            // Stops at the first entry with the matching title. The weather screen opens only if
            // that entry's "zs" text contains the given phrase.
            if ("洗车".equals(indexJSONObject.getString("title"))) {
                if (indexJSONObject.getString("zs").contains("不宜")) {
                    mContext.startActivity(new Intent(
                            mContext, WeatherActivity.class));

                }
                break;
            }

        }
    }

    /**
     * These setters supply the widgets, and must be called before main(); those that are null
     * simply get no listener or text.
     */
    public void setmBtnActionBarClose(Button mBtnActionBarClose) {
        this.mBtnActionBarClose = mBtnActionBarClose;
    }

    public void setmTvTitle(TextView mTvTitle) {
        this.mTvTitle = mTvTitle;
    }

    public void setmTvMap(TextView mTvMap) {
        this.mTvMap = mTvMap;
    }

    public void setmPtrFrameLayout(PtrFrameLayout mPtrFrameLayout) {
        this.mPtrFrameLayout = mPtrFrameLayout;
    }

    public void setListview(ListViewFooterLoading listview) {
        this.mListview = listview;
    }

    public void setmTvDistance(TextView mTvDistance) {
        this.mTvDistance = mTvDistance;
    }

    public void setmTvLocal(TextView mTvLocal) {
        this.mTvLocal = mTvLocal;
    }
}
