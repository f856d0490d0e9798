/*
 * Sets up the app at process start: it stores the singleton, initialises MVolley with the
 * application context and creates a ConfigNet. It also holds state shared across screens:
 * activities registered for exit() to finish together, the goods chosen per project in shop
 * maintenance, and the shop's labour price. getInstance returns null until onCreate has run.
 */
package com.qualelia.carneeds.app;

import android.app.Activity;
import android.app.Application;

import com.qualelia.carneeds.model.javabean.HealthTableItem;
import com.qualelia.carneeds.net.ConfigNet;
import com.qualelia.carneeds.util.MVolley;

import java.util.ArrayList;

/**
 * 应用入口: 初始化网络队列, 拉取服务端配置, 记录"门店 -> 预约"流程中的界面
 */
public class MyApplication extends Application {

    /**
     * Static so screens and adapters can reach the shared state without a Context; assigned in
     * onCreate.
     */
    private static MyApplication instance;
    /** 门店到预约流程中打开的界面, exit() 时一起关闭 */
    private ArrayList<Activity> mActivityList = new ArrayList<Activity>();
    /** 门店保养中每个项目当前选中的商品 (与 4S 清单逐行对应) */
    private ArrayList<HealthTableItem> mProjectData = new ArrayList<HealthTableItem>();
    /** 门店工时费 */
    private String mWorkPrice;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MVolley.init(getApplicationContext());
        new ConfigNet(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        mActivityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    /**
     * 关闭登记的界面, 回到首页; 不结束进程
     */
    public void exit() {
        // Iterates over a copy, because a finishing activity may call removeActivity, which would
        // otherwise change the list during the loop.
        for (Activity activity : new ArrayList<Activity>(mActivityList)) {
            activity.finish();
        }
        // Cleared afterwards so references to finished activities are dropped even if they never
        // call removeActivity.
        mActivityList.clear();
    }

    public ArrayList<HealthTableItem> getmProjectData() {
        return mProjectData;
    }

    public void setmProjectData(ArrayList<HealthTableItem> mProjectData) {
        // Replaces the reference; ShopHealthListAdapter passes its own list here, so its later
        // spinner changes are seen without another call.
        this.mProjectData = mProjectData;
    }

    public String getmWorkPrice() {
        return mWorkPrice;
    }

    public void setmWorkPrice(String mWorkPrice) {
        this.mWorkPrice = mWorkPrice;
    }
}
