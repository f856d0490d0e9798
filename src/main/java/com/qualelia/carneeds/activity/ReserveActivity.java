/*
 * Shows the reservation-time chooser. init passes the close button, title, radio group and a
 * ViewpagerNotMove to a ReserveActivityModel, then starts the model with main(). The activity
 * registers itself with the MyApplication singleton in onCreate and removes itself in onDestroy,
 * so it stays in the application's list from creation until destruction.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.app.MyApplication;
import com.qualelia.carneeds.model.ReserveActivityModel;
import com.qualelia.carneeds.widget.ViewpagerNotMove;

/**
 * 预约时间
 */
public class ReserveActivity extends AppCompatActivity {

    private ReserveActivityModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve);
        //添加Activity到程序中
        MyApplication.getInstance().addActivity(this);
        init();
    }

    /**
     * 初始化布局
     */
    private void init() {
        // All setters run before main, so the model has every view when it starts.
        model = new ReserveActivityModel(this);
        Button close = (Button) findViewById(R.id.btn_actionbar_return);
        model.setmBtnColse(close);
        TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
        model.setmTvTitle(title);
        RadioGroup group = (RadioGroup) findViewById(R.id.rg_reserve);
        model.setmRadioGroup(group);
        ViewpagerNotMove viewpagerNotMove = (ViewpagerNotMove) findViewById(R.id.vp_reserve);
        model.setmViewpagerNotMove(viewpagerNotMove);
        //初始化Model
        model.main();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("预约选择");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("预约选择");
    }

    @Override
    protected void onDestroy() {
        // Removal pairs with the addActivity call in onCreate.
        super.onDestroy();
        //将Activity从程序中移除
        MyApplication.getInstance().removeActivity(this);
    }
}
