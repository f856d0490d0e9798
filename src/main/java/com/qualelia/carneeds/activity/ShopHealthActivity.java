/*
 * Builds the maintenance service list screen the same way as the car-wash list, passing its views
 * to a ShopHealthActivityModel and then calling main(). These include the auto-match text and the
 * labour-price text. After init(), the model's price broadcast is registered, and onDestroy undoes
 * each step in turn: network teardown, broadcast unregistration and removal from MyApplication.
 * Only session-level Umeng calls are made here; no page start or end is reported.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.app.MyApplication;
import com.qualelia.carneeds.model.ShopHealthActivityModel;
import com.qualelia.carneeds.widget.ObservableScrollView;

/**
 * 作用：保养列表
 */
public class ShopHealthActivity extends AppCompatActivity {
    //Model层
    private ShopHealthActivityModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_health);
        //添加activity到MyApplication中
        MyApplication.getInstance().addActivity(this);
        // init() must run first because it creates the model; calling registBroadPrice() before it
        // would hit a null model field.
        init();
        //注册价格广播
        model.registBroadPrice();
    }

    private void init() {
        // The model takes the activity itself, and the views below are set on it one at a time;
        // all of them are set before main() is called at the end of init().
        model = new ShopHealthActivityModel(this);
        //关闭
        Button close = (Button) findViewById(R.id.btn_shop_actionbar_close);
        model.setmBtnClose(close);
        //自动匹配
        TextView matchPrice = (TextView) findViewById(R.id.tv_health_match);
        model.setmTvMatchPrice(matchPrice);
        //底部总金额
        TextView price = (TextView) findViewById(R.id.tv_cleancar_shop_down_price);
        model.setmTvPrice(price);
        //省多少钱
        TextView sheng = (TextView) findViewById(R.id.tv_cleancar_shop_down_sheng);
        model.setmTvSheng(sheng);
        //提交预约
        Button btnReserve = (Button) findViewById(R.id.btn_cleancar_shop_down_reserve);
        model.setmBtnReserve(btnReserve);
        //最下面布局
        LinearLayout layoutDown = (LinearLayout) findViewById(R.id.layout_shop_down);
        model.setmLayoutDown(layoutDown);
        //服务项目列表
        ListView listView = (ListView) findViewById(R.id.lv_shop_service);
        model.setmListview(listView);
        //工时价格
        TextView workPrice = (TextView) findViewById(R.id.tv_healthcar_item_workprice);
        model.setmTvWorkPrice(workPrice);
        //ScrollView
        ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scrollView_shop_clean);
        model.setmScrollView(scrollView);
        //ActionBar
        LinearLayout actionbar = (LinearLayout) findViewById(R.id.layout_shop_actionbar);
        model.setmActionBar(actionbar);

        //Model主流程
        model.main();
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // unRegistBroadPrice() balances the registBroadPrice() call made in onCreate.
        super.onDestroy();
        //销毁网络请求
        model.destroyNet();
        //取消注册广播
        model.unRegistBroadPrice();
        //从MyApplication中移除activity
        MyApplication.getInstance().removeActivity(this);
    }


}
