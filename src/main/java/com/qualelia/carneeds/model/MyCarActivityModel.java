/*
 * Drives a car list screen for an Activity, keeping the user's cars in two index-aligned forms:
 * the in-memory list mCars shown through MyCarListAdapter, and a JSON array string stored through
 * CacheTools. The host must pass in its views through the setters before calling main(), because
 * init() wires the title, adapter, cached cars, click and swipe listeners and the delete receiver
 * only for views that are already set. Adding, editing and deleting cars go through Volley POSTs
 * to one endpoint, whose params carry a method name and a Base64, DES3-encrypted JSON payload. A
 * non-zero resCode is taken as success and updates the cache; a zero resCode hands the error to
 * failureLogin. unRegisterBroadcast() undoes the receiver registration that main() makes.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.MyCarChooseActivity;
import com.qualelia.carneeds.adapter.MyCarListAdapter;
import com.qualelia.carneeds.model.javabean.MyCarInfoBean;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;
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

public class MyCarActivityModel extends BaseModel {
    /**
     * Hint image for an empty list; it is only looked up in init(), so tishi() works only after
     * main().
     */
    private ImageView tishi;
    private Button mBtnActionBarClose;
    private TextView mTvTitle;
    /**
     * Swipeable car list; while it is null, the adapter, item clicks, swipe menu, addView and
     * addViewLocal do nothing.
     */
    private SwipeMenuListView mLayoutAddView;
    private TextView mTvOthre;
    /**
     * Overlay shown during requests; showWait and hideWait also toggle mTvOthre, so mTvOthre must
     * be set whenever this is.
     */
    private FrameLayout mWait;

    /**
     * The one list shared with the adapter; it is always changed in place and then passed to
     * setList, and row positions are also used as indices into the cached JSON array.
     */
    private ArrayList<MyCarInfoBean> mCars = new ArrayList<>();
    private MyCarListAdapter adapter;
    private Activity mContext;
    private RequestQueue mQueue;
    private Gson mGson;
    /**
     * Action for broadcasts asking this model to delete the car at the intent's "position" extra.
     */
    public static final String ACTION_DELETE = "action_delete";
    /**
     * Request codes for the add flow (MYCAR_SEND) and the edit flow (MYCAR_CHECK) passed to
     * startActivityForResult; Android hands the code back with the result.
     */
    public static final int MYCAR_SEND = 110;
    public static final int MYCAR_CHECK = 111;

    /**
     * Only stores the Activity; views arrive through setters and nothing is wired until main().
     */
    public MyCarActivityModel(Activity context) {
        this.mContext = context;
    }

    public void main() {
        init();
    }

    /**
     * The adapter is created over mCars before the cache is parsed, so getCachedCarInfo fills the
     * list the adapter already holds, and setList just refreshes it.
     */
    private void init() {
        setTitle("我的车辆");
        tishi = (ImageView) mContext.findViewById(R.id.im_tishi);
        mGson = new Gson();
        mQueue = MVolley.getRequestQueue();
        setListAdapter(mCars);
        getCachedCarInfo();
        setListener();
        registerBroadcast();
    }

    private void setListener() {
        onClickAddView();
        onClickActionBarClose();
        onClickListView();
    }

    /**
     * Tapping a row opens MyCarChooseActivity in edit mode with the car read from the cache at
     * that index; swiping reveals the two items built in setListItem.
     */
    private void onClickListView() {
        if (mLayoutAddView != null) {
            setListItem();
            mLayoutAddView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(mContext, MyCarChooseActivity.class);
                    intent.putExtra("isNewCar", false);
                    intent.putExtra("oldInfo", getOldCar(position));
                    intent.putExtra("position", position);
                    mContext.startActivityForResult(intent, MYCAR_CHECK);
                }
            });

            //设置左右滑动的item
            mLayoutAddView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                // position代表 第几个item, menu 整个滑动的item，index代表左右滑动item的位置，0代表在左，1代表在右
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // index follows the order in which setListItem adds items: 0 is 设为默认 and 1 is
                    // 删除车辆.
                    switch (index) {
                        case 0:
                            // 设置为默认车型
                            setItemDefault(position);
                            // setItemDefault has already rewritten the cache synchronously when
                            // this broadcast goes out.
                            mContext.sendBroadcast(new Intent("health_item_mesg"));
                            break;

                        case 1:
                            // 删除车辆
                            netDeleteCar(position);
                            break;
                    }
                    return false;
                }
            });

        }
    }

    /**
     * The creator builds two 90dp items with white 18-size titles; their add order fixes the index
     * values seen in onMenuItemClick.
     */
    private void setListItem() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(mContext);
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE))); //C9C9CE
                // set item width
                openItem.setWidth(dp2px(90));
                // set item title
                openItem.setTitle("设为默认");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle("删除车辆");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        // set creator
        mLayoutAddView.setMenuCreator(creator);
    }

    // dp转成px
    private int dp2px(int dp) {
        // applyDimension scales by screen density and the cast truncates; for example, 90dp at
        // density 2.0 gives 180px, and at 1.5 gives 135px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics());
    }

    /**
     * Turns mTvOthre into the add button, which opens MyCarChooseActivity with isNewCar true under
     * MYCAR_SEND.
     */
    private void onClickAddView() {
        if (mTvOthre != null) {
            mTvOthre.setVisibility(View.VISIBLE);
            mTvOthre.setText("添加车辆");
            mTvOthre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MyCarChooseActivity.class);
                    intent.putExtra("isNewCar", true);
                    mContext.startActivityForResult(intent, MYCAR_SEND);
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

    /**
     * Shows the new car at the end of the list at once, then uploads it; netSendCar's handlers
     * either store it in the cache with its server carId or take it out again. Because the list
     * was just appended to, the size check here always hides the hint.
     */
    public void addView(MyCarInfoBean carInfo){
        if (mLayoutAddView != null) {
            mCars.add(carInfo);
            setList(mCars);
            if (mCars.size() == 0)
                tishi(true);
            else
                tishi(false);
            netSendCar(carInfo);
        }
    }

    /**
     * Replaces the row at position immediately; the cached entry at the same index is replaced
     * only after the server accepts the upload in oldCarJson. A position outside mCars makes set
     * throw IndexOutOfBoundsException.
     */
    public void addViewLocal(MyCarInfoBean carInfo,int position){
        if (mLayoutAddView != null) {
            mCars.set(position,carInfo);
            setList(mCars);
            netSendCarLocal(carInfo,position);
        }
    }

    /**
     * Reads from the cache string rather than from mCars, parsing the whole array on each call;
     * position must be valid in the cached array.
     */
    private MyCarInfoBean getOldCar(int position){
        JsonArray array = (JsonArray) new JsonParser().parse(CacheTools.getMyCarInfo(mContext));
        return mGson.fromJson(array.get(position).toString(),MyCarInfoBean.class);
    }

    /**
     * Removes index position from both the cached array and mCars, then updates the hint; for
     * example, [A,B,C] with position 1 becomes [A,C] in both. When mCars is empty, nothing
     * changes.
     */
    public void deleteCar(int position) {
        String json = CacheTools.getMyCarInfo(mContext);
        JsonArray jsonArray = (JsonArray) new JsonParser().parse(json);
        if (mCars.size() != 0){
            jsonArray.remove(position);
            CacheTools.setMyCarInfo(mContext,jsonArray.toString());
            mCars.remove(position);
            setList(mCars);
            if (mCars.size() == 0)
                tishi(true);
            else
                tishi(false);
        }
    }

    /**
     * Posts User.deleteCar for the car at position. On a network error, the overlay is hidden, a
     * toast is shown and nothing is removed.
     */
    private void netDeleteCar(final int position){
        showWait();
        StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        JSONObject object = new JSONObject(s);
                        int resCode = object.getInt("resCode");
                        if (resCode != 0){
                            deleteCar(position);
                        }else{
                            JSONObject error = object.getJSONObject("error");
                            String errorMsg = error.getString("errMsg");
                            String errorCode = error.getString("errCode");
                            failureLogin(mContext, errorCode, errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideWait();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                hideWait();
                Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                JSONObject object = new JSONObject();
                String json = CacheTools.getMyCarInfo(mContext);
                try {
                    JSONArray jsonArray = new JSONArray(json);
                    netHead(object,mContext);
                    object.put("carId",jsonArray.getJSONObject(position).getString("carId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.put("m","User.deleteCar");
                // The JSON text's bytes are DES3-encrypted, Base64-encoded and sent as p beside
                // the method name m; all three requests build the payload this way.
                params.put("p",new String(Base64.encode(DES3Utils.encryptMode(object.toString().getBytes()))));
                return params;
            }
        };
        mQueue.add(request);
    }

    /**
     * 获得缓存的车辆信息
     */
    private void getCachedCarInfo() {
        // A null or empty cache string skips parsing, leaving the list empty without touching the
        // hint.
        String myCarJosn = CacheTools.getMyCarInfo(mContext);
        if (!TextUtils.isEmpty(myCarJosn)) {
            analysisMyCar(myCarJosn);
        }
    }

    /**
     * 解析我的车辆数据
     */
    private void analysisMyCar(String json) {
        // Each element is turned back into a MyCarInfoBean through Gson and appended to mCars; an
        // empty array only shows the hint. Invalid JSON is logged and keeps any beans appended
        // before the failing element.
        try {
            JSONArray jsonArray = new JSONArray(json);
            int size = jsonArray.length();
            if (size == 0 )
                tishi(true);
            else{
                for (int i = 0; i < size; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    mCars.add(mGson.fromJson(object.toString(), MyCarInfoBean.class));
                }
                setList(mCars);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once in init; setList later passes the list to this adapter again and notifies it.
     */
    private void setListAdapter(ArrayList<MyCarInfoBean> list) {
        if (mLayoutAddView != null) {
            adapter = new MyCarListAdapter(mContext, list);
            mLayoutAddView.setAdapter(adapter);
        }
    }

    /**
     * Uploads a new car as User.setCar, using the bean's Gson JSON plus the netHead fields;
     * success and server errors go to newCarJson. A network error removes the car that addView
     * appended and updates the hint.
     */
    private void netSendCar(final MyCarInfoBean carInfo) {
        showWait();
        StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (!TextUtils.isEmpty(s)) {
                    newCarJson(s,carInfo);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                hideWait();
                Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
                mCars.remove(carInfo);
                setList(mCars);
                tishi(mCars.size() == 0);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                JsonObject object = (JsonObject) new JsonParser().parse(mGson.toJson(carInfo));
                Log.i("jsonCar",object.toString());
                netHead(object,mContext);
                params.put("m","User.setCar");
                params.put("p",new String(Base64.encode(DES3Utils.encryptMode(object.toString().getBytes()))));
                return params;
            }
        };
        mQueue.add(request);
    }

    /**
     * Same upload as netSendCar, for an edited car, but without showing the overlay; a network
     * error is only logged, and the cache keeps its previous entry.
     */
    private void netSendCarLocal(final MyCarInfoBean carInfo,final int position) {
        StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (!TextUtils.isEmpty(s)) {
                    oldCarJson(s,carInfo,position);
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                JsonObject object = (JsonObject) new JsonParser().parse(mGson.toJson(carInfo));
                Log.i("jsonCarOld",object.toString());
                netHead(object,mContext);
                params.put("m","User.setCar");
                params.put("p",new String(Base64.encode(DES3Utils.encryptMode(object.toString().getBytes()))));
                return params;
            }
        };
        mQueue.add(request);
    }

    /**
     * On a non-zero resCode, stores the server's data.carId on the bean and appends the
     * re-serialized bean to the cached array, matching its place at the end of mCars. On a zero
     * resCode, passes errCode and errMsg to failureLogin and removes the car from the list again.
     */
    private void newCarJson(String s,MyCarInfoBean bean){
        hideWait();
        try {
            JSONObject object = new JSONObject(s);
            int resCode = object.getInt("resCode");
            if (resCode != 0){
                JSONObject car = object.getJSONObject("data");
                String carId = car.getString("carId");
                bean.setCarId(carId);
                JsonObject carobject = (JsonObject) new JsonParser().parse(mGson.toJson(bean));
                JsonArray array = (JsonArray) new JsonParser().parse(CacheTools.getMyCarInfo(mContext));
                array.add(carobject);
                CacheTools.setMyCarInfo(mContext,array.toString());
            }else{
                JSONObject error = object.getJSONObject("error");
                String errorMsg = error.getString("errMsg");
                String errorCode = error.getString("errCode");
                failureLogin(mContext, errorCode, errorMsg);
                mCars.remove(bean);
                setList(mCars);
                tishi(mCars.size() == 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a non-zero resCode, overwrites the cached entry at position with the edited bean; on a
     * zero resCode, only failureLogin is called and mCars keeps the edit.
     */
    private void oldCarJson(String s,MyCarInfoBean bean,int position){
        hideWait();
        try {
            JSONObject object = new JSONObject(s);
            int resCode = object.getInt("resCode");
            if (resCode != 0){
                JsonObject carobject = (JsonObject) new JsonParser().parse(mGson.toJson(bean));
                JsonArray array = (JsonArray) new JsonParser().parse(CacheTools.getMyCarInfo(mContext));
                array.set(position,carobject);
                CacheTools.setMyCarInfo(mContext,array.toString());
            }else{
                JSONObject error = object.getJSONObject("error");
                String errorMsg = error.getString("errMsg");
                String errorCode = error.getString("errCode");
                failureLogin(mContext, errorCode, errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until setListAdapter has created an adapter, which needs a list view to be set.
     */
    public void setList(ArrayList<MyCarInfoBean> list) {
        if (adapter != null) {
            adapter.setmList(list);
            adapter.notifyDataSetChanged();
        }
    }

    private void setTitle(String title) {
        if (mTvTitle != null)
            mTvTitle.setText(title);
    }

    /**
     * 设置为默认
     */
    private void setItemDefault(int position) {
        JsonArray array = (JsonArray) new JsonParser().parse(CacheTools.getMyCarInfo(mContext));
        JsonObject carObject = (JsonObject) array.get(position);
        array.remove(position);
        JsonArray newCarArray = new JsonArray();
        newCarArray.add(carObject);
        for (int i = 0; i < array.size(); i++) {
            newCarArray.add((JsonObject) array.get(i));
        }
        CacheTools.setMyCarInfo(mContext,newCarArray.toString());
        // remove returns the taken car, which is reinserted at index 0 so mCars keeps the same
        // order as the cache.
        mCars.add(0,mCars.remove(position));
        setList(mCars);
    }

    /**
     * Lets other code request a delete by broadcasting ACTION_DELETE; a missing position extra
     * defaults to 0, the first car.
     */
    private BroadcastReceiver mBroadDeleteCar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("position",0);
            netDeleteCar(position);
        }
    };

    /**
     * Also disables the add button while a request is pending, so a second add cannot start from
     * it.
     */
    private void showWait(){
        if (mWait != null){
            mWait.setVisibility(View.VISIBLE);
            mTvOthre.setEnabled(false);
        }
    }

    private void hideWait(){
        if (mWait != null){
            mWait.setVisibility(View.GONE);
            mTvOthre.setEnabled(true);
        }
    }

    /**
     * From TIRAMISU on, a receiver registered at runtime must state whether it is exported;
     * RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
     */
    private void registerBroadcast() {
        IntentFilter filter=new IntentFilter(ACTION_DELETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mBroadDeleteCar, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mBroadDeleteCar, filter);
        }
    }

    /**
     * Call once, after main() has registered the receiver; unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    public void unRegisterBroadcast() {
        mContext.unregisterReceiver(mBroadDeleteCar);
    }


    /**
     * Shows the hint image with its drawable or hides it; callers pass true when mCars is empty.
     */
    private void tishi(boolean isShow){
        if (isShow){
            tishi.setVisibility(View.VISIBLE);
            tishi.setBackgroundResource(R.mipmap.tishi_car);
        }else{
            tishi.setVisibility(View.GONE);
        }
    }

    public void setmBtnActionBarClose(Button mBtnActionBarClose) {
        this.mBtnActionBarClose = mBtnActionBarClose;
    }

    public void setmTvTitle(TextView mTvTitle) {
        this.mTvTitle = mTvTitle;
    }

    public void setmLayoutAddView(SwipeMenuListView mLayoutAddView) {
        this.mLayoutAddView = mLayoutAddView;
    }

    public void setmTvOthre(TextView mTvOthre) {
        this.mTvOthre = mTvOthre;
    }

    public void setmWait(FrameLayout mWait) {
        this.mWait = mWait;
    }
}
