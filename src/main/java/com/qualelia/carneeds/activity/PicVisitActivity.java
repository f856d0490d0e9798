/*
 * Shows a picture-viewing screen with a close button that finishes the activity. Everything else
 * is handed to a PicVisitActivityModel, created with this activity and started through main().
 * Page views are reported to analytics under a fixed page name on resume and pause.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.PicVisitActivityModel;

/**
 * 图片
 */
public class PicVisitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_visit);
        init();
    }

    /**
     * 初始化布局
     */
    private void init() {
        //关闭页面
        findViewById(R.id.btn_pic_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The model is only a local variable, so the activity keeps no reference to it after init.
        PicVisitActivityModel modle = new PicVisitActivityModel(this);
        modle.main();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("图片浏览");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("图片浏览");
    }
}
