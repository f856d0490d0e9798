/*
 * Backs a city-picker screen. It reads the current city from the launching intent and builds one
 * bean for each entry of Constant.CITY_ARRYA. Both the list and that city go to
 * HomeCityListAdapter. Tapping a row stores that row's name through CacheTools and finishes the
 * activity; the close button finishes without storing anything. The view setters must be called
 * before main(), because init binds the title, listeners and adapter only to views that are
 * already set.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelia.carneeds.adapter.HomeCityListAdapter;
import com.qualelia.carneeds.constant.Constant;
import com.qualelia.carneeds.model.javabean.HomeCityListBean;
import com.qualelia.carneeds.util.CacheTools;

import java.util.ArrayList;

/**
 * 选择城市
 */
public class HomeCityActivityModel {

    /**
     * Host activity: it supplies the intent extra and the adapter context, and it is finished on
     * close or on a pick.
     */
    private Activity mContext;
    private TextView mTitle;
    //关闭
    private Button mBtnClose;
    private ListView mListView;
    /**
     * Filled in the same order as Constant.CITY_ARRYA, so a list position maps straight to one
     * city name.
     */
    private ArrayList<HomeCityListBean> mList;

    public HomeCityActivityModel(Activity context){
        this.mContext = context;
    }

    public void main(){
        init();
    }

    private void init() {
        setTitle("已开通城市");
        //接受首页传来的城市
        String city = mContext.getIntent().getStringExtra("city");
        setListener();
        // The city from the intent is null when the extra is absent; it is only passed on to the
        // adapter.
        getCityMessage(city);
    }

    private void getCityMessage(String city) {
        mList = new ArrayList<>();
        String[] cityArrya = Constant.CITY_ARRYA;
        for (String item : cityArrya){
            HomeCityListBean bean = new HomeCityListBean();
            bean.setCityName(item);
            mList.add(bean);
        }
        setListViewAdapter(mList, city);
    }

    private void setListViewAdapter(ArrayList<HomeCityListBean> list, String city) {
        // Without a ListView the list is still built but never shown.
        if(null != mListView){
            HomeCityListAdapter adapter = new HomeCityListAdapter(mContext, list, city);
            mListView.setAdapter(adapter);
        }
    }

    private void setTitle(String title){
        if(mTitle != null){
            mTitle.setText(title);
        }
    }

    private void setListener(){
        onClickClose();
        listviewListener();
    }

    private void listviewListener(){
        if(null != mListView){
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter holds this same list, so position indexes mList directly; for
                    // example, tapping row 0 stores the first name in CITY_ARRYA.
                    CacheTools.setCityLocation(mContext, mList.get(position).getCityName());
                    mContext.finish();
                }
            });
        }
    }

    private void onClickClose(){
        if(mBtnClose != null){
            mBtnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.finish();
                }
            });
        }
    }

    public void setmTitle(TextView mTitle) {
        this.mTitle = mTitle;
    }

    public void setmBtnClose(Button mBtnClose) {
        this.mBtnClose = mBtnClose;
    }

    public void setmListView(ListView mListView) {
        this.mListView = mListView;
    }
}
