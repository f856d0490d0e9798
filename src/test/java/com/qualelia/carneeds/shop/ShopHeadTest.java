/*
 * Exercises the shop header in ShopInfoActivity against shop 5: photo paging and the full-screen
 * viewer, the call dialog, the favourite checkbox with its broadcasts, and route planning with
 * spoken guidance. Most tests begin with shop(), which waits for the shop name and for the loading
 * overlay to go, because the overlay takes touches. Broadcasts are read back from the
 * application's recorded list through count, broadcast and waitForBroadcast. That list grows over
 * the whole test, so counts are cumulative. The navigation test clears SpeechSynthesizer's spoken
 * list before it starts.
 */
package com.qualelia.carneeds.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.iflytek.cloud.SpeechSynthesizer;
import com.qualelia.carneeds.AppTest;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.LoginActivity;
import com.qualelia.carneeds.activity.NaviMapActivity;
import com.qualelia.carneeds.activity.NaviMapGoActivity;
import com.qualelia.carneeds.activity.PicVisitActivity;
import com.qualelia.carneeds.activity.ShopInfoActivity;
import com.qualelia.carneeds.widget.ShopViewPager;
import com.qualelia.carneeds.widget.ViewpagerChiled;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/** J27-J30: the shop header (ShopHeadFragment) in the shop screens: photos, call, favourite, navigation. */
public class ShopHeadTest extends AppTest {

    /** Shop 5 (西山车之家, gold rank, two photos) with its header loaded and the loading overlay, which takes touches, gone. */
    static ShopInfoActivity shop() {
        ShopInfoActivity a = start(ShopInfoActivity.class, new Intent().putExtra("shopId", "5"));
        // Both conditions are needed. The name can appear while the overlay still covers the
        // header, and the overlay would then swallow the swipe and clicks.
        waitFor("header", () -> "西山车之家".equals(text(a, R.id.tv_shop_shopname)) && !shown(a, R.id.layout_wait_animation));
        return a;
    }

    @Test
    public void photosAndCall() {
        ShopInfoActivity a = shop();
        assertEquals("西山区滇池路66号", text(a, R.id.tv_shop_shopaddress));
        assertTrue(shown(a, R.id.im_pai));
        assertTrue(shown(a, R.id.cp_fragment_heard));
        ShopViewPager pager = (ShopViewPager) a.findViewById(R.id.vp_shop_pic);
        assertEquals(2, pager.getAdapter().getCount());
        // The swipe needs both pages present as children and a finished layout, otherwise the
        // pager has no measured width to page across.
        waitFor("photos laid out", () -> pager.getChildCount() == 2 && !pager.isLayoutRequested());
        // A real touch swipe through the window, not setCurrentItem, so the pager's own touch
        // handling is exercised. One swipe moves it from item 0 to item 1.
        swipeLeft(a, pager);
        assertEquals(1, pager.getCurrentItem());
        // Clicking the second photo passes its position on, so the viewer opens at item 1 of the
        // same two photos.
        pager.getChildAt(1).performClick();
        Intent photos = started(a);
        PicVisitActivity p = start(PicVisitActivity.class, photos);
        ViewpagerChiled full = (ViewpagerChiled) p.findViewById(R.id.vp_pic);
        assertEquals(2, full.getAdapter().getCount());
        assertEquals(1, full.getCurrentItem());
        assertTrue(full.getChildAt(0) instanceof PhotoView);
        p.findViewById(R.id.btn_pic_close).performClick();
        assertTrue(p.isFinishing());

        a.findViewById(R.id.btn_shop_phone).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("0871-65550005", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Idling after the positive button lets any work the click posts run before the started
        // intent is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = started(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0871-65550005", call.getDataString());
    }

    @Test
    public void favouriteStoredAndAnnounced() {
        // Favourites need a login. favouriteLoggedOutOpensLoginOnce covers the logged-out path.
        login();
        ShopInfoActivity a = shop();
        CheckBox box = (CheckBox) a.findViewById(R.id.cb_shop_collect);
        assertFalse(box.isChecked());
        box.performClick();
        // Counts cover every recorded broadcast, so the add waits for the first my_point and the
        // later removal waits for the second home_point.
        Intent mine = waitForBroadcast("my_point", 1);
        assertTrue(mine.getBooleanExtra("isShow", false));
        assertEquals("collectPoint", mine.getStringExtra("myPoint"));
        assertTrue(broadcast("home_point").getBooleanExtra("isShow", false));
        assertEquals(1, count("updat_list"));
        // A fresh shop screen loads the header again, so its checked box shows that the favourite
        // was kept beyond this screen's own checkbox state.
        assertTrue(((CheckBox) shop().findViewById(R.id.cb_shop_collect)).isChecked());

        box.performClick();
        // Removal announces home_point with isShow false. The default of true makes a missing
        // extra fail the check.
        assertFalse(waitForBroadcast("home_point", 2).getBooleanExtra("isShow", true));
        assertFalse(((CheckBox) shop().findViewById(R.id.cb_shop_collect)).isChecked());
    }

    @Test
    public void favouriteLoggedOutOpensLoginOnce() {
        ShopInfoActivity a = shop();
        CheckBox box = (CheckBox) a.findViewById(R.id.cb_shop_collect);
        box.performClick();
        assertFalse(box.isChecked());
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
        // A second started returning null shows the click opened login once and started nothing
        // more.
        assertNull(started(a));
        assertEquals(0, count("updat_list"));
    }

    @Test
    public void navigateToShop() throws Exception {
        // The spoken list persists between uses, so it is emptied before this test records its
        // guidance.
        SpeechSynthesizer.getSpoken().clear();
        ShopInfoActivity a = shop();
        a.findViewById(R.id.layout_go_to_navimap).performClick();
        Intent intent = started(a);
        // The shop's place travels as a single "latitude,longitude" string.
        assertEquals("25.0139,102.6983", intent.getStringExtra("lalo"));
        NaviMapActivity n = start(NaviMapActivity.class, intent);
        assertEquals("规划路径", text(n, R.id.tv_actionbar_title));
        waitFor("route", () -> AMapNavi.getInstance(n).getNaviPath() != null);
        List<NaviLatLng> route = AMapNavi.getInstance(n).getNaviPath().getCoordList();
        // The planned path starts at latitude 25.0389, not at the shop's 25.0139, and ends at the
        // shop's longitude 102.6983, so the route runs from another start point to the shop.
        assertEquals(25.0389, route.get(0).getLatitude(), 1e-6);
        assertEquals(102.6983, route.get(route.size() - 1).getLongitude(), 1e-6);
        // The overlay field is private, so reflection reads it to confirm the route was added to
        // the map.
        Field overlay = NaviMapActivity.class.getDeclaredField("mRouteOverLay");
        overlay.setAccessible(true);
        assertTrue(((RouteOverLay) overlay.get(n)).isAdded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shown(n, R.id.layout_wait_animation));

        n.findViewById(R.id.btn_navi_start).performClick();
        NaviMapGoActivity go = start(NaviMapGoActivity.class, started(n));
        // Three seconds of looper time let the guided trip run to its end, both shown and spoken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("到达目的地", text(go, R.id.tv_navi_go_text));
        List<String> spoken = SpeechSynthesizer.getSpoken();
        // The first spoken line is a go-straight instruction with a number of metres. The
        // assertion message prints the whole list on failure.
        assertTrue(spoken.toString(), spoken.get(0).matches("前方直行\\d+米"));
        assertEquals("到达目的地", spoken.get(spoken.size() - 1));
    }

    @Test
    public void planRefusedForShopWithoutPlace() {
        // A lalo of just a comma gives empty coordinates, so planning must fail with the toast and
        // still clear the overlay.
        NaviMapActivity n = start(NaviMapActivity.class, new Intent().putExtra("lalo", ","));
        waitFor("toast", () -> "路线计算失败,检查参数情况".equals(ShadowToast.getTextOfLatestToast()));
        settle("overlay gone", () -> !shown(n, R.id.layout_wait_animation));
    }

    private static Intent waitForBroadcast(String action, int n) {
        // Waits until the action has been broadcast exactly n times in total, then returns the
        // latest one.
        waitFor(action, () -> count(action) == n);
        return broadcast(action);
    }

    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    private static long count(String action) {
        return broadcasts().stream().filter(i -> action.equals(i.getAction())).count();
    }

    private static Intent broadcast(String action) {
        // reduce keeps the last match, which is the most recent broadcast. get throws if none was
        // sent.
        return broadcasts().stream().filter(i -> action.equals(i.getAction())).reduce((x, y) -> y).get();
    }

    /** A finger swipe from right to left over the view, through the window. */
    private static void swipeLeft(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // A horizontal path at mid-height from 90% to 10% of the width. For example, a
        // 400-pixel-wide view at x 0 goes from 360 to 40.
        float y = at[1] + v.getHeight() / 2f, x0 = at[0] + v.getWidth() * 0.9f, x1 = at[0] + v.getWidth() * 0.1f;
        long t = SystemClock.uptimeMillis();
        View root = a.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        // Ten equal steps 20 ms apart, then the up at 220 ms, so the view sees a continuous drag
        // rather than a single jump.
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y, 0));
    }
}
