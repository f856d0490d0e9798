/*
 * Shows a shop's car-wash booking details. It inflates activity_shop_info_clean, sets the
 * action-bar title to 洗车, passes the return button, price texts, booking button, bottom layout,
 * list and scroll view to a ShopInfoCleanActivityModel, and calls main(). The model exists only as
 * a local in init(), so onDestroy has no reference to it and only removes the activity from
 * MyApplication. Umeng receives the session and the 洗车预约列表 page in onResume and onPause.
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
import com.qualelia.carneeds.model.ShopInfoCleanActivityModel;
import com.qualelia.carneeds.widget.ObservableScrollView;

/**
 * 作用：显示商铺洗车预约详情
 */
public class ShopInfoCleanActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_info_clean);
        //添加activity到MyApplication中
        MyApplication.getInstance().addActivity(this);
        init();
    }

    private void init() {
        ShopInfoCleanActivityModel model = new ShopInfoCleanActivityModel(this);
        //返回按钮
        Button close = (Button) findViewById(R.id.btn_actionbar_return);
        model.setmBtnClose(close);
        //标题
        TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
        // The maintenance and beauty detail screens inflate the same layout file, so each screen
        // writes its own title here in code.
        title.setText("洗车");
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
        // The list is made non-focusable before it is handed to the model, as on the other detail
        // screens.
        listView.setFocusable(false);
        model.setmListview(listView);
        //ScrollView
        ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scrollView_shop_clean);
        model.setmScrollView(scrollView);

        model.main();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("洗车预约列表");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("洗车预约列表");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //从MyApplication中移除activity
        MyApplication.getInstance().removeActivity(this);
    }


}
