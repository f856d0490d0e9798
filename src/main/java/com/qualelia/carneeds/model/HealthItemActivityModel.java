/*
 * Drives a maintenance-item screen for the user's first cached car. The activity passes in its
 * views through the setters and then calls main(), which loads the shared Volley queue and image
 * loader, reads an optional shop id and attaches click handlers. The cached car list decides
 * whether the car card or the add-car prompt shows. Tapping the mileage row asks the server for
 * mileage options, and sendDistance then fetches the project list for the chosen mileage and fills
 * the list view. Each request posts a method name "m" and a payload "p" that is encrypted and
 * Base64-encoded. While registered, a broadcast resets the mileage section.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
import com.qualelia.carneeds.activity.HealthCarActivity;
import com.qualelia.carneeds.activity.HealthDistanceListActivity;
import com.qualelia.carneeds.activity.MyCarChooseActivity;
import com.qualelia.carneeds.activity.ShopInfoHealthActivity;
import com.qualelia.carneeds.adapter.HealthTableItemListApater;
import com.qualelia.carneeds.model.javabean.HealthItemData;
import com.qualelia.carneeds.model.javabean.HealthTableItem;
import com.qualelia.carneeds.model.javabean.MyCarInfoBean;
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

public class HealthItemActivityModel extends BaseModel {
    /**
     * Runs initDistance whenever a HEALTH_ITEM_MESG broadcast arrives, but only between
     * registBroadHealthMesg and unRegistBroadHealthMesg.
     */
    private BroadcastReceiver mUpdateHealthMesg = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initDistance();
        }
    };
    private Activity mContext;
    private ImageLoader mImageLoader;


    private LinearLayout mLayoutAddCar;
    private LinearLayout mLayoutShowCar;
    private LinearLayout mLayoutShowDistance;
    private LinearLayout mLayoutDistanceClick;
    private LinearLayout mLayoutItem;
    private LinearLayout mLayoutHeard;

    private Button mBtnClose;

    private ListView mListView;

    private TextView mTvTitle;
    private TextView mTvCarName;
    private TextView mTvCarNum;
    private TextView mTvDistance;
    private TextView mTvOther;

    private CircleImageView mCarIcon;

    private Gson mGson;
    private RequestQueue mQueue;
    /**
     * Comes from the launching intent. A null or empty value sends the save tap to
     * HealthCarActivity; any other value sends it to ShopInfoHealthActivity along with the id.
     */
    private String mShopId;

    public static final String HEALTH_ITEM_MESG = "health_item_mesg";

    /**
     * Holds the mileage last passed to sendDistance and is forwarded as the "km" extra on the save
     * tap. It stays null until a mileage has been picked.
     */
    private String mKm;

    public HealthItemActivityModel(Activity context) {
        mContext = context;
    }

    /**
     * Pair this with unRegistBroadHealthMesg on the same activity. Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered.
     */
    public void registBroadHealthMesg() {
        IntentFilter intent = new IntentFilter(HEALTH_ITEM_MESG);
        mContext.registerReceiver(mUpdateHealthMesg, intent);
    }

    public void unRegistBroadHealthMesg() {
        mContext.unregisterReceiver(mUpdateHealthMesg);
    }

    /**
     * Call this only after the setters. Each listener method skips a view that is still null, so a
     * view passed in later gets no click handler.
     */
    public void main() {
        init();
    }

    private void init() {
        mGson = new Gson();
        mQueue = MVolley.getRequestQueue();
        mImageLoader = MVolley.getImageLoader();
        // getStringExtra returns null when the launching intent has no "shopId" extra.
        mShopId = mContext.getIntent().getStringExtra("shopId");
        setTitle("保养");
        setListener();
    }

    private void setListener() {
        btnCloseListener();
        layoutAddCarListener();
        layoutShowCarListener();
        distanceListener();
        saveListener();
    }

    private void saveListener() {
        if (mTvOther != null) {
            mTvOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // TextUtils.isEmpty treats null and "" alike, so a missing extra takes the
                    // first branch.
                    if (TextUtils.isEmpty(mShopId)) {
                        mContext.startActivity(new Intent(mContext, HealthCarActivity.class).putExtra("km", mKm));
                    } else {
                        mContext.startActivity(new Intent(mContext, ShopInfoHealthActivity.class).putExtra("shopId", mShopId).putExtra("km", mKm));
                    }

                }
            });
        }
    }

    private void distanceListener() {
        if (mLayoutDistanceClick != null) {
            mLayoutDistanceClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen mileage comes back to the activity under request code 88 (see
                    // LocationJson), and the activity is expected to pass it to sendDistance.
                    getNetDistance();
                }
            });
        }
    }


    private void layoutShowCarListener() {
        if (mLayoutShowCar != null) {
            mLayoutShowCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, ChooseCarDefaultListActivity.class));
                }
            });
        }
    }

    private void layoutAddCarListener() {
        if (mLayoutAddCar != null) {
            mLayoutAddCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MyCarChooseActivity.class);
                    intent.putExtra("isNewCar", true);
                    // The chooser's result is delivered to the activity's onActivityResult under
                    // MyCarActivityModel.MYCAR_SEND.
                    mContext.startActivityForResult(intent, MyCarActivityModel.MYCAR_SEND);
                }
            });
        }
    }

    private void btnCloseListener() {
        if (mBtnClose != null) {
            mBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.finish();
                }
            });
        }
    }

    /**
     * Shows only entry 0 of the cached car array, and an empty array switches to the add-car
     * state. A cache string that is not a JSON array only logs the exception and leaves the views
     * as they were.
     */
    public void getCachedCar() {
        String myCarJosn = CacheTools.getMyCarInfo(mContext);
        try {
            JSONArray carArray = new JSONArray(myCarJosn);
            if (carArray.length() != 0) {
                MyCarInfoBean car = mGson.fromJson(carArray.getJSONObject(0).toString(),MyCarInfoBean.class);
                setCar(car);
            } else {
                setCar(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With a car, it returns without changes if any required view is missing. Otherwise it shows
     * name and plate, loads the icon, and swaps the add-car prompt for the car card and mileage
     * row. With null, it hides the car card, mileage row, item list and save text, and shows the
     * add-car prompt.
     */
    private void setCar(MyCarInfoBean car) {
        if (car != null) {
            if (mLayoutItem == null || mLayoutShowDistance == null || mTvCarName == null || mTvCarNum == null || mCarIcon == null
                    || mLayoutAddCar == null || mLayoutShowCar == null) {
                return;
            }
            // Brand, sub-brand and model names are joined with no separator between them.
            mTvCarName.setText(car.getBrandName() + car.getChildBrandName() + car.getModelName());
            mTvCarNum.setText(car.getCarNum());
            // The default car icon is shown both while the image loads and when loading fails.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(mCarIcon, R.mipmap.icon_car_default,
                    R.mipmap.icon_car_default);
            mImageLoader.get("http://203.0.113.10:80/csm/Public/Images/" + car.getPic(), listener);
            mLayoutShowCar.setVisibility(View.VISIBLE);
            mLayoutAddCar.setVisibility(View.GONE);
            mLayoutShowDistance.setVisibility(View.VISIBLE);
        } else {
            mLayoutShowCar.setVisibility(View.GONE);
            mLayoutAddCar.setVisibility(View.VISIBLE);
            mLayoutShowDistance.setVisibility(View.GONE);
            mLayoutItem.setVisibility(View.GONE);
            mTvOther.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a new car to the server. An empty response is ignored and a network error is only
     * logged, so in both cases the cache and views stay unchanged.
     */
    public void netSendCar(final MyCarInfoBean carInfo) {
        StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (!TextUtils.isEmpty(s)) {
                    newCarJson(s, carInfo);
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
                Map<String, String> params = new HashMap<>();
                JsonParser parse = new JsonParser();
                // Gson serializes the bean and the text is parsed back into a JsonObject, so
                // netHead can add its fields before the whole object is encrypted.
                JsonObject object = (JsonObject) parse.parse(mGson.toJson(carInfo));
                netHead(object,mContext);
                params.put("m", "User.setCar");
                // The payload passes through these steps: JSON text, bytes in the platform default
                // charset, DES3Utils.encryptMode, Base64, then a String.
                params.put("p", new String(Base64.encode(DES3Utils.encryptMode(object.toString().getBytes()))));
                return params;
            }
        };
        mQueue.add(request);
    }

    /**
     * Here and in the other response handlers, a nonzero resCode counts as success and zero takes
     * the error branch. On success the server's carId is copied into the bean and the car is
     * appended to the end of the cached array. getCachedCar then re-renders entry 0. For example,
     * a cache of "[]" becomes a one-car array and the add-car prompt changes to that car's card.
     */
    private void newCarJson(String s, MyCarInfoBean bean) {
        try {
            JSONObject object = new JSONObject(s);
            int resCode = object.getInt("resCode");
            if (resCode != 0) {
                JSONObject data = object.getJSONObject("data");
                String carId = data.getString("carId");
                bean.setCarId(carId);
                JsonParser parse = new JsonParser();
                JsonObject carobject = (JsonObject) parse.parse(mGson.toJson(bean));
                // The cached text must parse to a JSON array for this cast to succeed.
                JsonArray array = (JsonArray) parse.parse(CacheTools.getMyCarInfo(mContext));
                array.add(carobject);
                CacheTools.setMyCarInfo(mContext, array.toString());
                getCachedCar();
            }else {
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
     * Starts the project request first, then stores and shows the mileage and reveals the list and
     * header. The response arrives asynchronously, and LocationProjectJson fills the list and
     * shows the save text only when it succeeds.
     */
    public void sendDistance(String s) {
        getNetProject(s);
        mKm = s;
        if (mTvDistance != null) {
            mTvDistance.setText(s);
        }
        mLayoutItem.setVisibility(View.VISIBLE);
        mLayoutHeard.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the placeholder label and hides the list, save text and header. mKm keeps its last
     * value.
     */
    private void initDistance() {

        if (mTvDistance != null) {
            mTvDistance.setText("公里数");
        }
        mLayoutItem.setVisibility(View.GONE);
        mTvOther.setVisibility(View.GONE);
        mLayoutHeard.setVisibility(View.GONE);
    }


    /**
     * Sets the ListView height so every row is visible at once. The height is the sum of each
     * row's measured height plus one divider between each pair of rows. For example, 3 rows of 120
     * px with a 2 px divider give 360 + 2 × 2 = 364 px.
     */
    private void setLvHeight() {
        ListAdapter adapter = mListView.getAdapter();
        if (adapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View itemView = adapter.getView(i, null, mListView);
                // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so each row reports its own
                // natural height.
                itemView.measure(0, 0);
                totalHeight += itemView.getMeasuredHeight();
            }
            ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();
            layoutParams.height = totalHeight + (mListView.getDividerHeight() * (adapter.getCount() - 1));
            mListView.setLayoutParams(layoutParams);
        }
    }


    /**
     * An empty list4s returns early and leaves any earlier adapter and height in place. As a
     * result, setLvHeight is reached from here only with at least one row, which keeps count - 1
     * from going negative.
     */
    private void setAdapter(ArrayList<HealthTableItem> listBear, ArrayList<HealthTableItem> list4s) {
        if (list4s.isEmpty()) {
            return;
        }
        HealthTableItemListApater adapter = new HealthTableItemListApater(mContext, listBear, list4s);
        mListView.setAdapter(adapter);
        setLvHeight();
    }


    /**
     * Builds the request from the first cached car. If the cache has no car, getJSONObject(0)
     * throws, the exception is logged, and the request is still sent with an empty parameter map.
     */
    private void getNetProject(final String kmString) {
        StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (!TextUtils.isEmpty(s)) {
                    LocationProjectJson(s);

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
                Map<String, String> params = new HashMap<>();
                JSONObject json = new JSONObject();
                try {
                    String myCarJosn = CacheTools.getMyCarInfo(mContext);
                    JSONArray carArray = new JSONArray(myCarJosn);
                    MyCarInfoBean car = mGson.fromJson(carArray.getJSONObject(0).toString(),MyCarInfoBean.class);
                    netHead(json,mContext);
                    // shopId is sent as the constant "0" in this request, and mShopId is not used.
                    json.put("shopId", "0");
                    json.put("brandId", car.getBrandId());
                    json.put("modelId", car.getModelId());
                    json.put("transmission", car.getTransmission());
                    json.put("km", kmString);
                    params.put("m", "Maintain.getMaintainProjectList");
                    params.put("p", new String(Base64.encode(DES3Utils.encryptMode(json.toString().getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        mQueue.add(request);
    }

    /**
     * On success it caches the data object, builds the list from it and reveals the save text. On
     * failure it passes the server's code and message to failureLogin and shows them in a dialog.
     * Malformed JSON is only logged.
     */
    private void LocationProjectJson(String s) {
        try {
            JSONObject object = new JSONObject(s);
            int resCode = object.getInt("resCode");
            if (resCode != 0) {
                JSONObject data = object.getJSONObject("data");
                CacheTools.setHealthTable(mContext, data.toString());
                setItem(data.toString());
                mTvOther.setVisibility(View.VISIBLE);
            }else {
                JSONObject error = object.getJSONObject("error");
                String errorMsg = error.getString("errMsg");
                String errorCode = error.getString("errCode");
                failureLogin(mContext, errorCode, errorMsg);
                new AlertDialog.Builder(mContext).setTitle("错误")
                        .setMessage(errorMsg).setPositiveButton("确定", null).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson maps the data into a top-level project set and a nested one from getBear. Each set
     * holds comma-separated ids and names that are paired by index. For example, ids "1,2" with
     * names "A,B" give items (1, A) and (2, B). The name list therefore needs at least as many
     * entries as the id list.
     */
    private void setItem(String data) {
        HealthItemData healthTable4s = new Gson().fromJson(data.toString(), HealthItemData.class);
        HealthItemData healthTableBear = healthTable4s.getBear();


        String projectId4s = healthTable4s.getProjectId();
        String projectName4s = healthTable4s.getProjectName();
        // An empty id string splits to [""], which produces a single item with an empty id.
        // String.split also drops trailing empty entries, so "1,2," yields two ids.
        String[] arryaProjectId4s = projectId4s.split(",");
        String[] arryaProjectName4s = projectName4s.split(",");

        String projectIdBear = healthTableBear.getProjectId();
        String projectNameBear = healthTableBear.getProjectName();
        String[] arryaProjectIdBear = projectIdBear.split(",");
        String[] arryaProjectNameBear = projectNameBear.split(",");

        ArrayList<HealthTableItem> list4s = new ArrayList<HealthTableItem>();

        int length = arryaProjectId4s.length;

        for (int i = 0; i < length; i++) {
            HealthTableItem healthTableItem = new HealthTableItem();
            healthTableItem.setProjectId(arryaProjectId4s[i]);
            healthTableItem.setProjectName(arryaProjectName4s[i]);
            list4s.add(healthTableItem);
        }

        ArrayList<HealthTableItem> listBear = new ArrayList<HealthTableItem>();

        int lengthBear = arryaProjectIdBear.length;

        for (int i = 0; i < lengthBear; i++) {
            HealthTableItem healthTableItem = new HealthTableItem();
            healthTableItem.setProjectId(arryaProjectIdBear[i]);
            healthTableItem.setProjectName(arryaProjectNameBear[i]);
            listBear.add(healthTableItem);
        }

        setAdapter(listBear, list4s);
    }


    /**
     * Requests the mileage options for the first cached car. The payload is the same as in
     * getNetProject except that it has no "km" field, and the same empty-cache behaviour applies.
     */
    private void getNetDistance() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {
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
                Map<String, String> params = new HashMap<>();
                JSONObject json = new JSONObject();
                try {
                    String myCarJosn = CacheTools.getMyCarInfo(mContext);
                    JSONArray carArray = new JSONArray(myCarJosn);
                    MyCarInfoBean car = mGson.fromJson(carArray.getJSONObject(0).toString(),MyCarInfoBean.class);
                    netHead(json,mContext);
                    json.put("shopId", "0");
                    json.put("brandId", car.getBrandId());
                    json.put("modelId", car.getModelId());
                    json.put("transmission", car.getTransmission());
                    params.put("m", "Maintain.getMaintainKmList");
                    params.put("p", new String(Base64.encode(DES3Utils.encryptMode(json.toString().getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        mQueue.add(request);
    }

    /**
     * On success with a non-empty kmList, it copies the entries into a string list and opens
     * HealthDistanceListActivity for a result under code 88. An empty list shows a notice dialog
     * instead. The failure branch matches LocationProjectJson.
     */
    private void LocationJson(String s) {
        Log.i("json", s);
        try {
            JSONObject object = new JSONObject(s);
            int resCode = object.getInt("resCode");
            if (resCode != 0) {
                JSONObject data = object.getJSONObject("data");
                JSONArray kmArray = data.getJSONArray("kmList");
                if (kmArray.length() != 0) {
                    int size = kmArray.length();
                    ArrayList<String> listDistance = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        // getString converts numeric entries to text, so 5000 becomes "5000".
                        listDistance.add(kmArray.getString(i));
                    }
                    mContext.startActivityForResult(new Intent(mContext, HealthDistanceListActivity.class).
                            putStringArrayListExtra("distance", listDistance), 88);


                } else {
                    new AlertDialog.Builder(mContext).setTitle("提示")
                            .setMessage("暂未收录").setPositiveButton("确定", null).show();
                }
            }else {
                JSONObject error = object.getJSONObject("error");
                String errorMsg = error.getString("errMsg");
                String errorCode = error.getString("errCode");
                failureLogin(mContext, errorCode, errorMsg);
                new AlertDialog.Builder(mContext).setTitle("错误")
                        .setMessage(errorMsg).setPositiveButton("确定", null).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the title view has not been set, so setmTvTitle must be called before
     * main().
     */
    private void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    public void setmBtnClose(Button mBtnClose) {
        this.mBtnClose = mBtnClose;
    }

    public void setmLayoutAddCar(LinearLayout mLayoutAddCar) {
        this.mLayoutAddCar = mLayoutAddCar;
    }

    public void setmLayoutShowCar(LinearLayout mLayoutShowCar) {
        this.mLayoutShowCar = mLayoutShowCar;
    }

    public void setmLayoutShowDistance(LinearLayout mLayoutShowDistance) {
        this.mLayoutShowDistance = mLayoutShowDistance;
    }

    public void setmCarIcon(CircleImageView mCarIcon) {
        this.mCarIcon = mCarIcon;
    }

    public void setmTvTitle(TextView mTvTitle) {
        this.mTvTitle = mTvTitle;
    }

    public void setmTvCarName(TextView mTvCarName) {
        this.mTvCarName = mTvCarName;
    }

    public void setmTvCarNum(TextView mTvCarNum) {
        this.mTvCarNum = mTvCarNum;
    }

    public void setmTvDistance(TextView mTvDistance) {
        this.mTvDistance = mTvDistance;
    }

    public void setmListView(ListView mListView) {
        this.mListView = mListView;
    }

    public void setmLayoutDistanceClick(LinearLayout mLayoutDistanceClick) {
        this.mLayoutDistanceClick = mLayoutDistanceClick;
    }

    public void setmLayoutItem(LinearLayout mLayoutItem) {
        this.mLayoutItem = mLayoutItem;
    }

    public void setmTvOther(TextView mTvOther) {
        this.mTvOther = mTvOther;
    }

    public LinearLayout getmLayoutHeard() {
        return mLayoutHeard;
    }

    public void setmLayoutHeard(LinearLayout mLayoutHeard) {
        this.mLayoutHeard = mLayoutHeard;
    }
}
