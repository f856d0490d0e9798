/*
 * Drives the "my" tab: the hosting activity passes in its views through the setters and then calls
 * main(), which takes the shared Volley queue and image loader, registers a receiver for MY_POINT
 * broadcasts and attaches click listeners. Setters must run before main(), because each listener
 * method skips a view that is still null. Most entries check the cached login state and open
 * either their own screen or the login screen. setIconPhone fills or clears the header from cached
 * user data, the receiver toggles the reserve and collect dots, and unRegisterBroadcast pairs with
 * main().
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.LoginActivity;
import com.qualelia.carneeds.activity.MoreActivity;
import com.qualelia.carneeds.activity.MyCarActivity;
import com.qualelia.carneeds.activity.MyCollectActivity;
import com.qualelia.carneeds.activity.MyDingDanActivity;
import com.qualelia.carneeds.activity.MyReserveActivity;
import com.qualelia.carneeds.activity.PersonalActivity;
import com.qualelia.carneeds.activity.RegistOrForgetActivity;
import com.qualelia.carneeds.model.javabean.UserData;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.util.MVolley;

/**
 * “我的”模块
 */
public class TabMyActivityModel extends BaseModel {


    /**
     * The hosting activity, used as the context for intents, dialogs, cache lookups and receiver
     * registration.
     */
    private Activity mContext;

    private RequestQueue mQueue;
    private ImageLoader mImageLoader;
    private Gson mGson;


    private ImageView mIcon;
    private TextView mPhone;
    private LinearLayout mLayoutMyCar, mLayoutMyReserve, mLayoutMyCollect, mLayoutDingdan, mLayoutLoginout, mLayoutPassword;
    private LinearLayout mLayoutPersional;
    private TextView mTvMore;

    private ImageView mReservePoint, mCollectPoint;

    /**
     * Intent action the receiver listens for; the "myPoint" extra chooses which dot to update.
     */
    public static final String MY_POINT = "my_point";



    public TabMyActivityModel(Activity activity) {
        mContext = activity;
    }

    /**
     * Call only after the view setters, since listeners are attached only to views already set.
     */
    public void main() {
        init();
    }

    private void init() {
        mQueue= MVolley.getRequestQueue();
        mImageLoader=MVolley.getImageLoader();
        mGson=new Gson();
        // The receiver is registered here, so each main() call should be balanced by
        // unRegisterBroadcast before the activity is destroyed.
        registerBroadcast();
        setListener();
    }

    private void setListener() {
        persionalListener();
        myCarListener();
        myReserveListener();
        myCollectListener();
        DingdanListener();
        loginoutListener();
        changePasswordListener();
        moreListener();
    }

    private void changePasswordListener() {
        if (mLayoutPassword != null) {
            mLayoutPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A logged-in user opens the form with mode "state_forget" and isLogin false;
                    // anyone else is sent to login.
                    if (CacheTools.getLoginState(mContext)) {
                        Intent intent = new Intent(mContext, RegistOrForgetActivity.class);
                        intent.putExtra("stateFR", "state_forget");
                        intent.putExtra("isLogin", false);
                        mContext.startActivity(intent);
                    } else {
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                }
            });
        }
    }


    private void DingdanListener() {
        if (mLayoutDingdan != null) {
            mLayoutDingdan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CacheTools.getLoginState(mContext)) {
                        mContext.startActivity(new Intent(mContext, MyDingDanActivity.class));
                    } else {
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                }
            });
        }
    }

    private void moreListener() {
        if (mTvMore != null) {
            mTvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, MoreActivity.class));
                }
            });
        }
    }

    /**
     * 退出登陆
     */
    private void loginoutListener() {
        if (mLayoutLoginout != null) {
            mLayoutLoginout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logout runs only from the confirm button; the cancel button has a null
                    // listener, so it just dismisses the dialog.
                    new AlertDialog.Builder(mContext).setTitle("退出登陆").setMessage("确定退出登陆?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setLoginout();
                                }
                            }).setNegativeButton("取消", null).show();

                }
            });
        }
    }

    private void myCollectListener() {
        if (mLayoutMyCollect != null) {
            mLayoutMyCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dot is hidden and sendHomePoint gets false before the login check, so
                    // the dot clears even when the user is sent to login instead.
                    sendHomePoint(mContext,false);
                    collectPoint(false);
                    if (CacheTools.getLoginState(mContext)) {
                        mContext.startActivity(new Intent(mContext, MyCollectActivity.class));
                    } else {
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                }
            });
        }
    }

    private void myReserveListener() {
        if (mLayoutMyReserve != null) {
            mLayoutMyReserve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with the collect entry, the reserve dot clears on tap whether or not the
                    // user is logged in.
                    sendHomePoint(mContext,false);
                    reservePoint(false);
                    if (CacheTools.getLoginState(mContext)) {
                        mContext.startActivity(new Intent(mContext, MyReserveActivity.class));
                    } else {
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                }
            });
        }
    }

    private void myCarListener() {
        if (mLayoutMyCar != null) {
            mLayoutMyCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CacheTools.getLoginState(mContext)) {
                        mContext.startActivity(new Intent(mContext, MyCarActivity.class));
                    } else {
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }

                }
            });
        }
    }

    private void persionalListener() {
        if (mLayoutPersional != null) {
            mLayoutPersional.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CacheTools.getLoginState(mContext)) {
                        mContext.startActivity(new Intent(mContext, PersonalActivity.class));
                    } else {
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    }
                }
            });
        }
    }

    /**
     * When logged out this delegates to setLoginout; otherwise it needs all three header views,
     * parses the cached user JSON into UserData, loads the photo name appended to a fixed image
     * path with the default head as both placeholder and error image, shows the account and
     * reveals the logout entry.
     */
    public void setIconPhone() {
        if (!CacheTools.getLoginState(mContext)) {
            setLoginout();
        } else if (mIcon != null && mPhone != null && mLayoutLoginout != null) {
            UserData user = mGson.fromJson(CacheTools.getUserInfo(mContext), UserData.class);
            ImageLoader.ImageListener listener = mImageLoader.getImageListener(mIcon, R.mipmap.icon_default_head, R.mipmap.icon_default_head);
            mImageLoader.get("http://203.0.113.10:80/csm/Public/Images/" + user.getPhoto(), listener);
            mPhone.setText(user.getAccount());
            mLayoutLoginout.setVisibility(View.VISIBLE);
        }

    }


    /**
     * The login flag is cleared before the view check, so the logged-out state is saved even if
     * the header views were never set; then the avatar resets, the text becomes a login prompt and
     * the logout entry is hidden.
     */
    private void setLoginout() {
        CacheTools.setLoginState(mContext, false);
        if (mIcon != null && mPhone != null && mLayoutLoginout != null) {
            mIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_default_head));
            mPhone.setText("点击登录");
            mLayoutLoginout.setVisibility(View.GONE);
        }

    }
    /**
     * 注册广播
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter(MY_POINT);
        mContext.registerReceiver(mBroadReservePoint, filter);
    }

    /**
     * Must follow main(); Context.unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    public void unRegisterBroadcast() {
        mContext.unregisterReceiver(mBroadReservePoint);
    }

    /**
     * "reservePoint" only ever shows the reserve dot, which is hidden again by tapping that entry;
     * "collectPoint" follows the "isShow" extra, which defaults to true, so a broadcast without it
     * shows the dot. Other values are ignored.
     */
    private BroadcastReceiver mBroadReservePoint = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String point = intent.getStringExtra("myPoint");
            if ("reservePoint".equals(point)) {
                reservePoint(true);
            }
            if("collectPoint".equals(point)){
                if(intent.getBooleanExtra("isShow",true)){
                    collectPoint(true);
                }else{
                    collectPoint(false);
                }
            }
        }
    };

    /**
     * Null-checked so a broadcast arriving before setmReservePoint does nothing.
     */
    private void reservePoint(boolean isShow) {
        if (mReservePoint != null) {
            if (isShow) {
                mReservePoint.setVisibility(View.VISIBLE);
            } else {
                mReservePoint.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Same pattern as reservePoint, for the collect dot.
     */
    private void collectPoint(boolean isShow){
        if(mCollectPoint!=null){
            if(isShow){
                mCollectPoint.setVisibility(View.VISIBLE);
            }else{
                mCollectPoint.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Setters only store the view; listeners are bound later in main(), while setIconPhone and
     * setLoginout read the icon, phone and logout views each time they run.
     */
    public void setmIcon(ImageView icon) {
        this.mIcon = icon;
    }

    public void setmPhone(TextView phone) {
        this.mPhone = phone;
    }

    public void setmLayoutMyCar(LinearLayout layoutMyCar) {
        this.mLayoutMyCar = layoutMyCar;
    }

    public void setmLayoutMyReserve(LinearLayout mLayoutMyReserve) {
        this.mLayoutMyReserve = mLayoutMyReserve;
    }

    public void setmLayoutMyCollect(LinearLayout mLayoutMyCollect) {
        this.mLayoutMyCollect = mLayoutMyCollect;
    }

    public void setmLayoutLoginout(LinearLayout mLayoutLoginout) {
        this.mLayoutLoginout = mLayoutLoginout;
    }

    public void setmLaoutPersional(LinearLayout mLaoutPersional) {
        this.mLayoutPersional = mLaoutPersional;
    }

    public void setmTvMore(TextView mTvMore) {
        this.mTvMore = mTvMore;
    }

    public void setmReservePoint(ImageView mReservePoint) {
        this.mReservePoint = mReservePoint;
    }


    public void setmLayoutDingdan(LinearLayout mLayoutDingdan) {
        this.mLayoutDingdan = mLayoutDingdan;
    }

    public void setmCollectPoint(ImageView mCollectPoint) {
        this.mCollectPoint = mCollectPoint;
    }

    public void setmLayoutPassword(LinearLayout mLayoutPassword) {
        this.mLayoutPassword = mLayoutPassword;
    }
}
