/*
 * Check-up item screen (健康时间证). init() wires the model's views and calls main(): the action bar,
 * whose spare text is set to 确定, the add-car and car-info layouts, the car icon, name and plate
 * texts, the distance row and its click area, a ListView and the header layout. After init() has
 * run, onCreate registers the model's health-message broadcast, and onDestroy unregisters it.
 * Results from other screens are routed to the model: a car chosen on the my-car screen goes to
 * netSendCar, and a distance string goes to sendDistance. Each resume also asks the model for the
 * cached car.
 */
package com.qualelia.carneeds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.app.MyApplication;
import com.qualelia.carneeds.model.HealthItemActivityModel;
import com.qualelia.carneeds.model.MyCarActivityModel;
import com.qualelia.carneeds.model.javabean.MyCarInfoBean;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 健康时间证
 */
public class HealthItemActivity extends AppCompatActivity {

    /**
     * Used by the lifecycle methods and by onActivityResult, so it has to be a field.
     */
    private HealthItemActivityModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_item);
        MyApplication.getInstance().addActivity(this);
        init();
        // Placed after init() because init() creates the model; paired with
        // unRegistBroadHealthMesg in onDestroy.
        model.registBroadHealthMesg();
    }

    private void init() {
        model = new HealthItemActivityModel(this);

        Button mBtnClose = (Button) findViewById(R.id.btn_actionbar_return);
        model.setmBtnClose(mBtnClose);

        TextView mTvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        model.setmTvTitle(mTvTitle);

        TextView mTvOther = (TextView) findViewById(R.id.tv_actionbar_other);
        // The spare action bar slot gets the text 确定 before the model receives it.
        mTvOther.setText("确定");
        model.setmTvOther(mTvOther);

        LinearLayout mLayoutAddCar = (LinearLayout) findViewById(R.id.layout_healthcar_item_addcar);
        model.setmLayoutAddCar(mLayoutAddCar);

        LinearLayout mLayoutShowCar = (LinearLayout) findViewById(R.id.layout_healthcar_item_carinfo);
        model.setmLayoutShowCar(mLayoutShowCar);

        CircleImageView mCarIcon = (CircleImageView) findViewById(R.id.civ_healthcar_item_car_icon);
        model.setmCarIcon(mCarIcon);

        TextView mTvCarName = (TextView) findViewById(R.id.tv_healthcar_item_carname);
        model.setmTvCarName(mTvCarName);

        TextView mTvCarNum = (TextView) findViewById(R.id.tv_healthcar_item_carnum);
        model.setmTvCarNum(mTvCarNum);

        LinearLayout layoutDistance = (LinearLayout) findViewById(R.id.layout_healthcar_item_distance);
        model.setmLayoutShowDistance(layoutDistance);

        TextView showDistance = (TextView) findViewById(R.id.tv_healthcar_item_distance);
        model.setmTvDistance(showDistance);

        ListView lv_health_item = (ListView) findViewById(R.id.lv_health_item);
        model.setmListView(lv_health_item);

        // The distance area comes as two layouts: one that shows the distance
        // (layout_healthcar_item_distance) and a separate click target.
        LinearLayout layout_healthcar_item_distance_click = (LinearLayout) findViewById(R.id.layout_healthcar_item_distance_click);
        model.setmLayoutDistanceClick(layout_healthcar_item_distance_click);

        LinearLayout layout_healthcar_item_item = (LinearLayout) findViewById(R.id.layout_healthcar_item_item);
        model.setmLayoutItem(layout_healthcar_item_item);


        LinearLayout mLayoutHeard = (LinearLayout) findViewById(R.id.layout_healthcar_heard);
        model.setmLayoutHeard(mLayoutHeard);
        model.main();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Branches on resultCode only and ignores requestCode, so any screen that returns
        // MYCAR_SEND with a carInfo parcelable feeds netSendCar.
        if(resultCode == MyCarActivityModel.MYCAR_SEND) {
            MyCarInfoBean carInfo = data.getParcelableExtra("carInfo");
            model.netSendCar(carInfo);
        }

        // A second, independent check: result code 111 carries a distance string extra, which is
        // passed to sendDistance as is.
        if(resultCode==111){
            String dis = data.getStringExtra("distance");
            model.sendDistance(dis);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Android delivers onActivityResult before onResume, so a result handled above is
        // processed before this cached-car read.
        model.getCachedCar();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the broadcast registered in onCreate, then drops this activity from the
        // application instance.
        model.unRegistBroadHealthMesg();
        MyApplication.getInstance().removeActivity(this);
    }
}
