/*
 * Shows a shop's reservation slots for one date and lets the user book a free slot or cancel their
 * own. newInstance packs the values into arguments, onCreate copies them into fields, and
 * onCreateView parses the slot JSON so initFragmentData and setReserveMessage can build one row
 * per start time with a cell per slot. Each cell's status decides its icon and its click action.
 * Booking and cancelling post encrypted requests through the Volley queue and handle the reply in
 * callbacks. A successful cancel refetches the day's list and rebuilds the rows, while shop,
 * service, date and type fields set at creation feed every request and dialog.
 */
package com.qualelia.carneeds.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.app.MyApplication;
import com.qualelia.carneeds.model.BaseModel;
import com.qualelia.carneeds.model.PushModel;
import com.qualelia.carneeds.model.javabean.MyCarInfoBean;
import com.qualelia.carneeds.model.javabean.Reserve;
import com.qualelia.carneeds.model.javabean.ReserveObject;
import com.qualelia.carneeds.model.javabean.UserData;
import com.qualelia.carneeds.service.LocalService;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约信息计划Fragment.
 */
public class ReserveFragment extends Fragment {
  /**
   * Bundle keys under which newInstance stores its arguments and onCreate reads them back; both
   * sides must use the same constant for each value.
   */
  private static final String ARG_DATE_TIME = "date";
  private static final String ARG_DATA = "data";
  private static final String ARG_SHOP_ID = "shopId";
  private static final String ARG_SHOP_NAME = "shopName";
  private static final String ARG_SERVICE_ID = "serviceId";
  private static final String ARG_SERVICE_NAME = "serviceName";
  private static final String ARG_TYPE = "type";
  private static final String ARG_PRICE = "price";
  private static final String ARG_GOODS_ID = "goodsId";
  private static final String ARG_GOODS_NAME = "goodsName";

  /**
   * Endpoint for every request in this class; the server method is chosen by the "m" parameter,
   * not by the path.
   */
  private static final String SERVER_URL = "http://203.0.113.10:80/csm/index.php/user";

  /**
   * Copied from the arguments in onCreate and left null when none were set; mDateTime also selects
   * the date key in the refetched booking list.
   */
  private String mDateTime;
  /**
   * Raw JSON array of slot groups that onCreateView renders; it is not updated when the list is
   * refetched.
   */
  private String mData;
  /**
   * Used only as the shop for the list refetch after a cancel; bookings identify the slot by
   * positionId alone.
   */
  private String mShopId;
  private String mShopName;
  private String mServiceId;
  private String mServiceName;
  private String mType;
  private String mPrice;
  private String mGoodsId;
  private String mGoodsName;

  /**
   * Kept from onCreateView so rows can be inflated later, including from network callbacks after a
   * cancel.
   */
  private LayoutInflater mInflater;
  /**
   * Container for all rows; null until initView runs, which is why rendering checks it.
   */
  private LinearLayout mLayoutAdd;

  // 是否能约
  private final String YES = "0";
  // 是否不用约了
  private final String NO = "2";
  // 是否用户约出来的
  private final String USER = "1";
  /**
   * Created in the constructor, so both are ready before any lifecycle method or request uses
   * them.
   */
  private final RequestQueue mQueue;
  private final Gson mGson;

  public ReserveFragment() {
    // Required empty public constructor
    mQueue = MVolley.getRequestQueue();
    mGson = new Gson();
  }

  /**
   * Packs every value into the argument Bundle so the framework can restore them if it recreates
   * the fragment; the parameter order differs from the order the keys are written.
   */
  public static ReserveFragment newInstance(String dateTime, String type, String data,
      String shopId, String serviceId, String serviceName, String shopName, String price, String goodsId, String goodsName) {
    ReserveFragment fragment = new ReserveFragment();
    Bundle args = new Bundle();
    args.putString(ARG_DATE_TIME, dateTime);
    args.putString(ARG_DATA, data);
    args.putString(ARG_SHOP_ID, shopId);
    args.putString(ARG_SERVICE_ID, serviceId);
    args.putString(ARG_SERVICE_NAME, serviceName);
    args.putString(ARG_SHOP_NAME, shopName);
    args.putString(ARG_TYPE, type);
    args.putString(ARG_PRICE, price);
    args.putString(ARG_GOODS_ID, goodsId);
    args.putString(ARG_GOODS_NAME, goodsName);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments every field stays null, and later steps such as mServiceName.replace or
    // parsing mData would fail.
    if (getArguments() != null) {
      mDateTime = getArguments().getString(ARG_DATE_TIME);
      mData = getArguments().getString(ARG_DATA);
      mShopId = getArguments().getString(ARG_SHOP_ID);
      mShopName = getArguments().getString(ARG_SHOP_NAME);
      mServiceId = getArguments().getString(ARG_SERVICE_ID);
      mServiceName = getArguments().getString(ARG_SERVICE_NAME);
      mType = getArguments().getString(ARG_TYPE);
      mPrice = getArguments().getString(ARG_PRICE);
      mGoodsId  = getArguments().getString(ARG_GOODS_ID);
      mGoodsName  = getArguments().getString(ARG_GOODS_NAME);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The container must be looked up before initFragmentData runs, because rendering skips all
    // rows while mLayoutAdd is null.
    View view = inflater.inflate(R.layout.fragment_reserve, container, false);
    mInflater = inflater;
    initView(view);
    // A malformed mData only logs the stack trace and leaves the view empty.
    try {
      initFragmentData(mData);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return view;
  }

  private void initView(View view) {
    mLayoutAdd = (LinearLayout) view.findViewById(R.id.layout_cleancar_reserve_add);
  }

  /**
   * Each array element is mapped to a ReserveObject with Gson; clearing mLayoutAdd first keeps a
   * refetch from appending new rows after the old ones. An empty array clears the view and draws
   * nothing.
   */
  public void initFragmentData(String data) throws JSONException {
    JSONArray array = new JSONArray(data.toString());
    ArrayList<ReserveObject> list = new ArrayList<>();
    for (int i = 0; i < array.length(); i++) {
      ReserveObject reserveObject = mGson.fromJson(array.getJSONObject(i).toString(), ReserveObject.class);
      list.add(reserveObject);
    }
    if (mLayoutAdd != null) {
      mLayoutAdd.removeAllViews();
    }
    setReserveMessage(list);
  }

  /**
   * Builds one row per ReserveObject with its start time and a cell per Reserve entry; the current
   * user id, read from cached user info, decides whether a booked slot belongs to this user.
   */
  private void setReserveMessage(final ArrayList<ReserveObject> list) {
    String userJosn = CacheTools.getUserInfo(getActivity());
    UserData userData = mGson.fromJson(userJosn.toString(), UserData.class);
    final String userId = userData.getUserId();
    // The user info is parsed before this check, so it is read even when there is nothing to draw.
    if (list.isEmpty() || mLayoutAdd == null) {
      return;
    }
    for (int i = 0, size = list.size(); i < size; i++) {
      View layout = mInflater.inflate(R.layout.layout_reserve_cleancar_item, null);
      TextView tvTime = (TextView) layout.findViewById(R.id.tv_reserve_item_time);
      final LinearLayout layoutAdd = (LinearLayout) layout.findViewById(R.id.layout_reserve_item_add);
      String timeStart = list.get(i).getTimeStart();
      tvTime.setText(timeStart);
      final ArrayList<Reserve> reservesList = list.get(i).getDetailList();
      // Status "0" gives a bookable cell, "1" a booked cell that only its owner can cancel, and
      // "2" a disabled cell; any other value keeps the default background with no click handler.
      for (int j = 0, size1 = reservesList.size(); j < size1; j++) {
        View view = mInflater.inflate(R.layout.view_reserve_cleancar_item_item, null);
        TextView tvReserve = (TextView) view.findViewById(R.id.tv_reserve_item_item);
        if (YES.equals(reservesList.get(j).getStatus())) {
          tvReserve.setBackgroundResource(R.mipmap.icon_resever_yes);
          tvReserve.setEnabled(true);
          // The loop index is copied to a final local so the listener can look up the slot's
          // positionId when clicked rather than when built.
          final int finalJ = j;
          tvReserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The service name is shown with '#' turned into commas, so "wash#wax" appears as
              // "wash,wax".
              new AlertDialog.Builder(getActivity())
                  .setTitle("预约")
                  .setMessage("预约商家:" + mShopName + "\n"
                      + "服务项:" + mServiceName.replace("#", ","))
                  .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      String positionId = reservesList.get(finalJ).getPositionId();
                      netSendReserve(positionId);
                    }
                  })
                  .setNegativeButton("取消",null)
                  .show();
            }
          });
        } else if (USER.equals(reservesList.get(j).getStatus())) {
          // Only a slot whose userId matches the cached user can be cancelled; slots booked by
          // others look the same as unavailable ones.
          if (userId.equals(reservesList.get(j).getUserId())){
            tvReserve.setBackgroundResource(R.mipmap.icon_resever_user);
            final int finalJ1 = j;
            tvReserve.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                    .setTitle("取消预约")
                    .setMessage("取消预约商家:" + mShopName + "\n"
                        + "服务项:" + mServiceName)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        String positionId = reservesList.get(finalJ1).getPositionId();
                        netCancelReserve(positionId);
                      }
                    })
                    .setNegativeButton("取消",null)
                    .show();
              }
            });
          } else {
            tvReserve.setBackgroundResource(R.mipmap.icon_resever_no);
            tvReserve.setEnabled(false);
          }
        } else if (NO.equals(reservesList.get(j).getStatus())){
          tvReserve.setBackgroundResource(R.mipmap.icon_resever_no);
          tvReserve.setEnabled(false);
        }
        // Each cell goes into its row's own container, and the row is added to mLayoutAdd only
        // after all its cells are in.
        layoutAdd.addView(view);
      }
      mLayoutAdd.addView(layout);
    }
  }

  /**
   * Builds a POST for User.addAppointment; the reply goes to LocationREserve together with the
   * same positionId.
   */
  private void netSendReserve(final String positionId) {
    StringRequest request = new StringRequest(Request.Method.POST, SERVER_URL,
        new Response.Listener<String>() {
          @Override
          public void onResponse(String s) {
            // 离开界面后(Fragment已分离)的回复不再处理
            if (!TextUtils.isEmpty(s) && getActivity() != null) {
              LocationREserve(s, positionId);
            }
          }
        },new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
      }
    }){
      // Volley calls this while sending the request, so the cached car and header fields are read
      // at send time rather than at click time.
      @Override
      protected Map<String, String> getParams() {
        Map<String ,String> map = new HashMap<>();
        JSONObject object = new JSONObject();
        BaseModel baseModel = new BaseModel();
        try {
          String myCarJosn = CacheTools.getMyCarInfo(getActivity());
          JSONArray arrayCar = new JSONArray(myCarJosn);
          // The first cached car is used; with no cars, carId is sent as an empty string.
          if (arrayCar.length() > 0) {
            MyCarInfoBean bean = mGson.fromJson(arrayCar.getJSONObject(0).toString(), MyCarInfoBean.class);
            object.put("carId", bean.getCarId());
          } else {
            object.put("carId", "");
          }
          // netHead fills the object before the slot and service fields are added on top.
          baseModel.netHead(object, getActivity());
          object.put("positionId", positionId);
          object.put("projectId", mServiceId);
          object.put("date", mDateTime);
          object.put("proName", mServiceName);
          object.put("proPrice", mPrice);
          object.put("type", mType);
          object.put("goodsId", mGoodsId);
          object.put("goodsName", mGoodsName);
          Log.i("jsonTTTTTAAA",object.toString());
          map.put("m", "User.addAppointment");
          // The body is the JSON text encrypted by DES3Utils and then Base64-encoded, sent as "p"
          // next to the method name "m"; a JSONException leaves the map partly filled or empty.
          byte[] encoded = Base64.encode(DES3Utils.encryptMode(object.toString().getBytes()));
          map.put("p",new String(encoded));
        } catch (JSONException e) {
          e.printStackTrace();
        }
        return map;
      }
    };
    mQueue.add(request);
  }

  /**
   * A nonzero resCode is handled as success here; zero takes the failure branch, with details in
   * the "error" object.
   */
  private void LocationREserve(String s, final String positionId) {
    try {
      JSONObject json = new JSONObject(s);
      int resCode = json.getInt("resCode");
      if (resCode != 0) {
        JSONObject data = json.getJSONObject("data");
        final BaseModel baseModel = new BaseModel();
        new AlertDialog.Builder(getActivity())
            .setTitle("预约成功")
            .setMessage("成功预约商家:" + mShopName + "\n"
                + "服务项:" + mServiceName)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
              // Confirming runs, in this order, BaseModel's home and reservation updates,
              // MyApplication's exit, a PushModel with "1" for this slot, and a start of
              // LocalService.
              @Override
              public void onClick(DialogInterface dialog, int which) {
                baseModel.sendHomePoint(getActivity(), true);
                baseModel.sendReservePoint(getActivity());
                MyApplication.getInstance().exit();
                new PushModel(getActivity(), positionId, "1");
                getActivity().startService(new Intent(getActivity(), LocalService.class));
              }
            })
            .show();

      } else {
        JSONObject jsonError = json.getJSONObject("error");
        String errMsg = jsonError.getString("errMsg");
        String errCode = jsonError.getString("errCode");
        // Error code E00040 gets its own notice saying a booking was already made today; every
        // other code goes to BaseModel.failureLogin.
        if ("E00040".equals(errCode)) {
          new AlertDialog.Builder(getActivity())
              .setTitle("提示")
              .setMessage("今天已经预约过了")
              .setPositiveButton("确定", null)
              .show();
        } else {
          BaseModel baseModel = new BaseModel();
          baseModel.failureLogin(getActivity(), errCode, errMsg);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Same request shape as booking, but only the header fields and positionId are sent, under
   * User.cancelAppointment.
   */
  private void netCancelReserve(final String positionId) {
    StringRequest request = new StringRequest(Request.Method.POST, SERVER_URL,
        new Response.Listener<String>() {
          @Override
          public void onResponse(String s) {
            if (!TextUtils.isEmpty(s) && getActivity() != null) {
              LocationCancelReserve(s, positionId);
            }
          }
        },new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
      }
    }) {
      @Override
      protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        JSONObject object = new JSONObject();
        BaseModel baseModel = new BaseModel();
        try {
          baseModel.netHead(object, getActivity());
          object.put("positionId", positionId);
          map.put("m", "User.cancelAppointment");
          byte[] encoded = Base64.encode(DES3Utils.encryptMode(object.toString().getBytes()));
          map.put("p", new String(encoded));
        } catch (JSONException e) {
          e.printStackTrace();
        }
        return map;
      }
    };
    mQueue.add(request);
  }

  private void LocationCancelReserve(String  s, String positionId) {
    try {
      JSONObject json = new JSONObject(s);
      int resCode = json.getInt("resCode");
      // On success PushModel receives "2" instead of "1", and the slot list for the current shop
      // is fetched again so the freed cell can show as bookable.
      if (resCode != 0) {
        new PushModel(getActivity(), positionId, "2");
        netGetMessage(mShopId);
        getActivity().startService(new Intent(getActivity(), LocalService.class));
      } else {
        JSONObject jsonError = json.getJSONObject("error");
        BaseModel baseModel = new BaseModel();
        String errMsg = jsonError.getString("errMsg");
        String errCode = jsonError.getString("errCode");
        baseModel.failureLogin(getActivity(),errCode,errMsg);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Asks Shop.getAppointmentList for the given shop with the fragment's type and date; the reply
   * goes to LocationJson, which redraws the rows.
   */
  private void netGetMessage(final String id) {
    StringRequest request = new StringRequest(Request.Method.POST, SERVER_URL,
        new Response.Listener<String>() {
          @Override
          public void onResponse(String s) {
            // Replies that arrive with an empty body, or after the fragment has left its activity,
            // are dropped.
            if (!TextUtils.isEmpty(s) && getActivity() != null) {
              LocationJson(s);
            }
          }
        },new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
      }
    }) {
      @Override
      protected Map<String, String> getParams() {
        Map<String, String> map = new HashMap<>();
        JSONObject object = new JSONObject();
        BaseModel baseModel = new BaseModel();
        try {
          baseModel.netHead(object, getActivity());
          object.put("shopId", id);
          object.put("type", mType);
          object.put("date", mDateTime);
          map.put("m", "Shop.getAppointmentList");
          byte[] encoded = Base64.encode(DES3Utils.encryptMode(object.toString().getBytes()));
          map.put("p", new String(encoded));
        } catch (JSONException e) {
          e.printStackTrace();
        }
        return map;
      }
    };
    mQueue.add(request);
  }

  private void LocationJson(String s) {
    try {
      JSONObject json = new JSONObject(s);
      int resCode = json.getInt("resCode");
      if (resCode != 0 ){
        JSONObject data = json.getJSONObject("data");
        Log.i("jsonFFF1", data.toString());
        Log.i("jsonFFF2", mData);
        // bookingList maps date strings to slot arrays; the array under mDateTime goes back
        // through initFragmentData, which clears and rebuilds the rows. A missing date key throws
        // here and leaves the old rows in place.
        JSONObject jsonBooking = data.getJSONObject("bookingList");
        JSONArray array = jsonBooking.getJSONArray(mDateTime);
        initFragmentData(array.toString());
      } else {
        BaseModel baseModel = new BaseModel();
        JSONObject jsonError = json.getJSONObject("error");
        String errMsg = jsonError.getString("errMsg");
        String errCode = jsonError.getString("errCode");
        baseModel.failureLogin(getActivity(),errCode,errMsg);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * These only call the superclass and release nothing on detach, so the callbacks depend on their
   * getActivity() null checks.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

}
