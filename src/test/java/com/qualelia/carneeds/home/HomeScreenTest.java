/*
 * Tests the home tab, the local activity that HomeActivity shows first, against the test server.
 * Tests set the carneeds.location system property to latitude,longitude,city to supply a location
 * fix. clearFix removes it after every test, since system properties outlast a single test in the
 * JVM. Helpers wait for the gold shop list, build detached row views through the adapter, read a
 * row's badge resource and wait for a server picture. The tests cover the fix, choosing a city,
 * the gold shops, the banner with pull to refresh, and the shortcut buttons with and without
 * login.
 */
package com.qualelia.carneeds.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelia.carneeds.AppTest;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.CleanCarActivity;
import com.qualelia.carneeds.activity.DaiJiaActivity;
import com.qualelia.carneeds.activity.HealthItemActivity;
import com.qualelia.carneeds.activity.HomeActivity;
import com.qualelia.carneeds.activity.HomeCityActivity;
import com.qualelia.carneeds.activity.HomeMoreActivity;
import com.qualelia.carneeds.activity.InsuranceActivity;
import com.qualelia.carneeds.activity.LoginActivity;
import com.qualelia.carneeds.activity.MeiRongActivity;
import com.qualelia.carneeds.activity.OtherWebViewActivity;
import com.qualelia.carneeds.activity.ShopInfoActivity;
import com.qualelia.carneeds.activity.WeiZhangActivity;
import com.qualelia.carneeds.util.CacheTools;
import com.qualelia.carneeds.widget.HomeBanner;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.time.Duration;

/** J14-J17 and the shortcut buttons: the home tab as HomeActivity shows it. */
public class HomeScreenTest extends AppTest {

    @After
    public void clearFix() {
        System.clearProperty("carneeds.location");
    }

    @Test
    public void fixInOpenCityCachesItAndListsItsGoldShops() {
        System.setProperty("carneeds.location", "25.49,103.79,曲靖市");
        Activity tab = homeTab(start(HomeActivity.class));
        ListView list = waitForShops(tab, 1);
        // The fix's coordinates and its city are both cached, and 曲靖市 lists one gold shop.
        assertEquals("25.49,103.79", CacheTools.getLoaction(tab));
        assertEquals("曲靖市", CacheTools.getCityLocation(tab));
        assertEquals("曲靖市", text(tab, R.id.tv_home_city));
        assertEquals("麒麟洗车", rowText(list, 0, R.id.tv_home_jinpai_name));
    }

    @Test
    public void fixOutsideOpenCitiesWarnsAndKeepsCity() {
        System.setProperty("carneeds.location", "39.9,116.4,北京市");
        Activity tab = homeTab(start(HomeActivity.class));
        waitFor("warning", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("北京市没有开通业务请选择开通城市",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The coordinates are still cached, but the city stays at 昆明市 because 北京市 is not an open
        // city.
        assertEquals("39.9,116.4", CacheTools.getLoaction(tab));
        assertEquals("昆明市", CacheTools.getCityLocation(tab));
    }

    @Test
    public void chosenCityMarkedAndHomeReloadsForIt() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Activity tab = homeTab(home.get());
        // Without a fix, the list holds five gold shops.
        waitForShops(tab, 5);
        tab.findViewById(R.id.tv_home_city).performClick();
        HomeCityActivity cities = start(HomeCityActivity.class, started(tab));
        ListView list = (ListView) cities.findViewById(R.id.lv_homecity_main);
        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            boolean marked = row(list, i).findViewById(R.id.im_homecity_city_mark).getVisibility() == View.VISIBLE;
            // Only row 0 may carry the mark, and the city name labels any failure.
            assertEquals(rowText(list, i, R.id.tv_homecity_city_name), i == 0, marked);
        }
        assertEquals("玉溪市", rowText(list, 2, R.id.tv_homecity_city_name));
        list.performItemClick(row(list, 2), 2, 2);
        // Picking a city finishes the city list at once.
        assertTrue(cities.isFinishing());

        // Pausing and resuming HomeActivity is what makes the tab show 玉溪市 and reload its single
        // gold shop.
        home.pause().resume();
        assertEquals("玉溪市", text(tab, R.id.tv_home_city));
        assertEquals("玉溪洗车行", rowText(waitForShops(tab, 1), 0, R.id.tv_home_jinpai_name));
    }

    @Test
    public void goldShopsShowBadgesAndOpenTheShop() {
        Activity tab = homeTab(start(HomeActivity.class));
        ListView list = waitForShops(tab, 5);
        assertEquals("春城洗车行", rowText(list, 0, R.id.tv_home_jinpai_name));
        assertEquals("五华区东风西路12号", rowText(list, 0, R.id.tv_home_jinpai_address));
        // Badges are compared by the resource id their background was created from:
        // R.mipmap.jinpai on row 0 and R.mipmap.yinpai on row 2.
        assertEquals(R.mipmap.jinpai, badge(list, 0));
        assertEquals(R.mipmap.yinpai, badge(list, 2));
        // The rows must be laid out on screen before the first row's icon can be read from its
        // child view.
        waitFor("rows", () -> list.getChildCount() == 5);
        waitForPicture((ImageView) list.getChildAt(0).findViewById(R.id.nim_home_jinpai_icon));
        // Row 1 is the shop with id 5.
        list.performItemClick(row(list, 1), 1, 1);
        Intent shop = started(tab);
        assertEquals(ShopInfoActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("5", shop.getStringExtra("shopId"));
    }

    @Test
    public void bannerShowsServerPicturesOpensPagesAndReloadsOnPull() {
        Activity tab = homeTab(start(HomeActivity.class));
        HomeBanner banner = (HomeBanner) tab.findViewById(R.id.widget_homebanner);
        waitFor("banner", () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);
        CirclePageIndicator indicator = (CirclePageIndicator) tab.findViewById(R.id.cpi_viewpager);
        waitForPicture((ImageView) banner.getChildAt(0));
        indicator.setCurrentItem(2); // bound to the banner
        assertEquals(2, banner.getCurrentItem());

        // Page 0 links to shop 1, and page 1 links to an article page whose title the web screen
        // shows.
        page(banner, 0).performClick();
        Intent shop = started(tab);
        assertEquals(ShopInfoActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("shopId"));

        page(banner, 1).performClick();
        Intent web = started(tab);
        assertEquals(server.url() + "/csm/html/article1.html", web.getStringExtra("url"));
        OtherWebViewActivity page = start(OtherWebViewActivity.class, web);
        assertEquals("冬季洗车注意事项", text(page, R.id.tv_actionbar_title));
        WebView view = (WebView) page.findViewById(R.id.wv_home_message);
        assertEquals(server.url() + "/csm/html/article1.html", shadowOf(view).getLastLoadedUrl());

        PagerAdapter before = banner.getAdapter();
        PtrFrameLayout ptr = (PtrFrameLayout) tab.findViewById(R.id.ptr_tabhome_main);
        ptr.autoRefresh();
        // A refresh puts in a new adapter object, so comparing by identity tells the reloaded
        // three pages from the old ones.
        settle("reloaded banner", () -> banner.getAdapter() != before && banner.getAdapter().getCount() == 3);
        offline(() -> {
            ptr.autoRefresh();
            assertTrue(ptr.isRefreshing());
            // Offline, the refresh still starts, and its header must close without a server
            // answering.
            settle("header closed without a server", () -> !ptr.isRefreshing());
        });
    }

    /** The app goes to the background before the first fix and comes back: the fix still arrives. */
    @Test
    public void leftBeforeTheFixStillLocates() {
        // The fix is set before the activity starts, and pause then resume runs straight after
        // setup.
        System.setProperty("carneeds.location", "25.49,103.79,曲靖市");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.pause().resume();
        waitFor("fix", () -> "曲靖市".equals(text(homeTab(home.get()), R.id.tv_home_city)));
    }

    @Test
    public void shortcutsOpenTheirScreensAndAskLoginForMaintenanceAndViolations() {
        Activity tab = homeTab(start(HomeActivity.class));
        int[] buttons = {R.id.btn_home_xiche, R.id.btn_home_baoyang, R.id.btn_home_meirong, R.id.btn_home_baoxian,
                R.id.btn_home_weizhang, R.id.btn_home_jinrong, R.id.btn_home_daijia, R.id.btn_home_more};
        Class<?>[] out = {CleanCarActivity.class, LoginActivity.class, MeiRongActivity.class, InsuranceActivity.class,
                LoginActivity.class, OtherWebViewActivity.class, DaiJiaActivity.class, HomeMoreActivity.class};
        // Before login, btn_home_baoyang and btn_home_weizhang lead to the login screen, and the
        // other six buttons open their screens directly.
        for (int i = 0; i < buttons.length; i++) {
            tab.findViewById(buttons[i]).performClick();
            assertEquals(out[i].getName(), started(tab).getComponent().getClassName());
        }
        tab.findViewById(R.id.btn_home_jinrong).performClick();
        // The same button's intent carries the page title 利往行.
        assertEquals("利往行", started(tab).getStringExtra("title"));

        login();
        tab.findViewById(R.id.btn_home_baoyang).performClick();
        assertEquals(HealthItemActivity.class.getName(), started(tab).getComponent().getClassName());
        tab.findViewById(R.id.btn_home_weizhang).performClick();
        assertEquals(WeiZhangActivity.class.getName(), started(tab).getComponent().getClassName());
    }

    static Activity homeTab(HomeActivity home) {
        // HomeActivity hosts its tabs as local activities, and the home tab is the current one
        // after start.
        return home.getLocalActivityManager().getCurrentActivity();
    }

    private static ListView waitForShops(Activity tab, int n) {
        ListView list = (ListView) tab.findViewById(R.id.lv_home_jinpai_maijia);
        waitFor(n + " gold shops", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        // Checks that the list does not share its layout params object with the layout below it.
        assertNotSame(list.getLayoutParams(), tab.findViewById(R.id.layout_home_dowo_add).getLayoutParams());
        return list;
    }

    private static View row(ListView list, int i) {
        // Builds a new row view from the adapter with no view to recycle, so the result does not
        // depend on what is on screen.
        return list.getAdapter().getView(i, null, list);
    }

    private static String rowText(ListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    private static int badge(ListView list, int i) {
        return shadowOf(row(list, i).findViewById(R.id.im_pai).getBackground()).getCreatedFromResId();
    }

    private static View page(HomeBanner banner, int i) {
        // Asks the adapter to create page i, which gives back the page's view to click.
        return (View) banner.getAdapter().instantiateItem(banner, i);
    }

    /** Waits until the view shows a picture from the server instead of the built-in placeholder. */
    static void waitForPicture(ImageView view) {
        waitFor("picture", () -> {
            // Volley's image loader hands pictures over after 100 ms
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Drawable d = view.getDrawable();
            // getCreatedFromResId is 0 or less for a drawable not built from a resource, which
            // tells a downloaded bitmap from the built-in placeholder.
            return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() <= 0;
        });
    }
}
