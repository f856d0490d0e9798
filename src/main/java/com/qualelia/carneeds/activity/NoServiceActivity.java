/*
 * Shows a placeholder screen for services that are not yet open, titled from the "title" extra.
 * All set-up happens inside the NoServiceActivityModel constructor, so the instance is not kept.
 * Otherwise the class only reports page start and end to analytics.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.NoServiceActivityModel;

/**
 * 暂未开通的服务
 */
public class NoServiceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model's constructor works on this layout, so it must be set first.
        setContentView(R.layout.activity_no_service);
        // 构造时设置标题和返回键
        new NoServiceActivityModel(this, getIntent().getStringExtra("title"));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("暂未开通");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("暂未开通");
    }
}
