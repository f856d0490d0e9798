/*
 * Drives a three-level car picker: a sticky-header brand list with a letter sidebar, plus two
 * drawer panels that slide in for the second and third levels. The hosting activity injects its
 * views through the setters before calling main(), which attaches adapters and listeners only for
 * views already set, then fills the brand list either from a POST request or from cached JSON. A
 * click on one level clears the next level's list, cancels tagged requests, opens the next drawer
 * and fetches that level, while the choices gather as extras in one shared Intent. A click on the
 * third level returns that Intent as the activity result and finishes.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qualelia.carneeds.adapter.MainCarChildChildListAdapter;
import com.qualelia.carneeds.adapter.MainCarChildListAdapter;
import com.qualelia.carneeds.adapter.MainCarListAdapter;
import com.qualelia.carneeds.model.javabean.CarListBean;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;
import com.qualelia.carneeds.widget.draglayout.SideLetterBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CarModelListActivityModel extends BaseModel {

    /**
     * Shared Volley queue. Both child-level requests are tagged with mContext, so
     * cancelAll(mContext) drops any of them still pending when a new row is clicked.
     */
    private RequestQueue mQueue;

    // 侧滑菜单控件
    private DrawerLayout mDrawerLayout;

    // 滑动控件
    private StickyListHeadersListView mMainListView, mChildListView,
            mChildChildListView;

    // 显示字母
    private TextView mTvShowSide;

    // 选择列表
    private SideLetterBar mSideBar;

    // ActionBar显示标题
    private TextView tvTitle;

    // 关闭按钮
    private Button mBtnActinBarClose;

    // 侧滑布局
    private FrameLayout mLayoutChildChild, mLayoutChild;

    /**
     * Spinners for the brand list, the second drawer and the third drawer, in that order. Any of
     * them may be unset, so the show and hide methods check for null.
     */
    private ProgressBar mWait1, mWait2, mWait3;

    // 适配器
    private MainCarListAdapter adapter;
    private MainCarChildListAdapter mAdapterChild;
    private MainCarChildChildListAdapter mAdapterChildChild;
    // List
    private ArrayList<CarListBean> mMainCarList;
    /**
     * The second- and third-level lists are made once and bound to their adapters in init. They
     * are cleared and refilled in place, so every refresh goes through updataList on the same
     * instance.
     */
    private ArrayList<CarListBean> mCarChildlist = new ArrayList<CarListBean>();
    ArrayList<CarListBean> mCarChildChildlist = new ArrayList<CarListBean>();

    /**
     * One Intent gathers extras across all three levels: carModel1, carModelIcon and brandId from
     * the brand list, carModel2 from the second list, carModel and carModelId from the third.
     * Clicking a level again overwrites its keys and leaves the other levels' keys as they were.
     */
    private Intent intent = new Intent();

    private Activity mContext;

    public CarModelListActivityModel(Activity context) {
        this.mContext = context;
    }

    /**
     * Call this only after all setters, because init reads the view fields once to attach adapters
     * and listeners.
     */
    public void main() {
        init();
    }

    private void init() {
        setTitle("选择车辆");
        mQueue = MVolley.getRequestQueue();
        // The lower levels bind to their empty lists now, so a later fetch only has to fill the
        // list and call updataList. setChildChildAdapter uses mChildChildListView without a null
        // check, so that view must be injected before main().
        setChildAdapter(mCarChildlist);
        setChildChildAdapter(mCarChildChildlist);
        setDrawerLayoutBackground();
        // The drawers start locked closed, so they cannot be swiped open before a row has been
        // chosen.
        closeLayout();
        setListner();
        showWait1();
        
        // 上次请求过，直接从缓存获取
        if (CacheTools.getCarListMainState(mContext)) {
            // A true state flag leads to a network fetch. jsonMainList then caches the brand JSON
            // and sets the flag to false, so later opens take the else branch and parse the stored
            // string without a request.
            netGetMainList();
        } else {
            String carList = CacheTools.getCarListMain(mContext);
            getMessage(carList);
        }
    }

    /**
     * 点击事件监听
     */
    private void setListner() {
        setSideBarListener();
        setMainListListener();
        setMainChildListListener();
        setMainChildChildListener();
        setDrawerListener();
        onClickActionBarClose();
    }

    // 侧滑第三列表监听
    private void setMainChildChildListener() {
        if (mChildChildListView != null) {
            mChildChildListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            // Final selection: adds the third-level name and id to the extras
                            // already gathered from the first two levels. The whole Intent is then
                            // handed back with the CAR_MODEL_SEND result code.
                            intent.putExtra("carModel",
                                    mCarChildChildlist.get(position).getCarModel());
                            intent.putExtra("carModelId",
                                    mCarChildChildlist.get(position).getId());
                            mContext.setResult(MyCarChooseActivityModel.CAR_MODEL_SEND, intent);

                            mContext.finish();

                        }
                    });
        }
    }

    // 侧滑第二列表监听
    private void setMainChildListListener() {
        if (mChildListView != null && mLayoutChildChild != null) {
            mChildListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    
                    if (mCarChildChildlist != null) {
                        
                        // Pending tagged requests are cancelled first, so a late reply for an
                        // earlier second-level row cannot append to the list being cleared here.
                        mQueue.cancelAll(mContext);
                        mCarChildChildlist.clear();
                        if (mAdapterChildChild != null) {
                            mAdapterChildChild.updataList(mCarChildChildlist);
                        }
                    }
                    
                    // openDrawer opens the panel even while it is locked closed. onDrawerOpened
                    // then unlocks it so the user can swipe it shut.
                    mDrawerLayout.openDrawer(mLayoutChildChild);
                    
                    showWait3();

                    // The row is read from mCarChildlist by position, so this relies on the rows
                    // shown matching that list's order.
                    intent.putExtra("carModel2",
                            mCarChildlist.get(position).getCarModel());
                    netGetChildChildList(position);

                }
            });
        }
    }

    // 返回按钮点击事件
    private void onClickActionBarClose() {
        if (mBtnActinBarClose != null) {
            mBtnActinBarClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mContext.finish();
                }
            });
        }
    }

    // 字母侧栏监听
    private void setSideBarListener() {
        if (mTvShowSide != null && mSideBar != null) {
            // The sidebar shows the touched letter in this TextView.
            mSideBar.setTextDialog(mTvShowSide);
        }

        if (mSideBar != null) {
            mSideBar
                    .setOnTouchingLetterChangedListener(new SideLetterBar.OnTouchingLetterChangedListener() {

                        @Override
                        public void onTouchingLetterChanged(String s) {
                            if (adapter != null) {
                                // Maps the touched letter to the first row of its section in the
                                // brand list. A result of -1 means no section has that letter, and
                                // the list keeps its scroll position.
                                int position = adapter.getPositionForSection(s
                                        .charAt(0));
                                if (position != -1) {
                                    mMainListView.setSelection(position);
                                }
                            }
                        }
                    });
        }

    }

    // 第一列表监听
    private void setMainListListener() {
        if (mMainListView != null && mLayoutChild != null) {
            mMainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {

                    // 清除缓存数据
                    if (mCarChildlist != null) {
                        // Both child fetches use the same tag, so this also drops a pending
                        // third-level request. The brand-list request has no tag and is not
                        // affected.
                        mQueue.cancelAll(mContext);
                        mCarChildlist.clear();
                        if (mAdapterChild != null) {
                            mAdapterChild.updataList(mCarChildlist);
                        }
                    }

                    intent.putExtra("carModel1", mMainCarList.get(position)
                            .getCarModel());
                    intent.putExtra("carModelIcon", mMainCarList.get(position)
                            .getIcon());
                    intent.putExtra("brandId", mMainCarList.get(position)
                            .getId());

                    // The second panel opens at once, and its spinner shows until getChildMessage
                    // fills the list.
                    mDrawerLayout.openDrawer(mLayoutChild);
                    
                    showWait2();

                    netGetChildList(position);

                }
            });
        }

    }

    // 侧滑监听
    private void setDrawerListener() {
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

                @Override
                public void onDrawerStateChanged(int newState) {

                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                    // If the second panel moves while the third is still open, the third is closed
                    // as well, so it never stays on screen without the panel it came from.
                    if(drawerView == mLayoutChild && mDrawerLayout.isDrawerOpen(mLayoutChildChild)){
                        mDrawerLayout.closeDrawer(mLayoutChildChild);
                    }
                    
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    // A close relocks the drawers only when neither panel is still open. Otherwise
                    // closing the third panel would lock the second one while it is still showing.
                    if (mDrawerLayout.isDrawerOpen(mLayoutChild)
                            || mDrawerLayout.isDrawerOpen(mLayoutChildChild)) {
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }else{
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    }
                }
            });
        }
    }

    // 关闭侧滑菜单
    private void closeLayout() {
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    // 第一个列表,初始化适配器
    private void setMainAdapter(ArrayList<CarListBean> list) {
        if (mMainListView != null) {
            adapter = new MainCarListAdapter(mContext, list);
            mMainListView.setAdapter(adapter);
        }
    }

    /**
     * 从网络取列表
     */
    private void netGetMainList() {

        // All three fetches POST to the same endpoint with method Car.getCarTypeList. The brand
        // level sends no brandId, and the two lower levels differ only in the brandId they send.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // An empty body is ignored, which leaves the first spinner showing.
                        if (!TextUtils.isEmpty(response)) {
                            jsonMainList(response);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        error.printStackTrace();
                        // Only the brand-level request hides its spinner and shows a toast on
                        // error. The child requests just print the stack trace.
                        hideWait1();
                        Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<String, String>();
                JSONObject object = new JSONObject();

                try {
                    // The payload starts as the JSON object passed through netHead. It is then
                    // serialized, encrypted with DES3Utils.encryptMode and Base64-encoded into
                    // form field p, with the method name in m.
                    netHead(object, mContext);


                    map.put("m", "Car.getCarTypeList");
                    map.put("p", new String(Base64.encode(DES3Utils.encryptMode(object
                            .toString().getBytes()))));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return map;
            }

        };

        mQueue.add(stringRequest);
    }

    /**
     * Json解析
     * 
     * @param string
     */
    private void jsonMainList(String string) {

        try {
            JSONObject object = new JSONObject(string);
            int resCode = object.getInt("resCode");
            // Here a non-zero resCode is the success branch, and the rows come from
            // data.brandList. A zero resCode carries error.errCode and error.errMsg, which are
            // passed to failureLogin.
            if (resCode != 0) {
                JSONArray array = object.getJSONObject("data").getJSONArray(
                        "brandList");

                // The raw array is cached and the state flag set to false, so the next init skips
                // the network.
                CacheTools.setCarListMain(mContext, array.toString());
                CacheTools.setCarListMainState(mContext, false);

                getMessage(array.toString());

            } else {
                JSONObject subObject = object.getJSONObject("error");
                String msg = subObject.getString("errMsg");
                String err = subObject.getString("errCode");

                failureLogin(mContext, err, msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 提取列表内容
     * 
     * @param list
     */
    private void getMessage(String list) {

        // Flattens grouped JSON into one list. Each element has a title and an item array of id,
        // name and logo, and every item takes its group's title as its index. Example: groups A
        // with items x and y and B with item z give three beans with indices A, A, B.
        mMainCarList = new ArrayList<CarListBean>();

        try {
            JSONArray jsonList = new JSONArray(list);

            int indexSize = jsonList.length();

            for (int i = 0; i < indexSize; i++) {
                String index = jsonList.getJSONObject(i).getString("title");
                JSONArray array = jsonList.getJSONObject(i).getJSONArray(
                        "item");
                int carSize = array.length();

                for (int j = 0; j < carSize; j++) {
                    CarListBean bean = new CarListBean();
                    JSONObject subObject = array.getJSONObject(j);
                    bean.setId(subObject.getString("id"));
                    bean.setCarModel(subObject.getString("name"));
                    bean.setIcon(subObject.getString("logo"));
                    bean.setIndex(index);

                    mMainCarList.add(bean);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // These run after the catch, so a malformed entry still hides the spinner and shows the
        // beans parsed before it.
        hideWait1();

        setMainAdapter(mMainCarList);

    }

    // 标题设置
    private void setTitle(String string) {
        if (tvTitle != null) {
            tvTitle.setText(string);
        }
    }

    // 第二个列表初始适配
    private void setChildAdapter(ArrayList<CarListBean> list) {
        if (mChildListView != null) {

            mAdapterChild = new MainCarChildListAdapter(mContext, list);
            mChildListView.setAdapter(mAdapterChild);
        }
    }

    // 网络获取子列表

    private void netGetChildList(final int index) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            jsonChildList(response);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<String, String>();
                JSONObject object = new JSONObject();

                try {

                    netHead(object, mContext);

                    // Volley calls getParams when it builds the request body, so the brand id is
                    // read from mMainCarList at that point rather than at click time.
                    object.put("brandId", mMainCarList.get(index).getId());

                    map.put("m", "Car.getCarTypeList");
                    map.put("p", new String(Base64.encode(DES3Utils.encryptMode(object
                            .toString().getBytes()))));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return map;
            }
        };
        stringRequest.setTag(mContext);
        mQueue.add(stringRequest);

    }

    // Json解析
    private void jsonChildList(String string) {
        try {
            JSONObject object = new JSONObject(string);
            int resCode = object.getInt("resCode");
            // The response has the same shape as the brand level, but nothing is cached at this
            // level.
            if (resCode != 0) {
                JSONArray array = object.getJSONObject("data").getJSONArray(
                        "brandList");

                getChildMessage(array.toString());

            } else {

                JSONObject subObject = object.getJSONObject("error");
                String msg = subObject.getString("errMsg");
                String err = subObject.getString("errCode");

                failureLogin(mContext, err, msg);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 子列表解析
    private void getChildMessage(String list) {

        try {
            JSONArray jsonList = new JSONArray(list);

            int indexSize = jsonList.length();

            for (int i = 0; i < indexSize; i++) {
                String index = jsonList.getJSONObject(i).getString("title");
                JSONArray array = jsonList.getJSONObject(i).getJSONArray(
                        "item");
                int carSize = array.length();

                for (int j = 0; j < carSize; j++) {
                    CarListBean bean = new CarListBean();
                    JSONObject subObject = array.getJSONObject(j);
                    bean.setId(subObject.getString("id"));
                    bean.setCarModel(subObject.getString("name"));
                    bean.setIcon(subObject.getString("logo"));
                    bean.setIndex(index);

                    // Appends rather than replaces, because the click that started this request
                    // already emptied the list.
                    mCarChildlist.add(bean);
                }

            }

            // The spinner is hidden and the list refreshed only when an adapter exists. A
            // JSONException partway through skips both, so the spinner stays visible.
            if (mAdapterChild != null) {
                hideWait2();     
                mAdapterChild.updataList(mCarChildlist);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // 网络请求二级列表
    private void netGetChildChildList(final int index) {
        // The id is captured before queuing. netGetChildList, by contrast, reads its list inside
        // getParams.
        final String brandId = mCarChildlist.get(index).getId();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            jsonChildChildList(response);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<String, String>();
                JSONObject object = new JSONObject();

                try {
                    
                    netHead(object, mContext);
                    
                    object.put("brandId", brandId);

                    map.put("m", "Car.getCarTypeList");
                    map.put("p", new String(Base64.encode(DES3Utils.encryptMode(object
                            .toString().getBytes()))));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return map;
            }
        };
        stringRequest.setTag(mContext);
        mQueue.add(stringRequest);

    }
    
    // 二级列表适配器设置
    private void setChildChildAdapter(ArrayList<CarListBean> list){
        mAdapterChildChild = new MainCarChildChildListAdapter(mContext, list);
        mChildChildListView.setAdapter(mAdapterChildChild);
    }

    // Json解析
    private void jsonChildChildList(String string) {

        try {
            JSONObject object = new JSONObject(string);

            int resCode = object.getInt("resCode");
            // Same response shape as the other levels. The third-level rows are appended to
            // mCarChildChildlist, which the second-level click emptied.
            if (resCode != 0) {
                JSONArray array = object.getJSONObject("data").getJSONArray(
                        "brandList");

                getChildChildMessage(array.toString());

            } else {
                
                JSONObject subObject = object.getJSONObject("error");
                String msg = subObject.getString("errMsg");
                String err = subObject.getString("errCode");

                failureLogin(mContext, err, msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 二级列表解析
     * 
     * @param list
     */

    private void getChildChildMessage(String list) {

        try {
            JSONArray jsonList = new JSONArray(list);

            int indexSize = jsonList.length();

            for (int i = 0; i < indexSize; i++) {

                String index = jsonList.getJSONObject(i).getString("title");
                JSONArray array = jsonList.getJSONObject(i).getJSONArray(
                        "item");
                int carSize = array.length();

                for (int j = 0; j < carSize; j++) {
                    CarListBean bean = new CarListBean();
                    JSONObject subObject = array.getJSONObject(j);
                    bean.setId(subObject.getString("id"));
                    bean.setCarModel(subObject.getString("name"));
                    bean.setIcon(subObject.getString("logo"));
                    bean.setIndex(index);

                    mCarChildChildlist.add(bean);
                }

            }

            // As at the second level, the spinner is hidden and the list refreshed only when
            // parsing completes and an adapter exists.
            if (mAdapterChildChild != null) {
                hideWait3();
                mAdapterChildChild.updataList(mCarChildChildlist);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 等待进度条控制
     */
    private void showWait1(){
        if(mWait1 != null){
            mWait1.setVisibility(View.VISIBLE);
        }
    }
    
    private void showWait2(){
        if(mWait2 != null){
            mWait2.setVisibility(View.VISIBLE);
        }
    }
    
    private void showWait3(){
        if(mWait3 != null){
            mWait3.setVisibility(View.VISIBLE);
        }
    }
    
    private void hideWait1(){
        if(mWait1 != null){
            mWait1.setVisibility(View.GONE);
        }
    }
    
    private void hideWait2(){
        if(mWait2 != null){
            mWait2.setVisibility(View.GONE);
        }
    }
    
    private void hideWait3(){
        if(mWait3 != null){
            mWait3.setVisibility(View.GONE);
        }
    }

    // 滑动菜单背景，清除
    private void setDrawerLayoutBackground() {
        if (mDrawerLayout != null) {
            // A transparent scrim keeps the brand list undimmed while a drawer is open.
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        }
    }

    /**
     * These setters inject views from the hosting activity. Each must be called before main() to
     * have any effect.
     */
    public void setmDrawerLayout(DrawerLayout mDrawerLayout) {
        this.mDrawerLayout = mDrawerLayout;
    }

    public void setmMainListView(StickyListHeadersListView mMainListView) {
        this.mMainListView = mMainListView;
    }

    public void setmSideBar(SideLetterBar mSideBar) {
        this.mSideBar = mSideBar;
    }

    public void setmChildListView(StickyListHeadersListView mChildListView) {
        this.mChildListView = mChildListView;
    }

    public void setmTvShowSide(TextView mTvShowSide) {
        this.mTvShowSide = mTvShowSide;
    }

    public void setTvTitle(TextView tvTitle) {
        this.tvTitle = tvTitle;
    }

    public void setmBtnActinBarClose(Button mBtnActinBarClose) {
        this.mBtnActinBarClose = mBtnActinBarClose;
    }

    public void setmChildChildListView(
            StickyListHeadersListView mChildChildListView) {
        this.mChildChildListView = mChildChildListView;
    }

    public void setmLayoutChildChild(FrameLayout mLayoutChildChild) {
        this.mLayoutChildChild = mLayoutChildChild;
    }

    public void setmLayoutChild(FrameLayout mLayoutChild) {
        this.mLayoutChild = mLayoutChild;
    }

    public void setmWait1(ProgressBar mWait1) {
        this.mWait1 = mWait1;
    }

    public void setmWait2(ProgressBar mWait2) {
        this.mWait2 = mWait2;
    }

    public void setmWait3(ProgressBar mWait3) {
        this.mWait3 = mWait3;
    }

}
