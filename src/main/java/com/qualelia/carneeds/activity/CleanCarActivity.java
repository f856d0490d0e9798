/*
 * Car-wash screen (洗车). It registers itself with the application instance and hands the model the
 * action bar views, a pull-to-refresh frame, a footer-loading list, and two text views for
 * distance and location. It then starts the CarWash model, a CleanCarActivityModel, with main().
 * The registration made in onCreate is undone in onDestroy, and analytics page timing opens in
 * onResume and closes in onPause.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.app.MyApplication;
import com.qualelia.carneeds.model.CleanCarActivityModel;
import com.qualelia.carneeds.widget.listview.ListViewFooterLoading;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 洗车
 */
public class CleanCarActivity extends AppCompatActivity {

    private CleanCarActivityModel mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_car);
        // Paired with removeActivity in onDestroy; both calls go through the same MyApplication
        // singleton.
        MyApplication.getInstance().addActivity(this);

        init();
    }

    private void init() {
        mModel = new CleanCarActivityModel(this);


        Button mBtnActionBarClose = (Button) findViewById(R.id.btn_actionbar_return);
        mModel.setmBtnActionBarClose(mBtnActionBarClose);

        TextView mTvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mModel.setmTvTitle(mTvTitle);

        // The action bar's spare text slot, tv_actionbar_other, is passed to the model as the map
        // entry.
        TextView mTvMap = (TextView) findViewById(R.id.tv_actionbar_other);
        mModel.setmTvMap(mTvMap);

        // The pull-to-refresh frame and the list it wraps are passed separately. The list is cast
        // to the custom footer-loading type, so the layout must declare that class for the cast to
        // succeed.
        PtrFrameLayout mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.ptr_cleancar_main);
        mModel.setmPtrFrameLayout(mPtrFrameLayout);

        ListViewFooterLoading listview = (ListViewFooterLoading) findViewById(R.id.lv_cleancar_load);
        mModel.setListview(listview);

        TextView mTvDistance = (TextView) findViewById(R.id.tv_cleancar_distance);
        mModel.setmTvDistance(mTvDistance);

        TextView mTvLocal = (TextView) findViewById(R.id.tv_cleancar_local);
        mModel.setmTvLocal(mTvLocal);
        // Runs after every setter, so all views are in place when the model starts.
        mModel.main();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("洗车");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("洗车");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the application instance, keeping it paired with the
        // addActivity call in onCreate.
        MyApplication.getInstance().removeActivity(this);
    }
}
