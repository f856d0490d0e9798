/*
 * Shows the maintenance booking details, reusing the activity_shop_info_clean layout with the
 * title 保养. Unlike the car-wash detail screen, it keeps its ShopInfoHealthActivityModel in a field
 * and also hands over the auto-match text and the label beside the saving amount. The field is
 * needed because, after init(), the model registers a price broadcast that onDestroy must
 * unregister. Umeng gets the 保养预约列表 page in onResume and onPause.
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
import com.qualelia.carneeds.model.ShopInfoHealthActivityModel;
import com.qualelia.carneeds.widget.ObservableScrollView;

/**
 * 作用：保养预约详情
 */
public class ShopInfoHealthActivity extends AppCompatActivity {

    /**
     * Kept as a field so that onCreate and onDestroy reach the same model for broadcast
     * registration and unregistration.
     */
    private ShopInfoHealthActivityModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_info_clean);
        //添加activity到MyApplication中
        MyApplication.getInstance().addActivity(this);
        // init() creates the model, so it has to come before registBroadPrice().
        init();
        //注册价格广播
        model.registBroadPrice();
    }

    private void init() {
        model = new ShopInfoHealthActivityModel(this);
        //返回按钮
        Button close = (Button) findViewById(R.id.btn_actionbar_return);
        model.setmBtnClose(close);
        //标题
        TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
        // The title is set in code because the layout is shared with the car-wash and beauty
        // detail screens.
        title.setText("保养");
        //底部总金额
        TextView price = (TextView) findViewById(R.id.tv_cleancar_shop_down_price);
        model.setmTvPrice(price);
        //自动匹配
        TextView match = (TextView) findViewById(R.id.tv_health_match);
        model.setmTvMatchePrice(match);
        //省多少钱的文字
        TextView shentText= (TextView) findViewById(R.id.tv_shop_down_sheng_text);
        model.setmTvShengText(shentText);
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
        listView.setFocusable(false);
        model.setmListview(listView);
        //ScrollView
        ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scrollView_shop_clean);
        model.setmScrollView(scrollView);

        // main() comes last, after all views are set on the model.
        model.main();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("保养预约列表");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("保养预约列表");
    }

    @Override
    protected void onDestroy() {
        // unRegistBroadPrice() pairs with the registBroadPrice() call in onCreate.
        super.onDestroy();

        //取消注册广播
        model.unRegistBroadPrice();
        //从MyApplication中移除activity
        MyApplication.getInstance().removeActivity(this);
    }
}
