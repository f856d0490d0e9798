/*
 * Drives the shop maintenance screens against the test server. items() waits until a screen's
 * service list holds a given number of rows, and each test then toggles rows and reads the bottom
 * total. The first test books the checked items through the reserve grid and checks the booking's
 * price in the user's list. The second reaches the shop screen from the maintenance plan and opens
 * the 4S price comparison. Both use assertNothingBooked to check that reserving with nothing
 * checked only shows a dialog.
 */
package com.qualelia.carneeds.booking;

import static com.qualelia.carneeds.MyReserveTest.cell;
import static com.qualelia.carneeds.MyReserveTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.qualelia.carneeds.AppTest;
import com.qualelia.carneeds.R;
import com.qualelia.carneeds.activity.HealthItemActivity;
import com.qualelia.carneeds.activity.Match4sPriceActivity;
import com.qualelia.carneeds.activity.MyReserveActivity;
import com.qualelia.carneeds.activity.ReserveActivity;
import com.qualelia.carneeds.activity.ShopHealthActivity;
import com.qualelia.carneeds.activity.ShopInfoHealthActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J32, J33: maintenance items at a shop, their total, booking them, and the 4S price comparison. */
public class ShopHealthTest extends AppTest {

    /**
     * Waits until the adapter reports exactly rows entries, then populates the row views so
     * getChildAt works. The last assertion checks that the list does not share its layout params
     * object with the bottom bar.
     */
    static ListView items(Activity a, int rows) {
        ListView list = (ListView) a.findViewById(R.id.lv_shop_service);
        waitFor("items", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        shadowOf(list).populateItems();
        assertNotSame(list.getLayoutParams(), a.findViewById(R.id.layout_shop_down).getLayoutParams());
        return list;
    }

    @Test
    public void checkedItemsMakeTheTotalAndTheBooking() {
        login();
        ShopHealthActivity a = start(ShopHealthActivity.class, new Intent().putExtra("shopId", "5").putExtra("km", "10000"));
        ListView list = items(a, 4);
        assertEquals("90", text(a, R.id.tv_healthcar_item_workprice));
        // work 90 + 机油 378 + 机油滤清器 54 + 空气滤清器 72 + 空调滤清器 81, all checked at the start
        assertEquals("675", text(a, R.id.tv_cleancar_shop_down_price));
        // Unchecking row 0, the oil at 378, takes it out of the total: 675 - 378 = 297.
        shadowOf(list).performItemClick(0);
        assertEquals("297", text(a, R.id.tv_cleancar_shop_down_price));
        ((Spinner) list.getChildAt(1).findViewById(R.id.sp_healthcar_item)).setSelection(1);
        waitFor("other goods", () -> "292".equals(text(a, R.id.tv_cleancar_shop_down_price)));

        a.findViewById(R.id.btn_cleancar_shop_down_reserve).performClick();
        Intent reserve = started(a);
        assertEquals(ReserveActivity.class.getName(), reserve.getComponent().getClassName());
        // The multi-valued extras join the three checked goods and then the labour line, id 42,
        // with #.
        assertEquals("5|2#3#4#42|机油滤清器#空气滤清器#空调滤清器#工时费|保养预约|2|49#72#81#7|141#132#142#0"
                + "|曼牌-机油滤清器#博世-空气滤清器#曼牌-空调滤清器#0", ShopServiceTest.extras(reserve));
        // back, every item unchecked: 预约 asks for items again
        for (int i = 1; i < 4; i++) {
            // Row 0 is already unchecked, so toggling rows 1 to 3 leaves none checked.
            shadowOf(list).performItemClick(i);
        }
        assertNothingBooked(a);

        // the server records the labour line at the shop's work price: the booking costs the total shown
        ReserveActivity grid = start(ReserveActivity.class, reserve);
        // Books the grid's first cell and confirms both dialogs. The user's reservation list then
        // has three rows, and the top one costs 49 + 72 + 81 + 90 = 292.
        ReserveTest.confirm(ReserveTest.nextDialog(ReserveTest.tapAndConfirm(ReserveTest.cell(grid, 0, 0, 0))));
        ListView mine = (ListView) start(MyReserveActivity.class).findViewById(R.id.lv_reserve);
        waitFor("booked", () -> rows(mine) == 3);
        assertEquals("292元", cell(mine, 0, R.id.tv_dingdan_item_price));
    }

    /**
     * Pressing reserve with nothing checked must start no screen and show the 请选择服务项 dialog
     * instead.
     */
    static void assertNothingBooked(Activity a) {
        a.findViewById(R.id.btn_cleancar_shop_down_reserve).performClick();
        assertNull(started(a));
        assertEquals("请选择服务项", ReserveTest.message((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    @Test
    public void planAtAShopComparesWith4s() {
        login();
        HealthItemActivity plan = start(HealthItemActivity.class, new Intent().putExtra("shopId", "5"));
        // Picks a mileage on the plan, and the action-bar button then starts the shop's
        // maintenance screen with the plan's intent.
        HealthPlanTest.pickKm(plan, 1);
        plan.findViewById(R.id.tv_actionbar_other).performClick();
        ShopInfoHealthActivity a = start(ShopInfoHealthActivity.class, started(plan));
        ListView list = items(a, 4);
        assertEquals("保养", text(a, R.id.tv_actionbar_title));
        assertEquals("675", text(a, R.id.tv_cleancar_shop_down_price));
        a.findViewById(R.id.btn_cleancar_shop_down_reserve).performClick();
        assertEquals(ReserveActivity.class.getName(), started(a).getComponent().getClassName());
        // Here all four rows start checked, so every row is toggled to reach an empty selection.
        for (int i = 0; i < 4; i++) {
            shadowOf(list).performItemClick(i);
        }
        assertNothingBooked(a);

        a.findViewById(R.id.tv_health_match).performClick();
        Match4sPriceActivity m = start(Match4sPriceActivity.class, started(a));
        ListView rows = (ListView) m.findViewById(R.id.lv_match_price);
        shadowOf(rows).populateItems();
        // Collects each row as name, 4S price and shop price, separated by spaces and ended by ;,
        // so one string compares the whole table.
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            for (int id : new int[] {R.id.tv_match_price_name, R.id.tv_match_price_4s, R.id.tv_match_price_shop}) {
                seen.append(((TextView) rows.getChildAt(i).findViewById(id)).getText()).append(id == R.id.tv_match_price_shop ? ";" : " ");
            }
        }
        // The 4S column sums to 480 + 90 + 150 + 160 + 300 = 1180, and the shop column to the 675
        // that the maintenance screen showed.
        assertEquals("机油 480元 378元;机油滤清器 90元 54元;空气滤清器 150元 72元;空调滤清器 160元 81元;工时费 300元 90元;总计 1180元 675元;",
                seen.toString());
    }
}
