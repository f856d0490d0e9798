/*
 * Shows a reservation's details. init looks up the close and cancel buttons, the time, project and
 * price fields, the list view and two layouts, and passes each to a ReserveInfoActivityModel
 * before calling main(). The model is kept in a field so onDestroy can call destroyNet after
 * super.onDestroy. Analytics page views are reported on resume and pause.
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
import com.qualelia.carneeds.model.ReserveInfoActivityModel;

/**
 * 预约详情
 */
public class ReserveInfoActivity extends AppCompatActivity {
    private ReserveInfoActivityModel model;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_info);

        //初始化布局
        init();

    }

    /**
     * 初始化布局
     */
    private void init() {
        // The model is created before any setter and started last, once all views are in place.
        model = new ReserveInfoActivityModel(this);
        Button close = (Button) findViewById(R.id.btn_shop_actionbar_close);
        model.setmBtnClose(close);
        TextView time = (TextView) findViewById(R.id.tv_reserve_info_time);
        model.setmTvTime(time);
        TextView project = (TextView) findViewById(R.id.tv_reserve_info_project);
        model.setmTvProject(project);
        TextView price = (TextView) findViewById(R.id.tv_reserve_info_price);
        model.setmTvPrice(price);
        LinearLayout reserveSet = (LinearLayout) findViewById(R.id.layout_reserve_set);
        model.setmLayoutReserveSet(reserveSet);
        Button cancel = (Button) findViewById(R.id.btn_cancel_reserve);
        model.setmBtnCancel(cancel);
        ListView listView = (ListView) findViewById(R.id.lv_reserve_info);
        model.setmListView(listView);
        LinearLayout layoutAdd = (LinearLayout) findViewById(R.id.layout_reserve_info_add);
        model.setmLayoutAdd(layoutAdd);
        //初始化ModeL
        model.main();

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("预约详情");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("预约详情");
    }

    /**
     * 销毁资源
     */
    @Override
    protected void onDestroy() {
        // destroyNet is called through the field set in init, on every destroy, after the
        // framework's own teardown.
        super.onDestroy();
        //关闭网络连接
        model.destroyNet();
    }

}
