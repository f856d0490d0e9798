/*
 * Screen for picking the default car (选择默认车型). It passes the close button, the title text and one
 * ListView to a ChooseCarDefaultListModel, then starts the model with main(). The model is a local
 * of init(), so the activity keeps no field for it.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.ChooseCarDefaultListModel;

/**
 * 选择默认车型
 */
public class ChooseCarDefaultListActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_car_default_list);
        init();
    }

    private void init() {
        ChooseCarDefaultListModel model = new ChooseCarDefaultListModel(this);
        Button close = (Button) findViewById(R.id.btn_actionbar_return);
        model.setmBtnClose(close);

        TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
        model.setmTvTitle(title);

        ListView listView = (ListView) findViewById(R.id.lv_choosecar_default);
        model.setmListView(listView);

        // Runs after all three setters so the model has every view before it starts.
        model.main();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The page name given here and in onPageEnd must match so the analytics agent pairs the
        // two calls as one visit.
        MobclickAgent.onPageStart("选择默认车辆");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("选择默认车辆");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
