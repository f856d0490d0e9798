/*
 * Shows the beauty booking details on the shared activity_shop_info_clean layout, titled 美容. It
 * passes the return button, price and saving texts, booking button, bottom layout, list and scroll
 * view to a ShopInfoMeiRongActivityModel and runs main(). The model is a local in init(), so
 * nothing after onCreate refers to it. onDestroy only removes the activity from MyApplication, and
 * onResume and onPause report the 美容预约列表 page to Umeng.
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
import com.qualelia.carneeds.model.ShopInfoMeiRongActivityModel;
import com.qualelia.carneeds.widget.ObservableScrollView;

/**
 * 作用：美容预约详情
 */
public class ShopInfoMeiRongActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_info_clean);
        //添加activity到MyApplication中
        MyApplication.getInstance().addActivity(this);
        init();
    }

    private void init() {
        // Unlike in ShopInfoHealthActivity, the model is not stored in a field, and no later
        // lifecycle method here uses it.
        ShopInfoMeiRongActivityModel model = new ShopInfoMeiRongActivityModel(this);
        //返回按钮
        Button close = (Button) findViewById(R.id.btn_actionbar_return);
        model.setmBtnClose(close);
        //标题
        TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
        title.setText("美容");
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
        // Making the list non-focusable before the model gets it keeps focus off the list inside
        // the scroll view.
        listView.setFocusable(false);
        model.setmListview(listView);
        //ScrollView
        ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scrollView_shop_clean);
        model.setmScrollView(scrollView);


        // All views are set on the model before main() is called.
        model.main();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("美容预约列表");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("美容预约列表");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //从MyApplication中移除activity
        MyApplication.getInstance().removeActivity(this);
    }
}
