/*
 * Shows the 4S store price comparison screen. The activity sets its own title and back button.
 * Match4sPriceActivityModel receives only the activity and looks up and fills the list and header
 * itself in main(), so it must run after setContentView.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.Match4sPriceActivityModel;

/**
 * 4S店价格对比
 */
public class Match4sPriceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_4s_price);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText("4S店价格对比");
        // Back only finishes; no result is returned to the caller.
        findViewById(R.id.btn_actionbar_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // model自己查找列表和表头
        new Match4sPriceActivityModel(this).main();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("4S店价格对比");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("4S店价格对比");
    }
}
