/*
 * Shows a feedback entry screen. init hands the close button, the title, the extra action-bar text
 * and the edit box to a SendIdearActivityModel, then starts the model with main(). The model
 * exists only as a local variable in init, and the activity itself just reports analytics page
 * views.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.SendIdearActivityModel;

/**
 * 发送想法
 */
public class SendIdearActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_idear);
        init();
    }

    /**
     * 初始化布局
     */
    private void init() {
        SendIdearActivityModel model = new SendIdearActivityModel(this);
        Button close = (Button) findViewById(R.id.btn_actionbar_return);
        model.setmBtnClose(close);
        TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
        model.setmTvTitle(title);
        // Looked up here but passed to the model only after the edit box. Every setter still runs
        // before main.
        TextView other = (TextView) findViewById(R.id.tv_actionbar_other);
        EditText editText = (EditText) findViewById(R.id.edit_sendidear);
        model.setmEdit(editText);
        model.setmTvOhter(other);
        //初始化ModeL
        model.main();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("意见反馈");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("意见反馈");
    }

    @Override
    protected void onDestroy() {
        // Only the default teardown happens here, since the activity holds no field through which
        // to release the model.
        super.onDestroy();
    }
}
