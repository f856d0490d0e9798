/*
 * Shows a shop's information page on a plain FragmentActivity. It scrolls the page slightly, then
 * passes the close button, the bottom layout, four category labels, the service list and the
 * technician text to a ShopInfoActivityModel, and starts the model with main(). onDestroy calls
 * the model's destoryNet() and removes the activity from MyApplication, matching the addActivity
 * call in onCreate. onResume and onPause report the 商铺信息 page to Umeng.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.app.MyApplication;
import com.qualelia.carneeds.model.ShopInfoActivityModel;

/**
 * 作用：商铺信息
 */
public class ShopInfoActivity extends FragmentActivity {
    private ShopInfoActivityModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_info);
        //添加activity到MyApplication中
        MyApplication.getInstance().addActivity(this);
        init();
    }

    private void init() {
        model = new ShopInfoActivityModel(this);
        ScrollView scrollView = (ScrollView) findViewById(R.id.sv_shopinfo);
        // Scrolls the ScrollView to 20 pixels below the top right after the layout is set;
        // smoothScrollTo animates the move instead of jumping.
        scrollView.smoothScrollTo(0, 20);
        Button btnClose = (Button) findViewById(R.id.btn_shop_actionbar_close);
        model.setmBtnClose(btnClose);
        //底部的父布局
        LinearLayout parents = (LinearLayout) findViewById(R.id.layout_shop_down);
        model.setmLayoutParents(parents);
        //洗车
        TextView xiche = (TextView) findViewById(R.id.tv_shopitem_xiche);
        model.setmTvXiche(xiche);
        //保养
        TextView baoyang = (TextView) findViewById(R.id.tv_shopitem_baoyang);
        model.setmTvBaoyang(baoyang);
        //维修
        TextView weixiu = (TextView) findViewById(R.id.tv_shopitem_weixiu);
        model.setmTvWeixiu(weixiu);
        //美容
        TextView meirong = (TextView) findViewById(R.id.tv_shopitem_meirong);
        model.setmTvMeirong(meirong);
        //服务项目列表
        ListView listView = (ListView) findViewById(R.id.lv_shop_service);
        // Making the ListView non-focusable keeps it from claiming focus inside the surrounding
        // ScrollView, which can otherwise scroll the page to the list.
        listView.setFocusable(false);
        model.setmListView(listView);
        //技师介绍
        TextView jishijieshao = (TextView) findViewById(R.id.tv_shopinfo_jishijieshao);
        model.setmTvJishiJIeshao(jishijieshao);

        // main() runs only after every view has been handed to the model.
        model.main();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("商铺信息");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("商铺信息");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        model.destoryNet();

        //从MyApplication中移除activity
        MyApplication.getInstance().removeActivity(this);
    }
}
