/*
 * Shows a province and city picker whose views are handed to CityListActivityModel, then asks for
 * a network location and writes the located city into the first row of the province list. onCreate
 * wires the views and runs model.main() before location starts, so the model's province list can
 * exist by the time a fix arrives. onLocationChanged looks up the city's province in the bundled
 * jcity asset and passes both to the model. The location proxy is released after the first usable
 * fix and again in onDestroy; deactivate nulls the field, so the second call does nothing.
 */
package com.qualelia.carneeds.activity;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.CityListActivityModel;
import com.qualelia.carneeds.model.javabean.CityListBean;
import com.qualelia.carneeds.util.AppTools;
import com.qualelia.carneeds.widget.draglayout.SideLetterBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 选择城市 (结果119, "cityName" = "省,市")
 */
public class CityListActivity extends AppCompatActivity implements AMapLocationListener {

    /**
     * Created in init and read by the location callback, which edits the model's province list and
     * location fields.
     */
    private CityListActivityModel model;
    /**
     * Non-null only while a location request is live; deactivate sets it to null so a later
     * release is skipped.
     */
    private LocationManagerProxy mAMapLocationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        // init must come first: model.main() builds the province list that onLocationChanged later
        // edits.
        init();
        // 定位, 结果填入第一行
        mAMapLocationManager = LocationManagerProxy.getInstance(this);
        // The two numbers go to the library unchanged, and fixes arrive on the AMapLocation
        // overload of onLocationChanged. Updates are stopped by deactivate, not by these
        // arguments.
        mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 15, this);
    }

    private void init() {
        model = new CityListActivityModel(this);
        model.setTvTitle((TextView) findViewById(R.id.tv_actionbar_title));
        model.setmBtnActinBarClose((Button) findViewById(R.id.btn_actionbar_return));
        model.setmDrawerLayout((DrawerLayout) findViewById(R.id.dl_citylist));
        model.setmMainListView((StickyListHeadersListView) findViewById(R.id.lv_citylist_main));
        model.setmSideBar((SideLetterBar) findViewById(R.id.widget_citylist_sidebar));
        model.setmChildListView((ListView) findViewById(R.id.lv_citylist_child));
        model.setmTvShowSide((TextView) findViewById(R.id.tv_citylist_show_side));
        model.main();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only a non-null fix with error code 0 is used; anything else is ignored and updates keep
        // coming.
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
            String city = aMapLocation.getCity();
            ArrayList<CityListBean> list = model.getmProvincelist();
            // Returns without deactivating, so an empty city, or a list the model has not filled
            // yet, leaves location running for a later fix.
            if (TextUtils.isEmpty(city) || list == null || list.isEmpty()) {
                return;
            }
            // If jcity lists the city under a province, that province's value is stored; otherwise
            // getProvince returns the city name itself.
            model.setmProvinceLocarion(getProvince(city));
            model.setMcity(city);
            // Row 0 is the location row; its display text becomes the city before the list is
            // handed back to the model to refresh.
            list.get(0).setProvinceName(city);
            model.setLocationInfo(list);
            // Stops after the first fix that reaches this point.
            deactivate();
        }
    }

    /**
     * 从jcity中查找城市所属的省, 找不到时用城市名
     */
    private String getProvince(String city) {
        try {
            // The asset is read and parsed on every call. The expected shape is
            // country.province[], where each province has a value and a city[] of objects that
            // each have a value.
            JSONArray provinces = new JSONObject(AppTools.getAssetsJson(this, "jcity"))
                    .getJSONObject("country").getJSONArray("province");
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject province = provinces.getJSONObject(i);
                JSONArray cities = province.getJSONArray("city");
                for (int j = 0; j < cities.length(); j++) {
                    // Exact string match on each city's value; the first province that contains
                    // the city wins.
                    if (city.equals(cities.getJSONObject(j).getString("value"))) {
                        return province.getString("value");
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed asset falls through to returning the city name.
            e.printStackTrace();
        }
        return city;
    }

    /**
     * Required by the listener interface but unused; fixes arrive through the AMapLocation
     * overload.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    /**
     * Unregisters this listener and destroys the proxy, then clears the field so a later call from
     * onDestroy does nothing.
     */
    private void deactivate() {
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume starts page tracking under this name and onPause ends the same name; the two
        // must match.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("选择城市");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("选择城市");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deactivate();
    }
}
