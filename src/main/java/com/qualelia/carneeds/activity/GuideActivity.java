/*
 * Shows a three-page swipe introduction built from the PAGES strings, with a start button that
 * appears on the last page. Each page is a centered TextView created on demand by an inline
 * PagerAdapter. A page-change listener sets the button's visibility. Clicking the button clears
 * the guide flag in CacheTools, opens HomeActivity and finishes, so back does not return here.
 */
package com.qualelia.carneeds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.util.CacheTools;

/**
 * 引导页
 */
public class GuideActivity extends AppCompatActivity {

    /**
     * The page count and order come from this array; each newline splits a page's text into two
     * centered lines.
     */
    private static final String[] PAGES = {"洗车 保养 美容\n一键预约", "附近商家\n地图一目了然", "我的爱车\n违章 保险 代驾"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        final Button mBtnStart = (Button) findViewById(R.id.btn_guide_start);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.vp_guide);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuideActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(26);
                page.setTextColor(getResources().getColor(R.color.white));
                page.setText(PAGES[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem added, which keeps the container in step
                // with the pager.
                container.removeView((View) object);
            }
        });
        // 最后一页显示按钮
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages, only position 2 shows the button. onPageSelected does not fire
                // for the initial page, so the button's starting visibility comes from the layout.
                mBtnStart.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        mBtnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 引导只显示一次
                CacheTools.setAppGuideState(GuideActivity.this, false);
                // Calling finish() after starting the home screen removes the guide from the back
                // stack.
                startActivity(new Intent(GuideActivity.this, HomeActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("引导页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("引导页");
    }
}
