/*
 * Lets the user pick one distance string from a list passed in under the "distance" extra, and
 * returns it. Tapping a row sets result code 111 with the chosen string under the same "distance"
 * key, then finishes. The back button finishes without setting a result.
 */
package com.qualelia.carneeds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;

import java.util.ArrayList;

/**
 * 选择公里数 (结果111, "distance")
 */
public class HealthDistanceListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_distance_list);
        ((TextView) findViewById(R.id.tv_actionbar_title)).setText("公里数");
        findViewById(R.id.btn_actionbar_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final ArrayList<String> mList = getIntent().getStringArrayListExtra("distance");
        ListView mListView = (ListView) findViewById(R.id.lv_health_distance);
        // A missing extra shows an empty list instead of failing. With no rows there is nothing to
        // tap, so the click handler never reads a null mList.
        mListView.setAdapter(new ArrayAdapter<>(this, R.layout.layout_health_distance_item,
                mList != null ? mList : new ArrayList<String>()));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mList directly because the adapter shows exactly those items in
                // the same order.
                setResult(111, new Intent().putExtra("distance", mList.get(position)));
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("公里数");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("公里数");
    }
}
