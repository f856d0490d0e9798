/*
 * Drives a personal-settings screen: an activity injects its views through the setters, then calls
 * main, which sets the title, registers click listeners on whichever views are non-null and fills
 * them from the user JSON cached by CacheTools. Gender, birth date, city and avatar are edited
 * through popup windows or activities started for result. A translucent overlay is shown while a
 * popup is open and hidden when it closes. Saving serialises the shared UserData in mUserInfo with
 * Gson and posts it DES3-encrypted and Base64-encoded, and a successful reply rewrites the cache
 * and finishes the activity. Avatar uploads run on a worker thread and report back through a
 * Handler that toggles the spinner and sets the icon.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.CityListActivity;
import com.qualelia.carneeds.model.javabean.UserData;
import com.qualelia.carneeds.net.MultipartEntity;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;
import com.qualelia.carneeds.widget.popup.PersionalDatePopupWindow;
import com.qualelia.carneeds.widget.popup.PersionalGenderPopupWindow;
import com.qualelia.carneeds.widget.popup.PersionalIconPopupWindow;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivityModel extends BaseModel {

    /**
     * Activity used to show dialogs, start activities for result, find the popup anchor view and
     * finish the screen.
     */
    private Activity mContext;

    /**
     * 头部
     */
    private TextView mTvActionBarTitle;
    private Button mBtnActionBarClose;

    private ProgressBar mWait;

    private Button mBtnSave;
    private FrameLayout mLayoutColor;

    /**
     * Parsed copy of the cached user JSON. Edits are written into it before it is re-serialised
     * and sent, and a successful photo upload stores the new URL here.
     */
    private UserData mUserInfo;
    private PersionalIconPopupWindow mIconPopupWindow;
    private PersionalGenderPopupWindow mGenderPopupWindow;
    private PersionalDatePopupWindow mDatePopupWindow;

    private Gson mGson;

    private ImageLoader mImageLoader;
    private RequestQueue mQueue;

    private CircleImageView mIcon;
    private TextView mPhone;
    private TextView mGender;
    private TextView mDate;
    private TextView mCity;

    private TextView mActionOther;

    /**
     * Set from outside once a city has been chosen; both stay null until then, which is why saving
     * only copies them when mCityName is non-empty.
     */
    private String mProvinceName;
    private String mCityName;

    /**
     * Request codes passed to startActivityForResult; whatever receives the results must tell them
     * apart by these values.
     */
    public static final int PHOTO_ALBUM = 0;//相册
    public static final int TAKE_PHOTO = 1;//拍照
    public static final int PHOTO_RESULT = 2;//结果
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * File name under the external storage root where the camera writes its picture.
     */
    public static final String IMAGE_DIR = "temp.jpg";

    public PersonalActivityModel(Activity activity){
        mContext = activity;
    }

    /**
     * Must run after the view setters: listeners are only attached to views already injected, and
     * setUserInfo writes into mIcon, mPhone, mGender, mDate and mCity directly.
     */
    public void main(){
        init();
    }

    /**
     * 头像 下的 显示框 的监听
     */
    private View.OnClickListener iconListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each choice first closes the popup and removes the overlay, so the screen is back to
            // normal before the camera or album activity opens.
            mIconPopupWindow.dismiss();
            hideHalfColor();
            switch (v.getId()) {
                case R.id.btn_persional_popup_takephoto://拍照
                    takePhoto();
                    break;
                case R.id.btn_persional_popup_album://相册
                    openAlbum();
                    break;
            }

        }
    };

    /**
     * 性别 下的 显示框 的监听
     */
    private View.OnClickListener genderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mGenderPopupWindow.dismiss();
            hideHalfColor();
            switch (v.getId()) {
                case R.id.btn_persional_popup_male:
                    // The label written here is what save and getUserNow later map back to the
                    // stored codes "1" and "0".
                    setGender("男");
                    break;
                case R.id.btn_persional_popup_female:
                    setGender("女");
                    break;
            }

        }
    };

    private void init() {

        setTitle("个人设置");

        mGson = new Gson();
        mImageLoader = MVolley.getImageLoader();
        mQueue = MVolley.getRequestQueue();

        // Listeners go on before the views are filled; setUserInfo below needs the mGson and
        // mImageLoader created above.
        setListener();

        setUserInfo();
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        //头部
        onClickActionBarClose();
        onClickActionBarOther();

        onClickIcon();
        onClickGender();
        onClickDate();
        onClickCity();
        onClickSave();
    }

    /**
     * 保存
     */
    private void onClickSave() {
        if (mBtnSave != null) {
            mBtnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the visible label back to the stored code: the male label becomes "1"
                    // and the female label "0". Anything else, including an empty label, is sent
                    // as shown.
                    String gender = mGender.getText().toString().trim();
                    if ("男".equals(gender))
                        gender = "1";
                    else if ("女".equals(gender))
                        gender = "0";
                    String date = mDate.getText().toString().trim();
                    //保存网络或者本地
                    if (!TextUtils.isEmpty(mCityName)) {
                        // Province and city are only replaced when a city was picked on this
                        // screen; otherwise the cached values are sent again.
                        mUserInfo.setProvince(mProvinceName);
                        mUserInfo.setCity(mCityName);
                    }
                    mUserInfo.setSex(gender);
                    mUserInfo.setBirth(date);
                    // The whole user object is sent, not only the edited fields, and
                    // netSendUserInfo caches this same string if the server accepts it.
                    String saveContent = mGson.toJson(mUserInfo);
                    netSendUserInfo(saveContent);
                }
            });
        }
    }

    /**
     * 城市选择
     */
    private void onClickCity() {
        if (mCity != null) {
            mCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CityListActivity.class);
                    // The chosen city comes back through the activity result under CITY_SEND, not
                    // through this listener.
                    mContext.startActivityForResult(intent, MyCarChooseActivityModel.CITY_SEND);
                }
            });
        }
    }

    /**
     * 出生日期
     */
    private void onClickDate() {
        if (mDate != null) {
            mDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The overlay goes up before the popup is built; the popup listeners and
                    // dismissPopup call hideHalfColor to take it down again.
                    showHalfColor();
                    datePopu();
                }
            });
        }
    }

    /**
     * 性别
     */
    private void onClickGender() {
        if (mGender != null) {
            mGender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHalfColor();
                    genderPopup();
                }
            });
        }
    }


    /**
     * 头像
     */
    private void onClickIcon() {
        if (mIcon != null) {
            mIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHalfColor();
                    iconPopup();
                }
            });
        }
    }

    /**
     * 右键
     */
    private void onClickActionBarOther() {
        if (mActionOther != null) {
            mActionOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * 关闭键，检查是否有未保存的修改
     */
    private void onClickActionBarClose() {
        if (mBtnActionBarClose != null) {
            mBtnActionBarClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing does not finish directly; getUserNow decides whether to finish at
                    // once or ask about unsaved changes.
                    getUserNow();
                }
            });
        }
    }

    /**
     * 上传用户数据
     *
     * @param userInfo
     */
    private void netSendUserInfo(final String userInfo) {

        // The spinner is hidden on success and on network failure; on a server-reported error the
        // screen is finished instead.
        showWati();

        StringRequest request = new StringRequest(Request.Method.POST, "http://203.0.113.10:80/csm/index.php/user",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject object = new JSONObject(s);
                            // A nonzero resCode counts as success: the sent JSON becomes the new
                            // cache and the screen closes. A zero resCode reads error.errCode and
                            // error.errMsg and hands them to failureLogin before closing.
                            int resCode = object.getInt("resCode");
                            if (resCode != 0) {
                                CacheTools.setUserInfo(mContext, userInfo);

                                hideWati();
                                mContext.finish();

                            } else {
                                JSONObject error = object.getJSONObject("error");
                                String errorMsg = error.getString("errMsg");
                                String errorCode = error.getString("errCode");
                                failureLogin(mContext, errorCode, errorMsg);
                                mContext.finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On transport failure the screen stays open with the edits intact, so the user
                // can press save again.
                volleyError.printStackTrace();
                hideWati();
                Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("m", "User.setUserInformation");


                // The payload travels as the Base64 text of the DES3-encrypted JSON bytes in p,
                // with the server method name in m.
                params.put("p", new String(Base64.encode(DES3Utils.encryptMode(userInfo.getBytes()))));

                return params;
            }
        };
        //加入消息队列
        mQueue.add(request);
    }


    public void setIcon(CircleImageView mIcon) {
        this.mIcon = mIcon;
    }

    /**
     * 设置电话
     *
     * @param mPhone 电话
     */
    public void setmPhone(TextView mPhone) {
        this.mPhone = mPhone;
    }

    /**
     * 性别

     * @param mGender 性别
     */
    public void setmGender(TextView mGender) {
        this.mGender = mGender;
    }


    /**
     * 日期
     *
     * @param mDate 日期
     */
    public void setmDate(TextView mDate) {
        this.mDate = mDate;
    }

    /**
     * 城市
     *
     * @param mCity 城市
     */
    public void setmCity(TextView mCity) {
        this.mCity = mCity;
    }

    /**
     * 关闭键
     *
     * @param mBtnActionBarClose 关闭键
     */
    public void setmBtnActionBarClose(Button mBtnActionBarClose) {
        this.mBtnActionBarClose = mBtnActionBarClose;
    }

    /**
     * 标题
     * @param mTvActionBarTitle 标题
     */
    public void setmTvActionBarTitle(TextView mTvActionBarTitle) {

        this.mTvActionBarTitle = mTvActionBarTitle;
    }

    /**
     * 右键
     * @param mActionOther  右键
     */
    public void setmActionOther(TextView mActionOther) {
        this.mActionOther = mActionOther;
    }


    /**
     * 模糊
     * @param layout 模糊
     */
    public void setLayoutColor(FrameLayout layout) {
        mLayoutColor = layout;
    }

    /**
     * 城市
     */
    public TextView getmCity() {
        return mCity;
    }

    /**
     * 城市名
     * @param mCityName 城市名
     */
    public void setmCityName(String mCityName) {
        this.mCityName = mCityName;
    }

    /**
     * 省名
     * @param mProvinceName 省名
     */
    public void setmProvinceName(String mProvinceName) {
        this.mProvinceName = mProvinceName;
    }

    /**
     * 保存键
     * @param mBtnSave 保存键
     */
    public void setmBtnSave(Button mBtnSave) {
        this.mBtnSave = mBtnSave;
    }

    /**
     * 进度
     * @param mWait 进度
     */
    public void setmWait(ProgressBar mWait) {
        this.mWait = mWait;
    }


    /**
     * 返回键监听
     * 下面有那个拍照或者性别框时候
     **/
    public boolean dismissPopup() {
        // Closes at most one popup per call, checking icon, gender and date in that order. Returns
        // true when one was closed, so the back press is consumed, and false when none was
        // showing.
        boolean isHave = true;

        if (mIconPopupWindow != null && mIconPopupWindow.isShowing()) {
            //消失popUpWindow并且让屏幕变亮，返回键不再有用
            hideHalfColor();
            mIconPopupWindow.dismiss();
        } else if (mGenderPopupWindow != null && mGenderPopupWindow.isShowing()) {
            hideHalfColor();
            mGenderPopupWindow.dismiss();
        } else if (mDatePopupWindow != null && mDatePopupWindow.isShowing()) {
            hideHalfColor();
            mDatePopupWindow.dismiss();
        } else {
            isHave = false;
        }

        return isHave;
    }

    /**
     * 当前状态是否改变
     **/
    public void getUserNow() {

        // Rebuilds the on-screen values in stored form, with the same label-to-code mapping as
        // save, so they can be compared with mUserInfo.
        String gender = mGender.getText().toString().trim();
        if ("男".equals(gender))
            gender = "1";
        else if ("女".equals(gender))
            gender = "0";
        final String city = mCity.getText().toString().trim();
        final String date = mDate.getText().toString().trim();
        final String finalGender = gender;

        // With no cached user nothing happens here, so the close button does not finish the
        // screen.
        if (mUserInfo != null) {
            // Relies on setUserInfo having replaced empty fields with empty strings before equals
            // is called. City is compared with the label text, so picking a city changes the
            // result. Example: the cached sex is "1" and the label shows the female label, which
            // maps to "0"; the values differ and the dialog appears.
            if (mUserInfo.getSex().equals(finalGender) && mUserInfo.getBirth().equals(date) && mUserInfo.getCity().equals(city)) {
                //直接finish
                mContext.finish();
            } else {
                //弹出框提示
                new AlertDialog.Builder(mContext).setTitle("提示").setMessage("个人信息修改是否保存?").setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //保存网络和本地

                        if (!TextUtils.isEmpty(mCityName)) {
                            mUserInfo.setProvince(mProvinceName);
                            mUserInfo.setCity(mCityName);
                        }
                        mUserInfo.setSex(finalGender);
                        mUserInfo.setBirth(date);
                        String saveContent = mGson.toJson(mUserInfo);

                        try {
                            // Round-trips through JSONObject so that netHead from BaseModel can
                            // work on the object before it is sent, which the plain save button
                            // does not do.
                            JSONObject object = new JSONObject(saveContent);
                            netHead(object, mContext);

                            netSendUserInfo(object.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton("忽略", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.finish();
                    }
                }).show();
            }
        }
    }

    /**
     * 剪切照片
     */
    public void photoZoom(Uri uri) {
        // Asks a crop activity for a square 160x160 image returned inline in the result intent,
        // delivered under PHOTO_RESULT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 160);
        intent.putExtra("return-data", true);
        mContext.startActivityForResult(intent, PHOTO_RESULT);
    }

    /**
     * 从相机获取图片
     */
    private void takePhoto() {
        Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full picture to this file instead of returning it, so the result
        // handling must read it from the same path.
        intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                .getExternalStorageDirectory(), IMAGE_DIR)));
        mContext.startActivityForResult(intent_camera, TAKE_PHOTO);
    }

    /**
     * 从相册中获取
     */
    private void openAlbum() {
        Intent intent_album = new Intent(Intent.ACTION_PICK);
        intent_album.setType(IMAGE_UNSPECIFIED);
        // Wraps the pick in a system chooser with no title, so the user picks which app supplies
        // the image.
        Intent wrapperIntent = Intent.createChooser(intent_album, null);
        mContext.startActivityForResult(wrapperIntent, PHOTO_ALBUM);
    }

    /**
     * 在子线程中上传照片
     *
     */
    public void sendPhoto(final byte data[], final Bitmap bitmap) {

        // A plain thread is used because httpSend blocks on a synchronous HttpClient call; all
        // view changes go back through handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                httpSend(data, bitmap);
            }
        }.start();

    }

    /**
     * Bound to the looper of the thread that builds this model. what 2 shows the spinner, 1 hides
     * it and shows the uploaded bitmap, and 0 hides it and reports the upload failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hideWati();
                    Toast.makeText(mContext, "照片上传失败", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    hideWati();
                    Bitmap bitmap = (Bitmap) msg.obj;
                    mIcon.setImageBitmap(bitmap);
                    break;
                case 2:
                    showWati();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * 上传图片
     *
     */
    private void httpSend(byte data[], Bitmap bitmap) {

        // The spinner is shown through the handler because this runs off the main thread.
        Message.obtain(handler, 2).sendToTarget();
        CacheTools.getUserInfo(mContext);

        JSONObject head = new JSONObject();
        try {
            // A failure to build the header is only logged; the upload still goes out with
            // whatever head holds.
            netHead(head, mContext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MultipartEntity entity = new MultipartEntity();
        entity.addStringPart("m", "Image.upload");
        // Same encoding as the profile save: the encrypted JSON goes in p, the method name in m,
        // and the raw image bytes in the img part.
        entity.addStringPart("p", new String(Base64.encode(DES3Utils.encryptMode(head.toString().getBytes()))));
        entity.addBinaryPart("img", data);
        HttpPost request = new HttpPost(MVolley.rewriteUrl("http://203.0.113.10:80/csm/index.php/user"));

        request.setEntity(entity);
        HttpClient client = new DefaultHttpClient();
        HttpResponse response = null;
        try {
            response = client.execute(request);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A thrown IOException leaves response null, so that case and any non-200 status both end
        // in message 0.
        if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            HttpEntity resEntity = response.getEntity();

            try {
                String body = EntityUtils.toString(resEntity);
                JSONObject object = new JSONObject(body);
                // Expects data.url in the reply; a missing key or bad JSON throws and is reported
                // as an upload failure.
                JSONObject dataJson = object.getJSONObject("data");
                String url = dataJson.getString("url");

                // The URL goes into both the cache and mUserInfo so that a later profile save
                // keeps the new photo.
                setPhotoCached(url);//本地缓存

                mUserInfo.setPhoto(url);//设置模型

                // Shows the locally held bitmap rather than downloading the uploaded one.
                Message.obtain(handler, 1, bitmap).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                Message.obtain(handler, 0).sendToTarget();
            }

        } else {//发送失败
            Message.obtain(handler, 0).sendToTarget();
        }
    }

    /**
     * 将图片存入本地
     *
     */
    private void setPhotoCached(String photo) {
        // Reads the cache again instead of using mUserInfo, so only the photo field of the stored
        // record changes.
        UserData user = mGson.fromJson(CacheTools.getUserInfo(mContext), UserData.class);
        user.setPhoto(photo);
        CacheTools.setUserInfo(mContext, mGson.toJson(user));
    }


    /**
     * 设置个人信息，初始化
     */
    private void setUserInfo() {

        // A null result leaves the views as laid out and mUserInfo null.
        mUserInfo = mGson.fromJson(CacheTools.getUserInfo(mContext), UserData.class);

        if (mUserInfo != null) {
            //设置头像
            if (!TextUtils.isEmpty(mUserInfo.getPhoto())) {
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(mIcon, R.mipmap.car, R.mipmap.car);
                // The stored photo value is a name appended to the image base path; the car
                // drawable serves as placeholder and on error.
                mImageLoader.get("http://203.0.113.10:80/csm/Public/Images/" + mUserInfo.getPhoto(), listener);
            } else {
                mIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.car));
                mUserInfo.setUserIcon("");
            }

            //设置电话
            if (!TextUtils.isEmpty(mUserInfo.getAccount())) {
                mPhone.setText(mUserInfo.getAccount());
            }

            //设置性别
            String gender = mUserInfo.getSex();
            // Codes map back to labels: "1" to male and "0" to female; any other non-empty code
            // leaves the label untouched.
            if (!TextUtils.isEmpty(gender)) {
                if ("1".equals(gender))
                    mGender.setText("男");
                else if ("0".equals(gender))
                    mGender.setText("女");
            } else {
                // Empty fields are set to empty strings so that getUserNow can call equals on
                // them.
                mUserInfo.setSex("");
            }

            //设置生日
            if (!TextUtils.isEmpty(mUserInfo.getBirth())) {
                mDate.setText(mUserInfo.getBirth());
            } else {
                mUserInfo.setBirth("");
            }

            //设置城市
            if (!TextUtils.isEmpty(mUserInfo.getCity())) {
                mCity.setText(mUserInfo.getCity());
            } else {
                mUserInfo.setCity("");
            }
        }
    }


    /**
     * 头部
     */
    private void setTitle(String title) {
        if (mTvActionBarTitle != null) {
            mTvActionBarTitle.setText(title);
        }
    }

    /**
     * 头像弹出拍照或者相册
     */
    private void iconPopup() {

        // A new popup is built on each tap; the icon and date popups also receive the overlay
        // layout.
        mIconPopupWindow = new PersionalIconPopupWindow(mContext, iconListener,mLayoutColor);


        //显示窗口
        mIconPopupWindow.showAtLocation((View) mContext.findViewById(R.id.layout_persional_main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * 性别选择
     */
    private void genderPopup() {

        mGenderPopupWindow = new PersionalGenderPopupWindow(mContext, genderListener);

        //显示窗口
        mGenderPopupWindow.showAtLocation((View) mContext.findViewById(R.id.layout_persional_main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * 生日选择
     */
    private void datePopu() {

        // The current label text seeds the picker, and each date change updates the label at once,
        // with no separate confirm step.
        mDatePopupWindow = new PersionalDatePopupWindow(mContext, mDate.getText().toString().trim(), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are zero-based, hence the +1: year 1990, month 0 and day 5
                // become "1990-1-5", without zero padding.
                setDate(year, month + 1, day);
            }
        },mLayoutColor);

        //显示窗口
        mDatePopupWindow.showAtLocation((View) mContext.findViewById(R.id.layout_persional_main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }


    /**
     * 显示模糊
     */
    private void showHalfColor() {
        if (mLayoutColor != null) {
            mLayoutColor.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 取消模糊
     */
    private void hideHalfColor() {
        if (mLayoutColor != null) {
            mLayoutColor.setVisibility(View.GONE);
        }
    }

    private void setDate(int year, int month, int day) {
        if (mDate != null) {
            mDate.setText(year + "-" + month + "-" + day);
        }
    }

    private void setGender(String gender) {
        if (mGender != null) {
            mGender.setText(gender);
        }
    }

    /**
     * 显示进度spinner
     */
    private void showWati() {
        if (mWait != null)
            mWait.setVisibility(View.VISIBLE);
    }

    /**
     * 不显示进度spinner
     */
    private void hideWati() {
        if (mWait != null)
            mWait.setVisibility(View.GONE);
    }
}
