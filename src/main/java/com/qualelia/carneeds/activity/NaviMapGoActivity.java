/*
 * Runs GPS navigation on the route held by the shared AMapNavi instance and shows each prompt as
 * text. onCreate starts speech, registers this activity as listener and starts navigation, in that
 * order. onDestroy stops navigation, unregisters and stops speech. Only the navigation-text and
 * arrival callbacks change the screen; every other callback is empty.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.util.TTSController;

/**
 * 导航 (沿NaviMapActivity规划好的路线, 语音播报)
 */
public class NaviMapGoActivity extends AppCompatActivity implements AMapNaviListener {

    /**
     * Shows the latest prompt text; the callbacks write to it directly.
     */
    private TextView mTvNaviText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi_map_go);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText("导航");
        findViewById(R.id.btn_actionbar_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvNaviText = (TextView) findViewById(R.id.tv_navi_go_text);

        // 单例保存第一次的context, 用application避免持有activity
        TTSController.getInstance(getApplicationContext()).startSpeaking();
        // The listener is set before startNavi, so callbacks raised as navigation starts reach
        // this activity.
        AMapNavi.getInstance(this).setAMapNaviListener(this);
        // GPSNaviMode follows the device's real position rather than a simulated run.
        AMapNavi.getInstance(this).startNavi(AMapNavi.GPSNaviMode);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("导航");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("导航");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Navigation is stopped before the listener is removed, and both happen before speech
        // stops.
        AMapNavi.getInstance(this).stopNavi();
        AMapNavi.getInstance(this).removeAMapNaviListener(this);
        // Uses the same application context as onCreate, which matches the context the singleton
        // stores.
        TTSController.getInstance(getApplicationContext()).stopSpeaking();
    }

    /** 导航提示文字 */
    @Override
    public void onGetNavigationText(int i, String s) {
        // Shows the prompt string; the integer argument is ignored.
        mTvNaviText.setText(s);
    }

    @Override
    public void onArriveDestination() {
        // Replaces the last prompt; navigation itself stops only in onDestroy.
        mTvNaviText.setText("到达目的地");
    }

    /**
     * This callback and the ones below are required by the listener interface and left empty, so
     * route failures and recalculations do not change the screen.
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
    public void onEndEmulatorNavi() {
    }

    @Override
    public void onCalculateRouteSuccess() {
    }

    @Override
    public void onCalculateRouteFailure(int i) {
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

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
    }
}
