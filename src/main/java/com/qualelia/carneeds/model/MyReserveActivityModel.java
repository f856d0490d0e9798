/*
 * Drives a paged list of the user's reservations. It fetches pages from a POST endpoint, appends
 * the parsed MyReserve entries to one shared list, and lets the user open an entry or delete it,
 * either from a swipe menu or through a broadcast. The hosting activity must hand over the title
 * view, the close button and the SwipeMenuListView through the setters before calling main(), and
 * must pair registUpdate with unRegistUpdate. Every request puts the server method name in
 * parameter m, and a JSON payload, DES3-encrypted and Base64-encoded, in parameter p. A loading
 * animation is started for the first fetch and for each delete, and the response and error
 * handlers stop it.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.ReserveInfoActivity;
import com.qualelia.carneeds.adapter.MyReserveListAdapter;
import com.qualelia.carneeds.model.javabean.MyReserve;
import com.qualelia.carneeds.service.LocalService;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;
import com.qualelia.carneeds.widget.listview.ListViewFooterLoading;
import com.qualelia.carneeds.widget.listview.SwipeMenu;
import com.qualelia.carneeds.widget.listview.SwipeMenuCreator;
import com.qualelia.carneeds.widget.listview.SwipeMenuItem;
import com.qualelia.carneeds.widget.listview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReserveActivityModel extends BaseModel{

    /**
     * Action for the broadcast that registUpdate listens to; a sender puts a list index under the
     * "position" extra to have that entry deleted.
     */
    public static final String UPDATEBROAD = "update_broad";
    public static final String UPDATA_LIST = "update_list";
    private SwipeMenuListView mListView;
    private MyReserveListAdapter adapter;
    private Activity mContext;
    private TextView mTvTitle;
    private RequestQueue mQueue;
    private Button mBtnActionBarClose;
    private Gson mGson;
    /**
     * Page number sent as "page". It starts at 1 and grows by one each time the list footer asks
     * for more.
     */
    private int mIndex = 1;
    private ActivityLoadingModel mWaitAnimation;
    /**
     * Shared with the adapter and with the click, menu and broadcast handlers. Each fetched page
     * is appended here, and list positions index straight into it.
     */
    private ArrayList<MyReserve> mList = new ArrayList<>();
    /**
     * Hint image shown in place of the list when no reservations remain.
     */
    private ImageView tishi;
    private ErrorModel mError;

    public MyReserveActivityModel(Activity context) {
        this.mContext = context;
    }

    /**
     * Must be balanced by unRegistUpdate, because Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public void registUpdate(){
        IntentFilter intent = new IntentFilter(UPDATEBROAD);
        mContext.registerReceiver(mUpdateListBroad, intent);
    }

    public void unRegistUpdate(){
        mContext.unregisterReceiver(mUpdateListBroad);
    }

    public void main() {
        init();
    }

    /**
     * The animation, error model, queue and Gson must exist before the first fetch is queued.
     * setAdapter dereferences mListView, so setmMainListView must already have been called.
     */
    private void init() {
        mWaitAnimation = new ActivityLoadingModel(mContext);
        mWaitAnimation.init();
        mError = new ErrorModel(mContext);
        mQueue = MVolley.getRequestQueue();
        mGson = new Gson();
        tishi = (ImageView) mContext.findViewById(R.id.im_tishi);
        setTitle("我的预约");
        mWaitAnimation.startAnimation();
        netGetCollectMessage();
        setListener();
        setAdapter(mList);
    }

    private void setListener() {
        onClickActionBarClose();
        setListViewListener();
        // Tapping the error view hides it and retries with the current mIndex, so a failed page is
        // requested again rather than skipped.
        mError.setErrorOnClickListener(new ErrorModel.ErrorOnClickListener() {
            @Override
            public void errorOnClickListener() {
                mError.hideError();
                netGetCollectMessage();
            }
        });
    }

    private void setListViewListener() {
        // Item clicks, the swipe menu and paging are all wired only when a list view was supplied.
        if (mListView != null) {
            setListItem();
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mContext,ReserveInfoActivity.class);
                    intent.putExtra("reserve",mList.get(position));
                    intent.putExtra("position",position);
                    mContext.startActivity(intent);
                }
            });
            mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // Index 0 is the only menu item that setListItem creates, which is the delete
                    // entry.
                    switch (index) {
                        case 0:
                            netDelectReserve(mList.get(position).getBookingId(),mList.get(position).getDate(),position);
                            break;
                    }
                    return false;
                }
            });
            mListView.setmOnLoadingListener(new ListViewFooterLoading.OnLoadingListener() {
                @Override
                public void onLoading() {
                    // The page number is raised before the fetch, so after the first page the
                    // footer requests page 2.
                    mIndex += 1;
                    netGetCollectMessage();
                }
            });
        }
    }

    /**
     * Deletes one booking by its id and date. The position is kept so that the matching row can be
     * removed from mList once the server confirms.
     */
    private void netDelectReserve(final String id, final String date, final int postiton){
        mWaitAnimation.startAnimation();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // An empty body is ignored, so the animation keeps running.
                        if (!TextUtils.isEmpty(s)){
                            LocationDelectJson(s,postiton);
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                mWaitAnimation.stopAnimation();
                Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> map = new HashMap<String, String>();
                JSONObject object = new JSONObject();
                try {
                    netHead(object,mContext);
                    object.put("bookingId",id);
                    object.put("date",date);
                    map.put("m","User.deleteAppointment");
                    // The payload is the netHead fields plus bookingId and date, turned to bytes,
                    // encrypted, then Base64-encoded.
                    map.put("p",new String(Base64.encode(DES3Utils.encryptMode(object.toString().getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    private void LocationDelectJson(String  s,int postiton){
        try {
            JSONObject object = new JSONObject(s);
            int resCode = object.getInt("resCode");
            // A nonzero resCode counts as success here. For example, {"resCode":1} removes the row
            // at the given position, while {"resCode":0,"error":{...}} passes errCode and errMsg
            // to failureLogin.
            if (resCode != 0){
                if (!mList.isEmpty()){
                    mList.remove(postiton);
                    adapter.updataList(mList);
                    mWaitAnimation.stopAnimation();
                    // After a removal, the hint shows when the list is now empty and is hidden
                    // otherwise.
                    if (mList.size() == 0){
                        tishi(true);
                    }else{
                        tishi(false);
                    }
                }
                // LocalService is started after every confirmed delete, even when mList was
                // already empty.
                Intent intent = new Intent(mContext,LocalService.class);
                mContext.startService(intent);
            }else{
                JSONObject errorObject = object.getJSONObject("error");
                String errMsg = errorObject.getString("errMsg");
                String errCode = errorObject.getString("errCode");
                failureLogin(mContext,errCode,errMsg);
                mWaitAnimation.stopAnimation();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * close
     */
    private void onClickActionBarClose() {
        // The close button is optional; without it, nothing is wired.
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
     * Title
     */
    private void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    /**
     * 获取预约数据
     */
    private void netGetCollectMessage() {
        // Requests the page held in mIndex. Its response is appended by LocationJson, and on
        // failure the retryable error view is shown.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (!TextUtils.isEmpty(s)) {
                            Log.i("json", s);
                            LocationJson(s);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                mWaitAnimation.stopAnimation();
                mError.showError();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                JSONObject object = new JSONObject();
                try {
                    netHead(object, mContext);
                    // The page is sent as a string, read from mIndex when Volley builds the body.
                    object.put("page", mIndex + "");
                    map.put("m", "User.getAppointmentList");
                    map.put("p", new String(Base64.encode(DES3Utils.encryptMode(object.toString().getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * 解析json
     */
    private void LocationJson(String s) {
        // Entries are appended and never replace earlier ones, so paging accumulates all loaded
        // pages in mList.
        try {
            JSONObject object = new JSONObject(s);
            int resCode = object.getInt("resCode");
            if (resCode != 0) {
                JSONObject data = object.getJSONObject("data");
                JSONArray reserve = data.getJSONArray("appointmentList");
                int lengh = reserve.length();
                for(int i = 0; i < lengh; i++){
                    // Each array element is converted back to a string and mapped onto MyReserve
                    // by Gson field names.
                    MyReserve myReserve = mGson.fromJson(reserve.getJSONObject(i).toString(),MyReserve.class);
                    mList.add(myReserve);
                }
                if (adapter != null) {
                    adapter.updataList(mList);
                }
                mWaitAnimation.stopAnimation();
                // Reports the finished load to the list view's footer.
                mListView.setLoadFinish();
                // The hint is only ever shown here, never hidden, because a page with entries
                // leaves it in its prior state.
                if (mList.size() == 0){
                    tishi(true);
                }
            } else {
                JSONObject errObject = object.getJSONObject("error");
                String errMsg = errObject.getString("errMsg");
                String errCode = errObject.getString("errCode");
                failureLogin(mContext,errCode,errMsg);
                mWaitAnimation.stopAnimation();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置列表侧滑
     */
    private void setListItem() {
        // Every row gets a single 90dp delete item on a red background with a 16-size white title.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle("删除预约");
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);
    }

    /**
     * 设置数据适配器
     */
    private void setAdapter(ArrayList<MyReserve> list) {
        // The adapter receives the same mList instance that the handlers later modify and pass to
        // updataList.
        adapter = new MyReserveListAdapter(mContext, list);
        mListView.setAdapter(adapter);
    }

    private void tishi(boolean istures){
        if (istures){
            tishi.setVisibility(View.VISIBLE);
            tishi.setBackgroundResource(R.mipmap.tishi_reserve);
        }else{
            tishi.setVisibility(View.GONE);
        }
    }

    /**
     * Scales by the display density, so 90 dp at density 2.0 gives 180 px; the cast truncates any
     * fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics());
    }

    private BroadcastReceiver mUpdateListBroad = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 0 and so deletes the first entry.
            int position = intent.getIntExtra("position", 0);
            netDelectReserve(mList.get(position).getBookingId(),mList.get(position).getDate(),position);
        }
    };

    /**
     * This setter and the two below must be called before main(), because init reads these views.
     */
    public void setmTvTitle(TextView mTvTitle) {
        this.mTvTitle = mTvTitle;
    }

    public void setmBtnActionBarClose(Button mBtnActionBarClose) {
        this.mBtnActionBarClose = mBtnActionBarClose;
    }

    public void setmMainListView(SwipeMenuListView mMainListView) {
        this.mListView = mMainListView;
    }
}
