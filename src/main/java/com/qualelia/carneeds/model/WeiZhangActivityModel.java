/*
 * Runs a traffic-violation lookup screen for the first car in the cached car list. The host
 * activity passes in its views through the setters and then calls main, which wires the click
 * handlers and gets the shared Volley queue and image loader. getCachedCar reads the cached car
 * JSON array and shows either index 0 or the no-car layout. Showing a car calls getWeizhang, which
 * checks region rules from an asset file and then posts the violation query; its response fills
 * the list. netSendCar and netSendCarLocal post car edits, write the result back into the cache
 * and redraw through getCachedCar, as the mUpdateCar broadcast does.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.ChooseCarDefaultListActivity;
import com.qualelia.carneeds.activity.HomeActivity;
import com.qualelia.carneeds.activity.MyCarChooseActivity;
import com.qualelia.carneeds.adapter.WeiZhangListAdapter;
import com.qualelia.carneeds.model.javabean.MyCarInfoBean;
import com.qualelia.carneeds.model.javabean.WeiZhangData;
import com.qualelia.carneeds.util.AppTools;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiZhangActivityModel extends BaseModel {

    /**
     * Request code for the edit-car launch in onClickCar, so its result can be told apart from the
     * add-car launch, which uses MyCarActivityModel.MYCAR_SEND.
     */
    public static final int MYCAR_CHECK = 111;   //车辆 检查
    /**
     * Action string matched by the IntentFilter in registBroad; each broadcast with it makes the
     * screen reload from the cache.
     */
    public static final String UPDATECAR = "updata_car";    //更新车辆广播

    /**
     * Used as context for starting screens, dialogs, cache access and receiver registration, and
     * finished by the close button.
     */
    private Activity mContext;
    /**
     * Shown when the cache holds at least one car; mLayoutNoCar is shown instead when the cached
     * array is empty.
     */
    private LinearLayout mLayoutCar;
    private LinearLayout mLayoutNoCar;
    private TextView mTvCarName;
    private TextView mTvCarNum;

    private Button mBtnClose;
    private CircleImageView mCarIcon;

    private TextView mTvTitle;
    private TextView mTvOther;
    private ListView mListView;

    private RequestQueue mQueue;
    private ImageLoader mImageLoader;
    private Gson mGson;
    /**
     * Holds only the latest violation query so cancelNet can cancel it; the two car-update
     * requests use locals and cannot be cancelled here.
     */
    private StringRequest request;

    /**
     * Set by getCachedCar from cache index 0, the car that is displayed and queried.
     */
    private MyCarInfoBean mCar;

    /**
     * Started by netGetWeiZhang and stopped on its response paths, on the error path and before
     * each dialog in getWeizhang.
     */
    private ActivityLoadingModel mWaitAnimation;


    /**
     * Only stores the activity; every view stays null until its setter runs.
     */
    public WeiZhangActivityModel(Activity context) {
        this.mContext = context;
    }

    /**
     * setTitle and the listener helpers skip null views, so the setters must be called before
     * main, or the title and click handlers are silently left out.
     */
    public void main() {
        setTitle("违章查询");
        init();
    }

    private void init() {

        mWaitAnimation = new ActivityLoadingModel(mContext);
        mWaitAnimation.init();

        mGson = new Gson();
        // Queue and loader come from MVolley, so requests share its queue instead of one made per
        // screen.
        mQueue = MVolley.getRequestQueue();
        mImageLoader = MVolley.getImageLoader();

        setListener();
    }

    /**
     * Each helper checks its own view for null, so a view the host never injected just gets no
     * handler.
     */
    private void setListener() {
        onClickCar();
        onClickNoCar();
        onClickClose();
        onClickActionBarOther();
    }

    /**
     * 点击切换
     */
    private void onClickActionBarOther() {
        if (mTvOther != null) {
            mTvOther.setVisibility(View.VISIBLE);
            mTvOther.setText("切换车辆");
            mTvOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the car chooser without asking for a result.
                    mContext.startActivity(new Intent(mContext, ChooseCarDefaultListActivity.class));
                }
            });
        }
    }

    /**
     * 关闭
     */
    private void onClickClose() {
        if (mBtnClose != null) {
            mBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, HomeActivity.class));
                    // Finishes after starting the home screen, so this screen is not left under it
                    // in the back stack.
                    mContext.finish();
                }
            });
        }
    }

    /**
     * 点击--添加车辆
     */
    private void onClickNoCar() {
        if (mLayoutNoCar != null) {
            mLayoutNoCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MyCarChooseActivity.class);
                    // isNewCar set to true starts the chooser in add mode; the result comes back
                    // under MyCarActivityModel.MYCAR_SEND.
                    intent.putExtra("isNewCar", true);
                    mContext.startActivityForResult(intent, MyCarActivityModel.MYCAR_SEND);
                }
            });
        }
    }

    /**
     * 修改车辆信息
     */
    private void onClickCar() {
        if (mLayoutCar != null) {
            mLayoutCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MyCarChooseActivity.class);
                    intent.putExtra("isNewCar", false);
                    // Sends the cached car at index 0, the displayed one, with position 0 so an
                    // edit can replace the same array slot.
                    intent.putExtra("oldInfo", getOldCar(0));
                    intent.putExtra("position", 0);
                    intent.putExtra("deleteCar", 1);
                    mContext.startActivityForResult(intent, MYCAR_CHECK);
                }
            });
        }
    }

    /**
     * 按位置查找缓存中的车辆数据
     *
     * @param id
     * @return
     */
    private MyCarInfoBean getOldCar(int id) {
        // Parses the whole cached array on each call; an index past its end makes JsonArray.get
        // throw IndexOutOfBoundsException.
        JsonArray array = (JsonArray) new JsonParser().parse(CacheTools.getMyCarInfo(mContext));
        return mGson.fromJson(array.get(id).toString(), MyCarInfoBean.class);
    }

    /**
     * 网络请求 选择车辆 --> 缓存
     */
    public void netSendCar(final MyCarInfoBean carInfo) {
        // Posts a new car; on success the server's carId is stored on the bean and the bean is
        // appended to the cache.
        StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // An empty body is dropped with no feedback, as are network errors, which
                        // are only logged.
                        if (!TextUtils.isEmpty(s)) {
                            newCarJson(s, carInfo);
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // The bean is turned into Gson JSON and parsed back into a JsonObject so netHead
                // can add its fields before encryption.
                JsonObject obj = (JsonObject) new JsonParser().parse(mGson.toJson(carInfo));
                netHead(obj, mContext);
                map.put("m", "User.setCar");
                // Payload chain: JSON text bytes, DES3Utils.encryptMode, Base64, then a String in
                // form field p; field m names the server method. Volley calls getParams when it
                // builds the body, so carInfo is read at send time.
                map.put("p", new String(Base64.encode(DES3Utils.encryptMode(obj.toString().getBytes()))));
                return map;
            }
        };
        mQueue.add(request);
    }

    /**
     * 解析 选择车辆 --> 缓存
     *
     * @param s
     * @param bean
     */
    private void newCarJson(String s, MyCarInfoBean bean) {
        try {
            JSONObject object = new JSONObject(s);
            // resCode 0 means failure; any other value is treated as success and data must then be
            // present.
            int resCode = object.getInt("resCode");
            // 0:失败
            if (resCode != 0) {
                JSONObject obj = object.getJSONObject("data");
                // The server-assigned carId is copied onto the bean before caching, so the stored
                // entry carries it.
                String carId = obj.getString("carId");
                bean.setCarId(carId);
                // 更新缓存中的信息 插入一辆车数据
                JsonObject carobject = (JsonObject) new JsonParser().parse(mGson.toJson(bean));
                JsonArray array = (JsonArray) new JsonParser().parse(CacheTools.getMyCarInfo(mContext));
                // Appends to the end, while the screen shows index 0: with cache [A] the result is
                // [A, B] and A stays on screen; a new car shows only if the cache was empty.
                array.add(carobject);
                CacheTools.setMyCarInfo(mContext, array.toString());
                // 更新界面
                getCachedCar();
            } else {
                JSONObject error = object.getJSONObject("error");
                String errorMsg = error.getString("errMsg");
                String errorCode = error.getString("errCode");
                // The server's error code and message are passed to failureLogin from BaseModel.
                failureLogin(mContext, errorCode, errorMsg);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取缓存数据
     */
    public void getCachedCar() {
        // Reloads the whole screen from the cache string; called after cache writes and on each
        // broadcast.
        String myCarJosn = CacheTools.getMyCarInfo(mContext);
        try {
            JSONArray carArray = new JSONArray(myCarJosn);
            // An empty array shows the no-car layout; unparsable cache text is only logged,
            // leaving the car views as they were.
            if (carArray.length() != 0) {
                mCar = mGson.fromJson(carArray.getJSONObject(0).toString(), MyCarInfoBean.class);
                setCar(mCar);
            } else {
                setCar(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The list is hidden on each reload and becomes visible again only when a query returns
        // records.
        mListView.setVisibility(View.GONE);
    }

    /**
     * 设置车辆详情
     *
     * @param car
     */
    private void setCar(MyCarInfoBean car) {
        if (car != null) {
            // If any car view was not injected, the method returns and no violation query is sent.
            if (mTvCarName == null || mTvCarNum == null || mCarIcon == null || mLayoutCar == null || mLayoutNoCar == null) {
                return;
            }

            // Brand, sub-brand and model are joined with no separator.
            mTvCarName.setText(car.getBrandName() + car.getChildBrandName() + car.getModelName());
            mTvCarNum.setText(car.getCarNum());
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(mCarIcon, R.mipmap.car, R.mipmap.car);
            // Image URL is a fixed base path plus the car's pic value; R.mipmap.car is both the
            // placeholder and the error image.
            mImageLoader.get("http://203.0.113.10:80/csm/Public/Images/" + car.getPic(), listener);

            mLayoutCar.setVisibility(View.VISIBLE);
            mLayoutNoCar.setVisibility(View.GONE);

            try {
                // getWeizhang reads cache index 0 again instead of using car; because getCachedCar
                // passes index 0, both are the same car.
                getWeizhang();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            // Stops a spinner that may still run from an earlier query, since no query follows
            // when there is no car.
            mWaitAnimation.stopAnimation();

            mLayoutCar.setVisibility(View.GONE);
            mLayoutNoCar.setVisibility(View.VISIBLE);
        }
    }

    private void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    /**
     * 网络请求 选择车辆 --> 本地构造数据 --> 缓存
     */
    public void netSendCarLocal(final MyCarInfoBean carInfo, final int p) {
        // Same request as netSendCar, but on success the bean replaces the cached entry at
        // position p instead of being appended.
        StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (!TextUtils.isEmpty(s)) {
                            oldCarJson(s, carInfo, p);
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                JsonObject obj = (JsonObject) new JsonParser().parse(mGson.toJson(carInfo));
                netHead(obj, mContext);

                map.put("m", "User.setCar");
                map.put("p", new String(Base64.encode(DES3Utils.encryptMode(obj.toString().getBytes()))));
                return map;
            }
        };
        mQueue.add(request);
    }

    /**
     * 解析 选择车辆 --> 本地构造数据 --> 缓存
     *
     * @param s
     * @param bean
     * @param p       汽车位置
     */
    private void oldCarJson(String s, MyCarInfoBean bean, int p) {
        try {
            JSONObject object = new JSONObject(s);
            int resCode = object.getInt("resCode");
            // 0:失败
            if (resCode != 0) {
                // 更新缓存中的信息 更新一辆车数据
                JsonObject carobject = (JsonObject) new JsonParser().parse(mGson.toJson(bean));
                JsonArray array = (JsonArray) new JsonParser().parse(CacheTools.getMyCarInfo(mContext));
                // p must be an existing index, or JsonArray.set throws; for example p = 0 on [A,
                // B] gives [A', B], and the screen shows A'.
                array.set(p, carobject);
                CacheTools.setMyCarInfo(mContext, array.toString());

                // 更新界面
                getCachedCar();
            } else {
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
     * 网络请求
     */
    private void netGetWeiZhang(final String org, final String carNum, final String engineNum, final String roomNum) {
        // Spinner starts before queueing so it covers the whole round trip.
        mWaitAnimation.startAnimation();
        // Stored in the field rather than a local so cancelNet can reach it.
        request = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (!TextUtils.isEmpty(s)) {
                            LocationJson(s);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                        // A network failure stops the spinner and shows a toast, with no retry.
                        mWaitAnimation.stopAnimation();
                        Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                JSONObject jsonObject = new JSONObject();
                try {
                    // netHead adds its fields first, then the region code from the asset and the
                    // three car identifiers.
                    netHead(jsonObject, mContext);
                    jsonObject.put("carorg", org);
                    jsonObject.put("carNum", carNum);
                    jsonObject.put("engineNum", engineNum);
                    jsonObject.put("roomNum", roomNum);

                    map.put("m", "User.getCarIllegalList");
                    // Same encryption chain as the car requests, with the method name for the
                    // violation list.
                    map.put("p", new String(Base64.encode(DES3Utils.encryptMode(jsonObject.toString().getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return map;
            }
        };
        mQueue.add(request);
    }

    /**
     * 违章列表解析
     *
     * @param s
     */
    private void LocationJson(String s) {
        // Logs the raw response text under tag json.
        Log.i("json", s);
        try {
            JSONObject object = new JSONObject(s);
            int resCode = object.getInt("resCode");
            // 0:失败
            if (resCode != 0) {
                ArrayList<WeiZhangData> list = new ArrayList<WeiZhangData>();
                // Records are nested at data.data; when the inner data key is absent there are no
                // records and the server's msg is shown in a dialog.
                JSONObject car = object.getJSONObject("data");

                if (car.has("data")) {//有值
                    JSONArray array = car.getJSONArray("data");

                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        // Each element is mapped to WeiZhangData with Gson, keeping server order.
                        list.add(mGson.fromJson(array.getJSONObject(i).toString(), WeiZhangData.class));
                    }

                    // A new adapter is made for each result, replacing any earlier list.
                    setAdapter(list);

                    mWaitAnimation.stopAnimation();
                    mListView.setVisibility(View.VISIBLE);
                } else {//没值，提示
                    mWaitAnimation.stopAnimation();
                    new AlertDialog.Builder(mContext).setTitle("提示").setMessage(car.getString("msg")).setPositiveButton("确定", null).show();
                    mListView.setVisibility(View.GONE);
                }

            } else {
                JSONObject error = object.getJSONObject("error");
                String errorMsg = error.getString("errMsg");
                String errorCode = error.getString("errCode");
                failureLogin(mContext, errorCode, errorMsg);
                mWaitAnimation.stopAnimation();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消网络请求
     */
    public void cancelNet() {
        // Cancels only the latest query; does nothing before the first one. Volley delivers no
        // callback for a cancelled request.
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * 地区选择 编号 获取 拼接json
     *
     * @throws JSONException
     */
    private void getWeizhang() throws JSONException {
        //取车辆信息(第一辆车)
        JSONArray carArray = new JSONArray(CacheTools.getMyCarInfo(mContext));
        // Re-reads the cache and uses index 0; throws JSONException if the array is empty.
        MyCarInfoBean c = mGson.fromJson(carArray.getJSONObject(0).toString(), MyCarInfoBean.class);

        // The plate must have at least two characters; its first two are the key into the carnum
        // asset, e.g. a plate starting with XY looks up key XY.
        String carNumSub = (String) c.getCarNum().subSequence(0, 2);
        String json = AppTools.getAssetsJson(mContext, "carnum");
        // If the asset is empty, no query is sent and no dialog is shown.
        String org = "";
        if (!TextUtils.isEmpty(json)) {
            JSONObject allObject = null;
            try {
                allObject = new JSONObject(json);

                if (allObject.has(carNumSub)) {
                    JSONObject infoObject = allObject.getJSONObject(carNumSub);
                    // carorg is the region code sent to the server as the query's carorg field.
                    org = infoObject.getString("carorg");

                    String frame = infoObject.getString("frame");
                    String engin = infoObject.getString("engin");

                    // A frame value other than "0" means the region needs the frame number, held
                    // in roomNum; frame is checked before engine, so only the first missing field
                    // is reported.
                    if (!"0".equals(frame) && TextUtils.isEmpty(c.getRoomNum())) {

                        mWaitAnimation.stopAnimation();
                        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("请填写正确的车架号").setPositiveButton("确定", null).show();
                    } else if (!"0".equals(engin) && TextUtils.isEmpty(c.getEngineNum())) {
                        mWaitAnimation.stopAnimation();
                        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("请填写正确的发动机号").setPositiveButton("确定", null).show();
                    } else {
                        // Runs only when every field the region needs is present.
                        netGetWeiZhang(org, c.getCarNum(), c.getEngineNum(), c.getRoomNum());
                    }


                } else {

                    mWaitAnimation.stopAnimation();
                    // A plate key that is not in the asset gets a city-not-supported dialog and no
                    // query.
                    new AlertDialog.Builder(mContext).setTitle("提示").setMessage("此城市暂未开通违章查询").setPositiveButton("确定", null).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 设置适配器
     *
     * @param list
     */
    private void setAdapter(ArrayList<WeiZhangData> list) {
        // The adapter gets the activity as its context and the parsed list.
        WeiZhangListAdapter adapter = new WeiZhangListAdapter(mContext, list);
        mListView.setAdapter(adapter);
    }

    /**
     * 更新车辆 广播
     */
    private BroadcastReceiver mUpdateCar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast reloads the car and starts a new violation query if a car is cached.
            getCachedCar();
        }
    };

    /**
     * Must pair with unRegistBroad; Android throws IllegalArgumentException when unregistering a
     * receiver that is not registered.
     */
    public void registBroad() {
        IntentFilter intentFilter = new IntentFilter(UPDATECAR);
        mContext.registerReceiver(mUpdateCar, intentFilter);
    }

    public void unRegistBroad() {
        mContext.unregisterReceiver(mUpdateCar);
    }

    /**
     * The setters only store references; the ones for clickable views and the title must run
     * before main.
     */
    public void setmLayoutCar(LinearLayout mLayoutCar) {
        this.mLayoutCar = mLayoutCar;
    }

    public void setmLayoutNoCar(LinearLayout mLayoutNoCar) {
        this.mLayoutNoCar = mLayoutNoCar;
    }

    public void setmTvCarName(TextView mTvCarName) {
        this.mTvCarName = mTvCarName;
    }

    public void setmTvCarNum(TextView mTvCarNum) {
        this.mTvCarNum = mTvCarNum;
    }

    public void setmBtnClose(Button mBtnClose) {
        this.mBtnClose = mBtnClose;
    }

    public void setmCarIcon(CircleImageView mCarIcon) {
        this.mCarIcon = mCarIcon;
    }

    public void setmTvTitle(TextView mTvTitle) {
        this.mTvTitle = mTvTitle;
    }

    public void setmTvOther(TextView mTvOther) {
        this.mTvOther = mTvOther;
    }

    public void setmListView(ListView mListView) {
        this.mListView = mListView;
    }
}
