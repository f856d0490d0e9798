/*
 * Drives a shop's booking screen: it fetches the shop's appointment time slots, draws them as rows
 * of slot cells, and lets the user book an open slot or cancel their own booking. The host
 * activity must hand over its views through the setters before calling main(), because init()
 * attaches listeners only to views already set and reads shopId, serviceId, serviceName and
 * shopName from the launching intent. Each of the three requests posts a method name "m" and a
 * parameter "p" to the same endpoint through the shared Volley queue. "p" holds a JSON body
 * (netHead fields plus request fields) encrypted by DES3Utils and Base64-encoded. The loading
 * animation is started before a request and stopped by its error listener or its response handler,
 * and a successful cancel fetches the list again.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.ChooseCarDefaultListActivity;
import com.qualelia.carneeds.activity.MyCarChooseActivity;
import com.qualelia.carneeds.app.MyApplication;
import com.qualelia.carneeds.model.javabean.MyCarInfoBean;
import com.qualelia.carneeds.model.javabean.Reserve;
import com.qualelia.carneeds.model.javabean.ReserveListData;
import com.qualelia.carneeds.model.javabean.ReserveObject;
import com.qualelia.carneeds.model.javabean.UserData;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeiRongReserveActivityModel extends BaseModel {

    /**
     * Obtained once in the constructor and used to inflate every time row and slot cell in
     * setReserveMessage.
     */
    private final LayoutInflater mInflater;
    private Activity mContext;
    private Button mBtnColse;
    private TextView mTvTitle;

    private RequestQueue mQueue;
    private ActivityLoadingModel mWaitAnimation;
    private Gson mGson;
    private ImageLoader mImageLoader;
    /**
     * Kept so that a successful cancel can fetch the same shop's list again.
     */
    private String mShopId;
    private String mServiceId;
    private CircleImageView mCarIcon;
    private TextView mTvCarNum;
    private TextView mTvCarName;
    private MyCarInfoBean mCar;
    private LinearLayout mLayoutAdd;
    /**
     * Slot status codes compared against each Reserve's status: "0" is bookable, "1" is booked by
     * someone, "2" is unavailable.
     */
    private final String YES = "0";
    private final String NO = "2";
    private final String USER = "1";
    private LinearLayout mLayoutNoCar;
    private String mServiceName;
    private String mShopName;
    private LinearLayout mLayoutCar;

    /**
     * Only stores the activity and gets the inflater; no views or network objects exist until
     * main() runs.
     */
    public MeiRongReserveActivityModel(Activity context) {
        this.mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Entry point; call it only after all the view setters, since listeners are attached here and
     * never later.
     */
    public void main() {
        init();
    }

    /**
     * The order matters: the animation, Gson and queue must exist before getActivityMessage, which
     * starts the animation and sends the first request.
     */
    private void init() {
        mWaitAnimation = new ActivityLoadingModel(mContext);
        mWaitAnimation.init();
        mGson = new Gson();
        mImageLoader = MVolley.getImageLoader();
        mQueue = MVolley.getRequestQueue();
        getActivityMessage();
        setListener();
    }

    private void setListener() {
        onClickClose();
        onClickCar();
        onClickNoCar();
    }

    /**
     * Opens MyCarChooseActivity for a result with isNewCar set to true, using
     * MyCarActivityModel.MYCAR_SEND as the request code.
     */
    private void onClickNoCar() {
        if (mLayoutNoCar != null) {
            mLayoutNoCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, MyCarChooseActivity.class);
                    intent.putExtra("isNewCar", true);
                    mContext.startActivityForResult(intent, MyCarActivityModel.MYCAR_SEND);
                }
            });
        }
    }

    private void onClickCar() {
        if (mLayoutCar != null) {
            mLayoutCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, ChooseCarDefaultListActivity.class));
                }
            });
        }
    }

    private void onClickClose() {
        if (mBtnColse != null) {
            mBtnColse.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Missing extras come back as null; a null shopId is still sent to the server as the list
     * query.
     */
    private void getActivityMessage() {
        Intent intent = mContext.getIntent();
        mShopId = intent.getStringExtra("shopId");
        mServiceId = intent.getStringExtra("serviceId");
        mServiceName = intent.getStringExtra("serviceName");
        mShopName = intent.getStringExtra("shopName");
        setTitle(mShopName);
        mWaitAnimation.startAnimation();
        netGetMessage(mShopId);
    }

    /**
     * getParams runs later, when Volley builds the request body, so shopId is captured as a final
     * parameter. An empty response body is ignored and leaves the animation running.
     */
    private void netGetMessage(final String shopId) {
        Log.i("json", "获取预约");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            LocationJson(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mWaitAnimation.stopAnimation();
                Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<String, String>();
                // If a put throws, the map is returned with whatever was added before that point,
                // possibly with no "m" or "p".
                JSONObject json = new JSONObject();

                try {
                    netHead(json, mContext);
                    json.put("shopId", shopId);
                    data.put("m", "Shop.getAppointmentList");
                    data.put("p", new String(Base64.encode(DES3Utils.encryptMode(json
                            .toString().getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return data;
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * A nonzero resCode takes the success path and reads data.bookingList through Gson. Zero reads
     * error.errCode and error.errMsg and passes them to failureLogin. The animation is stopped
     * after either branch, but a JSONException from a missing key skips that stop.
     */
    private void LocationJson(String response) {
        try {
            JSONObject res = new JSONObject(response);
            int resCode = res.getInt("resCode");
            if (resCode != 0) {//成功
                JSONObject data = res.getJSONObject("data");
                ReserveListData reserveLlist = mGson.fromJson(data
                        .toString(), ReserveListData.class);
                ArrayList<ReserveObject> reserverList = reserveLlist.getBookingList();
                if (mLayoutAdd != null) {
                    // Clearing first keeps a refresh after a cancel from adding a second copy of
                    // every row.
                    mLayoutAdd.removeAllViews();//删除之前的界面数据
                }
                setReserveMessage(reserverList);
            } else {//失败
                JSONObject error = res.getJSONObject("error");
                String errMsg = error.getString("errMsg");
                String errCode = error.getString("errCode");
                failureLogin(mContext, errCode, errMsg);
            }
            mWaitAnimation.stopAnimation();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The current user's id comes from the cached user info parsed as UserData and is used to tell
     * the user's own bookings from other people's. The outer loop makes one row per time entry and
     * the inner loop one cell per slot. For example, 2 time entries with 3 slots each give 2 rows
     * holding 3 cells each. An empty list or a missing container draws nothing.
     */
    private void setReserveMessage(ArrayList<ReserveObject> reserverList) {
        final String userId = mGson.fromJson(CacheTools.getUserInfo(mContext).toString(), UserData.class).getUserId();
        if (!reserverList.isEmpty() && mLayoutAdd != null) {

            final int timeSize = reserverList.size();
            for (int i = 0; i < timeSize; i++) {
                // With a null parent, the root LayoutParams of the inflated layout are not
                // applied, and addView later gives the view default params.
                View item = mInflater.inflate(R.layout.layout_reserve_cleancar_item, null);
                TextView tvTime = (TextView) item.findViewById(R.id.tv_reserve_item_time);
                final LinearLayout layoutItem = (LinearLayout) item.findViewById(R.id.layout_reserve_item_add);
                tvTime.setText(reserverList.get(i).getTimeStart());
                final ArrayList<Reserve> reservesList = reserverList.get(i).getDetailList();
                final int reserveSize = reservesList.size();
                for (int j = 0; j < reserveSize; j++) {
                    // The click listeners run after the loop, so they need this effectively final
                    // copy of j to find their own slot's positionId.
                    final int finalJ = j;
                    View view = mInflater.inflate(R.layout.view_reserve_cleancar_item_item, null);
                    TextView tvItemItem = (TextView) view.findViewById(R.id.tv_reserve_item_item);

                    // A bookable slot asks for confirmation, then starts the animation and books
                    // the slot by its positionId.
                    if (YES.equals(reservesList.get(finalJ).getStatus())) {
                        tvItemItem.setBackgroundResource(R.mipmap.icon_resever_yes);
                        tvItemItem.setEnabled(true);
                        tvItemItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new AlertDialog.Builder(mContext)
                                        .setTitle("预约")
                                        .setMessage("预约商家:" + mShopName + "\n服务项:" + mServiceName)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                mWaitAnimation.startAnimation();
                                                Log.i("json", "点击");
                                                netSendReserve(reservesList.get(finalJ).getPositionId());
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .show();
                            }
                        });
                    } else if (USER.equals(reservesList.get(finalJ).getStatus())) {
                        // A slot booked by this user stays clickable and offers cancellation. A
                        // slot booked by anyone else is disabled.
                        if (userId.equals(reservesList.get(finalJ).getUserId())) {

                            tvItemItem.setBackgroundResource(R.mipmap.icon_resever_user);
                            tvItemItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new AlertDialog.Builder(mContext)
                                            .setTitle("取消预约")
                                            .setMessage("取消预约商家:" + mShopName + "\n服务项:" + mServiceName)
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    mWaitAnimation.startAnimation();
                                                    netCancelReserve(reservesList.get(finalJ).getPositionId());
                                                }
                                            })
                                            .setNegativeButton("取消", null)
                                            .show();
                                }
                            });
                        } else {
                            tvItemItem.setBackgroundResource(R.mipmap.icon_resever_no);
                            tvItemItem.setEnabled(false);
                        }
                    } else if (NO.equals(reservesList.get(finalJ).getStatus())) {
                        tvItemItem.setBackgroundResource(R.mipmap.icon_resever_no);
                        tvItemItem.setEnabled(false);
                    }
                    layoutItem.addView(view);
                }
                mLayoutAdd.addView(item);
            }

        }

    }

    /**
     * Books one slot. The body carries the positionId, an empty carId and the service id from the
     * intent as projectId.
     */
    private void netSendReserve(final String positionId) {
        Log.i("json", "zia预约");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            LocationREserve(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mWaitAnimation.stopAnimation();
                Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<String, String>();
                JSONObject json = new JSONObject();

                try {
                    netHead(json, mContext);
                    json.put("positionId", positionId);
                    json.put("carId", "");
                    json.put("projectId", mServiceId);
                    data.put("m", "User.addAppointment");
                    data.put("p", new String(Base64.encode(DES3Utils.encryptMode(json
                            .toString().getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return data;
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * On a nonzero resCode, a success dialog is shown; its OK button calls sendHomePoint with
     * true, then sendReservePoint, then MyApplication.getInstance().exit(). Error code "E00040"
     * gets its own notice that a booking was already made today, and every other error goes to
     * failureLogin.
     */
    private void LocationREserve(String response) {
        try {
            JSONObject res = new JSONObject(response);
            int resCode = res.getInt("resCode");
            if (resCode != 0) {//成功
                new AlertDialog.Builder(mContext)
                        .setTitle("预约成功")
                        .setMessage("成功预约商家:" + mShopName + "\n服务项:" + mServiceName)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendHomePoint(mContext, true);
                                sendReservePoint(mContext);
                                MyApplication.getInstance().exit();
                            }
                        }).show();

            } else {//失败
                JSONObject error = res.getJSONObject("error");
                String errMsg = error.getString("errMsg");
                String errCode = error.getString("errCode");
                if ("E00040".equals(errCode)) {
                    mWaitAnimation.stopAnimation();
                    new AlertDialog.Builder(mContext)
                            .setTitle("提示")
                            .setMessage("今天已经预约过了")
                            .setPositiveButton("确定", null).show();
                } else {
                    failureLogin(mContext, errCode, errMsg);
                    mWaitAnimation.stopAnimation();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Cancels one slot. Only the positionId is sent beyond the netHead fields.
     */
    private void netCancelReserve(final String positionId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            LocationCancelReserve(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mWaitAnimation.stopAnimation();
                Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<String, String>();
                JSONObject json = new JSONObject();

                try {
                    netHead(json, mContext);
                    json.put("positionId", positionId);
                    data.put("m", "User.cancelAppointment");
                    data.put("p", new String(Base64.encode(DES3Utils.encryptMode(json
                            .toString().getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return data;
            }
        };
        mQueue.add(stringRequest);
    }

    /**
     * On success it does not stop the animation; netGetMessage is called again, and LocationJson
     * stops the animation once the redrawn list arrives.
     */
    private void LocationCancelReserve(String response) {
        try {
            JSONObject res = new JSONObject(response);
            int resCode = res.getInt("resCode");
            if (resCode != 0) {//成功
                netGetMessage(mShopId);

            } else {//失败
                JSONObject error = res.getJSONObject("error");
                String errMsg = error.getString("errMsg");
                String errCode = error.getString("errCode");
                failureLogin(mContext, errCode, errMsg);
                mWaitAnimation.stopAnimation();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each setter must be called before main(); a view set afterwards gets no listener.
     */
    public void setmBtnColse(Button mBtnColse) {
        this.mBtnColse = mBtnColse;
    }

    public void setmTvTitle(TextView mTvTitle) {
        this.mTvTitle = mTvTitle;
    }

    public void setmCarIcon(CircleImageView mCarIcon) {
        this.mCarIcon = mCarIcon;
    }

    public void setmTvCarNum(TextView mTvCarNum) {
        this.mTvCarNum = mTvCarNum;
    }

    public void setmTvCarName(TextView mTvCarName) {
        this.mTvCarName = mTvCarName;
    }

    public void setmLayoutAdd(LinearLayout mLayoutAdd) {
        this.mLayoutAdd = mLayoutAdd;
    }

    public void setmLayoutNoCar(LinearLayout mLayoutNoCar) {
        this.mLayoutNoCar = mLayoutNoCar;
    }

    public void setmLayoutCar(LinearLayout mLayoutCar) {
        this.mLayoutCar = mLayoutCar;
    }


}
