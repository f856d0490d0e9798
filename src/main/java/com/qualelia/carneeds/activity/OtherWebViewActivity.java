/*
 * Displays a web page whose title and address come from the "title" and "url" extras. Views are
 * handed to WebViewActivityModel, and main() runs before the title and page are set. The address
 * passes through MVolley.rewriteUrl before loading, and onDestroy asks the model to tear the
 * WebView down.
 */
package com.qualelia.carneeds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.WebViewActivityModel;
import com.qualelia.carneeds.util.MVolley;

/**
 * 网页 (标题和地址来自 "title", "url")
 */
public class OtherWebViewActivity extends AppCompatActivity {
    /**
     * Kept as a field so onDestroy can reach the WebView it holds.
     */
    private WebViewActivityModel mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        mModel = new WebViewActivityModel(this);
        mModel.setmLyaoutParent((LinearLayout) findViewById(R.id.layout_webview_parent));
        mModel.setmWebView((WebView) findViewById(R.id.wv_home_message));
        mModel.setmBtnClose((Button) findViewById(R.id.btn_actionbar_return));
        mModel.setmTvTitle((TextView) findViewById(R.id.tv_actionbar_title));
        // main() runs before setTitle and setWebView below, which use the views set above.
        mModel.main();

        Intent mData = getIntent();
        mModel.setTitle(mData.getStringExtra("title"));
        // 页面地址同样按服务器设置改发 (MVolley.rewriteUrl)
        mModel.setWebView(MVolley.rewriteUrl(mData.getStringExtra("url")));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("网页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("网页");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView through the model, which also holds its parent layout.
        mModel.destroyWebView();
    }
}
