/*
 * Hosts the register or password-recovery form. init finds the action bar, phone, verification
 * code, password and shop-id views plus the agreement text, and hands each to a
 * RegistOrForgetActivityModel. It then calls main() once every setter has run. The activity keeps
 * the model in a field only so onDestroy can call stopCount, and otherwise just reports analytics
 * page views.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.RegistOrForgetActivityModel;

/**
 * 注册账户或找回密码
 */
public class RegistOrForgetActivity extends AppCompatActivity {
    private RegistOrForgetActivityModel mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        init();
    }

    /**
     * 初始化布局
     */
    private void init() {
        // Created before the setters, so main, which runs last, gets a model that already holds
        // every view.
        mModel = new RegistOrForgetActivityModel(this);
        Button btnActionBarClose = (Button) findViewById(R.id.btn_actionbar_return);
        mModel.setmBtnActionBarClose(btnActionBarClose);
        TextView tvActionTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mModel.setmTvActionTitle(tvActionTitle);
        EditText editPhoneNum = (EditText) findViewById(R.id.edit_regist_get_phone_number);
        mModel.setmEditPhoneNum(editPhoneNum);
        EditText editTestNum = (EditText) findViewById(R.id.edit_regist_get_test_number);
        mModel.setmEditTestNum(editTestNum);
        TextView  tvGetTestNum = (TextView) findViewById(R.id.tv_regist_get_test_number);
        mModel.setmTvGetTestNum(tvGetTestNum);
        EditText editPassword = (EditText) findViewById(R.id.edit_regist_password);
        mModel.setmEditPassword(editPassword);
        Button btnRegist = (Button) findViewById(R.id.btn_regist_regist);
        mModel.setmBtnRegist(btnRegist);
        EditText editShopId = (EditText) findViewById(R.id.edit_regist_shopid);
        mModel.setmEditShopId(editShopId);
        LinearLayout layoutShopId = (LinearLayout) findViewById(R.id.layout_regist_shopid);
        mModel.setmLayoutShopId(layoutShopId);
        TextView xieyi = (TextView) findViewById(R.id.tv_regist_xieyi);
        mModel.setmTvXieyi(xieyi);
        //初始化逻辑层
        mModel.main();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The page name matches the one passed to onPageEnd in onPause, so the two calls pair up
        // for this screen.
        MobclickAgent.onPageStart("注册、忘记");

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("注册、忘记");
    }

    /**
     * 销毁资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reaches the model through the field set in init, so init must have run before the
        // activity is destroyed.
        mModel.stopCount();
        System.gc();
    }

}
