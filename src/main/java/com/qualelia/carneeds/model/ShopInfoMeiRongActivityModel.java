/*
 * Loads one shop's service list and lets the user pick a service and go on to a reservation.
 * main() reads shopId from the launching intent, posts an encrypted request, and attaches click
 * listeners to whichever views were injected through the setters. The JSON reply is parsed with
 * Gson into a list, bound to a ShopCleanListAdapter, and the ListView is stretched to the full
 * height of its rows. The first row is then preselected, which fills the price and savings labels
 * and sets mServiceId and mServiceName, the shared state that the reserve button later sends to
 * ReserveActivity.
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

/**
 * Inherits netHead and failureLogin from BaseModel, used here to fill the request JSON and to
 * handle an error reply.
 */
public class ShopInfoMeiRongActivityModel extends BaseModel{

    private Activity mContext;
    private LinearLayout mLayoutDown;
    private ListView mListview;
    private Button mBtnClose;
    private Button mBtnReserve;
    private TextView mTvPrice;
    private TextView mTvSheng;
    private ObservableScrollView mScrollView;
    private RequestQueue mQueue;
    private Gson mGson;
    private ShopCleanListAdapter adapter;
    private ActivityLoadingModel mWaitAnimation;
    /**
     * Index of the row currently marked checked; it starts at 0 to match the default selection
     * made by listDefaultSelect.
     */
    private int positionCheck = 0;
    private String mPhoneNum;
    private String mLongitude;
    private String mLatitude;
    private String mShopId;
    /**
     * Set from the selected row's CheckBox tag; the reserve button refuses to proceed while this
     * or mShopId is empty.
     */
    private String mServiceId;
    private String mServiceName;
    /**
     * Not reassigned in this class, so this fixed title is what reaches ReserveActivity as
     * shopName.
     */
    private String mShopName = "美容预约";

    public ShopInfoMeiRongActivityModel(Activity context) {
        this.mContext = context;
    }

    /**
     * The setters must be called before this, because each listener is attached only if its view
     * is non-null at this moment.
     */
    public void main() {
        init();
    }

    private void init() {
        mWaitAnimation = new ActivityLoadingModel(this.mContext);
        mWaitAnimation.init();
        mQueue = MVolley.getRequestQueue();
        mGson = new Gson();
        mShopId = mContext.getIntent().getStringExtra("shopId");
        // The request runs asynchronously and Volley delivers its callbacks on the main thread, so
        // setListener below finishes before any response is handled.
        netGetShop(mShopId);
        setListener();
    }

    private void setListener(){
        setListViewListener();
        onClickActionBarClose();
        onClickReserve();
    }

    //点击预约
    private void onClickReserve(){
        if (mBtnReserve != null){
            mBtnReserve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-out users are sent to LoginActivity instead, and nothing about the
                    // chosen service is passed on.
                    if (CacheTools.getLoginState(mContext)){
                        if(!TextUtils.isEmpty(mShopId)&&!TextUtils.isEmpty(mServiceId)) {
                            Intent i = new Intent(mContext, ReserveActivity.class);
                            i.putExtra("shopId", mShopId);
                            i.putExtra("serviceId", mServiceId);
                            i.putExtra("serviceName",mServiceName);
                            i.putExtra("shopName",mShopName);
                            // Reads the price shown on screen, which setDownMessage wrote from the
                            // selected row.
                            i.putExtra("price", mTvPrice.getText().toString().trim());
                            // "4" is the same service type sent in the list request.
                            i.putExtra("type", "4");
                            i.putExtra("goodsId", "0");
                            i.putExtra("goodsName", "0");
                            mContext.startActivity(i);
                        }else {
                            new AlertDialog.Builder(mContext).setTitle("提示").setMessage("请选择服务项").setPositiveButton("确定", null).show();
                        }
                    }else {
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }

                }
            });
        }
    }

    //点击关闭
    private void onClickActionBarClose(){
        if (mBtnClose != null) {
            mBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.finish();
                }
            });
        }
    }

    //listview各项条目的监听
    private void setListViewListener(){
        if (mListview != null){
            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //选中效果
                    if (positionCheck != position) {
                        if (adapter == null) {
                            return;
                        }
                        // Unchecks the previously selected row before checking the new one, so at
                        // most one row is checked after each click.
                        adapter.getmList().get(positionCheck).setIsCheck(false);
                        adapter.getmList().get(position).setIsCheck(true);
                        adapter.notifyDataSetChanged();
                        positionCheck = position;
                    } else {
                        adapter.getmList().get(position).setIsCheck(true);
                        adapter.notifyDataSetChanged();
                    }
                    //购买金额结算
                    TextView newPrice = (TextView)view.findViewById(R.id.tv_cleancar_shop_item_newprice);
                    TextView oldPrice = (TextView)view.findViewById(R.id.tv_cleancar_shop_item_oldprice);
                    TextView name = (TextView) view.findViewById(R.id.tv_cleancar_shop_item_name);
                    CheckBox checkBox = (CheckBox)view.findViewById(R.id.cb_cleancar_shop_item);
                    // Values come from the clicked row's own views, so the labels and the
                    // selection always match what was tapped.
                    setDownMessage(newPrice.getText().toString().trim(), oldPrice.getText().toString().trim());
                    // The CheckBox tag carries the service id as a String; the adapter is expected
                    // to have set it.
                    mServiceId = (String) checkBox.getTag();
                    mServiceName = name.getText().toString().trim();
                }
            });
        }
    }

    //listview第一个item默认选中
    private void listDefaultSelect(){
        if(adapter!=null&&adapter.getCount()>0){
            adapter.getmList().get(0).setIsCheck(true);
            adapter.notifyDataSetChanged();
            // Passing a null convertView makes the adapter build a fresh row for item 0, read only
            // for its values and not the row on screen.
            View view = adapter.getView(0, null, mListview);
            TextView newPrice = (TextView)view.findViewById(R.id.tv_cleancar_shop_item_newprice);
            TextView oldPrice = (TextView)view.findViewById(R.id.tv_cleancar_shop_item_oldprice);
            TextView name = (TextView) view.findViewById(R.id.tv_cleancar_shop_item_name);
            CheckBox checkBox = (CheckBox)view.findViewById(R.id.cb_cleancar_shop_item);
            setDownMessage(newPrice.getText().toString().trim(), oldPrice.getText().toString().trim());
            mServiceId = (String) checkBox.getTag();
            mServiceName = name.getText().toString().trim();
        }
    }

    //网络请求
    private void netGetShop(final String id){
        mWaitAnimation.startAnimation();
        // Success is handed to LocationJson only for a non-empty body; LocationJson stops the
        // loading animation.
        StringRequest request = new StringRequest(Request.Method.POST,"http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("json",s);
                if(!TextUtils.isEmpty(s)){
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
        }){
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when building the POST body, sending form fields m, the method
                // name, and p, the payload.
                Map<String, String> map = new HashMap<>();
                JSONObject object = new JSONObject();
                try {
                    // netHead adds its fields to the same JSON object before shopId and type are
                    // put in.
                    netHead(object,mContext);
                    object.put("shopId", id);
                    object.put("type","4");
                    map.put("m", "Shop.getShopServiceList");
                    // The JSON text is 3DES-encrypted by DES3Utils and then Base64-encoded so it
                    // can travel as a form field.
                    map.put("p",new String(Base64.encode(DES3Utils.encryptMode(object.toString().getBytes()))));
                } catch (JSONException e) {
                    // If the JSON building fails, the map is returned with whatever entries were
                    // put before the failure.
                    e.printStackTrace();
                }
                return map;
            }
        };
        mQueue.add(request);
    }

    private void LocationJson(String s){
        Log.i("json", s);
        try {

            JSONObject object = new JSONObject(s);
            int resCode = object.getInt("resCode");
            // A non-zero resCode takes the success path and reads "data"; zero means the reply
            // carries an "error" object instead.
            if(resCode!=0) {
                JSONObject data = object.getJSONObject("data");
                mWaitAnimation.stopAnimation();
                // Gson maps the data object onto ShopServiceListData, whose serviceList becomes
                // the rows.
                ShopServiceListData serviceListData = mGson.fromJson(data.toString(), ShopServiceListData.class);
                ArrayList<ShopserviceList> list = serviceListData.getServiceList();
                setListViewAdapter(list);
            }else{
                JSONObject errerJson = object.getJSONObject("error");
                String errMsg = errerJson.getString("errMsg");
                String errCode = errerJson.getString("errCode");
                // The server's errCode and errMsg are passed to the inherited failureLogin.
                failureLogin(mContext, errCode, errMsg);
                mWaitAnimation.stopAnimation();
            }
        } catch (JSONException e) {
            // A malformed reply only logs and stops the animation, leaving the list empty.
            e.printStackTrace();
            mWaitAnimation.stopAnimation();
        }
    }

    private void setListViewAdapter(ArrayList<ShopserviceList> list){
        if (mListview != null){
            // A new adapter is created for each response, replacing any earlier list.
            adapter = new ShopCleanListAdapter(mContext,list);
            mListview.setAdapter(adapter);
            // Height is fixed here because the list sits inside a scroll view, and this also
            // triggers the default selection.
            setLvHeight();
        }
    }

    //设置listview的高度
    private void setLvHeight() {
        ListAdapter listAdapter = mListview.getAdapter();
        if (null == listAdapter) {
            return;
        }
        int totalHeight = 0;
        // Each row is built fresh and measured with unspecified size, so its natural height is
        // summed.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, mListview);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = mListview.getLayoutParams();
        // Example: 3 rows of 60 px with a 2 px divider give 180 + 2 × 2 = 184 px.
        params.height = totalHeight+ mListview.getDividerHeight() * (listAdapter.getCount() - 1);
        mListview.setLayoutParams(params);
        // Runs after the adapter is attached, so row 0 exists to be selected.
        listDefaultSelect();
    }

    private void setDownMessage(String price,String oldPrice){
        if (mTvPrice != null && mTvSheng != null){
            // Both prices must be plain integer text, or Integer.parseInt throws
            // NumberFormatException.
            int neePrice = Integer.parseInt(price);
            int needOldPrice = Integer.parseInt(oldPrice);
            mTvPrice.setText(neePrice + "");
            // The savings label is old minus new price; for example "100" and "80" show 80 as
            // price and "20元" saved.
            mTvSheng.setText((needOldPrice - neePrice) + "元");
        }
    }

    /**
     * The setters only store the view; the caller must invoke them before main() for the listeners
     * to attach.
     */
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

    public void setmScrollView(ObservableScrollView mScrollView) {
        this.mScrollView = mScrollView;
    }
}
