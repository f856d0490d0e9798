/*
 * Runs the personal tab. It finds the layout's views, hands each one to a TabMyActivityModel
 * through setters and then calls main(), after which the model drives the screen. On each resume
 * the model refreshes the icon and phone text. On destroy it unregisters its broadcast receiver. A
 * second back press within two seconds ends the whole process.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.TabMyActivityModel;

public class TabMyActivity extends AppCompatActivity {

    /**
     * Created at the start of init; every lifecycle callback after onCreate assumes it is set.
     */
    private TabMyActivityModel model;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the first press always show it.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_my);
        init();
    }

    private void init() {
        model = new TabMyActivityModel(this);
        TextView mTvMore = (TextView) findViewById(R.id.tv_tab_my_more);
        model.setmTvMore(mTvMore);

        ImageView mIcon = (ImageView) findViewById(R.id.im_tab_my_icon);
        model.setmIcon(mIcon);

        TextView mPhone = (TextView) findViewById(R.id.tv_tab_my_phone);
        model.setmPhone(mPhone);

        LinearLayout mLaoutPersional = (LinearLayout) findViewById(R.id.layout_tab_my_personal);
        model.setmLaoutPersional(mLaoutPersional);

        LinearLayout mLayoutmyCar = (LinearLayout) findViewById(R.id.layout_tab_my_mycar);
        model.setmLayoutMyCar(mLayoutmyCar);

        LinearLayout mLayoutMyReserver = (LinearLayout) findViewById(R.id.layout_tab_my_myreserve);
        model.setmLayoutMyReserve(mLayoutMyReserver);

        LinearLayout mLayoutPassword = (LinearLayout) findViewById(R.id.layout_tab_my_editpassword);
        model.setmLayoutPassword(mLayoutPassword);

        LinearLayout mLayoutMyCollect = (LinearLayout) findViewById(R.id.layout_tab_my_mycollect);
        model.setmLayoutMyCollect(mLayoutMyCollect);

        LinearLayout mLayoutDingDan = (LinearLayout) findViewById(R.id.layout_tab_my_dingdan);
        model.setmLayoutDingdan(mLayoutDingDan);

        LinearLayout mLayoutLoginOut = (LinearLayout) findViewById(R.id.layout_tab_my_logout);
        model.setmLayoutLoginout(mLayoutLoginOut);

        ImageView reservePoint = (ImageView) findViewById(R.id.im_my_reserve_point);
        model.setmReservePoint(reservePoint);

        ImageView collectPoint = (ImageView) findViewById(R.id.im_my_collect_point);
        model.setmCollectPoint(collectPoint);
        // Called last, once every view has been passed to the model.
        model.main();
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);      //统计时长
        // Runs on every resume, so the icon and phone are refreshed whenever this tab comes back
        // into view.
        model.setIconPhone();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the model unregister its broadcast receiver as the activity is destroyed.
        model.unRegisterBroadcast();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // A press more than 2000 ms after the last hint shows the hint again and records the
            // time; a quicker press finishes the activity and ends the process with
            // System.exit(0).
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            isDown = true;
        } else {
            isDown = super.onKeyDown(keyCode, event);
        }
        return isDown;
    }
}
