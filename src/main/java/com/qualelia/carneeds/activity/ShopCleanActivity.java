/*
 * Builds the car-wash booking list screen: onCreate inflates activity_shop_clean, registers the
 * activity with MyApplication, passes every view the screen needs to a ShopCleanActivityModel and
 * then calls its main(). The model is kept in a field because onDestroy calls its destroyNet(),
 * and the MyApplication registration is also undone there. onResume and onPause report the session
 * and the page named 洗车列表预约 to the Umeng analytics agent.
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
import com.qualelia.carneeds.model.ShopCleanActivityModel;
import com.qualelia.carneeds.widget.ObservableScrollView;

/**
 * 作用：洗车列表预约
 */
public class ShopCleanActivity extends AppCompatActivity {
    // Model层
    private ShopCleanActivityModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init(), since each findViewById there looks views up in it
        // and would return null otherwise.
        setContentView(R.layout.activity_shop_clean);
        //添加activity到MyApplication中
        MyApplication.getInstance().addActivity(this);
        // init() also creates the model, so the later lifecycle methods that use the model field
        // depend on this call having run.
        init();
    }

    private void init() {
        model = new ShopCleanActivityModel(this);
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
        // onPause passes the same page name to onPageEnd, so the start and end calls pair up in
        // the page report.
        MobclickAgent.onPageStart("洗车列表预约"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("洗车列表预约");
    }

    @Override
    protected void onDestroy() {
        // Destroying the network work and removing the activity from MyApplication undo the setup
        // done in onCreate.
        super.onDestroy();
        //销毁网络请求
        model.destroyNet();

        //从MyApplication中移除activity
        MyApplication.getInstance().removeActivity(this);
    }


}
