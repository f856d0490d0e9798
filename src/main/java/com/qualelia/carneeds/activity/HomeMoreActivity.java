/*
 * Convenience-services menu (便利服务). Unlike the other screens it has no model: the activity itself
 * listens for clicks on the close button and six service rows. onClick dispatches on the clicked
 * view's id. Close finishes the screen, beauty opens MeiRongActivity, driver opens DaiJiaActivity
 * and insurance opens InsuranceActivity. Repair opens NoServiceActivity with a title, and finance
 * and inspection open OtherWebViewActivity with a title and a fixed page address. The activity
 * registers with the application instance on create and removes itself on destroy.
 */
package com.qualelia.carneeds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.app.MyApplication;

/**
 * 便利服务
 */
public class HomeMoreActivity extends AppCompatActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_more);
        MyApplication.getInstance().addActivity(this);
        init();
    }

    private void init() {
        Button mBtnClose = (Button) findViewById(R.id.btn_actionbar_return);
        mBtnClose.setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_actionbar_title)).setText("便利服务");

        LinearLayout mLayoutMeirong = (LinearLayout) findViewById(R.id.layout_home_more_meirong);
        mLayoutMeirong.setOnClickListener(this);
        LinearLayout mLayoutWeixiu = (LinearLayout) findViewById(R.id.layout_home_more_weixiu);
        mLayoutWeixiu.setOnClickListener(this);
        LinearLayout mLayoutDaijia = (LinearLayout) findViewById(R.id.layout_home_more_daijia);
        mLayoutDaijia.setOnClickListener(this);
        LinearLayout mLayoutDaijian = (LinearLayout) findViewById(R.id.layout_home_more_daijian);
        mLayoutDaijian.setOnClickListener(this);
        LinearLayout mLayoutBaoxian = (LinearLayout) findViewById(R.id.layout_home_more_baoxian);
        mLayoutBaoxian.setOnClickListener(this);
        LinearLayout mLayoutJinrong = (LinearLayout) findViewById(R.id.layout_home_more_jinrong);
        // Every view given this listener needs a matching case in onClick, or its click does
        // nothing.
        mLayoutJinrong.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        MobclickAgent.onPageStart("便利服务");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("便利服务");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        MyApplication.getInstance().removeActivity(this);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed in the switch fall through and are ignored.
        switch (view.getId()) {
            case R.id.btn_actionbar_return:
                finish();
                break;
            case R.id.layout_home_more_meirong:
                startActivity(new Intent(this, MeiRongActivity.class));
                break;
            case R.id.layout_home_more_jinrong:
                // Passes a title extra and a url extra; the inspection row below uses the same two
                // keys for the same target screen.
                startActivity(new Intent(getApplicationContext(),OtherWebViewActivity.class)
                .putExtra("title","金融")
                .putExtra("url","http://203.0.113.10/csm/html/finance.html"));
                break;
            case R.id.layout_home_more_weixiu:
                // Repair has no page of its own: NoServiceActivity is opened with only a title
                // extra.
                startActivity(new Intent(getApplicationContext(), NoServiceActivity.class)
                        .putExtra("title","维修"));
                break;
            case R.id.layout_home_more_daijia://代驾
                startActivity(new Intent(getApplicationContext(), DaiJiaActivity.class));
                break;
            case R.id.layout_home_more_daijian:
                startActivity(new Intent(getApplicationContext(),OtherWebViewActivity.class)
                        .putExtra("title","代检").putExtra("url","http://203.0.113.10/csm/html/inspect.html"));
                break;
            case R.id.layout_home_more_baoxian:
                startActivity(new Intent(getApplicationContext(), InsuranceActivity.class));
                break;
        }
    }
}
