/*
 * Opens the insurance screen by reusing the activity_daijia layout. Its close button, title and
 * list view go to InsuranceActivityModel, whose main() fills and wires them. Analytics page
 * tracking starts in onResume and ends in onPause under the same page name.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.InsuranceActivityModel;

/**
 * 保险 (与代驾同一布局)
 */
public class InsuranceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ids looked up below must exist in activity_daijia, which this screen shares.
        setContentView(R.layout.activity_daijia);
        InsuranceActivityModel model = new InsuranceActivityModel(this);
        model.setmBtnClose((Button) findViewById(R.id.btn_actionbar_return));
        model.setmTvTitle((TextView) findViewById(R.id.tv_actionbar_title));
        model.setmListview((ListView) findViewById(R.id.lv_daijia));
        // The setters run first because main() uses the views they supply.
        model.main();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("保险");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("保险");
    }
}
