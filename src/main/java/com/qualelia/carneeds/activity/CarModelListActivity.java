/*
 * Screen for the car-model list (车型列表). It inflates its layout and looks up the action bar, a
 * drawer, three sticky-header list views with their frames, a side letter bar, a letter hint text
 * and three progress bars. It passes each of these to a CarModelListActivityModel and then calls
 * the model's main(). The activity holds no list logic of its own: it wires views into the model
 * and reports page start and end to the analytics agent as the screen resumes and pauses.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.CarModelListActivityModel;
import com.qualelia.carneeds.widget.draglayout.SideLetterBar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 车型列表列表
 */
public class CarModelListActivity extends AppCompatActivity {


    /**
     * Created in init() and kept for the activity's lifetime; every view found below is stored
     * through one of its setters.
     */
    private CarModelListActivityModel mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_model_list);

        // init() must run after setContentView, since each findViewById in it reads the layout
        // just inflated; before that every lookup would return null.
        init();
    }

    private void init() {
        mModel = new CarModelListActivityModel(this);

        Button mBtnActinBarClose = (Button) findViewById(R.id.btn_actionbar_return);
        mModel.setmBtnActinBarClose(mBtnActinBarClose);

        TextView tvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mModel.setTvTitle(tvTitle);

        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.layout_carlist_drawerlayotu);
        mModel.setmDrawerLayout(mDrawerLayout);

        // The layout holds three sticky-header lists: the main list, a child list inside its own
        // frame, and a child-of-child list inside a second frame. Each list and each frame is
        // handed to the model separately.
        StickyListHeadersListView mMainListView = (StickyListHeadersListView) findViewById(R.id.lv_carlist_main_listview);
        mModel.setmMainListView(mMainListView);

        SideLetterBar mSideBar = (SideLetterBar) findViewById(R.id.widget_carlist_sidebar);
        mModel.setmSideBar(mSideBar);

        StickyListHeadersListView mChildListView = (StickyListHeadersListView) findViewById(R.id.lv_carlist_child);
        mModel.setmChildListView(mChildListView);

        FrameLayout mLayoutChild = (FrameLayout) findViewById(R.id.layout_carlist_child);
        mModel.setmLayoutChild(mLayoutChild);

        StickyListHeadersListView mChildChildListView = (StickyListHeadersListView) findViewById(R.id.lv_carlist_child_child);
        mModel.setmChildChildListView(mChildChildListView);

        FrameLayout mLayoutChildChild = (FrameLayout) findViewById(R.id.layout_carlist_child_child);
        mModel.setmLayoutChildChild(mLayoutChildChild);

        TextView mTvShowSide = (TextView) findViewById(R.id.tv_carlist_show_side);
        mModel.setmTvShowSide(mTvShowSide);

        // There is one progress bar per list level, matched by id: mWait1 for the main list,
        // mWait2 for the child list and mWait3 for the child-of-child list.
        ProgressBar mWait1 = (ProgressBar) findViewById(R.id.pb_carlist_main);
        mModel.setmWait1(mWait1);
        ProgressBar mWait2 = (ProgressBar) findViewById(R.id.pb_carlist_child);
        mModel.setmWait2(mWait2);
        ProgressBar mWait3 = (ProgressBar) findViewById(R.id.pb_carlist_child_child);
        mModel.setmWait3(mWait3);

        // Called last, after every setter, so the model holds all views before it starts.
        mModel.main();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Session resume and the named page start are reported here and closed in onPause with the
        // same page name, so the two strings must stay identical.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("车辆选择列表");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("车辆选择列表");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
