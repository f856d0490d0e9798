/*
 * City list screen (城市列表). It passes the close button, the title text and a ListView to a
 * HomeCityActivityModel, calls main(), and reports the 城市选择 page to analytics between resume and
 * pause. The model is a local of init() and is not kept by the activity.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.HomeCityActivityModel;

/**
 * 城市列表
 */
public class HomeCityActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_city);

        init();
    }

    private void init() {
        HomeCityActivityModel model = new HomeCityActivityModel(this);

        Button mBtnActionBarClose = (Button) findViewById(R.id.btn_actionbar_return);
        model.setmBtnClose(mBtnActionBarClose);

        TextView mTvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        model.setmTitle(mTvTitle);

        ListView lv_homecity_main = (ListView) findViewById(R.id.lv_homecity_main);
        model.setmListView(lv_homecity_main);

        // Runs after the three setters so the model has all its views.
        model.main();
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Must use the same page name as onPageEnd in onPause.
        MobclickAgent.onPageStart("城市选择");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("城市选择");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
