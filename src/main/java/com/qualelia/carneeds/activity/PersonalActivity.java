/*
 * Shows the user's profile screen. init looks up the profile views and passes each one to a
 * PersonalActivityModel, then mModel.main() starts the model once all of them are set. The
 * activity itself only routes results and keys to the model. A city choice, photo picking,
 * cropping and upload go through onActivityResult, and the back key asks the model to close a
 * popup or otherwise calls getUserNow. Page-view analytics are reported on resume and pause.
 */
package com.qualelia.carneeds.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.MyCarChooseActivityModel;
import com.qualelia.carneeds.model.PersonalActivityModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 个人中心
 */
public class PersonalActivity extends AppCompatActivity {
    private PersonalActivityModel mModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        init();
    }

    /**
     * 初始化布局
     */
    private void init() {
        // The model is created first so every setter below has a target, and main must follow the
        // setters.
        mModel = new PersonalActivityModel(this);
        TextView actionOther = (TextView) findViewById(R.id.tv_actionbar_other);
        mModel.setmActionOther(actionOther);
        CircleImageView icon = (CircleImageView) findViewById(R.id.civ_persional_icon);
        mModel.setIcon(icon);
        TextView phone = (TextView) findViewById(R.id.tv_persional_phonenum);
        mModel.setmPhone(phone);
        TextView gender = (TextView) findViewById(R.id.tv_persional_gender);
        mModel.setmGender(gender);
        TextView date = (TextView) findViewById(R.id.tv_persional_date);
        mModel.setmDate(date);
        TextView city = (TextView) findViewById(R.id.tv_persional_city);
        mModel.setmCity(city);
        FrameLayout layout = (FrameLayout) findViewById(R.id.layout_persional_halfcolor);
        mModel.setLayoutColor(layout);
        Button btnActionBarClose = (Button) findViewById(R.id.btn_actionbar_return);
        mModel.setmBtnActionBarClose(btnActionBarClose);
        TextView tvTitle = (TextView) findViewById(R.id.tv_actionbar_title);
        mModel.setmTvActionBarTitle(tvTitle);
        Button save = (Button) findViewById(R.id.btn_persional_save);
        mModel.setmBtnSave(save);
        ProgressBar wait = (ProgressBar) findViewById(R.id.pb_personal_wait);
        mModel.setmWait(wait);

        //初始化MODEL
        mModel.main();
    }

    /**
     * 回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The city result is checked on resultCode alone, separately from the RESULT_OK switch
        // below. The extra is "province,city": "Guangdong,Shenzhen" shows Shenzhen and stores
        // Guangdong as the province and Shenzhen as the city. With fewer than two parts the method
        // returns early and skips super.onActivityResult. Parts after the second are ignored.
        if(resultCode == MyCarChooseActivityModel.CITY_SEND) {
            String cityName = data.getStringExtra("cityName");
            String [] provinceCity = cityName.split(",");
            if(provinceCity.length<2) {
                return;
            }
            mModel.getmCity().setText(provinceCity[1]);
            mModel.setmProvinceName(provinceCity[0]);
            mModel.setmCityName(provinceCity[1]);
        }

        // Album and camera results go to photoZoom for cropping, and the cropped image comes back
        // as PHOTO_RESULT.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PersonalActivityModel.PHOTO_ALBUM:
                    mModel.photoZoom(data.getData());
                    break;
                case PersonalActivityModel.TAKE_PHOTO:
                    // The camera image is read from temp.jpg at the root of external storage, not
                    // from the returned intent.
                    File temp = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
                    //切图
                    mModel.photoZoom(Uri.fromFile(temp));
                    break;
                case PersonalActivityModel.PHOTO_RESULT:
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        //对头像图片的压缩
                        Bitmap photo = extras.getParcelable("data");

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // JPEG at quality 50; the bytes are sent with the bitmap only when
                        // compress returns true.
                        boolean isCompressed = photo.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                        if(isCompressed) {
                            //发送图片
                            mModel.sendPhoto(baos.toByteArray(),photo);
                        }

                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("个人信息");

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("个人信息");
    }

    /**
     * 销毁资源
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * 返回键触发事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here; held-key repeats fall through to the default
        // handling. A first press always returns true, so this method never finishes the activity.
        // getUserNow runs only when dismissPopup returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if(!mModel.dismissPopup()) {
                mModel.getUserNow();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
