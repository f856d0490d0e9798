/*
 * Drives the settings page and the feedback screen through clicks and checks what each row starts
 * or shows. settingsRows reaches MoreActivity from the my-tab link, then covers cache clearing,
 * the two web pages, feedback and thanks. feedbackIsSentAndThanked types text, sends it, and
 * checks the analytics event, the toast and that the screen finishes. EventProbe replaces
 * MobclickAgent.onEvent for the whole class, so every event the app sends passes through it. Its
 * static list is shared by both tests and is cleared just before the send being measured.
 */
package com.qualelia.carneeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Cache;
import com.qualelia.carneeds.activity.MoreActivity;
import com.qualelia.carneeds.activity.OtherWebViewActivity;
import com.qualelia.carneeds.activity.SendIdearActivity;
import com.qualelia.carneeds.activity.TabMyActivity;
import com.qualelia.carneeds.util.MVolley;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J50 the "更多" settings page and J51 feedback. */
@Config(shadows = SettingsTest.EventProbe.class)
public class SettingsTest extends AppTest {

    @Test
    public void settingsRows() {
        TabMyActivity my = start(TabMyActivity.class);
        my.findViewById(R.id.tv_tab_my_more).performClick();
        // Starting MoreActivity with the intent the click produced opens it the way the user would
        // reach it.
        MoreActivity more = start(MoreActivity.class, started(my));
        assertEquals("更多", text(more, R.id.tv_actionbar_title));

        // A one-byte entry goes into Volley's shared cache first; without it, the null check after
        // clearing could not show that clearing removed anything.
        Cache cache = MVolley.getRequestQueue().getCache();
        Cache.Entry page = new Cache.Entry();
        page.data = new byte[1];
        cache.put("page", page);
        more.findViewById(R.id.tv_home_more_clean).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("清除缓存", ((TextView) ask.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("您确定清除手机上的缓存?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing runs from the positive button; idling the main looper lets the posted work and
        // the toast complete before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
        assertNull(cache.get("page"));

        page(more, R.id.layout_home_more_xieyi, "用户协议", "http://203.0.113.10/csm/html/userprotocol.html");
        page(more, R.id.layout_home_more_about, "关于我们", "http://203.0.113.10/csm/html/aboutus.html");
        more.findViewById(R.id.layout_home_more_yijian).performClick();
        assertEquals(SendIdearActivity.class.getName(), started(more).getComponent().getClassName());
        // The thanks row only shows a toast; no activity is expected from it.
        more.findViewById(R.id.layout_home_more_thank).performClick();
        assertEquals("感谢", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsSentAndThanked() {
        SendIdearActivity send = start(SendIdearActivity.class);
        assertEquals("意见反馈", text(send, R.id.tv_actionbar_title));
        assertEquals("发送", text(send, R.id.tv_actionbar_other));
        ((EditText) send.findViewById(R.id.edit_sendidear)).setText(" 希望增加夜间洗车 ");
        // The list is static and outlives earlier tests, so it is emptied here, which makes the
        // count below exactly 1 for this click.
        EventProbe.events.clear();
        send.findViewById(R.id.tv_actionbar_other).performClick();
        assertEquals(1, EventProbe.events.size());
        // The text was typed with a leading and a trailing space, and the event carries it
        // trimmed.
        assertEquals("希望增加夜间洗车", EventProbe.events.get(0).get("content"));
        // Umeng finds the app's key and channel in the manifest, so it records the event
        assertEquals("umeng-appkey-placeholder", AnalyticsConfig.getAppkey(send));
        assertEquals(send.getString(R.string.Channel), AnalyticsConfig.getChannel(send));
        assertTrue(send.isFinishing());
        assertEquals("谢谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks a row and checks that it started OtherWebViewActivity with the expected title and url
     * extras.
     */
    private static void page(MoreActivity more, int row, String title, String url) {
        more.findViewById(row).performClick();
        Intent intent = started(more);
        assertEquals(OtherWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("title"));
        assertEquals(url, intent.getStringExtra("url"));
    }

    /** Notes the "feedback" events the app hands to Umeng, then lets Umeng have them. */
    @Implements(MobclickAgent.class)
    public static class EventProbe {
        /**
         * Static so the test can read what the shadow saw; only feedbackIsSentAndThanked clears
         * it.
         */
        static final List<Map<String, String>> events = new ArrayList<>();

        @Implementation
        protected static void onEvent(Context context, String id, Map<String, String> map) {
            // Only id "feedback" is recorded; every other event is passed on without being noted.
            if ("feedback".equals(id)) {
                events.add(map);
            }
            // Through the @Direct reflector the real MobclickAgent.onEvent runs, bypassing this
            // shadow, so Umeng still receives each event, not only feedback.
            reflector(Umeng.class).onEvent(context, id, map);
        }

        @ForType(MobclickAgent.class)
        interface Umeng {
            @Static
            @Direct
            void onEvent(Context context, String id, Map<String, String> map);
        }
    }
}
