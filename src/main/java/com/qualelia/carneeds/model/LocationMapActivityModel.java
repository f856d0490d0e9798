/*
 * Drives a shop map on an AMap. It reads "type" and "km" from the launching intent, requests shops
 * near a given point, and adds a marker for each shop that has coordinates. There are two parallel
 * paths. updateMap1 leads through netGetMessage1 and jsonLocal1 to setMarkerDefault, which uses a
 * resource pin with a title and price snippet. updateMap2 leads through netGetMessage2 and
 * jsonLocal2 to setMarkerOptions, which renders a custom view icon and tags the marker with the
 * shop id. Both paths share mapList, which grows across replies, and mSize, the count already
 * drawn, so each reply adds markers only for new entries. Clicks on markers or info windows open a
 * shop detail activity chosen by type.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.ShopCleanActivity;
import com.qualelia.carneeds.activity.ShopHealthActivity;
import com.qualelia.carneeds.activity.ShopMeiRongActivity;
import com.qualelia.carneeds.model.javabean.CleanCarListBean;
import com.qualelia.carneeds.model.javabean.MyCarInfoBean;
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
 * 导航地图
 */
public class LocationMapActivityModel extends BaseModel implements AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener {

    private Activity mContext;
    private TextView mTvTitle;
    //关闭
    private Button mBtnClose;

    /**
     * Obtained in the constructor from the activity; only setMarkerOptions uses it, to inflate
     * marker views.
     */
    private final LayoutInflater mInflater;
    private AMap mAmap;
    private boolean mIsFristMap = true;
    /**
     * mType selects the request method and the detail screen: "2" adds car data and km to the
     * request, and "1", "2" and "4" each open a different activity. mKm comes from the intent and
     * is forwarded both in the request and to ShopHealthActivity.
     */
    private String mType, mKm;
    /**
     * Accumulates shops from every reply. The contains() check uses CleanCarListBean.equals, so a
     * duplicate is dropped only as far as that equals recognises it.
     */
    private ArrayList<CleanCarListBean> mapList = new ArrayList<>();
    private RequestQueue mQueue;
    /**
     * The latest request, kept so that updateMap1 and updateMap2 can cancel it before sending the
     * next one. Both netGetMessage methods overwrite it.
     */
    private StringRequest mRequest;
    private Gson mGson;

    /**
     * amap must be non-null: init registers this object on it as the marker and info-window
     * listener.
     */
    public LocationMapActivityModel(Activity context, AMap amap){
        this.mContext = context;
        this.mAmap = amap;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void main(){
        init();
    }

    private void init() {
        mQueue = MVolley.getRequestQueue();
        mGson = new Gson();
        // Until main() runs, marker and info-window clicks do not reach this class.
        mAmap.setOnMarkerClickListener(this);
        mAmap.setOnInfoWindowClickListener(this);
        mType = mContext.getIntent().getStringExtra("type");
        mKm = mContext.getIntent().getStringExtra("km");
        setTitle("商家地图");
        setListener();
    }

    private void setListener() {
        onClickActionBarClose();
    }

    //网络请求
    public void netGetMessage1(final double la, final double lo, final boolean visible){
        // The caller gives the point to search around, and visible is passed through to the
        // markers added from the reply.
        mRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(!TextUtils.isEmpty(response)){
                    jsonLocal1(response, visible);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                JSONObject json = new JSONObject();
                // For type "2", the cached car info is parsed as a JSON array and its first
                // element supplies brandId, modelId and transmission. If that cache is not a JSON
                // array or is empty, the JSONException is caught before "m" and "p" are put, so
                // the request goes out with no parameters.
                try {
                    netHead(json, mContext);
                    if("2".equals(mType)){
                        String myCar= CacheTools.getMyCarInfo(mContext);
                        JSONArray array = new JSONArray(myCar);
                        MyCarInfoBean carInfo = mGson.fromJson(array.getJSONObject(0).toString(), MyCarInfoBean.class);

                        json.put("type", mType);
                        json.put("city", CacheTools.getCityLocation(mContext));
                        // Coordinates are sent as strings by concatenation; for example, lo 121.5
                        // becomes "121.5".
                        json.put("longitude", "" + lo);
                        json.put("latitude", "" + la);
                        json.put("brandId", carInfo.getBrandId());
                        json.put("modelId", carInfo.getModelId());
                        json.put("transmission", carInfo.getTransmission());
                        json.put("km", mKm);
                        params.put("m", "Maintain.getMaintainShopMapList");
                    }else{
                        json.put("type", mType);
                        json.put("city", CacheTools.getCityLocation(mContext));
                        json.put("longitude", "" + lo);
                        json.put("latitude", "" + la);
                        params.put("m", "Shop.getShopMapList");
                    }
                    // Same encoding chain as the other requests: JSON text, then bytes, then DES3,
                    // then Base64, then a String.
                    params.put("p", new String(Base64.encode(DES3Utils.encryptMode(json.toString().getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        mQueue.add(mRequest);
    }

    //解析json
    private void jsonLocal1(String response, boolean visible) {
        try {
            JSONObject json = new JSONObject(response);
            int resCode = json.getInt("resCode");
            // A non-zero resCode is treated as the success reply; each shop object is mapped by
            // Gson onto CleanCarListBean.
            if (resCode != 0){
                JSONObject data = json.getJSONObject("data");
                JSONArray jsonArray = data.getJSONArray("shopList");
                int size = jsonArray.length();
                for (int i = 0; i < size; i++){
                    JSONObject obj = jsonArray.getJSONObject(i);
                    CleanCarListBean bean = mGson.fromJson(obj.toString(), CleanCarListBean.class);
                    // Shops already in mapList from an earlier reply are skipped, so they get no
                    // second marker.
                    if(!mapList.contains(bean)){
                        mapList.add(bean);
                    }
                }
                // Draws only the entries from index mSize onward, which are the ones this reply
                // added.
                setMarkerDefault(visible);
            }else{
                JSONObject error = json.getJSONObject("error");
                String errMsg = error.getString("errMsg");
                String errCode = error.getString("errCode");
                failureLogin(mContext, errCode, errMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same parameters as netGetMessage1; the only difference is that the reply goes to
     * jsonLocal2 and so to setMarkerOptions.
     */
    public void netGetMessage2(final double la, final double lo, final boolean visible){
        mRequest = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(!TextUtils.isEmpty(response)){
                    jsonLocal2(response, visible);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                JSONObject json = new JSONObject();
                try {
                    netHead(json, mContext);
                    if("2".equals(mType)){
                        String myCar= CacheTools.getMyCarInfo(mContext);
                        JSONArray array = new JSONArray(myCar);
                        MyCarInfoBean carInfo = mGson.fromJson(array.getJSONObject(0).toString(), MyCarInfoBean.class);

                        json.put("type", mType);
                        json.put("city", CacheTools.getCityLocation(mContext));
                        json.put("longitude", "" + lo);
                        json.put("latitude", "" + la);
                        json.put("brandId", carInfo.getBrandId());
                        json.put("modelId", carInfo.getModelId());
                        json.put("transmission", carInfo.getTransmission());
                        json.put("km", mKm);
                        params.put("m", "Maintain.getMaintainShopMapList");
                    }else{
                        json.put("type", mType);
                        json.put("city", CacheTools.getCityLocation(mContext));
                        json.put("longitude", "" + lo);
                        json.put("latitude", "" + la);
                        params.put("m", "Shop.getShopMapList");
                    }
                    params.put("p", new String(Base64.encode(DES3Utils.encryptMode(json.toString().getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        mQueue.add(mRequest);
    }

    //解析json
    private void jsonLocal2(String response, boolean visible) {
        try {
            JSONObject json = new JSONObject(response);
            int resCode = json.getInt("resCode");
            if (resCode != 0){
                JSONObject data = json.getJSONObject("data");
                JSONArray jsonArray = data.getJSONArray("shopList");
                int size = jsonArray.length();
                for (int i = 0; i < size; i++){
                    JSONObject obj = jsonArray.getJSONObject(i);
                    CleanCarListBean bean = mGson.fromJson(obj.toString(), CleanCarListBean.class);
                    if(!mapList.contains(bean)){
                        mapList.add(bean);
                    }
                }
                // Adds view-based markers tagged with shop ids for the entries that are new since
                // mSize.
                setMarkerOptions(visible);
            }else{
                JSONObject error = json.getJSONObject("error");
                String errMsg = error.getString("errMsg");
                String errCode = error.getString("errCode");
                failureLogin(mContext, errCode, errMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 标记用户当前位置
    public void setMyMark() {
        MarkerOptions option = new MarkerOptions();
        // The cached location is read as "lat,lng"; for example, "31.2,121.5" splits into two
        // parts and places the pin there. Any other number of parts leaves the position unset, but
        // the marker is still added.
        String loction = CacheTools.getLoaction(mContext);
        String[] cache = loction.split(",");
        if(cache.length==2){
            option.position(new LatLng(Double.parseDouble(cache[0]), Double.parseDouble(cache[1])));
        }
        // The user's pin uses the library default marker with a fixed hue, which sets it apart
        // from the icon-based shop markers.
        option.icon(BitmapDescriptorFactory.defaultMarker(180));
        option.visible(true);
        mAmap.addMarker(option);
    }

    // 标记默认商家位置
    public int mSize = 0;
    public void setMarkerDefault(boolean visible) {
        MarkerOptions option;
        // mSize jumps to the full list size after each marker is added, while the loop still runs
        // to the end. Example: mSize 3, list now 5: i=3 draws and sets mSize to 5, then i=4 also
        // draws. If entries 3 and 4 both lack coordinates, mSize stays 3 and they are checked
        // again on the next call.
        for (int i = mSize; i < mapList.size(); i++) {
            if (!TextUtils.isEmpty(mapList.get(i).getLatitude().trim())
                    &&!TextUtils.isEmpty(mapList.get(i).getLongitude().trim()))
            {
                option = new MarkerOptions();
                option.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_appointment_place));
                //add position
                option.position(new LatLng(Double.parseDouble(mapList.get(i).getLatitude().trim()),
                        Double.parseDouble(mapList.get(i).getLongitude().trim())));
                option.visible(visible);
                // Title is the shop name and the snippet is the price with a currency suffix;
                // onInfoWindowClick finds the shop by comparing this title.
                option.title(mapList.get(i).getName());
                option.snippet(mapList.get(i).getPrice() + "元");
                mAmap.addMarker(option);
                mSize = mapList.size();
            }
        }
    }

    // 标记商家位置
    public void setMarkerOptions(boolean visible) {
        MarkerOptions option;
        for (int i = mSize; i < mapList.size(); i++) {
            if (!TextUtils.isEmpty(mapList.get(i).getLatitude().trim())
                    &&!TextUtils.isEmpty(mapList.get(i).getLongitude().trim()))
            {
                option = new MarkerOptions();
                // A fresh view is inflated for each marker and filled with name and price;
                // BitmapDescriptorFactory.fromView turns it into the icon.
                View view = mInflater.inflate(R.layout.layout_cleancar_map_item, null);
                TextView tvName = (TextView) view.findViewById(R.id.tv_cleancar_map_item_name);
                TextView tvPrice = (TextView) view.findViewById(R.id.tv_cleancar_map_item_price);
                tvName.setText(mapList.get(i).getName());
                tvPrice.setText(mapList.get(i).getPrice()+"元");
                option.icon(BitmapDescriptorFactory.fromView(view));
                //add position
                option.position(new LatLng(Double.parseDouble(mapList.get(i).getLatitude().trim()),
                        Double.parseDouble(mapList.get(i).getLongitude().trim())));
                option.visible(visible);
                // The shop id stored on the marker is what onMarkerClick matches against mapList.
                mAmap.addMarker(option).setObject(mapList.get(i).getShopId());
                mSize = mapList.size();
            }
        }
    }

    //更新地图
    public void updateMap1(LatLng p, boolean visible){
        // Cancelling stops Volley from delivering the old reply, so a slow response for an earlier
        // position does not add markers after a newer request.
        if(mRequest!=null){
            mRequest.cancel();
        }
        Log.i("json", ""+mapList.size());
        netGetMessage1(p.latitude, p.longitude, visible);
    }

    public void updateMap2(LatLng p, boolean visible){
        if(mRequest!=null){
            mRequest.cancel();
        }
        Log.i("json", ""+mapList.size());
        netGetMessage2(p.latitude, p.longitude, visible);
    }

    /**
     * 设置标题
     */
    private void setTitle(String title) {
        if(mTvTitle != null){
            mTvTitle.setText(title);
        }
    }

    /**
     * 左关闭
     */
    private void onClickActionBarClose() {
        if(mBtnClose != null){
            mBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.finish();
                }
            });
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only markers that carry an object, the ones from setMarkerOptions, open a detail screen.
        // The first shop whose id equals that object decides which screen: type "1" opens
        // ShopCleanActivity, "2" opens ShopHealthActivity with km, and "4" opens
        // ShopMeiRongActivity. Any other type starts nothing.
        if(marker.getObject() != null && !mapList.isEmpty()){
            for (CleanCarListBean c : mapList){
                if (c.getShopId().equals(marker.getObject())){
                    if("1".equals(mType)){
                        Intent intent = new Intent(mContext, ShopCleanActivity.class);
                        intent.putExtra("shopId", c.getShopId());
                        mContext.startActivity(intent);
                    }else if("2".equals(mType)){
                        Intent intent = new Intent(mContext, ShopHealthActivity.class);
                        intent.putExtra("shopId", c.getShopId());
                        intent.putExtra("km", mKm);
                        mContext.startActivity(intent);
                    }else if("4".equals(mType)){
                        Intent intent = new Intent(mContext, ShopMeiRongActivity.class);
                        intent.putExtra("shopId", c.getShopId());
                        mContext.startActivity(intent);
                    }
                    break;
                }
            }
        }
        // Whether or not a screen was opened, the camera moves to the marker and its info window
        // is shown. Returning true tells AMap that this listener handled the click.
        mAmap.animateCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
        if(!marker.isInfoWindowShown()){
            marker.showInfoWindow();
        }
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Matches on shop name against the marker title, so when names repeat, the first match in
        // mapList wins.
        if(!mapList.isEmpty()){
            for (CleanCarListBean c : mapList){
                if (c.getName().equals(marker.getTitle())){
                    if("1".equals(mType)){
                        Intent intent = new Intent(mContext, ShopCleanActivity.class);
                        intent.putExtra("shopId", c.getShopId());
                        mContext.startActivity(intent);
                    }else if("2".equals(mType)){
                        Intent intent = new Intent(mContext, ShopHealthActivity.class);
                        intent.putExtra("shopId", c.getShopId());
                        intent.putExtra("km", mKm);
                        mContext.startActivity(intent);
                    }else if("4".equals(mType)){
                        Intent intent = new Intent(mContext, ShopMeiRongActivity.class);
                        intent.putExtra("shopId", c.getShopId());
                        mContext.startActivity(intent);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Must be called before main(), because setTitle only writes to a view that is already set.
     */
    public void setmTvTitle(TextView mTitle) {
        this.mTvTitle = mTitle;
    }

    /**
     * Must be called before main(), because onClickActionBarClose binds only when the button is
     * already set.
     */
    public void setmBtnClose(Button mBtnClose) {
        this.mBtnClose = mBtnClose;
    }
}
