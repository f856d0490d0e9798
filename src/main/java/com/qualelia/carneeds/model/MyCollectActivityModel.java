/*
 * Drives a screen listing the user's favourite shops: it fetches the list from a server, shows it
 * in a swipeable list, and lets each row be opened or removed from the favourites. The host
 * activity must inject the list view, close button and title view through the setters before
 * calling main, because init binds the adapter and listeners to those fields. Server calls go
 * through the shared Volley queue with encrypted parameters, and the reply handlers replace or
 * trim mList and push it to the adapter. While registered, a broadcast with the UPDATELIST action
 * triggers a fresh fetch, so the host must pair registBroad with unRegistBroad.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.ShopInfoActivity;
import com.qualelia.carneeds.adapter.ShopCollectListAdapter;
import com.qualelia.carneeds.model.javabean.ShopCollect;
import com.qualelia.carneeds.model.javabean.ShopCollectListData;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;
import com.qualelia.carneeds.widget.listview.SwipeMenu;
import com.qualelia.carneeds.widget.listview.SwipeMenuCreator;
import com.qualelia.carneeds.widget.listview.SwipeMenuItem;
import com.qualelia.carneeds.widget.listview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏Logic
 */
public class MyCollectActivityModel extends BaseModel {

    /**
     * Action string that other components broadcast to make this screen refetch; only intents with
     * exactly this action reach mUpdateList.
     */
    public static final String UPDATELIST = "updat_list";

    private Activity mContext;
    private RequestQueue mQueue;
    private SwipeMenuListView mListView;
    private Button mBtnClose;
    private TextView mTitle;
    private ShopCollectListAdapter adapter;
    /**
     * Backing data for the list; row positions in the list view and the swipe menu index into it.
     * A successful fetch replaces it wholesale, which is why the adapter is handed the new
     * reference each time.
     */
    private ArrayList<ShopCollect> mList = new ArrayList<>();
    private Gson mGson;
    private ActivityLoadingModel mWaitAnimation;
    private ErrorModel mError;
    private ImageView tishi;

    public MyCollectActivityModel(Activity context) {
        mContext = context;
    }

    /**
     * Must be balanced by unRegistBroad, since Android throws IllegalArgumentException when
     * unregistering a receiver that is not registered.
     */
    public void registBroad() {
        IntentFilter intentFilter = new IntentFilter(UPDATELIST);
        mContext.registerReceiver(mUpdateList, intentFilter);
    }

    public void unRegistBroad() {
        mContext.unregisterReceiver(mUpdateList);
    }

    public void main() {
        init();
    }

    private BroadcastReceiver mUpdateList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            netGetCollectMessage();
        }
    };

    /**
     * Order matters: the loading, error and Gson helpers and the request queue must exist before
     * netGetCollectMessage uses them, and the adapter must be set before a reply can call
     * adapter.updataList.
     */
    private void init() {
        mWaitAnimation = new ActivityLoadingModel(mContext);
        mWaitAnimation.init();
        mError = new ErrorModel(mContext);
        mGson = new Gson();
        mQueue = MVolley.getRequestQueue();
        tishi = (ImageView) mContext.findViewById(R.id.im_tishi);
        // The adapter starts on the empty mList; real rows arrive asynchronously from the fetch
        // below.
        setListAdapter(mList);
        setTitle("我的收藏");
        netGetCollectMessage();
        setListener();
    }

    private void setListener() {
        setListViewListener();
        onClickActionBarClose();
        mError.setErrorOnClickListener(new ErrorModel.ErrorOnClickListener() {
            @Override
            public void errorOnClickListener() {
                mError.hideError();
                netGetCollectMessage();
            }
        });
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

    /**
     * Wires nothing when no list view was injected, leaving rows without tap, swipe menu or delete
     * handling.
     */
    private void setListViewListener() {
        if (mListView != null) {
            setListItem();
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the shop details, passing the tapped row's shop id under the "shopId"
                    // extra.
                    mContext.startActivity(new Intent(mContext, ShopInfoActivity.class)
                            .putExtra("shopId", mList.get(position).getShopId()));
                }
            });
            mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // Index 0 is the single "取消收藏" item that setListItem adds, so it is the only
                    // case handled.
                    switch (index) {
                        case 0:
                            // Skips the request when mList is empty, so mList.get is never called
                            // on an empty list.
                            if (!mList.isEmpty())
                                netDelectCollect(mList.get(position).getShopId(), position);
                            break;
                    }
                    return false;
                }
            });
        }
    }

    private void setListItem() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // Converts 90 dp to pixels for the current screen density, e.g. 270 px at density
                // 3.0.
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle("取消收藏");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);
    }

    /**
     * Posts method name User.getFavoriteList, with the request head from netHead serialized to
     * JSON, passed through DES3Utils.encryptMode, Base64-encoded and sent as parameter "p". The
     * loading animation started here is stopped by LocationJson or by the error listener.
     */
    private void netGetCollectMessage() {
        mWaitAnimation.startAnimation();
        StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (!TextUtils.isEmpty(s)) {
                    LocationJson(s);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                mWaitAnimation.stopAnimation();
                // After a network failure the error view is shown; tapping it (see setListener)
                // hides it and fetches again.
                mError.showError();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                JSONObject object = new JSONObject();
                try {
                    netHead(object, mContext);
                    map.put("m", "User.getFavoriteList");
                    // A JSONException from netHead skips both puts, so the request is sent with an
                    // empty parameter map.
                    map.put("p", new String(Base64.encode(DES3Utils.encryptMode(object.toString().getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return map;
            }
        };
        mQueue.add(request);
    }

    /**
     * Parses the fetch reply. A nonzero resCode takes the success branch: "data" is mapped by Gson
     * to ShopCollectListData and its shop list replaces mList. Otherwise errCode and errMsg from
     * the "error" object go to failureLogin. The animation stops on both branches and on a parse
     * error.
     */
    private void LocationJson(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            int resCode = jsonObject.getInt("resCode");
            if (resCode != 0) {
                JSONObject object = jsonObject.getJSONObject("data");
                ShopCollectListData data = mGson.fromJson(object.toString(), ShopCollectListData.class);
                mList = data.getShopList();
                adapter.updataList(mList);
                // An empty list shows the hint image in place of rows; any rows hide it again.
                if (mList.size() == 0){
                    tishi(true);
                }else {
                    tishi(false);
                }
            } else {
                JSONObject error = jsonObject.getJSONObject("error");
                String errMsg = error.getString("errMsg");
                String errCode = error.getString("errCode");
                failureLogin(mContext,errCode,errMsg);
            }
            mWaitAnimation.stopAnimation();
        } catch (JSONException e) {
            e.printStackTrace();
            mWaitAnimation.stopAnimation();
        }
    }

    /**
     * Uses the same encoding as the fetch, but calls User.setFavoriteInfo with this shopId and
     * isFavorite "0". The row position is captured so the reply handler can drop the same row
     * locally without refetching.
     */
    private void netDelectCollect(final String shopId, final int postiton) {
        mWaitAnimation.startAnimation();
        StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (!TextUtils.isEmpty(s)) {
                    LocationDelectJson(s, postiton);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network failure only the animation stops; no error view is shown and the
                // list is left unchanged.
                volleyError.printStackTrace();
                mWaitAnimation.stopAnimation();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                JSONObject object = new JSONObject();
                try {
                    netHead(object, mContext);
                    object.put("shopId", shopId);
                    object.put("isFavorite", "0");
                    map.put("m", "User.setFavoriteInfo");
                    map.put("p", new String(Base64.encode(DES3Utils.encryptMode(object.toString().getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return map;
            }
        };
        mQueue.add(request);
    }

    /**
     * On success, removes the row at the index captured when the swipe was made and rebinds the
     * adapter. For example, deleting position 1 of three shops leaves two rows and keeps the hint
     * hidden, while deleting the last remaining shop shows the hint image.
     */
    private void LocationDelectJson(String s, int postioin) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            int resCode = jsonObject.getInt("resCode");
            if (resCode != 0) {
                if (!mList.isEmpty()) {
                    mList.remove(postioin);
                    adapter.updataList(mList);
                }
                mWaitAnimation.stopAnimation();
                if (mList.size()==0){
                    tishi(true);
                }else {
                    tishi(false);
                }
            } else {
                JSONObject error = jsonObject.getJSONObject("error");
                String errMsg = error.getString("errMsg");
                String errCode = error.getString("errCode");
                failureLogin(mContext,errCode,errMsg);
                mWaitAnimation.stopAnimation();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mWaitAnimation.stopAnimation();
        }
    }

    private void setListAdapter(ArrayList<ShopCollect> list) {
        adapter = new ShopCollectListAdapter(mContext, list);
        mListView.setAdapter(adapter);
    }

    // 设置标题
    private void setTitle(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    /**
     * True shows the hint image with the tishi_collect background; false sets it to GONE, so it
     * takes no layout space.
     */
    private void tishi(boolean xianshi){
        if (xianshi) {
            tishi.setVisibility(View.VISIBLE);
            tishi.setBackgroundResource(R.mipmap.tishi_collect);
        } else {
            tishi.setVisibility(View.GONE);
        }
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    /**
     * Called by the host before main, because setListAdapter and setListViewListener read this
     * field during init.
     */
    public void setmListView(SwipeMenuListView mListView) {
        this.mListView = mListView;
    }

    public void setmBtnClose(Button mBtnClose) {
        this.mBtnClose = mBtnClose;
    }

    public void setmTitle(TextView mTitle) {
        this.mTitle = mTitle;
    }
}
