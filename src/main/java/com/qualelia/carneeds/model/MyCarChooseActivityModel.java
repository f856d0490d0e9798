/*
 * Runs the add-or-edit car form for a host Activity. The activity hands in its views through the
 * setters and then calls main(). main() reads the intent; when it is editing, it loads the stored
 * car from the cache, fills the form and wires the listeners. The province and the transmission
 * are picked from popups shown over a shade layout, and the plate field uses a custom keyboard.
 * The car model and the city are picked in other activities started for a result. The province
 * plus the plate's first letter is looked up in a bundled JSON table, which sets a hint about the
 * frame and engine digits. Saving checks the form, copies it into mCarInfo and returns it as the
 * activity result. Deleting sends a broadcast instead.
 */
package com.qualelia.carneeds.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.CarModelListActivity;
import com.qualelia.carneeds.activity.CityListActivity;
import com.qualelia.carneeds.model.javabean.MyCarInfoBean;
import com.qualelia.carneeds.util.AppTools;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.util.KeyboardUtil;
import com.qualelia.carneeds.util.MVolley;
import com.qualelia.carneeds.widget.popup.MyCarNumPopupWindow;
import com.qualelia.carneeds.widget.popup.MyCarWhatPopupWindow;
import com.qualelia.carneeds.widget.popup.PersionalDatePopupWindow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no views of its own. Every view field stays null until the host calls its setter, so all
 * setters must run before main(). Most listener installers skip a view that was never set.
 */
public class MyCarChooseActivityModel {
    /**
     * Request code for the car model list activity. The host's onActivityResult has to match it.
     */
    public static final int CAR_MODEL_SEND = 118;
    /**
     * Request code for the city list activity, matched the same way.
     */
    public static final int CITY_SEND = 119;

    private int mPosition;//记录修改车辆位置
    private Activity mContext;
    private Button mBtnActionBarClose;
    private Button mBtnDelete;
    private TextView mTvCity;
    private EditText mEditCarNum, mEditCarBigNum, mEditCarDistance, mEditEngNum;
    private TextView mTvCarModel, mTvCarNumProvince, mTvCarTime, mTvCarWhat, mTvTitle, mTvSave,mTvShow;
    /**
     * The one car record this form edits. For an edited car it is replaced by the cached entry in
     * init(). getCarInfo() writes the form into it, and getmCarInfo() exposes it to the host.
     */
    private MyCarInfoBean mCarInfo = new MyCarInfoBean();
    private MyCarWhatPopupWindow mCarWhatPopupWindow;//变速箱类型
    private PersionalDatePopupWindow mDatePopupWindow;
    private MyCarNumPopupWindow mCarNumPopupWindow;
    private InputMethodManager mImm;
    /**
     * Read from the "isNewCar" intent extra, which defaults to true. It decides whether init()
     * preloads a cached car and whether saving returns MYCAR_SEND or MYCAR_CHECK.
     */
    private boolean mIsNewCar;
    private Gson mGson;
    private RequestQueue mQueue;
    /**
     * Custom keyboard bound to the plate field in init(). Touch handlers and keyBoardHide() use
     * it, so neither may run before main().
     */
    private KeyboardUtil mKeyBoard;
    /**
     * Translucent shade shown behind popups. The car time and province handlers do nothing while
     * it is null.
     */
    private FrameLayout mLayoutColor;
    private String mCarModel, mCity;

    public MyCarChooseActivityModel(Activity context) {
        mContext = context;
    }

    /**
     * Entry point for the host, called after every setter has been given its view.
     */
    public void main() {
        init();
    }

    /**
     * Creates the Gson parser and the request queue. Then it fills the form when editing, and only
     * after that creates the input manager and the custom keyboard and attaches the listeners. The
     * keyboard and listeners need the view fields, so the setters must already have run.
     */
    private void init() {
        mGson = new Gson();
        mQueue = MVolley.getRequestQueue();
        // A missing extra counts as a new car, so the edit branch runs only when the caller passes
        // false explicitly.
        mIsNewCar = mContext.getIntent().getBooleanExtra("isNewCar", true);
        setTitle("车辆信息");
        // Edit mode: the cached car list is a JSON array, and the intent's "position" extra picks
        // which entry to load. The position defaults to 0 when it is absent.
        if (!mIsNewCar) {
            mPosition = mContext.getIntent().getIntExtra("position", 0);
            String myCar = CacheTools.getMyCarInfo(mContext);
            // Parses the whole cached string as a JSON array and casts it. The cache therefore has
            // to hold an array with an element at mPosition.
            JsonArray cars = (JsonArray) new JsonParser().parse(myCar);
            MyCarInfoBean car = mGson.fromJson(cars.get(mPosition).toString(), MyCarInfoBean.class);
            mCarInfo = car;
            setCarInfo(car);
            // Runs after mCarInfo is assigned, because howEnter reads the plate from mCarInfo and
            // not from the form.
            howEnter();
            if (mBtnDelete != null) {
                // The delete button is shown unless the extra "deleteCar" equals 1. The default is
                // 0, so edits normally show it, while new cars never do.
                if (mContext.getIntent().getIntExtra("deleteCar", 0) != 1) {
                    mBtnDelete.setVisibility(View.VISIBLE);
                }
            }
        }
        // Only hideKeyBoard() uses this input manager, to close the system keyboard.
        mImm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mKeyBoard = new KeyboardUtil(mContext, mEditCarNum);
        // Runs last, so the edit-mode text set above is in place before the text watcher is
        // attached and does not fire it.
        setListener();
    }


    //设置点击监听事件
    private void setListener() {
        onClickActionBarClose();
        onClickSubmit();
        onClickCarModel();
        onClickCarNum();
        bigNumListener();
        onClickCity();
        onClickCarNumProvince();
        onClickDistance();
        onClickCarTime();
        onClickWhat();
        onClickEng();
        onClickDelete();
    }

    /**
     * Asks for confirmation, then closes the screen and broadcasts "action_delete" with mPosition.
     * No activity result is set here, so the removal itself is left to whatever receives that
     * broadcast.
     */
    private void onClickDelete() {
        if (mBtnDelete != null) {
            mBtnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定删除车辆?").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mContext.finish();
                            mContext.sendBroadcast(new Intent("action_delete").putExtra("position", mPosition));
                        }
                    }).setNegativeButton("取消", null).show();
                }
            });
        }
    }

    /**
     * Touching the engine number field shows its cursor and hides the custom plate keyboard. The
     * system keyboard can then open for this field.
     */
    private void onClickEng() {
        if (mEditEngNum != null) {
            mEditEngNum.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    mEditEngNum.setCursorVisible(true);
                    mKeyBoard.hideKeyboard();
                    // Returning false leaves the touch unconsumed, so the EditText still takes
                    // focus and places the cursor as usual.
                    return false;
                }
            });
        }
    }

    /**
     * Same touch handling as the engine field, for the mileage field.
     */
    private void onClickDistance() {
        if (mEditCarDistance != null) {
            mEditCarDistance.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    mEditCarDistance.setCursorVisible(true);
                    mKeyBoard.hideKeyboard();
                    return false;
                }
            });
        }
    }

    /**
     * Same touch handling as the engine field, for the field passed in through setmEditCarBigNum.
     */
    private void bigNumListener() {
        if (mEditCarBigNum != null) {
            mEditCarBigNum.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    mEditCarBigNum.setCursorVisible(true);
                    mKeyBoard.hideKeyboard();
                    return false;
                }
            });
        }
    }

    //车牌
    private void onClickCarNum() {
        // Opens the custom keyboard instead of the system one. The system keyboard is closed first
        // through the input manager.
        if (mEditCarNum != null) {
            mEditCarNum.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    mEditCarNum.setCursorVisible(true);
                    hideKeyBoard();
                    // The input type is cleared to TYPE_NULL only while the custom keyboard is
                    // shown and is then restored. The field keeps its original type for later text
                    // handling.
                    int inputback = mEditCarNum.getInputType();
                    mEditCarNum.setInputType(InputType.TYPE_NULL);
                    mKeyBoard.showKeyboard();
                    mEditCarNum.setInputType(inputback);
                    return false;
                }
            });
        }
        // Attaches the watcher that starts the province and letter lookup once the plate reaches
        // six characters.
        mEditCarNum.addTextChangedListener(mTextWatcher);
    }

    /**
     * Created with the object, before any setter runs, so it may read only the views when it
     * fires.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // Keeps the sequence passed in before the change, so that afterTextChanged can test
            // its length.
            temp = charSequence;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The lookup runs only at exactly six characters, so shorter or longer plates leave
            // the hint text as it was.
            if (temp.length() == 6) {
                howEnterNum();
            }
        }
    };

    /**
     * Builds the lookup key from the province label and the first character of the trimmed plate.
     * For example, province "X" and plate "AB1234" give the key "XA". An empty plate uses the
     * province alone.
     */
    private void howEnterNum() {
        String province = mTvCarNumProvince.getText().toString().trim();
        String letter;
        if (TextUtils.isEmpty(mEditCarNum.getText().toString().trim())) {
            letter = "";
        } else {
            letter = (String) mEditCarNum.getText().toString().trim().subSequence(0, 1);
        }
        // The table comes from AppTools.getAssetsJson for "carnum". When that text is empty,
        // nothing is looked up and the hint stays unchanged.
        String json = AppTools.getAssetsJson(mContext, "carnum");
        if (!TextUtils.isEmpty(json))
            try {
                JSONObject allObject = new JSONObject(json);
                // When the key is in the table, its "frame" and "engin" strings decide the hint.
                // When the key is absent, a message says violation lookup is not yet available for
                // that city.
                if (allObject.has(province + letter)) {
                    JSONObject infoObject = allObject.getJSONObject(province + letter);
                    String frameNum = infoObject.getString("frame");
                    String enginNum = infoObject.getString("engin");
                    // A value of "0" adds no prompt, "100" asks for the full number, and any other
                    // value N asks for the last N characters. For example, frame "6" gives the
                    // prompt for the last 6 frame characters.
                    if (!"0".equals(frameNum) && !"100".equals(frameNum)) {
                        setShowState("请输入车架号后" + frameNum + "位");
                    } else if ("100".equals(frameNum)) {
                        setShowState("请输入完整车架号");
                    }
                    // Runs after the frame check and writes the same TextView, so an engine prompt
                    // replaces any frame prompt. For example, frame "6" with engin "0" keeps the
                    // frame prompt, while engin "4" overwrites it.
                    if (!"0".equals(enginNum) && !"100".equals(enginNum)) {
                        setShowState("请输入发动机号后" + enginNum + "位");
                    } else if ("100".equals(enginNum)) {
                        setShowState("请输入完整发动机号");
                    }
                } else {
                    setShowState("此城市暂时未开通违章查询");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    /**
     * Same lookup as howEnterNum, but the key is the first two characters of the stored car number
     * in mCarInfo. That number must have at least two characters, or substring throws.
     */
    private void howEnter() {
        String province = mCarInfo.getCarNum().substring(0, 1);
        String letter = mCarInfo.getCarNum().substring(1, 2);
        String json = AppTools.getAssetsJson(mContext, "carnum");
        if (!TextUtils.isEmpty(json))
            try {
                JSONObject allObject = new JSONObject(json);
                if (allObject.has(province + letter)) {
                    JSONObject infoObject = allObject.getJSONObject(province + letter);
                    String frameNum = infoObject.getString("frame");
                    String enginNum = infoObject.getString("engin");
                    if (!"0".equals(frameNum) && !"100".equals(frameNum)) {
                        setShowState("请输入车架号后" + frameNum + "位");
                    } else if ("100".equals(frameNum)) {
                        setShowState("请输入完整车架号");
                    }
                    if (!"0".equals(enginNum) && !"100".equals(enginNum)) {
                        setShowState("请输入发动机号后" + enginNum + "位");
                    } else if ("100".equals(enginNum)) {
                        setShowState("请输入完整发动机号");
                    }
                } else {
                    setShowState("此城市暂时未开通违章查询");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    //键盘消失
    private void hideKeyBoard() {
        // Closes the system keyboard for each of the four text fields. All four views must have
        // been set, or this dereferences null.
        mImm.hideSoftInputFromWindow(mEditCarBigNum.getWindowToken(), 0);
        mImm.hideSoftInputFromWindow(mEditCarDistance.getWindowToken(), 0);
        mImm.hideSoftInputFromWindow(mEditEngNum.getWindowToken(), 0);
        mImm.hideSoftInputFromWindow(mEditCarNum.getWindowToken(), 0);
    }

    //变速箱类型
    private void onClickWhat() {
        // Closes both the system and the custom keyboard, then shows the shade and the
        // transmission popup. Unlike the date and province handlers, it does not require the shade
        // to be set.
        if (mTvCarWhat != null) {
            mTvCarWhat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyBoard();
                    mKeyBoard.hideKeyboard();
                    showHalfColor();
                    carWhatPopup();
                }
            });
        }
    }

    //公路时间
    private void onClickCarTime() {
        // Opens the date picker over the shade, but only when a shade layout was supplied.
        if (mTvCarTime != null) {
            mTvCarTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mLayoutColor != null) {
                        showHalfColor();
                        datePopu();
                    }
                }
            });
        }
    }

    //车牌省市
    private void onClickCarNumProvince() {
        // Opens the province picker over the shade, but only when a shade layout was supplied.
        if (mTvCarNumProvince != null) {
            mTvCarNumProvince.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mLayoutColor != null) {
                        showHalfColor();
                        carNumProvincePopup();
                    }
                }
            });
        }
    }

    //城市
    private void onClickCity() {
        // The chosen city comes back through the host's onActivityResult with request code
        // CITY_SEND, not through this class.
        if (mTvCity != null) {
            mTvCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, CityListActivity.class);
                    mContext.startActivityForResult(intent, CITY_SEND);
                }
            });
        }
    }

    //车型
    private void onClickCarModel() {
        // The chosen model comes back through the host's onActivityResult with request code
        // CAR_MODEL_SEND.
        if (mTvCarModel != null) {
            mTvCarModel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, CarModelListActivity.class);
                    mContext.startActivityForResult(intent, CAR_MODEL_SEND);
                }
            });
        }
    }

    //关闭按钮
    private void onClickActionBarClose() {
        // Closes the screen without setting a result, so edits made in the form are discarded.
        if (mBtnActionBarClose != null) {
            mBtnActionBarClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContext.finish();
                }
            });
        }
    }

    //提交按钮
    private void onClickSubmit() {
        // Checks the form before returning anything. A failed check shows a dialog and returns
        // early, so the screen stays open.
        if (mTvSave != null) {
            mTvSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The model counts as missing while its view still shows the placeholder text
                    // "请选择车型". The plate counts as missing when its trimmed text is empty.
                    if (mTvCarModel.getText().toString().trim().equals("请选择车型") || TextUtils.isEmpty(mEditCarNum.getText().toString().trim())) {
                        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("车型或车牌不能为空").setPositiveButton("确定", null).show();
                        return;
                    }
                    // Plates shorter than six trimmed characters are rejected. Longer plates pass
                    // this check.
                    if (mEditCarNum.getText().toString().trim().length() < 6) {
                        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("请输入正确车牌号").setPositiveButton("确定", null).show();
                        return;
                    }
                    if (mIsNewCar) {
                        sendCarMessage();
                    } else {
                        // Reads the position again from the same intent extra, with the same
                        // default of 0, so it equals mPosition.
                        int position = mContext.getIntent().getIntExtra("position", 0);
                        alterCarMessage(position);
                    }
                }
            });
        }
    }

    //日期选择弹窗
    private void datePopu() {
        // The listener fires on every picker change, so the car time text updates live rather than
        // on confirmation. The shade is handed to the popup.
        mDatePopupWindow = new PersionalDatePopupWindow(mContext, "", new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                setDate(year, monthOfYear, dayOfMonth);
            }
        }, mLayoutColor);
        // All three popups in this class are anchored to the layout_mycar_main view at the bottom
        // centre, so that view must exist in the host's layout.
        mDatePopupWindow.showAtLocation((View) mContext.findViewById(R.id.layout_mycar_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    //设置时间(月份从0开始)
    private void setDate(int year, int monthOfYear, int dayOfMonth) {
        // The picker's month starts at 0 and is shifted by one, so a picker month of 0 is written
        // as 1. Nothing is zero-padded, so day 5 stays "5".
        if (mTvCarTime != null)
            mTvCarTime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
    }

    //车牌省
    private View.OnClickListener provinceListener = new View.OnClickListener() {
        // Handles a tap on any province label in the popup. It closes the popup and shade, applies
        // the label, then refreshes the hint.
        @Override
        public void onClick(View view) {
            // The province must be applied in setCarNumProvince before howEnterNum runs, because
            // the lookup key starts with the province label.
            mCarNumPopupWindow.dismiss();
            hideHalfColor();
            setCarNumProvince(view);
            howEnterNum();
        }
    };

    //变速箱
    private View.OnClickListener whatListener = new View.OnClickListener() {
        // Maps the two popup buttons to a label and a code: automatic/CVT gives "1" and manual
        // gives "0". Any other id only closes the popup and shade.
        @Override
        public void onClick(View view) {
            mCarWhatPopupWindow.dismiss();
            hideHalfColor();
            switch (view.getId()) {
                case R.id.btn_mycar_popup_auto:
                    mTvCarWhat.setText("自动档/CVT");
                    mCarInfo.setTransmission("1");
                    break;
                case R.id.btn_mycar_popup_no_auto:
                    mTvCarWhat.setText("手动档");
                    mCarInfo.setTransmission("0");
                    break;
            }
        }
    };

    //提交车辆信息--新车
    private void sendCarMessage() {
        // Returns the filled record to the caller with result code MYCAR_SEND and then finishes.
        // The result has to be set before finish() for the caller to receive it.
        Intent intent = new Intent();
        intent.putExtra("carInfo", getCarInfo());
        mContext.setResult(MyCarActivityModel.MYCAR_SEND, intent);
        mContext.finish();
    }

    //修改车辆
    private void alterCarMessage(int position) {
        // Returns the edited record with result code MYCAR_CHECK. The position goes under the
        // extra key "positon", so the receiver must read that exact key.
        Intent intent = new Intent();
        intent.putExtra("carInfo", getCarInfo());
        intent.putExtra("positon", position);
        mContext.setResult(MyCarActivityModel.MYCAR_CHECK, intent);
        mContext.finish();
    }

    //获取车辆信息
    private MyCarInfoBean getCarInfo() {
        // A null or empty picture value is stored as an empty string.
        if (TextUtils.isEmpty(mCarInfo.getPic())) {
            mCarInfo.setPic("");
        }
        // Stores the province label followed by the trimmed plate. setCarInfo later splits the
        // first character back off, so the round trip keeps the parts only when the label is one
        // character. For example, "X" + "AB1234" gives "XAB1234", which splits back into "X" and
        // "AB1234".
        mCarInfo.setCarNum(mTvCarNumProvince.getText().toString() + mEditCarNum.getText().toString().trim());
        // The code is taken again from the visible label. When the label matches neither option,
        // for example while it still shows its initial text, the transmission already in mCarInfo
        // is kept.
        if ("自动档/CVT".equals(mTvCarWhat.getText().toString().trim())) {
            mCarInfo.setTransmission("1");
        } else if ("手动档".equals(mTvCarWhat.getText().toString().trim())) {
            mCarInfo.setTransmission("0");
        }
        mCarInfo.setRoomNum(mEditCarBigNum.getText().toString().trim());
        mCarInfo.setRoadDistance(mEditCarDistance.getText().toString().trim());
        mCarInfo.setRoadTime(mTvCarTime.getText().toString().trim());
        mCarInfo.setEngineNum(mEditEngNum.getText().toString().trim());
        // Logs the whole record under the tag "json" before it is returned.
        Log.i("json", mCarInfo.toString());
        return mCarInfo;
    }

    //展示车辆信息--修改车辆
    private void setCarInfo(MyCarInfoBean carInfo) {
        // The model line is the child brand name and the model name joined by a space. It is set
        // only when a model name exists, so the placeholder remains otherwise.
        if (!TextUtils.isEmpty(carInfo.getModelName())) {
            mTvCarModel.setText(carInfo.getChildBrandName() + " " + carInfo.getModelName());
        }
        // Transmission "1" shows automatic/CVT and "0" shows manual. Any other value leaves the
        // label untouched.
        String dang = carInfo.getTransmission();
        if (!TextUtils.isEmpty(dang)) {
            if ("1".equals(dang)) {
                mTvCarWhat.setText("自动档/CVT");
            } else if ("0".equals(dang)) {
                mTvCarWhat.setText("手动档");
            }
        }

        String carNum = carInfo.getCarNum();
        if (!TextUtils.isEmpty(carNum)) {
            // The first character fills the province view and the rest fills the plate field.
            // Setting the plate here runs before the watcher is attached in setListener, so it
            // does not trigger a lookup.
            mTvCarNumProvince.setText(carNum.substring(0, 1));
            mEditCarNum.setText(carNum.substring(1));
        }
        if (!TextUtils.isEmpty(carInfo.getRoadDistance())) {
            mEditCarDistance.setText(carInfo.getRoadDistance());
        }
        if (!TextUtils.isEmpty(carInfo.getRoadTime())) {
            mTvCarTime.setText(carInfo.getRoadTime());
        }
        if (!TextUtils.isEmpty(carInfo.getCity())) {
            mTvCity.setText(carInfo.getCity());
        }
        if (!TextUtils.isEmpty(carInfo.getEngineNum())) {
            mEditEngNum.setText(carInfo.getEngineNum());
        }
        if (!TextUtils.isEmpty(carInfo.getRoomNum())) {
            mEditCarBigNum.setText(carInfo.getRoomNum());
        }
    }

    //车牌省份弹窗
    private void carNumProvincePopup() {
        // A new popup is built on each open, so mCarNumPopupWindow always refers to the one most
        // recently shown.
        mCarNumPopupWindow = new MyCarNumPopupWindow(mContext, mLayoutColor, provinceListener);
        mCarNumPopupWindow.showAtLocation((View) mContext.findViewById(R.id.layout_mycar_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    //车牌省份
    private void setCarNumProvince(View view) {
        // Copies the tapped label's text into the province view for the 31 known label ids. A tap
        // from any other view changes nothing.
        switch (view.getId()) {
            case R.id.tv_mycar_popup_1:
                TextView tv1 = (TextView) view.findViewById(R.id.tv_mycar_popup_1);
                mTvCarNumProvince.setText(tv1.getText().toString());
                break;
            case R.id.tv_mycar_popup_2:
                TextView tv2 = (TextView) view.findViewById(R.id.tv_mycar_popup_2);
                mTvCarNumProvince.setText(tv2.getText().toString());
                break;
            case R.id.tv_mycar_popup_3:
                TextView tv3 = (TextView) view.findViewById(R.id.tv_mycar_popup_3);
                mTvCarNumProvince.setText(tv3.getText().toString());
                break;
            case R.id.tv_mycar_popup_4:
                TextView tv4 = (TextView) view.findViewById(R.id.tv_mycar_popup_4);
                mTvCarNumProvince.setText(tv4.getText().toString());
                break;
            case R.id.tv_mycar_popup_5:
                TextView tv5 = (TextView) view.findViewById(R.id.tv_mycar_popup_5);
                mTvCarNumProvince.setText(tv5.getText().toString());
                break;
            case R.id.tv_mycar_popup_6:
                TextView tv6 = (TextView) view.findViewById(R.id.tv_mycar_popup_6);
                mTvCarNumProvince.setText(tv6.getText().toString());
                break;
            case R.id.tv_mycar_popup_7:
                TextView tv7 = (TextView) view.findViewById(R.id.tv_mycar_popup_7);
                mTvCarNumProvince.setText(tv7.getText().toString());
                break;
            case R.id.tv_mycar_popup_8:
                TextView tv8 = (TextView) view.findViewById(R.id.tv_mycar_popup_8);
                mTvCarNumProvince.setText(tv8.getText().toString());
                break;
            case R.id.tv_mycar_popup_9:
                TextView tv9 = (TextView) view.findViewById(R.id.tv_mycar_popup_9);
                mTvCarNumProvince.setText(tv9.getText().toString());
                break;
            case R.id.tv_mycar_popup_10:
                TextView tv10 = (TextView) view.findViewById(R.id.tv_mycar_popup_10);
                mTvCarNumProvince.setText(tv10.getText().toString());
                break;
            case R.id.tv_mycar_popup_11:
                TextView tv11 = (TextView) view.findViewById(R.id.tv_mycar_popup_11);
                mTvCarNumProvince.setText(tv11.getText().toString());
                break;
            case R.id.tv_mycar_popup_12:
                TextView tv12 = (TextView) view.findViewById(R.id.tv_mycar_popup_12);
                mTvCarNumProvince.setText(tv12.getText().toString());
                break;
            case R.id.tv_mycar_popup_13:
                TextView tv13 = (TextView) view.findViewById(R.id.tv_mycar_popup_13);
                mTvCarNumProvince.setText(tv13.getText().toString());
                break;
            case R.id.tv_mycar_popup_14:
                TextView tv14 = (TextView) view.findViewById(R.id.tv_mycar_popup_14);
                mTvCarNumProvince.setText(tv14.getText().toString());
                break;
            case R.id.tv_mycar_popup_15:
                TextView tv15 = (TextView) view.findViewById(R.id.tv_mycar_popup_15);
                mTvCarNumProvince.setText(tv15.getText().toString());
                break;
            case R.id.tv_mycar_popup_16:
                TextView tv16 = (TextView) view.findViewById(R.id.tv_mycar_popup_16);
                mTvCarNumProvince.setText(tv16.getText().toString());
                break;
            case R.id.tv_mycar_popup_17:
                TextView tv17 = (TextView) view.findViewById(R.id.tv_mycar_popup_17);
                mTvCarNumProvince.setText(tv17.getText().toString());
                break;
            case R.id.tv_mycar_popup_18:
                TextView tv18 = (TextView) view.findViewById(R.id.tv_mycar_popup_18);
                mTvCarNumProvince.setText(tv18.getText().toString());
                break;
            case R.id.tv_mycar_popup_19:
                TextView tv19 = (TextView) view.findViewById(R.id.tv_mycar_popup_19);
                mTvCarNumProvince.setText(tv19.getText().toString());
                break;
            case R.id.tv_mycar_popup_20:
                TextView tv20 = (TextView) view.findViewById(R.id.tv_mycar_popup_20);
                mTvCarNumProvince.setText(tv20.getText().toString());
                break;
            case R.id.tv_mycar_popup_21:
                TextView tv21 = (TextView) view.findViewById(R.id.tv_mycar_popup_21);
                mTvCarNumProvince.setText(tv21.getText().toString());
                break;
            case R.id.tv_mycar_popup_22:
                TextView tv22 = (TextView) view.findViewById(R.id.tv_mycar_popup_22);
                mTvCarNumProvince.setText(tv22.getText().toString());
                break;
            case R.id.tv_mycar_popup_23:
                TextView tv23 = (TextView) view.findViewById(R.id.tv_mycar_popup_23);
                mTvCarNumProvince.setText(tv23.getText().toString());
                break;
            case R.id.tv_mycar_popup_24:
                TextView tv24 = (TextView) view.findViewById(R.id.tv_mycar_popup_24);
                mTvCarNumProvince.setText(tv24.getText().toString());
                break;
            case R.id.tv_mycar_popup_25:
                TextView tv25 = (TextView) view.findViewById(R.id.tv_mycar_popup_25);
                mTvCarNumProvince.setText(tv25.getText().toString());
                break;
            case R.id.tv_mycar_popup_26:
                TextView tv26 = (TextView) view.findViewById(R.id.tv_mycar_popup_26);
                mTvCarNumProvince.setText(tv26.getText().toString());
                break;
            case R.id.tv_mycar_popup_27:
                TextView tv27 = (TextView) view.findViewById(R.id.tv_mycar_popup_27);
                mTvCarNumProvince.setText(tv27.getText().toString());
                break;
            case R.id.tv_mycar_popup_28:
                TextView tv28 = (TextView) view.findViewById(R.id.tv_mycar_popup_28);
                mTvCarNumProvince.setText(tv28.getText().toString());
                break;
            case R.id.tv_mycar_popup_29:
                TextView tv29 = (TextView) view.findViewById(R.id.tv_mycar_popup_29);
                mTvCarNumProvince.setText(tv29.getText().toString());
                break;
            case R.id.tv_mycar_popup_30:
                TextView tv30 = (TextView) view.findViewById(R.id.tv_mycar_popup_30);
                mTvCarNumProvince.setText(tv30.getText().toString());
                break;
            case R.id.tv_mycar_popup_31:
                TextView tv31 = (TextView) view.findViewById(R.id.tv_mycar_popup_31);
                mTvCarNumProvince.setText(tv31.getText().toString());
                break;
        }
    }

    //变速箱弹窗
    private void carWhatPopup() {
        // Rebuilt on each open. The shade is not passed in, so whatListener and dismissCarWhat
        // hide it themselves.
        mCarWhatPopupWindow = new MyCarWhatPopupWindow(mContext, whatListener);
        mCarWhatPopupWindow.showAtLocation((View) mContext.findViewById(R.id.layout_mycar_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    //除去弹窗
    public boolean dismissCarWhat() {
        // Returns true only when a transmission popup was open; it is closed and the shade hidden.
        // It returns false when none was ever created or it is not showing.
        if (mCarWhatPopupWindow != null && mCarWhatPopupWindow.isShowing()) {
            hideHalfColor();
            mCarWhatPopupWindow.dismiss();
            return true;
        }
        return false;
    }

    //显示阴影
    private void showHalfColor() {
        // Shows the shade only when a shade layout was supplied.
        if (mLayoutColor != null) {
            mLayoutColor.setVisibility(View.VISIBLE);
        }
    }

    //隐藏阴影
    private void hideHalfColor() {
        // Uses GONE rather than INVISIBLE, so the hidden shade takes no layout space.
        if (mLayoutColor != null) {
            mLayoutColor.setVisibility(View.GONE);
        }
    }

    //标题
    private void setTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    /**
     * Passes through the custom keyboard's hideState(). It requires main() to have created
     * mKeyBoard first.
     */
    public boolean keyBoardHide() {
        return mKeyBoard.hideState();
    }

    /**
     * Writes the lookup hint. It does nothing while no hint view was supplied.
     */
    private void setShowState(String s) {
        if (mTvShow != null) {
            mTvShow.setText(s);
        }
    }

    /***********************************************
     *          get set method
     ***********************************************/


    public void setmCity(String mCity) {
        this.mCity = mCity;
    }

    /**
     * Stores the value only. Nothing else in this class reads mCarModel.
     */
    public void setmCarModel(String mCarModel) {
        this.mCarModel = mCarModel;
    }

    public void setmBtnActionBarClose(Button mBtnActionBarClose) {
        this.mBtnActionBarClose = mBtnActionBarClose;
    }

    public void setmBtnDelete(Button mBtnDelete) {
        this.mBtnDelete = mBtnDelete;
    }

    public void setmTvCarModel(TextView mTvCarModel) {
        this.mTvCarModel = mTvCarModel;
    }

    public void setmTvCity(TextView mTvCity) {
        this.mTvCity = mTvCity;
    }

    /**
     * Also the view the custom keyboard is bound to, so it must be set before main().
     */
    public void setmEditCarNum(EditText mEditCarNum) {
        this.mEditCarNum = mEditCarNum;
    }

    public void setmEditCarBigNum(EditText mEditCarBigNum) {
        this.mEditCarBigNum = mEditCarBigNum;
    }

    public TextView getmTvCity() {
        return mTvCity;
    }

    public TextView getmTvCarModel() {
        return mTvCarModel;
    }

    public void setmTvCarNumProvince(TextView mTvCarNumProvince) {
        this.mTvCarNumProvince = mTvCarNumProvince;
    }

    /**
     * Passing null turns off the date and province popups and the shade toggling.
     */
    public void setmLayoutColor(FrameLayout mLayoutColor) {
        this.mLayoutColor = mLayoutColor;
    }

    public void setmTvCarTime(TextView mTvCarTime) {
        this.mTvCarTime = mTvCarTime;
    }

    public void setmEditCarDistance(EditText mEditCarDistance) {
        this.mEditCarDistance = mEditCarDistance;
    }

    public void setmTvCarWhat(TextView mTvCarWhat) {
        this.mTvCarWhat = mTvCarWhat;
    }

    /**
     * Returns the live record, not a copy, so changes the caller makes show up in the next save.
     */
    public MyCarInfoBean getmCarInfo() {
        return mCarInfo;
    }

    public void setmTvTitle(TextView mTvTitle) {
        this.mTvTitle = mTvTitle;
    }

    public void setmEditEngNum(EditText mEditEngNum) {
        this.mEditEngNum = mEditEngNum;
    }

    public void setmTvSave(TextView mTvSave) {
        this.mTvSave = mTvSave;
    }

    /**
     * Target for the frame and engine digit hints written by setShowState.
     */
    public void setmTvShow(TextView mTvShow) {
        this.mTvShow = mTvShow;
    }
}
