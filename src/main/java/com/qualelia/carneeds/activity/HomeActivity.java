/*
 * Main tabbed host, built as a TabActivity. Its layout holds a TabHost, a bottom RadioGroup and a
 * point image, all passed to a HomeActivityModel that main() then drives. On create it also asks
 * the update agent to check for an app update. On destroy it unregisters the model's broadcast.
 */
package com.qualelia.carneeds.activity;

import android.app.TabActivity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.umeng.update.UmengUpdateAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.HomeActivityModel;

public class HomeActivity extends TabActivity {

    private HomeActivityModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_home_tabhost);
        UmengUpdateAgent.update(this);
        init();
    }


    private void init() {
        model = new HomeActivityModel(this);

        TabHost mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        model.setmTabHost(mTabHost);
        // Setting up the TabHost with the LocalActivityManager lets its tabs host activities. It
        // runs before main(), so any tabs the model adds attach to a host that is already set up.
        mTabHost.setup(this.getLocalActivityManager());

        RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.rg_bottom_tab_main);
        model.setmRadioGroup(mRadioGroup);

        ImageView mPoint = (ImageView) findViewById(R.id.im_home_point);
        model.setmPoint(mPoint);

        model.main();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the model's broadcast registration; model is non-null here because init() runs
        // in every onCreate.
        model.unRegisterBroadcast();
    }
}
