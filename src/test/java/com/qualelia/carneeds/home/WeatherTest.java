/*
 * Checks the wash-weather warning on the wash shop list and the weather screen it opens. launchIn
 * stores a city, starts MainActivity, waits until the cached weather JSON names that city, then
 * advances the main looper three seconds. washList starts CleanCarActivity, waits for its first
 * page or its empty hint, and scans every intent it started for WeatherActivity. The bad-day test
 * then builds WeatherActivity from that intent step by step. After create it checks the cached
 * forecast, and after the later lifecycle steps it checks the forecast fetched for the newly
 * chosen city.
 */
package com.qualelia.carneeds.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.qualelia.carneeds.AppTest;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.CleanCarActivity;
import com.qualelia.carneeds.activity.MainActivity;
import com.qualelia.carneeds.activity.WeatherActivity;
import com.qualelia.carneeds.util.CacheTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** J21: the forecast cached at launch warns on the wash list; the weather screen. */
public class WeatherTest extends AppTest {
    /**
     * DAY, ICON and WEATHER are indexed by forecast day 0 to 3 and are read together by assertDay
     * and the day loop.
     */
    private static final int[] DAY = {R.id.tv_weather_data1, R.id.tv_weather_data2, R.id.tv_weather_data3, R.id.tv_weather_data4};
    private static final int[] ICON = {R.id.iv_weather_icon1, R.id.iv_weather_icon2, R.id.iv_weather_icon3, R.id.iv_weather_icon4};
    private static final int[] WEATHER = {R.id.tv_weather_weather1, R.id.tv_weather_weather2, R.id.tv_weather_weather3, R.id.tv_weather_weather4};

    @Test
    public void badDayForWashingOpensWeatherWithCachedThenServerForecast() {
        Activity app = launchIn("曲靖市");
        // the user has since chosen 大理市: the screen shows the cached 曲靖 forecast, then 大理's
        CacheTools.setCityLocation(app, "大理市");
        Intent intent = washList();
        assertEquals(WeatherActivity.class.getName(), intent.getComponent().getClassName());

        // Only create runs here, so the first checks see what the screen shows before start,
        // resume and visible run.
        ActivityController<WeatherActivity> screen = Robolectric.buildActivity(WeatherActivity.class, intent).create();
        WeatherActivity weather = screen.get();
        assertEquals("不宜洗车", text(weather, R.id.tv_weather_xiche));
        assertTrue(text(weather, DAY[0]).endsWith(" 曲靖"));
        assertDay(weather, 0, "小雨", R.mipmap.icon_day_dayu_big);
        screen.start().resume().visible();

        // Every day label gains the city's short name, so the first day ending in 大理 marks the
        // fresh forecast as shown.
        waitFor("forecast of 大理市", () -> text(weather, DAY[0]).endsWith(" 大理"));
        assertEquals("较适宜洗车", text(weather, R.id.tv_weather_xiche));
        String[] days = {"多云", "晴", "雪", "晴"};
        int[] icons = {R.mipmap.icon_day_duoyun_big, R.mipmap.icon_day_qing_big, R.mipmap.icon_day_daxue_big, R.mipmap.icon_day_qing_big};
        for (int i = 0; i < 4; i++) {
            assertDay(weather, i, days[i], icons[i]);
            assertTrue(text(weather, DAY[i]).startsWith("周"));
        }
        // Day index 2, the third day, also has its temperature range and wind checked in full.
        assertEquals("12 ~ 2℃", text(weather, R.id.tv_weather_temperature3));
        assertEquals("西风3-4级", text(weather, R.id.tv_weather_wind3));
        weather.findViewById(R.id.btn_weather_close).performClick();
        assertTrue(weather.isFinishing());
    }

    @Test
    public void fairDayOpensNoWeather() {
        launchIn("昆明市");
        assertNull(washList());
    }

    /** Launches the app with the given cached city and waits for the splash to cache its weather. */
    private static Activity launchIn(String city) {
        CacheTools.setCityLocation(RuntimeEnvironment.getApplication(), city);
        MainActivity main = start(MainActivity.class);
        // The cached weather names the city by its first two characters, so 曲靖市 gives 曲靖 and the
        // wait looks for the JSON pair "currentCity":"曲靖".
        String name = city.substring(0, 2);
        waitFor("weather of " + city, () -> CacheTools.getWeahter(main).contains("\"currentCity\":\"" + name + "\""));
        // Advancing the main looper clock three seconds runs the tasks the splash posted with
        // delays in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return main;
    }

    /** Opens the wash list, waits for its first page; returns what it started then, if anything. */
    private static Intent washList() {
        CleanCarActivity list = start(CleanCarActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.lv_cleancar_load);
        // Any count above 1 means at least one shop beyond the entry that ShopListTest.rows
        // subtracts. The im_tishi hint covers a list that came back empty.
        waitFor("wash list", () -> rows.getCount() > 1 || shown(list, R.id.im_tishi));
        // Drains started intents one by one until started gives null, so a WeatherActivity intent
        // is found even if other screens were started before it.
        for (Intent next = started(list); next != null; next = started(list)) {
            if (next.getComponent().getClassName().equals(WeatherActivity.class.getName())) {
                return next;
            }
        }
        return null;
    }

    private static void assertDay(Activity weather, int i, String text, int icon) {
        assertEquals(text, text(weather, WEATHER[i]));
        // The icon is a background drawable, so it is compared by the resource id it was created
        // from.
        assertEquals(icon, shadowOf(weather.findViewById(ICON[i]).getBackground()).getCreatedFromResId());
    }
}
