/*
 * Runs the screen tracked as 违章查询 for a chosen car. Views are handed to a WeiZhangActivityModel
 * before main() runs. The model then loads the cached car and registers a broadcast receiver.
 * onDestroy undoes this after cancelling the model's network work. Cars picked on other screens
 * come back through onActivityResult, and the model gets them according to the result code.
 */
package com.qualelia.carneeds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.MyCarActivityModel;
import com.qualelia.carneeds.model.WeiZhangActivityModel;
import com.qualelia.carneeds.model.javabean.MyCarInfoBean;

import de.hdodenhof.circleimageview.CircleImageView;

public class WeiZhangActivity extends AppCompatActivity {

    private WeiZhangActivityModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wei_zhang);
        // getCachedCar and registBroad run only after init, because they use the model and views
        // set up there.
        init();
        model.getCachedCar();
        model.registBroad();
    }

    private void init() {

        model = new WeiZhangActivityModel(this);
        Button mBtnClose = (Button) findViewById(R.id.btn_actionbar_return);
        model.setmBtnClose(mBtnClose);

        TextView mTvOther = (TextView) findViewById(R.id.tv_actionbar_other);
        model.setmTvOther(mTvOther);

        TextView mTvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        model.setmTvTitle(mTvTitle);

        LinearLayout mLayoutCar = (LinearLayout) findViewById(R.id.layout_cleancar_reserve_car);
        model.setmLayoutCar(mLayoutCar);

        LinearLayout mLayoutNoCar = (LinearLayout) findViewById(R.id.layout_cleancar_reserve_nocar);
        model.setmLayoutNoCar(mLayoutNoCar);

        CircleImageView mCarIcon = (CircleImageView) findViewById(R.id.civ_cleancar_reserve_caricon);
        model.setmCarIcon(mCarIcon);

        TextView mTvCarName = (TextView) findViewById(R.id.tv_cleancar_reserve_carname);
        model.setmTvCarName(mTvCarName);

        TextView mTvCarNum = (TextView) findViewById(R.id.tv_cleancar_reserve_carnum);
        model.setmTvCarNum(mTvCarNum);

        ListView mListView = (ListView) findViewById(R.id.lv_weizhang);
        model.setmListView(mListView);
        model.main();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branch is chosen by resultCode alone; requestCode is not checked.
        if (resultCode == MyCarActivityModel.MYCAR_SEND) {
            // data is read without a null check, so these result codes must come with an Intent
            // that carries carInfo.
            MyCarInfoBean carInfo = data.getParcelableExtra("carInfo");
            model.netSendCar(carInfo);
        }
        if (resultCode == WeiZhangActivityModel.MYCAR_CHECK) {
            MyCarInfoBean carInfo = data.getParcelableExtra("carInfo");
            // The list position arrives under the key "positon" and falls back to 0 when absent.
            int position = data.getIntExtra("positon", 0);
            model.netSendCarLocal(carInfo, position);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);      //统计时长
        MobclickAgent.onPageStart("违章查询");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("违章查询");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the model's pending network work, then unregisters the receiver registered in
        // onCreate.
        model.cancelNet();
        model.unRegistBroad();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = false;
        // Back opens HomeActivity explicitly and finishes this screen, replacing the default back
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
            startActivity(intent);
            finish();
            isDown = true;
        } else {
            isDown = super.onKeyDown(keyCode, event);
        }
        return isDown;
    }

}
