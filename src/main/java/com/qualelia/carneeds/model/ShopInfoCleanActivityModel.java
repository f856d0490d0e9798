/*
 * Shows a shop's service list, requested with type "1", and lets the user pick one item and
 * reserve it. The activity passes its views through the setters and then calls main(), which reads
 * the shopId extra, queues an encrypted request and attaches the click handlers. The response is
 * mapped to ShopserviceList items and shown in a list view stretched to full height. After that,
 * the first row is checked, and its prices, service id and name are copied into the price fields.
 * Tapping a row moves the check mark and updates the same values, and the reserve button forwards
 * them to ReserveActivity.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.LoginActivity;
import com.qualelia.carneeds.activity.ReserveActivity;
import com.qualelia.carneeds.adapter.ShopCleanListAdapter;
import com.qualelia.carneeds.model.javabean.ShopServiceListData;
import com.qualelia.carneeds.model.javabean.ShopserviceList;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;
import com.qualelia.carneeds.widget.ObservableScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfoCleanActivityModel extends BaseModel{
    private Activity mContext;
    private Button mBtnClose;
    private LinearLayout mLayoutDown;
    private ListView mListview;
    private Button mBtnReserve;
    private TextView mTvPrice;
    private TextView mTvSheng;
    private LinearLayout mNaviMap;
    private NetworkImageView mShopPic;
    private Button mBtnPhone;
    private TextView mTvShopAddress;
    private TextView mTvShopName;
    private CheckBox mCbCollect;

    private String mPhoneNum;
    /**
     * Index of the checked row. It starts at 0 to match listDefaultSelect, which checks row 0
     * after each load.
     */
    private int positionCheck = 0;
    private String mShopId;
    /**
     * Null until the default selection or a row tap sets it; while it is empty, the reserve button
     * shows a dialog instead of opening the reservation screen.
     */
    private String mServiceId;
    private String mServiceName;
    /**
     * Sent as the shopName extra to the reservation screen; nothing in this class reassigns it.
     */
    private String mShopName = "洗车预约";
    private RequestQueue mQueue;
    private Gson mGson;
    private ImageLoader mImageLoader;
    private ShopCleanListAdapter adapter;
    private ObservableScrollView mScrollView;
    private ActivityLoadingModel mWaitAnimation;
    private String mLatitude;
    private String mLongitude;

    public ShopInfoCleanActivityModel(Activity context) {
        this.mContext = context;
    }

    public void main(){
        init();
    }

    private void init() {
        mWaitAnimation = new ActivityLoadingModel(mContext);
        mWaitAnimation.init();
        mQueue = MVolley.getRequestQueue();
        mGson = new Gson();
        mImageLoader = MVolley.getImageLoader();
        mShopId = mContext.getIntent().getStringExtra("shopId");
        // The request is queued before the listeners are attached; the response arrives later on
        // the main thread, so the handlers are in place by the time the list is filled.
        netGetShop(mShopId);
        setListener();
    }

    private void setListener() {
        setListViewListener();
        onClickActionBarClose();
        onClickReserve();


    }


    private void onClickReserve() {
        if (mBtnReserve != null){
            mBtnReserve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checks are ordered: login comes first, and only a logged-in user gets
                    // the service check or the reservation.
                    if (CacheTools.getLoginState(mContext)){
                        if (!TextUtils.isEmpty(mShopId) && !TextUtils.isEmpty(mServiceId)){
                            Intent intent = new Intent(mContext,ReserveActivity.class);
                            intent.putExtra("shopId", mShopId);
                            intent.putExtra("serviceId", mServiceId);
                            intent.putExtra("serviceName",mServiceName);
                            intent.putExtra("shopName",mShopName);
                            // The price comes from the displayed text, which setDownMessage set to
                            // the selected row's new price.
                            intent.putExtra("price",mTvPrice.getText().toString().trim());
                            intent.putExtra("type","1");
                            intent.putExtra("goodsId","0");
                            intent.putExtra("goodsName","0");
                            mContext.startActivity(intent);
                        }else{
                            new AlertDialog.Builder(mContext)
                                    .setTitle("提示")
                                    .setMessage("请选择服务项")
                                    .setPositiveButton("确定", null)
                                    .show();
                        }
                    }else{
                        mContext.startActivity(new Intent(mContext,LoginActivity.class));
                    }
                }
            });
        }
    }

    private void onClickActionBarClose() {
        if (mBtnClose != null){
            mBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContext.finish();
                }
            });
        }
    }


    private void setListViewListener() {
        if (mListview != null){
            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // On a new row, the old row is unchecked and the new one is checked and
                    // remembered. Tapping the already checked row only re-asserts its check.
                    if (positionCheck != i){
                        if (adapter == null){
                            return;
                        }
                        adapter.getmList().get(positionCheck).setIsCheck(false);
                        adapter.getmList().get(i).setIsCheck(true);
                        adapter.notifyDataSetChanged();
                        positionCheck = i;
                    }else{
                        adapter.getmList().get(i).setIsCheck(true);
                        adapter.notifyDataSetChanged();

                    }
                    // Values are read from the tapped row's views, not from the adapter's data.
                    // The service id is the row checkbox's tag cast to String, which throws
                    // ClassCastException if the tag is not a String.
                    TextView oldprice = (TextView) view.findViewById(R.id.tv_cleancar_shop_item_oldprice);
                    TextView newPrice = (TextView) view.findViewById(R.id.tv_cleancar_shop_item_newprice);
                    TextView name = (TextView) view.findViewById(R.id.tv_cleancar_shop_item_name);
                    CheckBox check = (CheckBox) view.findViewById(R.id.cb_cleancar_shop_item);
                    setDownMessage(newPrice.getText().toString().trim(), oldprice.getText().toString().trim());
                    mServiceId = (String) check.getTag();
                    mServiceName = name.getText().toString().trim();
                }


            });
        }
    }

    /**
     * Selects row 0 once the list is filled, so that a reservation can go ahead without a tap.
     */
    private void listDefaultSelect() {
        if (adapter != null){
            if (adapter.getCount() > 0){
                adapter.getmList().get(0).setIsCheck(true);
                adapter.notifyDataSetChanged();


                // A fresh view for row 0 is built through the adapter, instead of reading a
                // visible child, which may not be laid out yet.
                View view = adapter.getView(0,null,mListview);
                TextView oldprice = (TextView) view.findViewById(R.id.tv_cleancar_shop_item_oldprice);
                TextView newPrice = (TextView) view.findViewById(R.id.tv_cleancar_shop_item_newprice);
                TextView name = (TextView) view.findViewById(R.id.tv_cleancar_shop_item_name);
                CheckBox check = (CheckBox) view.findViewById(R.id.cb_cleancar_shop_item);

                setDownMessage(newPrice.getText().toString().trim(), oldprice.getText().toString().trim());
                mServiceId = (String) check.getTag();
                mServiceName = name.getText().toString().trim();
            }
        }
    }

    private void netGetShop(final String id) {
        mWaitAnimation.startAnimation();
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
                mWaitAnimation.stopAnimation();
                Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                JSONObject object = new JSONObject();
                try {
                    netHead(object, mContext);
                    object.put("shopId",id);
                    // Sent as the string "1" next to shopId in the encrypted payload.
                    object.put("type","1");
                    //参数部分
                    params.put("m", "Shop.getShopServiceList");
                    params.put("p", new String(Base64.encode(DES3Utils.encryptMode(object.toString().getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        mQueue.add(request);
    }

    private void LocationJson(String s) {
        Log.i("json",s);
        try {
            JSONObject object = new JSONObject(s);
            int code = object.getInt("resCode");
            // A nonzero resCode is the success path; zero means an error object, whose errCode and
            // errMsg go to failureLogin.
            if(code != 0){
                JSONObject json = object.getJSONObject("data");
                mWaitAnimation.stopAnimation();
                // The whole data object is mapped here, unlike the shop details request, which
                // maps only a nested key.
                ShopServiceListData data = mGson.fromJson(json.toString(),ShopServiceListData.class);
                ArrayList<ShopserviceList> list = data.getServiceList();
                setListViewAdapter(list);

            }else{
                JSONObject error = object.getJSONObject("error");
                String message = error.getString("errMsg");
                String errcode = error.getString("errCode");
                failureLogin(mContext, errcode, message);
                mWaitAnimation.stopAnimation();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mWaitAnimation.stopAnimation();
        }
    }

    private void setListViewAdapter(ArrayList<ShopserviceList> list) {
        if (mListview != null){
            adapter = new ShopCleanListAdapter(mContext,list);
            mListview.setAdapter(adapter);
            // setLvHeight also triggers the default selection, so every new adapter starts with
            // row 0 selected.
            setLvHeight();
        }
    }

    //重新计算listview的高度,使其不能滑动
    private void setLvHeight() {
        // Rows are measured unconstrained and their heights summed, plus dividers between them.
        // For example, four rows of 100 px with a 1 px divider give 400 + 1 × 3 = 403 px.
        ListAdapter adapter = mListview.getAdapter();
        if (adapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, mListview);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = mListview.getLayoutParams();
            //为listview配置布局参数，这里特别注意给listview写高度时，要把它的每条目间隔所占的高度加上
            params.height = totalHeight + (mListview.getDividerHeight() * (adapter.getCount() - 1));
            mListview.setLayoutParams(params);

            // The default selection runs only after the adapter is in place and the height is
            // fixed.
            listDefaultSelect();
        }
    }



    private void setDownMessage(String newPrice, String oldPrice) {
        if (mTvPrice!=null && mTvSheng!=null){
            // Both texts must be whole numbers. For example, "30" and "45" give a price of 30 and
            // a saving of "15元". Text such as "29.5" makes Integer.parseInt throw
            // NumberFormatException, which is not caught here.
            int newP = Integer.parseInt(newPrice);
            int oldP = Integer.parseInt(oldPrice);
            // Writing the parsed value back normalises the text, so "030" is shown as "30".
            mTvPrice.setText(newP+"");
            mTvSheng.setText((oldP - newP) + "元");
        }
    }


    public void setmLayoutDown(LinearLayout mLayoutDown) {
        this.mLayoutDown = mLayoutDown;
    }

    public void setmListview(ListView mListview) {
        this.mListview = mListview;
    }

    public void setmBtnClose(Button mBtnClose) {
        this.mBtnClose = mBtnClose;
    }

    public void setmBtnReserve(Button mBtnReserve) {
        this.mBtnReserve = mBtnReserve;
    }

    public void setmTvPrice(TextView mTvPrice) {
        this.mTvPrice = mTvPrice;
    }

    public void setmTvSheng(TextView mTvSheng) {
        this.mTvSheng = mTvSheng;
    }

    public void setmNaviMap(LinearLayout mNaviMap) {
        this.mNaviMap = mNaviMap;
    }

    public void setmShopPic(NetworkImageView mShopPic) {
        this.mShopPic = mShopPic;
    }

    public void setmBtnPhone(Button mBtnPhone) {
        this.mBtnPhone = mBtnPhone;
    }

    public void setmTvShopAddress(TextView mTvShopAddress) {
        this.mTvShopAddress = mTvShopAddress;
    }

    public void setmTvShopName(TextView mTvShopName) {
        this.mTvShopName = mTvShopName;
    }

    public void setmCbCollect(CheckBox mCbCollect) {
        this.mCbCollect = mCbCollect;
    }

    public void setmScrollView(ObservableScrollView mScrollView) {
        this.mScrollView = mScrollView;
    }
}
