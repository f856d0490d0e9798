/*
 * Runs as a started service that reminds the user of upcoming appointments. On each start it
 * cancels existing timers and posts an encrypted request for the appointment list. The reply is
 * parsed into MyReserve objects, and one Timer is scheduled half an hour before each appointment
 * that is still at least that far ahead. When a timer fires, its task posts a message to mHandler,
 * which fills the shared builder and shows a notification that opens MyReserveActivity with that
 * reservation.
 */
package com.qualelia.carneeds.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.MyReserveActivity;
import com.qualelia.carneeds.model.BaseModel;
import com.qualelia.carneeds.model.javabean.MyReserve;
import com.qualelia.carneeds.util.Base64;
import com.qualelia.carneeds.util.DES3Utils;
import com.qualelia.carneeds.util.MVolley;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台服务 定时预约提醒
 */
public class LocalService extends Service {

    /**
     * A single builder is reused for every reminder. initNotification overwrites its settings each
     * time, which works because every build happens on mHandler's thread.
     */
    private NotificationCompat.Builder mBuilder;

    private NotificationManager mNotificationManager;
    private RequestQueue mQueue;

    private ArrayList<MyReserve> mList;
    /**
     * Holds the timers made by the last fetch so removeTimer can cancel them. Each Timer runs its
     * own background thread until it is cancelled.
     */
    private List<Timer> mReserveTimerList = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service works only when started.
        return null;
    }
    //系统通知
    @Override
    public void onCreate() {
        // 获取通知管理器对象
        mNotificationManager = (NotificationManager) this.getSystemService(Context
                .NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        super.onCreate();
    }

    private void initNotification(String title, String text, String ticker,
                                  MyReserve reserve) {
        // Sets up mBuilder for one reminder. The content intent carries the reservation, and
        // auto-cancel removes the notification once it is tapped.
        mBuilder.setContentTitle(title)
                .setContentText(text)
                .setContentIntent(getDefalutIntent(Notification
                                .FLAG_AUTO_CANCEL,reserve))
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.mipmap.ic_launcher);
    }
    public PendingIntent getDefalutIntent(int flags, MyReserve reserve) {
        // A random request code makes each PendingIntent distinct, so a newer reminder does not
        // reuse an earlier one along with its reserve extra. The flags argument is passed through
        // unchanged.
        PendingIntent pendingIntent= PendingIntent.getActivity(this,
                new Random().nextInt(),
                new Intent(this.getApplicationContext(), MyReserveActivity
                        .class).putExtra("reserve", reserve), flags);
        return pendingIntent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mQueue = MVolley.getRequestQueue();
        mList = new ArrayList<MyReserve>();
        // Cancels timers from an earlier start, so a repeated start does not schedule duplicate
        // reminders.
        removeTimer();
        netGetCollectMessage();
        //使用if START_STICKY  这样的参数,出现回收时系统会帮我们重启这个进程
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeTimer();
    }
    //获取预约信息
    private void netGetCollectMessage() {
        // An empty reply is ignored, and an error is only printed, so a failed fetch schedules no
        // reminders.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://203.0.113.10:80/csm/index.php/user",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (!TextUtils.isEmpty(s))
                            LocationJson(s);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                JSONObject jsonObject = new JSONObject();
                BaseModel baseModel = new BaseModel();
                try {
                    baseModel.netHead(jsonObject, getApplicationContext());
                    jsonObject.put("page", "0");
                    map.put("m", "User.getAppointmentList");
                    map.put("p", new String(Base64
                            .encode(DES3Utils.encryptMode(jsonObject.toString()
                                    .getBytes()))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return map;
            }
        };
        mQueue.add(stringRequest);
    }

    private void LocationJson(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            // A missing resCode throws, and the catch below ends up scheduling nothing. A nonzero
            // resCode is read as carrying data; zero leads to logging the error object.
            int resCode = jsonObject.getInt("resCode");
            if (resCode != 0) {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray jsonData = data.getJSONArray("appointmentList");
                MyReserve myReserve;
                for (int i = 0, size = jsonData.length(); i < size; i++) {
                    myReserve = new Gson().fromJson(jsonData.getJSONObject(i)
                            .toString(), MyReserve.class);
                    if (myReserve != null) mList.add(myReserve);
                }
                initReserve();
            } else {
                Log.e("errorServiceMyReserve", jsonObject.getJSONObject
                        ("error").toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //循环遍历item给创建timer
    private void initReserve() {
        // The try sits inside the loop, so an unparsable reservation is skipped on its own. For an
        // appointment at 10:00:00 the timer is set 1800000 ms earlier, at 09:30:00. If the service
        // starts at 09:40:00, the appointment is still ahead but its reminder time has passed, so
        // no timer is made.
        MyReserve reserve;
        for (int i = 0, size = mList.size(); i < size; i++) {
            reserve = mList.get(i);
            try {
                if (timeSimpleDate(reserve.getDate() + " " + reserve.getTime
                        ()) > System.currentTimeMillis()) {
                    long thisTime = timeSimpleDate(reserve.getDate() + " " +
                            reserve.getTime()) - 1800000;
                    if (thisTime >= System.currentTimeMillis()) {
                        Timer timer = new Timer();
                        timer.schedule(new TaskReserve(reserve), new Date
                                (thisTime));
                        mReserveTimerList.add(timer);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        Log.i("jsonTTTT", mReserveTimerList.size() + "");
        // Emptying the list here is harmless because each TaskReserve keeps its own reference to
        // its MyReserve.
        mList.clear();
    }

    //将string类型的date，time  转成毫秒秒单位
    private long timeSimpleDate(String date) throws ParseException {
        // Parses using the default time zone. The joined date and time must fit this pattern, with
        // seconds included, or a ParseException is thrown.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd " +
                "HH:mm:ss");
        Date setData = formatter.parse(date);
        return setData.getTime();
    }

    private void removeTimer() {
        // Cancels every timer, which lets its thread end, then empties the list so the next fetch
        // starts with no timers.
        if (!mReserveTimerList.isEmpty()) {
            int size = mReserveTimerList.size();
            for (int i = 0; i < size; i++) {
                mReserveTimerList.get(i).cancel();
            }
            mReserveTimerList.clear();
        }
    }

    /**
     * Runs on the Timer's own thread, so it leaves the notification work to mHandler and only
     * hands over the reservation as message 1.
     */
    class TaskReserve extends TimerTask {
        private MyReserve mReserve;

        public TaskReserve(MyReserve reserve) {
            mReserve = reserve;
        }

        @Override
        public void run() {
            Message.obtain(mHandler, 1, mReserve).sendToTarget();
            // Cancelling the task stops it from running again, but the Timer stays alive until
            // removeTimer cancels it.
            this.cancel();
        }
    }

    /**
     * Built with the no-argument constructor while the service object is created, so it uses that
     * thread's Looper, which is the main thread for a service.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                MyReserve reserve = (MyReserve) msg.obj;
                initNotification("预约提醒", "您在小熊车间预约项目时间快到啦",
                        "预约时间快到啦", reserve);
                // A random notification id keeps each reminder as its own entry instead of
                // replacing an earlier one.
                mNotificationManager.notify(new Random().nextInt(),
                        mBuilder.build());
            }
        }
    };
}
