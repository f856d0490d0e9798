/*
 * Runs a screen that shows a paged, filterable list of shops fetched from a server, with
 * pull-to-refresh, a load-more footer and two popups that change the sort and area filters. The
 * host activity hands in its views through the setters and then calls main(); init wires listeners
 * only to views already set, and setHeadView uses the refresh layout without a null check. The
 * request parameters are held in three fields: page in mIndex, area in mLocal, sort in mDistance.
 * Each filter change or pull refresh clears mShopList, resets the page to 1 and refetches through
 * netGetMessage. jsonLocal appends results to that same list and hands it to the adapter.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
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
import com.qualelia.carneeds.activity.ShopHealthActivity;
import com.qualelia.carneeds.adapter.CleanCarListAdapter;
import com.qualelia.carneeds.model.javabean.CleanCarListBean;
import com.qualelia.carneeds.model.javabean.MyCarInfoBean;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:保养商家
 */
public class HealthCarActivityModel extends BaseModel implements PtrUIHandler {

    /**
     * Host activity: the source of the intent extras, view lookups, assets and cached values, and
     * the object used to start and finish screens.
     */
    private Activity mContext;
    private Button mBtnClose;
    private TextView mTvTitle;
    private TextView mTvMap;
    //下拉刷新
    private PtrFrameLayout mPtrFrameLayout;
    //listView
    private ListViewFooterLoading mListview;
    /**
     * Page number, starting at 1 and sent as "page". Filter changes and pull refresh reset it to
     * 1; the load-more footer adds 1 before each fetch.
     */
    private int mIndex = 1;
    //距离
    private TextView mTvDistance;
    //区域
    private TextView mTvLocal;
    /**
     * Sort value sent as "sort": 1 after the left popup's distance item is chosen, 2 after its
     * price item.
     */
    private int mDistance = 1;
    /**
     * Area value sent as "area": empty for the right popup's all item, "1" or "2" for its other
     * two items.
     */
    private String mLocal = "";
    /**
     * The "km" intent extra. It is passed on to the detail and map screens and into each request.
     * When the extra is absent it is null, so the request carries the text "null".
     */
    private String mKm;
    /**
     * Filled once by getJsonCity with the county names listed under the cached city.
     */
    private ArrayList<String> countyList = new ArrayList<>();
    private RequestQueue mQueue;
    private Gson mGson;
    //布局转view
    private LayoutInflater mInflater;
    //动画
    private AnimationDrawable animationDrawable;
    private ImageView mImageAnimation;
    //等待动画
    private ActivityLoadingModel mWaitAnimation;
    //异常界面
    private ErrorModel mError;
    //区域选择框
    private CleanCarRightPopupWindow mCleanCarRightPopupWindow;
    //距离价格选择框
    private CleanCarLeftPopupWindow mCleanCarLeftPopupWindow;
    //数据源
    ArrayList<CleanCarListBean> mShopList = new ArrayList<>();
    //提示
    private ImageView mImageTishi;
    //数据适配器
    private CleanCarListAdapter adapter;
    //是否第一次进
    private boolean isFist = true;

    /**
     * Only stores the activity; views and helpers are set up later in init.
     */
    public HealthCarActivityModel(Activity activity) {
        this.mContext = activity;
    }

    /**
     * Entry point. Call it after every setter, because init wires listeners only to the views it
     * already has.
     */
    public void main() {
        init();
    }

    /**
     * Order matters here: mInflater must exist before setHeadView, and the wait animation, error
     * view and adapter must exist before the first netGetMessage, whose handlers use them.
     */
    private void init() {
        mGson = new Gson();
        mQueue = MVolley.getRequestQueue();
        mKm = mContext.getIntent().getStringExtra("km");
        //进入的动画
        mWaitAnimation = new ActivityLoadingModel(mContext);
        mWaitAnimation.init();
        //异常界面
        mError = new ErrorModel(mContext);
        mImageTishi = (ImageView) mContext.findViewById(R.id.im_tishi);
        setTitle("保养商家");
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //设置上下刷新动画
        setHeadView();
        //获取当前城市的下级县
        getAssetsCity();
        //设置适配器
        setListAdapter(mShopList);
        // First load with isPull false, so the full-screen wait animation runs instead of the pull
        // header.
        netGetMessage(false);
        setListener();
    }


    private void setListener() {
        //关闭按钮
        onClickClose();
        //地图
        onClickActionBarMap();
        //PtrFrameLayout监听
        setPtrFrameLayoutListener();
        //listview监听
        setListViewListener();
        //距离
        onClickTvDistance();
        //区域
        onClickTvLocal();
        // Retry from the error view refetches with the current page and filters and does not clear
        // the list.
        mError.setErrorOnClickListener(new ErrorModel.ErrorOnClickListener() {
            @Override
            public void errorOnClickListener() {
                mError.hideError();
                netGetMessage(false);
            }
        });
    }

    /**
     * 城市点击
     */
    private void onClickTvLocal() {
        if (mTvLocal != null) {
            mTvLocal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup receives the label's current text; a new popup is built on every
                    // click.
                    String cityName = mTvLocal.getText().toString().trim();
                    countyPopup(cityName);
                }
            });
        }
    }

    /**
     * 距离点击
     */
    private void onClickTvDistance() {
        if (mTvDistance != null) {
            mTvDistance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = mTvDistance.getText().toString().trim();
                    distancePopup(name);
                }
            });
        }
    }

    //县弹框
    private void countyPopup(String cityName) {
        // The listener dismisses the popup first, then branches on the id of the tapped item to
        // set the label, the hint image and the area value.
        mCleanCarRightPopupWindow = new CleanCarRightPopupWindow(mContext, cityName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCleanCarRightPopupWindow.dismiss();
                switch (v.getId()) {
                    case R.id.tv_cleancar_right_all:
                        mTvLocal.setText("全部区域");
                        mImageTishi.setVisibility(View.GONE);
                        mError.hideError();
                        mImageTishi.setBackgroundResource(R.mipmap.tishi_shop);
                        // An empty area string sends no area restriction with the next request.
                        setUpdataCounty("");
                        mImageTishi.setVisibility(View.GONE);
                        break;
                    case R.id.tv_cleancar_right_goed:
                        mTvLocal.setText("去过的店");
                        mImageTishi.setVisibility(View.GONE);
                        mError.hideError();
                        mImageTishi.setBackgroundResource(R.mipmap.tishi_shop);
                        // Unlike the all item, this item and the next choose their hint image
                        // here, so an empty result shows the matching image.
                        setUpdataCounty("1");
                        break;
                    case R.id.tv_cleancar_right_collet:
                        mTvLocal.setText("收藏");
                        mImageTishi.setVisibility(View.GONE);
                        mError.hideError();
                        mImageTishi.setBackgroundResource(R.mipmap.tishi_collect);
                        setUpdataCounty("2");
                        break;
                    default:
                        break;
                }
            }
        },  null);
        // Drops the popup directly under the area label, shifted 2 pixels down.
        mCleanCarRightPopupWindow.showAsDropDown(mTvLocal, 0, 2);
    }

    //距离弹框
    private void distancePopup(String name) {
        mCleanCarLeftPopupWindow = new CleanCarLeftPopupWindow(mContext, name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCleanCarLeftPopupWindow.dismiss();
                switch (v.getId()) {
                    case R.id.tv_cleancar_left_distance:
                        mTvDistance.setText("距离");
                        mImageTishi.setVisibility(View.GONE);
                        mError.hideError();
                        setUpdataDistance(1);
                        break;
                    case R.id.tv_cleancar_left_price:
                        mTvDistance.setText("价格");
                        mImageTishi.setVisibility(View.GONE);
                        mError.hideError();
                        setUpdataDistance(2);
                        break;
                    default:
                        break;
                }
            }
        });
        mCleanCarLeftPopupWindow.showAsDropDown(mTvDistance);
    }

    /**
     * 刷新数据
     * 区域
     */
    private void setUpdataCounty(String county) {
        // Empties the shared list and refreshes the adapter so old rows vanish before the new
        // filter's results arrive. The page goes back to 1 because the new filter must start from
        // its first page.
        if (mShopList != null) {
            mShopList.clear();
            mListview.setLoadFinish();
            if (adapter != null) {
                adapter.updateList(mShopList);
            }
            //动画
            mWaitAnimation.startAnimation();
        }
        mIndex = 1;
        mLocal = county;
        netGetMessage(false);
    }

    /**
     * Same reset as setUpdataCounty, but changes the sort value sent as "sort".
     */
    private void setUpdataDistance(int distance) {
        if (mShopList != null) {
            mShopList.clear();
            mListview.setLoadFinish();
            if (adapter != null) {
                adapter.updateList(mShopList);
            }
            //动画
            mWaitAnimation.startAnimation();
        }
        mIndex = 1;
        mDistance = distance;
        netGetMessage(false);
    }

    /**
     * listview监听
     */
    private void setListViewListener() {
        if (mListview != null) {
            mListview.setmOnLoadingListener(new ListViewFooterLoading.OnLoadingListener() {
                @Override
                public void onLoading() {
                    // Load-more: moves to the next page and fetches with isPull true, so no
                    // full-screen animation. jsonLocal appends the new page to the rows already
                    // shown.
                    mIndex ++;
                    netGetMessage(true);
                }
            });
            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //跳转
                    Intent intent = new Intent(mContext, ShopHealthActivity.class);
                    // The clicked position indexes mShopList directly, so list rows are expected
                    // to match the list order one to one.
                    intent.putExtra("shopId", mShopList.get(position).getShopId());
                    intent.putExtra("km", mKm);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    private void setPtrFrameLayoutListener() {
        if (mPtrFrameLayout != null) {
            mPtrFrameLayout.addPtrUIHandler(this);
            mPtrFrameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // Lets the pull start only when the library helper reports that the content
                    // can be pulled down.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                    //开始动画
                    animationDrawable.start();
                    //为了下拉刷新
                    mIndex = 1;
                    // Clears the old rows before fetching page 1 again. noOnClick then disables
                    // both filter labels until a response or error calls okOnClick, so a filter
                    // change cannot start a second fetch during the refresh.
                    if (mShopList != null) {
                        mShopList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    noOnClick();
                    netGetMessage(true);
                }
            });
        }
    }

    //action-bar 地图
    private void onClickActionBarMap() {
        if (mTvMap != null) {
            mTvMap.setText("地图");
            mTvMap.setVisibility(View.VISIBLE);
            mTvMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, LocationMapActivity.class);
                    intent.putExtra("type", "2");
                    intent.putExtra("km", mKm);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    //关闭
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

    private void netGetMessage(final boolean isPull) {
        if (!isPull) {
            //动画
            mWaitAnimation.startAnimation();
        }
        // POSTs to a fixed endpoint. Volley calls getParams only when it sends the request, so the
        // body reflects the page and filters current at that moment.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (!TextUtils.isEmpty(s)) {
                    Log.i("json", s);
                    jsonLocal(s);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error: show the error view, stop both animations, end any pull
                // refresh and re-enable the filters.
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
                Map<String, String> map = new HashMap<>();
                JSONObject jsonObject = new JSONObject();
                // The cached location is read as "latitude,longitude". For example "31.2,121.5"
                // splits into latitude "31.2" and longitude "121.5". A value that splits into
                // fewer than two parts sends no coordinates, only city, area, sort and page.
                String loaction = CacheTools.getLoaction(mContext);
                //判断定位是否成功
                String[] laLo = loaction.split(",");
                try {
                    //jsonobject加入参数
                    netHead(jsonObject, mContext);
                    if (laLo.length < 2) {
                        jsonObject.put("type", "2");
                        jsonObject.put("city", CacheTools.getCityLocation(mContext));
                        jsonObject.put("area", mLocal);
                        jsonObject.put("sort", (mDistance + ""));
                        jsonObject.put("page", (mIndex + ""));
                    } else {
                        jsonObject.put("type", "2");
                        jsonObject.put("city", CacheTools.getCityLocation(mContext));
                        jsonObject.put("longitude", laLo[1]);
                        jsonObject.put("latitude", laLo[0]);
                        jsonObject.put("area", mLocal);
                        jsonObject.put("sort", (mDistance + ""));
                        jsonObject.put("page", (mIndex + ""));
                    }
                    // The cached car info is a JSON array; only the first element's brand, model
                    // and transmission are sent. If this parsing throws, the JSONException is
                    // caught and the remaining puts are skipped, so the map can be returned
                    // without "m" and "p".
                    String myCarJosn = CacheTools.getMyCarInfo(mContext);
                    JSONArray jsonArray = new JSONArray(myCarJosn);
                    JSONObject josn = jsonArray.getJSONObject(0);
                    MyCarInfoBean myCarInfoBean = mGson.fromJson(josn.toString(), MyCarInfoBean.class);
                    jsonObject.put("brandId", (myCarInfoBean.getBrandId() + ""));
                    jsonObject.put("modelId", (myCarInfoBean.getModelId() + ""));
                    jsonObject.put("transmission", (myCarInfoBean.getTransmission() + ""));
                    // String concatenation turns a null mKm into "null".
                    jsonObject.put("km", (mKm + ""));
                    //加入请求map
                    map.put("m", "Maintain.getMaintainShopList");
                    // The whole JSON payload is encrypted with DES3Utils, Base64-encoded and sent
                    // as "p"; "m" carries the method name.
                    map.put("p", new String(Base64.encode(DES3Utils.encryptMode(jsonObject.toString().getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return map;
            }
        };
        //添加到请求队列中
        mQueue.add(stringRequest);
    }

    //解析json
    private void jsonLocal(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            // A nonzero resCode takes the branch that reads data.shopList. A zero resCode reads
            // error.errMsg and error.errCode and passes them to the inherited failureLogin. A
            // missing key throws JSONException, which is only printed.
            int resCode = jsonObject.getInt("resCode");
            if (resCode != 0) {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray shopList = data.getJSONArray("shopList");
                int length = shopList.length();
                for (int i = 0; i < length; i++) {
                    JSONObject json = shopList.getJSONObject(i);
                    // Rows are appended, not replaced, so load-more pages build up; only the
                    // resets above empty the list.
                    mShopList.add(mGson.fromJson(json.toString(), CleanCarListBean.class));
                }
                // The first response only sets the shop hint image and shows it when the list is
                // empty. Later responses show or hide it depending on whether the list is empty.
                if (isFist) {
                    mImageTishi.setBackgroundResource(R.mipmap.tishi_shop);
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
                if (adapter != null) {
                    adapter.updateList(mShopList);
                }
                // Resets the footer, ends the pull refresh, stops the header animation and
                // re-enables the filter labels.
                mListview.setLoadFinish();
                mPtrFrameLayout.refreshComplete();
                //下拉刷新取消动画
                mImageAnimation.clearAnimation();
                animationDrawable.stop();
                okOnClick();
            } else {
                JSONObject error = jsonObject.getJSONObject("error");
                String errMsg = error.getString("errMsg");
                String errCode = error.getString("errCode");
                failureLogin(mContext, errCode, errMsg);
                mPtrFrameLayout.refreshComplete();
                animationDrawable.stop();
                okOnClick();
            }
            //清除动画
            mWaitAnimation.stopAnimation();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前城区下的县
     */
    private void getAssetsCity() {
        // 获得AssetManager
        AssetManager am = mContext.getResources().getAssets();
        InputStream is = null;
        try {
            is = am.open("qcity");
            // 字节数
            int size = is.available();
            // 将字节流读取缓冲区
            byte[] buffer = new byte[size];
            is.read(buffer);
            String text = new String(buffer, "utf-8");
            //解析json
            getJsonCity(text);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解析json 获取当前城区下的县
     */
    private void getJsonCity(String s) {
        try {
            // The asset is expected to be an array of objects, each with a "value" and a "county"
            // array. The first entry whose value equals the cached city name supplies its county
            // values; no match leaves countyList empty.
            JSONArray jsonArray = new JSONArray(s);
            int length = jsonArray.length();
            String jsonCity = CacheTools.getCityLocation(mContext);
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String value = jsonObject.getString("value");
                if (jsonCity.equals(value)) {
                    JSONArray county = jsonObject.getJSONArray("county");
                    int sizeCcunty = county.length();
                    for (int j = 0; j < sizeCcunty; j++) {
                        JSONObject countyJson = county.getJSONObject(j);
                        String countyValue = countyJson.getString("value");
                        countyList.add(countyValue);
                    }
                    //结束此次循环
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下拉刷新的布局
     */
    private void setHeadView() {
        // The header is inflated with no parent and installed as the refresh header.
        // mPtrFrameLayout must already be set because it is used here without a check.
        View headView = mInflater.inflate(R.layout.view_ptr_load, null);
        setAnimation(headView);
        mPtrFrameLayout.setHeaderView(headView);
    }

    private void setAnimation(View headView) {
        mImageAnimation = (ImageView) headView.findViewById(R.id.im_ptr_icon);
        mImageAnimation.setImageResource(R.drawable.anim_ptr_load);
        // The cast works only because anim_ptr_load is expected to be an animation drawable.
        // Refresh start and the response handlers then start and stop this same drawable.
        animationDrawable = (AnimationDrawable) mImageAnimation.getDrawable();
    }

    //设置listview适配器
    private void setListAdapter(ArrayList<CleanCarListBean> shopList) {
        // The adapter is built on mShopList even when no list view was set; later updates then go
        // only to the adapter.
        adapter = new CleanCarListAdapter(mContext, shopList);
        if (mListview != null) {
            mListview.setAdapter(adapter);
        }
    }

    //设置title
    private void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    //关闭点击
    private void noOnClick() {
        // Disables both filter labels together, and only when both are set; okOnClick below
        // reverses it the same way.
        if (mTvDistance != null && mTvLocal != null) {
            mTvDistance.setEnabled(false);
            mTvLocal.setEnabled(false);
        }
    }

    //打开点击
    private void okOnClick() {
        if (mTvDistance != null && mTvLocal != null) {
            mTvDistance.setEnabled(true);
            mTvLocal.setEnabled(true);
        }
    }

    /**
     * Like the other setters, this only stores the view; main() must come afterwards for it to be
     * used.
     */
    public void setmTvTitle(TextView mTvTitle) {
        this.mTvTitle = mTvTitle;
    }

    public void setmBtnClose(Button mBtnClose) {
        this.mBtnClose = mBtnClose;
    }

    public void setmTvMap(TextView mTvMap) {
        this.mTvMap = mTvMap;
    }

    public void setmPtrFrameLayout(PtrFrameLayout mPtrFrameLayout) {
        this.mPtrFrameLayout = mPtrFrameLayout;
    }

    public void setListview(ListViewFooterLoading mListview) {
        this.mListview = mListview;
    }

    public void setmTvDistance(TextView mTvDistance) {
        this.mTvDistance = mTvDistance;
    }

    public void setmTvLocal(TextView mTvLocal) {
        this.mTvLocal = mTvLocal;
    }

    /**
     * These callbacks from the refresh layout do nothing; the header animation is driven from
     * onRefreshBegin and the response handlers instead.
     */
    @Override
    public void onUIReset(PtrFrameLayout ptrFrameLayout) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout) {

    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout ptrFrameLayout) {

    }

    @Override
    public void onUIPositionChange(PtrFrameLayout ptrFrameLayout, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

    }
}
