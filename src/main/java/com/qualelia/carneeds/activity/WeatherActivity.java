/*
 * Shows a four-day weather forecast and a car-wash advice line for the cached city. On create it
 * binds four slots each of icon, date, weather, temperature and wind views. It fills them at once
 * from cached weather JSON, then posts an encrypted request and fills the same slots again from
 * the reply. Both fill paths read the first element of a results array, taking its weather_data
 * and index arrays. They differ only in where that array sits: at the top level in the cache,
 * under data in the reply. Slot i of every list belongs to weather_data entry i.
 */
package com.qualelia.carneeds.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.model.BaseModel;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherActivity extends AppCompatActivity {

    /**
     * Shared Volley queue obtained from MVolley; the weather request is added to it.
     */
    private RequestQueue mQueue;
    /**
     * Each list holds four views in layout order 1 to 4, so index i in every list is the same day.
     */
    private ArrayList<ImageView> mIcon;
    private ArrayList<TextView> mData;
    private ArrayList<TextView> mWeather;
    private ArrayList<TextView> mTemperature;
    private ArrayList<TextView> mWind;

    /**
     * Shows the car-wash advice taken from the index array.
     */
    private TextView mWeatherCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        init();
        // Cached data is drawn first, so the screen has content while the request runs. A cache
        // parse failure is only printed, and the network fetch still goes ahead.
        try {
            defaultWeather();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netGetWeather();
    }

    private void init() {
        mQueue = MVolley.getRequestQueue();

        mWeatherCar = (TextView)findViewById(R.id.tv_weather_xiche);

        Button mBtnClose = (Button) findViewById(R.id.btn_weather_close);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mIcon = new ArrayList<>();
        mData = new ArrayList<>();
        mWeather = new ArrayList<>();
        mTemperature = new ArrayList<>();
        mWind = new ArrayList<>();

        ImageView mIcon1 = (ImageView) findViewById(R.id.iv_weather_icon1);
        ImageView mIcon2 = (ImageView) findViewById(R.id.iv_weather_icon2);
        ImageView mIcon3 = (ImageView) findViewById(R.id.iv_weather_icon3);
        ImageView mIcon4 = (ImageView) findViewById(R.id.iv_weather_icon4);
        // Add order fixes the slot index: icon1 is slot 0 and icon4 is slot 3.
        mIcon.add(mIcon1);
        mIcon.add(mIcon2);
        mIcon.add(mIcon3);
        mIcon.add(mIcon4);
        TextView mData1 = (TextView) findViewById(R.id.tv_weather_data1);
        TextView mData2 = (TextView) findViewById(R.id.tv_weather_data2);
        TextView mData3 = (TextView) findViewById(R.id.tv_weather_data3);
        TextView mData4 = (TextView) findViewById(R.id.tv_weather_data4);
        mData.add(mData1);
        mData.add(mData2);
        mData.add(mData3);
        mData.add(mData4);
        TextView mWeather1 = (TextView) findViewById(R.id.tv_weather_weather1);
        TextView mWeather2 = (TextView) findViewById(R.id.tv_weather_weather2);
        TextView mWeather3 = (TextView) findViewById(R.id.tv_weather_weather3);
        TextView mWeather4 = (TextView) findViewById(R.id.tv_weather_weather4);
        mWeather.add(mWeather1);
        mWeather.add(mWeather2);
        mWeather.add(mWeather3);
        mWeather.add(mWeather4);

        TextView mTemperature1 = (TextView) findViewById(R.id.tv_weather_temperature1);
        TextView mTemperature2 = (TextView) findViewById(R.id.tv_weather_temperature2);
        TextView mTemperature3 = (TextView) findViewById(R.id.tv_weather_temperature3);
        TextView mTemperature4 = (TextView) findViewById(R.id.tv_weather_temperature4);
        mTemperature.add(mTemperature1);
        mTemperature.add(mTemperature2);
        mTemperature.add(mTemperature3);
        mTemperature.add(mTemperature4);
        TextView mWind1 = (TextView) findViewById(R.id.tv_weather_wind1);
        TextView mWind2 = (TextView) findViewById(R.id.tv_weather_wind2);
        TextView mWind3 = (TextView) findViewById(R.id.tv_weather_wind3);
        TextView mWind4 = (TextView) findViewById(R.id.tv_weather_wind4);
        mWind.add(mWind1);
        mWind.add(mWind2);
        mWind.add(mWind3);
        mWind.add(mWind4);
    }

    private void netGetWeather() {
        // Volley delivers this POST's reply on the main thread, so the listeners below may update
        // views directly.
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://203.0.113.10:80/csm/index.php/user",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // A null or empty body is ignored and the cached values stay on screen;
                        // network errors are only printed.
                        if (!TextUtils.isEmpty(s)) {
                            LocationJson(s);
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
                Map<String, String> map = new HashMap<>();
                JSONObject jsonObject = new JSONObject();
                BaseModel model = new BaseModel();
                try {
                    // netHead puts the shared request header fields into the JSON before the city
                    // from CacheTools is added.
                    model.netHead(jsonObject, WeatherActivity.this);
                    jsonObject.put("city", CacheTools.getCityLocation(getApplicationContext()));
                    map.put("m", "Weather.getWeatherInfo");
                    // Field m names the server method; p is the JSON text encrypted by DES3Utils
                    // and then Base64-encoded. If a JSONException is thrown before these puts, the
                    // map is sent empty.
                    map.put("p", new String(Base64.encode(DES3Utils.encryptMode(jsonObject.toString().getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return map;
            }
        };
        mQueue.add(request);
    }

    private void LocationJson(String str) {
        Log.i("json", str);
        try {
            JSONObject jsonObject = new JSONObject(str);
            // getInt throws when resCode is missing, which ends in the catch below.
            int resCode = jsonObject.getInt("resCode");
            // A nonzero resCode takes the data path; 0 takes the error path.
            if (resCode != 0) {
                JSONObject dataJson = jsonObject.getJSONObject("data");
                // Only the first results entry is read.
                JSONObject resultJson = dataJson.getJSONArray("results").getJSONObject(0);
                JSONArray weather_data = resultJson.getJSONArray("weather_data");
                JSONArray jsonArray = resultJson.getJSONArray("index");
                // Stops at the first index entry titled 洗车 and shows its zs value followed by 洗车;
                // if none matches, the text keeps its earlier value, e.g. the one set from cache.
                for(int i = 0 ; i< jsonArray.length() ; i++){
                    if("洗车".equals(jsonArray.getJSONObject(i).getString("title"))){
                        mWeatherCar.setText(jsonArray.getJSONObject(i).getString("zs")+"洗车");
                        break;
                    }
                }

                int size = weather_data.length();
                // Entry i fills slot i, so an array longer than four would throw
                // IndexOutOfBoundsException from get(i) partway through and end in the catch.
                for (int i = 0;i<size;i++){
                    JSONObject weatherObject = weather_data.getJSONObject(i);
                    mWind.get(i).setText(weatherObject.getString("wind"));
                    String weather = weatherObject.getString("weather");
                    // Order matters: text containing both 多云 and 雨 gets the cloudy icon, and text
                    // matching none keeps the slot's current background.
                    if(weather.contains("多云")){
                        mIcon.get(i).setBackgroundResource(R.mipmap.icon_day_duoyun_big);
                    } else if (weather.contains("雨")){
                        mIcon.get(i).setBackgroundResource(R.mipmap.icon_day_dayu_big);
                    } else if (weather.contains("晴")){
                        mIcon.get(i).setBackgroundResource(R.mipmap.icon_day_qing_big);
                    }else if (weather.contains("雪")){
                        mIcon.get(i).setBackgroundResource(R.mipmap.icon_day_daxue_big);
                    }
                    mWeather.get(i).setText(weather);
                    String data = weatherObject.getString("date");
                    // Only the first two characters of the date are shown; a shorter date throws
                    // and stops the loop at that slot.
                    mData.get(i).setText(data.subSequence(0,2));
                    mTemperature.get(i).setText(weatherObject.getString("temperature"));
                }
                // Runs after the loop, so slot 0's date text gains a space and the city name, e.g.
                // "AB" becomes "AB " plus currentCity.
                mData.get(0).append(" "+resultJson.getString("currentCity"));
            } else {
                // The error object's code and message go to BaseModel.failureLogin, which decides
                // how to react.
                BaseModel mbase = new BaseModel();
                JSONObject resJson = jsonObject.getJSONObject("error");
                String errMsg = resJson.getString("errMsg");
                String errCode = resJson.getString("errCode");
                mbase.failureLogin(this, errCode, errMsg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the cached weather JSON, whose results array sits at the top level rather than under
     * data. Any parse failure or missing key throws JSONException to onCreate.
     */
    private void defaultWeather() throws JSONException {
        JSONObject jsonObject = new JSONObject(CacheTools.getWeahter(this));
        JSONObject resultJson = jsonObject.getJSONArray("results").getJSONObject(0);
        JSONArray weather_data = resultJson.getJSONArray("weather_data");
        JSONArray jsonArray = resultJson.getJSONArray("index");
        for(int i = 0 ; i< jsonArray.length() ; i++){
            if("洗车".equals(jsonArray.getJSONObject(i).getString("title"))){
                mWeatherCar.setText(jsonArray.getJSONObject(i).getString("zs")+"洗车");
                break;
            }
        }

        int size = weather_data.length();
        // Follows the same slot rules as LocationJson: one entry per slot up to four, first-match
        // icon order, and two-character dates.
        for (int i = 0;i<size;i++){
            JSONObject weatherObject = weather_data.getJSONObject(i);
            mWind.get(i).setText(weatherObject.getString("wind"));
            String weather = weatherObject.getString("weather");
            if(weather.contains("多云")){
                mIcon.get(i).setBackgroundResource(R.mipmap.icon_day_duoyun_big);
            } else if (weather.contains("雨")){
                mIcon.get(i).setBackgroundResource(R.mipmap.icon_day_dayu_big);
            } else if (weather.contains("晴")){
                mIcon.get(i).setBackgroundResource(R.mipmap.icon_day_qing_big);
            }else if (weather.contains("雪")){
                mIcon.get(i).setBackgroundResource(R.mipmap.icon_day_daxue_big);
            }
            mWeather.get(i).setText(weather);
            String data = weatherObject.getString("date");
            mData.get(i).setText(data.subSequence(0,2));
            mTemperature.get(i).setText(weatherObject.getString("temperature"));
        }
        mData.get(0).append(" "+resultJson.getString("currentCity"));

    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);      //统计时长
        // Page timing starts here and is paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("天气");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("天气");
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
}
