/*
 * Starts the app from its splash screen, follows where it leads, and saves rendered screenshots
 * along the way. splash starts MainActivity, advances the main looper three seconds for its
 * delayed hand-off, and starts whatever activity that intent names. picture draws that activity's
 * window into a PNG under target. The first test expects the guide on the first run and
 * HomeActivity on the next, so the order inside it matters. Native graphics mode makes the drawing
 * produce real pixels.
 */
package com.qualelia.carneeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.qualelia.carneeds.activity.GuideActivity;
import com.qualelia.carneeds.activity.HomeActivity;
import com.qualelia.carneeds.activity.MainActivity;
import com.qualelia.carneeds.util.CacheTools;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Starts the app as a user does: the splash, then where it leads; saves a picture of that screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTest {

    @Test
    public void splashLeadsToGuideFirstThenHome() throws Exception {
        Activity next = splash();
        assertEquals(GuideActivity.class, next.getClass());
        picture(next, "start-first.png");
        // the splash cached the weather of the cached city
        waitFor("weather", () -> CacheTools.getWeahter(RuntimeEnvironment.getApplication()).contains("\"currentCity\":\"昆明\""));

        // the guide's last page leads home, once
        ((ViewPager) next.findViewById(R.id.vp_guide)).setCurrentItem(2);
        // Page index 2 is the last guide page, and the start button is checked only after
        // switching to it.
        assertTrue(shown(next, R.id.btn_guide_start));
        next.findViewById(R.id.btn_guide_start).performClick();
        Intent home = started(next);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(next.isFinishing());
        // the home tab opens at its top when the gold shops arrive
        Activity tab = start(HomeActivity.class, home).getLocalActivityManager().getCurrentActivity();
        ListView gold = (ListView) tab.findViewById(R.id.lv_home_jinpai_maijia);
        // Five rows mean the gold-shop answer arrived and was bound; the scroll check after it
        // depends on that moment.
        waitFor("gold shops", () -> gold.getChildCount() == 5);
        assertEquals(0, tab.findViewById(R.id.sv_home).getScrollY());
        // A second splash run, after the guide was passed, goes straight to HomeActivity.
        next = splash();
        assertEquals(HomeActivity.class, next.getClass());
        picture(next, "start-home.png");
    }

    @Test
    public void cityWithoutWeatherShowsTheServersMessage() throws Exception {
        CacheTools.setCityLocation(RuntimeEnvironment.getApplication(), "丽江市");
        splash();
        waitFor("answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("暂无丽江市的天气信息", ShadowToast.getTextOfLatestToast());
        // The server's no-data answer leaves the cached weather as an empty JSON object.
        assertEquals("{}", CacheTools.getWeahter(RuntimeEnvironment.getApplication()));
    }

    private Activity splash() throws Exception {
        MainActivity main = start(MainActivity.class);
        // Three seconds of looper time let the splash's delayed start fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent intent = started(main);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static void picture(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Before layout the width is 0, and createBitmap rejects a zero size.
        waitFor("layout", () -> root.getWidth() > 0);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create
        // directories.
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
