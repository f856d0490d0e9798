/*
 * Shows the user's cached cars in a list and lets them pick one as the default. main() reads the
 * cached JSON array through CacheTools, maps each element to MyCarInfoBean with Gson and binds the
 * result to the ListView. A row click rewrites the cache with that car moved to the front, sends
 * the updata_car and health_item_mesg broadcasts and finishes the activity. Views must be injected
 * through the setters before main().
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualelia.carneeds.adapter.MyCarListAdapter;
import com.qualelia.carneeds.model.javabean.MyCarInfoBean;
import com.qualelia.carneeds.util.CacheTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCarDefaultListModel {

    private Activity mContext;

    // 类
    private Gson mGson;

    // 控件
    private Button mBtnClose;
    private TextView mTvTitle;

    private ListView mListView;

    // List
    private ArrayList<MyCarInfoBean> mList = new ArrayList<MyCarInfoBean>();

    public ChooseCarDefaultListModel(Activity context) {
        this.mContext = context;
    }

    public void main() {
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        setTitle("选择默认车辆");
        mGson = new Gson();
        getCachedCarInfo();
        setListener();
    }

    /**
     * 设置监听
     */
    private void setListener() {
        onClickClose();
        listViewListener();
    }

    /**
     * 列表点击
     */
    private void listViewListener() {
        if (mListView != null) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The cache is rewritten before the broadcasts are sent, so any receiver that
                    // reads it again sees the new first car.
                    setItemDefault(position);

                    mContext.sendBroadcast(new Intent(
                            "updata_car"));
                    mContext.sendBroadcast(new Intent(
                            "health_item_mesg"));
                    mContext.finish();
                }
            });
        }
    }

    /**
     * 关闭点击
     */
    private void onClickClose() {
        if (mBtnClose != null) {
            mBtnClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mContext.finish();
                }
            });
        }
    }

    /**
     * @param string
     *            标题设置
     */
    private void setTitle(String string) {
        if (mTvTitle != null) {
            mTvTitle.setText(string);
        }
    }

    /**
     * @param list
     *            列表适配器设置
     */
    private void setListAdapter(ArrayList<MyCarInfoBean> list) {
        if (mListView != null) {
            MyCarListAdapter adapter = new MyCarListAdapter(mContext, list);
            mListView.setAdapter(adapter);
        }
    }

    /**
     * 解析缓存数据
     */
    private void getCachedCarInfo() {
        String myCarJosn = CacheTools.getMyCarInfo(mContext);
        // With no cached cars nothing is parsed, and the ListView gets no adapter.
        if (!TextUtils.isEmpty(myCarJosn)) {
            analysisMyCar(myCarJosn);
        }
    }

    /**
     * @param string
     *            解析车库
     */
    private void analysisMyCar(String string) {

        try {
            JSONArray jsonArray = new JSONArray(string);
            int size = jsonArray.length();

            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    mList.add(mGson.fromJson(object.toString(),
                            MyCarInfoBean.class));
                    // A new adapter is made after each add, so the last one holds every parsed
                    // car.
                    setListAdapter(mList);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置默认处理：将选中车辆移到缓存列表首位
     * 
     * @param pos
     */
    private void setItemDefault(final int pos) {
        
        // This reads the cache again rather than mList, so pos must index the same array the list
        // was built from. Example: for cached A, B, C and pos 2, C is removed to leave A, B, and
        // the new array is C, A, B.
        JsonArray jsonArray = (JsonArray) new JsonParser().parse(CacheTools
                .getMyCarInfo(mContext));

        JsonObject object = (JsonObject) jsonArray.get(pos);
        jsonArray.remove(pos);
        JsonArray array = new JsonArray();
        array.add(object);
        for (int i = 0; i < jsonArray.size(); i++) {
            // Each element is cast to JsonObject, so every cached entry must be a JSON object.
            array.add((JsonObject) jsonArray.get(i));
        }

        CacheTools.setMyCarInfo(mContext, array.toString());
    }

    public void setmBtnClose(Button mBtnClose) {
        this.mBtnClose = mBtnClose;
    }

    public void setmTvTitle(TextView mTvTitle) {
        this.mTvTitle = mTvTitle;
    }

    public void setmListView(ListView mListView) {
        this.mListView = mListView;
    }

}
