/*
 * Sets up a four-tab order screen where a radio group selects the page of a view pager whose
 * fragments and titles are built in matching order. The host must inject the pager, radio group,
 * title view and close button through the setters before calling main, and init wires only those
 * that are non-null. The close button finishes the activity.
 */
package com.qualelia.carneeds.model;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qualelia.carneeds.R;
import com.qualelia.carneeds.adapter.DingdanViewpagerAdapter;
import com.qualelia.carneeds.fragment.DdAllFragment;
import com.qualelia.carneeds.fragment.DdAlreadyFragment;
import com.qualelia.carneeds.fragment.DdPingjiaFragment;
import com.qualelia.carneeds.widget.ViewpagerNotMove;

import java.util.ArrayList;
import java.util.List;

public class MyDingDanActivityModel extends BaseModel {

    private FragmentActivity mContext;
    private Button mBtnClose;
    private RadioGroup mRadioGroup;
    private TextView mTvTitle;
    private ViewpagerNotMove mViewPager;

    public MyDingDanActivityModel(FragmentActivity context){
        mContext = context;
    }

    /**
     * The title is set after init; setTitle does nothing if no title view was injected.
     */
    public void main() {
        init();
        setTitle("我的订单");
    }

    private void init() {
        initViewPager();
        initRadioGroup();
        setListener();
    }

    /**
     * Each radio button id maps to a fixed pager index from 0 to 3, matching the order of
     * titleList; any other id is ignored.
     */
    private void initRadioGroup() {
        if (mRadioGroup != null){
            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId){
                        case R.id.rb_mydingdan_all:
                            mViewPager.setCurrentItem(0);
                            break;
                        case R.id.rb_mydingdan_daifukuan:
                            mViewPager.setCurrentItem(1);
                            break;
                        case R.id.rb_mydingdan_yifukuan:
                            mViewPager.setCurrentItem(2);
                            break;
                        case R.id.rb_mydingdan_daipingjia:
                            mViewPager.setCurrentItem(3);
                            break;
                    }
                }
            });
        }
    }

    private void initViewPager() {
        if (mViewPager!=null){
            // The fragment at index i pairs with title i and with the radio case that selects page
            // i, so reordering one list means reordering the others and the switch in
            // initRadioGroup.
            List<Fragment> fragmentList = new ArrayList<>();
            fragmentList.add(new DdAllFragment());
            fragmentList.add(new DdAlreadyFragment());
            fragmentList.add(new DdAlreadyFragment());
            fragmentList.add(new DdPingjiaFragment());
            List<String> titleList = new ArrayList<>();
            titleList.add("全部");
            titleList.add("待付款");
            titleList.add("已付款");
            titleList.add("待评价");
            // Uses the activity's support fragment manager, so the pages are attached to this
            // FragmentActivity.
            DingdanViewpagerAdapter adapter = new DingdanViewpagerAdapter(mContext.getSupportFragmentManager(),fragmentList,titleList);
            mViewPager.setAdapter(adapter);
        }
    }

    /**
     * Without an injected close button, no finish handler is attached.
     */
    private void setListener() {
        if (mBtnClose != null){
            mBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.finish();
                }
            });
        }
    }

    private void setTitle(String str){
        if (mTvTitle != null)
            mTvTitle.setText(str);
    }

    public void setmBtnClose(Button mBtnClose) {
        this.mBtnClose = mBtnClose;
    }

    public void setmTvTitle(TextView mTvTitle) {
        this.mTvTitle = mTvTitle;
    }

    public void setmViewPager(ViewpagerNotMove mViewPager) {
        this.mViewPager = mViewPager;
    }

    public void setmRadioGroup(RadioGroup mRadioGroup) {
        this.mRadioGroup = mRadioGroup;
    }
}
