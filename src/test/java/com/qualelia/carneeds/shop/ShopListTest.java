/*
 * Drives the wash, beauty and maintenance shop lists, which share one layout, through real
 * touches: sort and filter popups, paging by scrolling, pull-to-refresh, and the empty and error
 * overlays. A fixed location is cached before each test, and startWithNoShops replaces it with a
 * city that has no shops. The static helpers drag, pull, pick, rows and row are open to other
 * tests in the package. rows takes one off the adapter count, so shop counts are compared without
 * the adapter's extra entry.
 */
package com.qualelia.carneeds.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualelia.carneeds.AppTest;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.CleanCarActivity;
import com.qualelia.carneeds.activity.HealthCarActivity;
import com.qualelia.carneeds.activity.LocationMapActivity;
import com.qualelia.carneeds.activity.MeiRongActivity;
import com.qualelia.carneeds.activity.ShopCleanActivity;
import com.qualelia.carneeds.activity.ShopHealthActivity;
import com.qualelia.carneeds.activity.ShopMeiRongActivity;
import com.qualelia.carneeds.model.javabean.CleanCarListBean;
import com.qualelia.carneeds.util.CacheTools;


import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** J20, J22, J24: the wash, beauty and maintenance shop lists. */
public class ShopListTest extends AppTest {

    @Before
    public void located() {
        // Every list query is made from this cached position unless a test replaces it.
        CacheTools.setLocation(RuntimeEnvironment.getApplication(), "25.0389,102.7183");
    }

    @Test
    public void washShops() {
        login();
        CleanCarActivity a = start(CleanCarActivity.class);
        ListView list = (ListView) a.findViewById(R.id.lv_cleancar_load);
        assertEquals("洗车商家", text(a, R.id.tv_actionbar_title));
        waitFor("page 1", () -> rows(list) == 10);
        assertEquals("南屏洗车", row(list, 0));

        // 价格: from page 1 again behind the loading overlay, cheapest first
        pick(a, R.id.tv_cleancar_distance, R.id.tv_cleancar_left_price);
        assertEquals("价格", text(a, R.id.tv_cleancar_distance));
        assertTrue(shown(a, R.id.layout_wait_animation));
        waitFor("by price", () -> rows(list) == 10 && "盘龙快洗".equals(row(list, 0)));
        settle("overlay gone", () -> !shown(a, R.id.layout_wait_animation));

        // scrolled to the end: page 2, then page 3 is empty and the list stays
        for (int i = 0; i < 5; i++) drag(a, list, 0.9f, 0.1f);
        waitFor("page 2", () -> rows(list) == 12);
        // Further drags at the end request page 3. Its footer shows while loading and hides once
        // the empty page arrives, leaving 12 rows.
        for (int i = 0; i < 3; i++) drag(a, list, 0.9f, 0.1f);
        assertTrue(shown(a, R.id.layout_footer_loading));
        waitFor("page 3", () -> !shown(a, R.id.layout_footer_loading));
        assertEquals(12, rows(list));

        // pulled down at the top: page 1 again
        PtrFrameLayout ptr = (PtrFrameLayout) a.findViewById(R.id.ptr_cleancar_main);
        // Up to eight downward drags, stopping as soon as the header starts refreshing. pull uses
        // the same loop.
        for (int i = 0; i < 8 && !ptr.isRefreshing(); i++) drag(a, list, 0.1f, 0.9f);
        assertTrue(ptr.isRefreshing());
        // The sort label is disabled for the duration of the refresh and enabled again once the
        // list is back at 10 rows and at the top.
        assertFalse(a.findViewById(R.id.tv_cleancar_distance).isEnabled());
        settle("refresh", () -> rows(list) == 10 && !ptr.isRefreshing() && list.getTop() == 0);
        assertTrue(a.findViewById(R.id.tv_cleancar_distance).isEnabled());

        // 去过的店 (shops 1 and 5 booked), 收藏 (shop 2)
        pick(a, R.id.tv_cleancar_local, R.id.tv_cleancar_right_goed);
        // The visited filter lists the two booked shops, and the favourites filter lists the
        // single favourite shop.
        waitFor("visited", () -> rows(list) == 2 && "春城洗车行".equals(row(list, 0)));
        pick(a, R.id.tv_cleancar_local, R.id.tv_cleancar_right_collet);
        assertEquals("收藏", text(a, R.id.tv_cleancar_local));
        waitFor("favourites", () -> rows(list) == 1 && "翠湖汽车美容".equals(row(list, 0)));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent shop = started(a);
        assertEquals(ShopCleanActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("2", shop.getStringExtra("shopId"));
        a.findViewById(R.id.tv_actionbar_other).performClick();
        Intent map = started(a);
        assertEquals(LocationMapActivity.class.getName(), map.getComponent().getClassName());
        // The map action carries a type per list: 1 for wash, 4 for beauty and 2 for maintenance,
        // as the three tests check.
        assertEquals("1", map.getStringExtra("type"));
    }

    @Test
    public void beautyShops() {
        MeiRongActivity a = start(MeiRongActivity.class);
        ListView list = (ListView) a.findViewById(R.id.lv_cleancar_load);
        assertEquals("美容商家", text(a, R.id.tv_actionbar_title));
        waitFor("beauty shops", () -> rows(list) == 4);
        assertEquals("春城洗车行", row(list, 0));
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent shop = started(a);
        assertEquals(ShopMeiRongActivity.class.getName(), shop.getComponent().getClassName());
        // The id is compared with the bean at position 1, so the check holds whatever order the
        // server returns.
        assertEquals(((CleanCarListBean) list.getItemAtPosition(1)).getShopId(), shop.getStringExtra("shopId"));
        a.findViewById(R.id.tv_actionbar_other).performClick();
        assertEquals("4", started(a).getStringExtra("type"));
    }

    @Test
    public void maintenanceShops() {
        login();
        // The km extra selects the car's maintenance plan and is passed on to both the shop screen
        // and the map screen.
        HealthCarActivity a = start(HealthCarActivity.class, new Intent().putExtra("km", "10000"));
        ListView list = (ListView) a.findViewById(R.id.lv_cleancar_load);
        assertEquals("保养商家", text(a, R.id.tv_actionbar_title));
        waitFor("maintenance shops", () -> rows(list) == 4);
        // the car's plan at 10000 km: the shop's total against the 4S total
        View first = list.getChildAt(0);
        assertEquals("官渡精洗中心", row(list, 0));
        assertEquals("640元", ((TextView) first.findViewById(R.id.tv_cleancar_list_price)).getText().toString());
        assertEquals("1180元", ((TextView) first.findViewById(R.id.tv_cleancar_list_priceold)).getText().toString());
        pick(a, R.id.tv_cleancar_local, R.id.tv_cleancar_right_goed);
        waitFor("visited", () -> rows(list) == 1 && "西山车之家".equals(row(list, 0)));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent shop = started(a);
        assertEquals(ShopHealthActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("5", shop.getStringExtra("shopId"));
        assertEquals("10000", shop.getStringExtra("km"));
        a.findViewById(R.id.tv_actionbar_other).performClick();
        Intent map = started(a);
        assertEquals("2", map.getStringExtra("type"));
        assertEquals("10000", map.getStringExtra("km"));
    }

    @Test
    public void noShopsThenNetworkErrorAndRetry() {
        // A city without shops shows the empty hint, not the error overlay.
        startWithNoShops(CleanCarActivity.class);

        CacheTools.setCityLocation(RuntimeEnvironment.getApplication(), "昆明市");
        // The one-element array carries the activity out of the lambda, which can capture only
        // effectively final locals.
        MeiRongActivity[] started = new MeiRongActivity[1];
        offline(() -> {
            started[0] = start(MeiRongActivity.class);
            waitFor("error overlay", () -> shown(started[0], R.id.layout_tishi_error));
        });
        MeiRongActivity b = started[0];
        // Tapping the error image hides the overlay at once and retries. Outside the offline block
        // the four beauty shops then arrive.
        b.findViewById(R.id.im_tishi_error).performClick();
        assertFalse(shown(b, R.id.layout_tishi_error));
        ListView list = (ListView) b.findViewById(R.id.lv_cleancar_load);
        waitFor("retry", () -> rows(list) == 4);
    }

    /**
     * Pulled down: a list that was empty hides its hint when shops come; with no server the header
     * closes, the filters work again and the list shows no rows it no longer holds.
     */
    @Test
    @Config(qualifiers = "h800dp")    // tall enough that rows stay in sight below the pulled header
    public void pullAfterEmptyAndWithServerDown() {
        // Starts empty in 大理市, then switches the cached city and location to 昆明市 so that the pull
        // finds four shops.
        MeiRongActivity a = startWithNoShops(MeiRongActivity.class);
        CacheTools.setCityLocation(RuntimeEnvironment.getApplication(), "昆明市");
        CacheTools.setLocation(RuntimeEnvironment.getApplication(), "25.0389,102.7183");
        ListView list = (ListView) a.findViewById(R.id.lv_cleancar_load);
        PtrFrameLayout ptr = pull(a);
        settle("refresh", () -> rows(list) == 4 && !ptr.isRefreshing());
        assertFalse(shown(a, R.id.im_tishi));

        login();
        HealthCarActivity b = start(HealthCarActivity.class, new Intent().putExtra("km", "10000"));
        waitFor("maintenance shops", () -> rows((ListView) b.findViewById(R.id.lv_cleancar_load)) == 4);
        offline(() -> {
            // Both screens are checked the same way: the one refreshed above from empty, and a
            // maintenance list loaded normally.
            for (Activity screen : new Activity[] {a, b}) {
                // while the server has not answered, a tap on a row the list no longer holds opens nothing
                unanswered(() -> {
                    pull(screen);
                    // Row 1 is still drawn, but the list no longer holds it while the refresh is
                    // pending, so the tap must start nothing.
                    tap(screen, ((ListView) screen.findViewById(R.id.lv_cleancar_load)).getChildAt(1));
                    assertNull(started(screen));
                });
                PtrFrameLayout header = (PtrFrameLayout) screen.findViewById(R.id.ptr_cleancar_main);
                // After the failed refresh the error overlay shows, the header closes, the sort
                // label is enabled again and the list is empty.
                settle("failed refresh", () -> shown(screen, R.id.layout_tishi_error) && !header.isRefreshing());
                assertTrue(screen.findViewById(R.id.tv_cleancar_distance).isEnabled());
                assertEquals(0, rows((ListView) screen.findViewById(R.id.lv_cleancar_load)));
            }
        });
    }

    /** Drags down at the top of the shop list until its header refreshes. */
    static PtrFrameLayout pull(Activity a) {
        PtrFrameLayout ptr = (PtrFrameLayout) a.findViewById(R.id.ptr_cleancar_main);
        // Gives up after eight drags, and the assert then reports a header that never started
        // refreshing.
        for (int i = 0; i < 8 && !ptr.isRefreshing(); i++) drag(a, a.findViewById(R.id.lv_cleancar_load), 0.1f, 0.9f);
        assertTrue(ptr.isRefreshing());
        return ptr;
    }

    /** Opens the popup of the header label and picks one of its items. */
    static void pick(Activity a, int label, int item) {
        a.findViewById(label).performClick();
        // The latest popup window Robolectric recorded is the one the label opened. Picking an
        // item must also dismiss it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
        assertFalse(popup.isShowing());
    }

    static int rows(ListView list) {
        // One adapter entry is not a shop, so a list showing 10 shops has a count of 11.
        return list.getAdapter().getCount() - 1;
    }

    static String row(ListView list, int i) {
        // Casts the item to CleanCarListBean, so i must be a shop position below rows(list).
        return ((CleanCarListBean) list.getItemAtPosition(i)).getName();
    }

    /** A finger drag over the view from fromY to toY (fractions of its height), through the window as a touch arrives. */
    static void drag(Activity a, View v, float fromY, float toY) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // A vertical path at mid-width between two fractions of the height. For example, 0.9 to
        // 0.1 on an 800-pixel view at y 0 runs from 720 up to 80 and scrolls the list, while 0.1
        // to 0.9 pulls it down.
        float x = at[0] + v.getWidth() / 2f, y0 = at[1] + v.getHeight() * fromY, y1 = at[1] + v.getHeight() * toY;
        long t = SystemClock.uptimeMillis();
        View root = a.getWindow().getDecorView();
        // Dispatched to the decor view, so every parent, including the pull-to-refresh frame, gets
        // the touch on its way down to the list.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /** Starts a shop list in 大理市, where the server has no shops, and waits for its empty hint. */
    private <T extends Activity> T startWithNoShops(Class<T> type) {
        CacheTools.setCityLocation(RuntimeEnvironment.getApplication(), "大理市");
        // The position is set along with the city so that both name 大理, where the server has no
        // shops.
        CacheTools.setLocation(RuntimeEnvironment.getApplication(), "25.6065,100.2676");
        T a = start(type);
        waitFor("empty hint", () -> shown(a, R.id.im_tishi));
        return a;
    }
}
