/*
 * Loads a paged list of shops from a POST endpoint and shows it in a pull-to-refresh list with
 * footer paging. The hosting activity must inject its views through the setters and then call
 * main(). The model keeps the filter state (mLocal, mDistance) and the page number (mIndex) and
 * sends them with each request. Filter changes, pull-to-refresh and footer loading all end in
 * netGetMessage; jsonLocal appends each returned page to mShopList. Loading indicators and the
 * filter labels' enabled state are reset when a response or error arrives.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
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
import com.qualelia.carneeds.activity.ShopMeiRongActivity;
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
 * Registered on the pull-to-refresh layout as a UI handler, but every PtrUIHandler callback below
 * is empty. Refresh work is done by the PtrHandler set in setPtrFrameLayoutListener.
 */
public class MeiRongActivityModel extends BaseModel implements PtrUIHandler {
    private Activity mContext;

    private Gson mGson;

    private Button mBtnActionBarClose;
    private TextView mTvTitle;
    private TextView mTvMap;
    private ImageView mImageTishi;

    private PtrFrameLayout mPtrFrameLayout;
    private ListViewFooterLoading mListview;
    private ImageView mImageAnimation;
    private AnimationDrawable animationDrawable;
    private CleanCarListAdapter adapter;
    //头部
    private TextView mTvDistance;
    private TextView mTvLocal;
    private CleanCarRightPopupWindow mCleanCarRightPopupWindow;
    private CleanCarLeftPopupWindow mCleanCarLeftPopupWindow;

    //网络加载
    private RequestQueue mQueue;
    private ActivityLoadingModel mWaitAnimation;
    private ErrorModel mError;
    private LayoutInflater mInflater;
    /**
     * The page number sent as "page". It starts at 1, goes up by one on each footer load, and goes
     * back to 1 on refresh or a filter change. For example, two footer loads after the first page
     * request page 3.
     */
    private int mIndex = 1;
    /**
     * The value sent as "sort". It is 1 by default, and distancePopup sets it to 1 or 2.
     */
    private int mDistance = 1;
    /**
     * The value sent as "assort". It is empty by default, and countyPopup sets it to "", "1" or
     * "2".
     */
    private String mLocal = "";

    /**
     * True until the first successful response, which sets the empty-list hint image's background
     * once.
     */
    private boolean isFist = true;

    /**
     * The single list shared by the adapter, the item-click handler and jsonLocal. Pages are
     * appended to it, and it is cleared only when a refresh or filter change starts over.
     */
    ArrayList<CleanCarListBean> mShopList = new ArrayList<>();

    public MeiRongActivityModel(Activity context) {
        mContext = context;
    }

    /**
     * Every setter must be called before this. Listeners are attached only to views that are
     * already set, and setHeadView uses mPtrFrameLayout without a null check.
     */
    public void main() {
        init();
    }

    /**
     * The order matters. mError must exist before setListener registers its retry listener.
     * mInflater must exist before setHeadView. The adapter must be attached before the first
     * request, so jsonLocal has something to update.
     */
    private void init() {
        setTitle("美容商家");
        mQueue = MVolley.getRequestQueue();
        mGson = new Gson();
        mWaitAnimation = new ActivityLoadingModel(mContext);
        mWaitAnimation.init();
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
        onClickActionBarClose();
        onClickActionBarMap();
        setPtrFrameLayoutListener();
        setListViewListener();
        onClickTvDistance();
        onClickTvLocal();
        // Retry after a failed request: hide the error view and reload with the full-screen wait
        // animation.
        mError.setErrorOnClickListener(new ErrorModel.ErrorOnClickListener() {
            @Override
            public void errorOnClickListener() {
                mError.hideError();
                netGetMessage(false);
            }
        });
    }

    //点击headview本地
    private void onClickTvLocal() {
        if (mTvLocal != null) {
            mTvLocal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the label currently shown so the popup can mark the current choice.
                    countyPopup(mTvLocal.getText().toString().trim());
                }
            });
        }
    }

    //点击headview 距离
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

    private void setListViewListener() {
        if (mListview != null) {
            // The footer asks for the next page. isPull is true, so the full-screen wait animation
            // is not shown, and the result is appended to the existing rows.
            mListview.setmOnLoadingListener(new ListViewFooterLoading.OnLoadingListener() {
                @Override
                public void onLoading() {
                    mIndex++;
                    netGetMessage(true);
                }
            });
            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mContext, ShopMeiRongActivity.class);
                    // The click position indexes mShopList directly, because the adapter is built
                    // on that same list.
                    intent.putExtra("shopId", mShopList.get(position).getShopId());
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
                    // Refresh starts only when the list content is scrolled to its top.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                    // Starts the header frame animation and clears the list, so the response of
                    // page 1 replaces the old rows instead of adding to them.
                    animationDrawable.start();
                    mIndex = 1;
                    if (mShopList != null) {
                        mShopList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // Disables both filter labels during the refresh. okOnClick turns them back on
                    // when a response or error arrives.
                    noOnClick();
                    netGetMessage(true);
                }
            });
        }
    }

    //点击地图
    private void onClickActionBarMap() {
        if (mTvMap != null) {
            mTvMap.setText("地图");
            mTvMap.setVisibility(View.VISIBLE);
            mTvMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, LocationMapActivity.class);
                    // The map screen receives the same "type" value that netGetMessage sends to
                    // the server.
                    intent.putExtra("type", "4");
                    mContext.startActivity(intent);
                }
            });
        }
    }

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

    private void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    //更新行政区域
    private void setUpdataCounty(String county) {
        // Clears the rows and resets the footer before the new query. Otherwise the results for
        // the new area would be appended after the old ones.
        if (mShopList != null) {
            mShopList.clear();
            mListview.setLoadFinish();
            if (adapter != null) {
                adapter.updateList(mShopList);
            }
            mWaitAnimation.startAnimation();
        }
        mIndex = 1;
        mLocal = county;
        netGetMessage(false);
    }

    //更新距离方式
    private void setUpdataDistance(int distance) {
        // Same reset as setUpdataCounty, but it changes the sort value instead of the area filter.
        if (mShopList != null) {
            mShopList.clear();
            mListview.setLoadFinish();
            if (adapter != null) {
                adapter.updateList(mShopList);
            }
            mWaitAnimation.startAnimation();
        }
        mIndex = 1;
        mDistance = distance;
        netGetMessage(false);
    }

    //设置头部
    private void setHeadView() {
        // Inflates the custom pull-to-refresh header. Its animation drawable is kept so refresh
        // start and finish can start and stop it.
        View view = mInflater.inflate(R.layout.view_ptr_load, null);
        setAnimation(view);
        mPtrFrameLayout.setHeaderView(view);
    }

    //动画
    private void setAnimation(View view) {
        mImageAnimation = (ImageView) view.findViewById(R.id.im_ptr_icon);
        mImageAnimation.setImageResource(R.drawable.anim_ptr_load); // 指定帧动画的图片资源
        // The cast holds only while anim_ptr_load is a frame animation. animationDrawable is used
        // directly later, so this must run before any refresh.
        animationDrawable = (AnimationDrawable) mImageAnimation.getDrawable();
    }

    private void setListAdapter(ArrayList<CleanCarListBean> list) {
        // The adapter gets mShopList itself, so later notifyDataSetChanged calls reflect changes
        // made in place.
        adapter = new CleanCarListAdapter(mContext, list);
        if (mListview != null) {
            mListview.setAdapter(adapter);
        }
    }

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

    //网络加载
    private void netGetMessage(boolean isPull) {
        // isPull is false for the first load, retries and filter changes, which show the
        // full-screen wait animation. Pull-to-refresh and footer loads pass true because they have
        // their own indicators.
        if (!isPull)
            mWaitAnimation.startAnimation();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://203.0.113.10:80/csm/index.php/user",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // An empty body is ignored. In that case no indicator is stopped and the
                        // filter labels stay as they are.
                        if (!TextUtils.isEmpty(s)) {
                            jsonLocal(s);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                mError.showError();
                mWaitAnimation.stopAnimation();
                // Every stop is needed on error because the request may have come from any of the
                // three loading paths.
                mPtrFrameLayout.refreshComplete();
                animationDrawable.stop();
                okOnClick();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                JSONObject jsonBody = new JSONObject();
                // The cached location is split on a comma. Index 0 is sent as latitude and index 1
                // as longitude. For example, "30.5,114.3" sends latitude "30.5" and longitude
                // "114.3". With fewer than two parts, the coordinates are left out.
                String location = CacheTools.getLoaction(mContext);
                String[] laLo = location.split(",");
                try {
                    // The inherited netHead fills the shared request fields into jsonBody before
                    // the query fields are added.
                    netHead(jsonBody,mContext);
                    if (laLo.length < 2) {
                        jsonBody.put("type", "4");
                        jsonBody.put("city", CacheTools.getCityLocation(mContext));
                        jsonBody.put("assort", mLocal);
                        jsonBody.put("sort", "" + mDistance);
                        jsonBody.put("page", "" + mIndex);
                    } else {
                        jsonBody.put("type", "4");
                        jsonBody.put("city", CacheTools.getCityLocation(mContext));
                        jsonBody.put("longitude", laLo[1]);
                        jsonBody.put("latitude", laLo[0]);
                        jsonBody.put("assort", mLocal);
                        jsonBody.put("sort", "" + mDistance);
                        jsonBody.put("page", "" + mIndex);
                    }
                    map.put("m", "Shop.getShopList");
                    // The whole JSON body is encrypted with DES3Utils, Base64-encoded and sent as
                    // the form field "p". "m" names the server method. If building the JSON
                    // throws, the map is returned without these two entries.
                    map.put("p", new String(Base64.encode(DES3Utils.encryptMode(jsonBody.toString().getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    //获取返回解析数据
    private void jsonLocal(String s) {
        try {
            CleanCarListBean carListBean;
            JSONObject jsonObject = new JSONObject(s);
            int resCode = jsonObject.getInt("resCode");
            // Any non-zero resCode is handled as success with data. Zero takes the error branch,
            // which reads an "error" object.
            if (resCode != 0) {
                JSONObject jsonData = jsonObject.getJSONObject("data");
                JSONArray jsonArray = jsonData.getJSONArray("shopList");
                int length = jsonArray.length();
                for (int i = 0; i < length; ++i) {
                    JSONObject jsonshopList = jsonArray.getJSONObject(i);
                    // Each shop object is mapped by Gson onto CleanCarListBean and appended. A
                    // page with no entries leaves the list as it was.
                    carListBean = mGson.fromJson(jsonshopList.toString(), CleanCarListBean.class);
                    mShopList.add(carListBean);
                }
                // The hint image shows only when the accumulated list is empty. A later empty page
                // after earlier results does not show it.
                if (mShopList.size() == 0) {
                    mImageTishi.setVisibility(View.VISIBLE);
                } else {
                    mImageTishi.setVisibility(View.GONE);
                }
                if (isFist) {
                    // Only the first successful response sets the hint background here. Later
                    // backgrounds are chosen in countyPopup.
                    mImageTishi.setBackgroundResource(R.mipmap.tishi_shop);
                    if (mShopList.size() == 0) {
                        mImageTishi.setVisibility(View.VISIBLE);
                    }
                    isFist = false;
                } else if (mShopList.size() == 0) {
                    mImageTishi.setVisibility(View.VISIBLE);
                }
                mWaitAnimation.stopAnimation();
                if (adapter != null) {
                    adapter.updateList(mShopList);
                }
                // Finishes every indicator that might be running, whichever path started the
                // request, and turns the filter labels back on.
                mListview.setLoadFinish();
                mPtrFrameLayout.refreshComplete();
                mImageAnimation.clearAnimation();
                animationDrawable.stop();
                okOnClick();
            } else {
                JSONObject jsonError = jsonObject.getJSONObject("error");
                String errMsg = jsonError.getString("errMsg");
                String errCode = jsonError.getString("errCode");
                // The inherited failureLogin receives the server's error code and message. The
                // indicators are then stopped as on success.
                failureLogin(mContext, errCode, errMsg);
                mWaitAnimation.stopAnimation();
                mPtrFrameLayout.refreshComplete();
                animationDrawable.stop();
                okOnClick();
            }
        } catch (JSONException e) {
            // A malformed response stops only the wait animation. The pull header, footer and
            // disabled filter labels are left as they are.
            e.printStackTrace();
            mWaitAnimation.stopAnimation();
        }
    }

    private void countyPopup(String current) {
        // A new popup is built each time it opens. The click handler dismisses it, then sets the
        // label, hides the hint and error views, and reloads with the "assort" value for the
        // chosen entry.
        mCleanCarRightPopupWindow = new CleanCarRightPopupWindow(mContext, current, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCleanCarRightPopupWindow.dismiss();

                switch (v.getId()) {
                    case R.id.tv_cleancar_right_all:
                        mTvLocal.setText("全部区域");
                        mImageTishi.setVisibility(View.GONE);
                        mError.hideError();
                        // The hint background is chosen before reloading, so an empty result shows
                        // the matching image. The entry that passes "2" uses a different image.
                        mImageTishi.setBackgroundResource(R.mipmap.tishi_shop);
                        setUpdataCounty("");
                        mImageTishi.setVisibility(View.GONE);
                        break;
                    case R.id.tv_cleancar_right_goed:
                        mTvLocal.setText("去过的店");
                        mImageTishi.setVisibility(View.GONE);
                        mError.hideError();
                        mImageTishi.setBackgroundResource(R.mipmap.tishi_shop);
                        setUpdataCounty("1");
                        break;
                    case R.id.tv_cleancar_right_collet:
                        mTvLocal.setText("收藏");
                        mImageTishi.setVisibility(View.GONE);
                        mError.hideError();
                        mImageTishi.setBackgroundResource(R.mipmap.tishi_collect);
                        setUpdataCounty("2");
                        break;
                }
            }
        }, null);
        // Opens just below the area label, offset 2 pixels down.
        mCleanCarRightPopupWindow.showAsDropDown(mTvLocal, 0, 2);
    }

    private void distancePopup(String current) {
        // Same pattern as countyPopup. Each entry relabels the sort view and reloads with the
        // "sort" value 2 or 1.
        mCleanCarLeftPopupWindow = new CleanCarLeftPopupWindow(mContext, current, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCleanCarLeftPopupWindow.dismiss();

                switch (v.getId()) {
                    case R.id.tv_cleancar_left_price:
                        mTvDistance.setText("价格");
                        mImageTishi.setVisibility(View.GONE);
                        mError.hideError();
                        setUpdataDistance(2);
                        break;
                    case R.id.tv_cleancar_left_distance:
                        mTvDistance.setText("距离");
                        mImageTishi.setVisibility(View.GONE);
                        mError.hideError();
                        setUpdataDistance(1);
                        break;
                }
            }
        });
        mCleanCarLeftPopupWindow.showAsDropDown(mTvDistance, 0, 2);
    }

    private void noOnClick() {
        // Both labels are toggled only when both were injected, so they are never left in mixed
        // states.
        if (mTvDistance != null && mTvLocal != null) {
            mTvDistance.setEnabled(false);
            mTvLocal.setEnabled(false);
        }
    }

    private void okOnClick() {
        if (mTvDistance != null && mTvLocal != null) {
            mTvDistance.setEnabled(true);
            mTvLocal.setEnabled(true);
        }
    }

    /**
     * Each setter only stores the view. Setters used by listeners take effect only if called
     * before main().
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
        mListview = listview;
    }

    public void setmTvDistance(TextView mTvDistance) {
        this.mTvDistance = mTvDistance;
    }

    public void setmTvLocal(TextView mTvLocal) {
        this.mTvLocal = mTvLocal;
    }
}
