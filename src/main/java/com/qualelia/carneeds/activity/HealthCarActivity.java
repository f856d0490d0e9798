/*
 * Smart check-up screen (智能体检), wired the same way as the car-wash screen but into a
 * HealthCarActivityModel. It registers with the application instance and passes the model the
 * action bar views, a pull-to-refresh frame, a footer-loading list, and distance and location text
 * views, then calls main(). Analytics here records only session resume and pause, with no named
 * page.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.app.MyApplication;
import com.qualelia.carneeds.model.HealthCarActivityModel;
import com.qualelia.carneeds.widget.listview.ListViewFooterLoading;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 智能体检
 */
public class HealthCarActivity extends AppCompatActivity {

    private HealthCarActivityModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_health_car must contain the ids looked up below. Several of them carry the
        // cleancar prefix, so these ids are shared with the car-wash layout.
        setContentView(R.layout.activity_health_car);
        MyApplication.getInstance().addActivity(this);

        init();
    }

    private void init() {
        model = new HealthCarActivityModel(this);
        Button mBtnClose = (Button) findViewById(R.id.btn_actionbar_return);
        model.setmBtnClose(mBtnClose);

        TextView mTvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        model.setmTvTitle(mTvTitle);

        // The spare action bar text is passed as the map entry, as on the car-wash screen.
        TextView mTvMap = (TextView) findViewById(R.id.tv_actionbar_other);
        model.setmTvMap(mTvMap);

        PtrFrameLayout mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.ptr_cleancar_main);
        model.setmPtrFrameLayout(mPtrFrameLayout);

        ListViewFooterLoading listview = (ListViewFooterLoading) findViewById(R.id.lv_cleancar_load);
        model.setListview(listview);

        TextView mTvDistance = (TextView) findViewById(R.id.tv_cleancar_distance);
        model.setmTvDistance(mTvDistance);

        TextView mTvLocal = (TextView) findViewById(R.id.tv_cleancar_local);
        model.setmTvLocal(mTvLocal);

        // The last step, run after all setters.
        model.main();
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addActivity call made in onCreate.
        MyApplication.getInstance().removeActivity(this);
    }
}
