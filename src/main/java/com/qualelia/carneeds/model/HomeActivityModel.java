/*
 * Builds a four-tab home screen whose tabs are switched from a radio group, and shows or hides a
 * small indicator image in response to a broadcast. The activity passes in the TabHost, RadioGroup
 * and indicator through the setters and then calls main(). main() registers the receiver, adds the
 * tabs and attaches the radio group listener, and unRegisterBroadcast releases the receiver later.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.TabFoundActivity;
import com.qualelia.carneeds.activity.TabHomeActivity;
import com.qualelia.carneeds.activity.TabMyActivity;

public class HomeActivityModel {

    private TabHost mTabHost;
    private RadioGroup mRadioGroup;

    private static final String TAB_HOME = "home";
    private static final String TAB_FOUND = "found";
    private static final String TAB_SHOP = "shop";
    private static final String TAB_MY = "my";

    private ImageView mPoint;

    private Activity mContext;

    public static final String HOME_POINT = "home_point";

    /**
     * An "isShow" extra of true shows the indicator, while a false or missing extra hides it.
     */
    private BroadcastReceiver mBroadHomePoint = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("isShow", false)) {
                showPoint(true);
            } else {
                showPoint(false);
            }
        }
    };


    public HomeActivityModel(Activity context) {
        mContext = context;
    }

    public void main() {
        init();
    }

    private void init() {
        registerBroadcast();
        setTabHost();
        setListener();
    }

    private void setListener() {
        setRadioGroupListener();
    }

    private void setRadioGroupListener() {
        if (mRadioGroup != null) {
            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup rgGroup, int checkID) {
                    // Each radio id selects the tab with the matching tag. An id not listed here
                    // leaves the current tab unchanged.
                    switch (checkID) {
                        case R.id.rb_home:
                            mTabHost.setCurrentTabByTag(TAB_HOME);
                            break;
                        case R.id.rb_found:
                            mTabHost.setCurrentTabByTag(TAB_FOUND);
                            break;
                        case R.id.rb_shop:
                            mTabHost.setCurrentTabByTag(TAB_SHOP);
                            break;
                        case R.id.rb_my:
                            mTabHost.setCurrentTabByTag(TAB_MY);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Each tag is also used as its tab's indicator label. The shop tab and the found tab both use
     * TabFoundActivity as their content.
     */
    private void setTabHost() {
        if (mTabHost != null) {
            mTabHost.addTab(mTabHost.newTabSpec(TAB_HOME).setIndicator(TAB_HOME)
                    .setContent(new Intent(mContext, TabHomeActivity.class)));
            mTabHost.addTab(mTabHost.newTabSpec(TAB_FOUND).setIndicator(TAB_FOUND)
                    .setContent(new Intent(mContext, TabFoundActivity.class)));
            mTabHost.addTab(mTabHost.newTabSpec(TAB_SHOP).setIndicator(TAB_SHOP)
                    .setContent(new Intent(mContext, TabFoundActivity.class)));
            mTabHost.addTab(mTabHost.newTabSpec(TAB_MY).setIndicator(TAB_MY)
                    .setContent(new Intent(mContext, TabMyActivity.class)));
        }

        // Selecting the my tab before home makes TabHost start TabMyActivity during setup, and
        // home is left as the visible tab.
        mTabHost.setCurrentTabByTag(TAB_MY);
        mTabHost.setCurrentTabByTag(TAB_HOME);
    }

    /**
     * Does nothing when no indicator view has been set.
     */
    private void showPoint(boolean isShow) {

        if (isShow) {
            if (mPoint != null) {
                mPoint.setVisibility(View.VISIBLE);
            }
        } else {
            if (mPoint != null) {
                mPoint.setVisibility(View.GONE);
            }
        }
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter(HOME_POINT);
        mContext.registerReceiver(mBroadHomePoint, filter);
    }

    /**
     * Call this once for each main(), because init registers the receiver.
     */
    public void unRegisterBroadcast() {
        mContext.unregisterReceiver(mBroadHomePoint);
    }

    public void setmTabHost(TabHost mTabHost) {
        this.mTabHost = mTabHost;
    }

    public void setmRadioGroup(RadioGroup mRadioGroup) {
        this.mRadioGroup = mRadioGroup;
    }

    public void setmPoint(ImageView mPoint) {
        this.mPoint = mPoint;
    }
}
