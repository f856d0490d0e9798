/*
 * Shows a map that plans a shortest-distance driving route from the device's current position to a
 * destination passed in the launching intent's "lalo" extra, and offers a button that opens the
 * next navigation screen. onCreate builds the map, reads the destination into mEndPoints and then
 * creates the route overlay. Enabling the map's my-location layer makes the map call activate,
 * which starts location requests. Each usable fix in onLocationChanged resets mStartPoints and
 * calls calculateDriveRoute. The results come back through onCalculateRouteSuccess, which draws
 * the route, or onCalculateRouteFailure, which shows a message. The loading animation started in
 * onCreate is stopped on every route outcome.
 */
package com.qualelia.carneeds.activity;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.ActivityLoadingModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 路径规划
 */
public class NaviMapActivity extends AppCompatActivity implements AMapNaviListener,LocationSource, AMapLocationListener {
    private MapView mMapView;
    private AMap mAMap;
    /**
     * Receiver that the map hands to activate and that deactivate clears. After it is cleared,
     * fixes still plan routes but no longer move the my-location marker.
     */
    private OnLocationChangedListener mListener;
    /**
     * Created in activate when null, then destroyed and set back to null in deactivate. The null
     * value is what lets the next activate start a new request.
     */
    private LocationManagerProxy mLocationManger;
    // 起点终点坐标
    private List<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
    /**
     * No method here adds to this list, so it is passed empty and routes have no intermediate
     * stops.
     */
    private List<NaviLatLng> mWayPoints = new ArrayList<NaviLatLng>();
    /**
     * Holds the destination added by setMarker. It contains the mEndPoint object itself, not a
     * copy of its values.
     */
    private List<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
    //其实点、终点指定
    private NaviLatLng mStartPoint = new NaviLatLng();
    private NaviLatLng mEndPoint = new NaviLatLng();
    private NaviLatLng mWayPoint = new NaviLatLng();
    //设置终点图像标注
    private Marker mEndMarker;
    //设置起点图像
    private Marker mGPSMarker;
    private RouteOverLay mRouteOverLay;// 用于显示地图上的规划路径
    /**
     * The navigation singleton: setUpMap fetches it with AMapNavi.getInstance(this), the same call
     * onDestroy uses to stop GPS and destroy it.
     */
    private AMapNavi mAmapNavi;
    private ActivityLoadingModel mWaitAnimation;

    /**
     * 拿到经纬度
     */
    private void setMarker() {
        // Expects "latitude,longitude". For example, "31.2,121.5" splits into two parts and sets
        // latitude 31.2 and longitude 121.5. Any other count of parts, such as "31.2" alone,
        // leaves the destination at 0,0. A part that is not a number makes Double.parseDouble
        // throw.
        String[] lalo = getIntent().getStringExtra("lalo").split(",");
        if(lalo.length!=2) {
            mEndPoint.setLatitude(0);
            mEndPoint.setLongitude(0);
        }else {
            mEndPoint.setLatitude(Double.parseDouble(lalo[0]));
            mEndPoint.setLongitude(Double.parseDouble(lalo[1]));
        }

        // setMarker runs once, from setUpMap, so the list ends up with a single entry.
        mEndPoints.add(mEndPoint);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navi_map);
        //初始化布局
        mWaitAnimation = new ActivityLoadingModel(this);
        // The animation keeps running until a route calculation is rejected, succeeds or fails.
        mWaitAnimation.init();
        mWaitAnimation.startAnimation();

        //初始化布局
        setActionBar();
        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);// 此方法须覆写，虚拟机需要在很多情况下保存地图绘制的当前状态。
        // setUpMap must run before init, because the route overlay is built on mAMap, which
        // setUpMap assigns.
        setUpMap();
        init();

        //设置跳转
        findViewById(R.id.btn_navi_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the next screen with no extras attached.
                startActivity(new Intent(NaviMapActivity.this,NaviMapGoActivity.class));
            }
        });
    }



    /**
     * 设置actionbar
     */
    private void setActionBar() {
        //返回键
        Button close = (Button) findViewById(R.id.btn_actionbar_return);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置标题
        TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
        title.setText("规划路径");

    }

    /**
     * 初始化路线图层
     */
    private void init() {
        // Built with a null second argument. The overlay is filled and drawn only in
        // onCalculateRouteSuccess.
        mRouteOverLay = new RouteOverLay(mAMap,null);
    }

    /**
     * 设置自定义的定位小蓝点图标
     */
    private void setMapPoint() {
        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.defaultMarker(3.0F));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        //自定义圆形的填充颜色
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        // 将自定义的 myLocationStyle 对象添加到地图上
        mAMap.setMyLocationStyle(myLocationStyle);

        mLocationManger = LocationManagerProxy.getInstance(this);
    }

    /**
     * 初始化导航
     */
    private void initNavi() {
        // 计算路线
        calculateDriveRoute();

    }

    /**
     * 驾车计算路线
     */
    private void calculateDriveRoute() {
        // Shortest-distance driving strategy. When this runs from onLocationChanged, the start and
        // end lists each hold one point.
        long drivingWay = AMapNavi.DrivingShortDistance;
        // On false, the animation is stopped and a message is shown right here. On true, the
        // outcome arrives later through onCalculateRouteSuccess or onCalculateRouteFailure.
        boolean isSuccess =  mAmapNavi.calculateDriveRoute(mStartPoints, mEndPoints, mWayPoints, drivingWay);
        if (!isSuccess) {
            // 路线计算失败
            mWaitAnimation.stopAnimation();
            Toast.makeText(NaviMapActivity.this, "路线计算失败,检查参数情况", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * 保存当前实例状态
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view writes its own state into the same bundle, which
        // mMapView.onCreate(savedInstanceState) reads back.
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        MobclickAgent.onPageStart("线路规划");
    }

    /**
     * 方法必须重写
     */
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        MobclickAgent.onPageEnd("线路规划");
        // deactivate stops and destroys the location manager and drops mListener, so while paused
        // no fixes arrive and no routes are recalculated.
        deactivate();
    }

    /**
     * 方法必须重写
     */
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // The listener is removed before the singleton is destroyed. GPS, started in setUpMap, is
        // stopped here.
        mAmapNavi.removeAMapNaviListener(this);
        AMapNavi.getInstance(this).stopGPS();
        AMapNavi.getInstance(this).destroy();
    }

    /**
     * This and the other empty navigation callbacks exist only because AMapNaviListener requires
     * them.
     */
    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {
    }

    @Override
    public void onCalculateRouteSuccess() {

        // Reads the path produced by the request made in calculateDriveRoute.
        AMapNaviPath naviPath = mAmapNavi.getNaviPath();
        // With a null path nothing is drawn.
        if (naviPath == null) {
            mWaitAnimation.stopAnimation();
            return;
        }else {
            // 获取路径规划线路，绘制出来
            mRouteOverLay.setRouteInfo(naviPath);
            // Each success adds a path to the same overlay object created in init.
            mRouteOverLay.addToMap();
            mWaitAnimation.stopAnimation();
        }
    }

    @Override
    public void onCalculateRouteFailure(int i) {
        mWaitAnimation.stopAnimation();
        Toast.makeText(NaviMapActivity.this, "路线计算失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    /**
     * 定位回调
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 marks a usable fix. Each one moves the camera to zoom 13, makes the shared
        // start point the only one and asks for a route again.
        if (amapLocation != null
                && amapLocation.getAMapException().getErrorCode() == 0) {
            // mListener is null after deactivate, so the marker moves only while the location
            // source is active.
            if (mListener != null) {
                // 显示自己的位置
                mListener.onLocationChanged(amapLocation);
            }
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(amapLocation.getLatitude(), amapLocation
                            .getLongitude()), 13));
            // mStartPoint is one shared object, so the list is cleared and refilled and holds
            // exactly one start after each fix.
            mStartPoint.setLatitude(amapLocation.getLatitude());
            mStartPoint.setLongitude(amapLocation.getLongitude());
            mStartPoints.clear();
            mStartPoints.add(mStartPoint);
            initNavi();

        }
    }

    /**
     * This and the following provider callbacks are empty; only the AMapLocation overload above
     * does work.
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
     * 定位激活
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        // A request is started only when no manager exists, so a second activate while one is live
        // just swaps the listener.
        if (mLocationManger == null) {
            mLocationManger = LocationManagerProxy.getInstance(this);
            mLocationManger.requestLocationData(
                    LocationProviderProxy.AMapNetwork, -1, 15, this);
        }
    }

    /**
     * 关闭定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationManger != null) {
            mLocationManger.removeUpdates(this);
            mLocationManger.destroy();
        }
        // Resetting to null lets the next activate create and start a fresh manager.
        mLocationManger = null;

    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        if (mAMap == null) {
            // getMap is called only while mAMap is still unset.
            mAMap = mMapView.getMap();
        }
        mAmapNavi = AMapNavi.getInstance(this);
        //启动gps
        AMapNavi.getInstance(this).startGPS();
        // 设置导航监听
        mAmapNavi.setAMapNaviListener(this);
        // 设置标记
        setMarker();

        // 设置定位监听
        mAMap.setLocationSource(this);
        // 是否显示定位按钮
        mAMap.getUiSettings().setMyLocationButtonEnabled(false);
        // 是否显示缩放按钮
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        // 显示比例尺
        mAMap.getUiSettings().setScaleControlsEnabled(true);
        // 设置指南针
        mAMap.getUiSettings().setCompassEnabled(true);

        // 设置Logo显示位置
        mAMap.getUiSettings().setLogoPosition(2);
        // 进行定位操作
        mAMap.setMyLocationEnabled(true);
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }
}
