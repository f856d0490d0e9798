/*
 * Builds the beauty booking list screen on the activity_shop_clean layout, which the car-wash list
 * also uses. It looks up the same view ids and passes them to a ShopMeiRongActivityModel before
 * calling main(). The model is kept in a field so that onDestroy can call its destroyNet() before
 * the activity is removed from MyApplication. onResume and onPause report the session and the
 * 美容预约列表 page to Umeng, the same page name the beauty detail screen uses.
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
import com.qualelia.carneeds.model.ShopMeiRongActivityModel;
import com.qualelia.carneeds.widget.ObservableScrollView;

/**
 * 作用：美容列表预约
 */
public class ShopMeiRongActivity extends AppCompatActivity {
    // Model层
    private ShopMeiRongActivityModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because this layout is shared with ShopCleanActivity, any change to its view ids affects
        // both screens.
        setContentView(R.layout.activity_shop_clean);
        //添加activity到MyApplication中
        MyApplication.getInstance().addActivity(this);
        init();
    }

    private void init() {
        model = new ShopMeiRongActivityModel(this);
        //关闭按钮
        Button close = (Button) findViewById(R.id.btn_shop_actionbar_close);
        model.setmBtnClose(close);
        //底部总金额
        TextView price = (TextView) findViewById(R.id.tv_cleancar_shop_down_price);
        model.setmTvPrice(price);
        //省多少钱
        TextView sheng = (TextView) findViewById(R.id.tv_cleancar_shop_down_sheng);
        model.setmTvSheng(sheng);
        //提交预约
        Button btnReserve = (Button) findViewById(R.id.btn_cleancar_shop_down_reserve);
        model.setmBtnReserve(btnReserve);
        //最下面的布局
        LinearLayout layoutDown = (LinearLayout) findViewById(R.id.layout_shop_down);
        model.setmLayoutDown(layoutDown);
        //服务项目列表
        ListView listView = (ListView) findViewById(R.id.lv_shop_service);
        // Unlike in the car-wash list, this list is made non-focusable before the model receives
        // it.
        listView.setFocusable(false);
        model.setmListview(listView);
        //ScrollView
        ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scrollView_shop_clean);
        model.setmScrollView(scrollView);
        //ActionBar
        LinearLayout actionbar = (LinearLayout) findViewById(R.id.layout_shop_actionbar);
        model.setmActionBar(actionbar);

        //Model层主流程
        model.main();
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
        // onPageEnd in onPause uses the identical string, so the page timing pairs up.
        MobclickAgent.onPageStart("美容预约列表"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("美容预约列表");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //销毁网络请求
        model.destroyNet();

        //从MyApplication中移除activity
        MyApplication.getInstance().removeActivity(this);
    }
}
