/*
 * Shows the article list of the Found tab through TabFoundActivityModel and treats back as a
 * double-press exit. The first back press shows a toast and stores the time in exitTime. A second
 * press within 2000 ms finishes the activity and ends the process.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.TabFoundActivityModel;
import com.qualelia.carneeds.widget.listview.ListViewFooterLoading;

/**
 * 发现(文章列表)
 */
public class TabFoundActivity extends AppCompatActivity {

    /**
     * Time of the last back press that showed the toast. Starting at 0 means the first press
     * always shows it.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_found);
        TabFoundActivityModel model = new TabFoundActivityModel(this);
        ListViewFooterLoading mListView = (ListViewFooterLoading) findViewById(R.id.lv_tab_found);
        model.setmListView(mListView);
        model.main();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("发现");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("发现");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Example: presses at t=10000 and t=11500 differ by 1500, so the second one exits.
            // Presses at 10000 and 13000 differ by 3000, so the toast shows again and the stored
            // time resets.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // System.exit ends the whole process, not just this activity.
                System.exit(0);
            }
            // Back is consumed in both branches, so the default back handling never runs.
            isDown = true;
        } else {
            isDown = super.onKeyDown(keyCode, event);
        }
        return isDown;
    }
}
