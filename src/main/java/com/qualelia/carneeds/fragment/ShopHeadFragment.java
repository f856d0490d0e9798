/*
 * Shows the header of a shop page. It fetches the shop's details by id from the server, then fills
 * in a picture pager, a rank badge, a favourite checkbox, a call button and an address row that
 * opens a map. The shop id comes from the arguments set by newInstance, and onCreateView starts
 * the fetch. The views are bound only inside the response handler, after mShopInfo is set, because
 * every listener reads from it. Both requests send a method name in "m" and a JSON body in "p";
 * the body is filled first by BaseModel.netHead, then DES3-encrypted and Base64-encoded.
 */
package com.qualelia.carneeds.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.LoginActivity;
import com.qualelia.carneeds.activity.NaviMapActivity;
import com.qualelia.carneeds.activity.PicVisitActivity;
import com.qualelia.carneeds.model.BaseModel;
import com.qualelia.carneeds.model.javabean.ShopInfoData;
import com.qualelia.carneeds.model.javabean.ShopPicListData;
import com.qualelia.carneeds.util.AppTools;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;
import com.qualelia.carneeds.widget.ShopViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopHeadFragment extends Fragment {
    /**
     * Argument key under which newInstance stores the shop id and onCreate reads it back.
     */
    private static final String SHOPHEAD = "shophead";
    /**
     * Set in onAttach and used for dialogs, intents, broadcasts and request headers, so requests
     * and clicks assume the fragment is attached.
     */
    private Activity mContext;
    private ImageView mPai;
    private ShopViewPager mShopPic;
    private CirclePageIndicator mCirclePageIndicator;
    private CheckBox mCbCollect;
    private Button mBtnPhone;
    /**
     * Null until LocationJson parses the shop response; initView and every click handler read it,
     * so they must run only after that.
     */
    private ShopInfoData mShopInfo;
    private LinearLayout mNaviMap;
    private String mShopId;

    private final RequestQueue mQueue = MVolley.getRequestQueue();
    private final ImageLoader mImageLoader = MVolley.getImageLoader();
    private final Gson mGson = new Gson();


    /**
     * Keeping the id in the arguments Bundle lets it survive when the framework re-creates the
     * fragment through its no-argument constructor.
     */
    public static ShopHeadFragment newInstance(String shopId) {
        ShopHeadFragment fragment = new ShopHeadFragment();
        Bundle args = new Bundle();
        args.putString(SHOPHEAD, shopId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mShopId stays null and the fetch is sent with that value.
        if (getArguments() != null) {
            mShopId = getArguments().getString(SHOPHEAD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_head, container, false);
        // The request is asynchronous, so the view is returned unfilled and is bound later by
        // initView from the response handler.
        netGetShop(mShopId,view);
        return view;
    }

    private void initView(View view) {
        mCirclePageIndicator = (CirclePageIndicator) view.findViewById(R.id.cp_fragment_heard);
        mShopPic = (ShopViewPager) view.findViewById(R.id.vp_shop_pic);
        mPai = (ImageView) view.findViewById(R.id.im_pai);
        setShopPicHeight(mShopPic);
        setPicList();
        // Rank "30" and rank "20" each show the badge with their own drawable; any other value,
        // null included, hides it.
        if ("30".equals(mShopInfo.getRank())){
            mPai.setVisibility(View.VISIBLE);
            mPai.setBackgroundResource(R.mipmap.jinpai);
        }else if ("20".equals(mShopInfo.getRank())){
            mPai.setVisibility(View.VISIBLE);
            mPai.setBackgroundResource(R.mipmap.yinpai);
        }else {
            mPai.setVisibility(View.GONE);
        }
        mCbCollect = (CheckBox) view.findViewById(R.id.cb_shop_collect);
        String collect = mShopInfo.getIsFavorite();
        // The check state is restored before onClickCollect attaches the listener, so restoring it
        // posts no favourite change; values other than "1" or "0" leave the layout default.
        if ("1".equals(collect)){
            setCollectState(true);
        }else if ("0".equals(collect)){
            setCollectState(false);
        }
        onClickCollect();
        mBtnPhone = (Button) view.findViewById(R.id.btn_shop_phone);
        onClickPhone();
        TextView tvShopName = (TextView) view.findViewById(R.id.tv_shop_shopname);
        tvShopName.setText(mShopInfo.getName());
        TextView tvShopAddress = (TextView) view.findViewById(R.id.tv_shop_shopaddress);
        tvShopAddress.setText(mShopInfo.getAddress());
        mNaviMap = (LinearLayout) view.findViewById(R.id.layout_go_to_navimap);
        onClickAddress();
    }

    private void onClickAddress() {
        mNaviMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinates travel as one string in "lalo": latitude 31.2 and longitude 121.5
                // give "31.2,121.5".
                mContext.startActivity(new Intent(mContext, NaviMapActivity.class)
                                .putExtra("lalo", mShopInfo.getLatitude() + "," + mShopInfo.getLongitude())
                );
            }
        });
    }

    private void onClickPhone() {
        mBtnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows the number, and only the positive button dials it; ACTION_CALL
                // places the call directly and needs the CALL_PHONE permission.
                new AlertDialog.Builder(mContext)
                        .setTitle("呼叫")
                        .setMessage(mShopInfo.getContactTel())
                        .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:" + mShopInfo.getContactTel()));
                                mContext.startActivity(intent);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    private void onClickCollect() {
        mCbCollect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is sent to the server only when logged in. Otherwise the box is
                // reset to unchecked and the login screen opens; setChecked fires this listener
                // again whenever it changes the state.
                if (CacheTools.getLoginState(mContext)) {
                    netSetCollect(isChecked);
                }else {
                    mCbCollect.setChecked(false);
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                }
            }
        });
    }

    /**
     * Posts the new favourite state, and LocationCollectJson handles the reply. A network error is
     * only printed, so the checkbox keeps the state the user set.
     */
    private void netSetCollect(final boolean isCollect) {
        StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.1:80/csm/index.php/user", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)){
                    LocationCollectJson(response,isCollect);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                JSONObject json = new JSONObject();
                BaseModel model = new BaseModel();
                try {
                    model.netHead(json,mContext);// Json头公用信息
                    json.put("shopId",mShopId);
                    if (isCollect){
                        json.put("isFavorite","1");
                    }else {
                        json.put("isFavorite","0");
                    }
                    params.put("m","User.setFavoriteInfo");
                    // The JSON text is encrypted by DES3Utils, Base64-encoded and turned into a
                    // String for parameter "p".
                    params.put("p",new String(Base64.encode(DES3Utils.encryptMode(json.toString().getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        mQueue.add(request);
    }

    /**
     * A nonzero resCode counts as success. It broadcasts "updat_list", then the home_point and
     * my_point intents with isShow equal to the new state. A zero resCode reads errMsg and errCode
     * from "error" and passes them to failureLogin.
     */
    private void LocationCollectJson(String response,boolean isCollect) {
        try {
            JSONObject object = new JSONObject(response);// 第一次jsonobject
            int resCode = object.getInt("resCode");
            if (resCode != 0){
                mContext.sendBroadcast(new Intent("updat_list"));
                if (isCollect){
                    sendHomePoint(mContext,true);
                    sendCollectPoint(mContext,true);
                }else {
                    sendHomePoint(mContext,false);
                    sendCollectPoint(mContext,false);
                }

            }else {
                BaseModel model = new BaseModel();
                JSONObject error = object.getJSONObject("error");
                String errorMsg = error.getString("errMsg");
                String errorCode = error.getString("errCode");
                model.failureLogin(mContext,errorCode,errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setCollectState(boolean isChecked) {
        mCbCollect.setChecked(isChecked);
    }

    /**
     * Sets the pager height to half the first entry of AppTools.getDisplay; for example, 1080
     * gives 540. The existing params object is changed in place.
     */
    private void setShopPicHeight(ShopViewPager shopPic) {
        ViewGroup.LayoutParams params = shopPic.getLayoutParams();// 图片
        params.height = AppTools.getDisplay(mContext)[0] / 2;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Broadcasts "home_point", carrying whether the marker should show.
     */
    protected void sendHomePoint(Activity context, boolean isShow) {
        Intent intent = new Intent("home_point");
        intent.putExtra("isShow", isShow);
        context.sendBroadcast(intent);
    }

    /**
     * The "myPoint" extra set to "collectPoint" tells receivers of "my_point" which marker the
     * isShow flag is for.
     */
    protected void sendCollectPoint(Activity context, boolean isShow) {
        Intent intent = new Intent("my_point");
        intent.putExtra("myPoint", "collectPoint");
        intent.putExtra("isShow", isShow);
        context.sendBroadcast(intent);
    }

    /**
     * Builds one NetworkImageView per entry of the shop's image list. Each view loads the base
     * image path plus the entry's pic name and shows bg_banner while loading or on error.
     */
    private void setPicList() {
        List<View> list = new ArrayList<>();
        final List<ShopPicListData> shopPicListDatas = mShopInfo.getImgList();
        int size = shopPicListDatas.size();
        list.clear();
        for (int i = 0; i < size; i++) {
            NetworkImageView netim = new NetworkImageView(mContext);
            netim.setDefaultImageResId(R.mipmap.bg_banner);
            netim.setErrorImageResId(R.mipmap.bg_banner);
            netim.setImageUrl("http://203.0.113.1:80/csm/Public/Images/" + shopPicListDatas.get(i).getPic(), mImageLoader);
            netim.setScaleType(ImageView.ScaleType.FIT_XY);
            // This call replaces the FIT_XY set just before, so the images are centre-cropped.
            netim.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The index is copied to a final local for the listener. Tapping the third picture
            // opens PicVisitActivity with the whole list and position 2.
            final int finalI = i;
            netim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PicVisitActivity.class);
                    // The raw cast needs getImgList to return an ArrayList whose items are
                    // Parcelable, or the tap throws ClassCastException.
                    intent.putParcelableArrayListExtra("picList", (ArrayList) shopPicListDatas);
                    intent.putExtra("position",finalI);
                    mContext.startActivity(intent);
                }
            });
            list.add(netim);
        }
        // The pager is filled only when there is at least one picture. The indicator is attached
        // only for more than one, so a single picture shows no dots.
        if (mShopPic != null && list.size() != 0) {
            mShopPic.init(list);
            if (list.size() > 1) {
                mCirclePageIndicator.setViewPager(mShopPic);
                mCirclePageIndicator.setCentered(false);
            }
        }
    }

    /**
     * Requests the shop's information and passes a non-empty reply, with the inflated view, to
     * LocationJson. Errors are only printed, leaving the header unfilled.
     */
    private void netGetShop(final String id, final View view) {
        StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.1:80/csm/index.php/user", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("json", response);
                if (!TextUtils.isEmpty(response)) {
                    LocationJson(response, view);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                JSONObject json = new JSONObject();
                BaseModel model = new BaseModel();
                try {
                    model.netHead(json, mContext);
                    json.put("shopId",id);
                    params.put("m","Shop.getShopInformation");
                    params.put("p",new String(Base64.encode(DES3Utils.encryptMode(json.toString().getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        mQueue.add(request);
    }

    /**
     * Uses the same resCode rule as LocationCollectJson. On success Gson maps data.shopMsg into
     * ShopInfoData before initView runs. A missing key throws JSONException, which is printed and
     * leaves the view unbound.
     */
    private void LocationJson(String response, View view) {
        try {
            JSONObject object = new JSONObject(response);// 第一次jsonobject
            int resCode = object.getInt("resCode");
            if (resCode != 0){
                JSONObject data = object.getJSONObject("data");
                mShopInfo = mGson.fromJson(data.getJSONObject("shopMsg").toString(),ShopInfoData.class);
                initView(view);
            }else {
                BaseModel model = new BaseModel();
                JSONObject error = object.getJSONObject("error");
                String errorMsg = error.getString("errMsg");
                String errorCode = error.getString("errCode");
                model.failureLogin(mContext,errorCode,errorMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
