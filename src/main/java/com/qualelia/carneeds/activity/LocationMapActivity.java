/*
 * Shows a map of nearby merchants and reloads them each time the user stops moving the map. The
 * MapView receives each lifecycle call it needs. init builds a LocationMapActivityModel around the
 * map and installs a camera listener that passes the new centre to updateMap2 for type "2" and to
 * updateMap1 otherwise. It then places the user's own mark and moves the camera to the cached
 * location, which triggers the first load.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.LocationMapActivityModel;
import com.qualelia.carneeds.util.CacheTools;

/**
 * 商家地图 ("type": 1洗车, 2保养, 4美容)
 */
public class LocationMapActivity extends AppCompatActivity {

    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_map);
        mMapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before getMap() is used in init.
        mMapView.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        AMap aMap = mMapView.getMap();
        final LocationMapActivityModel model = new LocationMapActivityModel(this, aMap);
        model.setmTvTitle((TextView) findViewById(R.id.tv_actionbar_title));
        model.setmBtnClose((Button) findViewById(R.id.btn_actionbar_return));
        model.main();

        // 保养用带商家id的自定义标记(updateMap2), 其它用默认标记(updateMap1)
        final boolean isHealth = "2".equals(getIntent().getStringExtra("type"));
        // 地图停止移动后加载中心附近的商家
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition position) {
                if (isHealth) {
                    // position.target is the map centre after the move has ended.
                    model.updateMap2(position.target, true);
                } else {
                    model.updateMap1(position.target, true);
                }
            }
        });
        // The listener is installed before the camera move below, so that move's finish callback
        // reaches it.
        model.setMyMark();

        // 移到当前位置, 触发第一次加载
        String[] cache = CacheTools.getLoaction(this).split(",");
        if (cache.length == 2) {
            LatLng latLng = new LatLng(Double.parseDouble(cache[0]), Double.parseDouble(cache[1]));
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarded so the map can restore its own state through onCreate(savedInstanceState).
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("商家地图");
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("商家地图");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map's resources; this pairs with the onCreate forwarded earlier.
        mMapView.onDestroy();
    }
}
