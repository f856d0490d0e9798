/*
 * Splash screen: passes the stored guide flag, the splash view and the value 2000 to
 * MainActivityModel, which animates the view and then navigates on its own. Apart from that, the
 * class only does analytics page tracking.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.MainActivityModel;
import com.qualelia.carneeds.util.CacheTools;

/**
 * 启动页
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash view passed to the model must exist in this layout, so the layout is set
        // first.
        setContentView(R.layout.activity_main);
        // 第一次进入显示引导页, 动画结束后由model跳转
        new MainActivityModel(this, CacheTools.getAppGuideState(this))
                .main(findViewById(R.id.layout_main_splash), 2000);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("启动页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("启动页");
    }
}
