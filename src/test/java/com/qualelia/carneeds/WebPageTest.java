/*
 * Opens two web pages the way a user reaches them, a finance row and a tip from a list, and checks
 * each with loadsAndReleases. That helper walks a page through its life. It checks the url loaded
 * into the WebView and the loading overlay below the title bar. The overlay must stay at 60
 * percent and go after 100. The page then leaves by 返回, and destroying the activity destroys and
 * detaches the WebView.
 */
package com.qualelia.carneeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.qualelia.carneeds.activity.FoundActivity;
import com.qualelia.carneeds.activity.HomeMoreActivity;
import com.qualelia.carneeds.activity.OtherWebViewActivity;
import com.qualelia.carneeds.activity.TabFoundActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** J47 web pages: title, the page loaded, the loading overlay until done, the WebView released on leaving. */
public class WebPageTest extends AppTest {

    @Test
    public void financePageLoadsUnderItsTitle() {
        HomeMoreActivity more = start(HomeMoreActivity.class);
        more.findViewById(R.id.layout_home_more_jinrong).performClick();
        // Built by a controller rather than start, so loadsAndReleases can drive pause, stop and
        // destroy itself.
        ActivityController<OtherWebViewActivity> page = Robolectric.buildActivity(OtherWebViewActivity.class, started(more)).setup();
        assertEquals("金融", text(page.get(), R.id.tv_actionbar_title));
        loadsAndReleases(page, server.url() + "/csm/html/finance.html");
    }

    @Test
    public void tipOpensUnderTipsTitle() {
        TabFoundActivity tips = start(TabFoundActivity.class);
        ListView list = (ListView) tips.findViewById(R.id.lv_tab_found);
        // Waits for more than one tip before clicking the first; the click needs a real row view
        // from the adapter.
        waitFor("tips", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent intent = started(tips);
        assertEquals("冬季洗车注意事项", intent.getStringExtra("title"));
        ActivityController<FoundActivity> page = Robolectric.buildActivity(FoundActivity.class, intent).setup();
        assertEquals("小贴士", text(page.get(), R.id.tv_actionbar_title));
        loadsAndReleases(page, server.url() + "/csm/html/article1.html");
    }

    private static void loadsAndReleases(ActivityController<? extends Activity> page, String url) {
        Activity activity = page.get();
        WebView web = (WebView) activity.findViewById(R.id.wv_home_message);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertTrue(shown(activity, R.id.layout_wait_animation));
        // the overlay leaves the title bar and its 返回 uncovered
        View back = activity.findViewById(R.id.btn_actionbar_return);
        // back.getBottom() > 0 proves layout happened; otherwise both values could be 0 and the
        // comparison would pass without meaning anything.
        assertTrue(back.getBottom() > 0 && activity.findViewById(R.id.layout_wait_animation).getTop() >= back.getBottom());
        // The chrome client the activity installed is called directly, as the WebView would call
        // it during loading.
        shadow.getWebChromeClient().onProgressChanged(web, 60);
        assertTrue(shown(activity, R.id.layout_wait_animation));
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        // One second of looper time covers an overlay hide that is posted with a delay after 100
        // percent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(!shown(activity, R.id.layout_wait_animation));

        activity.findViewById(R.id.btn_actionbar_return).performClick();
        assertTrue(activity.isFinishing());
        // Finishing alone does not run onDestroy here, so the controller drives the rest of the
        // lifecycle before the WebView checks.
        page.pause().stop().destroy();
        assertTrue(shadow.wasDestroyCalled());
        assertNull(web.getParent());
    }
}
