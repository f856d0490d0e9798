/*
 * Drives a city picker screen: the caller injects views and location strings through the setters,
 * then calls main(). init() reads the "jcity" asset, parses its provinces with Gson into
 * mCityList, and binds a sticky-header province list whose first row is a location row. Tapping a
 * province opens a locked drawer listing that province's cities. Tapping a city, or a resolved
 * location row, returns "province,city" under extra "cityName" with result code CITY_SEND and
 * finishes the activity. Views must be set before main(), because each listener is attached only
 * if its view is non-null at that moment.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.adapter.MainCityChildListAdapter;
import com.qualelia.carneeds.adapter.MainCityListAdapter;
import com.qualelia.carneeds.model.javabean.CityChlidListBean;
import com.qualelia.carneeds.model.javabean.CityData;
import com.qualelia.carneeds.model.javabean.CityListBean;
import com.qualelia.carneeds.model.javabean.CityListData;
import com.qualelia.carneeds.util.AppTools;
import com.qualelia.carneeds.widget.draglayout.SideLetterBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CityListActivityModel {
    //上下文
    private Activity mContext;

    //省 侧边滑动栏
    private StickyListHeadersListView mMainListView;

    //抽屉布局
    private DrawerLayout mDrawerLayout;
    //省详细展示亚单位
    private ListView mChildListView;
    //右边索引
    private SideLetterBar mSideBar;

    /**
     * Popup text view that the side bar uses to show the letter being touched.
     */
    private TextView mTvShowSide;
    //标题
    private TextView tvTitle;

    private Button mBtnActinBarClose;
    //Adapter
    private MainCityListAdapter adapter;
    //城市信息
    private ArrayList<CityListBean> mProvincelist;
    //解析数据集合
    private ArrayList<CityListData> mCityList;
    //存放地址的信息

    private String mProvince;
    /**
     * Province of the location row; with mcity it forms the result when row 0 is tapped.
     */
    private String mProvinceLocarion;
    private String mcity;

    /**
     * The activity is both the adapters' context and the screen whose result is set and which is
     * finished.
     */
    public CityListActivityModel(Activity context) {
        mContext = context;
    }

    public void main() {
        init();
    }

    private void init() {
        setTitle("选择城市");
        // Created before parsing so the click handlers' size() checks never see null when the
        // asset is empty.
        mCityList = new ArrayList<>();
        //设置蒙版背景颜色
        setDrawerLayoutBackground();
        //读取jason 文件信息
        String jason = AppTools.getAssetsJson(mContext, "jcity");
        // An empty asset skips getMessage, so no adapter is created; the main list stays empty,
        // and the side bar and setLocationInfo do nothing.
        if (!TextUtils.isEmpty(jason)) {//判断是否为空
            getMessage(jason);//数据
        }
        //锁住布局
        closeLayout();
        //事件集合
        setListner();
    }

    /**
     * Each registration is skipped when its view is still null, so views set after main() never
     * get listeners.
     */
    private void setListner() {
        //侧边栏监听
        setSideBarListener();
        //主侧边栏监听 点击事件
        setMainListListener();
        //主侧边栏的亚文件夹监听回调
        setMainChildListListener();
        //抽屉回调监听
        setDrawerListener();
        //actionbar 关闭
        onClickActionBarClose();


    }

    /**
     * 县级菜单栏监听回调
     */
    private void setMainChildListListener() {

        if (mChildListView != null) {

            mChildListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    TextView tv = (TextView) view.findViewById(R.id.tv_child_list_item);
                    // mProvince was set by the province tap that opened this drawer; a province
                    // "A" and city "B" give "A,B".
                    intent.putExtra("cityName", mProvince + "," + tv.getText().toString());
                    mContext.setResult(MyCarChooseActivityModel.CITY_SEND, intent);
                    mContext.finish();
                }
            });
        }
    }

    /**
     * 关闭 actionbar
     */
    private void onClickActionBarClose() {
        if (mBtnActinBarClose != null) {
            mBtnActinBarClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.finish();
                }
            });
        }
    }

    private void setSideBarListener() {

        // The popup is attached only when both views exist.
        if (mTvShowSide != null && mSideBar != null) {
            mSideBar.setTextDialog(mTvShowSide);

        }
        if (mSideBar != null) {
            mSideBar.setOnTouchingLetterChangedListener(new SideLetterBar.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String s) {
                    if (adapter != null) {
                        // Looks up the first row whose section matches the touched letter's first
                        // character; -1 means there is none, and the selection is left unchanged.
                        // The adapter is non-null only when mMainListView was non-null.
                        int position = adapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            mMainListView.setSelection(position);
                        }
                    }
                }
            });
        }
    }

    private void setMainListListener() {
        if (mMainListView != null) {
            mMainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row 0 is the location row that getMessage inserted. While its label still
                    // reads "正在定位", the tap is ignored.
                    if (position == 0) {
                        String loc = ((TextView) view.findViewById(R.id.tv_main_list_item)).getText().toString().trim();
                        if (!"正在定位".equals(loc)) {
                            Intent intent = new Intent();
                            intent.putExtra("cityName", mProvinceLocarion + "," + mcity);
                            mContext.setResult(MyCarChooseActivityModel.CITY_SEND, intent);
                            mContext.finish();
                        }

                    } else {
                        //不是定位项 就打开抽屉
                        mDrawerLayout.openDrawer(mChildListView);
                        // 列表第一项是定位项，省份下标需减一
                        int provinceIndex = position - 1;
                        // The location row shifts provinces down by one; for example, list
                        // position 3 maps to mCityList index 2.
                        getChildMessage(provinceIndex);

                        // mProvince is updated only when provinces were parsed; the city tap reads
                        // it later.
                        if (mCityList.size() != 0) {
                            mProvince = mCityList.get(provinceIndex).getValue();
                        }
                    }
                }
            });
        }
    }

    /**
     * 设置蒙版的背景颜色
     */
    private void setDrawerLayoutBackground() {
        if (mDrawerLayout != null) {
            // A transparent scrim leaves the province list unshaded beneath the open drawer.
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        }

    }

    /**
     * 抽屉的监听
     */
    private void setDrawerListener() {
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    // Unlocked while open so the user can swipe it shut.
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    // Relocked when closed so it cannot be swiped open without a province being
                    // chosen.
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            });
        }
    }

    /**
     * 默认没有打开锁住
     */
    private void closeLayout() {
        if (mDrawerLayout != null) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * 设置sticleyheaders adapter
     *
     * @param list
     */
    private void setCityAdapter(ArrayList<CityListBean> list) {

        if (mMainListView != null) {
            // Kept in a field because the side bar lookup and setLocationInfo use it.
            adapter = new MainCityListAdapter(mContext, list);
            mMainListView.setAdapter(adapter);
        }
    }

    /**
     * 更新数据
     * @param cities
     */
    public void setLocationInfo(ArrayList<CityListBean> cities) {
        // Ignored before main() or when no adapter was built; otherwise hands the new rows to the
        // adapter. getmProvincelist exposes the list this adapter started with.
        if (adapter!=null) {
            adapter.setUpdate(cities);
        }
    }

    /**
     * sticle 数据填充
     *
     * @param s
     */
    private void getMessage(String s) {
        // Reset on each call, so getmProvincelist returns this new list afterwards.
        mProvincelist = new ArrayList<>();
        if (!TextUtils.isEmpty(s)) {

            // Replaces mCityList; indices into it must match the list rows minus the leading
            // location row.
            mCityList = writeJsonM(s);
            for (CityListData p : mCityList) {

                CityListBean data = new CityListBean();
                data.setIndex(p.getIndex());
                data.setProvinceName(p.getValue());
                mProvincelist.add(data);
            }
            // The location row is inserted at index 0 after the loop, under section "#". That is
            // why the click handler subtracts one from the position.
            CityListBean location = new CityListBean();
            location.setIndex("#");
            location.setProvinceName("正在定位");
            mProvincelist.add(0, location);
        }
        setCityAdapter(mProvincelist);

    }

    /**
     * 转化为bean
     *
     * @param s
     * @return
     */
    private ArrayList<CityListData> writeJsonM(String s) {
        // Expects {"country":{"province":[...]}}. A JSONException ends parsing and returns
        // whatever was added before it; for example, a bad element at index 3 yields 3 provinces,
        // and a missing "country" yields none.
        ArrayList<CityListData> datas = new ArrayList<>();
        try {
            JSONObject jsonObj = new JSONObject(s);
            JSONObject jcountry = jsonObj.getJSONObject("country");
            JSONArray jprovince = jcountry.getJSONArray("province");
            int len = jprovince.length();
            Gson gson = new Gson();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = jprovince.getJSONObject(i);
                // Each element is re-serialized and mapped by Gson; Gson's own exceptions are not
                // caught here.
                CityListData data = gson.fromJson(jsonObject.toString(), CityListData.class);
                datas.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return datas;
    }

    /**
     * 设置标题
     *
     * @param s
     */
    private void setTitle(String s) {
        if (tvTitle != null) {
            tvTitle.setText(s);
        }
    }

    /**
     * 设置 listview 的adapter
     *
     * @param list
     */
    private void setChildAdapter(ArrayList<CityChlidListBean> list) {
        if (mChildListView != null) {
            // This local adapter shadows the field, so the field keeps pointing at the province
            // list adapter.
            MainCityChildListAdapter adapter = new MainCityChildListAdapter(mContext, list);
            mChildListView.setAdapter(adapter);
        }
    }

    /**
     * 获取县级菜单 数据
     *
     * @param position
     */
    private void getChildMessage(int position) {

        // When mCityList is empty, an empty list is bound, which clears the drawer.
        ArrayList<CityChlidListBean> list = new ArrayList<>();
        if (mCityList.size() != 0) {
            // position is already an mCityList index, because the caller subtracted one for the
            // location row.
            List<CityData> cityDatas = mCityList.get(position).getCity();
            for (CityData c : cityDatas) {
                CityChlidListBean bean = new CityChlidListBean();
                bean.setCityName(c.getValue());
                list.add(bean);
            }
        }
        setChildAdapter(list);


    }

    //get set 方法


    public void setmDrawerLayout(DrawerLayout mDrawerLayout) {
        this.mDrawerLayout = mDrawerLayout;
    }


    public void setmMainListView(StickyListHeadersListView mMainListView) {
        this.mMainListView = mMainListView;
    }

    public void setmSideBar(SideLetterBar mSideBar) {
        this.mSideBar = mSideBar;
    }

    public void setmChildListView(ListView mChildListView) {
        this.mChildListView = mChildListView;
    }

    public void setmTvShowSide(TextView mTvShowSide) {
        this.mTvShowSide = mTvShowSide;
    }

    public void setTvTitle(TextView tvTitle) {
        this.tvTitle = tvTitle;
    }

    public void setmBtnActinBarClose(Button mBtnActinBarClose) {
        this.mBtnActinBarClose = mBtnActinBarClose;
    }

    public void setMcity(String mcity) {
        this.mcity = mcity;
    }

    public void setmProvince(String mProvince) {
        this.mProvince = mProvince;
    }

    public void setmProvinceLocarion(String mProvinceLocarion) {
        this.mProvinceLocarion = mProvinceLocarion;
    }

    /**
     * Stays null until main() parses a non-empty asset.
     */
    public ArrayList<CityListBean> getmProvincelist() {
        return mProvincelist;
    }
}
