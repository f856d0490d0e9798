/*
 * Runs the home tab. It looks up each view in the layout and hands it to a TabHomeActivityModel,
 * which then drives the screen. It also starts a network-based location request, and the resulting
 * fixes feed the city shown. The model gets every view through its setters before main() runs.
 * Location starts only after that, so the first fix always reaches a model that is already set up.
 * Fixes are cached through CacheTools, and the model rereads the city on each resume and after
 * each accepted fix. Teardown releases the location client before it stops the banner.
 */
package com.qualelia.carneeds.activity;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.constant.Constant;
import com.qualelia.carneeds.model.TabHomeActivityModel;
import com.qualelia.carneeds.util.AppTools;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.widget.HomeBanner;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.Arrays;

public class TabHomeActivity extends AppCompatActivity implements AMapLocationListener {

    /**
     * Owns the screen's views and behaviour; it is created at the start of init, and every
     * lifecycle callback after onCreate relies on it.
     */
    private TabHomeActivityModel model;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 means
     * the very first press always shows the hint.
     */
    private long exitTime = 0;
    /**
     * Location client, live from startLocation until deactivate resets it to null.
     */
    private LocationManagerProxy mAMapLocationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_home);
        init();
        // The banner starts only when AppTools reports a nonzero network type; with 0 it is never
        // started here.
        if (AppTools.getNetWorkType(this) != 0) {
            model.startBanner();
        }
    }

    private void init() {
        model = new TabHomeActivityModel(this);
        PtrFrameLayout mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.ptr_tabhome_main);
        // Keeps the pull-to-refresh frame from reacting to sideways drags, so horizontal swipes
        // inside it are not taken as pulls.
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        model.setmPtrFrameLayout(mPtrFrameLayout);

        LinearLayout mLayoutDown = (LinearLayout) findViewById(R.id.layout_home_dowo_add);
        model.setmLayoutDown(mLayoutDown);

        ListView mListView = (ListView) findViewById(R.id.lv_home_jinpai_maijia);
        model.setmListView(mListView);

        TextView mTvCity = (TextView) findViewById(R.id.tv_home_city);
        model.setmTvCity(mTvCity);

        ScrollView mScrollView = (ScrollView) findViewById(R.id.sv_home);
        model.setmScrollView(mScrollView);

        LinearLayout mLayoutUp = (LinearLayout) findViewById(R.id.layout_home_up_banner);
        model.setLayoutUp(mLayoutUp);

        HomeBanner mBanner = (HomeBanner) findViewById(R.id.widget_homebanner);
        model.setmBanner(mBanner);

        CirclePageIndicator mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.cpi_viewpager);
        mCirclePageIndicator.setCentered(false);
        model.setmCirclePageIndicator(mCirclePageIndicator);

        Button mBtnXiChe = (Button) findViewById(R.id.btn_home_xiche);
        model.setmBtnXiche(mBtnXiChe);

        Button mBtnBaoyang = (Button) findViewById(R.id.btn_home_baoyang);
        model.setmBtnBaoyang(mBtnBaoyang);

        Button mBtnMeirong = (Button) findViewById(R.id.btn_home_meirong);
        model.setmBtnMeirong(mBtnMeirong);

        Button mBtnBaoxian = (Button) findViewById(R.id.btn_home_baoxian);
        model.setmBtnBaoxian(mBtnBaoxian);

        Button mBtnWeiZhang = (Button) findViewById(R.id.btn_home_weizhang);
        model.setmBtnWeiZhang(mBtnWeiZhang);

        Button mBtnJinrong = (Button) findViewById(R.id.btn_home_jinrong);
        model.setmBtnJinrong(mBtnJinrong);

        Button mBtnDaijia = (Button) findViewById(R.id.btn_home_daijia);
        model.setmBtnDaijia(mBtnDaijia);

        Button mBtnMore = (Button) findViewById(R.id.btn_home_more);
        model.setmBtnMore(mBtnMore);

        // main() runs only once every view has been handed over; location is requested last of
        // all.
        model.main();
        startLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);      //统计时长
        // Refreshes the city on every resume, not only when a new fix arrives.
        model.setCity();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Stops location updates and frees the client before the banner is stopped.
        deactivate();
        model.stopBanner();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Worked example: a first press at t=10000 ms gives 10000-0 > 2000, so the hint shows
            // and exitTime becomes 10000. A press at 11500 gives 1500, so the activity finishes
            // and the process exits. A press at 12500 instead gives 2500 and shows the hint again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            isDown = true;
        } else {
            isDown = super.onKeyDown(keyCode, event);
        }
        return isDown;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only a non-null fix with error code 0 is used; any other fix is dropped without notice.
        if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
            Log.i("json", "定位成功");
            // Stored as "latitude,longitude" text, e.g. 31.2 and 121.4 become "31.2,121.4"; this
            // is cached even when the city check below rejects the city.
            CacheTools.setLocation(this, aMapLocation.getLatitude() + "," + aMapLocation.getLongitude() );
            String city = aMapLocation.getCity();
            // The city must appear in Constant.CITY_ARRYA; otherwise a dialog informs the user,
            // and neither the cached city nor the shown city changes.
            if (!Arrays.asList(Constant.CITY_ARRYA).contains(city)) {
                new AlertDialog.Builder(this).setTitle("提示")
                        .setMessage(city + "没有开通业务请选择开通城市")
                        .setPositiveButton("确定", null)
                        .show();
            } else {
                CacheTools.setCityLocation(this, city);
                model.setCity();
            }
        }
    }

    /**
     * This callback and the three provider callbacks below are required by the listener interface
     * and do nothing.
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

    private void startLocation() {
        mAMapLocationManager = LocationManagerProxy.getInstance(this);
        // Registers this activity as the listener for network-provider fixes, then turns GPS off
        // for the client.
        mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 15, this);
        mAMapLocationManager.setGpsEnable(false);
    }

    /**
     * Updates are removed before the client is destroyed; the null check plus the final reset make
     * repeated calls do nothing.
     */
    public void deactivate() {
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }

}
