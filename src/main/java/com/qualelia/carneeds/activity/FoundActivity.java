/*
 * Tips screen (小贴士) that shows a web page. init() builds a WebViewActivityModel, hands it the
 * parent layout, the WebView, the close button and the title, and calls main(). Afterwards
 * onCreate reads the url extra from the launching intent and gives the model a fixed title and
 * that url. On destroy the model is asked to tear down its WebView.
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

/**
 * 小贴士
 */
public class FoundActivity extends AppCompatActivity {
    /**
     * A field rather than a local, because onCreate and onDestroy use it after init() returns.
     */
    private WebViewActivityModel mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Must come before the setTitle and setWebView calls below, since init() is what creates
        // mModel.
        init();

        Intent mData = getIntent();

        // getStringExtra returns null when the launcher put no url extra; the value is passed on
        // unchanged.
        String url = mData.getStringExtra("url");

        mModel.setTitle("小贴士");
        mModel.setWebView(url);
    }

    private void init() {
        mModel = new WebViewActivityModel(this);
        LinearLayout parent = (LinearLayout) findViewById(R.id.layout_webview_parent);
        mModel.setmLyaoutParent(parent);
        WebView webView = (WebView) findViewById(R.id.wv_home_message);
        mModel.setmWebView(webView);

        Button mBtnClose = (Button) findViewById(R.id.btn_actionbar_return);
        mModel.setmBtnClose(mBtnClose);
        TextView mTvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mModel.setmTvTitle(mTvTitle);

        mModel.main();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("小贴士");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("小贴士");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mModel is always set here because init() runs in every onCreate.
        mModel.destroyWebView();
    }

}
