/*
 * Designated-driver list screen (代驾). It passes the close button, the title text and a ListView to
 * a DaijiaActivityModel and starts it with main(). It also reports page start and end to analytics
 * on resume and pause. The model is local to init(), so the activity keeps no field for it.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.DaijiaActivityModel;

/**
 * 代驾列表
 */
public class DaiJiaActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daijia);
        init();
    }

    private void init() {
        DaijiaActivityModel model = new DaijiaActivityModel(this);

        Button btnClose = (Button) findViewById(R.id.btn_actionbar_return);
        model.setmBtnClose(btnClose);

        TextView title = (TextView) findViewById(R.id.tv_actionbar_title);
        model.setmTvTitle(title);

        ListView listView = (ListView) findViewById(R.id.lv_daijia);
        model.setmListview(listView);
        // Called once every view has been set on the model.
        model.main();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The page name must match the one in onPause for the pair to be recorded as one visit.
        MobclickAgent.onPageStart("代驾");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("代驾");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
