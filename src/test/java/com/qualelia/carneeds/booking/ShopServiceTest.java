/*
 * Exercises a shop's wash and beauty service screens against the test server. services() opens a
 * screen for a shop id and waits for its list. The tests then tap rows and the reserve button and
 * inspect the intent that reserving starts. extras() flattens that intent's booking extras into
 * one |-joined string so a single assertion covers them, and ShopHealthTest reuses it. Reserving
 * before login leads to the login screen, and with no service chosen it leads to a dialog instead
 * of a new screen.
 */
package com.qualelia.carneeds.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelia.carneeds.AppTest;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.LoginActivity;
import com.qualelia.carneeds.activity.ReserveActivity;
import com.qualelia.carneeds.activity.ShopCleanActivity;
import com.qualelia.carneeds.activity.ShopHealthActivity;
import com.qualelia.carneeds.activity.ShopInfoActivity;
import com.qualelia.carneeds.activity.ShopInfoCleanActivity;
import com.qualelia.carneeds.activity.ShopInfoHealthActivity;
import com.qualelia.carneeds.activity.ShopInfoMeiRongActivity;
import com.qualelia.carneeds.activity.ShopMeiRongActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J31: pick a wash or beauty service at a shop, then go on to booking. */
public class ShopServiceTest extends AppTest {

    /** Opens the shop's service screen and waits for its list (rows services). */
    static <T extends Activity> T services(Class<T> type, String shopId, int rows) {
        // Starts the screen with only a shopId extra. Populating the rows afterwards gives the
        // list the child views that row lookups such as checked() read.
        T a = start(type, new Intent().putExtra("shopId", shopId));
        ListView list = (ListView) a.findViewById(R.id.lv_shop_service);
        waitFor("services", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        shadowOf(list).populateItems();
        assertNotSame("the rows' height is the list's own", list.getLayoutParams(), a.findViewById(R.id.layout_shop_down).getLayoutParams());
        return a;
    }

    /** No server: each shop screen's loading overlay goes, and a toast tells the request failed. */
    @Test
    public void serverDownStopsTheLoading() {
        login();
        offline(() -> {
            Intent shop = new Intent().putExtra("shopId", "5").putExtra("km", "10000");
            // All seven screens start inside the offline block, so each one loads without a
            // server.
            Activity[] screens = {start(ShopCleanActivity.class, shop), start(ShopMeiRongActivity.class, shop),
                    start(ShopInfoCleanActivity.class, shop), start(ShopInfoMeiRongActivity.class, shop),
                    start(ShopHealthActivity.class, shop), start(ShopInfoHealthActivity.class, shop), start(ShopInfoActivity.class, shop)};
            for (Activity a : screens) {
                // Each overlay is waited on separately, and the name of any screen whose overlay
                // stays up goes into the failure message.
                settle(a.getLocalClassName() + " overlay gone", () -> !shown(a, R.id.layout_wait_animation));
            }
            assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void washServiceGoesToBookingAfterLogin() {
        ShopCleanActivity a = services(ShopCleanActivity.class, "1", 3);
        assertEquals("27", text(a, R.id.tv_cleancar_shop_down_price));
        assertEquals("10元", text(a, R.id.tv_cleancar_shop_down_sheng));
        View bar = a.findViewById(R.id.layout_shop_actionbar);
        // Scrolling 40 pixels down turns the action bar half transparent, and scrolling back to
        // the top makes it fully transparent again.
        a.findViewById(R.id.scrollView_shop_clean).scrollTo(0, 40);
        assertEquals(a.getResources().getColor(R.color.transparent_half), ((ColorDrawable) bar.getBackground()).getColor());
        a.findViewById(R.id.scrollView_shop_clean).scrollTo(0, 0);
        assertEquals(a.getResources().getColor(R.color.transparent), ((ColorDrawable) bar.getBackground()).getColor());
        a.findViewById(R.id.btn_cleancar_shop_down_reserve).performClick();
        // The user is not logged in yet, so reserve leads to the login screen rather than to
        // booking.
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());

        login();
        ListView list = (ListView) a.findViewById(R.id.lv_shop_service);
        // Choosing row 1 replaces row 0: the total moves from 27 to 47, while the saving stays
        // 10元.
        shadowOf(list).performItemClick(1);
        assertEquals("47", text(a, R.id.tv_cleancar_shop_down_price));
        assertEquals("10元", text(a, R.id.tv_cleancar_shop_down_sheng));
        waitFor("checks", () -> {
            // Rows are rebuilt on each poll, because the check boxes are read from freshly
            // populated views.
            shadowOf(list).populateItems();
            return !checked(list, 0) && checked(list, 1);
        });
        a.findViewById(R.id.btn_cleancar_shop_down_reserve).performClick();
        Intent reserve = started(a);
        assertEquals(ReserveActivity.class.getName(), reserve.getComponent().getClassName());
        // Reads as shopId 1, service 102 精致洗车, type 1, price 47, and 0 for both goods fields.
        assertEquals("1|102|精致洗车|洗车预约|1|47|0|0", extras(reserve));
    }

    @Test
    public void beautyAndShopInfoScreensListTheirServices() {
        login();
        String[] seen = new String[3];
        Activity a = services(ShopMeiRongActivity.class, "2", 3);
        // No row is tapped on these screens, so each intent carries the service already selected
        // when the list loaded.
        a.findViewById(R.id.btn_cleancar_shop_down_reserve).performClick();
        seen[0] = extras(started(a));
        a = services(ShopInfoMeiRongActivity.class, "5", 3);
        a.findViewById(R.id.btn_cleancar_shop_down_reserve).performClick();
        seen[1] = extras(started(a));
        a = services(ShopInfoCleanActivity.class, "7", 3);
        a.findViewById(R.id.btn_cleancar_shop_down_reserve).performClick();
        seen[2] = extras(started(a));
        assertEquals("[2|211|打蜡|美容预约|4|184|0|0, 5|511|打蜡|美容预约|4|185|0|0, 7|701|普通洗车|洗车预约|1|29|0|0]",
                java.util.Arrays.toString(seen));
    }

    @Test
    public void noServiceChosenAsksForOne() {
        login();
        // Shop 3 has no services, so the list holds zero rows and reserving can only warn.
        ShopMeiRongActivity a = services(ShopMeiRongActivity.class, "3", 0);
        a.findViewById(R.id.btn_cleancar_shop_down_reserve).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请选择服务项", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, started(a));
    }

    private static boolean checked(ListView list, int row) {
        // Reads the check box inside the row's populated child view, so populateItems must have
        // run first.
        return ((CheckBox) list.getChildAt(row).findViewById(R.id.cb_cleancar_shop_item)).isChecked();
    }

    static String extras(Intent i) {
        StringBuilder sb = new StringBuilder();
        // Appends the extras in this fixed key order with | between them. An absent extra is
        // appended by StringBuilder as the text null.
        for (String k : new String[] {"shopId", "serviceId", "serviceName", "shopName", "type", "price", "goodsId", "goodsName"}) {
            sb.append(sb.length() > 0 ? "|" : "").append(i.getStringExtra(k));
        }
        return sb.toString();
    }
}
