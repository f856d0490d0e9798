/*
 * Runs a web page screen: the activity passes in the close button, title view, web view and its
 * parent layout, then calls main(), which starts a loading animation and makes the close button
 * finish the activity. setWebView configures the web view, stops the animation once progress
 * reaches 100 and loads the URL. destroyWebView detaches and destroys the web view when the screen
 * is done with it.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 网页
 */
public class WebViewActivityModel {

    private Activity mContext;

    private Button mBtnClose;
    private TextView mTvTitle;
    private WebView mWebView;
    private LinearLayout mLyaoutParent;
    private ActivityLoadingModel mWaitAnimation;

    public WebViewActivityModel(Activity activity) {
        mContext = activity;
    }

    public void main() {
        init();
    }

    private void init() {
        // The animation starts before any page loads and is stopped only by the progress callback
        // set in setWebView.
        mWaitAnimation = new ActivityLoadingModel(mContext);
        mWaitAnimation.init();
        mWaitAnimation.startAnimation();

        setListener();
    }

    private void setListener() {
        onClickActionBarClose();
    }

    private void onClickActionBarClose() {
        if (mBtnClose != null) {
            mBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.finish();
                }
            });
        }
    }



    public void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }


    public void setWebView(String url) {

        if (mWebView != null) {
            // Passing true also deletes the disk cache, so each open fetches the page again.
            mWebView.clearCache(true);
            mWebView.getSettings().setJavaScriptEnabled(true);             //启用JS脚本
            mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);           //可使用插件
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.getSettings().setAllowFileAccess(true);                 //可访问文件


            //监听网页加载进度
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Progress runs from 0 to 100; only the final value stops the animation, and a
                    // repeated 100 just calls stopAnimation again.
                    if (newProgress == 100) {
                        mWaitAnimation.stopAnimation();
                    }
                }
            });

            //无乱码
            mWebView.getSettings().setDefaultTextEncodingName("UTF-8");

            //网页自适应屏幕宽度
            mWebView.getSettings().setLoadWithOverviewMode(true);
            // Together with overview mode this lays the page out at its viewport width and zooms
            // out so it fits the screen.
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.loadUrl(url);
        }

    }


    /**
     * Detaches from the parent before clearing children and destroying; both the parent layout and
     * the web view must have been set, and the web view must not be used afterward.
     */
    public void destroyWebView(){
        mLyaoutParent.removeView(mWebView);
        mWebView.removeAllViews();
        mWebView.destroy();
    }


    public void setmBtnClose(Button mBtnClose) {
        this.mBtnClose = mBtnClose;
    }

    public void setmWebView(WebView mWebView) {
        this.mWebView = mWebView;
    }


    public void setmTvTitle(TextView mTvTitle) {
        this.mTvTitle = mTvTitle;
    }


    public void setmLyaoutParent(LinearLayout mLyaoutParent) {
        this.mLyaoutParent = mLyaoutParent;
    }


}
