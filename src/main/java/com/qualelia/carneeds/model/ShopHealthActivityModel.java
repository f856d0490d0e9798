/*
 * Drives a shop maintenance-booking screen on behalf of a FragmentActivity. The activity hands its
 * views in through the setters and then calls main(), which reads shopId and km from the launching
 * intent, adds a ShopHeadFragment, posts an encrypted project-list request with Volley and
 * attaches the click and scroll listeners. The response is split into per-project lists of goods
 * options and handed to ShopHealthListAdapter. mPrice starts at the work price and changes as rows
 * are checked or unchecked and as price broadcasts arrive; every change is written to the price
 * TextView. Reserve joins the checked rows into #-separated strings and starts ReserveActivity, or
 * LoginActivity when the user is not logged in.
 */
package com.qualelia.carneeds.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.LoginActivity;
import com.qualelia.carneeds.activity.Match4sPriceActivity;
import com.qualelia.carneeds.activity.ReserveActivity;
import com.qualelia.carneeds.adapter.ShopHealthListAdapter;
import com.qualelia.carneeds.app.MyApplication;
import com.qualelia.carneeds.fragment.ShopHeadFragment;
import com.qualelia.carneeds.model.javabean.HealthItemData;
import com.qualelia.carneeds.model.javabean.HealthTableItem;
import com.qualelia.carneeds.model.javabean.MyCarInfoBean;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;
import com.qualelia.carneeds.widget.ObservableScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopHealthActivityModel extends BaseModel {
    /**
     * Action the price receiver listens for; a sender must put oldPrice and newPrice as decimal
     * integer strings, or parsing in onReceive throws.
     */
    public static final String PRICE_BROAD = "broad_price";

    private LinearLayout mLayoutDown;
    private ListView mListview;
    private Button mBtnClose;
    private Button mBtnReserve;
    private TextView mTvPrice;
    private TextView mTvSheng;
    private TextView mTvWorkPrice;
    private TextView mTvMatchPrice;
    private ObservableScrollView mScrollView;
    private LinearLayout mActionBar;

    private ShopHealthListAdapter adapter;

    private String mShopId;
    private String mKm;
    private int positionCheck = 0;

    private String mPhoneNum;
    /**
     * Passed to ReserveActivity as shopName; nothing in this class assigns it another value.
     */
    private String mShopName = "保养预约";

    private ActivityLoadingModel mWaitAnimation;
    private RequestQueue mQueue;

    private String mLongitude;
    private String mLatitude;

    /**
     * Running total in whole units. setItem sets it to the work price, then checked discounts and
     * broadcasts move it; for example work price 100 plus one checked row with discount 30 gives
     * 130.
     */
    private int mPrice;

    /**
     * Kept so destroyNet can cancel the request if it is still in flight.
     */
    private StringRequest request;
    private Gson mGson;

    private String mServiceName;
    private String mServiceId;
    private String mPriceString;
    private String mGoodsId;
    private String mGoodsName;

    private FragmentActivity mContext;

    public ShopHealthActivityModel(FragmentActivity mContext) {
        this.mContext = mContext;
    }

    private BroadcastReceiver mBroadPrice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Swaps one item's price inside the total: total 130, oldPrice 30, newPrice 45 gives
            // 130 - 30 + 45 = 145.
            mPrice = mPrice - Integer.parseInt(intent.getStringExtra("oldPrice")) +  Integer.parseInt(intent.getStringExtra("newPrice"));
            setDownMessage(mPrice + "");
        }
    };

    /**
     * Registers on mContext, so each call must be paired with unRegistBroadPrice; Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered.
     */
    public void registBroadPrice() {
        IntentFilter intentFilter = new IntentFilter(PRICE_BROAD);
        mContext.registerReceiver(mBroadPrice, intentFilter);
    }

    public void unRegistBroadPrice() {
        mContext.unregisterReceiver(mBroadPrice);
    }


    public void main() {
        init();
    }

    /**
     * The loading view, queue and Gson are created first because getNetProject and its getParams
     * use them. shopId is read before addFragment and the request, which both need it. Volley
     * delivers responses on the main thread, so setListener finishes before any response is
     * handled.
     */
    private void init() {
        mWaitAnimation = new ActivityLoadingModel(mContext);
        mWaitAnimation.init();
        mQueue = MVolley.getRequestQueue();

        mGson = new Gson();

        Intent intent = mContext.getIntent();
        mShopId = intent.getStringExtra("shopId");
        mKm = intent.getStringExtra("km");

        addFragment();
        getNetProject();
        setListener();
    }

    private void setListener() {
        setListViewListener();
        onClickActionBarClose();
        onClickReserve();
        scrollViewListener();
        onClickMatchPrice();
    }

    private void onClickMatchPrice() {
        if (mTvMatchPrice != null) {
            mTvMatchPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, Match4sPriceActivity.class));
                }
            });
        }
    }

    /**
     * commitAllowingStateLoss lets the commit run even after the activity has saved its state, at
     * the cost of the fragment being lost if that state is restored.
     */
    private void addFragment() {
        FragmentManager fragmentManager = mContext.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ShopHeadFragment fragment = ShopHeadFragment.newInstance(mShopId);
        fragmentTransaction.add(R.id.fragment_container, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void scrollViewListener() {
        if (mScrollView != null) {
            mScrollView.setScrollListener(new ObservableScrollView.ScrollListener() {
                @Override
                public void scrollOritention(int oritention) {
                    // The scroll view reports 16 for the transparent background and 1 for the
                    // half-transparent one; any other value leaves the background as it is.
                    if (oritention == 16) {
                        setActionBarBackground(0);
                    } else if (oritention == 1) {
                        setActionBarBackground(1);
                    }
                }
            });
        }
    }

    private void setActionBarBackground(int ud) {
        if (mActionBar != null) {
            if (ud == 0) {
                mActionBar.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            } else if (ud == 1) {
                mActionBar.setBackgroundColor(mContext.getResources().getColor(R.color.transparent_half));
            }
        }
    }

    public void destroyNet() {
        if (request != null) {
            // Volley does not call the listeners of a cancelled request, so no response handling
            // runs after this call.
            request.cancel();
        }
    }

    private void onClickReserve() {
        if (mBtnReserve != null) {
            mBtnReserve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The login check comes first; a logged-out user goes to LoginActivity and no
                    // items are collected.
                    if (CacheTools.getLoginState(mContext)) {
                        getServiceNameAndId();
                        // getServiceNameAndId resets mServiceId to null on every call, so it stays
                        // null when no row is checked and the dialog is shown.
                        if (TextUtils.isEmpty(mShopId) || TextUtils.isEmpty(mServiceId)) {
                            new AlertDialog.Builder(mContext).setTitle("提示").setMessage("请选择服务项").setPositiveButton("确定", null).show();
                        } else {
                            Intent intent = new Intent(mContext, ReserveActivity.class);
                            intent.putExtra("shopId", mShopId);
                            intent.putExtra("serviceId", mServiceId);
                            intent.putExtra("serviceName", mServiceName);
                            intent.putExtra("shopName", mShopName);
                            intent.putExtra("price", mPriceString);
                            intent.putExtra("type","2");

                            intent.putExtra("goodsId", mGoodsId);
                            intent.putExtra("goodsName", mGoodsName);

                            mContext.startActivity(intent);
                        }
                    } else {
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                }
            });
        }
    }


    /**
     * Joins the checked rows into #-separated strings and appends a fixed tail to each. For
     * example, checked rows A (id 5, discount 30) and B (id 9, discount 20) give serviceName
     * "A#B#工时费", serviceId "5#9#42" and price "30#20#7". Only mServiceId is reset on each call;
     * the other four fields keep their earlier values when nothing is checked.
     */
    private void getServiceNameAndId() {
        mServiceId = null;
        if (adapter != null) {
            StringBuilder sbName = new StringBuilder();
            StringBuilder sbId = new StringBuilder();
            StringBuilder sbPrice = new StringBuilder();
            StringBuilder sbGoodsId = new StringBuilder();
            StringBuilder sbGoodsName = new StringBuilder();
            ArrayList<HealthTableItem> mList = adapter.getmList();
            int size = mList.size();
            for (int i = 0; i < size; i++) {
                if (mList.get(i).isCheck()) {
                    sbName.append(mList.get(i).getProjectName() + "#");
                    sbId.append(mList.get(i).getProjectId() + "#");
                    sbPrice.append(mList.get(i).getDiscount() + "#");
                    sbGoodsId.append(mList.get(i).getGoodsId() + "#");
                    sbGoodsName.append(mList.get(i).getGoodsBrandName() + "-" +mList.get(i).getGoodsName() + "#");
                }
            }
            // Each checked row appends at least "#" to all five builders, so together they are
            // non-empty exactly when at least one row is checked.
            if (!TextUtils.isEmpty(sbName.toString()) && !TextUtils.isEmpty(sbId.toString())
                    && !TextUtils.isEmpty(sbPrice.toString()) && !TextUtils.isEmpty(sbGoodsId.toString()) && !TextUtils.isEmpty(sbGoodsName.toString())) {
                mServiceName = sbName.toString() + "工时费";
                mServiceId = sbId.toString() + "42";
                mPriceString = sbPrice.toString() + "7";
                mGoodsId = sbGoodsId.toString() +"0";
                mGoodsName = sbGoodsName.toString() +"0";
            }
        }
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

    private void setListViewListener() {
        if (mListview != null) {
            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Toggles the row's CheckBox and the matching isCheck flag in the adapter list
                    // together, then moves mPrice by that row's discount. The list is indexed by
                    // position, so it must stay in the same order as the rows. Unlike
                    // defaultItemChoose, a discount that does not parse as an integer throws here.
                    CheckBox cb = (CheckBox) view.findViewById(R.id.cb_healthcar_item_item);
                    if (cb.isChecked()) {
                        cb.setChecked(false);
                        adapter.getmList().get(position).setIsCheck(false);
                        mPrice = mPrice - Integer.parseInt(adapter.getmList().get(position).getDiscount());
                        setDownMessage(mPrice + "");
                    } else {
                        cb.setChecked(true);
                        adapter.getmList().get(position).setIsCheck(true);
                        mPrice = Integer.parseInt(adapter.getmList().get(position).getDiscount()) + mPrice;
                        setDownMessage(mPrice + "");
                    }
                }
            });
        }
    }

    /**
     * Runs after setItem has reset mPrice to the work price and adds the discount of each row
     * already flagged as checked. A discount that does not parse is printed and skipped. Example:
     * work price 100 and checked rows with discounts 30 and 20 give 150.
     */
    private void defaultItemChoose(ArrayList<HealthTableItem> locals) {
        for (int i = 0; i < locals.size(); i++) {
            try {
                if (locals.get(i).isCheck()) {
                    mPrice = mPrice + Integer.parseInt(locals.get(i).getDiscount());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setDownMessage(mPrice + "");
    }

    private void getNetProject() {
        mWaitAnimation.startAnimation();
        // Posted as form parameters: m names the server method, and p is the JSON body encrypted
        // by DES3Utils and then Base64-encoded. The error listener stops the loading animation and
        // shows a toast.
        request = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    LocationProjectJson(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mWaitAnimation.stopAnimation();
                Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<String, String>();
                JSONObject json = new JSONObject();

                try {
                    // Brand, model and transmission come from the first car in the cached car
                    // list. netHead from the base model fills json before the shop fields are
                    // added. Both map entries are put only after all JSON steps succeed, so a
                    // JSONException returns an empty map.
                    String myCarJosn = CacheTools
                            .getMyCarInfo(mContext);
                    JSONArray carArray = new JSONArray(myCarJosn);
                    MyCarInfoBean bean = mGson.fromJson(carArray.getJSONObject(0).toString(), MyCarInfoBean.class);
                    netHead(json, mContext);
                    json.put("shopId", mShopId);
                    json.put("brandId", bean.getBrandId());
                    json.put("modelId", bean.getModelId());
                    json.put("transmission", bean.getTransmission());
                    json.put("km", mKm);
                    map.put("m", "Maintain.getMaintainProjectList");
                    map.put("p", new String(Base64.encode(DES3Utils
                            .encryptMode(json.toString().getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return map;
            }
        };
        mQueue.add(request);
    }

    /**
     * A non-zero resCode takes the data branch and fills the list. A zero resCode reads the error
     * object, passes its code and message to failureLogin and shows a dialog whose OK button
     * finishes the activity. A JSONException stops the loading animation.
     */
    private void LocationProjectJson(String response) {
        JSONObject object;
        try {
            object = new JSONObject(response);
            int rescode = object.getInt("resCode");
            if (rescode != 0) {
                JSONObject dataObject = object.getJSONObject("data");
                mWaitAnimation.stopAnimation();
                Log.i("jsonAAAAA!!", dataObject.toString());
                setItem(dataObject.toString());
            } else {
                JSONObject errorObject = object.getJSONObject("error");
                String errMsg = errorObject.getString("errMsg");
                String errCode = errorObject.getString("errCode");
                failureLogin(mContext, errCode, errMsg);

                new AlertDialog.Builder(mContext).setTitle("错误").setMessage(errMsg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mContext.finish();
                            }
                        }).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mWaitAnimation.stopAnimation();
        }

    }

    /**
     * Each response field is a comma-separated string with one entry per project, and each entry
     * holds its goods options separated by #. For example, projectId "1,2" with goodsBrandName
     * "X#Y,Z" gives project 1 the options X and Y and project 2 the option Z. Every field needs at
     * least as many comma entries as projectId, and each # list needs as many parts as
     * goodsBrandId's, or indexing throws ArrayIndexOutOfBoundsException.
     */
    private void setItem(String data) {
        HealthItemData healthTable = new Gson().fromJson(data.toString(), HealthItemData.class);

        String[] arryaProjectId = healthTable.getProjectId().split(",");
        String[] arryaProjectName = healthTable.getProjectName().split(",");
        String[] arryaGoodsBrandId = healthTable.getGoodsBrandId().split(",");
        String[] arryaGoodsBrandName = healthTable.getGoodsBrandName().split(",");
        String[] arrayGoodsId = healthTable.getGoodsId().split(",");
        String[] arrayGoodsName = healthTable.getGoodsName().split(",");
        String[] arrayGoodsNum = healthTable.getGoodsNum().split(",");
        String[] arrayPrice = healthTable.getPrice().split(",");
        String[] arrayDiscount = healthTable.getDiscount().split(",");
        String wp = healthTable.getWorkPrice();
        // The work price is stored on the application, shown, and becomes the base of mPrice, so
        // it must parse as an integer.
        MyApplication.getInstance().setmWorkPrice(wp);
        setWorkPrice(wp);
        setDownMessage(wp);
        mPrice = Integer.parseInt(wp);

        ArrayList<HealthTableItem> locals = new ArrayList<HealthTableItem>();
        ArrayList<ArrayList<String>> items = new ArrayList<ArrayList<String>>();
        ArrayList<ArrayList<HealthTableItem>> spinners = new ArrayList<ArrayList<HealthTableItem>>();
        HealthTableItem spinnerItemFirst;
        String[] itemTemp;
        Log.i("jsonFor1", arryaProjectId.length + "");
        for (int i = 0; i < arryaProjectId.length; i++) {
            ArrayList<HealthTableItem> spinnerItem = new ArrayList<HealthTableItem>();
            ArrayList<String> itemNeed = new ArrayList<String>();

            int sizeT = arryaGoodsBrandId[i].split("#").length;
            Log.i("jsonFor2", sizeT + "");
            for (int j = 0; j < sizeT; j++) {
                HealthTableItem spinnerItemTemp;
                spinnerItemTemp = new HealthTableItem();
                spinnerItemTemp.setProjectId(arryaProjectId[i]);
                spinnerItemTemp.setProjectName(arryaProjectName[i]);
                spinnerItemTemp.setGoodsBrandId(arryaGoodsBrandId[i].split("#")[j]);
                spinnerItemTemp.setGoodsBrandName(arryaGoodsBrandName[i].split("#")[j]);
                spinnerItemTemp.setGoodsId(arrayGoodsId[i].split("#")[j]);
                spinnerItemTemp.setGoodsName(arrayGoodsName[i].split("#")[j]);
                // goodsNum is taken whole for the project, not split by #.
                spinnerItemTemp.setGoodsNum(arrayGoodsNum[i]);
                spinnerItemTemp.setPrice(arrayPrice[i].split("#")[j]);
                spinnerItemTemp.setDiscount(arrayDiscount[i].split("#")[j]);
                // The item array always uses option 0 for every j, while itemNeed below gets the
                // j-th option's label.
                itemTemp = new String[]{arryaGoodsBrandName[i].split("#")[0]
                        + " "
                        + arrayGoodsName[i].split("#")[0]
                };
                spinnerItemTemp.setItem(itemTemp);
                itemNeed.add(arryaGoodsBrandName[i].split("#")[j]
                        + " "
                        + arrayGoodsName[i].split("#")[j]);
                Log.i("jsonSSSSS" + j, itemNeed.get(j).toString());
                spinnerItem.add(spinnerItemTemp);

            }
            spinners.add(spinnerItem);
            Log.i("jsonFor4", spinners.size() + "");
            items.add(itemNeed);
            Log.i("jsonFor5", items.size() + "");
        }
        // The first option of each project becomes that project's row in locals; spinners keep all
        // options and items keep their labels. In the example above, locals holds option X of
        // project 1 and option Z of project 2.
        for (int i = 0; i < spinners.size(); i++) {
            spinnerItemFirst = spinners.get(i).get(0);
            locals.add(spinnerItemFirst);
            Log.i("jsonAAAAA", spinners.get(i).get(0).getProjectName());
        }

        // If mListview was never set, no adapter is created, and Reserve then finds no checked
        // rows.
        setListViewAdapter(spinners, locals, items);

        // This must run after mPrice was set to the work price above, or checked discounts would
        // be added to a stale total.
        defaultItemChoose(locals);

    }

    private void setListViewAdapter(ArrayList<ArrayList<HealthTableItem>> spinners,
                                    ArrayList<HealthTableItem> locals, ArrayList<ArrayList<String>> items) {
        if (mListview != null) {
            adapter = new ShopHealthListAdapter(mContext,
                    spinners, locals, items);
            mListview.setAdapter(adapter);

            setLvHeight();
        }
    }

    /**
     * Sets the ListView to the sum of its measured row heights plus the dividers between rows, so
     * all rows fit inside the surrounding scroll view. Example: three rows of 80 px and a 2 px
     * divider give 240 + 2 × 2 = 244.
     */
    private void setLvHeight() {
        if (adapter != null) {
            int totalHeight = 0;
            for (int i = 0, len = adapter.getCount(); i < len; i++) {
                View listItem = adapter.getView(i, null, mListview);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = mListview.getLayoutParams();
            params.height = totalHeight
                    + (mListview.getDividerHeight() * (adapter.getCount() - 1));
            mListview.setLayoutParams(params);
        }
    }

    /**
     * Writes only when both mTvPrice and mTvSheng have been set. The string goes through
     * Integer.parseInt first, so a non-numeric value throws NumberFormatException.
     */
    private void setDownMessage(String n) {
        if (mTvPrice != null && mTvSheng != null) {
            int newP = Integer.parseInt(n);
            mTvPrice.setText("" + newP);
        }
    }

    private void setWorkPrice(String s) {
        if (mTvWorkPrice != null) {
            mTvWorkPrice.setText(s);
        }
    }

    public void setmLayoutDown(LinearLayout mLayoutDown) {
        this.mLayoutDown = mLayoutDown;
    }

    /**
     * Like the other views, this must be set before main(), because listeners are attached only to
     * views that are non-null at that moment.
     */
    public void setmListview(ListView mListview) {
        this.mListview = mListview;
    }

    public void setmBtnClose(Button mBtnClose) {
        this.mBtnClose = mBtnClose;
    }

    public void setmBtnReserve(Button mBtnReserve) {
        this.mBtnReserve = mBtnReserve;
    }

    public void setmTvPrice(TextView mTvPrice) {
        this.mTvPrice = mTvPrice;
    }

    public void setmTvSheng(TextView mTvSheng) {
        this.mTvSheng = mTvSheng;
    }

    public void setmScrollView(ObservableScrollView mScrollView) {
        this.mScrollView = mScrollView;
    }

    public void setmActionBar(LinearLayout mActionBar) {
        this.mActionBar = mActionBar;
    }

    public void setmTvWorkPrice(TextView mTvWorkPrice) {
        this.mTvWorkPrice = mTvWorkPrice;
    }

    public void setmTvMatchPrice(TextView mTvMatchPrice) {
        this.mTvMatchPrice = mTvMatchPrice;
    }

}
